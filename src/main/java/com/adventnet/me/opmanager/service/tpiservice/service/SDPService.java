package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordParameter;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPDao;

import java.beans.PropertyChangeEvent;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The on-premises service desk: its CMDB relationship API (v3) at the server URL of the
 * integration's settings, authenticated by the technician key in the authtoken header.
 */
public class SDPService extends TPIService {

	static final int TIMEOUT_SECONDS = 60;

	public SDPService(TPIServiceFactoryModel model) {
		super(model);
	}

	@Override
	protected void construct() {
		initializeHTTPClient();
	}

	@Override
	protected void destroy() {
		getHttpClient().closeClient();
	}

	@Override
	protected void propertyChangeConstruct(PropertyChangeEvent evt) {
		getTpilogout().log(Level.INFO, "SDPService :: settings changed {0}", evt.getPropertyName());
	}

	private String url(String path) throws TPIException {
		if (getTpiSettings() == null || getTpiSettings().getServerURL() == null) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		String server = getTpiSettings().getServerURL();
		return trimSlash(server) + "/api/v3/" + path; //No I18N
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private JSONObject send(HttpRequestBase request) throws TPIException {
		return send(request, getTpiSettings().getApikey());
	}

	private JSONObject send(HttpRequestBase request, String apiKey) throws TPIException {
		request.setHeader("authtoken", apiKey); //No I18N
		request.setHeader("Accept", "application/vnd.manageengine.sdp.v3+json"); //No I18N
		try {
			OpManagerResponse response = getHttpClient().execute(request, TIMEOUT_SECONDS);
			String content = response.getContent();
			getTpilogout().log(Level.FINE, "SDPService :: {0} {1} -> {2}", new Object[]{request.getMethod(), request.getURI(), response.getStatusLine()});
			return content == null || content.isEmpty() ? new JSONObject() : new JSONObject(content);
		} catch (Exception ex) {
			getTpilogerr().log(Level.SEVERE, "SDPService :: " + request.getMethod() + " " + request.getURI() + " failed", ex);
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
	}

	private static boolean isSuccess(JSONObject response) {
		Object status = response.opt("response_status"); //No I18N
		JSONObject first = status instanceof JSONArray ? ((JSONArray) status).optJSONObject(0) : (JSONObject) (status instanceof JSONObject ? status : null);
		return first != null && "success".equalsIgnoreCase(first.optString("status")); //No I18N
	}

	private static String url(String serverURL, String path) throws TPIException {
		if (serverURL == null || serverURL.isEmpty()) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		return trimSlash(serverURL) + "/api/v3/" + path; //No I18N
	}

	/** The request statuses of the service desk at serverURL: status name to its ID. */
	public Map<String, String> getStatuses(String serverURL, String apiKey) throws TPIException {
		JSONObject response = send(new HttpGet(url(serverURL, "statuses")), apiKey); //No I18N
		if (!isSuccess(response)) {
			throw new TPIException("Request statuses not listed: " + response); //No I18N
		}
		Map<String, String> statuses = new HashMap<>();
		JSONArray list = response.optJSONArray("statuses"); //No I18N
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject status = list.getJSONObject(i);
			statuses.put(status.optString("name"), String.valueOf(status.opt("id"))); //No I18N
		}
		return statuses;
	}

	/** The build number that the service desk at serverURL reports (server_info). */
	public String getBuildNumber(String serverURL, String apiKey) throws TPIException {
		JSONObject response = send(new HttpGet(url(serverURL, "server_info")), apiKey); //No I18N
		JSONObject info = response.optJSONObject("server_info"); //No I18N
		if (!isSuccess(response) || info == null || !info.has("build_number")) { //No I18N
			throw new TPIException("Build number not reported: " + response); //No I18N
		}
		return String.valueOf(info.get("build_number")); //No I18N
	}

	/** The relationship types of the CMDB; input is the list_info request. */
	public JSONArray getRelationshipTypes(JSONObject input) throws TPIException {
		JSONObject response = send(new HttpGet(url("cmdb/relationship_types?input_data=" + encode(input.toString())))); //No I18N
		if (!isSuccess(response)) {
			throw new TPIException("Relationship types not listed: " + response); //No I18N
		}
		return response.optJSONArray("relationship_types") != null ? response.getJSONArray("relationship_types") : new JSONArray(); //No I18N
	}

	/** The relationships of the parent CI: "childCIID_typeID" to the relationship ID. */
	public Map<String, String> getRelationships(String parentCIID) throws TPIException {
		JSONObject response = send(new HttpGet(url("cmdb/ci/" + encode(parentCIID) + "/relationships"))); //No I18N
		if (!isSuccess(response)) {
			throw new TPIException("Relationships of " + parentCIID + " not listed: " + response); //No I18N
		}
		Map<String, String> result = new HashMap<>();
		JSONArray relationships = response.optJSONArray("ci_relationships"); //No I18N
		for (int i = 0; relationships != null && i < relationships.length(); i++) {
			JSONObject rel = relationships.getJSONObject(i);
			JSONObject child = rel.optJSONObject("child_ci"); //No I18N
			JSONObject type = rel.optJSONObject("type"); //No I18N
			if (child != null && type != null) {
				result.put(child.opt("id") + "_" + type.opt("id"), String.valueOf(rel.opt("id"))); //No I18N
			}
		}
		return result;
	}

	/** Adds the relationships of input under the parent CI; returns the service desk's reply. */
	public String addRelationship(JSONObject input, String parentCIID) throws TPIException {
		HttpPost post = new HttpPost(url("cmdb/ci/" + encode(parentCIID) + "/relationships")); //No I18N
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("input_data", input.toString())); //No I18N
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		return send(post).toString();
	}

