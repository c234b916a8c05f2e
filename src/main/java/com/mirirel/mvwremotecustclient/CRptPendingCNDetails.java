/*
 * Holds one row with a date, voucher number, an amount and a balance amount, plus a UI expanded
 * flag, and makes it Parcelable. The two amounts are stored independently, with no check that one
 * bounds the other. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptPendingCNDetails implements Parcelable
{
	String strDate;
	String strVchNo;
	double nCNAmount;
	double nBalAmount;
	
	boolean bExpanded;
	
	CRptPendingCNDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		strDate = "";
		strVchNo = "";
		nCNAmount = 0;
		nBalAmount = 0;
		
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
		dest.writeString(strVchNo);
		dest.writeDouble(nCNAmount);
		dest.writeDouble(nBalAmount);
		
		// Stored as one byte; the constructor treats any nonzero value as true.
		dest.writeByte((byte) (bExpanded?1:0));
	}
	
	public static final Parcelable.Creator<CRptPendingCNDetails> CREATOR = new Parcelable.Creator<CRptPendingCNDetails>()
	{
		
		@Override
		public CRptPendingCNDetails createFromParcel(Parcel source)
		{
			return new CRptPendingCNDetails(source);
		}
		
		@Override
		public CRptPendingCNDetails[] newArray(int size)
		{
			return new CRptPendingCNDetails[size];
		}
	};
	
	/**
	 * Reads two strings, then the amount before the balance, matching the write order.
	 */
	private CRptPendingCNDetails(Parcel in)
	{
		strDate = in.readString();
		strVchNo = in.readString();
		nCNAmount = in.readDouble();
		nBalAmount = in.readDouble();
		
		bExpanded = in.readByte()!=0;
	}
}
