package com.calvodex.opmanager.server.restapi.parsers.xml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.calvodex.opmanager.server.restapi.RESTAPIConstants;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.APIConfig;
import com.calvodex.opmanager.server.restapi.configs.APIPaginationConfig;
import com.calvodex.opmanager.server.restapi.configs.DataConfig;
import com.calvodex.opmanager.server.restapi.configs.DeviceConfig;
import com.calvodex.opmanager.server.restapi.configs.ModelMapConfig;
import com.calvodex.opmanager.server.restapi.configs.PDConfig;
import com.calvodex.opmanager.server.restapi.configs.PrePropLoaderConfig;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.configs.TraverseConfig;
import com.calvodex.opmanager.server.restapi.parsers.response.JSONResponseParser;

/**
 * Which configuration a device monitored through its REST API uses. The category mapping
 * (RESTAPIConstants.CATEGORY_MAPPING_XML) names, for each category and model, the configuration
 * file of each API version, and optionally the API that tells a device's version:
 * <pre>
 * &lt;CategoryMapping&gt;
 *   &lt;Category name="WLC"&gt;
 *     &lt;Model name="Aruba"&gt;
 *       &lt;VersionAPI url="/rest/version" method="GET" path="data" key="version"/&gt;
 *       &lt;Version name="DEFAULT" file="aruba.json"/&gt;
 *     &lt;/Model&gt;
 *   &lt;/Category&gt;
 * &lt;/CategoryMapping&gt;
 * </pre>
 * A configuration file (JSON, relative to the mapping's directory) holds the login and logout
 * APIs, the global headers and parameters, and the discovery and monitor tables; see
 * {@link #parseDeviceConfig}. Parsed configurations are kept per model and version.
 */
public class CategoryRestAPIMapXMLParser {
	private static final CategoryRestAPIMapXMLParser INSTANCE = new CategoryRestAPIMapXMLParser();

	/** category, then model name, to its versions and their configurations */
	private Map<String, Map<String, ModelMapConfig>> categories;

	public static CategoryRestAPIMapXMLParser getInstance() {
		return INSTANCE;
	}

	/**
	 * The configuration of a model of a category, in the version the device answers (DEFAULT when
	 * the model has no version API or the device's version has no file of its own).
	 * @throws Exception MODEL_NOT_AVAILABLE when the mapping has no such model
	 */
	public DeviceConfig getModelFile(String category, String model, RESTAPIInstanceBuilder builder) throws Exception {
		Map<String, ModelMapConfig> models = getCategories().get(category);
		ModelMapConfig modelMap = models == null ? null : models.get(model);
		if (modelMap == null) {
			throw new Exception("MODEL_NOT_AVAILABLE");//No I18N
		}
		String version = modelMap.getVersionForServer(builder);
		if (version == null || !modelMap.getVersionVsFile().containsKey(version)) {
			version = "DEFAULT";//No I18N
		}
		synchronized (modelMap) {
			DeviceConfig config = modelMap.getDeviceConfig(version);
			if (config == null) {
				String file = modelMap.getVersionVsFile().get(version);
				if (file == null) {
					throw new Exception("MODEL_NOT_AVAILABLE");//No I18N
				}
				config = parseDeviceConfig(model, new File(mappingFile().getParentFile(), file));
				modelMap.addDeviceConfig(version, config);
			}
			return config;
		}
	}

	private File mappingFile() {
		return new File(RESTAPIConstants.CATEGORY_MAPPING_XML);
	}

	private synchronized Map<String, Map<String, ModelMapConfig>> getCategories() throws Exception {
		if (categories == null) {
			categories = parseCategoryMapping(mappingFile());
		}
		return categories;
	}

