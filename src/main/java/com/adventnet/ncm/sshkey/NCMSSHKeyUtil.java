package com.adventnet.ncm.sshkey;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SSH keys devices log in with (NCMResourceSSHKey: a device and its key).
 */
public class NCMSSHKeyUtil
{
	private static final NCMSSHKeyUtil INSTANCE = new NCMSSHKeyUtil();

	public static NCMSSHKeyUtil getInstance()
	{
		return INSTANCE;
	}

	/** The devices that log in with the SSH key. */
	public List getResourcesforSSHKeyId(Long sshKeyId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMResourceSSHKey", new Criteria(new Column("NCMResourceSSHKey", "SSHKEY_ID"), sshKeyId, QueryConstants.EQUAL));
		List ids = new ArrayList();
		Iterator itr = dobj.getRows("NCMResourceSSHKey");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}
}
