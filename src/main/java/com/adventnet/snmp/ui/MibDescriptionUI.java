/*
 * Builds a window of labelled, read-only fields for a MIB node's details: node, object ID, path,
 * module, syntax, status, access, macro type, reference, table index, default value and objects,
 * plus a scrollable description, a sibling-node combo box and a Close button. Nothing is built in
 * the constructors. The first setVisible(true) runs init, which creates the components, lays them
 * out, configures them and attaches key listeners, in that order. The layout steps share one
 * GridBagConstraints and one Insets field. getParameter reads settings from an applet or from
 * Utility and falls back to defaults, and the showStatus and log helpers send messages to the
 * console or LogManager.
 */
package com.adventnet.snmp.ui;

import com.adventnet.apiutils.Utility;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUIUtils;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.io.Serializable;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * A JFrame whose widget fields all stay null until init has run, so any code touching them must
 * run after the first show.
 */
class MibDescriptionUI extends JFrame
{
	/**
	 * init sets this after its first pass even if building the components threw, so later
	 * setVisible(true) calls skip rebuilding.
	 */
	private boolean initialized = false;
	/**
	 * Null when the no-argument constructor is used; getParameter then reads from Utility instead
	 * of the applet.
	 */
	private Applet applet = null;
	/**
	 * Changed only by start and stop, and each returns early when the flag is already in the
	 * requested state.
	 */
	private boolean running = false;
	/**
	 * Top holds three stacked panels: JPanel1 for the detail grid, JPanel2 for the sibling
	 * selector and JPanel3 for the Close button.
	 */
	JPanel Top = null;
	JPanel JPanel1 = null;
	JLabel descr = null;
	JLabel path = null;
	JLabel node = null;
	JTextField nodetxt = null;
	JLabel objectid = null;
	JLabel objects = null;
	JLabel mibmodule = null;
	JLabel syntax = null;
	JLabel status = null;
	JLabel access = null;
	JLabel macro = null;
	JLabel reference = null;
	JTextField objectidtxt = null;
	JTextField objectstxt = null;
	JTextField pathtxt = null;
	JTextField moduletxt = null;
	JTextField syntaxtxt = null;
	JTextField referencetxt = null;
	JTextField macrotxt = null;
	JTextField accesstxt = null;
	JTextField statustxt = null;
	JScrollPane JScrollPane1 = null;
	JTextArea descrtxt = null;
	JTextField indextxt = null;
	JLabel ind = null;
	JLabel defval = null;
	JTextField defvaltxt = null;
	JPanel JPanel2 = null;
	JLabel sibling = null;
	JComboBox JComboBox1 = null;
	JPanel JPanel3 = null;
	JButton closebutton = null;
	/**
	 * One constraints object is reused for every add. GridBagLayout copies the constraints when a
	 * component is added, so overwriting the fields for the next component does not move earlier
	 * ones.
	 */
	GridBagConstraints cons = new GridBagConstraints();
	/**
	 * Reassigned before each setConstraints call; each add uses the Insets current at that moment.
	 */
	Insets inset;

	/**
	 * The labels and Close button get this font first, but setUpProperties later replaces it on
	 * each of them with SnmpUIUtils.getFont().
	 */
	Font font   = null;

	public MibDescriptionUI()
	{
                // pack runs while the content pane is still empty, because components are only
                // created in init; init sets the frame size again.
                pack();
        }

