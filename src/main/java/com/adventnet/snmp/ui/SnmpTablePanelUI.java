/*
 * Lays out a host field above a scrolling JTable bound to an SnmpTablePanelModel, and routes popup
 * commands, the host field and a one-minute Swing timer through actionPerformed. Entering a host
 * and each timer tick both write the host field into the model and set the model's own column list
 * on it again. The timer runs only between startPoll and stopPoll or Exit All. Host and poll
 * events do nothing until setModel has been called.
 */
package com.adventnet.snmp.ui;

import com.adventnet.utils.LogManager;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.TableColumnModel;

/**
 * The view of an SnmpTablePanel: the agent's host and the rows of the table, with copy and
 * select from a popup menu and a poll that reads the table again every interval.
 */
class SnmpTablePanelUI extends JPanel implements ActionListener
{
	/** The table of the panel; its header follows the model's column names. */
	static class Table extends JTable
	{
		void setColumnHeader(SnmpTablePanelModel model)
		{
			// The loop stops at the smaller of the view's and the model's column counts, so a
			// header with more columns than the model leaves the extra titles unchanged.
			TableColumnModel cm = getColumnModel();
			for (int i = 0; i < cm.getColumnCount() && i < model.getColumnCount(); i++)
				cm.getColumn(i).setHeaderValue(model.getColumnName(i));
			getTableHeader().repaint();
		}
	}

	Applet applet;
	final Table table = new Table();
	final JTextField hostBox = new JTextField(20);
	private final JScrollPane scroll;
	private SnmpTablePanelModel model;
	private boolean customPanel;
	private boolean menuStatus = true;
	private final Timer poll;

	SnmpTablePanelUI(Applet applet)
	{
		super(new BorderLayout());
		this.applet = applet;
		JPanel top = new JPanel();
		top.add(new JLabel("Host"));
		hostBox.setActionCommand("Host");
		hostBox.addActionListener(this);
		top.add(hostBox);
		add(top, BorderLayout.NORTH);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.addMouseListener(new MouseTable(this));
		table.addMouseMotionListener(new MouseMotionTable(this));
		scroll = new JScrollPane(table);
		add(scroll, BorderLayout.CENTER);
		// The interval is in milliseconds, 60000 being one minute; the timer sends its ticks to
		// actionPerformed under the command "Poll".
		poll = new Timer(60000, this);
		poll.setActionCommand("Poll");
	}

	static void log(String message)
	{
		if (LogManager.getLogClients() != null) LogManager.logErrorMessage(message);
		else System.err.println(message);
	}

	void setModel(SnmpTablePanelModel model)
	{
		this.model = model;
		table.setModel(model);
		// The host box is only overwritten when the model already has a host, so text typed before
		// the model was set survives a model without one.
		if (model.getTargetHost() != null) hostBox.setText(model.getTargetHost());
	}

	/** Reads the table again every minute. */
	void startPoll()
	{
		poll.start();
	}

	void stopPoll()
	{
		poll.stop();
	}

	boolean isCustomPanel()
	{
		return customPanel;
	}

	/** Whether the settings panel of the bean is shown instead of the plain host field. */
	void setCustomPanel(boolean custom)
	{
		customPanel = custom;
		// A custom settings panel makes the host box read-only, so the host is not edited in two
		// places.
		hostBox.setEditable(!custom);
	}

	boolean getMenuStatus()
	{
		return menuStatus;
	}

	void setMenuStatus(boolean status)
	{
		menuStatus = status;
	}

	void setTableViewRowCount(int rows)
	{
		// The viewport height becomes rows times the row height, for example 10 rows of 16 pixels
		// give 160, while the width is kept; zero or negative counts leave the size as it was.
		if (rows > 0) table.setPreferredScrollableViewportSize(new java.awt.Dimension(table.getPreferredScrollableViewportSize().width, rows * table.getRowHeight()));
		revalidate();
	}

	void setTableViewColumnCount(int columns)
	{
		revalidate();
	}

	/** How many columns the view is scrolled to the right. */
	int getscrolledvalue()
	{
		int x = scroll.getViewport().getViewPosition().x;
		// columnAtPoint gives -1 when the left edge of the viewport lies beyond the last column,
		// and that case is reported as 0; scrolled to the start it is also 0.
		return table.columnAtPoint(new java.awt.Point(x, 0)) < 0 ? 0 : table.columnAtPoint(new java.awt.Point(x, 0));
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd == null) return;
		if (cmd.equals("Copy")) {
			StringBuilder sb = new StringBuilder();
			int[] rows = table.getSelectedRows(), cols = table.getSelectedColumns();
			for (int r : rows) {
				// Selected cells are copied as tab-separated columns, one line per selected row,
				// using view indexes as the JTable shows them.
				for (int i = 0; i < cols.length; i++) sb.append(i > 0 ? "\t" : "").append(table.getValueAt(r, cols[i]));
				sb.append('\n');
			}
			// A headless environment has no system clipboard, so the copy is built but not placed
			// anywhere there.
			if (!java.awt.GraphicsEnvironment.isHeadless())
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(sb.toString()), null);
		} else if (cmd.equals("Select All")) {
			table.selectAll();
		} else if (cmd.equals("Clear Selection")) {
			table.clearSelection();
		} else if (cmd.equals("Exit All")) {
			poll.stop();
		} else if ((cmd.equals("Host") || cmd.equals("Poll")) && model != null) {
			model.setTargetHost(hostBox.getText().trim());
			// Setting the model's current column list back on it is how both the host field and
			// each poll tick get the model to take in the new host.
			model.setObjectIDList(model.getObjectIDList());
		}
	}
}
