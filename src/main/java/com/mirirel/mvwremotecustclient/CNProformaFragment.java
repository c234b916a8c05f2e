package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;

/**
 * Holds the editing state of a CN-proforma invoice: its product rows, the product being edited and
 * the running total.
 */
public class CNProformaFragment extends MainActivityFragment {

    //ArrayList to hold all cn-proforma invoice products.
    public ArrayList<CCNProformaTranDetails> cnProformaTranArray;

    //Product details to be editted
    CCNProformaProdDetails objSelectedProduct;

    boolean bNewProductSelected;           //True if new product is selected for editing.
    int nProductIndex;                     //Array Index holding the product currently selected for editing.
    int gRecNo;                            //Transaction ID
    double nTotalMrp;                       //Total Value
    /**
     * -1 means no row is waiting to be deleted.
     */
    int nProdDeleteItemIndex;

    public CNProformaFragment() {
        cnProformaTranArray = new ArrayList<>();
        objSelectedProduct = new CCNProformaProdDetails();
        SetDefaultData();
    }

    /**
     * Called from the constructor, so the list and selected product must already exist before it
     * runs.
     */
    public void SetDefaultData() {
        cnProformaTranArray.clear();
        objSelectedProduct.SetDefaultData();
        bNewProductSelected = false;
        nProductIndex = 0;
        gRecNo = 0;
        nTotalMrp = 0;
        nProdDeleteItemIndex = -1;
    }
}
