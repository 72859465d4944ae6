// Stand-in for the module framework's launcher (com.adventnet.mfw.Starter): main loads the system
// properties of conf/startup.conf, makes the logs folder of server.home, runs the server class it names (MEServer or a subclass) and,
// from before that start on (a start held by a start-up check too), waits on the shutdown port (127.0.0.1, shutdown.port)
// for the line "shutdown", on which it stops the server and exits. "Starter stop" sends that line to a running program.
package com.adventnet.mfw;

import com.zoho.mickey.startup.MEServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Starter {
	private static final Logger LOGGER = Logger.getLogger(Starter.class.getName());
	private static final String SHUTDOWN_COMMAND = "shutdown";

	private Starter() {
	}

	/**
	 * Sets each "property" of conf/startup.conf that the command line did not set; server.home becomes
	 * an absolute path (the working directory by default) and server.dir defaults to it.
	 */
	public static void loadSystemProperties() {
		if (System.getProperty("server.home") == null) {
			System.setProperty("server.home", new File(".").getAbsoluteFile().getParent());
		}
		for (String[] p : StartupSettings.get("property")) {
			if (System.getProperty(p[0]) == null) {
				System.setProperty(p[0], p.length > 1 ? p[1] : "");
			}
		}
		System.setProperty("server.home", new File(System.getProperty("server.home")).getAbsolutePath());
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", System.getProperty("server.home"));
		}
	}

	private static int shutdownPort() {
		if (System.getProperty("shutdown.port") == null) {
			loadSystemProperties();
		}
		return Integer.parseInt(System.getProperty("shutdown.port", "18005"));
	}

	/** True when the shutdown port is free, i.e. no server of this installation is running. */
	public static boolean checkShutdownListenerPort() {
		try (ServerSocket s = new ServerSocket(shutdownPort(), 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void main(String[] args) throws Exception {
		loadSystemProperties();
		if (args.length > 0 && "stop".equals(args[0])) {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), shutdownPort());
					Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII)) {
				w.write(SHUTDOWN_COMMAND + "\n");
			} catch (IOException e) {
				ConsoleOut.println("No server is listening on shutdown port " + shutdownPort());
				System.exit(1);
			}
			return;
		}
		ServerSocket shutdownSocket;
		try {
			shutdownSocket = new ServerSocket(shutdownPort(), 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			ConsoleOut.println("Shutdown port " + shutdownPort() + " is in use: the server is running already");
			System.exit(1);
			return;
		}
		new File(System.getProperty("server.home"), "logs").mkdirs();
		List<String[]> server = StartupSettings.get("server");
		MEServer meServer = (MEServer) Class.forName(server.isEmpty() ? MEServer.class.getName() : server.get(0)[0])
				.getDeclaredConstructor().newInstance();
		// the shutdown line is obeyed from the start on, also while a start-up check holds the start
		Thread listener = new Thread(() -> {
			if (!awaitShutdownLine(shutdownSocket)) {
				return;
			}
			meServer.shutDown(true);
			ConsoleOut.println("Server stopped");
			System.exit(0);
		}, "ShutdownListener");
		listener.start();
		try {
			meServer.startServer(new Properties());
		} catch (Throwable t) {
			LOGGER.log(Level.SEVERE, "Server start failed", t);
			meServer.shutDown(false);
			shutdownSocket.close();
			System.exit(1);
			return;
		}
		ConsoleOut.println("Server started: http://" + System.getProperty("webserver.address", "127.0.0.1") + ":"
				+ System.getProperty("webserver.port") + "/ ; stop it with the line \"" + SHUTDOWN_COMMAND + "\" on port " + shutdownPort());
	}

	/** True on the line "shutdown"; false when the port was closed (a failed start). */
	private static boolean awaitShutdownLine(ServerSocket shutdownSocket) {
		try (ServerSocket listener = shutdownSocket) {
			while (true) {
				try (Socket s = listener.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine();
					if (SHUTDOWN_COMMAND.equals(line == null ? null : line.trim())) {
						return true;
					}
				}
			}
		} catch (IOException e) {
			return false;
		}
	}
}
