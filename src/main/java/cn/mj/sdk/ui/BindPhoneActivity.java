/*
 * Activity that hosts the phone-binding flow. onCreate makes the window full-screen and then, in
 * initView, installs a FragmentBaseView and routes to the "bindphone" page inside its fragment
 * container. When destroyed, it reports to CallbackResultService.sBindPhoneCallback: 0 if the
 * shared session now has a mobile number, 1 otherwise. It also answers, from shared preferences,
 * whether a per-session check has already run earlier the same day.
 */
package cn.mj.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.entry.Session;
import cn.mj.sdk.ui.fragment.view.AbstractView;
import cn.mj.sdk.ui.fragment.view.FragmentBaseView;
import cn.mj.sdk.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BindPhoneActivity extends BaseActivity {
    private AbstractView mContentView;
    private RelativeLayout mRelativeLayout;

    /**
     * Launches a new instance with a plain intent and no extras, using the caller's activity as
     * the context.
     */
    public void startBindPhone(Activity context) {
        Intent i = new Intent(context, BindPhoneActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placed after super.onCreate but before any content view is set, since
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(lp);
        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        super.setContentView(mRelativeLayout
                , new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT
                        , ViewGroup.LayoutParams.MATCH_PARENT));
        initView();
    }

    private void initView() {
        // getContentId reads from this view, so it must exist before the jump routes a fragment
        // into its container.
        mContentView = new FragmentBaseView(this, false, false);
        setContentView(mContentView, mContentView.layoutParams());
        BRouter.get().jump(this, getContentId(), "bindphone", null);
    }

    /**
     * Replaces whatever fragment is in the container, without adding to the back stack.
     */
    public void jump(Class<? extends BaseFragment> clazz, Bundle data) {
        getSupportFragmentManager().beginTransaction().replace(getContentId(), createFragment(clazz, data)).commit();
    }

    public int getContentId() {
        // Returns 0 until initView has created the view.
        return mContentView != null ? mContentView.getFragmentContainerId() : 0;
    }

    private Fragment createFragment(Class<? extends BaseFragment> clazz, Bundle data) {
        Fragment target = null;
        try {
            // Needs an accessible no-argument constructor; if instantiation fails, the exception
            // is printed and null is returned to jump.
            target = clazz.newInstance();
            target.setArguments(data != null ? data : new Bundle());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return target;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (CallbackResultService.sBindPhoneCallback == null) {
            return;
        }

        // Reports 1 when the session still has no mobile number after the flow, 0 when one is set.
        if (TextUtils.isEmpty(CallbackResultService.mSession.mobile)) {
            CallbackResultService.sBindPhoneCallback.callback(1);
        } else {
            CallbackResultService.sBindPhoneCallback.callback(0);
        }
    }

    /**
     * Day 1, first call: no date is stored, so lastTime defaults to today, the key is set false
     * and false is returned; later calls that day return true. Day 2, first call: it only stores
     * the new date and returns false; later calls that day find the key still false and return
     * true.
     */
    public boolean isTodayFirstPayBindPhone(Context context) {
        Session session = CallbackResultService.mSession;
        String key = "todayBindPhoneFirst";
        // The flag key is per session id when one exists, else the base key; the date key
        // bindPhoneLastTime is shared by all sessions.
        if (session != null && CallbackResultService.mSession.sessionId != null) {
            key = key + CallbackResultService.mSession.sessionId;
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Dates compare as day strings, so the check turns over at the local calendar day
        // boundary.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = dateFormat.format(new Date());

        String lastTime = sharedPreferences.getString("bindPhoneLastTime", nowDate);
        boolean todayFirst = sharedPreferences.getBoolean(key, true);
        Logger.d("lastTime:" + lastTime + ",todayTime:" + nowDate);
        if (lastTime.equals(nowDate)) {//同一天
            if (todayFirst) {//今天第一次
                editor.putBoolean(key, false);
                editor.apply();
            } else {//不是第一次
                return true;
            }
        } else {//不是同一天
            editor.putString("bindPhoneLastTime", nowDate);
            editor.apply();
        }
        return false;
    }
}
