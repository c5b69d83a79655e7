package cz.dratemex.ihcmarf.network;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.ab;
import com.android.volley.f;
import com.android.volley.s;
import com.android.volley.v;
import com.android.volley.w;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.Application;

import org.json.JSONObject;

/**
 * Second shared queue. It sends through HttpClientStack, so its requests get a fixed 5000 ms
 * connect timeout and a DELETE that can carry a body.
 */
public enum VolleyQueue implements v, w {

    INSTANCE;

    public s requestQueue;

    @Override
    public void a(Object o) {
        handleResponse((JSONObject) o);
    }

    VolleyQueue() {
        // This fallback is used when the package lookup fails. Otherwise the agent looks like
        // "<package>/42".
        String userAgent = "volley/0";
        try {
            String packageName = Application.getInstance().getPackageName();
            PackageInfo info = Application.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        HttpClientStack clientStack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));

        requestQueue = com.android.volley.toolbox.ab.a(Application.getInstance(), clientStack);
    }

    public void sendRequest(int method, JSONObject inObject, String url, w handler, v error) {
        JsonRequest request = new JsonRequest(method, url, inObject, handler, error);
        // Same retry policy values as the RequestSender device actions.
        f retryPolicy = new f(500000, 1, 1);
        request.a(retryPolicy);
        requestQueue.a(request);
    }

    @Override
    public void a(ab error) {
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
        // The value from error.a() is logged under the TIME label.
        Log.w("VOLLEY ERROR", "TIME:" + error.a() + "MESSAGE:" + error.getCause());
    }

    public void handleResponse(JSONObject jsonObject) {
    }
}
