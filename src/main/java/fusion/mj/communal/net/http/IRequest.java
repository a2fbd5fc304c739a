/*
 * Performs one Request and returns its raw HttpResponse.
 */
package fusion.mj.communal.net.http;

import java.io.IOException;

abstract class IRequest {

    public abstract HttpResponse executeRequest(Request request) throws IOException;
}
