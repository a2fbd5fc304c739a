/*
 * Caches the channel value read by WalleChannelReader on the disk IO executor. init starts a read
 * without waiting. getChannel returns a non-empty cached value at once; otherwise it blocks until
 * a fresh background read completes.
 */
package fusion.mj.communal.walle;

import android.content.Context;
import android.text.TextUtils;

import fusion.mj.communal.utils.various.ThreadManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class WalleChannelCache {
    private static String channel;
    private static AtomicInteger readCount = new AtomicInteger();

    public static void init(final Context context) {

        ThreadManager.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                channel = WalleChannelReader.getChannel(context, "");
            }
        });

    }

    public static String getChannel(final Context context) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // Counts calls that found no cached value. The fourth such call (num 3) returns the
        // current value, possibly null, without reading. All other uncached calls, including later
        // ones, read again.
        int num = readCount.getAndAdd(1);
        if (num == 3) {
            return channel;
        }

        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ThreadManager.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                channel = WalleChannelReader.getChannel(context, "");
                countDownLatch.countDown();
            }
        });

        try {
            // On interrupt the trace is printed and whatever channel currently holds is returned,
            // possibly still empty.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return channel;
    }

}
