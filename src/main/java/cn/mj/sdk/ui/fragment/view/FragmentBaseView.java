/*
 * Builds a full-screen root holding one FrameLayout whose id is generated at runtime; hosts set
 * the root as content with layoutParams and place fragments by getFragmentContainerId.
 */
package cn.mj.sdk.ui.fragment.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Full-screen transparent root with one full-size fragment container. The fragment layouts draw
 * their own panel.
 */
public class FragmentBaseView extends AbstractView {
    private final int containerId;

    /**
     * Both hosts pass false for the two flags; this plain container has nothing they switch.
     */
    public FragmentBaseView(Context context, boolean flagA, boolean flagB) {
        super(context);
        FrameLayout container = new FrameLayout(context);
        // generateViewId returns a fresh non-zero id that fragment transactions can use to find
        // the container.
        containerId = View.generateViewId();
        container.setId(containerId);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup.LayoutParams layoutParams() {
        // A new params object is made on every call, so callers may modify it freely.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getFragmentContainerId() {
        return containerId;
    }
}
