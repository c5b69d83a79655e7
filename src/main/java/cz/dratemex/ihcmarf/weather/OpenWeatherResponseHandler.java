/*
 * When the openweathermap request succeeds, ignores the reply body and has the activity send the
 * coordinates to the current requestUrl.
 */
package cz.dratemex.ihcmarf.weather;

import com.android.volley.Response;

import org.json.JSONObject;

class OpenWeatherResponseHandler implements Response.Listener<JSONObject> {
    final WeatherSettingsActivity owner;

    OpenWeatherResponseHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onResponse(JSONObject openWeatherResponse) {
        this.owner.postConfig("api.openweathermap.org", this.owner.requestUrl);
    }
}
