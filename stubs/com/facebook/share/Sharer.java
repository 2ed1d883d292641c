/* Stand-in for the Facebook SDK's Sharer (not served): holds the share result type. */
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
