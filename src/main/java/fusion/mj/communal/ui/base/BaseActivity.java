/*
 * Base activity whose whole content is a FrameLayout that holds a fragment. onCreate creates that
 * container, then has the subclass read its inputs and run its logic. The back key goes to the
 * fragment in that container first.
 */
package fusion.mj.communal.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 公告等页面的Activity基类：内容为一个Fragment容器，onCreate中依次调用getExtraParams、processLogic
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private int contentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id is generated at runtime, so subclasses must use getContentId when adding
        // fragments, not a fixed id.
        contentId = View.generateViewId();
        container.setId(contentId);
        setContentView(container);

        getExtraParams();
        processLogic();
    }

    /**
     * Fragment容器的id
     */
    protected int getContentId() {
        return contentId;
    }

    /**
     * 读取传入的参数
     */
    protected abstract void getExtraParams();

    /**
     * 处理逻辑
     */
    protected abstract void processLogic();

    @Override
    public void onBackPressed() {
        // 当前Fragment处理了返回键时不再关闭页面
        Fragment fragment = getSupportFragmentManager().findFragmentById(contentId);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
