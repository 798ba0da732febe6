/*
 * Keeps an id, an address and a data string, and makes them Parcelable by writing and reading
 * those three strings in the same order.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecorderModel implements Parcelable {
	public String id;
	public String addr;
	public String data;

	public RecorderModel() {
	}

	/**
	 * Must read id, addr and data in the order writeToParcel wrote them.
	 */
	public RecorderModel(Parcel in) {
		id = in.readString();
		addr = in.readString();
		data = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(addr);
		dest.writeString(data);
	}

	public static final Parcelable.Creator<RecorderModel> CREATOR = new Parcelable.Creator<RecorderModel>() {
		@Override
		public RecorderModel createFromParcel(Parcel in) {
			return new RecorderModel(in);
		}

		@Override
		public RecorderModel[] newArray(int size) {
			return new RecorderModel[size];
		}
	};
}
