/*
 * Error callback for the giom 3000 request; it takes no action, so a failed request sends no
 * settings.
 */
package cz.dratemex.ihcmarf.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GiomErrorHandler implements Response.ErrorListener {
    final WeatherSettingsActivity owner;

    GiomErrorHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
