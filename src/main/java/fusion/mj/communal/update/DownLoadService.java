/*
 * Android service that owns one process-wide DownLoadManager in a static field, created lazily
 * from the SDK's context. Destroying the service pauses every task. It returns no binder, so it
 * can be started but not bound.
 */
package fusion.mj.communal.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import fusion.mj.means.proxy.FusionCommonSdk;

/**
 * 下载服务，持有下载管理器
 */
public class DownLoadService extends Service {

    private static DownLoadManager downLoadManager;

    /**
     * 可在服务启动之前调用，按需创建
     */
    public static synchronized DownLoadManager getDownLoadManager() {
        if (downLoadManager == null) {
            downLoadManager = new DownLoadManager(FusionCommonSdk.getInstance().getContext());
        }
        return downLoadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 服务停止时暂停所有任务，已下载部分保留，下次续传
        if (downLoadManager != null) {
            for (TaskInfo taskInfo : downLoadManager.getAllTask()) {
                downLoadManager.stopTask(taskInfo.getTaskID());
            }
        }
    }
}
