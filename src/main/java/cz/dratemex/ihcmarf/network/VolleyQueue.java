/*
 * Singleton holding a Volley queue that sends through the custom HttpClientStack over an
 * AndroidHttpClient. The constructor builds the user agent from the package name and version code
 * and creates the queue once, when the enum constant is first used. sendRequest queues a
 * JsonRequest with a long retry policy. The error listener shows a toast and logs the failure,
 * while responses reach the empty handleResponse.
 */
package cz.dratemex.ihcmarf.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;

import org.json.JSONObject;

public enum VolleyQueue implements ErrorListener, Listener {

    INSTANCE;

    public RequestQueue requestQueue;

    @Override
    public void onResponse(Object o) {
        handleResponse((JSONObject) o);
    }

    VolleyQueue() {
        // The fallback is used only when the package lookup fails. Otherwise the agent is the
        // package name, a slash and the version code, for example a version code of 12 gives the
        // package name followed by "/12".
        String userAgent = "volley/0";
        try {
            String packageName = Application.getInstance().getPackageName();
            PackageInfo info = Application.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Requests on this queue therefore get the fixed 5000 ms connect timeout from
        // HttpClientStack.
        HttpClientStack clientStack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));

        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(Application.getInstance(), clientStack);
    }

    public void sendRequest(int method, JSONObject inObject, String url, Listener handler, ErrorListener error) {
        JsonRequest request = new JsonRequest(method, url, inObject, handler, error);
        // With one retry at multiplier 1, the 500000 ms timeout grows to 1000000 ms on the retry.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(500000, 1, 1);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
        // The value from error.getNetworkTimeMs() is logged under the TIME label.
        Log.w("VOLLEY ERROR", "TIME:" + error.getNetworkTimeMs() + "MESSAGE:" + error.getCause());
    }

    public void handleResponse(JSONObject jsonObject) {
    }
}
