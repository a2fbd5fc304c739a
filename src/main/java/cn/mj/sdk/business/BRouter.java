/*
 * Keeps process-wide tables that map aliases to fragment, activity and service classes, and swaps
 * fragments into a container by alias. Registration ignores empty aliases and keeps the first
 * class registered for an alias. jump passes the alias through every registered Transform in
 * insertion order and looks the result up in the fragment table. It then creates the fragment
 * reflectively with a Bundle and replaces the container's content. A failure shows a short toast
 * rather than throwing.
 */
package cn.mj.sdk.business;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 按别名查找 Fragment、Activity、Service 的路由表
 */
public class BRouter {
    private static BRouter _instance = new BRouter();

    private final HashMap<String, Class<? extends Fragment>> _fragmentRouters = new HashMap<>();
    private final HashMap<String, Class<? extends Activity>> _activityRouters = new HashMap<>();
    private final HashMap<String, Class<? extends Service>> _serviceRouters = new HashMap<>();

    /**
     * Applied in insertion order, each Transform receiving the previous one's output. addTransform
     * skips an entry that is already present by equals.
     */
    private final List<Transform> _transforms = new ArrayList<>();

    private Transform _transform;

    public static BRouter get() {
        return _instance;
    }

    /**
     * 添加一个规则
     */
    public void addTransform(Transform transform) {
        if (_transforms.contains(transform)) {
            return;
        }

        _transforms.add(transform);
    }

    public void addFragment(String alias, Class<? extends Fragment> page) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }

        // The first registration wins: a later call with the same alias is ignored rather than
        // overwriting. The activity and service tables follow the same rule.
        if (_fragmentRouters.containsKey(alias)) {
            return;
        }

        _fragmentRouters.put(alias, page);
    }

    public void addActivity(String alias, Class<? extends Activity> activity) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }

        if (_activityRouters.containsKey(alias)) {
            return;
        }

        _activityRouters.put(alias, activity);
    }

    /**
     * Returns null for an empty or unregistered alias. The service lookup below behaves the same
     * way.
     */
    public Class<? extends Activity> getActivity(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return null;
        }

        if (_activityRouters.containsKey(alias)) {
            return _activityRouters.get(alias);
        }
        return null;
    }

    public void addService(String alias, Class<? extends Service> service) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }

        if (_serviceRouters.containsKey(alias)) {
            return;
        }

        _serviceRouters.put(alias, service);
    }

    public Class<? extends Service> getService(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return null;
        }

        if (_serviceRouters.containsKey(alias)) {
            return _serviceRouters.get(alias);
        }
        return null;
    }

    /**
     * @param alias 别名，经过所有规则转换后用于查找 fragment
     */
    public void jump(FragmentActivity act, int containerId, String alias, Bundle bundle) {
        if (act == null) {
            return;
        }

        // With no transforms registered, the alias is looked up unchanged. Both toasts show the
        // transformed alias, not the one passed in.
        for (Transform transform : _transforms) {
            alias = transform.transform(alias);
        }

        Class<? extends Fragment> page = _fragmentRouters.get(alias);
        // An unknown alias shows a toast and makes no fragment change.
        if (page == null) {
            Toast.makeText(act, String.format(Locale.CHINA, "class by key:%s found from router", alias), Toast.LENGTH_SHORT).show();
            return;
        }

        FragmentManager manager = act.getSupportFragmentManager();
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            // A container id of 0 or a failed instantiation falls through to the failure toast at
            // the end.
            if (transaction != null && containerId != 0) {
                Fragment fragment = createFragment(page, bundle);
                if (fragment != null) {
                    // commitAllowingStateLoss lets the swap go ahead even after the activity has
                    // saved its state, though the change can then be lost when that state is
                    // restored.
                    transaction.replace(containerId, fragment).commitAllowingStateLoss();
                    return;
                }
            }
        }

        Toast.makeText(act, String.format(Locale.CHINA, "start %s faild", alias), Toast.LENGTH_SHORT).show();
    }

    private Fragment createFragment(Class<? extends Fragment> type, Bundle bundle) {
        try {
            // An abstract class, or one without an accessible no-argument constructor, makes
            // newInstance throw one of the exceptions caught below, and null is returned.
            Fragment fragment = type.newInstance();
            // A null bundle is replaced by an empty one, so the fragment always has an arguments
            // Bundle.
            fragment.setArguments(bundle == null ? new Bundle() : bundle);
            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rewrites an alias before the fragment lookup in jump.
     */
    public interface Transform {
        String transform(String alias);
    }
}
