/*
 * Rebuilds Camera objects from a Parcel for Android's Parcelable machinery: createFromParcel and
 * newArray delegate to readCamera and newCameraArray, which call the Camera(Parcel) constructor
 * and allocate the array.
 */
package cz.dratemex.ihcmarf.model;

import android.os.Parcel;

final class CameraCreator
    implements android.os.Parcelable.Creator
{

    public Camera createFromParcel(Parcel parcel)
    {
        return readCamera(parcel);
    }

    public Camera[] newArray(int i)
    {
        return newCameraArray(i);
    }

    public Camera readCamera(Parcel parcel)
    {
        return new Camera(parcel);
    }

    public Camera[] newCameraArray(int i)
    {
        return new Camera[i];
    }

    CameraCreator()
    {
    }
}
