/*
 * Contract for a channel module to take over the splash screen. getProxy returns an object whose
 * methods receive the splash activity with each of its lifecycle events, permission results, back
 * presses, new intents, focus and configuration changes, and activity results.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.mj.means.callback.ICommonCallBack;

/**
 * 渠道模块实现此接口即可接管闪屏页的生命周期
 */
public interface IwelcomeActivityProxy {

    /**
     * Returns the object that receives every splash lifecycle call.
     */
    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {
        /**
         * 完成后须回调callBack的onSuccess或onFailed，闪屏页才会继续
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack callBack);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

        void onBackPressed(Activity activity);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);

        void welcomeActivityOnDestroy(Activity activity);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration newConfig);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
