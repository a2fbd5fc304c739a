/*
 * Performs a Request and returns its Response, or throws.
 */
package fusion.mj.communal.net.http;

public interface Network {
    public Response performRequest(Request request) throws Exception;
}
