/*
 * Holds one product line of a sale bill: product identity, quantities, rates, amounts, discounts,
 * tax, manual scheme values, min and max quantities and a balance. The no-arg constructor zeroes
 * everything through SetDefaultData. One CopyFrom duplicates every field of another line. The
 * other starts a fresh line from a CProdDetails and keeps only its code, names, alias, unit and
 * balance. toString gives the right-trimmed product name.
 */
package com.mirirel.mvwremotecustclient;

public class CSaleBillProdDetails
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
	boolean bApplyNetRate;
	double nManualScmQty;
	double nManualScmFree;
	double nManualScmFreePer;
	String strAlias;
	String strShortName;
	double nMinProdQty;
	double nMaxProdQty;
	double nBalQty;
	
	CSaleBillProdDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		nRecNo = 0;
		nProdCode = 0;
		strProdName = "";
		strUnit = "";
		nQty = 0;
		nScmQty = 0;
		nMRP = 0;
		nRate = 0;
		nAmount = 0;
		nScmDisc = 0;
		nBillDiscAmt=0;
		nVatPerc = 0;
		nVatAmt = 0;
		bApplyNetRate = false;
		nManualScmQty = 0;
		nManualScmFree = 0;
		nManualScmFreePer = 0;
		strAlias = "";
		strShortName = "";
		nMinProdQty = 0;
		nMaxProdQty = 0;
		nBalQty = 0;
	}
	
	@Override
	public String toString()
	{
		return CCommonFuncs.trimRight(strProdName);
	}
	
	/**
	 * Copies every field, so both lines hold equal values afterwards; the String fields end up
	 * referring to the same objects.
	 */
	public void CopyFrom(CSaleBillProdDetails other)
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
		bApplyNetRate = other.bApplyNetRate;
		nManualScmQty = other.nManualScmQty;
		nManualScmFree = other.nManualScmFree;
		nManualScmFreePer = other.nManualScmFreePer;
		strAlias = other.strAlias;
		strShortName = other.strShortName;
		nMinProdQty = other.nMinProdQty;
		nMaxProdQty = other.nMaxProdQty;
		nBalQty = other.nBalQty;
	}
	
	public void CopyFrom(CProdDetails prodDet)
	{
		// Resets first, so quantities, rates, amounts and scheme values from an earlier product do
		// not carry over. Only the six fields below come from prodDet.
		SetDefaultData();
		nProdCode = prodDet.nProdCode;
		strProdName = prodDet.strProdName;
		strAlias = prodDet.strAlias;
		strUnit = prodDet.strUnit;
		strShortName = prodDet.strShortName;
		nBalQty = prodDet.nBalQty;
	}
}
