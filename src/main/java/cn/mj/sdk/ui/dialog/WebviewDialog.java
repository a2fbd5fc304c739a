/*
 * Shows a web page in a centered WebView over a full-screen colored backdrop. onCreate builds the
 * views in code and registers a WVInterface as the "GAMESDK" JavaScript object. It then hands the
 * WebView and url to WebSettingsUtils. The page can close the dialog through the close action
 * passed to WVInterface.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.mj.sdk.util.WebSettingsUtils;
import cn.mj.sdk.wvhelper.WVInterface;
import cn.mj.sdk.wvhelper.WebViewAction;

public class WebviewDialog extends Dialog {
    //标识该View为Dialog上层View
    private String VIEW_TAG_DIALOG = "dialogView";
    //加载网页
    private String url;
    //wxId或qq
    private String kfQQ;
    //微信、qq.描述kf
    private String kfDesc;

    public WebviewDialog(Context context, String url, String kfQQ, String kfDesc) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog);
        this.kfDesc = kfDesc;
        this.kfQQ = kfQQ;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the no-title request below still comes before setContentView,
        // as the window requires.
        super.onCreate(savedInstanceState);
        //返回一个 Window 对象，如果没有，则会创建一个。
        Window window = getWindow();
        //去标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //创建根容器
        RelativeLayout rootContainer = new RelativeLayout(getContext());
        rootContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootContainer.setBackgroundColor(Color.parseColor("#b0000000"));

        //创建webview
        final WebView webView = new WebView(getContext());
        RelativeLayout.LayoutParams webLayoutParams;
        // The box size follows orientation: 300x500 dp in portrait and 500x300 dp otherwise,
        // centered in the root.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏状态
            webLayoutParams = new RelativeLayout.LayoutParams(
                    dip2Px(300), dip2Px(500));
        }else{
            //横屏状态
            webLayoutParams = new RelativeLayout.LayoutParams(
                    dip2Px(500), dip2Px(300)
            );
        }
        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(webLayoutParams);

        //注入jsbridge
        webView.addJavascriptInterface(new WVInterface(getContext(), kfQQ, kfDesc, new WebViewAction() {
            @Override
            public void close() {
                // dismiss is reached from the JavaScript bridge callback; kfQQ and kfDesc are
                // passed to WVInterface along with it.
                dismiss();
            }
        }), "GAMESDK");

        rootContainer.addView(webView);
        //webSetting
        WebSettingsUtils.webSettings(getContext(), webView, url);

        rootContainer.setTag(VIEW_TAG_DIALOG);
        setContentView(rootContainer);
    }

    protected int dip2Px(float dip){
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 2.0, 300 dip gives 300*2+0.5 = 600.5, which the
        // cast turns into 600.
        return (int)(dip * scale + 0.5f);
    }
}
