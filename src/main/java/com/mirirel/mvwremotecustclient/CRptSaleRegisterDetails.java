/*
 * Holds one sale register row with a date, transaction type, voucher number, amount and an integer
 * voucher id, plus a UI expanded flag, and makes it Parcelable. The voucher id is the only int
 * field and uses writeInt and readInt, so it must not be read as a double. Both parcel methods
 * share one field order.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptSaleRegisterDetails implements Parcelable
{
	String strDate;
	String strTranType;
	String strVchNo;
	double nAmount;
	int nVchId;
	
	boolean bExpanded;
	
	CRptSaleRegisterDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		strDate = "";
		strTranType = "";
		strVchNo = "";
		nAmount = 0;
		nVchId = 0;
		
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
		dest.writeString(strTranType);
		dest.writeString(strVchNo);
		dest.writeDouble(nAmount);
		// The id goes out as a 4-byte int, unlike the double amount before it.
		dest.writeInt(nVchId);
		
		dest.writeByte((byte) (bExpanded?1:0));
	}
	
	public static final Parcelable.Creator<CRptSaleRegisterDetails> CREATOR = new Parcelable.Creator<CRptSaleRegisterDetails>()
	{
		
		@Override
		public CRptSaleRegisterDetails createFromParcel(Parcel source)
		{
			return new CRptSaleRegisterDetails(source);
		}
		
		@Override
		public CRptSaleRegisterDetails[] newArray(int size)
		{
			return new CRptSaleRegisterDetails[size];
		}
	};
	
	/**
	 * Three strings, a double, an int, then the flag byte, in write order.
	 */
	private CRptSaleRegisterDetails(Parcel in)
	{
		strDate = in.readString();
		strTranType = in.readString();
		strVchNo = in.readString();
		nAmount = in.readDouble();
		nVchId = in.readInt();
		
		bExpanded = in.readByte()!=0;
	}
}
