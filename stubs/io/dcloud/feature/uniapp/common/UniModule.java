// Stand-in for the uni-app runtime (no registry serves it): base class of the modules that JavaScript calls.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public class UniModule {
    /** Set by the host before any call reaches the module. */
    public UniSDKInstance mUniSDKInstance;

    /** The host forwards the Activity's results here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
