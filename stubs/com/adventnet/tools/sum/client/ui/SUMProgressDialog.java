// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.client.ui.SUMProgressDialog): the
// progress of the update client, shown on the console.
package com.adventnet.tools.sum.client.ui;

public class SUMProgressDialog
{
	private static SUMProgressDialog instance = null;
	private String title = "";

	public static synchronized SUMProgressDialog getInstance()
	{
		if (instance == null)
		{
			instance = new SUMProgressDialog();
		}
		return instance;
	}

	public void setDialogTitle(String t) { title = t; }
	public void updateFileLabel(String label) { System.out.println(title + ": " + label); }
	public void displayDownLoadStatus(String label, int percent, boolean done) { System.out.println(title + " " + label + " " + percent + "%"); }
	public void setCancelEnabled(boolean enabled) { }
	public void setCellSpacing(int spacing) { }
	public void setCellLength(int length) { }
	public void setVisible(boolean visible) { }
	public void close() { }
}
