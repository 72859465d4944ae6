package testsupport;

import com.adventnet.mfw.Starter;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program started as the README does: Starter's main in a JVM of its own with the tests' class path, server.home
 * at the given folder and free web and shutdown ports; its output as it comes, and its stop by the shutdown line.
 */
public final class ServerRun {

	public final Process process;
	public final StringBuilder output = new StringBuilder();
	public final int httpPort;
	public final int shutdownPort;
	private final Thread reader;

	public static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Starts it; classPathFirst (or null) comes before the tests' class path, options are JVM options. */
	public ServerRun(File home, String classPathFirst, String... options) throws Exception {
		httpPort = freePort();
		shutdownPort = freePort();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classPath = (classPathFirst == null ? "" : classPathFirst + File.pathSeparator) + System.getProperty("java.class.path");
		List<String> command = new ArrayList<>(Arrays.asList(java, "-cp", classPath, "-Dserver.home=" + home, "-Dwebserver.port=" + httpPort,
				"-Dshutdown.port=" + shutdownPort));
		command.addAll(Arrays.asList(options));
		command.add(Starter.class.getName());
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					synchronized (output) {
						output.append(line).append('\n');
						output.notifyAll();
					}
				}
			} catch (Exception e) {
				// the process ended
			}
		});
		reader.setDaemon(true);
		reader.start();
	}

	/** The output once it holds the text, or when the program ended (all its output read) or the time is up. */
	public String awaitLine(String text, long millis) throws Exception {
		synchronized (output) {
			long end = System.currentTimeMillis() + millis;
			while (output.indexOf(text) < 0 && (process.isAlive() || reader.isAlive()) && System.currentTimeMillis() < end) {
				output.wait(1000);
			}
			return output.toString();
		}
	}

	public String output() {
		synchronized (output) {
			return output.toString();
		}
	}

	/** Sends the shutdown line as "Starter stop" does; whether the program ended within a minute. */
	public boolean stop() throws Exception {
		System.setProperty("shutdown.port", String.valueOf(shutdownPort));
		try {
			Starter.main(new String[] {"stop"});
		} finally {
			System.clearProperty("shutdown.port");
		}
		return process.waitFor(60, TimeUnit.SECONDS);
	}
}
