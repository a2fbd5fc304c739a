/*
 * When the broadcast's "content" extra equals "open_log", logging is turned on: the flag is stored
 * in the "bqi_user_shell" preferences and ReleaseSwitch.SHOW_LOG is set for this process. Any
 * other content is ignored.
 */
package fusion.mj.communal.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import fusion.mj.communal.ReleaseSwitch;

public class FusionReceiver extends BroadcastReceiver {
    private static final String USER_INFO = "bqi_user_shell";
    @Override
    public void onReceive(Context context, Intent intent) {
        String info = intent.getStringExtra("content");
        if("open_log".equals(info)){
            SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
            sp.edit().putBoolean("open_log",true).apply();
            // The stored flag keeps the setting for later launches; this field changes only the
            // running process.
            ReleaseSwitch.SHOW_LOG=true;
            Toast.makeText(context,"",Toast.LENGTH_SHORT).show();
            Log.e("f_sdk", "onReceive: 打开了log");
        }
    }
}
