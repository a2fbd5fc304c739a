/*
 * Base fragment whose onCreateView fixes the setup order for subclasses. The view it returns is
 * kept in mContentView, and the helpers here look up views, close the hosting activity or convert
 * sizes.
 */
package fusion.mj.communal.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 公告等页面的Fragment基类。onCreateView依次调用getExtraParams、onChildCreateView、findViewById、
 * processLogic、setListener
 */
public abstract class BaseFragment extends Fragment {

    protected View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getExtraParams runs before the view exists, so it must not touch mContentView.
        getExtraParams();
        mContentView = onChildCreateView(inflater, container, savedInstanceState);
        findViewById();
        processLogic();
        setListener();
        return mContentView;
    }

    /**
     * 创建页面的View
     */
    public abstract View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 读取传入的额外参数
     */
    protected abstract void getExtraParams();

    /**
     * 查找View
     */
    protected abstract void findViewById();

    /**
     * 处理各种逻辑
     */
    protected abstract void processLogic();

    /**
     * 界面监听事件
     */
    protected abstract void setListener();

    public View findViewById(int id) {
        // Valid only after onChildCreateView has returned; before that mContentView is null.
        return mContentView.findViewById(id);
    }

    /**
     * 返回键，返回true表示已处理
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void finishFragment() {
        try {
            // getActivity returns null once the fragment is detached; the resulting exception is
            // caught and printed.
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int dp(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
