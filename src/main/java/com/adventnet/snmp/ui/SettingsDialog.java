/*
 * A modal or modeless Swing dialog collects SNMP target settings (host, port, timeout, retries,
 * poll interval, version) and, for version 3, USM user details, then passes them out through a
 * shared VetoableChangeSupport. Each confirming button checks the numeric fields, packs them into
 * a string Hashtable and fires it as the new value of a vetoable change, so the listeners on that
 * support receive the settings. A grid shows up to six users, read from the SnmpEngineTable and
 * USMUserTable into the usersdata array by fillUsersData; deleting a user removes it from the USM
 * table and refills the grid. Choosing the version swaps a CardLayout between the plain OK/Cancel
 * buttons and the Add/Select/Delete user buttons, and it enables or disables the version 3 fields.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Pop up dialog to enter the bean parameters.
 *
 */
public class SettingsDialog extends JDialog {

    /*The GUI components */
    JLabel hostLbl, portLbl, timeoutLbl, retriesLbl, versionLbl, pollIntLbl;
    JTextField hostTxt, portTxt, timeoutTxt, retriesTxt, pollIntTxt;
    JComboBox versionChoice;

    /*Constants determining which fields are set in usersdata table */
    final static int UNUSED=0;
    /**
     * Column indexes into each usersdata row; fillUsersData writes columns 1 to 6 for data rows
     * and never writes UNUSED, so those cells stay null after row 0.
     */
    final static int USER_NAME=1;
    final static int SECURITY_LEVEL=2;
    final static int AUTH_PROTOCOL=3;
    final static int PRIV_PROTOCOL=4;
    final static int HOST=5;
    final static int PORT=6;

    /**
     * Row 0 holds the column headers, so seven rows leave room for six users; the Add User check
     * on row and the loop bound in fillUsersData both depend on this.
     */
    final static int NUM_COLUMNS = 7;
    final static int NUM_ROWS = 7;

    /**
     * Shared between fillUsersData, which rewrites it, and updateParameters and deleteUsers, which
     * read host, port and user name back from a selected row index.
     */
    String[][] usersdata = new String[NUM_ROWS][NUM_COLUMNS];

    /**
     * Built from usersdata in the constructor; addUsers and deleteUsers push the refreshed array
     * to it with setGridData.
     */
    ShadesGrid shadesGridPanel;
    USMUserTable usmTable = null;
    SnmpEngineTable engineTable = null;

    /*The GUI components to enter user name and user parameters */
    JTextField userNameTxt;
    JPasswordField authPasswdTxt, privPasswdTxt;
    JLabel userNameLbl, authPasswdLbl, privPasswdLbl, sevLevelLbl, authProtocolLbl;
    JComboBox  authProtChoice, privProtChoice, secLevelChoice;

    /**
     * Filled only by getParameters, which copies the current form values into them.
     */
    String uName, aPass, pPass;
    String authProtocol, secLevel, authPtcolBefore;
    byte sLevel;

    int row = 1; /*Usersdata table row where new entry will be inserted. */

