/*
 * After login, posts the user id to the "user/after_login" endpoint. When the reply carries a
 * slideshow and a time slice, it waits out that slice on a main-thread handler and then opens an
 * announcement screen with the slideshow. The wait is split into steps of at most one minute by
 * re-posting the same ActiveAction, whose surplus field counts the milliseconds still to wait. If
 * there is no current activity at any step, the chain ends without showing anything.
 */
package fusion.mj.communal.primary;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import fusion.mj.communal.bean.SlideBean;
import fusion.mj.communal.common.ActivityMgr;
import fusion.mj.communal.element.NoticeActivity;
import fusion.mj.communal.net.http.ResponseErrorListener;
import fusion.mj.communal.net.http.ResponseListener;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.urlRequest.PolymerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("ALL")
class AfterLogin {

    /**
     * Message code shared by the first post in doAction and the re-posts in activeShow; the
     * handler acts on no other value.
     */
    private final static int TYPE_ACTIVE_SHOW = 105;

    private String user_id;
    private String channelName;
    private String channelVersion;
    public AfterLogin(String user_id, String channelName, String channelVersion) {
        this.user_id = user_id;
        this.channelName = channelName;
        this.channelVersion = channelVersion;
    }
    /**
     * A reply that is null, has a non-zero code, lacks a slideshow or has an empty time slice is
     * dropped, and so is any request error, so nothing is scheduled.
     */
    void doAction() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);

        String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "user", "after_login");
        PolymerApiUtil.asyncPostNafCommonApi(
                channelName, channelVersion, url, params, new ResponseListener<SlideBean>() {
                    @Override
                    public void onResponse(SlideBean result) {

                        if (result == null) {
                            return;
                        }

                        if (result.getCode() != 0) {
                            return;
                        }

                        if (result.getSlideshow() == null) {
                            return;
                        }

                        if (TextUtils.isEmpty(result.getTime_slice())) {
                            return;
                        }

                        Message message = handler.obtainMessage();
                        message.what = TYPE_ACTIVE_SHOW;
                        // time_slice is in seconds, so "150" gives 150000 ms, used as both the
                        // total and the remaining wait.
                        int time = Integer.parseInt(result.getTime_slice()) * 1000;
                        message.obj = new ActiveAction(result, time, time);
                        handler.sendMessageDelayed(message, 500);

                    }
                }, new ResponseErrorListener() {
                    @Override
                    public void onErrorResponse(Exception exception) {

                    }
                }
        );
    }

    /**
     * Bound to the main looper, so activeShow and the activity start inside it run on the UI
     * thread, whatever thread delivers the network reply. Returning true marks every message as
     * handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == TYPE_ACTIVE_SHOW) {
                activeShow((ActiveAction) msg.obj);
            }

            return true;
        }
    });

    private void activeShow(ActiveAction action) {

        // This is checked on every step, so losing the last activity partway through the wait
        // stops the chain and nothing is re-posted.
        if (ActivityMgr.INST.getLastActivity() == null) {
            return;
        }

        // Example with 150000 ms: after the first 500 ms, surplus drops to 90000 and a re-post
        // follows in 60000 ms. Next it drops to 30000 with another 60000 ms wait, then a final
        // 30000 ms wait sets it to 0. The call after that shows the screen, about 150.5 s after
        // the reply.
        if (action.surplus > 0) {
            Message message = handler.obtainMessage();
            message.what = TYPE_ACTIVE_SHOW;

            if (action.surplus > 60000) {
                action.surplus = action.surplus - 60000;
                message.obj = action;
                handler.sendMessageDelayed(message, 60000);
            } else {
                int delay = action.surplus;
                action.surplus = 0;
                message.obj = action;
                handler.sendMessageDelayed(message, delay);
            }
            return;
        }

        SlideBean slideBean = action.slideBean;
        if (slideBean.getSlideshow() == null) {
            return;
        }

        // The announcement screen takes a list, so the single slideshow is wrapped in a
        // one-element list.
        ArrayList<SlideBean.Slideshow> slideshowList = new ArrayList<>(1);
        slideshowList.add(slideBean.getSlideshow());
        NoticeActivity.startActiveAnnouncementActivity(ActivityMgr.INST.getLastActivity(), slideshowList);
    }

    static class ActiveAction {

        private SlideBean slideBean;
        private int allSlice;
        /**
         * allSlice keeps the initial total, while surplus is what activeShow still has to wait and
         * is reduced in place on each step.
         */
        private int surplus;

        ActiveAction(SlideBean slideBean, int allSlice, int surplus) {
            this.slideBean = slideBean;
            this.allSlice = allSlice;
            this.surplus = surplus;
        }
    }

}
