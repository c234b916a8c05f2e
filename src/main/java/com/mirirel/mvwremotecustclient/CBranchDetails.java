/*
 * Holds a branch id and name. The constructor sets the id to -1 and the name to empty, CopyFrom
 * copies both fields, and toString returns the name passed through trimRight.
 */
package com.mirirel.mvwremotecustclient;

public class CBranchDetails {
    int nBranchId;
    String strBranchName;

    CBranchDetails() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        nBranchId      = -1;
        strBranchName  = "";
    }

    public void CopyFrom(CBranchDetails src) {
        nBranchId      = src.nBranchId;
        strBranchName  = src.strBranchName;
    }

    @Override
    public String toString() {
        return CCommonFuncs.trimRight(strBranchName);
    }

}
