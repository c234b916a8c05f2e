/*
 * Holds a product's batch list and total stock; SetDefaultData empties both and is also reused
 * after construction.
 */
package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;

public class CBatchDetails {

    double nTotalStock;
    ArrayList<CBatch> batchArray = new ArrayList<CBatch>();

    CBatchDetails() {
        SetDefaultData();
    }

    public void SetDefaultData() {
        batchArray.clear();
        nTotalStock = 0;
    }
}
