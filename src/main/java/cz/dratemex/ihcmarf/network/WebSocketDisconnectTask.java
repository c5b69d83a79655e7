package cz.dratemex.ihcmarf.network;

import android.os.AsyncTask;

import cz.dratemex.ihcmarf.common.AppPreferences;

import a.a.a.a_2;
import a.a.a.d;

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
            for (a_2 s : service.pendingList) {
                try {
                    if (s != null) {
                        s.d();
                        AppPreferences.INSTANCE.putBoolean("IS_WEBSOCKET_CONNECTED", false);
                    }
                    if (service.socket != null) {
                        service.socket.d();
                        AppPreferences.INSTANCE.putBoolean("IS_WEBSOCKET_CONNECTED", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (service.socket != null) {
                service.socket.d();
            }
        } catch (d e1) {
            e1.printStackTrace();
        }
        return null;
    }
}
