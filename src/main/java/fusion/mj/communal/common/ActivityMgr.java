/*
 * Keeps a list of weak references to activities, updated by lifecycle callbacks. Created and
 * resumed activities move to the end, destroyed ones are removed, and getLastActivity walks back
 * from the end to the newest live one. Because the references are weak, an activity can be
 * collected while it is still listed. Every list access is synchronized on INST.
 */
package fusion.mj.communal.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity，最近创建或显示的在最后
 */
public enum ActivityMgr implements Application.ActivityLifecycleCallbacks {
    /**
     * The enum constant that serves as the single instance.
     */
    INST;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private Application application;

    public void init(Application app) {
        // Registers the callbacks once; later calls, with this or any other Application, change
        // nothing.
        if (application == null && app != null) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Also records the given activity, which may have been created before the callbacks were
     * registered and so missed onActivityCreated.
     */
    public void init(Application app, Activity activity) {
        init(app);
        setCurrent(activity);
    }

    public synchronized Activity getLastActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            // Skips cleared references and finishing activities, and returns null when none is
            // left.
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private synchronized void setCurrent(Activity activity) {
        // Removing first keeps each activity listed only once and moves it to the end; remove also
        // drops references that are already cleared.
        remove(activity);
        if (activity != null) {
            activities.add(new WeakReference<>(activity));
        }
    }

    private synchronized void remove(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrent(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrent(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }
}
