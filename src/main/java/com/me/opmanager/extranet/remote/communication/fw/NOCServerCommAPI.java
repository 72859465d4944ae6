/*
 * The settings are read into the details snapshot by update, once in the constructor and again
 * whenever a caller asks, and every getter reads that snapshot. updateNOCDetails rewrites the file
 * but leaves the snapshot as it was, so callers must call update afterwards before the getters see
 * the change. updateNOCDetailsInDB keeps the standby details in the database instead.
 * copyAndSendHPFile hands a file to ITOMEEDataTransfer for the central server.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The probe's link to its central (NOC) server: the central's address, the shared auth key, the
 * probe's region and id and the time zones, kept as attributes of the "Details" element of the
 * settings file (system property noc.details.file, default conf/NOCServerDetails.xml), and the
 * module listeners registered for incoming envelopes.
 */
public class NOCServerCommAPI {
	private static final Logger LOGGER = Logger.getLogger(NOCServerCommAPI.class.getName());
	private static NOCServerCommAPI instance;
	private final File file = new File(System.getProperty("noc.details.file", "conf/NOCServerDetails.xml"));
	/**
	 * The field is volatile and replaced whole by update, so readers need no lock and see either
	 * the old or the new set, never one still being filled.
	 */
	private volatile Properties details = new Properties();
	/**
	 * There is one listener per module id; registering again for an id replaces the earlier
	 * listener.
	 */
	private final Map<Integer, ModuleListener> listeners = new ConcurrentHashMap<Integer, ModuleListener>();

	private NOCServerCommAPI() {
		update();
	}

	public static synchronized NOCServerCommAPI getInstance() {
		if (instance == null) {
			instance = new NOCServerCommAPI();
		}
		return instance;
	}

	/** Re-reads the settings file. */
	public synchronized void update() {
		Properties loaded = new Properties();
		// With no file, the snapshot is empty and the getters fall back to their defaults:
		// protocol https, an empty auth key and probe id -1.
		if (!file.exists()) {
			details = loaded;
			return;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			// The attributes of all Details elements are merged in document order, so when two
			// carry the same name, the later value wins.
			NodeList list = doc.getElementsByTagName("Details");
			for (int i = 0; i < list.getLength(); i++) {
				NamedNodeMap attrs = list.item(i).getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					loaded.setProperty(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot read " + file, ex);
		}
		// After a failed parse, the snapshot becomes whatever was gathered, usually nothing, and
		// the earlier values are not kept.
		details = loaded;
	}

	public void updateNOCDetails(String element, String attribute, String value) {
		updateNOCDetails(element, attribute, value, null);
	}

	/** Sets (or, when operation is "Delete", removes) one attribute of an element of the settings file. */
	public synchronized void updateNOCDetails(String element, String attribute, String value, String operation) {
		try {
			Document doc;
			if (file.exists()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			} else {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				doc.appendChild(doc.createElement("NOCServerDetails"));
			}
			NodeList list = doc.getElementsByTagName(element);
			Element el;
			// Only the first element with the tag is changed; if none exists, one is created under
			// the root.
			if (list.getLength() == 0) {
				el = doc.createElement(element);
				doc.getDocumentElement().appendChild(el);
			} else {
				el = (Element) list.item(0);
			}
			// For "Delete", in any letter case, the value is ignored and the attribute is removed.
			if ("Delete".equalsIgnoreCase(operation)) {
				el.removeAttribute(attribute);
			} else {
				el.setAttribute(attribute, value);
			}
			if (file.getParentFile() != null) {
				Files.createDirectories(file.getParentFile().toPath());
			}
			// The whole document is written back, but details is not reloaded here.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception ex) {
			// Failures are only logged, so the caller cannot tell that the update failed.
			LOGGER.log(Level.WARNING, "Cannot update " + attribute + " in " + file, ex);
		}
	}

	/** Stores the standby central server and the switch-over settings in the NOCServerDetails table. */
	public void updateNOCDetailsInDB(String standbyHost, String standbyPort, String switchOverInterval, String retries) {
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			// The delete runs first, so the table holds just the new row. The parseInt calls come
			// after it, so a non-numeric interval or retries count ends the method with a warning
			// once the delete has run.
			try (PreparedStatement del = con.prepareStatement("DELETE FROM NOCServerDetails")) {
				del.executeUpdate();
			}
			try (PreparedStatement ins = con.prepareStatement("INSERT INTO NOCServerDetails (STANDBYSERVERNAME, STANDBYSERVERPORT, SWITCHOVERINTERVAL, RETRIES) VALUES (?,?,?,?)")) {
				ins.setString(1, standbyHost);
				ins.setString(2, standbyPort);
				ins.setInt(3, Integer.parseInt(switchOverInterval));
				ins.setInt(4, Integer.parseInt(retries));
				ins.executeUpdate();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot store the standby central server details", ex);
		}
	}

	public void registerForNotification(int moduleID, ModuleListener listener) {
		listeners.put(moduleID, listener);
	}

	/** Queues a file for the central server: its bytes with its name and type as user properties. */
	public void copyAndSendHPFile(String fileName, String fileType, int moduleID, int priority) {
		try {
			File f = new File(fileName);
			// The whole file is read into memory and becomes the payload as a byte array.
			DataObject dObj = DataObjectUtil.getDataObject(Files.readAllBytes(f.toPath()));
			Properties props = new Properties();
			props.setProperty("FileName", f.getName());
			props.setProperty("FileType", fileType);
			dObj.setUserProperties(props);
			// The region is set here, so enqueue does not need to fill it in.
			dObj.setRegionID(getRegionID());
			// Without a probe name, a probe sends to its central server, a central server sends to
			// all probes, and a stand-alone server sends nothing.
			ITOMEEDataTransfer.getInstance().sendData(dObj, moduleID, priority);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot send file " + fileName + " to the central server", ex);
		}
	}

	private String get(String key) {
		return details.getProperty(key);
	}

	/** Any attribute of the central server settings; null when absent. */
	public synchronized String getDetail(String key) {
		return details.getProperty(key);
	}

	public String getNOCServerName() { return get("NOCServerName"); }
	public String getNOCServerPort() { return get("NOCServerPort"); }
	public String getNOCProtocol() { return details.getProperty("Protocol", "https"); }
	public String getStandByNOCServerName() { return get("StandByNOCServerName"); }
	public String getAuthKey() { return details.getProperty("AuthKey", ""); }
	public String getRegionID() { return get("RegionID"); }
	public String getRegionDisplayName() { return details.getProperty("RegionDisplayName", getRegionID()); }
	public long getProbeID() { return Long.parseLong(details.getProperty("ProbeID", "-1")); }
	public boolean getHandleTimeZone() { return Boolean.parseBoolean(get("HandleTimeZone")); }
	/**
	 * Both time zones default to this JVM's zone id.
	 */
	public String getCentralTimeZone() { return details.getProperty("CentralTimeZone", java.util.TimeZone.getDefault().getID()); }
	public String getProbeTimeZone() { return details.getProperty("ProbeTimeZone", java.util.TimeZone.getDefault().getID()); }
	public long getTimeDiff() { return Long.parseLong(details.getProperty("TimeDiff", "0")); }
}
