/*
 * Checks PurchaseDBDao's insert, query and delete on Robolectric's SQLite, and that a closed
 * database refuses writes.
 */
package com.dalrivia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDBDaoTest {
    private PurchaseDBDao mDao;

    /** A consumed purchase of Google order orderId, bought for the game's order gameOrderId. */
    static PurchaseDomain row(String orderId, String gameOrderId) {
        PurchaseDomain purchase = new PurchaseDomain();
        purchase.setOrderId(orderId);
        purchase.setGameOrderId(gameOrderId);
        purchase.setPurchaseToken("token-" + orderId);
        purchase.setSku("coin_60");
        purchase.setGamePrice("6.99");
        purchase.setDeveloperPayload("");
        purchase.setOriginalJson("{}");
        purchase.setPurchaseState("1");
        purchase.setPurchaseTime("0");
        purchase.setSignature("sig");
        purchase.setUserName("player");
        return purchase;
    }

    @Before
    public void setUp() {
        mDao = PurchaseDBDao.getInstance(RuntimeEnvironment.getApplication());
        mDao.openDataBase();
        // Emptied first so the counts below start from zero.
        mDao.deleteAllData();
    }

    @Test
    public void storesQueriesAndDeletesRows() {
        // An empty table gives null, not an empty list.
        assertNull(mDao.queryDataList());
        // insertData returns the new row's id, which queryData(long) and deleteData(long) take.
        long first = mDao.insertData(row("GPA.1", "G-1"));
        mDao.insertData(row("GPA.2", "G-2"));
        // The same order inserted twice keeps both rows, so querying or deleting "GPA.2" touches 2
        // rows.
        mDao.insertData(row("GPA.2", "G-2"));

        assertEquals("G-1", mDao.queryData(first).get(0).getGameOrderId());
        assertEquals(2, mDao.queryData("GPA.2").size());
        assertEquals(3, mDao.queryDataList().size());
        // deleteData returns the number of rows removed: 1 by id here, 2 by order id below.
        assertEquals(1, mDao.deleteData(first));
        assertEquals(2, mDao.deleteData("GPA.2"));
        assertNull(mDao.queryDataList());

        mDao.closeDataBase();
        // After closeDataBase, insertData throws IllegalStateException, so openDataBase must run
        // again before further use.
        assertThrows(IllegalStateException.class, () -> mDao.insertData(row("GPA.3", "G-3")));
    }
}
