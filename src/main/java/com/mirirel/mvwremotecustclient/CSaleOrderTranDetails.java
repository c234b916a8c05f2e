/*
 * Holds one transaction line of a sale order: product identity, quantities, rates, amounts,
 * discounts and tax. There is no constructor or reset, so the string fields stay null until they
 * are assigned or copied in. toString returns the right-trimmed product name.
 */
package com.mirirel.mvwremotecustclient;

public class CSaleOrderTranDetails
{
	double nRecNo;
	double nProdCode;
	String strProdName;
	String strUnit;
	double nQty;
	double nScmQty;
	double nMRP;
	double nRate;
	double nAmount;
	double nScmDisc;
	double nBillDiscAmt;
	double nVatPerc;
	double nVatAmt;
	String strAlias;
	String strShortName;
	
	@Override
	public String toString()
	{
		return CCommonFuncs.trimRight(strProdName);
	}
	
	/**
	 * Copies all fifteen fields, and the strings end up as shared references.
	 */
	public void CopyFrom(CSaleOrderTranDetails other)
	{
		nRecNo = other.nRecNo;
		nProdCode = other.nProdCode;
		strProdName = other.strProdName;
		strUnit = other.strUnit;
		nQty = other.nQty;
		nScmQty = other.nScmQty;
		nMRP = other.nMRP;
		nRate = other.nRate;
		nAmount = other.nAmount;
		nScmDisc = other.nScmDisc;
		nBillDiscAmt = other.nBillDiscAmt;
		nVatPerc = other.nVatPerc;
		nVatAmt = other.nVatAmt;
		strAlias = other.strAlias;
		strShortName = other.strShortName;
	}
}
