package com.adventnet.snmp.ui;

import com.adventnet.snmp.beans.DataException;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.Output;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JPanel;

/** 
 * This is a panel component, which can be used to display the
 * SNMP Table data and also enables retrieval of SNMPTable data.
 * 
 */

public class SnmpTablePanel extends JPanel 
{ 
    ///Class members

    SnmpTablePanelUI tablebeanui = null;
    SnmpTablePanelModel tablebeanmodel = null;
    Applet applet = null;
    boolean isDefaultTableModel=false;
    private String tableoid = null;
    /**
     * These are the only authentication codes setAuthProtocol accepts.
     */
    private int NO_AUTH=20;
    private int MD5_AUTH=21;
    private int SHA_AUTH=22;
    private int SHA_256_AUTH = 23;
    private int SHA_512_AUTH = 24;
        

    /**
     * Creates a new instance of SnmpTablePanel
     */
    public SnmpTablePanel() 
    {
        // The UI is built before the model exists, so init must not reach tablebeanmodel. The
        // model then gets a back reference to this panel.
        init(null);
        tablebeanmodel = new DefaultSnmpTablePanelModel();
    	tablebeanmodel.setSnmpTablePanel(this);
    }

    /**
     * Creates a new instance of SnmpTablePanel
     * @param applet java.applet.Applet
     */
    public SnmpTablePanel(Applet applet) 
    {
    	this.applet = applet;
        init(applet);
        // The applet given here is kept in the field, so setDefaultTableModel can later create a
        // replacement model of the same kind.
        tablebeanmodel = new DefaultSnmpTablePanelModel(applet);
		tablebeanmodel.setSnmpTablePanel(this);
    }
    
    ///Initializing methods
    /**
     * Initializes the panel
     */
    private void init(Applet applet)
    {
        tablebeanui = new SnmpTablePanelUI(applet);
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        this.setLayout(gridbaglayout);
        gridbagconstraints.weightx = 1.0;
        gridbagconstraints.weighty = 1.0;
        gridbagconstraints.fill = gridbagconstraints.BOTH;
        gridbaglayout.setConstraints(tablebeanui, gridbagconstraints);
        this.add(tablebeanui);
    }

    private void stpUpdate() {
	// Entries are prepared before the model is handed to the UI, and the cell editor is installed
	// after it. This is the same order used by setTableOID and setObjectIDList.
	tablebeanmodel.prepareEntries();
        tablebeanui.setModel(tablebeanmodel);
        tablebeanmodel.setupCellEditor(tablebeanui.table);
    }

    /**
     * stopPoll - passes the call to the UI object
     */
    public void stopPoll()
    {
        tablebeanui.stopPoll();
    }

    /**
     * startPoll - passes the call to the UI object
     */
    public void startPoll()
    {
        tablebeanui.startPoll();
    }

    /** set the Custom Panel
     * @param customPanel
     */
    public void setCustomPanel(boolean customPanel) {
	tablebeanui.setCustomPanel(customPanel);
	// Toggling the custom panel rebuilds entries and rebinds the model, so the table reflects the
	// new layout.
	stpUpdate();
    }

    /**
     * returns the status of <code>isCustomPanel</code>
     * @see #setCustomPanel
     */
    public boolean isCustomPanel() {
	return tablebeanui.isCustomPanel();
    }

    public USMUserTable getUSMTable() {
        if (tablebeanmodel == null) {
            return null;
        }
        return tablebeanmodel.getUSMTable();
    }

    public SnmpEngineTable getSnmpEngineTable() {
        if (tablebeanmodel == null) {
            return null;
        }
        return tablebeanmodel.getSnmpEngineTable();
    }
    
    /**
     * getSnmpTable
     */
    public SnmpTable getSnmpTable()
    {
        if (tablebeanmodel == null) {
          return null;
        }
        return tablebeanmodel.getSnmpTable();
    }

    /**
     * gets a reference to the SnmpTablePanelModel
     * @return <code>tablebeanmodel</code>
     * @see SnmpTablePanelModel
     */
    public SnmpTablePanelModel getModel()
    {
        // This is the same reference whether or not the field is null. The check adds no other
        // behaviour.
        if (tablebeanmodel == null) {
          return null;
        }
        return tablebeanmodel;
    }
    
