/*
 * Shows a quick-register screen that fills in a random username, and also a random password when
 * the init config asks for one, then sends both to the register presenter. The presenter is
 * created on attach and hands itself back through setPresenter, so mPresenter is set before any
 * click can reach it. Before registering, the screen may ask for storage permission, at most once
 * per 24 hours, because a successful register saves a screenshot through showScreenShotSucc. The
 * login link and the back key both route to the login screen instead.
 */
package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.Utils;

public class QuickRegisterFragment extends AgreemtFragment<RegisterContract.Presenter> implements RegisterContract.View {
    private EditText userName, password;
    private Button registerBtn;
    private TextView loginBtn;
    /**
     * Set by setPresenter, which RegisterPresenter's constructor calls, so it stays null until
     * onAttach has run.
     */
    private RegisterContract.Presenter mPresenter;

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_fast_register_account");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The constructor binds this view to the presenter, and start gives the presenter the
        // application context that every request uses, so both must happen before the user can
        // click register.
        new RegisterPresenter(this).start();
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        userName = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
        password = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_password"));
        registerBtn = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_register"));
        loginBtn = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_login"));
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        userName.setTransformationMethod(new AllCapTransformationMethod());
        // The username is generated rather than typed, so focus is removed to keep the user from
        // editing it.
        userName.setFocusable(false);
        String userNameStr = Utils.getRandomUserNameOrPassword();
        userName.setText(userNameStr);
        // The password is generated and locked only when initResult exists and getRegAutoPwdCfg is
        // 1; in every other case the user types it.
        if (CallbackResultService.initResult != null
                && CallbackResultService.initResult.getRegAutoPwdCfg() == 1) {
            String passwordStr = Utils.getRandomUserNameOrPassword();
            password.setText(passwordStr);
            password.setFocusable(false);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Rapid repeat taps are dropped before any routing or request happens.
        if (Utils.isFastClick()) {
            return;
        }

        if (loginBtn == v) {
            LoginActivity.recordLog(mActivity, 1);
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        } else if (registerBtn == v) {
            // The agreement is checked here, which is why every register call below passes true
            // for cbAgreement.
            if (!checkAcceptAgreement()){
                return;
            }
            // 存储权限每天最多请求一次，注册成功后截图需要该权限
            long currentTime = System.currentTimeMillis() / 1000;
            long lastRequestTime = SpUtils.getLongValue(getContext(), "mj_request_wr");
            // Times are in seconds, and a stored value of 0 means the permission was never asked
            // for. Example: last ask at 100000 and now at 150000 gives a difference of 50000,
            // which is at most 86400, so registration goes straight through without a prompt.
            if (currentTime - lastRequestTime <= 24 * 60 * 60 && lastRequestTime != 0) {
                mPresenter.accoutRegister(1,
                        1, userName.getText().toString().trim(),
                        password.getText().toString().trim(),true);
            } else {
                // The time is stored before the prompt appears, so a denied prompt still counts as
                // that day's one request.
                SpUtils.setLongValue(getContext(), "mj_request_wr", currentTime);
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        false, new PermissionFragment.PermissionListener() {
                            // Registration runs whether permission is granted or denied; the
                            // permission only decides later whether the presenter asks for the
                            // screenshot.
                            @Override
                            public void onPermissionGranted() {
                                mPresenter.accoutRegister(1,
                                        1, userName.getText().toString().trim(),
                                        password.getText().toString().trim(),true);
                            }

                            @Override
                            public void onPermissionDenied() {
                                mPresenter.accoutRegister(1,
                                        1, userName.getText().toString().trim(),
                                        password.getText().toString().trim(),true);
                            }
                        });
            }
        }

    }

    @Override
    public void showScreenShotSucc() {
        // Seconds since the epoch become the file name; any capture or save error is printed and
        // does not undo the completed register.
        try {
            long currentTime = System.currentTimeMillis() / 1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
            ScreenShotUtils.saveBitmapForSdCard(mActivity, currentTime + "", bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(String message) {
        // Hides the loading indicator first, then shows the message to the user.
        dismissLoading();
        toast(message);
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        // Back always goes to the login route and returns true.
        BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        return true;
    }
}
