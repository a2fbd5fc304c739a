/*
 * Shows a real-name form with name and ID number fields and passes the input to a presenter, which
 * submits it and reports every outcome back through fail(). onAttach builds a RealNamePresenter,
 * whose constructor calls setPresenter on this view, so mPresenter is set before any click. The
 * from_type and from_page arguments set the request type and decide what closing does. From a
 * charge page, closing broadcasts a cancelled-payment result. From an identity prompt, it may
 * broadcast a user change. Otherwise it reports the login result, unless the session forces
 * verification.
 */
package cn.mj.sdk.ui.account.other.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.account.BaseAccountPresenter;
import cn.mj.sdk.util.ResourceUtil;

public class RealNameFragment extends BaseFragment<RealNameContract.Presenter> implements RealNameContract.View {
    private RealNameContract.Presenter mPresenter;
    private ImageView mCloseIv;
    private Button addRealName;
    private EditText realName;
    private EditText idNumber;
    public int realNameType;
    private static final String FROM_TYPE = "from_type";
    private static final String FROM_PAGE = "from_page";
    private String pageFrom;

    @Override
    protected void findViewById() {
        realName = findViewById(ResourceUtil.getId(mActivity, "pb_real_name_add_name"));
        idNumber = findViewById(ResourceUtil.getId(mActivity, "pb_real_name_add_id_number"));
        addRealName = findViewById(ResourceUtil.getId(mActivity, "pb_real_name_add_commit"));
        mCloseIv = findViewById(ResourceUtil.getId(mActivity, "pb_real_name_close"));
    }

    @Override
    protected void loadViewLayout() {
        setContentView("pb_real_name_add");
    }

    @Override
    protected void processLogic() {
        // With no session, the close icon keeps whatever visibility the layout gives it.
        if (CallbackResultService.mSession != null) {
            if (CallbackResultService.mSession.loginRealNameCfg == 1) { // 强制实名认证
                mCloseIv.setVisibility(View.GONE);
            } else {
                mCloseIv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creating the presenter wires it into mPresenter through setPresenter; start() then gives
        // it the application context that it needs to build request URLs.
        new RealNamePresenter(this).start();
    }

    @Override
    protected void setListener() {
        addRealName.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
    }

    @Override
    protected void getExtraParams() {
        if (getArguments()!= null){
            // Bundle.getInt yields 0 when from_type is absent, so that becomes the request type.
            realNameType = getArguments().getInt(FROM_TYPE);
            pageFrom = getArguments().getString(FROM_PAGE);
        }
    }

    /**
     * Time in milliseconds of the last submit tap, used to drop repeated taps.
     */
    private long currClickTime = 0;


    @Override
    public void onClick(View v) {
        if (addRealName == v) {
            long currTime = System.currentTimeMillis();
            // Dropped taps still refresh the timestamp, so steady tapping keeps being ignored: a
            // first tap at T submits, then taps at T+600 and T+1200 are each under 1000 ms from
            // the previous one and both drop.
            if ((currTime - currClickTime) < 1000) {
                currClickTime = currTime;
                return;
            }
            currClickTime = currTime;
            // The loading indicator is closed only by fail(), which the presenter calls for
            // success as well as failure.
            showLoading("请求中");
            mPresenter.submitRealName(realNameType, realName.getText().toString(), idNumber.getText().toString());
        } else if (mCloseIv == v) {
            doClose();
        }
    }

    @Override
    public void fail(String message) {
        // Every submit outcome ends here, including the success message, so the loading indicator
        // opened in onClick is always dismissed.
        dismissLoading();
        toast(message);
    }

    @Override
    public void setPresenter(RealNameContract.Presenter presenter) {
        this.mPresenter = presenter;

    }
    @Override
    public boolean onBackPressed() {
        doClose();
        // Returning true consumes the back press; leaving depends entirely on doClose.
        return true;
    }

    private void doClose(){
        if ("charge".equals(pageFrom)){
            Intent callIntent = new Intent();
            callIntent.setAction("cn.game.sdk.recharge");
            callIntent.putExtra("action", "result");
            // Status 0 with the cancel-payment message reports to the recharge listener that
            // payment was abandoned.
            callIntent.putExtra("status", 0);
            callIntent.putExtra("message", "取消支付");
            if (getContext() != null){
                getContext().sendBroadcast(callIntent);
            }
            finishFragment();
        } else if ("ask_identify".equals(pageFrom)){
            // The fragment is finished first; the user-change broadcast is sent only when the
            // close_type argument is 1.
            finishFragment();
            Bundle bundle = getArguments();
            if (bundle != null && bundle.getInt("close_type") == 1){
                //广播退回
                Intent intent = new Intent();
                intent.setAction("cn.game.change.user");
                getActivity().sendBroadcast(intent);
            }
        } else {
            // This branch never finishes the fragment; when loginRealNameCfg is 1 nothing happens,
            // so a forced check cannot be skipped. RealNamePresenter extends BaseAccountPresenter,
            // so the cast holds once setPresenter has run.
            int realnameStatus = CallbackResultService.mSession != null ? CallbackResultService.mSession.loginRealNameCfg : 0;
            if (realnameStatus != 1 && mPresenter instanceof BaseAccountPresenter) {
                ((BaseAccountPresenter) mPresenter).callBackLoginResult(false, true);
            }
        }
    }
}
