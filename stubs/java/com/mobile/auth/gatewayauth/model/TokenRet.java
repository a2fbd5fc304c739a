package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Aliyun number authentication's token result (a sign-in service, not served here). */
public class TokenRet {
    private String code;
    private String token;

    /**
     * Only code and token are read here; the Aliyun class also carries fields such as msg.
     */
    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject obj = new JSONObject(json);
            ret.code = obj.optString("code");
            ret.token = obj.optString("token");
        } catch (JSONException e) {
            return ret;
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
