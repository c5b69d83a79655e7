/*
 * Holds int constants named as drawable resource ids, for Android calls that take a resource id.
 * They are compile-time constants, so javac copies each value into any class that reads it, and a
 * changed value reaches that class only when it is recompiled.
 */
package cz.mitalor.pushnotifications;

/**
 * Drawable resource ids
 */
public final class DrawableIds {

	/**
	 * GCMIntentService passes this to setSmallIcon for each notification it posts. That call takes
	 * a resource id, so the value has to match a drawable id that the app's packaged resources
	 * define.
	 */
	public static final int ic_notification_update = 2130837903;

	/**
	 * These constants have the same int form. The class is final and has only static fields, so
	 * code reads them as DrawableIds.name without creating an instance.
	 */
	public static final int common_full_open_on_phone = 2130837708;
	public static final int common_ic_googleplayservices = 2130837709;
	public static final int common_signin_btn_icon_dark = 2130837710;
	public static final int common_signin_btn_icon_disabled_dark = 2130837711;
	public static final int common_signin_btn_icon_disabled_focus_dark = 2130837712;
	public static final int common_signin_btn_icon_disabled_focus_light = 2130837713;
	public static final int common_signin_btn_icon_disabled_light = 2130837714;
	public static final int common_signin_btn_icon_focus_dark = 2130837715;
	public static final int common_signin_btn_icon_focus_light = 2130837716;
	public static final int common_signin_btn_icon_light = 2130837717;
	public static final int common_signin_btn_icon_normal_dark = 2130837718;
	public static final int common_signin_btn_icon_normal_light = 2130837719;
	public static final int common_signin_btn_icon_pressed_dark = 2130837720;
	public static final int common_signin_btn_icon_pressed_light = 2130837721;
	public static final int common_signin_btn_text_dark = 2130837722;
	public static final int common_signin_btn_text_disabled_dark = 2130837723;
	public static final int common_signin_btn_text_disabled_focus_dark = 2130837724;
	public static final int common_signin_btn_text_disabled_focus_light = 2130837725;
	public static final int common_signin_btn_text_disabled_light = 2130837726;
	public static final int common_signin_btn_text_focus_dark = 2130837727;
	public static final int common_signin_btn_text_focus_light = 2130837728;
	public static final int common_signin_btn_text_light = 2130837729;
	public static final int common_signin_btn_text_normal_dark = 2130837730;
	public static final int common_signin_btn_text_normal_light = 2130837731;
	public static final int common_signin_btn_text_pressed_dark = 2130837732;
	public static final int common_signin_btn_text_pressed_light = 2130837733;
	public static final int ic_plusone_medium_off_client = 2130837908;
	public static final int ic_plusone_small_off_client = 2130837909;
	public static final int ic_plusone_standard_off_client = 2130837910;
	public static final int ic_plusone_tall_off_client = 2130837911;
	public static final int powered_by_google_dark = 2130838330;
	public static final int powered_by_google_light = 2130838331;

}
