package com.facebook.share;

/** Stand-in for the Facebook SDK's sharer: the result of a share, with the id of the post made. */
public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
