/*
 * After the settings are sent successfully, ignores the reply and has the activity start the
 * weather service.
 */
package cz.dratemex.ihcmarf.weather;

import com.android.volley.Response;

import org.json.JSONObject;

class SaveResponseHandler implements Response.Listener<JSONObject> {
    final WeatherSettingsActivity owner;

    SaveResponseHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onResponse(JSONObject saveResponse) {
        this.owner.startWeatherService();
    }
}
