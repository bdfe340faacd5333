/*
 * Parcelable creator that rebuilds Gallery objects from a Parcel and creates typed Gallery arrays.
 */
package de.fennolia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GalleryCreator implements Parcelable.Creator<Gallery> {
    public Gallery createFromParcel(Parcel in) {
        return new Gallery(in);
    }

    public Gallery[] newArray(int size) {
        return new Gallery[size];
    }
}
