// Stand-in for the module framework's data-change filter (com.adventnet.mfw.message.DataObjectFilter):
// a listener subscribed with a filter gets only the data-change messages (the persistence layer's
// OperationInfo, or a bare DataObject) that touch one of the listed tables and, where an operation
// type is set, are of that operation.
package com.adventnet.mfw.message;

import com.adventnet.persistence.DataObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataObjectFilter {
	private List tableList;
	private int operationType = -1;

	public void setTableList(List tableList) {
		this.tableList = tableList;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	/** True when the message is a data change this filter lets through. */
	boolean accept(Object message) throws Exception {
		DataObject dataObject;
		List tables = new ArrayList();
		if (message instanceof DataObject) {
			dataObject = (DataObject) message;
		} else {
			// the persistence layer's OperationInfo; read through its getters so that this filter
			// does not tie the framework to one persistence class
			dataObject = (DataObject) call(message, "getDataObject");
			Object names = call(message, "getTableNames");
			if (names instanceof List) {
				tables.addAll((List) names);
			}
			if (operationType != -1) {
				Object operation = call(message, "getOperation");
				if (operation instanceof Number && ((Number) operation).intValue() != operationType) {
					return false;
				}
			}
		}
		if (dataObject != null) {
			tables.addAll(dataObject.getTableNames());
		}
		if (tableList == null) {
			return true;
		}
		for (Object table : tables) {
			for (Object wanted : tableList) {
				if (String.valueOf(wanted).equalsIgnoreCase(String.valueOf(table))) {
					return true;
				}
			}
		}
		return false;
	}

	private static Object call(Object target, String getter) throws Exception {
		Method m;
		try {
			m = target.getClass().getMethod(getter);
		} catch (NoSuchMethodException e) {
			return null;
		}
		return m.invoke(target);
	}
}
