/*
 * Plain public string fields carried between components as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the fields in the same order.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrier of one nearby taxi: its id (licence), position and direction as strings,
 * its status and the time of the report.
 */
public class TaxiInfoModel implements Parcelable
{
	public String id;
	public String latitude;
	public String longitude;
	public String direction;
	public String status;
	public String date_requested;

	public TaxiInfoModel()
	{
	}

	public TaxiInfoModel(Parcel in)
	{
		// Fields are read in exactly the order writeToParcel writes them, so a new field must be
		// added at the same place in both.
		id = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		direction = in.readString();
		status = in.readString();
		date_requested = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(direction);
		dest.writeString(status);
		dest.writeString(date_requested);
	}

	/**
	 * The platform uses this to rebuild single objects and arrays from a Parcel.
	 */
	public static final Creator<TaxiInfoModel> CREATOR = new Creator<TaxiInfoModel>()
	{
		@Override
		public TaxiInfoModel createFromParcel(Parcel in)
		{
			return new TaxiInfoModel(in);
		}

		@Override
		public TaxiInfoModel[] newArray(int size)
		{
			return new TaxiInfoModel[size];
		}
	};
}
