/*
 * Parcel factory callbacks for VerticalViewPager.SavedState: createFromParcel passes the supplied
 * class loader to the SavedState constructor so the state is read with it, and newArray allocates
 * an empty typed array of the requested size.
 */
package cz.dratemex.ihcmarf.view;

import android.os.Parcel;

/**
 * Builds VerticalViewPager.SavedState with the given class loader.
 */
final class SavedStateCreator implements android.support.v4.os.ParcelableCompatCreatorCallbacks<VerticalViewPager.SavedState> {
    @Override
    public VerticalViewPager.SavedState createFromParcel(Parcel in,
                                                         ClassLoader loader) {
        return new VerticalViewPager.SavedState(in, loader);
    }

    @Override
    public VerticalViewPager.SavedState[] newArray(int size) {
        return new VerticalViewPager.SavedState[size];
    }
}
