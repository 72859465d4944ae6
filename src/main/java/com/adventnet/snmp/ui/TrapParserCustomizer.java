package com.adventnet.snmp.ui;

import com.adventnet.utils.SnmpUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The GUI configuration of a trap parser. Save asks for a file name (SaveDialog), which writes
 * the parser there, disables Save and enables Continue.
 */
public class TrapParserCustomizer extends JPanel implements ActionListener
{
	/** the trap parser being configured */
	TrapParserSettings trapParser = new TrapParserSettings();
	JButton saveButton = new JButton(SnmpUtils.getString("Save"));
	JButton continueButton = new JButton(SnmpUtils.getString("Continue"));

	public TrapParserCustomizer()
	{
		continueButton.setEnabled(false);
		saveButton.addActionListener(this);
		add(saveButton);
		add(continueButton);
	}

	/** Save on the customizer opens the dialog that asks where to write the parser. */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == saveButton)
			new SaveDialog(this).setVisible(true);
	}

	/**
	 * A trap parser's settings (name, enable, enterprise, generic, specific, trapOid, severity,
	 * category, source, entity, text) as the event module's trap parsers read them.
	 */
	static class TrapParserSettings
	{
		final Properties settings = new Properties();

		/** Writes the settings to the file; a failure is reported to the user. */
		void fileWrite(String fileName)
		{
			try (OutputStream out = new FileOutputStream(fileName)) {
				settings.store(out, "Trap parser");
			} catch (IOException e) {
				Utils.err("Cannot write the parser file " + fileName + ": " + e.getMessage());
			}
		}
	}
}
