/*
 * Keeps a stored push token in step with a registered flag in the shared preferences. register and
 * unregister start a TokenFetchTask, with this object as its callback, only when the flag calls
 * for it. onResult then stores or removes the token and informs the PushCallback.
 */
package cz.mitalor.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;


public class PushRegistration implements TokenCallback{

	/**
	 * Static, so each new instance replaces the callback that all instances report to.
	 */
	private static PushCallback callback;
	SharedPreferences prefs;

	public PushRegistration(PushCallback _callback){
		callback = _callback;
	}

	public void register(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(PrefKeys.KEY_PUSH_REGISTERED, false)) {
			TokenFetchTask fetchTokenTask = new TokenFetchTask(context, this, true);
			fetchTokenTask.execute();
		}
	}

	public void unregister(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(PrefKeys.KEY_PUSH_REGISTERED, false)) {
			TokenFetchTask fetchTokenTask = new TokenFetchTask(context, this, false);
			fetchTokenTask.execute();
			// Cleared at once, so even a failed unregister leaves the flag false.
			prefs.edit().putBoolean(PrefKeys.KEY_PUSH_REGISTERED, false).commit();
		}
	}

	public static boolean isRegistered(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PrefKeys.KEY_PUSH_REGISTERED, false);
	}

	@Override
	public void onResult(String token) {
		// Also reached after a failed fetch, which yields null. For example, a register that
		// throws IOException removes pref_push_id, reports its old value and leaves the flag
		// false.
		if (token == null || token.isEmpty()) {
			String oldToken = prefs.getString("pref_push_id", "");
			prefs.edit().remove("pref_push_id").commit();

			if(callback != null){
				callback.onTokenRemoved(oldToken);
			}
		} else {
			Log.d("GCM","GCM id is: "+token);
			Log.e("Token length", token.length()+"");
			prefs.edit().putBoolean(PrefKeys.KEY_PUSH_REGISTERED, true).putString("pref_push_id", token).commit();

			if (callback != null) {
				callback.onTokenRegistered(token);
			}
		}
	}
}
