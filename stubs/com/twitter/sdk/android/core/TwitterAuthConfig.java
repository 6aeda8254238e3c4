// Stand-in for the Twitter Kit SDK (no registry serves it): plain sign-in that reads its result from the sign-in screen's intent.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** The sign-in screen is started for result with this request code. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
