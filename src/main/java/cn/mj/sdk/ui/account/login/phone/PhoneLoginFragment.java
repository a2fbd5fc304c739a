/*
 * Phone-number and SMS-code login screen that also offers account login, registration, help and
 * third-party login entries. processLogic hides the registration link, the account login button
 * and the three third-party entries. It decides from the init result in CallbackResultService and,
 * for the third-party entries, from whether their manifest meta-data key is set. onClick drops
 * fast repeated taps and gates the login actions on the agreement checkbox inherited from
 * AgreemtFragment. Requests go to the LoginPresenter created in onAttach, which reports back
 * through showCodeCountdown and loginFail. Editing the phone number unchecks the agreement.
 */
package cn.mj.sdk.ui.account.login.phone;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.utils.various.ManifestUtil;

public class PhoneLoginFragment extends AgreemtFragment<LoginContract.Presenter> implements LoginContract.View {

    private EditText phoneNumber;
    private EditText code;
    private TextView phoneRegister;
    private TextView help;
    private TextView getCode;
    private Button phoneLoginBtn;
    private TextView accountLoginBtn;

    private LinearLayout mTaptap;
    private LinearLayout mWeixin;
    private LinearLayout mPhone;


    private LoginContract.Presenter mPresenter;
    private long currClickTime = 0;

    @Override
    protected void findViewById() {
        super.findViewById();
        phoneNumber = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_number"));
        code = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_code"));
        phoneRegister = findViewById(ResourceUtil.getId(mActivity, "tv_pb_login_phone_register"));

        help = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_help"));
        getCode = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_get_code"));
        phoneLoginBtn = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_game_login"));
        accountLoginBtn = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_account_login"));

        mTaptap = findViewById("ll_taptap");
        mWeixin =  findViewById("ll_weixin");
        mPhone =  findViewById("ll_phone");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_phone");
    }

    @Override
    protected void getExtraParams()
    {

    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // A getCanRegister() value of 0 hides registration; when the init result is missing,
        // nothing is hidden.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getCanRegister() == 0){
            phoneRegister.setVisibility(View.GONE);
        }

        // Account login is hidden only when the config is exactly 0; any other value, or no init
        // result, shows it.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getNomalLoginCfg() == 0){
            accountLoginBtn.setVisibility(View.GONE);
        }else {
            accountLoginBtn.setVisibility(View.VISIBLE);
        }

        // An entry stays visible only when its manifest key is non-empty and either no init result
        // is loaded or its config equals 1. For example, weixin_app_id set with
        // getWeichat_login_cfg() returning 2 hides the WeChat entry.
        if (TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity, "weixin_app_id")) || (CallbackResultService.initResult != null && CallbackResultService.initResult.getWeichat_login_cfg() != 1)){
            mWeixin.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity, "taptap_client_id")) || (CallbackResultService.initResult != null && CallbackResultService.initResult.getTaptap_login_cfg() != 1)){
            mTaptap.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity, "ali_login_secret")) || (CallbackResultService.initResult != null && CallbackResultService.initResult.getAlauth_login_cfg() != 1)){
            mPhone.setVisibility(View.GONE);

        }
    }

    @Override
    protected void setListener()
    {
        super.setListener();
        phoneRegister.setOnClickListener(this);
        help.setOnClickListener(this);
        getCode.setOnClickListener(this);
        phoneLoginBtn.setOnClickListener(this);
        accountLoginBtn.setOnClickListener(this);
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the number, including the first typed character, clears the
                // agreement, so it must be accepted again after editing.
                if (acceptAgreement.isChecked())
                {
                    acceptAgreement.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When listeners are set up, a checked box is also cleared if the number field is still
        // empty.
        if (TextUtils.isEmpty(phoneNumber.getText().toString().trim()) && acceptAgreement.isChecked())
        {
            acceptAgreement.setChecked(false);
        }

        mTaptap.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs before the fast-click guard, so the base class sees every tap,
        // including ones dropped below.
        super.onClick(v);

        // A tap that Utils.isFastClick() reports as too quick is ignored for every button handled
        // here.
        if (Utils.isFastClick()) {
            return;
        }

        if (mTaptap == v)
        {
            // Third-party codes 1006 and 1007 are sent only after checkAcceptAgreement() passes;
            // the return keeps later branches from running.
            if (checkAcceptAgreement())
                mPresenter.thirdPartyLogin(1006,getActivity());
            return;
        }

        if (mWeixin == v)
        {
            if (checkAcceptAgreement())
                mPresenter.thirdPartyLogin(1007,getActivity());
            return;
        }

        if (mPhone == v)
        {
            // The phone entry gets a listener, but its tap has no action here.
            return;
        }

        if (phoneRegister == v)
        {
            // A getRegUiCfg() value of 1 selects the real-name registration route; any other
            // value, or no init result, selects the plain phone route. Both first record event 4.
            if (CallbackResultService.initResult != null && CallbackResultService.initResult.getRegUiCfg() == 1){
                LoginActivity.recordLog(mActivity, 4);
                BRouter.get().jump(getActivity(), getContentId(),"phone/realname/register",null);
            }else {
                LoginActivity.recordLog(mActivity, 4);
                BRouter.get().jump(getActivity(), getContentId(),"phone/register",null);
            }
        }
        else if (help == v)
        {
            LoginActivity.recordLog(mActivity, 6);
            new HelpDialog(mActivity).show();
            return;
        }
        else if (getCode == v)
        {
            // Code type 1 is requested with the trimmed number and no agreement check.
            mPresenter.getCode(1, phoneNumber.getText().toString().trim());
        }
        else if (phoneLoginBtn == v)
        {
            // Phone login type 2 sends the trimmed number and code, and only once the agreement is
            // accepted.
            if (checkAcceptAgreement())
                mPresenter.phoneLogin(2, phoneNumber.getText().toString().trim(), code.getText().toString().trim());
        }
        else if (accountLoginBtn == v)
        {
            LoginActivity.recordLog(mActivity, 1);
            BRouter.get().jump(getActivity(), getContentId(),"account/login",null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new LoginPresenter(this).start();
    }

    @Override
    public void showLoginNotice() {

    }

    @Override
    public void showCodeCountdown() {
        // Each successful code request starts a new countdown on the same get-code view.
        new CountDownTimerButton(getCode).start();
    }

    @Override
    public void loginFail(String failStr) {
        // A failure only shows the message; the entered fields and agreement state stay as they
        // are.
        toast(failStr);
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed()
    {
        // Back always goes to account login, and returning true consumes the press.
        BRouter.get().jump(getActivity(), getContentId(),"account/login",null);
        return true;
    }
}
