/*
 * Holds up to five scheme tiers, each a quantity with a free quantity and a free percentage, and
 * makes them Parcelable. getScmArray turns the tiers that have a quantity into CSchemeDef objects.
 * The parcel layout writes all quantities, then all free values, then all percentages, and the
 * Parcel constructor must read them in that same grouped order.
 */
package com.mirirel.mvwremotecustclient;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CSchDetails implements Parcelable
{
	double nQty1;
	double nQty2;
	double nQty3;
	double nQty4;
	double nQty5;
	double nFree1;
	double nFree2;
	double nFree3;
	double nFree4;
	double nFree5;
	double nFreePer1;
	double nFreePer2;
	double nFreePer3;
	double nFreePer4;
	double nFreePer5;
	
	CSchDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		nQty1 = 0;
		nQty2=  0;
		nQty3 = 0;
		nQty4 = 0;
		nQty5 = 0;
		
		nFree1 = 0;
		nFree2 = 0;
		nFree3 = 0;
		nFree4 = 0;
		nFree5 = 0;
		
		nFreePer1 = 0;
		nFreePer2 = 0;
		nFreePer3 = 0;
		nFreePer4 = 0;
		nFreePer5 = 0;
	}
	
	/**
	 * Each tier is checked on its own and included only when its quantity is above zero, so a zero
	 * tier in the middle is skipped and does not end the list. For example, nQty1=10, nQty2=0,
	 * nQty3=25 gives two entries, for tiers 1 and 3, in tier order. When all quantities are zero
	 * the list is empty, not null.
	 */
	public ArrayList<CSchemeDef> getScmArray()
	{
		ArrayList<CSchemeDef> schemeArrList;
		
		schemeArrList = new ArrayList<>();
		if(nQty1 > 0) schemeArrList.add(new CSchemeDef(nQty1,nFree1,nFreePer1));
		if(nQty2 > 0) schemeArrList.add(new CSchemeDef(nQty2,nFree2,nFreePer2));
		if(nQty3 > 0) schemeArrList.add(new CSchemeDef(nQty3,nFree3,nFreePer3));
		if(nQty4 > 0) schemeArrList.add(new CSchemeDef(nQty4,nFree4,nFreePer4));
		if(nQty5 > 0) schemeArrList.add(new CSchemeDef(nQty5,nFree5,nFreePer5));
		
		return schemeArrList;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * The fifteen doubles are grouped by kind, not by tier: quantities 1 to 5, then free values 1
	 * to 5, then free percentages 1 to 5.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(nQty1);
		dest.writeDouble(nQty2);
		dest.writeDouble(nQty3);
		dest.writeDouble(nQty4);
		dest.writeDouble(nQty5);
		dest.writeDouble(nFree1);
		dest.writeDouble(nFree2);
		dest.writeDouble(nFree3);
		dest.writeDouble(nFree4);
		dest.writeDouble(nFree5);
		dest.writeDouble(nFreePer1);
		dest.writeDouble(nFreePer2);
		dest.writeDouble(nFreePer3);
		dest.writeDouble(nFreePer4);
		dest.writeDouble(nFreePer5);
	}
	
	public static final Parcelable.Creator<CSchDetails> CREATOR = new Parcelable.Creator<CSchDetails>()
	{
		
		@Override
		public CSchDetails createFromParcel(Parcel source)
		{
			return new CSchDetails(source);
		}
		
		@Override
		public CSchDetails[] newArray(int size)
		{
			return new CSchDetails[size];
		}
	};
	
	/**
	 * Must mirror the grouping in writeToParcel exactly. Reading tier by tier instead would put
	 * free values into the quantity fields.
	 */
	private CSchDetails(Parcel in)
	{
		nQty1 = in.readDouble();
		nQty2 = in.readDouble();
		nQty3 = in.readDouble();
		nQty4 = in.readDouble();
		nQty5 = in.readDouble();
		nFree1 = in.readDouble();
		nFree2 = in.readDouble();
		nFree3 = in.readDouble();
		nFree4 = in.readDouble();
		nFree5 = in.readDouble();
		nFreePer1 = in.readDouble();
		nFreePer2 = in.readDouble();
		nFreePer3 = in.readDouble();
		nFreePer4 = in.readDouble();
		nFreePer5 = in.readDouble();
	}
}
