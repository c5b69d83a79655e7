/*
 * Android service that finds eLAN units on the local Wi-Fi network over UDP. onCreate starts a
 * ListenThread, which fills socket and wifiLock and starts a BroadcastThread; both threads call
 * the packet helpers here. Requests come from buildRequestPacket and are masked by encryptPacket.
 * Replies are unmasked by decryptPacket, checked by isValidResponse and broadcast locally by
 * notifyElanFound. onDestroy closes the socket, which stops both threads.
 */
package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.mitalor.log.Logger;

import org.apache.commons.lang3.StringUtils;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SearchService extends Service {

    // XOR key shared with the eLAN units; placeholder values
    static final private int[] xorKey = new int[1024];

    /**
     * Shared by both threads; ListenThread sets it and onDestroy closes it.
     */
    DatagramSocket socket = null;
    WifiManager.WifiLock wifiLock = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate(){
        final ListenThread listenThread = new ListenThread(this);
        listenThread.start();
    }

    @Override
    public void onDestroy(){
        if (socket != null){
            socket.close();
        }
        if (wifiLock != null){
            wifiLock.release();
        }
        Logger.info(this.getClass(), "finished");
    }

    final byte[] buildRequestPacket(){
        // Two random bytes in 0..254 make each request differ.
        final int r1 = (int)(Math.random() * 255) & 0xff;
        final int r2 = (int)(Math.random() * 255) & 0xff;
        // encryptPacket overwrites the last two bytes with the key offset.
        return new byte[] {-1,-6,-6,-1, (byte)r1, (byte)r2 ,9, -128, 2, 0, 0};
    }

    void notifyElanFound(final Elan elan){
        final Intent intent = new Intent("elan_searched");
        intent.putExtra("elan_data", elan);
        final cz.dratemex.ihcmarf.model.SyncInfo elanExists = ElanTable.resolveSaveState(elan);
        intent.putExtra("elan_exists", elanExists);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Accepts a reply whose first four bytes are FF FA FA FF and whose bytes 9 and 10, read
     * big-endian, equal 1 or 2; for example, 00 02 gives 2. It needs at least 11 bytes, and
     * decryptPacket always supplies 25.
     */
    final boolean isValidResponse(final byte[] data){
        return  ((data[0] & 0xff) == 0xff
                && (data[1] & 0xff) == 0xfa
                && (data[2] & 0xff) == 0xfa
                && (data[3] & 0xff) == 0xff
                && (((data[9] & 0xff) << 8) & 0xff00 | (data[10] & 0xff)) == 1)
                || ((data[0] & 0xff) == 0xff
                && (data[1] & 0xff) == 0xfa
                && (data[2] & 0xff) == 0xfa
                && (data[3] & 0xff) == 0xff
                && (((data[9] & 0xff) << 8) & 0xff00 | (data[10] & 0xff)) == 2);
    }

    InetAddress getBroadcastAddress(final WifiManager wm) throws UnknownHostException {
        final DhcpInfo dhcp = wm.getDhcpInfo();
        if (dhcp == null) {
            return null;
        }

        final int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        final byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        // Returns the DISCOVERY_ADDRESS preference when it is set, otherwise the limited broadcast
        // address 255.255.255.255.
        return InetAddress.getByName(StringUtils.defaultIfEmpty(AppPreferences.INSTANCE.getString("DISCOVERY_ADDRESS"), "255.255.255.255"));
    }

    /**
     * XORs all but the last two bytes in place with xorKey from a random offset, then writes that
     * offset big-endian into the last two bytes. For an 11-byte request the offset lies in
     * 0..1012, so i + offset stays inside the key; for example, 300 is written as 0x01 0x2C.
     */
    byte[] encryptPacket(final byte[] input){
        final int xorOffset = (int)(Math.random() * (xorKey.length - input.length));
        for (int i = 0; i < input.length - 2; i++){
            input[i] = (byte)(input[i] ^ xorKey[i + xorOffset]);
        }
        input[input.length - 2] = (byte)(xorOffset >> 8);
        input[input.length - 1] = (byte)(xorOffset & 255);
        return input;
    }

    /**
     * From that offset, XORs every received byte including the offset bytes, and wraps the key
     * index to 0 at 1024. Only the first 25 bytes are returned; bytes past length come from the
     * reused receive buffer.
     */
    byte[] decryptPacket(byte[] input, final int length){
        // the last two bytes carry the key offset
        int xor = (input[length - 2] & 0xff) << 8 | (input[length - 1] & 0xff);
        for(int i = 0; i < length; i++){
            if (xor >= 1024 || xor < 0){
                xor = 0;
            }
            input[i] = (byte)(input[i] ^ xorKey[xor]);
            xor++;
        }
        return Arrays.copyOfRange(input, 0, 25);
    }
}
