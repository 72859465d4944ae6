/*
 * Carries administration data between the central server and its probes in both directions.
 * sendData tags outgoing data with its operation under the "Operation" user property and hands it
 * to the transfer layer for the named probe. setRequest reads that property on arrival and applies
 * the data to the database according to its type, then answers with an acknowledgement.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.util.Properties;

/**
 * The central server's listener of the administration data of its probes: rows the probe sends
 * are added or updated (user property "Operation"), a criteria deletes rows, an update query is
 * run; data for a probe goes to the probe named.
 */
public class NocModuleListener extends AbstractAdminModuleListener {

    @Override
    public void sendData(String operation, DataObject dataObj, int moduleID, String probe, int priority) {
        Properties userProps = dataObj.getUserProperties();
        if (userProps == null) {
            // Data that comes without user properties gets a fresh set, so the operation still
            // travels with it.
            userProps = new Properties();
        }
        userProps.setProperty("Operation", operation);
        ITOMEEDataTransfer.getInstance().sendData(dataObj, moduleID, priority, probe, null, userProps);
    }

    @Override
    public Properties setRequest(DataObject dataObject) {
        Object data = dataObject.getObjectData();
        Properties userProps = dataObject.getUserProperties();
        String operation = userProps == null ? null : userProps.getProperty("Operation");
        try {
            if (data instanceof com.adventnet.persistence.DataObject) {
                com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) data;
                // Only "add", in any case, inserts the rows; any other operation, or none at all,
                // updates them.
                if ("add".equalsIgnoreCase(operation)) {
                    DataAccess.add(dObj);
                } else {
                    DataAccess.update(dObj);
                }
            } else if (data instanceof Criteria) {
                DataAccess.delete((Criteria) data);
            } else if (data instanceof UpdateQuery) {
                DataAccess.update((UpdateQuery) data);
            }
        } catch (Exception e) {
            OpManagerLogger.printErr(1, "NocModuleListener :: cannot apply " + dataObject + " from region " + dataObject.getRegionID(), e);
            // A failure is not thrown back: the sender gets an acknowledgement that carries the
            // exception message instead.
            return EEFrameworkUtil.sendACKResponse("NocModuleListener :: Exception : " + e.getMessage());
        }
        // Data of any other type changes nothing and still gets the plain acknowledgement.
        return EEFrameworkUtil.sendACKResponse();
    }

    @Override
    public int getModuleID() {
        return 0;
    }

    @Override
    public void shutDown() {
    }
}
