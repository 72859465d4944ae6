package com.adventnet.beans.text;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field for a decimal value that is clamped to [minValue, maxValue] on Enter and when focus
 * is lost.
 */
public class DecimalTextField extends JTextField implements FocusListener
{
    private double maxValue = Double.MAX_VALUE;
    private double minValue = 0;
    private String previousValue = "0";
    /**
     * Set while a range check runs so that the setText calls inside it cannot start a second check
     * on the same field.
     */
    private boolean flag = false; //Unnecessary action is ignored by this flag.

    /**
     * Constructor for the DecimalTextField object. The decimal value is taken as string
     * and checked whether it is in boundary or not.
     */
    public DecimalTextField()
    {
        super();
        // Goes through the overridden setText, so "0.0" is clamped against the default range of 0
        // to Double.MAX_VALUE.
        this.setText("0.0");
        this.addFocusListener(this);
    }

    /**
     * This method clamps the value to the range; an empty or unparsable value
     * is reset to the minimum value
     *
     * @return    boolean
     */
    private boolean checkForRange()
    {
        double val=0.0;

        try
        {

            String dec = getText().trim();

            // An empty field is written as the minimum, but val stays 0.0, so a minimum above zero
            // is still written again by the lower-bound check.
            if ( (dec == null) || (dec.equals("")) )
            {
                val=0.0;
                this.setText(String.valueOf(minValue));
            }
            else
            {
                val = Double.valueOf(dec );

            }


            // Both bounds are tested on their own, so if minValue is greater than maxValue the
            // minimum is the text that remains.
            if ( val > maxValue )
            {
                this.setText(String.valueOf(maxValue));
            }
            if ( val < minValue || Double.isNaN(val) )
            {
                this.setText(String.valueOf(minValue));
            }

            return true;
        }
        catch (NumberFormatException e)
        {
            // Unparsable text such as "1.2.3" is replaced by the minimum, and the method still
            // returns true, so an action event is fired anyway.
            this.setText(String.valueOf(minValue));
            return true;
        }

    }


  protected Document createDefaultModel()
  {
    // Every edit passes through DecimalDocument.insertString, which only refuses text that would
    // leave the field empty.
    return new DecimalDocument(this);
  }

    /** This function will be => triggered once check for range is true.
     ie where it is not nullstring and also not crossing the range.
     Then forward it with ancestor object
*/
    public void fireActionPerformed()
    {
        //Unnecessary action is ignored by this condition.

        if ( ! this.flag)
        {
            this.flag=true;

            // checkForRange always returns true here, so listeners receive the action even when
            // the text had to be corrected.
            if (checkForRange())
            {
                super.fireActionPerformed();
            }
            this.flag=false;
        }
    }

    /**
     * This function remembers the text held when the field gains focus.
     *
     * @param fe  the focus event
     */
    public void focusGained(FocusEvent fe)
    {
        this.previousValue = this.getText().trim();
    }

    /**
     * This function will corrects the lacking value when focus lost.
     * eg. if the input is higher than max,this function will make change to max.
     *
     * @param fe  the focus event
     */
    public void focusLost(FocusEvent fe)
    {

        if ( ! this.flag)
        {
            this.flag=true;
            checkForRange();
            this.flag=false;
        }
    }

    public double getMaxValue(){
        return maxValue;
    }

    public double getMinValue(){
        return minValue;
    }

    public void setMaxValue( double max){
        maxValue = max;
    }

    public void setMinValue( double min){
        minValue = min;
    }

    public void setText( String val)
    {
        double DecVal = -1;
        // A null argument is treated like an empty one and resets the field to the minimum.
        if ( val != null ) val= val.trim();
        if ( val == null || val.equals(""))
        {
            super.setText( String.valueOf(minValue));
            return ;
        }

        try
        {
            // Double.valueOf also accepts forms such as "NaN", "Infinity" and "1e3". NaN fails
            // both comparisons, so it is reset to the minimum below.
            DecVal =Double.valueOf(val);

        }
        catch (Exception e)
        {

            // When parsing fails the value and the text are both reset to the minimum before the
            // range checks run.
            super.setText(String.valueOf(minValue));
            super.requestFocus();
            DecVal = minValue;
            val = String.valueOf(minValue);
        }
        if ( DecVal > maxValue )
        {
            val = String.valueOf(maxValue);
        }
        else if ( DecVal < minValue || Double.isNaN(DecVal) )
        {
            val = String.valueOf(minValue);
        }

        super.setText(val);
    }


  static class DecimalDocument extends PlainDocument
  {
    private final DecimalTextField this$0;


    /*
     *  Constructor for the DecimalDocument object
     *
     *@param  this_with_which_create  The text field this document belongs to
     */
    DecimalDocument(DecimalTextField this_with_which_create)
    {
      this$0 = this_with_which_create;
    }


    /**
     *  This method is called when some text is to be inserted. If the resulting
     *  text is empty the document is cleared, otherwise the text is inserted.
     *
     *@param  offs                 The position at which the text is to be insterted
     *@param  str                  The string which is to be insterted
     *@param  a                    The attributes of the inserted text
     *@exception  BadLocationException  If the position is not valid
     */
    public void insertString(int offs, String str, AttributeSet a)
        throws BadLocationException
    {

        double val=-1;
        // The new text is built from the field text as it stands, so the offset given by the
        // document always points inside it.
        StringBuffer sb = new StringBuffer( this$0.getText());
        sb.insert( offs, str);
        String s = sb.toString();

        if ((s != null) && !(s.equals("")))
        {
            try
            {
                // Nothing in this block parses the text, so the catch never runs and any non-empty
                // insert is accepted.
                super.insertString(offs, new String(str), a);
            }
            catch(NumberFormatException nfe)
            {
                this$0.flag=false;
                return;
            }

        }
        else
        {
            // Reached only when both the current text and the inserted string are empty.
            super.remove(0,this.getLength());
            super.insertString(0, "", null);
        }
    }
  }

}
