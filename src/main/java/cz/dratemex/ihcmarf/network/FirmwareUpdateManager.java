/*
 * Static entry point for firmware update checks. checkForUpdates stores its listener in the static
 * pendingCallback and sends a catalogue GET request, and FirmwareInfoResponseListener or
 * FirmwareInfoErrorListener later read pendingCallback to deliver the results. Versions and the
 * last-check time live in the pref_updates preferences. getStoredValue reads them and starts a
 * check when they are missing or stale, and computeMd5 supplies the hash that
 * DownloadCompleteReceiver verifies.
 */
package cz.dratemex.ihcmarf.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;

import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.FirmwareKeys;
import cz.mitalor.log.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Menažer zajišťující kontrolu dostupných aktualizací firmwaru.
 */
public class FirmwareUpdateManager {

    /**
     * 86,400,000 ms = 24 × 60 × 60 × 1000, which is one day.
     */
    private static long updateCheckIntervalMs = 86400000;
    /**
     * Holds a single listener at a time. Each checkForUpdates call, including the null one from
     * getStoredValue, replaces it, and responses read it when they arrive, not when the request
     * was sent.
     */
    static FirmwareUpdateListener pendingCallback;

    static SharedPreferences getPreferences(Context c) {
        // All components share this one private preferences file.
        return c.getSharedPreferences("pref_updates", Context.MODE_PRIVATE);
    }

    /**
     * Spočítá MD5 hash obsahu souboru jako hexadecimální řetězec o 32 znacích.
     *
     * @param filePath cesta k souboru firmwaru
     * @return řetězec znaků hashe
     */
    public static String computeMd5(String filePath) throws IOException {

        // Use MD5 algorithm
        MessageDigest shaDigest = null;
        try {
            shaDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }

        // Get file input stream for reading the file content
        FileInputStream fis;
        fis = new FileInputStream(filePath);


        // Create byte array to read data in chunks
        byte[] byteArray = new byte[1024];

        // Read file data and update in message digest
        DigestInputStream dis = new DigestInputStream(fis, shaDigest);
        // The loop body is empty because DigestInputStream updates the digest as a side effect of
        // each read of up to 1024 bytes.
        while (dis.read(byteArray) != -1) {
            ;
        }

        // close the stream; We don't need it now.
        dis.close();

        // Get the hash's bytes
        byte[] hashBytes = shaDigest.digest();

        // return complete hash, padded with leading zeros to 32 characters
        String hash = new BigInteger(1, hashBytes).toString(16);
        // BigInteger with signum 1 reads the bytes as a positive number, and toString(16) drops
        // leading zeros. For example, a digest starting with 0x0a yields 31 characters, which this
        // loop pads back to 32.
        while (hash.length() < 32) {
            hash = "0" + hash;
        }
        return hash;
    }


    /**
     * Stáhne ze serveru přehled dostupných verzí firmwaru.
     * Požadavek se odešle pomocí singletonové instance RequestSender.
     *
     * @param listener příjemce výsledku kontroly, může být null
     */
    public static void checkForUpdates(FirmwareUpdateListener listener, Context c) {
        pendingCallback = listener;
        JSONObject jsonObject = null;
        // A GET request sends no JSON body. The catalogue URL comes from the
        // FIRMWARE_CATALOGUE_URL preference and falls back to a built-in default when that
        // preference is null or empty.
        RequestSender.INSTANCE.sendJson(Request.Method.GET, jsonObject, StringUtils.defaultIfEmpty(AppPreferences.INSTANCE.getString("FIRMWARE_CATALOGUE_URL"), "http://203.0.113.10:4434/fw/files/fw.info.json"), new FirmwareInfoResponseListener(c), new FirmwareInfoErrorListener(c));

    }

    /**
     * Odstraní uložené verze firmwaru ze sdílených preferencí.
     */
    public static void clearStoredFirmware(Context c) {
        SharedPreferences prefs = getPreferences(c);
        // Only the per-component versions are removed, and pref_update_checked is kept. Afterwards
        // getStoredValue finds null values and starts a new check.
        for (String key : FirmwareKeys.keys) {
            prefs.edit().remove(key).commit();
        }
        Logger.info(FirmwareUpdateManager.class, "FW removed from database");
    }

    /**
     * Vrátí uloženou verzi firmwaru pro danou komponentu. Pokud chybí nebo je poslední
     * kontrola starší než interval kontroly, spustí novou kontrolu aktualizací.
     *
     * @param key název komponenty
     * @param c kontext
     * @return uložená verze nebo null
     */
    public static String getStoredValue(String key, Context c) {

        SharedPreferences prefs = getPreferences(c);
        String storedValue = prefs.getString(key, null);
        // The value is 0 when no check has ever succeeded, so the first call always exceeds the
        // interval.
        Long lastChecked = prefs.getLong("pref_update_checked", 0L);
        if (storedValue == null || (System.currentTimeMillis() - lastChecked) > updateCheckIntervalMs) {
            // Runs with the application instance instead of c and with no listener, so the result
            // only updates preferences. The value returned now is the old one, and a new version
            // shows up on a later call.
            checkForUpdates(null, Application.getInstance());
        }
        return storedValue;
    }
}
