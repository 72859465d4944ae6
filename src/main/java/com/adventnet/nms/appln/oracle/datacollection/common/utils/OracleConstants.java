/*
 * Holds distinct int operation codes as interface constants, usable unqualified by implementing
 * classes; the resource codes 50 and 60 sit apart from 1 to 4.
 */
package com.adventnet.nms.appln.oracle.datacollection.common.utils;

public interface OracleConstants
{
	public static final int GET_ORACLEDETAILS = 1;
	public static final int ADD_ORACLEDETAILS = 2;
	public static final int GET_ORACLEOBJDETAILS = 3;
	public static final int GET_ORACLEHOSTS = 4;
	public static final int ADD_ORACLERESOURCES = 50;
	public static final int DELETE_ORACLERESOURCES = 60;

}
