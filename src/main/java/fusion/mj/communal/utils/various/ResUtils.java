/*
 * Looks up the app package's resources through Resources.getIdentifier, using the name and the
 * type that each getter supplies, and returns either the id or, for strings and drawables, the
 * resource itself. init must run once, with any context, before getInstance; until then
 * getInstance returns null. Only the application context's resources and package name are kept, so
 * no activity is held.
 */
package fusion.mj.communal.utils.various;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources of the app package looked up by name.
 */
public class ResUtils {
    private static ResUtils instance;
    private final Resources res;
    private final String pkg;

    private ResUtils(Context context) {
        res = context.getResources();
        pkg = context.getPackageName();
    }

    public static void init(Context context) {
        instance = new ResUtils(context.getApplicationContext());
    }

    public static ResUtils getInstance() {
        return instance;
    }

    /**
     * An unknown name or type gives 0, and every id getter below returns that 0 unchanged.
     */
    private int getId(String name, String type) {
        return res.getIdentifier(name, type, pkg);
    }

    /**
     * A missing name reaches Resources.getString as id 0, which throws
     * Resources.NotFoundException.
     */
    public String getString(String name) {
        return res.getString(getId(name, "string"));
    }

    public int getIdResByName(String name) {
        return getId(name, "id");
    }

    public int getLayoutResByName(String name) {
        return getId(name, "layout");
    }

    public int getDrawableResIDByName(String name) {
        return getId(name, "drawable");
    }

    public int getStyleResIDByName(String name) {
        return getId(name, "style");
    }

    public int getRaw(String name) {
        return getId(name, "raw");
    }

    /** @return the drawable, or null when there is none of that name */
    public Drawable getDrawable(String name) {
        int id = getDrawableResIDByName(name);
        return id == 0 ? null : res.getDrawable(id);
    }
}
