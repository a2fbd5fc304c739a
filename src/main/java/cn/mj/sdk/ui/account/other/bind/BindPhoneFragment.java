/*
 * Binds a phone number to the current session. The user requests an SMS code, then submits the
 * number and code through the BindPhonePresenter created in onAttach. Each request shows a loading
 * indicator, which the presenter's callbacks showCodeCountdown, completeBindPhone and fail
 * dismiss. The close button reports a login result without binding and is hidden when the
 * session's risk config has mode 2. Back presses are always consumed.
 */
package cn.mj.sdk.ui.account.other.bind;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.ui.weight.CountDownTimerButton;
import cn.mj.sdk.util.ResourceUtil;

import org.json.JSONException;

public class BindPhoneFragment extends BaseFragment<BindPhoneContract.Presenter> implements View.OnClickListener, BindPhoneContract.View {

    private EditText etPhoneNumber;
    private EditText etCode;
    private TextView getCode;
    private Button addBindPhoneBtn;
    private ImageView mCloseIv;
    private BindPhoneContract.Presenter mPresenter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        new BindPhonePresenter(this).start();
    }

    @Override
    public void showCodeCountdown() {
        dismissLoading();
        new CountDownTimerButton(getCode).start();
    }

    @Override
    public void completeBindPhone() {
        dismissLoading();

    }

    @Override
    public void fail(String failStr) {
        dismissLoading();
        showToast(failStr);
    }

    @Override
    public void onClick(View v) {
        if (addBindPhoneBtn == v)
        {
            showLoading("加载中");
            // Number and code are passed as typed, without the trimming used on the get-code path.
            mPresenter.bindPhone(etPhoneNumber.getText().toString(), etCode.getText().toString());
        }
        else if (getCode == v)
        {
            showLoading("获取中");
            // Code type 2 is requested with the trimmed number; the loading indicator waits for
            // showCodeCountdown or fail.
            mPresenter.getCode(2, etPhoneNumber.getText().toString().trim());
        }
        else if (mCloseIv == v)
        {
            // Closing acts only when the presenter is a BaseAccountPresenter; BindPhonePresenter
            // extends it, so callBackLoginResult(false, false) runs.
            if (this.mPresenter instanceof BaseAccountPresenter) {
                ((BaseAccountPresenter) mPresenter).callBackLoginResult(false, false);
            }
        }
    }

    @Override
    protected void findViewById() {
        etPhoneNumber = findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_add_name"));
        etCode = findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_add_code"));
        getCode = findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_get_code"));
        addBindPhoneBtn = findViewById(ResourceUtil.getId(getContext(), "pb_bind_phone_add_commit"));
        mCloseIv = findViewById(ResourceUtil.getId(mActivity, "pb_bind_phone_close"));

    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_bind_phone_add");
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void processLogic() {
        try {
            // With no session or no riskTipsCfg, the close button keeps its layout visibility.
            if (CallbackResultService.mSession != null
                    && CallbackResultService.mSession.riskTipsCfg != null){
                // mode 2 makes binding mandatory, so the close button is hidden
                if (CallbackResultService.mSession.riskTipsCfg.getInt("mode") == 2){
                    mCloseIv.setVisibility(View.GONE);
                }else {
                    mCloseIv.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // A config without an integer mode lands here and also leaves the close button as laid
            // out.
            e.printStackTrace();
        }
    }

    @Override
    protected void setListener() {
        getCode.setOnClickListener(this);
        addBindPhoneBtn.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed()
    {
        // Returning true consumes every back press, so back never leaves this screen.
        return true;
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        mPresenter = presenter;
    }
}
