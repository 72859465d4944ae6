/*
 * Shows a date as a month spinner, a day field and a read-only year field, with up and down arrow
 * buttons that step one part and carry into the month and year when a day or month runs past its
 * end. actionPerformed picks the part to step from focus as a differ code, then calls increment or
 * decrement. Those methods recurse with a new differ to carry into the next larger part. process
 * gives month lengths, and processForMaxDay clamps the day after each change. An optional one-day
 * Timer, started through setStartCalendar, advances the day at each midnight.
 */
package com.adventnet.beans.utilbeans;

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
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Calendar extends JPanel implements ActionListener,FocusListener,ListSelectionListener,KeyListener{
    /**
     * Month names in spinner order, with index 0 for January, so the spinner value is the 0-based
     * month and getMonth adds one.
     */
    String[] months   = { "January","February","March","April","May","June","July","August","September",
                        "October","November","December" };

    StringSpinner monthComboBox   = new StringSpinner(15,"",months);
    Component[] panelComp;

    private int anyVal        = 1;
    private WholeNumberField dayText      = new WholeNumberField(1,31);
    private MyBasicButton Up          = new MyBasicButton(SwingConstants.NORTH);
    private MyBasicButton Down        = new MyBasicButton(SwingConstants.SOUTH);
    /**
     * Selects the part the next step acts on, using the codes of getDiffer; increment and
     * decrement overwrite it while carrying, so it need not match the focused part.
     */
    private int differ        = 0;
    private int amPm          = 0;
    private JPanel panel              = new JPanel();
    
    private java.util.Calendar cal    = java.util.Calendar.getInstance();
    private int[] tempValues      = new int[5];

    private String previousValue      = "Any";
    /**
     * Year, 0-based month and day of month captured at construction; setYear and setMonth fall
     * back to these on out-of-range input.
     */
    private int year          = cal.get(java.util.Calendar.YEAR);
    private int month         = cal.get(java.util.Calendar.MONTH);
    private int date          = cal.get(java.util.Calendar.DATE);  
    private boolean startCalendar     ;
    private boolean first         = true;
    /**
     * Fires once a day; setStartCalendar sets its first delay to reach midnight, and each tick
     * advances the day in actionPerformed.
     */
    private Timer cTimer          = new Timer(86400000,this);

    /**
     * Read-only and ignores paste, so the year changes only through setYear and the arrow steps.
     */
    private JTextField yearText       = new JTextField() {
      public void paste() { } // not supported
    };

    public Calendar(){
    assign();
    setBackground(new Color(168, 197, 197));
    Font spFont = new Font("Helvetica", Font.BOLD, 12);
    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints gbConstraints = new GridBagConstraints();
    this.setLayout(gbLayout);
    panel.setLayout(gbLayout);
    amPm=cal.get(java.util.Calendar.AM_PM);
    JLabel commaLabel     = new JLabel(",");
    setMonth(month);
    setDefaultTimeDate();
    monthComboBox.addListSelectionListener(this);
    monthComboBox.addFocusListener(this);
    dayText.addFocusListener(this);
    dayText.addKeyListener(this);
    yearText.addFocusListener(this);
    yearText.addKeyListener(this);
    Up.addActionListener(this);
    Up.setActionCommand("Up");
    Down.addActionListener(this);
    Down.setActionCommand("Down");
    gbConstraints.gridx=0;
    gbConstraints.gridy=0;
    gbConstraints.gridwidth=1;
    // The spinner spans both rows so the Up and Down buttons in column 10 can stack beside the
    // fields on rows 0 and 1.
    gbConstraints.gridheight=2;
    gbConstraints.insets = new Insets(0,3,0,5);
    monthComboBox.setPreferredSize( new Dimension(90,24));
    setMonth(0);
    gbLayout.setConstraints(monthComboBox,gbConstraints);
    monthComboBox.setBackground(Color.white);
    monthComboBox.setFont(spFont);
    panel.add(monthComboBox);
    gbConstraints.gridx=1;
    gbConstraints.gridy=0;
    gbConstraints.insets = new Insets(0,0,0,0);
    dayText.setPreferredSize( new Dimension(30,24) );
    gbLayout.setConstraints(dayText,gbConstraints);
    dayText.setFont(spFont);
    dayText.setBackground(Color.white);
    dayText.setBorder(new EmptyBorder(dayText.getInsets()) );
    panel.add(dayText);
    gbConstraints.gridx=2;
    gbConstraints.gridy=0;
    gbConstraints.insets = new Insets(0,0,0,0);
    commaLabel.setPreferredSize( new Dimension(10,24));
    commaLabel.setFont(spFont);
    commaLabel.setForeground(Color.black);
    commaLabel.setBackground(Color.white);
    gbLayout.setConstraints(commaLabel,gbConstraints);
    panel.add(commaLabel);
    gbConstraints.gridx=3;
    gbConstraints.gridy=0;
    gbConstraints.insets = new Insets(0,0,0,5);
    yearText.setPreferredSize( new Dimension(44,24) );
    yearText.setEditable(false);
    gbLayout.setConstraints(yearText,gbConstraints);
    yearText.setFont(spFont);
    yearText.setForeground(Color.black);
    yearText.setBackground(Color.white);
    yearText.setBorder(new EmptyBorder(yearText.getInsets()));
    panel.add(yearText);
    gbConstraints.fill=GridBagConstraints.NONE;
    gbConstraints.gridx=10;
    gbConstraints.gridy=0;
    gbConstraints.gridheight=1;
    gbConstraints.insets = new Insets(0,0,0,0);
    gbLayout.setConstraints(Up,gbConstraints);
    panel.add(Up);
    gbConstraints.gridx=10;
    gbConstraints.gridy=1;
    gbConstraints.insets = new Insets(0,0,0,0);
    gbLayout.setConstraints(Down,gbConstraints);
    panel.add(Down);
    panel.setBackground(Color.white);
    // Snapshot of the inner panel's children, taken after all five are added.
    panelComp=panel.getComponents();
    gbConstraints.gridx=0;
    gbConstraints.gridy=0;
    gbLayout.setConstraints(panel,gbConstraints);
    add(panel);
    // The spinner gets the 0-based current month directly, and day and year come from the fields
    // captured at construction.
    monthComboBox.setValue(month);
    dayText.setText(new Integer(date).toString());
    yearText.setText(new Integer(year).toString()); 
    } 

    public void actionPerformed(ActionEvent ae){
    // Events from the daily timer carry the timer as source and always advance the day,
    // regardless of focus.
    if(ae.getSource() == cTimer){
         differ=1;
         increment();
    }
    else if(ae.getActionCommand().equals("Up")){
            differ=getDiffer();
            increment();
    }
    else if(ae.getActionCommand().equals("Down")){
        differ=getDiffer();
        decrement();
    }   
    }

    private void assign(){
    tempValues[0]=date;
    tempValues[1]=year;
    }

    /**
     * Returns true when the day lies between 1 and the current month's length; otherwise it
     * rewrites the day to that length and returns false.
     */
    private boolean checkValid(){
    boolean retval=false;
    int maxDay=process(getYear(),monthComboBox.getValue()+1);
        if( (getDay() <=maxDay) && (getDay() != 0)) retval=true;
        else dayText.setText(Integer.toString(maxDay) );
        return retval;
    }

    /**
     * Steps the part selected by differ back by one and borrows from the next larger part when it
     * underflows.
     */
    private void decrement(){
    Object obj                  =null;
    int year=0;
    switch(differ){
        case 1:
          {
          String dateString  = dayText.getText();
          if(!dateString.equals("")){
             Integer dater      = Integer.valueOf(dateString);
             int date           = dater.intValue();
                     date--;
             dateString=String.valueOf(date);
                     dayText.setText(dateString);
             // Day reached 0, so move to the last day of the previous month: 1 March 2024 gives
             // month 2 and process(2024,2)=29, so the day becomes 29 before the spinner steps back
             // to February.
             if(date == 0){
                 int month  = getMonth() - 1;

             // January wraps to December; the year is still the current one, which does not matter
             // since December always has 31 days.
             if( month == 0 )month=12;

                 int x=process(getYear(),month);
             String daystring=String.valueOf(x);
                 dayText.setText(daystring);
                 differ=3;
                 decrement();
             }
          }
         }
         break;   
        case 2:
         {
         String yearString  = yearText.getText();
         if(!yearString.equals("")){
         Integer yearer     = Integer.valueOf(yearString);
         year               = yearer.intValue();
         year--;
         yearString         = String.valueOf(year);
             setYear(year);
         processForMaxDay();
         }
        }
        break;
        case 3:
        {
        monthComboBox.setValue( monthComboBox.getValue()-1);  
        processForMaxDay();
        // A value of 11 after stepping back is treated as a wrap from January to December, so the
        // year is decremented too, which clamps the day again for the new year.
        if( monthComboBox.getValue() == 11 ){
        differ=2;
        decrement();
        } 
        }
        break;
        // Reached only when differ holds a code other than 1 to 3; steps the month with no carry
        // or clamping.
        default:
        monthComboBox.setValue( monthComboBox.getValue()-1);
        break; 
    }   
    }

    /**
     * Highlights the focused part and records its code in differ; any source other than the two
     * text fields is taken to be the month spinner, the only other component registered for focus
     * here.
     */
    public void focusGained(FocusEvent fe){
    Color foreground    =new Color(204,204,255);
    if(fe.getSource()==dayText){
        dayText.setBackground(foreground);
        differ=1;
    }
    else if(fe.getSource()==yearText){
    yearText.setBackground(foreground);
    differ=2;
        }
        else{
         differ=3;
         monthComboBox.setBackground(foreground);
        }
    }

    public void focusLost(FocusEvent fe){
    Color background=Color.white;
    Object obj  =fe.getSource();
    if(obj==dayText){
        // An emptied day field falls back to today's day of month.
        if(dayText.getText().length() == 0){
        setDay(java.util.Calendar.getInstance().get(java.util.Calendar.DATE));
    }
    // Single digits are zero-padded, so 5 becomes 05; getDay still parses this as 5.
    if(dayText.getText().length() == 1){
            StringBuffer b      = new StringBuffer("0");
            b.append(dayText.getText());
            dayText.setText(b.toString());
        }
    dayText.setBackground(background);
    }
    else if(obj==yearText){
    yearText.setBackground(background);
    }
    // Runs for every source, so leaving any part re-clamps the day to the month length, e.g. 31
    // with April becomes 30.
    processForMaxDay();
    }

    public Date getDate(){
    // The deprecated Date constructor takes years since 1900 and a 0-based month, so 15 March 2024
    // gives Date(124, 2, 15).
    return (new Date(getYear()-1900,getMonth()-1,getDay()));    
    }

    public String getDateAsString(){
    // Builds day:month:year with unpadded numbers, e.g. 5:3:2024.
    StringBuffer buffer = new StringBuffer(String.valueOf(getDay()));
        buffer.append(":").append(getMonth()).append(":").append(getYear());
    return buffer.toString();
    }

    public int getDay() {
    int retval=0;
        // Throws NumberFormatException when the field is empty or not numeric.
        retval=Integer.parseInt(dayText.getText());
    return retval;
    }

    /**
     * Returns the time left until the next midnight; setStartCalendar uses it as the timer's
     * initial delay so the first tick lands at the change of day.
     */
    private int getDelayTime(){
    java.util.Calendar now = java.util.Calendar.getInstance();
    int hour        = now.get(java.util.Calendar.HOUR_OF_DAY);
    int min         = now.get(java.util.Calendar.MINUTE);
    int sec         = now.get(java.util.Calendar.SECOND);
    // Milliseconds since the start of the day, e.g. 3:30:00 gives 12600000, leaving
    // 73800000 until the timer's first tick.
    int delay       = ((hour*3600)+(min*60)+sec)*1000;
    return 86400000 - delay;
    }

    // 1 = day field, 2 = year field, 3 = month spinner
    private int getDiffer(){
    int retval;
    // When neither text field holds focus, the month is stepped.
    if(dayText.hasFocus()) retval=1;
    else if(yearText.hasFocus()) retval=2;
    else retval=3;
    return retval;
    }

    public int getMonth(){
    return monthComboBox.getValue()+1;
    }

    public boolean getStartCalendar(){
    return startCalendar;
    }

    public int getYear() {
    int retval=0;
        retval=Integer.parseInt(yearText.getText());
    return retval;
    }

    private void increment(){

    Object obj    =null;;
    int year=0;
    switch(differ){
        case 1:
        {
        String dateString  = dayText.getText();
        if(!dateString.equals("")){
        Integer dater  = Integer.valueOf(dateString);
        int date       = dater.intValue();
        int nofDays    = process(getYear(),getMonth());
            // The last day of the month rolls to day 1 and carries into the month, so 31 January
            // becomes 1 February; a day above the month length is just incremented.
            if(date==nofDays ){
                dayText.setText(String.valueOf(1));
                differ=3;
                increment();
            }
            else {
                date++;
                dateString=String.valueOf(date);
                dayText.setText(dateString);
        }           
        }
        } 
        break;
        case 2:
        {
        String yearString  = yearText.getText();
        if(!yearString.equals("")){
        Integer yearer  = Integer.valueOf(yearString);
        year       = yearer.intValue();
            year++;
        
        yearString=String.valueOf(year);
            // setYear rejects values past 9999 and restores the construction year instead.
            setYear(year);
          // Clamps 29 February 2024 to 28 when the year becomes 2025.
          processForMaxDay();
        }
        } 
        break;
        case 3:
        {
        monthComboBox.setValue( monthComboBox.getValue()+1);
        processForMaxDay();
        // A value of 0 after stepping forward is treated as a wrap from December to January, so
        // the year is incremented as well.
        if( monthComboBox.getValue() == 0 ){
        differ=2;
        increment();
        }
        }
        break;
        default:
            monthComboBox.setValue( monthComboBox.getValue()+1);
        break; 
    }   
    }

    public boolean isRunning(){
    return cTimer.isRunning();
    }

    public void keyPressed(KeyEvent ke){
    // Arrow keys in the day and year fields become button clicks, so they follow the same path
    // through actionPerformed.
    if(ke.getKeyCode() == KeyEvent.VK_UP)Up.doClick();
    else if(ke.getKeyCode() == KeyEvent.VK_DOWN) Down.doClick();
    }

    public void keyReleased(KeyEvent ke){ }

    public void keyTyped(KeyEvent ke){}

    /**
     * Days in the given 1-based month by the Gregorian leap rule: February gives 29 for 2024 and
     * 2000 but 28 for 1900; a month outside 1 to 12 gives 0.
     */
    private int process(int year , int month){
    int maxDay=0;
    switch(month) {
        case 1:
        maxDay=31;
        break;
        case 2:
        if(year % 100 == 0){
                if(year % 400 == 0) maxDay=29;
        else maxDay=28;
        }
        else if(year%4 == 0) maxDay=29; 
        else maxDay=28;
        break;
        case 3:
        maxDay=31;
        break;
        case 4:
        maxDay=30;
        break;
        case 5:
        maxDay=31;
        break;
        case 6:
        maxDay=30;
        break;
        case 7:
        maxDay=31;
        break;
        case 8:
        maxDay=31;
        break;
        case 9:
        maxDay=30;
        break;
        case 10:
        maxDay=31;
        break;
        case 11:
        maxDay=30;
        break;
        case 12:
        maxDay=31;
        break;
        default:
        break;
    }
    return maxDay;
    }

    private void processForMaxDay(){
    // Only lowers a day that exceeds the month, never raises one; an empty day field makes
    // parseInt throw.
    int dayCount    = Integer.parseInt(dayText.getText());
    int monthCount  = getMonth();
    int yearCount   = getYear();
    int maxDay      = process(yearCount,monthCount);
    if( dayCount > maxDay ){ dayText.setText(String.valueOf(maxDay)); }
    }

    public void setDate(java.util.Date arg){
    java.util.Calendar calendar = java.util.Calendar.getInstance();  
    calendar.setTime(arg);
    setYear(calendar.get(java.util.Calendar.YEAR));
    // Calendar.MONTH is 0-based while setMonth takes 1 to 12, hence the plus one; the day is set
    // last and is not clamped to the month length.
    setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
    setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public boolean setDay(int dayValue) {
    boolean retval=false;
    // Accepts 0 to 31 without checking the month; anything else leaves the text unchanged and
    // returns false.
    if(dayValue >=0 && dayValue <=31){
    dayText.setText(Integer.toString(dayValue));
    retval=true;
    }
    return retval;
    }

    private void setDefaultTimeDate(){
    setYear(year);
    setDay(date);
    }

    public boolean setMonth(int monthValue) {
    boolean retval=false;
    // Valid input maps to the 0-based spinner index; other input resets the spinner to the month
    // captured at construction and returns false.
    if(monthValue >=1 && monthValue <=12){
    monthComboBox.setValue(monthValue - 1);
    retval=true;
    }
    else monthComboBox.setValue(month);
    return retval;
    }

    public void setStartCalendar(boolean start){
    startCalendar=start;
    // Acts only when the requested state differs from the timer's; a start waits until next
    // midnight via getDelayTime, after which the Timer repeats every 86400000 ms.
    if( cTimer.isRunning() != start){
    if(start){
    cTimer.setInitialDelay(getDelayTime());
    cTimer.start();
    }
    else cTimer.stop(); 
    }
    }

    public boolean setYear(int yearValue) {
    boolean retval=false;
    // Only four-digit years are shown; others revert to the construction year and return false.
    if(yearValue>=1000 && yearValue <=9999){ 
        yearText.setText(Integer.toString(yearValue));
    retval    = true;
    }
    else yearText.setText(Integer.toString(year));
    return retval;
    }

    public void valueChanged(ListSelectionEvent le){
    }
}