    boolean isDefaultTableModel()
    {
      return isDefaultTableModel;
    }

    /**
     * Sets the character encoding for displaying data
     */
    public void setCharacterEncoding(String character_encoding)
    {
        tablebeanmodel.setCharacterEncoding(character_encoding);
    }
    
    /**
     * gets the current value of the encoding scheme
     */
    public String getCharacterEncoding()
    {
        return tablebeanmodel.getCharacterEncoding();
    }
    
    void setDefaultTableModel(boolean isDefaultModel)
    {
        // Only a true argument replaces the model with a fresh default one, keeping the applet if
        // one was given. A false argument keeps the current model. The panel is then marked
        // according to the argument.
        if(isDefaultModel)
        {
        	if(applet == null)
            {
                tablebeanmodel = new DefaultSnmpTablePanelModel();
            }
        	else
            {
                tablebeanmodel = new DefaultSnmpTablePanelModel(applet);
            }
        }
        isDefaultTableModel = isDefaultModel;
    }
    
    void setTableModel(SnmpTablePanelModel tablemodel)
    {
        // Only the reference is swapped here. The UI keeps showing the old model until one of the
        // methods that call tablebeanui.setModel runs.
        tablebeanmodel = tablemodel;
    	isDefaultTableModel = false;
    }
    ///Getter Setter Methods for TablePanelUI and Model

    /**
     * gets the names of the columns
     */
    public String[] getColumnNames()
    {
        if (tablebeanmodel!=null) 
        {
            int trueCount = 0;
            // With more than five columns in total, only the model's column count is used for the
            // names. For example, 8 total columns gives getColumnCount() names, while 4 total
            // gives all 4. An empty table gives an empty array.
            if(tablebeanmodel.getTotalColumnCount() > 5)
                trueCount = tablebeanmodel.getColumnCount();
            
            else
                trueCount = tablebeanmodel.getTotalColumnCount();
                
            String[] columnnames = new String[trueCount];
            for (int i=0;i<columnnames.length;i++)
            {
                columnnames[i] = tablebeanmodel.getColumnName(i);
            }
            return columnnames;
        } 
        
        else 
        {
            // With no model the result is a single empty name, not an empty array.
            return new String[]{""};
        }
    }

    public void setColumnNames(String[] columnnames)
    {
        // Each name goes to the column at the same index. A shorter array renames only the leading
        // columns, and the header is redrawn once at the end.
        if((tablebeanmodel!=null)&&(columnnames!=null))
        {
            for (int i=0;i<columnnames.length;i++)
            {
                tablebeanmodel.setColumnNameAt(columnnames[i],i);
            }
            tablebeanui.table.setColumnHeader(tablebeanmodel);
        }
    }
    
