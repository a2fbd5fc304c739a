/*
 * WebView that clips its drawing to a rounded rectangle whose corner radius is fixed at
 * construction.
 */
package fusion.mj.communal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.webkit.WebView;

/**
 * 圆角WebView
 */
public class CircleWebView extends WebView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CircleWebView(Context context) {
        super(context);
        // The radius is 10 dp in pixels, e.g. 20 px at density 2.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // 随滚动位置裁剪出圆角区域
        path.reset();
        // The rect is offset by the scroll position because the canvas passed to draw is already
        // translated by it, so the clip stays over the visible area.
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        // Restoring to the saved count drops the clip, so it does not affect later drawing.
        canvas.restoreToCount(save);
    }
}
