package com.mirirel.mvwremotecustclient;

import java.util.ArrayList;

/**
 * Holds the state of the sale order being edited: product rows, scheme, branch and salesman.
 */
public class SaleOrderFragment extends MainActivityFragment {
	
	//region Variables
	
	//saleOrderTranArray contains all products selected on that sale order
	public ArrayList<CSaleOrderTranDetails> saleOrderTranArray = new ArrayList<CSaleOrderTranDetails>();
	CSaleOrderProdDetails objSelectedProduct = new CSaleOrderProdDetails();	//next selected product

	int nProdDeleteItemIndex;
	
	double nGross;
	int 				 gRecNo;
	
	boolean	bNewProductSelected;
	int nProductIndex;
	
	CSchDetails 			schDetails = new CSchDetails();
	
	//region Branch variables
	CBranchDetails objCurrentBranch = new CBranchDetails();		//current branch
	CBranchDetails objSelectedBranch = new CBranchDetails();	//selected branch fro Branch drop down
	/**
	 * -1 means no item limit has been set.
	 */
	int nMaxSaleOrderItemsWhenBranchSelectionSupport = -1;	//maximum sale order items to be allowed on a sale order when branch selection is supported
	//endregion
	
	//region Sales Person variables
	CSalesmanDetails objCurrentSMan = new CSalesmanDetails();		//current salesman
	CSalesmanDetails objSelectedSMan = new CSalesmanDetails();		//selected salesman for sales person drop down
	//endregion
	
	//endregion
	
	public SaleOrderFragment() {
		SetDefaultData();
	}
	
	public void SetDefaultData() {
		
		saleOrderTranArray.clear();
		objSelectedProduct.SetDefaultData();
		schDetails.SetDefaultData();
		
		bNewProductSelected = false;
		nProductIndex = 0;
		
		gRecNo = 0;
		nGross = 0;
		// -1 means no product row is waiting to be deleted.
		nProdDeleteItemIndex = -1;

		nMaxSaleOrderItemsWhenBranchSelectionSupport = -1;
		
		objCurrentBranch.SetDefaultData();
		objSelectedBranch.SetDefaultData();
		
		objCurrentSMan.SetDefaultData();
		objSelectedSMan.SetDefaultData();
	}
	
}
