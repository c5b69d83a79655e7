/*
 * Success handler for token registration. It only logs the server's JSON reply and changes no
 * state.
 */
package cz.dratemex.ihcmarf.network;

import com.android.volley.Response;

import cz.mitalor.log.Logger;

import org.json.JSONObject;

final class TokenRegisterResponseListener implements Response.Listener<JSONObject> {
    @Override
    public void onResponse(JSONObject response) {
        handleRegistered(response);
    }

    public void handleRegistered(JSONObject jObjectRoot) {
        Logger.info(getClass(), "Device registered for GCM " + jObjectRoot.toString());
    }
}
