/*
 * Adds an MRP to CProdDetails. SetDefaultData clears it with the base fields, and toString shows
 * the product name followed by " / " and the alias when the alias is not empty.
 */
package com.mirirel.mvwremotecustclient;

public class CCNProformaProdDetails extends CProdDetails {
    double nMRP;

    @Override
    public void SetDefaultData() {
        super.SetDefaultData();
        nMRP = 0;
    }

    public void CopyFrom(CCNProformaProdDetails src) {
        super.CopyFrom(src);
        nMRP = src.nMRP;
    }

    /**
     * Overloads are chosen by static type, so a CCNProformaProdDetails passed through a
     * CProdDetails variable lands here and its MRP becomes zero.
     */
    @Override
    public void CopyFrom(CProdDetails src) {
        super.CopyFrom(src);
        nMRP = 0;
    }

    @Override
    public String toString() {
        String trimmedProdName = CCommonFuncs.trimRight(strProdName);
        String trimmedAlias    = CCommonFuncs.trimRight(strAlias);

        if (!trimmedAlias.equals(""))
            trimmedProdName += " / " + trimmedAlias;

        return trimmedProdName;
    }

}
