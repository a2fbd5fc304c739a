/*
 * Screen for registering with a phone number, SMS code, real name and ID number. On attach it
 * builds a PhoneRegisterPresenter, which registers itself through setPresenter and then gets its
 * context from start. Taps on the get-code and register buttons go to that presenter, which calls
 * back into showCodeCountdown, showToast and showScreenShotSucc. The login link and the back key
 * both leave this screen through BRouter. One progress dialog at a time is held between
 * showLoading and dismissLoading.
 */
package cn.mj.sdk.ui.account.register.phone;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.account.AgreemtFragment;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.ResourceUtil;
import cn.mj.sdk.util.ScreenShotUtils;
import cn.mj.sdk.util.ToastUitl;

public class PhoneRealNameRegisterFragment extends AgreemtFragment<PhoneRegisterContract.Presenter> implements
        PhoneRegisterContract.View {

	private LinearLayout mTaptap;
	private LinearLayout mWeixin;
	private LinearLayout mPhone;
	private EditText phoneNumber;
	private EditText code;
	private EditText realName;
	private EditText idNumber;
	private TextView getCode;
	private Button phoneRegisterBtn;
	private TextView phoneLogin;
	private Dialog dialog;
	private PhoneRegisterContract.Presenter mPresenter;
	/**
	 * Time of the last register tap, whether it was accepted or not; zero lets the first tap
	 * through.
	 */
	private long currClickTime = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The presenter's constructor calls setPresenter on this fragment, so mPresenter is set
		// once the constructor returns; start then supplies the context that the presenter's
		// requests read.
		new PhoneRegisterPresenter(this).start();
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		phoneNumber = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_phone_number"));
		code = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_phone_code"));
		realName = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name"));
		idNumber = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_id_number"));
		getCode = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_phone_get_code"));
		phoneRegisterBtn = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_phone_register"));
		phoneLogin = findViewById(ResourceUtil.getId(mActivity,"pb_register_real_name_phone_login"));
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView("pb_register_real_name_phone");
	}

	@Override
	protected void getExtraParams() {
	}

	@Override
	protected void processLogic() {
		super.processLogic();
	}

	@Override
	protected void setListener() {
		super.setListener();

		getCode.setOnClickListener(this);
		phoneRegisterBtn.setOnClickListener(this);
		phoneLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (getCode == v) {
			// Type 2 is the same code type the plain phone screen sends; the presenter validates
			// the trimmed number before any request is made.
			mPresenter.getCode(2, phoneNumber.getText().toString().trim());
		} else if (phoneRegisterBtn == v) {
			if (!checkAcceptAgreement()) {
				return;
			}
			// ignore repeated taps within one second
			long currentTimeMillis = System.currentTimeMillis();
			// A rejected tap still moves currClickTime, so a steady run of taps keeps being
			// dropped: taps at 0, 800 and 1600 ms let only the first through, since 1600 - 800 =
			// 800 < 1000.
			if (currentTimeMillis - currClickTime < 1000) {
				currClickTime = currentTimeMillis;
				return;
			}
			currClickTime = currentTimeMillis;
			// Unlike the number sent for a code, these fields are passed untrimmed.
			// 5 is the register type later handed to saveData. The flag is true because
			// checkAcceptAgreement already passed above.
			mPresenter.phoneRealNameRegister(5, phoneNumber.getText().toString(), code.getText().toString(),realName.getText().toString(),idNumber.getText().toString(),true);
		} else if (phoneLogin == v) {
			// Records event 3 before routing to the phone login screen, as the plain phone screen
			// does.
			LoginActivity.recordLog(mActivity,3);
			BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
		}
	}

	@Override
	public void showCodeCountdown() {
		//显示验证码倒计时
		new CountDownTimerButton(getCode).start();
	}

	@Override
	public void showLoading(String message) {
		// An existing dialog is reused as is, so the message passed while one is held is ignored;
		// dismissLoading clears the field, so the next call builds a fresh dialog with the new
		// message.
		if (dialog == null) {
			dialog = DialogHelper.showProgress(mActivity, message, false);
		}
		dialog.show();
	}

	@Override
	public void dismissLoading() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Cleared even when dismiss throws, so showLoading never reuses a dialog left over
			// from a failed dismiss.
			dialog = null;
		}
	}

	@Override
	public void showToast(String message) {
		ToastUitl.ToastMessage(mActivity, message);
	}
	
	@Override
	public void showScreenShotSucc() {
		try{
			// The file name is the current Unix time in seconds, so two captures in the same
			// second get the same name; any failure is only printed.
			long currTime = System.currentTimeMillis() / 1000;
			Bitmap bitmap = ScreenShotUtils.captureScreenWindow(mActivity);
			ScreenShotUtils.saveBitmapForSdCard(mActivity, "" + currTime, bitmap);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void setPresenter(PhoneRegisterContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public boolean onBackPressed() {
		// Back always goes to the account login screen and reports the key as handled.
		BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
		return true;
	}


}
