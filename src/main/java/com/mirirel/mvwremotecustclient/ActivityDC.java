/*
 * Runs the screen for building one DC: the user picks a salesman and products, enters a quantity
 * for each product, and submits the finished document. Picking a product starts a chain of server
 * calls: product details, then batch and scheme details, then the ActivityDCQty screen. Its result
 * comes back to SaveTemp, which chooses a scheme, spreads the quantity over stock batches and
 * updates the running totals. All document state lives in the retained DCFragment so it survives
 * an activity restart: the rows, the batch allocations, the totals, the next record number and the
 * selected product and salesman. Server replies arrive as Messages through the fragment's
 * messenger and are routed by onHandleMessage.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Implementing DCProductListAdapterCallback lets the product list's rows report delete requests
 * back through onDeleteItem.
 */
public class ActivityDC extends ActivityCustomBase implements DCProductListAdapter.DCProductListAdapterCallback
{
    /**
     * Tag under which the retained DCFragment is added and later found again after a restart.
     */
    private static final String TAG_TASK_FRAGMENT = "dc_fragment";
    private SalesmanAutoCompleteAdapter salesmanAdapter;
    private ProductAutoCompleteAdapter prodAdapter;
    AutoCompleteTextView txtSalesman, txtProduct;
	public DCProductListAdapter prodListAdapter;
    ProgressBar progressBarSalesman, progressBarProduct;
    /**
     * Same object as the base class's mTaskFragment, cast once so DC-specific fields can be
     * reached without casting each time.
     */
    DCFragment mDCFragment;
    TextView lblDCType, lblTitle, lblNet, lblGross, lblSchemDiscount, lblVATAmt;
    EditText txtNarration;
	ListView lstProduct;
    /**
     * Passed into CCommonFuncs.ShowToast and replaced with its return value, so later toasts can
     * be handled through the one stored reference.
     */
    Toast mToast;

	/**
	 * Output holder for a scheme calculation: free quantity and discount amount; both start at
	 * zero.
	 */
	static class CScheme
    {
        CScheme()
        {
			nScmQty = 0;
			nScmDisc = 0;
        }
		double nScmQty;
		double nScmDisc;
    }

