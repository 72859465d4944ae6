package com.adventnet.beans.utilbeans;

import com.adventnet.beans.text.DecimalTextField;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * This class defines a Spin control. Spin controls have one text field with two arrow buttons to increment or decrement values.<BR> This class mainly
 * uses the components JButton and JTextField to create itself.
 */

public class DecimalSpinControl extends JPanel implements ActionListener,FocusListener{

    /**
     * Constructor to create a SpinControl.
     */

    public DecimalSpinControl(){

	arrowUpButton    = new BasicArrowButton(BasicArrowButton.NORTH);
	arrowDownButton    = new BasicArrowButton(BasicArrowButton.SOUTH);
	showing = false;
    	arrowUpButton.addActionListener(this);
    	arrowDownButton.addActionListener(this);
	arrowUpButton.addFocusListener(this);
    	arrowDownButton.addFocusListener(this);
	setLayout(new BorderLayout());
    	sumField         = new DecimalTextField();
    	sumField.addActionListener(this);
    	sumField.addFocusListener(this);
    	JPanel buttonPanel = new JPanel();
    	buttonPanel.setLayout(new GridLayout(2,1));
    	buttonPanel.add(arrowUpButton);
    	buttonPanel.add(arrowDownButton);
    	add(sumField,BorderLayout.CENTER);
	add(buttonPanel,BorderLayout.EAST);
	setValue(minValue);
    }
    private boolean showing = false;
    public void actionPerformed(ActionEvent ae){
    	// Marks that an action is in progress so a focus loss caused by it does not run
    	// eventAction a second time.
    	showing = true;
	eventAction(ae);
	showing = false;
    }

    /**adds a new ActionListener to the ActionListener list.  
     * @param   al            the new ActionListener  */
    public void addActionListener(ActionListener al){
    	// Unlike addFocusListener, this does not recreate eL when null.
    	eL.add((actionListenerClass != null) ? actionListenerClass : 
                (actionListenerClass = classForName("java.awt.event.ActionListener")),al);
    }

    /**adds a new FocusListener to the FocusListener list.  
     * @param   fl            the new FocusListener  */
    public void addFocusListener(FocusListener fl){
    	if(eL == null){
                eL = new EventListenerList();
        }
        eL.add((focusListenerClass != null) ? focusListenerClass : 
                (focusListenerClass = classForName("java.awt.event.FocusListener")),fl);
    }

    /**
     * Turns a missing class into an Error so the lazy class lookups need no checked-exception
     * handling.
     */
    static Class classForName(String name){
        try{
	    return Class.forName(name);
	}
	catch(ClassNotFoundException ee){
	    throw new NoClassDefFoundError(ee.getMessage());
	}
    }

    private void eventAction(AWTEvent evt){
    	String strSum = sumField.getText().trim();
    	if(strSum.length() > 0){
    	    double value  = getMin();
    	    try{
    	    	value = Double.valueOf(strSum.trim()).doubleValue();
    	    }
    	    catch(Exception e){
    		System.out.println(new StringBuffer(" Resetting value :  ").append(strSum).append("   Reason :: Invalid format. ").toString());
    		// On unparsable text the value is offset against the arrow step, so a commit or an
    		// arrow click yields min.
    		if(evt.getSource().equals(arrowUpButton)){
    		    value = value - step;
    		}
    		else if(evt.getSource().equals(arrowDownButton)){
    		    value = value + step;
    		}
    	    }
    	    if(evt.getSource().equals(arrowUpButton)){
    	    	value = value + step;
    	    }
    	    else if(evt.getSource().equals(arrowDownButton)){
    		value = value - step;
    	    }
    	    Double valueDouble = new Double(value);
    	    // Shown through floatValue, so precision beyond float is dropped, e.g. 0.1 + 0.2
    	    // displays as 0.3.
    	    sumField.setText(String.valueOf(valueDouble.floatValue()));
	    // A commit by focus loss is reported to listeners as focusLost, and an arrow click or
	    // Enter as an action event carrying the new text.
	    if(evt instanceof FocusEvent){
	    	fireEvent(new FocusEvent(this,FocusEvent.FOCUS_LOST), true);
	    }
	    else if(evt instanceof ActionEvent){
	    	fireEvent( new ActionEvent(this,ActionEvent.ACTION_PERFORMED,sumField.getText()),false);
	    }
    	}
	else{
    	    // Empty text is reset to the minimum without firing any event.
    	    setValue(getMin());
    	}
    }

    /**
     * fires an event to all the registered listeners
     * @param   ev            the Event "event" 
     */
    protected void fireEvent(AWTEvent ev , boolean lost){
        Object[] listeners = eL.getListenerList();
	if(listeners != null){
		if(ev instanceof ActionEvent){
			// EventListenerList stores pairs of class then listener, so the loop steps by two and
			// the listener is at i+1.
			for(int i = 0 ; i < listeners.length ; i = i+2 ){
        	            if(listeners[i] == ((actionListenerClass != null) ? actionListenerClass : 
                            (actionListenerClass = classForName("java.awt.event.ActionListener")))){
        	                 ((ActionListener)(listeners[i+1])).actionPerformed((ActionEvent)ev);
        	            }
           		}
		}
		else{
			for(int i = 0 ; i < listeners.length ; i = i+2 ){
                                if(listeners[i] == ((focusListenerClass != null) ? focusListenerClass : 
                            (focusListenerClass = classForName("java.awt.event.FocusListener")))){
    				    FocusListener temp = (FocusListener)listeners[i+1];
    				    if(lost){
    				    	temp.focusLost((FocusEvent)ev);
    				    }
    				    else{
    				    	temp.focusGained((FocusEvent)ev);
    				    }
                                }
                        }
    		}
        }//end of if(listeners != null)
    }//end of method fireEvent

