/*
 * Builds the customer's main menu after a supplier connection. It shows only the entries allowed
 * by the flags in CClientApp's connected customer data, with Disconnect and Quit always added
 * last. Taps open the order, billing, DC or CN Proforma screens after version, credit and
 * tran-type checks, or send a report type through ActivityReportInputs, whose result returns in
 * onActivityResult. Network requests go out through the retained MainActivityFragment's messenger,
 * and onHandleMessage routes each reply by message kind and request code. When banners are
 * supported, a Timer posts page rotations for two ViewPagers to the UI thread. A downloaded
 * columnar sale report is decoded into a private file, offered through a share chooser, and
 * deleted when the chooser returns.
 */
package com.mirirel.mvwremotecustclient;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Holds the menu state, banner rotation state and the path of the last shared report file, all
 * used from the UI thread.
 */
public class ActivityCustomerMenu extends ActivityCustomBase {

    /**
     * Tag under which the retained worker fragment is registered. onCreate looks it up by this
     * tag, so a recreated activity reuses the existing fragment and its messenger instead of
     * adding a second one.
     */
    private static final String TAG_TASK_FRAGMENT = "task_customer_menu";

    /**
     * Used to reset the connected supplier's enrollment data locally after unregistering.
     */
    DatabaseHelper dbHelper;

    GridView        lstCustomerMenu;
    private ReportMenuAdapter adapter;

    /**
     * Message passed in through the launching Intent. It is shown once after a successful login
     * reply and then set to an empty string, so it is not shown again.
     */
    private String      m_strAlertMessage;

    /**
     * Read from the Intent only when the worker fragment is newly created, so a configuration
     * change leaves it false and does not resend the login. onResume consumes it.
     */
    private boolean     m_bLoginCustomer = false;
    /**
     * One indicator per banner image. SetBannerImagesAdapter sizes the array and onPageSelected
     * repaints it, so only the dot at the current position looks active.
     */
    private ImageView[] sliderDots;
    /**
     * Page counts taken from the pager adapters. The rotation Runnable wraps its page index back
     * to zero when it reaches them; each stays zero when its pager has no items.
     */
    private int         imagesCount;
    private int         notesCount;
    /**
     * Found by id either in the banner setup methods or in the unsupported branch of onCreate, so
     * both pagers are set whenever the rotation Runnable runs.
     */
    ViewPager viewPagerImage;
    ViewPager viewPagerNote;
    /**
     * Created only when banners are supported and at least one image or note exists. Otherwise it
     * stays null, which onDestroy and the Quit path check before cancelling.
     */
    Timer     timer;
    /**
     * Next page index the rotation will show. It is used and then incremented, so with 3 images
     * the sequence is 0, 1, 2, then it is reset to 0 on the following tick.
     */
    int       currentImagePage = 0;
    int       currentNotePage  = 0;
    final long DELAY_MS  = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 5000; // time in milliseconds between successive task executions.

