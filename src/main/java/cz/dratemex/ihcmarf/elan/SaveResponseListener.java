/*
 * Completes a save from ElanFragment once the device answers. It closes the wait dialog and copies
 * the type, firmware, MAC and API version from the "info" object into the Elan. It stores the Elan
 * unless another stored entry already matches, then opens the guide's manual setup or the ELAN
 * list. If a required key is missing, the device is reported as not reachable and the form stays
 * open.
 */
package cz.dratemex.ihcmarf.elan;

import android.widget.Toast;

import com.android.volley.Response;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.FirmwareKeys;
import cz.dratemex.ihcmarf.common.ProgressDialogManager;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.provider.ElanTable;

import org.json.JSONException;
import org.json.JSONObject;

class SaveResponseListener implements Response.Listener {
    final ElanFragment fragment;

    SaveResponseListener(ElanFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(Object json) {
        handleSaveResponse((JSONObject) json);
    }

    public void handleSaveResponse(JSONObject json) {
        // The dialog is dismissed first, so every exit below, including the early returns, leaves
        // no wait dialog on screen.
        ProgressDialogManager.INSTANCE.dismiss();
        try {
            JSONObject infoObj = json.getJSONObject("info");
            // The first model with a "<model> version" key decides the ELAN type
            for (String key : FirmwareKeys.ELAN_MODELS) {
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
            // A missing "MAC address" or "API version" key throws JSONException, which ends in the
            // not-reachable toast.
            fragment.elan.macAddress = infoObj.getString("MAC address").toUpperCase();
            fragment.elan.apiVersion = infoObj.getString("API version");

            // When the ids are equal, the Elan is stored. A stored entry (id above 0) that getIdOf
            // cannot find (below 0) is also stored. Any other mismatch, for example id 5 against a
            // match at 3, shows the exists error and stays on the form.
            long id = ElanTable.getIdOf(fragment.elan);
            if (fragment.elan.id != id) {
                if (fragment.elan.id > 0 && id < 0) {
                    ElanTable.save(fragment.elan);
                } else {
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), R.string.elan_exists_error, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            } else {
                ElanTable.save(fragment.elan);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The host cast depends on fromGuide: the host is GuideActivity when the form was opened
        // from the guide, and ElanActivity otherwise.
        if (fragment.getActivity() != null) {
            if (fragment.fromGuide) {
                ((GuideActivity) fragment.getActivity()).showManualSetupFragment();
            } else {
                ((ElanActivity) fragment.getActivity()).showElanFragment(false);
            }
        }
    }
}
