package com.mirirel.mvwremotecustclient;

/**
 * App-wide constants; several values are indexes into the string arrays below, so codes and arrays
 * must change together.
 */
public class AppConstants {

    public static final String STR_APP_TAG = "MVWRemoteCustConnect";
    public static final String AUTHORITY = "com.mirirel.mvwremotecustclient.fileprovider";

    //
    //  Server Related constants
    //
    public final static String STR_ERP_SERVER = "erp.server.example";
    public final static int GCSL_DEFAULT_LOG_LEVEL = 0;				    //  Default log level
    public final static int GCSL_DEFAULT_LOGFILE_MAXSIZE = 102400;	    //  Default maximum log file size in bytes
    public final static int GCSL_MESSAGE_SIGNATURE_LENGTH = 10;		    //  all messages has a signature of specific length in the message header
    /**
     * The client connects to STR_ERP_SERVER on this port.
     */
    public final static int GCSL_SERVER_PORT  = 54321;		            //  Gatekeeper server port
    public final static int GCSL_NETWORK_ERROR_TIMEOUT_MILLISECS = 10000; //  Client must wait this long for the server to respond. After that the network operation will expire.
    /**
     * 1000*60*5 = 300000 ms, five minutes, against 10 seconds for the network error timeout above.
     */
    public final static int GCSL_CLIENT_TIMEOUT_MILLISECS = 1000*60*5;      //  Client socket timeout
    public final static boolean GCSL_COMPRESSION_ENABLED_FLAG = true;   //  Compression enabled or not?
    public static int CLIENT_VERSION = 1;					 //  Client version
    public static int MIN_REQUIRED_SERVER_VERSION = 1;			 //  Minimum server version required by this client
    /**
     * Servers older than this version must not be sent the transaction type check.
     */
    public static int MIN_REQUIRED_SERVER_VERSION_FOR_TRAN_TYPE_CHECK = 5;			 //  Minimum server version that supports the transaction type check

    //
    //  Following must be used for STR_MASTER_ACTION Intent parameter
    //
    public static final int MASTER_ACTION_ADD  = 1;
    public static final int MASTER_ACTION_EDIT = 2;
    /**
     * Intent extra key whose value must be MASTER_ACTION_ADD or MASTER_ACTION_EDIT.
     */
    public static final String STR_MASTER_ACTION = "action";

    //
    //  Menu codes
    //
    public static final int MENU_CREATE_SUPPLIER            = 104;
    public static final int MENU_ALTER_SUPPLIER             = 105;
    public static final int MENU_ORDER                      = 106;
    public static final int MENU_BILLING                    = 107;
    public static final int MENU_DC                         = 108;
    public static final int MENU_DISCONNECT                 = 109;
    public static final int MENU_RPT_PENDING_CN             = 110;
    public static final int MENU_RPT_OWN_LEDGER             = 111;
    public static final int MENU_RPT_ORDER_STATUS           = 112;
    public static final int MENU_SHARE_RPT_SALE_COLUMNAR_IN_EXCEL  = 113;
    public static final int MENU_DOWNLOAD_AND_EMAIL_SALE_BILLS     = 114;
    public static final int MENU_VCH_CN_PROFORMA_CREATE     = 115;
    public static final int MENU_RPT_BOUNCED_SALE           = 116;
    public static final int MENU_CONNECT                    = 101;
    public static final int MENU_SUPPLIER                   = 102;
    public static final int MENU_QUIT                       = 103;

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells replies apart by
     * these values, so they must not repeat.
     */
    public static final int REQUEST_SHOW_QTY_DLG               = 1;
    public static final int REQUEST_SHOW_SELECT_SUPP_DLG       = 2;
    public static final int REQUEST_SHOW_ENROLLMENT_REQUEST_DLG = 3;
    public static final int REQUEST_SHOW_QTY_DLG_FOR_SALE_ORDER= 4;
    public static final int REQUEST_SHOW_CUST_MENU_DLG         = 5;
    public static final int REQUEST_SHARE_COLUMNAR_SALE_REPORT = 6;
    public static final int REQUEST_SHARE_SALE_BILL            = 7;
    public static final int REQUEST_CONSENT                    = 8;
    public static final int REQUEST_SHOW_QTY_DLG_FOR_CN_PROFORMA    = 9;
    public static final int REQUEST_SHOW_RATE_MASTER_REPORT    = 10;

    public static final int DCTYPE_LOCAL      = 1;
    public static final int DCTYPE_OUTSTATION = 2;
    /**
     * Indexed by DCTYPE_*; index 0 is a blank placeholder and index 3 has no constant.
     */
    public static final String[] strDCTypes = {"", "Local", "Outstation", "Local-OS"};

