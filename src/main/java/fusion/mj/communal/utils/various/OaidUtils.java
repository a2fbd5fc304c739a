/*
 * Keeps one application-scoped instance, whose init queues a lookup on ThreadManager. The answer
 * goes into the static oaid field, which stays "" until a lookup succeeds. The second lookup
 * starts from inside the first one's callback, and only when that callback reports unsupported or
 * a null id.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;

/**
 * Gets the OAID, first through the MSA helper, else through the OAID library; PhoneInfo.getOAID reads it.
 */
public class OaidUtils {
    /**
     * volatile because it is written on the lookup thread and read by PhoneInfo on other threads.
     */
    static volatile String oaid = "";
    private static OaidUtils instance;
    private final Context context;

    private OaidUtils(Context context) {
        Context app = context.getApplicationContext();
        // Keeps the application context when there is one, so the singleton holds no Activity.
        this.context = app != null ? app : context;
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized OaidUtils getInstance(Context context) {
        if (instance == null) {
            instance = new OaidUtils(context);
        }
        return instance;
    }

    /**
     * Each call queues a new lookup, and a later success overwrites the field.
     */
    public void init() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MiitHelperManager.init200(context);
                new MiitHelperManager(new MiitHelperManager.AppIdsUpdater() {
                    @Override
                    public void onIdsAvalid(boolean supported, String id, String vaid, String aaid) {
                        if (supported && id != null) {
                            oaid = id;
                        } else {
                            new GithubOaid(context, new MiitHelperManager.AppIdsUpdater() {
                                @Override
                                public void onIdsAvalid(boolean supported, String id, String vaid, String aaid) {
                                    if (supported && id != null) {
                                        oaid = id;
                                    }
                                }
                            }).getInfoId();
                        }
                    }
                }, context.getClassLoader()).getDeviceIds(context);
            }
        });
    }
}
