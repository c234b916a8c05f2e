/*
 * Builds a sale order on one screen and submits it to the server through the retained fragment's
 * messenger. Branch, salesman and product pickers fill the fragment's current selections. A picked
 * product or a tapped line sends a product-details request, and the reply, routed by
 * onHandleMessage, opens ActivityDCQty. Its result goes into SaveTemp, which fills the line,
 * applies the scheme, moves the gross and writes the draft row. Save asks for confirmation before
 * submitting, and only a reply carrying a voucher clears the screen and the draft tables. A draft
 * restored in onCreate is sent for checking on the next onResume, and the reply drops what is no
 * longer valid.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for building and submitting a sale order, modelled on ActivityDC. The working state lives in the retained
 * SaleOrderFragment. A sale order has a branch (when the server supports branch selection and the customer has linked
 * branches), no batches and no VAT. Every line change is kept in the DatabaseHelper draft tables, so an order left
 * unsaved comes back on the next start, checked with the server (request 30) first.
 */
public class ActivitySaleOrder extends ActivityCustomBase implements SaleOrderProdListAdapter.ProdListAdapterCallback
{
    /**
     * Tag under which the fragment is looked up again after the activity is recreated, so the
     * selections, lines and gross survive that.
     */
    private static final String TAG_TASK_FRAGMENT = "sale_order_fragment";
    /**
     * The three search adapters get the fragment's messenger on every resume, and
     * SetBranchOnSearches gives the salesman and product adapters the current branch id.
     */
    private SalesmanAutoCompleteAdapter salesmanAdapter;
    private ProductAutoCompleteAdapter prodAdapter;
    /**
     * Created even when the branch field is hidden, because onResume sets its messenger
     * unconditionally.
     */
    private CustomerLinkedAndUserAllowedBranchesAutoCompleteAdapter branchAdapter;
    AutoCompleteTextView txtBranch, txtSalesman, txtProduct;
    /**
     * Lines are added and removed through this adapter's list but read through saleOrderTranArray,
     * so the adapter is expected to hold that same list.
     */
    SaleOrderProdListAdapter prodListAdapter;
    ProgressBar progressBarBranch, progressBarSalesman, progressBarProduct;
    /**
     * Typed view of mTaskFragment, which the base class also uses; all order state is read and
     * written here, not in activity fields.
     */
    SaleOrderFragment mSaleOrderFragment;
    TextView lblTitle, lblNet, lblGross, lblSchemDiscount;
    EditText txtNarration;
    ListView lstProduct;
    /**
     * Passed to the ShowToast overload that takes a toast and replaced by what it returns.
     */
    Toast mToast;
    DatabaseHelper dbHelper;
    boolean bKeepDraft;         // the server can check unsaved entries (request 30), so drafts are kept
    boolean bValidateDraft;     // a draft was restored and is checked with the server on resume

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_order);

        // A fragment already under the tag means the activity is being recreated and its state is
        // still in that fragment.
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (SaleOrderFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        // Drives the draft restore below, so a restored draft is not appended a second time to an
        // array that survived recreation.
        boolean bFirstCreate = mTaskFragment == null;
        if (bFirstCreate) {
            mTaskFragment = new SaleOrderFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        mSaleOrderFragment = (SaleOrderFragment) mTaskFragment;
        dbHelper = new DatabaseHelper(this);
        // Capability flag from the connected customer data; when false, no draft row is written,
        // restored or deleted anywhere in this screen.
        bKeepDraft = CClientApp.GetInstance().connectedCustomerData.bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;

        SetTitle();
        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(VoucherTitle("Sale Order"));

        txtBranch = findViewById(R.id.txtBranch);
        progressBarBranch = findViewById(R.id.progressBarBranch);
        txtSalesman = findViewById(R.id.autoCompSalesman);
        progressBarSalesman = findViewById(R.id.progressBarSalesman);
        txtProduct = findViewById(R.id.autoCompProduct);
        progressBarProduct = findViewById(R.id.progressBarProduct);
        lstProduct = findViewById(R.id.lstProducts);
        lblNet = findViewById(R.id.lblNet);
        lblGross = findViewById(R.id.lblGross);
        lblSchemDiscount = findViewById(R.id.lblSchemDiscount);
        txtNarration = findViewById(R.id.txtNarration);

        // The branch picker is shown only when the server supports branch selection for sale
        // orders and at least one linked, allowed branch exists; otherwise the label and the
        // field's parent container are hidden.
        branchAdapter = new CustomerLinkedAndUserAllowedBranchesAutoCompleteAdapter(this, R.layout.branch_dropdown_item);
        branchAdapter.SetProgressBar(progressBarBranch);
        if (CClientApp.GetInstance().connectedCustomerData.bIsSupportedBranchSelectionInSaleOrderVch
                && CClientApp.GetInstance().connectedCustomerData.nCountOfCustomerLinkedAndUserAllowedBranches > 0) {
            txtBranch.setAdapter(branchAdapter);
            txtBranch.setOnItemClickListener(OnclickListenerBranch);
            txtBranch.setOnFocusChangeListener(OnFocusChangeListenerBranch);
        } else {
            findViewById(R.id.lblBranch).setVisibility(View.GONE);
            ((View) txtBranch.getParent()).setVisibility(View.GONE);
        }

        salesmanAdapter = new SalesmanAutoCompleteAdapter(this, R.layout.sman_dropdown_item);
        salesmanAdapter.SetProgressBar(progressBarSalesman);
        txtSalesman.setAdapter(salesmanAdapter);
        txtSalesman.setOnItemClickListener(OnclickListenerSalesman);
        txtSalesman.setOnFocusChangeListener(OnFocusChangeListenerSalesman);

        // The product search is opened in SALE_ORDER mode and its drop-down is stretched to the
        // window's width attribute.
        prodAdapter = new ProductAutoCompleteAdapter(this, R.layout.prod_dropdown_item, AppConstants.SALE_ORDER);
        prodAdapter.SetProgressBar(progressBarProduct);
        txtProduct.setAdapter(prodAdapter);
        txtProduct.setOnItemClickListener(OnclickListenerProduct);
        txtProduct.setDropDownWidth(getWindow().getAttributes().width);
        txtProduct.setDropDownVerticalOffset(10);
        txtProduct.setOnFocusChangeListener(OnFocusChangeListenerProduct);
        // Applies the fragment's current branch to both searches, which matters after recreation
        // when a branch was already picked.
        SetBranchOnSearches();

        prodListAdapter = new SaleOrderProdListAdapter(this, mSaleOrderFragment.saleOrderTranArray);
        lstProduct.setAdapter(prodListAdapter);
        // The list's height is set explicitly from its rows, so it is measured again whenever its
        // width changes; a change of height alone is ignored.
        lstProduct.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if ((right - left) != (oldRight - oldLeft))
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, right - left, View.MeasureSpec.EXACTLY);
            }
        });
        lstProduct.setOnItemClickListener(OnClickListenerProdList);

        CreateProgressBar();

        // Without the sale rate the lines carry rate 0, so there are no amounts to total.
        if (!CClientApp.GetInstance().connectedCustomerData.bShowSaleRateInOrder)
            ((View) lblGross.getParent().getParent()).setVisibility(View.GONE);

        // Runs only on a first create with drafts enabled; ShowCalcSummary then shows the gross
        // rebuilt from the restored lines.
        if (bFirstCreate && bKeepDraft)
            RestoreDraft();
        ShowCalcSummary();
    }

    /** "Sale Order - firm, User: account, address", as ActivityDC's title. */
    static String VoucherTitle(String strVoucher)
    {
        // Each part is trimmed on the right; the short address and its comma are left out when it
        // trims to empty.
        CClientCommonConfig commonConfig = CClientApp.GetInstance().commonConfig;
        String strTitle = strVoucher + " - " + CCommonFuncs.trimRight(commonConfig.strFirmName) + ", User: " + CCommonFuncs.trimRight(commonConfig.strAcName);
        String strAddress = CCommonFuncs.trimRight(commonConfig.strAcShortAdd);
        return strAddress.equals("") ? strTitle : strTitle + ", " + strAddress;
    }

    /** Gross, scheme discount and net (gross less discount); a sale order has no VAT. */
    private void ShowCalcSummary()
    {
        // The scheme discount is summed from the lines on every call, while the gross is a running
        // total kept in the fragment. For example, gross 1000 with line discounts 50 and 25 shows
        // net 925.00.
        double nScmDisc = 0;
        for (CSaleOrderTranDetails tran : mSaleOrderFragment.saleOrderTranArray)
            nScmDisc += tran.nScmDisc;
        lblGross.setText(CCommonFuncs.GetFormattedNumberString(mSaleOrderFragment.nGross, 2));
        lblSchemDiscount.setText(CCommonFuncs.GetFormattedNumberString(nScmDisc, 2));
        lblNet.setText(CCommonFuncs.GetFormattedNumberString(mSaleOrderFragment.nGross - nScmDisc, 2));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Adapters post their search results to this messenger, so it is handed to them again on
        // each resume.
        branchAdapter.SetMessenger(mSaleOrderFragment.messenger);
        salesmanAdapter.SetMessenger(mSaleOrderFragment.messenger);
        prodAdapter.SetMessenger(mSaleOrderFragment.messenger);
        HandleResume();
        // The fragment's messenger exists only from here on, so the restored draft is checked now.
        if (bValidateDraft) {
            bValidateDraft = false;
            ValidateDraft();
        }
    }

    @Override
    protected void onPause()
    {
        // Writing the master row only when lines exist keeps an empty order from creating a draft
        // master.
        super.onPause();
        // Keeps the salesman, branch and narration of the draft as they are now.
        if (!mSaleOrderFragment.saleOrderTranArray.isEmpty())
            SaveDraftMaster();
        HandlePause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_sale_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.action_Cancel:
            // Cancel goes through the same quit confirmation as the back key.
            TakeOnBackPressedAction();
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

    @Override
    protected void TakeOnBackPressedAction()
    {
        // The tag is matched in onDialogPositiveClick, where a Yes leaves for the customer menu.
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    /** As ActivityDC.RevertToCurrentSMan: a salesman counts only if picked from the drop-down. */
    private void RevertToCurrentSMan()
    {
        // The selected salesman is cleared; objCurrentSMan keeps the last salesman picked from the
        // list, and that is what is saved and submitted.
        mSaleOrderFragment.objSelectedSMan.nSmanCode = -1;
        // A code of -1 means no salesman, which shows as an empty field. For example, typing "ram"
        // and leaving without picking puts back the current salesman's text, or clears the field.
        String strCurrent = mSaleOrderFragment.objCurrentSMan.nSmanCode == -1 ? "" : mSaleOrderFragment.objCurrentSMan.toString();
        if (!CCommonFuncs.trimRight(txtSalesman.getText().toString()).equalsIgnoreCase(strCurrent))
            txtSalesman.setText(strCurrent, false);
    }

    private transient AdapterView.OnItemClickListener OnclickListenerSalesman = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The picked item is copied into both objects, so a later revert restores this
            // salesman.
            mSaleOrderFragment.objSelectedSMan.CopyFrom((CSalesmanDetails) txtSalesman.getAdapter().getItem(position));
            mSaleOrderFragment.objCurrentSMan.CopyFrom(mSaleOrderFragment.objSelectedSMan);
        }
    };

    private transient View.OnFocusChangeListener OnFocusChangeListenerSalesman = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
                RevertToCurrentSMan();
        }
    };

    /**
     * A branch picked narrows the salesman and product searches to it and asks its item limit (request 49).
     */
    private transient AdapterView.OnItemClickListener OnclickListenerBranch = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // objCurrentBranch is what the searches, the draft master and the submitted order use.
            mSaleOrderFragment.objSelectedBranch.CopyFrom((CBranchDetails) txtBranch.getAdapter().getItem(position));
            mSaleOrderFragment.objCurrentBranch.CopyFrom(mSaleOrderFragment.objSelectedBranch);
            SetBranchOnSearches();
            SubmitMaxSaleOrderItems();
        }
    };

    private transient View.OnFocusChangeListener OnFocusChangeListenerBranch = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            //  A branch counts only if picked from the drop-down
            if (!hasFocus && !txtBranch.getText().toString().equals(mSaleOrderFragment.objCurrentBranch.toString()))
                txtBranch.setText(mSaleOrderFragment.objCurrentBranch.toString(), false);
        }
    };

    private void SetBranchOnSearches()
    {
        // Both searches are narrowed to the branch id, and after ClearControls they follow the
        // reset branch.
        salesmanAdapter.setBranchId(mSaleOrderFragment.objCurrentBranch.nBranchId);
        prodAdapter.setBranchId(mSaleOrderFragment.objCurrentBranch.nBranchId);
    }

    private void SubmitMaxSaleOrderItems()
    {
        // The branch's own item limit is requested; the reply lands in
        // OnRetrieveMaxSaleOrderItemsResponse.
        CResult result = CClientApp.GetInstance().commonConfig.SubmitRetrieveMaxSaleOrderItemsServerConfigData(mSaleOrderFragment.objCurrentBranch.nBranchId, mSaleOrderFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::SubmitMaxSaleOrderItems", "Could not submit max sale order items request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            // The progress shown here is hidden in onHandleMessage when any request finishes.
            ShowProgress();
        }
    }

    private transient View.OnFocusChangeListener OnFocusChangeListenerProduct = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View v, boolean hasFocus)
        {
            // Text that never became a valid pick (code 0 or below) is cleared when the field
            // loses focus.
            if (!hasFocus && mSaleOrderFragment.objSelectedProduct.nProdCode <= 0)
                txtProduct.setText("");
        }
    };

    private transient AdapterView.OnItemClickListener OnclickListenerProduct = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mSaleOrderFragment.objSelectedProduct.CopyFrom((CProdDetails) parent.getAdapter().getItem(position));
            // A new product has no line yet, so the index is only a placeholder; SaveTemp appends
            // the line instead of using it.
            mSaleOrderFragment.bNewProductSelected = true;
            mSaleOrderFragment.nProductIndex = 0;
            ProductVal();
        }
    };

    private transient AdapterView.OnItemClickListener OnClickListenerProdList = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int nProductIndex, long id)
        {
            // An existing line is reopened; its rate and schemes are fetched again.
            CSaleOrderTranDetails tran = (CSaleOrderTranDetails) parent.getAdapter().getItem(nProductIndex);
            mSaleOrderFragment.bNewProductSelected = false;
            mSaleOrderFragment.nProductIndex = nProductIndex;
            // Only the identifying fields are copied; the rate, MRP and schemes come from the
            // details reply.
            mSaleOrderFragment.objSelectedProduct.nProdCode = tran.nProdCode;
            mSaleOrderFragment.objSelectedProduct.strProdName = tran.strProdName;
            mSaleOrderFragment.objSelectedProduct.strAlias = tran.strAlias;
            mSaleOrderFragment.objSelectedProduct.strUnit = tran.strUnit;
            mSaleOrderFragment.objSelectedProduct.strShortName = tran.strShortName;
            ProductVal();
        }
    };

    /**
     * A new product is checked against the item limit and the lines already there; then the product's rates and
     * schemes are asked (request 13), and the reply opens the quantity screen.
     */
    private void ProductVal()
    {
        // Reopened lines skip both checks, since they already count toward the limit and cannot
        // duplicate themselves.
        if (mSaleOrderFragment.bNewProductSelected) {
            StringBuilder strErrorMessage = new StringBuilder();
            // Duplicates are looked for only when the limit is not reached, so a single message is
            // shown.
            if (!IsMaxItemsReached(strErrorMessage)) {
                for (CSaleOrderTranDetails tran : mSaleOrderFragment.saleOrderTranArray)
                    if (tran.nProdCode == mSaleOrderFragment.objSelectedProduct.nProdCode)
                        strErrorMessage.append("Duplicate entry not allowed");
            }
            if (strErrorMessage.length() > 0) {
                // After an error, the product field and the selection are reset so the rejected
                // product can't reach SaveTemp.
                txtProduct.setText("");
                mSaleOrderFragment.objSelectedProduct.nProdCode = -1;
                ShowAlert("Error", strErrorMessage.toString(), null);
                return;
            }
        }

        // The request carries the current branch id, and the reply is handled by
        // OnGetProductDetailsResponse.
        CResult result = CClientMasterProduct.SubmitGetProductDetailsForSaleOrder(mSaleOrderFragment.objCurrentBranch.nBranchId, mSaleOrderFragment.objSelectedProduct.nProdCode, mSaleOrderFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::ProductVal", "Could not submit get product details for sale order request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    /**
     * The limit is the picked branch's (request 49) when there is one, else the config's MAXSALEORDERITEMS; 0 means no
     * limit, and exactly that many lines are allowed.
     */
    private boolean IsMaxItemsReached(StringBuilder strErrorMessage)
    {
        // -1 means no branch limit has been received, so the config's limit is used. For example,
        // with a limit of 10, nine lines still let a tenth be added, while ten lines stop it.
        double nMaxItems = mSaleOrderFragment.nMaxSaleOrderItemsWhenBranchSelectionSupport != -1
                ? mSaleOrderFragment.nMaxSaleOrderItemsWhenBranchSelectionSupport : CClientApp.GetInstance().commonConfig.nMaxSaleOrderItems;
        if (nMaxItems != 0 && mSaleOrderFragment.saleOrderTranArray.size() >= nMaxItems) {
            // The limit is a double and is cast to int only for the message.
            strErrorMessage.append("Maximum " + Integer.toString((int) nMaxItems) + " items allowed per sale order");
            return true;
        }
        return false;
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context)
    {
        switch (msg.what)
        {
        case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: // request finished
            // Progress is hidden for every finished request before arg1 picks the handler.
            HideProgress();
            switch (msg.arg1)
            {
            case CAppRequests.REQ_GET_PRODUCT_DETAILS_FOR_SALE_ORDER: // product details for sale order
                OnGetProductDetailsResponse(msg);
                break;

            case CAppRequests.REQ_ADD_NEW_SALE_ORDER: // add new sale order
                OnAddNewResponse(msg);
                break;

            case CAppRequests.REQ_GET_DETAILS_FOR_VALIDATION: // unsaved draft checked
                OnGetDetailsForValidationResponse(msg);
                break;

            case CAppRequests.REQ_RETRIEVE_MAX_SALE_ORDER_ITEMS_CONFIG_DATA: // item limit of the branch
                OnRetrieveMaxSaleOrderItemsResponse(msg);
                break;
            }
            break;

        case AppConstants.MSG_SHOW_SALESMAN_RESULT_MSG: // salesman auto complete finished
            // Salesman results are ignored once the field is empty, so an emptied field does not
            // show a stale error.
            if (!txtSalesman.getText().toString().equals(""))
                OnAutoCompResultMsg(msg);
            break;

        case AppConstants.MSG_SHOW_PRODUCT_RESULT_MSG: // product auto complete finished
        case AppConstants.MSG_SHOW_BRANCH_RESULT_MSG: // branch auto complete finished
            // Only a failed search shows anything, as a toast at the top.
            OnAutoCompResultMsg(msg);
            break;

        default:
            // Returning false reports the message as not handled here.
            return false;
        }
        return true;
    }

    private void OnAutoCompResultMsg(Message msg)
    {
        // A successful search shows nothing here; only its error text is toasted.
        CResult result = new CResult();
        CMLCommon.ParseResult(msg.getData(), result);
        if (result.nResult != 0)
            mToast = CCommonFuncs.ShowToast(mToast, this, result.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
    }

    /** The reply's JSON when the request went through and its status is success, else null with the error in result. */
    static JSONObject SuccessResponse(Message msg, CResult result) throws JSONException
    {
        Bundle b = msg.getData();
        // A transport failure leaves nResult non-zero and returns before the body is parsed.
        CMLCommon.ParseResult(b, result);
        if (result.nResult != 0)
            return null;
        JSONObject jObject = new JSONObject(b.getString("response_data"));
        // When the status is not success, IsStatusSuccess is expected to put the server's error
        // into result, and null is returned.
        return CMLCommon.IsStatusSuccess(jObject, result) ? jObject : null;
    }

    private void OnGetProductDetailsResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            // The do-while(false) lets each failure break to one shared error path, while success
            // returns early.
            do {
                JSONObject jObject = SuccessResponse(msg, result);
                if (jObject == null)
                    break;
                // The parser leaves slabs absent from the reply as they were, so they are cleared first.
                mSaleOrderFragment.schDetails.SetDefaultData();
                // The parser fills objSelectedProduct with the rates and MRP, and schDetails with
                // the slabs.
                result = CClientMasterProduct.ParseSaleOrderProductDetailsFromResponse(jObject.toString(), mSaleOrderFragment.objSelectedProduct, mSaleOrderFragment.schDetails);
                if (result.nResult != 0)
                    break;

                CSaleOrderProdDetails prod = mSaleOrderFragment.objSelectedProduct;
                CConnectedCustomerData customerData = CClientApp.GetInstance().connectedCustomerData;
                Intent qtyIntent = new Intent(this, ActivityDCQty.class);
                qtyIntent.putExtra("prodcode", prod.nProdCode);
                qtyIntent.putExtra("prodname", prod.strProdName);
                qtyIntent.putExtra("unit", prod.strUnit);
                qtyIntent.putExtra("shortname", prod.strShortName);
                qtyIntent.putExtra("mrp", prod.nMRP);
                // The rate and the schemes are shown only as the supplier allows; an empty scheme hides its row.
                qtyIntent.putExtra("rate", customerData.bShowSaleRateInOrder ? prod.nSaleRate : 0);
                qtyIntent.putExtra("scheme", customerData.bShowSchInOrder ? CAppCommonFuncs.GetSchemeString(mSaleOrderFragment.schDetails) : "");
                qtyIntent.putExtra("scm_details", mSaleOrderFragment.schDetails);
                // A reopened line opens with its current quantity and a new product opens with 0;
                // nProductIndex is only valid in the reopened case.
                qtyIntent.putExtra("qty", mSaleOrderFragment.bNewProductSelected ? 0 : mSaleOrderFragment.saleOrderTranArray.get(mSaleOrderFragment.nProductIndex).nQty);
                // An order is not bounded by the stock on hand, which the reply does not carry.
                qtyIntent.putExtra("totoal_stock", (double) 9999999);
                // A minimum and maximum of 0 are passed for the quantity limits.
                qtyIntent.putExtra("min_prod_qty", (double) 0);
                qtyIntent.putExtra("max_prod_qty", (double) 0);
                // The request code is matched in onActivityResult, which passes the entered
                // quantity to SaveTemp.
                startActivityForResult(qtyIntent, AppConstants.REQUEST_SHOW_QTY_DLG_FOR_SALE_ORDER);
                return;
            } while (false);
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnGetProductDetailsResponse", "Failed to get product details\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnGetProductDetailsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting product details", null);
        }
        // Reached only on failure, whether from a break or an exception; the field and the
        // selection are reset as in ProductVal.
        txtProduct.setText("");
        mSaleOrderFragment.objSelectedProduct.nProdCode = -1;
    }

    private void OnRetrieveMaxSaleOrderItemsResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            do {
                JSONObject jObject = SuccessResponse(msg, result);
                if (jObject == null)
                    break;
                result = CClientApp.GetInstance().commonConfig.RetrieveMaxSaleOrderItemsServerConfigDataFromResponse(jObject.toString());
                if (result.nResult != 0)
                    break;
                // ret3 carries the limit and is stored as an int; IsMaxItemsReached then prefers
                // it over the config value.
                mSaleOrderFragment.nMaxSaleOrderItemsWhenBranchSelectionSupport = (int) result.ret3;
                return;
            } while (false);
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnRetrieveMaxSaleOrderItemsResponse", "Failed to get max sale order items\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnRetrieveMaxSaleOrderItemsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting max sale order items", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_SHOW_QTY_DLG_FOR_SALE_ORDER) {
            if (resultCode == RESULT_OK) {
                // A missing extra gives quantity 0.
                SaveTemp(data.getDoubleExtra("qty", 0));
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling drops only a new pick; a reopened line keeps its values.
                if (mSaleOrderFragment.bNewProductSelected) {
                    txtProduct.setText("");
                    mSaleOrderFragment.objSelectedProduct.nProdCode = -1;
                }
                showKeyboard(txtProduct);
            }
        }
    }

    /**
     * Adds or updates the line with the quantity entered: the scheme as in ActivityDC (without a manual scheme or
     * batches), amount = rate x qty, and the line kept in the draft.
     */
    public void SaveTemp(double nQty)
    {
        CSaleOrderTranDetails tran;
        int nOldHeight = 0;
        if (mSaleOrderFragment.bNewProductSelected) {
            if (mSaleOrderFragment.objSelectedProduct.nProdCode <= 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::SaveTemp", "new product selected is invalid\r\n");
                return;
            }
            tran = new CSaleOrderTranDetails();
            // The record number keys the draft row. The counter lives in the fragment, and
            // RestoreDraft sets it past the last stored number, so keys don't collide.
            tran.nRecNo = mSaleOrderFragment.gRecNo++;
            prodListAdapter.list.add(tran);
        } else {
            tran = mSaleOrderFragment.saleOrderTranArray.get(mSaleOrderFragment.nProductIndex);
            nOldHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, mSaleOrderFragment.nProductIndex);
            // The old amount leaves the gross before the new one is added. For example, a line of
            // 50 changed to 8 x 12.5 = 100 moves the gross by +50.
            mSaleOrderFragment.nGross -= tran.nAmount;
        }

        CSaleOrderProdDetails prod = mSaleOrderFragment.objSelectedProduct;
        tran.nProdCode = prod.nProdCode;
        tran.strProdName = prod.strProdName;
        tran.strAlias = prod.strAlias;
        tran.strUnit = prod.strUnit;
        tran.strShortName = prod.strShortName;
        tran.nQty = nQty;
        tran.nMRP = prod.nMRP;
        // With rates hidden the rate is 0, so the amount, gross and any percentage discount all
        // come out 0.
        tran.nRate = CClientApp.GetInstance().connectedCustomerData.bShowSaleRateInOrder ? prod.nSaleRate : 0;
        tran.nAmount = tran.nRate * nQty;

        CSchemeToBeApplied schemeToApply = new CSchemeToBeApplied();
        schemeToApply.bApplyScm = false;
        // No scheme is looked for when the first slab's quantity is 0.
        if (mSaleOrderFragment.schDetails.nQty1 != 0)
            IdentifyScmToBeApplied(nQty, schemeToApply);
        ActivityDC.CScheme schAssigned = new ActivityDC.CScheme();
        if (schemeToApply.bApplyScm)
            ActivityDC.CalcScheme(nQty, tran.nRate, false, schemeToApply.nDefinedScmQty, schemeToApply.nDefinedScmFree, schemeToApply.nDefinedScmPerc, schAssigned);
        tran.nScmQty = schAssigned.nScmQty;
        tran.nScmDisc = schAssigned.nScmDisc;
        mSaleOrderFragment.nGross += tran.nAmount;
        // Written before the summary is redrawn, so the draft row always matches the line on
        // screen.
        SaveDraftLine(tran);
        ShowCalcSummary();

        if (mSaleOrderFragment.bNewProductSelected) {
            // A new row grows the list by its own height; an edited row changes it by the
            // difference from its old height.
            CCommonFuncs.ChangeListViewHeight(lstProduct, CCommonFuncs.GetListViewItemHeight(lstProduct, prodListAdapter.getCount() - 1));
            prodListAdapter.notifyDataSetChanged();
            txtProduct.setText("");
            // Resetting the code lets the product field's focus check clear leftover text.
            prod.nProdCode = -1;
        } else {
            CCommonFuncs.ChangeListViewHeight(lstProduct, CCommonFuncs.GetListViewItemHeight(lstProduct, mSaleOrderFragment.nProductIndex) - nOldHeight);
            prodListAdapter.notifyDataSetChanged();
        }

        // A free quantity is announced in preference to a discount, and only when schemes are
        // shown.
        if (CClientApp.GetInstance().connectedCustomerData.bShowSchInOrder && tran.nScmQty > 0)
            CCommonFuncs.ShowToast(this, "Scheme applied: Free qty " + Integer.toString((int) tran.nScmQty), Toast.LENGTH_LONG, Gravity.CENTER);
        else if (CClientApp.GetInstance().connectedCustomerData.bShowSchInOrder && tran.nScmDisc > 0)
            CCommonFuncs.ShowToast(this, "Scheme applied: Scm Disc Amt: " + CCommonFuncs.GetFormattedNumberString(tran.nScmDisc, 2), Toast.LENGTH_LONG, Gravity.CENTER);
        showKeyboard(txtProduct);
    }

    /**
     * As ActivityDC.IdentifyScmToBeApplied without the manual (net rate) scheme, which a sale order line does not keep:
     * the first slab that matches, else slab 1 when the automatic scheme setting is on.
     */
    private void IdentifyScmToBeApplied(double nQty, CSchemeToBeApplied s)
    {
        ArrayList<CSchemeDef> arrSchemes = mSaleOrderFragment.schDetails.getScmArray();
        CSchemeDef scmApplied = null;
        // The first slab, in array order, whose quantity ActivityDC.ValidateAndMatchScm accepts
        // wins.
        for (CSchemeDef scm : arrSchemes)
            if (scmApplied == null && ActivityDC.ValidateAndMatchScm(nQty, scm.nQty))
                scmApplied = scm;
        if (scmApplied == null && CClientApp.GetInstance().commonConfig.bTakeAutoScmStatus && mSaleOrderFragment.schDetails.nQty1 > 0)
            scmApplied = arrSchemes.get(0);
        if (scmApplied != null) {
            s.nDefinedScmQty = scmApplied.nQty;
            s.nDefinedScmFree = scmApplied.nFree;
            s.nDefinedScmPerc = scmApplied.nFreePer;
            s.bApplyScm = true;
        }
    }

    private void SaveDraftLine(CSaleOrderTranDetails tran)
    {
        if (!bKeepDraft)
            return;
        // The row is keyed by the line's record number, so editing a line overwrites its row
        // instead of adding one.
        dbHelper.addOrUpdateSaOrdUnsavedTranRecord(tran, (int) tran.nRecNo);
        // The master row is rewritten with each line, so the draft follows the current salesman,
        // branch and narration.
        SaveDraftMaster();
    }

    private void SaveDraftMaster()
    {
        if (bKeepDraft)
            dbHelper.addSaOrdUnsavedMasterRecord(mSaleOrderFragment.objCurrentBranch.nBranchId, (int) mSaleOrderFragment.objCurrentSMan.nSmanCode,
                    mSaleOrderFragment.objCurrentSMan.strSmanName, CCommonFuncs.trimRight(txtNarration.getText().toString()));
    }

    /**
     * Reads the draft left unsaved for this supplier and firm into the fragment (DatabaseHelper has no read method); the
     * branch name comes with the server's check.
     */
    private void RestoreDraft()
    {
        // The draft is keyed by the selected supplier and the firm, so another supplier's draft is
        // not picked up.
        String[] arrArgs = {Long.toString((long) CClientApp.nSelectedSupplierId), Integer.toString(CClientApp.GetInstance().commonConfig.nFirmId)};
        String strWhere = " WHERE " + DatabaseHelper.SUPP_CODE + " = ? AND " + DatabaseHelper.FIRM_ID + " = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT BRANCHID, SMANID, SMANNAME, NARRATION FROM " + DatabaseHelper.TABLE_SALE_ORD_UNSAVED_MST + strWhere, arrArgs);
        // Only the first master row is read; when there is none, the branch, salesman and
        // narration stay as they are.
        if (cursor.moveToFirst()) {
            mSaleOrderFragment.objCurrentBranch.nBranchId = cursor.getInt(0);
            if (cursor.getInt(1) > 0) {
                mSaleOrderFragment.objCurrentSMan.nSmanCode = cursor.getInt(1);
                mSaleOrderFragment.objCurrentSMan.strSmanName = cursor.getString(2);
                txtSalesman.setText(mSaleOrderFragment.objCurrentSMan.toString(), false);
            }
            txtNarration.setText(cursor.getString(3));
        }
        cursor.close();
        // Ordering by RECNO makes gRecNo end one past the highest number. For example, records 3,
        // 5 and 7 leave gRecNo at 8.
        cursor = db.rawQuery("SELECT RECNO, PRODCODE, PRODNAME, UNIT, ALIAS, SHORTNAME, QTY, SCMQTY, MRP, RATE, AMOUNT, SCMDISC FROM "
                + DatabaseHelper.TABLE_SALE_ORD_UNSAVED_TRAN + strWhere + " ORDER BY RECNO", arrArgs);
        while (cursor.moveToNext()) {
            CSaleOrderTranDetails tran = new CSaleOrderTranDetails();
            tran.nRecNo = cursor.getInt(0);
            tran.nProdCode = cursor.getDouble(1);
            tran.strProdName = cursor.getString(2);
            tran.strUnit = cursor.getString(3);
            tran.strAlias = cursor.getString(4);
            tran.strShortName = cursor.getString(5);
            tran.nQty = cursor.getDouble(6);
            tran.nScmQty = cursor.getDouble(7);
            tran.nMRP = cursor.getDouble(8);
            tran.nRate = cursor.getDouble(9);
            tran.nAmount = cursor.getDouble(10);
            tran.nScmDisc = cursor.getDouble(11);
            mSaleOrderFragment.saleOrderTranArray.add(tran);
            // The gross is rebuilt from the stored amounts instead of being read from its own
            // column.
            mSaleOrderFragment.nGross += tran.nAmount;
            mSaleOrderFragment.gRecNo = (int) tran.nRecNo + 1;
        }
        cursor.close();
        db.close();
        // The server check runs only when lines came back; it is sent from onResume, after the
        // messenger is set.
        bValidateDraft = !mSaleOrderFragment.saleOrderTranArray.isEmpty();
    }

    /** Asks the server whether the draft's products, salesman and branch can still be used (request 30). */
    private void ValidateDraft()
    {
        CResult result;
        try {
            CClientVchSaleOrderRemote saleOrderRemote = new CClientVchSaleOrderRemote();
            // No salesman (-1) is sent as 0.
            saleOrderRemote.nSmanCode = Math.max(mSaleOrderFragment.objCurrentSMan.nSmanCode, 0);
            saleOrderRemote.nBranchId = mSaleOrderFragment.objCurrentBranch.nBranchId;
            JSONArray jsonProdIds = new JSONArray();
            for (CSaleOrderTranDetails tran : mSaleOrderFragment.saleOrderTranArray)
                jsonProdIds.put(tran.nProdCode);
            result = saleOrderRemote.GetDetailsForValidation(mSaleOrderFragment.messenger, jsonProdIds);
        } catch (JSONException e) {
            result = new CResult();
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            result.strErrorMessage = e.getMessage();
        }
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::ValidateDraft", "Could not submit the check of the unsaved sale order\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    /** The row of the validation reply for this product, or null when the product can no longer be used. */
    static JSONObject FindValidProduct(JSONObject jObject, double nProdCode) throws JSONException
    {
        JSONArray jsonValid = jObject.getJSONArray(AppConstants.KEY_VALID_PRODUCTS);
        for (int i = 0; i < jsonValid.length(); i++)
            if (jsonValid.getJSONObject(i).getDouble(AppConstants.KEY_PRODCODE) == nProdCode)
                return jsonValid.getJSONObject(i);
        return null;
    }

    /**
     * Drops the draft's lines whose products can no longer be used and a salesman no longer valid; a branch still
     * linked is shown and narrows the searches again, and its item limit is asked.
     */
    private void OnGetDetailsForValidationResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            JSONObject jObject = SuccessResponse(msg, result);
            if (jObject == null) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnGetDetailsForValidationResponse", "Failed to check the unsaved sale order\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
                return;
            }
            StringBuilder strDropped = new StringBuilder();
            // Walking backwards keeps the indexes of lines not yet visited valid while lines are
            // removed, and inserting at 0 lists the dropped lines in their original order.
            for (int i = mSaleOrderFragment.saleOrderTranArray.size() - 1; i >= 0; i--) {
                if (FindValidProduct(jObject, mSaleOrderFragment.saleOrderTranArray.get(i).nProdCode) == null) {
                    strDropped.insert(0, "\r\n" + mSaleOrderFragment.saleOrderTranArray.get(i).toString());
                    // DeleteItem must run before the removal, because it reads the line by index
                    // to take its amount and draft row out.
                    DeleteItem(i);
                    prodListAdapter.list.remove(i);
                }
            }
            // A missing key counts as valid; only an explicit 0 clears the salesman.
            if (jObject.optInt(AppConstants.KEY_SMAN_VALID, 1) == 0) {
                strDropped.append("\r\nSalesman " + mSaleOrderFragment.objCurrentSMan.toString());
                mSaleOrderFragment.objCurrentSMan.SetDefaultData();
                txtSalesman.setText("", false);
            }
            if (mSaleOrderFragment.objCurrentBranch.nBranchId > 0) {
                // The branch name is known only from this reply; an empty name means the branch is
                // no longer usable and it is reset to its default.
                mSaleOrderFragment.objCurrentBranch.strBranchName = jObject.optString(AppConstants.KEY_BRANCH_NAME, "");
                if (mSaleOrderFragment.objCurrentBranch.strBranchName.equals("")) {
                    strDropped.append("\r\nBranch");
                    mSaleOrderFragment.objCurrentBranch.SetDefaultData();
                } else {
                    // The item limit is asked only for a branch that is still valid.
                    SubmitMaxSaleOrderItems();
                }
                txtBranch.setText(mSaleOrderFragment.objCurrentBranch.toString(), false);
                SetBranchOnSearches();
            }
            // The list height is recomputed from all remaining rows, since several may have gone.
            CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);
            prodListAdapter.notifyDataSetChanged();
            ShowCalcSummary();
            if (!mSaleOrderFragment.saleOrderTranArray.isEmpty())
                SaveDraftMaster();
            if (strDropped.length() > 0)
                ShowAlert("Message", "Unsaved sale order restored. No longer valid, so removed:" + strDropped, null);
            else
                mToast = CCommonFuncs.ShowToast(mToast, this, "Unsaved sale order restored", Toast.LENGTH_LONG, Gravity.TOP);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnGetDetailsForValidationResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while checking the unsaved sale order", null);
        }
    }

    private void OnSave()
    {
        // An order with no lines is refused before confirmation.
        if (mSaleOrderFragment.saleOrderTranArray.size() == 0) {
            ShowAlert("Error", "Please enter products", null);
            return;
        }
        // A Yes on this dialog calls OnSaveConfirmation through onDialogPositiveClick.
        ShowYesNoDialog("Confirm !!", "Submit Sale Order?", "SaveDialogFragment");
    }

    private void OnSaveConfirmation()
    {
        CClientVchSaleOrderRemote saleOrderRemote = new CClientVchSaleOrderRemote();
        // No salesman is sent as 0, as in ValidateDraft.
        saleOrderRemote.nSmanCode = Math.max(mSaleOrderFragment.objCurrentSMan.nSmanCode, 0);
        saleOrderRemote.nBranchId = mSaleOrderFragment.objCurrentBranch.nBranchId;
        saleOrderRemote.strNarration = CCommonFuncs.trimRight(txtNarration.getText().toString());
        // The fragment's array itself is handed over for the request.
        saleOrderRemote.saleOrderTranDetails = mSaleOrderFragment.saleOrderTranArray;
        CResult result = saleOrderRemote.SubmitAddNew(mSaleOrderFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnSaveConfirmation", "Error while submitting sale order addNew request: %s\r\n", result.strErrorMessage);
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    private void OnAddNewResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            do {
                JSONObject jObject = SuccessResponse(msg, result);
                if (jObject == null)
                    break;
                CVoucherDetails vchDetails = new CVoucherDetails();
                result = CClientVchSaleOrderRemote.ParseAddNewResult(jObject.toString(), vchDetails);
                if (result.nResult != 0)
                    break;
                // A reply without an internal voucher id counts as not saved, so the order and
                // draft are kept for another try.
                if (vchDetails.internal == 0) {
                    result.strErrorMessage = "Voucher could not be saved";
                    break;
                }
                ClearControls();
                if (bKeepDraft)
                    dbHelper.deleteRecordFromSaOrdUnsavedMstAndTranTable();
                CLogger.LogInfo("MVWRemoteCustConnect", "ActivitySaleOrder::OnAddNewResponse", "sale order voucher number assigned: %s\r\n", vchDetails.strVCHNo);
                ShowAlert("Sale Order Saved", "Sale Order No is: " + vchDetails.strVCHNo, null);
                return;
            } while (false);
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnAddNewResponse", "add new sale order failed\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivitySaleOrder::OnAddNewResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while adding sale order", null);
        }
    }

    /** Resets the screen and the fragment (branch and its item limit included) for the next order. */
    private void ClearControls()
    {
        txtBranch.setText("", false);
        txtSalesman.setText("", false);
        txtNarration.setText("");
        txtProduct.setText("");
        // Resetting the fragment empties the lines and gross, clears the branch and its item
        // limit, and the searches are then pointed at the reset branch.
        mSaleOrderFragment.SetDefaultData();
        SetBranchOnSearches();
        CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);
        prodListAdapter.notifyDataSetChanged();
        ShowCalcSummary();
    }

    @Override
    public void onDeleteItem(int nIndex)
    {
        // The index is kept in the fragment until the confirmation dialog is answered.
        mSaleOrderFragment.nProdDeleteItemIndex = nIndex;
        ShowYesNoDialog("Confirm !!", "Delete product?", "DeleteProdDialogFragment");
    }

    private void OnDeleteItemConfirmation()
    {
        // The row is measured before it is removed, and the negative value shrinks the list by
        // that height.
        int nDeletedItemHeight = -CCommonFuncs.GetListViewItemHeight(lstProduct, mSaleOrderFragment.nProdDeleteItemIndex);
        DeleteItem(mSaleOrderFragment.nProdDeleteItemIndex);
        prodListAdapter.list.remove(mSaleOrderFragment.nProdDeleteItemIndex);
        CCommonFuncs.ChangeListViewHeight(lstProduct, nDeletedItemHeight);
        prodListAdapter.notifyDataSetChanged();
        ShowCalcSummary();
    }

    /** Takes the line's amount out of the gross and its row out of the draft; the caller removes the line. */
    public void DeleteItem(int rowIndex)
    {
        CSaleOrderTranDetails tran = mSaleOrderFragment.saleOrderTranArray.get(rowIndex);
        mSaleOrderFragment.nGross -= tran.nAmount;
        if (bKeepDraft)
            dbHelper.deleteRecordFromSaOrdUnsavedTranTable((int) tran.nRecNo);
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog)
    {
        // After an alert is closed, the keyboard is brought back if one of the text inputs still
        // has focus.
        if (txtProduct.hasFocus() || txtSalesman.hasFocus() || txtNarration.hasFocus())
            CCommonFuncs.showSoftKeyboard(getCurrentFocus(), this);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        // Quitting leaves the draft tables as they are, so the order is offered again on the next
        // start.
        if (dialog.getTag().equalsIgnoreCase("CancelDialogFragment")) {
            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            // CLEAR_TOP returns to an existing customer menu instead of stacking another one, and
            // finish closes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (dialog.getTag().equalsIgnoreCase("SaveDialogFragment")) {
            OnSaveConfirmation();
        } else if (dialog.getTag().equalsIgnoreCase("DeleteProdDialogFragment")) {
            OnDeleteItemConfirmation();
        }
    }
}
