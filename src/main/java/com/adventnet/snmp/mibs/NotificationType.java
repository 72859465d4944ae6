package com.adventnet.snmp.mibs;

import java.util.Vector;

/** A NOTIFICATION-TYPE (or TRAP-TYPE) and the objects it carries. */
public class NotificationType
{
	private final MibNode node;

	NotificationType(MibNode node)
	{
		this.node = node;
	}

	public String getName()
	{
		return node.getLabel();
	}

	/** The names of the OBJECTS (VARIABLES) of the notification. */
	public Vector getObjects()
	{
		return node.objects;
	}
}
