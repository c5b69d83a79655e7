/*
 * Broadcast receiver that WeatherFragment registers for LOADING_WEATHER_FINISHED; each broadcast
 * makes the fragment read the stored weather JSON again and refresh its views.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WeatherReceiver extends BroadcastReceiver {

    final WeatherFragment fragment;

    WeatherReceiver(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.updateWeatherViews();
    }
}
