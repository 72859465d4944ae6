/*
 * Shows a net mask as four side-by-side text fields with dot labels between them, and converts
 * between that form and a dotted string. Each constructor runs init, which creates the components
 * (initVariables), lays them out (setUpGUI), then styles them (setUpProperties). The later steps
 * dereference the fields created first, so that order must hold. All four fields start disabled
 * and grey until setChildrenEnabled(true) is called. setNetMask and getNetMask move the value in
 * and out, and start and stop only flip the running flag.
 */
package com.adventnet.snmp.ui;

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
import java.awt.Toolkit;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

class BroadCastPanel extends JPanel implements StateTransmitter
{
	/**
	 * Set at the end of init so that a second call to init returns at once.
	 */
	private boolean initialized = false;
	/**
	 * Stays null when built with the no-argument constructor, which sends getParameter to the
	 * fallback lookup.
	 */
	private Applet applet = null;
	private boolean running = false;

	JPanel Top = null;
	JPanel JPanel5 = null;
	JLabel netMaskLabel = null;
	JTextField netMaskField = null;
	JTextField JTextField1 = null;
	JTextField JTextField2 = null;
	JTextField JTextField3 = null;
	JLabel JLabel1 = null;
	JLabel JLabel2 = null;
	JLabel JLabel3 = null;
	JLabel JLabel4 = null;

	/**
	 * One shared constraints object: setConstraints overwrites every field of it before each add.
	 * GridBagLayout copies the constraints when a component is added, so reusing it does not
	 * change earlier components.
	 */
	GridBagConstraints cons = new GridBagConstraints();
	Insets inset;


	public void setProperties( Properties prop )
	{
	}


	public void stop(){
		if(!running)return;
		running = false;
	}

	public void start(){
		if(running)return;
		running = true;
	}



	//Initialize the panel
	public void init(){
		if( initialized ) {
			return;
		}

		// Widens the preferred size by 248 and raises it by 83 over what the still-empty panel
		// reports.
		setPreferredSize(new Dimension(getPreferredSize().width+248, getPreferredSize().height+83));
		setSize(getPreferredSize());

		Container contentPane = this;
		contentPane.setLayout(new BorderLayout());

		// If any step throws, the remaining steps are skipped and the error is only printed.
		// initialized is still set, so init will not retry.
		try{
			initVariables();

			setUpGUI(contentPane);

			setUpProperties();

			setUpConnections();

		}
		catch(Exception e){
			showStatus(SnmpUtils.getString("Error in init method"), e);
		}
		initialized = true;
	}



	//This method is used to get the value of passed parameters from html
	public String getParameter(String name)
	{
	    Object businessBean = null  ;

            // Reads the parameter from the applet when one was given, otherwise from
            // Utility.getParameter, cast to String.
            if ( applet != null )
           	 return applet.getParameter(name);
            else
            {
                return (String )com.adventnet.apiutils.Utility.getParameter(name);
            }
	}


	public void setUpProperties(){
		try{
			// Color(-16764109) is a packed RGB int; the same colour is used for the dot labels
			// below.
			netMaskLabel.setFont(new Font("Dialog", 0, 12));
			netMaskLabel.setForeground(new Color(-16764109));
			netMaskLabel.setText(SnmpUtils.getString("Net Mask"));
			netMaskLabel.setEnabled( false );
		}
		catch(Exception e){
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + netMaskLabel , e );
		}

