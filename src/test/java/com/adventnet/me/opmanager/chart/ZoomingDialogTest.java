package com.adventnet.me.opmanager.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.Test;
import testsupport.VirtualDisplay;

/**
 * The chart zoom dialog on a virtual X display (Debian's Xvfb; skipped without it): a left click on a zoomable
 * two-series chart opens the detailed view with one chart per series, and its Save button writes the charts as
 * a PNG image in the file chosen.
 */
public class ZoomingDialogTest {

	private Path home;

	@After
	public void cleanUp() throws Exception {
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@Test
	public void zoomAndSave() throws Exception {
		VirtualDisplay.assumeAvailable();
		home = Files.createTempDirectory("zoomdialog");
		Files.createDirectories(home.resolve("html"));
		try (java.io.InputStream in = getClass().getClassLoader().getResourceAsStream("html/OpManagerBeans.properties")) {
			Files.copy(in, home.resolve("html/OpManagerBeans.properties"));
		}
		File png = home.resolve("zoom.png").toFile();
		int exit = child(ZoomingDialogTest.class, home.resolve("zoom").toString());
		assertEquals(Files.readString(home.resolve("out.txt")), 0, exit);

		BufferedImage image = ImageIO.read(png);
		// two series: two 250x200 charts, one under the other
		assertTrue(image.getWidth() >= 250 && image.getHeight() >= 2 * 200 + 5);
		assertTrue(hasColour(image, 0x00cc00));
		assertTrue(hasColour(image, 0x0000ff));
	}

	@Test
	public void withoutItsTextsFileTheDialogShowsTheDefaultTextsAndCloses() throws Exception {
		VirtualDisplay.assumeAvailable();
		home = Files.createTempDirectory("zoomdialog");
		int exit = child(NoTextsFile.class);
		assertEquals(Files.readString(home.resolve("out.txt")), 0, exit);
	}

	/** Child JVM: the first show of a dialog whose server has no html/OpManagerBeans.properties, then its Close button. */
	public static class NoTextsFile {
		public static void main(String[] args) throws Exception {
			try {
				ZoomingDialog dialog = onEdt(ZoomingDialog::new);
				SwingUtilities.invokeAndWait(() -> dialog.setVisible(true));
				SwingUtilities.invokeAndWait(() -> dialog.closeButton.doClick());
				System.exit(dialog.isShowing() || !"Close".equals(dialog.closeButton.getText()) ? 1 : 0);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	/** Runs the main of that class in a child JVM on a new virtual display, with home as server.home and its output in out.txt. */
	private int child(Class<?> main, String... args) throws Exception {
		try (VirtualDisplay display = new VirtualDisplay(home.resolve("xvfb.txt"))) {
			java.util.List<String> cmd = new java.util.ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "-Dserver.home=" + home, main.getName()));
			cmd.addAll(java.util.List.of(args));
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile());
			pb.environment().put("DISPLAY", display.name);
			return pb.start().waitFor();
		}
	}

	/** Child JVM: shows a zoomable chart, clicks it, saves the detailed view to args[0] (".png" added) and closes it. */
	public static void main(String[] args) throws Exception {
		LineXYChart chart = onEdt(() -> {
			TimeSeriesCollection data = new TimeSeriesCollection();
			for (String name : new String[] {"CPU", "Memory"}) {
				TimeSeries s = new TimeSeries(name, Minute.class);
				Minute m = new Minute();
				for (int i = 0; i < 10; i++) {
					s.add(m, 10 + i * (name.length() % 5));
					m = (Minute) m.next();
				}
				data.addSeries(s);
			}
			LineXYChart c = new LineXYChart();
			c.getXYPlot().setDataset(data);
			c.setPlotColors();
			c.setZoomable(true);
			JFrame frame = new JFrame("chart");
			frame.add(c);
			frame.setSize(400, 300);
			frame.setVisible(true);
			return c;
		});
		SwingUtilities.invokeLater(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 100, 100, 1, false, MouseEvent.BUTTON1)));
		ZoomingDialog dialog = await(ZoomingDialog.class);
		SwingUtilities.invokeLater(() -> dialog.saveButton.doClick());
		JFileChooser chooser = await(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(new File(args[0]));
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> dialog.closeButton.doClick());
		System.exit(dialog.isShowing() ? 1 : 0);
	}

	private static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return (T) r[0];
	}

	/** The first showing window that is, or holds, a component of that type. */
	private static <T> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			T found = onEdt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.isShowing()) {
						if (type.isInstance(w)) {
							return type.cast(w);
						}
						java.util.List<java.awt.Component> todo = new java.util.ArrayList<>(java.util.List.of(w.getComponents()));
						while (!todo.isEmpty()) {
							java.awt.Component c = todo.remove(0);
							if (type.isInstance(c)) {
								return type.cast(c);
							}
							if (c instanceof java.awt.Container) {
								todo.addAll(java.util.List.of(((java.awt.Container) c).getComponents()));
							}
						}
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("no " + type.getSimpleName() + " shown");
	}

	private static boolean hasColour(BufferedImage image, int rgb) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if ((image.getRGB(x, y) & 0xffffff) == rgb) {
					return true;
				}
			}
		}
		return false;
	}
}
