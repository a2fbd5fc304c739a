/*
 * Defines the two sides of the register screen: the view reports failures and takes the
 * screenshot, and the presenter runs account, real-name and third-party requests.
 */
package cn.mj.sdk.ui.account.register.account;

import android.app.Activity;
import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface RegisterContract {

  interface View extends BaseView<Presenter> {
    void fail(String message);
    Context getContext();

        void showScreenShotSucc();
    }

  interface Presenter extends BasePresenter {
        void accoutRegister(int type, int loginChannel, String username, String password , boolean cbAgreement);

        void accountRealNameRegister(int type, String account, String password, String name, String idNumber , boolean cbAgreement);

        void thirdPartyLogin(int type, Activity activity);
    }
}
