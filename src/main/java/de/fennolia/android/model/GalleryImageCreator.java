/*
 * Parcelable creator that rebuilds GalleryImage objects from a Parcel and creates typed arrays. It
 * passes null as the constructor's second argument.
 */
package de.fennolia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GalleryImageCreator implements Parcelable.Creator<GalleryImage> {
	public GalleryImage createFromParcel(Parcel in) {
		return new GalleryImage(in, null);
	}

	public GalleryImage[] newArray(int size) {
		return new GalleryImage[size];
	}
}
