/*
 * Shows the preference screen defined in R.xml.preferences and checks edits to log level, log file
 * size, log file name, response timeout and network error timeout, applying each accepted value
 * right away to CLogger or the app config. A change listener that rejects a value shows an alert
 * and returns false, so the stored preference stays unchanged. Summaries for every leaf preference
 * are filled when the screen is created and refreshed through a SharedPreferences listener, which
 * is registered in onResume and removed in onPause. The version entry's text is built from the
 * installed package's version name.
 */
package com.mirirel.mvwremotecustclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * Looked up in onCreate by keys held as string resources; the listeners and updatePrefSummary
     * use them afterwards.
     */
    ListPreference lstLogLevel;
    EditTextPreference txtLogfileSize;
    EditTextPreference txtLogFileName;
    EditTextPreference txtResponseTimeout;
    EditTextPreference txtNetworkErrorTimeout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        
        lstLogLevel = (ListPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_log_level));
        txtLogFileName = (EditTextPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_log_file_name));
        txtLogfileSize = (EditTextPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_log_file_size));
        txtResponseTimeout = (EditTextPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_response_timeout));
        txtNetworkErrorTimeout = (EditTextPreference) getPreferenceScreen().findPreference(getResources().getString(R.string.pref_network_error_timeout));

        // The chosen entry value is parsed as an int: 0 disables the log file name and size
        // entries, and any other value enables them, before the level is mapped through
        // CLogger.GetApplicationLogLevel.
        lstLogLevel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String strLogLevel;
                int nLogLevel;
                
                strLogLevel = newValue.toString();
                nLogLevel = Integer.parseInt(strLogLevel);
                
                if (nLogLevel == 0) {
                    txtLogFileName.setEnabled(false);
                    txtLogfileSize.setEnabled(false);
                } else {
                    txtLogFileName.setEnabled(true);
                    txtLogfileSize.setEnabled(true);
                }
                
                CLogger.GetInstance().SetLogLevel(CLogger.GetApplicationLogLevel(nLogLevel));
                
                // Returning true lets the new value be saved.
                return true;
            }
        });
        
        // The size is entered in kilobytes; Long.parseLong does not trim, so " 512" with spaces is
        // rejected while "512" becomes 524288 bytes.
        txtLogfileSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String strLogFileSize;
                long nLogFileSize;
                
                strLogFileSize = newValue.toString();
                // Blank input, and text that is not a number or too long for one, is rejected here.
                if (strLogFileSize.trim().equals("")){
                    CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getFragmentManager());
                    return false;
                }
                try {
                    nLogFileSize = Long.parseLong(strLogFileSize);
                } catch (NumberFormatException e) {
                    CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getFragmentManager());
                    return false;
                }
                // Zero and negative sizes are rejected.
                if (nLogFileSize <= 0){
                    CCommonFuncs.ShowAlert("Error", "Value must be greater than zero", null, getFragmentManager());
                    return false;
                }
                CLogger.GetInstance().SetLogFileMaxSize(nLogFileSize * 1024);
                return true;
            }
        });
        
        txtLogFileName.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String strLogFileName;
                
                // Trimming affects only the path given to CLogger; on acceptance the preference
                // stores the value as entered.
                strLogFileName = newValue.toString().trim();
                if (strLogFileName.equals("")){
                    CCommonFuncs.ShowAlert("Error", "Please enter valid log file name", null, getFragmentManager());
                    return false;
                }
                
                // The full path is the external "logs" directory plus "/" plus the name, and the
                // edit is rejected if CLogger cannot use it.
                if (!CLogger.GetInstance().SetLogFilePath("MVWRemoteCustConnect", CCommonFuncs.getExternalStorageDirPath(getActivity(), "logs") + "/" + strLogFileName)) {
                    CCommonFuncs.ShowAlert("Error", "Could not set log file path", null, getFragmentManager());
                    return false;
                }
                
                return true;
            }
        });
        
        txtResponseTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String strResponseTimeout;
                long nResponseTimeout;
                
                strResponseTimeout = newValue.toString();
                // A blank value is rejected before parsing, and text that is not a whole number is
                // rejected by the catch below.
                if (strResponseTimeout.trim().equals("")) {
                    CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getFragmentManager());
                    return false;
                }
                try {
                    nResponseTimeout = Long.parseLong(strResponseTimeout);
                } catch (NumberFormatException e) {
                    CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getFragmentManager());
                    return false;
                }
                // Response timeout must be at least 1 second.
                if (nResponseTimeout <= 0) {
                    CCommonFuncs.ShowAlert("Error", "Value must be greater than zero", null, getFragmentManager());
                    return false;
                }
                // Seconds are converted to milliseconds, e.g. 30 becomes 30000.
                CClientApp.GetInstance().config.nTimeOut = (int) (nResponseTimeout * 1000);
                return true;
            }
        });
        
        txtNetworkErrorTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String strNetErrorTimeout;
                long nNetErrorTimeout;
                
                strNetErrorTimeout = newValue.toString();
                if (strNetErrorTimeout.trim().equals("")) {
                    CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getFragmentManager());
                    return false;
                }
                
                try {
                    nNetErrorTimeout = Long.parseLong(strNetErrorTimeout);
                } catch (NumberFormatException e) {
                    CCommonFuncs.ShowAlert("Error", "Please enter valid input", null, getFragmentManager());
                    return false;
                }
                // Unlike the response timeout, zero is accepted here and only negative values are
                // rejected.
                if (nNetErrorTimeout < 0) {
                    CCommonFuncs.ShowAlert("Error", "cannot be negative", null, getFragmentManager());
                    return false;
                }
                // Also converted from seconds to milliseconds, e.g. 5 becomes 5000.
                CClientApp.GetInstance().config.nNetworkErrorTimeOut = (int) (nNetErrorTimeout * 1000);
                return true;
            }
        });

        // The version string is read from the installed package; any failure, such as a missing
        // package entry, is logged and the rest of the screen still loads.
        try {
            Context context = CClientApp.GetInstance().appContext;
            EditTextPreference version = (EditTextPreference)findPreference(this.getResources().getString(R.string.pref_version));
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String strVersion = info.versionName;
            version.setText(this.getString(R.string.pref_version_title) + ": " + strVersion);
        } catch (Exception ex){
            CLogger.LogError("MVWRemoteCustConnect", "", ex.toString());
        }
        
        // Runs after the version text is set so that its summary shows the new text.
        initSummary(getPreferenceScreen());
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Summary updates are received only while the fragment is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    /**
     * Walks groups recursively; only leaf preferences get a summary, groups keep their own.
     */
    private void initSummary(Preference p) {
        if (p instanceof PreferenceGroup) {
            PreferenceGroup pGrp = (PreferenceGroup) p;
            for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
                initSummary(pGrp.getPreference(i));
            }
        } else {
            updatePrefSummary(p);
        }
    }

    private void updatePrefSummary(Preference p) {
        // A list preference's summary is its displayed entry; when the log level entry reads
        // "Disabled" the file size and name entries are disabled, while enabling them is left to
        // the log level change listener.
        if (p instanceof ListPreference) {
            ListPreference listPref = (ListPreference) p;
            p.setSummary(listPref.getEntry());
            if (p.getTitle().toString().contains(getResources().getString(R.string.pref_log_level_title))) {
                if (listPref.getSummary().equals("Disabled")) {
                    txtLogfileSize.setEnabled(false);
                    txtLogFileName.setEnabled(false);
                }
            }
        }
        
        if (p instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) p;
            // A blank text preference shows "Set " followed by its title.
            if (editTextPref.getText().trim().equals("")) {
                p.setSummary("Set " + p.getTitle().toString());
            } else {
                // Titles are matched by substring in this order, and the first match decides the
                // format: "assword" titles are masked, size gets " KB", file name gets the logs
                // directory path on later lines, and both timeouts get " Seconds".
                if (p.getTitle().toString().contains("assword")){
                    p.setSummary("******");
                } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_log_file_size_title))) {
                    p.setSummary(editTextPref.getText() + " KB");
                } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_log_file_name_title))) {
                    p.setSummary(editTextPref.getText() + "\r\n\r\nPath: " + CCommonFuncs.getExternalStorageDirPath(getActivity(), "logs"));
                } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_response_timeout_title))) {
                    p.setSummary(editTextPref.getText() + " Seconds");
                } else if (p.getTitle().toString().contains(getResources().getString(R.string.pref_network_error_timeout_title))) {
                    p.setSummary(editTextPref.getText() + " Seconds");
                } else {
                    p.setSummary(editTextPref.getText());
                }
            }
        }
        
        if (p instanceof MultiSelectListPreference) {
            // Shows the set of selected values in Set.toString form, e.g. "[a, b]".
            p.setSummary(((MultiSelectListPreference) p).getValues().toString());
        }
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called after a value is saved, so the summary reflects the stored value.
        updatePrefSummary(findPreference(key));
    }
}
