package cz.dratemex.ihcmarf.activity;

class ErrorListener implements com.android.volley.v {
    final OtherSettingsActivity activity;

    ErrorListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(com.android.volley.ab error) {
        activity.onRequestError(error);
    }
}
