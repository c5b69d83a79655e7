/*
 * Runs one discovery session for SearchService on a background thread. It announces the start with
 * the local broadcast "elan_searched_start" and holds a Wi-Fi lock. It opens the UDP socket on
 * port 61697, which BroadcastThread also sends from, then unmasks each reply and passes valid ones
 * to notifyElanFound. Any exception ends the session, including 30 seconds without a reply or the
 * socket being closed, and "elan_searched_end" is sent at the end in every case.
 */
package cz.dratemex.ihcmarf.network;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cz.dratemex.ihcmarf.model.Elan;
import cz.mitalor.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class ListenThread extends Thread {

    final SearchService service;

    ListenThread(final SearchService service) {

        this.service = service;
    }

    @Override
    public void run() {
        try {
            android.support.v4.content.LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("elan_searched_start"));
            final WifiManager wm = (WifiManager) service.getSystemService(Context.WIFI_SERVICE);

            // The lock and socket are stored on the service so that onDestroy can release and
            // close them; this thread never does.
            service.wifiLock = wm.createWifiLock(service.getPackageName() + ".search_lock");
            service.wifiLock.acquire();
            service.socket = new DatagramSocket(61697);
            // receive throws after 30 seconds of silence, which ends the search.
            service.socket.setSoTimeout(30000);
            service.socket.setBroadcast(true);

            final InetAddress broadcastAddress = service.getBroadcastAddress(wm);
            if (broadcastAddress == null){
                // Without DHCP info the session ends before any broadcast thread starts.
                throw new IOException();
            }

            final BroadcastThread broadcastThread = new BroadcastThread(this, wm);
            broadcastThread.start();

            // One buffer is reused for every reply.
            byte[] buffer = new byte[1024];

            while (true) {
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                service.socket.receive(packet);

                final byte[] received = service.decryptPacket(packet.getData(), packet.getLength());
                if (service.isValidResponse(received)) {
                    final Elan elan = new Elan(received);
                    service.notifyElanFound(elan);
                }
                Logger.info(this.getClass(), "Received response");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.info(this.getClass(), "closed");
        android.support.v4.content.LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("elan_searched_end"));
    }
}
