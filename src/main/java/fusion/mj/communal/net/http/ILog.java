/*
 * Logging sink with info, debug, warning and error levels.
 */
package fusion.mj.communal.net.http;

public interface ILog {
     void i(String message);
     void d(String message);
     void w(String message);
     void e(String message);
}
