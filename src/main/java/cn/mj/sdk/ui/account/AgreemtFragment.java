/*
 * Base for account screens that carry a terms checkbox and links to the user agreement and privacy
 * policy. It binds those views by string id and listens for taps on the two links. A tap opens the
 * URL from CallbackResultService.initResult in CommonWebviewActivity, or shows a toast if that URL
 * is unavailable. Subclasses call checkAcceptAgreement before submitting; an unchecked box shakes
 * the agreement row, shows a toast and blocks the action.
 */
package cn.mj.sdk.ui.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.CommonWebviewActivity;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.register.account.AccountRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.account.AccountRegisterFragment;
import cn.mj.sdk.ui.account.register.account.QuickRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRealNameRegisterFragment;
import cn.mj.sdk.ui.account.register.phone.PhoneRegisterFragment;
import cn.mj.sdk.util.ToastUitl;

import java.util.ArrayList;
import java.util.List;

public abstract class AgreemtFragment<T> extends BaseFragment<T> {
    /** 接受条款 **/
    protected CheckBox acceptAgreement;
    /** 用户协议 **/
    private TextView agreement;
    /** 隐私 **/
    private TextView privacyPolicy;
    private LinearLayout ll_agreement;

    @Override
    protected void findViewById() {

        // Only the two link views get listeners below; the checkbox is read on demand by
        // checkAcceptAgreement rather than watched.
        ll_agreement = findViewById("ll_agreement");

        acceptAgreement = findViewById("cb_acceptAgreement");
        agreement = findViewById("tv_agreement");
        privacyPolicy = findViewById("tv_privacy");
    }

    @Override
    protected void setListener() {
        agreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        // The box always starts unchecked, so the user must tick it again each time this screen's
        // logic runs.
        acceptAgreement.setChecked(false);
        String name = this.getClass().getName();
        List<String> registerFragments = new ArrayList<>();
        registerFragments.add(QuickRegisterFragment.class.getName());
        registerFragments.add(AccountRegisterFragment.class.getName());
        registerFragments.add(AccountRealNameRegisterFragment.class.getName());
        registerFragments.add(PhoneRegisterFragment.class.getName());
        registerFragments.add(PhoneRealNameRegisterFragment.class.getName());
        if(registerFragments.contains(name)) {
            acceptAgreement.setChecked(false);
        }
    }

    // 协议checkbox view
    protected boolean checkAcceptAgreement(){
        // A screen without the checkbox passes through with true instead of blocking.
        if(acceptAgreement != null){
            if (!acceptAgreement.isChecked()){
                shakeView(ll_agreement);//抖动
                toast("请阅读并勾选同意协议与政策!!");
                return false;
            }
            return true;
        }
        return true;
    }

    private void shakeView(View view){
        // Moves from 10 pixels left to 10 pixels right of the view's place over 100 ms. One repeat
        // plays it twice, for about 200 ms of shake in all.
        TranslateAnimation shake = new TranslateAnimation(-10,10,0,0);
        shake.setDuration(100);
        shake.setRepeatCount(1);
        view.startAnimation(shake);
    }


    @Override
    public void onClick(View v) {
        // Views are compared by identity, so only these two links react; any other click forwarded
        // here does nothing.
        if (agreement == v){
            // 用户协议
            if (CallbackResultService.initResult == null || TextUtils.isEmpty(CallbackResultService.initResult.getAgreementUrl())){
                ToastUitl.ToastMessage(mActivity, "获取网络协议失败");
                return;
            }
            // Logged only for the user agreement link; the privacy branch opens its page without
            // this call.
            LoginActivity.recordLog(mActivity, 7);
            Intent intent = new Intent(mActivity, CommonWebviewActivity.class);
            intent.putExtra("webview_url", CallbackResultService.initResult.getAgreementUrl());
            intent.putExtra("flag", 1);
            startActivity(intent);

        }else if (privacyPolicy == v){
            // 隐私协议
            if (CallbackResultService.initResult == null || TextUtils.isEmpty(CallbackResultService.initResult.getPolicyUrl())){
                ToastUitl.ToastMessage(mActivity, "获取隐私协议失败");
                return;
            }
            Intent intent = new Intent(mActivity, CommonWebviewActivity.class);
            intent.putExtra("webview_url", CallbackResultService.initResult.getPolicyUrl());
            intent.putExtra("flag", 1);
            startActivity(intent);

        }
    }
}
