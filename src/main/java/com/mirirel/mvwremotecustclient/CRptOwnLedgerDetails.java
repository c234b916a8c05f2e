/*
 * Holds one ledger row with a date, voucher number and type, cheque or bill number, and separate
 * debit and credit amounts, plus a UI expanded flag, and makes it Parcelable. The debit and credit
 * values are kept apart, not netted. Serialization depends on writeToParcel and the Parcel
 * constructor keeping the same field order.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

public class CRptOwnLedgerDetails implements Parcelable
{
	String strDate;
	String strVchNo;
	String strVchType;
	String strChqBillNo;
	double nDebit;
	double nCredit;
	
	boolean bExpanded;
	
	CRptOwnLedgerDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		strDate = "";
		strVchNo = "";
		strVchType = "";
		strChqBillNo = "";
		nDebit = 0;
		nCredit = 0;
		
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
		dest.writeString(strVchType);
		dest.writeString(strChqBillNo);
		dest.writeDouble(nDebit);
		dest.writeDouble(nCredit);
		
		// The flag goes last as one byte, and any nonzero byte reads back as true.
		dest.writeByte((byte) (bExpanded?1:0));
	}
	
	public static final Parcelable.Creator<CRptOwnLedgerDetails> CREATOR = new Parcelable.Creator<CRptOwnLedgerDetails>()
	{
		
		@Override
		public CRptOwnLedgerDetails createFromParcel(Parcel source)
		{
			return new CRptOwnLedgerDetails(source);
		}
		
		@Override
		public CRptOwnLedgerDetails[] newArray(int size)
		{
			return new CRptOwnLedgerDetails[size];
		}
	};
	
	/**
	 * Must read in write order: four strings, debit before credit, then the flag.
	 */
	private CRptOwnLedgerDetails(Parcel in)
	{
		strDate = in.readString();
		strVchNo = in.readString();
		strVchType = in.readString();
		strChqBillNo = in.readString();
		nDebit = in.readDouble();
		nCredit = in.readDouble();
		
		bExpanded = in.readByte()!=0;
	}
}
