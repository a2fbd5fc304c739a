/*
 * Template activity for the login screens: onCreate fixes the order of five subclass hooks, and a
 * back press is offered to the visible fragments before the activity handles it itself.
 */
package cn.mj.sdk.ui;

import android.os.Bundle;
import android.view.View;

import cn.mj.sdk.ui.fragment.BackHandlerHelper;

/**
 * 登录界面基类: onCreate runs getExtraParams, loadViewLayout, findViewById, processLogic, setListener;
 * a back press goes to the shown fragment first.
 */
public abstract class BaseForLoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so the later steps can use them; the layout must exist before
        // findViewById binds its views, and listeners are set last.
        getExtraParams();
        loadViewLayout();
        findViewById();
        processLogic();
        setListener();
    }

    @Override
    public void onBackPressed() {
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    protected abstract void getExtraParams();

    protected abstract void loadViewLayout();

    protected abstract void findViewById();

    protected abstract void processLogic();

    protected abstract void setListener();
}
