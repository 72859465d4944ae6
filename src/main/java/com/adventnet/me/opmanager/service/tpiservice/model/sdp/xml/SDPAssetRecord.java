package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A device as a CI record of the on-premises service desk's XML CMDB API: its name, CI type,
 * product name and attributes (SDPRecordParameter), the MSP account and site it belongs to, and
 * what it is in this server (MOID, IP address, the relationship database's element and
 * application, the table it came from); after a call, the CI's ID and when it was added.
 */
public class SDPAssetRecord implements TPIModelInterface {

	private String ciId;
	private String ciName;
	private String ciType;
	private String productName;
	private String moID;
	private String deviceIP;
	private String tableName;
	private String addedTime;
	private String mspaccount;
	private String mspsite;
	private Long applicationID;
	private Long elementid;
	private List<SDPRecordParameter> parameters = new ArrayList<>();

	public SDPAssetRecord() {
	}

	/** A record of the CI type with the labelled attributes (label, value, label, value, ...) and the additional ones. */
	protected SDPAssetRecord(String ciType, String[] labelsAndValues, Map<String, String> additionalProps) {
		this.ciType = ciType;
		for (int i = 0; i + 1 < labelsAndValues.length; i += 2) {
			addParameter(labelsAndValues[i], labelsAndValues[i + 1]);
		}
		if (additionalProps != null) {
			for (Map.Entry<String, String> prop : additionalProps.entrySet()) {
				addParameter(prop.getKey(), prop.getValue());
			}
		}
	}

	private void addParameter(String name, String value) {
		if (name != null && value != null && !value.isEmpty()) {
			parameters.add(new SDPRecordParameter(name, value));
		}
	}

	public String getCiId() {
		return ciId;
	}

	public void setCiId(String ciId) {
		this.ciId = ciId;
	}

	public String getCiName() {
		return ciName;
	}

	public void setCiName(String ciName) {
		this.ciName = ciName;
	}

	public String getCiType() {
		return ciType;
	}

	public void setCiType(String ciType) {
		this.ciType = ciType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getMoID() {
		return moID;
	}

	public void setMoID(String moID) {
		this.moID = moID;
	}

	public String getdeviceIP() {
		return deviceIP;
	}

	public void setdeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public String getMspaccount() {
		return mspaccount;
	}

	public void setMspaccount(String mspaccount) {
		this.mspaccount = mspaccount;
	}

	public String getMspsite() {
		return mspsite;
	}

	public void setMspsite(String mspsite) {
		this.mspsite = mspsite;
	}

	public Long getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(Long applicationID) {
		this.applicationID = applicationID;
	}

	public Long getElementid() {
		return elementid;
	}

	public void setElementid(Long elementid) {
		this.elementid = elementid;
	}

	public List<SDPRecordParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<SDPRecordParameter> parameters) {
		this.parameters = parameters != null ? parameters : new ArrayList<>();
	}

	/** All attributes as the API's record: the CI's name, type, product, MSP account/site, then the parameters. */
	public List<SDPRecordParameter> getAllParameters() {
		List<SDPRecordParameter> all = new ArrayList<>();
		all.add(new SDPRecordParameter("CI Name", ciName)); //No I18N
		all.add(new SDPRecordParameter("CI Type", ciType)); //No I18N
		if (productName != null) {
			all.add(new SDPRecordParameter("Product Name", productName)); //No I18N
		}
		if (mspaccount != null) {
			all.add(new SDPRecordParameter("Account", mspaccount)); //No I18N
		}
		if (mspsite != null) {
			all.add(new SDPRecordParameter("Site", mspsite)); //No I18N
		}
		all.addAll(parameters);
		return all;
	}
}
