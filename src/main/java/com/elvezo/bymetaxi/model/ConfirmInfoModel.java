/*
 * Packs a driver's confirmation record, including position, heading and contact details, into a
 * Parcelable so it can travel in an Intent or Bundle. All eleven fields are strings. writeToParcel
 * and the Parcel constructor walk them in the same fixed order, and CREATOR connects the
 * constructor to Android's unparcelling.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmInfoModel implements Parcelable
{
	public String id;
	public String license_number;
	/**
	 * Latitude and longitude are kept as strings, so any numeric use needs parsing by the caller.
	 */
	public String latitude;
	public String longitude;
	public String direction;
	public String status;
	public String date_confirmed;
	public String driver_name;
	public String phone_number;
	public String driver_id;
	public String driver_avatar;

	public ConfirmInfoModel()
	{
	}

	/**
	 * A new field must be added at the same position in both this constructor and writeToParcel.
	 */
	public ConfirmInfoModel(Parcel in)
	{
		id = in.readString();
		license_number = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		direction = in.readString();
		status = in.readString();
		date_confirmed = in.readString();
		driver_name = in.readString();
		phone_number = in.readString();
		driver_id = in.readString();
		driver_avatar = in.readString();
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
		dest.writeString(license_number);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(direction);
		dest.writeString(status);
		dest.writeString(date_confirmed);
		dest.writeString(driver_name);
		dest.writeString(phone_number);
		dest.writeString(driver_id);
		dest.writeString(driver_avatar);
	}

	public static final Creator<ConfirmInfoModel> CREATOR = new Creator<ConfirmInfoModel>()
	{
		@Override
		public ConfirmInfoModel createFromParcel(Parcel in)
		{
			return new ConfirmInfoModel(in);
		}

		@Override
		public ConfirmInfoModel[] newArray(int size)
		{
			return new ConfirmInfoModel[size];
		}
	};
}
