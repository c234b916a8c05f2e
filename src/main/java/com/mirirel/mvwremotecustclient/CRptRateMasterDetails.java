/*
 * Holds one batch rate row with a batch code, expiry date as text, MRP and sale rate, plus a UI
 * expanded flag, and makes it Parcelable. The expiry date stays a string and is never parsed here.
 * Reading and writing the parcel must follow the same field order.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptRateMasterDetails implements Parcelable
{
	String strBatchCode;
	String strExpDate;
	double nMrp;
	double nSaleRate;
	
	boolean bExpanded;
	
	CRptRateMasterDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		strBatchCode = "";
		strExpDate = "";
		nMrp = 0;
		nSaleRate = 0;
		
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
		dest.writeString(strBatchCode);
		dest.writeString(strExpDate);
		dest.writeDouble(nMrp);
		dest.writeDouble(nSaleRate);
		
		// The flag is written as one byte, 1 or 0, after the two prices.
		dest.writeByte((byte) (bExpanded?1:0));
	}
	
	public static final Parcelable.Creator<CRptRateMasterDetails> CREATOR = new Parcelable.Creator<CRptRateMasterDetails>()
	{
		
		@Override
		public CRptRateMasterDetails createFromParcel(Parcel source)
		{
			return new CRptRateMasterDetails(source);
		}
		
		@Override
		public CRptRateMasterDetails[] newArray(int size)
		{
			return new CRptRateMasterDetails[size];
		}
	};
	
	/**
	 * Batch code, expiry, MRP, sale rate and then the flag, mirroring writeToParcel; swapping the
	 * two doubles would silently exchange the prices.
	 */
	private CRptRateMasterDetails(Parcel in)
	{
		strBatchCode = in.readString();
		strExpDate = in.readString();
		nMrp = in.readDouble();
		nSaleRate = in.readDouble();
		
		bExpanded = in.readByte()!=0;
	}
}
