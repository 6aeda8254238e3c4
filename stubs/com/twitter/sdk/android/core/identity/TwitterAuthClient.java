// Stand-in for the Twitter Kit SDK (no registry serves it): plain sign-in that reads its result from the sign-in screen's intent.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_SIGN_IN = "com.twitter.sdk.android.core.identity.SIGN_IN";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = Twitter.getInstance().getTwitterAuthConfig();
    }

    /**
     * Unlike Twitter Kit, which rejects a null activity or callback and fails the new callback
     * while a sign-in is in progress, this stub replaces any pending callback and starts the
     * sign-in intent.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra(EXTRA_CONSUMER_KEY, authConfig.getConsumerKey());
        activity.startActivityForResult(intent, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || pending == null) {
            return;
        }
        Callback<TwitterSession> callback = pending;
        pending = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_TOKEN_SECRET);
        if (resultCode != Activity.RESULT_OK || token == null || secret == null) {
            callback.failure(new TwitterException("Authorize failed."));
        } else {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
        }
    }
}
