/*
 * Phone-and-code registration screen that also offers third-party logins, a switch to phone login,
 * help and account registration. processLogic hides the account-register link and each third-party
 * entry according to manifest meta-data and the server config in CallbackResultService.initResult.
 * onClick routes each tap either to the presenter or to BRouter. The presenter is built on attach
 * and wires itself back in through setPresenter. On back, the superclass handles the key when more
 * than one fragment is present; otherwise the screen goes to the account login screen.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.utils.various.ManifestUtil;

public class PhoneRegisterFragment extends AgreemtFragment<PhoneRegisterContract.Presenter> implements
        PhoneRegisterContract.View {

	private EditText phoneNumber;
	private TextView phoneLogin;
	private EditText code;
	private TextView getCode;
	private Button phoneRegisterBtn;
	private PhoneRegisterContract.Presenter mPresenter;
	private TextView accountRegisterBtn;
	private TextView agreement;
	private TextView help;
	private LinearLayout mTaptap;
	private LinearLayout mWeixin;
	private LinearLayout mPhone;
	//点击时间
	private long currClickTime = 0;

	@Override
	protected void findViewById() {
		super.findViewById();

		phoneNumber = findViewById(ResourceUtil.getId(mActivity,"pb_register_phone_number"));
		code = findViewById(ResourceUtil.getId(mActivity,"pb_register_phone_code"));
		phoneLogin = findViewById(ResourceUtil.getId(mActivity,"tv_pb_register_jump_login_phone"));
		help = findViewById(ResourceUtil.getId(mActivity,"pb_register_phone_help"));
		getCode = findViewById(ResourceUtil.getId(mActivity,"pb_register_phone_get_code"));
		phoneRegisterBtn = findViewById(ResourceUtil.getId(mActivity,"pb_register_phone_register"));
		accountRegisterBtn = findViewById(ResourceUtil.getId(mActivity,"pb_register_phone_agreement"));
		// These three are looked up by name string, unlike the fields above, which go through
		// ResourceUtil.getId.
		mTaptap = findViewById("ll_taptap");
		mWeixin = findViewById("ll_weixin");
		mPhone = findViewById("ll_phone");
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView("pb_register_phone");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The presenter's constructor calls setPresenter here; start gives it the application
		// context that its ApiClient calls use.
		new PhoneRegisterPresenter(this).start();
	}

	@Override
	protected void getExtraParams() {
	}

	@Override
	protected void processLogic() {
		super.processLogic();
		// Hidden only once initResult is loaded and its normal-login flag is not 1; with no
		// initResult the link stays visible.
		if(CallbackResultService.initResult != null && CallbackResultService.initResult.getNomalLoginCfg() != 1){
			accountRegisterBtn.setVisibility(View.GONE);
		}
		// && binds tighter than ||, so the entry is hidden when the meta-data value is empty, or
		// when initResult exists and its flag is not 1; for example, a set app id with initResult
		// still null leaves WeChat visible.
		if(TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity,"weixin_app_id")) || CallbackResultService.initResult != null && CallbackResultService.initResult.getWeichat_login_cfg() != 1){
			mWeixin.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity,"taptap_client_id")) || CallbackResultService.initResult != null && CallbackResultService.initResult.getTaptap_login_cfg() != 1){
			mTaptap.setVisibility(View.GONE);
		}
		// The ll_phone entry depends on the ali_login_secret meta-data and the Alauth flag.
		if(TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity,"ali_login_secret")) || CallbackResultService.initResult != null && CallbackResultService.initResult.getAlauth_login_cfg() != 1){
			mPhone.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();

		phoneLogin.setOnClickListener(this);
		help.setOnClickListener(this);
		getCode.setOnClickListener(this);
		phoneRegisterBtn.setOnClickListener(this);
		accountRegisterBtn.setOnClickListener(this);
		mTaptap.setOnClickListener(this);
		mWeixin.setOnClickListener(this);
		mPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One fast-click check guards every button here, before any branch runs.
		if(Utils.isFastClick()){
			return;
		}
		// At most one branch across both if-chains matches, since each view appears in only one of
		// them; in the presenter, 1006 selects the Taptap path and 1007 selects the WeChat path.
		if(mTaptap == v) {
			if (!checkAcceptAgreement()) {
				return;
			}
			mPresenter.thirdPartyLogin(1006, getActivity());
		}else if(mWeixin == v){
			if (!checkAcceptAgreement()) {
				return;
			}
			mPresenter.thirdPartyLogin(1007, getActivity());
		}else if(mPhone == v){
			// Unlike the other two entries, this one skips the agreement check and goes straight
			// to the phone login screen.
			BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
			LoginActivity.recordLog(mActivity,3);
		}
		if (phoneLogin == v) {
			LoginActivity.recordLog(mActivity,3);
			BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
		} else if(help == v){
			LoginActivity.recordLog(mActivity,6);
			new HelpDialog(mActivity).show();
		}else if (getCode == v) {
			mPresenter.getCode(2, phoneNumber.getText().toString().trim());
		} else if (phoneRegisterBtn == v) {
			if (!checkAcceptAgreement()) {
				return;
			}
			// Type 3 reaches saveData through dealLoginOrRegisterResult; both fields are trimmed
			// here, unlike on the real-name screen.
			mPresenter.phoneRegister(3, phoneNumber.getText().toString().trim(), code.getText().toString().trim(), true);
		}else if(accountRegisterBtn == v){
			LoginActivity.recordLog(mActivity,2);
			BRouter.get().jump(getActivity(), getContentId(), "account/register", null);
		}
	}

	@Override
	public void showCodeCountdown() {
		//显示验证码倒计时
		new CountDownTimerButton(getCode).start();
	}

    @Override
    public void showScreenShotSucc() {

    }

    @Override
    public void setPresenter(PhoneRegisterContract.Presenter presenter) {
        mPresenter = presenter;
    }

	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// With no activity or no fragment list there is nothing to route through, so the fragment
		// finishes itself.
		if(mActivity == null || mActivity.getSupportFragmentManager().getFragments() == null){
			finishFragment();
			return true;
		}
		int count = mActivity.getSupportFragmentManager().getFragments().size();
		Logger.d("size==" + count);
		// With more than one fragment on the stack the superclass decides; as the only fragment,
		// back goes to the account login screen and is always reported as handled.
		if (count > 1) {
			handled = super.onBackPressed();
		}else{
			BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
			handled = true;
		}
		return handled;
	}

}
