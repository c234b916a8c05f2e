package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The columnar sale report shared as an .xlsx, the sale register with paging, and sharing one bill. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the customer menu decodes the banner images
public class SaleRegisterTest {
    StandInServer server;
    ActivityCustomerMenu menu;

    @Before
    public void setUp() throws Exception {
        server = UiSteps.standIn();
        // customerMenu logs in, waits for page 1 of the outstanding report, confirms its close and
        // builds the menu it opens.
        menu = UiSteps.customerMenu(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // FileProvider keeps its roots in a static cache; each test has a files dir of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void columnarReportIsSharedAsXlsx() throws Exception {
        // From 20 days back to today, both ends included: 21 days.
        LocalDate dtTo = server.data.today, dtFrom = dtTo.minusDays(20);
        chooseDates(menu, AppConstants.MENU_SHARE_RPT_SALE_COLUMNAR_IN_EXCEL, dtFrom, dtTo);
        ShadowActivity.IntentForResult shared = chooser(menu, AppConstants.REQUEST_SHARE_COLUMNAR_SALE_REPORT);

        List<JSONObject> bills = bills(dtFrom, dtTo);
        JSONObject line = bills.get(0).getJSONArray("lines").getJSONObject(0);
        double nTotal = 0;
        for (JSONObject bill : bills) nTotal += bill.getDouble("amount");
        Sheet sheet = sheet(shared);
        // Row index 1 holds the first bill in range, with its voucher number in column 1.
        assertEquals(bills.get(0).getString("vchno"), sheet.getRow(1).getCell(1).getStringCellValue());
        // Column 8 holds the line amount, qty × rate; for example, 4 × 24.5 gives 98.
        assertEquals(line.getDouble("qty") * line.getDouble("rate"), sheet.getRow(1).getCell(8).getNumericCellValue(), 0.001);
        // The last row's column 8 is compared with the sum of every bill's amount in the range.
        assertEquals(nTotal, sheet.getRow(sheet.getLastRowNum()).getCell(8).getNumericCellValue(), 0.001);

        // Handing RESULT_OK back from the chooser is what leads the menu to delete its exported
        // file.
        shadowOf(menu).receiveResult(shared.intent, Activity.RESULT_OK, null);
        assertFalse(new File(menu.getFilesDir(), "shareColumnarSaleReport/" + AppConstants.STR_SALE_REPORT_XLSX).exists());
    }

    @Test
    public void saleRegisterPagesSharesABillAndCloses() throws Exception {
        // A span of 400 days is used so the range holds more than one page of bills; the assertion
        // below guards that the data allows it.
        LocalDate dtTo = server.data.today, dtFrom = dtTo.minusDays(400);
        List<JSONObject> bills = bills(dtFrom, dtTo);
        assertTrue(bills.size() > 50);
        double nTotal = 0;
        for (JSONObject bill : bills) nTotal += bill.getDouble("amount");

        chooseDates(menu, AppConstants.MENU_DOWNLOAD_AND_EMAIL_SALE_BILLS, dtFrom, dtTo);
        ActivityRptSaleRegister report = UiSteps.follow(menu, ActivityRptSaleRegister.class);
        ListView list = report.findViewById(R.id.lstPendingCNReport);
        TextView lblPage = report.findViewById(R.id.lblCurrentPage);
        // The rows come from the server off the main thread, so the test waits until the adapter
        // holds some.
        UiSteps.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("Page 1 of 2", lblPage.getText().toString());
        assertEquals(50, list.getAdapter().getCount());
        // The total label covers every bill in the range, not only the 50 shown on page 1.
        assertEquals(CCommonFuncs.GetFormattedNumberString(nTotal, 2), ((TextView) report.findViewById(R.id.lblTotalAmt)).getText().toString());

        report.findViewById(R.id.btnNext).performClick();
        UiSteps.waitFor(() -> lblPage.getText().toString().equals("Page 2 of 2"));
        assertEquals(bills.size() - 50, list.getAdapter().getCount());
        assertFalse(report.findViewById(R.id.btnNext).isEnabled());
        CRptSaleRegisterDetails row = (CRptSaleRegisterDetails) list.getAdapter().getItem(0);
        // Page 2 starts at bill index 50 in the date order that bills() returns.
        assertEquals(bills.get(50).getString("vchno"), row.strVchNo);

        // Tap a bill: its file comes from the server and goes to the share chooser, then is deleted.
        list.performItemClick(null, 0, 0);
        // Tapping a row has the screen fetch that bill's file from the server before the chooser
        // appears.
        ShadowActivity.IntentForResult shared = chooser(report, AppConstants.REQUEST_SHARE_SALE_BILL);
        // The shared file's row 1, column 1 must name the tapped bill.
        assertEquals(row.strVchNo, sheet(shared).getRow(1).getCell(1).getStringCellValue());
        shadowOf(report).receiveResult(shared.intent, Activity.RESULT_OK, null);
        // Once the chooser's result comes back, the screen has removed its local copy.
        assertFalse(report.internalFile.exists());

        report.onBackPressed();
        UiSteps.clickDialog(report, "CloseRptSaleRegisterFragment", DialogInterface.BUTTON_POSITIVE);
        Intent back = shadowOf(report).getNextStartedActivity();
        assertEquals(ActivityCustomerMenu.class.getName(), back.getComponent().getClassName());
        // Tested with a bit mask, because other flags may be set on the intent too.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(report.isFinishing());
    }

    @Test
    public void noSalesInRangeShowsTheMessage() throws Exception {
        // A single day one year back, which the test expects to hold no sales.
        LocalDate dtDay = server.data.today.minusYears(1);
        chooseDates(menu, AppConstants.MENU_DOWNLOAD_AND_EMAIL_SALE_BILLS, dtDay, dtDay);
        ActivityRptSaleRegister report = UiSteps.follow(menu, ActivityRptSaleRegister.class);
        UiSteps.waitFor(() -> report.getFragmentManager().findFragmentByTag("close_dlg") != null);
        assertEquals("No records found", UiSteps.dialogMessage(report, "close_dlg"));
    }

    /** Taps the menu tile, and returns the chosen dates from the date screen to the menu. */
    static void chooseDates(ActivityCustomerMenu menu, int nMenuCode, LocalDate dtFrom, LocalDate dtTo) {
        // Clicks every tile whose menu code matches, without stopping at the first; if none
        // matches, nothing starts and inputs below is null.
        GridView grid = menu.findViewById(R.id.lstCustomerMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((MenuDetails) grid.getAdapter().getItem(i)).nMenuCode == nMenuCode) grid.performItemClick(null, i, i);
        ShadowActivity.IntentForResult inputs = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(ActivityReportInputs.class.getName(), inputs.intent.getComponent().getClassName());
        // Echoes the report type back; months are sent zero-based, hence the minus one, and
        // "today" carries the range's end day, not the current date.
        shadowOf(menu).receiveResult(inputs.intent, Activity.RESULT_OK, new Intent().putExtra("reporttype", inputs.intent.getIntExtra("reporttype", 0))
                .putExtra("fromyear", dtFrom.getYear()).putExtra("frommonth", dtFrom.getMonthValue() - 1).putExtra("fromday", dtFrom.getDayOfMonth())
                .putExtra("toyear", dtTo.getYear()).putExtra("tomonth", dtTo.getMonthValue() - 1).putExtra("today", dtTo.getDayOfMonth()));
    }

    /** Waits for the share chooser started for nRequestCode (passing over earlier starts) and returns it. */
    static ShadowActivity.IntentForResult chooser(Activity activity, int nRequestCode) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back the match.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        UiSteps.waitFor(() -> {
            // Drains started activities until one has the wanted request code; starts with other
            // codes are consumed and lost to later calls.
            for (ShadowActivity.IntentForResult next; found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null; )
                if (next.requestCode == nRequestCode) found[0] = next;
            return found[0] != null;
        });
        assertEquals(Intent.ACTION_CHOOSER, found[0].intent.getAction());
        // The chooser wraps an ACTION_SEND intent, which carries the file.
        assertEquals(Intent.ACTION_SEND, ((Intent) found[0].intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        return found[0];
    }

    /** The first sheet of the file the chooser's ACTION_SEND carries, read through the FileProvider. */
    Sheet sheet(ShadowActivity.IntentForResult chooser) throws Exception {
        // The file's Uri is the stream extra of the wrapped ACTION_SEND intent.
        Uri uri = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must be the app's FileProvider, which the resolver below reads through.
        assertEquals(AppConstants.AUTHORITY, uri.getAuthority());
        try (InputStream in = menu.getContentResolver().openInputStream(uri); XSSFWorkbook book = new XSSFWorkbook(in)) {
            return book.getSheetAt(0);
        }
    }

    /** The default account's bills in firm 1 dated dtFrom..dtTo, in date order. */
    List<JSONObject> bills(LocalDate dtFrom, LocalDate dtTo) throws Exception {
        JSONObject firm = server.data.Firm(1);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject bill : StandInData.Objects(server.data.Account(firm, "Shree Ganesh Medical"), "bills")) {
            LocalDate dtBill = StandInData.ParseDate(bill.getString("date"));
            // Both ends of the range are included: a bill dated exactly dtFrom or dtTo is kept.
            if (!dtBill.isBefore(dtFrom) && !dtBill.isAfter(dtTo)) list.add(bill);
        }
        return list;
    }
}
