/*
 * Static helper that walks a FragmentManager's fragments for the back key. An activity or a
 * fragment passes in its manager, visible FragmentBackHandler fragments are asked in turn, and
 * popping the back stack is the fallback.
 */
package cn.mj.sdk.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Passes a back press down to the fragments that handle it.
 */
public final class BackHandlerHelper {

    private BackHandlerHelper() {
    }

    /**
     * Offers the press to the fragment's child fragments.
     */
    public static boolean handleBackPress(Fragment fragment) {
        // A handler fragment can call this from its own onBackPressed to pass the press down to
        // its children first.
        return handleBackPress(fragment.getChildFragmentManager());
    }

    /**
     * Offers the press to the activity's fragments; false means the activity handles it itself.
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /**
     * The visible handlers are asked last added first; if none consumes the press, one back
     * stack entry is popped when there is one.
     */
    private static boolean handleBackPress(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        // Reverse order asks the newest fragment first; for example, with A added and then B, and
        // B returning false, A is asked next.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child.isVisible() && child instanceof FragmentBackHandler
                    && ((FragmentBackHandler) child).onBackPressed()) {
                return true;
            }
        }
        if (manager.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, yet true is returned at once so the activity does not
            // also handle the press.
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
