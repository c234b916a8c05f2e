package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mirirel.mvwremotecustclient.SaleOrderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The CN proforma, its quantity dialog as the product's tracking flags ask, and the batch pick in the rate report. */
@RunWith(RobolectricTestRunner.class)
public class CNProformaTest {
    /**
     * Set anew in setUp for every test, so no test sees data another test changed, and stopped in
     * tearDown.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = UiSteps.standIn();
        // The customer menu's banner images cannot be decoded under Robolectric's graphics here.
        server.data.Firm(1).put("images", new JSONArray());
    }

    @After
    public void tearDown() { server.stop(); }

    /**
     * Picks the product whose entry is labelled label after typing text in the CN screen's product
     * field. It then returns the quantity dialog that the CN screen starts with the CN proforma
     * request code.
     */
    static ActivityVchCNProformaQty qtyDialog(ActivityVchCNProforma cn, String text, String label) {
        pick(cn.txtProduct, text, label);
        return started(cn, AppConstants.REQUEST_SHOW_QTY_DLG_FOR_CN_PROFORMA, ActivityVchCNProformaQty.class);
    }

    /** Search in the quantity dialog: the rate report of the product's batches matching the batch typed. */
    static ActivityRptRateMaster rateReport(ActivityVchCNProformaQty dialog, String batch, int nRows) {
        text(dialog, R.id.txtBatch, batch);
        dialog.findViewById(R.id.btnSearch).performClick();
        // The report starts with a request code of its own, so that its result returns to the
        // dialog and not to the CN screen.
        ActivityRptRateMaster report = started(dialog, AppConstants.REQUEST_SHOW_RATE_MASTER_REPORT, ActivityRptRateMaster.class);
        // The rate report fills its list asynchronously, so this waits until the adapter holds
        // exactly nRows and a later click by position finds its row.
        UiSteps.waitFor(() -> report.rptListAdapter.getCount() == nRows);
        return report;
    }

    /**
     * Reads the text of a TextView looked up in the activity; the overload further down does the
     * same within a list row.
     */
    static String shown(Activity activity, int nId) { return ((TextView) activity.findViewById(nId)).getText().toString(); }

    static boolean visible(Activity activity, int nId) { return activity.findViewById(nId).getVisibility() == View.VISIBLE; }

    /**
     * Typing a batch by hand is refused. The accepted path searches the rate report, picks a row
     * and lets the returned batch, expiry and MRP fill the dialog.
     */
    @Test
    public void aCNProformaIsSavedWithTheBatchPickedFromTheRateReport() throws Exception {
        ActivityVchCNProforma cn = tile(UiSteps.customerMenu(server), AppConstants.MENU_VCH_CN_PROFORMA_CREATE, ActivityVchCNProforma.class);
        ActivityVchCNProformaQty dialog = qtyDialog(cn, "para", "Paracetamol");
        text(dialog, R.id.txtQty, "5");
        text(dialog, R.id.txtBatch, "CR2411");
        dialog.findViewById(R.id.btnOk).performClick();
        // The batch CR2411 was typed but no rate master row was picked, so OK is refused.
        assertEquals("Record must be selected from Rate master", okAlert(dialog));

        // The lower-case prefix cr24 matches two batches of the product, and the report's subtitle
        // shows it with a trailing asterisk.
        ActivityRptRateMaster report = rateReport(dialog, "cr24", 2);
        assertEquals(1, report.getIntent().getIntExtra("product_id", 0));
        assertEquals("Paracetamol 500mg Tab STRIP, batch cr24*", shown(report, R.id.lblSubTitle));
        assertTrue(shown(report, R.id.lblDateRange).endsWith(StandInData.FormatDate(server.data.today)));
        // Clicking the second row finishes the report; back then hands its result to the dialog,
        // which fills the batch, expiry and MRP.
        report.lstRateMasterReportRecords.performItemClick(null, 1, 0);
        UiSteps.waitFor(report::isFinishing);
        back(dialog, report);
        assertEquals("CR2411", shown(dialog, R.id.txtBatch));
        assertEquals("11/2028", shown(dialog, R.id.lblExpiry));
        assertEquals("31.50", shown(dialog, R.id.lblMRP));
        dialog.findViewById(R.id.btnOk).performClick();
        back(cn, dialog);
        // Net is 5 x 31.50 = 157.50, the quantity at the MRP returned by the rate report.
        assertEquals("157.50", cn.lblNet.getText().toString());

        save(cn);
        String strSaved = okAlert(cn);
        JSONObject vch = lastVoucher(server, "creditnotes");
        assertEquals("CN Proforma No is: " + vch.getString("vchno"), strSaved);
        JSONObject line = vch.getJSONArray("lines").getJSONObject(0);
        assertEquals("CR2411 11/2028 31.5 5", line.getString("batch") + " " + line.getString("expiry") + " " + line.getDouble("mrp") + " " + line.getInt("qty"));
        // The stored balance is 5 x 25.7, a rate other than the 31.50 MRP behind the net label.
        assertEquals(5 * 25.7, vch.getDouble("balance"), 0.001);
        // A successful save empties the product list, ready for the next voucher.
        assertEquals(0, cn.prodListAdapter.getCount());
    }

