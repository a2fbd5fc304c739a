/*
 * Object passed to DownLoadListener callbacks: task id, the final file's absolute path (the same
 * even while data is still in the .tmp file), total size (-1 when unknown), and bytes downloaded.
 * DownLoadManager updates this same object throughout a run.
 */
package fusion.mj.communal.update.dbcontrol.bean;

/**
 * 回调给监听者的下载信息
 */
public class SQLDownLoadInfo {
    private String taskID;
    private String filePath;
    private long fileSize;
    private long downloadSize;

    public SQLDownLoadInfo(String taskID, String filePath) {
        this.taskID = taskID;
        this.filePath = filePath;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }
}
