/*
 * Shows a non-cancellable update dialog and either hands the APK link to a browser or downloads
 * the APK through the shared DownLoadManager, then starts its install. Button callbacks from
 * DownLoadApkView drive goDownload, pause, continue and install, while a DownloadManagerListener
 * turns download events into messages for statusHandler, which updates the view and shows toasts
 * on the main thread. isLoading and isNetworkAvailable are shared by the button callbacks, the
 * handler and _onNetworkStatus, so a dropped connection can stop a running download and a later
 * Wi-Fi connection can resume it. The dialog must be attached to a window to receive network
 * events, and the download service is started in onCreate before any download begins.
 */
package fusion.mj.communal.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import fusion.mj.communal.net.check.NetSubscribe;
import fusion.mj.communal.net.check.NetType;
import fusion.mj.communal.net.check.NetWorkManager;
import fusion.mj.communal.primary.PolymerParams;
import fusion.mj.communal.update.DownLoadListener;
import fusion.mj.communal.update.DownLoadManager;
import fusion.mj.communal.update.DownLoadService;
import fusion.mj.communal.update.TaskInfo;
import fusion.mj.communal.update.dbcontrol.bean.SQLDownLoadInfo;
import fusion.mj.communal.utils.various.AppPermissionUtil;
import fusion.mj.communal.utils.various.CommonUtil;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ResUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallApkDialog extends Dialog implements DownLoadApkView.Listener{
	
	private String url;
	private String apkFileName="gameupdate.apk";
	private String content;
	/**
	 * Compared as a string: exactly "1" sends the link to a browser, and any other value,
	 * including null, downloads inside the app.
	 */
	private String type; // 类型 1浏览器下载，其他自动安装
	private String version;
    private Context mContext;
    DownLoadApkView updateView;


    private final int START_DOWNLOAD = 1000;
	private final int PROGRESS = 1001;
	private final int DOWNLOAD_ERR = 1002;
	private final int COMPLETE = 1003;
	private final int ACTION_LOADING = 1004;
	private final int ACTION_STOP =1005;
	private final int ACTION_MSG = 1006;


    private DownLoadManager downLoadManager;
    private DownloadManagerListener downloadManagerListener;
    /**
     * Filled in onCreate, so it is null until the dialog has been created.
     */
    private String taskId; // 任务id等同于游戏id
    /**
     * Total size from the latest onProgress event; it stays 0 until the first event arrives.
     */
    private long fileLength;

    private SQLDownLoadInfo downLoadInfo;
    private boolean isLoading;


    private int tryInstallTimes = 0;
    private boolean isNetworkAvailable = true;



    private InstallApkDialog(Context context) {
        super(context, ResUtils.getInstance().getStyleResIDByName("updata_dialog"));
    }
    
    
    /**
     * Reads link, type, content and game_version from the JSON, defaulting type to "1" and version
     * to "1"; for example version "2.3" gives the file name "2.3gameupdate.apk". If parsing
     * throws, url stays null and the name keeps no version prefix.
     */
    public InstallApkDialog(Context context,String json) {
        this(context);
        this.mContext = context;

        try {
            JSONObject jsonObject = new JSONObject(json);

            url = jsonObject.optString("link","");
            type = jsonObject.optString("type","1");
            content = jsonObject.optString("content","");
            version = jsonObject.optString("game_version","1");

            apkFileName = version +apkFileName;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


	public InstallApkDialog(Context context, String content, String version, String url, String type) {
        this(context);
        this.mContext = context;

		this.content = content;
		this.version = version;
		this.url = url;
		this.type = type;

        // Prefixes the version so downloads of different versions use different file names, for
        // example "5" gives "5gameupdate.apk".
        apkFileName = version+apkFileName;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateView = new DownLoadApkView(mContext);
        setContentView(updateView.getView());

        // Starts the service that goDownload later asks for its static DownLoadManager.
        mContext.startService(new Intent(mContext, DownLoadService.class));
        setCancelable(false);

        if(TextUtils.isEmpty(url)) this.dismiss();
        initView();

        taskId = PolymerParams.getInstance().getGameId(); // 任务id等同于游戏id

    }

    @Override
    public void onDownloadPause() {
        if(downLoadManager!=null){
            isLoading = false;
            downLoadManager.stopTask(taskId);
        }
    }

    @Override
    public void onDownloadStart() {
        goDownload();
    }

    @Override
    public void onDownloadFailed() {
        // Stops and then deletes the task, so the next start begins again from zero instead of
        // resuming.
        if(downLoadManager!=null){
            isLoading = false;
            downLoadManager.stopTask(taskId);
            downLoadManager.deleteTask(taskId);
        }
    }

    @Override
    public void onDownloadContinue() {
        if(!isNetworkAvailable){
            updateView.loadingStop();

            statusHandler.removeMessages(ACTION_MSG);
            Message msg = Message.obtain();
            msg.what = ACTION_MSG;
            msg.obj = "往前无网络，请检查网络后再试";
            statusHandler.sendMessageDelayed(msg,100);

            return;
        }
        isLoading = true;
        // Before the first download there is no manager or task yet, so the full setup path is
        // taken.
        if(downLoadManager==null){
            goDownload();
        }else {
            downLoadManager.startTask(taskId);
        }
    }

    @Override
    public void onDownloadClose() {
        Intent intent = new Intent();
        intent.setAction("cn.game.sdk.exit");
        getContext().sendBroadcast(intent);
    }

    @Override
    public void installApk() {
        if (downLoadManager == null) return;
        String downloadFilePath = downLoadManager.downloadFile(taskId, apkFileName);

        File downFile = new File(downloadFilePath);

        if (downFile.exists()) {
            installApk(downloadFilePath);
        } else {
            TaskInfo taskInfo = downLoadManager.getTaskInfo(taskId);
            if (taskInfo == null) return;
            long downFileSize = taskInfo.getDownFileSize();
            if (downFile.length() != downFileSize) {
                Toast.makeText(mContext, "下载文件异常...", Toast.LENGTH_SHORT).show();
                downLoadManager.deleteTask(taskId);
                downFile.deleteOnExit();

                return;
            }
            installApk(downloadFilePath);
        }
    }
    /**
     * The first two calls install directly. From the third call on Android 8.0 and later, the
     * app's permission to install packages is checked first; without it, a prompt opens the
     * settings screen and this call installs nothing. The counter is never reset within this
     * class.
     */
    void installApk(String apkFilePath){
        if(tryInstallTimes<2){
            tryInstallTimes +=1;

            CommonUtil.installNormal(mContext, apkFilePath);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 判读兼容8.0 是否有安装权限
                if (!CommonUtil.isHasInstallPermissionWithO(mContext)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("安装提示");
                    builder.setMessage("安装需要授权当前游戏安装应用的权限，请授权成功后再次点击安装！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //开启设置安装权限界面
                            CommonUtil.startInstallPermissionSettingActivity(mContext);
                        }
                    });
                    builder.show();


                    return;
                }
            }

            CommonUtil.installNormal(mContext, apkFilePath);
        }
    }




    public void initView(){
        updateView.initParams("发现新版本",content, this);
    }
 

    
	/**
	 * Bound to the main looper because download callbacks can arrive on other threads, and every
	 * view update and toast is routed through here.
	 */
	Handler statusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			 if (msg.what == START_DOWNLOAD) {
                 // fileLength may still be 0 here because no progress event has been seen yet.
                 updateView.setProgress(0, fileLength);
             } else if (msg.what == PROGRESS) {
                 // The object is the Long from onProgress; it goes through toString and is parsed
                 // back to a long.
                 String progress = msg.obj.toString();

                 updateView.setProgress(Long.valueOf(progress), fileLength);
			} else if (msg.what == DOWNLOAD_ERR) {
                isLoading = false;
                updateView.loadingStop();
			} else if (msg.what == COMPLETE) {
                isLoading = false;

                updateView.setProgress(fileLength, fileLength);

                String filePath = msg.obj.toString();

                // Installs straight from the completion event, bypassing installApk(String) and
                // its attempt counter.
                CommonUtil.installNormal(mContext,filePath);
			}else if(msg.what == ACTION_LOADING){
			    if(updateView!=null) updateView.loadingContinue();
             }else if(msg.what==ACTION_STOP){
                 isLoading = false;
                 updateView.loadingStop();
             }else if(msg.what==ACTION_MSG){
			     if(getContext() !=null){
                     Toast.makeText(getContext(),String.valueOf(msg.obj),Toast.LENGTH_SHORT).show();
                 }
             }
		}
	};
    
    /**
     * Gets the manager lazily and attaches a fresh listener on every call, then requests storage
     * permissions. If they are granted and type is not "1", it resumes, starts or checks the task.
     * If they are denied, or type is "1", it opens the link in a browser.
     */
    void goDownload(){


        if (downLoadManager == null) {
            downLoadManager = DownLoadService.getDownLoadManager();
        }
        downLoadManager.setSupportBreakpoint(true); // 设置支持断点下载
        downloadManagerListener = new DownloadManagerListener();

        FLogger.d(TAG,"mDownloadBtn ==");
        AppPermissionUtil.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new AppPermissionUtil.OnPermissionListener() {
            @Override
	        public void onPermissionGranted() {
	           if(!"1".equals(type)){
	        	   isLoading = true;
                    // Queried before addTask, so an empty result means this task had no earlier
                    // download file.
                    String downloadFile = downLoadManager.downloadFile(taskId, apkFileName);
                    int status = downLoadManager.addTask(taskId, url, apkFileName);
                    if(TextUtils.isEmpty(downloadFile)){
                        FLogger.d(TAG,"status ==" + status);

                        // 先去查询 老任务是否在运行，如果在运行直接赋予listener即可 反之 亦要重新启动
                        if(status != 1){
                            downLoadManager.startTask(taskId);
                        }
                        downLoadManager.setSingleTaskListener(taskId,downloadManagerListener);
                    }else{ // 下载过优先检测文件
                        File file = new File(downloadFile);

                        if(file.exists()){
                            // 拿去完成做处理
                            isLoading = false;
                            // A file that is already present is shown as fully downloaded, with
                            // its own length as both the progress and the total, and it is not
                            // downloaded again.
                            updateView.setProgress(file.length(),file.length());
                        }else{ // 不在
                            downLoadManager.deleteTask(taskId); // 重新下载
                            downLoadManager.startTask(taskId);
                        }
                        downLoadManager.setSingleTaskListener(taskId,downloadManagerListener);
                    }
              }else{
            	  CommonUtil.useBrowserDownApk(mContext,url);
              }
	        }
	        
	        @Override
	        public void onPermissionDenied() {
	        	CommonUtil.useBrowserDownApk(mContext,url);
	        }
	    });
    }

    /**
     * Receives download events, which may come off the main thread, and forwards them as messages
     * to statusHandler. Only events whose task ID matches a task in the manager's list produce a
     * message.
     */
    private class DownloadManagerListener implements DownLoadListener {

        @Override
        public void onStart(SQLDownLoadInfo downloadInfo) {
        	FLogger.d(TAG,"onStart===");
            // 开始下载发消息
            Message msg = statusHandler.obtainMessage();
            msg.what = START_DOWNLOAD;
            msg.obj = "onStartDownload";
            statusHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(SQLDownLoadInfo downloadInfo, boolean isDownloading) {
            FLogger.d(TAG,"onProgress===");
            List<TaskInfo> taskInfoAllList = downLoadManager.getAllTask();
            for (TaskInfo taskInfo : taskInfoAllList) {
                if (taskInfo.getTaskID().equals(downloadInfo.getTaskID())) {
                    // Copies the event's sizes into the manager's TaskInfo, so installApk() can
                    // later compare the recorded size with the file length.
                    taskInfo.setDownFileSize(downloadInfo.getDownloadSize());
                    taskInfo.setFileSize(downloadInfo.getFileSize());
                    // 发消息回去进度
                    fileLength = downloadInfo.getFileSize();
                    
                    Message msg = statusHandler.obtainMessage();
                    msg.what = PROGRESS;
                    msg.obj = downloadInfo.getDownloadSize();
                    statusHandler.sendMessage(msg);

                    break;
                }
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo downloadInfo, boolean isStop) {
            FLogger.d(TAG,"onStop:" + downloadInfo.getTaskID());
        }

        @Override
        public void onSuccess(SQLDownLoadInfo downloadInfo) {
        	FLogger.d(TAG,"onSuccess===");
        	// Stored here but not read anywhere in this class.
        	downLoadInfo = downloadInfo;
            List<TaskInfo> taskInfoAllList = downLoadManager.getAllTask();
            for (TaskInfo taskInfo : taskInfoAllList) {
                if (taskInfo.getTaskID().equals(downloadInfo.getTaskID())) {
                	// 游戏下载完成
					Message msg = statusHandler.obtainMessage();
					msg.what = COMPLETE;
					msg.obj = downloadInfo.getFilePath();
					statusHandler.sendMessage(msg);

					break;
                }
            }
        }

        @Override
        public void onError(SQLDownLoadInfo downloadInfo) {
        	FLogger.d(TAG,"onError===");
            List<TaskInfo> taskInfoAllList = downLoadManager.getAllTask();
            for (TaskInfo taskInfo : taskInfoAllList) {
                if (taskInfo.getTaskID().equals(downloadInfo.getTaskID())) {
                    taskInfo.setOnDownloading(false);
                    // 发送下载异常，取消进度，更新下载、继续
                    Message msg0 = statusHandler.obtainMessage();
					msg0.what = DOWNLOAD_ERR;
					msg0.obj = "onDownloadErr";
					statusHandler.sendMessage(msg0);

                    Message msg1 = statusHandler.obtainMessage();
                    msg1.what = ACTION_MSG;
                    msg1.obj = "下载异常，请检查网络";
                    statusHandler.sendMessageDelayed(msg1,100);

                    break;
                }
            }
        }
    }


    private static final String TAG = "f_sdk";


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FLogger.d(TAG,"onAttachedToWindow ======");
        // Registration is needed for _onNetworkStatus to receive network changes;
        // onDetachedFromWindow undoes it so no events arrive after the dialog is gone.
        NetWorkManager.getDefault().registerObserver(this);
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FLogger.d(TAG,"onDetachedFromWindow ======");
        NetWorkManager.getDefault().unRegisterObserver(this);

    }


    /**
     * Called with each new network type. NONE matters only during a download: the UI stops at once
     * and a toast follows 2 s later. MOBILE marks the network usable and warns about data use
     * without resuming. WIFI sends ACTION_LOADING only when the network was previously marked
     * unavailable.
     */
    @NetSubscribe(netType = NetType.AUTO)
    public void _onNetworkStatus(NetType netType){
        switch (netType){
            case NONE:
                if(isLoading){
                    isNetworkAvailable = false;

                    statusHandler.removeMessages(ACTION_MSG);
                    Message msg1 = Message.obtain();
                    msg1.what = ACTION_MSG;
                    msg1.obj = "当前无网络，请连接网络后再试";
                    statusHandler.sendMessageDelayed(msg1,2000);


                    statusHandler.sendEmptyMessage(ACTION_STOP);
                }
                break;
            case MOBILE:
                isNetworkAvailable = true;

                statusHandler.removeMessages(ACTION_MSG);
                Message msg3 = Message.obtain();
                msg3.what = ACTION_MSG;
                msg3.obj = "当前不是wifi环境，请注意流量消耗";
                statusHandler.sendMessageDelayed(msg3,2000);

                break;
            case WIFI:
                // 只续传因断网而停下的下载
                if(!isNetworkAvailable) statusHandler.sendEmptyMessage(ACTION_LOADING);
                isNetworkAvailable = true;

                break;
            default:
                break;
        }
    }





}
