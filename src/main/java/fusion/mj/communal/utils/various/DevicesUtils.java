/*
 * Reads two hardware facts. It scans /proc/cpuinfo as "key: value" lines, and it asks
 * SensorManager for a default light sensor.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class DevicesUtils {

    /** @return the CPU's "Hardware" (or else "model name") line of /proc/cpuinfo, or "" */
    public static String getSimpleCpuInfo() {
        String model = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim();
                if ("Hardware".equals(key)) {
                    // A Hardware line wins and ends the scan at once; otherwise the first "model
                    // name" value seen is kept and returned at the end.
                    return line.substring(colon + 1).trim();
                }
                if ("model name".equals(key) && model.isEmpty()) {
                    model = line.substring(colon + 1).trim();
                }
            }
        } catch (Exception e) {
            // A read error is logged, and whatever was found before it is still returned.
            FLogger.Ex("f_sdk", e);
        }
        return model;
    }

    public static boolean hasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts as having no light sensor.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }
}
