// Stand-in for the Twitter Kit SDK (no registry serves it): plain sign-in that reads its result from the sign-in screen's intent.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(Builder builder) {
        this.twitterAuthConfig = builder.twitterAuthConfig;
    }

    /** Sign-in needs only the auth config; the context, logger and debug flag change nothing here. */
    public static class Builder {
        private TwitterAuthConfig twitterAuthConfig;

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
            this.twitterAuthConfig = twitterAuthConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
