package fusion.mj.communal.net.http;

/**
 * HttpRequestManager 相应结果接口
 *
 */
public interface ResponseListener<T> {

	/**
	 * 默认为 String 类型响应，用户可以根据需求进行 Gson 解析
	 * 
	 * @param response
	 */
	void onResponse(T response);
}
