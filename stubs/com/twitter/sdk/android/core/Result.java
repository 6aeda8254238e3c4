// Stand-in for the Twitter Kit SDK (no registry serves it): plain sign-in that reads its result from the sign-in screen's intent.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result{data=" + data + "}";
    }
}
