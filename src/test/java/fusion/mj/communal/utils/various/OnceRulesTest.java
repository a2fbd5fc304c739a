/*
 * Checks two repeat guards on a Robolectric application context: FOtherUtil.isTodayTrigger answers
 * true once per key per day, and CommonUtil.isFastDoubleShake answers true only when a second has
 * passed since its last true answer.
 */
package fusion.mj.communal.utils.various;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The once-a-day trigger (the policy fetch) and the repeat guard before pay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnceRulesTest {

    @Test
    public void todayTriggerIsTrueOncePerDayAndKey() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(FOtherUtil.isTodayTrigger(context, "policy"));
        assertFalse(FOtherUtil.isTodayTrigger(context, "policy"));
        assertTrue(FOtherUtil.isTodayTrigger(context, "other"));

        // a day remembered from before counts as not today
        SharePreferencesUtil.setString(context, "today_trigger_policy", "2000-01-01");
        // The test relies on the stored day living under "today_trigger_" plus the trigger name;
        // after answering true the call stores the current day again, so the next call is false.
        assertTrue(FOtherUtil.isTodayTrigger(context, "policy"));
        assertFalse(FOtherUtil.isTodayTrigger(context, "policy"));
    }

    @Test
    public void fastDoubleShakePassesOnlyAfterASecond() throws InterruptedException {
        // The first wait makes any earlier call in the run at least a second old, so the first
        // call here is sure to pass.
        Thread.sleep(1000);
        assertTrue(CommonUtil.isFastDoubleShake());
        assertFalse(CommonUtil.isFastDoubleShake());
        Thread.sleep(1000);
        assertTrue(CommonUtil.isFastDoubleShake());
    }
}
