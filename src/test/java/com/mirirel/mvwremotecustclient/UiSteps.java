package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: start the screen an activity opened, and answer its dialogs. */
class UiSteps {
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Starts, as the system would, the activity that {@code from} asked for last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Taking the intent removes it from the queue, so a second call sees the next start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
        org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume on the started activity.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE or _NEGATIVE) of the dialog shown under {@code tag}. */
    static void clickDialog(Activity activity, String tag, int which) {
        // Idles first, so a dialog just committed is attached, and again after the click, so work
        // posted by its handler runs.
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        ((AlertDialog) fragment.getDialog()).getButton(which).performClick();
        idle();
    }

    static String dialogMessage(Activity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        // Only the two app dialog types are expected under a tag; any other type fails the cast.
        return fragment instanceof COkDialogFragment ? ((COkDialogFragment) fragment).message : ((CYesNoDialogFragment) fragment).message;
    }

    /** Starts the stand-in on free ports and points the app at it (stop it in the test's @After). */
    static StandInServer standIn() throws Exception {
        StandInServer server = StandInServer.start(0, 0, "stubs/standin-data.json");
        Context app = RuntimeEnvironment.getApplication();
        CClientApp.GetInstance().setApplicationContext(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_supplier_directory_address), "127.0.0.1:" + server.HttpPort()).commit();
        CClientApp.GetInstance().config.nPort = server.ErpPort();
        return server;
    }

    /** Idles the main looper until done, as the worker thread's replies arrive; fails after 20 s. */
    static void waitFor(BooleanSupplier done) {
        // The condition is checked after each idle, before the deadline test, so a condition met
        // on the last round still passes.
        long nEnd = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > nEnd) {
                AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
                // The last alert's message, when there is one, shows what the screen stopped on.
                fail("timed out waiting" + (last == null ? "" : "; last alert: " + shadowOf(last).getMessage()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes an assertion failure, since this method declares no
                // checked exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /** Registers the shop and saves a supplier at 127.0.0.1, as Register and ActivitySupplier do; returns its SUPPCODE. */
    static int registerWithSupplier(String shopName) {
        Context app = RuntimeEnvironment.getApplication();
        CClientApp.GetInstance().setApplicationContext(app);
        CMasterSystem system = new CMasterSystem(app);
        system.m_strRegiName = shopName;
        system.m_strShortAddr = "MG Road, Pune";
        system.m_strMobile = "9876543210";
        system.m_strEmail = "shop@example.com";
        assertEquals(0, system.AddNew().nResult);
        CMasterSupplier supplier = new CMasterSupplier(app);
        supplier.m_szSuppName = "Sagar Distributors";
        supplier.m_szServer = "127.0.0.1";
        assertEquals(0, supplier.AddNew().nResult);
        return (int) new CMasterSystem(app).GetLastSuppCode();
    }

    /** Main menu Connect, and the supplier picked in ActivitySuppSelect. */
    static void connect(ActivityMainMenu menu, int nSuppCode) {
        ((ListView) menu.findViewById(R.id.lstMainMenu)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(AppConstants.REQUEST_SHOW_SELECT_SUPP_DLG, pick.requestCode);
        ActivityController<ActivitySuppSelect> controller = Robolectric.buildActivity(ActivitySuppSelect.class, pick.intent);
        // A calling activity makes the picker return a result instead of opening the supplier edit
        // screen.
        shadowOf(controller.get()).setCallingActivity(menu.getComponentName());
        ActivitySuppSelect select = controller.setup().get();
        ListView suppliers = select.findViewById(R.id.lstSuppliers);
        for (int i = 0; i < suppliers.getCount(); i++) {
            Cursor row = (Cursor) suppliers.getItemAtPosition(i);
            // Only the row whose SUPPCODE matches is clicked.
            if (row.getInt(row.getColumnIndexOrThrow("SUPPCODE")) == nSuppCode) suppliers.performItemClick(null, i, i);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picker's result goes back to the menu under the original request, as the system
        // would deliver it.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** OKs the broadcast, login and credit-limit messages as they come until done. */
    static void okMessages(Activity activity, BooleanSupplier done) {
        waitFor(() -> {
            // The three dialogs may come in any order, or not at all. Each round OKs whichever are
            // showing, until the condition holds.
            for (String tag : new String[] {"broadcast_msg", "login_msg", "show_next_screen"})
                if (activity.getFragmentManager().findFragmentByTag(tag) != null) clickDialog(activity, tag, DialogInterface.BUTTON_POSITIVE);
            return done.getAsBoolean();
        });
    }

    /**
     * Registers the shop, saves a supplier, and from the main menu: Connect, pick, enrol, the stand-in
     * activates the enrolment, Connect again, first firm, messages OKed; returns the outstanding report.
     */
    static ActivityRptSaleOutstanding login(StandInServer server, String shopName) throws Exception {
        int nSuppCode = registerWithSupplier(shopName);
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class).setup().get();
        connect(menu, nSuppCode);
        // The first Connect of an unenrolled supplier asks for the enrolment request screen.
        waitFor(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult enrolIntent = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(AppConstants.REQUEST_SHOW_ENROLLMENT_REQUEST_DLG, enrolIntent.requestCode);
        ActivityEnrollmentRequest enrol = Robolectric.buildActivity(ActivityEnrollmentRequest.class, enrolIntent.intent).setup().get();
        enrol.findViewById(R.id.btnEnroll).performClick();
        waitFor(() -> enrol.getFragmentManager().findFragmentByTag("finish") != null);
        clickDialog(enrol, "finish", DialogInterface.BUTTON_POSITIVE);
        // The enrolment screen's result goes back to the menu, as the system would deliver it.
        shadowOf(menu).receiveResult(enrolIntent.intent, shadowOf(enrol).getResultCode(), shadowOf(enrol).getResultIntent());

        CMasterSupplier supplier = new CMasterSupplier(RuntimeEnvironment.getApplication());
        supplier.m_nsuppcode = nSuppCode;
        supplier.Load();
        server.data.SetActive((int) supplier.m_nUserId, true);
        connect(menu, nSuppCode);
        // The menu finishes once the login succeeds and the firm screen is started.
        waitFor(menu::isFinishing);
        ActivityFirmSelect firms = follow(menu, ActivityFirmSelect.class);
        // A single-firm server's one firm is already open: its chain runs without a pick.
        if (CClientApp.GetInstance().connectedCustomerData.bIsSupportedMultiFirmSelection)
            ((ListView) firms.findViewById(R.id.lstFirm)).performItemClick(null, 0, 0);
        okMessages(firms, firms::isFinishing);
        return follow(firms, ActivityRptSaleOutstanding.class);
    }

    /**
     * login(...) as the data file's default account, then the customer menu that closing the report opens. Its banner
     * pager decodes the fetched images: the test class needs @GraphicsMode(GraphicsMode.Mode.NATIVE).
     */
    static ActivityCustomerMenu customerMenu(StandInServer server) throws Exception {
        ActivityRptSaleOutstanding report = login(server, "Shree Ganesh Medical");
        // Back is pressed only after page 1 has loaded, so the close dialog can be answered.
        waitFor(() -> report.m_nPageNo == 1);
        report.onBackPressed();
        clickDialog(report, "CloseRptSaleOutstandingFragment", DialogInterface.BUTTON_POSITIVE);
        return follow(report, ActivityCustomerMenu.class);
    }
}
