package com.adventnet.workengine.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Persistence access of the work engine: the Persistence service, and the stored workflow
 * definitions and mail messages read back as DataObjects.
 */
public class PersistenceUtil {

	public static Persistence getPersistence() {
		return com.adventnet.persistence.PersistenceUtil.getPersistence();
	}

	/**
	 * The stored rows of the workflow template named workflowName: its Workflow_Unit and Templates
	 * rows, its Template_Data variables, and each of its tasks (Task_Templates with their
	 * Workflow_Unit and Templates rows). An unknown name gives an empty DataObject.
	 */
	public static DataObject getWorkFlowDO(String workflowName) throws DataAccessException {
		Persistence persistence = getPersistence();
		DataObject workflowDO = persistence.constructDataObject();
		DataObject templateDO = persistence.get("Templates", new Criteria(Column.getColumn("Templates", "NAME"), workflowName, 0));
		if (!templateDO.containsTable("Templates")) {
			return workflowDO;
		}
		Object workflowID = templateDO.getRow("Templates").get("TEMPLATE_ID");
		List unitIDs = new ArrayList();
		unitIDs.add(workflowID);
		DataObject tasksDO = persistence.get("Task_Templates",
				new Criteria(Column.getColumn("Task_Templates", "WORKFLOW_TEMPLATE_ID"), workflowID, 0));
		Iterator it = tasksDO.getRows("Task_Templates");
		while (it.hasNext()) {
			unitIDs.add(((Row) it.next()).get("TASK_TEMPLATE_ID"));
		}
		Object[] ids = unitIDs.toArray();
		workflowDO.merge(persistence.get("Workflow_Unit", new Criteria(Column.getColumn("Workflow_Unit", "WORKFLOW_UNIT_ID"), ids, 8)));
		workflowDO.merge(persistence.get("Templates", new Criteria(Column.getColumn("Templates", "TEMPLATE_ID"), ids, 8)));
		workflowDO.merge(tasksDO);
		workflowDO.merge(persistence.get("Template_Data", new Criteria(Column.getColumn("Template_Data", "TEMPLATE_ID"), workflowID, 0)));
		return workflowDO;
	}

	/** The Email_Message rows of the given message ids. */
	public static DataObject getMessageDetails(Long[] messageIDs) throws DataAccessException {
		return getPersistence().get("Email_Message", new Criteria(Column.getColumn("Email_Message", "MESSAGE_ID"), messageIDs, 8));
	}
}
