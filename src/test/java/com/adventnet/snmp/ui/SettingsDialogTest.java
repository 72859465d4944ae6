/*
 * The JUnit test runs main() in a child JVM on a virtual display, with output to a temporary file
 * that is deleted afterwards. main() builds a SettingsDialog whose change support records any
 * event, selects version 3, enters a user name, empties the port and clicks Add User. It then
 * polls: a showing window counts as the error message and exits 0, while a listener event or a 10
 * s timeout prints the reason and exits 1.
 */
package com.adventnet.snmp.ui;

import static org.junit.Assert.assertEquals;

import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import java.awt.Component;
import java.awt.Window;
import java.beans.VetoableChangeSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.Test;
import testsupport.VirtualDisplay;

/** The SNMP settings dialog on a virtual X display (Debian's Xvfb; skipped without it). */
public class SettingsDialogTest {

	@Test
	public void addUserWithAnEmptyPortShowsTheErrorAndSendsNoSettings() throws Exception {
		VirtualDisplay.assumeAvailable();
		Path out = Files.createTempFile("settingsdialog", ".txt");
		try (VirtualDisplay display = new VirtualDisplay(null)) {
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					SettingsDialogTest.class.getName()).redirectErrorStream(true).redirectOutput(out.toFile());
			pb.environment().put("DISPLAY", display.name);
			int exit = pb.start().waitFor();
			assertEquals(Files.readString(out), 0, exit);
		} finally {
			Files.delete(out);
		}
	}

	/** Child JVM: version 3, a user name and an empty port, then Add User; exits 0 when an error shows and no listener was told. */
	public static void main(String[] args) throws Exception {
		AtomicBoolean told = new AtomicBoolean();
		// The source is a plain Object; only the listener that sets told matters.
		VetoableChangeSupport prop = new VetoableChangeSupport(new Object());
		prop.addVetoableChangeListener(e -> told.set(true));
		SettingsDialog[] dialog = new SettingsDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new SettingsDialog(prop, "Settings", false, new SnmpEngineTable(), new USMUserTable());
			dialog[0].versionChoice.setSelectedItem("Snmp_Version3");
			dialog[0].userNameTxt.setText("verifyUser");
			dialog[0].portTxt.setText("");
		});
		// Every component of v3Panel is cast to JButton before its text is compared with "Add
		// User".
		Component add = Arrays.stream(dialog[0].v3Panel.getComponents()).filter(c -> "Add User".equals(((JButton) c).getText())).findFirst().get();
		// The click is queued rather than awaited, so this thread can watch for the error window.
		SwingUtilities.invokeLater(((JButton) add)::doClick);
		// Up to 100 polls of 100 ms, stopping early once the listener has fired.
		for (int i = 0; i < 100 && !told.get(); i++) {
			// main() never calls setVisible on the dialog, so any showing window is taken as the
			// error message.
			if (Arrays.stream(Window.getWindows()).anyMatch(Window::isShowing)) {
				System.exit(0);
			}
			Thread.sleep(100);
		}
		// The message tells the two failures apart: settings sent with the empty port, or no error
		// shown at all.
		System.out.println(told.get() ? "the settings were sent with port " + dialog[0].getPortTxt() : "no error shown");
		System.exit(1);
	}
}
