// Stand-in for Facebook's ShareLinkContent: the link to share.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private Uri mContentUrl;

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public static class Builder {
        private final ShareLinkContent mContent = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            mContent.mContentUrl = contentUrl;
            return this;
        }

        /**
         * Returns one shared instance each call, unlike the SDK.
         */
        public ShareLinkContent build() {
            return mContent;
        }
    }
}
