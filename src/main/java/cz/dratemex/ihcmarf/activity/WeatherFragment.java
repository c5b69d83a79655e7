/*
 * Shows the current weather: temperature, a second temperature derived from it, humidity, wind
 * speed and direction, pressure and place, plus a temperature bar. The data is stored as JSON in
 * the WEATHER_API preference. onResume and every LOADING_WEATHER_FINISHED broadcast parse it into
 * one shared WeatherData and refresh the views. A WeatherPoller posted from onResume starts the
 * request service every ten seconds, and the receiver is registered only between onResume and
 * onPause.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.WeatherData;
import cz.dratemex.ihcmarf.view.VerticalSeekBar;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFragment extends BaseModuleFragment {

    private ImageView windDirectionView, tempUpView, tempDownView;
    private TextView cityView, tempView, tempComputerView, humidityView, speedView, pressureView;
    private VerticalSeekBar temperatureBar;
    private ViewSwitcher viewSwitcher;

    private JSONObject weatherJson;
    private WeatherData weatherData;

    String source = "network";
    String lastSource = "";
    /**
     * Always one decimal place and at least one integer digit: 21.74 shows as "21.7", and 5 shows
     * as "5.0".
     */
    DecimalFormat tempFormat = new DecimalFormat("#0.0");
    /**
     * Holds this fragment and calls updateWeatherViews on each matching broadcast.
     */
    private BroadcastReceiver weatherReceiver = new WeatherReceiver(this);

    @Override
    public View onCreateView(LayoutInflater lif, ViewGroup container, Bundle savedInstanceState) {
        View mView = lif.inflate(R.layout.fragment_weather, container, false);
        viewSwitcher = (ViewSwitcher) mView.findViewById(R.id.viewSwitcher);
        viewSwitcher.showNext();
        cityView = (TextView) mView.findViewById(R.id.city);
        tempView = (TextView) mView.findViewById(R.id.temp);
        tempComputerView = (TextView) mView.findViewById(R.id.tempComputerText);
        humidityView = (TextView) mView.findViewById(R.id.humidity);
        speedView = (TextView) mView.findViewById(R.id.speed);
        pressureView = (TextView) mView.findViewById(R.id.pressure);
        windDirectionView = (ImageView) mView.findViewById(R.id.windDegree);
        tempUpView = (ImageView) mView.findViewById(R.id.tempUp);
        tempDownView = (ImageView) mView.findViewById(R.id.tempDown);
        temperatureBar = (VerticalSeekBar) mView.findViewById(R.id.temperatureBar);
        // The range 0..80 matches the +30 offset used when the bar is set, covering -30 to 50
        // degrees.
        temperatureBar.setMax(80);
        temperatureBar.setEnabled(false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause(). Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().registerReceiver(weatherReceiver, new IntentFilter("LOADING_WEATHER_FINISHED"));
        // Kept across resumes, so an earlier parse stays available if the preference is empty.
        if (weatherData == null) {
            weatherData = new WeatherData();
        }
        // Views are refreshed here only when stored JSON exists; an empty object leaves the
        // previous values in weatherData.
        if (!TextUtils.isEmpty(AppPreferences.INSTANCE.getString("WEATHER_API"))) {
            try {
                weatherJson = new JSONObject(AppPreferences.INSTANCE.getString("WEATHER_API"));
                if (weatherJson.length() > 0) {
                    weatherData.parseJson(weatherJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            updateWeatherViews();
        }
        // Each resume posts a new poller on a Handler tied to the main looper, and its first
        // request runs ten seconds later.
        schedulePoll();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(weatherReceiver);
    }

    public void schedulePoll() {
        Handler handler = new Handler();
        WeatherPoller poller = new WeatherPoller(this, handler);
        handler.postDelayed(poller, 10000);
    }

    public void updateWeatherViews() {

        if (weatherData != null) {

            // The preference is read again on every call, so the views reflect whatever JSON is
            // stored when the call runs.
            if (!TextUtils.isEmpty(AppPreferences.INSTANCE.getString("WEATHER_API"))) {
                try {
                    weatherJson = new JSONObject(AppPreferences.INSTANCE.getString("WEATHER_API"));
                    if (weatherJson.length() > 0) {
                        weatherData.parseJson(weatherJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            if (weatherData.source != null) {
                // Only these two source strings are displayed; any other source, or none, leaves
                // every view unchanged.
                switch (weatherData.source) {
                    case "api.openweathermap.org":
                        tempView.setText(tempFormat.format(weatherData.temperature) + "°");
                        // The second reading is the parsed temperature plus 2.0, so 21.74 gives
                        // "23.7".
                        tempComputerView.setText(tempFormat.format(weatherData.temperature + 2.0) + "°");
                        pressureView.setText(weatherData.pressure + " hpa");
                        speedView.setText(weatherData.windSpeed + " m/s");
                        windDirectionView.setRotation((int) weatherData.windDegree);
                        humidityView.setText(weatherData.humidity + " %");
                        // The cast truncates toward zero before the +30 offset: 21.7 gives
                        // progress 51, and -5.5 gives 25.
                        temperatureBar.setProgressAndThumb((int) weatherData.temperature + 30);
                        cityView.setText(weatherData.cityName + ", " + weatherData.country);
                        // When both city and country are missing, the text set above is replaced
                        // by the unknown-location string.
                        if (weatherData.cityName == null && weatherData.country == null) {
                            cityView.setText(getString(R.string.unknownLatLon));
                        }
                        break;
                    case "giom 3000":
                        tempView.setText(weatherData.temperature + "°");
                        tempComputerView.setText((weatherData.temperature + 2.0) + "°");
                        pressureView.setText(weatherData.pressure + " hpa");
                        speedView.setText(weatherData.windSpeed + " m/s");
                        windDirectionView.setRotation(weatherData.windDirection);
                        humidityView.setText(weatherData.relativeHumidity + " %");
                        temperatureBar.setProgressAndThumb((int) weatherData.temperature + 30);
                        // The city line is hidden for this source.
                        cityView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