	Map<String, Map<String, ModelMapConfig>> parseCategoryMapping(File xml) throws Exception {
		Map<String, Map<String, ModelMapConfig>> result = new HashMap<>();
		if (!xml.isFile()) {
			RESTAPILogger.critical("REST API category mapping " + xml + " is missing");//No I18N
			return result;
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		NodeList categoryNodes = doc.getElementsByTagName("Category");//No I18N
		for (int i = 0; i < categoryNodes.getLength(); i++) {
			Element category = (Element) categoryNodes.item(i);
			Map<String, ModelMapConfig> models = result.computeIfAbsent(category.getAttribute("name"), k -> new HashMap<>());//No I18N
			NodeList modelNodes = category.getElementsByTagName("Model");//No I18N
			for (int j = 0; j < modelNodes.getLength(); j++) {
				Element model = (Element) modelNodes.item(j);
				ModelMapConfig modelMap = new ModelMapConfig();
				modelMap.setModelName(model.getAttribute("name"));//No I18N
				Map<String, String> versionVsFile = new HashMap<>();
				NodeList versions = model.getElementsByTagName("Version");//No I18N
				for (int k = 0; k < versions.getLength(); k++) {
					Element version = (Element) versions.item(k);
					versionVsFile.put(version.getAttribute("name"), version.getAttribute("file"));//No I18N
				}
				modelMap.setVersionVsFile(versionVsFile);
				NodeList versionAPIs = model.getElementsByTagName("VersionAPI");//No I18N
				if (versionAPIs.getLength() > 0) {
					Element v = (Element) versionAPIs.item(0);
					APIConfig api = new APIConfig();
					api.setApiUrl(v.getAttribute("url"));//No I18N
					api.setApiMethod(v.hasAttribute("method") ? v.getAttribute("method") : RESTAPIConstants.GET_METHOD);//No I18N
					JSONResponseParser parser = new JSONResponseParser();
					TraverseConfig traverse = new TraverseConfig(v.getAttribute("path"), "RESPONSE");//No I18N
					traverse.addResponseData(new DataConfig("apiversion", v.getAttribute("key"), null, "", false));//No I18N
					parser.addTraverseOrder(traverse);
					api.setApiResponseParser(parser);
					modelMap.setApiConfig(api);
				}
				models.put(modelMap.getModelName(), modelMap);
			}
		}
		return result;
	}

	/**
	 * A configuration file:
	 * <pre>
	 * { "login": API, "logout": API, "headers": {name: value}, "params": {name: value},
	 *   "discovery": [TABLE], "monitor": [TABLE] }
	 * API: { "url", "method", "headers": {}, "params": {}, "postData": {}, "storeInCache",
	 *        "followRedirects", "pagination": {"startIndex", "rowsPerAPI", "pageNumber"}, "response": [TRAVERSE] }
	 * TRAVERSE: { "type": RESPONSE|STATIC|PROPERTY, "path": "a.[].b",
	 *        "data": [{"column", "key", "value", "preProcessor", "allowNull"}], "traverse": [TRAVERSE] }
	 * TABLE: { "name", "class", "template", "tableName", "operation", "deleteColumn", "deleteValue",
	 *        "listener", "filter", "next": "a,b", "executionCount", "additionalPropsKey", "pdAddition",
	 *        "propagate": {responseKey: propName}, "apis": [API], "preProps": [PREPROP], "pds": [PD] }
	 * PREPROP: { "propName", "criteriaValue", "query", "deviceCache", "keyFromCache": [], "keysInProp": [] }
	 * PD: { "name", "agent", "timeVal", "policyName", "protocol", "groupName", "parentObj", "reportServer", "active" }
	 * </pre>
	 */
	DeviceConfig parseDeviceConfig(String model, File file) throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		DeviceConfig config = new DeviceConfig(model);
		if (json.has("login")) {//No I18N
			config.setLoginAPI(parseAPI(json.getJSONObject("login")));//No I18N
		}
		if (json.has("logout")) {//No I18N
			config.setLogoutAPI(parseAPI(json.getJSONObject("logout")));//No I18N
		}
		for (Map.Entry<String, String> e : stringMap(json.optJSONObject("headers")).entrySet()) {//No I18N
			config.addHeadersMap(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : stringMap(json.optJSONObject("params")).entrySet()) {//No I18N
			config.addRequestMap(e.getKey(), e.getValue());
		}
		JSONArray discovery = json.optJSONArray("discovery");//No I18N
		for (int i = 0; discovery != null && i < discovery.length(); i++) {
			TableConfig table = parseTable(discovery.getJSONObject(i));
			table.setDiscovery(true);
			config.addDiscoveryTableConfig(table);
		}
		JSONArray monitor = json.optJSONArray("monitor");//No I18N
		for (int i = 0; monitor != null && i < monitor.length(); i++) {
			config.addMonitorTableConfig(parseTable(monitor.getJSONObject(i)));
		}
		return config;
	}

	private TableConfig parseTable(JSONObject t) throws Exception {
		TableConfig table = new TableConfig(t.getString("name"), t.optString("class", null));//No I18N
		table.setTemplateName(t.optString("template", null));//No I18N
		table.setTableName(t.optString("tableName", null));//No I18N
		table.setOperation(t.optString("operation", null));//No I18N
		table.setDeleteColumn(t.optString("deleteColumn", null));//No I18N
		table.setDeleteValue(t.optString("deleteValue", null));//No I18N
		table.setListenerClass(t.optString("listener", null));//No I18N
		table.setFilterClass(t.optString("filter", null));//No I18N
		table.setNextTableConfig(t.optString("next", null));//No I18N
		if (t.has("executionCount")) {//No I18N
			table.setExecutionCount(t.getString("executionCount"));//No I18N
		}
		table.setAdditionalPropsKey(t.optString("additionalPropsKey", null));//No I18N
		if (t.has("pdAddition")) {//No I18N
			table.setPDAddition(t.getString("pdAddition"));//No I18N
		}
		for (Map.Entry<String, String> e : stringMap(t.optJSONObject("propagate")).entrySet()) {//No I18N
			table.addResponsePropagationData(e.getKey(), e.getValue());
		}
		JSONArray apis = t.optJSONArray("apis");//No I18N
		for (int i = 0; apis != null && i < apis.length(); i++) {
			table.addAPI(parseAPI(apis.getJSONObject(i)));
		}
		JSONArray preProps = t.optJSONArray("preProps");//No I18N
		for (int i = 0; preProps != null && i < preProps.length(); i++) {
			JSONObject p = preProps.getJSONObject(i);
			PrePropLoaderConfig pre = new PrePropLoaderConfig();
			pre.setPropName(p.optString("propName", null));//No I18N
			pre.setCriteriaValue(p.optString("criteriaValue", null));//No I18N
			if (p.has("query")) {//No I18N
				pre.setQuery(p.getString("query"));//No I18N
			}
			pre.setDeviceCache(p.optBoolean("deviceCache", false));//No I18N
			pre.setKeyFromCache(stringArray(p.optJSONArray("keyFromCache")));//No I18N
			pre.setKeysInProp(stringArray(p.optJSONArray("keysInProp")));//No I18N
			table.addPreprop(pre);
		}
		JSONArray pds = t.optJSONArray("pds");//No I18N
		for (int i = 0; pds != null && i < pds.length(); i++) {
			JSONObject p = pds.getJSONObject(i);
			PDConfig pd = new PDConfig(p.getString("name"), p.optString("agent", null), p.optString("timeVal", null), p.optString("policyName", null),//No I18N
					p.optString("protocol", null), p.optString("groupName", null), p.optString("parentObj", null), p.optString("reportServer", null));//No I18N
			if (p.has("active")) {//No I18N
				pd.setActive(p.get("active").toString());//No I18N
			}
			table.addPD(pd);
		}
		return table;
	}

	private APIConfig parseAPI(JSONObject a) {
		APIConfig api = new APIConfig();
		api.setApiUrl(a.getString("url"));//No I18N
		api.setApiMethod(a.optString("method", RESTAPIConstants.GET_METHOD));//No I18N
		for (Map.Entry<String, String> e : stringMap(a.optJSONObject("headers")).entrySet()) {//No I18N
			api.addHeadersMap(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, String> e : stringMap(a.optJSONObject("params")).entrySet()) {//No I18N
			api.addRequestMap(e.getKey(), e.getValue());
		}
		if (a.has("postData")) {//No I18N
			api.setPostattributes(a.getJSONObject("postData"));//No I18N
		}
		api.setStoreInCache(a.optBoolean("storeInCache", false));//No I18N
		api.handleRedirects = a.optBoolean("followRedirects", true);//No I18N
		JSONObject paging = a.optJSONObject("pagination");//No I18N
		if (paging != null) {
			api.setPagination(new APIPaginationConfig(optLong(paging, "startIndex"), optLong(paging, "rowsPerAPI"), optLong(paging, "pageNumber")));//No I18N
		}
		JSONResponseParser parser = new JSONResponseParser();
		JSONArray response = a.optJSONArray("response");//No I18N
		for (int i = 0; response != null && i < response.length(); i++) {
			parser.addTraverseOrder(parseTraverse(response.getJSONObject(i)));
		}
		api.setApiResponseParser(parser);
		return api;
	}

	private TraverseConfig parseTraverse(JSONObject t) {
		TraverseConfig traverse = new TraverseConfig(t.optString("path", ""), t.optString("type", "RESPONSE"));//No I18N
		JSONArray data = t.optJSONArray("data");//No I18N
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			traverse.addResponseData(new DataConfig(d.getString("column"), d.optString("key", null), d.optString("value", null),//No I18N
					d.optString("preProcessor", ""), d.optBoolean("allowNull", false)));//No I18N
		}
		JSONArray nested = t.optJSONArray("traverse");//No I18N
		for (int i = 0; nested != null && i < nested.length(); i++) {
			traverse.addTraverseData(parseTraverse(nested.getJSONObject(i)));
		}
		return traverse;
	}

	private static Long optLong(JSONObject o, String key) {
		return o.has(key) ? Long.valueOf(o.getLong(key)) : null;
	}

	private static Map<String, String> stringMap(JSONObject o) {
		Map<String, String> map = new HashMap<>();
		if (o != null) {
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String key = it.next();
				map.put(key, o.get(key).toString());
			}
		}
		return map;
	}

	private static String[] stringArray(JSONArray a) {
		if (a == null) {
			return null;
		}
		String[] values = new String[a.length()];
		for (int i = 0; i < a.length(); i++) {
			values[i] = a.get(i).toString();
		}
		return values;
	}
}
