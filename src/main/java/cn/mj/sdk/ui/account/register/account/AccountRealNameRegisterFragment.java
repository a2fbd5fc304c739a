/*
 * Combined account and real-name registration screen: it prefills a random username, and a random
 * password when the init config asks for one, and links to account login and phone real-name
 * registration. onAttach creates a RegisterPresenter that sets mPresenter through setPresenter. A
 * register tap must pass the agreement check and a one-second debounce, then requests storage
 * permission; granted or denied, the same accountRealNameRegister call follows. Back navigation
 * defers to the base class when other fragments exist and otherwise jumps to account login.
 */
package cn.mj.sdk.ui.account.register.account;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.PermissionFragment;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.util.AllCapTransformationMethod;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.Utils;

public class AccountRealNameRegisterFragment extends AgreemtFragment<RegisterContract.Presenter>
        implements RegisterContract.View {
    private RegisterContract.Presenter mPresenter;
    private EditText userName;
    private EditText realName;
    private EditText idNumber;
    private EditText password;
    private TextView help;
    private TextView phoneRealNameRegister;
    private Button registerBtn;
    private Button loginBtn;
    private CheckBox acceptAgreement;
    private TextView agreement;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new RegisterPresenter(this).start();
    }

    @Override
    protected void findViewById() {
        // The base class runs its own lookups first, as in processLogic, setListener and onClick.
        super.findViewById();
        userName = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_account_name_username"));
        password = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_account_password"));
        realName = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name"));
        idNumber = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_id_number"));
        registerBtn = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_account_register"));
        loginBtn = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_account_login"));
        phoneRealNameRegister = findViewById(ResourceUtil.getId(mActivity, "pb_register_real_name_account_phone_register"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_register_real_name_account");
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // A TransformationMethod changes only what is displayed; getText still returns the text as
        // stored.
        userName.setTransformationMethod(new AllCapTransformationMethod());
        String username = Utils.getRandomUserNameOrPassword();
        userName.setText(username);
        if (CallbackResultService.initResult != null) {
            // The password is filled only when getRegAutoPwdCfg is 1; otherwise the user types it.
            if (CallbackResultService.initResult.getRegAutoPwdCfg() == 1) {
                String pwd = Utils.getRandomUserNameOrPassword();
                password.setText(pwd);
            }
        }
        // A null initResult hides the phone real-name link, as does any phone login config other
        // than 1.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getPhoneLoginCfg() == 1) {
            phoneRealNameRegister.setVisibility(View.VISIBLE);
        } else {
            phoneRealNameRegister.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        registerBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        phoneRealNameRegister.setOnClickListener(this);
    }

    /**
     * Millisecond time of the last register tap, for the one-second debounce.
     */
    private long currClickTime = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (registerBtn == v) {
            // The agreement check comes before the debounce, so refused taps do not update the
            // timestamp.
            if (!checkAcceptAgreement()) {
                return;
            }
            long currTime = System.currentTimeMillis();
            if ((currTime - currClickTime) < 1000) {
                currClickTime = currTime;
                return;
            }
            currClickTime = currTime;
            // Both listener callbacks make the same call, so the permission outcome never blocks
            // registration.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, false, new PermissionFragment.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    // Real name and ID number are trimmed, but username and password are passed
                    // exactly as typed.
                    mPresenter.accountRealNameRegister(4,userName.getText().toString(), password.getText().toString(), realName.getText().toString().trim(), idNumber.getText().toString().trim(),true);
                }

                @Override
                public void onPermissionDenied() {
                    mPresenter.accountRealNameRegister(4,userName.getText().toString(), password.getText().toString(), realName.getText().toString().trim(), idNumber.getText().toString().trim(),true);
                }
            });
        } else  if (loginBtn == v) {
            // Each navigation first records a log event with its own code, 1 for login and 4 for
            // phone real-name registration.
            LoginActivity.recordLog(mActivity,1);
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        }else if (phoneRealNameRegister == v){
            LoginActivity.recordLog(mActivity,4);
            BRouter.get().jump(getActivity(), getContentId(), "phone/realname/register", null);
        }
    }

    @Override
    public void fail(String message) {
        // Only a toast is shown here; no loading indicator is dismissed.
        toast(message);
    }

    @Override
    public void showScreenShotSucc() {
        try {
            // The file name is the current time in whole seconds; for example, 12,345,678 ms gives
            // "12345".
            long time = System.currentTimeMillis() / 1000;
            Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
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
        // With no activity or no fragment list, the fragment simply finishes itself.
        if (mActivity == null || mActivity.getSupportFragmentManager().getFragments() == null) {
            finishFragment();
            return true;
        } else {
            int size = mActivity.getSupportFragmentManager().getFragments().size();
            Logger.d("size==" + size);
            // With more than one fragment, the base class handles back; a lone fragment is
            // replaced by the login screen so the container is never left empty.
            if (size > 1) {
                return super.onBackPressed();
            } else {
                BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
                return true;
            }
        }
    }

    @Override
    protected void getExtraParams() {
    }
}
