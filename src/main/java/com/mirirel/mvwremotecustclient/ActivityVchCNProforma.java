/*
 * Builds a CN proforma as a list of product lines held in the CNProformaFragment, with a running
 * quantity x MRP total, and submits it through CClientVchCNProformaRemote. Picking a product in
 * the auto-complete sends a product-details request, and its reply supplies the tracking flags and
 * opens ActivityVchCNProformaQty. The result of that screen goes to SaveTemp, which turns it into
 * a new or updated line. Server replies arrive through the fragment's messenger in onHandleMessage
 * and are routed by request number. When bKeepDraft is set, each change is mirrored into
 * DatabaseHelper's unsaved tables, onCreate reloads them on a fresh start, and onResume sends the
 * restored product codes for checking. Saving, quitting and deleting each wait for a yes/no
 * dialog, answered in onDialogPositiveClick by its tag.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for building and submitting a CN proforma, modelled on ActivityDC without salesman, batch allocation or VAT.
 * A product picked brings its tracking flags (request 47), which decide what ActivityVchCNProformaQty asks: quantity,
 * free quantity and, for batch-tracked products, a batch picked from the rate report with its expiry and MRP. Lines
 * are kept in the DatabaseHelper draft tables and a draft left unsaved is restored and checked (request 30).
 */
