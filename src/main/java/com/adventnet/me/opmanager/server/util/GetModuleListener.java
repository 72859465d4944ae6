/*
 * Receives data objects pushed between servers and applies them to the local database. It also
 * registers a shared admin listener for a range of transfer IDs chosen by server role. getInstance
 * lazily builds one shared instance, and its constructor runs that registration. shutDown clears
 * both static references, so the next getInstance call builds and registers again. setRequest
 * imports device templates from XML payloads, adds or updates persistence data objects, or deletes
 * rows matching a Criteria, and replies with an acknowledgement carrying any exception message.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataTransferID;
import com.me.opmanager.extranet.remote.communication.fw.ModuleListener;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.noc.SPPNOCHandler;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.lang.reflect.Field;
import java.util.Properties;

import org.w3c.dom.Element;

public class GetModuleListener implements ModuleListener {

    private static GetModuleListener list;
    private static AbstractAdminModuleListener adminList;

    public GetModuleListener() {
        this.initialize();
    }

    public static synchronized GetModuleListener getInstance() {
        if (GetModuleListener.list == null) {
            GetModuleListener.list = new GetModuleListener();
        }
        return GetModuleListener.list;
    }

    private void initialize() {
        // Role 2 registers with NOCServerCommAPI for IDs 201 to 599, and role 1 registers with
        // SPPNOCHandler for IDs 301 to 599. Any other role registers nothing and leaves adminList
        // unchanged.
        switch (NmsUtil.getServerRole()) {
            case 2: {
                GetModuleListener.adminList = new RegionalModuleListener();
                for (final Field field : DataTransferID.class.getDeclaredFields()) {
                    try {
                        // getInt reads each declared field as a static int. A field that cannot be
                        // read that way throws, is printed and is skipped, so the loop carries on
                        // with the remaining fields.
                        final int id = field.getInt(DataTransferID.class);
                        if (id > 200 && id < 600) {
                            NOCServerCommAPI.getInstance().registerForNotification(id, GetModuleListener.adminList);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 1: {
                GetModuleListener.adminList = new NocModuleListener();
                for (final Field field : DataTransferID.class.getDeclaredFields()) {
                    try {
                        final int id = field.getInt(DataTransferID.class);
                        if (id <= 300 || id >= 600) {
                            continue;
                        }
                        SPPNOCHandler.getInstance().registerForNotification(id, GetModuleListener.adminList);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public Properties setRequest(final DataObject dataObject) {
    	try {
    		// A nonzero data type is handled as XML element data. Type zero carries an object plus
    		// an "Operation" user property.
    		if(dataObject.getDataType() != 0){
    			Element root = dataObject.getElementData();
    			DevicePackageHandler.getInstance().importDeviceTemplate(root);
    		} else {
    			
    			Object obj = dataObject.getObjectData();
    			Properties p = dataObject.getUserProperties();
    			String operation = p.getProperty("Operation");

    			if(obj instanceof com.adventnet.persistence.DataObject) {
    				// For notification 320, performGraphOperation may return null, which skips the
    				// add or update below.
    				if(dataObject.getNotificationType() == 320){
    					obj = performGraphOperation(operation, dataObject);
    				}
    				if(obj != null){
    					try{
    						com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject)obj;
    						// The value "add" in any letter case inserts, and any other value
    						// updates. A missing Operation property makes this call throw, which
    						// the catch below reports with the "320" prefix.
    						if(operation.equalsIgnoreCase("add")) {
    							DataAccess.add(dObj);
    						} else {
    							DataAccess.update(dObj);
    						}
    					} catch(final Exception e) {
    						e.printStackTrace();
    						return EEFrameworkUtil.sendACKResponse("320 :: Excpetion : "+e.getMessage());
    					}
    				}
    			} else if(obj instanceof Criteria) {
    				try {
    					// Reads the payload again from dataObject instead of reusing obj, which
    					// may differ only for type 320 data objects.
    					Criteria dObj = (Criteria)dataObject.getObjectData();
    					DataAccess.delete(dObj);
    				}
    				catch(Exception e) {
    					e.printStackTrace();
    					return EEFrameworkUtil.sendACKResponse("GetModuleListener :: Excpetion : "+e.getMessage());
    				}
    			}
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return EEFrameworkUtil.sendACKResponse("GetModuleListener :: Excpetion : "+e.getMessage());
    	}
    	// Also reached when the payload is neither a data object nor a Criteria, so nothing is
    	// written but success is still acknowledged.
    	return EEFrameworkUtil.sendACKResponse();
	}

    @Override
    public int getModuleID() {
        return 0;
    }

    @Override
    public void shutDown() {
        GetModuleListener.adminList = null;
        GetModuleListener.list = null;
    }
    
    // Returns null when the graph already exists, so it is not stored again
    public static com.adventnet.persistence.DataObject performGraphOperation(String operation,DataObject dataObj){
		com.adventnet.persistence.DataObject dObj  = (com.adventnet.persistence.DataObject)dataObj.getObjectData();
		try{
			// For example, if a graph named "CPU" already exists, the method returns null and
			// nothing is stored. A missing row or a failed lookup falls into the catch, which
			// returns the object so the caller still stores it.
			Row graphRow = dObj.getRow("GRAPHDETAILS");
			String graphName = (String) graphRow.get("GRAPHNAME");
			boolean flag = GraphInfoDBUtil.getInstance().doesGraphExist(graphName);
			if(!flag){
				return dObj;
			}
			return null;
		 }catch(Exception ex ){
			 ex.printStackTrace();
			 return dObj;
		 }
	}
}
