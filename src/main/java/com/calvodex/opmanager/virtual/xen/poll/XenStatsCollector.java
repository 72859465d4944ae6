package com.calvodex.opmanager.virtual.xen.poll;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.calvodex.opmanager.virtual.xen.XenAPIUtil;

/**
 * Collects one Xen statistic: reads the latest RRD updates of the XenServer host (GET
 * /rrd_updates with the credential mapped to the host: protocol, port, timeout, user name and
 * password), takes the newest value of the entity's data source (legend entry
 * AVERAGE:&lt;host|vm&gt;:&lt;uuid&gt;:&lt;metric&gt;) and stores it for the polled data.
 */
public class XenStatsCollector implements Runnable {
	private final XenPollEntity entity;

	public XenStatsCollector(XenPollEntity entity) {
		this.entity = entity;
	}

	public void run() {
		PolledData pd = entity.getPolledData();
		try {
			Map<String, Object> credential = CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(entity.getHostName());
			if (credential == null || credential.isEmpty()) {
				DataCollectionAudit.getInstance().logFailure(pd, "No credential is associated with the Xen server " + entity.getHostName(), true);//No I18N
				return;
			}
			Document doc = fetchUpdates(credential, pd.getPeriod());
			Double value = latestValue(doc, "AVERAGE:" + entity.getEntityType() + ":" + entity.getEntityUuid() + ":" + entity.getMetric());//No I18N
			if (value == null) {
				DataCollectionAudit.getInstance().logFailure(pd, "The Xen server gave no value of " + entity.getMetric(), true);//No I18N
				return;
			}
			CollectedInfo info = new CollectedInfo();
			info.setAgent(pd.getAgent());
			info.setTime(System.currentTimeMillis());
			info.setValue(pd, value.doubleValue(), pd.getInstance());
			new StoreData(info);
			VirtualLogger.logXenOut(4, "Unique Id :: " + pd.getId() + ":" + pd.getKey() + " :: value " + value + " collected at " + XenAPIUtil.getXenDateFormat().format(System.currentTimeMillis()));//No I18N
		} catch (Exception ex) {
			VirtualLogger.logXenErr(4, "Problem in collecting data for entity : " + pd.getKey() + "::" + ex.getMessage(), ex);//No I18N
			DataCollectionAudit.getInstance().logFailure(pd, "Problem in collecting data from this entity", true);//No I18N
		}
	}

	private Document fetchUpdates(Map<String, Object> credential, int periodSeconds) throws Exception {
		String protocol = credential.get("protocol") == null ? "https" : credential.get("protocol").toString();//No I18N
		Object port = credential.get("port");//No I18N
		long start = System.currentTimeMillis() / 1000 - Math.max(periodSeconds, 60);
		URL url = new URL(protocol + "://" + entity.getHostName() + (port == null ? "" : ":" + port) + "/rrd_updates?start=" + start + "&cf=AVERAGE&host=true");//No I18N
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		int timeout = credential.get("timeout") instanceof Number ? ((Number) credential.get("timeout")).intValue() * 1000 : 0;//No I18N
		if (timeout > 0) {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
		}
		String auth = credential.get("userName") + ":" + credential.get("password");//No I18N
		conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));//No I18N
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("The Xen server " + entity.getHostName() + " answered " + code);//No I18N
			}
			try (InputStream in = conn.getInputStream()) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);//No I18N
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//No I18N
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);//No I18N
				dbf.setXIncludeAware(false);
				return dbf.newDocumentBuilder().parse(in);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** The value of the legend entry in the newest row (the row with the greatest time), null when it has none. */
	static Double latestValue(Document doc, String legendEntry) {
		NodeList entries = doc.getElementsByTagName("entry");//No I18N
		int column = -1;
		for (int i = 0; i < entries.getLength(); i++) {
			if (legendEntry.equals(entries.item(i).getTextContent().trim())) {
				column = i;
				break;
			}
		}
		if (column < 0) {
			return null;
		}
		NodeList rows = doc.getElementsByTagName("row");//No I18N
		Element newest = null;
		long newestTime = Long.MIN_VALUE;
		for (int i = 0; i < rows.getLength(); i++) {
			Element row = (Element) rows.item(i);
			NodeList t = row.getElementsByTagName("t");//No I18N
			long time = t.getLength() == 0 ? 0 : Long.parseLong(t.item(0).getTextContent().trim());
			if (time > newestTime) {
				newestTime = time;
				newest = row;
			}
		}
		if (newest == null) {
			return null;
		}
		NodeList values = newest.getElementsByTagName("v");//No I18N
		if (column >= values.getLength()) {
			return null;
		}
		double v = Double.parseDouble(values.item(column).getTextContent().trim());
		return Double.isNaN(v) ? null : Double.valueOf(v);
	}
}
