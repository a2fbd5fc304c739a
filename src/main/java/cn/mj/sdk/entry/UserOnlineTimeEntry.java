/*
 * Holds an online-time response: code, msg and a Data holding remaining time, a forced-logout flag
 * and a message. parseJson reads the outer envelope in plain text. It then decrypts the "d"
 * payload with a key derived from the "ts" value. parseJson builds and returns a new entry and
 * leaves this instance unchanged.
 */
package cn.mj.sdk.entry;

import android.text.TextUtils;

import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Encryption;
import cn.mj.sdk.util.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOnlineTimeEntry {
	int code;
	String msg;
	Data data;
	
	public UserOnlineTimeEntry(){
		data = new Data();
	}
	
	public static class Data{
		/**
		 * These defaults, 0 and -1, remain whenever the response carries no data object. They also
		 * match the optInt fallbacks used in parseJson.
		 */
		int surplus_time = 0;
		int forced_logout = -1;
		String msg;
		public Data(){
			
		}
		public void setMsg(String msg) {
			this.msg = msg;
		}
		
		
		public void setSurplus_time(int surplus_time) {
			this.surplus_time = surplus_time;
		}
		public void setForced_logout(int forced_logout) {
			this.forced_logout = forced_logout;
		}
		public String getMsg() {
			return msg;
		}
		
	}

	public Data getData() {
		return data;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getSurplus_time() {
		return data.surplus_time;
	}

	public int getForced_logout() {
		return data.forced_logout;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setData(Data data) {
		this.data = data;
	}
	
	

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public UserOnlineTimeEntry parseJson(String json) {
		// Null or empty input returns null without attempting a parse.
		if(TextUtils.isEmpty(json)) return null;
		UserOnlineTimeEntry entry = null;
		try {
			JSONObject obj = new JSONObject(json);
			entry = new UserOnlineTimeEntry();
			entry.setCode(obj.optInt("code", 0));
			entry.setMsg(obj.optString("msg", ""));
			// Without a data object, the entry keeps the default Data that its constructor
			// created.
			if(obj.has("data") && obj.optJSONObject("data") != null) {
				JSONObject dataObj = obj.optJSONObject("data");
				String d=dataObj.getString("d");//拿到d
		        String ts=dataObj.getString("ts");
		        // The decryption key is the MD5 of ts concatenated with itself and passed through
		        // StrUtil.getEvenStr. Client and server must therefore agree on ts exactly as
		        // sent.
		        String tsMd5= EncoderUtil.encodeByMD5(ts);
		        String decrypted= Encryption.decrypt(d, StrUtil.getEvenStr(tsMd5 + tsMd5));
		        // The decrypted text must itself be JSON. Its "message" key fills Data.msg, which
		        // is separate from the outer msg.
		        JSONObject decryptedObj = new JSONObject(decrypted);
		        Data parsedData = new Data();
		        parsedData.setSurplus_time(decryptedObj.optInt("surplus_time", 0));
		        parsedData.setForced_logout(decryptedObj.optInt("forced_logout", -1));
		        parsedData.setMsg(decryptedObj.optString("message", ""));
		        entry.setData(parsedData);
			}
			return entry;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return entry;
	}
}
