/*
 * Hosts the login flow's fragments in a FragmentBaseView and picks the first page from the
 * intent's type extra. processLogic routes through BRouter, where the transform installed at init
 * may rewrite the login and register paths. A static flag makes the auto-login page appear once
 * per process; after that, account/login is used instead. jump places a fragment directly,
 * creating it by reflection.
 */
package cn.mj.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.BaseForLoginActivity;
import cn.mj.sdk.ui.BaseFragment;
import cn.mj.sdk.ui.fragment.view.AbstractView;
import cn.mj.sdk.ui.fragment.view.FragmentBaseView;
import cn.mj.sdk.util.SpUtils;

import fusion.mj.communal.walle.WalleChannelCache;

public class LoginActivity extends BaseForLoginActivity {
    private AbstractView mContentView;
    private final static int TYPE_LOGIN = 0;
    private final static int TYPE_LOGOUT = 1;
    private final static int TYPE_REAL_NAME = 2;
    private final static String FROM_TYPE = "type";
    private final static String FROM_PAGE = "from_page";
    /**
     * Static, so it spans all activity instances for the life of the process. It is set the first
     * time auto/login is shown.
     */
    private static boolean hasLoginAuto = false;

    /**
     * Increments a per-type counter in preferences. For example, type 1 uses key log2_1: if it
     * holds 4, it is stored back as 5.
     */
    public static void recordLog(Context context, int type) {
        String key = "log" + 2 + "_" + type;
        int count = SpUtils.getIntValue(context, key);
        count++;
        SpUtils.setIntValue(context, key, count);
    }

    @Override
    protected void loadViewLayout() {
        mContentView = getBaseView();
        if (mContentView != null) {
            setContentView(mContentView, mContentView.layoutParams());
        }
    }

    /**
     * 布局中拥有fragment的容器的ID
     */
    public int getContentId() {
        // Returns 0 while no content view exists yet.
        if (null != mContentView) {
            return mContentView.getFragmentContainerId();
        }
        return 0;
    }

    private AbstractView getBaseView() {
        return new FragmentBaseView(this, false, false);
    }

    private void replaceFragment(Class<? extends BaseFragment> clazz, Bundle bundle) {
        int containerId = getContentId();
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, createFragment(clazz, bundle)).commit();
    }

    private Fragment createFragment(Class<? extends BaseFragment> clazz, Bundle bundle) {
        Fragment fragment = null;
        try {
            // Reflection needs a public no-argument constructor; on failure the error is printed
            // and null is returned.
            fragment = clazz.newInstance();
            // Every fragment gets a non-null argument bundle, which may be empty.
            if(bundle == null){
                bundle = new Bundle();
            }
            fragment.setArguments(bundle);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    protected void processLogic() {
        int type = TYPE_LOGIN;
        Intent intent = getIntent();
        // A missing intent gives type 3, which falls through to the default branch.
        if (intent == null) {
            type = 3;
        } else {
            type = intent.getIntExtra(FROM_TYPE, TYPE_LOGIN);
        }
        switch (type) {
            //自动登录
            case TYPE_LOGOUT:
                if (!hasLoginAuto) {
                    BRouter.get().jump(this, getContentId(), "auto/login", null);
                    hasLoginAuto = true;
                } else {
                    BRouter.get().jump(this, getContentId(), "account/login", null);
                }
                break;
            case TYPE_REAL_NAME:
                // Copies the page, from_type and close_type extras into the realname page's
                // arguments. A missing page becomes an empty string, and missing ints become 0.
                String pageName = TextUtils.isEmpty(intent.getStringExtra(FROM_PAGE)) ? "" : intent.getStringExtra(FROM_PAGE);
                int fromType = intent.getIntExtra("from_type", 0);
                int closeType = intent.getIntExtra("close_type", 0);
                Bundle bundle = new Bundle();
                bundle.putString(FROM_PAGE, pageName);
                bundle.putInt("from_type", fromType);
                bundle.putInt("close_type", closeType);
                BRouter.get().jump(this, getContentId(), "realname", bundle);
                break;
            default:
                // Auto login is offered only when a session was loaded and the phoneLoginAuth flag
                // is not set.
                boolean phoneLoginAuth = SpUtils.getBooleanValue(this,"phoneLoginAuth");
                //局部自动登录
                if (CallbackResultService.mSession != null && !phoneLoginAuth) {
                    if (!hasLoginAuto) {
                        BRouter.get().jump(this, getContentId(), "auto/login", null);
                        hasLoginAuto = true;
                    } else {
                        BRouter.get().jump(this, getContentId(), "account/login", null);
                    }
                } else {
                        // When WalleChannelCache has a channel, new users go to phone
                        // registration. Otherwise the first page opens and counter type 1 is
                        // recorded.
                        if (!TextUtils.isEmpty(WalleChannelCache.getChannel(this))){
                            BRouter.get().jump(this, getContentId(), "phone/register", null);
                        }else {
                            recordLog(this,1);
                            BRouter.get().jump(this, getContentId(), "first", null);
                        }
                }
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onClick(View view) {


    }

    public void jump(Class<? extends BaseFragment> clazz, Bundle bundle) {
        // Works like replaceFragment. The commit is asynchronous and throws if it is called after
        // the activity's state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(getContentId(), createFragment(clazz, bundle)).commit();
    }
}
