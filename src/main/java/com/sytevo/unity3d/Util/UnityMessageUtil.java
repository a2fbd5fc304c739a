/*
 * Wraps a message type and payload into a JSON object with type and msg fields. The result is
 * delivered as a string to the ReceiveConnectSDKMessage method of the Unity object named Launcher.
 */
package com.sytevo.unity3d.Util;

import android.util.Log;

import com.sytevo.unity3d.Define.BaseDefine;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageUtil {
    private static final String RECEIVE_MESSAGE_GOBJECT = "Launcher";
    private static final String RECEIVE_MESSAGE_METHOD = "ReceiveConnectSDKMessage";

    public static void SendMessageToUnity(String type, JSONObject msg) {
        String str = "";
        if (msg != null) {
            str = msg.toString();
        }

        Log.i(BaseDefine.SELF_LOG_TAG, String.format("发送消息到Unity: type=%s, msg=%s", type, str));

        // 发送给Unity的信息
        JSONObject json = new JSONObject();
        try {
            json.put("type", type); // 消息名
            // A JSONObject payload is nested as an object, so its fields arrive unquoted inside
            // msg; a null payload becomes an empty string instead.
            json.put("msg", (msg != null) ? msg : ""); // 消息JSON
            UnityPlayer.UnitySendMessage(RECEIVE_MESSAGE_GOBJECT, RECEIVE_MESSAGE_METHOD, json.toString());
        } catch (JSONException e) {
            // A failed put is only logged, and the message is not sent.
            AndroidUtil.JsonExceptionHandle(e);
        }
    }

    /**
     * Here msg is always a string, so JSON text passed in arrives escaped as a string value, not
     * as a nested object.
     */
    public static void SendMessageToUnity(String type, String msg) {
        if (msg == null) {
            msg = "";
        }

        Log.i(BaseDefine.SELF_LOG_TAG, String.format("发送消息到Unity: type=%s, msg=%s", type, msg));

        // 发送给Unity的信息
        JSONObject json = new JSONObject();
        try {
            json.put("type", type); // 消息名
            json.put("msg", msg); // 消息JSON
            UnityPlayer.UnitySendMessage(RECEIVE_MESSAGE_GOBJECT, RECEIVE_MESSAGE_METHOD, json.toString());
        } catch (JSONException e) {
            AndroidUtil.JsonExceptionHandle(e);
        }
    }
}
