/*
 * A Swing dialog that shows charts stacked in one scrolling column, with Save and Close buttons
 * under them. Callers add charts to the panel returned by getChartPanel and then call
 * setVisible(true), which runs init and start before the dialog appears. init reloads a property
 * bundle from the HTML directory on every call, but builds the components only on its first call,
 * in the order initVariables, setUpGUI, setUpProperties, setUpConnections. Closing through the
 * Close button, Esc or the window's close box hides the dialog and empties the chart panel, so
 * charts must be added again before the next show. The bundle is held in a static field, so every
 * instance shares the one loaded last.
 */
package com.adventnet.me.opmanager.chart;

import com.adventnet.apiutils.Utility;
import com.adventnet.me.opmanager.chart.util.ChartUtil;
import com.adventnet.nms.util.FileConstants;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class ZoomingDialog  extends JDialog {
	/**
	 * Set once the first init has built the components, so later calls only reload the bundle.
	 */
	private boolean initialized = false;
	private Applet applet = null;
	private boolean running = false;
	JPanel Top = null;
	JScrollPane JScrollPane1 = null;
	JPanel chartPanel = null;
	JPanel JPanel1 = null;
	JPanel JPanel2 = null;
	JButton saveButton = null;
	JButton closeButton = null;
	JPanel JPanel3 = null;
	JLabel JLabel1 = null;
	JSeparator JSeparator11 = null;
	GridBagConstraints cons = new GridBagConstraints();
	Insets inset;
	private String fileName = "OpManagerBeans";
	/**
	 * Static, so every instance reads and overwrites the same bundle.
	 */
	private static PropertyResourceBundle resourceBundle = null;
	public boolean cancelled = true;
	/**
	 * Read only by setUpProperties during the first init, so a new font must be set before the
	 * first show to reach the buttons and label.
	 */
	private Font defaultFont = new Font("sansserif",Font.PLAIN,11);;
	public String HELP_KEY = "";

	/*
	 * ScrollListener, Close Listener.
	 */
	private void intiUserProps(){
		//		Scroller
		JScrollBar jsb = JScrollPane1.getVerticalScrollBar();
		// Each click on the vertical scroll arrows moves the charts by 65 pixels.
		jsb.setUnitIncrement(65);

		//		Close Window Listener
		this.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				closeWindow();
			}
		} );
	}

	private Font getDefaultFont(){
		return defaultFont;
	}

	public void setFont(Font font){
		defaultFont = font;
	}

	/**
	 * Getter method for chartPanel JPanel.
	 * @return the panel holding the charts
	 */
	public JPanel getChartPanel(){
		return chartPanel;
	}

	public void closeWindow(){
		// Hiding first also runs stop through the overridden setVisible.
		this.setVisible(false);
		cleanUpPanel(chartPanel);
	}


	/**
	 * Empties the tree depth-first: each child is emptied before it is removed from its parent.
	 * Swing components are Containers too, so the recursion reaches every component. getComponents
	 * returns an array, so removing entries inside the loop skips none. For example, a chart panel
	 * holding one panel with two labels loses both labels first, then the inner panel.
	 */
	private void cleanUpPanel(Container con){
		Component[] comp = con.getComponents();
		for(int i = 0; i < comp.length; i++){
			if(comp[i] instanceof Container){
				cleanUpPanel((Container)comp[i]);
			}
			con.remove(comp[i]);
		}
	}
	/**
	 * Shows or hides this component depending on the value of parameter bl.
	 * @param bl if true, shows this component; otherwise, hides this component
	 */
	public void setVisible(boolean bl){
		// init runs before super.setVisible, so the components exist before the dialog appears.
		if(bl){
			init();
			start();
		}
		else
			stop();
		super.setVisible(bl);
	}		

	/**
	 * stop and start only flip the running flag, and a repeated call does nothing.
	 */
	public void stop() {
		if (!this.running)
			return;
		this.running = false;
	}

	public void start() {
		if (this.running)
			return;
		this.running = true;
	}

	public void init()
	{
		//Initialize use-specified Properties
		FileInputStream fis=null;
		try{
			// The bundle is reloaded from disk on every init call, even after the first, so each
			// show picks up the current file. If loading fails and no bundle was loaded before,
			// the hard-coded texts below stay.
			fis=new FileInputStream(FileConstants.HTML_DIR+this.fileName+".properties");
			this.resourceBundle= new PropertyResourceBundle(fis);
		}catch(Exception e){
			System.out.println("opmanagertreeui exception: "+e);
		}finally{
			if(fis!=null){
				try{
					fis.close();
				}catch(Exception e){
				}
			}
		}


		if (this.initialized)
			return;

		// Size is the preferred size plus a fixed margin. For example, a preferred size of 10 by
		// 30 gives 585 by 555.
		setSize(getPreferredSize().width+575, getPreferredSize().height+525);  //To set the the appropriate size for the dialogs
		setTitle("Detailed view ");
		Container container= getContentPane();
		container.setLayout(new BorderLayout());
		// The order matters: initVariables creates the components the other three use. If any step
		// throws, initialized is still set below, so the build is not retried on the next show.
		try
		{
			initVariables();
			setUpGUI(container);
			setUpProperties();
			setUpConnections();
		}
		catch(Exception ex)
		{
			showStatus("Error in init method",ex);
		}
		this.initialized = true;

		// getString throws MissingResourceException for an absent key. Here that call is outside
		// the try, so init would end before intiUserProps.
		if (this.resourceBundle != null)
			setTitle(this.resourceBundle.getString("OpManagerclient.Zooming.title"));
		intiUserProps();
	}

	/**
	 * An applet's parameter takes precedence. Without an applet, the value comes from
	 * Utility.getParameter, cast to String.
	 */
	public String getParameter(String input)
	{
		String value = null;
		if(this.applet != null)
			value =  this.applet.getParameter(input);
		else 
			value =  (String)Utility.getParameter(input);
		return value;
	}
	public void setUpProperties()
	{

		try{
			JPanel1.setBorder (
					new EtchedBorder(EtchedBorder.LOWERED));
		}catch(Exception ex)
		{
			showStatus("Exception while setting properties for bean "+JPanel1,ex);
		}


		try{
			saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			saveButton.setMnemonic(KeyEvent.VK_S);
			saveButton.setText("Save...");
			saveButton.setFont(getDefaultFont());
		}catch(Exception ex)
		{
			showStatus("Exception while setting properties for bean "+saveButton,ex);
		}
		// The hard-coded text above is only a fallback. The bundle string, when a bundle was
		// loaded, replaces it, and this call is outside the try, so a missing key throws out of
		// setUpProperties.
		if (this.resourceBundle != null)
			saveButton.setText(this.resourceBundle.getString("OpManagerclient.Zooming.Save..."));

		try{
			closeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
			closeButton.setMnemonic(0);
			closeButton.setText("Close");
			closeButton.setFont(getDefaultFont());
		}catch(Exception ex)
		{
			showStatus("Exception while setting properties for bean "+closeButton,ex);
		}
		if (this.resourceBundle != null)
			closeButton.setText(this.resourceBundle.getString("OpManagerclient.Zooming.Close"));
		try{
			JLabel1.setHorizontalAlignment(SwingConstants.LEFT);
			JLabel1.setForeground(new Color(-16777216));
			JLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
			JLabel1.setText("Detailed View");
			JLabel1.setFont(getDefaultFont());
		}catch(Exception ex)
		{
			showStatus("Exception while setting properties for bean "+JLabel1,ex);
		}
		if (this.resourceBundle != null)
			JLabel1.setText(this.resourceBundle.getString("OpManagerclient.Zooming.Detailed View"));

		// Widens the Save button by 4 pixels, and grows the scroll pane by 15 pixels in each
		// direction.
		saveButton.setPreferredSize(new Dimension(saveButton.getPreferredSize().width+4,saveButton.getPreferredSize().height+0));
		JScrollPane1.setPreferredSize(new Dimension(JScrollPane1.getPreferredSize().width+15,JScrollPane1.getPreferredSize().height+15));
	}

	public void initVariables()
	{
		Top = new JPanel();
		JScrollPane1 = new JScrollPane();
		chartPanel = new JPanel();
		JPanel1 = new JPanel();
		JPanel2 = new JPanel();
		saveButton = new JButton();
		closeButton = new JButton();
		JPanel3 = new JPanel();
		JLabel1 = new JLabel();
		JSeparator11 = new JSeparator();
	}

	public void setUpGUI(Container container)
	{
		container.add(Top,BorderLayout.CENTER);
		Top.setLayout(new BorderLayout(5,5));
		Top.add(JScrollPane1,BorderLayout.CENTER);
		JScrollPane1.getViewport().add(chartPanel, null);
		// Zero rows and one column make the grid add a row for each chart, with 5-pixel gaps.
		chartPanel.setLayout(new GridLayout(0,1,5,5));
		Top.add(JPanel1,BorderLayout.SOUTH);
		JPanel1.setLayout(new GridBagLayout());
		inset = new Insets(5,5,5,5);
		// cons is shared. setConstraints overwrites it before each add, and GridBagLayout stores a
		// copy on add, so reusing it is fine.
		setConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);
		JPanel1.add(JPanel2,cons);
		JPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT,5,5));
		JPanel2.add(saveButton);
		JPanel2.add(closeButton);
		Top.add(JPanel3,BorderLayout.NORTH);
		JPanel3.setLayout(new GridBagLayout());
		inset = new Insets(10,5,5,5);
		// The title label sits in column 0 at its natural size. The separator in column 1 takes
		// all the spare width and height because of its weights and BOTH fill.
		setConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,inset,0,0);
		JPanel3.add(JLabel1,cons);
		inset = new Insets(20,5,5,5);
		setConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
		JPanel3.add(JSeparator11,cons);
	}
	public void setUpConnections()
	{
		// Close hides the dialog and empties the chart panel. Save passes the whole chart panel,
		// with this dialog as the parent, to ChartUtil.saveComponent.
		JButton1_JButton1_conn JButton1_JButton1_conn1 = new JButton1_JButton1_conn();
		closeButton.addActionListener(JButton1_JButton1_conn1);
		saveButton_saveButton_conn saveButton_saveButton_conn1 = new saveButton_saveButton_conn();
		saveButton.addActionListener(saveButton_saveButton_conn1);
	}

	public void showStatus(String message)
	{
		System.out.println("Internal Error :"+message);
	}

	public void showStatus(String message,Exception ex)
	{
		System.out.println("Internal Error :"+message);
		ex.printStackTrace();
	}

	public void setProperties(Properties props) {
	}

	public ZoomingDialog(Frame fra,String title){
		super(fra,title);
		// Only the Frame and Dialog constructors bind Esc. The no-argument and Applet constructors
		// do not.
		new EscListener().registerForEsc(this);
	}
	public ZoomingDialog(Dialog dia,String title){
		super(dia,title);
		new EscListener().registerForEsc(this);
	}

	class JButton1_JButton1_conn implements ActionListener,Serializable {
		public void actionPerformed(ActionEvent arg0) {
			closeWindow();
		}
	}
	//Created a Listener for Key Listening
	class EscListener implements ActionListener,Serializable{
		public void registerForEsc(JDialog win){
			KeyStroke escStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
			// WHEN_IN_FOCUSED_WINDOW makes Esc work wherever the focus is in the dialog. The
			// "Cancel" command is what actionPerformed checks.
			win.getRootPane().registerKeyboardAction(this, "Cancel", escStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		public void actionPerformed(ActionEvent arg0) {
			if(arg0.getActionCommand().equals("Cancel"))
				closeWindow();
		}
	}

	/**
	 * Constructor of this Dialog-box
	 * Simply Invoking pack().
	 */
	public ZoomingDialog(){
		pack();
	}

	/**
	 * DISPOSE_ON_CLOSE applies only to dialogs built for an applet. The window listener's
	 * closeWindow still runs first on closing.
	 */
	public ZoomingDialog(Applet applet){
		this.applet = applet;
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	class saveButton_saveButton_conn implements ActionListener,Serializable {
		public void actionPerformed(ActionEvent arg0) {
			ChartUtil.saveComponent(ZoomingDialog.this,chartPanel);
		}
	}

	/**
	 * Copies all eleven arguments into the shared cons, which the next add then uses.
	 */
	public void setConstraints(int x ,int y,int width ,int height ,double wtX ,double wtY ,int anchor ,int fill ,Insets inset,int padX ,int padY)
	{
		cons.gridx = x;
		cons.gridy = y;
		cons.gridwidth = width;
		cons.gridheight = height;
		cons. weightx = wtX;
		cons. weighty = wtY;
		cons.anchor   = anchor;
		cons.fill     = fill;
		cons.insets   = inset;
		cons.ipadx    = padX;
		cons.ipady    = padY;
	}

}
