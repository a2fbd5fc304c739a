package cn.mj.sdk.ui.account.login.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.SdkCenterManger;
import cn.mj.sdk.adapter.SelectItemAdapter;
import cn.mj.sdk.apiAndCallback.ApiClient;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.business.user.UserLoaderInterface;
import cn.mj.sdk.business.user.UserManager;
import cn.mj.sdk.entry.LoginNotice;
import cn.mj.sdk.entry.UserInfo;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.ui.account.login.LoginContract;
import cn.mj.sdk.ui.account.login.LoginPresenter;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.dialog.HelpDialog;
import cn.mj.sdk.ui.dialog.TipsWithThreeActionsDialog;
import cn.mj.sdk.ui.floatView.FloatLogView;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.SpUtils;
import cn.mj.sdk.util.ViewClickTimes;

import fusion.mj.communal.utils.various.ManifestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Account-and-password login screen that also offers TapTap, WeChat and phone sign-in, and routes
 * to the register, help and phone screens. Views are bound in findViewById, then prefilled and
 * shown or hidden in processLogic from the saved session, the init result and manifest keys, then
 * wired in setListener. All taps go through onClick, which gates most logins on the agreement
 * checkbox and hands the work to the presenter given through setPresenter. A saved-accounts
 * drop-down is filled asynchronously from UserManager, and results come back through
 * LoginContract.View methods such as loginFail and showLoginNotice.
 */
public class AccountLoginFragment extends AgreemtFragment<LoginContract.Presenter> implements LoginContract.View {
    private EditText userName,password;
    private TextView forgetPassword,registerBtn,phoneLogin;
    private Button loginBtn;
    private RelativeLayout userNameLayout;
    private ImageView pullImage,pass_eye;
    private LoginContract.Presenter mPresenter;
    private View selectView;
    private PopupWindow selectPopupWindow;
    //三方登录
    private LinearLayout mPhone,mTaptap,mWeixin;
    //正常登录
    private LinearLayout pb_nomal_login;
    /**
     * Time in milliseconds of the last login-button tap, used to drop taps that come too close
     * together.
     */
    private long currClickTime=0;
    private TextView mLogoConfigTv;
    private ImageView mLogoIv;