	/** Deletes the relationship of the parent CI; returns its ID, or null when the service desk refused. */
	public String deleteRelationship(String relationshipID, String parentCIID, String inputData) throws TPIException {
		String path = "cmdb/ci/" + encode(parentCIID) + "/relationships/" + encode(relationshipID); //No I18N
		if (inputData != null && !inputData.isEmpty()) {
			path += "?input_data=" + encode(inputData); //No I18N
		}
		return isSuccess(send(new HttpDelete(url(path)))) ? relationshipID : null;
	}
	/**
	 * Posts the operation's fields (those with a value) with the technician key to the request
	 * servlet of the service desk; returns its XML answer.
	 */
	public String sendToRequestServlet(Map<String, String> fields) throws TPIException {
		String server = getTpiSettings() != null ? getTpiSettings().getServerURL() : null;
		if (server == null || server.isEmpty()) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		HttpPost post = new HttpPost(trimSlash(server) + "/servlets/RequestServlet"); //No I18N
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("TECHNICIAN_KEY", getTpiSettings().getApikey())); //No I18N
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (field.getValue() != null && !field.getValue().isEmpty()) {
				form.add(new BasicNameValuePair(field.getKey(), field.getValue()));
			}
		}
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		try {
			return String.valueOf(getHttpClient().execute(post, TIMEOUT_SECONDS).getContent());
		} catch (Exception ex) {
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
	}

	// ---- the XML CMDB API (api/cmdb/...): CIs of devices and switch ports ----

	private static String xml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;"); //No I18N
	}

	private static String parameterXML(String name, String value) {
		return "<parameter><name>" + xml(name) + "</name><value>" + xml(value) + "</value></parameter>"; //No I18N
	}

	private static String criteriaXML(String ciName) {
		return "<criterias><criteria><parameter><name compOperator=\"IS\">CI Name</name><value>" + xml(ciName) + "</value></parameter></criteria></criterias>"; //No I18N
	}

	private static String recordXML(SDPAssetRecord record) {
		StringBuilder xml = new StringBuilder("<record>"); //No I18N
		for (SDPRecordParameter parameter : record.getAllParameters()) {
			if (parameter.getValue() != null) {
				xml.append(parameterXML(parameter.getName(), parameter.getValue()));
			}
		}
		return xml.append("</record>").toString(); //No I18N
	}

	/**
	 * Posts the operation to the XML CMDB API (path under api/cmdb/) and gives the answer's
	 * document; a status code other than 200 is a TPIException with that code and message.
	 */
	private Document cmdb(String serverURL, String apiKey, String path, String operation, String inputXML) throws TPIException {
		if (serverURL == null || serverURL.isEmpty()) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		HttpPost post = new HttpPost(trimSlash(serverURL) + "/api/cmdb/" + path); //No I18N
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("OPERATION_NAME", operation)); //No I18N
		form.add(new BasicNameValuePair("TECHNICIAN_KEY", apiKey)); //No I18N
		form.add(new BasicNameValuePair("INPUT_DATA", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><API version=\"1.0\" locale=\"en\">" + inputXML + "</API>")); //No I18N
		form.add(new BasicNameValuePair("FORMAT", "XML")); //No I18N
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		Document doc;
		try {
			OpManagerResponse response = getHttpClient().execute(post, TIMEOUT_SECONDS);
			// the JDK's own parser: an older JAXP parser on the class path would be picked otherwise
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //No I18N
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response.getContent() != null ? response.getContent() : "")));
		} catch (Exception ex) {
			getTpilogerr().log(Level.SEVERE, "SDPService :: " + operation + " " + post.getURI() + " failed", ex); //No I18N
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
		String code = text(doc.getDocumentElement(), "statuscode"); //No I18N
		if (!"200".equals(code)) {
			int errorCode;
			try {
				errorCode = Integer.parseInt(code);
			} catch (NumberFormatException ex) {
				errorCode = 6000;
			}
			throw new TPIException(text(doc.getDocumentElement(), "message"), errorCode); //No I18N
		}
		return doc;
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}

	/** The value of the answer's parameter of that name (e.g. CIID); null when there is none. */
	private static String parameterValue(Document doc, String name) {
		NodeList parameters = doc.getElementsByTagName("parameter"); //No I18N
		for (int i = 0; i < parameters.getLength(); i++) {
			Element parameter = (Element) parameters.item(i);
			if (name.equalsIgnoreCase(text(parameter, "name"))) { //No I18N
				return text(parameter, "value"); //No I18N
			}
		}
		return null;
	}

	/**
	 * The CI named ciName (of the CI type when one is given): "name", "citype" and "ciid"; empty
	 * when the CMDB has no such CI.
	 */
	public HashMap getCIDetails(String ciName, String displayName, String ciType, String serverURL, String apiKey) throws TPIException {
		String input = "<citype>" + (ciType != null ? "<name>" + xml(ciType) + "</name>" : "") + criteriaXML(ciName != null ? ciName : displayName) //No I18N
				+ "<returnFields><name>CI Name</name><name>CI Type</name><name>CIID</name></returnFields></citype>"; //No I18N
		Document doc = cmdb(serverURL, apiKey, "ci", "read", input); //No I18N
		HashMap<String, String> details = new HashMap<>();
		NodeList fieldNames = doc.getElementsByTagName("field-names"); //No I18N
		NodeList records = doc.getElementsByTagName("record"); //No I18N
		if (fieldNames.getLength() == 0 || records.getLength() == 0) {
			return details;
		}
		NodeList names = ((Element) fieldNames.item(0)).getElementsByTagName("name"); //No I18N
		NodeList values = ((Element) records.item(0)).getElementsByTagName("value"); //No I18N
		for (int i = 0; i < names.getLength() && i < values.getLength(); i++) {
			String field = names.item(i).getTextContent().trim();
			String value = values.item(i).getTextContent().trim();
			if ("CI Name".equalsIgnoreCase(field)) { //No I18N
				details.put("name", value); //No I18N
			} else if ("CI Type".equalsIgnoreCase(field)) { //No I18N
				details.put("citype", value); //No I18N
			} else if ("CIID".equalsIgnoreCase(field)) { //No I18N
				details.put("ciid", value); //No I18N
			}
		}
		return details;
	}

	/** Adds the record as a CI; the answer carries the CI's ID. */
	public SDPAssetRecord addCI(SDPAssetRecord record, String serverURL, String apiKey) throws TPIException {
		Document doc = cmdb(serverURL, apiKey, "ci", "add", "<records>" + recordXML(record) + "</records>"); //No I18N
		record.setCiId(parameterValue(doc, "CIID")); //No I18N
		record.setAddedTime(String.valueOf(System.currentTimeMillis()));
		return record;
	}

	/** Updates the CI of the record's type and name with the record's attributes. */
	public SDPAssetRecord updateCI(SDPAssetRecord record, String serverURL, String apiKey) throws TPIException {
		Document doc = cmdb(serverURL, apiKey, "ci", "update", "<citype><name>" + xml(record.getCiType()) + "</name>" + criteriaXML(record.getCiName()) //No I18N
				+ "<newvalue>" + recordXML(record) + "</newvalue></citype>"); //No I18N
		String ciID = parameterValue(doc, "CIID"); //No I18N
		if (ciID != null) {
			record.setCiId(ciID);
		}
		return record;
	}

	/** The attribute names of the CI type. */
	public List<String> getCITypeAttributes(String ciType, String serverURL, String apiKey) throws TPIException {
		Document doc = cmdb(serverURL, apiKey, "citype", "read", "<citype><name>" + xml(ciType) + "</name></citype>"); //No I18N
		List<String> attributes = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName("attribute"); //No I18N
		for (int i = 0; i < nodes.getLength(); i++) {
			String name = text((Element) nodes.item(i), "name"); //No I18N
			if (name != null) {
				attributes.add(name);
			}
		}
		return attributes;
	}

	/** Adds text attributes of those names to the CI type. */
	public void addCIAttributes(String ciType, List<String> names, String serverURL, String apiKey) throws TPIException {
		StringBuilder input = new StringBuilder("<citype><name>").append(xml(ciType)).append("</name><attributes>"); //No I18N
		for (String name : names) {
			input.append("<attribute><name>").append(xml(name)).append("</name><type>Text</type></attribute>"); //No I18N
		}
		cmdb(serverURL, apiKey, "ciattribute", "add", input.append("</attributes></citype>").toString()); //No I18N
	}

	/** The CI each device was synced as (SDPAssetDetails) for the MOID: CIID, CINAME, CITYPE; empty when none. */
	public Map<String, String> getCiDetailsFromDB(String moId) {
		Map<String, String> details = new HashMap<>();
		HashMap asset = moId != null && moId.matches("-?\\d+") ? SDPDao.getAllAssetsMappings().get(Long.valueOf(moId)) : null; //No I18N
		if (asset != null) {
			details.put("CIID", asset.get("ciid") != null ? String.valueOf(asset.get("ciid")) : null); //No I18N
			details.put("CINAME", asset.get("name") != null ? String.valueOf(asset.get("name")) : null); //No I18N
			details.put("CITYPE", asset.get("citype") != null ? String.valueOf(asset.get("citype")) : null); //No I18N
		}
		return details;
	}
}
