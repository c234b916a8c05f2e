package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;

/**
 * Holds the state of the sale bill being edited, so it can be kept in this fragment rather than in
 * the activity.
 */
public class SaleBillFragment extends MainActivityFragment {
	
	//region Variables
	
	//saleBillTranArray contains all products selected on that sale bill
	public ArrayList<CSaleBillProdDetails> saleBillTranArray = new ArrayList<CSaleBillProdDetails>();
	
	CSaleBillProdDetails objSelectedProduct = new CSaleBillProdDetails();	//next selected product
	
	int nProductIndex;
	
	int 				gRecNo;
	double nGross;
	double nTotSchemeDiscAmt;	//total scheme discount for whole bill
	double nTotBillDiscAmt;		//total bill discount for whole bill
	double nTotVatAmt;			//total VAT for whole bill
	double nNet;				//sum total of whole bill
	int nProdDeleteItemIndex;
	int nTranType;
	boolean	bNewProductSelected;
	
	CSalesmanDetails objCurrentSMan = new CSalesmanDetails();		//current salesman
	CSalesmanDetails objSelectedSMan = new CSalesmanDetails();		//selected salesman for sales person drop down
	
	CBatchDetails batchDetails = new CBatchDetails();
	CBatchDetails allocatedBatches = new CBatchDetails();
	
    CSchDetails schDetails = new CSchDetails();
	
	//endregion
        
	public SaleBillFragment() {
		// Fields start from their defaults; SetDefaultData can be called again later to reset the
		// bill.
		SetDefaultData();
	}
	
	public void SetDefaultData() {
		
		saleBillTranArray.clear();
		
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
		nTotBillDiscAmt = 0;
		nTotVatAmt = 0;
		nNet = 0;

		// -1 means no product row is waiting to be deleted.
		nProdDeleteItemIndex = -1;
		nTranType = 0;
	}
}
