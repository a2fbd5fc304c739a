/*
 * Supplies the location of the older properties-named account file, in a folder named after the
 * package on external storage; reading and parsing come from UserLoader.
 */
package cn.mj.sdk.business.user;

import android.app.Application;
import android.os.Environment;

import cn.mj.sdk.SdkCenterManger;

import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;

class UserForProperties extends UserLoader {
    static String USERINF_OLD = "qianxi_user_info.properties";
    private String cacheFilePath;

    @Override
    String getFilePath() {
        if(cacheFilePath == null) {
            // Every key except "naf" switches the static file name before the path is built; the
            // path is then kept for later calls.
            if(!"naf".equals(FusionCommonSdk.getKey())) {
                USERINF_OLD = "user_info.properties";
            }
            Application application = SdkCenterManger.getInstance().getApplication();

            File dir = new File(Environment.getExternalStorageDirectory(), application.getPackageName());
            cacheFilePath = new File(dir, USERINF_OLD).getAbsolutePath();
        }
        return cacheFilePath;
    }
}
