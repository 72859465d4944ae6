/*
 * Shows the SNMPv3 user entries of a target's USM table in a JTable and lets the user add, modify
 * and delete them through a form with three buttons. The constructor resolves the target, makes
 * sure the USM security model is available, and builds the table from a row vector that
 * fillUsersData rebuilds after every change. The outer panel's uName, aPass, pPass, secLevel,
 * authProtocol, host and port fields are shared state: the row selection listener and the button
 * listeners write them, and addUsers, modifyUsers and updatepanel read them. Selecting a row also
 * copies that user's settings into the target and fires property change events.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.snmp.ui.SnmpTablePanel;
import com.adventnet.snmp.ui.TableBean;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUIUtils;
import com.adventnet.utils.SnmpUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
* This customizer is used to set/unset SNMPv3 user entries of the USM table.<p>
* It can be created by passing either the TableBean, the SnmpTablePanel or a
* CustomizerTemplate (such as the SnmpTableModel). For a TableBean or SnmpTablePanel
* the underlying SnmpTableModel is used as the target.<p>
*
* <b>How to use this Customizer</b><p>
* <code>
* SnmpTableModel table;<br>
* <font color=brown>//Initializing the PropertyChangeSupport class</font><br>
* PropertyChangeSupport sup = new PropertyChangeSupport(table);<br>
* PropertyCustomPanel pcp = new PropertyCustomPanel(table, sup);<br>
* javax.swing.JFrame frame = new javax.swing.JFrame();<br>
* frame.getContentPane().add(pcp);<br>
* frame.setVisible(true);<br>
* </code>
*<p>
*<b>Relationship with the PropertyEditor</b> : <br>
* This is the editor for the <i>usmUserTable</i> of the <i>SnmpTableModel</i><br>
*
*/ 

public class PropertyCustomPanel extends JPanel {

    /**
    * The object on which the Property Editor is invoked
    */
    CustomizerTemplate target = null; 

    //Vector to store all the Users entries
    Vector usersVec  = null; 

    //String to store hostName of the target
    String host = "localhost"; 

    //Integer to store the port of the host
    int port = 161; 

    //ScrolPane to host the Table Model
    JScrollPane scrpan= null; 

    //class to inform about property change
    PropertyChangeSupport support = null; 

    //The User Add Editor
    UserAddEditor useraddpanel ;          

    //To Get the changes to the USM Table
    USMUserTable  usmTable = null;

    //To Get the changes to the Engine Table
    SnmpEngineTable engineTable = null;

    //Font to use in the labels
    Font lfont = SnmpUIUtils.getFont();   

    //Table listing the user entries of the USM table
    JTable table = null; 
    /**
     * Index of the row last reported by the selection listener; it becomes -1 when the selection
     * is cleared.
     */
    int currentUser = 0;

    //All choice Options
    JComboBox authProtChoice; 
    JComboBox privProtChoice;
    JComboBox secLevelChoice;

    //Label to set the status Information for this Panel
    JLabel statlabel = null;         

