/*
 * Screen for choosing and saving a weather source. An expandable list with two groups
 * (openweathermap at index 0, giom 3000 at index 1) edits the activity's two WeatherData configs
 * through WeatherSettingsAdapter, and onResume reloads those configs from AppPreferences. The
 * choose button is visible while a group is open; it sends a request to that config's Elan
 * /api/weather URL. The request's success handler calls postConfig, which sends the source's
 * settings to the same requestUrl, and that success in turn calls startWeatherService.
 */
package cz.dratemex.ihcmarf.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.WeatherData;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestSender;
import cz.dratemex.ihcmarf.network.RequestType;

import org.json.JSONObject;

public class WeatherSettingsActivity extends BaseConnectedActivity {
    ExpandableListView expandableList;
    /**
     * Index of the last expanded group, -1 until one opens; collapsing does not reset it.
     */
    int selectedGroup = -1;
    /**
     * Set by onClick and read later by the response handlers, which send the settings to this same
     * URL.
     */
    String requestUrl = "";
    /**
     * For the openweathermap source, latitude is held in tempUnit, longitude in region and the
     * Elan address in timezone.
     */
    WeatherData openWeatherConfig;
    /**
     * For giom 3000, the host is held in sensorName, the port in refreshInterval and the Elan
     * address in timezone.
     */
    WeatherData giomConfig;
    private WeatherSettingsAdapter adapter;
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_settings);

        expandableList = (ExpandableListView) findViewById(R.id.list);

        expandableList.setEmptyView(findViewById(R.id.roomEmptyView));
        expandableList.setChildDivider(getResources().getDrawable(
                android.R.color.black));
        expandableList.setDividerHeight(0);
        expandableList.setOnGroupExpandListener(new GroupExpandHandler(this));
        expandableList.setOnGroupCollapseListener(new GroupCollapseHandler(this));
        adapter = new WeatherSettingsAdapter(this, this);
        expandableList.setAdapter(adapter);

        // The activity itself handles choose clicks, in onClick below.
        findViewById(R.id.choose).setOnClickListener(this);
        setLeftBackButton(R.string.back);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The openweathermap config is refreshed only when all three stored values are non-empty;
        // otherwise any existing config is kept.
        if (!AppPreferences.INSTANCE.getString("lat").isEmpty() && !AppPreferences.INSTANCE.getString("lon").isEmpty()
                && !AppPreferences.INSTANCE.getString("openWeatherMapElan").isEmpty()) {
            if (openWeatherConfig == null) {
                openWeatherConfig = new WeatherData();
                openWeatherConfig.source = "api.openweathermap.org";
            }
            openWeatherConfig.tempUnit = AppPreferences.INSTANCE.getString("lat");
            openWeatherConfig.region = AppPreferences.INSTANCE.getString("lon");
            openWeatherConfig.timezone = AppPreferences.INSTANCE.getString("openWeatherMapElan");
        }
        if (!AppPreferences.INSTANCE.getString("ipaddress").isEmpty() && !AppPreferences.INSTANCE.getString("giomElan").isEmpty()) {
            if (giomConfig == null) {
                giomConfig = new WeatherData();
                giomConfig.source = "giom 3000";
            }

            String address = AppPreferences.INSTANCE.getString("ipaddress");
            // The stored value must be host:port with a numeric port, or this throws. Splitting at
            // the last colon, "box:8080" gives sensorName "box" and port 8080.
            giomConfig.sensorName = address.substring(0, address.lastIndexOf(":"));
            giomConfig.refreshInterval = Integer.parseInt(address.substring(address.lastIndexOf(":") + 1, address.length()));
            giomConfig.timezone = AppPreferences.INSTANCE.getString("giomElan");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose:
                // Acts only while the recorded group is still expanded, because collapsing does
                // not clear selectedGroup.
                if (selectedGroup != -1 && expandableList.isGroupExpanded(selectedGroup)) {
                    switch (selectedGroup) {
                        case 0:
                            if (openWeatherConfig == null) {
                                break;
                            }
                            // The request goes to the chosen Elan, and its success handler then
                            // calls postConfig with this URL.
                            requestUrl = "http://" + openWeatherConfig.timezone + "/api/weather";
                            RequestSender.INSTANCE.sendJson(3, null, requestUrl, new OpenWeatherResponseHandler(this), new OpenWeatherErrorHandler(this));
                            break;
                        case 1:
                            if (giomConfig == null) {
                                break;
                            }
                            requestUrl = "http://" + giomConfig.timezone + "/api/weather";
                            RequestSender.INSTANCE.sendJson(3, null, requestUrl, new GiomResponseHandler(this), new GiomErrorHandler(this));
                            break;
                    }
                }
                break;
            case R.id.controlBoxLeft:
                finish();
                break;
        }
    }

    /**
     * Builds the request body for the named source and sends it to url; a source string matching
     * neither case sends nothing.
     */
    public void postConfig(String source, String url) {
        JSONObject wJ = null;
        switch (source) {
            case "api.openweathermap.org":
                wJ = new JSONObject();
                JSONObject coord = new JSONObject();
                try {
                    // Latitude and longitude are parsed from strings; a parse failure is printed,
                    // and the body is then sent without coordinates.
                    coord.put("lat", Double.parseDouble(openWeatherConfig.tempUnit));
                    coord.put("lon", Double.parseDouble(openWeatherConfig.region));
                    wJ.put("coordinates", coord);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "giom 3000":
                wJ = new JSONObject();
                try {
                    // Body keys are "IP address" and "port", taken from sensorName and
                    // refreshInterval.
                    wJ.put("IP address", giomConfig.sensorName);
                    wJ.put("port", giomConfig.refreshInterval);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
        if (wJ != null) {
            RequestSender.INSTANCE.sendJson(1, wJ, url, new SaveResponseHandler(this), new SaveErrorHandler(this));
        }
    }

    /**
     * Starts RequestService with requestType weather and confirms with a short toast.
     */
    public void startWeatherService() {
        startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.weather));
        Toast.makeText(this, R.string.choose, Toast.LENGTH_SHORT).show();
    }
}
