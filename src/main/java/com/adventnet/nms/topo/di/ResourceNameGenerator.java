package com.adventnet.nms.topo.di;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceNameGenerator implements Task {

    private Logger logger = Logger.getLogger(ResourceNameGenerator.class.getName());

    public void executeTask(TaskContext ctxt) throws TaskExecutionException {
        logger.entering("ResourceNameGenerator","executeTask");
        try{
			ObjectStore store = ctxt.getObjectStore();
			DataObject dao = (DataObject) store.getObject("Object");
			logger.log(Level.FINEST,"DataObject whose Resource name is modified is {0}",dao);
			Iterator it = dao.getRows("NCMDevices");
            while(it.hasNext()) {
				Row resRow = (Row) it.next();
				Row tempRow = null;
				// The same column name sits on both sides, so the join matches
				// NCMDevices.RESOURCEID to the type table's RESOURCEID.
				String resourceId[] = {"RESOURCEID"};
				// Lookup errors are swallowed so that tempRow stays null and the next type table
				// is tried.
				try {
					tempRow = dao.getFirstRow("NEInterface",resRow,new
						Join("NCMDevices", "NEInterface",
						resourceId, resourceId, 2));
				} catch(Exception e) {

				}
                if(tempRow != null) {
				logger.log(Level.FINEST,"Resourcename of NEInterface modified");
					String ifName = (String)tempRow.get("INTERFACENAME");
					// A null address array means the name did not parse as an address; the rename
					// still happens, but no DNS lookup is made.
					int[] addArr = IpUtil.getAddrArray(ifName);
					if(ifName.equals("0.0.0.0") || ifName.equals("127.0.0.0")) {
						dao.deleteRow(resRow);
						continue;
					}
					resRow.set("RESOURCENAME","IF_"+ifName);
					// When there is no address array, only resRow is updated and no DNS lookup
					// is made.
					if(addArr != null) {
						String dnsname = IpUtil.getDNSName(ifName);
						// The IPInterface row is reached through its relation to the NEInterface
						// row, and the resolved DNS name is stored there.
						Row ipInterfaceRow = dao.getFirstRow("IPInterface", tempRow);
						ipInterfaceRow.set("DNSNAME",dnsname);
						dao.updateRow(resRow);
						dao.updateRow(ipInterfaceRow);
						continue;
					}
					dao.updateRow(resRow);
					continue;
				}
				// tempRow can only be null here, because every match above ends with continue.
				try {
				tempRow = dao.getFirstRow("NetworkElement", resRow, new
						Join("NCMDevices", "NetworkElement",
						resourceId, resourceId, 2));
				} catch (Exception e) {
					tempRow = null;
				}
                if(tempRow != null) {
				logger.log(Level.FINEST,"Resourcename of NetworkElement modified");
					resRow.set("RESOURCENAME", tempRow.get("NETWORKELEMENTNAME"));
					dao.updateRow(resRow);
					continue;
				}
                try {
				tempRow = dao.getFirstRow("NEService",resRow, new
						Join("NCMDevices", "NEService",
						resourceId, resourceId, 2));
				} catch(Exception e) {

				}
                if(tempRow != null) {
				logger.log(Level.FINEST,"Resourcename of NEService modified");
					String serName = (String) tempRow.get("SERVICENAME");
					resRow.set("RESOURCENAME", serName);
					dao.updateRow(resRow);
					continue;
				}
                try {
				tempRow = dao.getFirstRow("NEPort",resRow, new Join("NCMDevices",
						 "NEPort", resourceId, resourceId,
						 2));
				} catch(Exception e) {

				}
                if(tempRow != null) {
				logger.log(Level.FINEST,"Resourcename of NEPort modified");
					// For example, port index 3 gives the name "Port #3".
					Integer portIdx = (Integer) tempRow.get("PORTINDEX");
					resRow.set("RESOURCENAME", "Port #" + portIdx.intValue());
					dao.updateRow(resRow);
					continue;
				}
				try {
				// No explicit join is given here, so the DataObject's own relation from NCMDevices
				// to Network is used.
				tempRow = dao.getFirstRow("Network",resRow);
				} catch(Exception e) {

				}
                if(tempRow != null) {
				logger.log(Level.FINEST,"Resourcename of Network modified");
					String tempStr = (String) tempRow.get("NETWORKNAME");
					if(tempStr.equals("0.0.0.0") || tempStr.equals("127.0.0.0")) {
						// Besides the resource, two Address rows go: the network's address and the
						// subnet mask address found through the IPNetwork row's SUBNETMASKID.
						Object addressId = tempRow.get("NETWORKADDRESSID");
						Row addressRow = new Row("Address");
						addressRow.set("ADDRESSID",addressId);
						Row ipinterfaceRow = new Row ("IPNetwork");
						ipinterfaceRow.set("RESOURCEID",tempRow.get("RESOURCEID"));
						ipinterfaceRow = dao.findRow(ipinterfaceRow);
						Row netmaskAddressRow = new Row("Address");
						netmaskAddressRow.set("ADDRESSID",ipinterfaceRow.get("SUBNETMASKID"));
						// drop the resource together with its network and netmask address rows
						dao.deleteRow(resRow);
						dao.deleteRow(netmaskAddressRow);
						dao.deleteRow(addressRow);
					} else {
						resRow.set("RESOURCENAME", tempRow.get("NETWORKNAME"));
						dao.updateRow(resRow);
					}
                }
            }
            // Writing the object back lets later tasks in the workflow see the renamed and deleted
            // rows.
            store.addObject("Object",dao);
        }
        catch(DataAccessException dae) {
            throw new TaskExecutionException(dae.getMessage(), dae,
                                    "ResourceNameGenerator");
        }
        catch(IllegalArgumentException dae) {
            throw new TaskExecutionException(dae.getMessage(), dae,
                                    "ResourceNameGenerator");
        }

    }

    public void stopTask() throws TaskExecutionException {
    }

}
