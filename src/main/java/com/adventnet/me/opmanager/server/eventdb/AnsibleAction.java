package com.adventnet.me.opmanager.server.eventdb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;

import org.json.JSONObject;

/**
 * The Ansible notification: runs the playbook of the profile (property "playbook") with
 * ansible-playbook, on the inventory of the profile when it names one ("inventory"), the alarm's
 * source, entity, severity and message given as the extra variables source, entity, severity and
 * message. Only a user who may change the integrations (tpiSettingsWrite) may trigger it by hand.
 * A run that exits with other than 0, or lasts over 10 minutes, fails the action.
 */
public class AnsibleAction extends FilterAction
{
	static final long TIMEOUT_MINUTES = 10;

	public Alert runAction(Alert alert)
	{
		try
		{
			Process p = new ProcessBuilder(getCommand(alert)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!p.waitFor(TIMEOUT_MINUTES, TimeUnit.MINUTES))
			{
				p.destroyForcibly();
				addErrorLog(alert, "the playbook did not end in " + TIMEOUT_MINUTES + " minutes");//No I18N
			}
			else if (p.exitValue() != 0)
			{
				addErrorLog(alert, "ansible-playbook exited with " + p.exitValue());//No I18N
			}
		}
		catch (Exception e)
		{
			addErrorLog(alert, e);
		}
		return alert;
	}

	List<String> getCommand(Alert alert)
	{
		String playbook = getProperties().getProperty("playbook");//No I18N
		if (playbook == null || playbook.trim().isEmpty())
		{
			throw new IllegalStateException("The notification profile names no playbook");//No I18N
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add("ansible-playbook");//No I18N
		String inventory = getProperties().getProperty("inventory");//No I18N
		if (inventory != null && !inventory.trim().isEmpty())
		{
			cmd.add("-i");
			cmd.add(inventory.trim());
		}
		String[][] vars = {{"source", alert.getSource()}, {"entity", alert.getEntity()}, {"severity", String.valueOf(alert.getSeverity())}, {"message", alert.getMessage()}};//No I18N
		JSONObject json = new JSONObject();
		for (String[] v : vars)
		{
			json.put(v[0], v[1] == null ? "" : v[1]);
		}
		cmd.add("-e");
		cmd.add(json.toString());
		cmd.add(playbook.trim());
		return cmd;
	}
}
