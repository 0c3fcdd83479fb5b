/*
 * Parcelable holder for a view's id and its left, top, width and height as floats, so these values
 * can be written to a Parcel and read back.
 */
package com.elnenor.album.tool;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyTransitionOptions$ViewAttrs implements Parcelable {

	public int viewId;

	public float left;

	public float top;

	public float width;

	public float height;

	/**
	 * Android uses CREATOR to rebuild single instances and arrays when unparcelling.
	 */
	public static final Creator<EasyTransitionOptions$ViewAttrs> CREATOR = new Creator<EasyTransitionOptions$ViewAttrs>() {
		@Override
		public EasyTransitionOptions$ViewAttrs createFromParcel(Parcel in) {
			return new EasyTransitionOptions$ViewAttrs(in);
		}

		@Override
		public EasyTransitionOptions$ViewAttrs[] newArray(int size) {
			return new EasyTransitionOptions$ViewAttrs[size];
		}
	};

	/**
	 * Fields are read in exactly the order writeToParcel writes them (id, left, top, width,
	 * height); changing one order without the other shifts every value.
	 */
	protected EasyTransitionOptions$ViewAttrs(Parcel in) {
		viewId = in.readInt();
		left = in.readFloat();
		top = in.readFloat();
		width = in.readFloat();
		height = in.readFloat();
	}

	@Override
	public int describeContents() {
		// Zero means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(viewId);
		dest.writeFloat(left);
		dest.writeFloat(top);
		dest.writeFloat(width);
		dest.writeFloat(height);
	}

}
