package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.Utils;

import fusion.mj.communal.utils.various.ManifestUtil;

public class AccountRegisterFragment extends AgreemtFragment<RegisterContract.Presenter>
        implements RegisterContract.View {
    private RegisterContract.Presenter mPresenter;
    private EditText userName;
    private EditText password;
    private TextView help;
    private TextView phoneRegister;
    private Button registerBtn;
    private TextView loginBtn;
    private ImageView clear;
    private LinearLayout mTaptap, mWeixin, mPhone;

    @Override
    protected void findViewById() {
        super.findViewById();
        userName = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
        // The transformation is set at lookup, so it already applies when processLogic fills in
        // the random username.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_password"));
        phoneRegister = findViewById(ResourceUtil.getId(mActivity, "pb_login_phone_account_login"));
        help = findViewById(ResourceUtil.getId(mActivity, "pb_login_account_help"));
        registerBtn = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_register"));
        loginBtn = findViewById(ResourceUtil.getId(mActivity, "tv_pb_jump_login_phone"));
        clear = findViewById(ResourceUtil.getId(mActivity, "pb_register_account_clear"));
        // These three entries are found by resource name through the String overload rather than
        // by id.
        mTaptap = findViewById("ll_taptap");
        mWeixin = findViewById("ll_weixin");
        mPhone = findViewById("ll_phone");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_register_account");
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        String username = Utils.getRandomUserNameOrPassword();
        userName.setText(username);
        if (CallbackResultService.initResult != null) {
            if (CallbackResultService.initResult.getRegAutoPwdCfg() == 1) {
                String pwd = Utils.getRandomUserNameOrPassword();
                password.setText(pwd);
            }
        }
        // The phone registration link needs a non-null initResult with phone login config 1;
        // otherwise it is hidden.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getPhoneLoginCfg() == 1) {
            phoneRegister.setVisibility(View.VISIBLE);
        } else {
            phoneRegister.setVisibility(View.GONE);
        }
        // WeChat hides when its meta-data is empty, or when initResult exists with a flag other
        // than 1; with meta-data set and a null initResult it stays visible.
        if (TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity, "weixin_app_id"))
        || (CallbackResultService.initResult != null && CallbackResultService.initResult.getWeichat_login_cfg() != 1)){
            mWeixin.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity, "taptap_client_id"))
                || (CallbackResultService.initResult != null && CallbackResultService.initResult.getTaptap_login_cfg() != 1)){
            mTaptap.setVisibility(View.GONE);
        }
        // The phone entry follows the same rule, using the ali_login_secret meta-data and the
        // getAlauth_login_cfg flag.
        if (TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity, "ali_login_secret"))
                || (CallbackResultService.initResult != null && CallbackResultService.initResult.getAlauth_login_cfg() != 1)){
            mPhone.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new RegisterPresenter(this).start();
    }

    @Override
    protected void setListener() {
        super.setListener();
        phoneRegister.setOnClickListener(this);
        help.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        clear.setOnClickListener(this);
        mTaptap.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mPhone.setOnClickListener(this);
    }

    private long currClickTime = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // This guard runs after super.onClick, so the base class's own handling is never filtered
        // by it.
        if (Utils.isFastClick()) {
            return;
        }
        if (mTaptap == v) {
            // Agreement acceptance is required for third-party login and registration, but not for
            // plain navigation.
            if (!checkAcceptAgreement()) {
                return;
            }
            mPresenter.thirdPartyLogin(1006,getActivity());
        }else if (mWeixin == v) {
            if (!checkAcceptAgreement()) {
                return;
            }
            mPresenter.thirdPartyLogin(1007,getActivity());
        } else if (mPhone == v) {
            // Here the jump happens before the log event, the reverse of the other navigation
            // branches.
            BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
            LoginActivity.recordLog(mActivity, 3);
        } else if (phoneRegister == v) {
            LoginActivity.recordLog(mActivity, 4);
            BRouter.get().jump(getActivity(), getContentId(), "phone/register", null);
        } else if (help == v) {
            LoginActivity.recordLog(mActivity, 6);
            // Besides the log event, the help tap only opens the HelpDialog.
            new HelpDialog(mActivity).show();
        } else if (registerBtn == v) {
            if (!checkAcceptAgreement()) {
                return;
            }
            // the storage permission is asked at most once a day
            String currSpTimeKey = "mj_request_wr";
            long currTime = System.currentTimeMillis() / 1000;
            long lastRequestTime = SpUtils.getLongValue(getContext(), currSpTimeKey);
            // Times are in seconds, and 0 means never asked. For example, with a last request at
            // 1,000 and now at 50,000 the gap of 49,000 is within 86,400, so registration goes
            // ahead without a prompt. At 90,000 the gap is 89,000, so the prompt is shown again
            // and 90,000 is stored.
            if ((currTime - lastRequestTime) <= (24 * 3600) && lastRequestTime != 0) {
                // Username and password are trimmed here, unlike on the real-name registration
                // screen.
                mPresenter.accoutRegister(1,0, userName.getText().toString().trim(), password.getText().toString().trim(), true);
            } else {
                // The time is stored before the dialog opens, so even a denied request starts a
                // new 24-hour window.
                SpUtils.setLongValue(getContext(), currSpTimeKey, currTime);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, new PermissionFragment.PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Granted or denied, the same registration call runs; only the prompt
                        // itself is rate-limited.
                        mPresenter.accoutRegister(1,0, userName.getText().toString().trim(), password.getText().toString().trim(), true);
                    }

                    @Override
                    public void onPermissionDenied() {
                        mPresenter.accoutRegister(1, 0,userName.getText().toString().trim(), password.getText().toString().trim(), true);
                    }
                });
            }
        } else if (loginBtn == v) {
            LoginActivity.recordLog(mActivity, 1);
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        } else if (clear == v) {
            // Only the username is cleared; the password field keeps its text.
            userName.setText("");
        }
    }

    @Override
    protected void getExtraParams() {
    }

    @Override
    public void fail(String message) {
        // Failures close any loading indicator before the toast.
        dismissLoading();
        toast(message);
    }


    @Override
    public void showScreenShotSucc() {
        try {
            long time = System.currentTimeMillis() / 1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
            // The screenshot is saved under a name made of the current time in seconds; errors are
            // only printed.
            ScreenShotUtils.saveBitmapForSdCard(mActivity, "" + time, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(RegisterContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        // With no activity or no fragment list, the fragment just finishes itself.
        if (mActivity == null || mActivity.getSupportFragmentManager().getFragments() == null) {
            finishFragment();
            return true;
        } else {
            int size = mActivity.getSupportFragmentManager().getFragments().size();
            Logger.d("size==" + size);
            // More than one fragment lets the base class pop; a lone fragment is replaced by the
            // login screen and the press is consumed.
            if (size > 1) {
                return super.onBackPressed();
            } else {
                BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
                return true;
            }

        }
    }
}
