/*
 * Shows a dialog that lists the MIB modules with parse errors and, for the module the user
 * selects, that module's error text and the parsing levels. The widgets are built on the first
 * setVisible(true) by init, which runs initVariables, setUpGUI, setUpProperties and
 * setUpConnections in that order, each step using the components the earlier steps created.
 * appendErrorMessage copies module names from the MibOperations object into the list model the
 * list displays. Selecting a name asks the same object for that module's messages and levels and
 * writes them into the text area and two labels. The OK button hides the dialog.
 */
package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.ErrorObject;
import com.adventnet.snmp.mibs.MibErrorMessages;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Every widget is a package-visible field so the setup methods and both inner listener classes can
 * reach it; each stays null until init has run.
 */
class ErrorDialog extends JDialog {
	/**
	 * Guards init so the widgets are built only once; it is set even when a setup step threw, so a
	 * failed build is not retried on the next show.
	 */
	private boolean initialized = false;
	private Applet applet = null;
	/**
	 * Only start and stop touch this flag, and their guards make repeated calls no-ops.
	 */
	private boolean running = false;

	//Panels
	JPanel Top = null;
	JPanel JPanel1 = null;
	JPanel JPanel4 = null;

	//Button
	JButton okButton = null;

	//Splitpane
	JSplitPane JSplitPane1 = null;

	//ScrollPane
	JScrollPane JScrollPane2 = null;

	//List
	JList moduleList = null;

	//Panels
	JPanel JPanel2 = null;
	JPanel JPanel5 = null;

	//ScrollPane
	JScrollPane JScrollPane1 = null;

	//Text Area
	JTextArea errorArea = null;

	//Labels
	JLabel JLabel1 = null;

	//Panel
	JPanel JPanel3 = null;

	//Labels
	JLabel mainLabel = null;
	JLabel mainLevelLabel = null;
	JLabel parseLabel = null;
	JLabel parseLabel1 = null;

	/**
	 * One constraints object is reused for every add in setUpGUI; this works because GridBagLayout
	 * keeps its own copy of the constraints at each add, so later changes to cons do not move
	 * components already added.
	 */
	GridBagConstraints cons = new GridBagConstraints();
	Insets inset;
	MibOperations mibOps = null;
	/**
	 * Created by the MibOperations constructor, otherwise by initVariables; appendErrorMessage
	 * adds to it, and the list shows whatever it holds.
	 */
	DefaultListModel listModel = null;
	String error = "";

	//Function To Set the Visible for the Dialog
	public void setVisible(boolean visible) {
		// init runs before super.setVisible so the content exists before the dialog appears; after
		// the first call init returns at once.
		if(visible) {
			init();
			start();
		} else {
			stop();
		}
		super.setVisible(visible);
	}

	//Function To stop the Dialog
	public void stop() {
		if(!running)
			return;
		running = false;
	}

	//Function To Start the Dialog
	public void start() {
		if(running)
			return;
		running = true;
	}

	//Function to Initialize the Components of the Dialog
	public void init() {
		if(initialized)
			return;
		// Adds a fixed 656 by 422 pixels to the preferred size, which is measured here before any
		// content has been added.
		setSize(getPreferredSize().width+656, getPreferredSize().height+422);
		setTitle(SnmpUtils.getString("ErrorDialog"));
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		// The order matters: setUpGUI and setUpProperties dereference the widgets initVariables
		// creates, and setUpConnections attaches listeners to them. An exception in any step skips
		// the remaining steps and is only printed.
		try{
			initVariables();
			setUpGUI(content);
			setUpProperties();
			setUpConnections();
		}catch(Exception e) {
			showStatus(SnmpUtils.getString("Error in init method"),e);
		}
		initialized = true;
	}

	//Function to get the Parameter from the Applet
	@SuppressWarnings("unused")
	public String getParameter(String key){
		Object object = null;
		// Uses the applet's parameter when an applet was passed in; otherwise the lookup goes to a
		// utility class.
		if(applet != null) object = (String) applet.getParameter(key);
		else object = (String) com.adventnet.apiutils.Utility.getParameter(key);
		return (String) object;
	}


