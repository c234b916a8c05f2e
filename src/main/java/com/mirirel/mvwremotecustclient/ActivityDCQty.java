/*
 * Runs a dialog-style screen where the user enters a quantity for one product, sees its MRP, rate
 * and scheme text, and may tick a net-rate option that reveals a spinner of the product's scheme
 * rows. Product data comes from the launching Intent on a fresh start, or from the saved state
 * after a restart. onSaveInstanceState writes those values back under the same keys. On OK, QtyVal
 * runs first, then ApplyNetRateVal and SelectedSchemeVal when net rate is ticked. Only after all
 * pass is the quantity returned with RESULT_OK, plus the chosen scheme's qty, free and
 * free-percent; Cancel returns RESULT_CANCELED.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ActivityDCQty extends ActivityCustomBase
        implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * The retained MainActivityFragment is registered under this tag, so a restarted activity
     * looks it up and reuses it rather than adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "dc_qty_fragment";

    double nProdCode;
    String strProdName;
    String strUnit;
    String strShortName;
    double m_nMRP;
    double m_nRate;
    double m_nQty;
    double nTotalStock;
    double nMinProdQty;
    double nMaxProdQty;
    /**
     * Both limits are re-read from the common config in every onCreate rather than saved state; a
     * value of zero or less switches that check off in QtyVal.
     */
    double nMaxQty;
    double nMaxQtyPerc;
    String strScheme;
    CSchDetails scmDetails;

    TextView lblMRP;
    TextView lblRate;
    EditText txtQty;
    TextView lblScheme;

    LinearLayout layoutScheme;
    LinearLayout layoutNetRate;
    CheckBox chkNetRate;
    LinearLayout layoutscmSpinner;
    LinearLayout layoutSRLabels;
    Spinner spinnerScheme;
    private Button btnOk;
    TextView lblSpinnerScheme;
    CSChemeAdapter adapter;
    ArrayList<CSchemeDef> scmArrayList;
    /**
     * Spinner position of the chosen scheme row; kept current by onItemSelected, saved across
     * restarts and used to restore the spinner.
     */
    int nSelectedSchemeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity_dcqty);
        setFinishOnTouchOutside(false);

        // find the retained fragment on activity restarts
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // create the master fragment the first time
        if (mTaskFragment == null) {
            mTaskFragment = new MainActivityFragment();
            fm.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        btnOk = (Button) this.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        btnOk = (Button) this.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(this);

        layoutScheme = (LinearLayout) findViewById(R.id.layoutScheme);

        layoutNetRate = (LinearLayout) findViewById(R.id.layoutNetRate);
        chkNetRate = (CheckBox) findViewById(R.id.chkNetRate);
        chkNetRate.setOnClickListener(this);
        layoutscmSpinner = (LinearLayout) findViewById(R.id.layoutSchemeSpinner);
        layoutSRLabels = (LinearLayout) findViewById(R.id.layoutSRLabels);
        spinnerScheme = (Spinner) findViewById(R.id.spinnerScheme);
        spinnerScheme.setOnItemSelectedListener(this);
        lblSpinnerScheme = (TextView) findViewById(R.id.lblSpinnerScheme);

        // Remembered so that, further down, the quantity box is only filled from the Intent on a
        // fresh start.
        boolean bFreshStart = savedInstanceState == null ? true : false;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            nProdCode = intent.getDoubleExtra("prodcode", 0.0);
            strProdName = intent.getStringExtra("prodname");
            strUnit = intent.getStringExtra("unit");
            strShortName = intent.getStringExtra("shortname");
            m_nMRP = intent.getDoubleExtra("mrp", 0.0);
            m_nRate = intent.getDoubleExtra("rate", 0.0);
            m_nQty = intent.getDoubleExtra("qty", 0.0);
            nTotalStock = intent.getDoubleExtra("totoal_stock", 0.0);
            nMinProdQty = intent.getDoubleExtra("min_prod_qty", 0.0);
            nMaxProdQty = intent.getDoubleExtra("max_prod_qty", 0.0);
            strScheme = intent.getStringExtra("scheme");
            scmDetails = intent.getParcelableExtra("scm_details");

            // When net rate was applied before, the earlier manual scheme values are matched
            // against the scheme rows to preselect the same spinner entry.
            boolean bApplyNetRate = intent.getBooleanExtra("apply_net_rate", false);
            chkNetRate.setChecked(bApplyNetRate);

            if (bApplyNetRate) {
                nSelectedSchemeIndex = GetSchemeIndex(
                        intent.getDoubleExtra("manual_scm_qty", 0.0),
                        intent.getDoubleExtra("manual_scm_free", 0.0),
                        intent.getDoubleExtra("manual_scm_free_per", 0.0));
            } else
                nSelectedSchemeIndex = 0;
        } else {
            nProdCode = savedInstanceState.getDouble("prodcode", 0.0);
            strProdName = savedInstanceState.getString("prodname");
            strUnit = savedInstanceState.getString("unit");
            strShortName = savedInstanceState.getString("shortname");
            m_nMRP = savedInstanceState.getDouble("mrp", 0.0);
            m_nRate = savedInstanceState.getDouble("rate", 0.0);
            m_nQty = savedInstanceState.getDouble("qty", 0.0);
            nTotalStock = savedInstanceState.getDouble("totoal_stock", 0.0);
            nMinProdQty = savedInstanceState.getDouble("min_prod_qty", 0.0);
            nMaxProdQty = savedInstanceState.getDouble("max_prod_qty", 0.0);
            strScheme = savedInstanceState.getString("scheme");
            scmDetails = savedInstanceState.getParcelable("scm_details");
            nSelectedSchemeIndex = savedInstanceState.getInt("selected_scm_index", 0);
        }

        // Config limits are shared app-wide, not per product, so they do not travel in the Intent
        // or the saved state.
        nMaxQty = CClientApp.GetInstance().commonConfig.nMaxQty;
        nMaxQtyPerc = CClientApp.GetInstance().commonConfig.nMaxQtyPerc;

        // Title is name and unit, plus the short name in brackets when it is not blank, e.g. "Soap
        // " and "100g" with short name "SP" give "Soap 100g (SP)".
        strShortName = strShortName.trim();
        String strTitle = strProdName.trim() + " " + strUnit.trim();
        if (!strShortName.isEmpty())
            strTitle += " (" + strShortName + ")";
        setTitle(strTitle);

        lblMRP = (TextView) findViewById(R.id.lblMRP);
        lblRate = (TextView) findViewById(R.id.lblRate);
        txtQty = (EditText) findViewById(R.id.txtQty);
        lblScheme = (TextView) findViewById(R.id.lblScheme);

        // populate the fields
        lblMRP.setText(CCommonFuncs.GetFormattedNumberString(m_nMRP, 2));
        lblRate.setText(CCommonFuncs.GetFormattedNumberString(m_nRate, 2));
        // With no scheme text, both the scheme row and the net-rate checkbox row are hidden, so
        // net rate cannot be ticked.
        if (strScheme.equals(""))
        {
            lblScheme.setText("");
            layoutScheme.setVisibility(View.GONE);
            layoutNetRate.setVisibility(View.GONE);
        } else {
            lblScheme.setText(strScheme);
        }

        // The spinner lists the scheme rows from scmDetails in order, so spinner positions line up
        // with the indexes GetSchemeIndex returns.
        scmArrayList = scmDetails.getScmArray();

        adapter = new CSChemeAdapter(this, scmArrayList);
        spinnerScheme.setAdapter(adapter);
        // The selection is set after the adapter is attached, because the position only has
        // meaning once the rows exist.
        SetSchemeSelection(nSelectedSchemeIndex);

        // on a restart the edit box keeps its own restored text
        if (bFreshStart) {
            // A stored quantity is shown as a whole number, truncated, so 12.7 appears as "12";
            // zero or less leaves the box empty.
            if (m_nQty > 0.0)
                txtQty.setText(Integer.toString((int) m_nQty));
            else
                txtQty.setText("");
        }

        txtQty.setFocusable(true);
        txtQty.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Run on every resume so the spinner row follows the checkbox's current state, which may
        // have been restored after a restart.
        if (!chkNetRate.isChecked())
            layoutscmSpinner.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard on the quantity box so the user can type at once.
        imm.showSoftInput(txtQty, 0);

        HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        HandlePause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate, or values are lost on restart.
        outState.putDouble("prodcode", nProdCode);
        outState.putString("prodname", strProdName);
        outState.putString("unit", strUnit);
        outState.putString("shortname", strShortName);
        outState.putDouble("mrp", m_nMRP);
        outState.putDouble("rate", m_nRate);
        outState.putDouble("qty", m_nQty);
        outState.putDouble("totoal_stock", nTotalStock);
        outState.putDouble("min_prod_qty", nMinProdQty);
        outState.putDouble("max_prod_qty", nMaxProdQty);
        outState.putString("scheme", strScheme);
        outState.putParcelable("scm_details", scmDetails);
        // The spinner index is saved here because onCreate uses it directly after a restart
        // instead of recomputing it from the Intent.
        outState.putInt("selected_scm_index", nSelectedSchemeIndex);

        // call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }

    /**
     * Finishes without calling setResult, so the caller gets Android's default canceled result, as
     * with Cancel.
     */
    @Override
    protected void TakeOnBackPressedAction() {
        finish();
    }

    @Override
    public void onClick(View v) {

        // One listener serves OK, Cancel and the net-rate checkbox, told apart by view id.
        switch (v.getId()) {
            case R.id.btnOk:
                OnOk(v);
                break;
            case R.id.btnCancel:
                OnCancel(v);
                break;
            case R.id.chkNetRate:
                // Ticking the checkbox shows the scheme spinner row and unticking hides it; the
                // selected index is kept either way.
                if (chkNetRate.isChecked())
                    layoutscmSpinner.setVisibility(View.VISIBLE);
                else
                    layoutscmSpinner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Checks the quantity first, then the net rate rules, and only then returns the values. An
     * exception (quantity text that is not a number) shows an alert and leaves the dialog open.
     */
    private void OnOk(View v) {
        try {
            Intent intent = new Intent();
            boolean bApplyNetRate = false;
            double nManualSchemeQty = 0.0;
            double nManualSchemeFree = 0.0;
            double nManualSchemeFreePer = 0.0;

            // QtyVal already showed its own alert and cleared the box; focus returns there for
            // re-entry.
            if (!QtyVal()) {
                txtQty.requestFocus();
                return;
            }

            // Net-rate rules apply only when the box is ticked, and the first one to fail stops OK
            // with its alert shown.
            if (chkNetRate.isChecked()) {
                if (!ApplyNetRateVal())
                    return;

                if(!SelectedSchemeVal())
                    return;
            }

            intent.putExtra("qty", Double.parseDouble(txtQty.getText().toString()));

            if (chkNetRate.isChecked()) {
                bApplyNetRate = true;
                // The scheme values sent back come straight from the selected spinner row, not
                // from nSelectedSchemeIndex.
                CSchemeDef sDef = (CSchemeDef) spinnerScheme.getSelectedItem();
                nManualSchemeQty = sDef.nQty;
                nManualSchemeFree = sDef.nFree;
                nManualSchemeFreePer = sDef.nFreePer;
            }

            // All four scheme extras are always set, so with net rate off the caller gets false
            // and three zeros.
            intent.putExtra("apply_net_rate", bApplyNetRate);
            intent.putExtra("manual_scm_qty", nManualSchemeQty);
            intent.putExtra("manual_scm_free", nManualSchemeFree);
            intent.putExtra("manual_scm_free_per", nManualSchemeFreePer);

            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            ShowAlert("Error", "Enter valid quantity", null);
        }
    }

    /**
     * Runs the quantity checks in order; the first to fail shows an alert, clears the box and
     * returns false, and true means every enabled limit passed.
     */
    boolean QtyVal() {
        String strQty = CCommonFuncs.trimRight(txtQty.getText().toString());
        if (strQty.equals("")) {
            ShowAlert("Error", "Please enter quantity", null);
            txtQty.setText("");
            return false;
        }

        // A non-numeric entry throws here and is caught in OnOk, which shows "Enter valid
        // quantity".
        double nQtyEntered = Double.parseDouble(txtQty.getText().toString());
        // Accepted range is above zero up to 9999999 inclusive.
        if (nQtyEntered <= 0.0 || nQtyEntered > 9999999.0) {
            ShowAlert("Error", "Enter valid quantity", null);
            txtQty.setText("");
            return false;
        }

        // Check for Max Qty
        if (nMaxQty > 0.0 && nQtyEntered > nMaxQty) {
            String strError = "Greater than allowed qty (" + Integer.toString((int) nMaxQty) + ")";
            ShowAlert("Error", strError, null);
            txtQty.setText("");
            return false;
        }
        // Cap is a percentage of total stock rounded up, e.g. stock 45 at 10 percent gives 4.5,
        // then 5, so 5 passes and 6 fails.
        if (nMaxQtyPerc > 0.0) {
            double nAllowedMax = nTotalStock * (nMaxQtyPerc / 100.0);
            nAllowedMax = Math.ceil(nAllowedMax);

            if (nQtyEntered > nAllowedMax) {
                String strError = "Greater than allowed qty (" + Integer.toString((int) nAllowedMax) + ")";
                ShowAlert("Error", strError, null);
                txtQty.setText("");
                return false;
            }
        }

        // Whatever the other limits allow, the quantity can never exceed total stock.
        if (nQtyEntered > nTotalStock) {
            ShowAlert("Error", "Greater than allowed qty", null);
            txtQty.setText("");
            return false;
        }
        // Both values are truncated to int before the modulo, e.g. a minimum of 6 rejects 14
        // (remainder 2) and accepts 12.
        if (nMinProdQty != 0.0 && ((int) nQtyEntered) % ((int) nMinProdQty) != 0) {
            String strError = "Qty must be in multiple of " + Integer.toString((int) nMinProdQty);
            ShowAlert("Error",strError,null);
            txtQty.setText("");
            return false;
        }
        // A zero maximum sale quantity means no upper product limit.
        if (nMaxProdQty != 0.0 && nQtyEntered > nMaxProdQty) {
            String strError = "Greater than max sale qty (" + Integer.toString((int) nMaxProdQty) + ")";
            ShowAlert("Error",strError,null);
            txtQty.setText("");
            return false;
        }

        return true;
    }

    private void OnCancel(View v) {
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_dcqty, menu);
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Fires both on user choice and after SetSchemeSelection, keeping the stored index in step
        // with the spinner.
        nSelectedSchemeIndex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void SetSchemeSelection(int nIndex) {
        spinnerScheme.setSelection(nIndex);
    }

    /**
     * Returns the position of the first scheme row whose qty, free and free-percent all equal the
     * given values exactly. Row 1 gives 0 and row 5 gives 4. It returns 0 when row 1 has no qty or
     * nothing matches.
     */
    int GetSchemeIndex(double nManualSchemeQty,
                       double nManualSchemeFree,
                       double nManualSchemeFreePer) {
        if (scmDetails.nQty1 <= 0.0)
            return 0;

        if (scmDetails.nQty1 == nManualSchemeQty &&
                scmDetails.nFree1 == nManualSchemeFree &&
                scmDetails.nFreePer1 == nManualSchemeFreePer)
            return 0;
        else if (scmDetails.nQty2 == nManualSchemeQty &&
                scmDetails.nFree2 == nManualSchemeFree &&
                scmDetails.nFreePer2 == nManualSchemeFreePer)
            return 1;
        else if (scmDetails.nQty3 == nManualSchemeQty &&
                scmDetails.nFree3 == nManualSchemeFree &&
                scmDetails.nFreePer3 == nManualSchemeFreePer)
            return 2;
        else if (scmDetails.nQty4 == nManualSchemeQty &&
                scmDetails.nFree4 == nManualSchemeFree &&
                scmDetails.nFreePer4 == nManualSchemeFreePer)
            return 3;
        else if (scmDetails.nQty5 == nManualSchemeQty &&
                scmDetails.nFree5 == nManualSchemeFree &&
                scmDetails.nFreePer5 == nManualSchemeFreePer)
            return 4;

        return 0;
    }

    /**
     * Rejects a net-rate order below the configured minimum, e.g. a minimum of 10 rejects 8;
     * unlike QtyVal it keeps the entered text.
     */
    boolean ApplyNetRateVal() {

        double nQtyEntered = Double.parseDouble(txtQty.getText().toString());

        if (chkNetRate.isChecked() && CClientApp.GetInstance().commonConfig.nMinNRScmQty > 0.0) {
            if (nQtyEntered < CClientApp.GetInstance().commonConfig.nMinNRScmQty) {
                String strError = "Please enter min " + Integer.toString((int) CClientApp.GetInstance().commonConfig.nMinNRScmQty) + " qty for net rate";
                ShowAlert("Error", strError, null);
                txtQty.requestFocus();
                return false;
            }
        }


        return true;
    }

    /**
     * Minimum is a percentage of the selected scheme's qty, truncated, e.g. qty 25 at 50 percent
     * gives 12, so 12 passes and 11 fails; the entry is truncated too.
     */
    boolean SelectedSchemeVal() {
        double nQtyEntered = Double.parseDouble(txtQty.getText().toString());
        CSchemeDef sDef = (CSchemeDef) spinnerScheme.getSelectedItem();

        if (chkNetRate.isChecked()) {
            double nSchemeQty = sDef.nQty;

            if (CClientApp.GetInstance().commonConfig.nMinNRScmQtyPerc > 0.0) {
                int nMinNRQty = (int) (nSchemeQty * CClientApp.GetInstance().commonConfig.nMinNRScmQtyPerc / 100.0);

                if ((int) nQtyEntered < nMinNRQty) {
                    String strError = "Please enter minimum " + Integer.toString(nMinNRQty) + " qty for net rate";
                    ShowAlert("Error", strError, null);
                    return false;
                }
            }
        }

        return true;
    }
}
