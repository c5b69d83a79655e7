/*
 * Parses the firmware catalogue JSON, where each top-level key is a component name mapped to an
 * object with version, hash and file fields. Each entry becomes a FirmwareUpdate, and its version
 * is saved in the update preferences under the component name. The array then goes to the pending
 * listener, and the time of the check is recorded.
 */
package cz.dratemex.ihcmarf.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import java.util.Arrays;
import java.util.Iterator;

import cz.mitalor.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class FirmwareInfoResponseListener implements Response.Listener<JSONObject> {
    final Context context;

    FirmwareInfoResponseListener(Context c) {
        context = c;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleFirmwareInfo(response);
    }

    public void handleFirmwareInfo(JSONObject jsonRoot) {
        FirmwareUpdate[] updates;

        SharedPreferences prefs = FirmwareUpdateManager.getPreferences(context);
        Iterator keys = jsonRoot.keys();
        // Sized to the number of keys, but an entry that fails to parse is skipped without
        // advancing index, so the trailing slots stay null. For example, 3 components with one
        // malformed give 2 updates followed by a null.
        updates = new FirmwareUpdate[jsonRoot.length()];
        int index = 0;
        while (keys.hasNext()) {
            String key = (String) keys.next();
            FirmwareUpdate fw = new FirmwareUpdate(key);
            try {
                JSONObject value = jsonRoot.getJSONObject(key);
                fw.setVersion(value.getString("version"));
                fw.setHash(value.getString("hash"));
                fw.setDownloadLink(value.getString("file"));
                updates[index] = fw;
                index++;
                // This saved version is what getStoredValue later returns for the component.
                prefs.edit().putString(fw.getComponentName(), fw.getVersion()).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.info(getClass(), Arrays.toString(updates));
        if (FirmwareUpdateManager.pendingCallback != null) {
            FirmwareUpdateManager.pendingCallback.onFirmwareUpdates(updates);
        }
        // Written only on a successful response, so after a failed check the old timestamp remains
        // and the next getStoredValue call checks again once the interval has passed.
        FirmwareUpdateManager.getPreferences(context).edit().putLong("pref_update_checked",
                System.currentTimeMillis()).commit();
    }
}
