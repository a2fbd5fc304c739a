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
		if(TextUtils.isEmpty(json)) return null;
		UserOnlineTimeEntry entry = null;
		try {
			JSONObject obj = new JSONObject(json);
			entry = new UserOnlineTimeEntry();
			entry.setCode(obj.optInt("code", 0));
			entry.setMsg(obj.optString("msg", ""));
			if(obj.has("data") && obj.optJSONObject("data") != null) {
				JSONObject obj2 = obj.optJSONObject("data");
				String d=obj2.getString("d");//拿到d
		        String ts_argrs=obj2.getString("ts");
		        String ts_argrs_md5= EncoderUtil.encodeByMD5(ts_argrs);
		        String dd= Encryption.decrypt(d, StrUtil.getEvenStr(ts_argrs_md5 + ts_argrs_md5));
		        JSONObject arg0_rs = new JSONObject(dd);
		        Data d2 = new Data();
		        d2.setSurplus_time(arg0_rs.optInt("surplus_time", 0));
		        d2.setForced_logout(arg0_rs.optInt("forced_logout", -1));
		        d2.setMsg(arg0_rs.optString("message", ""));
		        entry.setData(d2);
			}
			return entry;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return entry;
	}
}
