/*
 * Copies the latitude and longitude fields into the activity's openWeatherConfig, persists them
 * with the chosen host to AppPreferences, and starts the upload with a request to that host's
 * /api/weather, handing the activity to both handlers.
 */
package cz.dratemex.ihcmarf.weather;

import android.view.View;
import android.widget.EditText;

import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.network.RequestSender;

/**
 * Saves the openweathermap config: latitude goes to tempUnit, longitude to region, and the chosen
 * host stays in timezone, as onResume reads them back from the preferences. The config is then
 * sent to the host: DELETE /api/weather first, and OpenWeatherResponseHandler posts the config.
 */
class OpenWeatherSaveListener implements View.OnClickListener {
    final WeatherSettingsAdapter adapter;
    final EditText latitude;
    final EditText longitude;

    OpenWeatherSaveListener(WeatherSettingsAdapter weatherSettingsAdapter, EditText latitude, EditText longitude) {
        this.adapter = weatherSettingsAdapter;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View view) {
        // openWeatherConfig is dereferenced without a check, so it must be loaded before the save
        // button can be clicked.
        WeatherSettingsActivity owner = this.adapter.owner;
        owner.openWeatherConfig.source = "api.openweathermap.org";
        // Both coordinates are kept as the raw field text, with no number parsing, so whatever was
        // typed, even an empty field, is stored and sent.
        owner.openWeatherConfig.tempUnit = this.latitude.getText().toString();
        owner.openWeatherConfig.region = this.longitude.getText().toString();

        AppPreferences.INSTANCE.putString("lat", owner.openWeatherConfig.tempUnit);
        AppPreferences.INSTANCE.putString("lon", owner.openWeatherConfig.region);
        AppPreferences.INSTANCE.putString("openWeatherMapElan", owner.openWeatherConfig.timezone);

        // The URL is kept on the activity so OpenWeatherResponseHandler can reuse it for the next
        // request.
        owner.requestUrl = "http://" + owner.openWeatherConfig.timezone + "/api/weather";
        RequestSender.INSTANCE.sendJson(3, null, owner.requestUrl, new OpenWeatherResponseHandler(owner), new OpenWeatherErrorHandler(owner));
    }
}
