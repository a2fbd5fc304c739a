/*
 * Builds a tip dialog in the constructor with a title, up to three content lines, a confirm
 * action, an optional cancel action and an optional close icon. Callers fill the texts through the
 * setters and register one listener for each button. Each button first cancels the dialog if it is
 * showing, then calls its listener. Outside touches and the back key are ignored, so only these
 * buttons close it.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResourceUtil;

/**
 * 对话框 三个按钮
 */
public class TipsWithThreeActionsDialog extends Dialog {
    private ImageView close;
    private TextView title, content, content1, content2, action, cancel;
    private TipsActionListener actionListener;
    private TipsCancelListener cancelListener;
    private TipsCloseListener closeListener;

    /**
     * isShowClose and isShowCancel are unboxed, so passing null throws NullPointerException.
     */
    public TipsWithThreeActionsDialog(Context context, Boolean isShowClose, Boolean isShowCancel) {
        super(context, ResourceUtil.getResId(context, "style", UiConstants.get().getStyle().pbDialog()));
        this.setCanceledOnTouchOutside(false);
        // requestWindowFeature comes before setContentView below, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(
                ResourceUtil.getResId(context, "layout", UiConstants.get().getLayout().pb_dialog_tips()), null);

        close = root.findViewById(ResourceUtil.getResId(context, "id", "img_dialog_close"));
        title = root.findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_title"));
        content = root.findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_content"));
        content1 = root.findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_content1"));
        content2 = root.findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_content2"));
        action = root.findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_action"));
        ImageView actionLine = root.findViewById(
                ResourceUtil.getResId(context, "id", "img_dialog_action_line"));
        cancel = root.findViewById(ResourceUtil.getResId(context, "id", "tv_dialog_cancel"));

        if (!isShowClose) {
            close.setVisibility(View.GONE);
        }

        if (!isShowCancel) {
            cancel.setVisibility(View.GONE);
            // Hiding the cancel action also hides its divider image, so the confirm action stands
            // alone.
            actionLine.setVisibility(View.GONE);
        }

        setContentView(root);

        //设置点击监听
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs before the listener, so any standard cancel and dismiss listeners
                // on the dialog fire first.
                if (isShowing()) {
                    cancel();
                }
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    cancel();
                }
                if (actionListener != null) {
                    actionListener.onConfirm();
                }
            }
        });

        // 观察者接口
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //触发cancel事件
                if (isShowing()) {
                    cancel();
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    //赋值语句
    public void setCancelText(String cancelText) {
        // Empty text leaves the layout's default label in place.
        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
    }

    //赋值语句
    public void setActionText(String actionText) {
        if (!TextUtils.isEmpty(actionText)) {
            action.setText(actionText);
        }
    }

    //赋值语句
    public void setTitleText(String titleText) {
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
    }

    //赋值语句
    public void setContentText(String contentText) {
        if (!TextUtils.isEmpty(contentText)) {
            // The HTML is parsed and then turned into plain text with toString(), so tags are
            // removed and no styling survives. trim drops the spacing that block tags leave:
            // "<p>Hi</p>" becomes "Hi".
            content.setText(Html.fromHtml(contentText).toString().trim());
        }
    }

    //赋值语句
    public void setContent1Text(String contentText) {
        if (!TextUtils.isEmpty(contentText)) {
            // content1 is made visible only when text is given and is never hidden again here.
            content1.setVisibility(View.VISIBLE);
            content1.setText(Html.fromHtml(contentText).toString().trim());
        }
    }

    //赋值语句
    public void setContent2Text(String contentText) {
        if (!TextUtils.isEmpty(contentText)) {
            content2.setVisibility(View.VISIBLE);
            content2.setText(Html.fromHtml(contentText).toString().trim());
        }
    }

    public void setOnConfirmListener(TipsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * This overloads Dialog.setOnCancelListener with a different parameter type; it sets the
     * callback for the cancel button, not the platform cancel listener.
     */
    public void setOnCancelListener(TipsCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOnCloseListener(TipsCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface TipsActionListener {
        void onConfirm();
    }

    public interface TipsCancelListener {
        void onCancel();
    }

    public interface TipsCloseListener {
        void onClose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consuming the back key keeps the dialog open; with setCanceledOnTouchOutside(false),
            // only the buttons dismiss it.
            case KeyEvent.KEYCODE_BACK:
                // 返回键
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
