/*
 * MVP contract for binding a phone: the presenter requests a verification code and submits the
 * bind, and the view shows the countdown, the completion or a failure.
 */
package cn.mj.sdk.ui.account.other.bind;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

/**
 * Ties BindPhoneFragment, which implements View, to BindPhonePresenter.
 */
public interface BindPhoneContract {

    interface View extends BaseView<Presenter> {

        void showCodeCountdown();

        void completeBindPhone();

        void fail(String msg);
    }

    interface Presenter extends BasePresenter {
        void getCode(int type, String phoneNumber);

        void bindPhone(String phoneNumber, String code);
    }
}
