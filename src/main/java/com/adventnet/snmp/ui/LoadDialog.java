package com.adventnet.snmp.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Asks for a MIB file (typed or chosen) and loads it into a MibTree. */
class LoadDialog extends JDialog implements ActionListener
{
	private final MibTree tree;
	private final Vector loaded;
	private final JTextField file = new JTextField(30);
	private final JLabel status = new JLabel(" ");

	/** loaded collects the files that were loaded. */
	LoadDialog(MibTree tree, String title, Vector loaded)
	{
		super((Frame) null, title, false);
		this.tree = tree;
		this.loaded = loaded;
		JPanel p = new JPanel();
		p.add(new JLabel("MIB file"));
		p.add(file);
		JButton browse = new JButton("Browse");
		browse.addActionListener(this);
		p.add(browse);
		JButton load = new JButton("Load");
		load.addActionListener(this);
		p.add(load);
		JButton close = new JButton("Close");
		close.addActionListener(this);
		p.add(close);
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		pack();
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Browse")) {
			JFileChooser fc = new JFileChooser();
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) file.setText(fc.getSelectedFile().getPath());
		} else if (cmd.equals("Load")) {
			String f = file.getText().trim();
			if (f.length() == 0) return;
			try {
				// one file, as a file: URL, as loadMibs reads a path with a space as several files
				tree.loadMibs(new File(f).isFile() ? new File(f).toURI().toString() : f);
				loaded.addElement(f);
				status.setText("Loaded " + f);
			} catch (Exception ex) {
				status.setText("Cannot load " + f + ": " + ex.getMessage());
			}
		} else if (cmd.equals("Close")) {
			setVisible(false);
		}
	}
}