	public MibDescriptionUI(Applet applet)
	{
		// Stored so getParameter reads applet parameters instead of Utility.
		this.applet = applet;
                pack();
		// Only this constructor sets dispose-on-close; the no-argument one keeps JFrame's default
		// of hiding the window.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        }

	public void setVisible(boolean b)
	{
		// init must run before super.setVisible so the components exist when the frame appears;
		// after its first pass init returns at once.
		if(b)
		{
			init();
			start();
		}
		else
		{
			// Hiding only clears the running flag; the components stay built and are reused on the
			// next show.
			stop();
		}
		super.setVisible(b);
	}

	public void start()
	{
		// Repeated start calls leave the flag set and do nothing else.
		if (running)
		{
			return;
		}
		running = true;
	}
	public void initVariables()
	{
		// Creates every component but adds none. setUpGUI and setUpProperties dereference these
		// fields, so this must run before both.
		Top = new JPanel();
                JPanel1	= new JPanel();
		descr = new JLabel();
		path = new JLabel();
		node = new JLabel();
	        nodetxt = new JTextField();
        	objectid = new JLabel();
        	objects = new JLabel();
        	mibmodule = new JLabel();
        	syntax = new JLabel();
        	status = new JLabel();
        	access = new JLabel();
        	macro = new JLabel();
        	reference = new JLabel();
        	objectidtxt = new JTextField();
        	pathtxt = new JTextField();
        	moduletxt = new JTextField();
        	syntaxtxt = new JTextField();
        	referencetxt = new JTextField();
        	macrotxt = new JTextField();
        	accesstxt = new JTextField();
        	statustxt = new JTextField();
		objectstxt = new JTextField();
       		JScrollPane1 = new JScrollPane();
       		descrtxt = new JTextArea();
       		indextxt = new JTextField();
       		ind = new JLabel();
       		defval = new JLabel();
       		defvaltxt = new JTextField();
        	JPanel2	= new JPanel();
        	sibling = new JLabel();
        	JComboBox1 = new JComboBox<>();
        	JPanel3	= new JPanel();
        	closebutton = new JButton();
				// Font falls back to the Dialog family when no font named "Regular" exists, at
				// plain style and size 12.
				font = new Font("Regular",Font.PLAIN,12 );;
	}

	/**
	 * Copies all eleven arguments into the shared cons, so the caller must add its component
	 * before the next call overwrites every field. Example: (1,0,1,1,0.0,0.0,CENTER,BOTH,...) puts
	 * a component in column 1, row 0, one cell wide, filling its cell, with no share of extra
	 * space.
	 */
	public void setConstraints(int gridx,int gridy,int gridwidth,int gridheight,double weightx,double weighty,int anchor,int fill,Insets inset,int ipadx,int ipady)
        {
                cons.gridx = gridx;
                cons.gridy = gridy;
                cons.gridwidth = gridwidth;
                cons.gridheight = gridheight;
                cons.weightx = weightx;
                cons.weighty = weighty;
                cons.anchor = anchor;
                cons.fill = fill;
                cons.insets = inset;
                cons.ipadx = ipadx;
                cons.ipady = ipady;
	}
	/**
	 * In JPanel1, column 0 holds labels and column 1 holds fields. The gridy value, not the order
	 * of the add calls, fixes each row: descr is added first but sits in row 12, the last row,
	 * with node in row 0 and objects in row 11.
	 */
	public void setUpGUI(Container container)
        {
                container.add(Top,BorderLayout.CENTER);
                Top.setLayout(new GridBagLayout());
		inset = new Insets(4,2,2,2);
                // This is the only cell of Top with nonzero weights, so the detail panel takes any
                // extra space when the window grows, and rows 1 and 2 keep their preferred
                // heights.
                setConstraints(0,0,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                Top.add(JPanel1, cons);
		JPanel1.setLayout(new GridBagLayout());
		inset = new Insets(0,8,2,0);
                setConstraints(0,12,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(descr, cons);
		inset = new Insets(0,8,2,6);
		setConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(path, cons);
		// Only row 0, for both node and nodetxt, gets a top inset of 8, which spaces the first row
		// from the panel's top edge; later rows use 0.
		inset = new Insets(8,8,2,6);
		setConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(node, cons);
		inset = new Insets(8,0,2,8);
		setConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
		JPanel1.add(nodetxt,cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(objectid, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(mibmodule, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(syntax, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,5,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(status, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,6,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(access, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,7,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(macro, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,8,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(reference, cons);
		inset = new Insets(0,0,2,8);
                // Field insets have no left gap because each label's right inset of 6 already
                // separates the two columns; the right inset of 8 matches the labels' left inset
                // of 8.
                setConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(objectidtxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(pathtxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,3,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(moduletxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,4,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(syntaxtxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,8,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(referencetxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,7,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(macrotxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,6,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(accesstxt, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,5,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(statustxt, cons);	
		inset = new Insets(0,0,2,8);
                // The scroll pane is the only child of JPanel1 with nonzero weights, so any extra
                // width and height inside the panel goes to the description area.
                setConstraints(1,12,1,1,0.5,0.5,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(JScrollPane1, cons);
		// Adding to the viewport makes the text area the scrolled view; otherwise the scroll pane
		// would have no content.
		JScrollPane1.getViewport().add(descrtxt);
		inset = new Insets(0,0,2,8);
                setConstraints(1,9,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(indextxt, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,9,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(ind, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,10,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(defval, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,10,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(defvaltxt, cons);
		inset = new Insets(0,8,2,6);
                setConstraints(0,11,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(objects, cons);
		inset = new Insets(0,0,2,8);
                setConstraints(1,11,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel1.add(objectstxt,cons);
		inset = new Insets(2,2,4,2);
                setConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                Top.add(JPanel2, cons);
		JPanel2.setLayout(new GridBagLayout());
		inset = new Insets(8,8,8,35);
                // A gridwidth of -1 is GridBagConstraints.RELATIVE. VERTICAL fill stretches the
                // label only in height, and the inner insets of 35 here and 35 on the combo box
                // leave 70 pixels between the two.
                setConstraints(0,0,-1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.VERTICAL,inset,0,0);
                JPanel2.add(sibling, cons);
		inset = new Insets(8,35,8,8);
                setConstraints(1,0,-1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                JPanel2.add(JComboBox1, cons);
		inset = new Insets(2,2,2,2);
                setConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,inset,0,0);
                Top.add(JPanel3, cons);
		JPanel3.setLayout(new GridBagLayout());
		inset = new Insets(6,0,6,0);
                setConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);
                JPanel3.add(closebutton, cons);
	}
	/**
	 * Each component's setup sits in its own try block. If one fails, showStatus reports it with
	 * that component's toString, and the remaining components are still configured. Label texts
	 * come from SnmpUtils.getString using the padded key strings exactly as written.
	 */
	public void setUpProperties()
        {
		try
		{
			JPanel1.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+JPanel1,ex);
		}
		try
		{
			descr.setText(SnmpUtils.getString("Description  "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+descr,ex);
		}
                descr.setFont(font);
                descr.setForeground(Color.black);
		try
		{
			path.setText(SnmpUtils.getString("Path              "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+path,ex);
		}
                path.setFont(font);
                path.setForeground(Color.black);
		try
		{
			node.setText(SnmpUtils.getString("Node            "));
		}
                catch(Exception ex)	
	        {
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+node,ex);
		}
                node.setFont(font);
                node.setForeground(Color.black);
		try
		{
			nodetxt.setPreferredSize(new Dimension(250,20));
			nodetxt.setFont(new Font("Dialog",Font.PLAIN,12));
			nodetxt.setEditable(false);
			// Color(-1) takes the low 24 bits of -1, all set, which gives opaque white. Setting it
			// after setEditable(false) gives the read-only field a white background.
			nodetxt.setBackground(new Color(-1));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+nodetxt,ex);
		}
		try
		{
			objectid.setText(SnmpUtils.getString("ObjectID       "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+objectid,ex);
		}
                objectid.setFont(font);
                objectid.setForeground(Color.black);
		try
		{
			objects.setText(SnmpUtils.getString("Objects       "));	
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+objects,ex);
		}
                objects.setFont(font);
                objects.setForeground(Color.black);
		try
		{
			mibmodule.setText(SnmpUtils.getString("MibModule   "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+mibmodule,ex);
		}
                mibmodule.setFont(font);
                mibmodule.setForeground(Color.black);
		try
		{
			syntax.setText(SnmpUtils.getString("Syntax          "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+syntax,ex);
		}
                syntax.setFont(font);
                syntax.setForeground(Color.black);
		try
		{
			status.setText(SnmpUtils.getString("Status           "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+status,ex);
		}
                status.setFont(font);
                status.setForeground(Color.black);
		try
		{
			access.setText(SnmpUtils.getString("Access         "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+access,ex);
		}
                access.setFont(font);
                access.setForeground(Color.black);
		try
		{
			macro.setText(SnmpUtils.getString("MacroType  "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+macro,ex);
		}
                macro.setFont(font);
                macro.setForeground(Color.black);
		try
		{
			reference.setText(SnmpUtils.getString("Reference   "));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+reference,ex);
		}
                reference.setFont(font);
                reference.setForeground(Color.black);
		try
		{
			objectidtxt.setPreferredSize(new Dimension(250,20));
			objectidtxt.setEditable(false);
			objectidtxt.setBackground(new Color(-1));
			objectidtxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+objectidtxt,ex);
		}
		try
		{
			pathtxt.setPreferredSize(new Dimension(250,20));
			pathtxt.setEditable(false);
			pathtxt.setBackground(new Color(-1));
			pathtxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+pathtxt,ex);
		}
		try
		{
			moduletxt.setPreferredSize(new Dimension(250,20));
			moduletxt.setEditable(false);
			moduletxt.setBackground(new Color(-1));

			moduletxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
		catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+moduletxt,ex);
		}
		try
		{
			syntaxtxt.setPreferredSize(new Dimension(250,20));
			syntaxtxt.setEditable(false);
			syntaxtxt.setBackground(new Color(-1));
			syntaxtxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+syntaxtxt,ex);
		}
		try
		{
			referencetxt.setPreferredSize(new Dimension(250,20));
			referencetxt.setEditable(false);
			referencetxt.setBackground(new Color(-1));
			referencetxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+referencetxt,ex);
		}
		try
		{
			macrotxt.setPreferredSize(new Dimension(250,20));
			macrotxt.setEditable(false);
			macrotxt.setBackground(new Color(-1));
                        macrotxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+macrotxt,ex);
		}
		try
		{
			accesstxt.setPreferredSize(new Dimension(250,20));
			accesstxt.setEditable(false);
			accesstxt.setBackground(new Color(-1));
                        accesstxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+accesstxt,ex);
		}
		try
		{
			statustxt.setPreferredSize(new Dimension(250,20));
			statustxt.setEditable(false);
			statustxt.setBackground(new Color(-1));
                        statustxt.setFont(new Font("Dialog",Font.PLAIN,12));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+statustxt,ex);
		}
                try
                {
			// At 350 pixels this is the widest preferred width in column 1, and every child there
			// has the same 0 and 8 side insets. The column therefore becomes 350 wide, and BOTH
			// fill stretches the 250-wide fields above to match.
			JScrollPane1.setPreferredSize(new Dimension(350,100));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+JScrollPane1,ex);
                }
                try
                {
			// Only editability is set on the description; its font and background are left at the
			// text area's defaults.
			descrtxt.setEditable(false);
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+descrtxt,ex);
                }
                try
                {
			indextxt.setPreferredSize(new Dimension(250,20));
			indextxt.setEditable(false);
			indextxt.setBackground(new Color(-1));
                        indextxt.setFont(new Font("Dialog",Font.PLAIN,12));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+indextxt,ex);
                }
                try
                {
			ind.setText(SnmpUtils.getString("Table Index        "));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+ind,ex);
                }
                ind.setFont(font);
                ind.setForeground(Color.black);
                try
                {
			defval.setText(SnmpUtils.getString("DefVal          "));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+defval,ex);
                }
                defval.setFont(font);
                defval.setForeground(Color.black);
                try
                {
			defvaltxt.setPreferredSize(new Dimension(250,20));
			defvaltxt.setEditable(false);
			defvaltxt.setBackground(new Color(-1));
                        defvaltxt.setFont(new Font("Dialog",Font.PLAIN,12));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+defvaltxt,ex);
                }
		try
		{
			JPanel2.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+JPanel2,ex);
		}
		try
		{
			sibling.setText(SnmpUtils.getString("Go To Sibling Node"));
		}
                catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+sibling,ex);
		}
                sibling.setFont(font);
                sibling.setForeground(Color.black);
                try
                {
			// The combo box gets the same 250 by 20 size, Dialog font and white background as the
			// text fields.
			JComboBox1.setPreferredSize(new Dimension(250,20));
                        JComboBox1.setFont(new Font("Dialog",Font.PLAIN,12));
			JComboBox1.setBackground(new Color(-1));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+JComboBox1,ex);
                }
                try
                {
			JPanel3.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
                }
                catch(Exception ex)
                {
                        showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+JPanel3,ex);
                }
		try
		{
			closebutton.setText(SnmpUtils.getString("Close"));
			closebutton.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			// Setting the minimum size as well keeps the button at 150 by 30 when GridBagLayout
			// falls back to minimum sizes in a container smaller than its preferred size.
			closebutton.setPreferredSize(new Dimension(150,30));
			closebutton.setMinimumSize(new Dimension(150,30));
		}
		catch(Exception ex)
		{
			showStatus (SnmpUtils.getString("Exception while setting properties for bean ")+closebutton,ex);
		}
                closebutton.setFont(font);
                closebutton.setForeground(Color.black);
		// A lowercase char is mapped to the uppercase key code, so the C key with the
		// look-and-feel's mnemonic modifier presses the button.
		closebutton.setMnemonic('c'); 

                // These calls run last and override the font set on each label and the button
                // above. Changing that font means changing SnmpUIUtils.getFont or moving these
                // lines.
                descr.setFont(SnmpUIUtils.getFont());
		node.setFont(SnmpUIUtils.getFont());
                path.setFont(SnmpUIUtils.getFont());
                objectid.setFont(SnmpUIUtils.getFont());
                mibmodule.setFont(SnmpUIUtils.getFont());
                syntax.setFont(SnmpUIUtils.getFont());
                status.setFont(SnmpUIUtils.getFont());
                access.setFont(SnmpUIUtils.getFont());
                macro.setFont(SnmpUIUtils.getFont());
                reference.setFont(SnmpUIUtils.getFont());
                ind.setFont(SnmpUIUtils.getFont());
                defval.setFont(SnmpUIUtils.getFont());
		sibling.setFont(SnmpUIUtils.getFont());
		closebutton.setFont(SnmpUIUtils.getFont());
        }
	public void setUpConnections()
        {
		// Each call creates new listener objects, so a second run would stack duplicates; the
		// initialized guard in init limits this to one run.
		closebutton_closebutton_conn closebutton_conn = new closebutton_closebutton_conn();
                closebutton.addKeyListener(closebutton_conn);
                // JPanel2 gets two separate listener objects of two different classes.
                JPanel2_JPanel2_conn1 JPanel2_conn = new JPanel2_JPanel2_conn1();
                JPanel2.addKeyListener(JPanel2_conn);
                MibDescriptionUI.JPanel2_JPanel2_conn JPanel2_conn1 = new MibDescriptionUI.JPanel2_JPanel2_conn();
                JPanel2.addKeyListener(JPanel2_conn1);
	}

	public void stop()
	{
		// Mirrors start: a repeated stop leaves the flag cleared and does nothing else.
		if (!running)
		{
			return;
		}
		running = false;
	}

	public void setProperties(Properties p) {}

	class JPanel2_JPanel2_conn extends KeyAdapter implements Serializable  {}

	class JPanel2_JPanel2_conn1 extends KeyAdapter implements Serializable  {}

	/**
	 * Looks the key up in the applet when one was given, otherwise in Utility.getParameter, whose
	 * result is cast to String. Only a null result triggers the defaults below; an empty string is
	 * returned as it is.
	 */
	public String getParameter(String key)
        {
                String result = null;
                if(applet != null)
                {
                        result = applet.getParameter(key);
                }
                else
                {
                        result = (String)Utility.getParameter(key);
                }
                if(result == null)
                {
                        // Example: with no applet and nothing stored for "PORT", result is null,
                        // the earlier branches do not match, and "161" is returned. A key with no
                        // default, such as "TIMEOUT", stays null.
                        if(key.equals("RESOURCE_LOCALE"))
                        {
                                result = "descrResources";
                        }
                        if(key.equals("HOST"))
                        {
                                result = "localhost";
                        }
                        if(key.equals("RESOURCE_PROPERTIES"))
                        {
                                result = "descrResources";
                        }
                        if(key.equals("PORT"))
                        {
                                result = "161";
                        }
                }
                return result;
        }

	public void init()
	{
		if (initialized)
		{
			return;
		}
		// No components exist yet, so this is the preferred size of the empty frame. The window
		// gets that plus 463 by 462; for example, a preferred size of 16 by 39 gives 479 by 501.
		setSize(getPreferredSize().width + 463, getPreferredSize().height + 462);

		setTitle(SnmpUtils.getString("MibDescriptionUI"));
		Container contentPane = getContentPane();
		// BorderLayout must be set before setUpGUI adds Top at CENTER, so that Top fills the whole
		// content pane.
		contentPane.setLayout(new BorderLayout());
		try
		{
			initVariables();
			setUpGUI(contentPane);
			setUpProperties();
			setUpConnections();
		}
		catch ( Exception e )
		{
			// An exception in any step skips the steps after it, yet initialized is still set true
			// below, so later shows do not retry.
			showStatus(SnmpUtils.getString("Error in init method"), e);
		}
		initialized = true;
 	}

	/**
	 * Writes to standard output with a fixed prefix; nothing goes to LogManager.
	 */
	public void showStatus(String message)
        {
                System.out.println("Internal Error :"+message);
        }

        /**
         * printStackTrace writes the exception's trace to standard error, after the message line
         * on standard output.
         */
        public void showStatus(String message, Exception e)
        {
                System.out.println("Internal Error :"+message);
                e.printStackTrace();
        }

	/**
	 * Sends the message to LogManager only when it reports a non-null log client list; otherwise
	 * the message goes to standard error.
	 */
	void logErrorMessage(String message)
	{
		if( LogManager.getLogClients() != null)
			LogManager.logErrorMessage(message);
		else
			System.err.println(message);
	}

	/**
	 * Uses the same LogManager check for info messages, falling back to standard output.
	 */
	void logInfoMessage(String message)
	{
		if( LogManager.getLogClients() != null)
			LogManager.logInfoMessage(message);
		else
			System.out.println(message);
	}

	class closebutton_closebutton_conn extends KeyAdapter implements Serializable  {}

}
