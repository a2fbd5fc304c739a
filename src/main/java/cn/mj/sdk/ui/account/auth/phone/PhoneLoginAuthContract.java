/*
 * Declares the phone login auth view and presenter: the presenter submits a phone number with an
 * app id, and the view reports failures as a message.
 */
package cn.mj.sdk.ui.account.auth.phone;

import android.content.Context;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

public interface PhoneLoginAuthContract {

    interface View extends BaseView<Presenter> {

        void fail(String msg);

        Context getContext();

    }

    interface Presenter extends BasePresenter {

        void phoneLoginAuth(String phone, String appId);

    }
}
