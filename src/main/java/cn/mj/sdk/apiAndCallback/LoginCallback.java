/*
 * One callback carries every login outcome, success or failure; age, adultStatus and isVisitors
 * travel alongside the session fields.
 */
package cn.mj.sdk.apiAndCallback;

/**
 * Result of the login screens: code 0 = logged in (uid, timestamp and sign of the session),
 * otherwise the failure code with its message.
 */
public interface LoginCallback {
	void callback(int code, String uid, String timestamp, String sign, String msg, int age, int adultStatus, int isVisitors);
}
