/*
 * Turns any object into JSON with a fresh default Gson on each call.
 */
package fusion.mj.communal.utils.various;

import com.google.gson.Gson;

public class GsonUtil {
    public static String GsonToString(Object object) {
        return new Gson().toJson(object);
    }
}
