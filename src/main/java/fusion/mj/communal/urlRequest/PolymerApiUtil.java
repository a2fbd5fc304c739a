/*
 * Builds, encrypts and sends the SDK's POST requests, and unwraps their encrypted replies. Callers
 * either pass ready parameters or let getHeadInfo or getHeadInfoWithoutPermission build a map of
 * game, channel and device fields, with the caller's params added on top. encodeNafParams turns
 * the whole map into JSON, encrypts it with a key derived from a fresh random ts value, and sends
 * only "p" and "ts". parseResponse reads a BaseResultInfo envelope, decrypts its data using the
 * reply's own ts, and fills the requested IResponse type. Synchronous methods block and return
 * null or an empty string on failure, while asynchronous ones report to listeners.
 */
package fusion.mj.communal.urlRequest;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import fusion.mj.communal.bean.BaseResultInfo;
import fusion.mj.communal.bean.IResponse;
import fusion.mj.communal.net.http.HttpRequestManager;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.utils.EmulatorCheck;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.DevicesUtils;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.GsonUtil;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.communal.utils.various.PhoneInfo;
import fusion.mj.means.module.ModuleFactory;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PolymerApiUtil {

	/**
	 * An envelope code equal to this is the only case in which processResultInfo decrypts the
	 * payload.
	 */
	public final static int SUCESS_CODE = 0;
	/**
	 * Sent as "cip" by getHeadInfo. This class never assigns it, so it stays null until other code
	 * sets it.
	 */
	public static String clientIp;


	/**
	 *
	 * post 请求接口
	 *
	 * @param url
	 *             网络请求地址
	 * @param params
	 * 		         加密参数
	 * @return  返回值
	 */
	public static <T extends IResponse> T postNafApi(String url, Map<String, String> params, final Class<T> clazz) {

		// A null map ends the call before any request, so the caller gets the same null as for a
		// failed request.
		if(params == null) {
			return null;
		}
		try{
			// The parameters go out encrypted as they are, with no header fields added. Any
			// failure in sending, decrypting or parsing is logged and turned into a null return.
			String res = HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, url, encodeNafParams(params));
			return parseResponse(res, clazz);
		}catch(Exception e) {
			FLogger.Ex("f_sdk", e);
		}

		return null;
	}

	/**
	 * Makes getHeadInfo log the device identifiers only on its first call in the process.
	 */
	private static boolean isLog = false;

	/**
	 * Returns the raw reply text, still in its envelope and not decrypted, or "" on any exception.
	 */
	public static String postNafDataApi(String channel, String channelVersion, String url,Map<String, String> params) {
		try{
			Map<String, String> headInfo = getHeadInfo(channel, channelVersion);
			if (params != null) {
				// Caller entries overwrite header entries that have the same key.
				headInfo.putAll(params);
			}
			return HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, url, encodeNafParams(headInfo));
		}catch(Exception e) {
			FLogger.Ex("f_sdk", e);
		}
		return "";
	}

	public static <T extends IResponse> T postNafCommonApi(String channel, String channelVersion, String url, Map<String, String> params, final Class<T> clazz) {

		// Built outside the try block, so an exception while collecting header fields reaches the
		// caller instead of becoming a null return.
		Map<String, String> headInfo = getHeadInfo(channel, channelVersion);
		if (params != null) {
			headInfo.putAll(params);
		}
		try{
			String res = HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, url, encodeNafParams(headInfo));
			return parseResponse(res, clazz);
		}catch(Exception e) {
			FLogger.Ex("f_sdk", e);
		}

		return null;
	}

	public static <T extends IResponse> void asyncPostNafCommonApi(String channel, String channelVersion, String url, Map<String, String> params, ResponseListener<T> responseListener, ResponseErrorListener responseErrorListener){
		Map<String, String> headInfo = getHeadInfo(channel,channelVersion);
		if (params!=null){
			headInfo.putAll(params);
		}
		asyncPost(url, headInfo, responseListener, responseErrorListener);
	}

	public static <T extends IResponse> void asyncPostNafCommonApiWithoutPerm(String channel, String channelVersion, String url, Map<String, String> params, ResponseListener<T> responseListener, ResponseErrorListener responseErrorListener){
		// Uses the field set without device identifiers, such as IMEI, MAC and OAID.
		Map<String, String> headInfo = getHeadInfoWithoutPermission(FusionCommonSdk.getInstance().getContext(),channel, channelVersion);
		if (params!=null){
			headInfo.putAll(params);
		}
		asyncPost(url, headInfo, responseListener, responseErrorListener);
	}

	public static void asyncPostNafCommonApiResponseString(String url, Map<String, String> params, ResponseListener<String> responseListener, ResponseErrorListener responseErrorListener){
		Context context = FusionCommonSdk.getInstance().getContext();
		// Takes the channel name and version from the current SDK state instead of from arguments.
		Map<String, String> headInfo = getHeadInfo(ModuleFactory.getInstance().getChannelModule(context).getChannelName(), FusionCommonSdk.getInstance().getChannelVersion());
		if (params!=null){
			headInfo.putAll(params);
		}
		asyncPost(url, headInfo, responseListener, responseErrorListener);
	}

	public static <T> void asyncPost(String url,Map<String, String> params, final ResponseListener<T> responseListener, final ResponseErrorListener responseErrorListener){

		if(params == null) {
			responseErrorListener.onErrorResponse(new Exception("参数为空"));
			return;
		}
		// The reply callback decides how to convert the text by reading the type argument of the
		// caller's listener class through reflection. This only works when the listener's class
		// directly implements ResponseListener with a concrete type, for example an anonymous new
		// ResponseListener<LoginResult>(). In other cases the cast or array access throws, and the
		// catch reports that to responseErrorListener.
		HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST, url, encodeNafParams(params), new ResponseListener<String>() {
			@Override
			public void onResponse(String str) {
				try {
					Class cls = (Class) ((ParameterizedType) responseListener.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
					// A String listener receives the raw envelope text. Any other type goes
					// through parseResponse.
					if (cls == String.class) {
						responseListener.onResponse((T) str);
					} else {
						IResponse response = parseResponse(str, cls);
						responseListener.onResponse((T) response);
					}
				} catch (Exception e) {
					responseErrorListener.onErrorResponse(e);
				}
			}
		}, responseErrorListener);
	}

	/**
	 * Changes the envelope in place and returns it. The payload is decrypted only when the code is
	 * zero and both d and ts are non-empty, otherwise the envelope is returned untouched.
	 */
	private static BaseResultInfo processResultInfo(BaseResultInfo baseResInfo){

		if (baseResInfo == null){
			return null;
		}

		if (baseResInfo.getCode() != SUCESS_CODE){
			return baseResInfo;
		}

		if (baseResInfo.getData() == null){
			return baseResInfo;
		}

		if (!TextUtils.isEmpty(baseResInfo.getData().getD()) && !TextUtils.isEmpty(baseResInfo.getData().getTs())){
			String dataStr = decodeResult(baseResInfo.getData().getD(), baseResInfo.getData().getTs());
			// Replaces the encrypted d with its plaintext, so later steps parse the decrypted
			// JSON.
			baseResInfo.getData().setD(dataStr);
		}

		return baseResInfo;
	}

	public static <T extends IResponse> T parseResponse(String dataStr, Class<T> clazz) throws Exception {

		Gson gson = new Gson();
		// Gson returns null for empty input, which processResultInfo passes on and the next step
		// replaces with an empty envelope.
		BaseResultInfo baseResInfo = gson.fromJson(dataStr, BaseResultInfo.class);
		baseResInfo = processResultInfo(baseResInfo);
		if (baseResInfo == null){
			baseResInfo = new BaseResultInfo();
		}
		FLogger.d("f_sdk", "解密序列化:\n" + baseResInfo);

		// With no payload, the result is a new instance carrying only code and msg. This needs a
		// public no-argument constructor on clazz, otherwise newInstance throws to the caller.
		if (baseResInfo.getData() == null || baseResInfo.getData().getD() == null){
			T t = clazz.newInstance();
			t.setCode(baseResInfo.getCode());
			t.setMsg(baseResInfo.getMsg());
			return t;
		}
		String resp = baseResInfo.getData().getD().trim();
		// The payload JSON fills the target type, and the envelope's code, msg and data are then
		// copied over it, so these always reflect the envelope.
		T res = gson.fromJson(resp,clazz);
		if (res == null){
			res = clazz.newInstance();
		}

		res.setCode(baseResInfo.getCode());
		res.setMsg(baseResInfo.getMsg());
		res.setData(baseResInfo.getData());
		return res;
	}

	/**
	 * Builds the shared game and channel fields plus model, brand and OS version from Build,
	 * without any device identifiers from PhoneInfo.
	 */
	public static Map<String, String> getHeadInfoWithoutPermission(Context context,String channel,String channelVersion) {

		Map<String, String> headInfo = new HashMap<>();

		headInfo.put("channel", channel);
		headInfo.put("channel_id", channel);
		headInfo.put("platform_version", channelVersion);
		headInfo.put("game_id", PolymerParams.getInstance().getGameId());
		headInfo.put("game_name",PolymerParams.getInstance().getGameName());
		headInfo.put("package_id",PolymerParams.getInstance().getPackageId());
		headInfo.put("from_id",PolymerParams.getInstance().getPackageId());
		headInfo.put("pf_game_id",PolymerParams.getInstance().getPfGameId());
		headInfo.put("tf_planid",PolymerParams.getInstance().getTf_planId());
		headInfo.put("tf_pfname",PolymerParams.getInstance().getTf_pfname());
		if (!TextUtils.isEmpty(PolymerParams.getInstance().getTf_match())){
			headInfo.put("tf_match",PolymerParams.getInstance().getTf_match());
		}

		headInfo.put("version",PolymerParams.SDK_VERSION);
		headInfo.put("version_int",String.valueOf(PolymerParams.SDK_VERSION_INT));
		headInfo.put("game_version",ManifestUtil.getVersionName(context));
		headInfo.put("model", Build.MODEL);
		headInfo.put("brand", Build.BRAND);
		headInfo.put("os","1");

		headInfo.put("phone", "");
		headInfo.put("is_bind_phone","0");
		headInfo.put("is_realname","0");

		headInfo.put("os_version", Build.VERSION.RELEASE);
		return headInfo;
	}


	/**
	 * Builds the same game and channel fields as getHeadInfoWithoutPermission, plus device
	 * identifiers, hardware and network details, and emulator checks from PhoneInfo, EmulatorCheck
	 * and DevicesUtils.
	 */
	public static Map<String, String> getHeadInfo(String channel,String channelVersion) {
		Context context = FusionCommonSdk.getInstance().getContext();

		Map<String, String> headInfo = new HashMap<>();

		headInfo.put("channel", channel);
		headInfo.put("channel_id", channel);
		headInfo.put("platform_version", channelVersion);
		headInfo.put("game_id", PolymerParams.getInstance().getGameId());
		headInfo.put("game_name",PolymerParams.getInstance().getGameName());
		headInfo.put("package_id",PolymerParams.getInstance().getPackageId());
		headInfo.put("from_id",PolymerParams.getInstance().getPackageId());
		headInfo.put("pf_game_id",PolymerParams.getInstance().getPfGameId());
		headInfo.put("tf_planid",PolymerParams.getInstance().getTf_planId());
		Log.e("tf_planid",PolymerParams.getInstance().getTf_planId());
		headInfo.put("tf_pfname",PolymerParams.getInstance().getTf_pfname());
		if (!TextUtils.isEmpty(PolymerParams.getInstance().getTf_match())){
			headInfo.put("tf_match",PolymerParams.getInstance().getTf_match());
		}
		headInfo.put("version",PolymerParams.SDK_VERSION);
		headInfo.put("version_int",String.valueOf(PolymerParams.SDK_VERSION_INT));
		headInfo.put("game_version",ManifestUtil.getVersionName(context));
		headInfo.put("imei",PhoneInfo.getInstance(context).getIMEI());
		headInfo.put("oaid", PhoneInfo.getInstance(context).getOAID());
		headInfo.put("mac",PhoneInfo.getInstance(context).getMac());
		headInfo.put("deviceId",PhoneInfo.getInstance(context).getDeviceInfo());
		headInfo.put("utma",PhoneInfo.getInstance(context).getUtma());
		headInfo.put("screen", PhoneInfo.getInstance(context).getResolution());
		headInfo.put("model", PhoneInfo.model);
		headInfo.put("brand", PhoneInfo.brand);
		headInfo.put("os","1");
		headInfo.put("os_api", "" + PhoneInfo.getInstance(context).androidLevel);
		PhoneInfo.getInstance(context);
		headInfo.put("os_version",PhoneInfo.androidVersion);
		headInfo.put("simulator",PhoneInfo.getInstance(context).getIsEmulator());
		headInfo.put("isroot",PhoneInfo.getInstance(context).getIsRoot());
		headInfo.put("serial", PhoneInfo.getInstance(context).getSerial());
		headInfo.put("serial_number", PhoneInfo.getInstance(context).getSerialNumber());
		headInfo.put("imsi",PhoneInfo.getInstance(context).getIMSI());
		headInfo.put("android_id",PhoneInfo.getInstance(context).getAndroid_Id());
		headInfo.put("net",PhoneInfo.getInstance(context).getNetWorkType());
		headInfo.put("operators", PhoneInfo.getInstance(context).getOperator());
		headInfo.put("location", PhoneInfo.getInstance(context).getLocation());
		headInfo.put("local_uuid", PhoneInfo.getInstance(context).getUuidstr());
		headInfo.put("package_name", ManifestUtil.getPackageName(context));

		//模拟器辅助监测
		headInfo.put("is_qemu", EmulatorCheck.pingQemu()+"");
		headInfo.put("cpuinfo", DevicesUtils.getSimpleCpuInfo());
		headInfo.put("has_x86", EmulatorCheck.checkX86()?"1":"0");
		headInfo.put("has_lightsensor", DevicesUtils.hasLightSensorManager(context)? "1" : "0");
		headInfo.put("has_bin", EmulatorCheck.checkStaticBin() ? "1":"0");
		//abi字段
		headInfo.put("abis", PhoneInfo.getInstance(context).getAbi());
		if (!isLog){
			isLog = true;
			Log.e("f_sdk", "imei === :" + PhoneInfo.getInstance(context).getIMEI());
			Log.e("f_sdk", "oaid === :" + PhoneInfo.getInstance(context).getOAID());
			Log.e("f_sdk", "utma === :" + PhoneInfo.getInstance(context).getUtma());
		}
		// On Android Q and above, "unique_label" is "OAID" when an OAID is present and "UUID"
		// otherwise. Below Q, IMEI plays the same role.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){//Q版本以上
			if (PhoneInfo.getInstance(context).getOAID() == null || PhoneInfo.getInstance(context).getOAID().equals("")){
				headInfo.put("unique_label", "UUID");
			}else {
				headInfo.put("unique_label", "OAID");
			}
		}else {
			if (PhoneInfo.getInstance(context).getIMEI() == null || PhoneInfo.getInstance(context).getIMEI().equals("")){
				headInfo.put("unique_label", "UUID");
			}else {
				headInfo.put("unique_label", "IMEI");
			}
		}
		headInfo.put("phone", "");
		headInfo.put("is_bind_phone","0");
		headInfo.put("is_realname","0");
		headInfo.put("cip",clientIp);
		headInfo.put("lnonstr",MD5Provider.sTimeRandomMd5);


		return headInfo;
	}


	public static Map<String, Object> encodeNafParams(Map<String, String> params) {
		// The whole map becomes one JSON string, so the server sees only the "p" and "ts" fields.
		String jsonParamsStr = GsonUtil.GsonToString(params);
		String ts = getRandomMd5string();
		String tsMd5 = MD5Provider.md5string(ts);
		String timestamp = System.currentTimeMillis() + "";
		// Both the encryption key and the ts value come from the same ts. The key is the first 16
		// characters of md5(ts) written twice, plus the timestamp, with the last 13 characters
		// then removed. With a 13-digit millisecond timestamp this leaves exactly the 16-character
		// prefix, so the time does not change the key.
		String key = getEncKey(tsMd5 + tsMd5, timestamp);
		key = key.substring(0, key.length() - 13);
		String encrypt = Encryption.encrypt(jsonParamsStr, key);
		HashMap<String, Object> reqParams = new HashMap<>();
		reqParams.put("p", encrypt);
		reqParams.put("ts", ts);
		return reqParams;
	}

    //截取url的前缀
	public static String getBaseUrl(String url) {
		int queryIndex = url.indexOf("?");
		String baseUrl = queryIndex < 0 ? url : url.substring(0, queryIndex);
		Uri uri = Uri.parse(url);
		Set<String> queryParameterNames = uri.getQueryParameterNames();
		if (TextUtils.isEmpty(baseUrl) || queryParameterNames.size() == 0) {
			return MD5Provider.md5string(url);
		}
		if (queryParameterNames.contains("ct")) {
			String ct = Uri.parse(url).getQueryParameter("ct");
			// baseUrl has no "?" after the cut, so the first parameter added uses "?" and the
			// second uses "&".
			baseUrl = baseUrl + (baseUrl.contains("?") ? "&ct=" : "?ct=") + ct;
		}
		if (queryParameterNames.contains("ac")) {
			String ac = Uri.parse(url).getQueryParameter("ac");
			baseUrl = baseUrl + (baseUrl.contains("?") ? "&ac=" : "?ac=") + ac;
		}
		return baseUrl;
	}

	/**
	 * Makes a one-off ts value. It hashes the time, then MD5s the hash code, the time and ten
	 * random digits together.
	 */
	private static String getRandomMd5string() {
		String timestamp = System.currentTimeMillis() + "";
		int data = MD5Provider.md5string(timestamp).hashCode();
		timestamp = data + timestamp + ranNumber();
		timestamp = MD5Provider.md5string(timestamp);
		return timestamp;
	}

	private static String ranNumber() {
		String str = "";
		for(int i = 0; i < 10; i++) {
			// Math.random() is below 1, so each digit is between 0 and 9.
			int num = (int) (Math.random() * 10);
			str = str + num;
		}
		return str;
	}

	private static String decodeResult(String source_data, String ts) {
		String decrypted = "";
		String tsMd5 = "";
		if(!TextUtils.isEmpty(source_data) && !TextUtils.isEmpty(ts)) {
			tsMd5 = MD5Provider.md5string(ts);
			// Uses the current time only to follow the same steps as encodeNafParams. The trailing
			// 13 characters are cut again, so the key depends only on the reply's ts, as long as
			// the timestamp string has 13 characters.
			String key = getEncKey(tsMd5 + tsMd5, System.currentTimeMillis() + "");
			key = key.substring(0, key.length() - 13);
			decrypted = Encryption.decrypt(source_data, key);
		}
		return decrypted;
	}

	public static String getEncKey(String keySource, String timestamp) {
		try {
			String keyStr = "";
			// Takes at most the first 16 characters. A shorter keySource is used whole, for
			// example a 10-character source gives a 10-character prefix before the timestamp is
			// added.
			for(int i = 0; i <= keySource.length() - 1; i++) {
				if(keyStr.length() < 16) {
					keyStr += keySource.charAt(i);
				} else {
					break;
				}
			}
			keyStr = keyStr + timestamp;
			return keyStr;
		} catch(Exception e) {
			FLogger.Ex("f_sdk", e);
		}
		return "";
	}

}
