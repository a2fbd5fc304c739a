/*
 * A process-wide singleton, created lazily with double-checked locking on a volatile field, that
 * offers report entry points for a command name, with or without a string-to-string data map.
 */
package fusion.mj.means.proxy;

import java.util.Map;

public class DataReporter {
    private static volatile DataReporter sInstance;

    private DataReporter() {}

    public static DataReporter getInstance(){
        if (sInstance == null){
            synchronized (DataReporter.class){
                if (sInstance == null){
                    sInstance = new DataReporter();
                }
            }
        }
        return sInstance;
    }

    public void report(String cmd){

    }

    public void report(String cmd, Map<String,String> data){

    }
}
