package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User-defined fields to add to a CI type of the cloud CMDB: labels and keys (index-aligned), the
 * field type, the CMDB module and the CI type (sub module); after the call, whether they were added.
 */
public class SDPODCIFields implements TPIModelInterface {

	private List fields;
	private List fieldKeys;
	private String field_type;
	private String module;
	private String sub_module;
	private boolean isSucess;

	public void setFields(List fields) {
		this.fields = fields;
	}

	public void setFieldKeys(List fieldKeys) {
		this.fieldKeys = fieldKeys;
	}

	public void setField_type(String field_type) {
		this.field_type = field_type;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setSub_module(String sub_module) {
		this.sub_module = sub_module;
	}

	public boolean getIsSucess() {
		return isSucess;
	}

	public void setIsSucess(boolean isSucess) {
		this.isSucess = isSucess;
	}

	/** {"udf_fields": [{display_name, name, field_type, module, sub_module}, ...]}; empty when there are no fields. */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		if (fields == null || fields.isEmpty()) {
			return json;
		}
		JSONArray udfFields = new JSONArray();
		for (int i = 0; i < fields.size(); i++) {
			JSONObject field = new JSONObject();
			field.put("display_name", String.valueOf(fields.get(i))); //No I18N
			field.put("name", fieldKeys != null && i < fieldKeys.size() ? String.valueOf(fieldKeys.get(i)) : String.valueOf(fields.get(i))); //No I18N
			field.put("field_type", field_type); //No I18N
			field.put("module", new JSONObject().put("id", module)); //No I18N
			field.put("sub_module", new JSONObject().put("id", sub_module)); //No I18N
			udfFields.put(field);
		}
		return json.put("udf_fields", udfFields); //No I18N
	}
}
