/*
 * Volley success callback passed with the schedule save request; its handler takes no action on
 * the JSON reply.
 */
package cz.dratemex.ihcmarf.heating;

import com.android.volley.Response;

import org.json.JSONObject;

class SaveSuccessListener implements Response.Listener<JSONObject> {
    final HeatScheduleTimeActivity activity;

    SaveSuccessListener(HeatScheduleTimeActivity activity) {
            this.activity = activity;
        }

        public void onResponse(JSONObject response) {
        }
    }
