package com.adventnet.me.opmanager.wmi;

import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * Runs a WMI query on a Windows machine. The properties: REMOTE_MACHINE_NAME, USER_NAME,
 * PASSWORD, AUTH_METHOD, NAME_SPACE, TABLE_NAME (the WMI class), COLUMNS (list of properties,
 * in the order of the columns of the result) and CRITERIA (the WHERE condition).
 */
public interface WMIDataFetcherInterface
{
	public DefaultTableModel getWMIDataAsTableModel(Properties props) throws WMIDataException;
}
