package com.adventnet.snmp.ui;

import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p> This class is a GUI for allowing the user to get the file name to
 * save the trap parser file. It contains a label asking for file name,
 * it's textfield, save button and a cancel button.
 */

class SaveDialog extends JDialog {
  private boolean initialized = false;
  private Applet applet = null;
  private boolean running = false;
  JPanel Top = null;
  JPanel JPanel1 = null;
  JLabel JLabel1 = null;
  JTextField saveFileName = null;
  JButton saveButton = null;
  JButton cancelButton = null;
  GridBagConstraints cons = new GridBagConstraints();
  Insets inset;
  TrapParserCustomizer customizer = null;

  /**
   * <p> Shows the <code>SaveDialog</code> dialog form.
   * @param visible true if this dialog should be made visible, otherwise false
   */
  public void setVisible(boolean visible) {
    // The UI is built lazily on the first show; later shows only flip the running flag, because
    // init() returns early once initialized.
    if (visible) {
      init();
      start();
    } else { stop(); }
    super.setVisible(visible);
  }

  public void stop() {
    if (!running) { return; }
    running = false;
  }

  public void start() {
    if (running) { return; }
    running = true;
  }

  /**
   * <p> Initializes the <code>SaveDialog</code> dialog form.
   */
  public void init() {
    if (initialized) { return; }
    // Size is the packed preferred size plus a fixed margin. pack() ran in the constructor on an
    // empty content pane, so the base is only the dialog's own decorations.
    this.setSize(this.getPreferredSize().width+495, this.getPreferredSize().height+107);
    this.setTitle(SnmpUtils.getString("SaveDialog"));
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    // All four steps share one try. If one throws, the steps after it are skipped, but the dialog
    // is still marked initialized below.
    try {
      initVariables();
      setUpGUI(contentPane);
      setUpProperties();
      setUpConnections();
    }
    catch (Exception e) {
      showStatus (SnmpUtils.getString("Error in init method"), e);
    }
    // This is set even after a failure, so a partly built dialog is never rebuilt on a later show.
    initialized = true;
  }

  /**
   * <p>fetches the Parameters.
   * @param name name of the Parameter
   * @return String value of the Parameter
   */
  public String getParameter(String name){
    // Should get a param from applet viewer, html file or command line
    String paramval = null;
    // An applet takes precedence. Otherwise the value comes from the shared utility lookup.
    if(applet != null){
      paramval = applet.getParameter(name);
    }else{
      paramval = (String) com.adventnet.apiutils.Utility.getParameter(name);
    }
    return paramval;
  }

