/*
 * Holds one CN proforma product line: product number and names, quantity and scheme quantity, MRP,
 * batch and expiry strings, and four tracking flags. CopyFrom copies every field from another
 * instance.
 */
package com.mirirel.mvwremotecustclient;

public class CCNProformaTranDetails {

    double nRecNo;
    double nProdCode;
    String strProdName;
    String strUnit;
    String strShortName;
    String strAlias;
    double nQty;
    double nScmQty;
    double nMRP;
    String strBatch;
    String strExpiry;

    /**
     * The flags are plain values set by whoever fills the record; this class reads none of them.
     */
    boolean bIsBatchwiseTracking;
    boolean bTrkBatch;
    boolean bTrkExpdt;
    boolean bTrkMrp;

    @Override
    public String toString() {
        // Shows only the product name with no alias, unlike CCNProformaProdDetails, so a list of
        // these displays names alone.
        return CCommonFuncs.trimRight(strProdName);
    }

    /**
     * Strings are copied by reference, which is harmless because Java strings are immutable; a
     * null src throws NullPointerException on the first field read.
     */
    public void CopyFrom(CCNProformaTranDetails src) {
        nRecNo               = src.nRecNo;
        nProdCode            = src.nProdCode;
        strProdName          = src.strProdName;
        strUnit              = src.strUnit;
        strShortName         = src.strShortName;
        strAlias             = src.strAlias;
        nQty                 = src.nQty;
        nScmQty              = src.nScmQty;
        nMRP                 = src.nMRP;
        strBatch             = src.strBatch;
        strExpiry            = src.strExpiry;
        bIsBatchwiseTracking = src.bIsBatchwiseTracking;
        bTrkBatch            = src.bTrkBatch;
        bTrkExpdt            = src.bTrkExpdt;
        bTrkMrp              = src.bTrkMrp;
    }
}