    public static final byte TRAN_TYPE_CASH         = 1;
    public static final byte TRAN_TYPE_CASH_CREDIT  = 2;
    public static final byte TRAN_TYPE_CREDIT       = 3;
    public static final byte TRAN_TYPE_CHALLAN      = 4;
    /**
     * Indexed by TRAN_TYPE_*; TRAN_TYPE_CHALLAN (4) is past the end of the array, so indexing with
     * it throws.
     */
    public static final String[] strTranTypes       = { "", "Cash", "Cash/Credit", "Credit"};
    public static final String STR_CONFIRM_TITLE  = "Confirm !!";
    public static final String STR_ERRMSG_TITLE   = "Error";
    public static final String STR_ALERTMSG_TITLE = "Message";

    public static final String STR_ERR_CODE = "error_code";
    public static final String STR_ERR_MSG = "error_message";
    public static final String STR_REQUEST_DATA = "request_data";
    public static final String STR_RESPONSE_DATA = "response_data";
    public static final String STR_RAW_REQUEST_DATA_SIZE = "raw_request_data_size";
    //
    //  Data transfer type TYPE_JSON means data contains JSON text
    //  TYPE_RAW means data contains raw bytes
    //
    public static final int TYPE_JSON = 0;
    public static final int TYPE_RAW  = 1;
    //
    //  Database server action codes
    //
    public static final int SALE_ORDER = 1;
    public static final int SALE_BILL  = 3;
    public static final int CN_PROFORMA = 4;
    public static final int DC = 2;

    //
    //  Scheme type
    //
    public final static byte SCH_METHOD_REGULAR = 1;

    public static final String STR_SALE_REPORT_XLSX = "SaleReport.xlsx";
    //  Reply keys of CRptColumnarSale.DownloadRptColumnarSaleInExcel and CRptSaleRegister.GetSaleVoucherEmailData (also used by the stand-in server in stubs/)
    public static final String KEY_FILE_DATA = "_base64_file_data";
    public static final String KEY_FILE_NAME = "_file_name";

    public final static int RECORDS_PER_PAGE_OF_REPORT = 50;

    public final static int REPORT_TYPE_PENDING_CN          = 1;
    public final static int REPORT_TYPE_OWN_LEDGER          = 2;
    public final static int REPORT_TYPE_ORDER_STATUS        = 3;
    public final static int REPORT_TYPE_COLUMNAR_SALE       = 4;
    public final static int REPORT_TYPE_SALE_REGISTER       = 5;
    public final static int REPORT_TYPE_BOUNCED_SALE        = 6;
    /**
     * Indexed by REPORT_TYPE_*; index 0 is blank and index 7 has no constant yet.
     */
    public static final String[] strReportNames    = { "", "Pending CN Report", "Own Ledger Report", "Order Status Report", "Share Sale Columnar Report", "Share Sale Bill", "Bounced Sale Report", "Batch-wise Product Rate Report"};

    /**
     * Message codes start at 201, away from the menu codes in the 101 to 116 range.
     */
    public final static int MSG_SHOW_SUPPLIER_RESULT_MSG          = 201;
    public final static int MSG_SHOW_PRODUCT_RESULT_MSG           = 202;
    public final static int MSG_SHOW_SALESMAN_RESULT_MSG          = 203;
    public final static int MSG_SHOW_GET_SUPPLIER_RESULT_MSG      = 204;
    public final static int MSG_SHOW_BRANCH_RESULT_MSG            = 205;

    //  Reply keys of SubmitClientInfo, GetServerInfo, the login's firm list and GetEnrollStatus (also used by the stand-in server in stubs/)
    public static final String KEY_APPLICATION_NAME = "ApplicationName";
    public static final String KEY_VERSION_MAJOR    = "VersionMajor";
    public static final String KEY_VERSION_MINOR    = "VersionMinor";
    public static final String KEY_SERVER_VERSION   = "ServerVersion";
    public static final String KEY_ENROLL_ACTIVE    = "active";
    public static final String KEY_FIRM_LIST        = "records";   // rows [firm id, firm name]

    //  Reply keys of GetDetailsForValidation (30) and GetProductDetailsForCNProforma (47) (also used by the stand-in server in stubs/)
    public static final String KEY_VALID_PRODUCTS   = "validproducts";  // 30: an object per draft product still valid: prodcode (+ the tracking flags with withproducttrkdetails)
    public static final String KEY_PRODCODE         = "prodcode";
    public static final String KEY_SMAN_VALID       = "smanvalid";      // 30, sale order: 0 when the draft's salesman is no longer valid
    public static final String KEY_BRANCH_NAME      = "branchname";     // 30, sale order: the draft branch's name, "" when it is no longer linked
    public static final String KEY_TRK_BATCHWISE    = "enbatchwisetracking";    // 47 and 30: tracking flags 0/1, named as ActivityVchCNProformaQty's extras
    public static final String KEY_TRK_BATCH        = "entrkbatch";
    public static final String KEY_TRK_EXPDT        = "entrkexpdt";
    public static final String KEY_TRK_MRP          = "entrkmrp";

}
