/*
 * Groups a defined scheme's quantity, free count, percent and apply flag.
 */
package com.mirirel.mvwremotecustclient;

public class CSchemeToBeApplied {
    double nDefinedScmQty;
    double nDefinedScmFree;
    double nDefinedScmPerc;
    Boolean bApplyScm;
}
