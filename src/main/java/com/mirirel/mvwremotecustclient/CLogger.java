/*
 * Writes log lines to an optional append-mode file and, in debuggable builds, to logcat, through
 * one shared instance reached by GetInstance or the static LogError, LogWarning, LogInfo and
 * LogVerbose wrappers. SetLogLevel and SetLogFilePath configure it. LogMessage filters by level,
 * builds a "date ,time ,LEVEL ,function ,message" line and writes it under lockObj. When the file
 * reaches m_nLogFileMaxSize bytes, HandleMaxFileSizeExceeded renames it to an "_Old" copy and
 * reopens a fresh file at the same path. The writer and file are guarded by lockObj; the level
 * field is read without it.
 */
package com.mirirel.mvwremotecustclient;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CLogger 
{
	private static CLogger m_instance	= null;
	/**
	 * Byte limit checked before each write; 1024 * 100 = 102400, so a file at or above that size
	 * is rolled over before the next line is added.
	 */
	long m_nLogFileMaxSize				= 1024 * 100; //100 KB
	/**
	 * Holds an android.util.Log priority or 0, where 0 turns all logging off; it starts at 0, so
	 * nothing is logged until SetLogLevel gives a level.
	 */
	int m_eLogLevel						= 0;
	String m_strLogFileName				= "";
	BufferedWriter m_buffWriter			= null; 
	/**
	 * Monitor guarding m_buffWriter and the log file; Java monitors are reentrant, so
	 * HandleMaxFileSizeExceeded can take it again while LogMessage already holds it.
	 */
	Object lockObj						= new Object();
	
	/**
	 * Flushes and closes any open writer when the instance is collected, so buffered text reaches
	 * the file.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
	    try 
	    { 
	    	synchronized (lockObj) 
	    	{
 				if(null != m_buffWriter)
 				{
 					m_buffWriter.flush();
 					m_buffWriter.close(); 
 					m_buffWriter = null; 				 				
 				} 	
	    	} 
	    } 
	    finally 
	    { 
	       super.finalize(); 
	    } 
	} 

	public static CLogger GetInstance()
	{ 
		if(null == m_instance)
			m_instance = new CLogger();
		return m_instance;
	}
	
	private CLogger()
	{ 
		 
	}
	 
	/**
	 * Accepts only ERROR, INFO, VERBOSE, WARN or 0; any other value, DEBUG included, is ignored
	 * and the previous level stays.
	 */
	public void SetLogLevel(int value)
	{
		switch(value)
		{
			case Log.ERROR:
			case Log.INFO:
			case Log.VERBOSE:
			case Log.WARN: m_eLogLevel = value;
				break;
			case 0: m_eLogLevel = 0;
				break;
		}
	}
	
	/**
	 * Switches the log file. The filePath argument is not used; strFileName is opened as the full
	 * path. Returns true without reopening when the name matches the current one, ignoring case,
	 * and that file is open.
	 */
	public boolean SetLogFilePath(final String filePath, final String strFileName)
	{
		boolean retValue = false; 
		do
		{
			try
			{  
				synchronized (lockObj) 
				{
					if(null == strFileName)
					{
						retValue = false;
						break;
					}
					if(strFileName.equalsIgnoreCase(m_strLogFileName) && null != m_buffWriter)
					{
						//no need to do anything
						return true;
					}
					if(null != m_buffWriter)
					{
						m_buffWriter.flush();
						m_buffWriter.close(); 
						m_buffWriter = null; 				
					} 						
				    retValue = OpenLogFile(strFileName);
				}
			}
			catch(Exception ex)
			{
				retValue = false;
				break;
			}			
		}
		while(false);
		
		// The name is stored only after a successful open, so a failed switch keeps the old name
		// even though the old writer was already closed.
		if(true == retValue)
			m_strLogFileName = strFileName;
		
		return retValue;
	}
	
	public void SetLogFileMaxSize(long nSize)
	{
		m_nLogFileMaxSize = nSize;
	}
	
	/**
	 * Opens strFilePath in append mode, creating the file if missing, and replaces m_buffWriter
	 * without closing any writer already held, so callers close it first. Returns false on a null
	 * path or any I/O exception.
	 */
	public boolean OpenLogFile(final String strFilePath)
	{
		
		boolean retVal = true;
		do
		{
			if(null == strFilePath)
			{
				retVal = false;
				break;
			}
			try
			{ 
				File file = new File(strFilePath);
				if( !file.exists() )
					file.createNewFile();

				m_buffWriter = new BufferedWriter(new FileWriter(file, true));
			}
			catch(Exception e)
			{  
				retVal = false;
				break;
			}			
		}
		while(false);	
		return retVal;
	}
	
	private void HandleMaxFileSizeExceeded()
	{
		try
		{
			synchronized(lockObj) 
			{
				if(null != m_buffWriter)
				{
					m_buffWriter.flush();
					m_buffWriter.close(); 
					m_buffWriter = null;  					
				}
				// Builds the backup name by inserting "_Old" before the last dot, e.g.
				// "logs/app.txt" becomes "logs/app_Old.txt"; a name with no dot, such as "applog",
				// becomes "applog_Old".
				String strRenameTo = m_strLogFileName;
				int pos = m_strLogFileName.lastIndexOf('.');
				
				if(-1 != pos)
				{
					strRenameTo = m_strLogFileName.substring(0, pos );
					strRenameTo += "_Old";
					strRenameTo += m_strLogFileName.substring( pos );
				}
				else
				{
					strRenameTo += "_Old";
				}
				
				//check if this file exists
				File file = new File(strRenameTo);
				// An earlier backup is deleted so only one old generation is kept.
				if(file.exists())
				{
					file.delete(); 
				} 
				
				File inputfile = new File(m_strLogFileName);
				// The log is reopened at the original path only when the rename succeeds.
				if(inputfile.renameTo(file))
				{
					OpenLogFile(m_strLogFileName); 
				} 
			} 			
		}
		catch(Exception ex)
		{
			
		}
	}
	
	int GetLogLevel()
	{
		return m_eLogLevel;
	}
	
	/*
		ERROR's are more severe than WARNINGS. WARNINGS are more severe than INFO messages
		LogCat Usage:
			ERROR : Log.e(TAG, "ERROR Message");
			WARN  : Log.w(TAG, "WARNING Message");
			INFO  : Log.i(TAG, "INFO Message");
			DEBUG : Log.d(TAG, "DEBUG Message");
			VERBOSE : Log.v(TAG, "Verbose");	
	 */
	public void LogMessage
	(
			int	eLevel,
			String strTag,
			String strFunction,
			String strFormat,
			Object... args
	)
	{
		int eLogLevel = m_eLogLevel;
		
		//logging switched off
		if(0 == eLogLevel)
		{
			return;
		}
		
		if( Log.ERROR   != eLevel &&
			Log.INFO    != eLevel &&
			Log.VERBOSE != eLevel &&
			Log.WARN    != eLevel )
		{			
			return;			
		}
		
		//less severe than the configured level
		if(eLevel < eLogLevel)
		{
			// Reached when the message is less severe than the configured level; Log priorities
			// rise with severity, so with the level at WARN (5), INFO (4) and VERBOSE (2) messages
			// stop here while WARN and ERROR pass.
			return;
		}
		
		boolean bIsLoggable = false;
		String strLogLine = "";
		// The debuggable flag decides both logcat output and whether the function name appears in
		// the line; Log.isLoggable then lets the per-tag setting veto logcat.
		boolean bIsDebuggable = CClientApp.GetInstance().bIsDebuggable;
		
		if(bIsDebuggable)
			bIsLoggable = Log.isLoggable(strTag, eLevel);
		//if neither debuggable nor we have file to write to
		//no point in going ahead
		
		synchronized(lockObj)
		{
			try
			{
				// When logcat will not take the line and no file is open, the method returns
				// before building the line.
				if(false == bIsLoggable)
				{
					if(null == m_buffWriter)
					{
						//nowhere do we log then?
						return;
					}			
				} 
			
				strLogLine = currentDateTime();		
				switch(eLevel)
				{   
					case Log.ERROR	 :  strLogLine += " ,ERROR";
					break;			 
					case Log.INFO	 :  strLogLine += " ,INFO";
					break; 
					case Log.VERBOSE :  strLogLine += " ,VERBOSE";
					break;
					case Log.WARN    :  strLogLine += " ,WARNING";
					break; 
					default : strLogLine += " ,UNKNOWN";
					break; 
				}
				
				if(true == bIsDebuggable)
				{
					if(null != strFunction)
					{
						strLogLine += " ," + strFunction;
					}
				}
				
				// The format is applied only when arguments are given, so a message with a literal
				// percent sign and no arguments is written as is. No line terminator is added
				// here; callers end their formats with "\r\n".
				if(null != strFormat)
				{
					if(0 == args.length)
						strLogLine += " ," + strFormat;
					else
						strLogLine += " ," + String.format(strFormat, args);
				} 
				if(null != m_buffWriter)
				{	
					File file = new File(m_strLogFileName);
					// Length is read before the existence check; a missing file reports 0, skips
					// the size check and has its writer reopened so the line lands in a new file.
					long length = file.length();
					if( !file.exists() )
					{
						m_buffWriter.close();
						m_buffWriter = null;
						OpenLogFile(m_strLogFileName);
					}
					if(length > 0)
					{
						if(length >= m_nLogFileMaxSize)
						{
							HandleMaxFileSizeExceeded();
						}
					}

					m_buffWriter.write(strLogLine);
					m_buffWriter.flush();	
				} 	
			}
			catch(Exception ex)
			{
			}
			
		}
		// Logcat is written after the lock is released, using the line built inside it.
		if( bIsDebuggable )
		{		
			if( true == bIsLoggable )
			{
			 
				switch(eLevel)
				{   
					case Log.ERROR   :  Log.e(strTag, strLogLine);
					break;
 
					case Log.INFO    :  Log.i(strTag, strLogLine);
					break;
 
					case Log.VERBOSE :  Log.v(strTag, strLogLine);
					break;
 
					case Log.WARN    :  Log.w(strTag, strLogLine);
					break; 
					 
				}  
			}
		 
		}
		  
	}
	
	public static void LogError
	(
			 String strTag,
			 String strFunction,
			 String strFormat,
			 Object... args
	)
	{
		CLogger.GetInstance().LogMessage(Log.ERROR, strTag, strFunction, strFormat, args);
	}
	
	public static void LogWarning
	(
			 String strTag,
			 String strFunction,
			 String strFormat,
			 Object... args
	)
	{
		CLogger.GetInstance().LogMessage(Log.WARN, strTag, strFunction, strFormat, args);
	}
	
	public static void LogInfo
	(
			 String strTag,
			 String strFunction,
			 String strFormat,
			 Object... args
	)
	{
		CLogger.GetInstance().LogMessage(Log.INFO, strTag, strFunction, strFormat, args);
	}
		
	public static void LogVerbose
	(
			 String strTag,
			 String strFunction,
			 String strFormat,
			 Object... args
	)
	{
		CLogger.GetInstance().LogMessage(Log.VERBOSE, strTag, strFunction, strFormat, args);
	}
	
	/**
	 * Returns "yyyy-MM-dd ,HH:mm:ss" at the fixed GMT+05:30 offset whatever the device time zone,
	 * so date and time become two comma-separated fields of the line.
	 */
	String currentDateTime()
	{
	    Calendar c = Calendar.getInstance();
	    c.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
	    Date date = c.getTime();

	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd ,HH:mm:ss");
	    dateFormat.setTimeZone(c.getTimeZone());
	    return dateFormat.format(date);
	}
	
	/**
	 * Maps an application setting of 1 to 4 onto ERROR, WARN, INFO and VERBOSE; any other value
	 * gives 0, which SetLogLevel treats as logging off.
	 */
	public static int GetApplicationLogLevel(final int eLevel)
	{
		switch(eLevel)
		{
			case 1 : return Log.ERROR;
			case 2 : return Log.WARN;
			case 3 : return Log.INFO;
			case 4 : return Log.VERBOSE;
		}
		return 0;
	}
}
