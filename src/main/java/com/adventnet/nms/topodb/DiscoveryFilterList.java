package com.adventnet.nms.topodb;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * What discovery makes of a found object: its type after its sysObjectID, from the OID to type
 * list conf/oidType.data ("&lt;oid prefix&gt;=&lt;type&gt;" lines; the longest prefix wins).
 */
public class DiscoveryFilterList
{
	private Properties oidTypes = null;

	/** Reads the OID to type list again. */
	public synchronized void refreshOIDData()
	{
		Properties p = new Properties();
		File f = new File(FileConstants.CONF_DIR + "oidType.data");
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail("Unable to read " + f, e);
			}
		}
		oidTypes = p;
	}

	/** A copy of the object with the type that its sysObjectID maps to (unchanged when none does). */
	public synchronized ManagedObject getMOProperties(TopoObject obj)
	{
		if (oidTypes == null)
		{
			refreshOIDData();
		}
		TopoObject copy = (TopoObject) obj.clone();
		String oid = copy.getSysOID();
		if (oid != null)
		{
			String best = null;
			for (Enumeration e = oidTypes.propertyNames(); e.hasMoreElements();)
			{
				String prefix = (String) e.nextElement();
				if ((oid.equals(prefix) || oid.startsWith(prefix + ".")) && (best == null || prefix.length() > best.length()))
				{
					best = prefix;
				}
			}
			if (best != null)
			{
				copy.setType(oidTypes.getProperty(best));
			}
		}
		return copy;
	}
}
