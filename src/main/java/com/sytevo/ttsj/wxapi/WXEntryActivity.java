package com.sytevo.ttsj.wxapi;

import android.app.Activity;
import android.os.Bundle;

import cn.mj.sdk.ui.account.login.WeChatLoginManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fusion.mj.communal.utils.various.ManifestUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ManifestUtil.getMetaString(this, "weixin_app_id"), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only COMMAND_SENDAUTH responses are cast to SendAuth.Resp and handled as a login; any other
        // type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 登录回调
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            // ERR_OK means success, and only then is the auth code passed on; any other code
            // goes to the failure path with its error text.
            if (sendResp.errCode == BaseResp.ErrCode.ERR_OK) {
                WeChatLoginManager.getInstance().onCodeReceived(sendResp.code);
            }else {
                WeChatLoginManager.getInstance().onLoginFailed(sendResp.errCode, sendResp.errStr);
            }
        }
        // Runs for every response, so this activity always closes after one callback.
        finish();
    }
}
