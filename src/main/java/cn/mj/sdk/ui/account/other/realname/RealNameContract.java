/*
 * MVP contract for real-name submission: the presenter sends the type, name and ID number, and the
 * view only reports failure.
 */
package cn.mj.sdk.ui.account.other.realname;

import cn.mj.sdk.ui.fragment.BasePresenter;
import cn.mj.sdk.ui.fragment.BaseView;

/**
 * Ties RealNameFragment, which implements View, to RealNamePresenter.
 */
public interface RealNameContract {

    interface View extends BaseView<Presenter> {
        void fail(String message);
    }

    interface Presenter extends BasePresenter {
        void submitRealName(int realNameType, String realName, String idNumber);
    }
}
