/*
 * Shows one of four notice fragments, chosen by the intent's "type" extra: initial notice, slide
 * activity notice, web page or agreement text. On API 26 and 27, onCreate clears the requested
 * screen orientation through reflection before super.onCreate and restores the earlier value
 * afterwards. The static mListener is set only by startInitAnnouncementActivity, fired by
 * initFinish and cleared in onDestroy.
 */
package fusion.mj.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import fusion.mj.communal.bean.SlideBean;
import fusion.mj.communal.primary.listenercallbacks.PageFinishListener;
import fusion.mj.communal.ui.base.BaseActivity;
import fusion.mj.communal.ui.notice.ActiveNoticeFragment;
import fusion.mj.communal.ui.notice.CommonWebFragment;
import fusion.mj.communal.ui.notice.InitNoticeFragment;
import fusion.mj.communal.ui.notice.NoNameFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 展示公告
 */
public class NoticeActivity extends BaseActivity {

    /**
     * Static, so it is shared by every NoticeActivity and outlives the activity that started this
     * one.
     */
    static PageFinishListener mListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The default (false, 0) means nothing is restored on other versions or when reflection
        // fails.
        Pair<Boolean,Integer> result = new Pair<>(false,0);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            result = fixOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Log.i("FIX","onCreate fixOrientation when Oreo, result = " + result);
        }

        super.onCreate(savedInstanceState);

        // For example, with a landscape manifest (value 0), the call returns (true, 0), and
        // landscape is set back here once super.onCreate has run.
        if (result.first) {
            fixOrientation(result.second);
        }
    }

    /**
     * Reads Activity's private mActivityInfo field and swaps in the requested orientation. It
     * returns (true, previous value) so the caller can restore it. If any step throws, it returns
     * (false, 0) and the orientation stays as it was.
     */
    private Pair<Boolean,Integer> fixOrientation(int requestScreenOrientation) {
        try {
            Field activityInfoField = Activity.class.getDeclaredField("mActivityInfo");
            activityInfoField.setAccessible(true);
            ActivityInfo info = (ActivityInfo) activityInfoField.get(this);
            int previous = info.screenOrientation;
            info.screenOrientation = requestScreenOrientation;
            // Reached only on success; if an exception is thrown, the field stays accessible.
            activityInfoField.setAccessible(false);
            return Pair.create(true, previous);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Pair.create(false, 0);
    }


    @Override
    protected void processLogic() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing "type" extra defaults to 0, which shows the initial notice.
        int type = intent.getIntExtra("type", 0);
        int contentId = getContentId();

        switch (type) {
            case 0://初始公告
                String config = intent.getStringExtra("noticeCfg");
                String typeId = intent.getStringExtra("typeId");
                InitNoticeFragment fragment = InitNoticeFragment.build(config, typeId);
                getSupportFragmentManager().beginTransaction().replace(contentId, fragment).commit();
                break;
            case 1://活动公告
                // The slide list comes from the bundle built by startActiveAnnouncementActivity.
                Bundle bundle = intent.getExtras();
                ArrayList<SlideBean.Slideshow> list = bundle.getParcelableArrayList("slide");
                ActiveNoticeFragment activeNoticeFragment = ActiveNoticeFragment.build(list);
                getSupportFragmentManager().beginTransaction().replace(contentId, activeNoticeFragment).commit();
                break;
            case 2:
                String url = intent.getStringExtra("url");
                CommonWebFragment commonWebFragment = CommonWebFragment.build(url);
                getSupportFragmentManager().beginTransaction().replace(contentId, commonWebFragment).commit();
                break;
            case 3:
                String desc = intent.getStringExtra("desc");
                String title = intent.getStringExtra("title");
                String user_agreement = intent.getStringExtra("user_agreement");
                String privacy = intent.getStringExtra("privacy");
                // Defaults to 0 when the extra is absent.
                int isLogin = intent.getIntExtra("isLogin",0);
                NoNameFragment noNameFragment = NoNameFragment.build(desc,title,user_agreement,privacy,isLogin);
                getSupportFragmentManager().beginTransaction().replace(contentId, noNameFragment).commit();
                break;
            // An unknown type shows a toast and leaves the activity open with no fragment.
            default:
                Toast.makeText(this, "无法获知意图", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void getExtraParams() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference means initFinish does nothing after this point.
        mListener = null;
    }

    /**
     * 初始公告显示完毕
     */
    public void initFinish() {
        if (mListener != null) {
            mListener.pageFinish();
        }
    }

    /**
     * The listener is stored before the activity starts, so initFinish in the new instance can
     * reach it.
     */
    public static void startInitAnnouncementActivity(Activity activity, String config, String typeId, PageFinishListener listener) {
        mListener = listener;

        Intent intent = new Intent(activity, NoticeActivity.class);
        intent.putExtra("noticeCfg", config);
        intent.putExtra("typeId", typeId);
        intent.putExtra("type", 0);
        activity.startActivity(intent);
    }

    /**
     * This path sets no listener. "type" is added after putExtras, so both end up in the same
     * extras bundle.
     */
    public static void startActiveAnnouncementActivity(Activity activity, ArrayList<SlideBean.Slideshow> list) {
        Intent intent = new Intent(activity, NoticeActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("slide", list);
        intent.putExtras(bundle);
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }
}
