/*
 * Shows a supplier menu as a list of three rows (Create, Alter and Quit). Each row is a
 * MenuDetails with two icons, a label and a menu code, and all rows are handed to a MenuAdapter. A
 * tap reads the row back from the adapter and dispatches on its code rather than its position, so
 * the row order can change without touching the switch. Every path starts another activity and
 * then finishes this one. Quit shares its path with the back key, which returns to the main menu.
 */
package com.mirirel.mvwremotecustclient;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class ActivitySupplierMenu extends FragmentActivity {
    private static final String TAG_TASK_FRAGMENT = "task_supplier_menu";

    ListView lstSuppMenu;
    private MenuAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_supplier_menu);

        getFragmentManager();

        ActionBar actionbar = getActionBar();
        actionbar.setTitle(R.string.AppTitle);
        actionbar.setSubtitle(R.string.AppSubTitle);

        lstSuppMenu = (ListView) findViewById(R.id.lstSupplierMenu);
        //instantiate custom adapter
        ArrayList<MenuDetails> list = new ArrayList<MenuDetails>();
        // Each row pairs its label with an AppConstants menu code, and the click handler looks
        // only at nMenuCode, so a new row needs both a code here and a matching case in the switch
        // below.
        MenuDetails rowItem = new MenuDetails();
        rowItem.nLeftImage = R.drawable.ic_create;
        rowItem.nRightImage = R.drawable.ic_arrow;
        rowItem.menu_string = "Create";
        rowItem.nMenuCode = AppConstants.MENU_CREATE_SUPPLIER;
        list.add(rowItem);

        rowItem = new MenuDetails();
        rowItem.nLeftImage = R.drawable.ic_alter;
        rowItem.nRightImage = R.drawable.ic_arrow;
        rowItem.menu_string = "Alter";
        rowItem.nMenuCode = AppConstants.MENU_ALTER_SUPPLIER;
        list.add(rowItem);

        rowItem = new MenuDetails();
        rowItem.nLeftImage = R.drawable.ic_quit;
        rowItem.nRightImage = R.drawable.ic_arrow;
        rowItem.menu_string = "Quit";
        rowItem.nMenuCode = AppConstants.MENU_QUIT;
        list.add(rowItem);

        adapter = new MenuAdapter(ActivitySupplierMenu.this, list);
        // attach adapter
        lstSuppMenu.setAdapter(adapter);
        //Click Event
        lstSuppMenu.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                        //getting values from selected ListItem
                        final MenuDetails menu = (MenuDetails) parent.getItemAtPosition(position);
                        // Codes without a case fall through to default, where the tap does
                        // nothing.
                        switch (menu.nMenuCode) {
                            case AppConstants.MENU_QUIT:
                                TakeOnBackPressedAction();
                                break;

                            case AppConstants.MENU_CREATE_SUPPLIER:
                            {
                                //
                                //  start supplier activity in Create mode
                                //
                                Intent supIntent = new Intent(ActivitySupplierMenu.this.getApplicationContext(), ActivitySupplier.class);
                                // Create mode is signalled by MASTER_ACTION_ADD under the shared
                                // action key, and the supplier code is 0 because no supplier
                                // exists yet.
                                supIntent.putExtra(AppConstants.STR_MASTER_ACTION, AppConstants.MASTER_ACTION_ADD);
                                supIntent.putExtra("SUPPCODE", 0);//supplier code
                                startActivity(supIntent);
                                // Finishing right after starting the next screen keeps this menu
                                // off the back stack, so leaving that screen does not land back
                                // here.
                                finish();
                            }
                            break;

                            case AppConstants.MENU_ALTER_SUPPLIER:
                            {
                                // Alter opens the supplier selection screen first, with no extras,
                                // rather than opening the supplier screen directly.
                                Intent intent = new Intent(ActivitySupplierMenu.this.getApplicationContext(), ActivitySuppSelect.class);
                                startActivity(intent);
                                finish();
                            }
                            break;

                            default:
                                break;
                        }
                    }

                } );
    }

    /*
         * (non-Javadoc)
         * @see android.app.Activity#onBackPressed()
         */
    @Override
    public void onBackPressed() {
        TakeOnBackPressedAction();
    }
    /**
     * Starts the main menu and finishes this activity; the back key and the Quit row both call it,
     * so they behave the same.
     */
    private void TakeOnBackPressedAction() {
        //
        //  Go back to the main menu.
        //
        Intent intent = new Intent(ActivitySupplierMenu.this.getApplicationContext(), ActivityMainMenu.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_supplier_menu, menu);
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
            // The settings item is consumed with no action, and every other item goes to the
            // framework's handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
