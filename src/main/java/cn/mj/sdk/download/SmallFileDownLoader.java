/*
 * Thin subclass that passes the url, the absolute save path and the listener unchanged to the
 * communal downloader, so all download behaviour is inherited.
 */
package cn.mj.sdk.download;

/**
 * 小文件下载 (one implementation: fusion.mj.communal.utils.SmallFileDownLoader; the listener is its
 * DownLoadListener, reached here as SmallFileDownLoader.DownLoadListener)
 */
public class SmallFileDownLoader extends fusion.mj.communal.utils.SmallFileDownLoader {

    public SmallFileDownLoader(String url, String absSavePath, DownLoadListener listener) {
        super(url, absSavePath, listener);
    }
}
