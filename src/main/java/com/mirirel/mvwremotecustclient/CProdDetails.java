/*
 * Holds one product's identity, names, unit, balance quantity and batch-tracking flags. It can
 * reset to empty defaults, copy another product's values, and give a display label.
 */
package com.mirirel.mvwremotecustclient;

public class CProdDetails {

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

    /**
     * Empty strings rather than nulls let toString and other string users run on a fresh object.
     */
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
     * Copies field by field; the strings are shared with src, which is harmless as strings cannot
     * change.
     */
    public void CopyFrom(CProdDetails src) {

        this.nProdCode = src.nProdCode;
        this.strProdName = src.strProdName;
        this.strAlias = src.strAlias;
        this.strUnit = src.strUnit;
        this.strShortName = src.strShortName;
        this.nBalQty = src.nBalQty;
        this.bIsBatchwiseTracking = src.bIsBatchwiseTracking;
        this.bTrkBatch = src.bTrkBatch;
        this.bTrkExpdt = src.bTrkExpdt;
        this.bTrkMrp = src.bTrkMrp;
    }

    /**
     * Joins the right-trimmed name and alias with " / ". For example, "Tea " with alias "Green"
     * gives "Tea / Green", and an empty alias gives just "Tea".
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
