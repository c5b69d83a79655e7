/*
 * Background task that sets service.stopped so that a running connect loop stops. It then closes
 * every socket in pendingList and the service's current socket, clearing IS_WEBSOCKET_CONNECTED.
 * Errors are caught per socket inside the loop, so one failure does not stop the rest.
 */
package cz.dratemex.ihcmarf.network;

import android.os.AsyncTask;

import cz.dratemex.ihcmarf.common.AppPreferences;

import de.roderick.weberknecht.WebSocket;
import de.roderick.weberknecht.WebSocketException;

import java.util.List;

/**
 * disconnect task, který umí odpojit z
 * webscoketů
 */
class WebSocketDisconnectTask extends AsyncTask<Void, Void, Void> {
    final WebSocketService service;

    WebSocketDisconnectTask(WebSocketService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return disconnectAll(params);
    }

    protected Void disconnectAll(Void... params) {
        service.stopped = true;
        try {
            for (WebSocket s : (List<WebSocket>) service.pendingList) {
                try {
                    if (s != null) {
                        s.close();
                        AppPreferences.INSTANCE.putBoolean("IS_WEBSOCKET_CONNECTED", false);
                    }
                    if (service.socket != null) {
                        service.socket.close();
                        AppPreferences.INSTANCE.putBoolean("IS_WEBSOCKET_CONNECTED", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closes the current socket even when pendingList is empty, which happens when its
            // connect failed before it was added.
            if (service.socket != null) {
                service.socket.close();
            }
        } catch (WebSocketException e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