    /**
     * Report file written by createColumnarSaleExcelFile and read by shareFile. It is deleted when
     * the share chooser returns to onActivityResult.
     */
    File internalFile;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_activity_customer_menu );

        // Look up the worker fragment by tag first. A retained instance survives configuration
        // changes and carries the messenger used by every request here.
        FragmentManager fm = getFragmentManager();
        mTaskFragment = (MainActivityFragment) fm.findFragmentByTag( TAG_TASK_FRAGMENT );

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if( mTaskFragment == null ){
            mTaskFragment = new MainActivityFragment();
            // The fragment has no UI and is only added, under TAG_TASK_FRAGMENT, so the next
            // onCreate can find it.
            fm.beginTransaction().add( mTaskFragment, TAG_TASK_FRAGMENT ).commit();
            Intent intent = getIntent();

            if(intent.hasExtra( "LoginCustomer" )) {
                m_bLoginCustomer = intent.getBooleanExtra("LoginCustomer", false);
            }

            if(intent.hasExtra( "AlertMessage" )){
                m_strAlertMessage = intent.getStringExtra( "AlertMessage");
            }
        }

        dbHelper = new DatabaseHelper(this);

        SetTitle();

        lstCustomerMenu = findViewById( R.id.lstCustomerMenu );

        // Entries are appended in display order. Each optional entry depends on one permission
        // flag, so the grid holds between two and twelve items.
        ArrayList<MenuDetails> arrayList = new ArrayList<>();

        if(CClientApp.GetInstance().connectedCustomerData.bAllowOrder){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_voucher;
            menu.menu_string = "Order";
            menu.nMenuCode = AppConstants.MENU_ORDER;
            arrayList.add( menu );
        }

        if(CClientApp.GetInstance().connectedCustomerData.bAllowBilling){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_voucher;
            menu.menu_string = "Billing";
            menu.nMenuCode = AppConstants.MENU_BILLING;
            arrayList.add( menu );
        }

        if(CClientApp.GetInstance().connectedCustomerData.bAllowDC){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_voucher;
            menu.menu_string = "DC";
            menu.nMenuCode = AppConstants.MENU_DC;
            arrayList.add( menu );
        }
        if(CClientApp.GetInstance().connectedCustomerData.bAllowVchCNProformaCreate){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_voucher;
            menu.menu_string = "CN Proforma";
            menu.nMenuCode = AppConstants.MENU_VCH_CN_PROFORMA_CREATE;
            arrayList.add( menu );
        }

        if(CClientApp.GetInstance().connectedCustomerData.bAllowRptPendingCN){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_pending_menu;
            // Report entries take their label from the shared report-name table, indexed by report
            // type, with surrounding whitespace trimmed.
            menu.menu_string = AppConstants.strReportNames[AppConstants.REPORT_TYPE_PENDING_CN].trim();
            menu.nMenuCode = AppConstants.MENU_RPT_PENDING_CN;
            arrayList.add( menu );
        }
        if(CClientApp.GetInstance().connectedCustomerData.bAllowRptOwnLedger){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_report;
            menu.menu_string = AppConstants.strReportNames[AppConstants.REPORT_TYPE_OWN_LEDGER].trim();
            menu.nMenuCode = AppConstants.MENU_RPT_OWN_LEDGER;
            arrayList.add( menu );
        }
        if(CClientApp.GetInstance().connectedCustomerData.bAllowRptOrderStatus){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_report;
            menu.menu_string = AppConstants.strReportNames[AppConstants.REPORT_TYPE_ORDER_STATUS].trim();
            menu.nMenuCode = AppConstants.MENU_RPT_ORDER_STATUS;
            arrayList.add( menu );
        }
        if(CClientApp.GetInstance().connectedCustomerData.bAllowRptBouncedSale){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_report;
            menu.menu_string = AppConstants.strReportNames[AppConstants.REPORT_TYPE_BOUNCED_SALE].trim();
            menu.nMenuCode = AppConstants.MENU_RPT_BOUNCED_SALE;
            arrayList.add( menu );
        }

        if(CClientApp.GetInstance().connectedCustomerData.bAllowRptColumnarSale){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_excel;
            menu.menu_string = AppConstants.strReportNames[AppConstants.REPORT_TYPE_COLUMNAR_SALE].trim();
            // This entry carries a share menu code, but a tap still goes through the report inputs
            // page with the columnar sale report type.
            menu.nMenuCode = AppConstants.MENU_SHARE_RPT_SALE_COLUMNAR_IN_EXCEL;
            arrayList.add( menu );
        }

        if(CClientApp.GetInstance().connectedCustomerData.bAllowRptSaleRegister){
            MenuDetails menu = new MenuDetails();
            menu.nLeftImage = R.drawable.ic_share_bill;
            menu.menu_string = AppConstants.strReportNames[AppConstants.REPORT_TYPE_SALE_REGISTER].trim();
            // The sale register entry uses the download-and-email code, which the click handler
            // maps back to REPORT_TYPE_SALE_REGISTER.
            menu.nMenuCode = AppConstants.MENU_DOWNLOAD_AND_EMAIL_SALE_BILLS;
            arrayList.add( menu );
        }
        // Disconnect and Quit are added unconditionally, so they are always the last two items,
        // and the grid is never empty.
        MenuDetails menu = new MenuDetails();
        menu.nLeftImage = R.drawable.ic_disconnect;
        menu.menu_string = "Disconnect";
        menu.nMenuCode = AppConstants.MENU_DISCONNECT;
        arrayList.add( menu );


        menu = new MenuDetails();
        menu.nLeftImage = R.drawable.ic_quit_menu;
        menu.menu_string = "Quit";
        menu.nMenuCode = AppConstants.MENU_QUIT;
        arrayList.add( menu );


        adapter = new ReportMenuAdapter( ActivityCustomerMenu.this, arrayList);
        lstCustomerMenu.setAdapter( adapter );

        lstCustomerMenu.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long id )
            {
                // The adapter returns the MenuDetails objects built above, so the menu code set
                // there decides the action. Codes not listed in the switch do nothing.
                MenuDetails menuDetails = (MenuDetails) adapterView.getItemAtPosition( i );

                switch( menuDetails.nMenuCode ){


                    case AppConstants.MENU_DISCONNECT:
                        // Disconnect only asks for confirmation here; the request itself is sent
                        // from onDialogPositiveClick.
                        TakeOnBackPressedAction();
                        break;

                    case AppConstants.MENU_RPT_PENDING_CN:
                        ShowReportInputsPage( AppConstants.REPORT_TYPE_PENDING_CN );
                        break;

                    case AppConstants.MENU_RPT_OWN_LEDGER:
                        ShowReportInputsPage( AppConstants.REPORT_TYPE_OWN_LEDGER );
                        break;
                    case AppConstants.MENU_RPT_ORDER_STATUS:
                        ShowReportInputsPage( AppConstants.REPORT_TYPE_ORDER_STATUS );
                        break;
                    case AppConstants.MENU_RPT_BOUNCED_SALE:
                        ShowReportInputsPage( AppConstants.REPORT_TYPE_BOUNCED_SALE );
                        break;
                    case AppConstants.MENU_SHARE_RPT_SALE_COLUMNAR_IN_EXCEL:
                        ShowReportInputsPage( AppConstants.REPORT_TYPE_COLUMNAR_SALE );
                        break;
                    case AppConstants.MENU_DOWNLOAD_AND_EMAIL_SALE_BILLS:
                        ShowReportInputsPage( AppConstants.REPORT_TYPE_SALE_REGISTER );
                        break;
                    case AppConstants.MENU_ORDER:
                        Intent intent = new Intent( getApplicationContext(), ActivitySaleOrder.class );
                        startActivity( intent );
                        // finish() removes this menu from the back stack once the voucher screen
                        // starts.
                        finish();
                        break;
                    case AppConstants.MENU_BILLING:
                            // Billing needs three checks in order: server version at or above the
                            // tran-type-check minimum, credit not exceeded, and a party tran type
                            // other than challan. Each failure shows its own alert and stays on
                            // the menu.
                            if(CClientApp.nServerVersion >= AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK) {
                                if (!CClientApp.GetInstance().connectedCustomerData.bCreditLimitExceeded) {
                                    // The double cast unboxes nTranType as an int and narrows it
                                    // to a byte before it is compared with the tran type constant.
                                    if(AppConstants.TRAN_TYPE_CHALLAN == (byte) (int) CClientApp.GetInstance().commonConfig.nTranType){
                                        ShowAlert( "Error", "Party tran type not allowed for Sale Bill", null );
                                    }else {
                                        Intent intentSaleBill = new Intent(getApplicationContext(), ActivitySaleBill.class);
                                        startActivity(intentSaleBill);
                                        finish();
                                    }
                                } else {
                                    ShowAlert( "Error", "Credit Period/Limit Exceeded, Billing Not Allowed.", null );
                                }
                            }else{
                                CLogger.LogError("MVWRemoteCustConnect", "onItemClick", "To use this feature, minimum server version required is: %d\r\n", AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK);
                                ShowAlert( "Error", "To use this feature, minimum server version required is: "+AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK, null );
                            }
                        break;
                    case AppConstants.MENU_DC:
                        // DC uses the same version and credit gates as billing, but it blocks a
                        // different set of tran types.
                        if(CClientApp.nServerVersion >= AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK) {
                            if (!CClientApp.GetInstance().connectedCustomerData.bCreditLimitExceeded) {
                                // Starts false and is set only for the three blocked types. Any
                                // other value, challan included, opens the DC screen.
                                Boolean bTranTypeNotAllowed = Boolean.FALSE;
                                byte byteParty_tran_type = (byte) (int) CClientApp.GetInstance().commonConfig.nTranType;

                                // tran types 1, 2 and 3 are not allowed in DC
                                if(byteParty_tran_type == AppConstants.TRAN_TYPE_CASH ||
                                        byteParty_tran_type == AppConstants.TRAN_TYPE_CASH_CREDIT ||
                                        byteParty_tran_type == AppConstants.TRAN_TYPE_CREDIT ){
                                    bTranTypeNotAllowed = Boolean.TRUE;
                                }

                                if(bTranTypeNotAllowed){
                                    ShowAlert( "Error", "Party tran type not allowed in DC", null );
                                }else {
                                    Intent intentDC = new Intent(getApplicationContext(), ActivityDC.class);
                                    startActivity(intentDC);
                                    finish();
                                }
                            } else {
                                ShowAlert( "Error", "Credit Period/Limit Exceeded, DC Not Allowed", null );
                            }
                        }else{
                            CLogger.LogError("MVWRemoteCustConnect", "onItemClick", "To use this feature, minimum server version required is: %d\r\n", AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK);
                            ShowAlert( "Error", "To use this feature, minimum server version required is: "+AppConstants.MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK, null );
                        }
                        break;

                    case AppConstants.MENU_QUIT:
                        // The exit itself runs in onDialogPositiveClick under the
                        // QuitDialogFragment tag.
                        ShowYesNoDialog( "Confirm !!", "Do you want to exit Application?", "QuitDialogFragment" );
                        break;
                    case AppConstants.MENU_VCH_CN_PROFORMA_CREATE:
                        // CN Proforma shares its support flag with the banners and the bounced
                        // sale report. When it is unsupported, the alert joins major and minor, so
                        // 5 and 2 appear as 5.2.
                        if(CClientApp.GetInstance().connectedCustomerData.bIsSupportedBannerRptBouncedSaleVchCNProforma){
                            Intent intentCNProforma = new Intent( getApplicationContext(), ActivityVchCNProforma.class );
                            startActivity( intentCNProforma );
                            finish();
                        }else{
                            CLogger.LogError("MVWRemoteCustConnect", "onItemClick", "To use this feature, minimum required MVWP version is: %d.%d\r\n ",
                                    CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma,
                                    CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerBannerRptBouncedSaleVchCNProforma);

                            ShowAlert( "Error", "To use this feature, minimum required MVWP version is: "+ CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma
                                    +"."+ CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerBannerRptBouncedSaleVchCNProforma, null );
                        }
                }
            }
        });

        // When banners are unsupported, the setup methods that would hide empty pagers are
        // skipped, so both pagers are looked up and hidden in the else branch.
        if(CClientApp.GetInstance().connectedCustomerData.bIsSupportedBannerRptBouncedSaleVchCNProforma){

            SetBannerImagesAdapter();
            SetBannerNotesAdapter();

            // The timer starts if either count is positive. A pager with zero items has already
            // been hidden by its setup method, but it still receives setCurrentItem calls on each
            // tick.
            if( CClientApp.GetInstance().connectedCustomerData.nImagesCount > 0 || CClientApp.GetInstance().connectedCustomerData.nNotesCount > 0 ) {
                /*After setting the adapter use the timer */

                final Handler handler = new Handler();
                // Runs on the UI thread through handler. For each pager it wraps the index to zero
                // when it reaches the adapter count, shows that page, then advances the index.
                final Runnable Update = new Runnable() {
                    public void run() {
                        if( currentImagePage == imagesCount ) {
                            currentImagePage = 0;
                        }
                        // Images slide with animation, while notes switch without it.
                        viewPagerImage.setCurrentItem( currentImagePage++, true );

                        if( currentNotePage == notesCount ) {
                            currentNotePage = 0;
                        }
                        viewPagerNote.setCurrentItem( currentNotePage++, false );

                    }
                };

                // The first tick fires after DELAY_MS (500 ms), and later ticks every PERIOD_MS
                // (5000 ms). The timer is cancelled on the Quit path and when the activity is destroyed.
                timer = new Timer(); // This will create a new Thread
                // The timer thread only posts to handler. handler was created here on the main
                // thread, so the ViewPager changes run on the thread that owns the views.
                timer.schedule( new TimerTask() { // task to be scheduled
                    @Override
                    public void run() {
                        handler.post( Update );
                    }
                }, DELAY_MS, PERIOD_MS );
            }
        }else{
            viewPagerImage = findViewById( R.id.viewPagerImage );
            viewPagerImage.setVisibility( View.GONE );

            viewPagerNote = findViewById( R.id.viewPagerNote );
            viewPagerNote.setVisibility( View.GONE );
        }

        CreateProgressBar();
    }

    /**
     * Sends the login for the supplier's stored user id. A nonzero result means the request was
     * not queued, so the connection is torn down and an alert is shown. Otherwise the progress
     * indicator stays up until onHandleMessage hides it when the reply arrives.
     */
    void SubmitLoginCustomer()
    {
        CResult result = CClientApp.GetInstance().submitLoginCustomer(CClientApp.GetInstance().masterSupplier.m_nUserId, mTaskFragment.messenger);
        if(result.nResult != 0){
            CLogger.LogError( "MVWRemoteCustConnect", "SubmitLoginCustomer", "failed to submit login request\r\n" );
            // SubmitDisconnect shows its own progress when the request is queued, and the alert
            // below then appears along with it.
            SubmitDisconnect();
            ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
            return;
        }
        ShowProgress();
    }

    /**
     * Checks the login reply in stages: the transport result in the bundle, then the JSON status,
     * then the pending alert message. Every failure, including a parse exception caught below,
     * disconnects and shows an alert. The disconnect reply later moves the user to
     * ActivityMainMenu.
     */
    private void OnLoginCustomerResponse(Message msg){
        CResult result = new CResult();
        Bundle data = msg.getData();
        String response_string;
        JSONObject json_response = null;

        try {
            CMLCommon.ParseResult( data, result );

            if( result.nResult == 0 ) {
                response_string = CMLCommon.GetJSONResponseString( data );

                json_response = new JSONObject( response_string );

                if(!CMLCommon.IsStatusSuccess( json_response, result)){
                    CLogger.LogError( "MVWRemoteCustConnect", "OnLoginCustomerResponse", " while logging in\r\n" );
                    SubmitDisconnect();
                    ShowAlert("Error", "Access denied. " + result.strErrorMessage, null);
                    return;
                }

                // The pending message appears only after a successful login, and it is emptied so
                // that another login reply does not show it again.
                if (m_strAlertMessage != null && !m_strAlertMessage.isEmpty()) {
                    ShowAlert("Message", m_strAlertMessage, null);
                    m_strAlertMessage = "";
                }
            } else {
                CLogger.LogError( "MVWRemoteCustConnect", "OnLoginCustomerResponse", " while logging in\r\n" );
                SubmitDisconnect();
                ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
            }
        }
        catch(Exception e){
            CLogger.LogError("MVWRemoteCustConnect", "OnLoginCustomerResponse", "Exception occurred. %s\r\n", e.getMessage());
            SubmitDisconnect();
            ShowAlert( "Error", e.getMessage() + " while logging in.", null );
        }
    }

    /**
     * Fills the image pager from the connected customer's URI list and adds one dot per page to
     * the SliderDots panel, with 8-pixel left and right margins.
     */
    void SetBannerImagesAdapter(){

        LinearLayout sliderDotspanel = findViewById( R.id.SliderDots );
        viewPagerImage = findViewById( R.id.viewPagerImage );

        // With no images the pager is hidden and no dots are built, so sliderDots stays unset and
        // imagesCount keeps its earlier value.
        if(CClientApp.GetInstance().connectedCustomerData.nImagesCount == 0){
            viewPagerImage.setVisibility( View.GONE );
            return;
        }

        PagerAdapter customImageAdapter = new CCustomImageAdapter(this, CClientApp.GetInstance().connectedCustomerData.arrURIs);
        viewPagerImage.setAdapter( customImageAdapter );

        // The count comes from the adapter, the same source that bounds the ViewPager's positions,
        // so every position passed to onPageSelected has a dot.
        imagesCount = customImageAdapter.getCount();

        sliderDots = new ImageView[imagesCount];

        for( int i = 0; i < imagesCount; i++ ) {
            sliderDots[i] = new ImageView( this );
            sliderDots[i].setImageDrawable( ContextCompat.getDrawable( getApplicationContext(), R.drawable.non_active_dot ) );

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
            params.setMargins( 8, 0, 8, 0 );
            sliderDotspanel.addView( sliderDots[i], params );
        }

        //set default image
        sliderDots[0].setImageDrawable( ContextCompat.getDrawable( getApplicationContext(), R.drawable.active_dot ) );

        // On each page selection every dot is reset to inactive and only the selected one is
        // marked, whether the change came from a swipe or from the timer.
        viewPagerImage.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {
                for( int i = 0; i < imagesCount; i++ ) {
                    sliderDots[i].setImageDrawable( ContextCompat.getDrawable( getApplicationContext(), R.drawable.non_active_dot ) );
                }
                sliderDots[position].setImageDrawable( ContextCompat.getDrawable( getApplicationContext(), R.drawable.active_dot ) );
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        } );
    }
    /**
     * Same pattern for text notes, without indicator dots. A zero count hides the pager and leaves
     * notesCount unchanged.
     */
    void SetBannerNotesAdapter(){

        viewPagerNote = findViewById( R.id.viewPagerNote );

        if(CClientApp.GetInstance().connectedCustomerData.nNotesCount == 0){
            viewPagerNote.setVisibility( View.GONE );
            return;
        }

        PagerAdapter customPagerAdapter = new CCustomNoteAdapter(this, CClientApp.GetInstance().connectedCustomerData.arrNotes);
        viewPagerNote.setAdapter( customPagerAdapter );
        notesCount = customPagerAdapter.getCount();

    }

    /**
     * Works out which support flag and minimum version govern the report type, then either opens
     * ActivityReportInputs for a result or explains the version requirement. Pending CN, own
     * ledger, order status and columnar sale share one flag; sale register and bounced sale each
     * have their own.
     */
    public void ShowReportInputsPage(int nReportType){

        Intent intent;
        boolean bIsSupported = false;
        // The -1 values remain only on the invalid-type path, and that path returns before any
        // version is shown.
        int nMinMVWPVersionMajor = -1;
        int nMinMVWPVersionMinor = -1;
        boolean bInvalidInput = false;

        switch (nReportType){
            case AppConstants.REPORT_TYPE_PENDING_CN:
                bIsSupported = CClientApp.GetInstance().connectedCustomerData.bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMajor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMinor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                break;
            case AppConstants.REPORT_TYPE_OWN_LEDGER:
                bIsSupported = CClientApp.GetInstance().connectedCustomerData.bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMajor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMinor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                break;
            case AppConstants.REPORT_TYPE_ORDER_STATUS:
                bIsSupported = CClientApp.GetInstance().connectedCustomerData.bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMajor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMinor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                break;
            case AppConstants.REPORT_TYPE_COLUMNAR_SALE:
                bIsSupported = CClientApp.GetInstance().connectedCustomerData.bIsSupportedPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMajor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                nMinMVWPVersionMinor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerPendCNLedgerOrdStatusSaveIncompSaColumnar;
                break;
            case AppConstants.REPORT_TYPE_SALE_REGISTER:
                bIsSupported = CClientApp.GetInstance().connectedCustomerData.bIsSupportedSaleRegister;
                nMinMVWPVersionMajor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerSaleRegister;
                nMinMVWPVersionMinor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerSaleRegister;
                break;
            case AppConstants.REPORT_TYPE_BOUNCED_SALE:
                bIsSupported = CClientApp.GetInstance().connectedCustomerData.bIsSupportedBannerRptBouncedSaleVchCNProforma;
                nMinMVWPVersionMajor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMajorVerBannerRptBouncedSaleVchCNProforma;
                nMinMVWPVersionMinor = CClientApp.GetInstance().connectedCustomerData.nMinMVWPMinorVerBannerRptBouncedSaleVchCNProforma;
                break;
            // A type that is not listed ends with an error alert instead of a version message.
            default:
                bInvalidInput = true;
                break;
        }

        if(bInvalidInput){
            CLogger.LogError( "MVWRemoteCustConnect", "ShowReportInputsPage", "Invalid report type for show report input page\r\n");
            ShowAlert( "Error", "Invalid report type for show report input page", null);
            return;
        }

        if(bIsSupported) {
            intent = new Intent( getApplicationContext(), ActivityReportInputs.class );
            intent.putExtra( "reporttype", nReportType );
            // The request code routes the chosen type and dates back through onActivityResult to
            // ProcessInputAndGetReport.
            startActivityForResult( intent, AppConstants.REQUEST_SHOW_CUST_MENU_DLG );
        }else{
            CLogger.LogError("MVWRemoteCustConnect", "ShowReportInputsPage", "To use this feature, minimum required MVWP version is: %d.%d\r\n ", nMinMVWPVersionMajor, nMinMVWPVersionMinor);
            ShowAlert("Error", "To use this feature, minimum required MVWP version is: "+ nMinMVWPVersionMajor +"."+ nMinMVWPVersionMinor, null);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Login is sent from onResume rather than onCreate. The flag is cleared afterwards, so
        // later resumes, such as returning from the report inputs screen, do not log in again.
        if(m_bLoginCustomer) {
            SubmitLoginCustomer();
            m_bLoginCustomer = false;
        }
        HandleResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        HandlePause();
    }

    @Override
    protected void onDestroy() {
        // A recreated menu starts its own timer in onCreate.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not close the menu directly; like the Disconnect entry, it asks to disconnect.
        TakeOnBackPressedAction();
    }

    @Override
    protected void TakeOnBackPressedAction(){
        ShowYesNoDialog( "Confirm !!", "Do you want to disconnect?", "DisconnectDialogFragment" );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // The menu holding the unregister action is inflated only when the server supports
        // deleting the enrollment. Returning true still lets the options menu, possibly empty, be
        // shown.
        if(CClientApp.GetInstance().connectedCustomerData.bIsSupportedDeleteEnrollmentFromServerFeature) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate( R.menu.menu_activity_customer_menu, menu );
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();

        if( id == R.id.action_unregister ) {
            ShowYesNoDialog( "Confirm !!", "Are you sure you want to unregister from current supplier?", "UnregisterSupplierDlg" );
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    /**
     * Acts on the tag given to ShowYesNoDialog, compared ignoring case. Disconnect, quit and
     * unregister each take a separate path, and any other tag is ignored.
     */
    @Override
    public void onDialogPositiveClick( DialogFragment dialog )
    {
        if( dialog.getTag().equalsIgnoreCase( "DisconnectDialogFragment" )) {
            // Same steps as SubmitDisconnect. On success the reply reaches OnDisconnectResponse
            // through onHandleMessage.
            CResult result = CClientApp.GetInstance().SubmitDisconnect(mTaskFragment.messenger);
            if(result.nResult == 0)
                ShowProgress();
            else {
                CLogger.LogError("MVWRemoteCustConnect", "", "Failed to submit disconnect request\r\n");
                ShowAlert("Error", result.strErrorMessage, null);
            }
        }else if(dialog.getTag().equalsIgnoreCase( "QuitDialogFragment")){
            Intent intent = new Intent( this, ActivityMainMenu.class );
            // With CLEAR_TOP, an existing ActivityMainMenu is brought forward and the activities
            // above it are closed. The exit extra is passed to that screen.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.putExtra( "exit", "true" );
            startActivity( intent );

            // Banner image files are removed on quit, as they are after a successful disconnect.
            CCommonFuncs.DeleteImageBannersFiles(this);

            // cancel stops future ticks, purge drops the cancelled task, and setting the field to
            // null makes onDestroy skip a second cancel.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            finish();
        }else if(dialog.getTag().equalsIgnoreCase( "UnregisterSupplierDlg")){
            // If the server can remove the enrollment, the local reset waits for a successful
            // reply in OnDeleteEnrollmentResponse. Otherwise the local enrollment data is reset at
            // once.
            if(CClientApp.GetInstance().connectedCustomerData.bIsSupportedDeleteEnrollmentFromServerFeature) {
                CResult result = CClientApp.GetInstance().submitDeleteEnrollmentRequest(CClientApp.GetInstance().masterSupplier.m_nUserId, mTaskFragment.messenger);
                if(result.nResult != 0){
                    CLogger.LogError( "MVWRemoteCustConnect", "submitDeleteEnrollmentRequest", "failed to submit delete enrollment from server request\r\n" );
                    ShowAlert("Error", result.strErrorMessage + " while delete enrollment from server.", null);
                    return;
                }
                ShowProgress();
            }else{
                dbHelper.ResetEnrollStatusAndOtherDataOfConnectedSupplier();
                // The SupplierUnregistered tag makes onDialogOkClick disconnect and return to the
                // main menu after the user acknowledges.
                ShowAlert( "Message", "Unregistered successfully from the current supplier", "SupplierUnregistered" );
            }
        }
    }

    /**
     * Only the SupplierUnregistered alert has a follow-up action. Alerts shown with a null tag
     * return at once, and other tags, such as close_dlg, do nothing.
     */
    @Override
    public void onDialogOkClick( DialogFragment dialog ) {

        String strTag = dialog.getTag();

        if( strTag == null ) return;

        if( strTag.equalsIgnoreCase( "SupplierUnregistered" ) ) {
            // The disconnect is queued and ActivityMainMenu is started without waiting for the
            // reply, then this activity finishes.
            SubmitDisconnect();
            Intent intent = new Intent( this, ActivityMainMenu.class );
            startActivity( intent );
            finish();
        }
    }

    /**
     * Hides the progress indicator for every message, then routes disconnect replies and request
     * replies, the latter by the request code in arg1. It returns false only for message kinds not
     * listed, so the caller can tell the message was not handled.
     */
    @Override
    public boolean onHandleMessage(Message msg, Context context) {
        HideProgress();

        switch( msg.what ){
            case CWorkerThread.MSG_DISCONNECT:
                OnDisconnectResponse(msg);
                break;

            case CWorkerThread.MSG_SENDREQUEST_AND_READ_RESPONSE:
                HideProgress();
                // Request codes not listed here are consumed without action, and the method still
                // returns true.
                switch( msg.arg1 ){
                    case CAppRequests.REQ_LOGIN_CUSTOMER:
                        OnLoginCustomerResponse(msg);
                        break;
                    case CAppRequests.REQ_DELETE_ENROLLMENT:
                        OnDeleteEnrollmentResponse(msg);
                        break;
                    case CAppRequests.REQ_DOWNLOAD_COLUMNAR_SALE_REPORT_IN_EXCEL:
                        OnDownloadAndShareRptColumnarSaleInExcel(msg);
                        break;
                }
                break;

            default:
                return false;
        }

        return true;
    }


    /**
     * Resets the local enrollment data only when both the transport result and the JSON status
     * succeed. Failures and exceptions just show an alert and leave the connection as it is.
     */
    private void OnDeleteEnrollmentResponse(Message msg){
        CResult result = new CResult();
        Bundle data = msg.getData();
        String response_string;
        JSONObject json_response;

        try {
            CMLCommon.ParseResult(data, result);

            if (result.nResult == 0) {
                response_string = CMLCommon.GetJSONResponseString(data);
                json_response = new JSONObject(response_string);

                if (CMLCommon.IsStatusSuccess(json_response, result)) {
                    dbHelper.ResetEnrollStatusAndOtherDataOfConnectedSupplier();
                    ShowAlert( "Message", "Unregistered successfully from the current supplier", "SupplierUnregistered" );
                } else {
                    CLogger.LogError("MVWRemoteCustConnect", "OnDeleteEnrollmentResponse", " while delete enrollment from server\r\n");
                    ShowAlert("Error", result.strErrorMessage, null);
                }
            } else {
                CLogger.LogError("MVWRemoteCustConnect", "OnDeleteEnrollmentResponse", " while delete enrollment from server.\r\n");
                ShowAlert("Error", result.strErrorMessage + " while logging in.", null);
            }
        } catch (Exception e) {
            CLogger.LogError("MVWRemoteCustConnect", "OnDeleteEnrollmentResponse", "Exception occurred. %s\r\n", e.getMessage());
            ShowAlert("Error", e.getMessage() + " while delete enrollment from server.", null);
        }
    }
    /**
     * Queues a disconnect on the worker messenger. Progress stays visible until the MSG_DISCONNECT
     * reply, which OnDisconnectResponse handles; a failed submit only shows an alert.
     */
    void SubmitDisconnect()
    {
        CResult result = CClientApp.GetInstance().SubmitDisconnect(mTaskFragment.messenger);
        if(result.nResult == 0)
            ShowProgress();
        else {
            CLogger.LogError("MVWRemoteCustConnect", "", "Failed to submit disconnect request\r\n");
            ShowAlert("Error", result.strErrorMessage, null);
        }
    }
    /**
     * Checks only the transport result, not a JSON status. On success it opens ActivityMainMenu,
     * removes the banner image files and finishes. On failure the menu stays, so the user can try
     * again.
     */
    private void OnDisconnectResponse(Message msg){
        CResult result = new CResult();
        CMLCommon.ParseResult( msg.getData(), result );
        if( result.nResult == 0 ) {
            CLogger.LogInfo( "MVWRemoteCustConnect", "OnDisconnectResponse", "Disconnected\r\n" );
            Intent intent = new Intent( this, ActivityMainMenu.class );
            startActivity( intent );
            CCommonFuncs.DeleteImageBannersFiles(this);
            finish();
        }else{
            ShowAlert( "Error", "Disconnect failed. " + result.strErrorMessage, null );
            CLogger.LogError("MVWRemoteCustConnect", "OnDisconnectResponse", "Disconnect failed. %s\r\n", result.strErrorMessage );
        }
    }


    /**
     * RESULT_OK from the report inputs screen carries the report type and dates; any other result
     * code from that screen does nothing.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        switch( requestCode ) {
            case AppConstants.REQUEST_SHOW_CUST_MENU_DLG:
                if( resultCode == RESULT_OK ) {
                    ProcessInputAndGetReport( data );
                }
                break;
            // The file is removed whatever result code the chooser returns.
            case AppConstants.REQUEST_SHARE_COLUMNAR_SALE_REPORT:
                // shared report file is no longer needed
                if(internalFile.exists()){
                    internalFile.delete();
                }
                break;
        }
    }
    /**
     * Reads the report type and the from and to dates from the inputs result; each defaults to 0
     * when missing. Columnar sale is downloaded over the network here. The other types open their
     * report activity with the six date extras passed through unchanged.
     */
    public void ProcessInputAndGetReport( Intent data )
    {
        Calendar cal_start_date = Calendar.getInstance();
        Calendar cal_end_date = Calendar.getInstance();

        Intent intent = null;
        int nReportType = data.getIntExtra( "reporttype", 0 );
        int nFromYear = data.getIntExtra( "fromyear", 0 );
        int nFromMonth = data.getIntExtra( "frommonth", 0 );
        int nFromDay = data.getIntExtra( "fromday", 0 );

        int nToYear = data.getIntExtra( "toyear", 0 );
        int nToMonth = data.getIntExtra( "tomonth", 0 );
        int nToDay = data.getIntExtra( "today", 0 );

        // Calendar.set treats the month as zero-based (0 is January), so frommonth and tomonth are
        // taken as zero-based. Hour, minute and second keep the current time from getInstance().
        cal_start_date.set( nFromYear, nFromMonth, nFromDay );
        cal_end_date.set( nToYear, nToMonth, nToDay );

        if(AppConstants.REPORT_TYPE_COLUMNAR_SALE == nReportType){
            // The reply arrives in onHandleMessage under the columnar sale request code and is
            // passed to OnDownloadAndShareRptColumnarSaleInExcel.
            CResult result = CClientRptColumnarSale.DownloadRptColumnarSaleInExcel(cal_start_date,cal_end_date, mTaskFragment.messenger);
            if(result.nResult != 0) {
                CLogger.LogError("MVWRemoteCustConnect", "ProcessInputAndGetReport", "Could not submit download sale columnar report request\r\n");
                // onDialogOkClick takes no action for the close_dlg tag, so this alert simply
                // closes.
                ShowAlert("Error", result.strErrorMessage, "close_dlg");
                return;
            }
            ShowProgress();
            return;
        }

        switch( nReportType ) {
            case AppConstants.REPORT_TYPE_PENDING_CN:
                intent = new Intent( this, ActivityRptPendingCN.class );
                break;
            case AppConstants.REPORT_TYPE_OWN_LEDGER:
                intent = new Intent( this, ActivityRptOwnLedger.class );
                break;
            case AppConstants.REPORT_TYPE_ORDER_STATUS:
                intent = new Intent( this, ActivityRptOrderStatus.class );
                break;
            case AppConstants.REPORT_TYPE_SALE_REGISTER:
                intent = new Intent( this, ActivityRptSaleRegister.class );
                break;
            case AppConstants.REPORT_TYPE_BOUNCED_SALE:
                intent = new Intent( this, ActivityRptBouncedSale.class );
                break;
            // Types without a report screen leave intent null, so nothing is started.
            default:
                break;
        }

        if( intent != null ) {
            intent.putExtra( "fromyear", nFromYear );
            intent.putExtra( "frommonth", nFromMonth );
            intent.putExtra( "fromday", nFromDay );

            intent.putExtra( "toyear", nToYear );
            intent.putExtra( "tomonth", nToMonth );
            intent.putExtra( "today", nToDay );

            // Started without a request code, so nothing is expected back from the report screen.
            startActivity( intent );
        }
    }

    /**
     * Reads the raw response_data string from the bundle and checks its JSON status. It then
     * decodes the _base64_file_data field into a file and opens the share chooser. A missing field
     * makes getString throw a JSONException, which the catch turns into an alert.
     */
    public void OnDownloadAndShareRptColumnarSaleInExcel(Message msg)
    {
        CResult result = new CResult();
        Bundle bundle = msg.getData();
        String response_string;
        JSONObject json_response;

        try {
            CMLCommon.ParseResult(bundle, result);
            if( result.nResult == 0 ){
                response_string = bundle.getString("response_data");
                json_response = new JSONObject(response_string);

                if(!CMLCommon.IsStatusSuccess(json_response, result)){
                    CLogger.LogError( "MVWRemoteCustConnect", "OnDownloadAndShareRptColumnarSaleInExcel", "Download and share columnar sale report failed\r\n" );
                    ShowAlert("Error", result.strErrorMessage, null);
                }else{
                    if(createColumnarSaleExcelFile(json_response.getString( "_base64_file_data"))) {
                        shareFile();
                    }
                    else {
                        ShowAlert("Error", "Could not save the columnar sale report file", null);
                    }
                }
            }else{
                CLogger.LogError( "MVWRemoteCustConnect", "OnDownloadAndShareRptColumnarSaleInExcel", "download and share columnar sale report failed\r\n" );
                ShowAlert("Error", result.strErrorMessage, null);
            }
        } catch (Exception ex) {
            CLogger.LogError("MVWRemoteCustConnect", "OnDownloadAndShareRptColumnarSaleInExcel", "Exception occurred. %s\r\n", ex.getMessage());
            ShowAlert( "Error", ex.getMessage()+ " while download and share columnar sale report", null );
        }

    }

    /**
     * Writes the decoded bytes to SaleReport.xlsx under shareColumnarSaleReport in app-private
     * storage, creating the directory and file if needed. Opening the stream truncates any earlier
     * report. Any creation or I/O failure returns false. Base64.decode throws
     * IllegalArgumentException on malformed input, which reaches the caller's catch.
     */
    private boolean createColumnarSaleExcelFile(String base64FileData) {
        byte[] data = Base64.decode(base64FileData, Base64.DEFAULT);
        File dirToShare = new File(getFilesDir(), "shareColumnarSaleReport");
        // internalFile is assigned before any check, so it names the path even when this method
        // returns false.
        internalFile = new File(dirToShare, "SaleReport.xlsx");

        if (!dirToShare.exists()) {
            if (!dirToShare.mkdirs()) {
                CLogger.LogError("MVWRemoteCustConnect", "createColumnarSaleExcelFile", "Directory not created\r\n");
                return false;
            }
        }
        try {
            if (!internalFile.exists()) {
                if (!internalFile.createNewFile()) {
                    CLogger.LogError("MVWRemoteCustConnect", "createColumnarSaleExcelFile", "file not created\r\n");
                    return false;
                }
            }
            // try-with-resources closes the stream even when write throws, and the IOException is
            // then caught below.
            try (FileOutputStream outputStream = new FileOutputStream(internalFile)) {
                outputStream.write(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds an ACTION_SEND intent addressed to the registered email, with a fixed subject and a
     * body signed with the trimmed firm name. The report is attached as a FileProvider content
     * URI, because another app cannot read the private file path. It is started for a result, so
     * onActivityResult can delete the file afterwards.
     */
    private void shareFile() {
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // one of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri fileURI = FileProvider.getUriForFile(getApplicationContext(), "com.mirirel.mvwremotecustclient.fileprovider", internalFile);
        String emailId = GetRegisteredEmailId();

        String message = "Dear Sir/Madam,\n" +
                "Copy of sale columnar report has been attached herewith.\n\n" +
                "Thanks,\n" +
                "From "+CCommonFuncs.trimRight( CClientApp.GetInstance().commonConfig.strFirmName );

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Notification: Sale columnar report has been generated for you at our end");

        // The MIME type set here limits which apps the chooser lists.
        emailIntent.setType("xlsx/*");
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
        startActivityForResult(Intent.createChooser(emailIntent, getString(R.string.share_columnar_sale_report)), AppConstants.REQUEST_SHARE_COLUMNAR_SALE_REPORT);
    }

    /**
     * Opens its own DatabaseHelper and reads the EMAIL column from the first row of the system
     * table, with trailing whitespace trimmed. It returns an empty string when the query gives no
     * rows.
     */
    public String GetRegisteredEmailId(){
        String strEmailId = "";
        String strQuery;

        DatabaseHelper dbHelper = new DatabaseHelper( this );
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        strQuery = "SELECT EMAIL FROM system";

        Cursor cursor = db.rawQuery( strQuery, null );

        // A null or empty cursor leaves strEmailId as the empty string. With several rows, only
        // the first is read.
        if( cursor != null && cursor.getCount() > 0 ) {
            cursor.moveToFirst();
            strEmailId = cursor.getString(0);
            strEmailId = CCommonFuncs.trimRight( strEmailId );
        }
        if( cursor != null ) cursor.close();
        db.close();
        return strEmailId;
    }
}
