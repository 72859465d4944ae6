/*
 * Runs an on-demand status poll for one managed object. It finds the object's stored polled-data
 * entry and hands it to the protocol provider configured for that entry's protocol. The
 * constructor must first obtain PollAPI and load the providers from the polling configuration
 * file. test then reuses both on each call and returns -1 on every path.
 */
package com.adventnet.me.opmanager.statuspoll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiConstants;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OpManagerStatusPoller implements UserTester{

	Hashtable providers;
	PollAPI papi = null;

	private static final String POLLING_CONF_FILE = FileConstants.POLLING_CONF;
	String pollName = "stat";

	/**
	 * Retries every 50 ms until the registry returns PollAPI, so construction blocks for as long
	 * as it is unavailable. Providers are loaded only after that.
	 */
	public OpManagerStatusPoller (){
		while (papi == null)
		{
			papi = (PollAPI)NmsUtil.getAPI("PollAPI");
			try {
				Thread.sleep(50);
			}
			catch(Exception e) {};
		}
		providers = getProviders();
	}

	@Override
	public int test(ManagedObject mo, TopoAPI topoApi)
	{
		String objName = mo.getName();
		String key = pollName + "\t" + objName.trim() + "\t2.2.1.16";
		PolledData data = null;
		if (mo instanceof InetService) {
	          // Services are not polled here
	          return -1;
	      }
	
		try
		{
			data = papi.getPolledData(key);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return -1;
		}
		if (data != null)
		{	
			try {
				// Objects in a Meraki device category have their polled data flagged as a manual
				// status poll before collection.
				if((mo instanceof OpManagerObject) && (MerakiConstants.MERAKI_DEVICE_CATEGORIES.contains(((OpManagerObject) mo).getCategory()))) {
					data.setUserProperty("isManualStatusPoll", "true");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			Vector v = new Vector<>();
			// The polled data is marked in sync and wrapped in a one-element Vector, because
			// collectData takes a Vector.
			data.setTestDataInSync(true);
			v.addElement(data);

			ProtocolProvider coll = (ProtocolProvider)providers.get(data.getProtocol());
			// If no provider was loaded for this protocol, coll is null and nothing is collected.
			if (coll != null) {
				coll.collectData(v);
			}

		}
		return -1;
	}

	/**
	 * For each element child of each PROVIDER element, every attribute name becomes a protocol key
	 * and its value a class name. If two attributes use the same key, the later one replaces the
	 * earlier.
	 */
	public Hashtable getProviders()
	{	
		Hashtable providerHash = new Hashtable();
		XMLDataReader xmlReader = new XMLDataReader(POLLING_CONF_FILE,false);
		Vector allEntries = xmlReader.getRootChildNodes();
		Enumeration en = allEntries.elements();

		while (en.hasMoreElements())
		{
			XMLNode node = (XMLNode) en.nextElement();

			// node type 1 is an element node
			if (node.getNodeType()==1 && node.getNodeName().equals("PROVIDER"))
			{
				Vector children = node.getChildNodes();

				Enumeration grpEn = children.elements();
				for (;grpEn.hasMoreElements();)
				{
					XMLNode xNode = (XMLNode) grpEn.nextElement();
					if (xNode.getNodeType() == 1)
					{
						Hashtable indhash = xNode.getAttributeList();
						Enumeration em = indhash.keys();
						for (;em.hasMoreElements();)
						{
							String key = (String)em.nextElement();
							String className = (String)indhash.get(key);
							ProtocolProvider protocolProv = null;
							try
							{
								// The class must be loadable and have a public no-argument
								// constructor. A class that fails is logged and left out of the
								// map.
								protocolProv = (ProtocolProvider) Class.forName(className).newInstance();
								providerHash.put(key,protocolProv);
							}
							catch (Exception e)
							{
								NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Invalid class given for the protocol ") + key, e);
							}
						}
					}
				}
			}
		}
		return providerHash;
	}
}
