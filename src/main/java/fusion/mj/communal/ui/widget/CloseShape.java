/*
 * Shape that draws a filled circle in one colour with a cross in another, both sized from the
 * shape's bounds. It changes the style, colour and stroke of the Paint it is given.
 */
package fusion.mj.communal.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * 关闭按钮图形：实心圆加一个叉
 */
public class CloseShape extends Shape {

    private final int circleColor;
    private final int crossColor;

    public CloseShape(int circleColor, int crossColor) {
        this.circleColor = circleColor;
        this.crossColor = crossColor;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float w = getWidth();
        float h = getHeight();
        // For a 60×40 shape, r is 20, the centre is (30, 20), d is 10 and the stroke is about 3.3
        // px wide.
        float r = Math.min(w, h) / 2;
        float cx = w / 2;
        float cy = h / 2;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, r, paint);

        // 叉的两条线占直径的一半
        float d = r / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 6);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(crossColor);
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
    }
}
