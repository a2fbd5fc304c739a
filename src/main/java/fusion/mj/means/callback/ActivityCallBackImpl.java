/*
 * Forwards activity lifecycle, result and permission events to every registered ActivityCallback
 * in the order they were added. Each forwarding method walks the list and wraps each listener call
 * in its own try/catch. An exception from one listener is therefore logged through FLogger, and
 * the remaining listeners still receive the event. The list only changes through
 * addActivityCallBack.
 */
package fusion.mj.means.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import fusion.mj.communal.utils.various.FLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityCallBackImpl implements ActivityCallback {

    /**
     * Dispatch order is registration order. Listeners must not register others while an event is
     * being dispatched, because iterator.next sits outside the try and the list would be modified
     * mid-iteration.
     */
    private List<ActivityCallback> activityCallbacks = new ArrayList<>();

    public void addActivityCallBack(ActivityCallback activityCallback) {
        if (activityCallbacks == null) {
            activityCallbacks = new ArrayList<>();
        }
        // Null and already-registered listeners (by equals) are ignored, so one listener never
        // receives an event twice.
        if (!activityCallbacks.contains(activityCallback) && activityCallback != null) {
            activityCallbacks.add(activityCallback);
        }
    }

    /**
     * Every listener receives every result, so each must filter on its own requestCode.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onActivityResult(activity, requestCode, resultCode, data);
                } catch (Exception e) {
                    // Only the message is logged, which may be null; the stack trace is dropped.
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * The return type is void, so no listener can consume the back press; all of them see it.
     */
    @Override
    public void onBackPressed(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onBackPressed(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * The same newConfig instance is handed to every listener in turn.
     */
    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onConfigurationChanged(activity, newConfig);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * Each listener's failure is isolated, so a throwing listener still lets later ones start.
     */
    @Override
    public void onStart(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onStart(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * Listeners run synchronously on the caller's thread; a slow one delays the rest.
     */
    @Override
    public void onPause(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onPause(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onResume(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * The same Intent object is passed to every listener, so changes made by one are visible to
     * later ones.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onNewIntent(activity, intent);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * The permissions and grantResults arrays are shared across listeners and matched by index;
     * each listener should check requestCode.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * Same isolation as the other events: a throwing listener is logged and the next one still
     * runs.
     */
    @Override
    public void onStop(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onStop(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * Listeners remain registered after destroy and keep receiving events for later activities.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onDestroy(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * Forwarded in registration order like every other event.
     */
    @Override
    public void onRestart(Activity activity) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onRestart(activity);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }

    /**
     * hasFocus is passed through unchanged to every listener.
     */
    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (activityCallbacks != null) {
            Iterator<ActivityCallback> iterator = activityCallbacks.iterator();
            while (iterator.hasNext()) {
                ActivityCallback activityCallback = iterator.next();
                try {
                    activityCallback.onWindowFocusChanged(activity, hasFocus);
                } catch (Exception e) {
                    FLogger.e("f_sdk", e.getMessage());
                }
            }
        }
    }
}
