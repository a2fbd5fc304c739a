/*
 * Shows a centred slideshow of promotional images that arrive as parcelable Slideshow items. The
 * view tree is built in code. init then takes each image URL and either reuses a cached file named
 * by the MD5 of the URL or downloads the image with SmallFileDownLoader on a ThreadManager worker.
 * putItem decodes each file, shrunk to the pager size, and appends it to the adapter on the main
 * thread. Tapping an image opens an SDK activity resolved by class name or the system viewer for
 * its link, and the close button logs the tap and finishes the fragment.
 */
package fusion.mj.communal.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import fusion.mj.communal.bean.SlideBean;
import fusion.mj.communal.business.LoggerManager;
import fusion.mj.communal.ui.base.BaseFragment;
import fusion.mj.communal.ui.widget.CloseShape;
import fusion.mj.communal.utils.SmallFileDownLoader;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ThreadManager;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;
import java.util.ArrayList;

public class ActiveNoticeFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Bound to the main looper so download callbacks, which arrive on a worker thread, can hand
     * putItem back to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView img_close;
    /**
     * Created lazily by the first putItem, so the pager has no adapter until at least one image is
     * ready.
     */
    private SlibeViewPagerAdapter adapter;
    private LayoutInflater inflater;

    /**
     * Items are stored under "slide", the key init reads back, and they must really be
     * SlideBean.Slideshow objects for the list type in init to hold.
     */
    public static ActiveNoticeFragment build(ArrayList<? extends Parcelable> slideshowItems) {
        Bundle bundle = new Bundle();
        ActiveNoticeFragment fragment = new ActiveNoticeFragment();
        bundle.putParcelableArrayList("slide", slideshowItems);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = createView();
        // init must run after createView, because putItem reaches into viewPager, which createView
        // assigns.
        init();
        return view;
    }

    private View createView() {
        RelativeLayout layoutMain = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutMain.setLayoutParams(params);

        // The box is 600x360 dp in landscape, and in portrait the two sizes swap to 360x600 dp.
        int width = dp(600);
        int height = dp(360);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = dp(360);
            height = dp(600);
        }

        RelativeLayout rl_root = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rl_root.setLayoutParams(rlp);
        layoutMain.addView(rl_root);

        viewPager = new ViewPager(getActivity());
        RelativeLayout.LayoutParams rlp_vp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_root.addView(viewPager, rlp_vp);

        // The 30x30 dp close button is pinned to the top-right corner of the box with a 10 dp
        // inset, and it is drawn over the pager because it is added after it.
        img_close = new ImageView(getActivity());
        RelativeLayout.LayoutParams lp_img_close = new RelativeLayout.LayoutParams(
                dp(30),
                dp(30));
        lp_img_close.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp_img_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp_img_close.setMargins(0, dp(10), dp(10), 0);
        img_close.setBackground(buildCloseDrawable());
        img_close.setOnClickListener(this);
        rl_root.addView(img_close, lp_img_close);


        return layoutMain;
    }

    /**
     * The pressed entry must be added before the empty state set, because StateListDrawable picks
     * the first matching entry and an empty set matches every state.
     */
    public StateListDrawable buildCloseDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ShapeDrawable(new CloseShape(Color.GRAY, Color.WHITE)));
        drawable.addState(new int[]{}, new ShapeDrawable(new CloseShape(Color.BLACK, Color.WHITE)));
        return drawable;
    }

    private void init() {
        Bundle args = getArguments();
        // With no arguments there is nothing to show, so the fragment closes itself at once.
        if (args == null) {
            finishFragment();
            return;
        }

        ArrayList<SlideBean.Slideshow> slideshows = args.getParcelableArrayList("slide");
        // A null or empty list leaves the pager without an adapter, with only the close button
        // visible.
        if (slideshows != null && (!slideshows.isEmpty())) {
            int size = slideshows.size();
            for (int i = 0; i < size; i++) {
                SlideBean.Slideshow item = slideshows.get(i);
                loadImage(getActivity(), item);
            }
        }
    }

    /**
     * The same URL always maps to the same file under cacheDir/imgcache, so a finished download is
     * found again on later opens.
     */
    private File getFileByUrl(Context context, String url, String ext) {
        String filename = MD5Provider.md5string(url) + "." + ext;
        File dir = new File(context.getCacheDir(), "imgcache");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, filename);
    }

    private void loadImage(final Activity context, final SlideBean.Slideshow slideshow) {
        final String url = slideshow.getImg_url();
        if (TextUtils.isEmpty(url)) return;
        String ext = url.substring(Math.max(url.lastIndexOf("."), url.lastIndexOf("/")) + 1, url.length());
        final File imgFile = getFileByUrl(context, url, ext);
        // An image cached by an earlier run is shown at once, without network access.
        if (imgFile.exists()) {
            putItem(slideshow, imgFile.getAbsolutePath());
            return;
        }
        // The download goes to a separate temporary name and is renamed only on completion, so a
        // partial file is never mistaken for a cached image. A leftover temp file from an
        // interrupted run is removed first.
        final File tmpFile = getFileByUrl(context, url, "tmpl");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        SmallFileDownLoader task = new SmallFileDownLoader(url, tmpFile.getAbsolutePath(), new SmallFileDownLoader.DownLoadListener() {
            @Override
            public void progress(int percent) {
                if (percent == 100) {
                    FLogger.d("progress:" + percent);
                }
            }

            @Override
            public void onComplete() {
                // The rename happens before the detach check, so the image stays cached for the
                // next open even if this fragment is gone.
                tmpFile.renameTo(imgFile);
                if (isDetached()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        putItem(slideshow, imgFile.getAbsolutePath());
                    }
                });
            }

            @Override
            public void onFailure() {
                tmpFile.delete();
            }
        });
        ThreadManager.getInstance().execute(task);
    }

    void putItem(final SlideBean.Slideshow slideshow, String imagePath) {
        // Posted callbacks can arrive after the fragment has left its activity or while it is
        // being removed, and then the image is dropped.
        if (getActivity() == null) return;
        if (isRemoving()) return;
        if (adapter == null) {
            adapter = new SlibeViewPagerAdapter();
            viewPager.setAdapter(adapter);
        }
        // read only the image size first
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // The pager size is the downsampling target. It is 0 before the first layout pass, and
        // then computeScale returns 1 and the image is decoded at full size.
        int imgW = viewPager.getWidth();
        int imgH = viewPager.getHeight();
        options.inDither = false;
        options.inPreferredConfig = null;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        // The bounds read by the first decode feed computeScale. The second decode, with
        // inJustDecodeBounds off, loads the pixels at that sample size.
        options.inSampleSize = computeScale(options, imgW, imgH);
        Bitmap bitmapLarge = BitmapFactory.decodeFile(imagePath, options);

        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmapLarge);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerManager.get().log("1", "1.4", "宣传图点击");
                String url = slideshow.getUrl();
                // Open type 0 starts an in-SDK activity whose class depends on
                // FusionCommonSdk.getKey() and passes the link as "bundle_url" when it has one.
                // Any other type hands the link to whatever app handles ACTION_VIEW.
                if (slideshow.getOpen_type() == 0) {
                    try {
                        String actClassName = "cn.mj.sdk.ui.ActicitySide";
                        if ("naf".equals(FusionCommonSdk.getKey())) {
                            actClassName = "cn.qianxi.sdk.ui.ActicitySide";
                        } else if ("xy".equals(FusionCommonSdk.getKey())) {
                            actClassName = "cn.xiangyoucc.sdk.ui.ActivitySide";
                        } else if ("hy".equals(FusionCommonSdk.getKey())) {
                            actClassName = "cn.huanyu.sdk.ui.UserCenterActivity";
                        }

                        // If the chosen class is not in the build, the ClassNotFoundException is
                        // caught and the tap does nothing beyond printing the trace.
                        Class activityClass = Class.forName(actClassName);
                        Intent intent = new Intent(getActivity(), activityClass);
                        if (!TextUtils.isEmpty(url))
                            intent.putExtra("bundle_url", url);
                        getActivity().startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Any exception from starting the viewer, such as no app handling the link, is
                    // ignored.
                    try {
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        adapter.put(imageView, imagePath);
    }

    /**
     * When the image exceeds the target in either dimension, both ratios are rounded and the
     * smaller one is kept. For example, 1920x1080 into 600x360 gives round(3.2)=3 and
     * round(3.0)=3, so scale 3, while 1200x300 into 600x360 gives 2 and round(0.83)=1, so scale 1.
     */
    private int computeScale(BitmapFactory.Options options, int imgW, int imgH) {

        int scale = 1;
        if (imgW == 0 || imgH == 0) return scale;

        int realW = options.outWidth;
        int realH = options.outHeight;

        if (realW > imgW || realH > imgH) {

            int sW = Math.round(realW * 1f / imgW);
            int sH = Math.round(realH * 1f / imgH);
            scale = sW < sH ? sW : sH;
        }
        return scale;
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        img_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is routed here, because image taps have their own listeners.
        if (v == img_close) {
            LoggerManager.get().log("1", "1.5", "宣传图关闭");
            finishFragment();
        }
    }

    @Override
    public boolean onBackPressed() {

        // Returning true consumes the back press, so the slideshow can be dismissed only with the
        // close button.
        return true;
    }
}
