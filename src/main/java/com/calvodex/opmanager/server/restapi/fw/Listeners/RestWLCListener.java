/*
 * Registers each polled controller for REST API monitoring: it links the request's credential to
 * the row's MOID and applies the configured device template by the row's name. Each row runs in
 * its own try, so a failing row is logged and makes the result false without stopping later rows.
 */
package com.calvodex.opmanager.server.restapi.fw.Listeners;

import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.fw.RestAPIV2Util;

import java.util.Iterator;
import java.util.Properties;

public class RestWLCListener implements RestAPIListeners {

    @Override
    public boolean processData(Properties responseRows,TableConfig config,Properties additionalProps) {
        boolean success = true;
            Iterator itr = responseRows.keySet().iterator();
            while(itr.hasNext()){
                String key = (String) itr.next();
                try{
                Properties moProps = (Properties) responseRows.get(key);
                if(additionalProps.containsKey("credentialId")) {
                    // credentialId must be a numeric string. Because it is parsed inside the loop,
                    // a bad value fails every row separately.
                    long credentialID = Long.parseLong((String) additionalProps.get("credentialId"));
                    // A row without MOID throws here and, through the catch below, is skipped
                    // while later rows are still processed.
                    long moid = (Long) moProps.get("MOID");
                    RESTAPIUtil.getInstance().addRestAPIForDevice(moid, credentialID);
                }
                else{
                    RESTAPILogger.error("Unable to get Credential for WLC Device", null);
                }
                // The template is still applied when no credential was supplied, because only the
                // credential step is skipped.
                String deviceTemplate =config.getTemplateName();
                if (deviceTemplate!=null && !config.getTemplateName().trim().equals("")) {
                    RestAPIV2Util.applyDeviceTemplate((String) moProps.get("name"), config.getTemplateName());
                }
                }catch (Exception e) {
                    RESTAPILogger.error("Unable to process WLC Device " + key, null);
                    e.printStackTrace();
                    success = false;
                }
            }
        return success;
    }
}