    /**
     * Defaults that fillUsersData and deleteUsers overwrite with the host and port they last
     * worked on.
     */
    String host = "localhost";
    int port = 161;
    JPanel v3Panel = null, OKPanel = null, cardPanel = null;
    /**
     * The only channel out of the dialog: each confirming button fires its settings Hashtable
     * through it, and a veto arrives back as a PropertyVetoException.
     */
    private VetoableChangeSupport prop;
    /**
     * Alias for this, so the anonymous listeners can use the dialog as a message parent and
     * dispose it.
     */
    JDialog dlg;
    /**
     * The tables may be null here; every user action then reports that no bean is connected, and
     * fillUsersData does nothing until updateDlg supplies them.
     */
    SettingsDialog(VetoableChangeSupport prop, String title, boolean modal, SnmpEngineTable engineTable, USMUserTable usmTable) {

        this.usmTable = usmTable;
        this.engineTable = engineTable;
    	this.setTitle(new String(title));
        this.prop = prop;
        this.setModal(modal);

        // A null layout means every component below is placed by absolute pixel bounds, so moving
        // one field means changing its coordinates by hand.
        getContentPane().setLayout(null);
        setBackground(Color.cyan);
        dlg = this;
        int gridHeight = 150;
        int gridWidth  = 600;

        // Row 0 is written once here and never cleared, because the clearing loop in fillUsersData
        // starts at row 1.
        usersdata[0][UNUSED] = "Select User";
        usersdata[0][USER_NAME] = "User Name";
        usersdata[0][SECURITY_LEVEL] = "Security Level";
        usersdata[0][AUTH_PROTOCOL] = "Auth Protocol";
        usersdata[0][PRIV_PROTOCOL] = "Priv Protocol";
        usersdata[0][HOST] = "Target Host";
        usersdata[0][PORT] = "Target Port";

        shadesGridPanel  = new ShadesGrid (usersdata, NUM_COLUMNS, NUM_ROWS, gridWidth, gridHeight);
        getContentPane().add(shadesGridPanel);
        shadesGridPanel.setBounds(30, 20, gridWidth, gridHeight);

        userNameLbl = new JLabel("UserName");
        userNameTxt = new JTextField(16);
        getContentPane().add(userNameLbl);
        getContentPane().add(userNameTxt);
        userNameLbl.reshape(30, 195, 100, 25);
        userNameTxt.reshape(170, 195, 120, 25);

        // The user name, security level, password and protocol fields start disabled; only the
        // version listener enables them, when index 3 (Snmp_Version3) is chosen.
        userNameLbl.setEnabled(false);
        userNameTxt.setEnabled(false);

        sevLevelLbl = new JLabel("Security Level");
        secLevelChoice = new JComboBox<String>();
        secLevelChoice.addItem(" ");
        secLevelChoice.addItem("noAuth,noPriv");
        secLevelChoice.addItem("Auth,noPriv");
        secLevelChoice.addItem("Auth,Priv");
        getContentPane().add(sevLevelLbl);
        getContentPane().add(secLevelChoice);
        sevLevelLbl.reshape(310,195,100,25);
        secLevelChoice.reshape(450,195,145,25);

        sevLevelLbl.setEnabled(false);
        secLevelChoice.setEnabled(false);

        authPasswdLbl = new JLabel("AuthPassword");
        authPasswdTxt = new JPasswordField("",16);
        getContentPane().add(authPasswdLbl);
        getContentPane().add(authPasswdTxt);
        authPasswdTxt.setEnabled(false);
        authPasswdLbl.setEnabled(false);
        authPasswdLbl.reshape(30, 220, 100, 25);
        authPasswdTxt.reshape(170, 220, 120, 25);

        authPasswdLbl.setEnabled(false);
        authPasswdTxt.setEnabled(false);

        privPasswdLbl = new JLabel("PrivPassword");
        privPasswdTxt = new JPasswordField("",16);
        getContentPane().add(privPasswdLbl);
        getContentPane().add(privPasswdTxt);
        privPasswdTxt.setEnabled(false);
        privPasswdLbl.setEnabled(false);
        privPasswdLbl.reshape(310, 220, 100, 25);
        privPasswdTxt.reshape(450, 220, 145, 25);

        privPasswdLbl.setEnabled(false);
        privPasswdTxt.setEnabled(false);

        authProtocolLbl = new JLabel("AuthProtocol");
        authProtChoice = new JComboBox<String>();
        authProtChoice.addItem(" ");
        authProtChoice.addItem("MD5");
        authProtChoice.addItem("SHA");
        authProtChoice.addItem("SHA-256");
        authProtChoice.addItem("SHA-512");
        getContentPane().add(authProtocolLbl);
        getContentPane().add(authProtChoice);
        authProtocolLbl.reshape(30, 245, 100, 25);
        authProtChoice.reshape(170, 245, 120, 25);

        authProtocolLbl.setEnabled(false);
        authProtChoice.setEnabled(false);

        hostLbl = new JLabel("HostName");
        hostTxt = new JTextField(16);
        getContentPane().add(hostLbl);
        getContentPane().add(hostTxt);
        hostLbl.reshape(30, 300, 100, 25);
        hostTxt.reshape(170, 300, 120, 25);


        portLbl = new JLabel("Snmp Port");
        // Port, timeout, retries and poll interval start with numeric defaults, so settingsValid
        // passes without edits; the host field and the version choice start blank.
        portTxt = new JTextField("161", 16);
        getContentPane().add(portLbl);
        getContentPane().add(portTxt);
        portLbl.reshape(30, 325, 100, 25);
        portTxt.reshape(170, 325, 120, 25);

        timeoutLbl = new JLabel("Timeout");
        timeoutTxt = new JTextField("5", 16);
        getContentPane().add(timeoutLbl);
        getContentPane().add(timeoutTxt);
        timeoutLbl.reshape(310, 300, 100, 25);
        timeoutTxt.reshape(450, 300, 145, 25);

        retriesLbl = new JLabel("Retries");
        retriesTxt = new JTextField("0", 16);
        getContentPane().add(retriesLbl);
        getContentPane().add(retriesTxt);
        retriesLbl.reshape(30, 350, 100, 25);
        retriesTxt.reshape(170, 350, 120, 25);

        versionLbl = new JLabel("Snmp Version");
        versionChoice = new JComboBox<String>();
        versionChoice.addItem(" ");
        versionChoice.addItem("Snmp_Version1");
        versionChoice.addItem("Snmp_Version2c");
        versionChoice.addItem("Snmp_Version3");
        getContentPane().add(versionLbl);
        getContentPane().add(versionChoice);
        versionLbl.reshape(310, 325, 100, 25);
        versionChoice.reshape(450, 325, 145, 25);

        pollIntLbl = new JLabel("Poll Interval for Graphs");
        pollIntTxt = new JTextField("5", 16);
        getContentPane().add(pollIntLbl);
        getContentPane().add(pollIntTxt);
        pollIntLbl.reshape(30, 375, 100, 25);
        pollIntTxt.reshape(170, 375, 120, 25);

        // v3Panel holds the user management buttons, and OKPanel below holds OK and Cancel; both
        // go into one CardLayout, so only one set is visible at a time.
        v3Panel = new JPanel();

        JButton addUserButton = new JButton("Add User");
        JButton selectUserButton = new JButton("Select User");
        JButton deleteUserButton = new JButton("Delete User");
        JButton v3CancelButton = new JButton("Cancel");

        v3Panel.add(addUserButton);
        addUserButton.setBounds(100, 15, 100, 25);

        v3Panel.add(selectUserButton);
        selectUserButton.setBounds(205, 435, 130, 25);

        v3Panel.add(deleteUserButton);
        deleteUserButton.setBounds(340, 435, 130, 25);

        v3Panel.add(v3CancelButton);
        v3CancelButton.setBounds(475, 435, 100, 25);

        OKPanel = new JPanel();

        JButton okButton = new JButton("   OK   ");
        JButton okCancelButton = new JButton("Cancel");


        OKPanel.add(okButton);
        addUserButton.setBounds(220, 15, 100, 25);

        OKPanel.add(okCancelButton);
        okCancelButton.setBounds(335, 15, 100, 25);

        // Cards are keyed "OKPanel" and "v3Panel", and the version listener shows them by those
        // names, so a renamed key must change in both places.
        cardPanel = new JPanel();
        cardPanel.setLayout (new CardLayout());
        cardPanel.add(OKPanel, "OKPanel");
        cardPanel.add(v3Panel,"v3Panel");
        getContentPane().add(cardPanel);
        cardPanel.setBounds (5,435,600,50);
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "OKPanel");

