package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Supplier master (Create from the directory, Alter, delete) and the supplier picker. */
@RunWith(RobolectricTestRunner.class)
public class SupplierTest {
    StandInServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, 0, StandInServer.DEFAULT_DATA_FILE);
        app = RuntimeEnvironment.getApplication();
        // The app singleton gets its context before any master class touches the database.
        CClientApp.GetInstance().setApplicationContext(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_supplier_directory_address), "127.0.0.1:" + server.HttpPort()).commit();
        CMasterSystem system = new CMasterSystem(app);      // the shop, as Register saves it
        system.m_strRegiName = "Agrawal Medicals";
        // The chained assignment sets address, mobile and email all to "x"; AddNew must report
        // result 0.
        system.m_strShortAddr = system.m_strMobile = system.m_strEmail = "x";
        assertEquals(0, system.AddNew().nResult);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition, idling the main looper and sleeping 20 ms between tries; it fails on
     * the 501st check, about 500 × 20 ms = 10 s.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out waiting for " + what, i < 500);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static void clickRow(ListView list, int position) {
        // Builds the row's view from the adapter and passes its item id, so the click listener
        // gets the same arguments a real tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The supplier menu's Create. */
    static ActivitySupplier openCreate() {
        ActivitySupplierMenu menu = Robolectric.buildActivity(ActivitySupplierMenu.class).setup().get();
        // Row 0 of the supplier menu is Create.
        clickRow(menu.findViewById(R.id.lstSupplierMenu), 0);
        return UiSteps.follow(menu, ActivitySupplier.class);
    }

    /** Types into the directory search and picks {@code name} from the list it opens. */
    static void typeAndPick(ActivitySupplier screen, String typed, String name) throws InterruptedException {
        AutoCompleteTextView txt = screen.findViewById(R.id.txtSupplierName);
        txt.requestFocus();
        txt.setText(typed);
        // An array so the lambda can hand back the position it finds.
        int[] pos = {-1};
        waitFor(name + " in the directory's list", () -> {
            // Scans from the end; if no entry has the name the loop leaves -1, returns false and
            // the wait goes on.
            for (pos[0] = txt.getAdapter().getCount() - 1; pos[0] >= 0; pos[0]--)
                if (((CSupplierDetails) txt.getAdapter().getItem(pos[0])).strSupplierName.equals(name)) return true;
            return false;
        });
        txt.showDropDown();     // a test window has no focus, so the list would not open by itself
        // The drop-down is the latest popup window's content, a ListView.
        ListView dropDown = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow(dropDown, pos[0]);
    }

    /** The message of the last error alert (shown without a tag). */
    static String alertMessage() {
        // Idling first lets an alert posted by the last click be shown.
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    String[] savedNames() {
        // An empty filter returns every saved supplier.
        Cursor c = new CMasterSupplier(app).GetSuppliers("");
        String[] names = new String[c.getCount()];
        for (int i = 0; i < names.length; i++, c.moveToNext()) names[i] = c.getString(c.getColumnIndexOrThrow("SUPPNAME")) + "@" + c.getString(c.getColumnIndexOrThrow("SERVER"));
        c.close();
        return names;
    }

    @Test
    public void createPicksFromTheDirectoryAndRefusesTheSameNameAgain() throws Exception {
        ActivitySupplier create = openCreate();
        typeAndPick(create, "साई", "श्री साई फार्मा");     // typed text beyond ASCII reaches the directory whole
        // A second pick replaces the first one, and only that one is saved.
        typeAndPick(create, "ag", "Agrawal Medical Agency");
        AutoCompleteTextView txt = create.findViewById(R.id.txtSupplierName);
        // The directory's data holds five matches for "ag".
        assertEquals(5, txt.getAdapter().getCount());
        // The field shows the picked supplier's name followed by its address.
        assertEquals("Agrawal Medical Agency, Station Road, Nashik", txt.getText().toString());
        // The server label shows the host part of the directory address set in setUp.
        assertEquals("127.0.0.1", ((TextView) create.findViewById(R.id.lblServer)).getText().toString());
        create.findViewById(R.id.btnSave).performClick();
        UiSteps.follow(create, ActivitySupplierMenu.class);
        assertTrue(create.isFinishing());
        assertArrayEquals(new String[] {"Agrawal Medical Agency@127.0.0.1"}, savedNames());

        ActivitySupplier again = openCreate();
        typeAndPick(again, "agrawal", "Agrawal Medical Agency");
        again.findViewById(R.id.btnSave).performClick();
        // A second supplier with the same name is refused: the screen stays open and the table
        // still holds one row.
        assertEquals("Duplicate entry not allowed", alertMessage());
        assertFalse(again.isFinishing());
        assertEquals(1, savedNames().length);
    }

    @Test
    public void alterSearchesPicksAndSavesTheChangeThenDeletes() throws Exception {
        // Saves two suppliers directly through the master class, bypassing the screens.
        for (String name : new String[] {"Sagar Distributors", "Mehta Surgicals"}) {
            CMasterSupplier supplier = new CMasterSupplier(app);
            supplier.m_szSuppName = name;
            supplier.m_szServer = "127.0.0.1";
            assertEquals(0, supplier.AddNew().nResult);
        }
        ActivitySupplierMenu menu = Robolectric.buildActivity(ActivitySupplierMenu.class).setup().get();
        // Row 1 of the supplier menu is Alter, which opens the picker rather than the edit screen.
        clickRow(menu.findViewById(R.id.lstSupplierMenu), 1);
        ActivitySuppSelect select = UiSteps.follow(menu, ActivitySuppSelect.class);
        ListView list = select.findViewById(R.id.lstSuppliers);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) select.findViewById(R.id.txtSearchSupplier)).setText("xyz");
        waitFor("no saved supplier", () -> list.getAdapter().getCount() == 0);
        // An empty search result is also reported with a toast.
        waitFor("the message", () -> "No records found".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) select.findViewById(R.id.txtSearchSupplier)).setText("Sag");
        waitFor("the search", () -> list.getAdapter().getCount() == 1);
        clickRow(list, 0);
        ActivitySupplier edit = UiSteps.follow(select, ActivitySupplier.class);
        // The edit screen is told by its intent to edit, not create.
        assertEquals(AppConstants.MASTER_ACTION_EDIT, edit.getIntent().getIntExtra(AppConstants.STR_MASTER_ACTION, 0));
        assertEquals("Sagar Distributors", ((TextView) edit.findViewById(R.id.txtSupplierName)).getText().toString());

        typeAndPick(edit, "mehta", "Mehta Surgicals");      // another record's name
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Duplicate entry not allowed", alertMessage());
        typeAndPick(edit, "nagpur", "Nagpur Drug House");
        edit.findViewById(R.id.btnSave).performClick();
        UiSteps.follow(edit, ActivitySupplierMenu.class);
        // The altered record takes the new name in place; no extra row is added.
        assertArrayEquals(new String[] {"Mehta Surgicals@127.0.0.1", "Nagpur Drug House@127.0.0.1"}, savedNames());

        ActivitySuppSelect select2 = Robolectric.buildActivity(ActivitySuppSelect.class).setup().get();
        // Row 1 is the record the delete below removes, leaving only the other supplier.
        clickRow(select2.findViewById(R.id.lstSuppliers), 1);
        ActivitySupplier delete = UiSteps.follow(select2, ActivitySupplier.class);
        delete.findViewById(R.id.btnSave).performClick();       // unchanged: its own name is no duplicate
        UiSteps.follow(delete, ActivitySupplierMenu.class);
        // The earlier instance has finished, so the same intent builds a fresh screen on the saved
        // record.
        delete = Robolectric.buildActivity(ActivitySupplier.class, delete.getIntent()).setup().get();
        delete.findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation; only the positive button removes the row.
        UiSteps.clickDialog(delete, "DeleteSupplierDlg", DialogInterface.BUTTON_POSITIVE);
        UiSteps.follow(delete, ActivitySupplierMenu.class);
        assertArrayEquals(new String[] {"Mehta Surgicals@127.0.0.1"}, savedNames());
    }

    @Test
    public void directoryErrorsShowTheMessageAndNothingIsSaved() throws Exception {
        ActivitySupplier create = openCreate();
        AutoCompleteTextView txt = create.findViewById(R.id.txtSupplierName);
        txt.setText("zz");
        // A search with no match is reported with its own toast.
        waitFor("no match", () -> "No matching records found".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        txt.setText("ag");
        waitFor("unreachable", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Server communication error"));
        create.findViewById(R.id.btnSave).performClick();
        // With no supplier picked, save is refused and nothing is written.
        assertEquals("Select a supplier from the list", alertMessage());
        assertEquals(0, savedNames().length);
        create.onBackPressed();
        UiSteps.follow(create, ActivitySupplierMenu.class);
    }

    @Test
    public void pickerReturnsTheSupplierCodeOrCancels() throws Exception {
        CMasterSupplier supplier = new CMasterSupplier(app);
        supplier.m_szSuppName = "Kumar Enterprises";
        supplier.m_szServer = "127.0.0.1";
        assertEquals(0, supplier.AddNew().nResult);
        ComponentName caller = new ComponentName(app, ActivityMainMenu.class);
        ActivityController<ActivitySuppSelect> picker = Robolectric.buildActivity(ActivitySuppSelect.class);
        // Giving the picker a calling activity makes a row click return a result instead of
        // opening the edit screen.
        shadowOf(picker.get()).setCallingActivity(caller);
        ActivitySuppSelect select = picker.setup().get();
        clickRow(select.findViewById(R.id.lstSuppliers), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The only supplier saved in this test's fresh database is expected to have code 1.
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("SUPPCODE", 0));
        assertNull(shadowOf(select).getNextStartedActivity());

        picker = Robolectric.buildActivity(ActivitySuppSelect.class);
        shadowOf(picker.get()).setCallingActivity(caller);
        select = picker.setup().get();
        // Back from the picker returns RESULT_CANCELED and starts nothing else.
        select.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
