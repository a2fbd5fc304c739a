/*
 * Gates the app behind a privacy-policy consent screen. onCreate reads the target activity's class
 * name from manifest meta-data, falling back to a fixed default, then checks a stored flag. If
 * consent was given before, it goes straight to the target; otherwise it shows a dialog layout
 * whose policy text is fetched over the network. Agreeing stores the flag and starts the target,
 * while refusing closes every activity in the task. The flag lives in the PlayerPrefs preferences
 * file, so it persists across launches.
 */
package com.sytevo.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sytevo.ttsj.R;
import com.sytevo.unity3d.Define.BaseDefine;
import com.sytevo.unity3d.Util.AndroidUtil;

public class LaunchPrivacyActivity extends Activity {
    private static final String KEY_PRIVACY_AFTER_ACTIVITY = "PRIVACY_AFTER_ACTIVITY";
    private static final String KEY_PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL";

    /**
     * These are static, so they hold the last values read; each is refilled before use, in
     * onCreate and in ShowPrivacyDialog.
     */
    private static String privacyAfterActivity = "";
    private static String privacyPolicyUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 隐私协议同意后进入的Activity
        privacyAfterActivity = AndroidUtil.GetMetaData(this, KEY_PRIVACY_AFTER_ACTIVITY);
        // An empty result covers a missing key, a value that is neither String nor Integer, and a
        // failed lookup, since GetMetaData returns an empty string in all three cases.
        if (TextUtils.isEmpty(privacyAfterActivity)) {
            // 默认为com.sytevo.connectsdk.MainActivity
            privacyAfterActivity = "com.sytevo.connectsdk.MainActivity";
        }

        if (GetPrivacyAccept()) {
            Log.i(BaseDefine.SELF_LOG_TAG, String.format("该应用已同意过隐私协议, 进入: %s", privacyAfterActivity));
            EnterGameActivity();
        }else {
            Log.i(BaseDefine.SELF_LOG_TAG, String.format("该应用未同意过隐私协议, 同意后进入: %s", privacyAfterActivity));
            ShowPrivacyDialog();
        }
    }

    private void ShowPrivacyDialog() {
        setContentView(R.layout.dialog_privacy);

        Button agreeBtn = findViewById(R.id.agree_button);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, so the next launch skips the dialog; apply()
                // saves in the background without blocking the click.
                SetPrivacyAccept();

                Log.i(BaseDefine.SELF_LOG_TAG, String.format("同意隐私协议, 进入: %s", privacyAfterActivity));
                EnterGameActivity();
            }
        });

        Button refuseBtn = findViewById(R.id.refuse_button);
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and any below it in the same task, so
                // refusing leaves no screen of the app open.
                Log.i(BaseDefine.SELF_LOG_TAG, "未同意隐私协议, 退出应用");
                // 退出应用
                finishAffinity();
            }
        });

        ConstraintLayout layout = findViewById(R.id.constraint_layout);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        layoutParams.width = (int) (display.widthPixels * 0.8F);    // 设置当前控件布局的宽度为屏幕的80%
        // The height keeps a fixed ratio to the width. On a 1080-pixel-wide screen the width is
        // 864, and the height is 864 / 0.6546906, about 1319.7, truncated to 1319.
        layoutParams.height = (int) (layoutParams.width / 0.6546906F);
        layout.setLayoutParams(layoutParams);

        privacyPolicyUrl = AndroidUtil.GetMetaData(this, KEY_PRIVACY_POLICY_URL);
        final WebView webView = findViewById(R.id.privacy_text);

        webView.setVerticalScrollBarEnabled(false);     // 不检查纵轴滚动，去掉滚动条
        webView.setHorizontalScrollBarEnabled(false);   // 不检查横轴滚动，去掉滚动条
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        WebSettings settings = webView.getSettings();
        // Scripts in the fetched HTML do not run. LOAD_CACHE_ELSE_NETWORK makes the WebView use
        // cached resources when present, whatever their age.
        settings.setJavaScriptEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        webView.setMinimumHeight(450);  // 设置当前webview的最小高度，即使网络没加载回来

        // The page is fetched with Volley rather than loaded by the WebView itself. Volley
        // delivers both callbacks on the main thread, so touching the WebView there is allowed. On
        // success the HTML is shown with the policy URL as its base, so relative links and
        // resources resolve against it. On failure only an error is logged, and the WebView stays
        // blank at its minimum height.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, privacyPolicyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String content)
            {
                webView.loadDataWithBaseURL(privacyPolicyUrl, content, "text/html", "UTF-8", null);
                Log.i(BaseDefine.SELF_LOG_TAG, "隐私协议请求成功：content=" + content);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(BaseDefine.SELF_LOG_TAG, "隐私协议请求失败, msg=" + error.getMessage());
            }
        });

        // A new request queue is created for this single request each time the dialog is shown.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Starts the activity by class name in this app's package; a name that matches no declared
     * activity makes startActivity throw ActivityNotFoundException.
     */
    private void EnterGameActivity() {
        Intent intent = new Intent();
        intent.setClassName(this, privacyAfterActivity);
        startActivity(intent);
        // The gate is done once the next activity starts, so back does not return to it.
        finish();
    }

    /**
     * This method and GetPrivacyAccept must use the same file name and key; changing either one
     * makes every user see the dialog again.
     */
    private void SetPrivacyAccept() {
        SharedPreferences.Editor editor = getSharedPreferences("PlayerPrefs", MODE_PRIVATE).edit();
        editor.putBoolean("PrivacyAcceptedKey", true);
        editor.apply();
    }

    /**
     * Defaults to false, so a fresh install or cleared app data shows the dialog.
     */
    private boolean GetPrivacyAccept() {
        SharedPreferences prefs = getSharedPreferences("PlayerPrefs", MODE_PRIVATE);
        return prefs.getBoolean("PrivacyAcceptedKey", false);
    }
}
