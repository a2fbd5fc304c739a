/*
 * Static helpers that read application meta-data from the manifest and log JSON exceptions under
 * the shared log tag.
 */
package com.sytevo.unity3d.Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.sytevo.unity3d.Define.BaseDefine;

import org.json.JSONException;

public class AndroidUtil {
    public static final String JSON_EXCEPTION_MESSAGE = "JSON Exception";

    // meta-data获取失败返回空字符串
    public static String GetMetaData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();

            // Only String and Integer values are turned into text; any other type, or a missing
            // key, yields an empty string. For example, an integer 42 stored under the key is
            // returned as "42".
            Bundle metaData = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object obj = metaData.get(key);
            String str = "";
            if (obj instanceof String) {
                str = (String) obj;
            }
            else if (obj instanceof Integer) {
                str = obj.toString();
            }

            Log.i(BaseDefine.SELF_LOG_TAG, String.format("获取meta-data的值成功: key=%s, value=%s", key, str));
            return str;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(BaseDefine.SELF_LOG_TAG, "获取meta-data的值失败: 未能找到该Key, key=" + key);
            return "";
        }
    }

    /**
     * Falls back to a fixed message when the exception is null or has no message, so the log line
     * never shows "null".
     */
    public static void JsonExceptionHandle(JSONException e) {
        String msg = "";
        if (e != null) {
            msg = e.getMessage();
        }
        if (msg == null || msg.isEmpty()) {
            msg = JSON_EXCEPTION_MESSAGE;
        }

        Log.e(BaseDefine.SELF_LOG_TAG, "JSON异常：异常信息=" + msg);
    }
}
