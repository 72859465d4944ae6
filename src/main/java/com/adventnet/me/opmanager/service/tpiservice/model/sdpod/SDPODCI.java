package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.Properties;

import org.json.JSONObject;

/**
 * A CI of the cloud CMDB: its name, the API name of its CI type, its attributes (field key to
 * value), the data source that owns it (name and the device's ID there) and, once known, its ID.
 */
public class SDPODCI implements TPIModelInterface {

	private String name;
	private String apiName;
	private Properties sdpodciAttributes = new Properties();
	private String ci_id;
	private String ci_type;
	private String dataSourceName;
	private String dataSource_id;

	public SDPODCI() {
	}

	public SDPODCI(String name, String apiName, Properties sdpodciAttributes) {
		this.name = name;
		this.apiName = apiName;
		setSdpodciAttributes(sdpodciAttributes);
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setSdpodciAttributes(Properties sdpodciAttributes) {
		this.sdpodciAttributes = sdpodciAttributes != null ? sdpodciAttributes : new Properties();
	}

	public String getCi_id() {
		return ci_id;
	}

	public void setCi_id(String ci_id) {
		this.ci_id = ci_id;
	}

	public void setCi_type(String ci_type) {
		this.ci_type = ci_type;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setDataSource_id(String dataSource_id) {
		this.dataSource_id = dataSource_id;
	}

	/** {apiName: {name, ci_type, ci_attributes, data_source_name, data_source_id}}, the CI under its type's API name. */
	public JSONObject toJSONObject() {
		JSONObject ci = new JSONObject();
		if (name != null) {
			ci.put("name", name); //No I18N
		}
		if (ci_type != null) {
			ci.put("ci_type", new JSONObject().put("api_plural_name", ci_type)); //No I18N
		}
		JSONObject attributes = new JSONObject();
		for (String key : sdpodciAttributes.stringPropertyNames()) {
			attributes.put(key, sdpodciAttributes.getProperty(key));
		}
		ci.put("ci_attributes", attributes); //No I18N
		if (dataSourceName != null) {
			ci.put("data_source_name", dataSourceName); //No I18N
		}
		if (dataSource_id != null) {
			ci.put("data_source_id", dataSource_id); //No I18N
		}
		return new JSONObject().put(apiName, ci);
	}
}
