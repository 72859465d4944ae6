/*
 * Workflow task that flags a network element as a server when one of its services is named in the
 * ServerDetectConfiguration table. It acts only when the DataObject under "Object" holds both
 * NetworkElement and NEService rows. It loads every configured service name and scans the
 * NEService rows for one whose name is in that list. It then goes from that service to its
 * NEComponent row through RESOURCEID, and from there to the owning NetworkElement through
 * NETWORKELEMENTID, where it sets ISSERVER to true. The DataObject is always stored back, and any
 * exception becomes a TaskExecutionException.
 */
package com.adventnet.nms.topo.di;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class ServerDetection implements Task {

    private Logger logger = Logger.getLogger(ServerDetection.class.getName());

    public void executeTask(TaskContext ctxt) throws TaskExecutionException {
        logger.entering("ServerDetection","executeTask");
        try{
			List serviceNames = new ArrayList();	
			ObjectStore store = ctxt.getObjectStore();
			DataObject dao = (DataObject) store.getObject("Object");	
			// The flag lives on NetworkElement and detection reads NEService, so without both
			// tables the object is passed on unchanged.
			if(dao.containsTable("NetworkElement")
						&& dao.containsTable("NEService")) {
				// A null criteria fetches every configured row.
				DataObject serverDetectConf = DiscoveryUtil.getPersistence().get("ServerDetectConfiguration",(Criteria)null);
				Iterator servNames = serverDetectConf.get("ServerDetectConfiguration", "SERVICENAME");
				while(servNames.hasNext()) {
					serviceNames.add((String)servNames.next());	
				}
				Iterator neServiceRows = dao.getRows("NEService");
				while(neServiceRows.hasNext()) {
					Row neServiceRow = (Row) neServiceRows.next();	
					String serviceName = (String)neServiceRow.get("SERVICENAME");
					// List.contains uses String.equals, so a service name must match a configured
					// name exactly, including case.
					if(serviceNames.contains(serviceName)) {
						String resourceId[] = {"RESOURCEID"};
						Join join = new Join("NEService","NEComponent",resourceId, resourceId,2);				
						Row necomponent = dao.getFirstRow("NEComponent",neServiceRow,join);
						Row networkElementRow = new Row("NetworkElement");	
						networkElementRow.set("RESOURCEID", necomponent.get("NETWORKELEMENTID"));	
						// findRow swaps the key-only row for the row held in the DataObject, so
						// the update applies to that row.
						networkElementRow = dao.findRow(networkElementRow);
						networkElementRow.set("ISSERVER",new Boolean(true));
						dao.updateRow(networkElementRow);
						// only the first matching service is handled
						break;
					}	
				}
			}
			store.addObject("Object",dao);
		}
        catch(DataAccessException dae) {
            throw new TaskExecutionException(dae.getMessage(), dae,
                                    "ServerDetection");
        }
        catch(IllegalArgumentException dae) {
            throw new TaskExecutionException(dae.getMessage(), dae,
                                    "ServerDetection");
        }
        catch(TopoException dae) {
            throw new TaskExecutionException(dae.getMessage(), dae,
                                    "ServerDetection");
        }
        catch(Exception dae) {
            throw new TaskExecutionException(dae.getMessage(), dae,
                                    "ServerDetection");
        }

    }

    public void stopTask() throws TaskExecutionException {
    }

}
