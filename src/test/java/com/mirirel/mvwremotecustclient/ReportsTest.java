/*
 * Runs four customer reports end to end against a test server. Each one is opened from a tile on
 * the customer menu, given dates on the report inputs screen, and followed to the report activity
 * after that screen's result is passed back to the menu. Expected row counts and totals are
 * recomputed from the server's own JSON data, using the same inclusive range from a start date
 * through today that the report should apply. Shared helpers pick dates, close a report back to
 * the menu through its confirm dialog, and check that a pause and resume triggers no new load.
 * Every menu opened is kept so tearDown can stop its banners.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static com.mirirel.mvwremotecustclient.SaleOutstandingTest.money;
import static com.mirirel.mvwremotecustclient.SaleOutstandingTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pending CN, Own Ledger, Order Status and Bounced Sale from the customer menu through the date inputs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)    // the menu's banner images are decoded
public class ReportsTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown; its data object holds the JSON
     * the reports are checked against.
     */
    StandInServer server;
    JSONObject firm, account;
    LocalDate dtToday, dtYearStart;
    /**
     * Each customer menu a test opens is added here so tearDown can stop its banner rotation.
     */
    final java.util.List<ActivityCustomerMenu> menus = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = UiSteps.standIn();
        firm = server.data.Firm(1);
        account = server.data.Account(firm, "Shree Ganesh Medical");
        dtToday = server.data.today;
        // The first day of the firm's financial year, used as the From date in most reports here.
        dtYearStart = server.data.FinYearStart(firm);
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so banners and the connection are shut
        // down before the server stops.
        CustomerMenuTest.stopBanners(menus);
        CustomerMenuTest.disconnect();
        server.stop();
    }

    /**
     * Opens the date picker behind the given button and confirms a date. DatePickerDialog counts
     * months from 0, so April is passed as 3. The idle afterwards lets the inputs screen take the
     * new date before the next step.
     */
    static void pickDate(Activity inputs, int nButtonId, LocalDate date) {
        inputs.findViewById(nButtonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.idle();
    }

    /** Tile, then the inputs screen with these dates (null keeps its default), then the report it opens. */
    static <T extends Activity> T open(ActivityCustomerMenu menu, String strTile, LocalDate dtFrom, LocalDate dtTo, Class<T> cls) {
        CustomerMenuTest.tile(menu, strTile);
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        // Built from the menu's request intent, so the inputs screen gets the same extras the real
        // start would give it.
        ActivityReportInputs inputs = org.robolectric.Robolectric.buildActivity(ActivityReportInputs.class, request.intent).setup().get();
        // A null date leaves that picker at the screen's default, which lets tests check the
        // defaults.
        if (dtFrom != null) pickDate(inputs, R.id.pickFromDate, dtFrom);
        if (dtTo != null) pickDate(inputs, R.id.pickToDate, dtTo);
        inputs.findViewById(R.id.btnShowReport).performClick();
        assertTrue(inputs.isFinishing());
        // Finishing the inputs screen does nothing by itself under Robolectric; its result code
        // and intent are passed back here so the menu can start the report.
        shadowOf(menu).receiveResult(request.intent, shadowOf(inputs).getResultCode(), shadowOf(inputs).getResultIntent());
        return UiSteps.follow(menu, cls);
    }

    /**
     * Back does not leave at once: the close dialog with this tag must be confirmed. The report
     * must then restart the customer menu with FLAG_ACTIVITY_CLEAR_TOP set and finish itself.
     */
    static void closeToMenu(Activity report, String strTag) {
        report.onBackPressed();
        UiSteps.clickDialog(report, strTag, DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(ActivityCustomerMenu.class.getName(), next.getComponent().getClassName());
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(report.isFinishing());
    }

    /** The report goes to the background and comes back (the screen turned off and on): it asks the server nothing again. */
    static void pauseAndResume(ActivityCustomBase report) {
        // Pause and resume are called directly; a spinner still showing afterwards would mean the
        // report began a new load on resume.
        new Instrumentation().callActivityOnPause(report);
        new Instrumentation().callActivityOnResume(report);
        assertEquals(View.GONE, report.spinnerLayout.getVisibility());
    }

    /**
     * Both ends are inclusive: a row dated on dtFrom or on today counts, while a row one day
     * outside does not.
     */
    boolean inRange(JSONObject row, LocalDate dtFrom) {
        LocalDate date = StandInData.ParseDate(row.optString("date"));
        return !date.isBefore(dtFrom) && !date.isAfter(dtToday);
    }

    @Test
    public void pendingCNAndOwnLedgerShowTheirRowsAndTotalsAndPage() throws Exception {
        // A CN proforma and a bill saved through the app (recorded as StandInOrders and StandInVouchers do) show in these reports.
        JSONObject cn = server.data.AddVoucher("creditnotes", firm, account, new JSONObject().put("amount", 245).put("balance", 245)
                .put("lines", new JSONArray().put(new JSONObject().put("prodcode", 1).put("qty", 10).put("rate", 24.5))));
        // A bill of 2 at 92, so its ledger debit is 184, which the last ledger page is checked for
        // below.
        JSONObject bill = server.data.AddVoucher("bills", firm, account, new JSONObject().put("smancode", 1)
                .put("lines", new JSONArray().put(new JSONObject().put("prodcode", 3).put("qty", 2).put("rate", 92))));
        ActivityCustomerMenu menu = UiSteps.customerMenu(server);
        menus.add(menu);

        ActivityRptPendingCN pendingCN = open(menu, "Pending CN Report", dtYearStart, null, ActivityRptPendingCN.class);
        // m_nPageNo becomes 1 once the first page has loaded, which is the signal that the totals
        // can be read.
        UiSteps.waitFor(() -> pendingCN.m_nPageNo == 1);
        double nAmount = 0, nBalance = 0;
        int nRows = 0;
        // Only credit notes with a balance still open, dated from the year start through today,
        // are pending; their count and sums must match the list and its totals.
        for (JSONObject row : StandInData.Objects(account, "creditnotes"))
            if (row.getDouble("balance") > 0 && inRange(row, dtYearStart)) {
                nAmount += row.getDouble("amount");
                nBalance += row.getDouble("balance");
                nRows++;
            }
        assertEquals("Sagar Distributors (Pune)", text(pendingCN, R.id.lblTitleFirmName));
        assertEquals("Pending CN Report of Shree Ganesh Medical", text(pendingCN, R.id.lblReportTitle));
        // The range label shows day/month/year without leading zeros; the From part is 1/4 because
        // the date picked is the financial year start.
        assertEquals(String.format("1/4/%d-%d/%d/%d", dtYearStart.getYear(), dtToday.getDayOfMonth(), dtToday.getMonthValue(), dtToday.getYear()),
                text(pendingCN, R.id.lblTitleDateRange));
        assertEquals(nRows, pendingCN.rptListAdapter.getCount());
        // The credit note added above is the newest, so it is expected as the last row.
        assertEquals(cn.getString("vchno"), pendingCN.rptListAdapter.getItem(nRows - 1).strVchNo);
        assertEquals(money(nAmount), text(pendingCN, R.id.lblTotalCNAmt));
        assertEquals(money(nBalance), text(pendingCN, R.id.lblTotalBalAmt));
        pauseAndResume(pendingCN);
        closeToMenu(pendingCN, "CloseRptPendingCNFragment");

        ActivityRptOwnLedger ledger = open(menu, "Own Ledger Report", dtYearStart, null, ActivityRptOwnLedger.class);
        // Ledger rows dated before the year start fold into the opening balance as debit minus
        // credit.
        double nOpening = account.getDouble("opbal"), nDebit = 0, nCredit = 0, nNotDeposited = 0;
        nRows = 0;
        for (JSONObject row : StandInData.Objects(account, "ledger")) {
            // Credits with a deposited flag of 0 are summed over every row, in range or not,
            // because they are added back in the balance after non-deposited cheques; a row
            // without the flag counts as deposited.
            if (row.optInt("deposited", 1) == 0) nNotDeposited += row.getDouble("credit");
            if (!inRange(row, dtYearStart)) {
                nOpening += row.getDouble("debit") - row.getDouble("credit");
                continue;
            }
            nDebit += row.getDouble("debit");
            nCredit += row.getDouble("credit");
            nRows++;
        }
        // Pages hold 50 rows: with 120 rows in range, (120 + 49) / 50 gives 3 pages and the last
        // holds 120 − 100 = 20 rows. More than two pages are required so that both Next and
        // Previous are exercised mid-list.
        int nPages = (nRows + 49) / 50, nLastRows = nRows - 50 * (nPages - 1);
        assertTrue(nPages > 2);
        UiSteps.waitFor(() -> ledger.m_nPageNo == 1);
        assertEquals("Page 1 of " + nPages, text(ledger, R.id.lblCurrentPage));
        assertEquals(money(nOpening), text(ledger, R.id.lblOPBalDebit));
        assertEquals(money(nDebit), text(ledger, R.id.lblTotalsDebit));
        assertEquals(money(nCredit), text(ledger, R.id.lblTotalsCredit));
        assertEquals(money(nOpening + nDebit - nCredit), text(ledger, R.id.lblClBalDebit));
        assertEquals(money(nOpening + nDebit - nCredit + nNotDeposited), text(ledger, R.id.lblClBalAfterDeductNonDepoChqs));
        // The balance after non-deposited cheques is expected on the debit side, so it is labelled
        // Dr.
        assertEquals("Dr", text(ledger, R.id.lblClBalAfterDeductNonDepoChqsCrDr));
        pauseAndResume(ledger);
        // Each Next click waits for its page before the following click; nExpected copies the loop
        // counter because a lambda may capture only an effectively final local.
        for (int nPage = 2; nPage <= nPages; nPage++) {
            ledger.findViewById(R.id.btnNext).performClick();
            int nExpected = nPage;
            UiSteps.waitFor(() -> ledger.m_nPageNo == nExpected);
        }
        assertEquals(nLastRows, ledger.rptListAdapter.getCount());
        assertEquals(bill.getString("vchno"), ledger.rptListAdapter.getItem(nLastRows - 1).strVchNo);
        // The bill of 2 at 92 is the newest entry, so the last row of the last page carries its
        // 184 debit.
        assertEquals(184, ledger.rptListAdapter.getItem(nLastRows - 1).nDebit, 0.001);
        // On the last page Next is disabled; Previous then brings back a full page of 50 rows.
        assertFalse(ledger.btnNext.isEnabled());
        ledger.findViewById(R.id.btnPrevious).performClick();
        UiSteps.waitFor(() -> ledger.m_nPageNo == nPages - 1);
        assertEquals(50, ledger.rptListAdapter.getCount());
        closeToMenu(ledger, "CloseRptOwnLedgerFragment");
    }

    @Test
    public void orderStatusAndBouncedSaleWithAnEmptyRangeAndAFromDateAfterTheToDate() throws Exception {
        // An order of 10 at 20, amount 200, still Pending; the report's last row is expected to be
        // this order.
        JSONObject order = server.data.AddVoucher("orders", firm, account, new JSONObject().put("smancode", 1).put("time", "10:30").put("refno", "")
                .put("status", "Pending").put("amount", 200).put("lines", new JSONArray().put(new JSONObject().put("prodcode", 4).put("qty", 10).put("rate", 20))));
        ActivityCustomerMenu menu = UiSteps.customerMenu(server);
        menus.add(menu);

        // The inputs screen defaults to the last 30 days.
        ActivityRptOrderStatus orders = open(menu, "Order Status Report", null, null, ActivityRptOrderStatus.class);
        UiSteps.waitFor(() -> orders.m_nPageNo == 1);
        double nTotal = 0;
        int nRows = 0;
        // Thirty days back from today matches the inputs screen's default From date, since this
        // report is opened with both dates left unset.
        for (JSONObject row : StandInData.Objects(account, "orders"))
            if (inRange(row, dtToday.minusDays(30))) {
                nTotal += row.getDouble("amount");
                nRows++;
            }
        assertEquals(nRows, orders.rptListAdapter.getCount());
        assertEquals(money(nTotal), text(orders, R.id.lblTotalAmt));
        CRptOrderStatusDetails row = orders.rptListAdapter.getItem(nRows - 1);
        assertEquals(order.getString("vchno"), row.strVchNo);
        assertEquals("Pending", row.strOrderStatus);
        pauseAndResume(orders);
        closeToMenu(orders, "CloseRptOrderStatusFragment");

        CustomerMenuTest.tile(menu, "Bounced Sale Report");
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        ActivityReportInputs inputs = org.robolectric.Robolectric.buildActivity(ActivityReportInputs.class, request.intent).setup().get();
        pickDate(inputs, R.id.pickFromDate, dtToday);
        // A To date one day before the From date is refused with an alert, and the inputs screen
        // stays open instead of finishing.
        pickDate(inputs, R.id.pickToDate, dtToday.minusDays(1));
        inputs.findViewById(R.id.btnShowReport).performClick();
        UiSteps.idle();
        assertEquals("To Date cannot be less than From Date", CustomerMenuTest.alert(inputs));
        assertFalse(inputs.isFinishing());

        // Nothing bounced in the last two days (the default range): the report says so and OK closes it.
        ActivityRptBouncedSale empty = open(menu, "Bounced Sale Report", null, null, ActivityRptBouncedSale.class);
        // With no rows, the report shows only the close_dlg message, so the test waits for that
        // dialog instead of a page number.
        UiSteps.waitFor(() -> empty.getFragmentManager().findFragmentByTag("close_dlg") != null);
        assertEquals("No records found", UiSteps.dialogMessage(empty, "close_dlg"));
        UiSteps.clickDialog(empty, "close_dlg", DialogInterface.BUTTON_POSITIVE);
        assertTrue(empty.isFinishing());

        ActivityRptBouncedSale bounced = open(menu, "Bounced Sale Report", dtYearStart, null, ActivityRptBouncedSale.class);
        UiSteps.waitFor(() -> bounced.m_nPageNo == 1);
        // The first bounced line in the server data should be the report's first row; its product
        // details are looked up by product code.
        JSONObject first = StandInData.Objects(account, "bouncedsales").get(0);
        JSONObject product = server.data.Product(firm, first.getDouble("prodcode"));
        assertEquals(StandInData.Objects(account, "bouncedsales").size(), bounced.rptListAdapter.getCount());
        CRptBouncedSaleDetails line = bounced.rptListAdapter.getItem(0);
        // Name, unit and company are joined so that one assertion shows every mismatch at once.
        assertEquals(product.getString("name") + "|" + product.getString("unit") + "|" + product.getString("company"),
                line.strProductName + "|" + line.strUnit + "|" + line.strCompany);
        assertEquals(first.getDouble("qty"), line.nQty, 0.001);
        pauseAndResume(bounced);
        closeToMenu(bounced, "CloseRptBouncedSaleFragment");
    }
}
