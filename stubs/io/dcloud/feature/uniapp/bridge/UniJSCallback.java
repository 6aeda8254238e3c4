// Stand-in for the uni-app runtime (no registry serves it): the host hands this in to give a value back to JavaScript.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
