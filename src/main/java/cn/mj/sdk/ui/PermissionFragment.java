/*
 * Fragment base that wraps runtime permission requests. requestPermissions records the permissions
 * as pending, shows an explanatory popup and asks the system; onRequestPermissionsResult dismisses
 * the popup and reports to the PermissionListener. Granted permissions leave the pending set. If
 * any are denied and goSetting was asked for, a dialog offers the app's settings page, and
 * onActivityResult rechecks the still-pending ones on return. A later request overwrites the
 * listener and flags but adds to the same pending set.
 */
package cn.mj.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.mj.sdk.ui.dialog.TipsWithOneActionDialog;
import cn.mj.sdk.util.DimensionUtil;
import cn.mj.sdk.util.ResourceUtil;

import fusion.mj.communal.primary.PolymerParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 权限请求
 */
public class PermissionFragment extends Fragment {

    /**
     * Distinct codes separate the system permission result from the return from the settings page.
     */
    private final int REQUEST_PERMISSION_CODE = 100;
    private final int REQUEST_SETTING_CODE = 101;
    PermissionListener permissionListener;
    /**
     * goSetting says whether a denial should offer the settings page; hasGoSetting becomes true
     * only once that page is actually launched, and onActivityResult acts only then.
     */
    boolean goSetting = false;
    boolean hasGoSetting = false;
    /**
     * Permissions not yet seen as granted; created lazily, and only ever added to or shrunk as
     * grants arrive.
     */
    private Set<String> pendingPermissions;

    PopupWindow mPopupWindow;

    public PermissionFragment() {
    }

    /**
     * 监听回调
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

    /**
     * 请求权限
     *
     * @param permissions      要申请的权限
     * @param goSetting       是否要去设置下权限
     * @param permissionListener
     */
    public final void requestPermissions(String[] permissions, boolean goSetting, PermissionListener permissionListener) {
        if (pendingPermissions == null) {
            pendingPermissions = new HashSet<>();
        }
        // Adds to whatever is still pending from earlier calls instead of replacing it.
        pendingPermissions.addAll(Arrays.asList(permissions));


        this.goSetting = goSetting;
        this.permissionListener = permissionListener;
        // For this one configured game id, denial is reported at once, with no popup and no system
        // request.
        if ("300037".equals(PolymerParams.getInstance().getGameId())) { //gameid 300037 屏蔽申请
            permissionListener.onPermissionDenied();
            return;
        }
        showAlert();

        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }

    /**
     * Landscape uses a popup 190dp wide at the start edge; portrait wraps its content at top
     * center. Both casts require getContext() to be an Activity.
     */
    private void showAlert() {
        mPopupWindow = new PopupWindow();
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPopupWindow.setWidth(DimensionUtil.dip2px(getContext(), 190));
            View view = View.inflate(getContext(), ResourceUtil.getResId(getContext(), "layout", "base_tip_permissions_l"), null);
            mPopupWindow.setContentView(view);

            mPopupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.START, 0, 0);
        } else {
            View view = View.inflate(getContext(), ResourceUtil.getResId(getContext(), "layout", "base_tip_permissions_p"), null);
            mPopupWindow.setContentView(view);
            mPopupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the settings page was opened from showTips and permissions are still
        // pending; both flags are cleared before the recheck.
        if (requestCode == REQUEST_SETTING_CODE) {
            if (pendingPermissions != null && pendingPermissions.size() > 0) {
                if (hasGoSetting) {//是允许去设置页
                    hasGoSetting = false;
                    goSetting = false;

                    FragmentActivity context = getActivity();
                    if (context != null) {
                        boolean allGranted = true;
                        for (String p : pendingPermissions) {
                            // Checks each still-pending permission for this process; a single
                            // denial makes the overall result denied.
                            if (context.checkPermission(p, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                                allGranted = false;
                            }
                        }
                        if (allGranted) {
                            if (permissionListener != null) {
                                permissionListener.onPermissionGranted();
                            }
                        } else {
                            if (permissionListener != null) {
                                permissionListener.onPermissionDenied();
                            }
                        }
                    } else {
                        // Without a host activity the grant cannot be checked, so it is reported
                        // as denied.
                        if (permissionListener != null) {
                            permissionListener.onPermissionDenied();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanatory popup is dismissed as soon as the system answers, whatever the result.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (requestCode == REQUEST_PERMISSION_CODE) {
            boolean allGranted = true;
            // Granted entries leave pendingPermissions, so the settings recheck covers only the ones
            // still denied. An empty grantResults leaves allGranted true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                } else {
                    if (pendingPermissions != null) {
                        pendingPermissions.remove(permissions[i]);
                    }
                }
            }
            if (allGranted) {
                if (permissionListener != null) {
                    permissionListener.onPermissionGranted();
                }
            } else {
                // On denial with goSetting, the listener is not called here; the outcome comes
                // later from the settings dialog or from onActivityResult.
                if (goSetting) {
                    FragmentActivity context = getActivity();
                    if (context != null) {
                        showTips(context);
                    }
                } else {
                    if (permissionListener != null) {
                        permissionListener.onPermissionDenied();
                    }
                }
            }
        }
    }

    /**
     * 提示用户前往应用设置页开启权限
     *
     * @param activity
     */
    private void showTips(Activity activity) {
        TipsWithOneActionDialog.getAndShow(activity
                , "已禁用权限，请手动授予"
                , "存储、设备信息权限已禁用，需前往设置开启,才能正常体验游戏，若有疑问，请联系客服QQ123456789"
                , "打开设置", new TipsWithOneActionDialog.ActionListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        // Opens the app details page only if some activity resolves the intent;
                        // otherwise it shows a toast and reports denial.
                        if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                            hasGoSetting = true;
                            startActivityForResult(intent, REQUEST_SETTING_CODE);
                        } else {
                            Toast.makeText(getContext(), "请打开应用设置授权存储、设备信息权限", Toast.LENGTH_SHORT).show();
                            if (permissionListener != null) {
                                permissionListener.onPermissionDenied();
                            }
                        }
                    }
                });
    }
}
