package com.mirirel.mvwremotecustclient;

/**
 * Product master data plus flags for which batch details are tracked.
 */
public class CProdDetails {

    /**
     * Held as a double, so codes are compared as floating-point values.
     */
    double nProdCode;

    String  strProdName;
    String  strAlias;
    String  strUnit;
    String  strShortName;
    double nBalQty;
    boolean bIsBatchwiseTracking;
    boolean bTrkBatch;
    boolean bTrkExpdt;
    boolean bTrkMrp;

    CProdDetails() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        nProdCode = 0;
        strProdName = "";
        strAlias = "";
        strUnit = "";
        strShortName = "";
        nBalQty = 0;
        bIsBatchwiseTracking = false;
        bTrkBatch = false;
        bTrkExpdt = false;
        bTrkMrp = false;
    }

    /**
     * Copies field by field; the strings are shared with obj1, which is harmless as strings cannot
     * change.
     */
    public void CopyFrom(CProdDetails obj1) {

        this.nProdCode = obj1.nProdCode;
        this.strProdName = obj1.strProdName;
        this.strAlias = obj1.strAlias;
        this.strUnit = obj1.strUnit;
        this.strShortName = obj1.strShortName;
        this.nBalQty = obj1.nBalQty;
        this.bIsBatchwiseTracking = obj1.bIsBatchwiseTracking;
        this.bTrkBatch = obj1.bTrkBatch;
        this.bTrkExpdt = obj1.bTrkExpdt;
        this.bTrkMrp = obj1.bTrkMrp;
    }

    /**
     * Gives the label shown for the product, e.g. "Soap / SP" when an alias exists, else just
     * "Soap".
     */
    public String toString()  {
        String  strProdName = CCommonFuncs.trimRight(this.strProdName);
        String  strAlias = CCommonFuncs.trimRight(this.strAlias);

        if (!strAlias.equals("")) {
            strProdName = strProdName + " / " + strAlias;
        }

        return strProdName;
    }
}
