package com.adventnet.netutils.fw;

import java.util.Vector;

import com.adventnet.netutils.fw.util.TrapStore;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * The trap listener settings: starts and stops the trap receiver (TrapStore) with the community
 * traps must carry, and turns the variable bindings of a received trap into what the trap viewer
 * shows: each binding as its OID and value, and as a line of text.
 */
public class TrapSettingsUseBean
{
	private static final TrapSettingsUseBean INSTANCE = new TrapSettingsUseBean();

	private boolean listening;

	public static TrapSettingsUseBean getInstance()
	{
		return INSTANCE;
	}

	public boolean isListening()
	{
		return listening;
	}

	public void setListening(boolean listening)
	{
		this.listening = listening;
	}

	/** The community a trap must carry (used when listening through a community). */
	public void setCredential(String community)
	{
		TrapStore.getInstance().setCommunity(community == null ? "" : community);
	}

	/** Starts the trap receiver on its port: 1 when it listens, -1 when the port can't be had. */
	public int startListening()
	{
		return TrapStore.getInstance().startListening();
	}

	public int stopListening()
	{
		listening = false;
		return TrapStore.getInstance().isListening() ? TrapStore.getInstance().stopListening() : 1;
	}

	/** For each binding a Vector of its OID and its value (text). */
	public Vector convertOidData(Vector varbinds, SnmpPDU pdu)
	{
		Vector result = new Vector();
		if (varbinds == null)
		{
			return result;
		}
		for (Object element : varbinds)
		{
			Vector pair = new Vector(2);
			if (element instanceof SnmpVarBind)
			{
				SnmpVarBind varbind = (SnmpVarBind) element;
				pair.add(String.valueOf(varbind.getObjectID()));
				pair.add(varbind.getVariable() == null ? "" : varbind.getVariable().toString());
			}
			else
			{
				pair.add(String.valueOf(element));
				pair.add("");
			}
			result.add(pair);
		}
		return result;
	}

	/** For each binding the line "OID : value". */
	public Vector convertTrapDetailsData(Vector varbinds)
	{
		Vector result = new Vector();
		if (varbinds == null)
		{
			return result;
		}
		for (Object element : varbinds)
		{
			if (element instanceof SnmpVarBind)
			{
				SnmpVarBind varbind = (SnmpVarBind) element;
				result.add(varbind.getObjectID() + " : " + (varbind.getVariable() == null ? "" : varbind.getVariable().toString()) + "\n");
			}
			else
			{
				result.add(element + "\n");
			}
		}
		return result;
	}
}
