/*
 * Declares the login screen's view and presenter. The presenter requests SMS codes and logs in by
 * password, SMS code or a third-party type. The view shows a code countdown, a notice or a failure
 * message.
 */
package cn.mj.sdk.ui.account.login;

import android.app.Activity;
import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {
        Context getContext();

        void showLoginNotice();

        void showCodeCountdown();

        void loginFail(String msg);
    }

    interface Presenter extends BasePresenter {
        void getCode(int type, String phoneNumber);

        void login(int type, String username, String password);

        void phoneLogin(int type, String phone, String sms_code);

        void thirdPartyLogin(int type, Activity activity);
    }

}
