package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the cloud service desk raised for an alarm: subject, description, requester, the
 * lookup fields of the ticket form, the CI, the status and the user-defined fields; after a call,
 * the ID and display ID that the desk gave it, and whether its status was changed.
 */
public class SDPODRequest implements TPIModelInterface {

	private static final Logger LOGGER = Logger.getLogger(SDPODRequest.class.getName());

	private String id;
	private String displayId;
	private String subject;
	private String description;
	private String requester;
	private String entity;
	private String createTime;
	private String productName;
	private Map<String, Object> requestDetails = new HashMap<>();
	private SDPODRequestConfigItem ci;
	private String statusId;
	private String customFields;
	private SDPODNotes notes;
	private boolean statusChanged;

	public SDPODRequest() {
	}

	public SDPODRequest(String subject, String description, String requester, String entity, String createTime, String productName, Map<String, Object> requestDetails, SDPODRequestConfigItem ci) {
		this.subject = subject;
		this.description = description;
		this.requester = requester;
		this.entity = entity;
		this.createTime = createTime;
		this.productName = productName;
		if (requestDetails != null) {
			this.requestDetails = requestDetails;
		}
		this.ci = ci;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayId() {
		return displayId;
	}

	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}

	public String getDescription() {
		return description;
	}

	public String getEntity() {
		return entity;
	}

	/** When the alarm was raised (milliseconds, as text). */
	public String getCreateTime() {
		return createTime;
	}

	public void setCi(SDPODRequestConfigItem ci) {
		this.ci = ci;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	/** The user-defined fields of the ticket, as a JSON object text (field key to value). */
	public void setCustomFields(String customFields) {
		this.customFields = customFields;
	}

	public SDPODNotes getNotes() {
		return notes;
	}

	public void setNotes(SDPODNotes notes) {
		this.notes = notes;
	}

	public boolean isStatusChanged() {
		return statusChanged;
	}

	public void setStatusChanged(boolean statusChanged) {
		this.statusChanged = statusChanged;
	}

	/** The input of POST requests: {"request": {...}}. */
	public JSONObject toJSONObject() {
		JSONObject request = new JSONObject();
		request.put("subject", subject != null ? subject : ""); //No I18N
		request.put("description", description != null ? description : ""); //No I18N
		if (requester != null) {
			request.put("requester", new JSONObject().put("name", requester)); //No I18N
		}
		if (SDPODConstants.templateName != null && !SDPODConstants.templateName.isEmpty()) {
			request.put("template", new JSONObject().put("name", SDPODConstants.templateName)); //No I18N
		}
		for (Map.Entry<String, Object> detail : requestDetails.entrySet()) {
			Object value = detail.getValue() instanceof SDPODRequestDetails ? ((SDPODRequestDetails) detail.getValue()).toJSONObject() : detail.getValue();
			request.put(detail.getKey(), value);
		}
		if (ci != null) {
			request.put("configuration_items", new org.json.JSONArray().put(ci.toJSONObject())); //No I18N
		}
		if (statusId != null && !statusId.isEmpty()) {
			request.put("status", new JSONObject().put("id", statusId)); //No I18N
		}
		if (customFields != null && !customFields.isEmpty()) {
			try {
				request.put("udf_fields", new JSONObject(customFields)); //No I18N
			} catch (JSONException ex) {
				// not a field map: the ticket goes without user-defined fields
				LOGGER.log(Level.WARNING, "The configured user-defined fields are not a valid JSON object; the request is sent without them", ex); //No I18N
			}
		}
		return new JSONObject().put("request", request); //No I18N
	}
}
