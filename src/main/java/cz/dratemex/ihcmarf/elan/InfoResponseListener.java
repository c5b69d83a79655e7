/*
 * Handles the reply to ElanFragment.fetchInfo. It reads the "info" object, sets the Elan's type
 * and firmware version and stores the Elan. It then updates the firmware text if the form is still
 * shown.
 */
package cz.dratemex.ihcmarf.elan;

import android.widget.TextView;

import com.android.volley.Response;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.FirmwareKeys;
import cz.dratemex.ihcmarf.provider.ElanTable;

import org.json.JSONException;
import org.json.JSONObject;

class InfoResponseListener implements Response.Listener {
    final ElanFragment fragment;

    InfoResponseListener(ElanFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(Object json) {
        handleInfoResponse((JSONObject) json);
    }

    public void handleInfoResponse(JSONObject json) {
        try {
            JSONObject infoObj = json.getJSONObject("info");
            // The first model with a "<model> version" key decides the ELAN type
            for (String key : FirmwareKeys.ELAN_MODELS) {
                // ELAN-IR gives type "ir" and any other listed model gives "rf". If no model key
                // is present, the type and firmware stay unchanged, but the Elan is still saved.
                if (infoObj.has(key + " version")) {
                    if (key.equals("ELAN-IR")) {
                        fragment.elan.elanType = "ir";
                    } else {
                        fragment.elan.elanType = "rf";
                    }
                    fragment.elan.fwVersion = infoObj.getString(key + " version");
                    break;
                }
            }

            ElanTable.save(fragment.elan);
            // getView() returns null if the reply arrives after the fragment's view was destroyed.
            if (fragment.getView() != null) {
                ((TextView) fragment.getView().findViewById(R.id.elan_fw_version)).setText(fragment.elan.fwVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
