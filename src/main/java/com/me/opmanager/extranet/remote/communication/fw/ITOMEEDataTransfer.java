/*
 * Each send overload wraps its payload with DataObjectUtil and sets the module id as the
 * notification type; the overloads that take raw data, criteria or a query also set an operation
 * type (0 add, 2 update, 4 delete). They then call enqueue, which drops the envelope on a
 * stand-alone server, fills in a probe's region id and queues the envelope. The one daemon sender
 * thread takes envelopes in queue order, resolves the peer URLs with targets and posts each one
 * with post. sendOnDemandData bypasses the queue, posts on the caller's thread and returns the
 * peer's answer.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.services.noc.RegionalServerHandler;
import com.me.opmanager.itomee.OpmeeHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends module data between the servers of a distributed setup: a probe (server role 2) sends to
 * its central server, a central server (role 1) to one named probe or to all probes. A stand-alone
 * server has no peer, so nothing is sent. Envelopes wait in a queue ordered by priority (1 first)
 * and are posted, Java-serialized, to &lt;peer URL&gt;/servlets/EEDataTransfer with the shared
 * key in the eeAuthKey header. The receiving servlet is not part of this tree.
 */
public class ITOMEEDataTransfer {
	private static final Logger LOGGER = Logger.getLogger(ITOMEEDataTransfer.class.getName());
	static final String TRANSFER_PATH = "/servlets/EEDataTransfer";
	private static ITOMEEDataTransfer instance;
	/**
	 * The queue is unbounded and shared between the callers and the sender thread; take blocks the
	 * sender while the queue is empty.
	 */
	private final PriorityBlockingQueue<Pending> queue = new PriorityBlockingQueue<Pending>();
	/**
	 * Counts every enqueue, so envelopes of equal priority leave in the order they were added.
	 */
	private final AtomicLong sequence = new AtomicLong();

	private static final class Pending implements Comparable<Pending> {
		final DataObject envelope;
		/**
		 * Null means all probes when a central server sends; a probe ignores this field and always
		 * sends to its central server.
		 */
		final String probeName;
		final int priority;
		final long seq;

		Pending(DataObject envelope, String probeName, int priority, long seq) {
			this.envelope = envelope;
			this.probeName = probeName;
			this.priority = priority;
			this.seq = seq;
		}

		/**
		 * Lower priority numbers come first, then lower sequence numbers. Priority 1 with seq 9
		 * goes before priority 2 with seq 3, and of two priority 1 envelopes, seq 3 goes before
		 * seq 9.
		 */
		public int compareTo(Pending o) {
			return priority != o.priority ? Integer.compare(priority, o.priority) : Long.compare(seq, o.seq);
		}
	}

	private ITOMEEDataTransfer() {
		// There is one sender thread per instance; because it is a daemon, it does not keep the
		// JVM running at shutdown.
		Thread sender = new Thread(this::sendLoop, "ITOMEEDataTransfer");
		sender.setDaemon(true);
		sender.start();
	}

	public static synchronized ITOMEEDataTransfer getInstance() {
		if (instance == null) {
			instance = new ITOMEEDataTransfer();
		}
		return instance;
	}

	/** An envelope as it is. */
	public void sendData(DataObject dObj, int moduleID, int priority) {
		sendData(dObj, moduleID, priority, null, null, null);
	}

	public void sendData(DataObject dObj, int moduleID, int priority, String probeName, String regionID, Properties userProps) {
		// The notification type is always overwritten, while the region id and user properties
		// replace existing values only when they are non-null.
		dObj.setNotificationType(moduleID);
		if (regionID != null) {
			dObj.setRegionID(regionID);
		}
		if (userProps != null) {
			dObj.setUserProperties(userProps);
		}
		enqueue(dObj, probeName, priority);
	}

	/** Rows to add (operation 0) or update (operation 1). */
	public void sendData(Object data, int moduleID, int operation, int priority) {
		DataObject dObj = DataObjectUtil.getDataObject(data);
		// Operation 0 maps to type 0; any other value, 1 or otherwise, becomes type 2.
		dObj.setOperationType(operation == 0 ? 0 : 2);
		sendData(dObj, moduleID, priority);
	}

	public void sendData(String operation, Object data, int moduleID) {
		sendData(operation, data, moduleID, null, 1);
	}

	public void sendData(String operation, Object data, int moduleID, String probeName) {
		sendData(operation, data, moduleID, probeName, 1);
	}

	/** Data with its operation ("add", "update", "delete", ...) in the user property "Operation". */
	public void sendData(String operation, Object data, int moduleID, String probeName, int priority) {
		DataObject dObj = DataObjectUtil.getDataObject(data);
		// The user properties are replaced by a fresh set that holds only Operation, unlike
		// sendOnDemandData, which adds to the properties already there.
		Properties props = new Properties();
		props.setProperty("Operation", operation);
		dObj.setUserProperties(props);
		dObj.setOperationType(operationType(operation));
		sendData(dObj, moduleID, priority, probeName, null, null);
	}

	public void sendDeleteCriteria(Criteria criteria, int moduleID, int priority) {
		sendDeleteCriteria(criteria, moduleID, priority, null, null, null);
	}

	public void sendDeleteCriteria(Criteria criteria, int moduleID, int priority, String probeName, String regionID, Properties userProps) {
		DataObject dObj = DataObjectUtil.getDataObject(criteria);
		dObj.setOperationType(4);
		sendData(dObj, moduleID, priority, probeName, regionID, userProps);
	}

	public void sendUpdateQuery(UpdateQuery query, int moduleID, int priority) {
		sendUpdateQuery(query, moduleID, priority, null, null, null);
	}

