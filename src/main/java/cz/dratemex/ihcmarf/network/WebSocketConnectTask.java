package cz.dratemex.ihcmarf.network;

import android.os.AsyncTask;

import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.Elan;
import cz.mitalor.logging.Logger;

import java.net.URI;

import a.a.a.a_2;

/**
 * Připojovací AsyncTask pro připojení k WebSocketům.
 */
class WebSocketConnectTask extends AsyncTask<Void, Void, Void> {
    final WebSocketService service;

    WebSocketConnectTask(WebSocketService webSocketService) {
        service = webSocketService;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return connectAll(params);
    }

    /**
     * pro každý Elan vytvoří a připojí websocket a uloží ho do seznamu spojení
     */
    protected Void connectAll(Void... params) {
        for (Elan elan : service.deviceList) {
            Logger.info(getClass(), "websocketinit: " + elan.i);

            try {
                service.socket = new a_2(new URI(elan.i));
                service.socket.a(service);
                service.socket.b();
                AppPreferences.INSTANCE.putBoolean("IS_WEBSOCKET_CONNECTED", true);

                service.pendingList.add(service.socket);
            } catch (Exception e) {
                e.printStackTrace();
            }
            service.connectionState++;
        }
        return null;
    }
}
