/*
 * Pairs the phone registration screens with their presenter. The view shows toasts, the code
 * countdown and a post-registration screenshot, while the presenter sends codes, registers with or
 * without real-name data, and starts third-party logins. The acceptAgreement flags carry the state
 * of the agreement checkbox.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.app.Activity;
import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface PhoneRegisterContract {

    interface View extends BaseView<Presenter> {

        Context getContext();

        void showCodeCountdown();

        void showToast(String message);

        void showScreenShotSucc();
    }

    interface Presenter extends BasePresenter {
        void getCode(int type, String phone);

        void phoneRegister(int type, String phone, String code, boolean acceptAgreement);

        void phoneRealNameRegister(int type, String phone, String code, String realName
                , String idNumber, boolean acceptAgreement);

        void thirdPartyLogin(int loginType, Activity activity);
    }

}
