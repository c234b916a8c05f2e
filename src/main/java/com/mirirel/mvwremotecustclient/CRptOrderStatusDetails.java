/*
 * Holds one order-status row with a date, time, voucher and reference numbers, a status text and
 * an amount, plus an expanded flag for the UI, and makes it Parcelable. The private Parcel
 * constructor rebuilds the row by reading the fields in the order writeToParcel wrote them. Both
 * methods must change together.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptOrderStatusDetails implements Parcelable
{
	String strDate;
	String strTime;
	String strVchNo;
	String strRefNo;
	String strOrderStatus;
	double nAmount;
	
	boolean bExpanded;
	
	CRptOrderStatusDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		strDate = "";
		strTime = "";
		strVchNo = "";
		strRefNo = "";
		strOrderStatus = "";
		nAmount = 0;
		
		bExpanded = false;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(strDate);
		dest.writeString(strTime);
		dest.writeString(strVchNo);
		dest.writeString(strRefNo);
		dest.writeString(strOrderStatus);
		dest.writeDouble(nAmount);
		
		// The boolean travels as a single byte, 1 or 0, and is turned back into a boolean on read
		// by comparing it with zero.
		dest.writeByte((byte) (bExpanded?1:0));
	}
	
	public static final Parcelable.Creator<CRptOrderStatusDetails> CREATOR = new Parcelable.Creator<CRptOrderStatusDetails>()
	{
		
		@Override
		public CRptOrderStatusDetails createFromParcel(Parcel source)
		{
			return new CRptOrderStatusDetails(source);
		}
		
		@Override
		public CRptOrderStatusDetails[] newArray(int size)
		{
			return new CRptOrderStatusDetails[size];
		}
	};
	
	/**
	 * Five strings, then a double, then the flag byte, matching writeToParcel step for step.
	 */
	private CRptOrderStatusDetails(Parcel in)
	{
		strDate = in.readString();
		strTime = in.readString();
		strVchNo = in.readString();
		strRefNo = in.readString();
		strOrderStatus = in.readString();
		nAmount = in.readDouble();
		
		bExpanded = in.readByte()!=0;
	}
}
