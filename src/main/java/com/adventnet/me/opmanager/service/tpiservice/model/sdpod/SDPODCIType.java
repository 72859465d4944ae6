package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import org.json.JSONObject;

/** A CI type of the cloud CMDB: what is sent to create one, and the ID and API name it got. */
public class SDPODCIType implements TPIModelInterface {

	private String ci_id;
	private String name;
	private String display_name;
	private String display_name_plural;
	private String api_plural_name;
	private String category;
	private String inherits;

	public String getCi_id() {
		return ci_id;
	}

	public void setCi_id(String ci_id) {
		this.ci_id = ci_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public void setDisplay_name_plural(String display_name_plural) {
		this.display_name_plural = display_name_plural;
	}

	public String getApi_plural_name() {
		return api_plural_name;
	}

	public void setApi_plural_name(String api_plural_name) {
		this.api_plural_name = api_plural_name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** The ID of the parent CI type. */
	public void setInherits(String inherits) {
		this.inherits = inherits;
	}

	/** The input of POST ci_types: {"ci_type": {...}}. */
	public JSONObject toJSONObject() {
		JSONObject type = new JSONObject();
		type.put("name", name); //No I18N
		type.put("display_name", display_name); //No I18N
		type.put("display_name_plural", display_name_plural); //No I18N
		type.put("api_plural_name", api_plural_name); //No I18N
		type.put("category", category); //No I18N
		if (inherits != null) {
			type.put("inherits", new JSONObject().put("id", inherits)); //No I18N
		}
		return new JSONObject().put("ci_type", type); //No I18N
	}
}
