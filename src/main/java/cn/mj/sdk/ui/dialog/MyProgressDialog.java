/*
 * Builds a borderless, dimmed loading dialog from a layout found by name, holding a message text
 * and an animated image; callers set the message and start or stop the frame animation around
 * their work.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;
import cn.mj.sdk.util.ResourceUtil;

/**
 * 加载
 */
class MyProgressDialog extends Dialog {
    private AnimationDrawable animationDrawable;
    private TextView mMessage;

    public MyProgressDialog(Context context) {
        super(context);

        // 去除窗口边框
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置背景变暗程度
        getWindow().setDimAmount(0.8f);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 获取布局
        View view = LayoutInflater.from(context)
                .inflate(ResourceUtil.getResId(context, "layout", UiConstants.get().getLayout().pb_loading()), null);
        // 获取提示文本控件
        mMessage = view.findViewById(ResourceUtil.getResId(context, "id", "tv_loading_message"));
        // 获取加载圆圈
        ImageView loadingImage = view.findViewById(ResourceUtil.getResId(context, "id", "img_loading"));
        // The img_loading drawable must be an AnimationDrawable; any other type throws
        // ClassCastException here.
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();

        setContentView(view);
    }

    /**
     * 设置文本提示
     *
     * @param message
     */
    void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * Calling start or stop twice is harmless because each call checks isRunning first.
     */
    void startAnimation() {
        if (animationDrawable != null) {
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    void stopAnimation() {
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }
}
