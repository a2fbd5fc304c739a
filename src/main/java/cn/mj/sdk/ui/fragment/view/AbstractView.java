/*
 * Base root view: subclasses supply its layout params and the container id that fragment
 * transactions target.
 */
package cn.mj.sdk.ui.fragment.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Root view of an SDK screen activity, holding the container its fragments are put into.
 */
public abstract class AbstractView extends FrameLayout {

    public AbstractView(Context context) {
        super(context);
    }

    /**
     * Layout params to pass with this view to setContentView.
     */
    public abstract ViewGroup.LayoutParams layoutParams();

    /**
     * Id of the child container for fragment transactions; never 0.
     */
    public abstract int getFragmentContainerId();
}
