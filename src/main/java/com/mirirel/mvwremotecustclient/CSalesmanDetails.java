/*
 * Holds a salesman code and name, and toString returns the right-trimmed name.
 */
package com.mirirel.mvwremotecustclient;

public class CSalesmanDetails
{
	double nSmanCode;
	String strSmanName;
	
	CSalesmanDetails()
	{
		SetDefaultData();
	}
	
	public void SetDefaultData()
	{
		// The default code is -1, not 0, so an unset record differs from a code of zero.
		nSmanCode = -1;
		strSmanName = "";
	}
	
	public void CopyFrom(CSalesmanDetails other)
	{
		nSmanCode = other.nSmanCode;
		strSmanName = other.strSmanName;
	}
	
	@Override
	public String toString()
	{
		return CCommonFuncs.trimRight(strSmanName);
	}
}
