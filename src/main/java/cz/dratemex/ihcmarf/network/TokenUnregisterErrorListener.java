/*
 * Logs a failed token removal: the status code and body when the server replied, then the stack
 * trace and a Crashlytics log entry.
 */
package cz.dratemex.ihcmarf.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import cz.mitalor.log.Logger;

final class TokenUnregisterErrorListener implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.info(getClass(), "Could not send request for GCM to server\n");

        // networkResponse is null when no HTTP reply arrived, such as on a timeout, so the body is
        // logged only when one exists.
        if (error.networkResponse != null) {
            Logger.info(getClass(), error.networkResponse.statusCode + " - " + new String(error.networkResponse.data));
        }
        error.printStackTrace();
        Crashlytics.log(error.toString());
    }
}
