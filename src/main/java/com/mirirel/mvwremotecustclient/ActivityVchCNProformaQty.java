/*
 * Shows a dialog-style form where the user enters a quantity and a scheme quantity for one
 * product. When the product is tracked by batch, the user picks its batch, expiry and MRP from the
 * rate master report. Product details and tracking flags arrive as Intent extras, are written to
 * the saved-instance Bundle under the same keys, and are restored from it after recreation.
 * OnSearch starts the rate master report for a result, and onActivityResult fills the batch fields
 * and sets bIsRecSelectedFromRateMaster, which OnOk checks before returning the entries with
 * RESULT_OK. Cancel and the back key finish with a cancelled result.
 */
package com.mirirel.mvwremotecustclient;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityVchCNProformaQty extends ActivityCustomBase
        implements View.OnClickListener {
    private static final String TAG_TASK_FRAGMENT = "cnproforma_qty_fragment";

    /**
     * The product code travels as a double in the extras and the Bundle, and is cast to int only
     * when it is passed to the rate master report.
     */
    double nProdCode;
    String strProdName;
    String strUnit;
    String strShortName;
    String strExpiry;
    double nMRP;
    /**
     * Batch fields are used only when both bIsBatchwiseTracking and bTrkBatch are true; in that
     * case bTrkExpdt and bTrkMrp decide whether the expiry and MRP rows show.
     */
    boolean bIsBatchwiseTracking;
    boolean bTrkBatch;
    boolean bTrkExpdt;
    boolean bTrkMrp;
    /**
     * While batch tracking is on, a false value blocks OnOk; onCreate, OnSearch and a successful
     * rate master result each set it.
     */
    boolean bIsRecSelectedFromRateMaster;
    boolean bIsNewProduct;
    int nRequestId;


    EditText txtQty;
    EditText txtScmQty;
    EditText txtBatch;
    TextView lblExpiry;
    TextView lblMRP;

    private Button btnOk;
    private Button btnCancel;
    private Button btnSearch;

    LinearLayout layoutBatchNo;
    LinearLayout layoutMRP;
    LinearLayout layoutExpiry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vch_cn_proforma_qty);
        // Touching outside the window does not finish the activity, so a stray tap cannot discard
        // the entered quantities.
        setFinishOnTouchOutside(false);
        //
        //  Obtain a reference to the task fragment
        //
        FragmentManager fm = getFragmentManager();
        // Looking the fragment up by tag lets a recreated activity reuse the one added on first
        // creation instead of adding a second.
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        //
        //  if it was not retained, create it now
        //
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        String szBatchNo;
        double nQty;
        double nScmQty;

        // A null Bundle means a first start, so values come from the caller's extras. Otherwise
        // they come from the keys written in onSaveInstanceState, which hold the user's edited
        // quantities and batch text.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            strProdName = intent.getStringExtra("prodname");
            strUnit = intent.getStringExtra("unit");
            strShortName = intent.getStringExtra("shortname");
            szBatchNo = intent.getStringExtra("batch");
            strExpiry = intent.getStringExtra("expiry");
            nProdCode = intent.getDoubleExtra("prodcode", 0);
            nMRP = intent.getDoubleExtra("mrp", 0);
            nQty = intent.getDoubleExtra("qty", 0);
            nScmQty = intent.getDoubleExtra("scm_qty", 0);
            bIsBatchwiseTracking = intent.getBooleanExtra("enbatchwisetracking", false);
            bTrkBatch = intent.getBooleanExtra("entrkbatch", false);
            bTrkExpdt = intent.getBooleanExtra("entrkexpdt", false);
            bTrkMrp = intent.getBooleanExtra("entrkmrp", false);
            bIsNewProduct = intent.getBooleanExtra("isnewproduct", false);
            nRequestId = intent.getIntExtra("request_id", 0);
        }
        else {
            //
            //  Restore user modified quantity from the bundle
            //
            nProdCode = savedInstanceState.getDouble("prodcode", 0);
            strProdName = savedInstanceState.getString("prodname");
            strUnit = savedInstanceState.getString("unit");
            strShortName = savedInstanceState.getString("shortname");
            nMRP = savedInstanceState.getDouble("mrp", 0);
            nQty = savedInstanceState.getDouble("qty", 0);
            nScmQty = savedInstanceState.getDouble("scm_qty", 0);
            szBatchNo =  savedInstanceState.getString("batch");
            strExpiry =  savedInstanceState.getString("expiry");
            bIsBatchwiseTracking = savedInstanceState.getBoolean("enbatchwisetracking", false);
            bTrkBatch = savedInstanceState.getBoolean("entrkbatch", false);
            bTrkExpdt = savedInstanceState.getBoolean("entrkexpdt", false);
            bTrkMrp = savedInstanceState.getBoolean("entrkmrp", false);
            bIsNewProduct = savedInstanceState.getBoolean("isnewproduct", false);
            // request_id is read here but is never used elsewhere.
            nRequestId = savedInstanceState.getInt("request_id");
        }

        // Name, unit and short name must all be present, since each is trimmed to build the title;
        // for example, name "Tab A", unit "10s" and short name "TA" give "Tab A 10s (TA)".
        setTitle(strProdName.trim() + " " + strUnit.trim() + " (" + strShortName.trim() + ")");

        layoutBatchNo = (LinearLayout) findViewById(R.id.layoutBatchNo);
        layoutMRP = (LinearLayout) findViewById(R.id.layoutMRP);
        layoutExpiry = (LinearLayout) findViewById(R.id.layoutExpiry);

        txtQty = (EditText) findViewById(R.id.txtQty);
        txtScmQty = (EditText) findViewById(R.id.txtScmQty);
        txtBatch = (EditText) findViewById(R.id.txtBatch);
        lblExpiry = (TextView) findViewById(R.id.lblExpiry);
        lblMRP = (TextView) findViewById(R.id.lblMRP);

        if (nQty > 0) {
            // Quantities show as whole numbers, so 12.7 becomes "12", and zero or a negative value
            // shows an empty field rather than "0".
            txtQty.setText(Integer.toString((int) nQty));
        }
        else {
            txtQty.setText("");
        }

        if (nScmQty > 0) {
            txtScmQty.setText(Integer.toString((int) nScmQty));
        }
        else {
            txtScmQty.setText("");
        }

        // With batch tracking on, the batch row always stays, while the MRP and expiry rows are
        // hidden and cleared one by one. For example, bTrkMrp true with bTrkExpdt false keeps MRP
        // but sets strExpiry to "". With tracking off, all three rows hide and their values reset
        // to 0 or "".
        if (bIsBatchwiseTracking == true && bTrkBatch == true) {

            if (bTrkMrp == false) {
                nMRP = 0.00d;
                layoutMRP.setVisibility(View.GONE);
            }

            if (bTrkExpdt == false) {
                strExpiry = "";
                layoutExpiry.setVisibility(View.GONE);
            }
        }
        else {
            nMRP = 0.00d;
            szBatchNo = "";
            strExpiry = "";
            layoutBatchNo.setVisibility(View.GONE);
            layoutMRP.setVisibility(View.GONE);
            layoutExpiry.setVisibility(View.GONE);
        }

        txtBatch.setText(szBatchNo);
        lblExpiry.setText(strExpiry);
        lblMRP.setText(CCommonFuncs.GetFormattedNumberString(nMRP, 2));

        txtQty.setFocusable(true);
        txtScmQty.setFocusable(true);
        txtQty.requestFocus();
        //
        //  Set bIsRecSelectedFromRateMaster flag to true (assuming that record has been selected from rate master)
        //  But for new product it must be marked from rate master
        //
        bIsRecSelectedFromRateMaster = !(bIsNewProduct);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_cn_proforma_qty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Asks for the soft keyboard on both quantity fields each time the activity resumes, then
        // runs the base class's HandleResume.
        imm.showSoftInput(txtQty,0);
        imm.showSoftInput(txtScmQty,0);
        HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //
        //  Save user modifed quantity in the bundle
        //
        double nQty = 0;
        double nScmQty = 0;
        // A field that is empty after right-trimming is saved as 0, which onCreate shows as an
        // empty field again after recreation.
        if (CCommonFuncs.trimRight(txtQty.getText().toString()).equals("") == false) {
            nQty = Double.parseDouble(txtQty.getText().toString());
        }

        if (CCommonFuncs.trimRight(txtScmQty.getText().toString()).equals("") == false) {
            nScmQty = Double.parseDouble(txtScmQty.getText().toString());
        }

        savedInstanceState.putDouble("prodcode", nProdCode);
        savedInstanceState.putString("prodname", strProdName);
        savedInstanceState.putString("unit", strUnit);
        savedInstanceState.putString("shortname", strShortName);
        savedInstanceState.putDouble("qty", nQty);
        savedInstanceState.putDouble("scm_qty" , nScmQty);
        // The batch is saved from the field's text, so a typed or report-selected batch survives
        // recreation.
        savedInstanceState.putString("batch", txtBatch.getText().toString());
        savedInstanceState.putString("expiry", strExpiry);
        savedInstanceState.putDouble("mrp", nMRP);
        savedInstanceState.putBoolean("enbatchwisetracking", bIsBatchwiseTracking);
        savedInstanceState.putBoolean("entrkbatch", bTrkBatch);
        savedInstanceState.putBoolean("entrkexpdt", bTrkExpdt);
        savedInstanceState.putBoolean("entrkmrp", bTrkMrp);
        savedInstanceState.putBoolean("isnewproduct", bIsNewProduct);
        savedInstanceState.putInt("request_id", nRequestId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }
    @Override
    protected void TakeOnBackPressedAction() {
        // Finishing without setResult leaves the caller with RESULT_CANCELED and no data, unlike
        // OnCancel, which also sends an empty Intent.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnOk) {
            OnOk (v);
        }
        else if (id == R.id.btnCancel) {
            OnCancel (v);
        }
        else if (id == R.id.btnSearch) {
            OnSearch (v);
        }
    }

    /**
     * For a new product the flag is cleared before the report opens, so if the report is
     * cancelled, OK stays blocked until a row is chosen. An existing product keeps its current
     * flag.
     */
    private void OnSearch(View v) {
        //
        //  A new product must be selected from the Rate Master Report again
        //
        if (bIsNewProduct == true) {
            bIsRecSelectedFromRateMaster = false;
        }

        Intent intent = new Intent(this, ActivityRptRateMaster.class);
        // The report receives the product code as an int and the batch text currently typed. Its
        // result is matched in onActivityResult by REQUEST_SHOW_RATE_MASTER_REPORT.
        intent.putExtra("product_id", (int)nProdCode);
        intent.putExtra("batch_code", txtBatch.getText().toString());
        intent.putExtra("request_id", AppConstants.REQUEST_SHOW_RATE_MASTER_REPORT);
        //
        //  Now call on Rate Master Report
        //
        startActivityForResult(intent, AppConstants.REQUEST_SHOW_RATE_MASTER_REPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //
        //  Notice we are looking for a particular requestCode
        //
        if (requestCode == AppConstants.REQUEST_SHOW_RATE_MASTER_REPORT) {
            // A chosen row replaces MRP, batch and expiry and unblocks OnOk; any other result code
            // for this request leaves these values unchanged.
            if (resultCode == RESULT_OK) {
                nMRP = intent.getDoubleExtra("mrp", 0);
                String strBatchNo = intent.getStringExtra("batch_code");
                strExpiry = intent.getStringExtra("expiry");
                txtBatch.setText(strBatchNo);
                lblExpiry.setText(strExpiry);
                lblMRP.setText(CCommonFuncs.GetFormattedNumberString(nMRP, 2));
                bIsRecSelectedFromRateMaster = true;
            }
            else
                if (resultCode == RESULT_CANCELED) {
                    //
                    //  Put focus on Batch Control
                    //
                    showKeyboard(txtBatch);
                }
        }
    }

    /**
     * Validates in order and stops at the first failure with an alert and focus on the offending
     * field. Each non-blank quantity must lie in 0..9999999, a blank counts as 0, at least one
     * quantity must be non-zero, and a batch-tracked product needs a rate master selection. For
     * example, a blank Qty with Scm Qty "5" passes as 0 and 5.
     */
    private void OnOk(View v) {

        //
        //	Check that valid no is entered or not
        //
        double nQty = 0;
        double nScmQty = 0;

        if (CCommonFuncs.trimRight(txtQty.getText().toString()).equals("") == false) {
            nQty = Double.parseDouble(txtQty.getText().toString());
            if (nQty < 0 || nQty > 9999999) {
                ShowAlert("Error", "Enter valid Qty", null);
                txtQty.requestFocus();
                return;
            }
        }

        if (CCommonFuncs.trimRight(txtScmQty.getText().toString()).equals("") == false) {
            nScmQty = Double.parseDouble(txtScmQty.getText().toString());
            if (nScmQty < 0 || nScmQty > 9999999) {
                ShowAlert("Error", "Enter valid Scm Qty", null);
                txtScmQty.requestFocus();
                return;
            }
        }

        if (nQty == 0 && nScmQty == 0) {
            ShowAlert("Error", "Both qty and scm qty cannot be zero at the same time", null);
            txtScmQty.requestFocus();
            return;
        }

        if (bIsBatchwiseTracking == true && bTrkBatch == true && bIsRecSelectedFromRateMaster == false) {
            ShowAlert("Error", "Record must be selected from Rate master", null);
            txtBatch.requestFocus();
            return;
        }

        //
        //  Return appropriate information to the caller
        //
        Intent intent = new Intent();
        // Quantities go back as doubles, without the whole-number truncation used for display,
        // along with the batch text, MRP and expiry, which are "" or 0 when not tracked.
        intent.putExtra("qty", nQty);
        intent.putExtra("scm_qty", nScmQty);
        intent.putExtra("batch", txtBatch.getText().toString());
        intent.putExtra("mrp", nMRP);
        intent.putExtra("expiry", strExpiry);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void OnCancel(View v) {
        Intent intent = new Intent();
        // Returns RESULT_CANCELED with an empty Intent, so the caller gets non-null data with no
        // extras.
        setResult(RESULT_CANCELED, intent);
        finish();
    }
}
