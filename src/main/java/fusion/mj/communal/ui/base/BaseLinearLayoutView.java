/*
 * Base for dialog bodies built in code. The constructor creates a white, padded RelativeLayout 320
 * dp wide, centred, with 20 dp side margins, then calls addItems so the subclass fills it through
 * getView. Because addItems runs inside this constructor, subclass field initializers and subclass
 * constructor arguments are not yet in effect when it runs.
 */
package fusion.mj.communal.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 代码构建的弹窗内容。内容放在getView()返回的RelativeLayout中（居中、定宽、白底），
 * 子类在addItems中添加，addItems在构造方法中调用
 */
public abstract class BaseLinearLayoutView extends LinearLayout {

    private RelativeLayout rootView;

    public BaseLinearLayoutView(Context context) {
        super(context);
        rootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp(320), RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(20);
        params.rightMargin = dp(20);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.setLayoutParams(params);
        rootView.setPadding(dp(10), dp(10), dp(10), dp(10));
        rootView.setBackgroundColor(Color.WHITE);
        addItems();
    }

    /**
     * 添加子View
     */
    protected abstract void addItems();

    public RelativeLayout getView() {
        return rootView;
    }

    public int getNewId() {
        return View.generateViewId();
    }

    public int dp(int dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * @param colorString 如"#00FFFFFF"
     */
    public void setBackgroundColor(String colorString) {
        // Colours only the inner layout; parseColor throws IllegalArgumentException for a string
        // it cannot parse.
        rootView.setBackgroundColor(Color.parseColor(colorString));
    }
}
