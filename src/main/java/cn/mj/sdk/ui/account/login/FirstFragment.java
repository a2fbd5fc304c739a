/*
 * Shows the first login screen with four entries. Three of them start a third-party login through
 * LoginPresenter with types 1006, 1007 and 1008. The normal login entry calls
 * LoginActivity.recordLog with 3 and routes the content area to "account/login". Attaching creates
 * the presenter, which registers itself through setPresenter and loads its context in start. The
 * view callbacks from the presenter are empty here, so failures produce no output on this screen.
 */
package cn.mj.sdk.ui.account.login;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.utils.various.FLogger;

public class FirstFragment extends AgreemtFragment<LoginContract.Presenter> implements LoginContract.View {

    private LinearLayout mWeixin, mPhone, mTaptap, mFastRegisterLayout;
    private LinearLayout pb_nomal_login, pb_phone_login;
    private LoginContract.Presenter mPresenter;

    @Override
    protected void findViewById() {
        // super runs first so the base class can find its own views. setListener relies on all
        // four fields being set here, because it attaches a click listener to each one.
        super.findViewById();
        mTaptap = findViewById("ll_taptap");
        mWeixin = findViewById("ll_weixin");
        mPhone = findViewById("ll_phone");
        pb_nomal_login = findViewById("nomal_login");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login");
    }

    @Override
    protected void processLogic() {
        super.processLogic();
    }

    @Override
    protected void setListener() {
        super.setListener();
        mTaptap.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        pb_nomal_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Rapid repeat clicks are dropped, but only after super.onClick has already seen the view.
        if (Utils.isFastClick()) {
            return;
        }
        if (mTaptap == view) {
            mPresenter.thirdPartyLogin(1006, getActivity());

        } else if (mWeixin == view) {
            FLogger.e("点击微信");
            mPresenter.thirdPartyLogin(1007, getActivity());
        } else if (mPhone == view) {
            FLogger.e("点击手机");

            mPresenter.thirdPartyLogin(1008, getActivity());
        } else if (pb_nomal_login == view) {
            LoginActivity.recordLog(mActivity, 3);

            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new LoginPresenter(this).start();
    }

    @Override
    public void showCodeCountdown() {

    }

    @Override
    public void loginFail(String msg) {
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showLoginNotice() {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void getExtraParams() {
    }
}
