/*
 * Parcelable creator that rebuilds Elan objects through Elan's Parcel constructor and answers
 * array requests with a real Elan[] of the given size, not an Object[].
 */
package cz.dratemex.ihcmarf.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ElanParcelCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return (Object) createElan(source);
    }

    @Override
    public Object[] newArray(int size) {
        return (Object[]) newElanArray(size);
    }

    public Elan createElan(Parcel source) {
        return new Elan(source);
    }

    public Elan[] newElanArray(int size) {
        return new Elan[size];
    }
}
