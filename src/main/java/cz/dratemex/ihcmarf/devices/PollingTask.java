/*
 * Starts a device request on RequestService for a fixed URL, then reposts itself 5 s later on the
 * fragment's handler until DeviceFragment removes it.
 */
package cz.dratemex.ihcmarf.devices;

import android.content.Intent;
import android.util.Log;

import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;

class PollingTask implements Runnable {

    final DeviceFragment fragment;
    final String url;

    PollingTask(DeviceFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            fragment.getActivity().startService(new Intent(fragment.getActivity(), RequestService.class).putExtra("requestType", RequestType.device).putExtra("url", url));
        } catch (NullPointerException e) {
            Log.w("NPE", e);
        }
        fragment.handler.postDelayed(this, 5000);
    }
}