	//Function To set the Properties for the Components
	public void setUpProperties(){
		//setting Font,foregroundcolor and Border for JPanel1
		try{
			JPanel1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),SnmpUtils.getString("Errors In Parsing"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.TOP,new Font("Dialog", Font.PLAIN, 12),new Color(-16764109)));
		}catch(Exception e){
			// Each property group has its own try, so one failure is printed with the component's
			// string form and the later groups still run.
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JPanel1,e);
		}

		//Setting Properties for Button okButton
		try {
			okButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			okButton.setText(SnmpUtils.getString("Ok"));
			// setLabel is the deprecated form of setText on a Swing button, so this call replaces
			// the text set just above; the button shows the "OK" string.
			okButton.setLabel(SnmpUtils.getString("OK"));
		} catch (Exception e) {
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+okButton,e);
		}
		// Together with the matching call on moduleList, focus traversal moves between the button
		// and the list.
		okButton.setNextFocusableComponent(moduleList);

		//Setting Properties For JSplitPane1
		try{
			JSplitPane1.setOneTouchExpandable(true);
			JSplitPane1.setDividerSize(5);
			JSplitPane1.setLastDividerLocation(55);
		}catch(Exception e) {
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JSplitPane1,e);
		}

		// setUpGUI set the divider to 55; because this runs afterwards, the split opens at 100,
		// while 55 is kept as the last location that the one-touch control returns to.
		JSplitPane1.setDividerLocation(100);

		//Setting the Model
		moduleList.setModel(listModel);
		//Setting the Selection Mode As Single
		moduleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//Setting Next Focusable Component
		moduleList.setNextFocusableComponent(okButton);

		//Setting the TestArea to be Non-Editable
		try{
			// Read-only, so the area only ever shows what getTotalMessage builds.
			errorArea.setEditable(false);
		} catch(Exception e) {
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+errorArea,e);
		}

		//Setting the Properties for JLabel1
		try{
			JLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			JLabel1.setForeground(new Color(-16764109));
			JLabel1.setText(SnmpUtils.getString("  Error Details for the selected Mib is : "));
		}catch(Exception e){
				showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JLabel1,e);
		}

		//Setting Properties For JPanel3
		try {
			JPanel3.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),SnmpUtils.getString("Parsing Level"),TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.TOP,new Font("Dialog", Font.PLAIN, 12),new Color(-16764109)));
		} catch (Exception e) {
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+JPanel3,e);
		}

		//Setting Properties For the JLabels
		try {
			// mainLabel and parseLabel are captions only; the numbers go into mainLevelLabel and
			// parseLabel1 when a module is selected.
			mainLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			mainLabel.setForeground(new Color(-16764109));
			mainLabel.setText(SnmpUtils.getString("Main Level"));
		} catch (Exception e) {
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+mainLabel,e);
		}
		try {
			parseLabel.setText(SnmpUtils.getString(" Import Level"));
			parseLabel.setForeground(new Color(-16764109));
			parseLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		} catch (Exception e) {
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ")+parseLabel,e);
		}
		//Setting the PreferedSize for the Button okButton
		okButton.setPreferredSize(new Dimension(okButton.getPreferredSize().width+0,okButton.getPreferredSize().height+3));
	}

	//Function to Initialize the Components of the Dialog
	public void initVariables(){

		//Intializing Panels
		Top = new JPanel();

		JPanel1 = new JPanel();
		JPanel4 = new JPanel();

		//Initializing the button
		okButton = new JButton();

		//Intializing Splitpane
		JSplitPane1 = new JSplitPane();

		//Intializing ScrollPane
		JScrollPane2 = new JScrollPane();

		//Initializing the List
		moduleList = new JList();
		// Keeps a model created by the MibOperations constructor, so names appended before the
		// first show are not lost.
		if(listModel == null)
			listModel = new DefaultListModel();

		//Intializing Panels
		JPanel2 = new JPanel();
		JPanel5 = new JPanel();

		//Intializing ScrollPane
		JScrollPane1 = new JScrollPane();

		//Intializing Text Area
		errorArea = new JTextArea();

		//Intializing JLabels
		JLabel1 = new JLabel();

		//Intializing Panel
		JPanel3 = new JPanel();


		//Intializing JLabels
		mainLabel = new JLabel();
		mainLevelLabel = new JLabel();
		parseLabel = new JLabel();
		parseLabel1 = new JLabel();

		JSplitPane1.setDividerLocation(100);
	}

	//Function To Set the Constraints For The Components
	public void setConstraints(int x, int y, int gwidth, int gheight, double wx, double wy,int anchor,int fill,Insets insets,int ipad_x,int ipad_y) {
		// Copies its arguments into the shared cons; setUpGUI assigns the same fields inline
		// instead of calling this.
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = gwidth;
		cons.gridheight = gheight;
		cons.weightx = wx;
		cons.weighty = wy;
		cons.anchor = anchor;
		cons.fill = fill;
		cons.insets = insets;
		cons.ipadx = ipad_x;
		cons.ipady = ipad_y;
	}

	//Function to set up the GUI for the Dialog
	public void setUpGUI(Container content){

		// Top fills the dialog; inside it JPanel1 uses grid rows 0 to 2 for the split pane and row
		// 3 for the button row.
		content.add(Top,BorderLayout.CENTER);
		Top.setLayout(new GridBagLayout());
		inset = new Insets(0,0,0,0);
			cons.gridx = 0;
			cons.gridy = 0;
			cons.gridwidth = 1;
			cons.gridheight = 1;
			cons.weightx = 0.1;
			cons.weighty = 0.1;
			cons.anchor = GridBagConstraints.CENTER;
			cons.fill = GridBagConstraints.BOTH;
			cons.insets = inset;
			cons.ipadx = 0;
			cons.ipady = 0;
		Top.add(JPanel1,cons);
		JPanel1.setLayout(new GridBagLayout());

			inset = new Insets(0,0,0,0);
				cons.gridx = 0;
				cons.gridy = 3;
				cons.gridwidth = 3;
				cons.gridheight = 1;
				cons.weightx = 0.1;
				cons.weighty = 0.0;
				cons.anchor = GridBagConstraints.WEST;
				cons.fill = GridBagConstraints.HORIZONTAL;
				cons.insets = inset;
				cons.ipadx = 0;
				cons.ipady = 0;
			// Row 3 across three columns with weighty 0, so the button row keeps its height while
			// the split pane above, with weighty 0.1, takes any extra height.
			JPanel1.add(JPanel4,cons);
			JPanel4.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));

				JPanel4.add(okButton);

			inset = new Insets(0,0,0,0);
				cons.gridx = 0;
				cons.gridy = 0;
				cons.gridwidth = 3;
				cons.gridheight = 3;
				cons.weightx = 0.1;
				cons.weighty = 0.1;
				cons.anchor = GridBagConstraints.CENTER;
				cons.fill = GridBagConstraints.BOTH;
				cons.insets = inset;
				cons.ipadx = 0;
				cons.ipady = 0;
			JPanel1.add(JSplitPane1,cons);
			// Left side is the scrollable module list; right side is JPanel2 with the levels, a
			// caption and the error text.
			JSplitPane1.setLeftComponent(JScrollPane2);
			JSplitPane1.setDividerLocation(55);

				JScrollPane2.getViewport().add(moduleList);

			// JPanel2 stacks JPanel3 (row 0), JLabel1 (row 1) and JPanel5 (row 2); only row 2 has
			// a nonzero weighty, so it alone grows vertically.
			JSplitPane1.setRightComponent(JPanel2);
			JPanel2.setLayout(new GridBagLayout());

				inset = new Insets(0,0,0,0);
					cons.gridx = 0;
					cons.gridy = 2;
					cons.gridwidth = 1;
					cons.gridheight = 1;
					cons.weightx = 0.2;
					cons.weighty = 0.2;
					cons.anchor = GridBagConstraints.WEST;
					cons.fill = GridBagConstraints.BOTH;
					cons.insets = inset;
					cons.ipadx = 0;
					cons.ipady = 0;
				JPanel2.add(JPanel5,cons);
				JPanel5.setLayout(new GridBagLayout());

					inset = new Insets(0,0,0,0);
						cons.gridx = 0;
						cons.gridy = 0;
						cons.gridwidth = 1;
						cons.gridheight = 1;
						cons.weightx = 0.2;
						cons.weighty = 0.2;
						cons.anchor = GridBagConstraints.WEST;
						cons.fill = GridBagConstraints.BOTH;
						cons.insets = inset;
						cons.ipadx = 0;
						cons.ipady = 0;
					JPanel5.add(JScrollPane1,cons);

						JScrollPane1.getViewport().add(errorArea);

				inset = new Insets(0,0,0,0);
					cons.gridx = 0;
					cons.gridy = 1;
					cons.gridwidth = 1;
					cons.gridheight = 1;
					cons.weightx = 0.1;
					cons.weighty = 0.0;
					cons.anchor = GridBagConstraints.WEST;
					cons.fill = GridBagConstraints.HORIZONTAL;
					cons.insets = inset;
					cons.ipadx = 0;
					cons.ipady = 0;
				JPanel2.add(JLabel1,cons);

			inset = new Insets(0,0,0,0);
				cons.gridx = 0;
				cons.gridy = 0;
				cons.gridwidth = 1;
				cons.gridheight = 1;
				cons.weightx = 0.0;
				cons.weighty = 0.0;
				cons.anchor = GridBagConstraints.CENTER;
				cons.fill = GridBagConstraints.HORIZONTAL;
				cons.insets = inset;
				cons.ipadx = 0;
				cons.ipady = 0;
			// JPanel3 holds one row of caption, value, caption, value; the value labels fill
			// horizontally with weightx 0.1, and the last uses REMAINDER to close the row.
			JPanel2.add(JPanel3,cons);
			JPanel3.setLayout(new GridBagLayout());

				inset = new Insets(0,0,0,0);
					cons.gridx = 0;
					cons.gridy = 1;
					cons.gridwidth = 1;
					cons.gridheight = 1;
					cons.weightx = 0.0;
					cons.weighty = 0.0;
					cons.anchor = GridBagConstraints.CENTER;
					cons.fill = GridBagConstraints.NONE;
					cons.insets = inset;
					cons.ipadx = 0;
					cons.ipady = 0;
				JPanel3.add(mainLabel,cons);
				// The 20-pixel left inset separates the Main Level caption from its value.
				inset = new Insets(0,20,0,0);
					cons.gridx = 1;
					cons.gridy = 1;
					cons.gridwidth = 1;
					cons.gridheight = 1;
					cons.weightx = 0.1;
					cons.weighty = 0.0;
					cons.anchor = GridBagConstraints.CENTER;
					cons.fill = GridBagConstraints.HORIZONTAL;
					cons.insets = inset;
					cons.ipadx = 0;
					cons.ipady = 0;
				JPanel3.add(mainLevelLabel,cons);

				inset = new Insets(0,2,0,0);
					cons.gridx = 2;
					cons.gridy = 1;
					cons.gridwidth = 1;
					cons.gridheight = 1;
					cons.weightx = 0.0;
					cons.weighty = 0.0;
					cons.anchor = GridBagConstraints.CENTER;
					cons.fill = GridBagConstraints.NONE;
					cons.insets = inset;
					cons.ipadx = 0;
					cons.ipady = 0;
				JPanel3.add(parseLabel,cons);
				inset = new Insets(0,20,0,0);
					cons.gridx = 3;
					cons.gridy = 1;
					cons.gridwidth = GridBagConstraints.REMAINDER;
					cons.gridheight = 1;
					cons.weightx = 0.1;
					cons.weighty = 0.0;
					cons.anchor = GridBagConstraints.CENTER;
					cons.fill = GridBagConstraints.HORIZONTAL;
					cons.insets = inset;
					cons.ipadx = 0;
					cons.ipady = 0;
				JPanel3.add(parseLabel1,cons);
	}

	//Function To Set Up Connections between Components
	public void setUpConnections(){
		// Listeners are attached last because they need okButton and moduleList to exist and be
		// configured.
		okButton_okButton_conn button_conn = new okButton_okButton_conn();
		okButton.addActionListener(button_conn);

		moduleList_errorArea_conn area_conn = new moduleList_errorArea_conn();
		moduleList.addListSelectionListener(area_conn);
	}

	//Fucntion To Show Status.Mainly Meant For Exceptions Caught in the Program
	public void showStatus(String code){
		// Messages go to standard output only, prefixed "Internal Error :"; nothing appears in the
		// dialog.
		System.out.println("Internal Error :"+code);
	}
	//Fucntion To Show Status.Mainly Meant For Exceptions Caught in the Program
	public void showStatus(String code, Exception o) {
		System.out.println("Internal Error :"+ code);
		o.printStackTrace();
	}


	//Default constructor

	public ErrorDialog(){
		// pack runs while the dialog is still empty, since content is built later by init, which
		// also sets the final size.
		pack();
	}

	//Constructor To accept MibOperations Object
	public ErrorDialog(MibOperations mibOps1) {
		// mibOps is set only by this constructor; appendErrorMessage, getTotalMessage and the list
		// listener all call it, so those need a dialog built this way.
		mibOps = mibOps1;
		listModel = new DefaultListModel();
	}

	//Constructor To accept Applet object
	public ErrorDialog(Applet applet1) {
		this.applet = applet1;
		pack();
		// Only this constructor disposes on close; the others keep JDialog's default of hiding.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**Function for appending the errors in the list
	 *
	 **/
	public void appendErrorMessage() {
		// A null result leaves the list unchanged; names are appended in vector order with no
		// duplicate check, so a second call lists each module twice.
		Vector modulesWithError = mibOps.getErrorModuleNames();
		if(modulesWithError == null)
			return;
		if(modulesWithError.size() > 0){
			Enumeration elements = modulesWithError.elements();
			while(elements.hasMoreElements()) {
				String moduleName = (String)elements.nextElement();
				listModel.addElement(moduleName);
			}
		}
	}

	//Class To handle the event for the Button okButton
	class okButton_okButton_conn implements ActionListener,Serializable{
		/**
		 * Goes through the overridden setVisible, so stop runs; the widgets are kept and a later
		 * show skips rebuilding them.
		 */
		public void actionPerformed(ActionEvent e){
			ErrorDialog.this.setVisible(false);
  		}
	}

	@SuppressWarnings("unused")
	class ADefaultTableModel extends DefaultTableModel{
		public ADefaultTableModel(){
			super();
		}
		public ADefaultTableModel(java.util.Vector vec,int i){
			super(vec,i);
		}
		/**
		 * Every cell is reported read-only whatever its row and column.
		 */
		public boolean isCellEditable(int i,int j){
			return false;
		}
	}

	/**
	*Function To get all the error Messages
	*of a List
	**/

	public StringBuffer getTotalMessage(String name){
		Vector tableData = null;
		Enumeration enu = null;
		String lineStr = "";
		String colStr = "";
		String errStr = "";

		// With no messages for the module an empty buffer is returned, which clears the text area.
		tableData = mibOps.getErrorMessages(name);
		StringBuffer sb = new StringBuffer();
		if(tableData == null)
			return sb;
		for(int i = 0;i < tableData.size();i++) {
			lineStr = "";
			colStr = "";
			errStr = "";
			MibErrorMessages errMes = (MibErrorMessages)tableData.elementAt(i);
			String headder = "lineNo\tcolNo\t\t\tError";
			String error = errMes.getErrorMessage();
			sb.append("\n\n\n   "+errMes.getType()+error+"\n");

			Vector err_obj = errMes.getErrorObjects();
			enu = err_obj.elements();

			while(enu.hasMoreElements()) {
				ErrorObject err_obj1 = (ErrorObject)enu.nextElement();
				err_obj1.getError();
				int line = err_obj1.getLineNo();
				int col = err_obj1.getColumnNo();

				lineStr = new Integer(line).toString();
				colStr = new Integer(col).toString();
				errStr = err_obj1.getError();
				if(!headder.equals(""))
					sb.append("\n   "+headder);
				// Clearing headder means the column header is written once per message, just
				// before its first row; a message with no error objects gets no header, only the
				// separator.
				headder = "";
				sb.append("\n   "+lineStr+"\t\t"+colStr+"\t\t"+errStr);
			}
				sb.append("\n\n   ----------------------------------------------------------------\n");
		}
		return sb;
	}

	/**
	 * True exactly when parseInt accepts the string: "42" gives true, while "4.2", "" or null
	 * throw and give false.
	 */
	public boolean isNumber(String s) {
		try{
			Integer.parseInt(s);
			return true;
		}
		catch(Exception e){
			return false;
		}
	}

	//Class To handle the event for the List moduleList
	class moduleList_errorArea_conn implements  ListSelectionListener,Serializable{
		public void valueChanged (ListSelectionEvent event) {
			// getSelectedIndex is -1 when the selection is cleared, so the handler returns without
			// touching the area.
			int index = moduleList.getSelectedIndex();
			if(index < 0 || index > moduleList.getModel().getSize())
				return;
			// Reads listModel, which the MibOperations constructor or initVariables() creates.
			String moduleName = (String)listModel.get(index);
			errorArea.setText(getTotalMessage(moduleName).toString());
			// Neither level call takes the module name, so these labels get the same numbers
			// whichever module is selected.
			mainLevelLabel.setText(new Integer(mibOps.getParsingLevel()).toString());
			parseLabel1.setText(new Integer(mibOps.getImportsParsingLevel()).toString());

		}
	}

	/**
	 * The body is empty; calling it changes nothing.
	 */
	public void setProperties(Properties properties){
	}
}
