/*
 * Sends string parameters as a plain POST through the shared HttpRequestManager, blocking until
 * the reply arrives, and can turn the reply JSON into a given class with Gson.
 */
package fusion.mj.communal.urlRequest;

import com.google.gson.Gson;

import fusion.mj.communal.net.http.HttpRequestManager;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    
    public static String post(String url, Map<String, String> params) {
        // Copies the caller's map, so the request gets its own set of entries.
        Map<String, String> requestParams = new HashMap<>(params);
        return HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, url, requestParams);
    }
    
    public static <T> T post(String url, Map<String, String> params, Class<T> clazz) {
        Gson gson = new Gson();
        String response = post(url, params);
        return gson.fromJson(response, clazz);
    }
}