        // Checks run in order: numeric settings, connected tables, then for version 3 a non-blank
        // user name and a free grid row. Any failure returns with the dialog still open.
        addUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!settingsValid()) {
                    return;
                }
                if(SettingsDialog.this.engineTable == null || SettingsDialog.this.usmTable == null) {
                    Utils.err("No Bean is connected to the SettingDialog");
                    return;
                }

                // getSnmpVersion returns 3 only for Snmp_Version3, so for other versions the user
                // name and row limit checks are skipped.
                if(getSnmpVersion() == 3){
                    if(userNameTxt.getText().trim().length() < 1) {
                        JOptionPane.showMessageDialog(dlg,
                                "UserName cannot be null", "Error",
                                JOptionPane.WARNING_MESSAGE, null);
                        return;
                    }
                    // row is the next free slot left by the last fillUsersData; a value of 7 means
                    // rows 1 to 6 are full.
                    if(row >= 7) {
                        JOptionPane.showMessageDialog(dlg,
                                "The number of users cannot exceed 6", "Error",
                                JOptionPane.WARNING_MESSAGE, null);
                        return;
                    }
                }

                dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try {
                    Hashtable<String, String> destInfo = new Hashtable<String, String>();

                    destInfo.put("HOST", getHostTxt());
                    destInfo.put("PORT", "" + getPortTxt());
                    destInfo.put("VERSION", "" + getSnmpVersion());
                    destInfo.put("TIMEOUT", ""+getTimeoutTxt());
                    destInfo.put("RETRIES", ""+getRetriesTxt());
                    destInfo.put("POLL", ""+getPollIntTxt());
                    destInfo.put("USERNAME", getUserNameTxt());
                    destInfo.put("AUTHPROT", "" + getAuthProtChoice());
                    destInfo.put("AUTHPASS", getAuthPasswdTxt());
                    destInfo.put("PRIVPASS", getPrivPasswdTxt());
                    // The property name is the same as the OK button's, trailing space included,
                    // so listeners cannot tell Add User from OK by name. The old and new values
                    // differ, so the support always delivers the event.
                    prop.fireVetoableChange("OK BUTTON " ,"OLD INSTANCE", destInfo);

                    // Runs only when no listener vetoed, because a PropertyVetoException jumps to
                    // the catch first. The grid is not given the refreshed array here, and the
                    // dialog closes right after.
                    fillUsersData(); // updates the usersdata

                } catch(PropertyVetoException ex) {
                    ex.printStackTrace();
                }
                // Reached whether or not a veto was thrown, so the dialog closes even when a
                // listener rejects the settings.
                dlg.setCursor(Cursor.getDefaultCursor());
                dlg.dispose();
            }
        });

        selectUserButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(!settingsValid()) {
                    return;
                }

                if(SettingsDialog.this.engineTable == null || SettingsDialog.this.usmTable == null) {
                    Utils.err("No Bean is connected to the SettingDialog");
                    return;
                }

                // The grid reports -1 when no row is selected; any other value is passed on as the
                // row number.
                int selectedRow = shadesGridPanel.getSelectedRow();
                if(selectedRow == -1) {
                    JOptionPane.showMessageDialog(dlg,
                            "No user has been selected, please select a user. ", "Error",
                            JOptionPane.WARNING_MESSAGE, null);
                    return;
                } else {
                    dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    try {
                        Hashtable<String, String> destInfo = new Hashtable<String, String>();
                        destInfo.put("HOST", getHostTxt());
                        destInfo.put("PORT", "" + getPortTxt());
                        destInfo.put("VERSION", "" + getSnmpVersion());
                        destInfo.put("TIMEOUT", ""+getTimeoutTxt());
                        destInfo.put("RETRIES", ""+getRetriesTxt());
                        destInfo.put("POLL", ""+getPollIntTxt());
                        destInfo.put("USERNAME", getUserNameTxt());
                        destInfo.put("AUTHPROT", "" + getAuthProtChoice());
                        destInfo.put("AUTHPASS", getAuthPasswdTxt());
                        destInfo.put("PRIVPASS", getPrivPasswdTxt());
                        // The selected row index travels in the old value string, for example row
                        // 2 gives "SELECT INSTANCE2", so a listener must parse it out of that
                        // text.
                        prop.fireVetoableChange("SELECT BUTTON ","SELECT INSTANCE" +selectedRow, destInfo);
                    } catch(PropertyVetoException ex) {
                        ex.printStackTrace();
                    }
                }
                dlg.setCursor(Cursor.getDefaultCursor());
                dlg.dispose();
            }
        });


        // Unlike Add and Select, Delete skips settingsValid and keeps the dialog open, so several
        // users can be removed in turn.
        deleteUserButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                if(SettingsDialog.this.engineTable == null || SettingsDialog.this.usmTable == null) {
                    Utils.err("No Bean is connected to the SettingDialog");
                    return;
                }
                int selectedRow = shadesGridPanel.getSelectedRow();

                if(selectedRow == -1) {
                    JOptionPane.showMessageDialog(dlg,
                            "No user has been selected, please select a user. ", "Error",
                            JOptionPane.WARNING_MESSAGE, null);
                } else {
                    // deleteUsers rereads host, port and user name from usersdata at this index,
                    // so the grid and the array must show the same rows.
                    deleteUsers(selectedRow);
                }
            }
        });

        v3CancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dlg.dispose();
            }
        });

        // Sends the same property name and Hashtable shape as Add User, but without the user name
        // and row checks, so it serves versions 1 and 2c as well.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                try {
                    if(!settingsValid()) {
                        return;
                    }
                    dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    Hashtable<String, String> destInfo = new Hashtable<String, String>();

                    destInfo.put("HOST", getHostTxt());
                    destInfo.put("PORT", "" + getPortTxt());
                    destInfo.put("VERSION", "" + getSnmpVersion());
                    destInfo.put("TIMEOUT", ""+getTimeoutTxt());
                    destInfo.put("RETRIES", ""+getRetriesTxt());
                    destInfo.put("POLL", ""+getPollIntTxt());
                    destInfo.put("USERNAME", getUserNameTxt());
                    destInfo.put("AUTHPROT", "" + getAuthProtChoice());
                    destInfo.put("AUTHPASS", getAuthPasswdTxt());
                    destInfo.put("PRIVPASS", getPrivPasswdTxt());
                    // All ten keys are always put, including the version 3 user fields, which then
                    // carry whatever the disabled fields hold, often empty strings, or -999 for a
                    // blank auth protocol.
                    prop.fireVetoableChange("OK BUTTON " ,"OLD INSTANCE", destInfo);
                    fillUsersData(); // updates the usersdata
                } catch(PropertyVetoException ex) {
                    ex.printStackTrace();
                }
                dlg.setCursor(Cursor.getDefaultCursor());
                dlg.dispose();
            }
        });

        okCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dlg.dispose();
            }
        });

        // Keeps the authProtocol field in step with the combo box; getParameters also refreshes
        // it.
        authProtChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                authProtocol = (String)authProtChoice.getSelectedItem();
            }
        });

        // Enables the password fields that the chosen level needs and clears the ones it doesn't
        // use, so a stale password is not sent at a lower level.
        secLevelChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                secLevel = (String)secLevelChoice.getSelectedItem();
                // The blank entry and "noAuth,noPriv" are handled alike: both passwords are
                // cleared and disabled.
                if(secLevel.equals(" ")) {
                    authPasswdTxt.setText("");
                    privPasswdTxt.setText("");
                    authPasswdTxt.setEnabled(false); authPasswdLbl.setEnabled(false);
                    privPasswdTxt.setEnabled(false); privPasswdLbl.setEnabled(false);
                    authPasswdLbl.repaint();privPasswdLbl.repaint();

                } else if(secLevel.equals("noAuth,noPriv")) {
                    authPasswdTxt.setText("");
                    privPasswdTxt.setText("");
                    authPasswdTxt.setEnabled(false); authPasswdLbl.setEnabled(false);
                    privPasswdTxt.setEnabled(false); privPasswdLbl.setEnabled(false);
                    authPasswdLbl.repaint();privPasswdLbl.repaint();

                } else if(secLevel.equals("Auth,noPriv")) {
                    privPasswdTxt.setText("");
                    authPasswdTxt.setEnabled(true); authPasswdLbl.setEnabled(true);
                    privPasswdTxt.setEnabled(false); privPasswdLbl.setEnabled(false);
                    authPasswdLbl.repaint();privPasswdLbl.repaint();
                } else {
                    authPasswdTxt.setEnabled(true); authPasswdLbl.setEnabled(true);
                    privPasswdTxt.setEnabled(true); privPasswdLbl.setEnabled(true);
                    authPasswdLbl.repaint(); privPasswdLbl.repaint();
                }
            }
        });

        // Works on the selected index, not the text: 0 (blank), 1 (Snmp_Version1) and 2
        // (Snmp_Version2c) show OKPanel, and 3 shows v3Panel.
        versionChoice.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                int ver = versionChoice.getSelectedIndex();
                // Switching to version 3 enables both password fields whatever security level is
                // selected; the security level listener narrows them again when the level changes.
                if(ver == 0 || ver == 1 || ver == 2) {
                    ((CardLayout) cardPanel.getLayout()).show(cardPanel, "OKPanel");
                    userNameTxt.setEnabled(false); userNameLbl.setEnabled(false);
                    authPasswdLbl.setEnabled(false); authPasswdTxt.setEnabled(false);
                    privPasswdLbl.setEnabled(false); privPasswdTxt.setEnabled(false);
                    sevLevelLbl.setEnabled(false);   secLevelChoice.setEnabled(false);
                    authProtocolLbl.setEnabled(false); authProtChoice.setEnabled(false);
                } else {
                    ((CardLayout) cardPanel.getLayout()).show(cardPanel, "v3Panel");
                    userNameTxt.setEnabled(true); userNameLbl.setEnabled(true);
                    authPasswdLbl.setEnabled(true); authPasswdTxt.setEnabled(true);
                    privPasswdLbl.setEnabled(true); privPasswdTxt.setEnabled(true);
                    sevLevelLbl.setEnabled(true);   secLevelChoice.setEnabled(true);
                    authProtocolLbl.setEnabled(true); authProtChoice.setEnabled(true);
                }
            }
        });

        this.setSize(650, 530);
        // Fills usersdata only when both tables were passed in; with null tables the data rows
        // stay null.
        fillUsersData();

    }

    /**
     * Update the USMUserTable and the SnmpEngineTable needed by the dialog box.
     * @param engineTable, The Table which consists of the list of SnmpEngineEntry(s).
     * @param usmTable,  The USMUserTable consisting of the User details.
     *
     */
    void updateDlg(SnmpEngineTable engineTable, USMUserTable usmTable) {
        // Only swaps the table references; the grid is refilled when addUsers or deleteUsers runs
        // next.
        this.usmTable = usmTable;
        this.engineTable = engineTable;
    }

    /**
     * Returns the usmTable needed by the dialog box.
     * @return USMUserTable consisting of USMUserEntry(s) .
     */
    public USMUserTable getUSMTable() {
        return usmTable;
    }
    /**
     * Returns the snmpEngineTable needed by the dialog box.
     * @return SnmpEngineTable consisting of SnmpEngineEntry(s) .
     */
    public SnmpEngineTable getSnmpEngineTable() {
        return engineTable;
    }

    /**
     * Reads the text of the password fields and the selected combo items into the uName, aPass,
     * pPass, authProtocol and secLevel fields.
     */
    void getParameters() {
        uName = userNameTxt.getText();
        aPass = authPasswdTxt.getText();
        pPass = privPasswdTxt.getText();
        authProtocol = (String)authProtChoice.getSelectedItem();
        secLevel = (String)secLevelChoice.getSelectedItem();

    }
    /**
     * Refill the users data from the tables and show it in the grid.
     */

    public void addUsers() {

        // Resets row before the table check, so row is 1 even when no tables are connected.
        row = 1;
        if(engineTable == null || usmTable == null) {
            Utils.err("No Bean is connected to the SettingDialog");
            return;
        }
        fillUsersData(); // updates the usersdata
        // The grid is updated here, not in fillUsersData, so callers that only call fillUsersData
        // leave the grid as it was.
        shadesGridPanel.setGridData(usersdata);

    }

    /**
     * row must be a filled data row: for an empty row the port cell is an empty string, and
     * Integer.parseInt throws NumberFormatException.
     */
    public void updateParameters(int row) {

        String host = usersdata[row][HOST];
        int port = Integer.parseInt(usersdata[row][PORT]);
        String userName = usersdata[row][USER_NAME];
        // Looks only among the users of the selected row's host and port, then matches by user
        // name, because a name alone can recur across engines.
        Hashtable<String, USMUserEntry> ht = usmTable.getHashTableEntry(host,port);
        Enumeration<USMUserEntry> keys = ht.elements();
        while(keys.hasMoreElements()) {
            USMUserEntry userInfo = keys.nextElement();
            // The first user whose name matches fills the form, and the break stops the scan, so
            // with duplicate names only one is loaded.
            if(new String(userInfo.getUserName()).equals(usersdata[row][USER_NAME])) {
                userNameTxt.setText(new String(userInfo.getUserName()));

                // Null passwords leave the fields as they are rather than clearing them, so text
                // from an earlier selection can remain.
                if(userInfo.getAuthPassword() != null)
                    authPasswdTxt.setText(new String(userInfo.getAuthPassword()));

                if(userInfo.getPrivPassword() != null)
                    privPasswdTxt.setText(new String(userInfo.getPrivPassword()));

                authProtChoice.setSelectedItem(	authToString(userInfo.getAuthProtocol()));
                secLevelChoice.setSelectedItem(	secToString(userInfo.getSecurityLevel()));
                // Host and port come from the grid row rather than the user entry, so the form
                // points at the engine the row was listed under.
                hostTxt.setText(host);
                portTxt.setText(usersdata[row][PORT]);
                break ;
            }
        }

    }
    /**
     * The parameter row is the grid index to delete and shadows the field of the same name, which
     * is reset separately through this.row.
     */
    void deleteUsers(int row) {
        if(engineTable == null || usmTable == null) {
            Utils.err("No Bean is connected to the SettingDialog");
            return;
        }
        this.row = 1; // Reset row, to fill userData from 1st row.
        // Writes the field host and port, which fillUsersData then overwrites while refilling.
        host = usersdata[row][HOST];
        port = Integer.parseInt(usersdata[row][PORT]);
        SnmpEngineEntry seEntry = engineTable.getEntry(host, port);
        // The entry is found by user name bytes plus the engine's ID and remote host, looked up
        // from the engine table for the row's host and port.
        usmTable.removeEntry(usersdata[row][USER_NAME].getBytes(), seEntry.getEngineID(), seEntry.getRemoteHost());
        fillUsersData(); // updates the usersdata
        // Refilling moves the remaining users up, so row numbers seen before the delete no longer
        // match the same users.
        shadesGridPanel.setGridData(usersdata);

    }
    /**
     * Fill the current user information in a table usersdata.
     */
    void fillUsersData() {
        // With either table missing, usersdata keeps its previous contents.
        if(engineTable == null || usmTable == null) {
            return;
        }

        // Clears columns 1 to 6 of every data row first, so rows beyond the current user count
        // show blank rather than stale users.
        for(int i=1; i<NUM_ROWS; i++) {
            usersdata[i][USER_NAME] = "";
            usersdata[i][SECURITY_LEVEL] = "";
            usersdata[i][AUTH_PROTOCOL] = "";
            usersdata[i][PRIV_PROTOCOL] = "";
            usersdata[i][HOST] = "";
            usersdata[i][PORT] = "";
        }

        // After the loops row is one past the last filled row; for example, three users leave row
        // at 4, and the Add User handler tests it.
        row = 1;
        Enumeration<SnmpEngineEntry> keys = engineTable.getEnumeration();
        while(keys.hasMoreElements()) {
            SnmpEngineEntry seEntry = keys.nextElement();
            // Users are grouped by engine: each engine's host and port select its own user
            // Hashtable, in enumeration order.
            host = seEntry.getRemoteHost();
            port = seEntry.getRemotePort();
            Hashtable<String, USMUserEntry> ht = usmTable.getHashTableEntry(host,port);
            Enumeration<USMUserEntry> hKeys = ht.elements();
            // Stops filling at six users; the outer loop still walks every remaining engine but
            // adds nothing, so extra users are left off the grid.
            while(hKeys.hasMoreElements() && row < NUM_ROWS) {
                USMUserEntry userInfo = hKeys.nextElement();
                usersdata[row][USER_NAME] = new String(userInfo.getUserName());
                usersdata[row][SECURITY_LEVEL] = secToString(userInfo.getSecurityLevel());
                usersdata[row][AUTH_PROTOCOL] = "";
                usersdata[row][PRIV_PROTOCOL] = "";

                // Level 3 shows both protocols, level 1 only the auth protocol, and any other
                // level leaves both blank.
                if(userInfo.getSecurityLevel() == 3) {
                    usersdata[row][AUTH_PROTOCOL] = authToString(userInfo.getAuthProtocol());
                    usersdata[row][PRIV_PROTOCOL] = privToString(userInfo.getPrivProtocol());
                } else if(userInfo.getSecurityLevel() == 1) {
                    usersdata[row][AUTH_PROTOCOL] = authToString(userInfo.getAuthProtocol());
                }
                usersdata[row][HOST] = host;
                usersdata[row][PORT] = Integer.toString(port);
                // row only grows, so for example engines with 3 and 4 users fill rows 1 to 3 and 4
                // to 6 and drop the seventh user.
                row++;
            }
        }

    }

    /**
     * Maps the auth combo text to its protocol code: MD5 to 21, SHA to 22, SHA-256 to 23, SHA-512
     * to 24; any other text, the blank entry included, gives 20.
     */
    static int authToInt(String str) {

        int authProt = 20;

        if(str.equals("SHA"))  {
            authProt = 22;
        } else if(str.equals("MD5"))  {
            authProt = 21;
        } else if(str.equals("SHA-256"))  {
            authProt = 23;
        } else if(str.equals("SHA-512"))  {
            authProt = 24;
        }
        return authProt;
    }

    /**
     * Security level byte to combo text: 1 gives "Auth,noPriv", 3 gives "Auth,Priv", and any other
     * value, 0 or 2 for example, gives "noAuth,noPriv".
     */
    static String secToString(byte sl) {
        String str = "noAuth,noPriv";
        if(sl == 1)
            str = "Auth,noPriv";
        else if(sl == 3)
            str = "Auth,Priv";
        return str;
    }

    /**
     * Inverse of secToString: unknown text, the blank entry included, maps to 0, the same as
     * "noAuth,noPriv"; getSecLevelChoice catches the blank first.
     */
    static byte secToByte(String str) {

        byte sl = 0;
        if(str.equals("Auth,noPriv"))
            sl = 1;
        else if(str.equals("Auth,Priv"))
            sl = 3;
        return sl;
    }


    /**
     * Inverse of authToInt for codes 21 to 24; any other code, 20 included, yields an empty
     * string.
     */
    static String authToString(int authProt)  {

        String str ="";
        if(authProt == 22)
            str = "SHA";
        else if(authProt == 21)
            str = "MD5";
        else if(authProt == 23)
            str = "SHA-256";
        else if(authProt == 24)
            str = "SHA-512";

        return str;
    }

    /**
     * Only code 50 has a name; every other privacy protocol code shows as an empty string in the
     * grid.
     */
    static String privToString(int privProt) {

        String str = "";
        if(privProt == 50)
            str = "CBC-DES";
        return str;
    }

    /**
     * Get the UserNameTxt value.
     */
    public String getUserNameTxt() {
        return userNameTxt.getText();
    }
    /**
     * Get the AuthPasswordTxt value.
     */
    public String getAuthPasswdTxt() {
        return authPasswdTxt.getText();
    }
    /**
     * Get the AuthProtChoice value.
     */
    public int  getAuthProtChoice() {
        // The blank entry returns -999 instead of going through authToInt, which would return 20.
        String str = (String)authProtChoice.getSelectedItem();
        if(!str.equals(" "))
            return authToInt(str);
        return  -999;
    }

    /**
     * Get the SecurityLevel value.
     */

    public byte getSecLevelChoice() {
        // The blank entry returns -111, kept apart from 0, which secToByte uses for
        // "noAuth,noPriv".
        String str = (String)secLevelChoice.getSelectedItem();
        if(!str.equals(" "))
            return secToByte(str);
        return -111;
    }

    /**
     * Get the PrivPasswordTxt value.
     */
    public String getPrivPasswdTxt() {
        return privPasswdTxt.getText();
    }

    /**
     * Snmp_Version2c maps to 1 and Snmp_Version1, like any unmatched text, to 0; only
     * Snmp_Version3 maps to 3, which the Add User handler tests.
     */
    static int  versionToInt(String str) {
        int version = 0;
        if(str.equals("Snmp_Version3"))
            version = 3;
        else if(str.equals("Snmp_Version2c"))
            version = 1;
        return version;
    }

    /**
     * Get the Host.
     */
    public String getHostTxt() {
        return hostTxt.getText();
    }

    /**
     * Checks port, timeout, retries, poll interval and version in turn; the first invalid one is
     * shown in an error dialog and false returned.
     */
    private boolean settingsValid() {
        // Port, timeout, retries and poll interval are checked in that order and the version last,
        // so only the first bad field is reported. The messages use a null parent, not this
        // dialog.
        if(getPortTxt() == -999) {
            JOptionPane.showMessageDialog(null,"Please enter a valid Port Number","Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(getTimeoutTxt() == -999) {
            JOptionPane.showMessageDialog(null,"Please enter a valid Timeout value","Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(getRetriesTxt() == -999) {
            JOptionPane.showMessageDialog(null,"Please enter a valid Retries value","Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(getPollIntTxt() == -999 ) {
            JOptionPane.showMessageDialog(null,"Please enter a valid Polling interval","Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(getSnmpVersion() == -999 ) {
            JOptionPane.showMessageDialog(null,"Please enter choose a valid SNMP version","Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Get the Port Number.
     */
    public int getPortTxt() {
        // Returns -999 when the field is empty or not a whole number, and the Add User, Select User and OK
        // handlers check for -999 before building destInfo. The timeout, retries and poll interval
        // getters follow the same rule.
        String sport = portTxt.getText();
        // Negative numbers parse and pass settingsValid, for example "-5" returns -5; only a
        // literal "-999" is rejected along with blank and non-numeric text.
        int portNum = -999;
        if(!sport.equals("")){
            try{
                portNum = Integer.parseInt(sport);
            }catch(Exception e){
                // The parse error is only printed to standard output; -999 is returned and
                // settingsValid shows the error dialog.
                System.out.println("Exception :"+e);
            }
        }
        return portNum;
    }

    /**
     * Get the Timeout Value.
     */
    public int getTimeoutTxt() {
        String sTimeout = timeoutTxt.getText();
        // "5" returns 5, while "" or "5s" return -999, which settingsValid reports as an invalid
        // timeout.
        int timeout = -999;
        if(!sTimeout.equals("")){
            try{
                timeout =  Integer.parseInt(sTimeout);
            }catch(Exception e){
                System.out.println("Exception :"+e);
            }
        }
        return timeout;
    }

    /**
     * Get the Retries value.
     */
    public int getRetriesTxt() {
        String sRetries = retriesTxt.getText();
        // The field starts at "0", and 0 parses to 0, which passes settingsValid.
        int retries= -999;
        if(!sRetries.equals("")){
            try{
                retries =  Integer.parseInt(sRetries);
            }catch(Exception e){
                System.out.println("Exception :"+e);
            }
        }
        return retries;
    }

    /**
     * Get the PollInterval .
     */
    public int getPollIntTxt() {
        String sInt = pollIntTxt.getText();
        // Same rule as the other numeric getters: blank or non-integer text gives -999.
        int poll = -999;
        if(!sInt.equals("")){
            try{
                poll =  Integer.parseInt(sInt);
            }catch(Exception e){
                System.out.println("Exception :"+e);
            }
        }
        return poll;

    }

    /**
     * Get the SnmpVersion .
     */
    public int getSnmpVersion() {
        // The blank first entry returns -999, which the Add User, Select User and OK handlers treat as no
        // version chosen.
        String str = (String) versionChoice.getSelectedItem();
        if(!str.equals(" "))
            return versionToInt(str);
        return -999;
    }
}
