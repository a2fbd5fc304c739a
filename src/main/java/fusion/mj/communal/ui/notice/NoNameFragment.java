/*
 * Shows an agreement prompt whose title and text come from fragment arguments, with links to a
 * user agreement and a privacy page plus accept and decline buttons. build packs the five values
 * into a Bundle, and getExtraParams reads them back, closing the fragment when the text is empty.
 * findViewById, processLogic and setListener bind the views of the base_help layout, looked up by
 * name through ResUtils. Accepting stores a flag in the fusion_config preferences and broadcasts
 * the cn.game.sdk.init action. Declining sends the same broadcast without the flag only when
 * is_login is 0; otherwise it shows a confirm dialog.
 */
package fusion.mj.communal.ui.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.utils.various.ResUtils;

import java.util.Locale;

public class NoNameFragment extends BaseFragment implements View.OnClickListener {
    private String desc;
    private String title;
    private String user_agreement;
    private String privacy;
    /**
     * 0 makes the cancel button close and broadcast like the ok button but without saving consent;
     * any other value turns cancel into a dialog only.
     */
    private int is_login;
    TextView tv_desc;
    TextView tv_title;
    TextView tv_privacy;
    TextView tv_user_agreement;
    Button btn_ok;
    Button btn_cancle;

    public NoNameFragment() {
        // Required empty public constructor
    }

    /**
     * Values go through the arguments Bundle rather than fields, so they survive the system
     * recreating the fragment through the empty public constructor.
     */
    public static NoNameFragment build(String desc, String title, String user_agreement, String privacy, int is_login) {
        Bundle bundle = new Bundle();
        final NoNameFragment fragment = new NoNameFragment();
        bundle.putString("desc", desc);
        bundle.putString("title", title);
        bundle.putString("user_agreement", user_agreement);
        bundle.putString("privacy", privacy);
        bundle.putInt("is_login", is_login);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onChildCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Layout and ids are resolved by resource name at run time; inflating with a null root
        // means the layout's root params are not applied against the container.
        return layoutInflater.inflate(ResUtils.getInstance().getLayoutResByName("base_help"), null);
    }

    @Override
    protected void findViewById() {
        tv_desc = (TextView) findViewById(ResUtils.getInstance().getIdResByName("tv_desc"));
        tv_title = (TextView) findViewById(ResUtils.getInstance().getIdResByName("tv_title"));

        tv_privacy = (TextView) findViewById(ResUtils.getInstance().getIdResByName("tv_privacy"));
        tv_user_agreement = (TextView) findViewById(ResUtils.getInstance().getIdResByName("tv_user_agreement"));
        btn_ok = (Button) findViewById(ResUtils.getInstance().getIdResByName("btn_ok"));
        btn_cancle = (Button) findViewById(ResUtils.getInstance().getIdResByName("btn_cancle"));
    }

    @Override
    protected void processLogic() {
        // desc and title must already be filled by getExtraParams; a null value leaves the text
        // view empty.
        tv_desc.setText(desc);
        tv_title.setText(title);

    }

    @Override
    protected void setListener() {
        tv_privacy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {
        desc = getArguments().getString("desc");
        title = getArguments().getString("title");
        user_agreement = getArguments().getString("user_agreement");
        privacy = getArguments().getString("privacy");
        is_login = getArguments().getInt("is_login");
        // A null or empty description closes the fragment at once; the other fields are still read
        // first.
        if (TextUtils.isEmpty(desc)) {
            finishFragment();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_cancle) {
            if (is_login == 0) {
                finishFragment();
                Intent intent = new Intent();
                intent.setAction("cn.game.sdk.init");
                getActivity().sendBroadcast(intent);
            } else {
                // Both dialog buttons pass a null listener, so either one only dismisses the
                // dialog and the fragment stays open.
                new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
                        .setMessage(String.format(Locale.CHINA, "您确定拒绝%s吗?拒绝无法进入游戏...", title))
                        .setPositiveButton("取消", null)
                        .setNegativeButton("确定", null).show();
            }
        } else if (view == btn_ok) {
            // The agreen_protocol flag is applied before the broadcast, and apply updates the
            // in-memory preferences immediately, so code in this process reading fusion_config
            // after the broadcast sees true.
            getActivity().getSharedPreferences("fusion_config", Context.MODE_PRIVATE)
                    .edit().putBoolean("agreen_protocol", true).apply();
            finishFragment();
            Intent intent = new Intent();
            intent.setAction("cn.game.sdk.init");
            getActivity().sendBroadcast(intent);
        } else if (view == tv_privacy) {
            // Both links open NoticeActivity with the stored URL and type 2; the URL is null if
            // none was passed to build.
            Intent intent = new Intent(getContext(), NoticeActivity.class);
            intent.putExtra("url", privacy);
            intent.putExtra("type", 2);
            getContext().startActivity(intent);
        } else if (view == tv_user_agreement) {
            Intent intent = new Intent(getContext(), NoticeActivity.class);
            intent.putExtra("url", user_agreement);
            intent.putExtra("type", 2);
            getContext().startActivity(intent);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
