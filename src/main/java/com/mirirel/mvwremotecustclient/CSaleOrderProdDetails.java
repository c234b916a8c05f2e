/*
 * Extends CProdDetails with an MRP and a sale rate, and shows the product as its name followed by
 * " / " and the alias when an alias is present.
 */
package com.mirirel.mvwremotecustclient;

public class CSaleOrderProdDetails extends CProdDetails
{
	double nMRP;
	double nSaleRate;
	
	@Override
	public void SetDefaultData()
	{
		super.SetDefaultData();
		
		nMRP = 0;
		nSaleRate = 0;
	}
	
	public void CopyFrom(CSaleOrderProdDetails other)
	{
		super.CopyFrom(other);
		nMRP = other.nMRP;
		nSaleRate = other.nSaleRate;
	}
	
	/**
	 * The overload is picked by the static argument type, so a CSaleOrderProdDetails passed as a
	 * CProdDetails also gets its prices reset to zero here.
	 */
	@Override
	public void CopyFrom(CProdDetails other)
	{
		super.CopyFrom(other);
		
		nMRP = 0;
		nSaleRate = 0;
	}
	
	@Override
	public String toString()
	{
		String strName = CCommonFuncs.trimRight(strProdName);
		String strAl = CCommonFuncs.trimRight(strAlias);
		
		// For example, name "Tab A" with alias "TA" gives "Tab A / TA", and an empty alias leaves
		// just the name.
		if(!strAl.equals("")) strName = strName + " / " + strAl;
		
		return strName;
	}
}
