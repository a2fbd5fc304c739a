/*
 * Shows a contact dialog whose buttons are set up from the help value and the link in
 * CallbackResultService.initResult. onCreate inflates the layout by name, then initView parses the
 * help value into qq and qqGroup, attaches this dialog as the click listener and picks the mode.
 * The mode is MODE_QQ by default and MODE_QQ_QUN when the value contains "群". It becomes MODE_HTTP
 * whenever the link starts with "http", which overrides both. onClick reads mode and the parsed
 * fields to open an external intent or copy text, so initView must run before any click does
 * something useful.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ui.UiConstants;

/**
 * 联系客服弹窗
 * 
 * 提供了QQ跳转、QQ群跳转、外部浏览器跳转，以及复制QQ号、QQ群号的功能
 */
class HelpUIDialog extends AlertDialog implements View.OnClickListener {

    /**
     * These constants decide what onClick does for each button; mode starts at MODE_QQ and only
     * initView changes it.
     */
    private static final int MODE_QQ = 1;           // 添加QQ号
    private static final int MODE_QQ_QUN = 2;       // 加入QQ群
    private static final int MODE_HTTP = 3;         // 外部浏览器打开

    /**
     * Kept as an Activity because resource lookups, intents and the clipboard all go through it.
     */
    private Activity context;
    private Button connectQQ;
    private Button copyQQ;

    /**
     * Filled by initView from the help value; qqGroup stays null outside group mode.
     */
    private String qq;
    private String qqGroup;
    private int mode = MODE_QQ;

    /**
     * 构造方法
     * @param context Activity
     * @param theme   主题
     */
    protected HelpUIDialog(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 构造方法
     * @param context   context
     * @param flag      是否可取消
     * @param keyCallback 取消监听
     */
    protected HelpUIDialog(Activity context, boolean flag, DialogInterface.OnCancelListener keyCallback) {
        super(context, flag, keyCallback);
        this.context = context;
    }

    /**
     * 构造方法
     * @param context context
     */
    public HelpUIDialog(Context context) {
        super(context);
        // The given Context must be an Activity because it is cast here; any other Context throws
        // ClassCastException.
        this.context = (Activity) context;
    }

    /**
     * 加载布局、初始化控件
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 加载布局到dialog中
         */
        setContentView(context.getResources().getIdentifier(UiConstants.get().getLayout().pb_dialog_help(), "layout",
                context.getPackageName()));
        // initView must follow setContentView because it looks up the buttons in the inflated
        // layout.
        initView();
    }

    /**
     * 联系QQ按钮
     * 复制QQ号按钮
     */
    public void initView() {
        // 获取联系QQ信息，在init初始化中返回
        String qq_raw = "";
        // initResult may be null; an empty or missing help value toasts and returns before any
        // button gets a listener, unless a browser link ("http...") is configured.
        if (CallbackResultService.initResult != null)
            qq_raw = CallbackResultService.initResult.getHelpUrl();
        // The dialog stays inert only when there is neither a help value nor an http link. With an
        // empty help value but an http link, parsing gives qq = "" and link mode takes over below.
        if (TextUtils.isEmpty(qq_raw) && (CallbackResultService.initResult == null
                || !String.valueOf(CallbackResultService.initResult.getGmUrl()).startsWith("http"))) {
            Toast.makeText(getContext(), "无法获取联系信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果包含“群”字
        String[] ary = qq_raw.split("_");
        // Group values need at least three underscore parts, with a colon in the third. For
        // "A_B_群:123", ary is ["A","B","群:123"], so qqGroup becomes "123" and qq becomes "A_B".
        // Otherwise qq is the text before the first underscore.
        if (qq_raw.contains("群")) {
            mode = MODE_QQ_QUN;
            // 取群号
            qqGroup = ary[2].split(":")[1];
            // 取QQ
            qq = String.format("%s_%s", ary[0], ary[1]);
        } else
            qq = ary[0];

        // Button ids are resolved by name at runtime, so the layout must define btn_connectqq and
        // btn_copy_qq; both are used without null checks.
        connectQQ = findViewById(context.getResources().getIdentifier("btn_connectqq", "id",
                context.getPackageName()));
        copyQQ = findViewById(context.getResources().getIdentifier("btn_copy_qq", "id",
                context.getPackageName()));

        connectQQ.setOnClickListener(this);
        copyQQ.setOnClickListener(this);
        // 获取title控件
        TextView tv_title = findViewById(context.getResources().getIdentifier("tv_title", "id",
                context.getPackageName()));

        // Only group mode relabels the title and the copy button; the title view is optional and
        // is skipped when absent.
        if(mode == MODE_QQ_QUN && tv_title != null) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("是否通过QQ群联系客服");

            copyQQ.setText("复制QQ群号");
        }

        // 获取客服链接，配置了外部浏览器链接时改用浏览器联系客服
        String chatLink = "";
        if (CallbackResultService.initResult != null)
            chatLink = CallbackResultService.initResult.getGmUrl();

        // 没有配置此链接，保持QQ联系方式
        if (TextUtils.isEmpty(chatLink))
            return;

        // 判断链接是否是外部浏览器形式的链接（http 或 https）
        if (!chatLink.startsWith("http"))
            return;

        if(tv_title != null) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("是否打开外部浏览器联系客服");
        }

        // With the copy button gone, the connect button's right margin is set to zero; other
        // layout param types are left as they are.
        ViewGroup.LayoutParams layoutParams = connectQQ.getLayoutParams();

        if(layoutParams instanceof LinearLayout.LayoutParams)
            ((LinearLayout.LayoutParams) layoutParams).rightMargin = 0;

        // This is set last, so an http link wins even over group mode.
        mode = MODE_HTTP;
        copyQQ.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // 唤起qq
        if (v == connectQQ) {
            // Group mode passes qq as the key for joinQQGroup.
            switch (mode) {
                case MODE_QQ_QUN:
                    joinQQGroup(context, qq);
                    break;
                case MODE_HTTP:
                    // The link is read and checked again at click time rather than reused from
                    // initView.
                    String chatLink = "";
                    if (CallbackResultService.initResult != null)
                        chatLink = CallbackResultService.initResult.getGmUrl();
                    if (TextUtils.isEmpty(chatLink))
                        return;
                    if (!chatLink.startsWith("http"))
                        return;

                    // Any failure to start the browser, such as no app handling the URI, is only
                    // logged.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatLink));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MODE_QQ:
                    joinQQ(qq);
                    break;
            }

            // 复制qq
        } else if (v == copyQQ) {
            // In MODE_HTTP copyStr stays empty, but the copy button is hidden in that mode.
            String copyStr = "";

            switch (mode) {
                case MODE_QQ_QUN:
                    copyStr = qqGroup;
                    break;
                case MODE_QQ:
                    copyStr = qq;
            }

            try {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Label", copyStr));
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 加入QQ
     * @param qq
     */
    private boolean joinQQ(String qq) {

        // Opens a chat by putting qq as uin in the mqqwpa URI. If no app handles it, startActivity
        // throws, a toast is shown and false is returned.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "程序异常，或者安装的QQ版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private boolean joinWx(String wx) {
        // wx is copied before the launch, so it stays on the clipboard even when starting the
        // fixed package's launcher activity fails and the install toast is shown.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", wx));
            Toast.makeText(context, "已复制微信号", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Toast.makeText(context, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public boolean joinQQGroup(Activity activity, String key) {
        // key is appended as-is to the already encoded URL inside the URI; the method returns
        // false without a message when no app can open it.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

}
