/*
 * Holds one record of a product, its unit, company, date and a quantity, plus a UI expanded flag,
 * and makes it Parcelable. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order, so a new field has to go into both at the same position.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptBouncedSaleDetails implements Parcelable
{
	String strDate;
	String strProductName;
	String strUnit;
	String strCompany;
	double nQty;
	
	/**
	 * Written into the parcel with the data, so a rebuilt record keeps its expanded or collapsed
	 * state.
	 */
	boolean bExpanded;
	
	CRptBouncedSaleDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		strDate = "";
		strProductName = "";
		strUnit = "";
		strCompany = "";
		nQty = 0;
		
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
		dest.writeString(strProductName);
		dest.writeString(strUnit);
		dest.writeString(strCompany);
		dest.writeDouble(nQty);
		
		// The flag is stored as one byte, 1 for true and 0 for false, and the Parcel constructor
		// maps any nonzero byte back to true.
		dest.writeByte((byte) (bExpanded?1:0));
	}
	
	public static final Parcelable.Creator<CRptBouncedSaleDetails> CREATOR = new Parcelable.Creator<CRptBouncedSaleDetails>()
	{
		
		@Override
		public CRptBouncedSaleDetails createFromParcel(Parcel source)
		{
			return new CRptBouncedSaleDetails(source);
		}
		
		@Override
		public CRptBouncedSaleDetails[] newArray(int size)
		{
			return new CRptBouncedSaleDetails[size];
		}
	};
	
	private CRptBouncedSaleDetails(Parcel in)
	{
		strDate = in.readString();
		strProductName = in.readString();
		strUnit = in.readString();
		strCompany = in.readString();
		nQty = in.readDouble();
		
		bExpanded = in.readByte()!=0;
	}
}
