/*
 * Abstract fragment base that builds its view through a fixed template. onCreateView calls
 * getExtraParams and then loadViewLayout, which must pick a layout through setContentView; if a
 * layout was picked, it inflates it and calls findViewById, processLogic and setListener in that
 * order. After inflation it reads the global init result in CallbackResultService to show a cached
 * logo or hide the logo view. It also restores its hidden state after recreation and manages a
 * single loading dialog. Helpers cover toasts, focus markers on edit fields and routing to a login
 * page.
 */
package cn.mj.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.mj.sdk.CallbackResultService;
import cn.mj.sdk.LoginActivity;
import cn.mj.sdk.business.BRouter;
import cn.mj.sdk.ui.dialog.DialogHelper;
import cn.mj.sdk.ui.fragment.BackHandlerHelper;
import cn.mj.sdk.ui.fragment.BaseView;
import cn.mj.sdk.ui.fragment.FragmentBackHandler;
import cn.mj.sdk.util.EncoderUtil;
import cn.mj.sdk.util.Logger;
import cn.mj.sdk.util.ResourceUtil;

import fusion.mj.communal.utils.various.ThreadManager;

import java.io.File;

public abstract class BaseFragment<T> extends PermissionFragment implements View.OnClickListener,
        FragmentBackHandler, BaseView<T> {
    /**
     * Bundle key under which onSaveInstanceState stores isHidden(); onCreate reads it back.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    public LayoutInflater mInflater;
    public View mContentView;

    protected FragmentActivity mActivity;

    /**
     * Layout id set by setContentView during loadViewLayout; 0 means no layout was chosen, and
     * onCreateView then falls back to the superclass.
     */
    private int resId = 0;


    /**
     * The one loading dialog shared by showLoading and dismissLoading; null when none is tracked.
     */
    Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Subclass hooks run in this order; if loadViewLayout never calls setContentView, resId
        // stays 0 and no layout is inflated.
        getExtraParams();
        loadViewLayout();

        if (resId != 0) {
            mContentView = mInflater.inflate(resId, container, false);
            // The no-argument findViewById hook runs only after mContentView is assigned, so the
            // id-lookup helpers work inside it.
            findViewById();
            processLogic();
            setListener();
            // Lets the root hold focus in touch mode and takes focus immediately after inflation.
            mContentView.setFocusableInTouchMode(true);
            mContentView.requestFocus();

            // isdisplay "1" with a non-empty logo path loads the cached image, "0" hides the logo
            // view, and any other value leaves the layout as inflated.
            if (CallbackResultService.initResult != null) {
                final String login_logo = CallbackResultService.initResult.getLogin_logo();
                if (CallbackResultService.initResult != null
                        && "1".equals(CallbackResultService.initResult.getIsdisplay())
                        && !TextUtils.isEmpty(login_logo)) {
                    ImageView logoView = findViewById("img_logo");
                    if (logoView != null) {
                        showLogo(logoView, login_logo);
                    }
                } else if (CallbackResultService.initResult != null
                        && "0".equals(CallbackResultService.initResult.getIsdisplay())) {
                    ImageView logoView = findViewById("img_logo");
                    if (logoView != null) {
                        logoView.setVisibility(View.GONE);
                    }

                }
            }
            return mContentView;

        }
        // With no layout chosen, returns whatever the Fragment superclass gives;
        // PermissionFragment does not override it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 展示logo
     *
     * @param imageView
     * @param logoPath
     */
    private void showLogo(final ImageView imageView, final String logoPath) {
        // Runs on the disk IO executor; only an existing file under cacheDir/imgcache, named by
        // EncoderUtil.encodeByMD5 of the path plus ".png", is used.
        ThreadManager.getInstance().diskIO().execute(new Runnable() { //读取文件耗时
            @Override
            public void run() {
                String fileName = EncoderUtil.encodeByMD5(logoPath);
                final File folder = new File(imageView.getContext().getCacheDir(), "imgcache");
                final File f = new File(folder, fileName + ".png");
                if (f.exists()) {//有文件
                    final Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    // A missing file or a failed decode leaves the view unchanged; a decoded
                    // bitmap is applied on the main thread, because views may only be touched
                    // there.
                    if (bitmap != null) {
                        ThreadManager.getInstance().mainThread().execute(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                imageView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation: reapplies the saved hidden flag, so the restored fragment keeps the
        // visibility it had before.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            Logger.d("isSupportHidden:" + isSupportHidden);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate can hide or show the fragment again when it is recreated.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host to FragmentActivity; both onAttach overloads set mActivity the same way.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open, so it does not outlive the fragment.
        dismissLoading();
    }

    /**
     * 读取传入的额外参数
     */
    protected abstract void getExtraParams();

    protected String getFragmentTitle() {
        return "title";
    }

    /**
     * 加载View
     */
    protected abstract void loadViewLayout();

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

    public void setContentView(int layoutId) {
        resId = layoutId;
    }

    /**
     * 布局文件
     */
    public void setContentView(String layoutname) {
        // Resolves the layout by name through ResourceUtil and needs an attached activity;
        // loadViewLayout runs inside onCreateView, where that holds.
        resId = ResourceUtil.getLayoutId(getActivity(), layoutname);
    }

    public <V extends View> V findViewById(String idstr) {
        // Valid only after inflation; before that, mContentView is null.
        return mContentView.findViewById(ResourceUtil.getId(getActivity(), idstr));
    }

    public <V extends View> V findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Finishes the whole host activity, not only this fragment; an exception, such as one from a
     * null activity, is caught and printed.
     */
    protected void finishFragment() {
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns BackHandlerHelper's answer as-is, telling the host whether this fragment
        // consumed the back press.
        return BackHandlerHelper.handleBackPress(this);
    }

    public void toast(String tips) {
        if (!TextUtils.isEmpty(tips) && getActivity() != null) {
            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Container id used for routing; only a LoginActivity host supplies one, and any other host
     * gives 0.
     */
    protected int getContentId() {
        FragmentActivity activity = getActivity();
        if (activity != null && (activity instanceof LoginActivity)) {
            return ((LoginActivity) activity).getContentId();
        }
        return 0;
    }

    /**
     * Dismisses any dialog already tracked first, so at most one loading dialog is referenced at a
     * time.
     */
    protected void showLoading(String content) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogHelper.showProgress(getContext(), content, false);
        dialog.show();
    }

    /**
     * dismiss can throw if the window is already gone; the finally block clears the reference
     * either way.
     */
    protected void dismissLoading() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }

    /**
     * Unlike toast, this shows empty messages too and checks getContext() instead of
     * getActivity().
     */
    public void showToast(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void close() {
        finishFragment();
    }

    /**
     * Inserts a 5-wide marker view at index 0 of the field's parent and shows it only while the
     * field has focus. It replaces any focus listener already set on the field. Parents other than
     * LinearLayout or RelativeLayout get no marker.
     */
    public void setEditViewFocus(EditText editText) {
        final ViewParent viewParent = editText.getParent();
        if (viewParent == null) {
            return;
        }
        final int markerColor = Color.parseColor("#FE9129");

        if (viewParent instanceof LinearLayout) {
            final LinearLayout linearLayout = (LinearLayout) viewParent;
            final View view = new View(editText.getContext());
            view.setBackgroundColor(markerColor);
            view.setVisibility(View.INVISIBLE);
            // Sizes are raw pixels, not dp: 5 wide, with 10 above and below.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(5, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_VERTICAL;
            p.setMargins(0, 10, 0, 10);
            linearLayout.addView(view, 0, p);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });

        } else if (viewParent instanceof RelativeLayout) {
            // Same marker as the LinearLayout case, centered vertically by a rule instead of by
            // gravity.
            final RelativeLayout relativeLayout = (RelativeLayout) viewParent;

            final View view = new View(editText.getContext());
            view.setBackgroundColor(markerColor);
            view.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(5, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            p.setMargins(0, 10, 0, 10);
            relativeLayout.addView(view, 0, p);
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Hidden views use GONE, so they also give up their layout space.
     */
    protected final void showOrHide(View view, boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 根据服务端配置跳转登录方式 normallogin  0:phone,其他：account
     */
    protected final void goLogin() {
        // A null init result also routes to account login; only a config of exactly 0 chooses
        // phone login.
        if (CallbackResultService.initResult != null && CallbackResultService.initResult.getNomalLoginCfg() == 0) {
            BRouter.get().jump(getActivity(), getContentId(), "phone/login", null);
        } else {
            BRouter.get().jump(getActivity(), getContentId(), "account/login", null);
        }
    }
}
