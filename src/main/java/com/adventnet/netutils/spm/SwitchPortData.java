package com.adventnet.netutils.spm;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the switch-port view: its values by view column index (a column may hold a
 * collection, e.g. the MAC addresses learned on the port).
 */
public class SwitchPortData
{
	private final List values = new ArrayList();

	public SwitchPortData(List values)
	{
		if (values != null)
		{
			this.values.addAll(values);
		}
	}

	public Object getValueAt(int column)
	{
		return column >= 0 && column < values.size() ? values.get(column) : null;
	}
}
