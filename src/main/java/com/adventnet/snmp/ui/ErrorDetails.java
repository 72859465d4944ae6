/*
 * Shows the details of one error (main level, import level, error code, line, column, error reason
 * and general reason) in a Swing dialog with an OK button that disposes it. The setters only store
 * strings in fields. The first setVisible(true) runs init, which creates the widgets, copies those
 * strings into them, styles them, lays them out on a GridBagLayout and wires the button. Because
 * init does its work once, values set after the dialog was first shown do not reach the display.
 * Exceptions raised while building are printed to standard output rather than thrown.
 */
package com.adventnet.snmp.ui;

import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The widget fields below stay null until init has run initVariables, so any code touching them
 * earlier would hit null references.
 */
class ErrorDetails extends JDialog {
    
    /**
     * Set at the end of init so that later calls to init return at once and the widgets are not
     * rebuilt on each show.
     */
    private boolean initialized = false;
    /**
     * Source for getParameter; it stays null with the no-argument constructor, and lookups then go
     * to Utility instead.
     */
    private Applet applet= null;
    /**
     * Toggled only by start and stop; nothing else in this class reads it.
     */
    private boolean running = false;

    JPanel Top = null;
    JPanel JPanel1 = null;
    JLabel JLabel1 = null;
    JLabel mainLabel = null;
    JLabel JLabel3 = null;
    JLabel importLabel = null;
    JLabel JLabel6 = null;
    JLabel JLabel7 = null;
    JLabel JLabel5 = null;
    JLabel JLabel8 = null;
    JLabel JLabel2 = null;
    JScrollPane JScrollPane1 = null;
    JTextArea errorArea1 = null;
    JScrollPane JScrollPane2 = null;
    JTextArea generalArea1 = null;
    JLabel errorField = null;
    JLabel lineField = null;
    JLabel columnField = null;
    JPanel JPanel2 = null;
    JButton JButton1 = null;
    /**
     * One constraints object is shared by every add in setUpGUI. setConstraints overwrites all its
     * fields before each use, and GridBagLayout keeps its own copy when a component is added, so
     * reusing it does not move earlier components.
     */
    java.awt.GridBagConstraints cons=new java.awt.GridBagConstraints();
    java.awt.Insets inset;
    /**
     * Text captured by the setters and pushed into the widgets only by initVariables; a null value
     * leaves the matching label or area empty.
     */
    String main,importString,error,line,errorGeneral,general,column;

    /**
     * Showing runs init and then start before the window appears, and hiding calls stop first; the
     * super call comes last so the content exists before display.
     */
    public void setVisible(boolean visible){
        if(visible){

            init();
            start();
        }else{

            stop();
        }
        super.setVisible(visible);
    }
    /**
     * Returns early when already stopped, so repeated calls change nothing.
     */
    public void stop()
    {
        if(!running){
            return;
        }
        running = false;
    }
    /**
     * Returns early when already running, so repeated calls change nothing.
     */
    public void start()
    {
        if(running){
            return;
        }
        running = true;
    }
    public void init(){
        if(initialized){
            return;
        }
        // Sizing happens before setUpGUI, so getPreferredSize still measures the content pane
        // without the widgets, and the fixed offsets of 373 and 344 pixels set most of the
        // dialog's size.
        this.setSize(this.getPreferredSize().width  + 373 ,
                     this.getPreferredSize().height + 344);
        this.setTitle(SnmpUtils.getString("ErrorDetails"));
        Container container =getContentPane();
        container.setLayout(new BorderLayout());
        // The order matters: initVariables creates the widgets that setUpGUI places and that
        // setUpProperties and setUpConnections configure, so running a later step first would hit
        // null fields.
        try {
            //Begin Component initialization
            initVariables();
            setUpGUI(container);
            setUpProperties();
            setUpConnections();
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Error in init method"),e);
        }
        // Set even when a step threw, so a partly built dialog is not rebuilt on the next show.
        initialized = true;
    }

    /**
     * Asks the applet when one was given, otherwise Utility.getParameter, and casts the result to
     * String.
     */
    public String getParameter(String key){
        Object param = null;
        if(applet !=null){
            param = applet.getParameter(key);
        }else{
            param = com.adventnet.apiutils.Utility.getParameter(key);
        }
        return (String)param;
    }
    public void setProperties(Properties props){
    }

