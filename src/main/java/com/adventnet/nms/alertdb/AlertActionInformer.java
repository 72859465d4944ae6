package com.adventnet.nms.alertdb;

import java.io.Serializable;
import java.util.Vector;

/**
 * One change of the alerts, as the alert listeners get it: the operation and the alert, or for
 * a batch the list of alerts (and input events) concerned.
 */
public class AlertActionInformer implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The alert was cleared by a user. */
	public static final int CLEAR = 37;
	/** The alert was deleted. */
	public static final int DELETE = 38;
	/** The alert was acknowledged. */
	public static final int ACKNOWLEDGE = 39;
	/** The alert's acknowledgement was taken back. */
	public static final int UNACKNOWLEDGE = 40;
	/** The alert was added, or its severity or message changed. */
	public static final int UPDATE = 41;
	/** Several alerts changed at once. */
	public static final int BATCH = 43;

	private final int operation;
	private final Alert alert;
	private final Vector alertList;

	public AlertActionInformer(int operation, Alert alert)
	{
		this.operation = operation;
		this.alert = alert;
		this.alertList = null;
	}

	public AlertActionInformer(Vector alertList)
	{
		this.operation = BATCH;
		this.alert = null;
		this.alertList = alertList;
	}

	public int getOperation() { return operation; }

	public boolean isBatchUpdate() { return alertList != null; }

	public Alert getAlert() { return alert; }

	public Vector getAlertList() { return alertList; }
}
