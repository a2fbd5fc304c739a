/*
 * Builds a software-update dialog in code and drives it through a download state machine. addItems
 * lays out a header with a title and close icon, a middle column with the message, and a text
 * button; initParams fills in the texts and sets the Listener. Each button click moves loadingType
 * from BEFORE_LOAD to LOADING, switches between LOADING and LOADING_STOP, or, in FINISH, asks the
 * listener to install. The downloader reports byte counts through setProgress, which updates the
 * bar and labels and switches to FINISH once the loaded size equals the total.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fusion.mj.communal.ui.base.BaseLinearLayoutView;
import fusion.mj.communal.utils.various.FLogger;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Update dialog whose single button steps through BEFORE_LOAD, LOADING, LOADING_STOP and FINISH.
 * The close icon calls onDownloadClose in any state.
 */
public class DownLoadApkView extends BaseLinearLayoutView implements View.OnClickListener {
    interface Listener{
        void onDownloadStart();
        void onDownloadPause();
        void onDownloadContinue();
        void onDownloadFailed();
        void onDownloadClose();
        void installApk();
    }

    private TextView titleView;
    private ImageView closeImg;
    private LinearLayout middleView;
    private TextView messageView;

    private TextView buttonTextView;
    private TextView infoTV;
    private TextView percentageTV;
    private ProgressBar progressBar;

    /**
     * Starts at BEFORE_LOAD; loadingStart and loadingContinue set LOADING, loadingStop sets
     * LOADING_STOP, and setProgress sets FINISH.
     */
    private int loadingType = BEFORE_LOAD;
    private static final int BEFORE_LOAD = -1;
    private static final int LOADING = 1;
    private static final int LOADING_STOP = 2;
    private static final int FINISH = 3;

    private int rateOfProgress = 0;


    /**
     * Null until initParams sets it; every call through it checks for null first.
     */
    Listener mListener;


    public DownLoadApkView(Context context) {
        super(context);
    }

    /**
     * The header and the middle view take ids from getNewId so that later views can be placed
     * BELOW them.
     */
    @Override
    protected void addItems() {
        RelativeLayout rlayout=new RelativeLayout(getContext());
        rlayout.setId(getNewId());

        RelativeLayout.LayoutParams rparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,dp(26));

        titleView=new TextView(getContext());
        titleView.setText("发现新版本");
        titleView.setTextSize(dp(6));
        titleView.setTextColor(Color.BLACK);
        RelativeLayout.LayoutParams tParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlayout.addView(titleView,tParams);

        closeImg=new ImageView(getContext());
        closeImg.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeImg.setOnClickListener(this);
        RelativeLayout.LayoutParams iParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        iParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlayout.addView(closeImg,iParams);

        getView().addView(rlayout,rparams);

