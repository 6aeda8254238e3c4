// Stand-in for the uni-app runtime (no registry serves it): a plugin's hook, which the host calls at app start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
