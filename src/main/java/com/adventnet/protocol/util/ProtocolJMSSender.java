package com.adventnet.protocol.util;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Publishes the events of a protocol resource adapter (received traps, interaction results)
 * as JMS object messages to a queue or topic found in JNDI.
 */
public class ProtocolJMSSender
{
	private Connection connection;
	private Session session;
	private MessageProducer producer;

	/**
	 * Looks up the connection factory and the destination and opens a sending session.
	 * @param model "queue" or "topic" (kept for the configuration; the destination's own type decides)
	 * @param acknowledgementMode a JMS acknowledge mode; -1 for AUTO_ACKNOWLEDGE
	 */
	public void initializeProtocolJMSSenderConnection(String model, String connectionFactoryJndiName,
			String destinationJndiName, int acknowledgementMode) throws NamingException, javax.jms.JMSException
	{
		InitialContext ctx = new InitialContext();
		ConnectionFactory factory = (ConnectionFactory) ctx.lookup(connectionFactoryJndiName);
		Destination destination = (Destination) ctx.lookup(destinationJndiName);
		connection = factory.createConnection();
		session = connection.createSession(false, acknowledgementMode < 0 ? Session.AUTO_ACKNOWLEDGE : acknowledgementMode);
		producer = session.createProducer(destination);
		connection.start();
	}

	/** Sends the event as an object message. */
	public synchronized void sendMessage(Object event) throws javax.jms.JMSException
	{
		if (producer == null) throw new IllegalStateException("JMS sender not initialized");
		producer.send(session.createObjectMessage((Serializable) event));
	}

	public void close() throws javax.jms.JMSException
	{
		if (connection != null) connection.close();
	}
}
