/*
 * Reads the first row of the SQLite "system" table into fields for registration name, short
 * address, mobile, email and the last supplier code issued, and writes that code to every row.
 * CMasterSupplier reads the code through GetLastSuppCode before inserting a supplier and stores
 * the new one with SetLastSuppCode. AddNew creates the row, seeding the last code from the highest
 * code already in the supplier table. The context and m_nLastSuppcode are static, so all instances
 * share them and the latest constructor call decides the context every instance uses.
 */
package com.mirirel.mvwremotecustclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CMasterSystem 
{	
	String m_strRegiName;
	String m_strShortAddr;
	String m_strMobile;
	String m_strEmail;
	/**
	 * Static, so a value read through one instance is visible through all of them.
	 */
	public static double m_nLastSuppcode;
	
	static Context context;
	
	static final int m_nRegiNameLength = 40;
	static final int m_nShortAddLength = 40;
	static final int m_nMobileLength = 10;
	static final int m_nEmailLength = 60;
	
	CMasterSystem(Context context)
	{
		CMasterSystem.context = context;
	}
	
	/**
	 * Loads the first system row into the fields. With an empty table the method logs that no
	 * record was found and returns false.
	 */
	public boolean GetSystemRecord()
	{
		try
		{
		   DatabaseHelper helper = new DatabaseHelper(context);
		    
	       String sqlQuery = "SELECT  * FROM " + "system"; 	           
	       SQLiteDatabase db = helper.getReadableDatabase();
	       Cursor c = db.rawQuery(sqlQuery, null);
	    
	       // Only the first row is read; further rows are ignored.
	       if( c != null && c.moveToFirst() )
	       {
	    	 
	    	   m_nLastSuppcode	= c.getInt(c.getColumnIndex("LASTSUPPCO"));
	    	   m_strRegiName 	= CCommonFuncs.trimRight(c.getString(c.getColumnIndex("REGINAME")));
	    	   m_strShortAddr 	= CCommonFuncs.trimRight(c.getString(c.getColumnIndex("SHORTADD")));
	    	   m_strEmail 		= CCommonFuncs.trimRight(c.getString(c.getColumnIndex("EMAIL")));
	    	   m_strMobile 		= CCommonFuncs.trimRight(c.getString(c.getColumnIndex("MOBILE")));    	   
	    	   c.close();
	    	   return true;
	       }
	       else
	       {
	    	   if( c != null ) c.close();
	    	   CLogger.LogError("MVWRemoteCustConnect", "GetSystemRecord", "no system records found\r\n");
	       }
		}
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "GetSystemRecord", "%s\r\n", ex.getMessage());
		}					
		return false;		

	}
	
	/**
	 * Re-reads the database on each call rather than returning the cached field; -1 means the
	 * system row could not be read, which callers treat as an error.
	 */
	public double GetLastSuppCode()
	{
		if(GetSystemRecord())
		{
			//no error
			return m_nLastSuppcode;
		}
		return -1;
	}
	
	public boolean SetLastSuppCode(double suppCode)
	{
		boolean retValue = true;
		
		do
		{
			try
			{
				DatabaseHelper helper = new DatabaseHelper(context);		
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("LASTSUPPCO", suppCode);
				
				//updates all records in this table
				int affectedRows = db.update("system", values, null, null);
				db.close();
				// An empty system table updates nothing and is reported as failure.
				if( 0 == affectedRows )
				{
					CLogger.LogError("MVWRemoteCustConnect", "SetLastSuppCode", "Could not update last supplier code\r\n");
					retValue = false;
					break;					
				}				
			}
			catch(Exception ex)
			{
				CLogger.LogError("MVWRemoteCustConnect", "SetLastSuppCode", "%s\r\n", ex.getMessage());
				retValue = false;
				break;
			}
		}
		while(false);
		return retValue;		
	}
	
	public CResult AddNew()
	{
		CResult result = new CResult();
		try
		{
			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();

			values.put("REGINAME", CCommonFuncs.TrimRightAndTruncate(m_strRegiName,  m_nRegiNameLength));
			values.put("SHORTADD", CCommonFuncs.TrimRightAndTruncate(m_strShortAddr,  m_nShortAddLength));
			values.put("MOBILE", CCommonFuncs.TrimRightAndTruncate(m_strMobile,  m_nMobileLength));
			values.put("EMAIL", CCommonFuncs.TrimRightAndTruncate(m_strEmail,  m_nEmailLength));
			//start the last supplier code from the highest code already in the supplier table
			values.put("LASTSUPPCO", GetMaxSupplierCodeFromSupplierTable(db, helper));
			
			long insertResult = db.insert("system", null, values);
			db.close();
			if(-1 == insertResult)
			{
				CLogger.LogError("MVWRemoteCustConnect", "CMasterSystem::AddNew", "Could not add system record \r\n");
				result.nResult = AppError.E_DB_ERROR;
				result.strErrorMessage = "Could not add system record";
				return result;				
			}
			//no error
			result.nResult = 0;
			result.strErrorMessage = "";			
		}
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "CMasterSystem::AddNew", "%s\r\n", ex.getMessage());
			result.nResult = AppError.E_DB_ERROR;
			result.strErrorMessage = ex.getMessage();
		}			
		return result;
	}
	
	/**
	 * Returns the highest SUPPCODE in the supplier table as an int; e.g. codes 3 and 9 give 9, so
	 * the next supplier added gets 10.
	 */
	int GetMaxSupplierCodeFromSupplierTable(SQLiteDatabase db, DatabaseHelper helper)
	{
	    String sqlQuery = "SELECT MAX(" + "SUPPCODE" + ")" +
	    				  " AS supp_code" +
				    	  " FROM " + 
				    	  "supplier";
	 
	    int nMaxId = 0;	    
	    Cursor c = db.rawQuery(sqlQuery, null);
	    if(c != null && c.getCount() == 1) 
	    {
	        c.moveToFirst();
	        nMaxId = c.getInt(c.getColumnIndex("supp_code"));
    	} 	    
	    c.close();
	    return nMaxId;
	}

}
