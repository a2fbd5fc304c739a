/*
 * Draws a speech-bubble outline as an Android Shape. onResize rebuilds one closed Path for the new
 * bounds, and draw fills that path and then strokes it with the shape's own colours. draw only
 * replays the stored path, so it shows nothing until onResize has run at least once.
 */
package cn.mj.sdk.ui.weight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * 聊天气泡：圆角矩形，底部靠左("left")或靠右("right")带一个向下的尖角。
 */
public class ChatShape extends Shape {

    private final int radius;
    private final int arrowWidth;
    private final int strokeWidth;
    private final String direction;
    private final int arrowHeight;
    private final int strokeColor;
    private final int fillColor;
    private final Path path = new Path();

    /**
     * @param radius      圆角半径
     * @param arrowWidth  尖角宽度
     * @param strokeWidth 描边宽度
     * @param direction   尖角所在侧 "left"/"right"
     * @param arrowHeight 尖角高度
     * @param strokeColor 描边颜色
     * @param fillColor   填充颜色
     */
    public ChatShape(int radius, int arrowWidth, int strokeWidth, String direction, int arrowHeight, int strokeColor, int fillColor) {
        this.radius = radius;
        this.arrowWidth = arrowWidth;
        this.strokeWidth = strokeWidth;
        this.direction = direction;
        this.arrowHeight = arrowHeight;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
    }

    @Override
    protected void onResize(float width, float height) {
        // The stroke is centred on the path, so insetting by half the stroke width keeps the whole
        // border inside the bounds; e.g. strokeWidth 3 gives half 1.5 and r = width - 1.5.
        float half = strokeWidth / 2f;
        // b is the bottom edge of the bubble body and tip is the lowest point of the arrow; e.g.
        // height 100, arrowHeight 10 and strokeWidth 2 give b = 89 and tip = 99.
        float l = half, t = half, r = width - half, b = height - arrowHeight - half, tip = height - half;
        // d is the side of the square that each corner arc is cut from.
        float d = radius * 2;
        // Any direction other than "right", including null, puts the arrow on the left.
        boolean right = "right".equals(direction);
        path.reset();
        path.moveTo(l + radius, t);
        path.lineTo(r - radius, t);
        path.arcTo(new RectF(r - d, t, r, t + d), -90, 90);
        path.lineTo(r, b - radius);
        path.arcTo(new RectF(r - d, b - d, r, b), 0, 90);
        // 底边上的尖角，离边缘一个圆角半径
        if (right) {
            // Right arrow: from the end of the bottom-right arc at (r - radius, b) straight down
            // to the tip, then diagonally back up to b, so its vertical side lines up with the
            // corner.
            path.lineTo(r - radius, tip);
            path.lineTo(r - radius - arrowWidth, b);
        } else {
            // Left arrow, mirrored: runs along b to arrowWidth past the left corner, then down to
            // a tip directly below l + radius.
            path.lineTo(l + radius + arrowWidth, b);
            path.lineTo(l + radius, tip);
        }
        // Both branches finish near the bottom-left corner, so this shared line brings the path to
        // the start of the bottom-left arc.
        path.lineTo(l + radius, b);
        path.arcTo(new RectF(l, b - d, l + d, b), 90, 90);
        path.lineTo(l, t + radius);
        path.arcTo(new RectF(l, t, l + d, t + d), 180, 90);
        path.close();
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The caller's colour, style and stroke width are saved here and restored at the end, so
        // the shared Paint comes back as it was; anti-aliasing is switched on and left on.
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        float width = paint.getStrokeWidth();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        // The fill is drawn first and the stroke over it, so the fill never covers the border.
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
        paint.setColor(color);
        paint.setStyle(style);
        paint.setStrokeWidth(width);
    }
}
