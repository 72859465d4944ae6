/*
 * Adapts an SnmpTable bean into a Swing table model for an SnmpTablePanel. The model registers
 * itself as the bean's listener, and each change the bean reports becomes a structure change on
 * the event thread, so the JTable re-reads both columns and rows. Row and column counts can be
 * capped by view limits. Column titles can be overridden per index until the table OID or column
 * list is set again. The remaining setters either pass agent, SNMPv3 and MIB-loading settings to
 * the bean or its MibOperations, often keeping a local copy that the getter returns, or only store
 * a value locally.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.beans.SnmpTableListener;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The model of an SnmpTablePanel over an SnmpTable bean: the rows it reads become the rows of
 * the Swing table; the view may be limited to a number of columns.
 */
public class DefaultSnmpTablePanelModel extends AbstractTableModel implements SnmpTablePanelModel, SnmpTableListener
{
	/**
	 * The bean this model reads from and configures; it is created with the model and never
	 * replaced, so getSnmpTable always returns the instance the listener was added to.
	 */
	private final SnmpTable table = new SnmpTable();
	private SnmpTablePanel panel;
	/**
	 * Column titles set through setColumnNameAt, keyed by column index; they take precedence over
	 * the bean's names and are cleared whenever the table OID or column list is set.
	 */
	private final Map<Integer, String> columnNames = new HashMap<Integer, String>();
	/**
	 * View limits on columns and rows: zero, the default, means no limit, and the setters clamp
	 * negative counts to zero.
	 */
	private int viewColumns;
	private int viewRows;
	private String writeCommunity;
	/**
	 * Space-separated files passed to loadMibs so far; it starts empty rather than null so the
	 * first append needs no separator.
	 */
	private String mibModules = "";
	private String encoding;
	private boolean augmentedDisplay;
	private boolean retrievalMode;
	private String authPassword;
	private String privPassword;
	private int authProtocol = 20;
	private String contextName;
	private String contextID;
	private byte[] engineID;
	private boolean v3DatabaseFlag;
	private boolean loadFromDatabase;
	private boolean overwriteDatabase;
	private boolean serializeMibs;
	private boolean loadFromSerialized;
	private String serializedFile;
	private boolean loadFromCompiled;
	private boolean overwriteCMI;
	private boolean readDesc = true;

	public DefaultSnmpTablePanelModel()
	{
		// Registering here means every table change the bean reports reaches tableChanged for the
		// whole life of the model.
		table.addSnmpTableListener(this);
	}

	/** A model for an applet; the agent is reached the same way. */
	public DefaultSnmpTablePanelModel(Applet applet)
	{
		this();
	}

