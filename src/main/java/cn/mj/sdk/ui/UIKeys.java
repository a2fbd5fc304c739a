/*
 * Supplies fixed implementations of each UiConstants key interface, where every method returns a
 * string identical to its own method name. For example, once UiConstants.get().setDrawable(new
 * UIKeys.drawable()) has run, getDrawable().pb_arrow() yields "pb_arrow". The nested classes hold
 * no state. They take effect only after an instance is passed to the matching UiConstants setter.
 */
package cn.mj.sdk.ui;

public final class UIKeys {

	/**
	 * Stateless, so one instance can be shared. Adding a method to a UiConstants interface means
	 * adding it here too, or this class no longer compiles.
	 */
	public static final class color implements UiConstants.color {

		@Override
		public String pb_area_pickerview_bg_topbar() {
			return "pb_area_pickerview_bg_topbar";
		}
	}
	
	public static final class dimen implements UiConstants.dimen {

		@Override
		public String pb_login_register_frame_height() {
			return "pb_login_register_frame_height";
		}
	}
	
	/**
	 * Each key is returned verbatim, so renaming a method without changing its string splits the
	 * two. Callers receive the string, not the method name.
	 */
	public static final class drawable implements UiConstants.drawable {

		@Override
		public String pb_arrow() {
			return "pb_arrow";
		}

		@Override
		public String pb_dot_red() {
			return "pb_dot_red";
		}

		@Override
		public String pb_float_view_icon_default() {
			return "pb_float_view_icon_default";
		}

		@Override
		public String pb_float_view_icon_default_half() {
			return "pb_float_view_icon_default_half";
		}

		@Override
		public String pb_float_view_icon_hide_left() {
			return "pb_float_view_icon_hide_left";
		}

		@Override
		public String pb_float_view_icon_hide_right() {
			return "pb_float_view_icon_hide_right";
		}

		@Override
		public String pb_home_account_off() {
			return "pb_home_account_off";
		}

		@Override
		public String pb_home_account_on() {
			return "pb_home_account_on";
		}

		@Override
		public String pb_home_gifts_off() {
			return "pb_home_gifts_off";
		}

		@Override
		public String pb_home_gifts_on() {
			return "pb_home_gifts_on";
		}

		@Override
		public String pb_home_gonglue_off() {
			return "pb_home_gonglue_off";
		}

		@Override
		public String pb_home_gonglue_on() {
			return "pb_home_gonglue_on";
		}

		@Override
		public String pb_home_hots_off() {
			return "pb_home_hots_off";
		}

		@Override
		public String pb_home_hots_on() {
			return "pb_home_hots_on";
		}
	}

	public static final class layout implements UiConstants.layout {

		@Override
		public String pb_base_dialog() {
			return "pb_base_dialog";
		}

		@Override
		public String pb_dialog_help() {
			return "pb_dialog_help";
		}

		@Override
		public String pb_dialog_tips() {
			return "pb_dialog_tips";
		}

		@Override
		public String pb_float_view() {
			return "pb_float_view";
		}

		@Override
		public String pb_loading() {
			return "pb_loading";
		}

		@Override
		public String pb_tips() {
			return "pb_tips";
		}

		@Override
		public String pb_webview_page() {
			return "pb_webview_page";
		}
	}
	
	public static final class style implements UiConstants.style {

		@Override
		public String pbDialog() {
			return "pbDialog";
		}

		@Override
		public String pb_gift_dialog() {
			return "pb_gift_dialog";
		}
		
	}
}