    /**
     * ORS tracks none of batch, MRP or expiry, Vitamin C tracks batch only, and Amoxicillin tracks
     * batch and expiry but not MRP.
     */
    @Test
    public void theQuantityDialogAsksWhatTheProductTracks() throws Exception {
        ActivityVchCNProforma cn = tile(UiSteps.customerMenu(server), AppConstants.MENU_VCH_CN_PROFORMA_CREATE, ActivityVchCNProforma.class);
        ActivityVchCNProformaQty untracked = qtyDialog(cn, "ors", "ORS");
        assertFalse(visible(untracked, R.id.layoutBatchNo) || visible(untracked, R.id.layoutMRP) || visible(untracked, R.id.layoutExpiry));
        untracked.findViewById(R.id.btnOk).performClick();
        // With neither quantity nor scheme quantity entered, OK is refused.
        assertEquals("Both qty and scm qty cannot be zero at the same time", okAlert(untracked));
        text(untracked, R.id.txtScmQty, "2");
        untracked.findViewById(R.id.btnOk).performClick();
        back(cn, untracked);
        // The added row reads quantity 0 plus scheme quantity 2.
        assertEquals("0 + 2", shown(cn.lstProduct.getAdapter().getView(0, null, cn.lstProduct), R.id.lblSBQty));

        ActivityVchCNProformaQty batchOnly = qtyDialog(cn, "vita", "Vitamin C");
        assertTrue(visible(batchOnly, R.id.layoutBatchNo));
        assertFalse(visible(batchOnly, R.id.layoutMRP) || visible(batchOnly, R.id.layoutExpiry));
        // An empty batch search still lists the product's one batch.
        ActivityRptRateMaster report = rateReport(batchOnly, "", 1);
        // Backing out of the report returns RESULT_CANCELED, so the dialog gets no batch and still
        // refuses OK.
        report.onBackPressed();
        UiSteps.waitFor(report::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(report).getResultCode());
        back(batchOnly, report);
        text(batchOnly, R.id.txtQty, "1");
        batchOnly.findViewById(R.id.btnOk).performClick();
        assertEquals("Record must be selected from Rate master", okAlert(batchOnly));

        ActivityVchCNProformaQty noMrp = qtyDialog(cn, "amox", "Amoxicillin");
        assertTrue(visible(noMrp, R.id.layoutBatchNo) && visible(noMrp, R.id.layoutExpiry));
        assertFalse(visible(noMrp, R.id.layoutMRP));
    }

    static String shown(View row, int nId) { return ((TextView) row.findViewById(nId)).getText().toString(); }

    /**
     * After Cancel, a new CN screen reloads the unsaved line with its batch flag. That flag makes
     * the edit dialog show the batch, even after the dialog is rebuilt from saved state.
     */
    @Test
    public void anUnsavedCNProformaComesBackWithItsTrackingFlags() throws Exception {
        ActivityVchCNProforma cn = tile(UiSteps.customerMenu(server), AppConstants.MENU_VCH_CN_PROFORMA_CREATE, ActivityVchCNProforma.class);
        ActivityVchCNProformaQty dialog = qtyDialog(cn, "vita", "Vitamin C");
        text(dialog, R.id.txtQty, "4");
        ActivityRptRateMaster report = rateReport(dialog, "lm", 1);
        report.lstRateMasterReportRecords.performItemClick(null, 0, 0);
        UiSteps.waitFor(report::isFinishing);
        back(dialog, report);
        dialog.findViewById(R.id.btnOk).performClick();
        back(cn, dialog);
        // Cancel asks for confirmation first, and the positive button closes the screen with its
        // line unsaved.
        shadowOf(cn).clickMenuItem(R.id.action_Cancel);
        UiSteps.clickDialog(cn, "CancelDialogFragment", DialogInterface.BUTTON_POSITIVE);

        ActivityVchCNProforma again = Robolectric.buildActivity(ActivityVchCNProforma.class).setup().get();
        // The line is reloaded asynchronously. bTrkBatch must come back true, or the edit dialog
        // would hide the batch field.
        UiSteps.waitFor(() -> again.mCNProformaFragment.cnProformaTranArray.size() == 1 && again.mCNProformaFragment.cnProformaTranArray.get(0).bTrkBatch);
        // Clicking the saved row opens the quantity dialog in edit mode with the row's values.
        again.lstProduct.performItemClick(null, 0, 0);
        ActivityVchCNProformaQty edit = started(again, AppConstants.REQUEST_SHOW_QTY_DLG_FOR_CN_PROFORMA, ActivityVchCNProformaQty.class);
        assertEquals("LM2408", shown(edit, R.id.txtBatch));
        Bundle state = new Bundle();     // the screen turns: the dialog is made again from its saved state
        new Instrumentation().callActivityOnSaveInstanceState(edit, state);
        // The rebuilt dialog uses the same intent plus the saved bundle. The test then carries on
        // with the original dialog, whose state is unchanged.
        ActivityVchCNProformaQty turned = Robolectric.buildActivity(ActivityVchCNProformaQty.class, edit.getIntent()).setup(state).get();
        assertEquals("true LM2408", visible(turned, R.id.layoutBatchNo) + " " + shown(turned, R.id.txtBatch));
        text(edit, R.id.txtQty, "6");
        edit.findViewById(R.id.btnOk).performClick();
        back(again, edit);

        save(again);
        String strSaved = okAlert(again);
        JSONObject vch = lastVoucher(server, "creditnotes");
        assertEquals("CN Proforma No is: " + vch.getString("vchno"), strSaved);
        assertEquals("LM2408", vch.getJSONArray("lines").getJSONObject(0).getString("batch"));
        // The edited quantity 6 replaces the 4 entered before the cancel.
        assertEquals(6, vch.getJSONArray("lines").getJSONObject(0).getInt("qty"));
    }
}
