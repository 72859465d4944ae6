package com.adventnet.beans.utilbeans;

import javax.swing.JTextField;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A read-only field that shows one of a list of strings; setValue moves to an index (wrapping
 * round at both ends) and tells the ListSelectionListeners.
 */
public class StringSpinner extends JTextField
{
	private final String[] values;
	private int index;
	private final EventListenerList listeners = new EventListenerList();

	public StringSpinner(int columns, String text, String[] values)
	{
		super(text, columns);
		this.values = values;
		setEditable(false);
		setValue(0);
	}

	public int getValue()
	{
		return index;
	}

	public void setValue(int i)
	{
		int n = values.length;
		int v = ((i % n) + n) % n;
		boolean changed = v != index;
		index = v;
		setText(values[v]);
		if (changed) {
			ListSelectionEvent e = new ListSelectionEvent(this, v, v, false);
			for (ListSelectionListener l : listeners.getListeners(ListSelectionListener.class)) l.valueChanged(e);
		}
	}

	public void addListSelectionListener(ListSelectionListener l)
	{
		listeners.add(ListSelectionListener.class, l);
	}

	public void removeListSelectionListener(ListSelectionListener l)
	{
		listeners.remove(ListSelectionListener.class, l);
	}
}
