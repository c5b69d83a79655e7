/*
 * Sends the discovery request as a UDP broadcast to port 61696 once per second, for as long as the
 * socket opened by ListenThread stays open.
 */
package cz.dratemex.ihcmarf.network;

import android.net.wifi.WifiManager;

import cz.mitalor.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;

class BroadcastThread extends Thread {

    final ListenThread listenThread;
    final WifiManager wifiManager;

    BroadcastThread(final ListenThread listenThread, final WifiManager wifiManager) {
        this.listenThread = listenThread;
        this.wifiManager = wifiManager;
    }

    @Override
    public void run() {
        // Closing the shared socket, as SearchService.onDestroy does, is what stops the
        // broadcasts.
        while (!listenThread.service.socket.isClosed()) {
            try {
                // Each round builds a new request with fresh random bytes and a new key offset;
                // masking keeps the 11-byte length.
                final byte[] data = listenThread.service.buildRequestPacket();
                DatagramPacket packet = new DatagramPacket(listenThread.service.encryptPacket(data), data.length,
                        listenThread.service.getBroadcastAddress(wifiManager), 61696);
                Logger.debug(this.getClass(), "Sending broadcast");
                listenThread.service.socket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the thread and keeps the interrupt flag set.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
