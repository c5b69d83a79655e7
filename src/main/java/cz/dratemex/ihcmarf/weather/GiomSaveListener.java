/*
 * Copies the giom IP and port fields into the activity's giomConfig, persists them with the chosen
 * host to AppPreferences, and starts the upload with a request to that host's /api/weather. Both
 * handlers get the activity, so the follow-up request runs against the same config and requestUrl.
 */
package cz.dratemex.ihcmarf.weather;

import android.view.View;
import android.widget.EditText;

import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.network.RequestSender;

/**
 * Saves the giom config: the IP address goes to sensorName, the port to refreshInterval, and the
 * chosen host stays in timezone; "ipaddress" is stored as ip:port, as onResume reads it back. The
 * config is then sent to the host: DELETE /api/weather first, and GiomResponseHandler posts the
 * config.
 */
class GiomSaveListener implements View.OnClickListener {
    final WeatherSettingsAdapter adapter;
    final EditText ip;
    final EditText port;

    GiomSaveListener(WeatherSettingsAdapter weatherSettingsAdapter, EditText ip, EditText port) {
        this.adapter = weatherSettingsAdapter;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void onClick(View view) {
        // giomConfig is dereferenced without a check, so it must be loaded before the save button
        // can be clicked.
        WeatherSettingsActivity owner = this.adapter.owner;
        owner.giomConfig.source = "giom 3000";
        owner.giomConfig.sensorName = this.ip.getText().toString();
        try {
            // Example: an IP field "x" with port "8080" stores refreshInterval 8080 and ipaddress
            // "x:8080"; port "abc" stores 0 and "x:0".
            owner.giomConfig.refreshInterval = Integer.parseInt(this.port.getText().toString());
        } catch (NumberFormatException e) {
            // A port that is not a number is kept as 0, which the adapter shows as an empty field.
            owner.giomConfig.refreshInterval = 0;
        }

        AppPreferences.INSTANCE.putString("ipaddress", owner.giomConfig.sensorName + ":" + owner.giomConfig.refreshInterval);
        AppPreferences.INSTANCE.putString("giomElan", owner.giomConfig.timezone);

        // The host comes from timezone as set by ElanSelectionListener; the URL is kept on the
        // activity so the response handler can reuse it.
        owner.requestUrl = "http://" + owner.giomConfig.timezone + "/api/weather";
        // Sent with no body; GiomResponseHandler continues on success and GiomErrorHandler takes
        // failures.
        RequestSender.INSTANCE.sendJson(3, null, owner.requestUrl, new GiomResponseHandler(owner), new GiomErrorHandler(owner));
    }
}