    /**
     * Each widget is styled in its own try block, so a failure on one is reported and the rest are
     * still configured. Font style 0 is plain at size 12. Captions come from SnmpUtils.getString,
     * while the value labels keep the text that initVariables set.
     */
    public void setUpProperties(){
        try{

            JLabel1.setFont(new java.awt.Font("Dialog",
            0, 
            12));
            JLabel1.setForeground(new java.awt.Color(-16764109));
            JLabel1.setText(SnmpUtils.getString("Main Level"));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel1,e);
        }
        try{

            mainLabel.setFont(new java.awt.Font("Dialog",
                                  0,12));
            mainLabel.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+mainLabel,e);
        }
        try{

            JLabel3.setFont(new java.awt.Font("Dialog",
                                  0,12));
            JLabel3.setForeground(new java.awt.Color(-16764109));
            JLabel3.setText(SnmpUtils.getString("Import Level"));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel3,e);
        }
        try{

            importLabel.setFont(new java.awt.Font("Dialog",
                           0, 
                           12));
            importLabel.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+importLabel,e);
        }
        try{

            JLabel6.setText(SnmpUtils.getString("Error Code"));
            JLabel6.setFont(new java.awt.Font("Dialog",
                          0, 
                          12));
            JLabel6.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel6,e);
        }
        try{

            JLabel7.setFont(new java.awt.Font("Dialog",
                           0, 
                           12));
            JLabel7.setForeground(new java.awt.Color(-16764109));
            JLabel7.setText(SnmpUtils.getString("Line Number"));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel7,e);
        }
        try{

            JLabel5.setFont(new java.awt.Font("Dialog",
                          0, 
                          12));
            JLabel5.setForeground(new java.awt.Color(-16764109));
            JLabel5.setText(SnmpUtils.getString("Error Reason"));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel5,e);
        }
        try{


            JLabel8.setFont(new java.awt.Font("Dialog",
                             0, 
                             12));
            JLabel8.setForeground(new java.awt.Color(-16751002));
            JLabel8.setText(SnmpUtils.getString("General Reason"));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel8,e);
        }
        try{

            JLabel2.setText(SnmpUtils.getString("Column Number"));
            JLabel2.setFont(new java.awt.Font("Dialog",
                          0, 
                          12));
            JLabel2.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel2,e);
        }
        try{

            // Both text areas are made read-only because they only display the reasons passed in
            // through the setters.
            errorArea1.setEditable(false);
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+errorArea1,e);
        }
        try{

            generalArea1.setEditable(false);
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+generalArea1,e);
        }
        try{

            errorField.setFont(new java.awt.Font("Dialog",
                   0, 
                   12));
            errorField.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+errorField,e);
        }
        try{

            lineField.setFont(new java.awt.Font("Dialog",
                       0, 
                        12));
            lineField.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+lineField,e);
        }
        try{

            columnField.setFont(new java.awt.Font("Dialog",
                           0, 
                           12));
            columnField.setForeground(new java.awt.Color(-16764109));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+columnField,e);
        }
        try{

            JPanel2.setBorder(new javax.swing.border.EtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JPanel2,e);
        }
        try{

            JButton1.setFont(new java.awt.Font("Dialog",
                          0, 
                      12));
            JButton1.setText(SnmpUtils.getString("OK"));
        }catch(Exception e){
            showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JButton1,e);
        }

    }

    /**
     * Must run before setUpGUI, setUpProperties and setUpConnections. It creates fresh widgets and
     * fills them from the fields as they are now. For example, setErrorCode("5") before the first
     * show makes errorField read 5, while the same call afterwards leaves the label unchanged.
     */
    public void initVariables(){
        Top =new JPanel();
        JPanel1 =new JPanel();
        JLabel1 =new JLabel();
        mainLabel =new JLabel();
        JLabel3 =new JLabel();
        importLabel =new JLabel();
        JLabel6 =new JLabel();
        JLabel7 =new JLabel();
        JLabel5 =new JLabel();
        JLabel8 =new JLabel();
        JLabel2 =new JLabel();
        JScrollPane1 =new JScrollPane();
        errorArea1 =new JTextArea();
        JScrollPane2 =new JScrollPane();
        generalArea1 =new JTextArea();
        errorField =new JLabel();
        lineField =new JLabel();
        columnField =new JLabel();
        JPanel2 =new JPanel();
        JButton1 =new JButton();

        mainLabel.setText(main);
        importLabel.setText(importString);
        errorField.setText(error);
        lineField.setText(line);
        columnField.setText(column);
        generalArea1.setText(general);
        errorArea1.setText(errorGeneral);
    }

    /**
     * Copies all eleven arguments into cons, so no setting carries over from the previously added
     * component.
     */
    public void setConstraints(int gridx,int gridy,int gridwidth,int gridheight,double weightx,double weighty,int anchor,int fill,java.awt.Insets insets,int ipadx,int ipady){
        cons.gridx=gridx;
        cons.gridy=gridy;
        cons.gridwidth=gridwidth;
        cons.gridheight=gridheight;
        cons.weightx=weightx;
        cons.weighty=weighty;
        cons.anchor=anchor;
        cons.fill=fill;
        cons.insets=insets;
        cons.ipadx=ipadx;
        cons.ipady=ipady;
    }

    /**
     * Grid layout of JPanel1: column 0 holds the captions and column 1 the values. Rows 0 to 4 are
     * main level, import level, error code, line number and column number, rows 5 and 6 are the
     * error and general reason areas, and row 7 is the button panel.
     */
    public void setUpGUI(Container container){
        container.add(Top, "Center");
        Top.setLayout(new java.awt.GridBagLayout());

        inset=new Insets(0 , 0, 0, 0);
        // The nonzero weights and BOTH fill make JPanel1 take the whole Center area of Top.
        setConstraints(0,0,1,1,0.1,0.1,cons.CENTER,cons.BOTH,inset,0,0);
        Top.add(JPanel1,cons);
        JPanel1.setLayout(new java.awt.GridBagLayout());

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(0,0,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel1,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(1,0,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(mainLabel,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(0,1,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel3,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(1,1,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(importLabel,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(0,2,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel6,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(0,3,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel7,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(0,5,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel5,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(0,6,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel8,cons);

        inset=new Insets(5 , 5, 0, 0);
        // The column caption is added after row 6, but its cell comes from gridy 4 and not from
        // the order of adds.
        setConstraints(0,4,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(JLabel2,cons);

        inset=new Insets(5 , 5, 0, 5);
        // Only the two scroll panes get nonzero weights (0.2 each), so they share any extra space
        // equally and stretch both ways while the labels keep their preferred size.
        setConstraints(1,5,1,1,0.2,0.2,cons.CENTER,cons.BOTH,inset,0,0);
        JPanel1.add(JScrollPane1,cons);
        // The text area goes into the viewport so long reasons can scroll instead of widening the
        // dialog.
        JScrollPane1.getViewport().add(errorArea1);

        inset=new Insets(5 , 5, 5, 5);
        setConstraints(1,6,1,1,0.2,0.2,cons.CENTER,cons.BOTH,inset,0,0);
        JPanel1.add(JScrollPane2,cons);
        JScrollPane2.getViewport().add(generalArea1);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(1,2,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(errorField,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(1,3,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(lineField,cons);

        inset=new Insets(5 , 5, 0, 0);
        setConstraints(1,4,1,1,0.0,0.0,cons.WEST,cons.NONE,inset,0,0);
        JPanel1.add(columnField,cons);

        inset=new Insets(0 , 0, 0, 0);
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the button panel spans both
        // columns; ipady of 6 adds internal vertical padding around it.
        setConstraints(0,7,0,1,0.0,0.0,cons.WEST,cons.HORIZONTAL,inset,0,6);
        JPanel1.add(JPanel2,cons);
        JPanel2.setLayout(new java.awt.GridBagLayout());

        inset=new Insets(0 , 0, 0, 0);
        setConstraints(0,0,1,1,0.0,0.0,cons.CENTER,cons.NONE,inset,0,0);
        JPanel2.add(JButton1,cons);

    }

    /**
     * Must follow initVariables, because it registers the listener on JButton1.
     */
    public void setUpConnections(){
        JButton1_JButton1_conn connection = new JButton1_JButton1_conn();
        JButton1.addActionListener(connection);

    }

    /**
     * Listener for the OK button; it disposes the enclosing dialog, which releases its window
     * resources.
     */
    class JButton1_JButton1_conn implements java.awt.event.ActionListener, java.io.Serializable {
        public void actionPerformed(java.awt.event.ActionEvent event) {

            ErrorDetails.this.dispose();

        }
    }

        /**
         * Reports to standard output with an "Internal Error :" prefix.
         */
        public void showStatus(String msg)
    {
        System.out.println("Internal Error :"+msg);
    }
        /**
         * Same report, plus the stack trace; init and setUpProperties use this overload for each
         * caught exception.
         */
        public void showStatus(String msg,Exception exp)
    {
        System.out.println("Internal Error :"+msg);
        exp.printStackTrace();
    }

        /**
         * Like the other setters, this only stores the value; call it before the first
         * setVisible(true) or it never shows.
         */
        public void setMainLevel(String mainLev)
    {
        main=mainLev;
    }
    public void setImportLevel(String importLev)
    {
        importString=importLev;
    }
    public void setErrorCode(String code)
    {
        error=code;
    }
    public void setLineNumber(String number)
    {
        line=number;
    }
    public void setColumnNumber(String column)
    {
        this.column=column;
    }
    public void setErrorReason(String errreason)
    {
        errorGeneral=errreason;
    }
    public void setGeneralReason(String genreason)
    {
        general=genreason;
    }
    /**
     * pack runs before any widget exists, so it sizes an empty dialog and init resizes it later.
     * No close operation is set here, so JDialog's default HIDE_ON_CLOSE applies and closing the
     * window only hides it.
     */
    public ErrorDetails(){
        pack();
    }
    /**
     * Also packs an empty dialog, but keeps the applet for getParameter and disposes the dialog
     * when its window is closed.
     */
    public ErrorDetails(Applet applet){
        this.applet = applet;
        pack();
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
}
