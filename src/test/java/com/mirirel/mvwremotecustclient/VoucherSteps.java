package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the voucher screens (DC, sale bill): the menu tile, the auto-complete picks, the quantity dialog, alerts. */
class VoucherSteps {
    /** login(...) as this shop, then the customer menu's tile with this menu code; returns the screen it opens. */
    static <T extends Activity> T openTile(StandInServer server, String shopName, int nMenuCode, Class<T> screen) throws Exception {
        server.data.Firm(1).put("images", new JSONArray());    // the menu's banner pager cannot decode images under Robolectric
        UiSteps.login(server, shopName);
        ActivityCustomerMenu menu = Robolectric.buildActivity(ActivityCustomerMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityCustomerMenu.class)).setup().get();
        AdapterView<?> tiles = menu.findViewById(R.id.lstCustomerMenu);
        for (int i = 0; i < tiles.getCount(); i++)
            if (((MenuDetails) tiles.getItemAtPosition(i)).nMenuCode == nMenuCode) tiles.performItemClick(null, i, i);
        return UiSteps.follow(menu, screen);
    }

    /** Types into an auto-complete box and picks the row that shows (toString) this text. */
    static void pick(AutoCompleteTextView box, String strTyped, String strRow) {
        box.requestFocus();
        box.setText(strTyped);
        // Filtering runs off the calling thread, so the rows appear only after a wait.
        UiSteps.waitFor(() -> box.getAdapter().getCount() > 0);
        // The drop-down needs window focus, which Robolectric's window lacks: pick the row as its click would.
        ListView list = new ListView(box.getContext());
        list.setAdapter(box.getAdapter());
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).toString().equals(strRow)) {
                // filter=false keeps the box from filtering again on the chosen text before the
                // listener runs.
                box.setText(strRow, false);
                // The temporary ListView is passed as parent so the listener's
                // getItemAtPosition(i) finds this row.
                box.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        throw new AssertionError("no row " + strRow);
    }

    /** Waits for the quantity dialog the screen opens, enters the quantity (and net rate), OKs it; returns its refusal or null. */
    static String quantity(Activity screen, String strQty, boolean bNetRate) {
        // A one-element array, because the waitFor lambda may only capture effectively final
        // locals; it hands back the dialog found inside the condition.
        ShadowActivity.IntentForResult[] qtyDialog = new ShadowActivity.IntentForResult[1];
        // This stops on either outcome, the quantity dialog started or an OK alert shown instead,
        // when the screen refuses before asking for a quantity.
        UiSteps.waitFor(() -> (qtyDialog[0] = nextQtyDialog(screen)) != null || okMessage(screen) != null);
        // With no dialog the alert is the refusal, so it is OKed and its message returned.
        if (qtyDialog[0] == null) return okAlert(screen);
        ShadowActivity.IntentForResult started = qtyDialog[0];
        ActivityDCQty dialog = Robolectric.buildActivity(ActivityDCQty.class, started.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.txtQty)).setText(strQty);
        if (bNetRate) dialog.findViewById(R.id.chkNetRate).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        // The dialog is still open after OK only when it refused the entry. Its alert text is
        // read, then it is cancelled and RESULT_CANCELED is sent so the screen is not left waiting
        // for a result.
        if (!dialog.isFinishing()) {
            String strRefusal = okMessage(dialog);
            dialog.findViewById(R.id.btnCancel).performClick();
            shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
            return strRefusal;
        }
        // The dialog was built apart from the screen, so its result code and intent are passed
        // back to the screen by hand.
        shadowOf(screen).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return null;
    }

    /** The quantity dialog started for result, skipping the app's other starts (the for-result list holds them all). */
    static ShadowActivity.IntentForResult nextQtyDialog(Activity screen) {
        ShadowActivity.IntentForResult started;
        // Each call takes the entry off the for-result list, so starts skipped here are gone for
        // later calls too.
        while ((started = shadowOf(screen).getNextStartedActivityForResult()) != null)
            if (started.requestCode == AppConstants.REQUEST_SHOW_QTY_DLG) return started;
        return null;
    }

    /** The message of the OK alert (ShowAlert) the activity shows, or null. */
    static String okMessage(Activity activity) {
        // Idling first commits a pending fragment transaction, so an alert just shown is found.
        UiSteps.idle();
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof COkDialogFragment) return ((COkDialogFragment) fragment).message;
        return null;
    }

    /** Waits for an OK alert, OKs it, returns its message. */
    static String okAlert(Activity activity) {
        UiSteps.waitFor(() -> okMessage(activity) != null);
        // The message is read before OK is clicked, because the click dismisses the alert.
        String strMessage = okMessage(activity);
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (fragment instanceof COkDialogFragment)
                ((android.app.AlertDialog) ((COkDialogFragment) fragment).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiSteps.idle();
        return strMessage;
    }

    /** Save from the options menu, confirmed; returns the alert that follows. */
    static String save(Activity screen) {
        // clickMenuItem gives false when nothing handles Save, which makes the argument null and
        // fails the assert.
        assertNotNull(shadowOf(screen).clickMenuItem(R.id.action_Save) ? screen : null);
        UiSteps.clickDialog(screen, "SaveDialogFragment", DialogInterface.BUTTON_POSITIVE);
        return okAlert(screen);
    }
}
