/*
 * Sends the device's push token to the notification server as the JSON body {"token": ...}.
 * Registration is a POST to /notify/api/add_token and removal is a DELETE to
 * /notify/api/remove_token. The base URL comes from the PUSH_SERVER_URL preference, with a
 * built-in fallback when it is empty, and the results are only logged by the Token* listeners.
 */
package cz.dratemex.ihcmarf.network;

import android.util.Log;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.common.AppPreferences;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modul starající se o registraci GCM tokenů u serveru.
 */
public class NotificationTokenRegistrar {

    /**
     * Vloží token do JSON objektu a odešle ho na server k registraci.
     * @param token GCM token zařízení
     */
    public static void registerToken(String token) {
        JSONObject jObject = new JSONObject();
        try {
            // With a null token, put removes the key, so an empty object is sent.
            jObject.put("token", token);
            // Logged at error level even on the normal path.
            Log.e("REGISTER JSON", jObject.toString());
            RequestSender.INSTANCE.sendJson(Request.Method.POST, jObject, StringUtils.defaultIfEmpty(AppPreferences.INSTANCE.getString("PUSH_SERVER_URL"), "http://10.10.5.158:8889") + "/notify/api/add_token", new TokenRegisterResponseListener(), new TokenRegisterErrorListener());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Odešle serveru požadavek na odebrání tokenu.
     * @param token GCM token zařízení
     */
    public static void unregisterToken(String token) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("token", token);
            Log.e("UNREGISTER JSON", jObject.toString());
            // Removal goes through VolleyQueue, while registration uses RequestSender.
            VolleyQueue.INSTANCE.sendRequest(Request.Method.DELETE, jObject, StringUtils.defaultIfEmpty(AppPreferences.INSTANCE.getString("PUSH_SERVER_URL"), "http://10.10.5.158:8889") + "/notify/api/remove_token", new TokenUnregisterResponseListener(), new TokenUnregisterErrorListener());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
