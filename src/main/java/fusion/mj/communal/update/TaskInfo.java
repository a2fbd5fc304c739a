/*
 * Mutable status of one task: its id, total size (-1 when unknown), bytes written so far, and
 * whether a worker is running. The download thread updates it, and startTask reads onDownloading
 * to decide whether to submit a run.
 */
package fusion.mj.communal.update;

/**
 * 下载任务的状态
 */
public class TaskInfo {
    private String taskID;
    private long fileSize;
    private long downFileSize;
    private boolean onDownloading;

    public TaskInfo(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownFileSize() {
        return downFileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public boolean isOnDownloading() {
        return onDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        this.onDownloading = onDownloading;
    }
}
