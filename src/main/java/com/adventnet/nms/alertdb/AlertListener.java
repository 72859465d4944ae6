package com.adventnet.nms.alertdb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import com.adventnet.nms.util.XMLNode;

/**
 * Told of every change of the alerts (see AlertActionInformer for the operations), and of
 * changes of the fault configuration as XML.
 */
public interface AlertListener extends Remote
{
	public void listenAlert(AlertActionInformer actionInformer) throws RemoteException;

	public void update(XMLNode node) throws RemoteException;
}
