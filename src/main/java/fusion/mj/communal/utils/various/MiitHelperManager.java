/*
 * Picks a way to obtain device ids (oaid, vaid, aaid) based on which identifier classes can be
 * loaded, and reports the outcome through AppIdsUpdater. The static init and init200 methods
 * prepare the OaidUtil library by reflection; init200 also loads a native library and a
 * certificate from assets. An instance probes class names in its constructor. getDeviceIds later
 * dispatches to the matching helper, or reports onIdsAvalid(false, null, null, null) itself on any
 * failure path it handles.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dqoaid.OaidUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiitHelperManager {
	public static String TAG = "f_sdk";
	private AppIdsUpdater _listener;
	private String iIdentifierListenerCls = "";
	/**
	 * Names are probed in order and the first one that loads wins. An available CertChecker
	 * therefore takes precedence and makes getDeviceIds report unsupported.
	 */
	String[] cls = {"com.bun.miitmdid.core.CertChecker","com.dqoaid.IIdentifierListenerAAA", "com.bun.miitmdid.core.IIdentifierListener", "com.dqoaid.IIdentifierListenerAAA"};
	private ClassLoader loader;

	public MiitHelperManager(AppIdsUpdater idsUpdater, ClassLoader classLoader) {
		_listener = idsUpdater;
		loader = classLoader;
		// 取第一个能加载到的类名，决定后续使用哪种获取方式
		for (String cl : cls) {
			try {
				// Probing uses Class.forName's default loader, not the loader passed in; the
				// passed loader is only handed on to the helpers.
				Class.forName(cl);

				iIdentifierListenerCls = cl;
				break;
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "MiitHelperManager miit helper can not load :" + e.getMessage());
			}
		}

	}

	static String miitInitCls = "com.dqoaid.OaidUtil";


	/**
	 * Creates an OaidUtil with its public no-arg constructor and calls its InitEntry(Context). Any
	 * failure is only logged, so the caller gets no signal of success.
	 */
	public static void init(Context context) {
		try {
			Class<?> cls = Class.forName(miitInitCls);
			Method initEntry = cls.getDeclaredMethod("InitEntry", Context.class);
			Constructor constructor = cls.getConstructor();
			Object oaidUtil = constructor.newInstance();
			initEntry.invoke(oaidUtil, context);

		} catch (ClassNotFoundException | NoSuchMethodException e) {
			Log.d(TAG, "当前版本JLibrary已经不存在");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This process-wide flag lets the InitCert call run only until it first completes without
	 * throwing. Every caught failure resets it, so the next call retries.
	 */
	private static boolean isSupport200 = false;

	/**
	 * Returns true only when the native library loads and InitCert is found and, if it is called
	 * this time, does not throw.
	 */
	public static boolean init200(Context context) {
		boolean isSupport = false;
		//pem证书的字符串，从assets目录下的 包名.cert.pem 文件读取
		try {
			OaidUtil.loadLibrary("msaoaidsec");
			Class<?> clazz = Class.forName("com.dqoaid.OaidUtil");
				// InitCert is invoked with a null receiver, so it must be static.
				Method initCert = clazz.getMethod("InitCert", new Class[]{Context.class, String.class});

			if (!isSupport200) {
				// The certificate text comes from the asset named after the package plus
				// .cert.pem. A missing asset gives an empty string.
				boolean retCert = (boolean) initCert.invoke(null, context, readBuff(context, context.getPackageName() + ".cert.pem"));
				isSupport200 = true;
				
				// A rejected certificate is only logged: the method still returns true and the
				// flag stays set, so the certificate is not retried.
				if (!retCert) {
					Log.e(TAG, "getDeviceIds: cert init failed " + context.getPackageName() + ".cert.pem");
				}
			}
			Log.e(TAG, context.getClass().getName() + "当前版本可用 oaid 200版本");
			isSupport = true;
			isSupport200 = true;
		} catch (NoSuchMethodException | ClassNotFoundException e) {
			Log.d(TAG, "当前版本JLibrary已经不存在");
			isSupport200 = false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			isSupport200 = false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			isSupport200 = false;
		}
		return isSupport;
	}

	/**
	 * The branch taken depends on the class chosen in the constructor. The com.dqoaid listener
	 * uses MiitHelperProxy1_0_13, CertChecker reports unsupported, and
	 * com.bun.miitmdid.core.IIdentifierListener falls through to MiitHelperProxy1. If no class
	 * loaded, or an exception escapes a helper, the listener hears unsupported.
	 */
	public void getDeviceIds(Context cxt) {

		try {
			if (!TextUtils.isEmpty(iIdentifierListenerCls)) {
				if ("com.dqoaid.IIdentifierListenerAAA".equals(iIdentifierListenerCls)) {
					MiitHelperProxy1_0_13 proxy = new MiitHelperProxy1_0_13(_listener, loader);
					proxy.getDeviceIds(cxt);
				} else if ("com.dqoaid.IIdentifierListenerAAA".equals(iIdentifierListenerCls)) {
					MiitHelperProxy1_0_23 proxy1_0_23 = new MiitHelperProxy1_0_23(_listener, loader);
					proxy1_0_23.getDeviceIds(cxt);

				} else if("com.bun.miitmdid.core.CertChecker".equals(iIdentifierListenerCls)){
					_listener.onIdsAvalid(false, null, null, null);
				}else {
					MiitHelperProxy1 proxy1 = new MiitHelperProxy1(_listener, loader);
					proxy1.getDeviceIds(cxt);
				}
			} else {
				_listener.onIdsAvalid(false, null, null, null);
			}
		} catch (Exception e) {
			_listener.onIdsAvalid(false, null, null, null);
			e.printStackTrace();
		}
	}

	/**
	 * Appends a newline after every line, including the last. Returns an empty string when the
	 * asset cannot be opened or read.
	 */
	private static String readBuff(Context context, String fileName) {
		String result = "";
		Log.e(TAG, "readBuff packagename = " + fileName);
		try {
			InputStream is = context.getAssets().open(fileName);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufferedReader.readLine()) != null) {

				sb.append(line);
				sb.append('\n');
			}
			result = sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "readBuff = " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The failure paths here pass supported false with all three ids null.
	 */
	public interface AppIdsUpdater {
		void onIdsAvalid(boolean supported, String oaid, String vaid, String aaid);
	}
}
