/*
 * Runs a target's records over one session: openSession logs in, and executeTask then sends each
 * record's resolved command in list order and keeps one result per command sent. The first partial
 * response marks the target FAILURE and stops the loop. From the moment openSession returns, the
 * session belongs to executeTask, which closes it in its finally block. If enable mode fails,
 * openSession closes the session itself before rethrowing.
 */
package com.adventnet.ncm.config;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a target's commands on the device in one CLI session over the device's management
 * protocol (TELNET or SSH; SSH when none is stored), logged in with the device's stored
 * credentials, in enable mode when an enable password is stored. Pager prompts ("--More--") are
 * answered with a space.
 */
public class DeviceExecutor
{
	private static final Logger LOGGER = Logger.getLogger(DeviceExecutor.class.getName());

	/**
	 * Login timeout in milliseconds (30 s), set on the protocol options in openSession.
	 */
	static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * Needs at least one character other than "}" after the colon, so "{UserInput:}" stays as
	 * literal text, and the match ends at the first "}".
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{UserInput:[^}]+\\}");

	public ExecutableTargetResult executeTask(ExecutableTarget target) throws Exception
	{
		ExecutableTargetResult result = new ExecutableTargetResult(target.getResourceId());
		CLISession session;
		// A failure to open or log in is returned as a FAILURE result with the exception's message
		// and no record results, rather than thrown.
		try
		{
			session = openSession(target.getResourceId());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Could not open a CLI session to the device " + target.getResourceId(), e);
			result.setExecutionStatus("FAILURE");
			result.setMessage(e.getMessage());
			return result;
		}
		try
		{
			for(ExecutableRecord record : target.getExecutableRecords())
			{
				String command = resolve(record.getCommand(), target.getUserInput());
				// A null prompt stays null, so the check below leaves the message without a prompt
				// of its own.
				String prompt = record.getPrompt() == null ? null : resolve(record.getPrompt(), target.getUserInput());
				if(record.getDelayTime() > 0)
				{
					// The pause comes after placeholders are resolved and right before the send;
					// an interrupt throws out of executeTask, and the session is still closed.
					Thread.sleep(record.getDelayTime());
				}
				// The suffix goes in the same send after a newline: command "reload" with suffix
				// "y" sends "reload\ny".
				String toSend = record.getMessageSuffix() == null ? command : command + "\n" + record.getMessageSuffix();
				CLIMessage msg = new CLIMessage(toSend);
				// A blank resolved prompt, such as a placeholder that had no user value, is
				// treated like no prompt.
				if(prompt != null && prompt.trim().length() > 0)
				{
					msg.setCLIPrompt(prompt);
				}
				msg.setCLIPromptAction(pagerActions());
				CLIMessage resp = session.syncSend(msg);
				// The partial output is still stored with its error text, so on failure the
				// failing command is the last entry of the result.
				boolean complete = !resp.getPartialResponse();
				result.addExecutableRecordResult(new ExecutableRecordResult(record, new NEResult(command, resp.getData(), complete, complete ? null : "No prompt after '" + command + "'")));
				if(!complete)
				{
					result.setExecutionStatus("FAILURE");
					result.setMessage("The device did not return its prompt after '" + command + "'");
					break;
				}
			}
		}
		finally
		{
			// Runs also when a send throws, so the session is released before the exception leaves
			// executeTask.
			session.close();
		}
		return result;
	}

	/**
	 * Replaces each "{UserInput:Name}" by the value the map gives the whole placeholder (as the
	 * callers key it) or the bare name; placeholders without a value become empty.
	 */
	static String resolve(String text, Map userInput)
	{
		if(text == null)
		{
			return null;
		}
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			// The full match, e.g. "{UserInput:Vlan}", is tried as the key first; if it has no
			// value, the 11-character prefix and the closing brace are stripped to try "Vlan".
			String key = m.group();
			Object value = userInput.get(key);
			if(value == null)
			{
				value = userInput.get(key.substring("{UserInput:".length(), key.length() - 1));
			}
			// quoteReplacement makes "$" and "\" in user values literal instead of group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
		}
		// Copies the text after the last placeholder, or the whole text when none matched.
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A new map per call, so the session and each message never share one; both spellings of the
	 * pager prompt are answered with a space.
	 */
	private static Properties pagerActions()
	{
		Properties p = new Properties();
		p.setProperty("--More--", " ");
		p.setProperty("-- More --", " ");
		return p;
	}

	/**
	 * Opens and logs in a CLI session to the device with its stored credentials
	 * (NCMResourceCredentials "&lt;PROTOCOL&gt;_LoginName", "_Password", "_Prompt", "_RemotePort",
	 * "_LoginPrompt", "_PasswordPrompt"), and enters enable mode when an enable password is stored.
	 */
	public static CLISession openSession(Long resourceId) throws Exception
	{
		String protocol = NCMServerUtil.getMgmtProtocolName(resourceId);
		// Any name containing TELNET, in any case, selects TELNET; everything else, null included,
		// falls back to SSH.
		if(protocol == null || !protocol.toUpperCase().contains("TELNET"))
		{
			protocol = "SSH";
		}
		else
		{
			protocol = "TELNET";
		}
		// The order matters: below, indexes 0 to 5 are read as login name, password, prompt, port,
		// login prompt and password prompt.
		String[] keys = {protocol + "_LoginName", protocol + "_Password", protocol + "_Prompt", protocol + "_RemotePort", protocol + "_LoginPrompt", protocol + "_PasswordPrompt"};
		HashMap cred = NCMCredentialUtil.getInstance().getNewCredentialValues(resourceId, NCMServerUtil.getProtocolId(protocol), keys);
		// Fails only when both name and password are missing; either one alone is enough to try a
		// login.
		if(cred.get(keys[0]) == null && cred.get(keys[1]) == null)
		{
			throw new NCMException("Credentials are not set for " + protocol + " on the device " + resourceId);
		}
		String host = MessageBoard.getInstance().getIpAddress(resourceId);
		if(host == null)
		{
			throw new NCMException("The device " + resourceId + " has no address");
		}
		CLIProtocolOptions options = "TELNET".equals(protocol) ? new TelnetProtocolOptionsImpl() : new SshProtocolOptionsImpl();
		options.setRemoteHost(host);
		String port = (String) cred.get(keys[3]);
		// A blank port keeps the options' default port; a non-numeric one makes parseInt throw
		// NumberFormatException out of openSession.
		if(port != null && port.trim().length() > 0)
		{
			options.setRemotePort(Integer.parseInt(port.trim()));
		}
		options.setLoginName((String) cred.get(keys[0]));
		options.setPassword((String) cred.get(keys[1]));
		String prompt = (String) cred.get(keys[2]);
		options.setPrompt(prompt == null || prompt.trim().length() == 0 ? null : prompt);
		// With nothing stored, TELNET waits for "ogin:" and SSH gets null; "ogin:" and "assword:"
		// match both capitalised and lower-case prompts.
		options.setLoginPrompt(blankToDefault((String) cred.get(keys[4]), "TELNET".equals(protocol) ? "ogin:" : null));
		options.setPasswdPrompt(blankToDefault((String) cred.get(keys[5]), "assword:"));
		options.setLoginTimeout(DEFAULT_TIMEOUT);
		CLISession session = new CLISession(options);
		session.setIgnoreSpecialCharacters(true);
		session.setCLIPromptAction(pagerActions());
		session.open();
		// Closing here keeps a failed openSession from leaving an open session behind.
		try
		{
			enterEnableMode(session, resourceId, protocol, options.getPrompt());
		}
		catch(Exception e)
		{
			session.close();
			throw e;
		}
		return session;
	}

	private static String blankToDefault(String value, String def)
	{
		return value == null || value.trim().length() == 0 ? def : value;
	}

	private static void enterEnableMode(CLISession session, Long resourceId, String protocol, String loginPrompt) throws Exception
	{
		HashMap enable = NCMServerUtil.getCLIEnableLoginParams(resourceId, protocol);
		String enablePassword = (String) enable.get(protocol + "_EnablePassword");
		// Without an enable password, the session keeps the prompt from login.
		if(enablePassword == null || enablePassword.length() == 0)
		{
			return;
		}
		Row loginParams = NCMServerUtil.getCLILoginParams(resourceId);
		String enableCommand = blankToDefault((String) loginParams.get("ENABLECOMMAND"), "enable");
		String enablePrompt = blankToDefault((String) enable.get(protocol + "_EnablePrompt"), "#");
		String passwordPrompt = blankToDefault((String) enable.get(protocol + "_EnablePasswordPrompt"), "assword:");
		String userPrompt = (String) enable.get(protocol + "_EnableUserNamePrompt");
		String user = (String) enable.get(protocol + "_EnableUserName");
		CLIMessage msg = new CLIMessage(enableCommand);
		// Only when both a name and its prompt are stored: the enable command waits for the name
		// prompt, and the name then becomes the message that waits for the password prompt.
		if(user != null && user.length() > 0 && userPrompt != null && userPrompt.length() > 0)
		{
			msg.setCLIPrompt(userPrompt);
			session.syncSend(msg);
			msg = new CLIMessage(user);
		}
		msg.setCLIPrompt(passwordPrompt);
		CLIMessage resp = session.syncSend(msg);
		if(resp.getPartialResponse())
		{
			throw new NCMException("No enable password prompt from the device " + resourceId);
		}
		msg = new CLIMessage(enablePassword);
		msg.setCLIPrompt(enablePrompt);
		resp = session.syncSend(msg);
		if(resp.getPartialResponse())
		{
			throw new NCMException("Enable mode login failed on the device " + resourceId);
		}
		// From here on, records without a prompt wait for the enable prompt, "#" by default.
		session.setCLIPrompt(enablePrompt);
	}
}
