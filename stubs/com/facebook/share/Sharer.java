/*
 * Stand-in for the Facebook SDK's Sharer (not the real SDK): the result of a share, its post id.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
