/*
 * Integer codes that identify each request type the client can make, grouped by feature. Reports
 * use three consecutive codes named begin, get page records and end, for example 21, 22 and 23 for
 * the pending CN report. The values used here are 4 to 17 and 19 to 49, and declaration order does
 * not follow numeric order, so a new code must be checked against every value in the class to
 * avoid reusing one.
 */
package com.mirirel.mvwremotecustclient;

public class CAppRequests {
    /**
     * The server info code 5 is declared before the version check code 4; the position of a
     * declaration carries no meaning.
     */
    public static final int REQ_GET_SERVER_INFO                               = 5;
    public static final int REQ_IS_CLIENT_VERSION_SUPPORTED                   = 4;
    public static final int REQ_LOGIN_CUSTOMER                                = 6;
    public static final int REQ_RETRIEVE_CONFIG_DATA                          = 7;
    public static final int REQ_GET_ENROLL_STATUS                             = 8;
    public static final int REQ_SUBMIT_ENROLLMENT_REQUEST                     = 9;
    public static final int REQ_GET_SALESMAN_LIST                             = 10;
    public static final int REQ_GET_PRODUCT_DETAILS                           = 11;
    public static final int REQ_GET_PRODUCT_BATCH_DETAILS                     = 12;
    public static final int REQ_GET_PRODUCT_DETAILS_FOR_SALE_ORDER            = 13;
    public static final int REQ_ADD_NEW_SALE_ORDER                            = 14;
    public static final int REQ_GET_OS_REPORT_RECORDS                         = 15;

    /**
     * 16 follows the sale order codes, and 17 comes right after it for enrollment deletion.
     */
    public static final int REQ_ADD_NEW_DC_VOUCHER                            = 16;

    public static final int REQ_DELETE_ENROLLMENT                             = 17;

    /**
     * The pending CN report triple starts at 21, skipping 18, 19 and 20, which are either assigned
     * further down or not used.
     */
    public static final int REQ_BEGIN_PENDING_CN_REPORT                       = 21;
    public static final int REQ_GET_PENDING_CN_REPORT_PAGE_RECORDS            = 22;
    public static final int REQ_END_PENDING_CN_REPORT                         = 23;

    public static final int REQ_BEGIN_OWN_LEDGER_REPORT                       = 24;
    public static final int REQ_GET_OWN_LEDGER_REPORT_PAGE_RECORDS            = 25;
    public static final int REQ_END_OWN_LEDGER_REPORT                         = 26;

    public static final int REQ_BEGIN_ORDER_STATUS_REPORT                     = 27;
    public static final int REQ_GET_ORDER_STATUS_REPORT_PAGE_RECORDS          = 28;
    public static final int REQ_END_ORDER_STATUS_REPORT                       = 29;

    /**
     * 20 is declared here, after the report triples, though its value falls between 19 and 21.
     */
    public static final int REQ_GET_TRAN_TYPE_DETAILS                         = 20;

    public static final int REQ_GET_DETAILS_FOR_VALIDATION                    = 30;

    /**
     * A single code with no begin or end partner.
     */
    public static final int REQ_DOWNLOAD_COLUMNAR_SALE_REPORT_IN_EXCEL        = 31;

    public static final int REQ_BEGIN_SALE_REGISTER_REPORT                    = 32;
    public static final int REQ_GET_SALE_REGISTER_REPORT_PAGE_RECORDS         = 33;
    public static final int REQ_END_SALE_REGISTER_REPORT                      = 34;

    public static final int REQ_GET_SALE_VOUCHER_EMAIL_DATA                   = 35;

    public static final int REQ_BEGIN_SALE_OUTSTANDING_REPORT                 = 36;
    public static final int REQ_GET_SALE_OUTSTANDING_REPORT_PAGE_RECORDS      = 37;
    public static final int REQ_END_SALE_OUTSTANDING_REPORT                   = 38;

    public static final int REQ_GET_IMAGE_AND_NOTE_DETAILS                    = 39;

    /**
     * Each report triple from here on continues the consecutive numbering: bounced sale 40 to 42,
     * rate master 43 to 45.
     */
    public static final int REQ_BEGIN_BOUNCED_SALE_REPORT                     = 40;
    public static final int REQ_GET_BOUNCED_SALE_REPORT_PAGE_RECORDS          = 41;
    public static final int REQ_END_BOUNCED_SALE_REPORT                       = 42;

    public static final int REQ_BEGIN_RATE_MASTER_REPORT                      = 43;
    public static final int REQ_GET_RATE_MASTER_REPORT_PAGE_RECORDS           = 44;
    public static final int REQ_END_RATE_MASTER_REPORT                        = 45;

    /**
     * 46 and 47 both relate to CN proformas and sit next to each other in value.
     */
    public static final int REQ_ADD_NEW_CN_PROFORMA                           = 46;
    public static final int REQ_GET_PRODUCT_DETAILS_FOR_CN_PROFORMA           = 47;

    public static final int REQ_OPEN_FIRM_AND_GET_FEATURES                    = 48;

    public static final int REQ_RETRIEVE_MAX_SALE_ORDER_ITEMS_CONFIG_DATA     = 49;

    /**
     * 19 is declared last, yet its value is lower than most of the codes above.
     */
    public static final int REQ_ADD_NEW_SALE_BILL                             = 19;


}
