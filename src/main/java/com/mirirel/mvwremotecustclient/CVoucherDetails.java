/*
 * Holds a voucher's number and amounts; the constructor resets them to zero and empty.
 */
package com.mirirel.mvwremotecustclient;

public class CVoucherDetails {

    double internal;
    String strVCHNo;
    double nNet;

    CVoucherDetails() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        internal = 0;
        strVCHNo = "";
        nNet = 0;
    }
}
