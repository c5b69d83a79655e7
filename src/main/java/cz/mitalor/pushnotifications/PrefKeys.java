/*
 * Names the SharedPreferences file and its keys, which GCMIntentService and PushRegistration
 * share. The notification keys are read with a default of true, and the registered flag with a
 * default of false.
 */
package cz.mitalor.pushnotifications;

public class PrefKeys {

	public static String PREFS_NAME = "user_data";

	public static String KEY_SHOW_NOTIFICATIONS = "pref_show_notifications";
	public static String KEY_NOTIFICATIONS_SOUND = "pref_notifications_sound";
	public static String KEY_NOTIFICATIONS_VIBRATE = "pref_notifications_vibrate";
	public static String KEY_NOTIFICATIONS_LED = "pref_notifications_led";

	public static String KEY_PUSH_REGISTERED = "pref_push_registred";
}