	public void sendUpdateQuery(UpdateQuery query, int moduleID, int priority, String probeName, String regionID, Properties userProps) {
		DataObject dObj = DataObjectUtil.getDataObject(query);
		dObj.setOperationType(2);
		sendData(dObj, moduleID, priority, probeName, regionID, userProps);
	}

	/**
	 * Sends at once and waits for the answer envelope. Only a probe has a central server to ask;
	 * elsewhere, or when the central server cannot be reached, an exception is thrown.
	 */
	public DataObject sendOnDemandData(DataObject dObj, int moduleID, String regionID, String operation, String method) throws Exception {
		if (NmsUtil.getServerRole() != 2) {
			throw new IllegalStateException("Only a probe server sends on-demand requests to a central server");
		}
		dObj.setNotificationType(moduleID);
		dObj.setRegionID(regionID);
		Properties props = dObj.getUserProperties() == null ? new Properties() : dObj.getUserProperties();
		props.setProperty("Operation", operation);
		props.setProperty("Method", method);
		dObj.setUserProperties(props);
		// The envelope is posted directly, so it can overtake envelopes still in the queue, and it
		// can block the caller for up to the 30 s connect and 60 s read timeouts of post.
		Object answer = post(centralURL(), dObj);
		if (!(answer instanceof DataObject)) {
			throw new IllegalStateException("No answer envelope from the central server");
		}
		return (DataObject) answer;
	}

	/**
	 * The match is a case-insensitive prefix test: "DeleteRows" gives 4, "UPDATE" gives 2, and
	 * "add", any other word or null give 0.
	 */
	static int operationType(String operation) {
		if (operation == null) {
			return 0;
		}
		String op = operation.toLowerCase();
		if (op.startsWith("delete")) {
			return 4;
		}
		if (op.startsWith("update")) {
			return 2;
		}
		return 0;
	}

	private void enqueue(DataObject dObj, String probeName, int priority) {
		int role = NmsUtil.getServerRole();
		// Any role other than 1 or 2 counts as stand-alone; the envelope is dropped with only a
		// FINE log entry.
		if (role != 1 && role != 2) {
			LOGGER.log(Level.FINE, "Stand-alone server: {0} not sent", dObj);
			return;
		}
		// Only a probe fills in a missing region id, taken from its central server settings; a
		// region set by the caller is kept.
		if (dObj.getRegionID() == null && role == 2) {
			dObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		}
		queue.add(new Pending(dObj, probeName, priority, sequence.incrementAndGet()));
	}

	private void sendLoop() {
		while (true) {
			Pending p;
			try {
				// Interrupting the thread while it waits ends the loop, and with it all sending
				// for this instance.
				p = queue.take();
			} catch (InterruptedException ie) {
				return;
			}
			// Targets are resolved when the envelope is taken, not when it was queued; an empty
			// list drops the envelope without a log entry.
			for (String url : targets(p.probeName)) {
				try {
					post(url, p.envelope);
				} catch (Exception ex) {
					// A failed post is logged and not retried; the other targets still get their
					// copy.
					LOGGER.log(Level.WARNING, "Cannot send " + p.envelope + " to " + url, ex);
				}
			}
		}
	}

	private List<String> targets(String probeName) {
		List<String> urls = new ArrayList<String>();
		if (NmsUtil.getServerRole() == 2) {
			urls.add(centralURL());
			return urls;
		}
		List names = new ArrayList();
		if (probeName != null) {
			names.add(probeName);
		} else {
			// No probe name means every probe the central server knows.
			names.addAll(OpmeeHandler.getInstance().getAllProbeNames());
		}
		for (Object name : names) {
			long probeID = OpmeeHandler.getInstance().getProbeIDForProbeName(String.valueOf(name));
			String url = RegionalServerHandler.getInstance().getProbeURL(probeID);
			if (url != null) {
				urls.add(url);
			}
		}
		return urls;
	}

	private static String centralURL() {
		NOCServerCommAPI api = NOCServerCommAPI.getInstance();
		return api.getNOCProtocol() + "://" + api.getNOCServerName() + ":" + api.getNOCServerPort();
	}

	private static Object post(String baseURL, DataObject dObj) throws Exception {
		// a probe reaches its central server through the proxy of its proxy settings, when one is set
		URL url = new URL(baseURL + TRANSFER_PATH);
		HttpURLConnection con = (HttpURLConnection) (NmsUtil.getServerRole() == 2 ? ProxyUtil.getInstance().openConnectionAndSetProxyIfPresent(url) : url.openConnection());
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setConnectTimeout(30000);
		con.setReadTimeout(60000);
		con.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		con.setRequestProperty("eeAuthKey", NOCServerCommAPI.getInstance().getAuthKey());
		// Serializing into memory first means a payload that cannot be serialized fails before the
		// request body is opened.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(dObj);
		}
		try (OutputStream os = con.getOutputStream()) {
			os.write(bytes.toByteArray());
		}
		int code = con.getResponseCode();
		// Any status other than 200 throws; the sender loop logs it, and sendOnDemandData passes
		// it on to its caller.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IllegalStateException("HTTP " + code + " from " + baseURL);
		}
		// A length of 0 means no answer. An unknown length (-1) still leads to a read, and an
		// empty stream then ends in EOFException, which also gives null.
		if (con.getContentLength() == 0) {
			return null;
		}
		try (InputStream in = con.getInputStream(); ITOMObjectInputStream oin = new ITOMObjectInputStream(in)) {
			// an answer is an envelope or an acknowledgement: maps of strings and booleans
			oin.setClassName(DataObject.class.getName(), "java.util.Properties", "java.util.Hashtable", "java.util.HashMap", "java.lang.Boolean");//No I18N
			return oin.readObject();
		} catch (java.io.EOFException eof) {
			return null;
		}
	}
}
