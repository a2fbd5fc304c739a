/*
 * Passes the background and cross colours straight to the fusion layer's CloseShape and adds
 * nothing else.
 */
package cn.mj.sdk.ui.weight;

/**
 * Round close button shape; the fusion layer's CloseShape does the drawing.
 */
public class CloseShape extends fusion.mj.communal.ui.widget.CloseShape {

    public CloseShape(int backgroundColor, int crossColor) {
        super(backgroundColor, crossColor);
    }
}
