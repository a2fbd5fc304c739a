/*
 * Shared constants used across the SDK, such as its version string, a JavaScript interface name
 * and an assets path prefix.
 */
package cn.mj.sdk.apiAndCallback;

public class Constants {

	public static final String SDK_VERSION = "2.7";
	public static final String FROM_PAGE = "from_page";

	public static final String ALIPAY_URL = "https://d.alipay.com";

	public static final long CLICK_INTER = 1000l;

	public static final String JS_INTERFACE_NAME = "GAMESDK";

	public static final int HTTP_RESULT_CODE = 0;

	public static final String ASSETS_RES_PATH = "game_sdk_res/";
}
