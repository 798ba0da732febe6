/*
 * Represents one points entry (a time, an int flag, a points value and a reason) as a Parcelable.
 * These entries are held in PointsRecorderModel's list.
 */
package com.elvezo.bymetaxi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PointsRecorderDetailModel implements Parcelable
{
	public String createTime;
	public int flag;
	public String points;//分数
	public String reason;//理由

	public PointsRecorderDetailModel()
	{
	}

	public PointsRecorderDetailModel(Parcel in)
	{
		createTime = in.readString();
		// This slot must use readInt to match writeInt. A mismatched read type at this position
		// misreads every field after it.
		flag = in.readInt();
		points = in.readString();
		reason = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(createTime);
		dest.writeInt(flag);
		dest.writeString(points);
		dest.writeString(reason);
	}

	public static final Creator<PointsRecorderDetailModel> CREATOR = new Creator<PointsRecorderDetailModel>()
	{
		@Override
		public PointsRecorderDetailModel createFromParcel(Parcel in)
		{
			return new PointsRecorderDetailModel(in);
		}

		@Override
		public PointsRecorderDetailModel[] newArray(int size)
		{
			return new PointsRecorderDetailModel[size];
		}
	};
}
