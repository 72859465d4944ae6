/*
 * Runs a minimal loopback SMTP listener on a background thread and registers it as mail server 1
 * in NmsUtil.mailServerDetailsHash, so mail sent by the code under test ends up in the mails
 * queue. The constructor must run before any mail is sent. close removes the registration and
 * closes the socket, which ends the serving loop.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A local SMTP stand-in for the tests: the server's mail settings point at it (127.0.0.1), every command is
 * accepted, and each mail (envelope and data) is kept in {@link #mails}.
 */
public class LocalSmtp implements AutoCloseable {

	/**
	 * The serving thread fills this queue and tests drain it with a timed poll. One string is
	 * added for each connection that ends without an exception, whether it ends with QUIT or at
	 * end of stream.
	 */
	public final LinkedBlockingQueue<String> mails = new LinkedBlockingQueue<>();
	private final ServerSocket smtp;

	public LocalSmtp() throws Exception {
		// Port 0 lets the system pick a free port, which the constructor then writes into the mail
		// settings.
		smtp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "smtp-stand-in");
		// The thread is a daemon, so a JVM whose tests never call close can still exit.
		t.setDaemon(true);
		t.start();
		Properties mail = new Properties();
		mail.setProperty("mailservername", "127.0.0.1");
		mail.setProperty("mailserverport", String.valueOf(smtp.getLocalPort()));
		mail.setProperty("fromemailid", "ncm@localhost");
		mail.setProperty("emailid", "admin@localhost");
		NmsUtil.mailServerDetailsHash.put(Integer.valueOf(1), mail);
	}

	@Override
	public void close() throws Exception {
		NmsUtil.mailServerDetailsHash.remove(Integer.valueOf(1));
		smtp.close();
	}

	private void serve() {
		// Each pass handles one connection. Closing the socket makes accept throw; the exception
		// is swallowed and the isClosed check then ends the loop.
		while (!smtp.isClosed()) {
			try (Socket s = smtp.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
				StringBuilder mail = new StringBuilder();
				out.print("220 localhost\r\n");
				out.flush();
				String line;
				boolean data = false;
				// Lines outside DATA, such as MAIL FROM and RCPT TO, are recorded and answered
				// with 250. Inside DATA, every line up to the lone dot is recorded as body.
				while ((line = in.readLine()) != null) {
					if (data) {
						if (line.equals(".")) {
							data = false;
							out.print("250 ok\r\n");
						} else {
							mail.append(line).append('\n');
						}
					} else if (line.toUpperCase().startsWith("DATA")) {
						data = true;
						out.print("354 go on\r\n");
					} else if (line.toUpperCase().startsWith("QUIT")) {
						out.print("221 bye\r\n");
						out.flush();
						break;
					} else {
						mail.append(line).append('\n');
						out.print("250 ok\r\n");
					}
					out.flush();
				}
				// Envelope and body go into one string, so tests can search it for both the RCPT
				// TO lines and the Subject header.
				mails.add(mail.toString());
			} catch (Exception e) {
				// closed at the end of the test
			}
		}
	}
}
