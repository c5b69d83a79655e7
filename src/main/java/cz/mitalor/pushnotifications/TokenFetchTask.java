/*
 * Runs a Google Cloud Messaging register or unregister off the main thread and passes the outcome
 * to a TokenCallback from onPostExecute. The result is the registration id, an empty string after
 * a successful unregister, or null when Play services are unavailable or the call throws
 * IOException.
 */
package cz.mitalor.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class TokenFetchTask extends AsyncTask<Void, Void, String> {

	private Context context = null;
	private TokenCallback callback = null;
	private boolean registering = true;

	public TokenFetchTask(Context context, TokenCallback callback, boolean registering) {
		this.context = context;
		this.callback = callback;
		this.registering = registering;
	}

	/**
	 * True only when the availability check returns ConnectionResult.SUCCESS; any other status
	 * counts as unavailable.
	 */
	public static boolean isPlayServicesAvailable(Context context) {
		int servicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		return servicesCheck == ConnectionResult.SUCCESS;
	}

	@Override
	protected String doInBackground(Void... voids) {
		if (!isPlayServicesAvailable(context)) {
			return null;
		}
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String registrationId = "";

		try {
			if (registering) {
				registrationId = gcm.register("YOUR_GCM_SENDER_ID");
			} else {
				gcm.unregister();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs after either branch and after an IOException, before the result is returned.
			gcm.close();
		}

		return registrationId;
	}

	@Override
	protected void onPostExecute(String result) {
		// Execute callback
		deliverResult(result);
	}

	/**
	 * With a null callback the result is dropped without notice.
	 */
	protected void deliverResult(String result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

}
