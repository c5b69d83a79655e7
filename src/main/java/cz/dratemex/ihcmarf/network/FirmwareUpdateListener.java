/*
 * Receives the array of component updates after a catalogue check; some entries may be null.
 */
package cz.dratemex.ihcmarf.network;

/**
 * Rozhraní pro příjem výsledku kontroly aktualizací firmwaru.
 */
public interface FirmwareUpdateListener {

    void onFirmwareUpdates(FirmwareUpdate[] updates);
}
