/*
 * Serves repeat requests from a gzip-compressed JSON file in the app's external cache directory,
 * keyed by the MD5 of the base URL. doNext lets a request whose Cache-Control header lacks
 * "no-catch" pass straight through. Otherwise checkParams loads the file into fileSaveJson and
 * looks for an entry whose stored parameter hash matches and whose expiry has not passed. On a
 * miss, the chain proceeds and saveCacheJson adds the response to that same fileSaveJson, then
 * rewrites the whole file, so checkParams must run first in each call or older entries would be
 * lost.
 */
package fusion.mj.communal.net.http.chain;

import android.text.TextUtils;
import android.util.Base64;

import fusion.mj.communal.net.http.Header;
import fusion.mj.communal.net.http.HttpClient;
import fusion.mj.communal.net.http.Request;
import fusion.mj.communal.net.http.Response;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.FileIOUtils;
import fusion.mj.communal.utils.various.GzipUtil;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheInterceptor implements Interceptor {
    // 系统文件夹中的位置
    private final String mCachePath = "/catch/network_catch";
    // 默认过期时间，单位：秒，可由响应头 Cache-Control 指定
    private final int mCacheTime = 2 * 60;
    // 缓存限制大小,单位字节
    private final int mCacheFileLimit = 1024 * 1024 * 10;

    /**
     * Whole cache map as last loaded by getCache, shared by checkParams and saveCacheJson across
     * calls; each key is a URL hash and each value is an entry serialized as a JSON string.
     */
    private JSONObject fileSaveJson;

    @Override
    public Response doNext(Chain chain) throws IOException {
        ChainManager chainManager = (ChainManager) chain;
        HttpClient client = chainManager.getCall().getClient();
        Request request = chain.request();
        // 如果请求头配置了 Cache-Control 且不含 no-catch，则不走此缓存处理逻辑
        if (request.getHeader() != null) {
            String cacheControl = request.getHeader().get("Cache-Control");
            if (cacheControl != null && !cacheControl.contains("no-catch")) {
                Request realRequest = chainManager.request();
                return chain.proceed(realRequest);
            }
        }
        //获取缓存
        String resp = checkParams(request);
        // 判断是否有符合的缓存
        if (TextUtils.isEmpty(resp)) {
            // 没有符合的缓存，执行后续的链
            try {
                Response response = chain.proceed(request);
                // The 120-second default stays in force when the response carries no header list.
                long cacheTime = mCacheTime;
                // 获取header的缓存时限
                if (null != response.allHeaders) {
                    cacheTime = getCacheHeadTime(response.allHeaders);
                }
                // 保存缓存
                saveCacheJson(request, response.data, cacheTime);
                return response;
            } catch (Exception e) {
                // Failures from the downstream chain, and any runtime failure while saving, reach
                // the caller as a single IOException type.
                throw new IOException(e);
            }
        } else {
            // 有符合的缓存，根据缓存策略，包装返回值response
            client.getLog().d("网络请求拿缓存数据: " + request.getBaseUrl());
            // The stored value is the raw body in Base64; decoding restores those bytes, and the
            // returned Response is built from the body alone.
            return new Response(new String(Base64.decode(resp, Base64.DEFAULT)).getBytes());
        }
    }

    /**
     * Returns the last Cache-Control header's value, read as seconds after "max-age=" is stripped;
     * the name match is case-sensitive. "max-age=60" gives 60, while "no-cache" or "private,
     * max-age=60" fail to parse and fall back to the 120-second default.
     */
    private long getCacheHeadTime(List<Header> headers) {
        long cacheTime = mCacheTime;
        // 从response的header中取cache-control，解析失败时恢复默认值并继续
        for (Header header : headers) {
            if (header.getName().equals("Cache-Control")) {
                try {
                    cacheTime = Long.parseLong(header.getValue().replace("max-age=", ""));
                } catch (NumberFormatException e) {
                    cacheTime = mCacheTime;
                }
            }
        }
        return cacheTime;
    }

    /**
     * Reloads fileSaveJson as a side effect, then returns the Base64 body on a hit or ""
     * otherwise. A hit needs the key present, the MD5 of getPreParams equal to the stored
     * pre_request, and the current second not past the stored expiry: with 1000 stored, a check at
     * second 1000 hits and one at 1001 misses.
     */
    private String checkParams(Request request) {
        fileSaveJson = getCache();
        JSONObject jsonObject = null;
        // 基于request的baseUrl取MD5值，以此为key获取对应的缓存
        String baseUrl = MD5Provider.md5string(request.getBaseUrl());
        if (null == fileSaveJson || !fileSaveJson.has(baseUrl)) {
            return "";
        }
        try {
            // 执行的前置请求参数
            jsonObject = new JSONObject(fileSaveJson.getString(baseUrl));
            String oldParams = jsonObject.getString("pre_request");
            String newParams = MD5Provider.md5string(request.getPreParams());
            // 时间
            long countTime = jsonObject.getLong("time");
            // Zero or negative while the entry is fresh, because "time" holds the expiry instant
            // in seconds rather than the save time.
            long time = System.currentTimeMillis() / 1000 - countTime;
            if (!oldParams.equals(newParams) || time > 0) {
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        try {
            if (null != jsonObject) {
                // 执行后的结果数据
                return jsonObject.getString("post_request");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Records the MD5 of the pre-request params, the body in Base64 and an expiry of now plus time
     * seconds, then gzips the full map and replaces the file with it. Saving at second 5000 with
     * time 60 stores 5060.
     */
    private void saveCacheJson(Request request, byte[] data, long time) {
        try {
            if (null == fileSaveJson) {
                fileSaveJson = new JSONObject();
            }
            JSONObject newCacheJson = new JSONObject();
            newCacheJson.put("pre_request", MD5Provider.md5string(request.getPreParams()));
            newCacheJson.put("post_request", Base64.encodeToString(data, Base64.DEFAULT));
            newCacheJson.put("time", System.currentTimeMillis() / 1000 + time);
            fileSaveJson.put(MD5Provider.md5string(request.getBaseUrl()), newCacheJson.toString());
            FileIOUtils.writeFileFromString(FusionCommonSdk.getInstance().getContext().
                            getExternalCacheDir().getAbsolutePath() + mCachePath,
                    GzipUtil.compress(fileSaveJson.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, fails to uncompress or is not valid JSON. A file over
     * 10 MiB is trimmed through deleteOldData first; the trimmed map reaches disk only when
     * saveCacheJson next runs.
     */
    private JSONObject getCache() {
        String filePath = FusionCommonSdk.getInstance().getContext().
                getExternalCacheDir().getAbsolutePath() + mCachePath;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            String tmp = FileIOUtils.readFile2String(filePath);
            String jsonTmp = GzipUtil.uncompress(tmp);
            if (null == jsonTmp) {
                return null;
            }
            // The limit checks the compressed size on disk, while deleteOldData measures the
            // uncompressed JSON text.
            if (file.length() > mCacheFileLimit) {
                FLogger.d("缓存文件处理前大小: " + jsonTmp.length());
                return deleteOldData(new JSONObject(jsonTmp));
            }
            return new JSONObject(jsonTmp);
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Each pass removes the entry with the earliest expiry, so with expiries 100, 50 and 80 the 50
     * entry goes. The method recurses while the serialized text is still longer than 13.5 × 1024 ×
     * 1024 characters. Entries that fail to parse are skipped in the search.
     */
    private JSONObject deleteOldData(JSONObject jsonTmp) {
        if (null == jsonTmp) {
            return null;
        }
        Iterator<String> iterator = jsonTmp.keys();
        long time = 0;
        String md5 = "";
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                JSONObject tmp = new JSONObject(jsonTmp.getString(key));
                long reqTime = tmp.getLong("time");
                if (time == 0 || time > reqTime) {
                    time = reqTime;
                    md5 = key;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonTmp.has(md5)) {
            jsonTmp.remove(md5);
        }
        FLogger.d("缓存文件处理后大小: " + jsonTmp.toString().length());
        if (jsonTmp.toString().length() > (1024 * 1024 * 13.5)) {
            return deleteOldData(jsonTmp);
        }
        return jsonTmp;
    }
}
