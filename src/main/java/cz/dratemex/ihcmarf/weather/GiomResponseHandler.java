/*
 * When the giom 3000 request succeeds, ignores the reply body and has the activity send the giom
 * settings to the current requestUrl.
 */
package cz.dratemex.ihcmarf.weather;

import com.android.volley.Response;

import org.json.JSONObject;

class GiomResponseHandler implements Response.Listener<JSONObject> {
    final WeatherSettingsActivity owner;

    GiomResponseHandler(WeatherSettingsActivity weatherSettingsActivity) {
        this.owner = weatherSettingsActivity;
    }

    @Override
    public void onResponse(JSONObject giomResponse) {
        this.owner.postConfig("giom 3000", this.owner.requestUrl);
    }
}
