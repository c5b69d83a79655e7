/*
 * Passes every Volley request failure straight to the settings activity's onRequestError and does
 * nothing else with it.
 */
package cz.dratemex.ihcmarf.activity;

class ErrorListener implements com.android.volley.Response.ErrorListener {
    final OtherSettingsActivity activity;

    ErrorListener(OtherSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        activity.onRequestError(error);
    }
}
