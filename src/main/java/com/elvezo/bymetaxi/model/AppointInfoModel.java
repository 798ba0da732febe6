/*
 * Holds one appointment's details as eight public strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order. CREATOR rebuilds
 * an object by handing the Parcel to the Parcel constructor, which reads them back in that same
 * order.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointInfoModel implements Parcelable
{
	public String appointment_id;
	public String status;
	public String src_addr;
	public String dest_addr;
	public String time_executed;
	public String license_number;
	public String phone_number;
	public String driver_name;

	public AppointInfoModel()
	{
	}

	/**
	 * Reads must follow the exact order of writeToParcel. The Parcel carries no field names, so
	 * swapping two lines silently swaps their values.
	 */
	public AppointInfoModel(Parcel in)
	{
		appointment_id = in.readString();
		status = in.readString();
		src_addr = in.readString();
		dest_addr = in.readString();
		time_executed = in.readString();
		license_number = in.readString();
		phone_number = in.readString();
		driver_name = in.readString();
		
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
		dest.writeString(status);
		dest.writeString(src_addr);
		dest.writeString(dest_addr);
		dest.writeString(time_executed);
		dest.writeString(license_number);
		dest.writeString(phone_number);
		dest.writeString(driver_name);
		
	}

	/**
	 * Android finds this static field by name when it unparcels the class, so it must stay public,
	 * static and named CREATOR.
	 */
	public static final Creator<AppointInfoModel> CREATOR = new Creator<AppointInfoModel>()
	{
		@Override
		public AppointInfoModel createFromParcel(Parcel in)
		{
			return new AppointInfoModel(in);
		}

		@Override
		public AppointInfoModel[] newArray(int size)
		{
			return new AppointInfoModel[size];
		}
	};
}
