package com.adventnet.beans.text;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 *  A text field which only accepts long values and defines functions which check
 *  for the boundaries of the input values.
 */


public class NumericTextField extends JTextField implements FocusListener {

    /**
     * The default maximum is a tenth of Long.MAX_VALUE, which leaves room for one more typed digit
     * before parseLong would overflow.
     */
    private long maxValue = Long.MAX_VALUE / 10;
    private long minValue = 0;
    private String previousValue = "0";
    /**
     * Set while a range check runs so that the setText calls inside it cannot start a second check
     * on the same field.
     */
    private boolean flag = false; 	//Unnecessary action is ignored by this flag.

    /**
     * Constructor for the NumericTextField object. The value is taken as string
     * and checked whether it is in boundary or not.
     */
    public NumericTextField() {
      super();
      this.setText(String.valueOf(minValue));
      this.addFocusListener(this);
    }

    /**
     *  This method clamps the value to the range; an empty value is reset to the
     *  minimum value and an unparsable one makes the check fail
     *
     *@return    boolean
     */
    private boolean checkForRange() {
      long val;

      try {

		  String num = getText().trim();

		  // An empty field is written as the minimum, but val stays 0, so a minimum above zero is
		  // still written again by the lower-bound check.
		  if ((num == null) || (num.equals(""))) {
			val = 0;
			this.setText(String.valueOf(minValue));
		  }
		  else {
			val = Long.parseLong(num);

		  }


		  if (val > maxValue) {
			this.setText(String.valueOf(maxValue));
		  }
		  if (val < minValue) {
			this.setText(String.valueOf(minValue));
		  }

		  return true;
        }
        catch (NumberFormatException e) {
			// Unlike the decimal field, unparsable text is kept and no action event is fired.
			return false;
        }

    }


  protected Document createDefaultModel()
  {
    return new NumericDocument(this);
  }

    /** This function will be	 =>  triggered once check for range is true. ie where it is not null
		string and also not crossing the range. Then forward it with ancestor object
	 */
    public void fireActionPerformed() {
    //Unnecessary action is ignored by this condition.

        if ( ! this.flag) {
			this.flag=true;

			if (checkForRange()) {
	  			super.fireActionPerformed();
			}

			this.flag=false;
        }
    }

    /**
     *  This function remembers the text held when the field gains focus.
     *
     *@param  fe  the focus event
     */
    public void focusGained(FocusEvent fe) {
	    this.previousValue = this.getText().trim();
    }

    /**
     *  This function will corrects the lacking value when focus lost. eg. if the input is higher
     *  than max,this function will make change to max.
     *
     *@param  fe  the focus event
     */
    public void focusLost(FocusEvent fe) {

        if ( ! this.flag) {
            this.flag=true;
            checkForRange();
            this.flag=false;
        }
    }

    public long getMaxValue(){
        return maxValue;
    }
    public long getMinValue(){
        return minValue;
    }
    public void setMaxValue( long max){
			maxValue = max;
    }

    public void setMinValue( long min){
			minValue = min;
    }

     public void setText( String val)
     {
		if( val != null ) val = val.trim();
		if( val == null || val.equals("") )
	    {
		    super.setText( String.valueOf( minValue ) );
		    return ;
	    }
		long longVal = -1;
		try
		{
			// When parsing fails the text becomes the minimum value.
			longVal = Long.parseLong( val );
        }
        catch (Exception e)
        {
        	super.setText(String.valueOf(minValue));
            super.requestFocus();
            return;
		}
		if( longVal > maxValue )
		{
			val = String.valueOf(maxValue);
		}
		else if( longVal < minValue )
		{
			val = String.valueOf( minValue );
		}

		super.setText(val);
    }


static  class NumericDocument extends PlainDocument
{
    private final NumericTextField this$0;


    /*
     *  Constructor for the NumericDocument object
     *
     *@param  this_with_which_create  The text field this document belongs to
     */
    NumericDocument( NumericTextField this_with_which_create)
    {
      super();
      this$0 = this_with_which_create;
    }


    /**
     *  This method is called when some text is to be inserted. Only insert the value if it leads
     *  to a valid long or a lone minus sign
     *
     *@param  offs                 The position at which the text is to be insterted
     *@param  str                  The string which is to be insterted
     *@param  a                    The attributes of the inserted text
     *@exception  BadLocationException  If the position is not valid
     */
    public void insertString(int offs, String str, AttributeSet a)
	throws BadLocationException
    {

		long val = -1;
		// The text is built from the trimmed field, so an offset can go past it when the field has
		// leading spaces.
		StringBuffer sb= new StringBuffer( this$0.getText().trim());
		sb.insert( offs, str);
		String s = sb.toString();

		if ((s != null) && !(s.equals("")))
		{
			try
			{
				// A lone "-" is allowed so a negative number can be typed; checkForRange later
				// rejects it if it is left as is.
				if(!s.equals("-"))
					Long.parseLong(s);
				super.insertString(offs, new String(str), a);
			}
			catch(NumberFormatException nfe)
			{
				// A rejected insert leaves the document unchanged.
				this$0.flag=false;
				return;
			}

		}
	    else
	    {
			super.remove(0,this.getLength());
			super.insertString(0, "", null);
	    }
    }
}

}
