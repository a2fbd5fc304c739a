/*
 * Shows the saved account name and, when CallbackResultService holds a session with both a user
 * name and a password, logs in with them through the presenter after a three-second timer;
 * otherwise it routes straight to the account login screen. onAttach creates a LoginPresenter, and
 * setPresenter stores the presenter that onFinish later uses. Switching account, pressing back and
 * a failed login all run the same steps: cancel the timer, clear the shared login flag and
 * session, reload the user, go to login and record event 1.
 */
package cn.mj.sdk.ui.account.login.auto;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.util.ResourceUtil;

public class AutoLoginFragment extends BaseFragment<LoginContract.Presenter> implements LoginContract.View{

    private TextView username;
    private TextView changeAccount;

    private LoginContract.Presenter mPresenter;

    /**
     * Created only when saved credentials exist; onDestroy checks for null because the no-session
     * branch never builds it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void findViewById()
    {
        username = findViewById(ResourceUtil.getId(mActivity, "pb_login_auto_username"));
        changeAccount = findViewById(ResourceUtil.getId(mActivity, "pb_login_auto_change_account"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new LoginPresenter(this).start();
    }

    @Override
    protected void loadViewLayout()
    {
        setContentView("pb_login_auto");
    }

    @Override
    protected void getExtraParams()
    {

    }

    @Override
    protected void processLogic()
    {
        if (CallbackResultService.mSession != null
                && !TextUtils.isEmpty(CallbackResultService.mSession.userName)
                && !TextUtils.isEmpty(CallbackResultService.mSession.password)) {
            username.setText(CallbackResultService.mSession.userName);
            // Log in automatically with the saved account after a 3 second delay
            countDownTimer = new CountDownTimer(3000, 1000) {
                // The timer runs 3000 ms with 1000 ms ticks; ticks do nothing, so the only effect
                // is one login attempt at about three seconds.
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    // Login type 6 is sent with credentials read from the shared session at finish
                    // time, not when the timer was started.
                    mPresenter.login(6, CallbackResultService.mSession.userName,
                            CallbackResultService.mSession.password);
                }
            };
            countDownTimer.start();
        } else {
            // Without a usable saved session, the account login route replaces this screen in the
            // same container.
            BRouter.get().jump(getActivity(), getContentId(),"account/login",null);
        }

    }

    @Override
    protected void setListener()
    {
        changeAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (changeAccount == v)
        {
            // Cancelling first keeps the pending auto login from firing after the user asked for
            // another account.
            countDownTimer.cancel();
            CallbackResultService.isLogin = false;
            CallbackResultService.mSession = null;
            CallbackResultService.autoLoadUser(mActivity);
            goLogin();
            LoginActivity.recordLog(mActivity, 1);
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Back runs the same reset as changing account, and returning true stops default back
        // handling.
        countDownTimer.cancel();
        CallbackResultService.isLogin = false;
        CallbackResultService.mSession = null;
        CallbackResultService.autoLoadUser(mActivity);
        goLogin();
        LoginActivity.recordLog(mActivity, 1);
      return true;
    }


    @Override
    public void loginFail(String failStr) {
        toast(failStr);
        // A failed login clears the saved session, so leaving here does not retry with the same
        // credentials.
        countDownTimer.cancel();
        CallbackResultService.isLogin = false;
        CallbackResultService.mSession = null;
        CallbackResultService.autoLoadUser(mActivity);
        goLogin();
        LoginActivity.recordLog(mActivity, 1);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
         mPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void showLoginNotice() {

    }

    @Override
    public void showCodeCountdown() {

    }
}
