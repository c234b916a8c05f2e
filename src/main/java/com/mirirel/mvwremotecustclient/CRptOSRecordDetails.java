/*
 * Holds one outstanding-balance row with a date, voucher number, balance, running total, due days
 * and salesman name, and makes it Parcelable. The fields are written and read back in one fixed
 * order. There is no expanded flag, so this row carries no UI state through a parcel.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptOSRecordDetails implements Parcelable
{
	String strDate;
	String strVchNo;
	double nBalAmt;
	double nRunningTotal;
	double nDueDays;
	String strSalesmanName;
	
	CRptOSRecordDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		this.strDate = "";
		this.strVchNo = "";
		this.nBalAmt = 0;
		this.nRunningTotal = 0;
		this.nDueDays = 0;
		this.strSalesmanName = "";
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
		dest.writeString(strVchNo);
		dest.writeDouble(nBalAmt);
		dest.writeDouble(nRunningTotal);
		dest.writeDouble(nDueDays);
		dest.writeString(strSalesmanName);
	}
	
	public static final Parcelable.Creator<CRptOSRecordDetails> CREATOR = new Parcelable.Creator<CRptOSRecordDetails>()
	{
		
		@Override
		public CRptOSRecordDetails createFromParcel(Parcel source)
		{
			return new CRptOSRecordDetails(source);
		}
		
		@Override
		public CRptOSRecordDetails[] newArray(int size)
		{
			return new CRptOSRecordDetails[size];
		}
	};
	
	/**
	 * Reads in exactly the order writeToParcel writes: two strings, three doubles, then a string.
	 * Any mismatch would shift every later value into the wrong field.
	 */
	private CRptOSRecordDetails(Parcel in)
	{
		strDate = in.readString();
		strVchNo = in.readString();
		nBalAmt = in.readDouble();
		nRunningTotal = in.readDouble();
		nDueDays = in.readDouble();
		strSalesmanName = in.readString();
	}
}
