/*
 * Receives the outcome of a call: either an IOException or a Response.
 */
package fusion.mj.communal.net.http;

import java.io.IOException;

public interface Callback  {
    void onFailure(Call call, IOException e);
    void onResponse(Call call, Response response) throws IOException;
}
