/*
 * Carries one camera's settings between Android components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order and types that writeToParcel writes them, and CREATOR
 * supplies the CameraCreator that Android uses to rebuild a Camera. viewRef is the only field left
 * out of the parcel, so a rebuilt camera has no view attached.
 */
package cz.dratemex.ihcmarf.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

/**
 * An IP camera: its address, credentials and the stream and PTZ URLs built from the address for
 * its type. The stored fields follow the columns of CameraTable.
 */
public class Camera implements Parcelable {

    /**
     * Android finds this static field by name when it unparcels a Camera, so its name must not
     * change.
     */
    public static final Parcelable.Creator CREATOR = new CameraCreator();

    public long id;
    public String name;
    public CameraType type;
    /**
     * Host (and port) of the camera, without "http://".
     */
    public String address;
    public String user, password;
    public String streamUrl, audioUrl;
    public String leftUrl, rightUrl, upUrl, downUrl, zoomInUrl, zoomOutUrl;

    /**
     * Picture layout of the player (1, 4 or 8), as MjpegView takes it.
     */
    public int videoMode = 8;
    public int viewMode;
    /**
     * The view that shows this camera's stream; not parcelled.
     */
    public WeakReference viewRef;

    public Camera() {
    }

    /**
     * Must mirror writeToParcel field for field; a field added to one and not the other, or in a
     * different place, shifts every later read onto the wrong bytes.
     */
    public Camera(Parcel in) {
        id = in.readLong();
        name = in.readString();
        String typeName = in.readString();
        // The type travels as its enum name, and a null written for no type reads back as null; a
        // name that matches no CameraType constant makes valueOf throw IllegalArgumentException.
        type = typeName == null ? null : CameraType.valueOf(typeName);
        address = in.readString();
        user = in.readString();
        password = in.readString();
        streamUrl = in.readString();
        audioUrl = in.readString();
        leftUrl = in.readString();
        rightUrl = in.readString();
        upUrl = in.readString();
        downUrl = in.readString();
        zoomInUrl = in.readString();
        zoomOutUrl = in.readString();
        videoMode = in.readInt();
        viewMode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(type == null ? null : type.name());
        dest.writeString(address);
        dest.writeString(user);
        dest.writeString(password);
        dest.writeString(streamUrl);
        dest.writeString(audioUrl);
        dest.writeString(leftUrl);
        dest.writeString(rightUrl);
        dest.writeString(upUrl);
        dest.writeString(downUrl);
        dest.writeString(zoomInUrl);
        dest.writeString(zoomOutUrl);
        dest.writeInt(videoMode);
        dest.writeInt(viewMode);
    }

    @Override
    public String toString() {
        // Gives the name as is, which is null for a camera that was never named.
        return name;
    }
}
