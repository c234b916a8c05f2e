/*
 * Holds one row of the SQLite "supplier" table in its fields and moves it to and from the
 * database. New rows take their code from the last supplier code kept in the "system" table by
 * CMasterSystem, which is advanced after each insert. Load, Update and Delete find the row by
 * m_nsuppcode, so it must be set before they are called; ChkRef uses m_nsuppcode and
 * m_recordnumber to tell an edit of the loaded row from a duplicate name. Each method opens its
 * own DatabaseHelper and reports through a CResult whose nResult is 0 on success or an AppError
 * code.
 */
package com.mirirel.mvwremotecustclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CMasterSupplier
{
	/**
	 * Value of the row's _id column, filled by Load and compared by ChkRef.
	 */
	double m_recordnumber;
	/**
	 * Supplier code that identifies the row; 0 means no row is loaded, which ChkRef treats as a
	 * new entry.
	 */
	double m_nsuppcode;	
	double m_nUserId;	
	boolean m_bIsEnrolled;
	boolean m_bIsEnrollReqSent;
	String m_szSuppName;
	String m_szServer;
	
	Context context;
	
	/**
	 * Maximum stored lengths; names and servers are right-trimmed and cut to these before insert,
	 * update and lookup.
	 */
	static final int m_nSuppNameLength = 72;
	static final int m_nServerLength = 100;
	
	/**
	 * Resets all data fields; AddNew calls it after a successful insert so the object is ready for
	 * another entry.
	 */
	void SetMembersToDefaults()
	{
		m_recordnumber = m_nsuppcode = m_nUserId = 0;
		m_bIsEnrolled= m_bIsEnrollReqSent = false;
		m_szSuppName = m_szServer = "";
	}
	
	CMasterSupplier(Context context)
	{
		this.context = context;
	}
	
	public CResult AddNew()
	{
		CResult result = new CResult();
		try
		{

			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase(); 
			// Uses the application context, which CMasterSystem stores in a static field shared by
			// all its instances.
			CMasterSystem master = new CMasterSystem(CClientApp.GetInstance().getApplicationContext());
			m_nsuppcode = master.GetLastSuppCode();
			
			// GetLastSuppCode returns -1 when no system row can be read.
			if(-1 == m_nsuppcode)
			{
				CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::AddNew", "Invalid last supplier code\r\n");
				result.nResult = AppError.E_DB_ERROR;
				result.strErrorMessage = "Invalid last supplier code";
				return result;
			}
			
			// The new code is one past the last issued code; e.g. a last code of 7 inserts
			// supplier 8 and then stores 8 back in the system table.
			m_nsuppcode += 1;
	
			ContentValues values = new ContentValues();
			values.put("SUPPCODE", m_nsuppcode);
			values.put("SUPPNAME", CCommonFuncs.TrimRightAndTruncate(m_szSuppName, m_nSuppNameLength));
			values.put("SERVER", CCommonFuncs.TrimRightAndTruncate(m_szServer, m_nServerLength));
			// User id and both enrollment flags always start at 0, whatever the fields hold.
			values.put("USERID", 0);
			values.put("ENROLLED", 0);
			values.put("ENRREQSENT", 0); 

			long insertResult = db.insert("supplier", null, values);
			if(-1 == insertResult)
			{
				CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::AddNew", "Could not insert supplier record\r\n");
				result.nResult = AppError.E_DB_ERROR;
				result.strErrorMessage = "Could not insert supplier record";
				return result;
			}
			// The system row is advanced only after the insert succeeds, so a failed insert does
			// not consume a code.
			master.SetLastSuppCode( m_nsuppcode);

			SetMembersToDefaults();
			result.nResult = 0;
			result.strErrorMessage = "";			
		}
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::AddNew", "%s\r\n", ex.getMessage());
			result.nResult = AppError.E_DB_ERROR;
			result.strErrorMessage = ex.getMessage();
		}		
		return result;		
	}
	
	
	
	public CResult Load()
	{
		CResult result = new CResult();
		
		try
		{
		   DatabaseHelper helper = new DatabaseHelper(context);
		    
	       // The code is joined into the SQL text as a double, e.g. "SUPPCODE = 8.0".
	       String sqlQuery =  "SELECT  * FROM supplier WHERE SUPPCODE = " + m_nsuppcode;    
	       
	       SQLiteDatabase db = helper.getReadableDatabase();
	       Cursor c = db.rawQuery(sqlQuery, null);

	       // An empty result is reported as no match, with its cursor closed.
	       if (c == null || !c.moveToFirst()) 
	       {
	    	   //nothing found
	    	   if (c != null) c.close();
	           result.nResult = AppError.E_DB_ERROR;
	           result.strErrorMessage = "no matching records found";
	           CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::Load", "no matching records found\r\n");
	           return result;	           
	       }
		    
	       m_recordnumber = c.getInt(c.getColumnIndex("_id"));
	       m_nsuppcode    = c.getDouble(c.getColumnIndex("SUPPCODE"));
	       m_nUserId      = c.getDouble(c.getColumnIndex("USERID"));
	       // Any nonzero flag value reads as true.
	       m_bIsEnrolled  = (0 == c.getInt(c.getColumnIndex("ENROLLED")) ? false : true);
	       m_bIsEnrollReqSent = (0 == c.getInt(c.getColumnIndex("ENRREQSENT")) ? false : true);
	       m_szSuppName = CCommonFuncs.trimRight(c.getString(c.getColumnIndex("SUPPNAME")));
	       m_szServer = CCommonFuncs.trimRight(c.getString(c.getColumnIndex("SERVER")));
	       c.close();
			result.nResult = 0;
			result.strErrorMessage = "";			
		}
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::Load", "%s\r\n", ex.getMessage());
			result.nResult = AppError.E_DB_ERROR;
			result.strErrorMessage = ex.getMessage();
		}				
		return result;
	}	
	
	/**
	 * Applies the given column values to the row with the current m_nsuppcode. Name and server
	 * values are trimmed and truncated in place inside the caller's ContentValues before the
	 * update.
	 */
	CResult Update(ContentValues values)
	{
		CResult result = new CResult();
		try
		{
			DatabaseHelper helper = new DatabaseHelper(context);
			
			SQLiteDatabase db = helper.getWritableDatabase();
			if( values.containsKey("SUPPNAME"))
			{
				values.put("SUPPNAME", CCommonFuncs.TrimRightAndTruncate(values.getAsString("SUPPNAME"), m_nSuppNameLength));
			}
			
			if( values.containsKey("SERVER"))
			{
				values.put("SERVER", CCommonFuncs.TrimRightAndTruncate(values.getAsString("SERVER"), m_nServerLength));
			}
			
			// updating row
			int recordsAffected = db.update("supplier", values, "SUPPCODE = ?",
		            new String[] { String.valueOf(m_nsuppcode) });
			
			// Fields are refreshed from the values only when exactly one row changed; zero or
			// several affected rows are reported as E_DB_ERROR and the fields keep their old
			// values. Keys are matched ignoring case, and keys for other columns reach the
			// database but are not mirrored.
			if(1 == recordsAffected)
			{
				for(String key : values.keySet())
				{
					if(key.equalsIgnoreCase("_id"))
					{
						m_recordnumber = values.getAsDouble(key);
						continue;
					}
					else if(key.equalsIgnoreCase("SUPPCODE"))
					{
						// Changing SUPPCODE here points later Load, Update and Delete calls at the
						// new code.
						m_nsuppcode = values.getAsDouble(key);
						continue;
					}
					else if(key.equalsIgnoreCase("USERID"))
					{
						m_nUserId = values.getAsDouble(key);
						continue;
					}
					else if(key.equalsIgnoreCase("ENROLLED"))
					{
						m_bIsEnrolled =  (0 == values.getAsInteger(key) ? false : true);
						continue;
					}
					else if(key.equalsIgnoreCase("ENRREQSENT"))
					{
						m_bIsEnrollReqSent =  (0 == values.getAsInteger(key) ? false : true);
						continue;
					}
					else if(key.equalsIgnoreCase("SUPPNAME"))
					{
						m_szSuppName = values.getAsString(key);	
						continue;
					}
					else if(key.equalsIgnoreCase("SERVER"))
					{
						m_szServer = values.getAsString(key);
						continue;
					}	
				}               
				
				//no error 
				result.nResult = 0;
				result.strErrorMessage = "";				
			}
			else
			{
				result.nResult = AppError.E_DB_ERROR;
				result.strErrorMessage = "Could not update the record";
				CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::Update", "Could not update the supplier record\r\n");
			}			
		} 
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::Update", "%s\r\n", ex.getMessage());
			result.nResult = AppError.E_DB_ERROR;
			result.strErrorMessage = ex.getMessage();
		}				
		return result;
	}
 
	public CResult Delete()
	{
		CResult result = new CResult();
		try
		{
			DatabaseHelper helper = new DatabaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			
			long deleteresult = db.delete("supplier", 
										  "SUPPCODE = ?",
                                          new String[] { String.valueOf(m_nsuppcode) });
			// Any positive count is success, so several rows sharing the code would all be
			// removed.
			if( 0 == deleteresult)
			{
				result.nResult = AppError.E_DB_ERROR;
				result.strErrorMessage = "Could not delete record.";
				CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::Delete", "Could not delete supplier record\r\n");
			}			
			else
			{
				//no error
				result.nResult = 0;
				result.strErrorMessage = "";
			}			
		} 
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::Delete", "%s\r\n", ex.getMessage());
			result.nResult = AppError.E_DB_ERROR;
			result.strErrorMessage = ex.getMessage();
		}				
		return result;
	}
	
	/**
	 * Reports E_DUPLICATE_ENTRY when another supplier has the same name, compared in upper case
	 * after the trim and truncation used on save; e.g. "Acme  " and "ACME" match. A match on the
	 * loaded row itself, found by _id, is allowed so an edit that keeps its name passes.
	 */
	public CResult ChkRef(final String strSuppName) 
	{
		CResult result = new CResult();
		try
		{
			DatabaseHelper helper = new DatabaseHelper(context);
			    
		    String sqlQuery = "SELECT  * FROM supplier" +
		    				   " WHERE UPPER(SUPPNAME)" +
		    				   " = ?" + 
							   " ORDER BY UPPER(SUPPNAME)";	           
		
		    SQLiteDatabase db = helper.getReadableDatabase();
			    Cursor c = db.rawQuery(sqlQuery, new String[] { CCommonFuncs.TrimRightAndTruncate(strSuppName, m_nSuppNameLength).toUpperCase() });
			    
			    if (c.moveToFirst())
			    {
			    	//a record was found
			    	//see if they are editing the current one, in which case no error and OK
			    	if (0 == m_nsuppcode)
			    	{
					    //no editing but still found a duplicate entry
				    	result.strErrorMessage = "Duplicate entry not allowed";
						// Reached when no supplier is loaded (code 0), so any match is a
						// duplicate.
						result.nResult = AppError.E_DUPLICATE_ENTRY;
						c.close();
						return result;
		    		}
				    
			    	//see if they are editing the current record only
				    //do it with record pointer
				    if( c.getInt(c.getColumnIndex("_id")) == m_recordnumber)
				    {
			    		//no error in editing the existing one itself
				    }
				    else
				    {
				    	//changed a duplicate entry
						result.strErrorMessage = "Duplicate entry not allowed";
						// Only the first matching row in name order is checked; a different _id
						// means another supplier already holds the name.
						result.nResult = AppError.E_DUPLICATE_ENTRY;
						c.close();
						return result;
				    }
			    }
			    //close the cursor
			    c.close();		
				//no error
				result.nResult = 0;
				result.strErrorMessage = "";					
		} 
		catch(Exception ex)
		{
			CLogger.LogError("MVWRemoteCustConnect", "CMasterSupplier::ChkRef", "%s\r\n", ex.getMessage());
			result.nResult = AppError.E_DB_ERROR;
			result.strErrorMessage = ex.getMessage();
		}				
		return result;					
	}
	
	/**
	 * Returns at most 10 suppliers ordered by upper-case name: any suppliers when strInitialData
	 * is empty, otherwise those whose name starts with it. The cursor is positioned on its first
	 * row and the caller must close it.
	 */
	public Cursor GetSuppliers(final String strInitialData)
	{
		DatabaseHelper helper = new DatabaseHelper(context);
		 
		String selectQuery = "SELECT  * FROM supplier";
		String[] selectionArgs = null;
		if(strInitialData.equals(""))
			selectQuery += " ORDER BY UPPER(SUPPNAME)" + " LIMIT " + Integer.toString(10);
		else
		{
			selectQuery += " WHERE SUPPNAME LIKE ?" + " ORDER BY UPPER(SUPPNAME)" + 
				           " LIMIT " + Integer.toString(10);	     
			// The text is bound as a LIKE pattern with "%" appended, so "ab" matches names
			// starting with "ab"; a "%" or "_" in the input also acts as a wildcard.
			selectionArgs = new String[] { strInitialData + "%" };
		}
		
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, selectionArgs);
		
		c.moveToFirst();
		return c;
	}
}