        middleView=new LinearLayout(getContext());
        middleView.setOrientation(LinearLayout.VERTICAL);
        middleView.setId(getNewId());
        RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,dp(100));
        mParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mParams.setMargins(dp(2),dp(10),dp(2),dp(10));

        messageView=new TextView(getContext());
        messageView.setId(getNewId());
        messageView.setText("检测到新版本");
        messageView.setTextSize(dp(6));
        messageView.setTextColor(Color.BLACK);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        RelativeLayout.LayoutParams tvParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(dp(2),dp(2),dp(2),dp(2));
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        middleView.addView(messageView,tvParams);

        // The middle view sits below the header by the header's id, and the button below the
        // middle view in the same way.
        mParams.addRule(RelativeLayout.BELOW,rlayout.getId());
        getView().addView(middleView,mParams);

        buttonTextView=new TextView(getContext());
        buttonInit(buttonTextView);
        buttonTextView.setTextColor(Color.GREEN);
        buttonTextView.setText("立即更新");
        buttonTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams bParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        bParams.topMargin=dp(10);
        bParams.addRule(RelativeLayout.BELOW,middleView.getId());
        getView().addView(buttonTextView,bParams);
    }

    private void buttonInit(TextView buttonTextView){
        buttonTextView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The current state picks the action, and each action updates loadingType so the next
        // click takes the next step.
        if(view==buttonTextView){
            switch (loadingType){
                case BEFORE_LOAD:
                    loadingStart();
                    return;
                case LOADING:
                    loadingStop();
                    return;
                case LOADING_STOP:
                    loadingContinue();
                    return;
                case FINISH:
                    askInstallApk();
                    return;
            }

        }else if (view==closeImg){
            if(mListener!=null){
                mListener.onDownloadClose();
            }
        }
    }

    private void askInstallApk() {
        if (mListener!=null){
            mListener.installApk();
        }
    }

    /**
     * Inserts the status text, progress bar and percentage label at positions 0, 1 and 2 of the
     * middle column, above the message, reusing any views already created. It then notifies the
     * listener.
     */
    public void loadingStart(){
        buttonTextView.setText("暂停下载");
        buttonTextView.setTextColor(Color.BLUE);
        buttonTextView.setTextSize(dp(5));
        loadingType=LOADING;
        if (infoTV==null){
            infoTV=new TextView(getContext());
        }
        infoTV.setText(" 正在下载新版本 ：");
        infoTV.setTextSize(dp(4));
        infoTV.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams iParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        middleView.addView(infoTV,0,iParams);

        if(progressBar==null){
            progressBar=new ProgressBar(getContext(),null, android.R.attr.progressBarStyleHorizontal);
        }
        // The bar runs from 0 to 100, matching the whole percentage that setProgress passes as
        // (int)(ratio*100).
        progressBar.setMax(100);
        LinearLayout.LayoutParams ppParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp(4));
        middleView.addView(progressBar,1,ppParams);

        if (percentageTV==null){
            percentageTV=new TextView(getContext());
        }
        percentageTV.setTextColor(Color.GRAY);
        percentageTV.setTextSize(dp(4));
        LinearLayout.LayoutParams pParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        middleView.addView(percentageTV,2,pParams);
        if(mListener!=null){
            mListener.onDownloadStart();
        }

    }

    /**
     * Only the state and button change; the progress views stay, and setProgress ignores updates
     * while paused.
     */
    public void loadingStop(){
        buttonTextView.setTextColor(Color.RED);
        buttonTextView.setText("继续下载");
        loadingType=LOADING_STOP;
        if(mListener!=null){
            mListener.onDownloadPause();
        }

    }

    public void loadingContinue(){
        buttonTextView.setTextColor(Color.BLUE);
        loadingType=LOADING;
        buttonTextView.setText("暂停下载");
        if(mListener!=null){
            mListener.onDownloadContinue();
        }
    }

    /**
     * titleView and messageView must already exist, so this runs after addItems has built the
     * layout. A null or empty title or message keeps the default text, while the listener is
     * replaced in every case, including by null.
     */
    public void initParams(String title, String message, Listener listener) {
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
        mListener=listener;
    }



    /**
     * Returns at once when both sizes are zero, when loadingStart has not yet created the bar, or
     * while paused or finished, so late reports can't move a stopped bar or undo FINISH.
     */
    public void setProgress(long loadedSize, long totalSize) {
        if(totalSize==loadedSize && totalSize==0L){
            return;
        }
        if (progressBar!=null){
            if(loadingType==LOADING_STOP||loadingType==FINISH){
                return;
            }else {
                // Converts bytes to megabytes rounded to two decimals, and the ratio is taken from
                // these rounded values. For example, 5,767,168 of 10,485,760 bytes gives 5.5 and
                // 10.0, so ratio is 0.55.
                float loadedSizeMB = (float) (Math.round((double) loadedSize / 1024 / 1024 * 100) / 100.0);
                float totalSizeMB = (float) (Math.round((double) totalSize / 1024/1024 * 100) / 100.0);
                float ratio = loadedSizeMB / totalSizeMB;
                FLogger.d("f_sdk","loadedSize=="+loadedSizeMB+",totalSize=="+totalSizeMB+",percent=="+ratio);
                DecimalFormat df = new DecimalFormat("0.0");
                String percentString = df.format(ratio * 100);
                if (percentageTV != null) {
                    percentageTV.setText(percentString + "%");
                }
                if (infoTV != null) {
                    infoTV.setText(loadedSizeMB + "M/" + totalSizeMB + "M");
                }
                // This replaces the one-decimal text set above, so the label shows two decimals,
                // for example 已经下载：55.00 % for a ratio of 0.55.
                percentageTV.setText(String.format(Locale.CHINA,"已经下载：%.2f %%",ratio*100));
                // Completion compares raw byte counts, not the rounded megabytes. For example,
                // 10,485,759 of 10,485,760 bytes rounds to 10.0 of 10.0 and shows 100%, yet the
                // state stays LOADING.
                if (loadedSize == totalSize) {
                    loadingType = FINISH;
                }
                if (loadingType == FINISH){
                    buttonTextView.setTextColor(Color.RED);
                    buttonTextView.setText("安  装");
                }
                if (progressBar!=null){
                    // Truncates to int, so a ratio of 0.55 sets the bar to 55.
                    progressBar.setProgress((int) (ratio * 100));
                }
            }
        }
    }
}
