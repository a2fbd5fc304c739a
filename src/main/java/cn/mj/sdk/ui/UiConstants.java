/*
 * Holds one process-wide registry of key providers, one per category (color, dimen, drawable,
 * layout, style), reached through get(). The instance is created eagerly when the class loads, but
 * every provider field starts null. The setters must therefore run before any getter result is
 * used, or callers receive null.
 */
package cn.mj.sdk.ui;

public class UiConstants {
	/**
	 * Built once at class load; get() always returns this same instance and nothing here replaces
	 * it.
	 */
	private static UiConstants uiKey = new UiConstants();

	public static UiConstants get() {
		return uiKey;
	}

	private color color;

	public color getColor() {
		return color;
	}

	public void setColor(color color) {
		this.color = color;
	}

	private dimen dimen;

	public dimen getDimen() {
		return dimen;
	}

	public void setDimen(dimen dimen) {
		this.dimen = dimen;
	}

	private drawable drawable;

	public drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(drawable drawable) {
		this.drawable = drawable;
	}

	private layout layout;
	private style style;

	public layout getLayout() {
		return layout;
	}

	public void setLayout(layout layout) {
		this.layout = layout;
	}

	public style getStyle() {
		return style;
	}

	public void setStyle(style style) {
		this.style = style;
	}

	/**
	 * Each interface lists the keys a provider must answer, and UIKeys supplies the
	 * implementations.
	 */
	public interface color {
		String pb_area_pickerview_bg_topbar();
	}

	public interface dimen {
		String pb_login_register_frame_height();
	}

	public interface drawable {

		String pb_arrow();

		String pb_dot_red();

		String pb_float_view_icon_default();

		String pb_float_view_icon_default_half();

		String pb_float_view_icon_hide_left();

		String pb_float_view_icon_hide_right();

		String pb_home_account_off();

		String pb_home_account_on();

		String pb_home_gifts_off();

		String pb_home_gifts_on();

		String pb_home_gonglue_off();

		String pb_home_gonglue_on();

		String pb_home_hots_off();

		String pb_home_hots_on();

	}

	public interface layout {
		String pb_base_dialog();

		String pb_dialog_help();

		String pb_dialog_tips();

		String pb_float_view();

		String pb_loading();

		String pb_tips();

		String pb_webview_page();
 	}

	public interface style {
		String pbDialog();
		String pb_gift_dialog();
	}
}
