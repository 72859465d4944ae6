/*
 * Builds the list_info object of a list request, adding each setting only when it is given: paging
 * values above zero, a non-empty fields list, and a non-empty criteria list whose elements each
 * render themselves.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The list_info of a list request: paging, the fields wanted and the search criteria. */
public class SDPODListInfo implements TPIModelInterface {

	private int row_count;
	private int start_index;
	private TPIModelList criteriaList;
	private List fields_required;

	public void setRow_count(int row_count) {
		this.row_count = row_count;
	}

	public void setStart_index(int start_index) {
		this.start_index = start_index;
	}

	public void setCriteriaList(TPIModelList criteriaList) {
		this.criteriaList = criteriaList;
	}

	public void setFields_required(List fields_required) {
		this.fields_required = fields_required;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		// Zero or negative values are left out, so a row_count or start_index that was never set
		// (0) is not sent at all.
		if (row_count > 0) {
			json.put("row_count", row_count); //No I18N
		}
		if (start_index > 0) {
			json.put("start_index", start_index); //No I18N
		}
		if (fields_required != null && !fields_required.isEmpty()) {
			json.put("fields_required", new JSONArray(fields_required)); //No I18N
		}
		if (criteriaList != null && !criteriaList.isEmpty()) {
			JSONArray criteria = new JSONArray();
			for (Object criterion : criteriaList) {
				// Every element must be an SDPODSearchCriteria; any other type throws
				// ClassCastException here.
				criteria.put(((SDPODSearchCriteria) criterion).toJSONObject());
			}
			json.put("search_criteria", criteria); //No I18N
		}
		return json;
	}
}
