/*
 * Passes host Application and Activity lifecycle events on to the channel module.
 * onApplicationAttachBaseContext must run first: it gets the module from ModuleFactory and,
 * depending on which callback interfaces the module implements, stores it as the Appication target
 * and registers it with an ActivityCallBackImpl. Every later hook records its event with
 * SdkChecker and then forwards it only if the matching target was set. Events that arrive before
 * attach, or when no module was found, are therefore recorded but not delivered.
 * onApplicationCreate also prepares activity tracking, resources and logging before the module's
 * own onCreate.
 */
package fusion.mj.means.proxy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import fusion.mj.communal.ReleaseSwitch;
import fusion.mj.communal.business.SdkChecker;
import fusion.mj.communal.common.ActivityMgr;
import fusion.mj.communal.element.FusionReceiver;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ResUtils;
import fusion.mj.means.callback.ActivityCallBackImpl;
import fusion.mj.means.callback.ActivityCallback;
import fusion.mj.means.callback.Appication;
import fusion.mj.means.module.CommonInterface;
import fusion.mj.means.module.ModuleFactory;

import java.util.Iterator;
import java.util.List;

public class ComponentLifecycle {
    /**
     * Created lazily on the first successful attach; it stays null when attach never ran or the
     * module was null, which turns off every activity forward.
     */
    private ActivityCallBackImpl activityCallBacks;
    /**
     * The channel module seen as an application callback; set once and kept even if attach is
     * called again.
     */
    private Appication iAppication;

    public void onApplicationAttachBaseContext(Application application, Context base) {
        // Recording happens before the module lookup, so the event is logged even when the module
        // cannot be loaded.
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_APPLICATION_ATTACH_BASE_CONTEXT, application);
        CommonInterface channelModule = ModuleFactory.getInstance().getChannelModule(base);
        if (channelModule == null) {
            Log.e("f_sdk", "渠道sdk对接实例化失败,channelModule is null");
            return;
        }
        Log.e("f_sdk", "渠道sdk对接实例化成功,类名:" + channelModule.getModuleName());

        // The application callback is wired before the activity callbacks, so the module gets
        // onAttachBaseContext during this same call.
        setApplicationLife(application, base, channelModule);

        setActivityLife(channelModule);
    }

    private void setActivityLife(CommonInterface channelModule) {
        if (activityCallBacks == null) {
            activityCallBacks = new ActivityCallBackImpl();
        }
        // A module that does not implement ActivityCallback leaves activityCallBacks non-null but
        // with nothing added. Each attach call adds the module again through addActivityCallBack.
        if (channelModule instanceof ActivityCallback) {
            ActivityCallback iCallBack = (ActivityCallback) channelModule;
            activityCallBacks.addActivityCallBack(iCallBack);
        }
    }

    private void setApplicationLife(Application application, Context base, CommonInterface channelModule) {
        if (iAppication == null) {
            // The first non-null assignment wins; later attach calls reuse the stored target and
            // still forward onAttachBaseContext to it.
            if (channelModule instanceof Appication) {
                this.iAppication = (Appication) channelModule;
            }
        }
        if (iAppication != null) {
            iAppication.onAttachBaseContext(application, base);
        }

    }

    public void onApplicationConfigurationChanged(Application application, Configuration configuration) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_APPLICATION_CONFIGURATION_CHANGED, application);
        if (iAppication != null) {
            iAppication.onConfigurationChanged(application, configuration);
        }
    }

    public void onApplicationCreate(Application application) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_APPLICATION_ON_CREATE, application);
        // Activity tracking, resource lookup and logging are set up before the module's onCreate,
        // so the module can rely on them there.
        ActivityMgr.INST.init(application);
        ResUtils.init(application);
        initLogAndReceiver(application);
        if (iAppication != null) {
            iAppication.onCreate(application);
        }
    }

    /**
     * Enables logging from the stored flag, otherwise registers a receiver that can switch it on.
     */
    private void initLogAndReceiver(Application application) {
        try {
            // When SHOW_LOG is already true, the stored flag and the receiver are skipped and
            // FLogger is turned on directly.
            if (!ReleaseSwitch.SHOW_LOG) {
                SharedPreferences sharedPreferences = application.getSharedPreferences("bqi_user_shell", Context.MODE_PRIVATE);
                // A stored open_log of true turns logging on for this run; otherwise a
                // FusionReceiver is registered for the action below.
                if (sharedPreferences.getBoolean("open_log",false)) {
                    ReleaseSwitch.SHOW_LOG =true;
                }else {
                    final IntentFilter filter = new IntentFilter();
                    filter.addAction("fusion.mj.communal.element.fusionReceiver");
                    FusionReceiver fusionReceiver = new FusionReceiver();
                    // From Android 8.0 the flags overload is used and the receiver is registered
                    // as exported, so broadcasts from other apps can reach it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        application.registerReceiver(fusionReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        application.registerReceiver(fusionReceiver, filter);
                    }
                }
            }
            // Runs on every path that does not throw, using the final value of SHOW_LOG.
            FLogger.init(ReleaseSwitch.SHOW_LOG);

        } catch (Exception e) {
            // Any failure is only logged; if it happens before FLogger.init, that call is skipped
            // for this run.
            Log.e("f_sdk", "initLogAndReceiver: " + e);
        }
    }

    public void onTerminate(Application application) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_APPLICATION_TERMINATE, application);
        if (iAppication != null) {
            iAppication.onTerminate(application);
        }
    }

    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = list.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = i.next();
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return processName;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_ACTIVITY_RESULT, activity);
        // The same guard is used by all the activity hooks below: the event is recorded first and
        // forwarded only after a successful attach.
        if (activityCallBacks != null) {
            activityCallBacks.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onBackPressed(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_BACK_PRESSED, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onBackPressed(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_CONFIGURATION_CHANGED, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onStart(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_START, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onStart(activity);
        }
    }

    public void onPause(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_PAUSE, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_RESUME, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onResume(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_NEW_INTENT, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onNewIntent(activity, intent);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        SdkChecker.getInstence().write(SdkChecker.SDK_ON_REQUEST_PERMISSIONS_RESULT, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onStop(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_STOP, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_DESTROY, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onDestroy(activity);
        }
    }

    public void onRestart(Activity activity) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_RESTART, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onRestart(activity);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        SdkChecker.getInstence().write(SdkChecker.SDK_ON_WINDOW_FOCUS_CHANGED, activity);
        if (activityCallBacks != null) {
            activityCallBacks.onWindowFocusChanged(activity, hasFocus);
        }
    }

    /**
     * Unlike the other activity hooks, this records nothing with SdkChecker and forwards nothing
     * to the module; it only registers the activity with ActivityMgr.
     */
    public void onCreate(Activity activity) {
        ActivityMgr.INST.init(activity.getApplication(), activity);
    }
}
