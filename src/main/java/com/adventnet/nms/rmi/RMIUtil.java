package com.adventnet.nms.rmi;

import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Publishes server objects to the clients of other processes through the RMI registry of this
 * host (port: server parameter RMI_REGISTRY_PORT, 1099), made when there is none.
 */
public class RMIUtil
{
	/**
	 * Exports the object and binds it under the name (replacing what was bound there when rebind
	 * is true); false when that fails.
	 */
	public static boolean bindObjectInRegistry(Remote obj, String name, boolean rebind)
	{
		String p = NmsUtil.getParameter("RMI_REGISTRY_PORT");
		int port = p == null ? 1099 : Integer.parseInt(p.trim());
		try
		{
			Registry registry;
			try
			{
				registry = LocateRegistry.createRegistry(port);
			}
			catch (Exception e)
			{
				registry = LocateRegistry.getRegistry("127.0.0.1", port);
			}
			Remote stub = UnicastRemoteObject.exportObject(obj, 0);
			if (rebind)
			{
				registry.rebind(name, stub);
			}
			else
			{
				registry.bind(name, stub);
			}
			return true;
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to bind " + name + " in the RMI registry", e);
			return false;
		}
	}
}
