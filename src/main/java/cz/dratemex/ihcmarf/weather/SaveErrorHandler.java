/*
 * Error callback for sending weather settings; it takes no action, so the weather service is not
 * started after a failure.
 */
package cz.dratemex.ihcmarf.weather;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SaveErrorHandler implements Response.ErrorListener {
    final WeatherSettingsActivity owner;

    SaveErrorHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
