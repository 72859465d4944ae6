/*
 * Loads FortiOS schema JSON files, reshapes their attributes and nested "children" into parameter
 * definitions with a derived dataType and capitalized option display names, and fetches datasource
 * value lists from a device's REST API to attach to those parameters. getSchema reads and filters
 * a schema file. mergeParamSchema folds it into a stored param map, with createParamChildren
 * recursing through nested children. getDataSources builds one URL per datasource through
 * getDataSourceAPIUrl and runs them as one batch. mergeParamDataSource then swaps the datasource
 * name arrays for the fetched lists. Apart from the lazily created singleton, no state is shared,
 * and most methods change the JSON they are given in place.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FortiOSSchemaUtil {

	private static final Logger LOGGER = Logger.getLogger(FortiOSSchemaUtil.class.getName());
	/**
	 * Created on first call to getInstance; the check-then-assign there has no synchronization.
	 */
	private static FortiOSSchemaUtil instance = null;

	private FortiOSSchemaUtil() {

	}

	public static FortiOSSchemaUtil getInstance() {
		if(instance == null) {
			instance = new FortiOSSchemaUtil();
		}
		return instance;
	}

	/**
	 * Builds a copy of the schema whose "children" object keeps only the keys listed in paramters,
	 * while every other top-level attribute is copied unchanged. A null or empty list keeps all
	 * children. A missing or empty file gives an empty JSONObject. For example, children {a, b, c}
	 * with paramters [b] yields children {b}.
	 */
	public JSONObject getSchema(String schemaFile, List<String> paramters) {

		String schemaFileName = FileConstants.FORTI_OS_SCHEMA_DIR+File.separator+schemaFile;
		String schema = FileUtil.getInstance().readFile(schemaFileName);
		JSONObject resultJSON = new JSONObject();
		if(schema != null && schema.length() > 0) {
			JSONObject schemaObj = new JSONObject(schema);
			for(String key : schemaObj.keySet()) {
				if("children".equalsIgnoreCase(key)) {
					JSONObject children = schemaObj.getJSONObject(key);
					JSONObject filterChildren = new JSONObject();
					for(String param : children.keySet()) {
						if(paramters == null || paramters.size() == 0 || paramters.contains(param)) {
							filterChildren.put(param, children.getJSONObject(param));
						}
					}
					resultJSON.put(key, filterChildren);
				} else {
					resultJSON.put(key, schemaObj.get(key));
				}
			}
		}
		return resultJSON;
	}

	/**
	 * Returns a shallow copy of the schema without its "children" key, matched case-insensitively;
	 * a null schema gives an empty object.
	 */
	public JSONObject getChildrenRemoved(JSONObject schema) {
		JSONObject obj = new JSONObject();
		try {
			if(schema != null) {
				for(String key : schema.keySet()) {
					if(!"children".equalsIgnoreCase(key)) {
						obj.put(key, schema.get(key));
					}
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception is:", e);
		}
		return obj;
	}

	/**
	 * Replaces the datasource names of the param (or of its children) with
	 * entries in dsName, dsList format taken from the given data sources
	 * @param dbParam
	 * @param dataSources
	 */
	public void mergeParamDataSource(Map dbParam, JSONObject dataSources) {
		// A param holding "datasource" is rewritten in place and its "children" are not visited;
		// only a param without "datasource" is recursed into.
		if(dbParam != null) {
			if(dbParam.containsKey("datasource")) {
				try {
					JSONArray paramDataSourceJSON = new JSONArray();
					// Datasource names the fetched map lacks are dropped. For example, names [x,
					// y] with only x fetched become [{dsName: x, dsList: ...}].
					JSONArray paramDataSources = (JSONArray) dbParam.get("datasource");
					if(paramDataSources != null && paramDataSources.length() > 0) {
						for(int i=0;i<paramDataSources.length();i++) {
							String datasourceName = (String) paramDataSources.get(i);
							// A null dataSources throws a NullPointerException here, which the
							// catch only prints.
							if(dataSources.has(datasourceName)) {
								JSONObject json = new JSONObject();
								json.put("dsName", datasourceName);
								json.put("dsList", dataSources.get(datasourceName));
								paramDataSourceJSON.put(json);
							}
						}
						// An empty datasource array is left as it is rather than replaced.
						dbParam.put("datasource", paramDataSourceJSON);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(dbParam.containsKey("children")) {
				try {
					JSONArray children = (JSONArray)dbParam.get("children");
					for (int index = 0; index < children.length(); index++) {
						JSONObject paramObj = children.getJSONObject(index);
						mergeParamDataSource(paramObj, dataSources);
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception is:",  e);
				}
			}
		}
	}
	
	/**
	 * Works the same way as the Map overload, but for the JSONObject entries of a children array,
	 * so nested params get the same {dsName, dsList} entries. An error while resolving
	 * "datasource" is not caught here.
	 */
	public void mergeParamDataSource(JSONObject paramObj, JSONObject dataSources) {
		if(paramObj.has("datasource")) {
			JSONArray paramDataSourceJSON = new JSONArray();
			JSONArray paramDataSources = (JSONArray) paramObj.get("datasource");
			if(paramDataSources != null && paramDataSources.length() > 0) {
				for(int i=0;i<paramDataSources.length();i++) {
					String datasourceName = (String) paramDataSources.get(i);
					if(dataSources.has(datasourceName)) {
						JSONObject json = new JSONObject();
						json.put("dsName", datasourceName);
						json.put("dsList", dataSources.get(datasourceName));
						paramDataSourceJSON.put(json);
					}
				}
				// Removing the key before putting it again swaps the name array for the resolved
				// array.
				paramObj.remove("datasource");
				paramObj.put("datasource", paramDataSourceJSON);
			}
		} else if(paramObj.has("children")) {
			try {
				JSONArray children = (JSONArray)paramObj.get("children");
				for (int index = 0; index < children.length(); index++) {
					JSONObject paramChildObj = children.getJSONObject(index);
					mergeParamDataSource(paramChildObj, dataSources);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception is:",  e);
			}
		}
	}

	/**
	 * merges the schema attributes into dbParam, keeping attributes already present in dbParam (except "required")
	 * @param schema
	 * @param dbParam
	 */
	public void mergeParamSchema(JSONObject schema, Map dbParam) {

		try {
			if(schema != null) {
				for(String key : schema.keySet()) {
					// "required" is always taken from the schema, even when dbParam already has
					// it; any other key is copied only when dbParam lacks it.
					if("required".equalsIgnoreCase(key) || !dbParam.containsKey(key)) {
						// When CustomDSCheck is "false", the schema's customDataSource key is
						// never copied, and CustomValuesAllowed is taken out of dbParam.
						if(dbParam.containsKey("CustomDSCheck") && dbParam.get("CustomDSCheck").toString().equals("false")
								&& "customDataSource".equals(key)) {
							dbParam.remove("CustomValuesAllowed");
						}
						else {
							if("options".equals(key) && schema.get(key) instanceof JSONArray) {
								JSONArray options = (JSONArray) schema.get(key);
								// process the options and identifying the field type
								if(options.length() == 2) {
									boolean isStatusField = true;
									for(int index=0;index<options.length();index++) {
										JSONObject option = (JSONObject) options.get(index);
										String name = option.getString("name");
										option.put("displayName", StringUtils.capitalize(name));
										if(!"enable".equalsIgnoreCase(name) && !"disable".equalsIgnoreCase(name)) {
											isStatusField = false;
											break;
										}
									}
									if(isStatusField) {
										dbParam.put("dataType", "STATUS");
									} else {
										dbParam.put("dataType", "SWITCH");
									}
								} else 	if(options.length() == 3) {
									dbParam.put("dataType", "SWITCH");
								}

								// Every option gets a displayName, even after the classification
								// loop above stopped early.
								for(int index=0;index<options.length();index++) {
									JSONObject option = (JSONObject) options.get(index);
									String name = option.getString("name");
									option.put("displayName", StringUtils.capitalize(name));
								}
							}

							// The schema's children object becomes an array of param objects, each
							// tagged with its key as paramName and paramDisplayName and marked as
							// a JSON_PARAM user input.
							if("children".equalsIgnoreCase(key)) {
								JSONObject childrenJSON = (JSONObject) schema.get(key);
								JSONArray params = new JSONArray();
								for(String paramName : childrenJSON.keySet()) {
									JSONObject param = childrenJSON.getJSONObject(paramName);
									param.put("paramName", paramName);
									param.put("paramDisplayName", paramName);
									param.put("isUserInput", true);
									param.put("paramType", "JSON_PARAM");
									if(param.has("category")) {
										// Schema categories map to param categories: "table" to
										// LIST, "complex" to JSON and anything else to VALUE.
										param.put("category", getCategory(param.getString("category")));
									}
									if(param.has("type")) {
										param.put("dataType", param.getString("type").toUpperCase());
									}

									if(param.has("children")) {
										// This must run before params.put so that the nested
										// children are already in array form when the param is
										// added.
										createParamChildren(param);
									}
									if(param.has("options") && param.get("options") instanceof JSONArray) {
										JSONArray options = (JSONArray) param.get("options");
										if(options.length() == 2) {
											boolean isStatusField = true;
											for(int index=0;index<options.length();index++) {
												JSONObject option = (JSONObject) options.get(index);
												String name = option.getString("name");
												option.put("displayName", StringUtils.capitalize(name));
												if(!"enable".equalsIgnoreCase(name) && !"disable".equalsIgnoreCase(name)) {
													isStatusField = false;
													break;
												}
											}
											if(isStatusField) {
												// This classification of a child's options writes
												// the dataType onto dbParam itself, not onto the
												// child param.
												dbParam.put("dataType", "STATUS");
											} else {
												dbParam.put("dataType", "SWITCH");
											}
										} else 	if(options.length() == 3) {
											dbParam.put("dataType", "SWITCH");
										}


										for(int index=0;index<options.length();index++) {
											JSONObject option = (JSONObject) options.get(index);
											String name = option.getString("name");
											option.put("displayName", StringUtils.capitalize(name));
										}
									}
									//if CustomDSCheck is false, don't expose custom datasource features externally
									if(dbParam.containsKey("CustomDSCheck") && dbParam.get("CustomDSCheck").toString().equals("false")
											&& param.has("customDataSource")) {
										param.remove("customDataSource");
										param.remove("CustomValuesAllowed");
									}
									params.put(param);
								}
								// Each child object from the schema is changed in place and then
								// put into the new array, so the schema's children objects carry
								// the same added keys.
								dbParam.put(key, params);
							} else {
								dbParam.put(key,schema.get(key));
							}
						}
					}

				}
			}
		} catch(Exception e) {
			// An exception stops the merge partway, so dbParam keeps whatever keys were already
			// merged before it.
			LOGGER.log(Level.SEVERE, "Exception is:", e);
		}
	}

	/**
	 * Replaces schemaParam's "children" object with an array of param objects, recursing
	 * depth-first so every nesting level is converted. Option-derived dataTypes are set on
	 * schemaParam, the parent, not on each child. This must be called only while "children" is
	 * still a JSONObject, because the cast fails on an array that was already converted.
	 */
	public void createParamChildren(JSONObject schemaParam) {
		JSONObject childrenJSON = (JSONObject) schemaParam.get("children");
		JSONArray params = new JSONArray();
		for(String paramName : childrenJSON.keySet()) {
			JSONObject param = childrenJSON.getJSONObject(paramName);
			param.put("paramName", paramName);
			param.put("paramDisplayName", paramName);
			param.put("isUserInput", true);
			param.put("paramType", "JSON_PARAM");

			if(param.has("category")) {
				param.put("category", getCategory(param.getString("category")));
			}
			if(param.has("type")) {
				param.put("dataType", param.getString("type").toUpperCase());
			}

			if(param.has("children")) {
				// The recursion converts the grandchildren before this child is added to the
				// parent's array.
				createParamChildren(param);
			}
			if(param.has("options") && param.get("options") instanceof JSONArray) {
				JSONArray options = (JSONArray) param.get("options");
				// process the options and identifying the field type
				// if there are only two options, evaluate the type it a STATUS_FIELD or a SWITCH field based on the values of the options
				if(options.length() == 2) {
					boolean isStatusField = true;
					for(int index=0;index<options.length();index++) {
						JSONObject option = (JSONObject) options.get(index);
						String name = option.getString("name");
						if(!"enable".equalsIgnoreCase(name) && !"disable".equalsIgnoreCase(name)) {
							isStatusField = false;
							break;
						}
					}
					if(isStatusField) {
						schemaParam.put("dataType", "STATUS");
					} else {
						schemaParam.put("dataType", "SWITCH");
					}
				} else 	if(options.length() == 3) {
					// three options are treated as a SWITCH field
					schemaParam.put("dataType", "SWITCH");
				}

				// Capitalizing the option names for display
				for(int index=0;index<options.length();index++) {
					JSONObject option = (JSONObject) options.get(index);
					String name = option.getString("name");
					option.put("displayName", StringUtils.capitalize(name));
				}
			}
			params.put(param);
		}
		schemaParam.put("children", params);
	}

	public String getCategory( String schemaCategory ) {
		// A null schemaCategory throws a NullPointerException in this switch on a string.
		switch( schemaCategory ) {
		case "table":
			return "LIST";
		case "complex":
			return "JSON";
		default:
			return "VALUE";
		}
	}

	/**
	 * Turns a dotted datasource name into a REST path. A leading "monitor" segment switches the
	 * base path to /api/v2/monitor/ and is dropped. Examples: "system.interface" gives
	 * /api/v2/cmdb/system/interface?; "firewall.address.id" gives
	 * /api/v2/cmdb/firewall/address?format=id%7Cname; "a.b.c.d" gives
	 * /api/v2/cmdb/a.b/c?format=d%7Cname. One segment, or five or more, gives null.
	 */
	public String getDataSourceAPIUrl(String dataSource){
		String[] datasourceSplit = dataSource.split("\\.");
		String baseURL = "/api/v2/cmdb/";
		if(datasourceSplit != null && datasourceSplit.length > 0 && "monitor".equalsIgnoreCase(datasourceSplit[0])) {
			baseURL = "/api/v2/monitor/";
			datasourceSplit = (String[])Arrays.copyOfRange(datasourceSplit, 1, datasourceSplit.length);
		}

		String vdomURL = "?";
		String objectPath = null;
		String mkey = "";
		String format = "";
		if(datasourceSplit != null && datasourceSplit.length > 1) {
			switch(datasourceSplit.length) {
			case 2:
				objectPath = baseURL+datasourceSplit[0]+ "/"+datasourceSplit[1]+vdomURL;
				break;
			case 3:
				mkey = datasourceSplit[2];
				format = mkey;
				// %7C is a URL-encoded "|", so the request asks for both the key field and name; a
				// key of "name" is requested only once.
				if(!"name".equals(mkey)) {
					format = mkey+"%7C"+"name";
				}
				objectPath = baseURL+datasourceSplit[0]+ "/"+datasourceSplit[1]+vdomURL+"format="+format;
				break;
			case 4:
				mkey = datasourceSplit[3]; // For Custom DS
				format = mkey;
				if(!"name".equals(mkey)) {
					format = mkey+"%7C"+"name";
				}
				objectPath = baseURL+datasourceSplit[0]+ "." +datasourceSplit[1]+ "/"+datasourceSplit[2]+vdomURL+"format="+format;
				break;
			default:
				//Not supported
				break;
			}
		}
		return objectPath;
	}

	/**
	 * Parses a response body as a JSONArray first, filling a missing "name" from "q_origin_key" on
	 * each element. If the array parse fails, it tries a JSONObject. If both fail, it returns
	 * null. A non-object element in an array makes the array attempt fail, so the body is then
	 * tried as an object.
	 */
	public Object getDSAsJSONObjectList(String json) {
		Object returnObj = null;
		try {
			JSONArray obj = new JSONArray(json);
			for(int i=0 ;i<obj.length();i++) {
				JSONObject dsObj = obj.getJSONObject(i);
				if (!dsObj.has("name") && dsObj.has("q_origin_key")) {
					dsObj.put("name", dsObj.get("q_origin_key"));
				}
			}
			returnObj = obj;
		}catch(Exception e) {
			//do nothing;			
		}
		if(returnObj == null) {
			try {
				returnObj = new JSONObject(json);					
			} catch(Exception e) {
				//do nothing;			
			}			
		}
		return returnObj;
	}
	
	/**
	 * Fetches every datasource and the optional mKeyUrl in one batch REST call, keyed by URL.
	 * Successful results are stored under their datasource name, and the mKeyUrl result is stored
	 * under "mkey_object_list". Failed responses are skipped. If the resource has no REST
	 * credentials, it throws before any request is made.
	 */
	public JSONObject getDataSources(Long resourceId, Set<String> datasourceSet, String mKeyUrl) throws Exception {
		if(!NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)) {
			throw new NCMException("REST Credentials not provided");
		}		
		JSONObject returnJSON = new JSONObject();
		Map<String, String> urlDSMap = new HashMap<String, String>();
		NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId);

		Iterator<String> datasourceItr = datasourceSet.iterator();
		while(datasourceItr.hasNext()) {
			String datasource = datasourceItr.next();
			String apiURL = getDataSourceAPIUrl(datasource);
			// The map is keyed by URL, so two datasource names that give the same URL keep only
			// the last name. A null URL from an unsupported name is still added as a request.
			urlDSMap.put(apiURL, datasource); //For Custom DS Support : map the full URL to its datasource
			NCMRestApiObject restApiObj = new NCMRestApiObject(apiURL, 1);
			restApi.addRestApiObject(restApiObj);
		}
		if(mKeyUrl != null && mKeyUrl.length() > 0) {
			String apiURL = mKeyUrl;
			urlDSMap.put(apiURL, apiURL);
			NCMRestApiObject restApiObj = new NCMRestApiObject(apiURL, 1);
			restApi.addRestApiObject(restApiObj);
		}

		if(restApi.getRestApiObjects().size() > 0) {
			NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
			if(response != null) {
				for (Object key : response.keySet()) {
					String urlStr = (String) key;
					NCMRestApiResponseObject responseOpi = (NCMRestApiResponseObject) response.get(urlStr);
					Boolean status = responseOpi.isSuccess();
					if(status) {
						if(urlStr.equalsIgnoreCase(mKeyUrl)) {
							returnJSON.put("mkey_object_list", getDSAsJSONObjectList(responseOpi.getResponse()));
						} else {
							Object ds = getDSAsJSONObjectList(responseOpi.getResponse());
							//For Custom DS Support : resolving the datasource of the url from urlDSMap
							String dsName = urlDSMap.get(key);
							// This monitor endpoint returns an object keyed by member name. It is
							// turned into an array of {q_origin_key, name} objects so that it has
							// the same shape as the cmdb lists.
							if("monitor.virtual-wan.members".equalsIgnoreCase(dsName) && ds instanceof JSONObject) {
								JSONArray temp = new JSONArray();
				                JSONObject src = (JSONObject)ds;
				                Iterator<String> srcKeys = src.keys();
				                while( srcKeys.hasNext() ) {
				                    String srcKey = srcKeys.next();
				                    JSONObject sourceObj = new JSONObject();
				                    sourceObj.put("q_origin_key", srcKey);
				                    sourceObj.put("name", srcKey);
				                    temp.put(sourceObj);
				                }
								ds = temp;
								dsName.replace("monitor.", "");
							}
							returnJSON.put(dsName, ds);
						}
					}
				}
			}
		}
		return returnJSON;
	}
	
	/**
	 * updates the "customSDWANStatusCheck" to the schema if customSDWANStatusCheck property exists
	 * @param schema
	 * @param resourceId
	 */
	public void setCustomParamCheck(JSONObject schema, Long resourceId) {
		if(schema.has("customSDWANStatusCheck")) {
			boolean check = false;
			List rList;
			Map map;
			RESTApiQueryUtil restUtil = RESTApiQueryUtil.getInstance();
			try {
				rList = restUtil.getAllConfigs(resourceId, true, false);
				if( rList.size() > 0 ) {
					// The version number is read from the fetched config list by
					// getObjDatafromList, and that version's content is then loaded.
					long runVerNo = (Long)restUtil.getObjDatafromList(rList, "versionId");
					map = restUtil.getConfigforVersion(runVerNo);
					if(map != null) {
						String fileContent = (String)map.get("Content");
						if(fileContent != null) {
							// The status line must come right after the config line, with only
							// leading whitespace allowed, so a status set later in the block does
							// not match.
							Pattern mypattern = Pattern.compile("config system virtual-wan-link\\n\\s*set status enable", 
									Pattern.MULTILINE);
							Matcher mymatcher = mypattern.matcher(fileContent);
							if(mymatcher.find()) {
								check = true;
							}
							else {
								mypattern = Pattern.compile("config system sdwan\\n\\s*set status enable", 
										Pattern.MULTILINE);
								mymatcher = mypattern.matcher(fileContent);
								check = mymatcher.find();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			schema.put("customSDWANStatusCheck", check);
		}
	}
}
