package com.adventnet.snmp.ui;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The data and settings behind an SnmpTablePanel: the agent, the table (by OID or columns),
 * the MIB loading options, and the rows as a Swing table model.
 */
public interface SnmpTablePanelModel extends TableModel
{
	void setSnmpTablePanel(SnmpTablePanel panel);

	SnmpTable getSnmpTable();

	USMUserTable getUSMTable();

	SnmpEngineTable getSnmpEngineTable();

	/** Makes the model ready to be shown after its settings changed. */
	void prepareEntries();

	/** Installs the editors of the table's cells (the cells are read only). */
	void setupCellEditor(JTable table);

	/** Stops the walk in progress; with wait, until it has ended. */
	void stopCurrentThread(boolean wait);

	/** All columns of the table, including those outside the view. */
	int getTotalColumnCount();

	void setColumnNameAt(String name, int column);

	int getTableViewColumnCount();

	void setTableViewColumnCount(int count);

	int getTableViewRowCount();

	void setTableViewRowCount(int count);

	String getTargetHost();

	void setTargetHost(String host);

	int getTargetPort();

	void setTargetPort(int port);

	String getCommunity();

	void setCommunity(String community);

	String getWriteCommunity();

	void setWriteCommunity(String community);

	int getSnmpVersion();

	void setSnmpVersion(int version);

	int getTimeout();

	void setTimeout(int seconds);

	int getRetries();

	void setRetries(int retries);

	String getTableOID();

	void setTableOID(String oid) throws DataException;

	String[] getObjectIDList();

	void setObjectIDList(String[] oids);

	String getMibModules();

	void setMibModules(String modules);

	void loadMibs(String files) throws Exception;

	String getCharacterEncoding();

	void setCharacterEncoding(String encoding);

	boolean isAugmentedDisplay();

	void setAugmentedDisplay(boolean b);

	boolean isRetrievalMode();

	void setRetrievalMode(boolean b);

	void setDebug(boolean debug);

	String getPrincipal();

	void setPrincipal(String principal);

	int getAuthProtocol();

	void setAuthProtocol(int protocol);

	String getAuthPassword();

	void setAuthPassword(String password);

	String getPrivPassword();

	void setPrivPassword(String password);

	String getContextName();

	void setContextName(String name);

	String getContextID();

	void setContextID(String id);

	void setEngineID(byte[] engineID);

	void create_v3_tables();

	boolean isV3DatabaseFlag();

	void setV3DatabaseFlag(boolean b);

	void initJdbcParams(String driver, String url, String user, String password) throws Exception;

	boolean isLoadMibsFromDatabase();

	void setLoadMibsFromDatabase(boolean b);

	boolean isOverwriteMibsInDatabase();

	void setOverwriteMibsInDatabase(boolean b);

	boolean isSerializeMibs();

	void setSerializeMibs(boolean b);

	boolean isLoadFromSerializedMibs();

	void setLoadFromSerializedMibs(boolean b);

	String getSerializedMibFileName();

	void setSerializedMibFileName(String name);

	boolean isLoadFromCompiledMibs();

	void setLoadFromCompiledMibs(boolean b);

	boolean getOverwriteCMI();

	void setOverwriteCMI(boolean b);

	boolean isReadDesc();

	void setReadDesc(boolean b);
}
