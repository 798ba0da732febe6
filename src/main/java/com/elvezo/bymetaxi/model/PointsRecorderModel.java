/*
 * Groups points entries under a date with two int totals, and parcels the whole group, including
 * the nested list of PointsRecorderDetailModel items.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PointsRecorderModel implements Parcelable
{
	public String date;
	public int reducePoints;
	public int addPoints;
	public ArrayList<PointsRecorderDetailModel> parcelables = new ArrayList<PointsRecorderDetailModel>();

	public PointsRecorderModel()
	{
	
	}

	public PointsRecorderModel(Parcel in)
	{
		date = in.readString();
		reducePoints = in.readInt();
		addPoints = in.readInt();
		// writeList stores each Parcelable item with its class name, so readArrayList needs a
		// class loader that can find PointsRecorderDetailModel. The loader of the CREATOR's class
		// is the app's own. A null list written by writeList is read back as null.
		parcelables = in.readArrayList(PointsRecorderDetailModel.CREATOR.getClass().getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(date);
		dest.writeInt(reducePoints);
		dest.writeInt(addPoints);
		dest.writeList(parcelables);
	}

	public static final Creator<PointsRecorderModel> CREATOR = new Creator<PointsRecorderModel>()
	{
		@Override
		public PointsRecorderModel createFromParcel(Parcel in)
		{
			return new PointsRecorderModel(in);
		}

		@Override
		public PointsRecorderModel[] newArray(int size)
		{
			return new PointsRecorderModel[size];
		}
	};
}
