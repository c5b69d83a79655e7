/*
 * Handles a failed room POST from sendRoom by closing the progress dialog only: no message is
 * shown and the selected room is kept.
 */
package cz.dratemex.ihcmarf.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.common.ProgressDialogManager;

class RoomErrorListener implements Response.ErrorListener {
    final DeviceAddFragment owner;

    RoomErrorListener(DeviceAddFragment deviceAddFragment) {
        owner = deviceAddFragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        ProgressDialogManager.INSTANCE.dismiss();
    }
}
