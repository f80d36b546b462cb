/*
 * Keeps Google purchases that still need server confirmation in one SQLite table, purchase_info,
 * inside purchase.db. getInstance hands out one process-wide instance holding the open database,
 * and openDataBase must run before any insert, delete or query. Each row holds the Google purchase
 * fields plus game order id, price and user name as non-null text. The query methods turn cursors
 * into PurchaseDomain lists through convertToPurchase and return null for no rows or any
 * exception.
 */
package com.dalrivia.sdk.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDBDao {

    private static final String DB_NAME = "purchase.db";
    private static final String TABLE_NAME = "purchase_info";
    private static final int DB_VERSION = 1;

    /**
     * Keeps the Context from the first getInstance call; contexts passed later are ignored.
     */
    private static PurchaseDBDao mPurchaseDBDao = null;

    private SQLiteDatabase mDatabase;

    private PurchaseDBOpenHelper mDbOpenHelper;
    private Context mContext;

    /**
     * These names are used both in the schema and in every query. onCreate runs only when the
     * database file is new, so a column change needs DB_VERSION raised to reach onUpgrade.
     */
    private static String KEY_ID = "id";
    private static String KEY_DeveloperPayload = "developerPayload";
    private static String KEY_OrderId = "orderId";
    private static String KEY_OriginalJson = "originalJson";
    private static String KEY_PurchaseState = "purchaseState";
    private static String KEY_PurchaseTime = "purchaseTime";
    private static String KEY_PurchaseToken = "purchaseToken";
    private static String KEY_Sku = "sku";
    private static String KEY_GameOrderId = "gameOrderId";
    private static String KEY_GamePrice = "gamePrice";
    private static String KEY_UserName = "userName";

    private static String KEY_Signature = "signature";

    private static class PurchaseDBOpenHelper extends SQLiteOpenHelper {

        public PurchaseDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                    int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except id is declared not null, so insertData with any null field makes
            // SQLiteDatabase.insert return -1 and store nothing.
            String sql = "create table if not exists " + TABLE_NAME + " (" + KEY_ID + " integer primary key autoincrement, "
                    + KEY_OriginalJson + " text not null, "
                    + KEY_Signature + " text not null, "
                    + KEY_DeveloperPayload + " text not null, "
                    + KEY_OrderId + " text not null, "
                    + KEY_PurchaseTime + " text not null, "
                    + KEY_PurchaseState + " text not null, "
                    + KEY_PurchaseToken + " text not null, "
                    + KEY_GameOrderId + " text not null, "
                    + KEY_GamePrice + " text not null, "
                    + KEY_UserName + " text not null, "
                    + KEY_Sku + " text not null);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading drops the table with any unreported rows, then rebuilds it through
            // onCreate.
            String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
            db.execSQL(sql);
            onCreate(db);
        }
    }

    private PurchaseDBDao(Context context) {
        mContext = context;
    }

    public static PurchaseDBDao getInstance(Context context) {
        // Created on the first call and reused afterwards.
        if (mPurchaseDBDao == null) {
            mPurchaseDBDao = new PurchaseDBDao(context);
        }
        return mPurchaseDBDao;
    }

    public void openDataBase() {
        mDbOpenHelper = new PurchaseDBOpenHelper(mContext, DB_NAME, null, DB_VERSION);
        try {
            // If opening for writing throws SQLException, it falls back to getReadableDatabase.
            mDatabase = mDbOpenHelper.getWritableDatabase();
        } catch (SQLException e) {
            mDatabase = mDbOpenHelper.getReadableDatabase();
        }
    }

    public void closeDataBase() {
        // mDatabase stays assigned after closing, so openDataBase must be called again before
        // further use.
        if (null != mDatabase) {
            mDatabase.close();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertData(PurchaseDomain purchase) {
        ContentValues values = new ContentValues();

        values.put(KEY_DeveloperPayload, purchase.getDeveloperPayload());
        values.put(KEY_OrderId, purchase.getOrderId());
        values.put(KEY_OriginalJson, purchase.getOriginalJson());
        values.put(KEY_PurchaseState, purchase.getPurchaseState());
        values.put(KEY_PurchaseTime, purchase.getPurchaseTime());
        values.put(KEY_PurchaseToken, purchase.getPurchaseToken());
        values.put(KEY_Signature, purchase.getSignature());
        values.put(KEY_Sku, purchase.getSku());
        values.put(KEY_GameOrderId, purchase.getGameOrderId());
        values.put(KEY_GamePrice, purchase.getGamePrice());
        values.put(KEY_UserName, purchase.getUserName());

        return mDatabase.insert(TABLE_NAME, null, values);
    }

    public long deleteData(long rowId) {
        // The numeric row id is placed straight into the where clause; returns the number of rows
        // deleted.
        return mDatabase.delete(TABLE_NAME, KEY_ID + "=" + rowId, null);
    }

    public long deleteData(String orderId) {
        // The order id is a bound argument, and every row carrying it is deleted.
        return mDatabase.delete(TABLE_NAME, KEY_OrderId + "=?", new String[]{orderId});
    }

    public long deleteAllData() {
        return mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * id is the primary key, so the result is a one-element list, or null when no row matches.
     */
    public List<PurchaseDomain> queryData(long rowId) {
        try {
            Cursor results = mDatabase.query(TABLE_NAME, new String[]{KEY_ID,
                            KEY_DeveloperPayload, KEY_OrderId, KEY_OriginalJson, KEY_PurchaseState, KEY_PurchaseTime,
                            KEY_PurchaseToken, KEY_Sku, KEY_GameOrderId, KEY_GamePrice, KEY_UserName, KEY_Signature}, KEY_ID + "=" + rowId,
                    null, null, null, null);
            return convertToPurchase(results);
        } catch (Exception e) {
            return null;
        }
    }

    public List<PurchaseDomain> queryDataList() {
        try {
            Cursor results = mDatabase.query(TABLE_NAME, new String[]{KEY_ID,
                            KEY_DeveloperPayload, KEY_OrderId, KEY_OriginalJson, KEY_PurchaseState, KEY_PurchaseTime,
                            KEY_PurchaseToken, KEY_Sku, KEY_GameOrderId, KEY_GamePrice, KEY_UserName, KEY_Signature}, null,
                    null, null, null, null);
            // A null cursor gives null, the same result as an empty table.
            if (null == results) {
                return null;
            }
            return convertToPurchase(results);
        } catch (Exception e) {
            return null;
        }
    }

    public List<PurchaseDomain> queryData(String orderId) {
        try {
            Cursor results = mDatabase.query(TABLE_NAME, new String[]{KEY_ID,
                            KEY_DeveloperPayload, KEY_OrderId, KEY_OriginalJson, KEY_PurchaseState, KEY_PurchaseTime,
                            KEY_PurchaseToken, KEY_Sku, KEY_GameOrderId, KEY_GamePrice, KEY_UserName, KEY_Signature}, KEY_OrderId + "=?",
                    new String[]{orderId}, null, null, null);
            // Returns every row with that order id, or null when none match or the query throws.
            return convertToPurchase(results);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when there are no rows. Column 0 is the id because KEY_ID is first in every
     * projection. The cursor is closed here once read.
     */
    private List<PurchaseDomain> convertToPurchase(Cursor cursor) {
        int resultCounts = cursor.getCount();
        // A cursor that is empty or cannot move to its first row is closed and null is returned,
        // never an empty list.
        if (resultCounts == 0 || !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        List<PurchaseDomain> purchases = new ArrayList<PurchaseDomain>();
        // Reads exactly getCount rows, moving forward once per row; all other columns are looked
        // up by name, so only the id's position depends on projection order.
        for (int i = 0; i < resultCounts; i++) {
            PurchaseDomain purchase = new PurchaseDomain();
            purchase.setId(cursor.getInt(0));
            purchase.setDeveloperPayload(cursor.getString(cursor.getColumnIndex(KEY_DeveloperPayload)));
            purchase.setOrderId(cursor.getString(cursor.getColumnIndex(KEY_OrderId)));
            purchase.setOriginalJson(cursor.getString(cursor.getColumnIndex(KEY_OriginalJson)));
            purchase.setPurchaseState(cursor.getString(cursor.getColumnIndex(KEY_PurchaseState)));
            purchase.setPurchaseTime(cursor.getString(cursor.getColumnIndex(KEY_PurchaseTime)));
            purchase.setPurchaseToken(cursor.getString(cursor.getColumnIndex(KEY_PurchaseToken)));
            purchase.setSignature(cursor.getString(cursor.getColumnIndex(KEY_Signature)));
            purchase.setSku(cursor.getString(cursor.getColumnIndex(KEY_Sku)));
            purchase.setGameOrderId(cursor.getString(cursor.getColumnIndex(KEY_GameOrderId)));
            purchase.setGamePrice(cursor.getString(cursor.getColumnIndex(KEY_GamePrice)));
            purchase.setUserName(cursor.getString(cursor.getColumnIndex(KEY_UserName)));
            purchases.add(purchase);
            cursor.moveToNext();
        }
        cursor.close();
        return purchases;
    }
}
