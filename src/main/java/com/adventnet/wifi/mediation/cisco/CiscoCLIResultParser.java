/*
 * After a device command result has been matched, scans the raw response for an invalid-value
 * error and, if one is found, attaches an attribute-level failure entry to the command result.
 * afterMatch only continues for a zero root-cause id and a non-blank result pattern.
 * matchSetCommand then finds which token of the sent command carried the rejected value. The
 * command's attribute definition for that token supplies the key of the child result.
 */
package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;
import com.adventnet.wifi.mediation.parser.DefaultResultParser;
import com.adventnet.wifi.mediation.parser.CommandResponse;
import com.adventnet.wifi.mediation.xml.Attribute;
import com.adventnet.wifi.mediation.xml.Command;
import com.adventnet.wifi.mediation.xml.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CiscoCLIResultParser extends DefaultResultParser
{

	public void afterMatch(Result result, CommandResponse cmdResponse,ConfigCommandResult cmdResult)
	{

		String responseString 	= cmdResult.getResponse();
		int result_id = result.getRootCauseId();

		// Any non-zero root-cause id returns without adding a child result.
		if ( result_id != 0 )
		{
			return;
		}

		String resultAttr = result.getResultAttr();

		String sentCmd = cmdResponse.getCommandString();
		List value;
		String faultString = null;
		if (resultAttr == null || resultAttr.trim().length() == 0)
		{
			return;
		}
		value = matchSetCommand(sentCmd, responseString, resultAttr);

		if(value != null && value.size() >= 2)
		{
			String attr = (String) value.get(0);

			String invalidValue = (String) value.get(1);

			if (attr == null)
			{
				return;
			}

			faultString = "Invalid value set : " + invalidValue;

			Command command = cmdResponse.getCommand();

			// If the extracted token is the whole command string, no attribute-level entry is
			// added.
			if (attr.equalsIgnoreCase(cmdResponse.getCommandString()))
			{
				return;
			}

			Attribute attribute = command.getAttributeByPrefix(attr);
			if (attribute == null)
			{
				return;
			}

			// Uses the attribute's attr_id when present, otherwise its placeholder, as the child
			// result's key.
			String attrId = attribute.getAttribute("attr_id");
			if (attrId == null)
			{
				attrId = attribute.getPlaceHolder();
			}

			ConfigCommandResult cntResult = new ConfigCommandResult(attrId,
					1);
			cntResult.setErrorMessage(faultString);
			// result_id is always 0 here, because non-zero ids returned earlier.
			cntResult.setErrorCode( result_id);
			cmdResult.addResult(cntResult);
		}
	}

	private List matchSetCommand(String sentCmd, String responseString,
			String resultAttr) {
		List values = null;

		// resultAttr is compiled as a regular expression and needs at least two capture groups;
		// only the length of group 2 is used, as an offset into the sent command.
		Pattern inval_set_pattern = Pattern.compile(resultAttr);

		Matcher matcher = inval_set_pattern.matcher(responseString);

		if (matcher.find()) {
			matcher.group(1);
			String value = matcher.group(2);

			int valueStart = value.length();

			// If group 2 is longer than the sent command, substring throws
			// StringIndexOutOfBoundsException.
			String command_part = sentCmd.substring(0, valueStart);
			String value_part = sentCmd.substring(valueStart);

			sentCmd = command_part + "SET_MARK" + value_part;

			// The marker sits where the value starts. This pattern captures the word before the
			// marker as group 1 and, optionally, the non-space text right after it as group 2.
			inval_set_pattern = Pattern
					.compile("(\\w+)\\s+?SET_MARK(.[^\\s]+)?\\s+?\\w+");
			matcher = inval_set_pattern.matcher(sentCmd);

			if (matcher.find()) {
				String atr = matcher.group(1);
				value = matcher.group(2);
				
				// Returns [attribute word, value], where value may be null if the optional group
				// did not match; null is returned if either pattern finds nothing.
				values = new ArrayList(2);
				values.add(atr);
				values.add(value);
			}
		}
		
		return values;
	}
}
