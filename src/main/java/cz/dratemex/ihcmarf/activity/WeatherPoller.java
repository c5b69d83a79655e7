/*
 * Runnable that asks RequestService for a weather update and then reposts itself on the same
 * Handler every ten seconds, so once posted it keeps repeating.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.os.Handler;

import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;

class WeatherPoller implements Runnable {

    final WeatherFragment fragment;
    final Handler handler;

    WeatherPoller(WeatherFragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    @Override
    public void run() {
        // getActivity must be non-null when this runs, so the fragment must still be attached.
        fragment.getActivity().startService(
                new Intent(fragment.getActivity(), RequestService.class).putExtra("requestType", RequestType.weather)
        );
        handler.postDelayed(this, 10000);
    }
}
