package cz.dratemex.ihcmarf.activity;

class ReloadResponseListener implements com.android.volley.w {
    final OtherSettingsActivity activity;

    ReloadResponseListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object response) {
        reloadData((String) response);
    }

    public void reloadData(String response) {
        activity.onFirmwareUploaded();
    }
}
