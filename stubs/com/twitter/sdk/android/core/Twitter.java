// Stand-in for the Twitter Kit SDK (no registry serves it): plain sign-in that reads its result from the sign-in screen's intent.
package com.twitter.sdk.android.core;

public class Twitter {
    private static Twitter instance;
    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(TwitterConfig config) {
        instance = new Twitter(config);
    }

    public static synchronized Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return config.twitterAuthConfig;
    }
}
