/*
 * Runs at start-up: it sets up the app-wide client configuration from stored preferences, then
 * either moves to the main menu or collects registration details. If a system record already
 * exists, the first onResume after a fresh create opens the main menu and finishes; otherwise it
 * asks for consent first and closes the app if consent is cancelled. After consent the user fills
 * four required fields, and on a valid Register tap the details are saved as the system record
 * before the main menu opens. Back and a positive quit dialog end the process.
 */
package com.mirirel.mvwremotecustclient;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Register extends ActivityCustomBase implements View.OnClickListener{

	//region Variables
	private final static String TAG_TASK_FRAGMENT = "task_register";
    private EditText txtShopName;
	private EditText txtShortAddr;
	private EditText txtMobile;
	private EditText txtEmail;
	Button btnRegister;
	LinearLayout layoutLinearMain;
	boolean bFirstTimeCreate;
	boolean m_bIsRecordPresentInSysDB;
	//endregion

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		FragmentManager myFragmentManager = getFragmentManager();
		// Looking the fragment up by tag reuses one already added to this FragmentManager, so a
		// recreated activity does not add a second.
		mTaskFragment = (MainActivityFragment)myFragmentManager.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (mTaskFragment == null) {
			mTaskFragment = new MainActivityFragment();
			myFragmentManager.beginTransaction().add(mTaskFragment, TAG_TASK_FRAGMENT).commit();
		}

		SetTitle();

		CCommonFuncs.getExternalStorageDir(this,"logs");
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		CClientApp.GetInstance().setApplicationContext(getApplicationContext());

		// The stored settings take effect at start, in the units SettingsFragment applies them in.
		CLIENT_CONFIG_PARAMS params = new CLIENT_CONFIG_PARAMS();
		params.nPort = CClientApp.GetInstance().config.nPort;   // no setting: the port in force is kept
		// Stored preferences are strings, so each is parsed; a missing log level falls back to "0"
		// before being mapped by GetApplicationLogLevel.
		params.nLogLevel = CLogger.GetApplicationLogLevel(Integer.parseInt(prefs.getString(getString(R.string.pref_log_level), "0")));
		// The stored size is multiplied by 1024, so the default "100" becomes 102400.
		params.nLogFileMaxSize = Long.parseLong(prefs.getString(getString(R.string.pref_log_file_size), "100")) * 1024;
		params.strLogfilePath = CCommonFuncs.getExternalStorageDirPath(this, "logs") + "/" + prefs.getString(getString(R.string.pref_log_file_name), "");
		// Timeouts are multiplied by 1000, so the default "300" becomes 300000 and the network
		// error default "10" becomes 10000.
		params.nTimeOut = (int) (Long.parseLong(prefs.getString(getString(R.string.pref_response_timeout), "300")) * 1000);
		params.nNetworkErrorTimeOut = (int) (Long.parseLong(prefs.getString(getString(R.string.pref_network_error_timeout), "10")) * 1000);
		CClientApp.GetInstance().Init(params, CCommonFuncs.getExternalStorageDirPath(this, "logs"));

		txtShopName = (EditText) findViewById(R.id.txtShopName);
		txtShortAddr = (EditText) findViewById(R.id.txtShortAddr);
		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtEmail = (EditText) findViewById(R.id.txtEmail);

		btnRegister	= (Button) findViewById(R.id.btnRegister);
		layoutLinearMain = (LinearLayout)findViewById(R.id.linearmain);

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		//region Initialize Register Information if already registered
		m_bIsRecordPresentInSysDB = false;
		CMasterSystem objSystem = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
		// When a system record is found, its saved details fill the form and the flag sends the
		// first resume to the main menu.
		if(objSystem.GetSystemRecord()) {
			txtShopName.setText(objSystem.m_strRegiName);
			txtShortAddr.setText(objSystem.m_strShortAddr);
			txtMobile.setText(objSystem.m_strMobile);
			txtEmail.setText(objSystem.m_strEmail);

			m_bIsRecordPresentInSysDB = true;
		}
		//endregion

		if(savedInstanceState == null) {
			// Only a fresh create, with no saved state, sets the flag, so a recreated activity
			// does not route again.
			bFirstTimeCreate = true;
		}else {
			bFirstTimeCreate = false;
		}

		//region Event Listeners
		btnRegister.setOnClickListener(this);
		//endregion

		CreateProgressBar();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared before routing so that later resumes, such as returning from the
		// consent screen, do not start it again.
		if(bFirstTimeCreate) {
			bFirstTimeCreate = false;

			if(m_bIsRecordPresentInSysDB) {
				Intent intent = new Intent(this, ActivityMainMenu.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this, ActivityConsent.class);
				// The consent screen's result comes back in onActivityResult under
				// REQUEST_CONSENT.
				startActivityForResult(intent, AppConstants.REQUEST_CONSENT);
			}
		}

		HandleResume();
	}

	/**
	 * Overrides method of Activity to handle the results came from a child activity.
	 * @param requestCode is request code of the activity whose result is being returned.
	 * @param resultCode is the result code received from the child activity.
	 * @param data is the Intent received from the child activity.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the consent request is handled; a result code other than OK or CANCELED does
		// nothing.
		if(requestCode == AppConstants.REQUEST_CONSENT){
			if(resultCode == Activity.RESULT_OK){
				txtShopName.requestFocus();
			}else if(resultCode == Activity.RESULT_CANCELED){
				finish();
				// Cancelling consent finishes the activity and also ends the whole process.
				System.exit(0);
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();

		HandlePause();
	}

	/**
	 * Fields are checked from the last one to the first, so every empty field gets an error and
	 * focus ends on the earliest empty one in the order shop name, address, mobile, email.
	 */
	private boolean IsValidInputs()
	{
		boolean bValidInput = true;

		String strText;

		strText = txtEmail.getText().toString().trim();
		// Each value is trimmed first, so a field holding only spaces counts as empty.
		if(strText.matches(""))
		{
			txtEmail.setError("Input is required");
			txtEmail.requestFocus();

			bValidInput = false;
		}

		strText = txtMobile.getText().toString().trim();
		if(strText.matches(""))
		{
			txtMobile.setError("Input is required");
			txtMobile.requestFocus();

			bValidInput = false;
		}

		strText = txtShortAddr.getText().toString().trim();
		if(strText.matches(""))
		{
			txtShortAddr.setError("Input is required");
			txtShortAddr.requestFocus();

			bValidInput = false;
		}

		strText = txtShopName.getText().toString().trim();
		if(strText.matches(""))
		{
			txtShopName.setError("Input is required");
			txtShopName.requestFocus();

			bValidInput = false;
		}

		return bValidInput;
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		if(nId == R.id.btnRegister){
			if(IsValidInputs()){
				// Registration runs only when all four fields pass.
				RegisterWithAllied();
			}
		}
	}

	private void RegisterWithAllied(){
		// Stores the registration details in the local system record, then opens the main menu.
		CMasterSystem obj = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
		// trimRight removes only trailing whitespace, so leading spaces entered by the user are
		// stored.
		obj.m_strRegiName     = CCommonFuncs.trimRight(txtShopName.getText().toString());
		obj.m_strShortAddr    = CCommonFuncs.trimRight(txtShortAddr.getText().toString());
		obj.m_strMobile       = CCommonFuncs.trimRight(txtMobile.getText().toString());
		obj.m_strEmail        = CCommonFuncs.trimRight(txtEmail.getText().toString());

		CResult result = obj.AddNew();
		// On failure an alert shows the error text and the activity stays open with the entered
		// details.
		if (result.nResult != 0) {
			ShowAlert("Error", result.strErrorMessage, null);
			return;
		}

		Intent intent = new Intent(this, ActivityMainMenu.class);
		startActivity(intent);
		finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		TakeOnBackPressedAction();
	}

	@Override
	protected void TakeOnBackPressedAction() {
		// The dialog tag given here is the one onDialogPositiveClick matches to quit.
		ShowYesNoDialog("Confirm !!", "Do you want to exit Application?","QuitDialogFragment");
	}

	public void onDialogPositiveClick(DialogFragment dialog) {
		// The tag is compared ignoring case; a positive click on a dialog with any other tag does
		// nothing.
		if(dialog.getTag().equalsIgnoreCase("QuitDialogFragment")){
			finish();
			System.exit(0);
		}
	}

}
