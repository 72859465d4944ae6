// Stand-in for the module framework's module descriptors: the one settings file conf/startup.conf (on the
// class path, or under server.home where one is there) lists what the start sets up, one entry a line:
//   property <name> <value>          a system property (a -D value given on the command line wins)
//   server <class>                   the server class the start runs (com.zoho.mickey.startup.MEServer or a subclass)
//   bean <name> <class>              what BeanUtil.lookup(name) hands out
//   service <name> <class>           a com.adventnet.mfw.service.Service, started in the listed order
//   processor <name> <class>         a module start-up processor (ModuleStartStopProcessor)
//   servlet <url-pattern> <class>    a servlet of the web server
//   filter <url-pattern> <class>     a filter of the web server
//   api <path> <class>               a REST API handler, for requests under /api/json<path> (also /api/xml, /client/api, /tpi/api)
//   task <name> <seconds> <class>    a Runnable, TimerTask or taskengine Task run every <seconds>
//   listener <topic> <class>         a MessageListener subscribed to the Messenger topic
// '#' starts a comment.
package com.adventnet.mfw;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartupSettings {
	public static final String FILE = "conf/startup.conf";
	private static List<String[]> entries;

	private StartupSettings() {
	}

	/** The entries of a kind, each as its words after the kind. */
	public static synchronized List<String[]> get(String kind) {
		if (entries == null) {
			entries = read();
		}
		List<String[]> result = new ArrayList<>();
		for (String[] e : entries) {
			if (e[0].equals(kind)) {
				result.add(Arrays.copyOfRange(e, 1, e.length));
			}
		}
		return result;
	}

	/** The value of the first entry of that kind and name (the word after the name), or null. */
	public static String value(String kind, String name) {
		for (String[] e : get(kind)) {
			if (e.length > 1 && e[0].equals(name)) {
				return e[1];
			}
		}
		return null;
	}

	private static List<String[]> read() {
		List<String[]> list = new ArrayList<>();
		File file = new File(System.getProperty("server.home", "."), FILE);
		try (InputStream in = file.isFile() ? new FileInputStream(file) : StartupSettings.class.getClassLoader().getResourceAsStream(FILE)) {
			if (in == null) {
				throw new IllegalStateException(FILE + " is missing");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				int hash = line.indexOf('#');
				line = (hash >= 0 ? line.substring(0, hash) : line).trim();
				if (!line.isEmpty()) {
					list.add(line.split("\\s+"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + FILE, e);
		}
		return list;
	}
}
