/*
 * An eager singleton with no state of its own. getVersionCode asks the package manager on each
 * call, using whatever context FusionCommonSdk holds at that moment, and falls back to 0 when the
 * package cannot be found.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.pm.PackageManager;

import fusion.mj.means.proxy.FusionCommonSdk;

/**
 * The app's own package info, through the SDK's context.
 */
public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public int getVersionCode() {
        Context context = FusionCommonSdk.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
