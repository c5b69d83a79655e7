/*
 * Runs when the firmware catalogue request fails. It builds a FirmwareUpdate for each known
 * component key that has a locally stored copy and passes the array to the pending listener, so
 * already downloaded firmware stays usable without the server.
 */
package cz.dratemex.ihcmarf.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.common.FirmwareKeys;

final class FirmwareInfoErrorListener implements Response.ErrorListener {
    final Context context;

    FirmwareInfoErrorListener(Context c) {
        context = c;
    }

    /**
     * funkce je spuštěna, pokud se vyskytne chyba při vyhledání verze firmwaru na vzdáleném serveru.
     * v takovémto případě algoritmus pro každou komponentu zjistí, jestli je dostupná nějaká lokální verze,
     * a pokud ano, předá ji callbacku.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        FirmwareUpdate[] updates;
        // The array matches the full key list by position. A component with no local firmware
        // leaves a null slot, and the updates created here carry no version, hash or link.
        updates = new FirmwareUpdate[FirmwareKeys.keys.length];
        // With no pending listener, such as during the background check from getStoredValue, no
        // directories are scanned.
        if (FirmwareUpdateManager.pendingCallback != null) {
            for (int i = 0; i < FirmwareKeys.keys.length; i++) {
                final String key = FirmwareKeys.keys[i];
                FirmwareUpdate fw = new FirmwareUpdate(key);
                String localFirmware = fw.findLocalFirmware(context);
                if (localFirmware != null) {
                    updates[i] = fw;
                }
            }
            FirmwareUpdateManager.pendingCallback.onFirmwareUpdates(updates);
        }
    }
}
