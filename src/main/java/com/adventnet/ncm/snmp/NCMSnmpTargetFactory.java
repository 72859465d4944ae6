package com.adventnet.ncm.snmp;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hands out SNMP targets for the module's SNMP reads and takes them back for reuse; a target
 * handed back is marked free ("FREE") and reused by the next caller.
 */
public class NCMSnmpTargetFactory
{
	private static NCMSnmpTargetFactory instance = null;

	private final ConcurrentLinkedQueue<NCMSnmpTarget> freeTargets = new ConcurrentLinkedQueue<>();

	private NCMSnmpTargetFactory()
	{
	}

	public static synchronized NCMSnmpTargetFactory getInstance()
	{
		if(instance == null)
		{
			instance = new NCMSnmpTargetFactory();
		}
		return instance;
	}

	public NCMSnmpTarget getSnmpTarget()
	{
		NCMSnmpTarget target = freeTargets.poll();
		if(target == null)
		{
			target = new NCMSnmpTarget();
		}
		target.setStatus("INUSE");
		return target;
	}

	public void returnSnmpTarget(NCMSnmpTarget target)
	{
		if(target != null && !"FREE".equals(target.getStatus()))
		{
			target.setStatus("FREE");
			freeTargets.offer(target);
		}
	}
}