	/**
	 * Result of IdentifyScmToBeApplied: whether a scheme applies, whether it came from manually
	 * entered values, and the slab quantity, free quantity and free percent to use. The flags are
	 * boxed Booleans that start as null, so callers must set them before reading them; unboxing a
	 * null throws.
	 */
	private class CSchemeToBeApplied
	{
		Boolean bApplyScm;
		Boolean bManualScm;
		double nDefinedScmQty;
		double nDefinedScmFree;
		double nDefinedScmPerc;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_dc);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        // On a restart the existing fragment is found here, so rows and totals entered before the
        // restart are kept rather than rebuilt.
        mTaskFragment = (DCFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment and data the first time
        if (mTaskFragment == null) {
            // add the fragment
            mTaskFragment = new DCFragment();
            // commit() schedules the add rather than running it at once; the code keeps the new
            // instance in mTaskFragment and uses it directly, so it does not wait for the
            // transaction.
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        mDCFragment = (DCFragment)mTaskFragment;

        SetTitle();
        lblTitle = findViewById(R.id.lblTitle);
        // The title joins the trimmed firm and account names; the short address is appended only
        // when it is non-empty after trimming.
        String strTitle = "DC - " + CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName) +
                ", User: " + CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName);
        String strAddress = CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcShortAdd);
        if (!strAddress.equals("")) {
            strTitle = strTitle + ", " + strAddress;
        }
        lblTitle.setText(strTitle);

        txtSalesman = findViewById(R.id.autoCompSalesman);
        progressBarSalesman = findViewById(R.id.progressBarSalesman);
        lblDCType = findViewById(R.id.lblDcType);
        txtProduct = findViewById(R.id.autoCompProduct);
        progressBarProduct = findViewById(R.id.progressBarProduct);
        lstProduct = findViewById(R.id.lstProducts);
        
		lblNet = findViewById(R.id.lblNet);
		lblGross = findViewById(R.id.lblGross);
		lblSchemDiscount = findViewById(R.id.lblSchemDiscount);
		txtNarration = findViewById(R.id.txtNarration);
	    lblVATAmt = findViewById(R.id.lblVATAmt);

        // The adapter is given the progress bar to drive during lookups; its messenger is set in
        // onResume, not here.
        salesmanAdapter = new SalesmanAutoCompleteAdapter(this, R.layout.sman_dropdown_item);
	    salesmanAdapter.SetProgressBar(progressBarSalesman);
        txtSalesman.setAdapter(salesmanAdapter);
        txtSalesman.setOnItemClickListener(OnclickListenerSalesman);
        txtSalesman.setOnFocusChangeListener(OnFocusChangeListenerSalesman);

        prodAdapter = new ProductAutoCompleteAdapter(this, R.layout.prod_dropdown_item, AppConstants.DC);
	    prodAdapter.SetProgressBar(progressBarProduct);
        txtProduct.setAdapter(prodAdapter);
        txtProduct.setOnItemClickListener(OnclickListenerProduct);
        // The product drop-down is sized to the window's width attribute and drawn slightly below
        // the field.
        txtProduct.setDropDownWidth(getWindow().getAttributes().width);
        txtProduct.setDropDownVerticalOffset(10);
        txtProduct.setOnFocusChangeListener(OnFocusChangeListenerProduct);

        // The product list shows the fragment's DCTranArray, so the rows kept across restarts
        // appear again at once.
        prodListAdapter = new DCProductListAdapter(this, mDCFragment.DCTranArray);
        lstProduct.setAdapter(prodListAdapter);
		// The list's height is recalculated from its rows only when its width changes, because row
		// heights depend on width. A height-only change keeps the width the same, so the resize
		// this triggers does not re-enter the recalculation.
		lstProduct.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int nNewWidth = right - left;
				int nOldWidth = oldRight - oldLeft;
				if(nNewWidth != nOldWidth)
				{
					CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, nNewWidth, View.MeasureSpec.EXACTLY);
				}
			}
		});
		lstProduct.setOnItemClickListener(OnClickListenerProdList);

        CreateProgressBar();

        // The DC type label follows the configured local-party flag; OnSaveConfirmation and
        // ClearControls make the same local/outstation choice.
        if (CClientApp.GetInstance().commonConfig.bLocalParty == true)
        {
            lblDCType.setText(AppConstants.strDCTypes[AppConstants.DCTYPE_LOCAL]);
        }
        else
        {
            lblDCType.setText(AppConstants.strDCTypes[AppConstants.DCTYPE_OUTSTATION]);
        }
        // Shows the totals already held in the fragment, so a restarted screen displays the values
        // it had before.
        ShowCalcSummary();
    }

    /**
     * Shows gross, scheme discount and VAT from the fragment with two decimals, then derives and
     * shows the net.
     */
    private void ShowCalcSummary()
    {
        lblGross.setText(CCommonFuncs.GetFormattedNumberString(mDCFragment.nGross, 2));
        lblSchemDiscount.setText(CCommonFuncs.GetFormattedNumberString(mDCFragment.nTotSchemeDiscAmt, 2));
        lblVATAmt.setText(CCommonFuncs.GetFormattedNumberString(mDCFragment.nTotVatAmt, 2));
        RecalcNet();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Both autocomplete adapters post their results to the fragment's messenger; this is reset
        // on every resume so results reach the handler now attached.
        salesmanAdapter.SetMessenger(mDCFragment.messenger);
        prodAdapter.SetMessenger(mDCFragment.messenger);
        HandleResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        HandlePause();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_dc, menu);
		return true;
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
        case R.id.action_Cancel:
            OnCancel();
            return true;
            
        case R.id.action_Save:
            OnSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        TakeOnBackPressedAction();
    }

    /**
     * Asks before leaving; a positive answer to the dialog tagged CancelDialogFragment is handled
     * in onDialogPositiveClick.
     */
    @Override
    protected void TakeOnBackPressedAction()
    {
        String strTitle = "Confirm !!";
        String strMessage = "Do you want to quit?";
        ShowYesNoDialog(strTitle, strMessage, "CancelDialogFragment");
    }

    /**
     * Runs when the salesman field loses focus. It drops any pending selection and puts the last
     * confirmed salesman back in the field, or empties the field if none was confirmed.
     */
    private void RevertToCurrentSMan()
    {
        mDCFragment.objSelectedSMan.nSmanCode = -1;
        if (mDCFragment.objCurrentSMan.nSmanCode == -1)
        {
            txtSalesman.setText("");
        }
        else
        {
            // The typed text is trimmed and upper-cased, then compared with the first 30
            // characters of the current salesman's text. For example, typed "ramesh kumar "
            // matches a current "RAMESH KUMAR", so the field is left untouched.
            String strText = CCommonFuncs.trimRight(txtSalesman.getText().toString()).toUpperCase();
            int nLen = mDCFragment.objCurrentSMan.toString().length();
            // Capping at 30 characters means a field showing only the first 30 characters of a
            // longer name still counts as matching and is not overwritten.
            nLen = nLen > 30 ? 30 : nLen;
            String strSelected = mDCFragment.objCurrentSMan.toString().substring(0, nLen).toUpperCase();
            if (!strText.equals(strSelected))
            {
                txtSalesman.setText(mDCFragment.objCurrentSMan.toString());
            }
        }
    }

    private transient AdapterView.OnItemClickListener OnclickListenerSalesman = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The chosen salesman is copied into both the selected and the current slot;
            // OnSaveConfirmation sends the current one.
            CSalesmanDetails objSMan = (CSalesmanDetails) txtSalesman.getAdapter().getItem(position);
            mDCFragment.objSelectedSMan.CopyFrom(objSMan);
			mDCFragment.objCurrentSMan.CopyFrom(mDCFragment.objSelectedSMan);
        }
    };

    private transient View.OnFocusChangeListener OnFocusChangeListenerSalesman = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
            {
                //  Has not selected new sman, revert to current sman
                RevertToCurrentSMan();
            }
        }
    };

    private transient View.OnFocusChangeListener OnFocusChangeListenerProduct = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            // A product code of zero or less means nothing was picked from the list, so the
            // half-typed text is cleared.
            if (!hasFocus && mDCFragment.objSelectedProduct.nProdCode <= 0)
            {
                //  Has not picked a product, clear the typed text
                txtProduct.setText("");
            }
        }
    };

    private transient AdapterView.OnItemClickListener OnclickListenerProduct = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // A pick from the drop-down is a new row, so bNewProductSelected is set and ProductVal
            // runs its limit and duplicate checks before requesting details.
            CProdDetails objProd = (CProdDetails) parent.getAdapter().getItem(position);
			    mDCFragment.objSelectedProduct.CopyFrom(objProd);
		        mDCFragment.bNewProductSelected = true;
            mDCFragment.nProductIndex = 0;
            ProductVal();
        }
    };

    /**
     * Entry point of the product chain. For a new product it first enforces the row limit and
     * rejects a product code already in the rows, resetting the field and code to -1 on refusal.
     * Tapping an existing row skips these checks. The details request is asynchronous, and its
     * reply arrives in onHandleMessage.
     */
    private void ProductVal()
    {
        if (mDCFragment.bNewProductSelected) {
            StringBuilder strErrorMessage = new StringBuilder();
            if (IsMaxItemsReached(strErrorMessage)) {
                txtProduct.setText("");
                mDCFragment.objSelectedProduct.nProdCode = -1;
                ShowAlert("Error", strErrorMessage.toString(), null);
                return;
            }

            //  If this product is already in the detail array, don't allow
            int length = mDCFragment.DCTranArray.size();
            // Duplicates are found by product code only. For example, adding code 1205 when any
            // row already has code 1205 is refused.
            for (int i = 0; i < length; i++) {
                if (mDCFragment.objSelectedProduct.nProdCode == mDCFragment.DCTranArray.get(i).nProdCode) {
                    txtProduct.setText("");
                    mDCFragment.objSelectedProduct.nProdCode = -1;
                    ShowAlert("Error", "Duplicate entry not allowed", null);
                    return;
                }
            }
        }

        // A non-zero nResult means the request could not even be submitted. Otherwise the progress
        // indicator stays up until onHandleMessage hides it.
        CResult result = CClientMasterProduct.SubmitGetProductDetails(mDCFragment.objSelectedProduct.nProdCode, mDCFragment.messenger);
        if(result.nResult != 0)
        {
            String strMethodName = "ActivityDC::ProductVal";
            String strMessage = "Could not submit get product details request\r\n";
            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
            ShowAlert("Error", result.strErrorMessage, null);
        }
        else
        {
            ShowProgress();
        }
    }

    /**
     * The item limit comes from the local or outstation setting; a limit of 0 means unlimited. For
     * example, with a limit of 10 and 10 rows this returns true and appends "Maximum 10 items
     * allowed per DC". A null row array counts as not full.
     */
    private boolean IsMaxItemsReached(StringBuilder strErrorMessage)
    {
        if(mDCFragment.DCTranArray != null)
        {
            int nCount = mDCFragment.DCTranArray.size();
            double nMaxItems;
            if (CClientApp.GetInstance().commonConfig.bLocalParty == true)
            {
                nMaxItems = CClientApp.GetInstance().commonConfig.nMaxLocalItems;
            }
            else
            {
                nMaxItems = CClientApp.GetInstance().commonConfig.nMaxOsItems;
            }
            if( nMaxItems != 0 && nCount >= nMaxItems)
            {
                strErrorMessage.append( "Maximum " + Integer.toString((int)nMaxItems) + " items allowed per DC" );
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context)
    {
        // msg.what tells which kind of event arrived; for finished requests arg1 holds the request
        // id that picks the handler.
        int nCommand = msg.arg1;
        boolean bReturn = true;

        switch(msg.what)
        {
        case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: // http request finished
            // Progress is hidden for every finished request before dispatching, including request
            // ids not handled here.
            HideProgress();
            switch(nCommand)
            {
            case CAppRequests.REQ_GET_PRODUCT_DETAILS: // product details
                OnGetProductDetailsResponse(msg);
                break;

            case CAppRequests.REQ_GET_PRODUCT_BATCH_DETAILS: // batch and scheme details
                OnGetBatchDetailsResponse(msg);
                break;

            case CAppRequests.REQ_ADD_NEW_DC_VOUCHER: // add new DC
                OnAddNewResponse(msg);
                break;
            }
            break;

        case AppConstants.MSG_SHOW_SALESMAN_RESULT_MSG: // salesman auto complete finished
            AutoCompleteTextView txtSalesman = findViewById(R.id.autoCompSalesman);
            // A salesman lookup that finishes after the field has been emptied is ignored, so no
            // stale error is shown.
            if(txtSalesman.getText().toString().equals(""))
			{
				//Ignore
				break;
			}
            OnAutoCompResultMsg(msg);
            break;

        case AppConstants.MSG_SHOW_PRODUCT_RESULT_MSG: // product auto complete finished
            OnAutoCompResultMsg(msg);
            break;

        // Returning false reports that the message was not handled here.
        default:
            bReturn = false;
            break;
        }
        return bReturn;
    }

    /**
     * Only reports failures, as a toast at the top of the screen; a successful lookup needs no
     * action here.
     */
    private void OnAutoCompResultMsg(Message msg)
    {
        CResult result = new CResult();
        if( msg != null )
        {
            Bundle b = msg.getData();
            CMLCommon.ParseResult(b, result);
            if(result.nResult != 0 )
            {
                mToast = CCommonFuncs.ShowToast(mToast, this, result.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
            }
        }
    }

    private transient AdapterView.OnItemClickListener OnClickListenerProdList = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int nProductIndex, long id)
        {
            // Tapping a row re-edits it. The row's identity is copied into the selected product
            // and its index is stored, so SaveTemp later updates this row in place instead of
            // appending one.
            CDCProdDetails objProd = (CDCProdDetails) parent.getAdapter().getItem(nProductIndex);
            mDCFragment.bNewProductSelected = false;
            mDCFragment.nProductIndex = nProductIndex;
            mDCFragment.objSelectedProduct.nProdCode = objProd.nProdCode;
            mDCFragment.objSelectedProduct.strProdName = objProd.strProdName;
            mDCFragment.objSelectedProduct.strAlias = objProd.strAlias;
            mDCFragment.objSelectedProduct.strUnit = objProd.strUnit;
            mDCFragment.objSelectedProduct.strShortName = objProd.strShortName;

            // Lastly, proceed with remaining stuff in ProductVal
            ProductVal();
        }
    };

    /**
     * First step of the product chain. It checks the transport result, then the JSON status, then
     * the parsed product. On success it submits the batch-details request, whose reply goes to
     * OnGetBatchDetailsResponse.
     */
    private void OnGetProductDetailsResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();
        
        try
        {
            CMLCommon.ParseResult(b, result);
            if( result.nResult == 0 )
            {
                String strResponse = b.getString("response_data");

                JSONObject jObject = new JSONObject(strResponse);
                // extract data from the JSON
                if (!CMLCommon.IsStatusSuccess(jObject, result))
                {
                    txtProduct.setText("");
                    mDCFragment.objSelectedProduct.nProdCode = -1;
                    String strMethodName = "OnGetProductDetailsResponse";
                    String strMessage = "Failed to get product details\r\n";
                    CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                    ShowAlert("Error", result.strErrorMessage, null);
                }
                else
                {
                    // Parses into objSelectedProduct in place; the batch request below then uses
                    // the product code held there.
                    CResult stepResult = CClientMasterProduct.ParseProductDetailsFromResponse(strResponse, mDCFragment.objSelectedProduct);
                    if(stepResult.nResult == 0)
                    {
                        stepResult = CClientMasterProduct.SubmitGetBatchDetails(mDCFragment.objSelectedProduct.nProdCode, mDCFragment.messenger);
                        if(stepResult.nResult != 0)
                        {
                            txtProduct.setText("");
                            mDCFragment.objSelectedProduct.nProdCode = -1;
                            String strMethodName = "OnGetProductDetailsResponse";
                            String strMessage = "Failed to submit get batch details request\r\n";
                            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                            ShowAlert("Error", stepResult.strErrorMessage, null);
                        }
                        else
                        {
                            ShowProgress();
                        }
                    }
                    else
                    {
                        txtProduct.setText("");
                        mDCFragment.objSelectedProduct.nProdCode = -1;
                        String strMethodName = "OnGetProductDetailsResponse";
                        String strMessage = "Failed to parse product details\r\n";
                        CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                        ShowAlert("Error", stepResult.strErrorMessage, null);
                    }
                }
            }
            else
            {
                String strMethodName = "OnGetProductDetailsResponse";
                String strMessage = "Failed to get product details\r\n";
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }
        catch (Exception e) 
        {
        	// If an exception occurred, we're here
            txtProduct.setText("");
            mDCFragment.objSelectedProduct.nProdCode = -1;
            String strMethodName = "OnGetProductDetailsResponse";
            String strMessage = "Exception occurred. %s\r\n";
            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage, e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting product details", null);
        }
    }

    /**
     * Second step of the product chain. It parses stock batches and scheme slabs for the selected
     * product, refuses products with no stock, and opens the quantity screen with the product's
     * current values. The screen's answer comes back in onActivityResult.
     */
    private void OnGetBatchDetailsResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();

        try
        {
            CMLCommon.ParseResult(b, result);
            if (result.nResult == 0)
            {
                String strResponse = b.getString("response_data");

                JSONObject jObject = new JSONObject(strResponse);
                // extract data from the JSON
                if (!CMLCommon.IsStatusSuccess(jObject, result))
                {
                    txtProduct.setText("");
                    mDCFragment.objSelectedProduct.nProdCode = -1;
                    String strMethodName = "OnGetBatchDetailsResponse";
                    String strMessage = "Failed to get batch details\r\n";
                    CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                    ShowAlert("Error", result.strErrorMessage, null);
                }
                else
                {
                    // Both holders are reset before parsing so values from a previously chosen
                    // product cannot remain in them.
                    mDCFragment.batchDetails.SetDefaultData();
                    mDCFragment.schDetails.SetDefaultData();
                    CResult parseResult = CClientMasterProduct.ParseProductBatchDetails(mDCFragment.objSelectedProduct.nProdCode, strResponse, mDCFragment.batchDetails, mDCFragment.schDetails);

                    if(parseResult.nResult == 0)
                    {
                        // No stock available for this product
                        if(mDCFragment.batchDetails.nTotalStock <= 0)
                        {
                            txtProduct.setText("");
                            mDCFragment.objSelectedProduct.nProdCode = -1;
                            ShowAlert("Error", "No Stock", null);
                            return;
                        }

                        Intent dcQtyIntent = new Intent(this, ActivityDCQty.class);
                        dcQtyIntent.putExtra("prodcode", mDCFragment.objSelectedProduct.nProdCode);
                        dcQtyIntent.putExtra("prodname", mDCFragment.objSelectedProduct.strProdName);
                        dcQtyIntent.putExtra("unit", mDCFragment.objSelectedProduct.strUnit);
                        dcQtyIntent.putExtra("shortname", mDCFragment.objSelectedProduct.strShortName);
                        // The MRP and, for new products, the default rate are both taken from the
                        // first parsed batch.
                        dcQtyIntent.putExtra("mrp", mDCFragment.batchDetails.batchArray.get(0).nMRP);
                        dcQtyIntent.putExtra("scheme", GetSchemeString());

                        // A new product starts with zero quantity and no manual scheme. An edited
                        // row passes its stored quantity, rate, net-rate flag and manual scheme
                        // values from the row at nProductIndex.
                        if (mDCFragment.bNewProductSelected) {
                            dcQtyIntent.putExtra("qty", (double)0);
                            dcQtyIntent.putExtra("rate", mDCFragment.batchDetails.batchArray.get(0).nSaleRate);
                            dcQtyIntent.putExtra("apply_net_rate", false);
                            dcQtyIntent.putExtra("manual_scm_qty", (double)0);
                            dcQtyIntent.putExtra("manual_scm_free", (double)0);
                            dcQtyIntent.putExtra("manual_scm_free_per", (double)0);
                        }
                        else {
                            dcQtyIntent.putExtra("qty", mDCFragment.DCTranArray.get(mDCFragment.nProductIndex).nQty);
                            dcQtyIntent.putExtra("rate", mDCFragment.DCTranArray.get(mDCFragment.nProductIndex).nRate);
                            dcQtyIntent.putExtra("apply_net_rate", mDCFragment.DCTranArray.get(mDCFragment.nProductIndex).bApplyNetRate);
                            dcQtyIntent.putExtra("manual_scm_qty", mDCFragment.DCTranArray.get(mDCFragment.nProductIndex).nManualScmQty);
                            dcQtyIntent.putExtra("manual_scm_free", mDCFragment.DCTranArray.get(mDCFragment.nProductIndex).nManualScmFree);
                            dcQtyIntent.putExtra("manual_scm_free_per", mDCFragment.DCTranArray.get(mDCFragment.nProductIndex).nManualScmFreePer);
                        }

                        // The key is spelled as shown; the receiving screen must read the same
                        // key.
                        dcQtyIntent.putExtra("totoal_stock", mDCFragment.batchDetails.nTotalStock);
                        dcQtyIntent.putExtra("min_prod_qty", mDCFragment.objSelectedProduct.nMinProdQty);
                        dcQtyIntent.putExtra("max_prod_qty", mDCFragment.objSelectedProduct.nMaxProdQty);

                        // The scheme slabs travel inside the Intent, so the schDetails type must
                        // be one putExtra accepts, such as Serializable or Parcelable.
                        dcQtyIntent.putExtra("scm_details", mDCFragment.schDetails);
                        startActivityForResult(dcQtyIntent, AppConstants.REQUEST_SHOW_QTY_DLG);
                    }
                    else
                    {
                        String strMethodName = "OnGetBatchDetailsResponse";
                        String strMessage = "Failed to parse batch details\r\n";
                        CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                        ShowAlert("Error", parseResult.strErrorMessage, null);
                    }
                }
            }
            else
            {
                String strMethodName = "OnGetBatchDetailsResponse";
                String strMessage = "Failed to get batch details\r\n";
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }
        catch (Exception e)
        {
            // If an exception occurred, we're here
            txtProduct.setText("");
            mDCFragment.objSelectedProduct.nProdCode = -1;
            String strMethodName = "OnGetBatchDetailsResponse";
            String strMessage = "Exception occurred. %s\r\n";
            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage, e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting batch details", null);
        }
    }

    /**
     * Handles the quantity screen's reply. OK hands the entered values to SaveTemp. Cancel
     * discards a new product but leaves an edited row unchanged. In both cases the keyboard is
     * brought back to the product field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        //  Check which request we're responding to
        if(requestCode == AppConstants.REQUEST_SHOW_QTY_DLG)
        {
            // Make sure the request was successful
            if(resultCode == RESULT_OK)
            {
                SaveTemp(
                        data.getDoubleExtra("qty", 0),
                        data.getBooleanExtra("apply_net_rate", false),
                        data.getDoubleExtra("manual_scm_qty", 0),
                        data.getDoubleExtra("manual_scm_free", 0),
                        data.getDoubleExtra("manual_scm_free_per", 0)
                );
            }
            else if(resultCode == RESULT_CANCELED)
            {
                if(mDCFragment.bNewProductSelected)
                {
                    txtProduct.setText("");
                    mDCFragment.objSelectedProduct.nProdCode = -1;
                }
                showKeyboard(txtProduct);
            }
        }
    }

    /**
     * Final step of the product chain: writes one row and its batch allocations. A new product
     * appends a row with the next record number. An existing row first has its old amount, scheme
     * discount and VAT taken out of the totals. The scheme is then chosen, batches allocated, the
     * rate read from the allocation, and the row and totals updated.
     */
    public void SaveTemp(double nQty, boolean bApplyNetRate, double nManualScmQty, double nManualScmFree, double nManualScmFreePer)
    {

        double nRecNo;
        int nHeight;
        int nOldHeight;
        CDCProdDetails prod;
        int rowIndex;

        //nOldHeight = 0 means new product
        if(mDCFragment.bNewProductSelected)
        {
            // A new product must still carry a valid code here; -1 means the selection was cleared
            // earlier in the chain.
            if(mDCFragment.objSelectedProduct == null || (-1 == mDCFragment.objSelectedProduct.nProdCode))
            {
                String strMethodName = "SaveTemp";
                String strMessage = "new product selected is null or invalid\r\n";
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                return;
            }

            // First, make an entry in the array, then do calculation
            prod = new CDCProdDetails();
            // gRecNo links a row to its records in allocatedBatches; it is advanced only after the
            // row has been filled in.
            nRecNo = mDCFragment.gRecNo;
            prod.nRecNo = nRecNo;
            // The row is added before the calculation so its index is known for measuring its
            // height later; its old height is 0.
            prodListAdapter.list.add(prod);
            rowIndex = prodListAdapter.getCount() - 1;
            nOldHeight = 0;
        }
        else
        {
            if(mDCFragment.nProductIndex < 0)
            {
                String strMethodName = "SaveTemp";
                String strMessage = "product selected from grid is null or invalid\r\n";
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                return;
            }
            //  Existing product selected
            prod = mDCFragment.DCTranArray.get(mDCFragment.nProductIndex);
            nRecNo = prod.nRecNo;

            // Deduct amount, scm, vat
            nOldHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, mDCFragment.nProductIndex);
            // Removing the row's old contributions first means adding the new values cannot count
            // it twice. For example, gross 1200 including a 500 row, re-entered as 12 at 50: 1200
            // - 500 + 600 = 1300.
            mDCFragment.nGross -= prod.nAmount;
            mDCFragment.nTotSchemeDiscAmt -= prod.nScmDisc;
            mDCFragment.nTotVatAmt -= prod.nVatAmt;

            // Now take new qty in the array, then do calculation
            prod.nQty = nQty;
            rowIndex = 0;
        }

        // All fields are set explicitly because the Boolean members would otherwise be null and
        // fail when unboxed.
        CSchemeToBeApplied schemeToApply = new CSchemeToBeApplied();
        schemeToApply.bApplyScm = false;
        schemeToApply.bManualScm = false;
        schemeToApply.nDefinedScmQty = 0;
        schemeToApply.nDefinedScmFree = 0;
        schemeToApply.nDefinedScmPerc = 0;
        // Scheme identification runs only when slab 1 has a non-zero quantity; otherwise bApplyScm
        // stays false and AllocateBatches assigns no scheme.
        if(mDCFragment.schDetails.nQty1 != 0)
        {
            IdentifyScmToBeApplied(nQty, bApplyNetRate, nManualScmQty, nManualScmFree, nManualScmFreePer, schemeToApply);
        }

        CScheme schAssigned = new CScheme();
        AllocateBatches(nRecNo, nQty, schemeToApply, schAssigned);

        double nMRP = 0;
        double nVatPerc = 0;
        double nRate = 0;
        // MRP, VAT percent and rate come from the first allocated record for this row. If nothing
        // was allocated, for example at quantity 0, all three stay 0 and the amount is 0.
        int k = 0;
        int l = mDCFragment.allocatedBatches.batchArray.size();
        while(k < l)
        {
            CBatch batUpdate = mDCFragment.allocatedBatches.batchArray.get(k++);
            if(batUpdate.nRecNo == nRecNo)
            {
                nMRP = batUpdate.nMRP;
                nVatPerc = batUpdate.nVatPerc;
                nRate = batUpdate.nSaleRate;
                break;
            }
        }
		// The amount applies the first allocated batch's sale rate to the whole quantity. For
		// example, rate 50 and quantity 10 give 500.
		double nAmount = nRate * nQty;

        //Now do the calculation and update prod
        prod.nProdCode = mDCFragment.objSelectedProduct.nProdCode;
        prod.strProdName = mDCFragment.objSelectedProduct.strProdName;
        prod.strAlias = mDCFragment.objSelectedProduct.strAlias;
        prod.strUnit = mDCFragment.objSelectedProduct.strUnit;
        prod.strShortName = mDCFragment.objSelectedProduct.strShortName;
        prod.nQty = nQty;
        prod.nScmQty = schAssigned.nScmQty;
        prod.nMRP = nMRP;
        prod.nRate = nRate;
        prod.nAmount = nAmount;

        mDCFragment.nGross += nAmount;
        mDCFragment.nTotSchemeDiscAmt += schAssigned.nScmDisc;
        double nScmDisc = schAssigned.nScmDisc;
        // VAT is charged on the amount after the scheme discount and rounded to 4 decimals. For
        // example, 12% on (500 - 25) gives 57.0.
        double nVatAmt = nVatPerc / 100 * (nAmount - schAssigned.nScmDisc);
        nVatAmt = CCommonFuncs.RoundToDecimals(nVatAmt, 4);
        mDCFragment.nTotVatAmt += nVatAmt;

        prod.nScmDisc = nScmDisc;
        prod.nVatPerc = nVatPerc;
        prod.nVatAmt = nVatAmt;
        prod.bApplyNetRate = bApplyNetRate;
        prod.nManualScmQty = nManualScmQty;
        prod.nManualScmFree = nManualScmFree;
        prod.nManualScmFreePer = nManualScmFreePer;

        ShowCalcSummary();

        RecalcNet();

        String s = "";
        // Only a new row advances the record number, grows the list by the new row's height, and
        // clears the product field for the next entry.
        if(mDCFragment.bNewProductSelected)
        {
            // Next record number
            mDCFragment.gRecNo++;
            // Change ListView height of new row added
            nHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, rowIndex);
            CCommonFuncs.ChangeListViewHeight(lstProduct, nHeight);

            // Refresh list and clear product field
            prodListAdapter.notifyDataSetChanged();
	        txtProduct.setText("");
	        mDCFragment.objSelectedProduct.nProdCode = -1;
        }
        else if (mDCFragment.nProductIndex >= 0)
        {
            // Change ListView height of updated row
            nHeight =  CCommonFuncs.GetListViewItemHeight(lstProduct, mDCFragment.nProductIndex);
            // An edited row changes the list height by its new height minus its old height.
            CCommonFuncs.ChangeListViewHeight(lstProduct, -nOldHeight + nHeight);
            prodListAdapter.notifyDataSetChanged();
        }

		// A free quantity is reported in preference to a discount; nothing is shown when neither
		// is positive.
		if(prod.nScmQty > 0 )
        {
            s = "Scheme applied: Free qty " + Integer.toString((int)prod.nScmQty);
        }
		else if( prod.nScmDisc > 0 )
        {
            s = "Scheme applied: Scm Disc Amt: " + CCommonFuncs.GetFormattedNumberString(prod.nScmDisc, 2);
        }
		if(!s.equals(""))
		{
            CCommonFuncs.ShowToast(this, s, Toast.LENGTH_LONG, Gravity.CENTER);
		}

        showKeyboard(txtProduct);
    }

    /**
     * Replaces the batch allocation for one row. Earlier records with this record number are
     * removed first, so re-editing does not duplicate them. Stock batches are then taken in their
     * parsed order: each batch first takes as much of the quantity as it can, and its remaining
     * stock then takes the free quantity.
     */
    void AllocateBatches(double nRecNo, double nQty, CSchemeToBeApplied schToApply, CScheme schemeAssigned)
    {
        // First remove any earlier allocation of this record number
        Iterator<CBatch> iter = mDCFragment.allocatedBatches.batchArray.iterator();
        while (iter.hasNext())
        {
            CBatch bat = iter.next();
            if( bat.nRecNo == nRecNo )
            {
                iter.remove();
            }
        }

        CScheme schemeProposed = new CScheme();
        schemeProposed.nScmQty = 0;
        Boolean bApplyScm = false;
        // bApplyScm ends up true only for a manual scheme or a slab with a positive percent; such
        // schemes give a discount worked out per batch below. Other slabs get their free quantity
        // computed once here on the whole quantity, with rate 0.
        if (schToApply.bApplyScm)
        {
            bApplyScm = bApplyScm || schToApply.bManualScm;
            bApplyScm = bApplyScm || (schToApply.nDefinedScmPerc > 0);

            if( !bApplyScm )
            {
                CalcScheme(nQty, 0, schToApply.bManualScm, schToApply.nDefinedScmQty, schToApply.nDefinedScmFree, schToApply.nDefinedScmPerc, schemeProposed);
                schemeAssigned.nScmQty = schemeProposed.nScmQty;
            }
        }
        schemeAssigned.nScmQty = schemeProposed.nScmQty; //Will be same as jus above
        schemeAssigned.nScmDisc = 0;

        int i = 0;
        int l = mDCFragment.batchDetails.batchArray.size();
        // The loop stops when both quantity and free quantity are used up or the batches run out;
        // a remainder left when batches run out is not allocated. A record is added for each batch
        // visited, including one that supplies nothing. Example: batches of 8 and 10, quantity 12
        // and free 2 give records (8, 0) and (4, 2).
        while((schemeProposed.nScmQty + nQty > 0) && (i != l))
        {
            //For each stock
            CBatch batUpdate = mDCFragment.batchDetails.batchArray.get(i++);
            double nBatStock = batUpdate.nBalance;
            double nProdCode = batUpdate.nProdCode;
            double nStockId = batUpdate.nStockId;
            double nMRP = batUpdate.nMRP;
            double nSaleRate = batUpdate.nSaleRate;
            double nVatPerc = batUpdate.nVatPerc;

            CBatch batUpdNew = new CBatch();

            // First handle quantity, then new scheme qty
            double nAllocQty = 0;
            double nAllocScmQty = 0;

            if( (nQty > 0) && (nBatStock > 0) )
            {
                //This stock has qty available
                nAllocQty = nQty > nBatStock ? nBatStock : nQty;
                batUpdNew.nQty = nAllocQty;
                nBatStock -= nAllocQty;
                nQty -= nAllocQty;
            }

            if( (schemeProposed.nScmQty > 0) && (nBatStock > 0) )
            {
                //This stock has scheme qty available
                nAllocScmQty = schemeProposed.nScmQty > nBatStock ? nBatStock : schemeProposed.nScmQty;
                batUpdNew.nScmQty = nAllocScmQty;
                schemeProposed.nScmQty -= nAllocScmQty;
            }

            // The discount is reset for each batch, so it holds only this batch's share, computed
            // on this batch's allocated quantity and sale rate.
            schemeProposed.nScmDisc = 0;
            if( (nAllocQty > 0) && bApplyScm)
            {
                CalcScheme(nAllocQty, nSaleRate, schToApply.bManualScm, schToApply.nDefinedScmQty, schToApply.nDefinedScmFree, schToApply.nDefinedScmPerc, schemeProposed);
            }

            //Add new record in allocated batches with whatever qty is available
            batUpdNew.nProdCode = nProdCode;
            batUpdNew.nScmDisc = schemeProposed.nScmDisc;
            batUpdNew.nRecNo = nRecNo;
            batUpdNew.nStockId = nStockId;
            batUpdNew.nMRP = nMRP;
            batUpdNew.nSaleRate = nSaleRate;
            batUpdNew.nVatPerc = nVatPerc;
            mDCFragment.allocatedBatches.batchArray.add(batUpdNew);

            // Add scheme discount
            schemeAssigned.nScmDisc += schemeProposed.nScmDisc;
            String strMethodName = "AllocateBatches";
            String strMessage = "Stockid:%d, Qty:%d, ScmQty:%d, ScmDisc:%f\r\n";
            CLogger.LogInfo("MVWRemoteCustConnect", strMethodName, strMessage, (int)nStockId, (int)nAllocQty, (int)nAllocScmQty, schemeProposed.nScmDisc);
        }
    }

    /**
     * Net is gross minus scheme discount plus VAT, passed to RoundToDecimals with 0 decimals and
     * shown with 2. For example, 1300 - 25 + 152.49 = 1427.49 before rounding.
     */
    private void RecalcNet()
    {
        mDCFragment.nNet = CCommonFuncs.RoundToDecimals((mDCFragment.nGross - mDCFragment.nTotSchemeDiscAmt + mDCFragment.nTotVatAmt), 0);
        lblNet.setText(CCommonFuncs.GetFormattedNumberString(mDCFragment.nNet, 2));
    }

    private void OnSave()
    {
        // Saving needs at least one allocation record; the confirmed submit happens in
        // OnSaveConfirmation.
        if(mDCFragment.allocatedBatches.batchArray.size() == 0)
        {
            ShowAlert("Error", "Please enter products", null);
            return;
        }
        String strTitle = "Confirm !!";
        String strMessage = "Submit DC?";
        ShowYesNoDialog(strTitle, strMessage, "SaveDialogFragment");
    }

    /**
     * Builds the DC request from the current salesman, trimmed narration, DC type and the
     * fragment's batch allocations, and submits it asynchronously; the reply goes to
     * OnAddNewResponse.
     */
    private void OnSaveConfirmation()
    {
        CClientVchDCRemote dcRemote = new CClientVchDCRemote();
		double nSmanCode = mDCFragment.objCurrentSMan.nSmanCode;
        // -1 means no salesman was confirmed, and it is sent as 0.
        if(nSmanCode == -1)
        {
            dcRemote.nSmanCode = 0;
        }
        else
        {
            dcRemote.nSmanCode = nSmanCode;
        }

        dcRemote.strNarration = CCommonFuncs.trimRight(txtNarration.getText().toString());
        
        if (CClientApp.GetInstance().commonConfig.bLocalParty == true)
        {
            dcRemote.nDCType = AppConstants.DCTYPE_LOCAL;
        }
        else
        {
            dcRemote.nDCType = AppConstants.DCTYPE_OUTSTATION;
        }

        dcRemote.allocatedBatches = mDCFragment.allocatedBatches;
        CResult result = dcRemote.SubmitAddNew(mDCFragment.messenger);
        if(result.nResult != 0)
        {
            String strMethodName = "OnSave";
            String strMessage = "Error while submitting DC addNew request: "+" %s";
            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage, result.strErrorMessage);
            ShowAlert("Error", result.strErrorMessage, null);
        }
        else
        {
            ShowProgress();
        }
    }

    /**
     * The DC counts as saved only when the parsed reply has a non-zero internal value. Then the
     * screen is cleared for a new DC and the voucher number is shown. Any other outcome keeps all
     * entered data on screen.
     */
    private void OnAddNewResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();

        try
        {
            CMLCommon.ParseResult(b, result);
            if( result.nResult == 0 )
            {
                String strResponse = b.getString("response_data");

                JSONObject jObject = new JSONObject(strResponse);
                // extract data from the JSON
                if (!CMLCommon.IsStatusSuccess(jObject, result))
                {
                    String strMethodName = "OnAddNewResponse";
                    String strMessage = "add new dc failed\r\n";
                    CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                    ShowAlert("Error", result.strErrorMessage, null);
                }
                else
                {
                    CVoucherDetails vchDetails = new CVoucherDetails();
                    CResult parseResult = CClientVchDCRemote.ParseAddNewResult(strResponse, vchDetails);
                    if (parseResult.nResult == 0)
                    {
                        if(vchDetails.internal != 0)
                        {
                            //  Clear controls
                            ClearControls();
                            txtSalesman.requestFocus();
                            String strMethodName = "OnAddNewResponse";
                            String strMessage = "dc voucher number assigned: %s\r\n";
                            CLogger.LogInfo("MVWRemoteCustConnect", strMethodName, strMessage, vchDetails.strVCHNo);
                            ShowAlert("DC Saved", "DC No is: " + vchDetails.strVCHNo, null);
                        }
                        else
                        {
                            String strMethodName = "OnAddNewResponse";
                            String strMessage = "dc internal 0\r\n";
                            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                            ShowAlert("Error", "Voucher could not be saved", null);
                        }
                    }
                    else
                    {
                        String strMethodName = "OnAddNewResponse";
                        String strMessage = "add new DC result parsing failed\r\n";
                        CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                        ShowAlert("Error", parseResult.strErrorMessage, null);
                    }
                }
            }
            else
            {
                String strMethodName = "OnAddNewResponse";
                String strMessage = "add new DC failed\r\n";
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage);
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }
        catch (Exception e)
        {
            // If an exception occurred, we're here
            String strMethodName = "OnAddNewResponse";
            String strMessage = "Exception occurred. %s\r\n";
            CLogger.LogError("MVWRemoteCustConnect", strMethodName, strMessage, e.getMessage());
            ShowAlert("Error", e.getMessage() + " while adding dc ", null);
        }
    }

    /**
     * Resets the screen and fragment for a fresh DC. The rows are cleared and the list height
     * recalculated for the empty list. The fragment's SetDefaultData resets its state, and the
     * totals read "0.00".
     */
    private void ClearControls()
    {
        txtSalesman.setText("");
        lblDCType.setText(AppConstants.strDCTypes[CClientApp.GetInstance().commonConfig.bLocalParty ? AppConstants.DCTYPE_LOCAL : AppConstants.DCTYPE_OUTSTATION]);
        txtNarration.setText("");
        txtProduct.setText("");
        prodListAdapter.list.clear();
        prodListAdapter.notifyDataSetChanged();
        CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);
        mDCFragment.SetDefaultData();
        lblGross.setText("0.00");
        lblSchemDiscount.setText("0.00");
        lblVATAmt.setText("0.00");
        lblNet.setText("0.00");
    }

	/**
	 * The row index is stored in the fragment so it is still known when the user confirms the
	 * dialog.
	 */
	@Override
	public void onDeleteItem(int nProdDeleteItemIndex)
	{
        mDCFragment.nProdDeleteItemIndex = nProdDeleteItemIndex;
        String strTitle = "Confirm !!";
        String strMessage = "Delete product?";
        ShowYesNoDialog(strTitle, strMessage, "DeleteProdDialogFragment");
	}
	
	private void OnDeleteItemConfirmation()
	{
        // The row's height is read while its view still exists; it is negated so the list shrinks
        // by that amount.
        int nDeletedItemHeight = -CCommonFuncs.GetListViewItemHeight(lstProduct, mDCFragment.nProdDeleteItemIndex);
        // DeleteItem must run before the row is removed from the list, because it reads the row's
        // record number and amounts by index.
        DeleteItem(mDCFragment.nProdDeleteItemIndex);
        prodListAdapter.list.remove(mDCFragment.nProdDeleteItemIndex);
        CCommonFuncs.ChangeListViewHeight(lstProduct, nDeletedItemHeight);
        ((DCProductListAdapter) lstProduct.getAdapter()).notifyDataSetChanged();
	}

    /**
     * Removes every allocation record carrying the row's record number and takes the row's amount,
     * scheme discount and VAT out of the totals. It does not remove the row itself.
     */
    public void DeleteItem(int rowIndex)
    {
        double nRecNo = mDCFragment.DCTranArray.get(rowIndex).nRecNo;
        Iterator<CBatch> iter = mDCFragment.allocatedBatches.batchArray.iterator();
        while(iter.hasNext())
        {
            CBatch bat = iter.next();
            if(bat.nRecNo == nRecNo)
            {
                iter.remove();
            }
        }

        // Accordingly adjust the others
        mDCFragment.nGross -= mDCFragment.DCTranArray.get(rowIndex).nAmount;
        mDCFragment.nTotSchemeDiscAmt -= mDCFragment.DCTranArray.get(rowIndex).nScmDisc;
        mDCFragment.nTotVatAmt -= mDCFragment.DCTranArray.get(rowIndex).nVatAmt;
        ShowCalcSummary();
        RecalcNet();
    }

	
    private void OnCancel()
    {
        String strTitle = "Confirm !!";
        String strMessage = "Do you want to quit?";
        ShowYesNoDialog(strTitle, strMessage, "CancelDialogFragment");
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog)
    {
        // After an alert is dismissed, the soft keyboard is shown again if one of the input fields
        // still has focus.
        if(txtProduct.hasFocus() || txtSalesman.hasFocus() || txtNarration.hasFocus())
        {
            CCommonFuncs.showSoftKeyboard(getCurrentFocus(), this);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // The confirmation dialogs are told apart by the tag they were shown with.
        if(dialog.getTag().equalsIgnoreCase("CancelDialogFragment"))
        {
            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing customer menu instance by clearing
            // the activities above it; the DC screen also finishes itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            finish();
        }
        else if(dialog.getTag().equalsIgnoreCase("SaveDialogFragment"))
        {
            OnSaveConfirmation();
        }
        else if(dialog.getTag().equalsIgnoreCase("DeleteProdDialogFragment"))
        {
            OnDeleteItemConfirmation();
        }
    }

    /**
     * Builds the scheme text shown on the quantity screen from up to five slabs, joined by ", ".
     * Each slab appears as "qty + free", or as "qty + percent%" when its free quantity is not
     * positive. For example, slab 1 of 10 with 1 free and slab 2 of 20 with 5 percent give "10 +
     * 1, 20 + " followed by 5 formatted to 2 decimals and "%".
     */
    String GetSchemeString()
    {
        String strScheme = "";
        if(mDCFragment.schDetails.nQty1 > 0)
        {
            strScheme += Integer.toString((int)mDCFragment.schDetails.nQty1).trim();
            if(mDCFragment.schDetails.nFree1 > 0)
            {
                strScheme += " + " + Integer.toString((int)mDCFragment.schDetails.nFree1).trim();
            }
            else
            {
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(mDCFragment.schDetails.nFreePer1, 2) + "%";
            }
        }

        if(mDCFragment.schDetails.nQty2 > 0)
        {
            strScheme += ", ";
            strScheme += Integer.toString((int)mDCFragment.schDetails.nQty2).trim();
            if(mDCFragment.schDetails.nFree2 > 0)
            {
                strScheme += " + " + Integer.toString((int)mDCFragment.schDetails.nFree2).trim();
            }
            else
            {
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(mDCFragment.schDetails.nFreePer2, 2) + "%";
            }
        }

        if(mDCFragment.schDetails.nQty3 > 0)
        {
            strScheme += ", ";
            strScheme += Integer.toString((int)mDCFragment.schDetails.nQty3).trim();
            if(mDCFragment.schDetails.nFree3 > 0)
            {
                strScheme += " + " + Integer.toString((int)mDCFragment.schDetails.nFree3).trim();
            }
            else
            {
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(mDCFragment.schDetails.nFreePer3, 2) + "%";
            }
        }

        if(mDCFragment.schDetails.nQty4 > 0)
        {
            strScheme += ", ";
            strScheme += Integer.toString((int)mDCFragment.schDetails.nQty4).trim();
            if(mDCFragment.schDetails.nFree4 > 0)
            {
                strScheme += " + " + Integer.toString((int)mDCFragment.schDetails.nFree4).trim();
            }
            else
            {
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(mDCFragment.schDetails.nFreePer4, 2) + "%";
            }
        }

        if(mDCFragment.schDetails.nQty5 > 0)
        {
            strScheme += ", ";
            strScheme += Integer.toString((int)mDCFragment.schDetails.nQty5).trim();
            if(mDCFragment.schDetails.nFree5 > 0)
            {
                strScheme += " + " + Integer.toString((int)mDCFragment.schDetails.nFree5).trim();
            }
            else
            {
                strScheme += " + " + CCommonFuncs.GetFormattedNumberString(mDCFragment.schDetails.nFreePer5, 2) + "%";
            }
        }
        return strScheme;
    }

    /**
     * Chooses the scheme for the entered quantity in a fixed order. Manual values come first, when
     * the net-rate flag is set and a manual quantity was given. Next comes the first of slabs 1 to
     * 5 that ValidateAndMatchScm accepts. Last is slab 1 when the auto-scheme setting is on. When
     * none apply, s is left as the caller set it, so no scheme is applied.
     */
    private void IdentifyScmToBeApplied(double nQty, boolean bApplyNetRate, double nManualScmQty, double nManualScmFree, double nManualScmFreePer, CSchemeToBeApplied s)
    {
        if(s == null)
        {
            return;
        }

        // Manual values take priority over matching slabs when both are present.
        if(bApplyNetRate && nManualScmQty > 0)
        {
            s.nDefinedScmQty = nManualScmQty;
            s.nDefinedScmFree = nManualScmFree;
            s.nDefinedScmPerc = nManualScmFreePer;
            s.bApplyScm = true;
            s.bManualScm = true;
            return;
        }

        if(ValidateAndMatchScm(nQty, mDCFragment.schDetails.nQty1) == true)
        {
            s.nDefinedScmQty = mDCFragment.schDetails.nQty1;
            s.nDefinedScmFree = mDCFragment.schDetails.nFree1;
            s.nDefinedScmPerc = mDCFragment.schDetails.nFreePer1;
            s.bApplyScm = true;
            s.bManualScm = false;
        }
        else if(ValidateAndMatchScm(nQty, mDCFragment.schDetails.nQty2) == true)
        {
            s.nDefinedScmQty = mDCFragment.schDetails.nQty2;
            s.nDefinedScmFree = mDCFragment.schDetails.nFree2;
            s.nDefinedScmPerc = mDCFragment.schDetails.nFreePer2;
            s.bApplyScm = true;
            s.bManualScm = false;
        }
        else if(ValidateAndMatchScm(nQty, mDCFragment.schDetails.nQty3) == true)
        {
            s.nDefinedScmQty = mDCFragment.schDetails.nQty3;
            s.nDefinedScmFree = mDCFragment.schDetails.nFree3;
            s.nDefinedScmPerc = mDCFragment.schDetails.nFreePer3;
            s.bApplyScm = true;
            s.bManualScm = false;
        }
        else if(ValidateAndMatchScm(nQty, mDCFragment.schDetails.nQty4) == true)
        {
            s.nDefinedScmQty = mDCFragment.schDetails.nQty4;
            s.nDefinedScmFree = mDCFragment.schDetails.nFree4;
            s.nDefinedScmPerc = mDCFragment.schDetails.nFreePer4;
            s.bApplyScm = true;
            s.bManualScm = false;
        }
        else if(ValidateAndMatchScm(nQty, mDCFragment.schDetails.nQty5) == true)
        {
            s.nDefinedScmQty = mDCFragment.schDetails.nQty5;
            s.nDefinedScmFree = mDCFragment.schDetails.nFree5;
            s.nDefinedScmPerc = mDCFragment.schDetails.nFreePer5;
            s.bApplyScm = true;
            s.bManualScm = false;
        }
        else if(CClientApp.GetInstance().commonConfig.bTakeAutoScmStatus && mDCFragment.schDetails.nQty1 > 0)
        {
            s.nDefinedScmQty = mDCFragment.schDetails.nQty1;
            s.nDefinedScmFree = mDCFragment.schDetails.nFree1;
            s.nDefinedScmPerc = mDCFragment.schDetails.nFreePer1;
            s.bApplyScm = true;
            s.bManualScm = false;
        }
    }

    /**
     * Accepts a slab only if its quantity is positive and the entered quantity passes both
     * configured minimums. The quantity must then be a whole multiple of the slab, or the slab a
     * multiple of it, using integer parts. For example, slab 10 accepts 20 and 5 but not 7. With a
     * 60 percent minimum it also rejects 5, because (int)(60 * 10 / 100) = 6.
     */
    static Boolean ValidateAndMatchScm(double nQty, double nDefinedScmQty)
    {
        Boolean rVal = false;

        if(nDefinedScmQty > 0)
        {
            if(CClientApp.GetInstance().commonConfig.nMinNRScmQty > 0)
            {
                if(nQty < CClientApp.GetInstance().commonConfig.nMinNRScmQty)
                {
                    return rVal;
                }
            }
            if(CClientApp.GetInstance().commonConfig.nMinNRScmQtyPerc > 0)
            {
                if((int)nQty < ((int)(CClientApp.GetInstance().commonConfig.nMinNRScmQtyPerc * nDefinedScmQty / 100)))
                {
                    return rVal;
                }
            }

            // A quantity whose integer part is 0 passes on the first test, so the second, which
            // would divide by it, is not evaluated.
            if (((int)nQty % (int)nDefinedScmQty == 0) || ((int)nDefinedScmQty % (int)nQty == 0))
            {
                rVal = true;
            }
        }
        return rVal;
    }

    /**
     * Produces either a free quantity or a discount, never both. Manual schemes always give a
     * discount. Slabs with free units give free = floor(qty * free / slabQty), so 25 at "10 + 1"
     * gives 2. All other slabs give a discount from CalcSchDisc. With rate 0, as in
     * AllocateBatches' first call, the discount works out to 0.
     */
    static void CalcScheme(double nQty, double nRate, boolean bManualScm, double nDefinedScmQty, double nDefinedScmFree, double nDefinedScmPerc, CScheme schAssigned)
    {
        if( bManualScm )
        {
            schAssigned.nScmDisc = CalcSchDisc(nQty, nRate, nDefinedScmQty, nDefinedScmFree, nDefinedScmPerc);
            schAssigned.nScmQty = 0;
        }
        else if (nDefinedScmFree > 0) //Assuming that scheme exists, either free
        {
            schAssigned.nScmQty = (int)(nQty * nDefinedScmFree / nDefinedScmQty);
            schAssigned.nScmDisc = 0;
        }
        else //Or disc
        {
            schAssigned.nScmDisc = CalcSchDisc(nQty, nRate, nDefinedScmQty, nDefinedScmFree, nDefinedScmPerc);
            schAssigned.nScmQty = 0;
        }
    }
    
	/**
	 * Works out the scheme discount amount. With the regular method the amount is proportional to
	 * the quantity. Otherwise it is one full slab's discount scaled by a factor that depends on
	 * how the quantity compares with the slab. bNetRateScm chooses whether the discount is taken
	 * on a rate already reduced by the scheme.
	 */
	static double CalcSchDisc(double nQty, double nRate, double nDefinedScmQty, double nDefinedScmFree, double nDefinedScmPerc)
    {
        double nScmDiscAmt = 0;
        double nSchRate;
        if (CClientApp.GetInstance().commonConfig.nScmMethod == AppConstants.SCH_METHOD_REGULAR)
        {
            if( nDefinedScmFree == 0 )
            {
                if(CClientApp.GetInstance().commonConfig.bNetRateScm )
                {
                    // Net-rate percent discount on the reduced base. For example, slab 10 at 10
                    // percent, rate 100 and quantity 20: 10 * 100 * 20 / 11 = 1818.18, times 10%
                    // gives 181.82. The plain variant below gives 20 * 100 * 10% = 200.
                    nSchRate = nDefinedScmQty * nRate * nQty / (nDefinedScmQty + (nDefinedScmQty * nDefinedScmPerc / 100));
                    nScmDiscAmt = nSchRate * nDefinedScmPerc / 100;
                    nScmDiscAmt = CCommonFuncs.RoundToDecimals(nScmDiscAmt, 2);
                }
                else
                {
                    nScmDiscAmt = nQty * nRate * nDefinedScmPerc / 100;
                    nScmDiscAmt = CCommonFuncs.RoundToDecimals(nScmDiscAmt, 2);
                }
            }
            else
            {
                if(CClientApp.GetInstance().commonConfig.bNetRateScm )
                {
                    // Free units are valued at the rate spread over paid plus free units. For
                    // example, slab 10 + 1, rate 100 and quantity 20: 1000 / 11 = 90.909 per unit,
                    // times 2 free units gives 181.82.
                    nSchRate = nDefinedScmQty * nRate / (nDefinedScmQty + nDefinedScmFree);
                    nScmDiscAmt = nQty * nDefinedScmFree / nDefinedScmQty;
                    nScmDiscAmt =  CCommonFuncs.RoundToDecimals(nSchRate * nScmDiscAmt, 2);
                }
                else
                {
                    // Plain variant: the free fraction is applied to the full value, so 20 * 100 *
                    // (1 * 100 / 10) / 100 = 200.
                    nScmDiscAmt = nQty * nRate * (nDefinedScmFree * 100 / nDefinedScmQty) / 100;
                    nScmDiscAmt = CCommonFuncs.RoundToDecimals(nScmDiscAmt, 2);
                }
            }
        }
        else
        {
            // Proceed with rounded value if not manual scheme
            double factor = 1;
            // The factor is 1 only when the quantity equals the slab quantity, and 0.5 for any
            // other quantity not below half of it. Below half it is 0 or 0.5, depending on
            // bCalcForScmBelowHalf. A factor of 0 skips the calculation and returns 0.
            if(nQty < (nDefinedScmQty / 2))
            {
                if (!CClientApp.GetInstance().commonConfig.bCalcForScmBelowHalf)
                {
                    factor = 0;
                }
                else
                {
                    factor = 0.5;
                }
            }
            else if(nQty != nDefinedScmQty)
            {
                factor = 0.5;
            }
            
            if( factor > 0)
            {
                if(nDefinedScmFree == 0)
                {
                    if(CClientApp.GetInstance().commonConfig.bNetRateScm )
                    {
                        nSchRate = nDefinedScmQty * nRate * nDefinedScmQty / (nDefinedScmQty + (nDefinedScmQty * nDefinedScmPerc / 100));
                        nScmDiscAmt = nSchRate * nDefinedScmPerc / 100;
                        nScmDiscAmt = CCommonFuncs.RoundToDecimals(nScmDiscAmt, 2);
                    }
                    else
                    {
                        // Uses the slab quantity, not the entered quantity. For example, slab 10
                        // at 10 percent and rate 100 gives 100; quantity 7 then gets 50 through
                        // the 0.5 factor.
                        nScmDiscAmt = nDefinedScmQty * nRate * nDefinedScmPerc / 100;
                        nScmDiscAmt = CCommonFuncs.RoundToDecimals(nScmDiscAmt, 2);
                    }
                }
                else
                {
                    if( CClientApp.GetInstance().commonConfig.bNetRateScm )
                    {
                        nSchRate = nDefinedScmQty * nRate / (nDefinedScmQty + nDefinedScmFree);
                        nScmDiscAmt = nDefinedScmQty * nDefinedScmFree / nDefinedScmQty;
                        nScmDiscAmt = CCommonFuncs.RoundToDecimals(nSchRate * nScmDiscAmt, 2);
                    }
                    else
                    {
                        nScmDiscAmt = nDefinedScmQty * nRate * (nDefinedScmFree * 100 / nDefinedScmQty) / 100;
                        nScmDiscAmt = CCommonFuncs.RoundToDecimals(nScmDiscAmt, 2);
                    }
                }
                // The factor is applied after the two-decimal rounding, so a halved amount such as
                // 90.91 becomes 45.455.
                nScmDiscAmt = nScmDiscAmt * factor;
            }
        }
        return nScmDiscAmt;
    }
}