    @Override
    protected void findViewById() {
        super.findViewById();
        userName = findViewById("pb_login_account_username");
        // Only the on-screen display is transformed; getText still returns the characters as
        // typed.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        password = findViewById("pb_login_account_password");
        userNameLayout = findViewById("pb_login_account_username_layout");
        phoneLogin = findViewById("tv_pb_login_phone_login");
        forgetPassword = findViewById("pb_login_account_help");
        loginBtn = findViewById("pb_login_account_login");
        registerBtn = findViewById("pb_login_account_forget_password");
        pass_eye = findViewById("pb_pass_eye");
        pullImage = findViewById("pb_login_account_select");

        mLogoConfigTv = findViewById("pb_log_config_tv");

        mTaptap=findViewById("ll_taptap");
        mWeixin=findViewById("ll_weixin");
        mPhone=findViewById("ll_phone");
        pb_nomal_login=findViewById("nomal_login");
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_login_account");
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {
        super.processLogic();
        initPopuWindow(mActivity);
        // A saved session prefills both fields, preferring its mobile number over its user name
        // whenever the mobile is non-empty.
        if(CallbackResultService.mSession!=null){
            if(!TextUtils.isEmpty(CallbackResultService.mSession.mobile)){
                userName.setText(CallbackResultService.mSession.mobile);
            }else{
                userName.setText(CallbackResultService.mSession.userName);
            }
            password.setText(CallbackResultService.mSession.password);
        }
        // Register stays visible when initResult is null; it is hidden only when the config
        // explicitly returns 0.
        if(CallbackResultService.initResult!=null && CallbackResultService.initResult.getCanRegister()==0){
            registerBtn.setVisibility(View.GONE);
        }
        if(CallbackResultService.initResult!=null && CallbackResultService.initResult.getPhoneLoginCfg()!=1){
            phoneLogin.setVisibility(View. GONE);
        }
        // Since && binds tighter than ||, the WeChat row hides when the manifest has no
        // weixin_app_id, or when an init result exists and its WeChat switch is not 1. With no
        // init result and an app id present, it stays visible. The TapTap and phone rows below
        // follow the same rule with their own keys.
        if(TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity,"weixin_app_id")) || CallbackResultService.initResult!=null && CallbackResultService.initResult.getWeichat_login_cfg()!=1){
            mWeixin.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity,"taptap_client_id")) || CallbackResultService.initResult!=null && CallbackResultService.initResult.getTaptap_login_cfg()!=1){
            mTaptap.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(ManifestUtil.getMetaString(mActivity,"ali_login_secret")) || CallbackResultService.initResult!=null && CallbackResultService.initResult.getAlauth_login_cfg()!=1){
            mPhone.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setListener() {
        super.setListener();
        phoneLogin.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        pullImage.setOnClickListener(this);
        pass_eye.setOnClickListener(this);
        mTaptap.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mPhone.setOnClickListener(this);
        pb_nomal_login.setOnClickListener(this);


        // Tapping the logo config text as counted by ViewClickTimes with 10 and 2000 turns on
        // debug mode and logging, then asks for storage permission before showing the floating log
        // view; a denial only shows a toast.
        ViewClickTimes.setClickTimes(mLogoConfigTv, 10, 2000, new ViewClickTimes.ViewClickListene() {
            @Override
            public void setOnClickListener() {
                SdkCenterManger.getInstance().setDebuggable(true);
                Logger.init(true);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, new PermissionFragment.PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        FloatLogView.getInstance(SdkCenterManger.getInstance().getContext()).show();
                    }

                    @Override
                    public void onPermissionDenied() {
                        toast("打开授权才能支持调用该模式...");
                    }
                });
            }
        });
        //修改账号后需重新勾选协议
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the username, including text set by picking a saved account from
                // the drop-down, unchecks the agreement.
                if(acceptAgreement.isChecked()){
                    acceptAgreement.setChecked(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is created here on attach; mPresenter itself is assigned only in
        // setPresenter, and every login click depends on it.
        new LoginPresenter(this).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (mTaptap == v) {
            if (!checkAcceptAgreement()){
                return;
            }
            // TapTap and WeChat go through the same presenter call, told apart by 1006 and 1007;
            // the phone row below only navigates and does not require the agreement.
            mPresenter.thirdPartyLogin(1006,getActivity());
        }else if(mWeixin==v){
            if (!checkAcceptAgreement()){
                return;
            }
            mPresenter.thirdPartyLogin(1007,getActivity());
        }else if(mPhone==v){
            // Same navigation and recordLog value as the phoneLogin text handled at the end of
            // this method.
            BRouter.get().jump(getActivity(), getContentId(),"phone/login", null);
            LoginActivity.recordLog(mActivity, 3);
        }else if (loginBtn == v) {
            if (!checkAcceptAgreement()){
                return;
            }
            long millis = System.currentTimeMillis();
            // Taps less than 1000 ms apart are dropped, and the stored time still moves forward,
            // so steady fast tapping keeps being dropped. For taps at 0, 600 and 1200 ms only the
            // first counts, because 1200 is 600 ms after the second.
            if ((millis - this.currClickTime) < 1000){
                this.currClickTime=millis;
                return;
            }
            this.currClickTime=millis;
            // Seconds since the epoch, compared with the time storage permission was last asked
            // for, which is saved under mj_request_wr.
            long currentTime = System.currentTimeMillis()/1000;
            long lastRequestTime = SpUtils.getLongValue(getContext(), "mj_request_wr");
            long elapsed = currentTime-lastRequestTime;
            // 一天内只申请一次存储权限
            if (elapsed <= 86400 && lastRequestTime!=0){
                showLoading("登录中...");
                mPresenter.login(0,userName.getText().toString(),password.getText().toString());
                return;
            }
            // The time is saved before asking, so the one-day window starts even if the user
            // denies.
            SpUtils.setLongValue(getContext(),"mj_request_wr",currentTime);
            // Login proceeds whether permission is granted or denied; a denial adds a toast saying
            // the account and password cannot be saved.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, new PermissionFragment.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    showLoading("登录中...");
                    mPresenter.login(0,userName.getText().toString(),password.getText().toString());
                }

                @Override
                public void onPermissionDenied() {
                    showLoading("登录中...");
                    mPresenter.login(0,userName.getText().toString(),password.getText().toString());
                    toast("拒绝权限后，无法保存账号和密码，请您开启存储权限");
                }
            });
        }else if(pullImage==v){
            selectAccount(mActivity);
        }else if(registerBtn==v || pb_nomal_login==v){
            // Both the register text and the normal-login row open the real-name register screen
            // only when regUiCfg is 1; a null init result or any other value opens the plain
            // register screen.
            if(CallbackResultService.initResult!=null && CallbackResultService.initResult.getRegUiCfg()==1){
                LoginActivity.recordLog(mActivity, 2);
                BRouter.get().jump(getActivity(), getContentId(),"account/realname/register", null);
            }else{
                LoginActivity.recordLog(mActivity, 2);
                BRouter.get().jump(getActivity(), getContentId(),"account/register", null);
            }
        }else if (pass_eye == v){
            // isOpen true means the password is shown as plain text; each tap flips the mask, the
            // eye icon and the flag together.
            if (isOpen) {
                pass_eye.setImageResource(ResourceUtil.getDrawableId(mActivity,"pb_eye_close"));
                isOpen = false;
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pass_eye.setImageResource(ResourceUtil.getDrawableId(mActivity,"pb_eye_open"));
                isOpen = true;
            }
        }else if(forgetPassword==v){
            LoginActivity.recordLog(mActivity, 5);
            new HelpDialog(mActivity).show();
        }else if(phoneLogin==v){
            BRouter.get().jump(getActivity(), getContentId(),"phone/login", null);
            LoginActivity.recordLog(mActivity, 3);
        }
    }
    /**
     * Starts false, so the first tap on the eye shows the password as plain text.
     */
    boolean isOpen = false;


    private void initPopuWindow(Activity context){
        // The same list object is handed to the adapter and later refilled by the loader, so
        // notifyDataSetChanged is enough to refresh the rows. On load failure the list stays
        // empty.
        List<UserInfo> users = new ArrayList<>();
        selectView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "pb_login_select"), null);
        ListView listView = selectView.findViewById(ResourceUtil.getId(context, "pb_login_select_list_view"));
        SelectItemAdapter adapter = new SelectItemAdapter(context, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry fills both fields from the stored account and closes the
                // drop-down; the username change also unchecks the agreement through the text
                // watcher.
                UserInfo userInfo = users.get(position);
                String name = userInfo.getUserName();
                String pass = userInfo.getUserPassword();
                userName.setText(name);
                password.setText(pass);
                if (selectPopupWindow != null && selectPopupWindow.isShowing()){
                    selectPopupWindow.dismiss();
                }
            }
        });
        UserManager.getInstance().getUsers(new UserLoaderInterface() {
            @Override
            public void onLoadSuccess(List< UserInfo > userList) {
                users.clear();
                users.addAll(userList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadFail(String msg) {

            }
        });
    }

    /**
     * 设置选择列表
     */
    public void selectAccount(Context context){
        // The popup is built on the first tap and reused afterwards; later taps toggle it and swap
        // the arrow icon.
        if(selectPopupWindow != null){
            if (selectPopupWindow.isShowing()){
                pullImage.setImageResource(ResourceUtil.getDrawableId(context,"pb_login_register_arrow_down"));
                selectPopupWindow.dismiss();
            }else {
                pullImage.setImageResource(ResourceUtil.getDrawableId(context,"pb_login_register_arrow_up"));
                selectPopupWindow.showAsDropDown(userNameLayout);
            }
        }else{
            // selectView is created in initPopuWindow during processLogic; if it is null nothing
            // is shown.
            if(selectView==null){
                return;
            }

            // The width is taken from the username row at first show, so the drop-down matches
            // that row. Being focusable with a background, it can also be closed by touching
            // outside it.
            selectPopupWindow = new PopupWindow(selectView,userNameLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,true);
            selectPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"pb_login_select_bg")));
            // Resets the arrow however the popup closes, including an item pick or an outside
            // touch, which bypass the toggle above.
            selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    pullImage.setImageResource(ResourceUtil.getDrawableId(context,"pb_login_register_arrow_down"));
                }
            });
            pullImage.setImageResource(ResourceUtil.getDrawableId(context,"pb_login_register_arrow_up"));
            selectPopupWindow.showAsDropDown(userNameLayout);
        }

    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        // 拦截返回键
        return true;
    }

    @Override
    public void showCodeCountdown() {

    }

    @Override
    public void showLoginNotice() {
        // Nothing is shown unless an init result carrying a login notice exists.
        if(CallbackResultService.initResult == null || CallbackResultService.initResult.getLoginNotice() == null){
            return;
        }
        // Logs that the notice was shown, sending the session id, or "0" when there is no session.
        ApiClient.getInstance(mActivity).sendNoticeLog(0,CallbackResultService.initResult.getLoginNotice().getId(),CallbackResultService.mSession != null ? CallbackResultService.mSession.sessionId : "0");
        final LoginNotice ln = CallbackResultService.initResult.getLoginNotice();
        TipsWithThreeActionsDialog dialog = DialogHelper.showTipsOnlyNoCancel(mActivity, ln.getTitle(), ln.getContent(), "好的, 我知道了");
        // Confirming and closing the notice both finish the activity, so the user cannot continue
        // past it on this screen.
        dialog.setOnConfirmListener(new TipsWithThreeActionsDialog.TipsActionListener() {
            @Override
            public void onConfirm() {
                mActivity.finish();
            }
        });
        dialog.setOnCloseListener(new TipsWithThreeActionsDialog.TipsCloseListener() {
            @Override
            public void onClose() {
                mActivity.finish();
            }
        });
    }

    @Override
    public void loginFail(String msg) {
        // Clears the loading indicator that the login button showed before calling the presenter.
        dismissLoading();
        toast(msg);
    }
}
