/*
 * Places sale orders through the customer menu against a test server. The branch is chosen first
 * because it sets the item limit and narrows the product and salesman searches. The static helpers
 * act out what Robolectric does not run by itself: picking from an auto-complete drop-down,
 * building the quantity screen started for a result and handing its result back, and answering the
 * untagged OK alert. Saved orders are checked in the last voucher the server recorded. One test
 * cancels an order, changes the server data, and expects the draft to come back with the
 * now-invalid line removed.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The sale order with branch, salesman, schemes, item limit, and the unsaved draft kept and checked. */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Firm 1's images are emptied right after the server starts, so the menu has no banners to
        // decode.
        server = UiSteps.standIn();
        // The customer menu's banner images cannot be decoded under Robolectric's graphics here.
        server.data.Firm(1).put("images", new JSONArray());
    }

    @After
    public void tearDown() { server.stop(); }

    /** The customer menu's tile with this code, followed to the screen it starts. */
    static <T extends Activity> T tile(ActivityCustomerMenu menu, int nMenuCode, Class<T> screen) {
        // Clicks every tile whose code matches, not only the first one, then follows the activity
        // that was started.
        AbsListView tiles = menu.findViewById(R.id.lstCustomerMenu);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++)
            if (((MenuDetails) tiles.getAdapter().getItem(i)).nMenuCode == nMenuCode) tiles.performItemClick(null, i, 0);
        return UiSteps.follow(menu, screen);
    }

    /** Types into an auto-complete box and returns the labels the stand-in's matches show once they arrive. */
    static List<String> type(AutoCompleteTextView box, String text) {
        box.setText(text);
        // Matches come from the server, so the adapter stays empty until they arrive; a search
        // that matches nothing never meets this wait, which is why noMatch is separate.
        UiSteps.waitFor(() -> box.getAdapter().getCount() > 0);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) labels.add(box.getAdapter().getItem(i).toString());
        return labels;
    }

    /** Types, then picks the match whose label starts with label, as the drop-down's list does. */
    static void pick(AutoCompleteTextView box, String text, String label) {
        List<String> labels = type(box, text);
        // A plain ListView holding the box's adapter and item-click listener takes the pop-up
        // list's place, so the click runs through the same listener. Only the first label that
        // starts with label is clicked; if none does, the test fails and lists the labels seen.
        ListView dropDown = new ListView(box.getContext());
        dropDown.setAdapter((ListAdapter) box.getAdapter());
        dropDown.setOnItemClickListener(box.getOnItemClickListener());
        for (int i = 0; i < labels.size(); i++)
            if (labels.get(i).startsWith(label)) { dropDown.performItemClick(null, i, 0); return; }
        fail(label + " not in " + labels);
    }

    /** Types and waits for the stand-in's "nothing matches". */
    static void noMatch(AutoCompleteTextView box, String text) {
        // Resetting toasts first means an older toast with the same text cannot satisfy the wait.
        ShadowToast.reset();
        box.setText(text);
        UiSteps.waitFor(() -> "No matching records found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, box.getAdapter().getCount());
    }

    /** The screen `from` started for a result with this request code, built as the system would. */
    static <T extends Activity> T started(Activity from, int nRequestCode, Class<T> screen) {
        // The newest start comes first; plain starts are listed too, with request code -1.
        UiSteps.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null && shadowOf(from).peekNextStartedActivityForResult().requestCode == nRequestCode);
        // Takes the start the wait found and checks that it opens the expected screen, built from
        // the same intent so its extras arrive.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next.intent).setup().get();
    }

    /** Hands the result of a screen that finished back to the one that started it. */
    static void back(Activity from, Activity done) {
        assertTrue(done.isFinishing());
        // done.getIntent() is passed as the request intent, which Robolectric uses to find the
        // request code the screen was started with.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Waits for the OK alert (shown without a tag), answers it and returns its message. */
    static String okAlert(Activity activity) {
        // A one-element array lets the lambda store the fragment it finds; if several OK alerts
        // are present, the last one in the manager's list is used.
        COkDialogFragment[] alert = new COkDialogFragment[1];
        UiSteps.waitFor(() -> {
            for (Fragment fragment : activity.getFragmentManager().getFragments())
                if (fragment instanceof COkDialogFragment) alert[0] = (COkDialogFragment) fragment;
            return alert[0] != null;
        });
        ((AlertDialog) alert[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.idle();
        return alert[0].message;
    }

    static void text(Activity activity, int nId, String text) { ((EditText) activity.findViewById(nId)).setText(text); }

    static void save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_Save);
        UiSteps.clickDialog(screen, "SaveDialogFragment", DialogInterface.BUTTON_POSITIVE);
    }

    /** The voucher the stand-in recorded last, after checking its kind. */
    static JSONObject lastVoucher(StandInServer server, String strKind) throws Exception {
        // Only the newest voucher is looked at; its kind must match before its voucher object is
        // returned.
        List<JSONObject> vouchers = server.data.Vouchers();
        JSONObject last = vouchers.get(vouchers.size() - 1);
        assertEquals(strKind, last.getString("kind"));
        return last.getJSONObject("voucher");
    }

    static void addLine(ActivitySaleOrder order, String text, String label, String qty) {
        pick(order.txtProduct, text, label);
        // The quantity screen is expected under REQUEST_SHOW_QTY_DLG_FOR_SALE_ORDER; OK there
        // finishes it, and back passes the quantity on to the order.
        ActivityDCQty dialog = started(order, AppConstants.REQUEST_SHOW_QTY_DLG_FOR_SALE_ORDER, ActivityDCQty.class);
        text(dialog, R.id.txtQty, qty);
        dialog.findViewById(R.id.btnOk).performClick();
        back(order, dialog);
    }

    static ActivitySaleOrder atBranch(ActivitySaleOrder order, String text, String branch, int nMaxItems) {
        pick(order.txtBranch, text, branch);
        // The item limit arrives with the branch's settings after the pick, so waiting for it
        // keeps later steps from running before the branch has loaded.
        UiSteps.waitFor(() -> order.mSaleOrderFragment.nMaxSaleOrderItemsWhenBranchSelectionSupport == nMaxItems);
        return order;
    }

    /**
     * Joins name, quantity+scheme quantity and rate into one string so a whole order can be
     * compared in a single assertion.
     */
    static String line(CSaleOrderTranDetails tran) { return tran.strProdName + " " + tran.nQty + "+" + tran.nScmQty + " @" + tran.nRate; }

    @Test
    public void anOrderAtABranchIsSavedWithItsSchemesAndTheBranchNarrowsTheSearches() throws Exception {
        ActivitySaleOrder order = atBranch(tile(UiSteps.customerMenu(server), AppConstants.MENU_ORDER, ActivitySaleOrder.class), "ha", "Hadapsar", 10);
        assertEquals(Arrays.asList("Anita Deshmukh", "Rajesh Agashe"), type(order.txtSalesman, "a"));
        pick(order.txtSalesman, "ani", "Anita");
        addLine(order, "crepe", "Crepe Bandage", "3");
        addLine(order, "vita", "Vitamin C", "20");
        text(order, R.id.txtNarration, "Deliver by noon");
        // 3 bandages at 76 = 228, plus 20 at 20 = 400, gives the 628.00 gross; the second line
        // earns 2 free units, so its scheme quantity is 2.
        assertEquals("[Crepe Bandage 10cm 3.0+0.0 @76.0, Vitamin C 500mg Chewable 20.0+2.0 @20.0]", lines(order));
        assertEquals("628.00", order.lblGross.getText().toString());

        save(order);
        String strSaved = okAlert(order);
        JSONObject vch = lastVoucher(server, "orders");
        assertEquals("Sale Order No is: " + vch.getString("vchno"), strSaved);
        // The branch picked is stored as BranchId 2 and the salesman as code 3.
        assertEquals(2, vch.getInt("BranchId"));
        assertEquals(3, vch.getInt("smancode"));
        assertEquals("Deliver by noon", vch.getString("narration"));
        JSONArray vchLines = vch.getJSONArray("lines");
        assertEquals(7, vchLines.getJSONObject(0).getInt("prodcode"));
        assertEquals(2, vchLines.getJSONObject(1).getInt("scmqty"));
        assertEquals("Pending", vch.getString("status"));
        // A saved order clears both the lines and the branch, ready for the next order.
        assertEquals(0, order.prodListAdapter.getCount());
        assertEquals("", order.txtBranch.getText().toString());
    }

    static String lines(ActivitySaleOrder order) {
        List<String> list = new ArrayList<>();
        for (CSaleOrderTranDetails tran : order.mSaleOrderFragment.saleOrderTranArray) list.add(line(tran));
        return list.toString();
    }

    @Test
    public void anUnsavedOrderComesBackCheckedWithTheServerAndIsClearedOnceSaved() throws Exception {
        ActivityCustomerMenu menu = UiSteps.customerMenu(server);
        ActivitySaleOrder order = atBranch(tile(menu, AppConstants.MENU_ORDER, ActivitySaleOrder.class), "ha", "Hadapsar", 10);
        pick(order.txtSalesman, "raj", "Rajesh");
        addLine(order, "crepe", "Crepe Bandage", "3");
        text(order, R.id.txtNarration, "Call before delivery");
        addLine(order, "ors", "ORS", "50");
        shadowOf(order).clickMenuItem(R.id.action_Cancel);
        UiSteps.clickDialog(order, "CancelDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityCustomerMenu.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        // Meanwhile the supplier stops selling the bandage at Hadapsar.
        server.data.Product(server.data.Firm(1), 7).put("branches", new JSONArray().put(1));
        // A new sale order screen restores the cancelled draft and rechecks it with the server;
        // the bandage, now sold only at branch 1, is dropped with a message naming it.
        ActivitySaleOrder again = Robolectric.buildActivity(ActivitySaleOrder.class).setup().get();
        assertEquals("Unsaved sale order restored. No longer valid, so removed:\r\nCrepe Bandage 10cm", okAlert(again));
        assertEquals("[ORS Sachet 21g 50.0+5.0 @17.6]", lines(again));
        assertEquals("Hadapsar", again.txtBranch.getText().toString());
        assertEquals("Rajesh Agashe", again.txtSalesman.getText().toString());
        assertEquals("Call before delivery", ((EditText) again.findViewById(R.id.txtNarration)).getText().toString());
        // The restored branch loads its item limit again, just as a fresh pick does.
        UiSteps.waitFor(() -> again.mSaleOrderFragment.nMaxSaleOrderItemsWhenBranchSelectionSupport == 10);

        save(again);
        String strSaved = okAlert(again);
        JSONObject vch = lastVoucher(server, "orders");
        assertEquals("Sale Order No is: " + vch.getString("vchno"), strSaved);
        assertEquals(1, vch.getJSONArray("lines").length());
        assertEquals(5, vch.getJSONArray("lines").getJSONObject(0).getInt("scmqty"));
        assertEquals(4, vch.getInt("smancode"));
        // Once the order is saved, the draft is gone: a fresh screen starts with no lines.
        assertEquals(0, Robolectric.buildActivity(ActivitySaleOrder.class).setup().get().prodListAdapter.getCount());
    }

    @Test
    public void theBranchItemLimitRefusesALineMoreAndItsSearchesLeaveOtherBranchesOut() throws Exception {
        // Limits branch 1 to one line per sale order.
        server.data.Branch(server.data.Firm(1), 1).put("MAXSALEORDERITEMS", 1);
        ActivitySaleOrder order = atBranch(tile(UiSteps.customerMenu(server), AppConstants.MENU_ORDER, ActivitySaleOrder.class), "camp", "Pune Camp", 1);
        // At this branch the bandage is not offered at all, and the salesman search returns only
        // the salesmen listed below.
        noMatch(order.txtProduct, "crepe");
        assertEquals(Arrays.asList("Ramesh Kulkarni", "Suresh Patil"), type(order.txtSalesman, "e"));
        addLine(order, "para", "Paracetamol", "10");
        pick(order.txtProduct, "amox", "Amoxicillin");
        // The second product is refused with this alert, and the order keeps its single line.
        assertEquals("Maximum 1 items allowed per sale order", okAlert(order));
        assertEquals(1, order.prodListAdapter.getCount());
    }
}
