/*
 * Holds a supplier's name, short address and server IP, and formats the name and address into one
 * display line.
 */
package com.mirirel.mvwremotecustclient;

public class CSupplierDetails {

    String strSupplierName;
    String strSupplierShortAdd;
    String strServerIP;

    public void SetDefaultData() {
        strSupplierName = "";
        strSupplierShortAdd = "";
        strServerIP = "";
    }

    @Override
    public String toString() {
        String strSuppNameTrimRight;
        String strSuppShortAddTrimRight;

        // Each part goes through TrimRightAndTruncate with a limit of 60. The pair is then held to
        // 70 characters, not counting the separator: a 50-character name with a 30-character
        // address sends the address through again with a limit of 20.
        strSuppNameTrimRight = CCommonFuncs.TrimRightAndTruncate(strSupplierName, 60);
        strSuppShortAddTrimRight = CCommonFuncs.TrimRightAndTruncate(strSupplierShortAdd, 60);

        if (strSuppShortAddTrimRight.equals("")) {
            return strSuppNameTrimRight;
        }
        else {
            if ((strSuppNameTrimRight.length() + strSuppShortAddTrimRight.length()) <= 70) {
                return strSuppNameTrimRight + ", " + strSuppShortAddTrimRight;
            }
            else {
                return strSuppNameTrimRight + ", " + CCommonFuncs.TrimRightAndTruncate(strSuppShortAddTrimRight, 70 - strSuppNameTrimRight.length());
            }
        }
    }
}
