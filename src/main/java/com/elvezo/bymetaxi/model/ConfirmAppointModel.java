/*
 * Carries a confirmed appointment's driver and booking details across Android components as a
 * Parcelable of six strings. writeToParcel writes the fields in declaration order. The Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmAppointModel implements Parcelable
{
	public String appointment_id;
	public String license_number;
	public String phone_number;
	public String driver_name;
	public String driver_avatar;
	public String date_confirmed;

	public ConfirmAppointModel()
	{
	}

	/**
	 * The read order matches writeToParcel field for field. A field written as null there comes
	 * back as null here.
	 */
	public ConfirmAppointModel(Parcel in)
	{
		appointment_id = in.readString();
		license_number = in.readString();
		phone_number = in.readString();
		driver_name = in.readString();
		driver_avatar = in.readString();
		date_confirmed = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(appointment_id);
		dest.writeString(license_number);
		dest.writeString(phone_number);
		dest.writeString(driver_name);
		dest.writeString(driver_avatar);
		dest.writeString(date_confirmed);
	}

	public static final Creator<ConfirmAppointModel> CREATOR = new Creator<ConfirmAppointModel>()
	{
		@Override
		public ConfirmAppointModel createFromParcel(Parcel in)
		{
			return new ConfirmAppointModel(in);
		}

		@Override
		public ConfirmAppointModel[] newArray(int size)
		{
			return new ConfirmAppointModel[size];
		}
	};
}
