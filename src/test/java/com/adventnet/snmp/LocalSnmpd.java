package com.adventnet.snmp;

import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Debian's snmpd on 127.0.0.1 at a free high port, configured from src/test/resources/snmp
 * (communities public/private, v3 users, two bridge FDB rows). Tests are skipped without snmpd.
 */
public final class LocalSnmpd {

	public final int port;
	public final Path dir;
	private final Process process;

	private LocalSnmpd(int port, Path dir, Process process) {
		this.port = port;
		this.dir = dir;
		this.process = process;
	}

	public static LocalSnmpd start() throws Exception {
		return start(new String[0]);
	}

	/** As start(), the agent's configuration with the extra lines (more overrides, communities) at its end. */
	public static LocalSnmpd start(String... extraLines) throws Exception {
		File bin = new File("/usr/sbin/snmpd");
		assumeTrue("snmpd is not installed", bin.canExecute());
		int port;
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		Path dir = Files.createTempDirectory("snmpd");
		Path conf = dir.resolve("snmpd.conf");
		try (InputStream in = LocalSnmpd.class.getResourceAsStream("/snmp/snmpd.conf")) {
			Files.copy(in, conf, StandardCopyOption.REPLACE_EXISTING);
		}
		Files.writeString(conf, "agentAddress udp:127.0.0.1:" + port + "\n" + Files.readString(conf) + String.join("\n", extraLines) + "\n");
		ProcessBuilder pb = new ProcessBuilder(bin.getPath(), "-f", "-Lf", dir.resolve("log").toString(), "-C", "-c", conf.toString());
		pb.environment().put("SNMP_PERSISTENT_DIR", dir.resolve("persist").toString());
		pb.environment().put("MIBS", "");
		pb.environment().put("MIBDIRS", dir.resolve("nomibs").toString());
		pb.redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile());
		Process p = pb.start();
		Thread.sleep(1500);
		assumeTrue("snmpd did not start", p.isAlive());
		return new LocalSnmpd(port, dir, p);
	}

	/** Copies the test MIB files into dir/mibs. */
	public Path mibs() throws Exception {
		Path m = dir.resolve("mibs");
		Files.createDirectories(m);
		for (String f : new String[] {"BRIDGE-MIB", "RFC1213-MIB"}) {
			try (InputStream in = LocalSnmpd.class.getResourceAsStream("/snmp/mibs/" + f)) {
				Files.copy(in, m.resolve(f), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return m;
	}

	/** A server.dir inside the agent's directory whose protocol/mibs holds the test MIB files. */
	public Path serverDir() throws Exception {
		Path server = dir.resolve("server");
		Files.createDirectories(server.resolve("protocol"));
		Files.move(mibs(), server.resolve("protocol").resolve("mibs"));
		return server;
	}

	/** Stops snmpd and removes its directory. */
	public void stop() {
		process.destroy();
		try {
			process.waitFor();
			try (Stream<Path> all = Files.walk(dir)) {
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		} catch (Exception e) {
			// the directory stays behind in the temp folder
		}
	}
}