    /**
     * Invoked when sumField component receives the focus.
     */

    public void focusGained(FocusEvent fe){
        // Any inner component gaining focus is re-reported as this panel gaining focus, with no
        // check of which one.
        fireEvent(new FocusEvent(this,FocusEvent.FOCUS_GAINED), false);
    }

    /**
     * Invoked when sumField component losts the focus.
     */

    public void focusLost(FocusEvent fe){
    if(!showing){
    	showing = true;
	eventAction(fe);
	showing = false;
    }
    }

    /**
     * Returns the background color of the SpinControl.
     * @return background color
     */
    public Color getBackground(){
        return background;
    }

    /**
     * Returns the Font of the SpinControl.
     * @return font
     */
    public Font getFont(){
        return font;
    }

    /**
     * Returns the foreground color of the SpinControl.
     * @return foreground color
     */
    public Color getForeground(){
        return foreground;
    }

    /**
     * Returns the maximum limit of the SpinControl.
     * @return maximum number limit
     */
    public double getMax(){
        return sumField.getMaxValue();
    }

    /**
     * Returns the minimum limit of the SpinControl.
     * @return minimum number limit
     */    
    public double getMin(){
        return sumField.getMinValue();
    }

    /**
     * Returns the stepping value of the SpinControl.
     * @return step
     */
    public double getStep(){
        return step;
    }

    /**
     * Returns the current value of the SpinControl.
     * @return value
     */
    public double getValue(){
    	// Empty or unparsable text reads as the minimum, though the field keeps its text.
    	if(!sumField.getText().trim().equals("")){
		try{
        	        return (Double.valueOf(sumField.getText().trim())).doubleValue();
        	}
        	catch(Exception e){
        	        System.out.println(new StringBuffer(" Resetting value :  ").append(sumField.getText()).append("   Reason :: Invalid format. ").toString());
                }
	}
        return getMin();
    }

    /**removes an ActionListener from the ActionListener list.  
     * @param   al            the ActionListener to be removed 
     */
    public void removeActionListener(ActionListener al){
        eL.remove((actionListenerClass != null) ? actionListenerClass : 
                (actionListenerClass = classForName("java.awt.event.ActionListener")),al);
    }

    /**removes a FocusListener from the FocusListener list.  
     * @param   fl            the FocusListener to be removed 
     */
    public void removeFocusListener(FocusListener fl){
        eL.remove((focusListenerClass != null) ? focusListenerClass : 
                (focusListenerClass = classForName("java.awt.event.FocusListener")),fl);
    }

    /**
     * Sets the background color of the SpinControl.
     * @param  back         the Color to be set as background    
     */
    public void setBackground(Color back){
    	background = back;
    	// Swing calls these setters from the superclass constructor before sumField exists, hence
    	// the null checks.
    	if(sumField != null){
    		sumField.setBackground(back);
		}
    }

    /**
     * Sets the enabled state of the SpinControl.
     * @param  state          enable state
     */
    public void setEnabled(boolean state){
        super.setEnabled(state);
    	sumField.setEnabled(state);
    	arrowUpButton.setEnabled(state);
    	arrowDownButton.setEnabled(state);
    }

    /**
     * Sets the Font of the SpinControl.
     * @param  fnt             the Font to be set    
     */
    public void setFont(Font fnt){
    	font               = fnt;
    	if(sumField != null){
    		sumField.setFont(fnt);
		}
    }

    /**
     * Sets the foreground color of the SpinControl.
     * @param  fore            the Color to be set as foreground    
     */
    public void setForeground(Color fore){
        foreground = fore;
	if(sumField != null){
		sumField.setForeground(fore);
	}
    }

    /**
     * Sets the maximum limit of the SpinControl.
     * @param  max         the maximum number limit    
     */
    public void setMax(double max){
        sumField.setMaxValue(max);
    }

    /**
     * Sets the minimum limit of the SpinControl
     * @param  min         the minimum number limit    
     */
    public void setMin(double min){
        sumField.setMinValue(min);
    }

    /**
     * Sets the stepping value of the SpinControl
     * @param  s         the step value to be set
     */
    public void setStep(double s){
        step = s;
    }

    /**
     * Sets the value of the SpinControl that is to be displayed.
     * @param  val             the value to be set    
     */
    public void setValue(double val){
        sumField.setText(String.valueOf(val));
    }

    static Class focusListenerClass = null, actionListenerClass = null;

    private BasicArrowButton arrowUpButton,arrowDownButton;
    private DecimalTextField sumField;
    private double step      = 1.0;
    private double minValue  = 0.0;
    private EventListenerList eL  = new EventListenerList();
    private Color    foreground = new Color(0,51,51);
    private Color    background = new Color(204,204,204);
    private Font     font       = new Font("Dialog",0,12);

}
