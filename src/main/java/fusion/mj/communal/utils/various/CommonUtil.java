/*
 * Static helpers for a one-second click gate and for installing an APK. On Android O and later,
 * the install permission can be checked and its settings page opened. The file can then go to the
 * system installer, or a browser can be pointed at the APK URL instead.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

public class CommonUtil {
    private static long lastShakeTime;

    /** @return true when the previous call was at least 1 s ago (the call may go ahead) */
    public static synchronized boolean isFastDoubleShake() {
        long now = System.currentTimeMillis();
        // Every call moves the mark, refused ones too: calls at 0 ms, 500 ms and 1200 ms give
        // true, false, false, since 1200 is only 700 ms after 500. The first call passes because
        // the mark starts at 0.
        boolean pass = now - lastShakeTime >= 1000;
        lastShakeTime = now;
        return pass;
    }

    /** starts the package installer on the apk */
    public static void installNormal(Context context, String apkFilePath) {
        File apk = new File(apkFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an Activity start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file URI may not leave the app, so FileProvider supplies a content
            // URI. The authority must match a provider declared in the manifest, or getUriForFile
            // throws. The read grant lets the installer open the file.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".daqian.fileProvider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isHasInstallPermissionWithO(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        // Before Android O there is no per-app install switch, so the answer is true.
        return true;
    }

    public static void startInstallPermissionSettingActivity(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void useBrowserDownApk(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
