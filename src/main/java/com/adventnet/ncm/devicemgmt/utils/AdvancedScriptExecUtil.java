package com.adventnet.ncm.devicemgmt.utils;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvancedScriptExecUtil {
	private static Logger logger = Logger
	.getLogger(AdvancedScriptExecUtil.class.getName());

	/**
	 * Checks whether or not advanced script execution and returns true if
	 * advanced script execution is to be followed. An advanced script has command is two ways :
	 * <br>Command 1 : (processing just the command without attributes) 
	 * <br> <command> command_to_execute </command>
	 * <br> Command 2: (processing the command with attributes)
	 * <br> <command prompt='the prompt' timeout='time out' suffix='messsge suffix'>
	 * <br>             command to execute
	 * <br> </command>
	 * @param iterationKeyContents - the data the iteration key
	 * @return boolean value
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	static boolean checkIfAdvancedScriptExecution(ArrayList iterationKeyContents)
	throws Exception
	{
		// Only the first entry decides; an empty list is never treated as an advanced script. The
		// match needs only the opening tag, with or without attributes, and the tag name is
		// case-insensitive.
		if(iterationKeyContents.size()>0) {
			String commandLine = (String) iterationKeyContents.get(0);
			logger
					.finest("Checking for advanced script execution with command : "
							+ commandLine);
			// first check for <command> tag:
			Pattern p = Pattern
					.compile("^\\s*<\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd](.*)>");
			Matcher m = p.matcher(commandLine);
			return m.find();
		}
		return false;
	}
	/**
	 * Parses the advanced custom script.The commands exist between &lt;command&gt;command_to_execute&lt;/command&gt;.
	 * A advanced command has prompt, timeout and message suffix attributes along with it. 
	 * These are parsed out as well.
	 * @param iterationKeyContents - the data of the iteration key
	 * @return an array of advanced script info objects
	 * @throws Exception - Exceptions
	 */
	@SuppressWarnings("unchecked")
	static ArrayList parseAdvancedCustomScript(ArrayList iterationKeyContents)
	throws Exception
	{
		ArrayList advScriptInfoArr = new ArrayList();
		AdvancedScriptInfo scriptInfo = null;
		int size = iterationKeyContents.size();
		String scriptLine = null;
		for(int i=0;i<size;i++) {
			scriptLine = (String) iterationKeyContents.get(i);
			// Trimming here means the anchored patterns below only have to tolerate whitespace
			// inside the tags, not around the line.
			scriptLine = scriptLine.trim();
			// a block spread over several lines (Command 2 in the documentation above) is read as one line
			while(i + 1 < size && scriptLine.matches("^<\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd].*")
					&& !scriptLine.matches(".*<\\s*/\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd]\\s*>.*")) {
				scriptLine = scriptLine + ((String) iterationKeyContents.get(++i)).trim();
			}
			logger.finest("Script line is : " + scriptLine);
			// now lets check for the attributes : prompt, timeout and message
			// suffix
			String command = null;
			String prompt = null;
			String timeout = null;
			String delay = null;
			String msgSuffix = null;
			String condition = null;
			String value = null;
			String success = null;
			String failure = null;
			String errorString=null;
			String terminate = null;
			String sequence = null;
			// first processing just the command without attributes : Command 1
			// mentioned in the method documentation above
			Pattern p = Pattern
					.compile("^\\s*<\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd]\\s*>");
			Matcher m = p.matcher(scriptLine);
			boolean commandTypeResult = m.find();
			logger.finest("Command has no attributes : " + commandTypeResult);
			// A bare opening tag takes this branch; any text between the tag name and '>' sends
			// the line to the attribute branch instead.
			if (commandTypeResult) {
				// the above check needs to be done to also process the cases
				// where the opening and closing command tags have whitespaces
				// in between.
				scriptLine = scriptLine.replaceAll("'<'", "DE\\$L\\#L\\@");
				scriptLine = scriptLine.replaceAll("'>'", "DE\\$R\\#R\\@");
				p = Pattern
						.compile("^\\s*<\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd]\\s*>(.*)<\\s*/\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd]\\s*>");
				m = p.matcher(scriptLine);
				boolean result = m.find();
				// A block whose closing tag never comes leaves command null and is skipped.
				if (result) {
					command = m.group(1);
					command = command.replaceAll("DE\\$L\\#L\\@", "<");
					command = command.replaceAll("DE\\$R\\#R\\@", ">");
				}
				logger
						.finest("command with no prompt or timeout- command to execute is--"
								+ command);
			} else {
				// processing the command with attributes : Command 2
				// mentioned in the method documentation above
				logger.finest("Else part script line is--" + scriptLine);
				scriptLine = scriptLine.replaceAll("'<'", "DE\\$L\\#L\\@");
				scriptLine = scriptLine.replaceAll("'>'", "DE\\$R\\#R\\@");
				logger
						.finest("Else part script line after replacement is--"
								+ scriptLine);
				// Group 1 is greedy up to the last '>' before the closing tag. An unquoted '>' in
				// the command body can therefore end up in the attribute text instead of the
				// command.
				p = Pattern
						.compile("^\\s*<\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd](.*)>(.*)<\\s*/\\s*[Cc][Oo][Mm][Mm][Aa][Nn][Dd]\\s*>");
				m = p.matcher(scriptLine);
				boolean result = m.find();
				if (result) {
					command = m.group(2);
					command = command.replaceAll("DE\\$L\\#L\\@", "<");
					command = command.replaceAll("DE\\$R\\#R\\@", ">");
					logger
							.finest("Group 2 which is actual coomand being parsed--"
									+ command);
					String attributeStr = m.group(1);
					logger
							.finest("Group 1 which is being considered as the command closing attribute"
									+ attributeStr);
					// Trying to get the sequence number from the attribute list:
					p = Pattern.compile("[Ss][Ee][Qq][Uu][Ee][Nn][Cc][Ee]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						sequence = m.group(1);
						// The pattern can leave one quote on either end, so each end is checked
						// and stripped separately. This is the same for every attribute below.
						if(sequence.endsWith("'") || sequence.endsWith("\"")) {
							sequence = sequence.substring(0,sequence.length()-1)+"";
						}
						if(sequence.startsWith("'") || sequence.startsWith("\"")) {
							sequence = sequence.substring(1,sequence.length())+"";
						}
					}

					// Trying to get the prompt from the attribute list
					p = Pattern
							.compile("[Pp][Rr][Oo][Mm][Pp][Tt]\\s*=\\s*(\"[^\"]*\"|'[^']*'|\\S+)");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						prompt = m.group(1);
						prompt = prompt.replaceAll("DE\\$L\\#L\\@", "<");
						prompt = prompt.replaceAll("DE\\$R\\#R\\@", ">");
						if(prompt.endsWith("'") || prompt.endsWith("\"")) {
							prompt = prompt.substring(0,prompt.length()-1);
						}
						if(prompt.startsWith("'") || prompt.startsWith("\"")) {
							prompt = prompt.substring(1,prompt.length())+"";
						}
					}
					// Trying to get the timeout from the attribute list
					p = Pattern
							.compile("[Tt][Ii][Mm][Ee][Oo][Uu][Tt]\\s*=\\s*[\"\']?(\\S+)");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						timeout = m.group(1);
						if(timeout.endsWith("'") || timeout.endsWith("\"")) {
							timeout = timeout.substring(0,timeout.length()-1);
						}
						if(timeout.startsWith("'") || timeout.startsWith("\"")) {
							timeout = timeout.substring(1,timeout.length())+"";
						}
					}
					// Trying to get the delay from the attribute list
					p = Pattern
							.compile("[Dd][Ee][Ll][Aa][Yy]\\s*=\\s*[\"\']?(\\S+)");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						delay = m.group(1);
						if(delay.endsWith("'") || delay.endsWith("\"")) {
							delay = delay.substring(0,delay.length()-1);
						}
						if(delay.startsWith("'") || delay.startsWith("\"")) {
							delay = delay.substring(1,delay.length())+"";
						}
					}
					// Trying to get the condition, success, failure, value, terminate from the attribute list
					p = Pattern.compile("[Cc][Oo][Nn][Dd][Ii][Tt][Ii][Oo][Nn]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						condition = m.group(1);
						if(condition.endsWith("'") || condition.endsWith("\"")) {
							condition = condition.substring(0,condition.length()-1)+"";
						}
						if(condition.startsWith("'") || condition.startsWith("\"")) {
							condition = condition.substring(1,condition.length())+"";
						}
					}
					// Names are matched anywhere in the attribute text, so an earlier attribute
					// whose name ends in "value" would match this one first.
					p = Pattern.compile("[Vv][Aa][Ll][Uu][Ee]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						value = m.group(1);
						if(value.endsWith("'") || value.endsWith("\"")) {
							value = value.substring(0,value.length()-1)+"";
						}
						if(value.startsWith("'") || value.startsWith("\"")) {
							value = value.substring(1,value.length())+"";
						}
					}
					p = Pattern.compile("[Ss][Uu][Cc][Cc][Ee][Ss][Ss]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						success = m.group(1);
						if(success.endsWith("'") || success.endsWith("\"")) {
							success = success.substring(0,success.length()-1)+"";
						}
						if(success.startsWith("'") || success.startsWith("\"")) {
							success = success.substring(1,success.length())+"";
						}
					}
					p = Pattern.compile("[Ff][Aa][Ii][Ll][Uu][Rr][Ee]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						failure = m.group(1);
						if(failure.endsWith("'") || failure.endsWith("\"")) {
							failure = failure.substring(0,failure.length()-1)+"";
						}
						if(failure.startsWith("'") || failure.startsWith("\"")) {
							failure = failure.substring(1,failure.length())+"";
						}
					}
					p = Pattern.compile("[Ee][Rr][Rr][Oo][Rr][Ss][Tt][Rr][Ii][Nn][Gg]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						errorString = m.group(1);
						if(errorString.endsWith("'") || errorString.endsWith("\"")) {
							errorString = errorString.substring(0,errorString.length()-1)+"";
						}
						if(errorString.startsWith("'") || errorString.startsWith("\"")) {
							errorString = errorString.substring(1,errorString.length())+"";
						}
					}
					p = Pattern.compile("[Tt][Ee][Rr][Mm][Ii][Nn][Aa][Tt][Ee]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						terminate = m.group(1);
						if(terminate.endsWith("'") || terminate.endsWith("\"")) {
							terminate = terminate.substring(0,terminate.length()-1)+"";
						}
						if(terminate.startsWith("'") || terminate.startsWith("\"")) {
							terminate = terminate.substring(1,terminate.length())+"";
						}
					}

					// Trying to get the message suffix from the attribute list
					p = Pattern
							.compile("[Ss][Uu][Ff][Ff][Ii][Xx]\\s*=\\s*[\"\']?((?:.(?![\"\']?\\s+(?:\\S+)=|[\"\']))+.)[\"\']?");
					m = p.matcher(attributeStr);
					result = m.find();
					if (result) {
						msgSuffix = m.group(1);
						if(msgSuffix.endsWith("'") || msgSuffix.endsWith("\"")) {
							msgSuffix = msgSuffix.substring(0,msgSuffix.length()-1);
						}
						if(msgSuffix.startsWith("'") || msgSuffix.startsWith("\"")) {
							msgSuffix = msgSuffix.substring(1,msgSuffix.length())+"";
						}
					}

				}
			}
			logger.finest("Command to execute is  " + command + " Prompt : "
					+ prompt + " timeout : " + timeout + " suffix : "
					+ msgSuffix+" delay : "+delay);
			// Lines that yield no command, such as plain text, are dropped without error.
			if (command != null) {
				scriptInfo = new AdvancedScriptInfo(command, prompt, timeout,
						msgSuffix);
				scriptInfo.setCondition(condition);
				scriptInfo.setSequence(sequence);
				scriptInfo.setSuccess(success);
				scriptInfo.setFailure(failure);
				scriptInfo.setValue(value);
				scriptInfo.setErrorString(errorString);
				scriptInfo.setTerminate(terminate);
				scriptInfo.setDelay(delay);
				advScriptInfoArr.add(scriptInfo);
			}
		}
		// If no line produced a command the list is returned empty.
		if (!advScriptInfoArr.isEmpty()) {
			AdvancedScriptInfo temp = (AdvancedScriptInfo) advScriptInfoArr.get(0);
			logger.finest("the command str is--" + temp.getCommand());
			logger.finest("the prompt is--" + temp.getPrompt());
			logger.finest("the timeout is--" + temp.getTimeout());
			logger.finest("the message suffix is--" + temp.getMessageSuffix());
		}
		return advScriptInfoArr;
	}
}
