// Stand-in for the uni-app runtime (no registry serves it): the page instance that the host hands each module.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The Activity that shows the page. */
    public Context getContext() {
        return context;
    }
}
