/*
 * Holds one base URL for each service type, loaded from a JSON configuration string, and builds
 * request URLs from those bases. Until init has run, and for any key the JSON lacks, a base is an
 * empty string. Callers choose a base by TYPE_ constant through getBaseUrl. They then either
 * append an action path (getUrl with actionName) or add a ct/ac query (getUrl with ct and ac,
 * which delegates to getUrlStringBuffer). The state lives in one shared instance.
 */
package cn.mj.sdk.apiAndCallback;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlBuilder {

	/**
	 * Created eagerly, so every caller of getInstance sees the bases set by the latest successful
	 * init.
	 */
	private static UrlBuilder _instance = new UrlBuilder();
	/**
	 * These type codes select a field in getBaseUrl. A code not listed there gives an empty base.
	 */
	public static final int TYPE_ZF = 0;
	public static final int TYPE_USER = 1;
	public static final int TYPE_HB = 2;
	public static final int TYPE_RHA = 3;
	public static final int TYPE_PFA = 4;
	public static final int TYPE_PFP = 5;
	public static final int TYPE_PFL = 6;
	public static final int TYPE_NOTICE_X = 7;
	public static final int TYPE_NOTICE_Y = 8;
	public static final int TYPE_STRATEGY = 9;
	public static final int TYPE_GIFT = 10;
	public static final int TYPE_HOT = 11;
	public static final int TYPE_VIP = 12;
	public static final int TYPE_MSG = 13;
	public static final int TYPE_COUPON = 14;
	public static final int TYPE_IP_URL = 15;
	public static final int TYPE_TFP= 16;
	public static final int TYPE_ORDER= 17;

	private String zf = "";
	private String user = "";
	private String hb = "";
	private String rha = "";
	private String pfa = "";
	private String pfp = "";
	private String pfl = "";
	private String notice_x = "";
	private String notice_y = "";
	private String strategy = "";
	private String gift = "";
	private String hot = "";
	private String vip = "";
	private String msg = "";
	private String coupon = "";
	private String ip_url = "";
	private String tfp = "";
	private String rh_order = "";
	

	public static UrlBuilder getInstance() {
		return _instance;
	}

	public void init(String strJson) {
		// Null or empty input returns here and keeps any bases that an earlier call set.
		if(TextUtils.isEmpty(strJson)){
			return;
		}
		try {
			// Malformed JSON throws here, before any field is assigned, so a bad string leaves
			// every base unchanged. After parsing succeeds, optString does not throw, and each
			// absent key resets its field to empty.
			JSONObject json = new JSONObject(strJson);

			zf = json.optString("zf", "");
			user = json.optString("user", "");
			hb = json.optString("hb", "");
			rha = json.optString("rha", "");
			pfa = json.optString("pfa", "");
			pfp = json.optString("pfp", "");
			pfl = json.optString("pfl", "");
			notice_x = json.optString("notice_x", "");
			notice_y = json.optString("notice_y", "");
			strategy = json.optString("strategy", "");
			gift = json.optString("gift", "");
			hot = json.optString("hot", "");
			// Two JSON keys differ from their field names: vip reads vip_kefu and msg reads
			// msg_list.
			vip = json.optString("vip_kefu", "");
			msg = json.optString("msg_list", "");
			coupon = json.optString("coupon", "");
			coupon = json.optString("coupon", "");
			ip_url = json.optString("ip_url", "");	
			tfp = json.optString("tfp", "");
			rh_order = json.optString("rh_order", "");
					

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成 baseUrl/actionName 形式的url
	 * 
	 * @param type
	 * @param actionName
	 * @return
	 */
	public String getUrl(int type, String actionName) {
		StringBuffer sBuffer = getBaseUrl(type);

		// A separator is added only when it is missing. Base "b" with action "login" gives
		// "b/login", and base "b/" gives the same. An empty base (unset or unknown type) gives
		// "/login".
		if (!sBuffer.toString().endsWith("/")) {
			sBuffer.append("/");
		}
		sBuffer.append(actionName);

		return sBuffer.toString();
	}

	/**
	 * 生成 baseUrl?ct=xxx&ac=xxx 形式的url
	 * 
	 * @param type
	 * @param ct
	 * @param ac
	 * @return
	 */
	public String getUrl(int type, String ct, String ac) {
		StringBuffer baseUrl = getBaseUrl(type);

		return getUrl(baseUrl.toString(), ct, ac);
	}

	/**
	 * Takes a raw base string, for callers whose address is not in the type table.
	 */
	public String getUrl(String baseUrl, String ct, String ac) {
		return getUrlStringBuffer(baseUrl, ct, ac).toString();
	}
	
	/**
	 * The "&" is always written, so ct="" and ac="x" gives "base?&ac=x", and both empty gives
	 * "base?&".
	 */
	public StringBuffer getUrlStringBuffer(String baseUrl, String ct, String ac) {
		StringBuffer sBuffer = new StringBuffer(baseUrl);

		// With base "b", ct "user" and ac "login", the result is "b?ct=user&ac=login".
		sBuffer.append("?");

		if (!TextUtils.isEmpty(ct)) {
			sBuffer.append("ct=");
			sBuffer.append(ct);

		}

		sBuffer.append("&");

		if (!TextUtils.isEmpty(ac)) {
			sBuffer.append("ac=");
			sBuffer.append(ac);
		}

		return sBuffer;
	}

	public StringBuffer getBaseUrl(int type) {
		// Each call wraps the current field value in a new StringBuffer, so callers can append to
		// the result without changing the stored base.
		StringBuffer baseUrl = null;
		switch (type) {
		case TYPE_ZF:
			baseUrl = new StringBuffer(zf);
			break;
		case TYPE_USER:
			baseUrl = new StringBuffer(user);
			break;
		case TYPE_HB:
			baseUrl = new StringBuffer(hb);
			break;
		case TYPE_RHA:
			baseUrl = new StringBuffer(rha);
			break;
		case TYPE_PFA:
			baseUrl = new StringBuffer(pfa);
			break;
		case TYPE_PFP:
			baseUrl = new StringBuffer(pfp);
			break;
		case TYPE_PFL:
			baseUrl = new StringBuffer(pfl);
			break;
		case TYPE_NOTICE_X:
			baseUrl = new StringBuffer(notice_x);
			break;
		case TYPE_NOTICE_Y:
			baseUrl = new StringBuffer(notice_y);
			break;
		case TYPE_STRATEGY:
			baseUrl = new StringBuffer(strategy);
			break;
		case TYPE_GIFT:
			baseUrl = new StringBuffer(gift);
			break;
		case TYPE_HOT:
			baseUrl = new StringBuffer(hot);
			break;
		case TYPE_VIP:
			baseUrl = new StringBuffer(vip);
			break;
		case TYPE_MSG:
			baseUrl = new StringBuffer(msg);
			break;
		case TYPE_COUPON:
			baseUrl = new StringBuffer(coupon);
			break;
		case TYPE_IP_URL:
			baseUrl = new StringBuffer(ip_url);
			break;
		case TYPE_TFP:
			baseUrl = new StringBuffer(tfp);
			break;
		case TYPE_ORDER:
			baseUrl = new StringBuffer(rh_order);
			break;
		default:
			baseUrl = new StringBuffer();
			break;
		}
		return baseUrl;
	}

	/**
	 * 获取公告地址，isX 为 true 时返回 notice_y，否则返回 notice_x
	 * 
	 * @param isX
	 * @return
	 */
	public String getNotice(boolean isX) {
		return isX ? notice_y : notice_x;
	}

}
