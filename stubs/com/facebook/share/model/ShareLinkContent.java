/*
 * Stand-in for the Facebook SDK's ShareLinkContent (not the real SDK): a link with its title,
 * description and image.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps the Builder's title, description, link and image; unlike the SDK class, toString joins
 * them after "link" with " | ", unset ones as null.
 */
public class ShareLinkContent extends ShareContent {
    private final String title;
    private final String description;
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        description = builder.description;
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
    }

    @Override
    public String toString() {
        return "link " + title + " | " + description + " | " + contentUrl + " | " + imageUrl;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
