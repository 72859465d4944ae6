/*
 * A line-oriented session with a device. open() picks and opens a transport, answers the telnet
 * login prompts and waits for the command prompt, keeping the text before it as the initial
 * message. syncSend() writes a command, reads up to the prompt while answering pager or
 * confirmation texts from the prompt actions, and strips the echo and the prompt. open() sets the
 * streams that send, readUntil and answer share, and close() clears them, so syncSend works only
 * in between.
 */
package com.adventnet.cli;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetTransportImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A command-line session with a device over telnet (or SSH with its transport class): logs in
 * with the options' prompts and answers, then sends commands and reads their output up to the
 * prompt, answering pager and confirmation prompts from the prompt actions.
 */
public class CLISession
{
	/**
	 * Milliseconds with no input after which output counts as finished when no prompt is known, or
	 * is checked against the action texts.
	 */
	private static final int QUIET_MILLIS = 400;
	private static final String SSH_OPTIONS = "com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl";
	private static final String SSH_TRANSPORT = "com.adventnet.cli.transport.ssh.SshTransportProviderImpl";

	private final CLIProtocolOptions options;
	private String transportClass;
	private String cliPrompt;
	private Properties promptAction;
	private boolean ignoreSpecialCharacters;
	private String initialMessage;
	private CLITransportProvider transport;
	private InputStream in;
	private OutputStream out;

	public CLISession(CLIProtocolOptions options)
	{
		this(options, false);
	}

	/** The flag asks for pooled connections; each session keeps its own connection. */
	public CLISession(CLIProtocolOptions options, boolean pooling)
	{
		this.options = options;
	}

	public CLIProtocolOptions getCLIProtocolOptions()
	{
		return options;
	}

	public void setTransportProviderClassName(String name)
	{
		transportClass = name;
	}

	/** The prompt that ends a command's output when the message sets none. */
	public void setCLIPrompt(String prompt)
	{
		cliPrompt = prompt;
	}

	public void setCLIPromptAction(Properties actions)
	{
		promptAction = actions;
	}

	/** Drops terminal escape sequences and control characters from the output. */
	public void setIgnoreSpecialCharacters(boolean ignore)
	{
		ignoreSpecialCharacters = ignore;
	}

	/** What the device printed from connecting up to the first prompt. */
	public String getInitialMessage()
	{
		return initialMessage;
	}

	/** Connects and logs in. */
	public synchronized void open() throws Exception
	{
		String cls = transportClass;
		// An explicit class name wins; otherwise only an options object of exactly the SSH options
		// class picks the SSH transport, loaded by name, and every other one gets telnet.
		if (cls == null) cls = options.getClass().getName().equals(SSH_OPTIONS) ? SSH_TRANSPORT : TelnetTransportImpl.class.getName();
		transport = (CLITransportProvider) Class.forName(cls).getDeclaredConstructor().newInstance();
		transport.open(options);
		in = transport.getInputStream();
		out = transport.getOutputStream();
		StringBuilder all = new StringBuilder();
		int timeout = options.getLoginTimeout();
		// Login and password prompts are answered only over telnet; the SSH transport
		// authenticates inside open.
		boolean telnet = transport instanceof TelnetTransportImpl;
		if (telnet && options.getLoginPrompt() != null && options.getLoginName() != null) {
			if (!readUntil(all, options.getLoginPrompt(), null, timeout)) throw fail("No login prompt", all);
			send(options.getLoginName());
		}
		if (telnet && options.getPassword() != null) {
			int mark = all.length();
			if (!readUntil(all, options.getPasswdPrompt(), null, timeout)) throw fail("No password prompt", all);
			send(options.getPassword());
			// Drops the password prompt and anything read with it from the text kept as the
			// initial message.
			all.setLength(mark);
		}
		int mark = all.length();
		String prompt = options.getPrompt() != null ? options.getPrompt() : cliPrompt;
		boolean got = readUntil(all, prompt, null, timeout);
		String after = all.substring(mark).toLowerCase();
		// Failure shows as a word such as denied after the last answer when the prompt is unknown
		// or missing, or as the login prompt coming back: output ending "Login incorrect\r\nlogin:
		// " with login prompt "login:" fails.
		if (((prompt == null || !got) && (after.contains("incorrect") || after.contains("denied") || after.contains("failed")))
				|| (options.getLoginPrompt() != null && prompt != null && !got && after.trim().endsWith(options.getLoginPrompt().trim().toLowerCase()))) {
			close();
			throw new LoginException("Login failed on " + options.getRemoteHost() + " : " + all.substring(mark).trim());
		}
		// The prompt was expected but the timeout ran out with no failure words seen.
		if (prompt != null && !got) throw fail("No command prompt after login", all);
		initialMessage = clean(all.toString());
	}

	/**
	 * Closes the transport and returns, not throws, the exception, so callers write throw
	 * fail(...).
	 */
	private Exception fail(String what, StringBuilder seen)
	{
		close();
		return new LoginException(what + " from " + options.getRemoteHost() + " : " + seen.toString().trim());
	}