  /**
   * <p>Sets up the GUI properties.
   */
  public void setUpProperties(){
    try {
      JLabel1.setForeground(new Color(-16764109));
      JLabel1.setText(SnmpUtils.getString("Enter File Name"));
      JLabel1.setFont(new Font("Dialog", 0, 12));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + JLabel1, e);
    }
    try {
      saveButton.setText(SnmpUtils.getString("Save"));
      saveButton.setFont(new Font("Dialog", 0, 12));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + saveButton, e);
    }
    try {
      cancelButton.setFont(new Font("Dialog", 0, 12));
      cancelButton.setText(SnmpUtils.getString("Cancel"));
    }
    catch (Exception e) {
      showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+ cancelButton, e);
    }
  }

  /**
   * <p>initializes the variables of the beans.
   */
  public void initVariables(){
    Top = new JPanel();
    JPanel1 = new JPanel();
    JLabel1 = new JLabel();
    saveFileName = new JTextField();
    saveButton = new JButton();
    cancelButton = new JButton();
    // The customizer is registered before the listener added in setUpConnections, so it is
    // notified first on Save. With the no-argument or applet constructor, customizer is null and
    // Swing adds no listener for it.
    saveButton.addActionListener(customizer);
  }

  /**
   * <p>This method adds and positions the components in their place.
   * @param contentPane the Container object on which the components should be placed.
   */
  public void setUpGUI(Container contentPane){
    contentPane.add(Top, "Center");
    Top.setLayout(new GridBagLayout());
    inset = new Insets(0, 0, 0, 0);
    // setConstraints mutates the one shared cons object. Each add must directly follow its own
    // setConstraints call; GridBagLayout copies the constraints at add time, so reusing cons
    // afterwards does not disturb earlier components.
    this.setConstraints(0,0,1,1,0.1d,0.1d,GridBagConstraints.WEST,GridBagConstraints.BOTH,inset,0,0);
    Top.add(JPanel1, cons);
    JPanel1.setLayout(new GridBagLayout());
    inset = new Insets(0, 0, 0, 0);
    this.setConstraints(0,0,1,1,0.0d,0.0d,GridBagConstraints.CENTER,GridBagConstraints.NONE,inset,0,0);
    JPanel1.add(JLabel1, cons);
    inset = new Insets(0, 5, 0, 0);
    // The text field spans columns 1 and 2, so it sits above both buttons. The label alone takes
    // column 0.
    this.setConstraints(1,0,2,1,0.1d,0.1d,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);

    JPanel1.add(saveFileName, cons);
    inset = new Insets(0, 0, 10, 0);
    this.setConstraints(1,1,1,1,0.1d,0.0d,GridBagConstraints.EAST,GridBagConstraints.NONE,inset,0,0);
    JPanel1.add(saveButton, cons);

    inset = new Insets(0, 3, 10, 0);
    // The cancel button's larger x weight (0.3 against 0.1) gives most spare width to column 2.
    // That keeps the two buttons grouped, with the anchors pulling them toward each other.
    this.setConstraints(2,1,1,1,0.3d,0.0d,GridBagConstraints.WEST,GridBagConstraints.NONE,inset,0,0);
    JPanel1.add(cancelButton, cons);
  }

  /**
   * <p> Sets up the listeners on the buttons.
   */
  public void setUpConnections(){
    saveButton_saveButton_conn saveButton_conn = new saveButton_saveButton_conn();
    saveButton.addActionListener(saveButton_conn);
    cancelButton_cancelButton_conn cancelButton_conn = new cancelButton_cancelButton_conn();
    cancelButton.addActionListener(cancelButton_conn);
  }

  /**
   * <p> prints out the status.
   * @param msg message to print.
   */
  public void showStatus(String msg){
    System.out.println("Internal Error :"+msg);
  }

  /**
   * <p> shows the status of the exception.
   * @param msg message to print.
   * @param e the Exception (which occurred) to print.
   */
  public void showStatus(String msg, Exception e){
    System.out.println("Internal Error :"+msg);
    e.printStackTrace();
  }

  /**
   * <p> Constructor. This is called when the applet or the bean is
   * run as a stand alone.
   */
  public SaveDialog() {
    pack();
  }

  /**
   * <p> Constructor. This is called when used in the GUI
   * configuration of trap parser.
   * @param trapcustomizer the TrapParserCustomizer object
   */
  public SaveDialog(TrapParserCustomizer trapcustomizer) {
    this.customizer = trapcustomizer;
    pack();
  }

  /**
   * <p> Constructor. This is called when the applet is run.
   * @param applet the applet in which this class is being run.
   */
  public SaveDialog(Applet applet) {
    this.applet = applet;
    pack();
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
  }

  /** This method is used to specify the various constraints
   * for the components.
   * @param x int
   * @param y int
   * @param w int
   * @param h int
   * @param rx double
   * @param ry double
   * @param a int
   * @param f int
   * @param ins Insets
   * @param ix int
   * @param iy int
   */
  public void setConstraints(int x,int y,int w,int h, double rx,double ry, int a,int f,Insets ins,int ix,int iy){
    cons.gridx=x;
    cons.gridy=y;
    cons.gridwidth=w;
    cons.gridheight=h;
    cons.weightx=rx;
    cons.weighty=ry;
    cons.anchor=a;
    cons.fill=f;
    cons.insets=ins;
    cons.ipadx=ix;
    cons.ipady=iy;
  }

  /**
   * <p>Called when saveButton is pressed and saves the TrapParser
   * configuration into the filename specified.
   */
  class saveButton_saveButton_conn implements ActionListener  , Serializable
    {
      public void actionPerformed(ActionEvent e) {
        // Surrounding blanks are dropped. A blank-only name counts as empty, and the dialog stays
        // open so the user can retry.
        String  fileName = saveFileName.getText().trim();
        if (fileName.equals("")) {
          Utils.err("Specify the file name in the Parser File Text Field");
          return;
        }
        // This needs a customizer, so it works only when the dialog was built with the
        // TrapParserCustomizer constructor. After writing, Save on the customizer is disabled and
        // Continue enabled, and only then is the dialog disposed.
        customizer.trapParser.fileWrite(fileName);
        customizer.saveButton.setEnabled(false);
        customizer.continueButton.setEnabled(true);
        dispose();
      }
    }

  /**
   * <p> Called when cancelButton is pressed. Disposes itself.
   */
  class cancelButton_cancelButton_conn implements ActionListener , Serializable
    {
      public void actionPerformed(ActionEvent e) {
        // Cancelling writes nothing and leaves the customizer's buttons unchanged.
        JOptionPane.showMessageDialog(null,"Parser configuration will not be save","Information",JOptionPane.INFORMATION_MESSAGE);
        dispose();
      }
    }

  public void setProperties (Properties properties) {
  }
}
