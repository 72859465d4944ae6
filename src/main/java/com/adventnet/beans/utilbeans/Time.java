/*
 * Swing panel showing a 12-hour time as hour, minute and second fields, a read-only AM/PM field
 * and up/down buttons. Focus events store which field is active in differ, and the buttons or
 * arrow keys call increment or decrement, which switch on that code. Increment carries over from
 * seconds to minutes to hours to AM/PM, and a one-second Swing Timer uses the same path to run the
 * display as a clock. getTime joins the shown fields with the date kept in settedTime. The
 * constructor snapshots the current time in tempValues, and process later restores the fields from
 * that snapshot.
 */
package com.adventnet.beans.utilbeans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** to display the time in the bean */

public class Time extends JPanel implements ActionListener, FocusListener, ListSelectionListener, KeyListener{

private int anyVal = 1;
private WholeNumberField hourText = new WholeNumberField(1,12);
private WholeNumberField minuteText = new WholeNumberField(0,59);
private WholeNumberField secText = new WholeNumberField(0, 59);
private MyBasicButton Up = new MyBasicButton(1);
private MyBasicButton Down = new MyBasicButton(5);
// differ: field with focus (3 hour, 4 minute, 5 second, 6 AM/PM, 0 none)
private int differ = 0, m = 0;
private JPanel panel = new JPanel();
/**
 * Holds the panel's children in add order: hourText, colon, minuteText, colon, secText, mText, Up,
 * Down; process relies on these positions.
 */
Component[] panelComp;
private java.util.Calendar cal = java.util.Calendar.getInstance();
/**
 * Only indices 2 to 4 are used, holding the hour, minute and second captured at construction.
 */
private int []tempValues = new int[5];

/**
 * Calendar.HOUR runs 0 to 11; setHour shows 0 as "12".
 */
private int hour   = cal.get(java.util.Calendar.HOUR);
private int minute = cal.get(java.util.Calendar.MINUTE) ;
private int seconds= cal.get(java.util.Calendar.SECOND) ;

private boolean startTimer = false;
/**
 * Fires actionPerformed with itself as source every 1000 ms, but only after setStartTimer(true)
 * starts it.
 */
private Timer tTimer = new Timer(1000, this);
private int PM = 1;
private int AM = 0;


/**
 * Supplies the date and milliseconds for getTime, and is overwritten by setTime.
 */
java.sql.Time settedTime = new java.sql.Time(System.currentTimeMillis());      
        
/**
 * The empty paste override means pasting into the AM/PM field has no effect.
 */
private JTextField mText = new JTextField(){

	public void paste(){

	}

};


public Time() {

	// Must run before process at the end of the constructor, which copies tempValues back into
	// hour, minute and seconds.
	assign();
	setBackground(new Color(168,197,197));
	Font fts = new Font("Helvetica",Font.BOLD, 12);

	GridBagLayout gbc = new GridBagLayout();
	GridBagConstraints gbcc = new GridBagConstraints();
	setLayout(new BorderLayout());
	panel.setLayout(gbc);

        // Calendar.AM_PM is 0 for AM and 1 for PM, the same codes as the AM and PM fields, so
        // set_M(m) accepts it.
        m = cal.get(java.util.Calendar.AM_PM);
	
	JComponent commaLabel = new JLabel(",");
	JComponent hourMinuteLabel = new JLabel(":");		
	JComponent minuteSecondLabel = new JLabel(":");
	
	setDefaultTimeDate();

	hourText.addFocusListener(this);
        hourText.addKeyListener(this);
	minuteText.addFocusListener(this);
        minuteText.addKeyListener(this);
	secText.addFocusListener(this);
        secText.addKeyListener(this);

	mText .addFocusListener(this);
                mText .addKeyListener(this);
	
	

	Up.addActionListener(this);
	Up.setActionCommand("Up");
	Down.addActionListener(this);
	Down.setActionCommand("Down");

	
	//Hour Text Field	
	gbcc.fill = gbcc.BOTH;
	gbcc.weightx = 1.0;
	gbcc.weighty = 1.0;
	gbcc.gridx = 4;
	gbcc.gridy = 0;
	// The text fields span two rows (gridheight 2), while Up and Down below take one row each in
	// column 10, stacking the buttons beside the fields.
	gbcc.gridheight = 2;
	gbcc.insets = new Insets(0,0,0,0);
	hourText.setPreferredSize(new Dimension(30, 24));
	gbc.setConstraints(hourText,gbcc);
	hourText.setBackground(Color.white);
	hourText.setFont(fts);
	hourText.setBorder(new EmptyBorder(hourText.getInsets()));

        
	panel.add(hourText);
	//Hour text Field Constraints

	gbcc.gridx = 5;
	gbcc.gridy = 0;
	gbcc.gridheight = 2;
	gbcc.insets = new Insets(0,0,0,0);
	hourMinuteLabel.setPreferredSize(new Dimension(10, 24));	
	hourMinuteLabel.setForeground(Color.black);
	hourMinuteLabel.setBackground(Color.white);
	gbc.setConstraints(hourMinuteLabel,gbcc);	
	panel.add(hourMinuteLabel);
        
	//HourMinuteLabel constraints  
	
	
	gbcc.gridx = 6;
	gbcc.gridy = 0;
	gbcc.gridheight = 2;
	gbcc.insets = new Insets(0,0,0,0);
	// gbcc is reused for every component, so this anchor and earlier settings carry over to all
	// later ones.
	gbcc.anchor = gbcc.WEST;
	minuteText.setPreferredSize(new Dimension(30, 24));
	gbc.setConstraints(minuteText,gbcc);   
	minuteText.setFont(fts);
	minuteText.setBackground(Color.white);
	minuteText.setBorder(new EmptyBorder(minuteText.getInsets()));

	panel.add(minuteText);
	//Minute text Field constraints

	gbcc.gridx = 7;
	gbcc.gridy = 0;
	gbcc.gridheight = 2;
	gbcc.insets = new Insets(0,0,0,0);
	minuteSecondLabel.setPreferredSize(new Dimension(5, 24));
	minuteSecondLabel.setForeground(Color.black);
	minuteSecondLabel.setBackground(Color.white);
	gbc.setConstraints(minuteSecondLabel,gbcc);	
	panel.add(minuteSecondLabel);
	//MinuteSecondLabel Constraints  

	gbcc.gridx = 8;
	gbcc.gridy = 0;
	gbcc.gridheight = 2;
	gbcc.insets = new Insets(0,0,0,0);
	secText.setPreferredSize(new Dimension(30, 24));
	gbc.setConstraints(secText,gbcc);   
	secText.setFont(fts);
	secText.setBackground(Color.white);
        secText.setBorder(new EmptyBorder(secText.getInsets()));

	panel.add(secText);
	//Second text Field constraints
	
	gbcc.gridx = 9;
	gbcc.gridy = 0;
	gbcc.gridheight = 2;
	gbcc.insets = new Insets(0,0,0,0);
	 mText .setEditable(false);
         mText .setBackground(Color.white);
	 mText .setPreferredSize(new Dimension(35, 24));
	gbc.setConstraints( mText ,gbcc);   
	 mText .setFont(fts);
	 mText .setBackground(Color.white);
         mText .setBorder(new EmptyBorder( mText .getInsets()));

	panel.add( mText );
	//AM/PM text Field constraints
	
        
        
	gbcc.gridx = 10;
	gbcc.gridy = 0;
	gbcc.gridheight = 1;
	gbcc.insets = new Insets(0,0,0,0);
	gbc.setConstraints(Up,gbcc);
	panel.add(Up);
	//Up Button

	gbcc.gridx = 10;
	gbcc.gridy = 1;
	gbcc.insets = new Insets(0,0,0,0);
	gbc.setConstraints(Down,gbcc);
	panel.add(Down);
	//Down Button
        
 	panel.setBackground(Color.white);        
  	panelComp= panel.getComponents();
	add(panel,BorderLayout.CENTER);
	process();

}//end the common constructor

public void actionPerformed(ActionEvent e){

	// A timer tick always steps the seconds, whatever field has focus.
	if(e.getSource() == tTimer){
		differ = 5;
		increment(); 
        }

	else if(e.getActionCommand().equals("Up")){
		// The target field is read from hasFocus at click time; when no field has focus this is 0,
		// no switch case matches and nothing changes.
		differ = getDiffer();
                increment();

	}else if(e.getActionCommand().equals("Down")){
		differ = getDiffer();
		decrement();
	
	}
}

private void assign(){

	tempValues[2] = hour ;
	tempValues[3] = minute ;
	tempValues[4] = seconds ;

}

private void decrement(){

	String ts =null;
	int value = 0;
	
	switch(differ){

		case 3://HOUR
						
			// Empty text is skipped so parseInt never sees "".
			ts =  hourText.getText();
			if(!ts.equals("")){

				value = Integer.parseInt(ts);
				// Hour steps down from 1 to 12, and leaving 12 toggles AM/PM, e.g. 12 PM becomes
				// 11 AM.
				if(value==1){
                                    value=13;
                                }
                                int finc = value-1;
                                hourText.setText(String.valueOf(finc));
                                
                                
				if(finc==11){
                                    differ=6;
                                    decrement();
                                }
			}		
			break;

		case 4://MINUTE
						
			ts =  minuteText.getText();
			if(!ts.equals("")){
				value = Integer.parseInt(ts);
				
				// Unlike increment, going from 00 to 59 here does not borrow from the hour.
				if(value==0){
					value=60;
				}
				value--;
				setMinute(value);
			}		
			break;

		case 5://SECOND
		                 ts =  secText.getText();
			if(!ts.equals("")){
				value = Integer.parseInt(ts);
				if(value==0){
					value=60;
				}
				setSecond(--value);
			}		
			break;
		case 6://AM_PM

			 ts =  mText .getText();
			// Text other than "AM" or "PM" is left unchanged.
			if(ts.equals("AM")){
				 mText .setText("PM");
			
			}else if(ts.equals("PM")){
				 mText .setText("AM");
			
			}


	}

}

/**
 * Highlights the focused field and records its code (3 to 6) in differ.
 */
public void focusGained(FocusEvent e) {
     Color bcolor= new Color(204,204,255);
     JTextField t = (JTextField)e.getSource();
     if(t==hourText){
         hourText.setBackground(bcolor); //Hour
         differ=3;
     }
     else if(t==minuteText)
     {
         minuteText.setBackground(bcolor); //Minute
         differ=4;
     }
     else if(t==secText)
     {
         secText.setBackground(bcolor); //second
         differ=5;
     }
     else if(t==mText)
     {
         mText.setBackground(bcolor); //AM_PM
         differ=6;
     }
  }


public void focusLost(FocusEvent e){

	// Clears differ, refills an empty field from the current clock and pads one digit to two, e.g.
	// "7" becomes "07".
	differ=0;

		JTextField t = (JTextField)e.getSource();
		if(t==hourText){//Hour
                        if(hourText.getText().length()==0)
                            setHour(java.util.Calendar.getInstance().get(java.util.Calendar.HOUR));
			if(hourText.getText().length()==1)
				hourText.setText("0"+hourText.getText());//pad to two digits
			hourText.setBackground(Color.white); 
		}
		else if(t==minuteText){ //Minute
                        if(minuteText.getText().length()==0)
                           setMinute(java.util.Calendar.getInstance().get(java.util.Calendar.MINUTE));

			if(minuteText.getText().length()==1)
				minuteText.setText("0"+minuteText.getText());//pad to two digits
			minuteText.setBackground(Color.white);
		}
		else if(t==secText){ //second
                    if(secText.getText().length()==0){
                            setSecond(java.util.Calendar.getInstance().get(java.util.Calendar.SECOND));
                    
                        }

			if(secText.getText().length()==1)
				secText.setText("0"+secText.getText());//pad to two digits
			differ=0;
                        secText.setBackground(Color.white);
		}
		else if(t== mText ) //AM_PM
			 mText .setBackground(Color.white);

}
/**
 * Returns the same field codes that focusGained stores.
 */
private int getDiffer(){
	
		if(hourText.hasFocus()){

			return 3;
		}else if(minuteText.hasFocus()){

			return 4;
		}else if(secText.hasFocus()){

			return 5;	
		}else if( mText .hasFocus()){

			return 6;	
		}else {
			return 0;	
		}	
	
}

/**
  * Retrieves the hour.
  */
public int getHour(){

  int temp=0;

    // trim drops surrounding spaces; empty or non-numeric text makes parseInt throw
    // NumberFormatException.
    temp = Integer.parseInt(hourText.getText().trim());
    
    return temp;
}

/**
  * Retrieves the minute.
  */
public int getMinute(){

  int temp=0;

    temp = Integer.parseInt(minuteText.getText().trim());

    return temp;
}


/**
  * Retrieves the second.
  */
public int getSecond(){

  int temp=0;

    temp = Integer.parseInt(secText.getText().trim());

  return temp;
}


/**
  * Returns whether second timer is started.
  */
public boolean getStartTimer(){

  return startTimer;
}


/**
  * Retrieves the time.
  */
public long getTime(){

  // Date and milliseconds come from settedTime, and the fields set the time of day: "12" AM gives
  // hour 0, "12" PM gives 12, "03" PM gives 15.
  java.util.Calendar c = java.util.Calendar.getInstance();
  c.setTime(settedTime);
  int h = getHour() % 12;
  if(get_M().equals("PM"))
    h += 12;
  c.set(java.util.Calendar.HOUR_OF_DAY, h);
  c.set(java.util.Calendar.MINUTE, getMinute());
  c.set(java.util.Calendar.SECOND, getSecond());
  return c.getTimeInMillis();
}


/**
  * Retrieves the time as string.
  */
public String getTimeAsString(){

  String temp = null;
  
  // The parts are ints, so no padding: fields "07", "05", "03", "PM" give "7:5:3 PM".
  temp = getHour() + ":" + getMinute() + ":" + getSecond() +" " + get_M();

  return temp;
}


/**
  * Retrieves the 'M'.
  */
public String get_M(){

  return mText .getText();
}


/**
 * At 11:59:59 AM, one step on the seconds wraps them to 00, carries to minutes (59 to 00), then to
 * hours (11 to 12), and reaching 12 flips AM to PM, giving 12:00:00 PM. Going from 12 to 1 does
 * not flip.
 */
private void increment(){
	
	String ts =null;
	int value = 0;
    
        switch(differ){

                case 3://HOUR
								
			ts =  hourText.getText();
			if(!ts.equals("")){
				
				value = Integer.parseInt(ts);
				if(value==12)value=0;
                                value++;
				// The new hour is shown unpadded, e.g. "1", until focusLost pads it.
				hourText.setText(String.valueOf(value));
                                
                                if(value==12){
                                    differ=6;
                                    increment();
                                }
			}		
			break;

		case 4://MINUTE
						
			ts =  minuteText.getText();
                       	if(!ts.equals("")){
                                
                                value = Integer.parseInt(ts);
                                value=(value+1)%60;
                                    setMinute(value);
                                if(value==0){
                                    differ=3;
                                    increment();
                                }

                        }		
                        break;

		case 5://SECOND
						
			ts =  secText.getText();
			if(!ts.equals("")){
                                value = Integer.parseInt(ts);
                                value=(value+1)%60;
                                setSecond(value);
                                if(value==0){
                                    differ=4;
                                    increment();
                                }
                        }		
                        break;
                case 6://AM_PM
			 ts =  mText .getText();
			if(ts.equals("AM")){
				 mText .setText("PM");
			
			}else if(ts.equals("PM")){
				 mText .setText("AM");
			
			}
                        break;
	}

}


/**
  * To know if stop watch is running.
  */
public boolean isRunning(){
	return tTimer.isRunning();
}

/**
 * The key comes from the focused field, so the simulated click finds that field through getDiffer.
 */
public void keyPressed(KeyEvent e){
	if(e.getKeyCode() == e.VK_UP){
		Up.doClick();
	}else if(e.getKeyCode() == e.VK_DOWN){
		Down.doClick();
	}

}

public void keyReleased(KeyEvent e){
	
}

public void keyTyped(KeyEvent e){

}

/**
 * The loop enables indices 1 to length-3, i.e. the colons and the minute, second and AM/PM fields,
 * but not hourText or the buttons. The fields are then reset to the construction-time snapshot.
 */
private void process(){
               
		panelComp= panel.getComponents();
			for(int l=1;l<panelComp.length-2;l++){
				panelComp[l].setEnabled(true);
			}
                        
			hour = tempValues[2];
			minute = tempValues[3];
			seconds = tempValues[4] ;
			setDefaultTimeDate();
	
}

/**
 * set_M(m) must follow setHour, which overwrites AM/PM; at 3 PM, setHour(3) shows AM and set_M(1)
 * then restores PM.
 */
private void setDefaultTimeDate(){

          setHour(hour);
          setMinute(minute);
          setSecond(seconds);
          set_M(m);

} 

/**
  * Sets the hour.
  */
public boolean setHour(int hr){
        // Hours above 12 show hr-12 unpadded with PM and return false, e.g. 15 gives "3" PM. 12
        // gives "12" PM, 0 gives "12" AM, and 1 to 11 are padded with AM, e.g. 7 gives "07".
        if(hr>12){
            
            hourText.setText(String.valueOf(hr-12));
            set_M(PM);
            return false;
        }
        set_M(hr==12 ? PM : AM);
        if(hr==0)
            hr=12;
	
    if(String.valueOf(hr).length()==1){
	hourText.setText("0"+String.valueOf(hr));
    }else{
            hourText.setText(Integer.toString(hr));    
    }
    return true;
}


/**
  * Sets the minute.
  */
public boolean setMinute(int min){
  // Values above 59 return false and leave the field unchanged; 0 to 9 are padded, e.g. 5 gives
  // "05".
  if(min>59){
    
    return false;
  }
 
  if(String.valueOf(min).length()==1){
	minuteText.setText("0"+String.valueOf(min));
        }else{
        minuteText.setText(Integer.toString(min));
        }
  return true;
}


/**
  * Sets the second.
  */
public boolean setSecond(int sec){

  if(sec>59){
    
    return false;
  }

  if(String.valueOf(sec).length()==1){
	secText.setText("0"+String.valueOf(sec));
        }else{
                secText.setText(Integer.toString(sec));  
  }
  return true;
}


/**
  * Sets digital stop watch of time bean running or not.
  */
 public void setStartTimer(boolean value){
 
   startTimer = value;

   // The timer is started or stopped only when its state differs, so repeated calls do not restart
   // it.
   if(tTimer.isRunning() != startTimer){
 
     if(startTimer){
        tTimer.start();
     }else{
       tTimer.stop();
     }
 
   }
 
} 

/**
  * Sets the Time.
  */  
public void setTime(long time){

   settedTime.setTime(time);
   // getHours gives 0 to 23, which setHour maps to 12-hour form with AM/PM, e.g. 13 gives "1" PM.
   setHour(settedTime.getHours());
   setMinute(settedTime.getMinutes());
   setSecond(settedTime.getSeconds());

}


/**
  * Sets the 'M'.
  */
public boolean set_M(int m_){

  // Only the codes 0 and 1 are accepted; any other value returns false and leaves the text as is.
  if(m_==PM){
    mText .setText("PM");
  }else if(m_==AM){
    mText .setText("AM");
  }else{

    return false;
  }

  return true;
}


public void valueChanged(ListSelectionEvent lse){
	// Any list selection change resets the fields to the time captured at construction.
	differ = 0;
	process();

}

}
