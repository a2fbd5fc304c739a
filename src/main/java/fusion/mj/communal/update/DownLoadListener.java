/*
 * Callbacks for one download, called from its worker thread: onStart, then repeated
 * onProgress(true), then onStop, onError, or onProgress(false) followed by onSuccess.
 */
package fusion.mj.communal.update;

import fusion.mj.communal.update.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 下载任务的回调，在下载线程中调用
 */
public interface DownLoadListener {

    void onStart(SQLDownLoadInfo downLoadInfo);

    void onProgress(SQLDownLoadInfo downLoadInfo, boolean isDownloading);

    void onStop(SQLDownLoadInfo downLoadInfo, boolean isStop);

    void onSuccess(SQLDownLoadInfo downLoadInfo);

    void onError(SQLDownLoadInfo downLoadInfo);
}
