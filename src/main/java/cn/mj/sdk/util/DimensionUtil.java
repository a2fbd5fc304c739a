/*
 * Converts dp to px using the display density, rounded to nearest; e.g. 10 dp at density 2.75
 * gives 28.
 */
package cn.mj.sdk.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DimensionUtil {

	public static int dip2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
