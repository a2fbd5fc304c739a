/*
 * Base activity that, on Android 8.0 and 8.1, clears the activity's declared screen orientation by
 * reflection before super.onCreate and writes the earlier value back right after. It also offers a
 * full-screen window helper and a toast that can be called from any thread. fixOrientation returns
 * a pair holding a success flag and the previous orientation. onCreate keeps that pair in
 * orientationFix, so the restore runs only after a clear that succeeded.
 */
package cn.mj.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;

/**
 * 自定义Activity基类，添加沉浸式
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Stays null except on API 26/27; first is whether the reflective clear succeeded, second is
     * the orientation read before it was cleared.
     */
    Pair<Boolean, Integer> orientationFix; //fixOrientation操作是否成功，前一个orientation

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Android 8.0/8.1（SDK_INT 26、27）上先清除方向设置，super.onCreate之后再恢复
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // Unspecified, so super.onCreate runs with no fixed orientation.
            orientationFix = fixOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Log.i("FIX", "onCreate fixOrientation when Oreo, result = " + orientationFix);
        }
        super.onCreate(savedInstanceState);
        // The restore runs only on success; a failed clear returns (false, 0) and nothing is
        // written back.
        if (orientationFix != null && orientationFix.first) {
            fixOrientation(orientationFix.second);
        }
    }

    /**
     * Must run before any content view is set, since requestWindowFeature is rejected afterwards;
     * any exception is caught and printed, which can leave the window only partly configured.
     */
    public void openFullScreenModel() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // layoutInDisplayCutoutMode exists only from API 28; short-edges lets the window draw
            // into a display cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);
            // ORs onto the current flags rather than replacing them, adding layout-fullscreen,
            // fullscreen and hide-navigation.
            int uiOption = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射修改Activity的mActivityInfo中的screenOrientation
     *
     * @param orientation 横竖屏模式
     * @return <Boolean, Integer> 第一个参数代表fixOrientation是否执行成功，第二个参数代表前一个orientation
     */
    @SuppressLint("PrivateApi")
    private Pair<Boolean, Integer> fixOrientation(int orientation) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            int preOrientation = activityInfo.screenOrientation;
            activityInfo.screenOrientation = orientation;
            // Resets only the Field's accessible flag; the ActivityInfo object keeps the new
            // screenOrientation.
            field.setAccessible(false);
            return new Pair<>(true, preOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure, such as a missing field, yields (false, 0), so onCreate skips
        // the restore.
        return new Pair<>(false, 0);
    }

    /**
     * Null or empty tips are ignored; off the main looper the toast is posted through
     * runOnUiThread, so it is always shown from the UI thread.
     */
    public final void toast(final String tips) {
        if (!TextUtils.isEmpty(tips)) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, tips, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
