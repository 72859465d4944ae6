/*
 * Receives a batch of polled data and routes each item by group name. IPMI items go to IPMIPoll
 * and are skipped in the free edition, RESTAPIV2 items go to RestAPIProtocolManager, and all other
 * items are collected by id. The API definitions for the collected ids are fetched in one lookup.
 * Each item is then polled by a RESTAPIPoll subclass that is chosen from its group name and
 * created through reflection.
 */
package com.calvodex.opmanager.server.restapi;

import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.ipmi.IPMIPoll;
import com.calvodex.opmanager.server.restapi.fw.RestAPIProtocolManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class RESTAPIPollProvider implements ProtocolProvider {
    @Override
    public void collectData(Vector pdatas) {
        // Keeps collected items by id in arrival order, so each entry of the bulk lookup can be
        // matched back to its polled data.
        Map<Long,PolledData> pollMap=new LinkedHashMap<Long,PolledData>();
        List<Long> pollIdList=new ArrayList<Long>();
        try{
            Enumeration pdEnumeration=pdatas.elements();
            while(pdEnumeration.hasMoreElements()){
                PolledData pd=(PolledData)pdEnumeration.nextElement();
                // The schedule time is stamped on every item before dispatch, including
                // free-edition IPMI items that are then skipped.
                pd.setScheduleTime(System.currentTimeMillis());
                long pollid=pd.getId();
                if("IPMI".equals(pd.getGroupName())){
					if(NmsUtil.isFreeEdition){
						RESTAPILogger.debug("[RESTAPIPollProvider] :: IPMI :: Free edition user..Polling stopped. ");
						continue;
					}
					try{
						// Connectors are initialized again for each IPMI item, and a failure
						// affects only that item.
						RESTAPIConstants.initializeConnectors();
						IPMIPoll ipPoller=new IPMIPoll();
						ipPoller.collectIPMISensorDataUsingRESTAPI(pd);
					}catch(Exception ex){
						RESTAPILogger.error("Exception occurred in api poll provider", ex);
					}
				}else if("RESTAPIV2".equals(pd.getGroupName())){
                    try{
                        RestAPIProtocolManager.getInstance().startDataCollection(pd);
                    }catch(Exception ex){
                        RESTAPILogger.error("Exception occurred in api poll provider", ex);
                    }
                }else{
                    pollMap.put(pollid, pd);
					pollIdList.add(pollid);
				}
			}
			// When every item went to IPMI or RESTAPIV2, the bulk lookup is skipped.
			if(pollIdList.isEmpty()){
                return;
            }
            Long[] pollIds=pollIdList.toArray(new Long[0]);
			Map<Long,Map<Long,RESTAPIObject>> apiPollMap=RESTAPIUtil.getInstance().getRESTAPIPollData(pollIds);
			Iterator<Map.Entry<Long,Map<Long,RESTAPIObject>>> itr=apiPollMap.entrySet().iterator();
			while(itr.hasNext()){
				Map.Entry<Long,Map<Long,RESTAPIObject>> entry=itr.next();
				Map<Long,RESTAPIObject> apiMap=entry.getValue();
				Long pDataId=entry.getKey();
				// An id that is absent from pollMap gives null here, and the resulting failure is
				// caught and logged inside poll.
				PolledData pd=pollMap.get(pDataId);
                poll(pd,apiMap);
            }
        }
        catch(Exception ex){
            // Only failures outside poll land here, such as a failed bulk lookup, and they end the
            // rest of the batch. poll catches its own errors, so one item cannot stop the others.
            RESTAPILogger.error("Exception occurred in api poll provider", ex);
        }
    }

    /**
     * Creates the poller class mapped to the group. That class must extend RESTAPIPoll and declare
     * a constructor taking PolledData; setAccessible lets the constructor be non-public. The calls
     * follow the order RESTAPIPoll needs: init, setInstanceBuilder, login, then processRequest and
     * saveData only after a successful login.
     */
    private void poll(PolledData pd, Map<Long,RESTAPIObject> apiMap) 
    {
        try 
        {
            String groupName=pd.getGroupName();
            String className=RESTAPIConstants.getPoller(groupName);
            Class pollerClass = Class.forName(className);
			Constructor declaredConstructor =   pollerClass.getDeclaredConstructor(new Class[]{ PolledData.class});
			declaredConstructor.setAccessible(true);
			RESTAPIPoll poller = (RESTAPIPoll)declaredConstructor.newInstance(new Object[] { pd });
			poller.init(apiMap);                        
            poller.setInstanceBuilder();
            String loginMessage=poller.login();
            RESTAPILogger.debug("RESTAPIPollProvider loginMessage "+loginMessage + "["+ pd.getName() +"] ");
            // Any other login text, or null, skips both the requests and the store, though
            // completion is still logged.
            if (loginMessage != null && loginMessage.equalsIgnoreCase("success")) 
            {
                poller.processRequest();
                // MERAKI polls send their requests through the Meraki request queue, whose response
                // handler stores each answer through the poll; saveData is not called here for them.
                if(!"MERAKI".equals(pd.getGroupName())){
					poller.saveData();
				}
            }
            RESTAPILogger.debug("RESTAPIPollProvider poll completed ["+ pd.getName() +"]");
        } catch (Exception ex) {
            RESTAPILogger.error("RESTAPIPollProvider poll error", ex);
        }
    }
}
