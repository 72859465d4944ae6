/*
 * Limits typing to digits, at most as many as the maximum has; the minimum and maximum are only
 * stored and returned by the getters.
 */
package com.adventnet.beans.utilbeans;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** A text field that takes only digits, at most as many as its largest value has. */
public class WholeNumberField extends JTextField
{
	private final int min;
	private final int max;

	public WholeNumberField(int min, int max)
	{
		this.min = min;
		this.max = max;
		final int digits = String.valueOf(max).length();
		setColumns(digits);
		setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
			{
				if (str == null) return;
				for (int i = 0; i < str.length(); i++) if (!Character.isDigit(str.charAt(i))) return;
				// Counts the characters already there plus those inserted, so with max 255 a field
				// holding "12" takes "3" but rejects "34"; a rejected insert is dropped whole, not
				// cut.
				if (getLength() + str.length() > digits) return;
				super.insertString(offs, str, a);
			}
		});
	}

	public int getMinimum()
	{
		return min;
	}

	public int getMaximum()
	{
		return max;
	}
}