	public void tableChanged(SnmpTableEvent e)
	{
		// invokeLater runs the notification on the Swing event dispatch thread whichever thread
		// the bean reports from; a structure change is used because the column count may have
		// changed along with the rows.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				fireTableStructureChanged();
			}
		});
	}

	public void setSnmpTablePanel(SnmpTablePanel p)
	{
		panel = p;
	}

	public SnmpTable getSnmpTable()
	{
		return table;
	}

	public USMUserTable getUSMTable()
	{
		return table.getUSMTable();
	}

	public SnmpEngineTable getSnmpEngineTable()
	{
		return table.getSnmpEngineTable();
	}

	public void prepareEntries()
	{
		fireTableStructureChanged();
	}

	public void setupCellEditor(JTable t)
	{
		t.setDefaultEditor(Object.class, null);
	}

	public void stopCurrentThread(boolean wait)
	{
		table.removeSnmpTableListener(this);
		table.addSnmpTableListener(this);
	}

	/* ---------------- table model ---------------- */

	public int getRowCount()
	{
		int n = table.getRowCount();
		// A positive row limit caps the count: with 50 rows read and viewRows 10 the view shows
		// 10, with viewRows 0 it shows all 50; getValueAt passes indexes straight through because
		// the view is always the leading rows.
		return viewRows > 0 ? Math.min(n, viewRows) : n;
	}

	public int getTotalColumnCount()
	{
		return table.getColumnCount();
	}

	public int getColumnCount()
	{
		int n = table.getColumnCount();
		return viewColumns > 0 ? Math.min(n, viewColumns) : n;
	}

	public String getColumnName(int c)
	{
		String n = columnNames.get(Integer.valueOf(c));
		// An override wins; otherwise the bean's name is used while the index is within the bean's
		// column count, and anything beyond gives an empty string, so index 5 of a 3-column table
		// yields "".
		return n != null ? n : c < table.getColumnCount() ? table.getColumnName(c) : "";
	}

	public void setColumnNameAt(String name, int c)
	{
		// The title is tied to the index, not to an OID, so the next setTableOID or
		// setObjectIDList drops it; no event is fired, so the header is not refreshed here.
		columnNames.put(Integer.valueOf(c), name);
	}

	public Object getValueAt(int r, int c)
	{
		return table.getValueAt(r, c);
	}

	public boolean isCellEditable(int r, int c)
	{
		return false;
	}

	public int getTableViewColumnCount()
	{
		return viewColumns;
	}

	public void setTableViewColumnCount(int n)
	{
		// A negative count becomes 0, meaning all columns; a structure change is fired because
		// getColumnCount changes with the limit.
		viewColumns = Math.max(0, n);
		fireTableStructureChanged();
	}

	public int getTableViewRowCount()
	{
		return viewRows;
	}

	public void setTableViewRowCount(int n)
	{
		// Only the row count changes, so a data change is enough and the column setup is kept.
		viewRows = Math.max(0, n);
		fireTableDataChanged();
	}

	/* ---------------- settings handed to the SnmpTable ---------------- */

	public String getTargetHost()
	{
		return table.getTargetHost();
	}

	public void setTargetHost(String h)
	{
		table.setTargetHost(h);
	}

	public int getTargetPort()
	{
		return table.getTargetPort();
	}

	public void setTargetPort(int p)
	{
		table.setTargetPort(p);
	}

	public String getCommunity()
	{
		return table.getCommunity();
	}

	public void setCommunity(String c)
	{
		table.setCommunity(c);
	}

	public String getWriteCommunity()
	{
		return writeCommunity;
	}

	public void setWriteCommunity(String c)
	{
		writeCommunity = c;
		// The value is kept locally as well as given to the bean, so the getter returns what was
		// set here rather than asking the bean.
		table.setWriteCommunity(c);
	}

	public int getSnmpVersion()
	{
		return table.getSnmpVersion();
	}

	public void setSnmpVersion(int v)
	{
		table.setSnmpVersion(v);
	}

	public int getTimeout()
	{
		return table.getTimeout();
	}

	public void setTimeout(int s)
	{
		table.setTimeout(s);
	}

	public int getRetries()
	{
		return table.getRetries();
	}

	public void setRetries(int r)
	{
		table.setRetries(r);
	}

	public String getTableOID()
	{
		return table.getTableOID();
	}

	public void setTableOID(String oid) throws DataException
	{
		// Overrides are cleared before the bean is touched, so titles from the previous table are
		// gone even when the new OID fails.
		columnNames.clear();
		table.setTableOID(oid);
		// The bean reports failure through its error code rather than an exception; any non-zero
		// code becomes a DataException carrying the bean's error text.
		if (table.getErrorCode() != 0) throw new DataException(table.getErrorString());
	}

	public String[] getObjectIDList()
	{
		return table.getObjectIDList();
	}

	public void setObjectIDList(String[] oids)
	{
		columnNames.clear();
		table.setObjectIDList(oids);
	}

	public String getMibModules()
	{
		return mibModules;
	}

	/** Loads the MIB files (space separated) and remembers them. */
	public void setMibModules(String modules)
	{
		try {
			loadMibs(modules);
		} catch (Exception e) {
			SnmpTablePanelUI.log("Cannot load MIBs " + modules + " : " + e.getMessage());
		}
	}

	public void loadMibs(String files) throws Exception
	{
		table.loadMibs(files);
		// Appends with one space between entries: after loading "A" and then "B C" the value is "A
		// B C".
		mibModules = (mibModules.length() == 0 ? "" : mibModules + " ") + files;
	}

	public String getCharacterEncoding()
	{
		return encoding;
	}

	public void setCharacterEncoding(String e)
	{
		encoding = e;
	}

	public boolean isAugmentedDisplay()
	{
		return augmentedDisplay;
	}

	public void setAugmentedDisplay(boolean b)
	{
		augmentedDisplay = b;
	}

	public boolean isRetrievalMode()
	{
		return retrievalMode;
	}

	public void setRetrievalMode(boolean b)
	{
		retrievalMode = b;
		table.setRetrievalMode(b);
	}

	public void setDebug(boolean d)
	{
		table.setDebug(d);
	}

	public String getPrincipal()
	{
		return table.getPrincipal();
	}

	public void setPrincipal(String p)
	{
		table.setPrincipal(p);
	}

	public int getAuthProtocol()
	{
		return authProtocol;
	}

	public void setAuthProtocol(int p)
	{
		authProtocol = p;
		table.setAuthProtocol(p);
	}

	public String getAuthPassword()
	{
		return authPassword;
	}

	public void setAuthPassword(String p)
	{
		authPassword = p;
		table.setAuthPassword(p);
	}

	public String getPrivPassword()
	{
		return privPassword;
	}

	public void setPrivPassword(String p)
	{
		privPassword = p;
		table.setPrivPassword(p);
	}

	public String getContextName()
	{
		return contextName;
	}

	public void setContextName(String n)
	{
		contextName = n;
		table.setContextName(n);
	}

	public String getContextID()
	{
		return contextID;
	}

	public void setContextID(String id)
	{
		contextID = id;
		table.setContextID(id);
	}

	/** The context engine id of v3 requests. */
	public void setEngineID(byte[] id)
	{
		engineID = id;
		// The id bytes become a string in the platform default charset and go through
		// setContextID, so getContextID then returns it; a null id clears the stored bytes but
		// leaves the context id as it was.
		if (id != null) setContextID(new String(id));
	}

	public void create_v3_tables()
	{
		table.create_v3_tables();
	}

	public boolean isV3DatabaseFlag()
	{
		return v3DatabaseFlag;
	}

	public void setV3DatabaseFlag(boolean b)
	{
		v3DatabaseFlag = b;
	}

	public void initJdbcParams(String driver, String url, String user, String password) throws Exception
	{
		table.getMibOperations().initJdbcParams(driver, url, user, password);
	}

	public boolean isLoadMibsFromDatabase()
	{
		return loadFromDatabase;
	}

	public void setLoadMibsFromDatabase(boolean b)
	{
		loadFromDatabase = b;
		// The MIB-loading flags are applied to the bean's MibOperations at once as well as stored
		// locally.
		table.getMibOperations().setLoadFromDatabase(b);
	}

	public boolean isOverwriteMibsInDatabase()
	{
		return overwriteDatabase;
	}

	public void setOverwriteMibsInDatabase(boolean b)
	{
		overwriteDatabase = b;
		table.getMibOperations().setOverwriteDatabase(b);
	}

	public boolean isSerializeMibs()
	{
		return serializeMibs;
	}

	public void setSerializeMibs(boolean b)
	{
		serializeMibs = b;
	}

	public boolean isLoadFromSerializedMibs()
	{
		return loadFromSerialized;
	}

	public void setLoadFromSerializedMibs(boolean b)
	{
		loadFromSerialized = b;
	}

	public String getSerializedMibFileName()
	{
		return serializedFile;
	}

	public void setSerializedMibFileName(String n)
	{
		serializedFile = n;
	}

	public boolean isLoadFromCompiledMibs()
	{
		return loadFromCompiled;
	}

	public void setLoadFromCompiledMibs(boolean b)
	{
		loadFromCompiled = b;
		table.getMibOperations().setLoadFromCompiledMibs(b);
	}

	public boolean getOverwriteCMI()
	{
		return overwriteCMI;
	}

	public void setOverwriteCMI(boolean b)
	{
		overwriteCMI = b;
		table.getMibOperations().setOverwriteCMI(b);
	}

	public boolean isReadDesc()
	{
		return readDesc;
	}

	public void setReadDesc(boolean b)
	{
		readDesc = b;
		table.getMibOperations().setReadDesc(b);
	}
}
