/*
 * Publishes status-propagation DataObjects to the messaging topic SPTopic through one shared
 * instance. Publish failures are logged at SEVERE and never thrown to the caller.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusPublisher
{
	private String classname = StatusPublisher.class.getName();
	private Logger logger= Logger.getLogger(classname);

	private static StatusPublisher publisher = new StatusPublisher();
	private String topicName = "SPTopic";

	private StatusPublisher()
	{
	}

	public static StatusPublisher getInstance()
	{
		return publisher;
	}

	public void publishMessage(DataObject dao)
	{
		try
		{
			Object param[]=new Object[]{dao};
			logger.entering(classname,"publishMessage",param);
			try
			{
				// Callers get no signal of failure, so a lost message shows up only in the log.
				Messenger.publish(topicName, dao);
			}
			catch (Exception e)
			{
				logger.logp(Level.SEVERE,classname,"publishMessage", "Exception while publishing the message {0}", dao);
				logger.logp(Level.SEVERE,classname,"publishMessage", "", e);
			}
		}
		finally
		{
			logger.exiting(classname,"publishMessage");
		}
	}
}
