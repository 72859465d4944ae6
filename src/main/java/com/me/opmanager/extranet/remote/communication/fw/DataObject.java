package com.me.opmanager.extranet.remote.communication.fw;

import java.io.Serializable;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The envelope that central and probe servers exchange: a payload (a Java object, data type 0,
 * or an XML element, data type 1), the module it is for (notification type), the operation
 * (0 add, 2 update, 4 delete), the sending region and free user properties.
 */
public class DataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int OBJECT_DATA = 0;
	public static final int ELEMENT_DATA = 1;

	private Object objectData;
	private transient Element elementData;
	private int dataType = OBJECT_DATA;
	private int notificationType;
	private int operationType;
	private String regionID;
	private Properties userProperties;

	public Object getObjectData() {
		return objectData;
	}

	public void setObjectData(Object objectData) {
		this.objectData = objectData;
		this.dataType = OBJECT_DATA;
	}

	public Element getElementData() {
		return elementData;
	}

	public void setElementData(Element elementData) {
		this.elementData = elementData;
		this.dataType = ELEMENT_DATA;
	}

	public int getDataType() {
		return dataType;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public Properties getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(Properties userProperties) {
		this.userProperties = userProperties;
	}

	@Override
	public String toString() {
		return "DataObject[module=" + notificationType + ",operation=" + operationType + ",region=" + regionID + "]";
	}
}
