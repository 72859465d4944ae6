package testsupport;

import java.io.File;
import java.nio.file.Path;

import org.junit.Assume;

/**
 * A virtual X display for the Swing tests (Debian's Xvfb, which .ci/run installs): the first free display from
 * 90 on, with its server's output in the file given (or dropped); close stops it.
 */
public final class VirtualDisplay implements AutoCloseable {

	/** The DISPLAY value of this display, ":N". */
	public final String name;

	private final Process xvfb;

	/** Skips the test where Xvfb or the JDK's X11 toolkit (libawt_xawt.so) is missing. */
	public static void assumeAvailable() {
		Assume.assumeTrue("Xvfb is not installed", new File("/usr/bin/Xvfb").canExecute());
		Assume.assumeTrue("no X11 toolkit in this JDK", new File(System.getProperty("java.home"), "lib/libawt_xawt.so").exists());
	}

	public VirtualDisplay(Path log) throws Exception {
		int display = 90;
		while (new File("/tmp/.X11-unix/X" + display).exists() || new File("/tmp/.X" + display + "-lock").exists()) {
			display++;
		}
		name = ":" + display;
		xvfb = new ProcessBuilder("/usr/bin/Xvfb", name, "-nolisten", "tcp").redirectErrorStream(true)
				.redirectOutput(log == null ? ProcessBuilder.Redirect.DISCARD : ProcessBuilder.Redirect.to(log.toFile())).start();
		for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + display).exists(); i++) {
			Thread.sleep(100);
		}
	}

	@Override
	public void close() throws InterruptedException {
		xvfb.destroy();
		xvfb.waitFor();
	}
}
