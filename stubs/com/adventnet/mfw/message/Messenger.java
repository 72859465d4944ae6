// Stand-in for the module framework's messaging (com.adventnet.mfw.message.Messenger): topics held in
// this process; publish hands the message to every listener subscribed to the topic (whose filter
// accepts it) on the publishing thread, so that a listener runs inside the publisher's transaction.
package com.adventnet.mfw.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Messenger {
	private static final Logger LOGGER = Logger.getLogger(Messenger.class.getName());
	private static final Map<String, List<Subscription>> TOPICS = new ConcurrentHashMap<>();

	private Messenger() {
	}

	private static final class Subscription {
		final MessageListener listener;
		final DataObjectFilter filter;

		Subscription(MessageListener listener, DataObjectFilter filter) {
			this.listener = listener;
			this.filter = filter;
		}
	}

	/** local: the subscription is for messages of this server only, which is all that this stand-in carries. */
	public static void subscribe(String topic, MessageListener listener, boolean local, DataObjectFilter filter) throws Exception {
		if (topic == null || listener == null) {
			throw new IllegalArgumentException("topic and listener are required");
		}
		TOPICS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(new Subscription(listener, filter));
		LOGGER.log(Level.FINE, "{0} subscribed to {1}", new Object[] {listener.getClass().getName(), topic});
	}

	/** Removes the listener's subscriptions to the topic. */
	public static void unsubscribe(String topic, MessageListener listener) {
		List<Subscription> subscriptions = TOPICS.get(topic);
		if (subscriptions != null) {
			subscriptions.removeIf(s -> s.listener == listener);
		}
	}

	/**
	 * Delivers the message to each subscriber of the topic in subscription order. A listener that
	 * throws does not keep the message from the others; the first failure is thrown afterwards.
	 */
	public static void publish(String topic, Object message) throws Exception {
		List<Subscription> subscriptions = TOPICS.get(topic);
		if (subscriptions == null) {
			return;
		}
		Exception failure = null;
		for (Subscription s : new ArrayList<>(subscriptions)) {
			try {
				if (s.filter == null || s.filter.accept(message)) {
					s.listener.onMessage(message);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Listener " + s.listener.getClass().getName() + " failed on topic " + topic, e);
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	/** Removes every subscription; the start calls this when the program stops. */
	public static void unsubscribeAll() {
		TOPICS.clear();
	}
}
