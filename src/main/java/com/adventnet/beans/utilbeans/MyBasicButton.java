package com.adventnet.beans.utilbeans;

import javax.swing.plaf.basic.BasicArrowButton;

/** A small arrow button (SwingConstants.NORTH, SOUTH, ...) of the spinner beans. */
public class MyBasicButton extends BasicArrowButton
{
	public MyBasicButton(int direction)
	{
		super(direction);
		setFocusable(false);
	}
}
