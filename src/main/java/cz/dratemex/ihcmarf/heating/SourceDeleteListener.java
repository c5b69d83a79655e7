/*
 * Handles a successful heat source delete reply. It removes the source from HeatSourceTable by the
 * id captured when the request was sent. It then opens the heating settings screen through the
 * activity reached via the runnable's holder and adapter chain.
 */
package cz.dratemex.ihcmarf.heating;

import android.content.Intent;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.provider.HeatSourceTable;

import org.json.JSONObject;

class SourceDeleteListener implements Response.Listener {
    final SourceDeleteRunnable owner;
    final String sourceId;
    
    SourceDeleteListener(SourceDeleteRunnable owner, String sourceId) {
        this.owner = owner;
        this.sourceId = sourceId;
    }

    @Override
    public void onResponse(Object response) {
        this.onDeleted((JSONObject) response);
    }
    
    public void onDeleted(JSONObject response) {
        HeatSourceTable.deleteByServerId(sourceId);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing HeatSettingActivity in the task and
        // finishes the activities above it, instead of stacking a new copy.
        owner.holder.adapter.activity.startActivity(
                new Intent(owner.holder.adapter.activity, HeatSettingActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
