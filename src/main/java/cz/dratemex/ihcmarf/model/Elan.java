/*
 * Holds one control panel, built either from a network discovery reply or from a Parcel, and
 * carried between components as a Parcelable. The Parcel constructor must read fields in the same
 * order and types as writeToParcel writes them, and CREATOR hands Android the ElanParcelCreator
 * that rebuilds instances. A panel built from a discovery reply fills only its name, type,
 * address, port and MAC address; the URL and version fields stay null.
 */
package cz.dratemex.ihcmarf.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * The control panel (eLAN): its address, the links read from its /api and its stored state. The
 * fields follow the columns of ElanTable.
 */
public class Elan implements Parcelable {

    /**
     * Android finds this static field by name when it unparcels an Elan.
     */
    public static final Parcelable.Creator CREATOR = new ElanParcelCreator();

    public long id = -1;
    public String name, ip;
    public int port;
    public boolean selected;
    public String macAddress, fwVersion;
    public int hwVersion;
    public String apiVersion;
    public int changesCounter;
    public String wsUrl, configurationUrl, devicesUrl, roomsUrl, floorplanUrl, scenesUrl, irUrl, energyUrl,
            giomUrl, temperatureUrl;
    public int activeEnergy, activeGiom;
    public String tempSources, tempSchedules;
    /**
     * "rf" or "ir".
     */
    public String elanType;
    public String notificationsUrl;
    /**
     * Server id of the room that holds the IR devices of an IR panel; the panel reports no rooms
     * for them.
     */
    public String irRoomAddress = "IR";
    /**
     * Key that tells found panels apart during a search (the MAC address).
     */
    public String identifier;
    /**
     * Row id of the stored panel found for a search result, negative when it is not stored yet.
     */
    public long timestamp;

    public Elan() {
    }

    /**
     * Reads a decoded discovery reply: bytes 0-3 magic, 9-10 unit kind (1 = ELAN-RF, 2 =
     * ELAN-IR), 11-16 MAC address, 17-20 IPv4 address, 21-22 HTTP port.
     */
    public Elan(byte[] reply) {
        // A big-endian 16-bit number: bytes 0x00 and 0x02 give 2; masking with 0xFF stops a byte
        // above 127 from sign-extending into a negative int.
        int kind = ((reply[9] & 0xFF) << 8) | (reply[10] & 0xFF);
        // Only kind 2 gives IR; 1 and any unexpected value are treated as RF.
        if (kind == 2) {
            this.name = "ELAN-IR";
            this.elanType = "ir";
        } else {
            this.name = "ELAN-RF";
            this.elanType = "rf";
        }
        // The reply must hold at least 23 bytes, or the reads below throw
        // ArrayIndexOutOfBoundsException.
        StringBuilder mac = new StringBuilder();
        for (int i = 11; i <= 16; i++) {
            if (i > 11) mac.append(':');
            // Two uppercase hex digits per byte with colons between them, e.g. bytes 0x0A and 0xFF
            // start "0A:FF"; Locale.US keeps the digits ASCII whatever the device locale is.
            mac.append(String.format(Locale.US, "%02X", reply[i] & 0xFF));
        }
        this.macAddress = mac.toString();
        // Each octet is masked to 0-255, so byte 0xC0 prints as 192 rather than -64.
        this.ip = (reply[17] & 0xFF) + "." + (reply[18] & 0xFF) + "." + (reply[19] & 0xFF) + "." + (reply[20] & 0xFF);
        // Big-endian again: 0x1F and 0x90 give port 8080.
        this.port = ((reply[21] & 0xFF) << 8) | (reply[22] & 0xFF);
        // The MAC address doubles as the identifier, so two replies from the same panel share one
        // key.
        this.identifier = this.macAddress;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a field added to one side only
     * shifts every later read.
     */
    public Elan(Parcel in) {
        id = in.readLong();
        name = in.readString();
        ip = in.readString();
        port = in.readInt();
        // Booleans travel as ints: any nonzero value reads as true, matching the 1 or 0 written
        // below.
        selected = in.readInt() != 0;
        macAddress = in.readString();
        fwVersion = in.readString();
        hwVersion = in.readInt();
        apiVersion = in.readString();
        changesCounter = in.readInt();
        wsUrl = in.readString();
        configurationUrl = in.readString();
        devicesUrl = in.readString();
        roomsUrl = in.readString();
        floorplanUrl = in.readString();
        scenesUrl = in.readString();
        irUrl = in.readString();
        energyUrl = in.readString();
        giomUrl = in.readString();
        temperatureUrl = in.readString();
        activeEnergy = in.readInt();
        activeGiom = in.readInt();
        tempSources = in.readString();
        tempSchedules = in.readString();
        elanType = in.readString();
        notificationsUrl = in.readString();
        // Replaces the "IR" default with the parcelled value, so a null written for it reads back
        // as null, not "IR".
        irRoomAddress = in.readString();
        identifier = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(ip);
        dest.writeInt(port);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(macAddress);
        dest.writeString(fwVersion);
        dest.writeInt(hwVersion);
        dest.writeString(apiVersion);
        dest.writeInt(changesCounter);
        dest.writeString(wsUrl);
        dest.writeString(configurationUrl);
        dest.writeString(devicesUrl);
        dest.writeString(roomsUrl);
        dest.writeString(floorplanUrl);
        dest.writeString(scenesUrl);
        dest.writeString(irUrl);
        dest.writeString(energyUrl);
        dest.writeString(giomUrl);
        dest.writeString(temperatureUrl);
        dest.writeInt(activeEnergy);
        dest.writeInt(activeGiom);
        dest.writeString(tempSources);
        dest.writeString(tempSchedules);
        dest.writeString(elanType);
        dest.writeString(notificationsUrl);
        dest.writeString(irRoomAddress);
        dest.writeString(identifier);
        dest.writeLong(timestamp);
    }

    @Override
    public String toString() {
        return name;
    }
}
