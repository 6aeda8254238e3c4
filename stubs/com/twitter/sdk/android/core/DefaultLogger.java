// Stand-in for the Twitter Kit SDK (no registry serves it): plain sign-in that reads its result from the sign-in screen's intent.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    public DefaultLogger(int logLevel) {
    }
}
