/*
 * Stand-in for the Facebook SDK's SharePhotoContent (not the real SDK): photos to post.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, toString lists each photo's caption and bitmap size, or "no picture"
 * without one.
 */
public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("photos");
        for (SharePhoto photo : photos) {
            text.append(" | ").append(photo.caption).append(" ")
                    .append(photo.bitmap == null ? "no picture" : photo.bitmap.getWidth() + "x" + photo.bitmap.getHeight());
        }
        return text.toString();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
