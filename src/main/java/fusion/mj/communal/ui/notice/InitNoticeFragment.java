/*
 * Shows the startup notice page in an InitNoticeView web view. The notice URL depends on screen
 * orientation, and an ANNOSDK JavaScript bridge lets the page read the notice config and open
 * links externally. Closing depends on typeId: "1" broadcasts the exit action, and any other value
 * tells the hosting NoticeActivity that init is finished.
 */
package fusion.mj.communal.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.urlRequest.PolymerUrls;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.UIUtil;
import fusion.mj.communal.utils.various.WebSettingsUtils;

public class InitNoticeFragment extends BaseFragment {

    private InitNoticeView noticeView;
    private String webViewUrl;
    private String noticeCfg;
    private String typeId;
    /**
     * Set only when attached to a NoticeActivity and cleared in onDestroy, so every use checks it
     * for null.
     */
    private NoticeActivity noticeActivity;

    public static InitNoticeFragment build(String noticeCfg, String typeId) {
        Bundle args = new Bundle();
        InitNoticeFragment f = new InitNoticeFragment();
        args.putString("noticeCfg", noticeCfg);
        args.putString("typeId", typeId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NoticeActivity) {
            noticeActivity = ((NoticeActivity) context);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The notice view is kept across view recreation, so the same InitNoticeView is reused.
        if (noticeView == null) {
            noticeView = new InitNoticeView(getActivity());
        }
        // init must run before webView, because it is what sets webViewUrl.
        init();
        if (!TextUtils.isEmpty(webViewUrl)) {
            webView(webViewUrl);
        }
        RelativeLayout view = noticeView.getView();
        // The notice is widened to full width with no side margins, which assumes InitNoticeView
        // gives its root RelativeLayout params.
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        llp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        llp.leftMargin = 0;
        llp.rightMargin = 0;
        return view;
    }

    private void init() {
        boolean vertical = UIUtil.isOritationVertical(getActivity());
        String url = PolymerUrls.getInstance().getNotice(vertical);
        Bundle bundle = getArguments();
        this.noticeCfg = bundle.getString("noticeCfg");
        this.typeId = bundle.getString("typeId");
        this.webViewUrl = url;

        noticeView.setOnCloseListener(new InitNoticeView.Listener() {
            @Override
            public void clockClose() {
                // For type "1", closing broadcasts the exit action instead of finishing this
                // fragment.
                if ("1".equals(typeId)) {
                    Intent intent = new Intent();
                    intent.setAction("cn.game.sdk.exit");
                    getContext().sendBroadcast(intent);
                } else {
                    if (noticeActivity != null) {
                        noticeActivity.initFinish();
                    }
                    finishFragment();
                }
            }
        });
    }

    private void webView(String webViewUrl) {
        WebSettingsUtils.webSettings(getActivity(), noticeView.getWebView(), webViewUrl);
        // Methods of JavaScriptImp are called by the page under the name ANNOSDK, and they run on
        // a WebView background thread, not the UI thread.
        noticeView.getWebView().addJavascriptInterface(new JavaScriptImp(), "ANNOSDK");
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public boolean onBackPressed() {
        // For type "1", back acts like the close button. For any other type, back goes through
        // doFinish.
        if ("1".equals(typeId)) {
            Intent intent = new Intent();
            intent.setAction("cn.game.sdk.exit");
            getContext().sendBroadcast(intent);
        } else {
            doFinish();
        }
        return true;
    }

    private void doFinish() {
        // Back first walks the web history. Only on the first page does it report that init is
        // finished, and unlike the close button it does not call finishFragment.
        if (noticeView.getWebView() != null && noticeView.getWebView().canGoBack()) {
            //  显示上一个页面
            noticeView.getWebView().goBack();
        } else {
            if (noticeActivity != null) {
                noticeActivity.initFinish();
            }
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noticeView.getWebView() != null) {
            noticeView.getWebView().destroy();
        }
        noticeActivity = null;
    }

    public class JavaScriptImp {

        @JavascriptInterface
        public void getAnnoUrl(String url) {
            FLogger.d("announ_url" + url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getAnnoRemind(boolean isRemind) {
        }

        @JavascriptInterface
        public String getAnnoData() {
            FLogger.d(noticeCfg);
            // Hands the page the raw config string from the arguments, which can be null.
            return noticeCfg;
        }
    }
}