    /**
     * Creates a PropertyCustomPanel object
     * @param t The Object on which the Customizer has to be used (TableBean, 
     *        SnmpTablePanel, CustomizerTemplate)
     * @param s PropertyChangeSupport from the Property Editor
     */ 
    public PropertyCustomPanel(Object t, PropertyChangeSupport s ) {
        // A TableBean or SnmpTablePanel is unwrapped to its table model, and the model becomes the
        // target that every later add, modify, delete and selection works on.
        if (t instanceof TableBean) {
            target = ((TableBean)t).getSnmpTableModel(); 
        }
        else if ( t instanceof SnmpTablePanel ) {
            target = ((SnmpTablePanel)t).getSnmpTable();
        }
        else {
            // Any object that is neither of the two types above must be a CustomizerTemplate,
            // otherwise this cast throws ClassCastException and no panel is built.
            target = (CustomizerTemplate)t; 
        }
        // With no support object, support stays null and every firePropertyChange call in the
        // selection listener is skipped by its null check.
        if ( s != null) {
            support = s; 
        }

        //3 is the USM security model
        if(!target.isSupportedSecurityModel( 3 )) {
            // A failure here is only reported, to LogManager when it has clients and to standard
            // error otherwise; construction goes on and the USM and engine tables are still read
            // from the target.
            try {
                target.initSecurityProvider(); 
            }
            catch (SnmpException e) {
                
                if( LogManager.getLogClients() != null ) {
                    LogManager.logErrorMessage( SnmpUtils.getString("Exception while initializing security provider") + " " + e.toString()  );
                } else {
                    System.err.println( SnmpUtils.getString("Exception while initializing security provider") + " " + e.toString() );
                }
            }
        }
        // Both tables must be fetched before fillUsersData, which enumerates usmTable, and before
        // any add, modify or delete, which read or save them.
        usmTable = target.getUSMTable(); 
        engineTable = target.getSnmpEngineTable(); 

        // These combo boxes serve as cell editors for the security level and auth protocol
        // columns; the form panel builds its own separate pair with the same items.
        authProtChoice = new JComboBox(); 
        authProtChoice.setFont(lfont); 
        // The four names are the ones authToInt and authToString convert, so adding a protocol
        // here means extending both methods as well.
        authProtChoice.addItem("MD5");
        authProtChoice.addItem("SHA");
        authProtChoice.addItem("SHA-256");
        authProtChoice.addItem("SHA-512");

        secLevelChoice = new JComboBox(); 
        secLevelChoice.setFont(lfont);
        secLevelChoice.addItem( SnmpUtils.getString("noAuth,noPriv") );
        secLevelChoice.addItem( SnmpUtils.getString("Auth,noPriv") );
        secLevelChoice.addItem( SnmpUtils.getString("Auth,Priv") );

        new JTabbedPane(); 

        //Laying out the components
        GridBagLayout gbm = new GridBagLayout(); 
        GridBagConstraints gbc = new GridBagConstraints(); 
        setLayout(gbm); 

        // At this point table is still null, so fillUsersData skips the revalidate; passing false
        // also skips the repaint and selection reset that would need the table.
        fillUsersData(false);

        // The model reads usersVec from this panel on every call, so the vector that fillUsersData
        // puts in place later is what the table shows once revalidated.
        UserTableModel usr = new UserTableModel(this); 

        table = new JTable(usr ); 
        scrpan = new JScrollPane(table); 
        // Only the table's scroll pane gets vertical weight, so it takes the spare height while
        // the status label and the form keep their preferred heights.
        gbc.weightx = 1.0; 
        gbc.weighty = 1.0; 
        gbc.fill = GridBagConstraints.BOTH; 

        //Adding the User Add Editor Panel 
        useraddpanel = new UserAddEditor(this); 

        gbm.setConstraints(scrpan, gbc); 
        gbc.weighty = 0.0;
        // Rows 2 and 3 place the status label and the form below the table, which was given the
        // default relative row.
        gbc.gridy = 2;  
        // The same prompt is put back after a failed add, while the selection listener uses a
        // slightly different text when the selection is cleared.
        statlabel = new JLabel( SnmpUtils.getString("Select any one entry from the table to set") );  
        statlabel.setFont(lfont);   
        statlabel.setForeground(Color.black);
        gbm.setConstraints(statlabel, gbc); 
        gbc.gridy = 3; 
        gbc.weightx = 0.0; 
        gbc.fill = GridBagConstraints.BOTH; 
        gbm.setConstraints(useraddpanel, gbc); 

        // GridBagLayout copies the constraints at setConstraints time, so the later edits to gbc
        // did not change the constraints stored for the earlier components.
        add(scrpan); 
        add(statlabel); 
        add(useraddpanel); 

        // Column indexes follow the row layout built by fillUsersData: 1 security level, 2 auth
        // protocol, 4 and 5 the masked passwords.
        table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(secLevelChoice) );
        table.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(authProtChoice) );
        table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(new JPasswordField() ));
        table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new JPasswordField() ));

        // The listener is an inner class handed this panel, so its custompanel and its enclosing
        // instance are the same object.
        table.getSelectionModel().addListSelectionListener(new selectionListener(this));

        setSize(300 ,275); 
    }

    /**
    * Take care of changing all information that have to be there after 
    * change in association of the Object on which the Customizer has been used.
    */ 
    public void updateEditor() {
        // Passing true also repaints the table and clears its selection, so no row stays selected
        // after the rows are rebuilt from the target's tables.
        fillUsersData(true); 
    }

    /**
     * Reacts to selection changes by loading the chosen user's settings into the target and the
     * shared fields, then refreshing the form and status label.
     */
    class selectionListener implements ListSelectionListener {
        PropertyCustomPanel custompanel = null;
        public selectionListener(PropertyCustomPanel pcp) {
            custompanel = pcp;
        }

        /**
         * Applies the settings of the selected user entry to the target
         */
        public void valueChanged(ListSelectionEvent e) {
            // An empty table returns at once and leaves the status text as it was.
            if( table.getRowCount() <= 0){
                return;     
            }

            // getSelectedRow is -1 when the selection was cleared, for example by clearSelection
            // in addUsers or fillUsersData, which leads to the else branch below.
            currentUser = table.getSelectedRow(); 
            if( currentUser > -1) {
                // The target is set to SNMP version 3 before any of the user's settings are
                // applied.
                custompanel.target.setSnmpVersion( 3 ); 
                // Column 6 gives the host, 0 the user name and 7 the port; the port parses because
                // fillUsersData stores it with Integer.toString.
                custompanel.host = custompanel.table.getValueAt(table.getSelectedRow(),6).toString();
                custompanel.uName = custompanel.table.getValueAt(table.getSelectedRow(),0).toString(); 
                custompanel.port =Integer.parseInt( custompanel.table.getValueAt(table.getSelectedRow(),7).toString() ) ;
                custompanel.target.setTargetPort( custompanel.port ); 
                custompanel.target.setTargetHost( custompanel.host ); 
                // Entries for the row's host and port are scanned for the first one whose name
                // matches; if none matches, only version, host and port reach the target, and
                // aPass, pPass, secLevel and authProtocol keep their previous values.
                java.util.Hashtable userSet = usmTable.getHashTableEntry( custompanel.host ,custompanel.port );  
                Enumeration iter = userSet.elements(); 
                while( iter.hasMoreElements() ) {
                    USMUserEntry userent =  (USMUserEntry) iter.nextElement(); 
                    // Names are compared as Strings built from the stored bytes with the platform
                    // default charset.
                    if( !(new String( userent.getUserName() ) ).equals( custompanel.uName ) ){
                        continue;     
                    }
                    custompanel.target.setPrincipal(  new String ( userent.getUserName() ));
                    custompanel.target.setSecurityLevel( userent.getSecurityLevel() );
                    // secLevel takes the text of column 1, the English label from secToString, not
                    // the level byte; secToByte turns it back later.
                    custompanel.secLevel = table.getValueAt( currentUser, 1).toString() ; 
                    byte []  tmp1 = userent.getAuthPassword(); 
                    // A null auth password leaves authProtocol and the target's auth protocol as
                    // they were, so a noAuth user can carry over the protocol of the previous
                    // selection.
                    if( tmp1 == null ) {
                        custompanel.aPass = "" ;
                    } else {
                        custompanel.aPass =  new String( tmp1 ); 
                        custompanel.target.setAuthProtocol( userent.getAuthProtocol() ); 
                        custompanel.authProtocol = authToString( userent.getAuthProtocol() ); 
                    }
                    // aPass here is the enclosing panel's field, the same one just set through
                    // custompanel, so the target gets the empty string or the stored password.
                    custompanel.target.setAuthPassword( aPass );
                    if( support != null) {
                        // The old value is always null, so PropertyChangeSupport fires each event
                        // even when the value did not change.
                        custompanel.support.firePropertyChange( "authPassword", null, custompanel.aPass);
                    }
                    tmp1 = userent.getPrivPassword(); 
                    if( tmp1 == null ) {
                        custompanel.pPass = "" ;
                    }else {
                        custompanel.pPass = new String( userent.getPrivPassword() ); 
                    }
            
                    if( support != null) {
                        custompanel.support.firePropertyChange( "privPassword", null, custompanel.pPass );
                    }
                    custompanel.target.setPrivPassword( pPass ); 

                    if( support != null) {
                        custompanel.support.firePropertyChange("hostname",null, custompanel.host);
                        // The port is sent as a String built from the int, not as an Integer.
                        custompanel.support.firePropertyChange("agentPort",null, "" + custompanel.port);
                        custompanel.support.firePropertyChange("principal", null, custompanel.uName);
                    }
                    break; 
                }		
                // Runs whether or not a user matched, so the form always shows the selected row's
                // host, port and name.
                custompanel.useraddpanel.updatepanel( custompanel ); 
                custompanel.statlabel.setText( SnmpUtils.getString("Selected user is ")+ " "+ custompanel.uName ); 
            }		
            else {
                custompanel.statlabel.setText(SnmpUtils.getString("Select any one of the entry from the table")); 
            }
        }
    }

    //Strings for buttons
    String uName   = "";    //User Name
    String aPass   = "";    //Authorization Password
    String pPass   = "";    //Privacy Password
    /**
     * Holds the level label text, for example Auth,Priv, as read from the table or the combo box;
     * secToByte turns it into the level byte.
     */
    String secLevel = "";   //Security Level	
    /**
     * Protocol name such as SHA-256; authToInt turns it into the code handed to the target.
     */
    String authProtocol = "";   //Authentication Protocol

    /**
     * performs the user addition operations. Involves use of 
     * the target's create_v3_tables API
     */
    void addUsers () {
        // The wait cursor is restored on both paths out of this method: the error return and the
        // normal end.
        setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        target.setTargetHost( host ); 
        target.setTargetPort( port ); 
        target.setPrincipal( uName ); 
        // secToByte maps the level text to 0, 1 or 3; text other than the two auth labels gives 0.
        target.setSecurityLevel(  secToByte( secLevel ) ); 

        // With an empty or null auth password the target's auth password is cleared and its auth
        // protocol is left unchanged.
        if  ( aPass != null && aPass.length() != 0 ) {
            target.setAuthProtocol( authToInt ( authProtocol ) ); 
            target.setAuthPassword( aPass ); 
        }
        else {
            target.setAuthPassword( "" ); 	
        }
        // The form's privacy protocol is always CBC-DES (see the level listener of UserAddEditor).
        if  ( pPass != null && pPass.length() != 0 ) {
            target.setPrivProtocol( SnmpAPI.CBC_DES ); 
            target.setPrivPassword( pPass ); 
        }
        else {  
            target.setPrivPassword( "" ); 
        }
        // A negative result is an error; -1, -2 and -3 get their own messages, and any other
        // negative, for example -4, keeps the generic message set on the next line.
        int ret = target.create_v3_tables(); 
        String message  = " "+ SnmpUtils.getString(" An error occurred while creating entries ") +" "; 
        if( ret == -1 ) {
            message = " "+SnmpUtils.getString(" Discovery failed for address ") + " "+ target.getTargetHost() + " "+ SnmpUtils.getString( "port" )+ " " + target.getTargetPort() ; 
        }
        else if ( ret==-2 ) 
        {
             message = SnmpUtils.getString("Time Sync failed for user")+" "+ uName ; 
        }
        else if( ret== -3 ){
              message = " "+ SnmpUtils.getString("Entry already exists for the TargetHost: ")+ " "+ target.getTargetHost() + "  ," +SnmpUtils.getString("UserName: ") + " "+ uName +" "+ SnmpUtils.getString("and the current EngineID. Cannot Overwrite ")+ " "; 
        }
        // Any negative code stops here with an error dialog showing the message built above.
        if( ret< 0 ) {
            // The dialog is modal, so the cleanup below runs only after it is closed.
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),message,
            SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
            // If a row was selected, clearing it runs the selection listener, which writes its own
            // prompt; the next line sets this method's prompt either way.
            table.clearSelection();
            statlabel.setText( SnmpUtils.getString ("Select any one entry from the table to set") );
            setCursor(Cursor.getDefaultCursor()); 
            return;
        }
        // Only after success are the engine and USM tables saved, and only when the target asks
        // for serialization; an exception while saving is ignored and the rows are still rebuilt.
        if ( target.isSerialize() ) {
            try { 
                engineTable.serialize();
                usmTable.serialize(); 
            }
            catch (Exception e ){
            }
        }
        // Rebuilding with false keeps the selection and does not repaint; the button listener
        // revalidates the table after this returns.
        fillUsersData(false); 
        setCursor(Cursor.getDefaultCursor()); 
    }

     /**
     * takes place of performing user modification. It calls the target's
     * manage_v3_tables API.
     * Shows an error dialog if the user is not found among the entries of
     * the host and port.
     */
    void modifyUsers() {
        setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        if( aPass != null ) {
            if( authProtocol == ""){
                authProtocol = "MD5" ; 
            }	
        }
        boolean toBeModified = true; 
        // toBeModified stays true unless an entry for this host and port has this user name, so
        // the modification goes ahead only for an existing user.
        java.util.Hashtable v = usmTable.getHashTableEntry( host , port); 
        Enumeration iter = v.elements(); 
        while( iter.hasMoreElements() ) {
            USMUserEntry entry = (USMUserEntry) iter.nextElement();
            if(	 ( new String (entry.getUserName() ) ).equals( uName ) ) {
                toBeModified = false; 
                break; 
            }	

            toBeModified = true; 
        }
        if( toBeModified ) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), SnmpUtils.getString("Cannot modify the user entry ")+" ",
            SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE);
            setCursor(Cursor.getDefaultCursor()); 
            return; 
        }

        // Unlike addUsers, an empty password is still passed to the target here, since only null
        // is checked.
        target.setTargetHost( host ); 
        target.setTargetPort( port ); 
        target.setPrincipal( uName ); 
        target.setSecurityLevel(  secToByte( secLevel ) ); 

        if  ( aPass != null  ) {
            // authToInt maps the form's protocol name; a name it does not know gives 20.
            target.setAuthProtocol( authToInt ( authProtocol ) ); 
            target.setAuthPassword( aPass ); 
        }
        if  ( pPass != null  ) {
            target.setPrivProtocol( SnmpAPI.CBC_DES ); 
            target.setPrivPassword( pPass ); 
        }

        // The rows are rebuilt right after manage_v3_tables, and on serialization only usmTable is
        // saved, not engineTable.
        target.manage_v3_tables();
        fillUsersData(false); 
        if(  target.isSerialize() ) {
            try {
                usmTable.serialize(); 
            }
            catch (Exception e ){
            }
        }
        setCursor(Cursor.getDefaultCursor()); 
    }

    /**
     * Removes the user entries selected in the table from the USM table
     */
    void deleteUsers() {	
        setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        // Works from the table selection, not the form: each selected row is removed using its own
        // user name, host and port columns.
        int[] selRows = table.getSelectedRows(); 
        byte []eid; 
        for (int i=0 ;i < selRows.length && selRows.length != 0 ; i++ ) {
            // host and port are overwritten row by row and end up holding the last selected row's
            // values.
            host = table.getValueAt(selRows[i], 6).toString();
            port = Integer.parseInt( table.getValueAt(selRows[i], 7).toString() );
            // The engine entry for the row's host and port supplies the engine ID and remote host
            // that, with the name bytes in the platform default charset, identify the USM entry to
            // remove.
            SnmpEngineEntry ent = engineTable.getEntry(host, port); 
            eid = ent.getEngineID(); 
            usmTable.removeEntry( table.getValueAt(selRows[i], 0).toString().getBytes(), eid, ent.getRemoteHost() ); 
        }	
        if(  target.isSerialize() ) {
            try {
                usmTable.serialize(); 
            }
            catch (Exception e ){
            }		
        }
        // The list is rebuilt only after all removals, because the indexes in selRows refer to the
        // rows as they were before any change.
        fillUsersData(false); 
        setCursor(Cursor.getDefaultCursor()); 
    }


    /** 
     * Retrieves all the user entries of the USM table
     * and fills up the vector to put on the table model
     */
    void fillUsersData(boolean flag) {
        // A new vector replaces the old one; the table model sees it because it reads usersVec on
        // every call.
        usersVec  = new Vector() ; 

        int size = 0; 
        for( Enumeration e = usmTable.getEnumeration(); e.hasMoreElements(); ) {
            size++; 
            USMUserEntry entry =  (USMUserEntry) e.nextElement(); 
        }

        // Each entry becomes one row of eight strings, in the column order of the model's
        // tabColName.
        for  ( Enumeration e = usmTable.getEnumeration(); e.hasMoreElements(); ) {
            USMUserEntry entry =  (USMUserEntry) e.nextElement(); 
                Vector rec = new Vector(); 

                rec.addElement(  new String ( entry.getUserName() ) );
                rec.addElement( secToString( entry.getSecurityLevel() ) ); 
                String auth = ""; 
                String priv = ""; 
                String aPass = ""; 
                String pPass = ""; 
                //3 is Auth,Priv and 1 is Auth,noPriv
                if( entry.getSecurityLevel() == 3 ) { 
                    // Level 3 shows both protocols and passwords, level 1 only the auth ones, and
                    // any other level leaves all four cells empty.
                    auth =  authToString(entry.getAuthProtocol() ); 
                    priv =  privToString( entry.getPrivProtocol() );
                    aPass =  new String( entry.getAuthPassword() ) ; 
                    pPass = new String ( entry.getPrivPassword() ) ;
                }
                else if( entry.getSecurityLevel() == 1 ) {
                    auth =  authToString(entry.getAuthProtocol() ); 
                    aPass =  new String( entry.getAuthPassword() ) ; 
                }
                rec.addElement(auth); 				
                rec.addElement(priv); 				
                // Passwords are shown as one asterisk per character, so an 8-character password
                // appears as ********; the real text stays in the USM entry.
                String astar = "" ;
                for(int i=0; i< aPass.length(); ++i) {
                    astar += "*"; 
                }
                rec.addElement( astar ) ;
                String pstar = "" ;
                for(int i=0; i< pPass.length(); ++i) {
                    pstar += "*"; 
                }
                rec.addElement( pstar ); 
                try {
                    // The stored remote host is turned into a host name by lookup; any exception,
                    // such as an unknown host, falls back to the stored string.
                    rec.addElement( new String ( InetAddress.getByName( entry.getEngineEntry().getRemoteHost() ).getHostName() ) );
                }
                catch (Exception exp ){
                    rec.addElement( entry.getEngineEntry().getRemoteHost() );
                }
                // The port is stored as text; the selection listener and deleteUsers parse it back
                // with Integer.parseInt.
                rec.addElement( Integer.toString( entry.getEngineEntry().getRemotePort() ) );

                usersVec.addElement( rec ) ;
        }
        // table is null during the constructor's call, hence the check.
        if( table != null ) 
            table.revalidate(); 
        // A true flag needs the table to exist, so it is only valid after construction, as in
        // updateEditor.
        if( flag) {
            table.repaint(); 
            table.clearSelection(); 
            // The event goes straight to the JTable's own valueChanged, not through the selection
            // model, so this line does not call selectionListener.
            table.valueChanged( new ListSelectionEvent( table, 0, 0, false) );
        }
    }

    /**
     * Exact, case-sensitive match of the combo box labels: MD5 gives 21, SHA 22, SHA-256 23,
     * SHA-512 24; anything else, including an empty string, gives 20, and a null argument throws
     * NullPointerException.
     */
    static int authToInt(String s ) {
        if( s.equals("SHA") ) 
            return  22; 
        if( s.equals("MD5") )
            return 21;       

        if( s.equals("SHA-256") )
            return 23;

        if( s.equals("SHA-512") )
            return 24;

        return 20; 
    }

    /**
     * Inverse of secToByte for 1 and 3; every other byte, 0 included, reads as noAuth,noPriv.
     */
    static String secToString( byte v ) {
        if( v == 1) {
            return  "Auth,noPriv"; 
        }
        else if( v == 3) {
            return  "Auth,Priv"; 
        }	
        else {
            return "noAuth,noPriv"; 
        }
    }

    /**
     * Only these exact labels map to 1 and 3; any other text, for example an empty string, gives
     * 0, and null throws NullPointerException.
     */
    static byte secToByte( String s ) {
        if( s.equals("Auth,noPriv") ){
            return 1; 
        }
        else if( s.equals("Auth,Priv") ){
            return 3; 
        }
        return 0; 
    }
    /**
     * Reverse of authToInt for 21 to 24; other codes, 20 included, give an empty string, which
     * leaves a blank auth protocol cell.
     */
    static String authToString( int  v ){
        if( v == 22) {
            return  "SHA"; 
        }
        else if( v == 21) {
            return  "MD5"; 
        }
        else if(v==23)
        {
            return "SHA-256";
        }
        else if(v==24)
        {
            return "SHA-512";
        }
        else {
            return ""; 
        }
    }

    /**
     * Names the privacy codes 46 to 50 for the table's privacy column; other codes give an empty
     * string.
     */
    static String privToString( int  v ){
        if( v == 50 ) {
            return  "CBC-DES"; 
        }
        else if( v == 49 ){
            return  "CFB_AES_128";
        }
        else if( v == 48 ){
            return  "CFB_AES_192";
        }
        else if( v == 47 ){
            return  "CFB_AES_256";
        }
        else if( v == 46 ){
            return  "CBC_3DES";
        }
        else {
            return ""; 
        }
    }

    /**
     * Table model over the panel's usersVec: the row count is the vector size, the columns are the
     * eight names, and each cell is looked up in its row vector.
     */
    class UserTableModel  extends  AbstractTableModel {
        /**
        * The Vector Object containing the information of the user Entries
        */
        Vector userList = null;

        /* Instance of parent class */
        PropertyCustomPanel customPanel = null; 

        int port = 161; 
        String host = "localhost"; 
        String[] tabColName = {SnmpUtils.getString("UserName") , SnmpUtils.getString("Security Level"), SnmpUtils.getString("Auth Protocol"), SnmpUtils.getString("Priv Protocol"), SnmpUtils.getString("Auth Password"), SnmpUtils.getString("Priv Password"),SnmpUtils.getString( "Target Host"), SnmpUtils.getString("Target Port") }; 

        /** 
        * Creates an UserTableModel object
        * @param pcp PropertyCustomPanel
        */
        public UserTableModel(PropertyCustomPanel pcp){
            this.customPanel = pcp;
            this.userList = userList; 
            // host and port are copied from the target once, at construction, and are not updated
            // later.
            this.port =pcp.target.getTargetPort(); 
            this.host = pcp.target.getTargetHost(); 
        }

        public int getRowCount() {
            // Before the first fillUsersData call usersVec is null, which counts as zero rows.
            if( customPanel.usersVec != null) {
                return   customPanel.usersVec.size(); 
            }
            return 0 ; 
        }

        public int getColumnCount(){
            return tabColName.length; 
        }

        public String getColumnName( int col) {
            return tabColName[col]; 
        }

        public Object getValueAt(int row, int col) {
            // Each row is a Vector built by fillUsersData with one element per column, so col must
            // be below 8.
            return  ((Vector)customPanel.usersVec.elementAt(row)).elementAt(col); 
        }
    }

    /**
     * Form below the table with entry fields, level and protocol choices and the Add, Modify and
     * Delete buttons; its listeners copy the form into the panel's shared fields before calling
     * addUsers, modifyUsers or deleteUsers.
     */
    class UserAddEditor extends JPanel   {

        /* Instance of parent class */
        PropertyCustomPanel customPanel = null; 

        //For laying out the texts and labels
        JLabel[] label = null; 
        JTextField[] userEnttxt = null; 

        //all choice Options
        JComboBox authProtChoice = null; 
        JComboBox secLevelChoice  = null;

        //Labels and textFields for password
        JLabel apassLab = null ;    //Label for Authorization Password
        JLabel ppassLab = null ;    //Label for Privacy Password
        JPasswordField apassTxt = null; //Field for Auth Password entry 
        JPasswordField ppassTxt = null ;//Field for Priv Password entry

        int USER = 0 ;   //user Name
        int SECU = 1 ;   //security Level
        int AUPR = 2 ;  //Auth Protocol
        int PRPR = 3 ;   //Priv Protocol
        int AUPW = 4 ;   //Auth Password
        int PRPW= 5 ;    //Priv Password
        int HOST = 6 ;   //Host
        int PORT = 7 ;   //Port

        String[] tabColName = {SnmpUtils.getString("UserName") , SnmpUtils.getString("Security Level"), SnmpUtils.getString("Auth Protocol"), SnmpUtils.getString("Priv Protocol"), SnmpUtils.getString("Auth Password"), SnmpUtils.getString("Priv Password"), SnmpUtils.getString("Target Host"), SnmpUtils.getString("Target Port") }; 

        /**
        * Creates an UserAddEditor object
        * @param pcp PropertyCustomPanel
        */
        UserAddEditor(PropertyCustomPanel pcp) {
            customPanel = pcp;  
            JPanel entryPanel = new JPanel();
            JPanel rightPanel = new JPanel();
            JPanel leftPanel  = new JPanel(); 
            JPanel buttonPanel = new JPanel(); 

            entryPanel.setBorder( BorderFactory.createTitledBorder( new EtchedBorder(Color.white, Color.gray ) , ""));
            leftPanel.setBorder( BorderFactory.createTitledBorder( new EtchedBorder(Color.white, Color.gray ) , ""));
            rightPanel.setBorder( BorderFactory.createTitledBorder( new EtchedBorder(Color.white, Color.gray ) , ""));

            GridBagLayout gbm = new GridBagLayout();
            setLayout(gbm);
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.weightx = 1.0 ; 
            gbc.weighty = 1.0 ; 
            gbc.gridy = 1 ;
            gbc.fill = GridBagConstraints.BOTH; 
            gbm.setConstraints(entryPanel, gbc);
            gbc.gridy = 2 ;
            gbm.setConstraints(buttonPanel, gbc);

            add(entryPanel);
            add(buttonPanel); 

            authProtChoice = new JComboBox(); 
            authProtChoice.setFont(lfont); 
            authProtChoice.addItem("MD5");
            authProtChoice.addItem("SHA");
            authProtChoice.addItem("SHA-256");
            authProtChoice.addItem("SHA-512");

            // At construction authProtocol and secLevel are still empty, so setSelectedItem finds
            // no item and the first item stays selected.
            authProtChoice.setSelectedItem(customPanel.authProtocol);

            secLevelChoice = new JComboBox(); 
            secLevelChoice.setFont(lfont); 
            secLevelChoice.addItem( SnmpUtils.getString("noAuth,noPriv") );
            secLevelChoice.addItem( SnmpUtils.getString("Auth,noPriv") );
            secLevelChoice.addItem( SnmpUtils.getString("Auth,Priv") );
            secLevelChoice.setSelectedItem(customPanel.secLevel);

            //GridBagLayout for the user Add Panel
            GridBagLayout gb = new GridBagLayout(); 
            entryPanel.setLayout(gb); 
            GridBagConstraints gbcon = new GridBagConstraints(); 
            gbcon.fill = GridBagConstraints.BOTH; 
            gbcon.gridx = 1 ;
            gbcon.weightx = 1.0; 
            gbcon.weighty = 1.0; 
            gb.setConstraints(leftPanel, gbcon); 		
            gbcon.gridx = 2 ;
            gb.setConstraints(rightPanel, gbcon); 
            entryPanel.add(leftPanel); 
            entryPanel.add(rightPanel); 

            /* Components for the right panel*/
            GridBagLayout gbml = new GridBagLayout(); 
            rightPanel.setLayout(gbml); 
            GridBagConstraints gbcr = new GridBagConstraints(); 

            /* Components for the left panel*/
            GridBagLayout gblay = new GridBagLayout(); 
            leftPanel.setLayout(gblay); 
            GridBagConstraints gblfc = new GridBagConstraints(); 

            //Fields for user Name, Priv Protocol, Host and Port
            userEnttxt  = new JTextField[4]; 
            label  = new JLabel[4]; 

            // Left panel rows: host 1, port 2, user name 3, security level 4; the gridy values,
            // not the order of the add calls, decide the rows.
            gblfc.fill = GridBagConstraints.HORIZONTAL; 
            gblfc.weightx = 1.0; 
            gblfc.gridwidth = 1 ;
            gblfc.gridy = 3 ;
            userEnttxt[USER] = new JTextField(20);

            label[USER] = new JLabel(tabColName[USER]);
            label[USER].setFont(lfont); 
            label[USER].setForeground(Color.black); 

            gblay.setConstraints(label[USER], gblfc); 
            gblay.setConstraints(userEnttxt[USER], gblfc); 

            gblfc.fill = GridBagConstraints.BOTH ;
            entryPanel.add(leftPanel); 
            gblfc.fill = GridBagConstraints.HORIZONTAL; 
            gblfc.gridy = 4 ;
            JLabel seclab = new JLabel(SnmpUtils.getString("Security Level")); 
            seclab.setFont(lfont); 
            seclab.setForeground(Color.black); 

            gblay.setConstraints( seclab, gblfc) ;
            gblay.setConstraints( secLevelChoice, gblfc) ;

            //Panels for the Auth Password, Privacy Password and Auth Protocol , Priv Protocol
            gbcr.fill = GridBagConstraints.BOTH; 
            gbcr.weightx = 1.0 ; 
            gbcr.weighty = 1.0 ;
            gbcr.gridy = 2 ;

            JLabel proto = new JLabel(SnmpUtils.getString("Auth Protocol")); 
            proto.setFont(lfont); 
            proto.setForeground(Color.black); 

            gbml.setConstraints( proto, gbcr ); 
            gbml.setConstraints( authProtChoice, gbcr); 
            rightPanel.add(proto); 
            rightPanel.add(authProtChoice); 

            gbcr.gridy = 1 ;
            // Slot 1 shows the privacy protocol, not the user name; its initial uName text is
            // replaced by an empty string once the form is built.
            userEnttxt[1] = new JTextField(customPanel.uName,20); 

            label[1] = new JLabel(tabColName[PRPR]);
            label[1].setFont(lfont); 
            label[1].setForeground(Color.black);

            gbml.setConstraints( label[1], gbcr ); 
            gbml.setConstraints( userEnttxt[1], gbcr ); 

            gbcr.gridy = 3 ;

            apassTxt =  new JPasswordField(customPanel.aPass, 20); 
            apassLab = new JLabel(SnmpUtils.getString("Auth Password")); 
            apassLab.setFont(lfont); 
            apassLab.setForeground(Color.black); 
            gbml.setConstraints(apassLab, gbcr);
            gbml.setConstraints(apassTxt, gbcr);

            gbcr.gridy = 4 ;

            ppassTxt =  new JPasswordField(customPanel.pPass, 20); 
            ppassLab = new JLabel(SnmpUtils.getString("Priv Password")); 
            ppassLab.setFont(lfont); 
            ppassLab.setForeground(Color.black);
            gbml.setConstraints(ppassLab, gbcr);
            gbml.setConstraints(ppassTxt, gbcr);

            gblfc.gridy =  1 ;
            userEnttxt[2] = new JTextField(customPanel.host,20); 

            label[2] = new JLabel(SnmpUtils.getString("Target Host") );
            label[2].setFont(lfont); 
            label[2].setForeground(Color.black);

            gblay.setConstraints(label[2], gblfc ); 
            gblay.setConstraints(userEnttxt[2], gblfc); 

            gblfc.gridy =  2;
            userEnttxt[3] =  new JTextField(""+customPanel.port,20); 

            label[3] = new JLabel(SnmpUtils.getString("Target Port") );
            label[3].setFont(lfont); 
            label[3].setForeground(Color.black);

            gblay.setConstraints(label[3], gblfc); 
            gblay.setConstraints(userEnttxt[3], gblfc); 

            rightPanel.add(label[1]);  
            rightPanel.add(userEnttxt[1]);  
            rightPanel.add(apassLab);  
            rightPanel.add(apassTxt);  
            rightPanel.add(ppassLab);  
            rightPanel.add(ppassTxt);  
            leftPanel.add(label[2]);  
            leftPanel.add(userEnttxt[2]);  
            leftPanel.add(label[3]);  
            leftPanel.add(userEnttxt[3]);  
            leftPanel.add(label[USER]);  
            leftPanel.add(userEnttxt[USER]);  
            leftPanel.add(seclab);  
            leftPanel.add(secLevelChoice);  

            //Panels for the adding, modify and Delete buttons
            GridBagLayout gbb = new GridBagLayout(); 
            GridBagConstraints gbc1 = new GridBagConstraints(); 

            buttonPanel.setLayout(gbb); 
            JButton addbut = new JButton(SnmpUtils.getString("Add Entry")); 
            addbut.setFont(lfont); 
            JButton modbut = new JButton(SnmpUtils.getString("Modify Entry")); 
            modbut.setFont(lfont); 
            JButton delbut = new JButton( SnmpUtils.getString("Delete Entry") ); 
            delbut.setFont(lfont); 
             
            // Each button listener is an inner class of this editor and reads the form fields
            // directly.
            addbut.addActionListener(new addadapter(this)  ); 
            modbut.addActionListener(new modadapter(this)  ); 
            delbut.addActionListener(new deladapter(this)  ); 
			
            gbc1.fill = GridBagConstraints.BOTH ;
            gbc1.gridx = 1 ;
            gbb.setConstraints(addbut, gbc1);
            buttonPanel.add(addbut);

            gbc1.gridx = 2 ;
            gbb.setConstraints(modbut, gbc1);
            buttonPanel.add(modbut);

            gbc1.gridx = 3 ;
            gbb.setConstraints(delbut, gbc1);
            buttonPanel.add(delbut);
            this.setVisible(true);
 
            // The form starts in the noAuth,noPriv state: passwords empty and disabled, privacy
            // protocol blank, auth protocol choice disabled, matching the first level item, which
            // stays selected.
            apassTxt.setText("");
            ppassTxt.setText("");
            apassTxt.setEnabled(false);
            ppassTxt.setEnabled(false);
            apassTxt.setBackground(Color.lightGray);
            ppassTxt.setBackground(Color.lightGray);
            userEnttxt[1].setText("");
            userEnttxt[1].setBackground(Color.lightGray);
            userEnttxt[1].setEnabled(false);
            authProtChoice.setEnabled(false);

            /* Enables the password and protocol fields according to the selected security level */
            secLevelChoice.addItemListener(new ItemListener() {
                // JComboBox sends a DESELECTED event for the old item and a SELECTED one for the
                // new; this handler ignores the state, so it runs for both and the run for the new
                // item sets the final field states.
                public void itemStateChanged(ItemEvent evt) {
                    // Labels are compared through SnmpUtils.getString, the same way the items were
                    // added, so both sides of the match use the same text.
                    if ( evt.getItem().toString().equals( SnmpUtils.getString("noAuth,noPriv") ) ){
                        apassTxt.setText("");
                        ppassTxt.setText("");
                        apassTxt.setEnabled(false);
                        ppassTxt.setEnabled(false);
                        apassTxt.setBackground(Color.lightGray);
                        ppassTxt.setBackground(Color.lightGray);
                        userEnttxt[1].setText("");
                        userEnttxt[1].setBackground(Color.lightGray);
                        userEnttxt[1].setEnabled(false);
                        authProtChoice.setEnabled(false);
                    }
                    else if( evt.getItem().toString().equals( SnmpUtils.getString("Auth,noPriv") ) ){
                        // Auth,noPriv restores the last auth password held by the panel and
                        // enables the auth protocol choice, while the privacy fields stay cleared
                        // and disabled.
                        apassTxt.setEnabled(true); 
                        apassTxt.setText( customPanel.aPass ); 
                        ppassTxt.setText(""); 
                        ppassTxt.setEnabled(false);
                        apassTxt.setBackground(Color.white);
                        ppassTxt.setBackground(Color.lightGray);
                        userEnttxt[1].setText("");
                        userEnttxt[1].setBackground(Color.lightGray);
                        userEnttxt[1].setEnabled(false);
                        authProtChoice.setEnabled(true);
                    }
                    else {
                        // Auth,Priv enables both passwords and shows CBC-DES as the fixed privacy
                        // protocol, matching SnmpAPI.CBC_DES set in addUsers and modifyUsers; the
                        // protocol field ends up disabled.
                        apassTxt.setEnabled(true); 
                        apassTxt.setText( customPanel.aPass ); 
                        ppassTxt.setEnabled(true); 
                        ppassTxt.setText( customPanel.pPass ); 
                        apassTxt.setBackground(Color.white);
                        ppassTxt.setBackground(Color.white);
                        userEnttxt[1].setEnabled(true); 
                        userEnttxt[1].setText("CBC-DES"); 
                        userEnttxt[1].setEnabled(false); 
                        authProtChoice.setEnabled(true);
                    }
                }
            });
        }

        /** 
        * Takes care of updation of the User Entries Panel
        * @param pcp The PropertyCustomPanel Object
        */
        public void updatepanel(PropertyCustomPanel pcp ){
                // Copies the shared fields, just set by the selection listener, into the form.
                userEnttxt[USER].setText( pcp.uName ); 
                userEnttxt[2].setText( pcp.host); 
                userEnttxt[3].setText( ""+pcp.port); 
                // Setting the level fires the item listener, which enables or disables the
                // password fields and sets their text; the texts are written after it so the
                // stored passwords win.
                secLevelChoice.setSelectedItem(pcp.secLevel); 
                authProtChoice.setSelectedItem(pcp.authProtocol); 
                ppassTxt.setText(pcp.pPass ); 
                apassTxt.setText(pcp.aPass ); 
        }

    /* Adapters */
    /************* Action Listener for Adding Users **********************/
    class addadapter implements ActionListener  {
        /**
         * Used only as the parent component for this listener's error dialogs.
         */
        UserAddEditor editor = null;
        addadapter(UserAddEditor ed) {
            editor = ed ;
        }

        /**
        * Adds the User entry making a call to PropertyCustomPanel 's addUsers() method
        */	
        public void actionPerformed( ActionEvent evt ){ 
            //Adding the User Information
            String name = userEnttxt[USER].getText();
                // An empty name stops first; the other fields are copied to the panel before the
                // port is parsed, so a bad port leaves them changed without adding anything.
                if ( name.equals("") ) {
                     JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor), SnmpUtils.getString("Please enter the Username"),
                            SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                    return; 
                }
                customPanel.uName = name; 

                //Adding the Authorization Password
                customPanel.aPass = apassTxt.getText(); 


                //Adding the Privacy Password
                customPanel.pPass = ppassTxt.getText(); 

                //Adding the Authentication Protocol
                customPanel.authProtocol = authProtChoice.getSelectedItem().toString();

                //Adding the Security Level
                customPanel.secLevel = secLevelChoice.getSelectedItem().toString();

                customPanel.host = userEnttxt[2].getText();
                int portname ;   	
                try {
                    // Integer.parseInt does not trim, so input like " 161" or "16a" throws and
                    // shows the dialog below.
                    portname  = Integer.parseInt( userEnttxt[3].getText() );
                }
                catch ( NumberFormatException exp) {
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor), SnmpUtils.getString("Value of port should be a number"),
                    SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                    return ; 
                }
                customPanel.port = portname; 
                // addUsers reads the shared fields just set and rebuilds the rows; revalidate then
                // lets the table pick up the new row count.
                customPanel.addUsers();
                customPanel.table.revalidate(); 
                return ;
        }
        }

    /************* Action Listener for Modifying Users **********************/
    class modadapter implements ActionListener  {
        /**
         * Used only as the parent component for this listener's error dialogs.
         */
        UserAddEditor editor = null;
        modadapter(UserAddEditor ed) {
            editor = ed ;
        }
        /**
        * Modifies the User entry making a call to PropertyCustomPanel 's modifyUsers() method,
        * after selecting the modifying field
        */
        public void actionPerformed( ActionEvent evt ){ 
            // A selected row is required, but the entry that gets modified is chosen by the form's
            // host, port and name, not by the selected row.
            if( table.getRowCount() <= 0 || table.getSelectedRow() < 0  ){
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor), SnmpUtils.getString("Select any of the entry in the table to modify"),
                        SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                return ; 
            }
 	
            String name = userEnttxt[USER].getText();
                if ( name.equals("") ) {
                     JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor),SnmpUtils.getString("Please enter the Username"),
                            SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                    return; 
                }

                customPanel.uName = name; 

                //Adding the Authorization Password
                customPanel.aPass = apassTxt.getText(); 

                //Adding the Privacy Password
                customPanel.pPass = ppassTxt.getText(); 

                //adding the Authentication Protocol
                customPanel.authProtocol = authProtChoice.getSelectedItem().toString();

                //adding the Security Level
                customPanel.secLevel = secLevelChoice.getSelectedItem().toString();

                customPanel.host = userEnttxt[2].getText();
                int portname ;   	
                try {
                    portname  = Integer.parseInt( userEnttxt[3].getText() );
                }
                catch ( NumberFormatException exp) {
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor),SnmpUtils.getString("Value of port should be a number"),
                    SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                    return ; 
                }   
                customPanel.port = portname; 

                // modifyUsers shows its own error dialog when no entry for this host and port has
                // the name, and then changes nothing.
                customPanel.modifyUsers();
                customPanel.table.revalidate(); 
                return; 
        }
    }

    /************* Action Listener for Removing Users **********************/
    class deladapter implements ActionListener  {
        /**
         * Used only as the parent component for this listener's error dialogs.
         */
        UserAddEditor editor = null;
        deladapter(UserAddEditor ed) {
            editor = ed ;
        }
        /**
        * Deletes the User entry making a call to PropertyCustomPanel 's deleteUsers() method,
        * after selecting the Entry
        */
        public void actionPerformed( ActionEvent evt ){ 
                // At least one row must be selected; the form is still checked and copied, though
                // deleteUsers removes the selected rows by their own columns.
                if( table.getRowCount() == table.getSelectedRow() || table.getRowCount() <= 0 || table.getSelectedRow() < 0 ){
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor), SnmpUtils.getString("Select any of the entry in the table to delete"),
                SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 

                return ; 
            }
 	
            String name = userEnttxt[USER].getText();
                if( name.equals("") ) {
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor), SnmpUtils.getString("Please enter the Username"),
                            SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                    return; 
                }

                customPanel.uName = name; 

                //Adding the Authorization Password
                customPanel.aPass = apassTxt.getText(); 


                //Adding the Privacy Password
                customPanel.pPass = ppassTxt.getText(); 

                customPanel.authProtocol = authProtChoice.getSelectedItem().toString();
                customPanel.secLevel = secLevelChoice.getSelectedItem().toString();
                customPanel.host = userEnttxt[2].getText();			
                try {
                    // Unlike the other two listeners, the port is parsed straight into the panel
                    // field, so a parse failure leaves the previous port in place.
                    customPanel.port =  Integer.parseInt( userEnttxt[3].getText() );
                }
                catch ( NumberFormatException exp) {
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(editor), SnmpUtils.getString("Value of port should be a number"),
                    SnmpUtils.getString("Error Message"),JOptionPane.ERROR_MESSAGE); 
                    return ; 
                }
                // deleteUsers then overwrites host and port with the values of the selected rows.
                customPanel.deleteUsers();
                customPanel.table.revalidate(); 
                return; 
        }
    }

    }
}
