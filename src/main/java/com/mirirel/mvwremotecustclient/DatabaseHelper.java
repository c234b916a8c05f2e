/*
 * Keeps a local SQLite database of suppliers, one system row, and per-supplier unsaved drafts of
 * sale orders and CN proformas, each held as one master row plus numbered line rows. Every draft
 * method builds its WHERE clause from CClientApp.nSelectedSupplierId and, except
 * ResetEnrollStatusAndOtherDataOfConnectedSupplier, the firm id in
 * CClientApp.GetInstance().commonConfig, so both must be set before calling. Each record method
 * opens the writable database, reads or writes, then closes it. Schema changes go through
 * onUpgrade, which runs the numbered upgrade steps in order from the installed version to
 * DATABASE_VERSION.
 */
package com.mirirel.mvwremotecustclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper  extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so each new
	 * value needs a matching case there and an upgrade method.
	 */
	private static final int DATABASE_VERSION = 5;
	private static final String DATABASE_NAME = "contactsManager";
	
	// Supplier table name
	public static final String TABLE_SUPPLIER = "supplier";
	
	// Common column names
	public static final String KEY_ID = "_id";
	/**
	 * Supplier code column shared by the supplier table and all four draft tables; the draft
	 * methods filter on it to scope rows to the selected supplier.
	 */
	public static final String SUPP_CODE = "SUPPCODE";
	
	// Create Supplier Table SQL
	private static final String CREATE_TABLE_SUPPLIER = "CREATE TABLE " 
			+ TABLE_SUPPLIER+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ SUPP_CODE+" INTEGER," 
			+ "SUPPNAME"+" TEXT," 
			+ "SERVER"+" TEXT,"
			+ "USERID"+" INTEGER,"
			+ "ENROLLED"+" INTEGER,"
			+ "ENRREQSENT"+" INTEGER" +")";
	
	// System Table
	public static final String TABLE_SYSTEM = "system";
	
	// Create System Table SQL
	private static final String CREATE_TABLE_SYSTEM = "CREATE TABLE " 
			+ TABLE_SYSTEM+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ "REGINAME"+" TEXT," 
			+ "SHORTADD"+" TEXT," 
			+ "MOBILE"+" TEXT,"
			+ "EMAIL"+" TEXT,"
			+ "LASTSUPPCO"+" INTEGER" +")";
	
	// SaOrdUnsavedMst Table
	public static final String TABLE_SALE_ORD_UNSAVED_MST = "SaOrdUnsavedMst";
	/**
	 * Firm id column on all four draft tables; together with SUPPCODE it picks out one supplier's
	 * draft for one firm.
	 */
	public static final String FIRM_ID = "FIRMID";
	
	// Create SaOrdUnsavedMst Table SQL
	private static final String CREATE_TABLE_SALE_ORD_UNSAVED_MST = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_SALE_ORD_UNSAVED_MST+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ SUPP_CODE+" INTEGER," 
			+ "SMANID"+" INTEGER,"
			+ "SMANNAME"+" TEXT," 
			+ "NARRATION"+" TEXT," 
			+ FIRM_ID+" INTEGER,"
			+ "BRANCHID"+" INTEGER" +")";
	
	// SaOrdUnsavedTran Table
	public static final String TABLE_SALE_ORD_UNSAVED_TRAN = "SaOrdUnsavedTran";
	
	// Create Table SaOrdUnsavedTran SQL
	private static final String CREATE_TABLE_SALE_ORD_UNSAVED_TRAN = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_SALE_ORD_UNSAVED_TRAN+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ SUPP_CODE+" INTEGER," 
			+ "RECNO"+" INTEGER,"
			+ "PRODCODE"+" INTEGER,"
			+ "PRODNAME"+" TEXT,"
			+ "UNIT"+" TEXT,"
			+ "ALIAS"+" TEXT,"
			+ "SHORTNAME"+" TEXT,"
			+ "QTY"+" DOUBLE,"
			+ "SCMQTY"+" DOUBLE," 
			+ "MRP"+" DOUBLE,"
			+ "RATE"+" DOUBLE,"
			+ "AMOUNT"+" DOUBLE,"
			+ "SCMDISC"+" DOUBLE,"
			+ "BILLDISCAMT"+" DOUBLE,"
			+ "VATPERC"+" DOUBLE,"
			+ "VATAMT"+" DOUBLE,"
			+ FIRM_ID+" INTEGER" +")";
	
	// CNProformaUnsavedMst Table
	public static final String TABLE_CN_PROFORMA_UNSAVED_MST = "CNProformaUnsavedMst";
	
	// Create Table CNProformaUnsavedMst SQL
	private static final String CREATE_TABLE_CN_PROFORMA_UNSAVED_MST = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_CN_PROFORMA_UNSAVED_MST+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ SUPP_CODE+" INTEGER," 
			+ "NARRATION"+" TEXT," 
			+ FIRM_ID+" INTEGER" +")";
	
	// CNProformaUnsavedTran Table
	public static final String TABLE_CN_PROFORMA_UNSAVED_TRAN = "CNProformaUnsavedTran";
	
	// Create Table CNProformaUnsavedTran SQL
	private static final String CREATE_TABLE_CN_PROFORMA_UNSAVED_TRAN = "CREATE TABLE IF NOT EXISTS " 
			+ TABLE_CN_PROFORMA_UNSAVED_TRAN+ "("
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ SUPP_CODE+" INTEGER," 
			+ "RECNO"+" INTEGER,"
			+ "PRODCODE"+" INTEGER,"
			+ "PRODNAME"+" TEXT,"
			+ "UNIT"+" TEXT,"
			+ "ALIAS"+" TEXT,"
			+ "SHORTNAME"+" TEXT,"
			+ "BATCHCODE"+" TEXT,"
			+ "EXPIRYDATE"+" TEXT,"
			+ "QTY"+" DOUBLE,"
			+ "SCMQTY"+" DOUBLE," 
			+ "MRP"+" DOUBLE,"
			+ FIRM_ID+" INTEGER" +")";
	
	/**
	 * SQLiteOpenHelper does not open the file here; it is opened on the first getWritableDatabase
	 * call, which runs onCreate or onUpgrade as needed.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}

	/**
	 * Runs only when no database file exists and creates all six tables at the current schema, so
	 * a fresh install never goes through the upgrade steps.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables		
		db.execSQL(CREATE_TABLE_SYSTEM);
		db.execSQL(CREATE_TABLE_SUPPLIER);
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_MST);
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_TRAN);
		db.execSQL(CREATE_TABLE_CN_PROFORMA_UNSAVED_MST);
		db.execSQL(CREATE_TABLE_CN_PROFORMA_UNSAVED_TRAN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step after oldVersion is applied in turn, so a device more than one version behind
		// gets the earlier steps too.
		for (int nVersion = oldVersion + 1; nVersion <= newVersion; nVersion++)
		switch (nVersion) {
		// The switch has no case for 1, so a step numbered N only runs when the loop reaches N;
		// for example oldVersion 3 to newVersion 5 runs cases 4 and then 5.
		case 2:
			UpgradeTo_DBVersion_2(db);
			break;
		case 3:
			UpgradeTo_DBVersion_3(db);
			break;
		case 4:
			UpgradeTo_DBVersion_4(db);
			break;
		case 5:
			UpgradeTo_DBVersion_5(db);			
			break;
		}
	}
	
	// Methods for updating database from version 1 to version 2
	public void UpgradeTo_DBVersion_2(SQLiteDatabase db) {
		// Create Table SaOrdUnsavedMst if not already created
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_MST); 
		// Create Table SaOrdUnsavedTran if not already created
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_TRAN);		
	}
	
	// Methods for updating database from version 2 to version 3
	public void UpgradeTo_DBVersion_3(SQLiteDatabase db) {
		// Dropping first is needed because the CREATE strings use IF NOT EXISTS and would
		// otherwise keep the old columns; any unsaved sale order drafts are lost in this step.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALE_ORD_UNSAVED_MST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALE_ORD_UNSAVED_TRAN);
		// Create Table SaOrdUnsavedMst if not already created
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_MST); 
		// Create Table SaOrdUnsavedTran if not already created
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_TRAN);
		// Create Table CNProformaUnsavedMst if not already created
		db.execSQL(CREATE_TABLE_CN_PROFORMA_UNSAVED_MST);
		// Create Table CNProformaUnsavedTran if not already created
		db.execSQL(CREATE_TABLE_CN_PROFORMA_UNSAVED_TRAN);
	}
	
	// Methods for updating database from version 3 to version 4
	public void UpgradeTo_DBVersion_4(SQLiteDatabase db) {		
		// SQLite's ALTER TABLE cannot redefine columns, so the table is rebuilt: rename the old
		// one, create the new one, copy rows across, drop the old one.
		db.execSQL("ALTER TABLE "+TABLE_SYSTEM+" RENAME TO "+TABLE_SYSTEM+"_old"); // Rename existing table
		// Same definition as CREATE_TABLE_SYSTEM; if that constant changes, this step still builds
		// the version 4 layout, which later steps must take as their starting point.
		db.execSQL("CREATE TABLE " 
				+ TABLE_SYSTEM+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ "REGINAME"+" TEXT," 
				+ "SHORTADD"+" TEXT," 
				+ "MOBILE"+" TEXT,"
				+ "EMAIL"+" TEXT,"
				+ "LASTSUPPCO"+" INTEGER" +")");		

		// _id is left out of the copy, so each copied row gets a new INTEGER PRIMARY KEY value
		// from SQLite; the old table must have all five listed columns or this statement fails.
		db.execSQL("INSERT INTO "+TABLE_SYSTEM+"("+"REGINAME, SHORTADD, MOBILE, EMAIL, LASTSUPPCO"+") SELECT "+"REGINAME, SHORTADD, MOBILE, EMAIL, LASTSUPPCO"+" FROM "+TABLE_SYSTEM+"_old"); // Copy data from old table to new table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEM+"_old"); // Drop old table
	}
	
	// Methods for updating database from version 4 to version 5
	public void UpgradeTo_DBVersion_5(SQLiteDatabase db) {
		// Rebuilds both draft pairs at the current layout, discarding any unsaved sale order and
		// CN proforma drafts on the device.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALE_ORD_UNSAVED_MST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SALE_ORD_UNSAVED_TRAN);
		// Create Table SaOrdUnsavedMst if not already created
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_MST); 
		// Create Table SaOrdUnsavedTran if not already created
		db.execSQL(CREATE_TABLE_SALE_ORD_UNSAVED_TRAN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CN_PROFORMA_UNSAVED_MST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CN_PROFORMA_UNSAVED_TRAN);
		// Create Table CNProformaUnsavedMst if not already created
		db.execSQL(CREATE_TABLE_CN_PROFORMA_UNSAVED_MST);
		// Create Table CNProformaUnsavedTran if not already created
		db.execSQL(CREATE_TABLE_CN_PROFORMA_UNSAVED_TRAN);		
	}
	
	// Helper Method
	// Make a string of specified size by adding blank space at the end
	public static String MakeSize(String str,int nLen) {
		// Truncates or pads with spaces to exactly nLen characters: MakeSize("abcdef", 4) gives
		// "abcd", and MakeSize("abc", 5) gives "abc" plus two spaces. When the length already
		// equals nLen the else branch makes an empty array and returns the text unchanged.
		if (str.length() > nLen) {
			return str.substring(0,nLen);
		} else {
			char[] ch=new char[nLen-str.length()];
			for(int i=0; i<(nLen-str.length()); i++) {
				ch[i]=' ';
			}
			return str+new String(ch);
		}
	}
	
	
	/**
	 * Saves the sale order draft header as one row per supplier and firm, updating that row if
	 * present and inserting it otherwise.
	 */
	void addSaOrdUnsavedMasterRecord(int nBranchId, int nSmanId, String strSmanName, String strNarration) {
		boolean bExists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		// Ids are concatenated straight into the SQL as numbers; the same clause is reused for the
		// existence check and the update.
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;
		
		String selectQuery = "SELECT  * FROM "+TABLE_SALE_ORD_UNSAVED_MST+" WHERE "+strWhere;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null) {
			if ( cursor.getCount() > 0 ) {
				bExists = true;
			}
			cursor.close();
		}		
		
		String strSql = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_SALE_ORD_UNSAVED_MST+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ SUPP_CODE+" INTEGER," 
				+ "SMANID"+" INTEGER,"
				+ "SMANNAME"+" TEXT," 
				+ "NARRATION"+" TEXT," 
				+ FIRM_ID+" INTEGER,"
				+ "BRANCHID"+" INTEGER" +")";
		// Makes sure the master table exists before the write; when it is already there this
		// statement does nothing.
		db.execSQL(strSql);				
		
		ContentValues values = new ContentValues();
		values.put("SMANID", nSmanId);
		values.put("SMANNAME", strSmanName);
		values.put("NARRATION", strNarration);
		values.put("BRANCHID", nBranchId);

		// The update leaves SUPPCODE and FIRMID alone because the WHERE clause already matches
		// them; only the insert adds them, so a later call with the same selection finds the new
		// row.
		if ( bExists ) {
			// updating row
			db.update(TABLE_SALE_ORD_UNSAVED_MST, values, strWhere, null);
		} else {
			// inserting Row		
			values.put(SUPP_CODE, CClientApp.nSelectedSupplierId);
			values.put(FIRM_ID, CClientApp.GetInstance().commonConfig.nFirmId);
			db.insert(TABLE_SALE_ORD_UNSAVED_MST, null, values);			
		}
		db.close();
	}
	
	/**
	 * Upserts one line of the sale order draft, matched by nRecNo within the selected supplier and
	 * firm; the master row is not touched here.
	 */
	void addOrUpdateSaOrdUnsavedTranRecord(CSaleOrderTranDetails saleOrderData, int nRecNo) {
		boolean bExists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = "RECNO"+" = "+nRecNo+" AND "+SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;
		
		String selectQuery = "SELECT  * FROM "+TABLE_SALE_ORD_UNSAVED_TRAN+" WHERE "+strWhere;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null) {
			if ( cursor.getCount() > 0 ) {
				bExists = true;
			}
			cursor.close();
		}							
		
		ContentValues values = new ContentValues();
		// RECNO is written from saleOrderData.nRecNo, not the nRecNo parameter used for matching,
		// so if they differ an update renumbers the matched line.
		values.put("RECNO", saleOrderData.nRecNo);			
		values.put("PRODCODE", saleOrderData.nProdCode);
		values.put("PRODNAME", saleOrderData.strProdName);
		values.put("UNIT", saleOrderData.strUnit);
		values.put("ALIAS", saleOrderData.strAlias);
		values.put("SHORTNAME", saleOrderData.strShortName);		
		values.put("QTY", saleOrderData.nQty);
		values.put("SCMQTY", saleOrderData.nScmQty);
		values.put("MRP", saleOrderData.nMRP);
		values.put("RATE", saleOrderData.nRate);
		values.put("AMOUNT", saleOrderData.nAmount);
		values.put("SCMDISC", saleOrderData.nScmDisc);
		values.put("BILLDISCAMT", saleOrderData.nBillDiscAmt);
		values.put("VATPERC", saleOrderData.nVatPerc);
		values.put("VATAMT", saleOrderData.nVatAmt);
		
		if ( bExists ) {
			// updating row
			db.update(TABLE_SALE_ORD_UNSAVED_TRAN, values, strWhere, null);
		} else {
			// inserting Row
			values.put(SUPP_CODE, CClientApp.nSelectedSupplierId);
			values.put(FIRM_ID, CClientApp.GetInstance().commonConfig.nFirmId);
			db.insert(TABLE_SALE_ORD_UNSAVED_TRAN, null, values);			
		}
		db.close();
	}
	
	/**
	 * Removes one draft line, or the whole draft when at most one line remains for this supplier
	 * and firm.
	 */
	void deleteRecordFromSaOrdUnsavedTranTable(int nRecNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;
		
		String strSqlQry = "SELECT  * FROM "+TABLE_SALE_ORD_UNSAVED_TRAN+ " WHERE "+strWhere;
		Cursor cursor = db.rawQuery(strSqlQry, null);
		if(cursor != null) {
			// With three lines only the line with RECNO equal to nRecNo goes; with one line (or
			// none) the master and all lines are deleted whatever nRecNo is, so no header is left
			// without lines.
			if ( cursor.getCount() > 1 ) {
				strWhere+=" AND RECNO = "+nRecNo;
				db.delete(TABLE_SALE_ORD_UNSAVED_TRAN, strWhere, null);
			} else {
				db.delete(TABLE_SALE_ORD_UNSAVED_MST, strWhere, null);
				db.delete(TABLE_SALE_ORD_UNSAVED_TRAN, strWhere, null);				
			}
			cursor.close();
		}		
		db.close();
	}
	
	// Delete data from master & tran table
	void deleteRecordFromSaOrdUnsavedMstAndTranTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;		
					
		db.delete(TABLE_SALE_ORD_UNSAVED_MST, strWhere, null);
		db.delete(TABLE_SALE_ORD_UNSAVED_TRAN, strWhere, null);
		db.close();
	}
	
	/**
	 * CN proforma counterpart of addSaOrdUnsavedMasterRecord: same one-row-per-supplier-and-firm
	 * upsert, but the header holds only the narration.
	 */
	void addCNProformaUnsavedMasterRecord(String strNarration) {
		boolean bExists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;
		
		String selectQuery = "SELECT  * FROM "+TABLE_CN_PROFORMA_UNSAVED_MST+" WHERE "+strWhere;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null) {
			if ( cursor.getCount() > 0 ) {
				bExists = true;
			}
			cursor.close();
		}		
		
		String strSql = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_CN_PROFORMA_UNSAVED_MST+ "("
				+ KEY_ID + " INTEGER PRIMARY KEY," 
				+ SUPP_CODE+" INTEGER," 
				+ "NARRATION"+" TEXT," 
				+ FIRM_ID+" INTEGER" +")";
		// Ensures the CN proforma master table exists before writing; no effect when it already
		// exists.
		db.execSQL(strSql);				
		
		ContentValues values = new ContentValues();
		values.put("NARRATION", strNarration);
		
		if ( bExists ) {
			// updating row
			db.update(TABLE_CN_PROFORMA_UNSAVED_MST, values, strWhere, null);
		} else {
			// inserting Row		
			values.put(SUPP_CODE, CClientApp.nSelectedSupplierId);
			values.put(FIRM_ID, CClientApp.GetInstance().commonConfig.nFirmId);
			db.insert(TABLE_CN_PROFORMA_UNSAVED_MST, null, values);			
		}
		db.close();
	}
	
	/**
	 * Upserts one CN proforma draft line, matched on nRecNo, supplier and firm; unlike sale order
	 * lines it stores batch code and expiry date and has no rate, discount or VAT fields.
	 */
	void addOrUpdateCNProformaUnsavedTranRecord(CCNProformaTranDetails sCNProformaData, int nRecNo) {
		boolean bExists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = "RECNO"+" = "+nRecNo+" AND "+SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;
		
		String selectQuery = "SELECT  * FROM "+TABLE_CN_PROFORMA_UNSAVED_TRAN+" WHERE "+strWhere;
		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null) {
			if ( cursor.getCount() > 0 ) {
				bExists = true;
			}
			cursor.close();
		}							
		
		ContentValues values = new ContentValues();
		// As with sale order lines, RECNO comes from the data object rather than the matching
		// parameter, so a mismatch renumbers the updated line.
		values.put("RECNO", sCNProformaData.nRecNo);			
		values.put("PRODCODE", sCNProformaData.nProdCode);
		values.put("PRODNAME", sCNProformaData.strProdName);
		values.put("UNIT", sCNProformaData.strUnit);
		values.put("ALIAS", sCNProformaData.strAlias);
		values.put("SHORTNAME", sCNProformaData.strShortName);
		values.put("BATCHCODE", sCNProformaData.strBatch);
		values.put("EXPIRYDATE", sCNProformaData.strExpiry);		
		values.put("QTY", sCNProformaData.nQty);
		values.put("SCMQTY", sCNProformaData.nScmQty);
		values.put("MRP", sCNProformaData.nMRP);
		
		if ( bExists ) {
			// updating row
			db.update(TABLE_CN_PROFORMA_UNSAVED_TRAN, values, strWhere, null);
		} else {
			// inserting Row
			values.put(SUPP_CODE, CClientApp.nSelectedSupplierId);
			values.put(FIRM_ID, CClientApp.GetInstance().commonConfig.nFirmId);
			db.insert(TABLE_CN_PROFORMA_UNSAVED_TRAN, null, values);			
		}
		db.close();
	}
	
	/**
	 * Same rule as the sale order version: delete one line when more than one exists, otherwise
	 * delete the CN proforma master and all its lines.
	 */
	void deleteRecordFromCNProformaUnsavedTranTable(int nRecNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;
		
		String strSqlQry = "SELECT  * FROM "+TABLE_CN_PROFORMA_UNSAVED_TRAN+ " WHERE "+strWhere;
		Cursor cursor = db.rawQuery(strSqlQry, null);
		if(cursor != null) {
			// The count covers all lines of this supplier and firm, not only the line being
			// removed, so the choice does not depend on whether nRecNo exists.
			if ( cursor.getCount() > 1 ) {
				strWhere+=" AND RECNO = "+nRecNo;
				db.delete(TABLE_CN_PROFORMA_UNSAVED_TRAN, strWhere, null);
			} else {
				db.delete(TABLE_CN_PROFORMA_UNSAVED_MST, strWhere, null);
				db.delete(TABLE_CN_PROFORMA_UNSAVED_TRAN, strWhere, null);				
			}
			cursor.close();
		}		
		db.close();
	}
	
	// Delete data from master & tran table
	void deleteRecordFromCNProformaUnsavedMstAndTranTable() {
		SQLiteDatabase db = this.getWritableDatabase();
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId+" AND "+FIRM_ID+" = "+CClientApp.GetInstance().commonConfig.nFirmId;		
					
		db.delete(TABLE_CN_PROFORMA_UNSAVED_MST, strWhere, null);
		db.delete(TABLE_CN_PROFORMA_UNSAVED_TRAN, strWhere, null);
		db.close();
	}
	
	/**
	 * Deletes every system row and, through the null WHERE clause, resets USERID, ENROLLED and
	 * ENRREQSENT to zero on every supplier row; it returns true after both statements complete.
	 */
	boolean removeUserDetailsAndResetEnrollDetailsOfAllSuppliers() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Remove row from system table
		db.execSQL("delete from "+ TABLE_SYSTEM);
		
		// Reset USERID, ENROLLED and ENRREQSENT to zero(default value)
		ContentValues values = new ContentValues();
		values.put("USERID", 0);
		values.put("ENROLLED", 0);
		values.put("ENRREQSENT", 0);
		db.update(TABLE_SUPPLIER, values, null, null);		
		db.close();
		return true;
	}
	
	/**
	 * Unlike the other draft methods, the WHERE clause uses only the supplier code, so drafts for
	 * this supplier under every firm are deleted, along with resetting that supplier's enrolment
	 * columns.
	 */
	void ResetEnrollStatusAndOtherDataOfConnectedSupplier() {
		String strWhere = SUPP_CODE+" = "+CClientApp.nSelectedSupplierId;
		SQLiteDatabase db = this.getWritableDatabase();
		// Reset USERID, ENROLLED and ENRREQSENT in supplier table
		ContentValues values = new ContentValues();
		values.put("USERID", 0);
		values.put("ENROLLED", 0);
		values.put("ENRREQSENT", 0);
		db.update(TABLE_SUPPLIER, values, strWhere, null);
		
		// Delete record from SaOrdUnsavedMst table
		db.delete(TABLE_SALE_ORD_UNSAVED_MST, strWhere, null);
		// Delete record from SaOrdUnsavedTran table
		db.delete(TABLE_SALE_ORD_UNSAVED_TRAN, strWhere, null);
		// Delete record from CNProformaUnsavedMst table
		db.delete(TABLE_CN_PROFORMA_UNSAVED_MST, strWhere, null);
		// Delete record from CNProformaUnsavedTran table
		db.delete(TABLE_CN_PROFORMA_UNSAVED_TRAN, strWhere, null);
		
		// Closed here after all five writes share one open handle.
		db.close();
	}
}
