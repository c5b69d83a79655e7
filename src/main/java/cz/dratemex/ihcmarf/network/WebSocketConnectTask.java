/*
 * Background task that opens a WebSocket for each Elan in the service's deviceList. It sets the
 * service as the event handler, connects, sets IS_WEBSOCKET_CONNECTED and adds the socket to
 * pendingList. Before each device it checks service.stopped, so a running disconnect halts the
 * loop, and it increments connectionState once per device tried, whether or not the connection
 * succeeded.
 */
package cz.dratemex.ihcmarf.network;

import android.os.AsyncTask;

import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.Elan;
import cz.mitalor.log.Logger;

import java.net.URI;
import java.util.List;

import de.roderick.weberknecht.WebSocket;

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
        for (Elan elan : (List<Elan>) service.deviceList) {
            if (service.stopped) break;
            Logger.info(getClass(), "websocketinit: " + elan.wsUrl);

            try {
                // Overwritten on every pass, so after the loop service.socket refers to the last
                // socket created, and earlier ones are reachable only through pendingList.
                service.socket = new WebSocket(new URI(elan.wsUrl));
                service.socket.setEventHandler(service);
                service.socket.connect();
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
