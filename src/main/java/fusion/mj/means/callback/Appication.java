/*
 * Hooks that an Application forwards from its lifecycle methods; onAttachBaseContext also receives
 * the base context being attached.
 */
package fusion.mj.means.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 生命周期回调
 */
public interface Appication {
    void onAttachBaseContext(Application application, Context base);

    void onCreate(Application application);

    void onConfigurationChanged(Application application, Configuration configuration);

    void onTerminate(Application application);
}
