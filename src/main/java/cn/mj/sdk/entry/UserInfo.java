/*
 * Holds one saved account. Equality compares user ids when both sides have one and falls back to
 * user names otherwise. toJson hand-builds an object text with unquoted keys, and UserInfoList
 * joins these texts into a list.
 */
package cn.mj.sdk.entry;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONObject;

public class UserInfo {
	private String userName;
	private String oldId;
	private String userPassword;
	private String email;
	private String userId;
	private String phone;
	private double money;
	private int autoLogin;
	/**
	 * These defaults of 1 apply only when the setters are never called. Session.toUserInfo sets
	 * loginTimes to 0.
	 */
	private int loginTimes=1;
	private long lastLoginTime=1;
	
	public UserInfo(String username, String passwd) {
		this.userName = username;
		this.userPassword = passwd;
	}
	
	public UserInfo() {
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null) {return false;}
		if(this == obj){return true;}
		if(obj instanceof UserInfo){
			UserInfo info = (UserInfo)obj;
			// Ids decide only when both are non-empty. Example: A(id "7", name "x") and B(id "",
			// name "x") fall through to the name check and are equal.
			if(!TextUtils.isEmpty(info.getUserId()) && !TextUtils.isEmpty(userId)) {
				return Objects.equals(info.userId, userId);
			}
			return Objects.equals(info.userName, userName);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the id when it is non-empty and the user name otherwise. Null values hash through
		// Objects.hash without throwing.
		return TextUtils.isEmpty(userId) ? Objects.hash(userName) : Objects.hash(userId);
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	/**
	 * Keys are written unquoted, so the output is the lenient form that org.json's parser accepts
	 * rather than strict JSON. The login count is emitted under the key "times", not "loginTimes".
	 */
	public String toJson() {
		StringBuffer sb = new StringBuffer();
		sb.append("{userName:");
		// JSONObject.quote escapes and quotes each string value, so quotes or backslashes inside
		// names and passwords do not break the text.
		sb.append(JSONObject.quote(userName));
		sb.append(",userPassword:");
		sb.append(JSONObject.quote(userPassword));
		sb.append(",userId:");
		sb.append(JSONObject.quote(userId));
		sb.append(",phone:");
		sb.append(JSONObject.quote(phone));
		sb.append(",oldId:");
		sb.append(JSONObject.quote(oldId));
		sb.append(",email:");
		sb.append(JSONObject.quote(email));
		sb.append(",money:");
		sb.append(money);
		sb.append(",autoLogin:");
		sb.append(autoLogin);
		sb.append(",times:");
		sb.append(loginTimes);
		sb.append(",lastLoginTime:");
		sb.append(lastLoginTime);
		sb.append("}");
		return sb.toString().trim();
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public int getLoginTimes() {
		return loginTimes;
	}
	public void setLoginTimes(int loginTimes) {
		this.loginTimes = loginTimes;
	}
	public void setOldId(String oldId) {
		this.oldId = oldId;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getOldId() {
		return oldId;
	}

	public String getEmail() {
		return email;
	}

	public String getUserId() {
		return userId;
	}

	public double getMoney() {
		return money;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}
	
	
}