    /**
     * sets the host name to which request has to be sent
     */
    public void setTargetHost(String host)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setTargetHost(host);
        // The host field in the UI is kept in step with the model, but only when a model exists.
        tablebeanui.hostBox.setText(host);
    }
    
    /**
     * gets the host name to which request is sent
     */
    public String getTargetHost()
    {
        if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getTargetHost();
    }

    /**
     * loads the MIB files
     */
    public void loadMibs(String mibfilename) throws MibException, IOException, FileNotFoundException
    {
        if(tablebeanmodel == null)
        {
            return;
        }
        
        try 
        {
            // Any failure from the model is caught and written through Output. The checked
            // exceptions in the signature therefore never reach the caller from this call.
            tablebeanmodel.loadMibs(mibfilename);
        } 
        catch( Exception e) 
        {
            Output.put(SnmpUtils.getString("Exception :")+" "+e.toString());
        }
    }

    /**
     * Initialize the jdbc params if you are going to use a database to 
     * save the MIB information
     * @param driver_name
     * @param db_url
     * @param db_username
     * @param db_passwd
     */
    public void initJdbcParams(String driver_name, String db_url, String db_username, String db_passwd)
    {
        try
        {
            // Failures here are logged rather than thrown. The caller cannot tell from the return
            // whether the JDBC settings took effect.
            tablebeanmodel.initJdbcParams(driver_name, db_url, db_username, db_passwd);
        }
        catch (Exception ex)
        {
            String msg = SnmpUtils.getString("Error :")+" "+ex;
            logErrorMessage(msg);
        }
            
    }
    
    /**
     * setLoadMibsFromDatabase - called when user wants to load MIBs from
     * the corresponding database instead of a file
     * @param loadFromDB - true if user wants to load MIBs from DB, false otherwise
     */
    public void setLoadMibsFromDatabase(boolean loadFromDB)
    {
        tablebeanmodel.setLoadMibsFromDatabase(loadFromDB);
    }
    
    public void setOverwriteMibsInDatabase(boolean overwriteDB)
    {
        tablebeanmodel.setOverwriteMibsInDatabase(overwriteDB);
    }
    
    /**
     * querries the table to check if we can go for overwriting the mibs
     * in the database
     * @return true or false accordingly
     * @see #setOverwriteMibsInDatabase
     */
    public boolean isOverwriteMibsInDatabase()
    {
        return tablebeanmodel.isOverwriteMibsInDatabase();
    }
    
    /**
     * returns true if MIBs are to be loaded from the database
     * @see #setLoadMibsFromDatabase
     */
    public boolean isLoadMibsFromDatabase()
    {
        return tablebeanmodel.isLoadMibsFromDatabase();
    }
    public boolean isV3DatabaseFlag()
    {
        return tablebeanmodel.isV3DatabaseFlag();
    }
    
    public void setV3DatabaseFlag(boolean v3DatabaseFlag)
    {
        tablebeanmodel.setV3DatabaseFlag(v3DatabaseFlag);
    }
    
    /**
     * sets the community string
     */
    public void setCommunity(String community)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setCommunity(community);
    }
    
    /**
     * gets the community string
     */
    public String getCommunity()
    {
        if (tablebeanmodel != null)
        {
            return tablebeanmodel.getCommunity();
        }
        return "";
    }
    
    
    /**
     * gets the Object Identification for the snmp table
     */
    public String getTableOID()
    {
        if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getTableOID();
    }

    /**
     * sets the Object Identification for the snmp table
     */
    public void setTableOID(String tableOID) throws DataException
    {
        // The OID is stored before the null check so that setTableViewColumnCount sees an OID has
        // been set, even when the model is absent.
        this.tableoid = tableOID;
    	if (tablebeanmodel == null) 
        {
            return;
        }
        // The model takes the new OID first. Only then is it rebound to the UI and the cell editor
        // installed, because the editor is set up on the table that now shows the new columns.
        tablebeanmodel.setTableOID(tableOID);
        tablebeanui.setModel(tablebeanmodel);
        tablebeanmodel.setupCellEditor(tablebeanui.table);
    }
    
    /**
     * gets the ObjectIDList 
     * @return <code>String[]</code> array of object identifiers which 
     * belong to the SnmpTable
     */
    public String[] getObjectIDList()
    {
        return tablebeanmodel.getObjectIDList();
    }

    /**
     * sets the <code>String</code> array of object identifiers which 
     * belong to the SnmpTable
     */
    public void setObjectIDList(String[] objectidlist)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setObjectIDList(objectidlist);
        // Replacing the object ID list changes the columns, so the model is rebound and the editor
        // is reinstalled, in the same order as setTableOID.
        tablebeanui.setModel(tablebeanmodel);
        tablebeanmodel.setupCellEditor(tablebeanui.table);
    }

    
    /**
     * gets the number of columns to be displayed in table view when polling
     * is not in progress
     */
    public int getTableViewColumnCount()
    {
        if (tablebeanmodel == null) 
        {
            return 0;
        }
        return tablebeanmodel.getTableViewColumnCount();
    }

    /**
     * sets the number of columns to be displayed in table view when polling
     * is not in progress; ignored until a table OID has been set
     */
    public void setTableViewColumnCount(int tableViewColumnCount)
    {
        // The value is dropped until setTableOID has been called at least once. tableoid is
        // recorded even when no model exists, so this check can pass while the model check below
        // still returns.
        if(tableoid==null)
            return;
    	if (tablebeanmodel == null)
        {
            return;
        }
        tablebeanmodel.setTableViewColumnCount(tableViewColumnCount);
        // The UI and the model both keep the column count, and the header is rebuilt from the
        // model afterward.
        tablebeanui.setTableViewColumnCount(tableViewColumnCount);
        tablebeanui.table.setColumnHeader(tablebeanmodel);
    }
    
    /**
     * get the number of rows to be displayed in table view when polling
     * is not in progress
     */
    public int getTableViewRowCount()
    {
        if (tablebeanmodel == null) 
        {
            return 0;
        }
        return tablebeanmodel.getTableViewRowCount();
    }

    /**
     * set the number of rows to be displayed in table view when polling
     * is not in progress
     */
    public void setTableViewRowCount(int tableViewRowCount)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        // The UI is updated before the model here, which is the reverse of
        // setTableViewColumnCount.
        tablebeanui.setTableViewRowCount(tableViewRowCount);
        tablebeanmodel.setTableViewRowCount(tableViewRowCount);
    }
    
    /**
     * set the status of new display
     */

    public void setAugmentedDisplay(boolean augDisplay)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setAugmentedDisplay(augDisplay);
    }
    
    /**
     * check whether the display is to be augmented or not
     */
    public boolean isAugmentedDisplay()
    {
        if (tablebeanmodel == null) 
        {
            return false;
        }
        return tablebeanmodel.isAugmentedDisplay();
    }

    /**
     * check whether the panel is in retrieval mode or polling mode
     */
    public boolean isRetrievalMode()
    {
        if (tablebeanmodel == null) 
        {
            return false;
        }
        return tablebeanmodel.isRetrievalMode();
    }
    
    /**
     * set the status of mode (polling/retrieval)
     */
    public void setRetrievalMode(boolean val)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setRetrievalMode(val);
    }
    
    /**
     * gets the port on the target machine to be queried
     */
    public int getTargetPort()
    {
        if (tablebeanmodel == null) 
        {
            return 0;
        }
        return tablebeanmodel.getTargetPort();
    }
    
    /**
     * sets the port on the target machine to be queried
     */
    public void setTargetPort(int targetport)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setTargetPort(targetport);
    }
    
    /**
     * get the mib modules to be loaded
     */
    public String getMibModules()
    {
        if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getMibModules();
    }
    
    /**
     * sets the paths to the required mib modules
     */
    public void setMibModules(String mibmodules)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setMibModules(mibmodules);
    }

    /**
     * gets the community for write operation
     */
    public String getWriteCommunity()
    {
        if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getWriteCommunity();
    }

    /**
     * sets the community for write operation
     */
    public void setWriteCommunity(String writeCommunity)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setWriteCommunity(writeCommunity);
    }

    /**
     * gets the time period for which the user has to wait if the 
     * target host does not respond
     */
    public int getTimeout()
    {
        if (tablebeanmodel == null) 
        {
            // The default reported when no model exists is 5.
            return 5;
        }
        return tablebeanmodel.getTimeout();
    }
    
    /**
     * sets the time period for which the user has to wait if the 
     * target host does not respond; negative values are rejected
     */
    public void setTimeout(int timeout)
    {
        // Negative timeouts are logged and ignored, keeping the old value. Zero is passed through
        // unchanged.
        if( timeout < 0)
        {
            String msg = SnmpUtils.getString("Error : Timeout Value cannot be negative");
            logErrorMessage(msg);
            return;
        }
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setTimeout(timeout);
    }
    
    /**
     * gets the number of retries which has to be made 
     */
    public int getRetries()
    {
        if (tablebeanmodel == null) 
        {
            return 0;
        }
        return tablebeanmodel.getRetries();
    }
    
    /**
     * sets the number of retries which has to be made when user sent request
     * times out.
     */
    public void setRetries(int retries)
    {
        // Negative retry counts are logged and ignored. Zero is accepted.
        if( retries < 0)
        {
            String msg = SnmpUtils.getString("Error : Retries Value cannot be negative");
            logErrorMessage(msg);
            return;
        }
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setRetries(retries);
    }
    
    /**
     * returns the version
     */
    public int getSnmpVersion()
    {
        if (tablebeanmodel == null) 
        {
            return 0;
        }
        return tablebeanmodel.getSnmpVersion();
    }
    
    /**
     * set the version
     */
    public void setSnmpVersion(int snmpver)
    {
    	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setSnmpVersion(snmpver);
    }
    
    /**
     * get ContextName
     * @return  <code>String</code> 
     * @see #setContextName
     */

    public String getContextName()
    {
        if (tablebeanmodel == null) 
        {
            return "";
        }

        return tablebeanmodel.getContextName();
    }
    /**
     * set ContextName
     */
    public void setContextName(String contextname)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }

        tablebeanmodel.setContextName(contextname);
        
    }
    /** 
     * get ContextID
     */
    public String getContextID()
    {
         if (tablebeanmodel == null) 
         {
            return "";
         }
         return tablebeanmodel.getContextID();
    }
    /**
     * set ContextID
     * @see #getContextID
     */
    public void setContextID(String contextID)
    {
	if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setContextID(contextID);
    }
    
    public void setEngineID(byte[] engineID)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setEngineID(engineID);
    }
    
    /**
     * get Principal
     * @see <code>setPrincipal</code>
     */
    public String getPrincipal()
    {
	if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getPrincipal();
    }
    /**
     * set Principal
     * @see <code>getPrincipal</code>
     */
    public void setPrincipal(String principal)
    {
	if (tablebeanmodel == null) 
        {
            return;
        }
		
        tablebeanmodel.setPrincipal(principal);
    }
    
    /**
     * get Authprotocol
     * @see <code>setAuthprotocol</code>
     */
    public int getAuthProtocol()
    {
	if (tablebeanmodel == null) 
        {
            // With no model this reports 21, the same value as MD5_AUTH, rather than NO_AUTH.
            return 21;
        }
        return tablebeanmodel.getAuthProtocol();
    }
    /**
     * set Authprotocol; a negative value falls back to no authentication,
     * any other unknown value is rejected
     * @see <code>getAuthprotocol</code>
     */
    public void setAuthProtocol(int authprotocol)
    {
		// A negative value is logged and replaced by NO_AUTH, which is then still passed on to the
		// model. Any other value outside the five known codes is logged and the call returns
		// without touching the model, so the previous protocol stays in effect.
		if(authprotocol<0)
		{
          String msg=SnmpUtils.getString("Error : AuthProtocol cannot be negative");
          logErrorMessage(msg);
          authprotocol=NO_AUTH;
		}
		else if( !((authprotocol==NO_AUTH)||(authprotocol==MD5_AUTH)||(authprotocol==SHA_AUTH)||(authprotocol == SHA_256_AUTH)||(authprotocol == SHA_512_AUTH)))
		{
          String msg=SnmpUtils.getString("Error : Invalid AuthProtocol");
          logErrorMessage(msg);
          authprotocol=NO_AUTH;
          return;
		}
		if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setAuthProtocol(authprotocol);
    }
    
    /**
     * get AuthPassword
     * @see <code>setAuthPassword</code>
     */
    public String getAuthPassword()
    {
	if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getAuthPassword();
    }
    /**
     * set AuthPassword
     * @see <code>getAuthPassword</code>
     */
    public void setAuthPassword(String authPassword)
    {
        if (tablebeanmodel == null) 
        {
            return ;
        }
        tablebeanmodel.setAuthPassword(authPassword);
    }
    
    /**
     * get PrivPassword
     * @see <code>setPrivPassword</code>
     */
    public String getPrivPassword()
    {
	if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getPrivPassword();
    }
    /**
     * set PrivPassword
     * @see <code>getPrivPassword</code>
     */
    public void setPrivPassword(String privPassword)
    {
        if (tablebeanmodel == null)
        {
            return ;
        }
        tablebeanmodel.setPrivPassword(privPassword);
    }
    
    /** 
     * Called to create user defined tables and entries in the appropriate
     * tables.
     */
    public void create_v3_tables(){
        if(tablebeanmodel==null)
        {
          return;
        }
        // This does nothing when no model exists, so no v3 entries are created in that case.
        tablebeanmodel.create_v3_tables();
        return;
    }
   
     /**
     * A new MIB Internal Representation file is get created.
     *
     * @param isSerializeMibs true if MIB Internal Representation file has to be created.
     */
    public void setSerializeMibs(boolean isSerializeMibs)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setSerializeMibs(isSerializeMibs);
    }
    
    /**
     * returns true is MIB Internal Representation files has to be created.
     */
    public boolean isSerializeMibs()
    {
        if (tablebeanmodel == null) 
        {
            return false;
        }
        return tablebeanmodel.isSerializeMibs();
    }
    
     /**
     * previously created mibs can be loaded only when this method is called
     * with param true
     */
    public void setLoadFromSerializedMibs(boolean isLoadFromSerializedMibs)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setLoadFromSerializedMibs(isLoadFromSerializedMibs);
    }
    
    public void setLoadFromCompiledMibs(boolean isLoadFromCompiledMibs)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setLoadFromCompiledMibs(isLoadFromCompiledMibs);
    }

    public void setOverwriteCMI(boolean bol)
    {
        if (tablebeanmodel == null) {
            return;
        }
        tablebeanmodel.setOverwriteCMI(bol);
    }
    
    public boolean getOverwriteCMI()
    {
        if (tablebeanmodel == null) {
            return false;
        }
        return tablebeanmodel.getOverwriteCMI();
    }
    
    public void setReadDesc(boolean bol)
    {
        if(tablebeanmodel == null)
        {
            return;
        }
        tablebeanmodel.setReadDesc(bol);
    }
    
    public boolean isReadDesc()
    {
        if(tablebeanmodel == null)
        {
            return false;
        }
        return tablebeanmodel.isReadDesc();
    }
        
    
    /**
     * returns true if MIB internal representation files are to be loaded
     */
    public boolean isLoadFromSerializedMibs()
    {
        if (tablebeanmodel == null) 
        {
            return false;
        }
        return tablebeanmodel.isLoadFromSerializedMibs();
    }
    
    public boolean isLoadFromCompiledMibs()
    {
        if (tablebeanmodel == null) 
        {
            return false;
        }
        return tablebeanmodel.isLoadFromCompiledMibs();
    }
    
    public void setDebug(boolean debug)
    {
        tablebeanmodel.setDebug(debug);
    }
    
    /**
     * sets the file in which MIB internal representation of all mibs is saved.
     */
    public void setSerializedMibFileName(String serializedMibFileName)
    {
        if (tablebeanmodel == null) 
        {
            return;
        }
        tablebeanmodel.setSerializedMibFileName(serializedMibFileName);
    }
    
    public String getSerializedMibFileName()
    {
        if (tablebeanmodel == null) 
        {
            return "";
        }
        return tablebeanmodel.getSerializedMibFileName();
    }
    
    /**
     * shows or hides the Popup Menu
     */    
    public void setMenuStatus(boolean status)
    {
	tablebeanui.setMenuStatus(status);
    }
    
    /**
     * gets the status of the popup menu
     * @return  <code>true</code> if the menu is visible
     * <p>         
     * <code>false</code> if the menu is not visible
     * 
     */    
    public boolean getMenuStatus()
    {
        return tablebeanui.getMenuStatus();
    }

    /**
     * stops current threads wait for current threads to stop
     */    
    public void removeAll()
    {
        // Teardown runs in this order: polling stops, the model's current thread is stopped and
        // waited for, and the UI gets an "Exit All" action. Only then are the UI children removed
        // and both references dropped. Dropping the references before the threads stop would leave
        // them working against null fields.
        tablebeanui.stopPoll();
        tablebeanmodel.stopCurrentThread(true); 
        // The event source is a fresh Object, so the UI can only go by the "Exit All" command
        // string.
        Object src1=new Object();
        ActionEvent e = new ActionEvent(src1,0,"Exit All");
        tablebeanui.actionPerformed(e);
        tablebeanui.removeAll();
        // After this point the guarded accessors return their empty defaults. Unguarded calls such
        // as stopPoll, setDebug, setCharacterEncoding or getObjectIDList must not be made once the
        // panel has been torn down.
        tablebeanui = null;
        tablebeanmodel = null;
        super.removeAll();
    }
    
    /**
     * Logs Error messages to the corresponding client - 
     * if present - else sends them to System.err
     */
    void logErrorMessage(String errMsg){
        // Messages go to LogManager when it has clients registered, and to System.err otherwise.
        if(LogManager.getLogClients() != null){
            LogManager.logErrorMessage(errMsg);
        }
        else{
            System.err.println( errMsg );                
        }
    }
    
    /**
     * Logs Info messages to the corresponding client - 
     * if present - else sends them to System.out
     */
    void logInfoMessage(String infoMsg){
        // Info messages go to LogManager when it has clients, and to System.out otherwise.
        if(LogManager.getLogClients() != null){
            LogManager.logInfoMessage(infoMsg);
        }
        else{
            System.out.println( infoMsg );                
        }
    }
  
}
