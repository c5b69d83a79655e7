/*
 * Treats any string reply as success and tells the settings activity the firmware upload has
 * finished; the reply text is ignored.
 */
package cz.dratemex.ihcmarf.activity;

class ReloadResponseListener implements com.android.volley.Response.Listener {
    final OtherSettingsActivity activity;

    ReloadResponseListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        reloadData((String) response);
    }

    public void reloadData(String response) {
        activity.onFirmwareUploaded();
    }
}
