/*
 * Singleton that owns a Volley request queue built with Volley's default network stack, and queues
 * JSON or binary requests. sendRaw and sendJsonWithTimeout set long retry policies, while sendJson
 * keeps the request's default. The scene and device helpers build a PUT URL and body themselves.
 * They register this instance as both listeners, so a failure shows a short toast and a response
 * reaches the empty handleResponse.
 */
package cz.dratemex.ihcmarf.network;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.model.Parameter;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.mitalor.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public enum RequestSender implements ErrorListener, Listener {

    INSTANCE;

    /**
     * The queue is created once, when the enum constant is first initialised, from the application
     * context.
     */
    public RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(Application.getInstance());

    @Override
    public void onResponse(Object o) {
        // The cast assumes every response delivered to this listener is a JSONObject.
        handleResponse((JSONObject) o);
    }



	public void sendRaw(int method, String url, byte[] inObject, Listener handler, ErrorListener error) {
		BinaryPostRequest request = new BinaryPostRequest(method, url, handler, error, inObject);
		// With a 120000 ms initial timeout, one retry and a backoff multiplier of 1, the retry
		// runs with 120000 + 120000 × 1 = 240000 ms.
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(120000, 1, 1);
		request.setRetryPolicy(retryPolicy);
		requestQueue.add(request);
	}

	public void sendJson(int method, JSONObject inObject, String url, Listener handler, ErrorListener error) {
		JsonRequest request = new JsonRequest(method, url, inObject, handler, error);
		requestQueue.add(request);
	}

	public void sendJsonWithTimeout(int method, JSONObject inObject, String url, Listener handler, ErrorListener error) {
		JsonRequest request = new JsonRequest(method, url, inObject, handler, error);
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(110000, 1, 1);
		request.setRetryPolicy(retryPolicy);
		requestQueue.add(request);
	}

    public void sendSceneAction(String sceneId, String action) {

        // The action string is used as the URL prefix and the scene id is appended with no
        // separator, so the action must already end where the id begins.
        String url = new StringBuilder().append(action).append(sceneId).toString();
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(500000, 1, 1);
        // Method 2 is a PUT, and it is sent with no JSON body.
        JsonRequest request = new JsonRequest(2, url, null, this, this);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
        Logger.log(RequestSender.class, "Making scene action");
    }

    /**
     * Each parameter name is paired with the value at the same index, so values must be at least
     * as long as p. An explicit null for values sends JSON null for every parameter.
     */
    public void sendDeviceAction(String deviceId, Parameter[] p, Object... values) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://");
        // The key field of the device found by its server id becomes the host part of the URL.
        stringBuilder.append(DeviceProvider.getByServerId(deviceId).key);
        stringBuilder.append("/api/devices/");
        stringBuilder.append(deviceId);
        String url = stringBuilder.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < p.length; i++) {
                if (values == null) {
                    jsonObject.put(p[i].name, JSONObject.NULL);
                } else {
                    jsonObject.put(p[i].name, values[i]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty p gives an empty object, so nothing is queued, but the log lines below still
        // run.
        if (jsonObject.length() != 0) {
            JsonRequest request = new JsonRequest(2, url, jsonObject, this, this);
            requestQueue.add(request);
        }
        Logger.warn(RequestSender.class, "Object:" + jsonObject.toString());
        Logger.warn(RequestSender.class, "Making action");
        Logger.warn(RequestSender.class, "URL:" + url);
        Logger.warn(RequestSender.class, "ActionRequest send... " + (jsonObject != null ? jsonObject.toString() : "null") + " url: " + url);
    }

    /**
     * A null valueToChange does nothing. Otherwise the body is a single field named by the value
     * and set to JSON null, for example {"on": null} for "on".
     */
    public void sendDeviceValue(String deviceId, String valueToChange) {

        if (valueToChange != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("http://");
            stringBuilder.append(DeviceProvider.getByServerId(deviceId).key);
            stringBuilder.append("/api/devices/");
            stringBuilder.append(deviceId);
            String url = stringBuilder.toString();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(valueToChange, JSONObject.NULL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject.length() != 0) {
                // A 500000 ms timeout with one retry at multiplier 1 lets the retry wait 1000000
                // ms.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(500000, 1, 1);
                JsonRequest request = new JsonRequest(2, url, jsonObject, this, this);
                request.setRetryPolicy(retryPolicy);
                requestQueue.add(request);
            }
            Logger.log(RequestSender.class, "Object:" + jsonObject.toString());
            Logger.log(RequestSender.class, "Making action");
        }
    }

    public void reset() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every failed request that uses this instance as its error listener shows the same short
        // toast.
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }

    public void handleResponse(JSONObject jsonObject) {
    }
}
