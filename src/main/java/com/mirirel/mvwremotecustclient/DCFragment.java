/*
 * Keeps the working state of a product transaction: the list of entered products, the chosen
 * product and salesmen, batch and scheme details, and running totals. The constructor calls
 * SetDefaultData, which can also be called later to clear everything in place.
 */
package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;

public class DCFragment extends MainActivityFragment {

    public ArrayList<CDCProdDetails> DCTranArray = new ArrayList<CDCProdDetails>();
    CDCProdDetails objSelectedProduct = new CDCProdDetails();
    CSalesmanDetails objCurrentSMan = new CSalesmanDetails();
    CSalesmanDetails objSelectedSMan = new CSalesmanDetails();
    CBatchDetails batchDetails = new CBatchDetails();
    CBatchDetails allocatedBatches = new CBatchDetails();
    CSchDetails schDetails = new CSchDetails();
    boolean bNewProductSelected;
    int nProductIndex;
    int gRecNo;
    double nGross;
    double nTotSchemeDiscAmt;
    double nNet;
    double nTotVatAmt;
    int nProdDeleteItemIndex;

    public DCFragment() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        DCTranArray.clear();

        objSelectedProduct.SetDefaultData();
        objCurrentSMan.SetDefaultData();
        objSelectedSMan.SetDefaultData();
        batchDetails.SetDefaultData();
        allocatedBatches.SetDefaultData();
        schDetails.SetDefaultData();

        bNewProductSelected = false;
        nProductIndex = 0;
        gRecNo = 0;
        nGross = 0;
        nTotSchemeDiscAmt = 0;
        nNet = 0;
        nTotVatAmt = 0;
        // -1 lies outside every list index, so no row is marked for deletion after a reset.
        nProdDeleteItemIndex = -1;
    }
}