	private void send(String line) throws IOException
	{
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * Reads into buf until it ends with the prompt (trailing blanks aside) or, without a prompt,
	 * until the device is quiet after printing something. When output stops at an action text,
	 * the action's answer is sent. False on timeout.
	 */
	private boolean readUntil(StringBuilder buf, String prompt, Properties actions, int timeout) throws IOException
	{
		long end = System.currentTimeMillis() + timeout;
		long lastData = System.currentTimeMillis();
		// Only text from this call's start is tested for the prompt or action texts. Polling
		// available() with short sleeps lets the deadline hold, where a blocking read could wait
		// past it.
		int start = buf.length();
		byte[] b = new byte[4096];
		while (System.currentTimeMillis() < end) {
			if (in.available() > 0) {
				int n = in.read(b, 0, b.length);
				if (n < 0) return false;
				buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
				lastData = System.currentTimeMillis();
				if (prompt != null && endsWith(buf, start, prompt)) return true;
				continue;
			}
			long quiet = System.currentTimeMillis() - lastData;
			// After a pause, no prompt means done; otherwise a trailing action text is answered
			// and lastData restarts, so the next pause is awaited before answering again. With a
			// prompt and no matching action it waits out the deadline.
			if (quiet >= QUIET_MILLIS && buf.length() > start) {
				if (prompt == null) return true;
				if (actions != null && answer(buf, start, actions)) {
					lastData = System.currentTimeMillis();
					continue;
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	private static boolean endsWith(StringBuilder buf, int start, String s)
	{
		String t = buf.substring(start);
		int e = t.length();
		while (e > 0 && (t.charAt(e - 1) == ' ' || t.charAt(e - 1) == '\r' || t.charAt(e - 1) == '\n')) e--;
		// Both sides ignore trailing blanks, so buffer "sw1# \r\n" matches prompt " sw1# "; a
		// blank prompt never matches.
		String p = s.trim();
		return p.length() > 0 && t.substring(0, e).endsWith(p);
	}

	private boolean answer(StringBuilder buf, int start, Properties actions) throws IOException
	{
		// Looks only at the last 200 characters and picks the longest key that ends them, so with
		// keys "More" and "--More--" a tail ending "--More--" picks the latter.
		String tail = buf.substring(Math.max(start, buf.length() - 200));
		String best = null;
		for (Enumeration e = actions.propertyNames(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.trim().length() == 0) continue;
			if (tail.trim().endsWith(k.trim()) && (best == null || k.trim().length() > best.trim().length())) best = k;
		}
		if (best == null) return false;
		int cut = buf.lastIndexOf(best.trim());
		if (cut >= start) {
			// The pager text and the blanks before it are cut out so they do not appear in the
			// command output.
			buf.setLength(cut);
			while (buf.length() > start && buf.charAt(buf.length() - 1) == ' ') buf.setLength(buf.length() - 1);
		}
		// The action's value is sent as it stands, with no line end added as send adds one.
		out.write(actions.getProperty(best).getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		return true;
	}

	/** Sends the command and gives its output, without the echoed command and the prompt. */
	public synchronized CLIMessage syncSend(CLIMessage msg) throws Exception
	{
		if (out == null) throw new IOException("CLI session not open");
		String prompt = msg.getCLIPrompt() != null ? msg.getCLIPrompt() : cliPrompt != null ? cliPrompt : options.getPrompt();
		Properties actions = msg.getCLIPromptAction() != null ? msg.getCLIPromptAction() : promptAction;
		while (in.available() > 0) in.read();
		send(msg.getData());
		StringBuilder buf = new StringBuilder();
		boolean complete = readUntil(buf, prompt, actions, msg.timeout);
		String text = buf.toString();
		if (complete && prompt != null) {
			int p = text.lastIndexOf(prompt.trim());
			if (p >= 0) text = text.substring(0, p);
		}
		int nl = text.indexOf('\n');
		// The first line is dropped only if it ends with the command, as a device echo would.
		if (msg.commandEcho && nl >= 0 && text.substring(0, nl).trim().endsWith(msg.getData().trim())) text = text.substring(nl + 1);
		CLIMessage resp = new CLIMessage(clean(text));
		resp.setCLIPrompt(prompt);
		resp.setPartialResponse(!complete);
		return resp;
	}

	private String clean(String s)
	{
		// Line ends become \n always; with the flag set, ANSI sequences such as ESC[0m go, control
		// characters other than newline and tab are dropped, and a backspace removes the character
		// kept before it, so "ab\bc" gives "ac".
		s = s.replace("\r\n", "\n").replace("\r", "");
		if (!ignoreSpecialCharacters) return s;
		s = s.replaceAll("\u001B\\[[0-9;?]*[A-Za-z]", "");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x20 || c == '\n' || c == '\t') b.append(c);
			else if (c == '\b' && b.length() > 0) b.setLength(b.length() - 1);
		}
		return b.toString();
	}

	public synchronized void close()
	{
		if (transport != null) transport.close();
		transport = null;
		in = null;
		out = null;
	}
}
