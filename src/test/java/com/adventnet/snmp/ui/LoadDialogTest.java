/*
 * The JUnit test copies BRIDGE-MIB into a temporary folder named "my mibs", starts a virtual
 * display and runs this class's main() in a child JVM with that DISPLAY. The child's exit code
 * decides the test, and its output becomes the failure message. main() drives LoadDialog from
 * outside the event thread: it clicks Browse, waits for the file chooser, selects the file, and
 * clicks Load. The find helpers search component trees depth first, and cleanUp removes the
 * temporary tree after each test.
 */
package com.adventnet.snmp.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Vector;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;
import testsupport.VirtualDisplay;

/** On a virtual X display (Debian's Xvfb; skipped without it): a MIB file chosen with Browse in a folder whose name has a space loads. */
public class LoadDialogTest {

	/**
	 * Set only once the test creates the folder, so a skipped test leaves it null and cleanUp does
	 * nothing.
	 */
	private Path home;

	@After
	public void cleanUp() throws Exception {
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				// Files.walk lists each folder before its contents, so reverse order deletes the
				// files before the folders that hold them.
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	public void browsedFileWithASpaceInItsPathLoads() throws Exception {
		VirtualDisplay.assumeAvailable();
		home = Files.createTempDirectory("loaddialog");
		// The space in the folder name is the case under test.
		Path mib = Files.createDirectories(home.resolve("my mibs")).resolve("BRIDGE-MIB");
		try (InputStream in = getClass().getResourceAsStream("/snmp/mibs/BRIDGE-MIB")) {
			Files.copy(in, mib);
		}
		try (VirtualDisplay display = new VirtualDisplay(home.resolve("xvfb.txt"))) {
			// The child runs the same java binary and class path, with its output going to
			// out.txt.
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
					LoadDialogTest.class.getName(), mib.toString()).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile());
			pb.environment().put("DISPLAY", display.name);
			int exit = pb.start().waitFor();
			// The child's output serves as the failure message when its exit code is not 0.
			assertEquals(Files.readString(home.resolve("out.txt")), 0, exit);
		}
	}

	/** Child JVM: Browse, choose args[0], Load; prints the loaded modules and exits 0 when BRIDGE-MIB is among them. */
	public static void main(String[] args) throws Exception {
		MibTree tree = new MibTree();
		// A one-element array lets the event-thread lambda hand the dialog back to this thread.
		LoadDialog[] dialog = new LoadDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new LoadDialog(tree, "Load", new Vector());
			dialog[0].setVisible(true);
		});
		// Browse is clicked without waiting, so this thread is free to look for the chooser while
		// it shows.
		SwingUtilities.invokeLater(() -> button(dialog[0], "Browse").doClick());
		JFileChooser chooser = null;
		// Polls up to 200 times at 100 ms (20 s) for a showing window, other than the dialog, that
		// holds a JFileChooser.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w != dialog[0] && w.isShowing() && find(w, JFileChooser.class) != null) {
					chooser = find(w, JFileChooser.class);
				}
			}
		}
		// An effectively final copy so the lambda below can use the chooser.
		JFileChooser c = chooser;
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(new File(args[0]));
			// approveSelection() acts as if the chooser's approve button were pressed.
			c.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> button(dialog[0], "Load").doClick());
		System.out.println("loaded: " + tree.getMibModules());
		// Exits 0 only when the module list is exactly "BRIDGE-MIB".
		System.exit("BRIDGE-MIB".equals(tree.getMibModules()) ? 0 : 1);
	}

	private static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Returns the first component of the type, with any predicate accepted.
	 */
	private static <T> T find(Container c, Class<T> type) {
		return find(c, type, x -> true);
	}

	/**
	 * Depth-first pre-order search: a matching component is returned before its children are
	 * searched, and null comes back when nothing matches.
	 */
	private static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x) && test.test(type.cast(x))) {
				return type.cast(x);
			}
			T found = x instanceof Container ? find((Container) x, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
