/*
 * Drives an Android screen that builds a sale bill line by line and submits it to the server. All
 * bill state (lines, allocated batches, totals, the picked product and salesman, the tran type)
 * lives in the retained SaleBillFragment, and every server request goes through its messenger, so
 * replies come back to onHandleMessage, which dispatches on msg.arg1. A product is added or edited
 * through a fixed chain: ProductVal sends the product details request, its reply sends the batch
 * request, and the batch reply opens ActivityDCQty. That screen's result reaches SaveTemp, which
 * allocates the quantity across batches with AllocateBatches and updates the running totals. Save,
 * delete and quit each go through a yes/no dialog, and onDialogPositiveClick picks the action by
 * the dialog's tag.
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
 * Screen for building and submitting a sale bill, as ActivityDC does for a DC: the state lives in
 * the retained SaleBillFragment. Adds the customer's tran type (asked when the screen opens), the
 * party discount on each line and the per-bill item limit; the scheme rules are ActivityDC's.
 */
public class ActivitySaleBill extends ActivityCustomBase implements SaleBillProductListAdapter.SaleBillProductListAdapterCallback
{
    /**
     * Tag used both to add the fragment and to look it up again after a restart, so the two uses
     * must stay identical.
     */
    private static final String TAG_TASK_FRAGMENT = "sale_bill_fragment";
    private SalesmanAutoCompleteAdapter salesmanAdapter;
    private ProductAutoCompleteAdapter prodAdapter;
    AutoCompleteTextView txtSalesman, txtProduct;
    public SaleBillProductListAdapter prodListAdapter;
    ProgressBar progressBarSalesman, progressBarProduct;
    /**
     * Typed view of the inherited mTaskFragment, cast once in onCreate and used by every handler
     * below.
     */
    SaleBillFragment mSaleBillFragment;
    TextView lblTranType, lblTitle, lblNet, lblGross, lblSchemDiscount, lblBillDiscount, lblVATAmt;
    EditText txtNarration;
    ListView lstProduct;
    Toast mToast;
    /**
     * True only in the activity instance that created the fragment; onResume clears it after
     * sending the one tran type request.
     */
    boolean m_bLoadingFirstTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_bill);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        // mTaskFragment is not declared here; it comes from the base class, which also uses it for
        // pause and resume handling.
        mTaskFragment = (SaleBillFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the fragment and data the first time
        boolean bFirstCreate = mTaskFragment == null;
        if (bFirstCreate) {
            mTaskFragment = new SaleBillFragment();
            // The fragment is added by tag and has no view, so a recreated activity finds the same
            // instance and its data through findFragmentByTag above.
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        mSaleBillFragment = (SaleBillFragment)mTaskFragment;

        SetTitle();
        lblTitle = findViewById(R.id.lblTitle);
        // Title reads "Sale Bill - <firm>, User: <name>", and ", <address>" is appended only when
        // the trimmed short address is not empty.
        String strTitle = "Sale Bill - " + CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strFirmName) +
                ", User: " + CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcName);
        String strAddress = CCommonFuncs.trimRight(CClientApp.GetInstance().commonConfig.strAcShortAdd);
        if (!strAddress.equals("")) {
            strTitle = strTitle + ", " + strAddress;
        }
        lblTitle.setText(strTitle);

        txtSalesman = findViewById(R.id.autoCompSalesman);
        progressBarSalesman = findViewById(R.id.progressBarSalesman);
        lblTranType = findViewById(R.id.lblTranType);
        txtProduct = findViewById(R.id.autoCompProduct);
        progressBarProduct = findViewById(R.id.progressBarProduct);
        lstProduct = findViewById(R.id.lstProducts);

        lblNet = findViewById(R.id.lblNet);
        lblGross = findViewById(R.id.lblGross);
        lblSchemDiscount = findViewById(R.id.lblSchemDiscount);
        lblBillDiscount = findViewById(R.id.lblBillDiscount);
        txtNarration = findViewById(R.id.txtNarration);
        lblVATAmt = findViewById(R.id.lblVATAmt);

        salesmanAdapter = new SalesmanAutoCompleteAdapter(this, R.layout.sman_dropdown_item);
        salesmanAdapter.SetProgressBar(progressBarSalesman);
        txtSalesman.setAdapter(salesmanAdapter);
        txtSalesman.setOnItemClickListener(OnclickListenerSalesman);
        txtSalesman.setOnFocusChangeListener(OnFocusChangeListenerSalesman);

        prodAdapter = new ProductAutoCompleteAdapter(this, R.layout.prod_dropdown_item, AppConstants.SALE_BILL);
        prodAdapter.SetProgressBar(progressBarProduct);
        txtProduct.setAdapter(prodAdapter);
        txtProduct.setOnItemClickListener(OnclickListenerProduct);
        // The product drop-down is as wide as the window's layout width, and its vertical offset
        // is 10.
        txtProduct.setDropDownWidth(getWindow().getAttributes().width);
        txtProduct.setDropDownVerticalOffset(10);
        txtProduct.setOnFocusChangeListener(OnFocusChangeListenerProduct);

        // Lines are added and removed through prodListAdapter.list, while ProductVal, SaveTemp and
        // DeleteItem read saleBillTranArray by row index, so both must hold the same lines in the
        // same order.
        prodListAdapter = new SaleBillProductListAdapter(this, mSaleBillFragment.saleBillTranArray);
        lstProduct.setAdapter(prodListAdapter);
        lstProduct.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int nNewWidth = right - left;
                int nOldWidth = oldRight - oldLeft;
                // Only a width change re-measures the list, because row heights depend on width;
                // height-only layout changes leave it alone, and SaveTemp and the delete path
                // resize it by hand instead.
                if(nNewWidth != nOldWidth)
                {
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, nNewWidth, View.MeasureSpec.EXACTLY);
                }
            }
        });
        lstProduct.setOnItemClickListener(OnClickListenerProdList);

        CreateProgressBar();

        // The tran type is asked once, in onResume (the fragment's messenger exists from then on); a
        // restarted activity shows the one kept in the fragment.
        m_bLoadingFirstTime = bFirstCreate;
        // A tran type of 0 or less counts as not yet received, so the label keeps its layout text;
        // a positive value indexes strTranTypes.
        if (!bFirstCreate && mSaleBillFragment.nTranType > 0)
        {
            lblTranType.setText(AppConstants.strTranTypes[mSaleBillFragment.nTranType]);
        }
        // Redraws the totals from the fragment, so a recreated activity shows the retained bill's
        // figures at once.
        ShowCalcSummary();
    }

    /**
     * Shows gross, scheme discount, bill discount and VAT with 2 decimals, then recomputes net
     * from them; every change to a total must be followed by this call so net stays in step.
     */
    private void ShowCalcSummary()
    {
        lblGross.setText(CCommonFuncs.GetFormattedNumberString(mSaleBillFragment.nGross, 2));
        lblSchemDiscount.setText(CCommonFuncs.GetFormattedNumberString(mSaleBillFragment.nTotSchemeDiscAmt, 2));
        lblBillDiscount.setText(CCommonFuncs.GetFormattedNumberString(mSaleBillFragment.nTotBillDiscAmt, 2));
        lblVATAmt.setText(CCommonFuncs.GetFormattedNumberString(mSaleBillFragment.nTotVatAmt, 2));
        RecalcNet();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A recreated activity has new adapters, so each resume hands them the fragment's
        // messenger; their search results then arrive here as MSG_SHOW_SALESMAN_RESULT_MSG or
        // MSG_SHOW_PRODUCT_RESULT_MSG.
        salesmanAdapter.SetMessenger(mSaleBillFragment.messenger);
        prodAdapter.SetMessenger(mSaleBillFragment.messenger);
        HandleResume();

        if (m_bLoadingFirstTime)
        {
            m_bLoadingFirstTime = false;
            // Asynchronous; the reply arrives in onHandleMessage as REQ_GET_TRAN_TYPE_DETAILS,
            // which hides the progress bar shown below.
            CResult result = CClientMasterTranType.SubmitGetTranType(mSaleBillFragment.messenger);
            if (result.nResult != 0)
            {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::onResume", "Could not submit get tran type request\r\n");
                // If submitting fails, no progress is shown and the tran type label stays unset
                // for this bill.
                ShowAlert("Error", result.strErrorMessage, null);
            }
            else
            {
                ShowProgress();
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        HandlePause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_sale_bill, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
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
        // Back never leaves directly; it goes through the same quit confirmation as the Cancel
        // menu item.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction()
    {
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    /**
     * Called when the salesman box loses focus: typed text is replaced by the current salesman, or
     * cleared if there is none (as in ActivityDC).
     */
    private void RevertToCurrentSMan()
    {
        // The selected salesman is reset whenever the box loses focus, while objCurrentSMan keeps
        // the last salesman actually picked; -1 means none.
        mSaleBillFragment.objSelectedSMan.nSmanCode = -1;
        if (mSaleBillFragment.objCurrentSMan.nSmanCode == -1)
        {
            txtSalesman.setText("");
        }
        else
        {
            // Compares at most the first 30 characters of the current salesman's text, ignoring
            // case and the box's trailing spaces. For example, if the current salesman is
            // "RAMESH", "ramesh " is left as typed but "RAM" is replaced with "RAMESH".
            String strText = CCommonFuncs.trimRight(txtSalesman.getText().toString()).toUpperCase();
            int nLen = mSaleBillFragment.objCurrentSMan.toString().length();
            nLen = nLen > 30 ? 30 : nLen;
            String strSelected = mSaleBillFragment.objCurrentSMan.toString().substring(0, nLen).toUpperCase();
            if (!strText.equals(strSelected))
            {
                txtSalesman.setText(mSaleBillFragment.objCurrentSMan.toString());
            }
        }
    }

    private transient AdapterView.OnItemClickListener OnclickListenerSalesman = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Reads the picked salesman from the text box's own adapter at the clicked position,
            // then copies it into both the selected and the current slots.
            CSalesmanDetails objSMan = (CSalesmanDetails) txtSalesman.getAdapter().getItem(position);
            mSaleBillFragment.objSelectedSMan.CopyFrom(objSMan);
            mSaleBillFragment.objCurrentSMan.CopyFrom(mSaleBillFragment.objSelectedSMan);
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
            // A product code of 0 or below means nothing is picked, so leftover search text is
            // cleared; after a pick is saved or rejected the code is -1 and the box is cleared
            // too.
            if (!hasFocus && mSaleBillFragment.objSelectedProduct.nProdCode <= 0)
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
            CProdDetails objProd = (CProdDetails) parent.getAdapter().getItem(position);
            mSaleBillFragment.objSelectedProduct.CopyFrom(objProd);
            // Marks this as a new line; nProductIndex is only read for edited lines, so 0 here is
            // a placeholder.
            mSaleBillFragment.bNewProductSelected = true;
            mSaleBillFragment.nProductIndex = 0;
            ProductVal();
        }
    };

    /**
     * First step of adding or editing a line: item limit and duplicate checks for a new product,
     * then the product details request (11), the batch request (12) and the quantity screen.
     */
    private void ProductVal()
    {
        // The limit and duplicate checks apply only to new lines; an edited line is already
        // counted and would match its own product code.
        if (mSaleBillFragment.bNewProductSelected) {
            StringBuilder strErrorMessage = new StringBuilder();
            // The item limit is checked before the duplicate check; both failures clear the box
            // and the code so nothing stays half-picked.
            if (IsMaxItemsReached(strErrorMessage)) {
                txtProduct.setText("");
                mSaleBillFragment.objSelectedProduct.nProdCode = -1;
                ShowAlert("Error", strErrorMessage.toString(), null);
                return;
            }

            //  If this product is already in the detail array, don't allow
            int length = mSaleBillFragment.saleBillTranArray.size();
            // Rejects the product if any existing line has the same product code, so each product
            // appears at most once per bill.
            for (int i = 0; i < length; i++) {
                if (mSaleBillFragment.objSelectedProduct.nProdCode == mSaleBillFragment.saleBillTranArray.get(i).nProdCode) {
                    txtProduct.setText("");
                    mSaleBillFragment.objSelectedProduct.nProdCode = -1;
                    ShowAlert("Error", "Duplicate entry not allowed", null);
                    return;
                }
            }
        }

        // Edited lines also fetch fresh product details and batches, so the quantity screen gets
        // the current stock and scheme.
        CResult result = CClientMasterProduct.SubmitGetProductDetails(mSaleBillFragment.objSelectedProduct.nProdCode, mSaleBillFragment.messenger);
        if(result.nResult != 0)
        {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::ProductVal", "Could not submit get product details request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        }
        else
        {
            ShowProgress();
        }
    }

    /**
     * The per-bill maximum (MAXITEMS); 0 means no limit. Exactly nMaxItems lines are allowed.
     */
    private boolean IsMaxItemsReached(StringBuilder strErrorMessage)
    {
        int nCount = mSaleBillFragment.saleBillTranArray.size();
        // The limit is compared as a double and cast to int only for the message. With a limit of
        // 5, a bill with 5 lines gets "Maximum 5 items allowed per bill" and a bill with 4 lines
        // may add one more.
        double nMaxItems = CClientApp.GetInstance().commonConfig.nMaxItems;
        if( nMaxItems != 0 && nCount >= nMaxItems)
        {
            strErrorMessage.append( "Maximum " + Integer.toString((int)nMaxItems) + " items allowed per bill" );
            return true;
        }
        return false;
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context)
    {
        // arg1 names the request that finished, while msg.what says which kind of message this is.
        int nCommand = msg.arg1;
        boolean bReturn = true;

        switch(msg.what)
        {
        case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: // http request finished
            // The progress bar is hidden for any finished request, before the reply is sent to its
            // handler, so every failure path below leaves the screen usable.
            HideProgress();
            switch(nCommand)
            {
            case CAppRequests.REQ_GET_PRODUCT_DETAILS: // product details
                OnGetProductDetailsResponse(msg);
                break;

            case CAppRequests.REQ_GET_PRODUCT_BATCH_DETAILS: // batch and scheme details
                OnGetBatchDetailsResponse(msg);
                break;

            case CAppRequests.REQ_ADD_NEW_SALE_BILL: // add new sale bill
                OnAddNewResponse(msg);
                break;

            case CAppRequests.REQ_GET_TRAN_TYPE_DETAILS: // tran type
                OnGetTranTypeResponse(msg);
                break;
            }
            break;

        case AppConstants.MSG_SHOW_SALESMAN_RESULT_MSG: // salesman auto complete finished
            // A salesman search result that arrives after the box has been emptied is dropped, so
            // it raises no toast.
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

        default:
            // Returning false tells the caller this message was not handled here.
            bReturn = false;
            break;
        }
        return bReturn;
    }

    private void OnAutoCompResultMsg(Message msg)
    {
        CResult result = new CResult();
        // Only an error result shows anything: a long toast at the top. The returned toast is
        // stored in mToast and passed back on the next call.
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

    private void OnGetTranTypeResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();

        try
        {
            // do/while(false) lets each failing step break to one shared error path, while success
            // returns early.
            do
            {
                // Checks run in order: the transport result in the bundle, then the status inside
                // response_data, then the parse, which stores the tran type in the fragment.
                CMLCommon.ParseResult(b, result);
                if (result.nResult != 0)
                {
                    break;
                }
                String strResponse = b.getString("response_data");
                if (!CMLCommon.IsStatusSuccess(new JSONObject(strResponse), result))
                {
                    break;
                }
                result = CClientMasterTranType.ParseTranTypeFromResponse(strResponse, mSaleBillFragment);
                if (result.nResult != 0)
                {
                    break;
                }
                // nTranType indexes strTranTypes; a value outside the array throws, and the catch
                // below turns that into an alert.
                lblTranType.setText(AppConstants.strTranTypes[mSaleBillFragment.nTranType]);
                return;
            } while(false);

            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::OnGetTranTypeResponse", "Failed to get tran type\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        }
        catch (Exception e)
        {
            // A response_data that is not valid JSON also ends here, with the exception message
            // shown in the alert.
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::OnGetTranTypeResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting tran type", null);
        }
    }

    private transient AdapterView.OnItemClickListener OnClickListenerProdList = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int nProductIndex, long id)
        {
            // Editing an existing line: its identity fields are copied into objSelectedProduct so
            // the same request chain as for a new line uses its product code, and nProductIndex
            // remembers which row SaveTemp must update.
            CSaleBillProdDetails objProd = (CSaleBillProdDetails) parent.getAdapter().getItem(nProductIndex);
            mSaleBillFragment.bNewProductSelected = false;
            mSaleBillFragment.nProductIndex = nProductIndex;
            mSaleBillFragment.objSelectedProduct.nProdCode = objProd.nProdCode;
            mSaleBillFragment.objSelectedProduct.strProdName = objProd.strProdName;
            mSaleBillFragment.objSelectedProduct.strAlias = objProd.strAlias;
            mSaleBillFragment.objSelectedProduct.strUnit = objProd.strUnit;
            mSaleBillFragment.objSelectedProduct.strShortName = objProd.strShortName;

            // Lastly, proceed with remaining stuff in ProductVal
            ProductVal();
        }
    };

    /** Clears the product being picked and shows the error. */
    private void OnProductError(String strMethodName, String strLog, String strError)
    {
        // Clearing the code to -1 also covers edited lines, so a failed step always leaves no
        // product picked.
        txtProduct.setText("");
        mSaleBillFragment.objSelectedProduct.nProdCode = -1;
        CLogger.LogError("MVWRemoteCustConnect", strMethodName, strLog);
        ShowAlert("Error", strError, null);
    }

    private void OnGetProductDetailsResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();
        String strMethodName = "ActivitySaleBill::OnGetProductDetailsResponse";

        try
        {
            CMLCommon.ParseResult(b, result);
            // A transport failure shows the error but leaves the pick in place, unlike the later
            // steps, which go through OnProductError.
            if( result.nResult != 0 )
            {
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, "Failed to get product details\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
                return;
            }
            String strResponse = b.getString("response_data");
            if (!CMLCommon.IsStatusSuccess(new JSONObject(strResponse), result))
            {
                OnProductError(strMethodName, "Failed to get product details\r\n", result.strErrorMessage);
                return;
            }
            // Fills objSelectedProduct with server details, including the minimum and maximum
            // quantity that are passed to the quantity screen later.
            CResult stepResult = CClientMasterProduct.ParseProductDetailsFromResponse(strResponse, mSaleBillFragment.objSelectedProduct);
            if(stepResult.nResult != 0)
            {
                OnProductError(strMethodName, "Failed to parse product details\r\n", stepResult.strErrorMessage);
                return;
            }
            // Continues the chain: the batch request's reply is handled by
            // OnGetBatchDetailsResponse, so progress is shown again until then.
            stepResult = CClientMasterProduct.SubmitGetBatchDetails(mSaleBillFragment.objSelectedProduct.nProdCode, mSaleBillFragment.messenger);
            if(stepResult.nResult != 0)
            {
                OnProductError(strMethodName, "Failed to submit get batch details request\r\n", stepResult.strErrorMessage);
                return;
            }
            ShowProgress();
        }
        catch (Exception e)
        {
            OnProductError(strMethodName, "Exception occurred. " + e.getMessage() + "\r\n", e.getMessage() + " while getting product details");
        }
    }

    private void OnGetBatchDetailsResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();
        String strMethodName = "ActivitySaleBill::OnGetBatchDetailsResponse";

        try
        {
            CMLCommon.ParseResult(b, result);
            if (result.nResult != 0)
            {
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, "Failed to get batch details\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
                return;
            }
            String strResponse = b.getString("response_data");
            if (!CMLCommon.IsStatusSuccess(new JSONObject(strResponse), result))
            {
                OnProductError(strMethodName, "Failed to get batch details\r\n", result.strErrorMessage);
                return;
            }
            // Both structures are reset before parsing, so batches or scheme slabs left from the
            // previous product cannot carry over.
            mSaleBillFragment.batchDetails.SetDefaultData();
            mSaleBillFragment.schDetails.SetDefaultData();
            CResult parseResult = CClientMasterProduct.ParseProductBatchDetails(mSaleBillFragment.objSelectedProduct.nProdCode, strResponse, mSaleBillFragment.batchDetails, mSaleBillFragment.schDetails);
            if(parseResult.nResult != 0)
            {
                CLogger.LogError("MVWRemoteCustConnect", strMethodName, "Failed to parse batch details\r\n");
                ShowAlert("Error", parseResult.strErrorMessage, null);
                return;
            }
            // No stock available for this product
            if(mSaleBillFragment.batchDetails.nTotalStock <= 0)
            {
                OnProductError(strMethodName, "No stock\r\n", "No Stock");
                return;
            }

            // The first listed batch supplies the MRP shown and the default rate for a new line.
            CBatch firstBatch = mSaleBillFragment.batchDetails.batchArray.get(0);
            Intent qtyIntent = new Intent(this, ActivityDCQty.class);
            qtyIntent.putExtra("prodcode", mSaleBillFragment.objSelectedProduct.nProdCode);
            qtyIntent.putExtra("prodname", mSaleBillFragment.objSelectedProduct.strProdName);
            qtyIntent.putExtra("unit", mSaleBillFragment.objSelectedProduct.strUnit);
            qtyIntent.putExtra("shortname", mSaleBillFragment.objSelectedProduct.strShortName);
            qtyIntent.putExtra("mrp", firstBatch.nMRP);
            qtyIntent.putExtra("scheme", CAppCommonFuncs.GetSchemeString(mSaleBillFragment.schDetails));

            // New lines start with zero quantity and no manual scheme; edited lines reopen with
            // their saved values.
            if (mSaleBillFragment.bNewProductSelected) {
                qtyIntent.putExtra("qty", (double)0);
                qtyIntent.putExtra("rate", firstBatch.nSaleRate);
                qtyIntent.putExtra("apply_net_rate", false);
                qtyIntent.putExtra("manual_scm_qty", (double)0);
                qtyIntent.putExtra("manual_scm_free", (double)0);
                qtyIntent.putExtra("manual_scm_free_per", (double)0);
            }
            else {
                CSaleBillProdDetails prod = mSaleBillFragment.saleBillTranArray.get(mSaleBillFragment.nProductIndex);
                qtyIntent.putExtra("qty", prod.nQty);
                qtyIntent.putExtra("rate", prod.nRate);
                qtyIntent.putExtra("apply_net_rate", prod.bApplyNetRate);
                qtyIntent.putExtra("manual_scm_qty", prod.nManualScmQty);
                qtyIntent.putExtra("manual_scm_free", prod.nManualScmFree);
                qtyIntent.putExtra("manual_scm_free_per", prod.nManualScmFreePer);
            }

            // Extras are looked up by key, so each key here, including "totoal_stock" as written,
            // must match the one the quantity screen reads.
            qtyIntent.putExtra("totoal_stock", mSaleBillFragment.batchDetails.nTotalStock);
            qtyIntent.putExtra("min_prod_qty", mSaleBillFragment.objSelectedProduct.nMinProdQty);
            qtyIntent.putExtra("max_prod_qty", mSaleBillFragment.objSelectedProduct.nMaxProdQty);
            qtyIntent.putExtra("scm_details", mSaleBillFragment.schDetails);
            // The quantity screen's result returns to onActivityResult under REQUEST_SHOW_QTY_DLG.
            startActivityForResult(qtyIntent, AppConstants.REQUEST_SHOW_QTY_DLG);
        }
        catch (Exception e)
        {
            OnProductError(strMethodName, "Exception occurred. " + e.getMessage() + "\r\n", e.getMessage() + " while getting batch details");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == AppConstants.REQUEST_SHOW_QTY_DLG)
        {
            if(resultCode == RESULT_OK)
            {
                // Missing extras fall back to 0 or false before being passed to SaveTemp.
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
                // Cancelling a new pick discards it; cancelling an edit leaves the existing line
                // and totals unchanged.
                if(mSaleBillFragment.bNewProductSelected)
                {
                    txtProduct.setText("");
                    mSaleBillFragment.objSelectedProduct.nProdCode = -1;
                }
                showKeyboard(txtProduct);
            }
        }
    }

    /**
     * Applies the quantity screen's result to a line as ActivityDC.SaveTemp does, plus the party
     * discount: nPartyDiscPerc % of the amount after scheme discount; VAT is on what remains.
     */
    public void SaveTemp(double nQty, boolean bApplyNetRate, double nManualScmQty, double nManualScmFree, double nManualScmFreePer)
    {
        double nRecNo;
        int nHeight;
        int nOldHeight;
        CSaleBillProdDetails prod;
        int rowIndex;

        // A new line is appended to the list before its values are known; its record number links
        // it to its entries in allocatedBatches.
        if(mSaleBillFragment.bNewProductSelected)
        {
            // A code of -1 means the pick was already cleared, so nothing is added.
            if(-1 == mSaleBillFragment.objSelectedProduct.nProdCode)
            {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::SaveTemp", "new product selected is invalid\r\n");
                return;
            }
            prod = new CSaleBillProdDetails();
            nRecNo = mSaleBillFragment.gRecNo;
            prod.nRecNo = nRecNo;
            prodListAdapter.list.add(prod);
            rowIndex = prodListAdapter.getCount() - 1;
            // A new row has no earlier height, so the list later grows by its full height.
            nOldHeight = 0;
        }
        else
        {
            // An edit needs a valid row index into saleBillTranArray.
            if(mSaleBillFragment.nProductIndex < 0)
            {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::SaveTemp", "product selected from grid is invalid\r\n");
                return;
            }
            prod = mSaleBillFragment.saleBillTranArray.get(mSaleBillFragment.nProductIndex);
            nRecNo = prod.nRecNo;

            // Deduct amount, scm, bill discount, vat
            nOldHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, mSaleBillFragment.nProductIndex);
            // The line's old contributions are taken out before the new ones are added, so each
            // total stays the sum over all current lines.
            mSaleBillFragment.nGross -= prod.nAmount;
            mSaleBillFragment.nTotSchemeDiscAmt -= prod.nScmDisc;
            mSaleBillFragment.nTotBillDiscAmt -= prod.nBillDiscAmt;
            mSaleBillFragment.nTotVatAmt -= prod.nVatAmt;
            prod.nQty = nQty;
            rowIndex = 0;
        }

        CSchemeToBeApplied schemeToApply = new CSchemeToBeApplied();
        schemeToApply.bApplyScm = false;
        boolean bManualScm = false;
        // Schemes are looked up only when the product has a first slab; with nQty1 of 0, even a
        // manual scheme from the quantity screen is ignored.
        if(mSaleBillFragment.schDetails.nQty1 != 0)
        {
            bManualScm = IdentifyScmToBeApplied(nQty, bApplyNetRate, nManualScmQty, nManualScmFree, nManualScmFreePer, schemeToApply);
        }

        ActivityDC.CScheme schAssigned = new ActivityDC.CScheme();
        // Replaces this record's batch entries and returns the free quantity and the total scheme
        // discount in schAssigned.
        AllocateBatches(nRecNo, nQty, schemeToApply, bManualScm, schAssigned);

        double nMRP = 0;
        double nVatPerc = 0;
        double nRate = 0;
        // Rate, MRP and VAT % come from the first allocated entry of this record. With a quantity
        // of 0 and no free quantity, no entry is made, so all three stay 0 and the amount is 0.
        for (CBatch batUpdate : mSaleBillFragment.allocatedBatches.batchArray)
        {
            if(batUpdate.nRecNo == nRecNo)
            {
                nMRP = batUpdate.nMRP;
                nVatPerc = batUpdate.nVatPerc;
                nRate = batUpdate.nSaleRate;
                break;
            }
        }
        // The whole quantity is priced at that first entry's sale rate, even when it is spread
        // over several batches.
        double nAmount = nRate * nQty;

        prod.nProdCode = mSaleBillFragment.objSelectedProduct.nProdCode;
        prod.strProdName = mSaleBillFragment.objSelectedProduct.strProdName;
        prod.strAlias = mSaleBillFragment.objSelectedProduct.strAlias;
        prod.strUnit = mSaleBillFragment.objSelectedProduct.strUnit;
        prod.strShortName = mSaleBillFragment.objSelectedProduct.strShortName;
        prod.nQty = nQty;
        prod.nScmQty = schAssigned.nScmQty;
        prod.nMRP = nMRP;
        prod.nRate = nRate;
        prod.nAmount = nAmount;
        prod.nScmDisc = schAssigned.nScmDisc;
        // Example: amount 1000, scheme discount 100 and party discount 5% give a bill discount of
        // 45.00; with 12% VAT, 0.12 × (1000 − 100 − 45) = 102.6, rounded to 4 decimals.
        prod.nBillDiscAmt = CCommonFuncs.RoundToDecimals((nAmount - prod.nScmDisc) * CClientApp.GetInstance().commonConfig.nPartyDiscPerc / 100, 2);
        prod.nVatPerc = nVatPerc;
        prod.nVatAmt = CCommonFuncs.RoundToDecimals(nVatPerc / 100 * (nAmount - prod.nScmDisc - prod.nBillDiscAmt), 4);
        prod.bApplyNetRate = bApplyNetRate;
        prod.nManualScmQty = nManualScmQty;
        prod.nManualScmFree = nManualScmFree;
        prod.nManualScmFreePer = nManualScmFreePer;

        // The new contributions are added back, matching the subtraction done above for an edit.
        mSaleBillFragment.nGross += nAmount;
        mSaleBillFragment.nTotSchemeDiscAmt += prod.nScmDisc;
        mSaleBillFragment.nTotBillDiscAmt += prod.nBillDiscAmt;
        mSaleBillFragment.nTotVatAmt += prod.nVatAmt;

        ShowCalcSummary();

        if(mSaleBillFragment.bNewProductSelected)
        {
            // gRecNo advances only when a new line is saved, so each line gets its own record
            // number and a cancelled pick uses none.
            mSaleBillFragment.gRecNo++;
            nHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, rowIndex);
            // The list grows by the new row's height, and the adapter is notified after the
            // resize.
            CCommonFuncs.ChangeListViewHeight(lstProduct, nHeight);
            prodListAdapter.notifyDataSetChanged();
            txtProduct.setText("");
            // A code of -1 marks the product box as free for the next pick.
            mSaleBillFragment.objSelectedProduct.nProdCode = -1;
        }
        else
        {
            nHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, mSaleBillFragment.nProductIndex);
            // Resizes by the change in row height; for example, 120 growing to 160 adds 40.
            CCommonFuncs.ChangeListViewHeight(lstProduct, -nOldHeight + nHeight);
            prodListAdapter.notifyDataSetChanged();
        }

        String s = "";
        // Free quantity takes precedence over a scheme discount in the message; the (int) cast
        // drops the fraction, so 2.5 shows as "2".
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
     * ActivityDC.AllocateBatches over this bill's batches: the quantity, then the free quantity,
     * across batches in their listed order, replacing any earlier allocation of the record.
     */
    void AllocateBatches(double nRecNo, double nQty, CSchemeToBeApplied schToApply, boolean bManualScm, ActivityDC.CScheme schemeAssigned)
    {
        // Any earlier entries of this record are removed first, so re-saving an edited line
        // replaces its allocation instead of adding to it.
        Iterator<CBatch> iter = mSaleBillFragment.allocatedBatches.batchArray.iterator();
        while (iter.hasNext())
        {
            if( iter.next().nRecNo == nRecNo )
            {
                iter.remove();
            }
        }

        ActivityDC.CScheme schemeProposed = new ActivityDC.CScheme();
        // Manual or percentage schemes are per-batch discounts; a free-quantity scheme is
        // computed once over the whole quantity.
        boolean bApplyScm = schToApply.bApplyScm && (bManualScm || schToApply.nDefinedScmPerc > 0);
        if (schToApply.bApplyScm && !bApplyScm)
        {
            // Proposes the free quantity once over the full quantity with a rate of 0; in the
            // other cases schemeProposed.nScmQty stays 0.
            ActivityDC.CalcScheme(nQty, 0, false, schToApply.nDefinedScmQty, schToApply.nDefinedScmFree, schToApply.nDefinedScmPerc, schemeProposed);
        }
        // The free quantity is stored before the loop, because the loop uses up
        // schemeProposed.nScmQty as it allocates.
        schemeAssigned.nScmQty = schemeProposed.nScmQty;
        schemeAssigned.nScmDisc = 0;

        int i = 0;
        int l = mSaleBillFragment.batchDetails.batchArray.size();
        // Runs while paid or free quantity remains and batches are left; anything left after the
        // last batch is not allocated. Example: quantity 10 and free 2 over balances 6 and 8 give
        // batch one 6 paid, then batch two 4 paid and 2 free.
        while((schemeProposed.nScmQty + nQty > 0) && (i != l))
        {
            CBatch batUpdate = mSaleBillFragment.batchDetails.batchArray.get(i++);
            // Works on a local copy of the balance; the batch's own nBalance is not changed here.
            double nBatStock = batUpdate.nBalance;
            CBatch batUpdNew = new CBatch();

            double nAllocQty = 0;
            double nAllocScmQty = 0;
            if( (nQty > 0) && (nBatStock > 0) )
            {
                nAllocQty = nQty > nBatStock ? nBatStock : nQty;
                batUpdNew.nQty = nAllocQty;
                nBatStock -= nAllocQty;
                nQty -= nAllocQty;
            }

            // Free quantity comes only from stock left in this batch after the paid quantity.
            if( (schemeProposed.nScmQty > 0) && (nBatStock > 0) )
            {
                nAllocScmQty = schemeProposed.nScmQty > nBatStock ? nBatStock : schemeProposed.nScmQty;
                batUpdNew.nScmQty = nAllocScmQty;
                schemeProposed.nScmQty -= nAllocScmQty;
            }

            // Reset for each batch so one batch's discount is not counted again for the next; the
            // per-batch scheme is computed only where paid quantity was allocated.
            schemeProposed.nScmDisc = 0;
            if( (nAllocQty > 0) && bApplyScm)
            {
                ActivityDC.CalcScheme(nAllocQty, batUpdate.nSaleRate, bManualScm, schToApply.nDefinedScmQty, schToApply.nDefinedScmFree, schToApply.nDefinedScmPerc, schemeProposed);
            }

            batUpdNew.nProdCode = batUpdate.nProdCode;
            batUpdNew.nScmDisc = schemeProposed.nScmDisc;
            batUpdNew.nRecNo = nRecNo;
            batUpdNew.nStockId = batUpdate.nStockId;
            batUpdNew.nMRP = batUpdate.nMRP;
            batUpdNew.nSaleRate = batUpdate.nSaleRate;
            batUpdNew.nVatPerc = batUpdate.nVatPerc;
            // An entry is added for every batch visited, with zero quantities if the batch had no
            // balance left.
            mSaleBillFragment.allocatedBatches.batchArray.add(batUpdNew);

            schemeAssigned.nScmDisc += schemeProposed.nScmDisc;
            CLogger.LogInfo("MVWRemoteCustConnect", "ActivitySaleBill::AllocateBatches", "Stockid:%d, Qty:%d, ScmQty:%d, ScmDisc:%f\r\n",
                    (int)batUpdate.nStockId, (int)nAllocQty, (int)nAllocScmQty, schemeProposed.nScmDisc);
        }
    }

    /**
     * Net is gross minus scheme and bill discounts plus VAT, rounded to a whole number.
     */
    private void RecalcNet()
    {
        // Example: gross 1000 − scheme 100 − bill discount 45 + VAT 102.6 = 957.6, which rounds to
        // 958 and shows as 958.00.
        mSaleBillFragment.nNet = CCommonFuncs.RoundToDecimals((mSaleBillFragment.nGross - mSaleBillFragment.nTotSchemeDiscAmt - mSaleBillFragment.nTotBillDiscAmt + mSaleBillFragment.nTotVatAmt), 0);
        lblNet.setText(CCommonFuncs.GetFormattedNumberString(mSaleBillFragment.nNet, 2));
    }

    private void OnSave()
    {
        // Checks allocated batch entries rather than lines, so a bill whose lines allocated
        // nothing cannot be submitted.
        if(mSaleBillFragment.allocatedBatches.batchArray.size() == 0)
        {
            ShowAlert("Error", "Please enter products", null);
            return;
        }
        ShowYesNoDialog("Confirm !!", "Submit Sale Bill?", "SaveDialogFragment");
    }

    private void OnSaveConfirmation()
    {
        CClientVchSaleRemote saleRemote = new CClientVchSaleRemote();
        double nSmanCode = mSaleBillFragment.objCurrentSMan.nSmanCode;
        // With no salesman picked (-1), 0 is sent.
        saleRemote.nSmanCode = nSmanCode == -1 ? 0 : nSmanCode;
        saleRemote.strNarration = CCommonFuncs.trimRight(txtNarration.getText().toString());
        // The server receives the batch allocation, not the line list; each entry carries its
        // product, stock id, quantities, rate and scheme discount.
        saleRemote.allocatedBatches = mSaleBillFragment.allocatedBatches;
        // The reply is handled by OnAddNewResponse through REQ_ADD_NEW_SALE_BILL.
        CResult result = saleRemote.SubmitAddNew(mSaleBillFragment.messenger);
        if(result.nResult != 0)
        {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleBill::OnSaveConfirmation", "Error while submitting sale bill addNew request: %s\r\n", result.strErrorMessage);
            ShowAlert("Error", result.strErrorMessage, null);
        }
        else
        {
            ShowProgress();
        }
    }

    private void OnAddNewResponse(Message msg)
    {
        CResult result = new CResult();
        Bundle b = msg.getData();
        String strMethodName = "ActivitySaleBill::OnAddNewResponse";

        try
        {
            do
            {
                CMLCommon.ParseResult(b, result);
                if (result.nResult != 0)
                {
                    break;
                }
                String strResponse = b.getString("response_data");
                if (!CMLCommon.IsStatusSuccess(new JSONObject(strResponse), result))
                {
                    break;
                }
                CVoucherDetails vchDetails = new CVoucherDetails();
                // A new CResult replaces the earlier one here, so a later failure reports the
                // parser's message or the one set below.
                result = CClientVchSaleRemote.ParseAddNewResult(strResponse, vchDetails);
                if (result.nResult != 0)
                {
                    break;
                }
                // A zero internal number means the voucher was not created.
                if (vchDetails.internal == 0)
                {
                    result.strErrorMessage = "Voucher could not be saved";
                    break;
                }
                // The screen is reset only after a confirmed voucher, and focus returns to the
                // salesman box for the next bill.
                ClearControls();
                txtSalesman.requestFocus();
                CLogger.LogInfo("MVWRemoteCustConnect", strMethodName, "sale bill voucher number assigned: %s\r\n", vchDetails.strVCHNo);
                ShowAlert("Sale Bill Saved", "Bill No is: " + vchDetails.strVCHNo + ", Net: " + CCommonFuncs.GetFormattedNumberString(vchDetails.nNet, 2), null);
                return;
            } while(false);

            CLogger.LogError("MVWRemoteCustConnect", strMethodName, "add new sale bill failed\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        }
        catch (Exception e)
        {
            CLogger.LogError("MVWRemoteCustConnect", strMethodName, "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while adding sale bill", null);
        }
    }

    /**
     * Resets the screen and the fragment for the next bill; the tran type stays.
     */
    private void ClearControls()
    {
        txtSalesman.setText("");
        txtNarration.setText("");
        txtProduct.setText("");
        prodListAdapter.list.clear();
        prodListAdapter.notifyDataSetChanged();
        // The list height is recomputed at the current width once the rows are gone.
        CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);
        // The tran type is kept and restored around SetDefaultData so it survives the fragment
        // reset.
        int nTranType = mSaleBillFragment.nTranType;
        mSaleBillFragment.SetDefaultData();
        mSaleBillFragment.nTranType = nTranType;
        ShowCalcSummary();
    }

    @Override
    public void onDeleteItem(int nProdDeleteItemIndex)
    {
        // The row index is kept in the fragment because the delete happens later, in the dialog
        // callback.
        mSaleBillFragment.nProdDeleteItemIndex = nProdDeleteItemIndex;
        ShowYesNoDialog("Confirm !!", "Delete product?", "DeleteProdDialogFragment");
    }

    private void OnDeleteItemConfirmation()
    {
        // The height is measured while the row still exists and is negated, so the list shrinks by
        // it.
        int nDeletedItemHeight = -CCommonFuncs.GetListViewItemHeight(lstProduct, mSaleBillFragment.nProdDeleteItemIndex);
        // DeleteItem reads the line by index, so it must run before the line is removed from the
        // list.
        DeleteItem(mSaleBillFragment.nProdDeleteItemIndex);
        prodListAdapter.list.remove(mSaleBillFragment.nProdDeleteItemIndex);
        CCommonFuncs.ChangeListViewHeight(lstProduct, nDeletedItemHeight);
        prodListAdapter.notifyDataSetChanged();
    }

    /**
     * Removes a line's allocated batches and subtracts its amount, discounts and VAT from the
     * totals.
     */
    public void DeleteItem(int rowIndex)
    {
        CSaleBillProdDetails prod = mSaleBillFragment.saleBillTranArray.get(rowIndex);
        // Allocated entries are matched by the line's record number, which removes every batch
        // entry of that line.
        Iterator<CBatch> iter = mSaleBillFragment.allocatedBatches.batchArray.iterator();
        while(iter.hasNext())
        {
            if(iter.next().nRecNo == prod.nRecNo)
            {
                iter.remove();
            }
        }

        mSaleBillFragment.nGross -= prod.nAmount;
        mSaleBillFragment.nTotSchemeDiscAmt -= prod.nScmDisc;
        mSaleBillFragment.nTotBillDiscAmt -= prod.nBillDiscAmt;
        mSaleBillFragment.nTotVatAmt -= prod.nVatAmt;
        ShowCalcSummary();
    }

    private void OnCancel()
    {
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog)
    {
        // After an OK click the soft keyboard is shown again only if one of the three inputs still
        // has focus.
        if(txtProduct.hasFocus() || txtSalesman.hasFocus() || txtNarration.hasFocus())
        {
            CCommonFuncs.showSoftKeyboard(getCurrentFocus(), this);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // Tags are compared ignoring case and must match those passed to ShowYesNoDialog.
        if(dialog.getTag().equalsIgnoreCase("CancelDialogFragment"))
        {
            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            // CLEAR_TOP returns to an existing customer menu instance, if there is one, and drops
            // the screens above it; finish closes this one either way.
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
     * ActivityDC.IdentifyScmToBeApplied over this bill's schemes: a manual scheme with net rate,
     * else the first matching slab, else slab 1 when the automatic-scheme setting is on. Returns
     * whether the scheme chosen is the manual one.
     */
    private boolean IdentifyScmToBeApplied(double nQty, boolean bApplyNetRate, double nManualScmQty, double nManualScmFree, double nManualScmFreePer, CSchemeToBeApplied s)
    {
        CSchDetails sch = mSaleBillFragment.schDetails;
        // Each row is one slab: quantity, free quantity and free percentage, for slabs 1 to 5.
        double[][] arrSlabs = {
                {sch.nQty1, sch.nFree1, sch.nFreePer1}, {sch.nQty2, sch.nFree2, sch.nFreePer2}, {sch.nQty3, sch.nFree3, sch.nFreePer3},
                {sch.nQty4, sch.nFree4, sch.nFreePer4}, {sch.nQty5, sch.nFree5, sch.nFreePer5}};
        double[] arrChosen = null;
        // A manual scheme is used only with net rate on and a positive manual quantity, and it
        // then takes precedence over every slab.
        if(bApplyNetRate && nManualScmQty > 0)
        {
            arrChosen = new double[] {nManualScmQty, nManualScmFree, nManualScmFreePer};
        }
        // The loop stops at the first slab that ActivityDC.ValidateAndMatchScm accepts for the
        // quantity.
        for (int i = 0; arrChosen == null && i < arrSlabs.length; i++)
        {
            if(ActivityDC.ValidateAndMatchScm(nQty, arrSlabs[i][0]))
            {
                arrChosen = arrSlabs[i];
            }
        }
        // The fallback to slab 1 needs the automatic-scheme setting on and a positive first-slab
        // quantity.
        if(arrChosen == null && CClientApp.GetInstance().commonConfig.bTakeAutoScmStatus && sch.nQty1 > 0)
        {
            arrChosen = arrSlabs[0];
        }
        if(arrChosen == null)
        {
            return false;
        }
        s.nDefinedScmQty = arrChosen[0];
        s.nDefinedScmFree = arrChosen[1];
        s.nDefinedScmPerc = arrChosen[2];
        s.bApplyScm = true;
        // This condition is exactly the one that chose the manual scheme above, so it returns true
        // only in that case.
        return bApplyNetRate && nManualScmQty > 0;
    }
}
