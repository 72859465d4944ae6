package com.adventnet.me.opmanager.server.discovery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The credentials offered to discovery: the names of all stored credentials (CredentialManager)
 * and the prompt settings of a CLI credential (LinuxPromptDetails: CREDENTIALID, PROMPT, TIMEOUT).
 */
public class FillCredentialDetails
{
	public String[] getAllCredentials()
	{
		List<String> names = new ArrayList<String>();
		try
		{
			DataObject dobj = DataAccess.get("CredentialManager", (Criteria) null);//No I18N
			for (Iterator it = dobj.getRows("CredentialManager"); it.hasNext();)//No I18N
			{
				names.add((String) ((Row) it.next()).get("CREDENTIALNAME"));//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "FillCredentialDetails :: cannot read the credentials", e);//No I18N
		}
		return names.toArray(new String[0]);
	}

	/** The prompt settings of the CLI credential of that name; null when it has none. */
	public DataObject getLinDO(String credName) throws Exception
	{
		Long id = CredentialsUtil.getInstance().getCredentialID(credName);
		if (id == null)
		{
			return null;
		}
		DataObject dobj = DataAccess.get("LinuxPromptDetails", new Criteria(Column.getColumn("LinuxPromptDetails", "CREDENTIALID"), id, 0));//No I18N
		return dobj.isEmpty() ? null : dobj;
	}
}
