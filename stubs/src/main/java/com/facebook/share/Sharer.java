package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer, for its Result: the id of the post a share made.
 */
public interface Sharer {

    /** The outcome of a share. */
    final class Result {
        private final String postId;

        Result(String postId) {
            this.postId = postId;
        }

        /** The post's id. */
        public String getPostId() {
            return postId;
        }
    }
}
