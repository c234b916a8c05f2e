/*
 * Holds one product line: quantities, scheme quantities, prices, tax figures and names, with every
 * number kept as a double. The constructor and SetDefaultData zero every number and set every
 * string to empty. CopyFrom either copies every field from another line, or, from a CProdDetails,
 * resets to defaults and then takes only the product identity, names, unit and balance quantity.
 */
package com.mirirel.mvwremotecustclient;

public class CDCProdDetails

{

    double      nRecNo;

    double      nProdCode;

    double      nQty;

    double      nScmQty;

    double      nMRP;

    double      nRate;

    double      nAmount;

    double      nScmDisc;

    double      nVatPerc;

    double      nVatAmt;

    boolean     bApplyNetRate;

    double      nManualScmQty;

    double      nManualScmFree;

    double      nManualScmFreePer;

    String      strProdName;

    String      strAlias;

    String      strUnit;

    String      strShortName;

    double      nMinProdQty;

    double      nMaxProdQty;

    double      nBalQty;



    /**
     * Starts from the defaults, so the string fields hold empty strings rather than null.
     */
    CDCProdDetails()

    {

        SetDefaultData();



        return;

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



        return;

    }



    /**
     * Returns only the product name, passed through CCommonFuncs.trimRight, so anything that
     * renders this object by toString shows just the name.
     */
    public String toString()

    {

        String strResult;



        strResult = strProdName;

        strResult = CCommonFuncs.trimRight(strResult);



        return strResult;

    }



    /**
     * Copies all 21 fields one by one. String references end up shared, which is harmless because
     * String is immutable, so later edits to either object do not reach the other.
     */
    public void CopyFrom(CDCProdDetails objDCProd)

    {

        nRecNo = objDCProd.nRecNo;

        nProdCode = objDCProd.nProdCode;

        strProdName = objDCProd.strProdName;

        strUnit = objDCProd.strUnit;

        nQty = objDCProd.nQty;

        nScmQty = objDCProd.nScmQty;

        nMRP = objDCProd.nMRP;

        nRate = objDCProd.nRate;

        nAmount = objDCProd.nAmount;

        nScmDisc = objDCProd.nScmDisc;

        nVatPerc = objDCProd.nVatPerc;

        nVatAmt = objDCProd.nVatAmt;

        bApplyNetRate = objDCProd.bApplyNetRate;

        nManualScmQty = objDCProd.nManualScmQty;

        nManualScmFree = objDCProd.nManualScmFree;

        nManualScmFreePer = objDCProd.nManualScmFreePer;

        strAlias = objDCProd.strAlias;

        strShortName = objDCProd.strShortName;

        nMinProdQty = objDCProd.nMinProdQty;

        nMaxProdQty = objDCProd.nMaxProdQty;

        nBalQty = objDCProd.nBalQty;



        return;

    }



    public void CopyFrom(CProdDetails objProd)

    {

        // Resetting first keeps quantities, rates and tax values from an earlier line from
        // surviving. Only the six fields below come from the product.
        SetDefaultData();



        nProdCode = objProd.nProdCode;

        strProdName = objProd.strProdName;

        strAlias = objProd.strAlias;

        strUnit = objProd.strUnit;

        strShortName = objProd.strShortName;

        nBalQty = objProd.nBalQty;



        return;

    }



}
