package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sale outstanding report after login, paged or whole, and its close into the customer menu. */
@RunWith(RobolectricTestRunner.class)
public class SaleOutstandingTest {
    StandInServer server;
    /**
     * Kept as fields so a test can add a bill to this account before balances() reads it back.
     */
    JSONObject firm, account;

    @Before
    public void setUp() throws Exception {
        server = UiSteps.standIn();
        firm = server.data.Firm(1);
        account = server.data.Account(firm, "Shree Ganesh Medical");
    }

    @After
    public void tearDown() {
        CustomerMenuTest.disconnect();
        server.stop();
    }

    /**
     * Reads a label's text by view id, so expected strings can be compared with what the screen
     * shows; the cast fails if the id is not a TextView.
     */
    static String text(Activity activity, int nId) {
        return ((TextView) activity.findViewById(nId)).getText().toString();
    }

    /**
     * Uses the app's own formatter with two decimals, so expected strings match the labels
     * character for character.
     */
    static String money(double n) {
        return CCommonFuncs.GetFormattedNumberString(n, 2);
    }

    /** The unpaid balances of the account's bills in date order, and (at the end) the part past its due date. */
    List<Double> balances() {
        List<Double> list = new ArrayList<>();
        double nDue = 0;
        for (JSONObject bill : StandInData.Objects(account, "bills")) {
            // Bills with a zero or negative balance give neither a row nor a share of the overdue
            // sum.
            if (bill.optDouble("balance") <= 0) continue;
            list.add(bill.optDouble("balance"));
            // Only a due date strictly before today counts as overdue, so a bill due today is left
            // out of the due total.
            if (StandInData.ParseDate(bill.optString("duedate")).isBefore(server.data.today)) nDue += bill.optDouble("balance");
        }
        // Appended last so that size() - 1 is the row count; for example, balances 10 and 20 with
        // only the first overdue give [10, 20, 10] and 2 rows.
        list.add(nDue);
        return list;
    }

    /**
     * Adds indices nFrom up to but not including nTo, so sum(bal, 0, 50) is the first page; an nTo
     * past the list's end throws IndexOutOfBoundsException.
     */
    static double sum(List<Double> list, int nFrom, int nTo) {
        double n = 0;
        for (int i = nFrom; i < nTo; i++) n += list.get(i);
        return n;
    }

    @Test
    public void pagedReportRunsTheTotalAcrossPagesPreviousRollsItBackAndBackOpensTheCustomerMenu() throws Exception {
        // Adds one bill of 4 × 24.5 = 98 with salesman code 2 before balances() runs, so it is
        // counted in every expected total.
        JSONObject bill = server.data.AddVoucher("bills", firm, account, new JSONObject().put("smancode", 2)
                .put("lines", new org.json.JSONArray().put(new JSONObject().put("prodcode", 1).put("qty", 4).put("rate", 24.5))));
        List<Double> bal = balances();
        int nRows = bal.size() - 1;
        // nPage1 needs at least 50 rows; "Page 1 of 2" below also means there are no more than
        // 100.
        double nTotal = sum(bal, 0, nRows), nPage1 = sum(bal, 0, 50);

        ActivityRptSaleOutstanding report = UiSteps.login(server, "Shree Ganesh Medical");
        UiSteps.waitFor(() -> report.m_nPageNo == 1);
        assertEquals("Page 1 of 2", text(report, R.id.lblCurrentPage));
        assertEquals(50, report.rptListAdapter.getCount());
        assertEquals(money(nTotal), text(report, R.id.lblTotalBalAmt));
        assertEquals(money(bal.get(nRows)), text(report, R.id.lblTotalDueAmt));
        assertEquals(money(nPage1), text(report, R.id.lblRunningTotal));
        // The running total restarts with the page, so row 0 carries just its own balance.
        assertEquals(bal.get(0), report.rptListAdapter.getItem(0).nRunningTotal, 0.001);

        report.findViewById(R.id.btnNext).performClick();
        UiSteps.waitFor(() -> report.m_nPageNo == 2);
        assertEquals(nRows - 50, report.rptListAdapter.getCount());
        // On the last page the running total label reaches the grand total.
        assertEquals(money(nTotal), text(report, R.id.lblRunningTotal));
        // Index nRows - 51 is the last row of page 2; with 60 rows, page 2 holds 10 and the last
        // sits at index 9. The added bill is expected there.
        assertEquals(bill.getString("vchno"), report.rptListAdapter.getItem(nRows - 51).strVchNo);
        // The salesman name is looked up from code 2, which the added bill carries.
        assertEquals("Suresh Patil", report.rptListAdapter.getItem(nRows - 51).strSalesmanName);
        assertFalse(report.btnNext.isEnabled());

        report.findViewById(R.id.btnPrevious).performClick();
        UiSteps.waitFor(() -> report.m_nPageNo == 1);
        assertEquals(money(nPage1), text(report, R.id.lblRunningTotal));
        // Going back reloads page 1, whose second row carries the sum of the first two balances.
        assertEquals(bal.get(0) + bal.get(1), report.rptListAdapter.getItem(1).nRunningTotal, 0.001);

        report.onBackPressed();
        // Back asks for confirmation first; only the positive button starts the customer menu.
        UiSteps.clickDialog(report, "CloseRptSaleOutstandingFragment", DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(ActivityCustomerMenu.class.getName(), next.getComponent().getClassName());
        assertNull(next.getExtras());
        assertTrue(report.isFinishing());
    }

    @Test
    public void olderServerSendsTheReportWhole() throws Exception {
        server.data.Server().put("VersionMinor", 3);
        List<Double> bal = balances();
        int nRows = bal.size() - 1;

        ActivityRptSaleOutstanding report = UiSteps.login(server, "Shree Ganesh Medical");
        UiSteps.waitFor(() -> report.m_nPageNo == 1);
        assertEquals("Page 1 of 1", text(report, R.id.lblCurrentPage));
        assertEquals(nRows, report.rptListAdapter.getCount());
        assertEquals(money(sum(bal, 0, nRows)), text(report, R.id.lblTotalBalAmt));
        assertEquals(money(bal.get(nRows)), text(report, R.id.lblTotalDueAmt));
        assertEquals(money(sum(bal, 0, nRows)), text(report, R.id.lblRunningTotal));
        // With a single page both paging buttons stay disabled.
        assertFalse(report.btnPrevious.isEnabled() || report.btnNext.isEnabled());
    }

    @Test
    public void noOutstandingBillsSaysSoAndOkOpensTheCustomerMenu() throws Exception {
        // Zeroing every balance leaves no rows, so the report shows its close dialog instead of a
        // page.
        for (JSONObject bill : StandInData.Objects(account, "bills")) bill.put("balance", 0);

        ActivityRptSaleOutstanding report = UiSteps.login(server, "Shree Ganesh Medical");
        UiSteps.waitFor(() -> report.getFragmentManager().findFragmentByTag("close_dlg") != null);
        assertEquals("No records found", UiSteps.dialogMessage(report, "close_dlg"));
        UiSteps.clickDialog(report, "close_dlg", DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityCustomerMenu.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        assertTrue(report.isFinishing());
    }
}
