package com.adventnet.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.Test;

import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;

public class CLISessionTest {

	/** A telnet device on 127.0.0.1: login, password "secret", prompt "router#", a paged "show version". */
	private static ServerSocket device() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				OutputStream out = s.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				out.write(new byte[] {(byte) 255, (byte) 251, 1});
				out.write("login: ".getBytes());
				String user = in.readLine().replaceAll("[^a-z]", "");
				out.write("Password: ".getBytes());
				String pass = in.readLine().trim();
				if (!pass.equals("secret") || !user.equals("admin")) {
					out.write("\r\nLogin incorrect\r\nlogin: ".getBytes());
					out.flush();
					Thread.sleep(3000);
					return;
				}
				out.write("\r\nWelcome admin\r\nrouter# ".getBytes());
				for (String cmd; (cmd = in.readLine()) != null;) {
					out.write((cmd.trim() + "\r\n").getBytes());
					if (cmd.trim().equals("show version")) {
						out.write("Version 1.0\r\nline2\r\n --More-- ".getBytes());
						out.flush();
						while (in.read() != ' ') { }
						out.write("\rline3\r\nrouter# ".getBytes());
					} else {
						out.write("router# ".getBytes());
					}
					out.flush();
				}
			} catch (Exception e) {
				// device gone
			}
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	private static TelnetProtocolOptionsImpl options(int port, String password) {
		TelnetProtocolOptionsImpl o = new TelnetProtocolOptionsImpl();
		o.setRemoteHost("127.0.0.1");
		o.setRemotePort(port);
		o.setLoginPrompt("login:");
		o.setLoginName("admin");
		o.setPasswdPrompt("Password:");
		o.setPassword(password);
		o.setPrompt("router#");
		o.setLoginTimeout(3000);
		return o;
	}

	@Test
	public void logsInAndReadsPagedOutputUpToThePrompt() throws Exception {
		try (ServerSocket server = device()) {
			CLISession s = new CLISession(options(server.getLocalPort(), "secret"), true);
			Properties pager = new Properties();
			pager.setProperty("--More--", " ");
			s.setCLIPromptAction(pager);
			s.open();
			assertTrue(s.getInitialMessage(), s.getInitialMessage().contains("Welcome admin"));
			CLIMessage r = s.syncSend(new CLIMessage("show version"));
			assertFalse(r.getPartialResponse());
			assertEquals("Version 1.0\nline2\nline3\n", r.getData());
			s.close();
		}
	}

	@Test
	public void wrongPasswordIsALoginFailure() throws Exception {
		try (ServerSocket server = device()) {
			try {
				new CLISession(options(server.getLocalPort(), "guess")).open();
				fail("login must fail");
			} catch (LoginException expected) {
				assertTrue(expected.getMessage().contains("Login incorrect"));
			}
		}
	}
}
