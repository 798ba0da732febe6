/*
 * Holds ten string fields for a detail record (address, dates, driver, evaluation and contact) and
 * makes them survive Parcel round trips. The Parcel constructor and writeToParcel mirror each
 * other field for field. CREATOR uses the constructor to rebuild instances.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailModel implements Parcelable
{
	public String addr;
	public String num;
	public String isShared;
	public String callDate;
	public String responseDate;
	public String driver;
	public String license;
	public String eval;
	public String extra;
	public String mobile;

	public DetailModel()
	{
	}

	public DetailModel(Parcel in)
	{
		addr = in.readString();
		num = in.readString();
		// isShared is a string rather than a boolean, so its meaning depends on whatever text the
		// producer stores.
		isShared = in.readString();
		callDate = in.readString();
		responseDate = in.readString();
		driver = in.readString();
		license = in.readString();
		eval = in.readString();
		extra = in.readString();
		mobile = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(addr);
		dest.writeString(num);
		dest.writeString(isShared);
		dest.writeString(callDate);
		dest.writeString(responseDate);
		dest.writeString(driver);
		dest.writeString(license);
		dest.writeString(eval);
		dest.writeString(extra);
		dest.writeString(mobile);
	}

	public static final Parcelable.Creator<DetailModel> CREATOR = new Parcelable.Creator<DetailModel>()
	{
		@Override
		public DetailModel createFromParcel(Parcel in)
		{
			return new DetailModel(in);
		}

		@Override
		public DetailModel[] newArray(int size)
		{
			return new DetailModel[size];
		}
	};
}
