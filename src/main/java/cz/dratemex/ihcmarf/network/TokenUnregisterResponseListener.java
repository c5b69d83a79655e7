/*
 * Success handler for token removal. It logs a fixed message and ignores the reply body.
 */
package cz.dratemex.ihcmarf.network;

import com.android.volley.Response;

import cz.mitalor.log.Logger;

import org.json.JSONObject;

final class TokenUnregisterResponseListener implements Response.Listener<JSONObject> {
    @Override
    public void onResponse(JSONObject response) {
        handleUnregistered(response);
    }

    public void handleUnregistered(JSONObject jObjectRoot) {
        Logger.info(getClass(), "Device unregistered for GCM");
    }
}