public class ActivityVchCNProforma extends ActivityCustomBase implements CNProformaProdListAdapter.ProdListAdapterCallback
{
    /**
     * Tag under which the task fragment is added and found again, so the lines, selection and
     * totals are kept in the fragment rather than in this activity's fields.
     */
    private static final String TAG_TASK_FRAGMENT = "cn_proforma_fragment";
    private ProductAutoCompleteAdapter prodAdapter;
    AutoCompleteTextView txtProduct;
    ProgressBar progressBarProduct;
    CNProformaProdListAdapter prodListAdapter;
    CNProformaFragment mCNProformaFragment;
    TextView lblTitle, lblNet;
    EditText txtNarration;
    ListView lstProduct;
    Toast mToast;
    DatabaseHelper dbHelper;
    boolean bKeepDraft;         // the server can check unsaved entries (request 30), so drafts are kept
    boolean bValidateDraft;     // a draft was restored and is checked with the server on resume

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vch_cn_proforma);

        FragmentManager fm = getFragmentManager();
        // mTaskFragment comes from the base class; looking it up by tag first lets a recreated
        // activity reuse the fragment already in the manager instead of adding a second one.
        mTaskFragment = (CNProformaFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        boolean bFirstCreate = mTaskFragment == null;
        if (bFirstCreate) {
            mTaskFragment = new CNProformaFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        // Typed alias of the same fragment, used below for every line, total and messenger access.
        mCNProformaFragment = (CNProformaFragment) mTaskFragment;
        dbHelper = new DatabaseHelper(this);
        // Drafts are written and read only when the connected customer's data carries this flag;
        // every DatabaseHelper call below is guarded by bKeepDraft.
        bKeepDraft = CClientApp.GetInstance().connectedCustomerData.bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;

        SetTitle();
        lblTitle = findViewById(R.id.lblTitle);
        lblTitle.setText(ActivitySaleOrder.VoucherTitle("CN Proforma"));
        txtProduct = findViewById(R.id.autoCompProduct);
        progressBarProduct = findViewById(R.id.progressBarProduct);
        lstProduct = findViewById(R.id.lstProducts);
        lblNet = findViewById(R.id.lblNet);
        txtNarration = findViewById(R.id.txtNarration);

        prodAdapter = new ProductAutoCompleteAdapter(this, R.layout.prod_dropdown_item_without_balqty, AppConstants.CN_PROFORMA);
        prodAdapter.SetProgressBar(progressBarProduct);
        txtProduct.setAdapter(prodAdapter);
        txtProduct.setOnItemClickListener(OnclickListenerProduct);
        txtProduct.setDropDownWidth(getWindow().getAttributes().width);
        txtProduct.setDropDownVerticalOffset(10);
        txtProduct.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field without a picked product clears whatever was typed. nProdCode
                // is set to -1 after each add, cancel or failed lookup, so the box never keeps a
                // name that no line or request stands for.
                if (!hasFocus && mCNProformaFragment.objSelectedProduct.nProdCode <= 0)
                    txtProduct.setText("");
            }
        });

        // The adapter is built over the fragment's own line array, so lines added to or removed
        // from it show after notifyDataSetChanged.
        prodListAdapter = new CNProformaProdListAdapter(this, mCNProformaFragment.cnProformaTranArray);
        lstProduct.setAdapter(prodListAdapter);
        lstProduct.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list's height is set from its measured children, whose heights depend on the
                // width. Re-measuring only when the width changes keeps the height change it makes
                // from starting another pass.
                if ((right - left) != (oldRight - oldLeft))
                    CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, right - left, View.MeasureSpec.EXACTLY);
            }
        });
        lstProduct.setOnItemClickListener(OnClickListenerProdList);

        CreateProgressBar();
        // The draft is read only when the fragment was just added. A fragment found by its tag
        // keeps its array, and reading again would append the draft rows a second time.
        if (bFirstCreate && bKeepDraft)
            RestoreDraft();
        // Shows the total at once, including any restored lines.
        ShowTotal();
    }

    /** Total value: the lines' quantity x MRP. */
    private void ShowTotal()
    {
        lblNet.setText(CCommonFuncs.GetFormattedNumberString(mCNProformaFragment.nTotalMrp, 2));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The auto-complete adapter reports through the fragment's messenger, which is set again
        // on each resume, before the draft check below sends its request.
        prodAdapter.SetMessenger(mCNProformaFragment.messenger);
        HandleResume();
        // The flag is cleared before the call, so a restored draft is sent for checking once, on
        // the first resume after onCreate, and not again after later pauses.
        if (bValidateDraft) {
            bValidateDraft = false;
            ValidateDraft();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The master row holds the narration; rewriting it on pause keeps narration edits made
        // since the last line change. With no lines, nothing is written.
        if (bKeepDraft && !mCNProformaFragment.cnProformaTranArray.isEmpty())
            dbHelper.addCNProformaUnsavedMasterRecord(CCommonFuncs.trimRight(txtNarration.getText().toString()));
        HandlePause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_vch_cn_proforma, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.action_Cancel:
            // Cancel asks the same quit question as the back key.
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
        ShowYesNoDialog("Confirm !!", "Do you want to quit?", "CancelDialogFragment");
    }

    private transient AdapterView.OnItemClickListener OnclickListenerProduct = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The picked suggestion becomes the fragment's selection. bNewProductSelected tells
            // SaveTemp and the cancel path to append a line rather than edit one, and
            // nProductIndex is reset because only edits read it.
            mCNProformaFragment.objSelectedProduct.CopyFrom((CProdDetails) parent.getAdapter().getItem(position));
            mCNProformaFragment.bNewProductSelected = true;
            mCNProformaFragment.nProductIndex = 0;
            // The quantity screen does not open yet: it waits for this request's reply, handled in
            // OnGetProductDetailsResponse, which brings the tracking flags. Progress is shown only
            // when the request was submitted, and HideProgress runs when any request finishes.
            CResult result = CClientMasterProduct.SubmitGetProductDetailsForCNProforma(mCNProformaFragment.objSelectedProduct.nProdCode, mCNProformaFragment.messenger);
            if (result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnclickListenerProduct", "Could not submit get product details for CN proforma request\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            } else {
                ShowProgress();
            }
        }
    };

    /** An existing line reopens the quantity screen from what the line keeps, tracking flags included. */
    private transient AdapterView.OnItemClickListener OnClickListenerProdList = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int nProductIndex, long id)
        {
            CCNProformaTranDetails tran = (CCNProformaTranDetails) parent.getAdapter().getItem(nProductIndex);
            CCNProformaProdDetails prod = mCNProformaFragment.objSelectedProduct;
            // Editing: the tapped row's index is stored so that SaveTemp and the height adjustment
            // work on the same line. The selection is refilled from the line itself, so no server
            // request is needed.
            mCNProformaFragment.bNewProductSelected = false;
            mCNProformaFragment.nProductIndex = nProductIndex;
            prod.nProdCode = tran.nProdCode;
            prod.strProdName = tran.strProdName;
            prod.strAlias = tran.strAlias;
            prod.strUnit = tran.strUnit;
            prod.strShortName = tran.strShortName;
            prod.bIsBatchwiseTracking = tran.bIsBatchwiseTracking;
            prod.bTrkBatch = tran.bTrkBatch;
            prod.bTrkExpdt = tran.bTrkExpdt;
            prod.bTrkMrp = tran.bTrkMrp;
            // The screen opens with the line's own batch, expiry, MRP and quantities, so values
            // left unchanged come back as they were.
            ShowQtyDialog(tran.strBatch, tran.strExpiry, tran.nMRP, tran.nQty, tran.nScmQty);
        }
    };

    /**
     * Opens the quantity screen for the current selection. The four tracking flags travel as
     * extras under the same keys GetTrackingFlags reads from replies, and isnewproduct tells that
     * screen whether a line is being added. The result returns to onActivityResult under this
     * request code, which is also sent as request_id.
     */
    private void ShowQtyDialog(String strBatch, String strExpiry, double nMRP, double nQty, double nScmQty)
    {
        CCNProformaProdDetails prod = mCNProformaFragment.objSelectedProduct;
        Intent qtyIntent = new Intent(this, ActivityVchCNProformaQty.class);
        qtyIntent.putExtra("prodcode", prod.nProdCode);
        qtyIntent.putExtra("prodname", prod.strProdName);
        qtyIntent.putExtra("unit", prod.strUnit);
        qtyIntent.putExtra("shortname", prod.strShortName);
        qtyIntent.putExtra("batch", strBatch);
        qtyIntent.putExtra("expiry", strExpiry);
        qtyIntent.putExtra("mrp", nMRP);
        qtyIntent.putExtra("qty", nQty);
        qtyIntent.putExtra("scm_qty", nScmQty);
        qtyIntent.putExtra(AppConstants.KEY_TRK_BATCHWISE, prod.bIsBatchwiseTracking);
        qtyIntent.putExtra(AppConstants.KEY_TRK_BATCH, prod.bTrkBatch);
        qtyIntent.putExtra(AppConstants.KEY_TRK_EXPDT, prod.bTrkExpdt);
        qtyIntent.putExtra(AppConstants.KEY_TRK_MRP, prod.bTrkMrp);
        qtyIntent.putExtra("isnewproduct", mCNProformaFragment.bNewProductSelected);
        qtyIntent.putExtra("request_id", AppConstants.REQUEST_SHOW_QTY_DLG_FOR_CN_PROFORMA);
        startActivityForResult(qtyIntent, AppConstants.REQUEST_SHOW_QTY_DLG_FOR_CN_PROFORMA);
    }

    @Override
    public boolean onHandleMessage(Message msg, Context context)
    {
        switch (msg.what)
        {
        // Every finished request hides progress first, whichever request it was and whether or not
        // it succeeded; arg1 names the request.
        case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE: // request finished
            HideProgress();
            switch (msg.arg1)
            {
            case CAppRequests.REQ_GET_PRODUCT_DETAILS_FOR_CN_PROFORMA: // product tracking flags
                OnGetProductDetailsResponse(msg);
                break;

            case CAppRequests.REQ_ADD_NEW_CN_PROFORMA: // add new CN proforma
                OnAddNewResponse(msg);
                break;

            case CAppRequests.REQ_GET_DETAILS_FOR_VALIDATION: // unsaved draft checked
                OnGetDetailsForValidationResponse(msg);
                break;
            }
            break;

        // Only a failed auto-complete is reported, as a toast that reuses mToast; a success needs
        // nothing here.
        case AppConstants.MSG_SHOW_PRODUCT_RESULT_MSG: // product auto complete finished
            CResult result = new CResult();
            CMLCommon.ParseResult(msg.getData(), result);
            if (result.nResult != 0)
                mToast = CCommonFuncs.ShowToast(mToast, this, result.strErrorMessage, Toast.LENGTH_LONG, Gravity.TOP);
            break;

        // Other message kinds are returned as not handled here.
        default:
            return false;
        }
        return true;
    }

    /** Copies the tracking flags named as ActivityVchCNProformaQty's extras from a reply (47) or a row of one (30). */
    static void GetTrackingFlags(JSONObject jObject, CProdDetails prod) throws JSONException
    {
        prod.bIsBatchwiseTracking = CMLCommon.GetBoolean(jObject, AppConstants.KEY_TRK_BATCHWISE);
        prod.bTrkBatch = CMLCommon.GetBoolean(jObject, AppConstants.KEY_TRK_BATCH);
        prod.bTrkExpdt = CMLCommon.GetBoolean(jObject, AppConstants.KEY_TRK_EXPDT);
        prod.bTrkMrp = CMLCommon.GetBoolean(jObject, AppConstants.KEY_TRK_MRP);
    }

    private void OnGetProductDetailsResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            // A null object means the request failed, and the message to show is left in result.
            JSONObject jObject = ActivitySaleOrder.SuccessResponse(msg, result);
            if (jObject != null) {
                GetTrackingFlags(jObject, mCNProformaFragment.objSelectedProduct);
                // A new line starts empty: no batch or expiry, and zero MRP and quantities.
                ShowQtyDialog("", "", 0, 0, 0);
                // Success returns here. A failed reply or an exception falls through to clear the
                // selection, so a product without its flags never reaches the quantity screen.
                return;
            }
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnGetProductDetailsResponse", "Failed to get product details\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnGetProductDetailsResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while getting product details", null);
        }
        txtProduct.setText("");
        // -1 marks that no product is picked; the focus listener and SaveTemp test for it with <=
        // 0.
        mCNProformaFragment.objSelectedProduct.nProdCode = -1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.REQUEST_SHOW_QTY_DLG_FOR_CN_PROFORMA) {
            if (resultCode == RESULT_OK) {
                // A confirmed screen passes its values on, and any double extra that is missing
                // reads as 0.
                SaveTemp(data.getDoubleExtra("qty", 0), data.getDoubleExtra("scm_qty", 0), data.getStringExtra("batch"),
                        data.getDoubleExtra("mrp", 0), data.getStringExtra("expiry"));
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling a new product drops the pick, while cancelling an edit leaves the
                // line and the selection as they were. Any other result code does nothing.
                if (mCNProformaFragment.bNewProductSelected) {
                    txtProduct.setText("");
                    mCNProformaFragment.objSelectedProduct.nProdCode = -1;
                }
                showKeyboard(txtProduct);
            }
        }
    }

    /** Adds or updates the line, with the product and its tracking flags, and keeps it in the draft. */
    public void SaveTemp(double nQty, double nScmQty, String strBatch, double nMRP, String strExpiry)
    {
        CCNProformaTranDetails tran;
        // Stays 0 for a new line, whose height is added whole below.
        int nOldHeight = 0;
        if (mCNProformaFragment.bNewProductSelected) {
            // Guards a new line that has no product: nothing is added or stored.
            if (mCNProformaFragment.objSelectedProduct.nProdCode <= 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::SaveTemp", "new product selected is invalid\r\n");
                return;
            }
            tran = new CCNProformaTranDetails();
            tran.nRecNo = mCNProformaFragment.gRecNo++;
            // Appended through the adapter's list, and filled in below before the list is redrawn.
            prodListAdapter.list.add(tran);
        } else {
            tran = mCNProformaFragment.cnProformaTranArray.get(mCNProformaFragment.nProductIndex);
            // The row's height is taken before its text changes, so the list can later be resized
            // by the difference.
            nOldHeight = CCommonFuncs.GetListViewItemHeight(lstProduct, mCNProformaFragment.nProductIndex);
            // For an edit, the old value leaves the total before the new one is added below. For
            // example, 3 x 20 = 60 out and 5 x 20 = 100 in moves the total by +40.
            mCNProformaFragment.nTotalMrp -= tran.nQty * tran.nMRP;
        }
        CCNProformaProdDetails prod = mCNProformaFragment.objSelectedProduct;
        tran.nProdCode = prod.nProdCode;
        tran.strProdName = prod.strProdName;
        tran.strAlias = prod.strAlias;
        tran.strUnit = prod.strUnit;
        tran.strShortName = prod.strShortName;
        // The flags are copied onto the line so that an edit can refill the selection from it
        // without a request.
        tran.bIsBatchwiseTracking = prod.bIsBatchwiseTracking;
        tran.bTrkBatch = prod.bTrkBatch;
        tran.bTrkExpdt = prod.bTrkExpdt;
        tran.bTrkMrp = prod.bTrkMrp;
        tran.nQty = nQty;
        tran.nScmQty = nScmQty;
        tran.strBatch = strBatch;
        tran.nMRP = nMRP;
        tran.strExpiry = strExpiry;
        mCNProformaFragment.nTotalMrp += nQty * nMRP;
        if (bKeepDraft) {
            // The draft row is keyed by the line's record number, so an edit replaces its row
            // rather than adding another. The master row is rewritten so the current narration is
            // stored with it.
            dbHelper.addOrUpdateCNProformaUnsavedTranRecord(tran, (int) tran.nRecNo);
            dbHelper.addCNProformaUnsavedMasterRecord(CCommonFuncs.trimRight(txtNarration.getText().toString()));
        }
        ShowTotal();

        if (mCNProformaFragment.bNewProductSelected) {
            // The list is sized to its content, so it grows by the height of the new last row. The
            // text and the product code are then reset for the next pick.
            CCommonFuncs.ChangeListViewHeight(lstProduct, CCommonFuncs.GetListViewItemHeight(lstProduct, prodListAdapter.getCount() - 1));
            prodListAdapter.notifyDataSetChanged();
            txtProduct.setText("");
            prod.nProdCode = -1;
        } else {
            // An edited row may wrap differently, so the list height moves by the new height minus
            // the old one.
            CCommonFuncs.ChangeListViewHeight(lstProduct, CCommonFuncs.GetListViewItemHeight(lstProduct, mCNProformaFragment.nProductIndex) - nOldHeight);
            prodListAdapter.notifyDataSetChanged();
        }
        // Focus returns to the product box for the next entry.
        showKeyboard(txtProduct);
    }

    /** Reads the draft left unsaved for this supplier and firm; the tracking flags, not kept there, come with the check. */
    private void RestoreDraft()
    {
        // Rows are filtered by the selected supplier and the firm, both bound as text arguments,
        // so another supplier's or firm's draft is not loaded.
        String[] arrArgs = {Long.toString((long) CClientApp.nSelectedSupplierId), Integer.toString(CClientApp.GetInstance().commonConfig.nFirmId)};
        String strWhere = " WHERE " + DatabaseHelper.SUPP_CODE + " = ? AND " + DatabaseHelper.FIRM_ID + " = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT NARRATION FROM " + DatabaseHelper.TABLE_CN_PROFORMA_UNSAVED_MST + strWhere, arrArgs);
        // Only the first master row is read; without one, the narration stays empty.
        if (cursor.moveToFirst())
            txtNarration.setText(cursor.getString(0));
        cursor.close();
        // Rows are read in record-number order, so lines keep their entry order and the last row
        // carries the largest number.
        cursor = db.rawQuery("SELECT RECNO, PRODCODE, PRODNAME, UNIT, ALIAS, SHORTNAME, BATCHCODE, EXPIRYDATE, QTY, SCMQTY, MRP FROM "
                + DatabaseHelper.TABLE_CN_PROFORMA_UNSAVED_TRAN + strWhere + " ORDER BY RECNO", arrArgs);
        while (cursor.moveToNext()) {
            CCNProformaTranDetails tran = new CCNProformaTranDetails();
            tran.nRecNo = cursor.getInt(0);
            tran.nProdCode = cursor.getDouble(1);
            tran.strProdName = cursor.getString(2);
            tran.strUnit = cursor.getString(3);
            tran.strAlias = cursor.getString(4);
            tran.strShortName = cursor.getString(5);
            tran.strBatch = cursor.getString(6);
            tran.strExpiry = cursor.getString(7);
            tran.nQty = cursor.getDouble(8);
            tran.nScmQty = cursor.getDouble(9);
            tran.nMRP = cursor.getDouble(10);
            mCNProformaFragment.cnProformaTranArray.add(tran);
            mCNProformaFragment.nTotalMrp += tran.nQty * tran.nMRP;
            // After the loop, gRecNo is one past the largest stored number. For example, rows 1, 2
            // and 5 leave it at 6, so new lines do not reuse a draft key.
            mCNProformaFragment.gRecNo = (int) tran.nRecNo + 1;
        }
        cursor.close();
        db.close();
        // A non-empty draft is checked in onResume, after the messenger has been set.
        bValidateDraft = !mCNProformaFragment.cnProformaTranArray.isEmpty();
    }

    private void ValidateDraft()
    {
        CResult result;
        try {
            // Only product codes are sent, one per line, duplicates included.
            JSONArray jsonProdIds = new JSONArray();
            for (CCNProformaTranDetails tran : mCNProformaFragment.cnProformaTranArray)
                jsonProdIds.put(tran.nProdCode);
            result = new CClientVchCNProformaRemote().GetDetailsForValidation(mCNProformaFragment.messenger, jsonProdIds);
        } catch (JSONException e) {
            result = new CResult();
            result.nResult = AppError.E_EXCEPTION_OCCURRED;
            result.strErrorMessage = e.getMessage();
        }
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::ValidateDraft", "Could not submit the check of the unsaved CN proforma\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    /** Gives the restored lines their tracking flags back and drops those whose products can no longer be used. */
    private void OnGetDetailsForValidationResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            JSONObject jObject = ActivitySaleOrder.SuccessResponse(msg, result);
            if (jObject == null) {
                CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnGetDetailsForValidationResponse", "Failed to check the unsaved CN proforma\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
                return;
            }
            StringBuilder strDropped = new StringBuilder();
            // One scratch object receives each product's flags before they are copied onto the
            // line.
            CProdDetails flags = new CProdDetails();
            // Walking from the end means that removing index i leaves the lower indices still to
            // be visited unchanged. Inserting each dropped line at the front keeps the message in
            // list order.
            for (int i = mCNProformaFragment.cnProformaTranArray.size() - 1; i >= 0; i--) {
                CCNProformaTranDetails tran = mCNProformaFragment.cnProformaTranArray.get(i);
                JSONObject jsonProduct = ActivitySaleOrder.FindValidProduct(jObject, tran.nProdCode);
                if (jsonProduct == null) {
                    strDropped.insert(0, "\r\n" + tran.toString());
                    // DeleteItem reads the line at i, so it runs before the removal; it takes the
                    // line's value out of the total and its row out of the draft.
                    DeleteItem(i);
                    prodListAdapter.list.remove(i);
                    continue;
                }
                GetTrackingFlags(jsonProduct, flags);
                tran.bIsBatchwiseTracking = flags.bIsBatchwiseTracking;
                tran.bTrkBatch = flags.bTrkBatch;
                tran.bTrkExpdt = flags.bTrkExpdt;
                tran.bTrkMrp = flags.bTrkMrp;
            }
            // Heights are recomputed for the whole list because any number of rows may have gone.
            CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);
            prodListAdapter.notifyDataSetChanged();
            ShowTotal();
            // The user is told either which lines were removed, in an alert that needs OK, or just
            // that the draft came back.
            if (strDropped.length() > 0)
                ShowAlert("Message", "Unsaved CN proforma restored. No longer valid, so removed:" + strDropped, null);
            else
                mToast = CCommonFuncs.ShowToast(mToast, this, "Unsaved CN proforma restored", Toast.LENGTH_LONG, Gravity.TOP);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnGetDetailsForValidationResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while checking the unsaved CN proforma", null);
        }
    }

    private void OnSave()
    {
        // An empty proforma is not offered for saving. Otherwise the submission waits for the
        // yes/no answer handled in onDialogPositiveClick.
        if (mCNProformaFragment.cnProformaTranArray.size() == 0) {
            ShowAlert("Error", "Please enter products", null);
            return;
        }
        ShowYesNoDialog("Confirm !!", "Submit CN Proforma?", "SaveDialogFragment");
    }

    private void OnSaveConfirmation()
    {
        CClientVchCNProformaRemote cnProformaRemote = new CClientVchCNProformaRemote();
        cnProformaRemote.strNarration = CCommonFuncs.trimRight(txtNarration.getText().toString());
        // The fragment's line array is handed over as it is, with the lines in list order.
        cnProformaRemote.cnProformaTranDetails = mCNProformaFragment.cnProformaTranArray;
        CResult result = cnProformaRemote.SubmitAddNew(mCNProformaFragment.messenger);
        if (result.nResult != 0) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnSaveConfirmation", "Error while submitting CN proforma addNew request: %s\r\n", result.strErrorMessage);
            ShowAlert("Error", result.strErrorMessage, null);
        } else {
            ShowProgress();
        }
    }

    private void OnAddNewResponse(Message msg)
    {
        CResult result = new CResult();
        try {
            // do { } while (false) gives a block that each failure leaves by break, reaching the
            // shared error alert below with result's message.
            do {
                JSONObject jObject = ActivitySaleOrder.SuccessResponse(msg, result);
                if (jObject == null)
                    break;
                CVoucherDetails vchDetails = new CVoucherDetails();
                // result is replaced by the parse outcome, so a parse failure's message is the one
                // shown.
                result = CClientVchCNProformaRemote.ParseAddNewResult(jObject.toString(), vchDetails);
                if (result.nResult != 0)
                    break;
                // A zero internal number is treated as not saved, even when parsing succeeded.
                if (vchDetails.internal == 0) {
                    result.strErrorMessage = "Voucher could not be saved";
                    break;
                }
                txtNarration.setText("");
                txtProduct.setText("");
                // The reset, list redraw and total refresh come first, so the screen is empty
                // before the voucher number is shown. The draft tables are also cleared, so the
                // saved lines are not restored next time.
                mCNProformaFragment.SetDefaultData();
                CCommonFuncs.setListViewHeightBasedOnChildren(lstProduct, lstProduct.getWidth(), View.MeasureSpec.EXACTLY);
                prodListAdapter.notifyDataSetChanged();
                ShowTotal();
                if (bKeepDraft)
                    dbHelper.deleteRecordFromCNProformaUnsavedMstAndTranTable();
                CLogger.LogInfo("MVWRemoteCustConnect", "ActivityVchCNProforma::OnAddNewResponse", "CN proforma voucher number assigned: %s\r\n", vchDetails.strVCHNo);
                ShowAlert("CN Proforma Saved", "CN Proforma No is: " + vchDetails.strVCHNo, null);
                return;
            } while (false);
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnAddNewResponse", "add new CN proforma failed\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "ActivityVchCNProforma::OnAddNewResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while adding CN proforma", null);
        }
    }

    @Override
    public void onDeleteItem(int nIndexOfItemToDel)
    {
        // The index is kept in the fragment because the deletion only happens when the yes/no
        // dialog is answered.
        mCNProformaFragment.nProdDeleteItemIndex = nIndexOfItemToDel;
        ShowYesNoDialog("Confirm !!", "Delete product?", "DeleteProdDialogFragment");
    }

    /** Takes the line's value out of the total and its row out of the draft; the caller removes the line. */
    private void DeleteItem(int rowIndex)
    {
        CCNProformaTranDetails tran = mCNProformaFragment.cnProformaTranArray.get(rowIndex);
        // The line's quantity and MRP are the ones that raised the total, so it drops by exactly
        // that amount.
        mCNProformaFragment.nTotalMrp -= tran.nQty * tran.nMRP;
        if (bKeepDraft)
            dbHelper.deleteRecordFromCNProformaUnsavedTranTable((int) tran.nRecNo);
    }

    @Override
    public void onDialogOkClick(DialogFragment dialog)
    {
        // After an OK alert, the soft keyboard is shown again if a text field still has focus.
        if (txtProduct.hasFocus() || txtNarration.hasFocus())
            CCommonFuncs.showSoftKeyboard(getCurrentFocus(), this);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog)
    {
        if (dialog.getTag().equalsIgnoreCase("CancelDialogFragment")) {
            // Quitting returns to the customer menu: CLEAR_TOP removes the screens above it and
            // finish closes this one. A draft already stored stays in the tables.
            Intent intent = new Intent(getApplicationContext(), ActivityCustomerMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (dialog.getTag().equalsIgnoreCase("SaveDialogFragment")) {
            OnSaveConfirmation();
        } else if (dialog.getTag().equalsIgnoreCase("DeleteProdDialogFragment")) {
            // The height is measured before the row goes and then negated, so the list shrinks by
            // it. DeleteItem must run before the removal because it reads the line at that index.
            int nDeletedItemHeight = -CCommonFuncs.GetListViewItemHeight(lstProduct, mCNProformaFragment.nProdDeleteItemIndex);
            DeleteItem(mCNProformaFragment.nProdDeleteItemIndex);
            prodListAdapter.list.remove(mCNProformaFragment.nProdDeleteItemIndex);
            CCommonFuncs.ChangeListViewHeight(lstProduct, nDeletedItemHeight);
            prodListAdapter.notifyDataSetChanged();
            ShowTotal();
        }
    }
}
