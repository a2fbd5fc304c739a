/*
 * Checks that NetWorkManager, after init(app) and registerObserver, calls the observer's
 * @NetSubscribe methods with the new NetType on each connectivity broadcast. AUTO methods get
 * every type and WIFI methods only WIFI. Nothing is called when the type hasn't changed, or after
 * unRegisterObserver. change() swaps the shadow's active network, sends CONNECTIVITY_ACTION and
 * idles so the receiver has run before the lists are checked.
 */
package fusion.mj.communal.net.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J24: the network-change observer calls @NetSubscribe methods of registered objects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkManagerTest {

    /**
     * The subscriber methods are public and are found by their annotation, and each takes the new
     * NetType.
     */
    public static class Observer {
        final List<NetType> all = new ArrayList<>();
        final List<NetType> wifiOnly = new ArrayList<>();

        @NetSubscribe(netType = NetType.AUTO)
        public void onAny(NetType type) {
            all.add(type);
        }

        @NetSubscribe(netType = NetType.WIFI)
        public void onWifi(NetType type) {
            wifiOnly.add(type);
        }
    }

    @Test
    public void subscribersGetEachChangeFilteredByTheirNetType() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Starting from no network makes the first WIFI broadcast count as a change.
        cm.setActiveNetworkInfo(null);
        NetWorkManager.getDefault().init(app);
        Observer observer = new Observer();
        NetWorkManager.getDefault().registerObserver(observer);

        change(app, cm, ConnectivityManager.TYPE_WIFI);
        change(app, cm, ConnectivityManager.TYPE_WIFI); // no change, no call
        change(app, cm, ConnectivityManager.TYPE_MOBILE);
        // A negative type leaves no active network, which arrives as NetType.NONE.
        change(app, cm, -1);
        assertEquals(Arrays.asList(NetType.WIFI, NetType.MOBILE, NetType.NONE), observer.all);
        assertEquals(Arrays.asList(NetType.WIFI), observer.wifiOnly);

        NetWorkManager.getDefault().unRegisterObserver(observer);
        change(app, cm, ConnectivityManager.TYPE_WIFI);
        // Still three calls: the WIFI broadcast after unregistering reached nothing.
        assertEquals(3, observer.all.size());
    }

    private static void change(Application app, ShadowConnectivityManager cm, int type) {
        // The arguments are the detailed state, the type, subtype 0, available true and a
        // CONNECTED state.
        cm.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
