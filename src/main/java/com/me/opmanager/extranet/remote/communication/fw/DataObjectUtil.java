package com.me.opmanager.extranet.remote.communication.fw;

import java.util.Properties;

/**
 * Wraps what a module wants to send (rows, criteria, queries, maps, topology objects) into an
 * envelope. The payload travels as it is, so it must be serializable.
 */
public class DataObjectUtil {

	private DataObjectUtil() {
	}

	public static DataObject getDataObject(Object data) {
		DataObject dObj = new DataObject();
		dObj.setObjectData(data);
		return dObj;
	}

	/**
	 * Properties go as the payload; when asUserProperties is true they also become the user
	 * properties of the envelope, which the receiver reads first.
	 */
	public static DataObject getDataObject(Properties props, boolean asUserProperties) {
		DataObject dObj = getDataObject(props);
		if (asUserProperties) {
			dObj.setUserProperties(props);
		}
		return dObj;
	}
}