		try{
			netMaskField.setEnabled( false );
		}
		catch(Exception e){
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + netMaskField , e );
		}
		// Each field gets its own NetMaskDocument, which replaces its current text model; these
		// calls sit outside any try, so a failure reaches init's catch.
		netMaskField.setDocument( new NetMaskDocument() );
		JTextField1.setDocument( new NetMaskDocument() );
		JTextField1.setEnabled( false );
		JTextField2.setDocument( new NetMaskDocument() );
		JTextField2.setEnabled( false );
		JTextField3.setDocument( new NetMaskDocument() );
		JTextField3.setEnabled( false );
		try{
			JLabel1.setForeground(new Color(-16764109));
			JLabel1.setHorizontalTextPosition(0);
			JLabel1.setText(SnmpUtils.getString("."));
			JLabel1.setHorizontalAlignment(0);
		}
		catch(Exception e){
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + JLabel1 , e );
		}
		try{
			JLabel2.setForeground(new Color(-16764109));
			JLabel2.setText(SnmpUtils.getString("."));
			JLabel2.setHorizontalTextPosition(0);
			JLabel2.setHorizontalAlignment(0);
		}
		catch(Exception e){
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + JLabel2 , e );
		}
		try{
			JLabel3.setForeground(new Color(-16764109));
			JLabel3.setHorizontalAlignment(0);
			JLabel3.setHorizontalTextPosition(0);
			JLabel3.setText(SnmpUtils.getString("."));
		}
		catch(Exception e){
			showStatus(SnmpUtils.getString("Exception while setting properties for bean ") + JLabel3 , e );
		}
		// Grey 204,204,204 matches the disabled look that setChildrenEnabled(false) applies.
		netMaskField.setBackground(new Color(204, 204, 204));
		JTextField1.setBackground(new Color(204, 204, 204));
		JTextField2.setBackground(new Color(204, 204, 204));
		JTextField3.setBackground(new Color(204, 204, 204));

	}



	public void initVariables()
	{

		Top = new JPanel();
		JPanel5 = new JPanel();
		netMaskLabel = new JLabel();
		netMaskField = new JTextField();
		JTextField1 = new JTextField();
		JTextField2 = new JTextField();
		JTextField3 = new JTextField();
		JLabel1 = new JLabel();
		JLabel2 = new JLabel();
		JLabel3 = new JLabel();
		JLabel4 = new JLabel();

	}



	public void setUpGUI(Container contentPane){
				//Container for Top
		contentPane.add(Top, "Center");
		Top.setLayout(new GridBagLayout());
		//Container for JPanel5
		inset = new Insets(0,0,0,0);
		GridBagConstraints cons = this.cons;
		// Anchor 10 is CENTER and fill 1 is BOTH, so JPanel5 fills the Top panel; weightx 0.1 lets
		// it take the extra width.
		setConstraints(0,0,1,1,0.10000000000000001D,(double)0,10,1,inset,0,0);
		Top.add(JPanel5,cons);
		JPanel5.setLayout(new GridBagLayout());
		inset = new Insets(0,0,0,0);
		cons = this.cons;
		// The row reads label in column 0, fields in columns 1, 3, 5 and 7, and dot labels in
		// columns 2, 4 and 6. Anchor 17 is WEST; fill 0 is NONE and fill 2 is HORIZONTAL.
		setConstraints(0,0,1,1,(double)0,(double)0,17,0,inset,0,0);
		JPanel5.add(netMaskLabel,cons);
		inset = new Insets(0,5,0,0);
		cons = this.cons;
		setConstraints(1,0,1,1,0.10000000000000001D,(double)0,17,2,inset,0,2);
		JPanel5.add(netMaskField,cons);
		inset = new Insets(0,2,0,0);
		cons = this.cons;
		setConstraints(3,0,1,1,0.10000000000000001D,(double)0,17,2,inset,0,2);
		JPanel5.add(JTextField1,cons);
		inset = new Insets(0,2,0,0);
		cons = this.cons;
		setConstraints(5,0,1,1,0.10000000000000001D,(double)0,17,2,inset,0,2);
		JPanel5.add(JTextField2,cons);
		inset = new Insets(0,2,0,0);
		cons = this.cons;
		setConstraints(7,0,1,1,0.10000000000000001D,(double)0,17,2,inset,0,2);
		JPanel5.add(JTextField3,cons);
		inset = new Insets(0,2,0,0);
		cons = this.cons;
		setConstraints(2,0,1,1,(double)0,(double)0,17,0,inset,0,2);
		JPanel5.add(JLabel1,cons);
		inset = new Insets(0,2,0,0);
		cons = this.cons;
		setConstraints(4,0,1,1,(double)0,(double)0,17,0,inset,0,2);
		JPanel5.add(JLabel2,cons);
		inset = new Insets(0,1,0,0);
		cons = this.cons;
		setConstraints(6,0,1,1,(double)0,(double)0,10,0,inset,0,0);
		JPanel5.add(JLabel3,cons);
		inset = new Insets(0,2,0,0);
		cons = this.cons;
		setConstraints(6,0,1,1,(double)0,(double)0,10,0,inset,0,0);
		JPanel5.add(JLabel4,cons);


	}


	public void setUpConnections(){
	}



	//This method is used to show the status and exception while running applet and Bean(s)
	public void showStatus(String message)
	{
		System.out.println("Internal Error :" +message );
	}


	public void showStatus(String message, Exception e)
	{
		System.out.println("Internal Error :" +message );
		e.printStackTrace();
	}

	//This is a utility method for the GridBagconstraint
	public void setConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady){

		// Copies all eleven arguments into the shared cons, so a caller must call this right
		// before each add.
		cons.gridx = gridx;
		cons.gridy = gridy;
		cons.gridwidth = gridwidth;
		cons.gridheight = gridheight;
		cons.weightx = weightx;
		cons.weighty = weighty;
		cons.anchor = anchor;
		cons.fill = fill;
		cons.insets = insets;
		cons.ipadx = ipadx;
		cons.ipady = ipady;

	}
	/**
	 * init runs during construction, so the panel is complete before the constructor returns.
	 */
	public BroadCastPanel(){
		super();
		init();

	}

	public BroadCastPanel( Applet applet )
	{
		super();
		this.applet = applet;
		init();

	}

	/**
	 * Toggles only the name label and the four fields; the dot labels keep their state. Enabled
	 * fields turn white, disabled ones grey.
	 */
	public void setChildrenEnabled (boolean state)
	{
		netMaskLabel.setEnabled( state );
		netMaskField.setEnabled( state );
		JTextField1.setEnabled( state );
		JTextField2.setEnabled( state );
		JTextField3.setEnabled( state );

		if( state == true )
		{
			netMaskField.setBackground( new Color ( 255 , 255 , 255 ) );
			JTextField1.setBackground( new Color ( 255 , 255 , 255 ) );
			JTextField2.setBackground( new Color ( 255 , 255 , 255 ) );
			JTextField3.setBackground( new Color ( 255 , 255 , 255 ) );
		}
		else
		{
			netMaskField.setBackground( new Color( 204 , 204 , 204 ) );
			JTextField1.setBackground( new Color( 204 , 204 , 204 ) );
			JTextField2.setBackground( new Color( 204 , 204 , 204 ) );
			JTextField3.setBackground( new Color( 204 , 204 , 204 ) );
		}
	}


	public void setNetMask(String netMask)
	{
		if( netMask.equals("") ) return;
		StringTokenizer st = new StringTokenizer(netMask, ".");
        // setText goes through NetMaskDocument, so a token that is not numeric or is above 255 is
        // rejected and that field ends up empty.
        netMaskField.setText( st.nextToken() );
        JTextField1.setText( st.nextToken() );
        JTextField2.setText( st.nextToken() );
        JTextField3.setText( st.nextToken() );
	}

	public String getNetMask()
	{
		String netMask = "";
		// Returns "" unless all four trimmed fields are non-empty; for example "255", "255", "0"
		// and "" give "".
		if( ! netMaskField.getText().trim().equals("") && ! JTextField1.getText().trim().equals("") && ! JTextField2.getText().trim().equals("") && ! JTextField3.getText().trim().equals("") )
			netMask += netMaskField.getText().trim() + "." + JTextField1.getText().trim() + "." + JTextField2.getText().trim() + "." + JTextField3.getText().trim() ;
		return netMask;
	}

	/**
	 * Document that accepts an insertion only when the result is at most three characters, all
	 * digits, and its value is at most 255. Non-digits bring up an error dialog; the other
	 * rejections just beep.
	 */
	class NetMaskDocument extends DefaultStyledDocument
	{
                    public void insertString(int offset, String str,
                    AttributeSet a) throws BadLocationException
                    { 
                    // The length is checked first: with "25" present, inserting "5" gives length 3
                    // and passes, while inserting "55" beeps.
                    if( (getLength() + str.length()) <= 3 ) {
                        try{
							// parseInt rejects empty and non-numeric text but accepts a leading
							// '+' or '-', so each character is also checked to be a digit.
							int n = Integer.parseInt(str);
							for( int i = 0; i < str.length(); i++ )
								if( str.charAt(i) < '0' || str.charAt(i) > '9' ) throw new NumberFormatException();
						}catch (Exception pe){
							JOptionPane.showMessageDialog(null, "Please Enter a Numeric Number", "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Rebuilds the text as it would read after the insertion at offset. For
						// example, "25" plus "6" at offset 2 gives 256, which is above 255, so it
						// beeps and nothing is inserted.
						String t = getText(0, getLength());
						if( Integer.parseInt(t.substring(0, offset) + str + t.substring(offset)) > 255 ) {
							Toolkit.getDefaultToolkit().beep();
							return;
						}
                            super.insertString(offset, str, a);
                    } else {
                            Toolkit.getDefaultToolkit().beep();
                    }
                    }
        }
};
