/*
 * Hosts the phone login auth screen. Attaching creates its presenter, which registers itself back
 * through setPresenter. Both showing the content and going back route the content area to the
 * "first" page through BRouter. A failure from the presenter dismisses the loading state, shows
 * the message and then routes back the same way.
 */
package cn.mj.sdk.ui.account.auth.phone;

import android.content.Context;
import android.view.View;

import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.BaseFragment;

public class PhoneLoginAuthFragment extends BaseFragment<PhoneLoginAuthContract.Presenter> implements PhoneLoginAuthContract.View {

    private String agreementUrl = "";
    private String policyUrl = "";
    private PhoneLoginAuthContract.Presenter mPresenter;
    private boolean isClickLoginBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter constructor calls setPresenter on this fragment, and start then loads the
        // application context that the presenter's requests need.
        new PhoneLoginAuthPresenter(this).start();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_auth_view_content");
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void fail(String msg) {
        dismissLoading();
        toast(msg);
        onBackPressed();
    }

    @Override
    public void setPresenter(PhoneLoginAuthContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        BRouter.get().jump(getActivity(), getContentId(), "first", null);
        return true;
    }

    @Override
    protected void getExtraParams() {

    }
}
