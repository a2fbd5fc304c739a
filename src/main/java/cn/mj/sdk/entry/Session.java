/*
 * Holds one login session as public fields and makes it Java-serializable. The transient
 * riskTipsCfg JSON is written after the default fields as its text form, and is rebuilt from that
 * text on read. toUserInfo copies a subset of the fields into a UserInfo.
 */
package cn.mj.sdk.entry;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session
 */
public class Session implements Serializable{
	/**
	 * Changing this value makes sessions serialized with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;
	public String sessionId;
	public String userName;
	public String password;
	public String email;
	public String oldId;
	public String mobile;
	public double money;
	public int autoLogin;
	public int age;
	public int isVisitor;
	public int chargeLimit;
	public int chargeLimitViewCfg;
	public int loginRealNameCfg;
	public int realNameStatus;
	public int attentionHavePrizeStatus;
	public String key;
	public String sign;
	public long lastLoginTime;
	public String timestamp;
	public String pfGameId;
	public String gameId;
	public String gmUrl;
	public transient JSONObject riskTipsCfg; // JSONObject is not Serializable: written as its text below
	
	/**
	 * Stream layout is the default fields followed by exactly one extra object, a String or null.
	 * readObject must consume it in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(riskTipsCfg == null ? null : riskTipsCfg.toString());
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The cast relies on writeObject having stored a String or null here. Any other object
		// fails with ClassCastException.
		String cfg = (String) in.readObject();
		try {
			riskTipsCfg = cfg == null ? null : new JSONObject(cfg);
		} catch (JSONException e) {
			// Malformed stored JSON surfaces as InvalidObjectException, which is an IOException.
			// Callers therefore see it as a stream failure rather than a JSONException.
			throw new InvalidObjectException(e.getMessage());
		}
	}
	
	@Override
	public String toString() {
		return "Session [sessionId=" + sessionId + ", userName=" + userName + ", password=" + password + ", email="
				+ email + ", money=" + money + ", autoLogin=" + autoLogin + ", timestamp=" + timestamp + ", key=" + key
				+ ", sign=" + sign + ", lastLoginTime=" + lastLoginTime + ", mobile=" + mobile + "]";
	}
	
	/**
	 * userId is taken from sessionId, and loginTimes is forced to 0 instead of the UserInfo
	 * default of 1. Fields such as age, key, sign and riskTipsCfg are not carried over.
	 */
	public UserInfo toUserInfo(){
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(sessionId);
		userInfo.setUserName(userName);
		userInfo.setUserPassword(password);
		userInfo.setPhone(mobile);
		userInfo.setOldId(oldId);
		userInfo.setEmail(email);
		userInfo.setMoney(money);
		userInfo.setAutoLogin(autoLogin);
		userInfo.setLoginTimes(0);
		userInfo.setLastLoginTime(lastLoginTime);
		return userInfo;
	}
	
}
