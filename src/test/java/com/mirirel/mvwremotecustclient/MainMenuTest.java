package com.mirirel.mvwremotecustclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's rows, its extras, and the settings screen with the settings applied at start. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void tearDown() {
        // A fresh config makes the next test start from defaults, not from the values a settings
        // test stored.
        CClientApp.GetInstance().config = new CLIENT_CONFIG_PARAMS();
        CLogger.GetInstance().SetLogLevel(0);
        TimeZone.setDefault(null);
    }

    /** The launcher, for a registered shop, opens the main menu. */
    private static ActivityMainMenu start() {
        // Register, for a shop already registered, starts the main menu, which follow returns.
        return UiSteps.follow(Robolectric.buildActivity(Register.class).setup().get(), ActivityMainMenu.class);
    }

    private static void click(ActivityMainMenu menu, int position) {
        ((ListView) menu.findViewById(R.id.lstMainMenu)).performItemClick(null, position, position);
    }

    @Test
    public void rowsRouteAndQuitOrBackConfirmTheExit() {
        UiSteps.registerWithSupplier("Agrawal Medicals");
        ActivityMainMenu menu = start();
        ListView rows = menu.findViewById(R.id.lstMainMenu);
        assertEquals(3, rows.getCount());
        assertEquals("Connect Supplier Quit", rows.getItemAtPosition(0) + " " + rows.getItemAtPosition(1) + " " + rows.getItemAtPosition(2));

        // Quit asks first: the negative button keeps the menu, and Back asks the same question.
        click(menu, 2);
        UiSteps.clickDialog(menu, "QuitDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        UiSteps.clickDialog(menu, "QuitDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertTrue(menu.isFinishing());

        ActivityMainMenu again = start();
        // The Supplier row opens the supplier menu and finishes the main menu; Back from the
        // supplier menu starts the main menu again.
        click(again, 1);
        ActivitySupplierMenu supplierMenu = UiSteps.follow(again, ActivitySupplierMenu.class);
        assertTrue(again.isFinishing());
        supplierMenu.onBackPressed();
        UiSteps.follow(supplierMenu, ActivityMainMenu.class);
    }

    @Test
    public void exitExtraClosesAndAlertMessageIsShown() {
        Context app = RuntimeEnvironment.getApplication();
        // With exit set to true, the menu finishes during creation.
        ActivityMainMenu exiting = Robolectric.buildActivity(ActivityMainMenu.class, new Intent(app, ActivityMainMenu.class).putExtra("exit", "true")).setup().get();
        assertTrue(exiting.isFinishing());

        String strLost = "Connection with supplier is lost. You may try connecting again.";
        ActivityMainMenu menu = Robolectric.buildActivity(ActivityMainMenu.class, new Intent(app, ActivityMainMenu.class).putExtra("AlertMessage", strLost)).setup().get();
        // The alert is posted, so the looper must run before it can be read.
        UiSteps.idle();
        assertEquals(strLost, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(menu.isFinishing());
    }

    /** Enters a value in a setting's own dialog; returns the error the screen shows, or null when accepted. */
    private static String enter(SettingsFragment settings, int nKey, String strValue) {
        Preference pref = settings.findPreference(settings.getString(nKey));
        if (pref instanceof ListPreference) {
            // Its item click closes the dialog through a runnable posted to the dialog's window; this is that close.
            if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, strValue)) ((ListPreference) pref).setValue(strValue);
            return null;
        }
        ListView list = settings.getView().findViewById(android.R.id.list);
        // Rows are compared by identity with the preference, and clicking the matching row opens
        // its edit dialog.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == pref) list.performItemClick(null, i, i);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditTextPreference) pref).getEditText().setText(strValue);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // If no newer alert appeared, the value was accepted; otherwise the newer alert holds the
        // error.
        return shown == dialog ? null : shadowOf(shown).getMessage().toString();
    }

    @Test
    public void settingsRefuseBadValuesAndApplyGoodOnesAlsoAfterARestart() throws Exception {
        UiSteps.registerWithSupplier("Agrawal Medicals");
        ActivityMainMenu menu = start();
        shadowOf(menu).clickMenuItem(R.id.action_settings);
        UiSteps.idle();
        SettingsFragment settings = (SettingsFragment) menu.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Please enter valid input", enter(settings, R.string.pref_response_timeout, " "));
        assertEquals("Value must be greater than zero", enter(settings, R.string.pref_response_timeout, "0"));
        assertEquals("Please enter valid input", enter(settings, R.string.pref_network_error_timeout, ""));
        // The refused entries left the timeout at its default of 300000.
        assertEquals(300000, CClientApp.GetInstance().config.nTimeOut);
        // Entering 30 leaves nTimeOut at 30000, as checked further on.
        assertNull(enter(settings, R.string.pref_response_timeout, "30"));
        assertNull(enter(settings, R.string.pref_log_level, "4"));
        // A digit string far beyond the range of a long is refused as invalid input.
        assertEquals("Please enter valid input", enter(settings, R.string.pref_log_file_size, "99999999999999999999"));
        assertEquals("Please enter valid log file name", enter(settings, R.string.pref_log_file_name, " "));
        assertEquals(30000, CClientApp.GetInstance().config.nTimeOut);

        // Back closes the settings and shows the menu rows again, without asking to quit.
        menu.onBackPressed();
        UiSteps.idle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.lstMainMenu).getVisibility());
        assertNull(menu.getFragmentManager().findFragmentByTag("QuitDialogFragment"));

        // The app starts again: the stored values are in force and the log file in "logs" fills, timed in GMT+05:30.
        tearDown();
        // A default zone other than GMT+05:30 shows that the log's timestamps do not follow the
        // device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        start();
        assertEquals(30000, CClientApp.GetInstance().config.nTimeOut);
        File log = new File(CCommonFuncs.getExternalStorageDirPath(RuntimeEnvironment.getApplication(), "logs"), "MVWRemoteCust.log");
        String strLog = new String(Files.readAllBytes(log.toPath()));
        assertTrue(strLog.contains("Init successful"));
        SimpleDateFormat istFormat = new SimpleDateFormat("yyyy-MM-dd ,HH:mm:ss");
        istFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        // Cuts the log from the start of the line that holds Init successful; parse reads only the
        // leading timestamp of that text.
        String strLine = strLog.substring(strLog.lastIndexOf('\n', strLog.indexOf("Init successful")) + 1);
        // The parsed time must fall within a minute of now.
        assertEquals(System.currentTimeMillis(), istFormat.parse(strLine).getTime(), 60000);
    }
}
