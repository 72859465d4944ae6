/*
 * Combines four NumericTextField boxes, each capped at 255 and separated by dot labels, into one
 * panel that reads and writes a dotted four-part address. Each constructor calls init, which
 * builds the components, lays them out in one GridBagLayout row, sets their properties and
 * registers the panel as action and key listener on every box. Action events from any box are
 * re-fired to the panel's own action listeners with the panel as source. Key press, release and
 * typed events are all re-fired to the panel's key listeners as keyTyped calls.
 */
package com.adventnet.beans.text;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class IpAddressField extends JPanel implements java.awt.event.ActionListener, KeyListener {
	private boolean initialized = false;
	private Applet applet = null;
	JPanel Top = null;
	JLabel JLabel3 = null;
	JLabel JLabel2 = null;
	JLabel JLabel1 = null;
	NumericTextField first = null;
	NumericTextField second = null;
	NumericTextField third = null;
	NumericTextField fourth = null;
	GridBagConstraints cons = new GridBagConstraints();
	Insets inset;
	private boolean rFlag = false;
    private boolean initialRefresh = false;
	/**
	 * Holds only listeners added through addActionListener, all under the ActionListener class, so
	 * the cast in fireActionEvents holds for every pair.
	 */
	private javax.swing.event.EventListenerList eL = new javax.swing.event.EventListenerList();
	/**
	 * Because addKeyListener stores listeners here instead of registering them with the component,
	 * they receive only the events re-fired by fireTypedKeyEvent.
	 */
	private javax.swing.event.EventListenerList kL = new javax.swing.event.EventListenerList();


	public IpAddressField() {
		init();
	}


	public IpAddressField(Applet applet) {
		this.applet = applet;
		init();
	}


	@Override
	public void actionPerformed(java.awt.event.ActionEvent event) {
		Object object = event.getSource();
		// The new event has id 0 and a null command, so the original source and command are not
		// passed on.
		fireActionEvents((new java.awt.event.ActionEvent(this,0,null)));
	}


	public void addActionListener(java.awt.event.ActionListener l) {
		// The class object is looked up on first use and cached in the static field; later calls
		// reuse it.
		eL.add( ( actionListenerClass == null ) ?
								( actionListenerClass = classForName( "java.awt.event.ActionListener" ) ) :
								actionListenerClass, l );


	}

	@Override
    public void addKeyListener(java.awt.event.KeyListener l) {
	    kL.add( ( keyListenerClass == null ) ?
	                  ( keyListenerClass = classForName( "java.awt.event.KeyListener" ) ) :
	                  keyListenerClass, l);
	}

    static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        // Turns the checked exception into an error so callers need no throws clause.
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	private void fireActionEvents( java.awt.event.ActionEvent evt ) {
	    Object listeners[] = eL.getListenerList();
	    if (listeners != null)
	    {
	        // Each listener occupies two elements - the first is the listener class
			// and the second is the listener instance
			for (int i=0; i<listeners.length; i+=2) {
			    ((java.awt.event.ActionListener)listeners[i+1]).actionPerformed(evt);
			}
	    }
	}

    public void fireTypedKeyEvent(java.awt.event.KeyEvent kevt)
    {
        Object listeners[] = kL.getListenerList();
        if (listeners != null)
        {
            // Every instance gets keyTyped, whatever kind of event was received.
            for (int i=0; i<listeners.length; i+=2) {
                ((java.awt.event.KeyListener)listeners[i+1]).keyTyped(kevt);
    	    }
        }
    }

	public String getText(){
		String ipAddress = "";
		if (!(this.noEmptyString())) {
			return ipAddress;
		}
		ipAddress = first.getText() + "." + second.getText() + "." + third.getText() + "." + fourth.getText();
		return ipAddress;
	}


	public void init() {
	    // Both constructors call init, so a later public call returns at once.
	    if (this.initialized){
	        return;
	    }

	    // The preferred size is the panel's default plus 256 by 39.
	    this.setPreferredSize(new java.awt.Dimension(getPreferredSize().width+256, getPreferredSize().height+39));
		this.setSize(getPreferredSize());
		java.awt.Container container1 = this;
		container1.setLayout(new BorderLayout());

		try {
			initVariables();
			setUpGUI(container1);
			setUpProperties();
			setUpConnections();
		} catch (Exception exception) {
			// A failing step skips the remaining steps, yet the panel is still marked initialized.
			showStatus( "Error in init method" , exception);
		}
		this.initialized = true;
	}


	public void initVariables() throws Exception {
		Top = new javax.swing.JPanel();
		JLabel3 = new javax.swing.JLabel();
		JLabel2 = new javax.swing.JLabel();
		JLabel1 = new javax.swing.JLabel();
		first = new NumericTextField();
		second = new NumericTextField();
		third = new NumericTextField();
		fourth = new NumericTextField();
	}

	public boolean isEditable() {
		// Only the first box is checked; setEditable keeps all four the same.
		return first.isEditable();
	}

	public void keyPressed(KeyEvent kev) {
		Object objectsource = kev.getSource();
        // Press and release are re-fired as keyTyped too. The copy has the panel as source, id 0
        // and time zero, and keeps modifiers, key code and character.
        java.awt.event.KeyEvent newEvent =
            new java.awt.event.KeyEvent(this,0,0L,kev.getModifiers(),kev.getKeyCode(),kev.getKeyChar());
        fireTypedKeyEvent(newEvent);
	}

	public void keyReleased(KeyEvent kev){
		Object objectsource = kev.getSource();
        java.awt.event.KeyEvent newEvent =
            new java.awt.event.KeyEvent(this,0,0L,kev.getModifiers(),kev.getKeyCode(),kev.getKeyChar());
        fireTypedKeyEvent(newEvent);
	}


	public void keyTyped(KeyEvent kev) {
		Object objectsource = kev.getSource();
        java.awt.event.KeyEvent newEvent =
            new java.awt.event.KeyEvent(this,0,0L,kev.getModifiers(),kev.getKeyCode(),kev.getKeyChar());
        this.fireTypedKeyEvent(newEvent);
	}

	private boolean noEmptyString(){
		// A single blank box, after trimming, makes the whole address count as empty.
		if (first.getText().trim().equals("") || second.getText().trim().equals("") || third.getText().trim().equals("") || fourth.getText().trim().equals("")) {
			return false;
		}
		else {
			return true;
		}
	}


	public void removeActionListener(java.awt.event.ActionListener l) {
		eL.remove( ( actionListenerClass == null ) ?
								( actionListenerClass = classForName( "java.awt.event.ActionListener" ) ) :
								actionListenerClass, l );

	}

	public void removeKeyListener(java.awt.event.KeyListener l) {
	    kL.remove( ( keyListenerClass == null ) ?
	                 (keyListenerClass = classForName( "java.awt.event.KeyListener" ) ) :
	                 keyListenerClass, l );
	}


	public void setConstraints (int gridx,int gridy,int gridwidth,int gridheight,double weightx,double weighty,int anchor,int fill,Insets insets,int ipadx,int ipady) {
		// Fills the one shared cons object; GridBagLayout copies constraints when a component is
		// added, so reusing it for the next component is harmless.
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

	public void setEditable(boolean editable) {
		first.setEditable(editable);
		second.setEditable(editable);
		third.setEditable(editable);
		fourth.setEditable(editable);
	}

	/**
	 * Overrides the 255 set by setUpProperties for all four boxes.
	 */
	public void setMaxValue(int value) {
		first.setMaxValue(value);
		second.setMaxValue(value);
		third.setMaxValue(value);
		fourth.setMaxValue(value);
	}

	public void setText(String text){
		// Null or empty text leaves the boxes unchanged.
		if (text == null || text.equals("")) {
			return ;
		}

		// StringTokenizer skips empty tokens, so "1..2.3.4" still yields four parts and is
		// accepted.
		StringTokenizer stringTok = new StringTokenizer(text,".");

		if (stringTok.countTokens() == 4) {
			first.setText((String)stringTok.nextElement());
			second.setText((String)stringTok.nextElement());
			third.setText((String)stringTok.nextElement());
			fourth.setText((String)stringTok.nextElement());
		}
	}

	public void setUpConnections() throws Exception {
		first.addActionListener(this);
		second.addActionListener(this);
		third.addActionListener(this);
		fourth.addActionListener(this);
		first.addKeyListener(this);
		second.addKeyListener(this);
		third.addKeyListener(this);
		fourth.addKeyListener(this);
	}


	public void setUpGUI(java.awt.Container container1) throws Exception {
		container1.add("Center", Top);
		Top.setLayout(new GridBagLayout());
		inset = new Insets(0,0,0,0);
		// Labels take columns 1, 3 and 5 between the boxes at 0, 2, 4 and 6. Anchor 10 is CENTER
		// and fill 1 is BOTH; only the boxes have weight, so they share any extra width.
		setConstraints(1,0,1,1,0.0,0.0,10,0,inset,0,0);
		Top.add(JLabel3, cons);
		inset = new Insets(0,0,0,0);
		setConstraints(5,0,1,1,0.0,0.0,10,0,inset,0,0);
		Top.add(JLabel2, cons);
		inset = new Insets(0,0,0,0);
		setConstraints(3,0,1,1,0.0,0.0,10,0,inset,0,0);
		Top.add(JLabel1, cons);
		inset = new Insets(0,0,0,0);
		setConstraints(0,0,1,1,1.0,1.0,10,1,inset,0,0);
		Top.add(first, cons);
		inset = new Insets(0,0,0,0);
		setConstraints(2,0,1,1,1.0,1.0,10,1,inset,0,0);
		Top.add(second, cons);
		inset = new Insets(0,0,0,0);
		setConstraints(4,0,1,1,1.0,1.0,10,1,inset,0,0);
		Top.add(third, cons);
		inset = new Insets(0,0,0,0);
		setConstraints(6,0,1,1,1.0,1.0,10,1,inset,0,0);
		Top.add(fourth, cons);
	}

	public void setUpProperties() throws Exception {
		try {
			JLabel3.setText(".");
			JLabel2.setText(".");
			JLabel1.setText(".");
			first.setMaxValue(255);
			// With zero columns the preferred width of each box follows its text.
			first.setColumns(0);
			second.setMaxValue(255);
			second.setColumns(0);
			third.setMaxValue(255);
			third.setColumns(0);
			fourth.setMaxValue(255);
			fourth.setColumns(0);
		} catch (Exception exception) {
			// Errors here are printed and not rethrown, so init goes on to setUpConnections.
			this.showStatus("Exception while setting properties for bean "+exception);
		}
	}

    public void showStatus(String s) {
        // Output goes to standard output only.
        System.out.println("Internal Error :"+s);
	}

    public void showStatus(String s, Exception e) {
        System.out.println("Internal Error :"+s);
        e.printStackTrace();
	}

	// Static variables
	static Class actionListenerClass;
    /**
     * Shared by all instances, so the lookup happens once per class.
     */
    static Class keyListenerClass;

}
