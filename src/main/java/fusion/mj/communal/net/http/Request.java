/*
 * Holds one HTTP request's URL, method, timeouts, headers and form parameters, and derives what a
 * connection needs: the URL-encoded body, input/output flags and content type. A static default
 * header map is merged in at construction. It also reads the URL query to build a base address
 * keeping only ct and ac, and to decrypt p using ts.
 */
package fusion.mj.communal.net.http;

import android.net.Uri;
import android.text.TextUtils;

import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;
import fusion.mj.communal.utils.various.StrUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <code>Request</code> class encapsulates the request parameters.
 * <p>
 * 请求参数
 *
 * Request.java
 *
 */
public class Request {

    /**
     *  帮助检测和警告  方法名
     */
    public @interface METHOD {
        int DEPRECATED_GET_OR_POST = -1;    //
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    /*请求方式*/
    private int method ;
    /*请求Url*/
    private String url;
    /*超时时间*/
    private int timeout ;
    /*读取的时间*/
    private int readtimeout ;
    /*请求的参数*/
    private Map<String, Object> params;
    /*请求头*/
    private Map<String, String> header;

    //======= request init ================
    private  static final int TIMEOUT = 10000;          // 超时时间
    private  static final int READTIMEOUT = 15000;      // 读取超时时间

    /**
     * Filled once by the static block and shared by every Request built without its own header
     * map.
     */
    static Map<String, String> defaultHeader;   //属性

    private String preParams;
    private String baseUrl;

    private boolean doInput;
    private boolean doOutput;

    //构造器的设计
    public Request(String url, @METHOD  int method){
        this(url, method, null, null);
    }
    public Request(String url, @METHOD int method, Map<String, String> header, Map<String, Object> bodyParams) {
        this(TIMEOUT, READTIMEOUT, url, method, header, bodyParams);
    }
    // header 为空时使用默认 header，否则合并默认 header
    public Request(int timeout, int readtimeout, String url, int method, Map<String, String> header, Map<String, Object> bodyParams) {
        this.timeout = timeout;
        this.readtimeout = readtimeout;
        this.url = url;
        this.method = method;
        this.params = bodyParams;
        // With no header map the shared static map itself is used, not a copy. Otherwise the
        // defaults are copied into the caller's map and replace equal keys: a caller Content-Type
        // of application/json ends up as the default form type.
        if (header == null) {
            this.header = defaultHeader;
        } else {
            header.putAll(defaultHeader);
            this.header = header;
        }
    }

    static {
        defaultHeader = new HashMap<>();
        defaultHeader.put("Accept-Encoding", "gzip");
        defaultHeader.put("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
    }

    // end

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public String getUrl()
    {
        return url;
    }
    public  int getTimeout()
    {
        return  timeout;
    }
    public  int getReadtimeout(){
        return readtimeout;
    }
    public Map<String, String> getHeader()
    {
        return header;
    }
    public Map<String, Object> getParams()
    {
        return params;
    }

    public int getMethod()
    {
        return method;
    }
    public  boolean isDoInput(){

        // The flag only ever becomes true, and only for GET or POST; any other method returns
        // false.
        if( method ==  METHOD.GET || METHOD.POST == method)
            doInput = true;

        return doInput;
    }
    public  boolean isDoOutput(){
        // True only for POST; every other method returns false.
        if(METHOD.POST == method)
            doOutput = true;

        return doOutput;
    }


    public byte[] getBody() {
        // Returns null, not an empty array, when there are no parameters.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    /**
     *
     *
     * @Description: 用 ts 的 md5 作为密钥解密参数 p
     */
    public String getPreParams(){


        if(TextUtils.isEmpty(url))
            return "";

        Uri uri = Uri.parse(url);
        Set<String> set = uri.getQueryParameterNames();
        if(set.size()==0)
            return "";

        // Both p and ts must be present; the key is the MD5 string of ts written twice, passed
        // through StrUtil.getEvenStr, and used to decrypt p.
        if(set.contains("p") && set.contains("ts"))
        {
            String p = Uri.parse(url).getQueryParameter("p");
            String ts = Uri.parse(url).getQueryParameter("ts");
            String key = MD5Provider.md5string(ts);
            return Encryption.decrypt(p, StrUtil.getEvenStr(key+key));
        }

        return "";
    }

    /**
     *
     * 去掉查询参数，只保留 ct、ac 的基础地址
     *
     */
    public String getBaseUrl(){
        int queryIndex = url.indexOf("?");
        String base = queryIndex < 0 ? url : url.substring(0, queryIndex);
        Uri uri = Uri.parse(url);
        Set<String> set = uri.getQueryParameterNames();
        if( !TextUtils.isEmpty(base) && !( set.size()==0) )
        {
            if(set.contains("ct"))
            {
                String ct = Uri.parse(url).getQueryParameter("ct");
                base += base.contains("?") ? "&ct="+ct : "?ct="+ct;
            }
            if(set.contains("ac"))
            {
                String ac = Uri.parse(url).getQueryParameter("ac");
                base += base.contains("?") ?  "&ac="+ac : "?ac="+ac;
            }
            return base;
        }
        else
            return url;
    }


    private byte[] encodeParameters(Map<String, Object> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with a null key or value are skipped rather than sent as the text null.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                // Values go through String.valueOf, so {a=1, b=x y} encodes to a=1&b=x+y& with a
                // trailing ampersand, in the map's iteration order.
                encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Wrapped unchecked so getBody callers need not handle it; with the default UTF-8 this
            // cannot occur.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Returns which encode should be used to convert body into a byte array.
     */
    protected String getParamsEncoding() {
        // Overridable; getBodyContentType and getBody both read it, so the declared charset
        // matches the bytes.
        return DEFAULT_PARAMS_ENCODING;
    }

    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";


}
