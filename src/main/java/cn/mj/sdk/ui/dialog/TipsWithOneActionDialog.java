/*
 * Shows a notice dialog with one button and optional title, description and button text.
 * getAndShow builds it with a full-screen centered window and turns off cancel, so back presses
 * and outside touches do not close it. onCreate inflates the layout by name and initView fills the
 * views. Clicking the button runs the ActionListener with this dialog and then dismisses it.
 */
package cn.mj.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.mj.sdk.ui.UiConstants;

/**
 * 单按钮提示对话框
 */
public class TipsWithOneActionDialog extends AlertDialog implements View.OnClickListener{

    private String title;
    private String desc;
    private String actionName;


     //添加一个上下文资源供获取资源id
    private Activity context;
    private ActionListener actionListener;


    //dialog标题
    private TextView tv_title;
    //dialog描述
    private TextView tv_desc;
    //按钮
    private Button btn_action;


    /**
     *
     * @param title 标题
     * @param desc 提示
     * @param actionName btn名
     * @param actionListener btn点击监听
     */
    protected TipsWithOneActionDialog(Activity context,String title,String desc,String actionName,ActionListener actionListener) {
        // The style and layout are looked up by name, so a missing resource yields id 0 at runtime
        // instead of a build error.
        super(context, context.getResources().getIdentifier(UiConstants.get().getStyle().pbDialog(), "style", context.getPackageName()));
        this.title=title;
        this.desc = desc;
        this.actionName = actionName;
        this.context = context;
        this.actionListener=actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                getContext().getResources().getIdentifier(UiConstants.get().getLayout().pb_tips(), "layout",
                        context.getPackageName())
        );
        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onCreate is the only reader of context and runs on the first show, so clearing it here
        // drops the Activity reference once the window goes away.
        context=null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //回收内存
        context=null;
    }

    //查找控件
    private void initView(){
        //加载控件
        tv_title=findViewById(getContext().getResources().getIdentifier("tvTitle", "id",
                getContext().getPackageName()) );
        tv_desc=findViewById(getContext().getResources().getIdentifier("tvDesc", "id",
                getContext().getPackageName()) );
        btn_action=findViewById(getContext().getResources().getIdentifier("btn_action", "id",
                getContext().getPackageName()) );

        // Only the button gets a listener; the title and description views are only written to.
        btn_action.setOnClickListener(this);

        //设置文字

        if (!TextUtils.isEmpty(title))
        {
            // Each text is set only when it is non-empty, so null or "" keeps whatever the layout
            // defines.
            tv_title.setText(title);
        }

        if (!TextUtils.isEmpty(desc)){
            tv_desc.setText(desc);
        }
        if (!TextUtils.isEmpty(actionName)) {
            btn_action.setText(actionName);
        }
    }

    @Override
    public void onClick(View v) {
        // The id is resolved again by name and compared with the clicked view's id, which matches
        // only btn_action.
        if (v.getId() == getContext().getResources().getIdentifier("btn_action", "id",
                getContext().getPackageName()) ){
            if (actionListener!=null){
                // The listener runs before dismiss, so it receives a dialog that is still showing.
                actionListener.onClick(this);
            }
            dismiss();
        }
    }

    /**
     * 获取dialog实例并且show
     * @param context
     * @param title
     * @param desc
     * @param actionName
     * @param actionListener
     * @return
     */
    public static AlertDialog getAndShow(Activity context, String title, String desc, String actionName, ActionListener actionListener){
        TipsWithOneActionDialog tipsWithOneActionDialog = new TipsWithOneActionDialog(context, title, desc, actionName, actionListener);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Attributes are applied before show, so the first layout already fills the screen.
        tipsWithOneActionDialog.getWindow().setAttributes(lp);
        tipsWithOneActionDialog.setCancelable(false);
        tipsWithOneActionDialog.show();
        return tipsWithOneActionDialog;
    }


    public interface ActionListener{
        void onClick(Dialog dialog);
    }
}
