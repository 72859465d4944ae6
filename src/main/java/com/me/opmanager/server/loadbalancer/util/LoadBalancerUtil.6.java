package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.LBPMObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// In-memory caches for the virtual servers, pool members, pools and nodes of each
// load balancer, and the methods that fill, read and remove entries from them.
public class LoadBalancerUtil{
    
    private Map<String, Map<Long, Map<String, Object>>> allPool = new HashMap(); //LB into pool information hashmap
    private Map<String, Map<String, Long>> allPoolInstanceAndId = new HashMap(); //LB into pool Instance vs Id hashmap
    private Map<String, Map<String, Long>> allPoolNameAndId = new HashMap(); //LB into pool Name vs Id hashmap
    private Map<String, Map<Long, Map<String, Object>>> allNode = new HashMap(); //LB into node information hashmap
    private Map<String, Map<String, Long>> allNodeInstanceAndId = new HashMap(); //LB into node Instance vs Id hashmap
    private Map<String, Map<String, Long>> allNodeNameAndId = new HashMap(); //LB into node Name vs Id hashmap
    
    // Virtual Server
    private Map<String, Map<Long, Map<String, Object>>> allVS = new HashMap(); //LB into VS information hashmap
    private Map<String, Map<String, Long>> allVSInstanceAndId = new HashMap(); //LB into VS Instance vs MoId hashmap
    private Map<String, Map<String, Long>> allVSNameAndId = new HashMap(); //LB into VS Name vs MoId hashmap
    private Map<String, ArrayList<String>> allAlarmSuppressedVS = new HashMap();  //LB into instances of alarm suppressed VS
    
    //Pool Member
    private Map<String, Map<Long, Map<String, Object>>> allPoolMember =  new HashMap(); //LB into Pool Member information hashmap
    private Map<String, Map<String, Long>> allPMInstanceAndId =  new HashMap(); //LB vs PM Instance vs MOID hashmap
    private Map<String, Map<String, Long>> allPMDisplayNameAndId =  new HashMap(); //LB vs PM Display Name vs MOID hashmap
    private Map<String, ArrayList<String>> allAlarmSuppressedPM = new HashMap();  //LB into instances of alarm suppressed PM
    
    /**
     * Builds the VS detail map and files it under its MoId, instance and VS name. A later object
     * with the same key replaces the earlier entry, so the last write wins. Any exception is
     * logged and swallowed, so the caches may be left partly updated: the detail map can be set
     * while the indexes are not.
     */
    public void setVsObjToCache(String lbName,LBVSObject vsObj){
    	
    	try{
    		 Map<String,Object> vsMap =  new HashMap();
             String instance = vsObj.getVsInstance();
             long vsMoId = vsObj.getVsMoId();
             vsMap.put("vsMoId", vsMoId);
             vsMap.put("lbMoId",vsObj.getLbMoId());
             vsMap.put("vsInstance",instance);
             vsMap.put("vsName", vsObj.getVsName());
             vsMap.put("vsIpAddress",vsObj.getVsIpAddress());
             vsMap.put("vsPort",vsObj.getVsPort());
             vsMap.put("vsProtocol",vsObj.getVsProtocol());
             vsMap.put("vsType",vsObj.getVsType());
             vsMap.put("vsTypeStr",NmsUtil.GetString(vsObj.getVsType()));
             vsMap.put("availState",vsObj.getAvailState());
             vsMap.put("enableState",vsObj.getEnableState());
             vsMap.put("statusReason",vsObj.getStatusReason());
             // An availState with no entry in the map passes null to GetString.
             vsMap.put("availStateStr",NmsUtil.GetString(F5LoadBalancerConstants.VS_AVAIL_STATE_MAP.get(vsObj.getAvailState())));
             vsMap.put("enableStateStr",NmsUtil.GetString(F5LoadBalancerConstants.VS_ENABLE_STATE_MAP.get(vsObj.getEnableState())));
             vsMap.put("defaultPool",vsObj.getDefaultPool());
             int enabled =  vsObj.getEnabled();
             vsMap.put("enabled",enabled);
             vsMap.put("responseState",vsObj.getResponseState());
             vsMap.put("name", vsObj.getName());
             vsMap.put("status", vsObj.getStatus());
             vsMap.put("displayName", vsObj.getDisplayName());
             vsMap.put("state", vsObj.getState());
             
             if(allVS.get(lbName) == null){
                 Map<Long, Map<String,Object>> moMap =  new HashMap();
                 moMap.put(vsMoId, vsMap);
                 allVS.put(lbName, moMap); 
             }else{
                 Map<Long, Map<String,Object>> moMap = allVS.get(lbName);
                 moMap.put(vsMoId, vsMap);
             }
             
             if(allVSInstanceAndId.get(lbName) == null){
                 Map<String,Long> vsInstanceMap =  new HashMap();
                 vsInstanceMap.put(instance,vsMoId);
                 allVSInstanceAndId.put(lbName, vsInstanceMap); 
             }else{
                 Map<String,Long> vsIndexMap = allVSInstanceAndId.get(lbName);
                 vsIndexMap.put(instance, vsMoId);
             }
             if(allVSNameAndId.get(lbName) == null){
                 Map<String,Long> vsNameMap =  new HashMap();
                 vsNameMap.put(vsObj.getVsName(), vsMoId);
                 allVSNameAndId.put(lbName, vsNameMap);
             }else{
                 Map<String,Long> vsNameMap = allVSNameAndId.get(lbName);
                 vsNameMap.put(vsObj.getVsName(), vsMoId);
             }
    	}
        catch(Exception e){
        	OpManagerLogger.LBERR.log("LoadBalancerUtil.setVsDetailsToCache: Exception while set VSObject to cache: "+e.getMessage(), 1);
            e.printStackTrace();
        }
    }
    
    /**
     * The only synchronized method. Other writers and readers do not take this lock, and the
     * HashMaps give no thread safety of their own.
     */
    public synchronized void addVSToCache(String lbMoName,Long vsMoId,Map<String,Object> vsMap){
        
        if(allVS.get(lbMoName) == null){
            Map<Long, Map<String,Object>> moMap =  new HashMap();
            moMap.put(vsMoId, vsMap);
            allVS.put(lbMoName, moMap); 
        }else{
            Map<Long, Map<String,Object>> moMap = allVS.get(lbMoName);
            moMap.put(vsMoId, vsMap);
        }
        // The instance and name come from vsMap itself, so vsMap must hold "vsInstance" and
        // "vsName" as Strings, or the cast fails after allVS has already been updated.
        addVSInstanceToCache(lbMoName, (String) vsMap.get("vsInstance"), vsMoId);
        addVSNameToCache(lbMoName, (String) vsMap.get("vsName"), vsMoId);
    
    }
    
    private void addVSInstanceToCache(String lbMoName,String instance,long vsMoId){
        if(allVSInstanceAndId.get(lbMoName) == null){
            Map<String,Long> vsMap =  new HashMap();
            vsMap.put(instance, vsMoId);
            allVSInstanceAndId.put(lbMoName, vsMap); 
        }else{
            Map<String,Long> vsMap = allVSInstanceAndId.get(lbMoName);
            vsMap.put(instance, vsMoId);
        }
    }
    
    private void addVSNameToCache(String lbMoName,String vsName,long vsMoId){
        if(allVSNameAndId.get(lbMoName) == null){
            Map<String,Long> vsMap =  new HashMap();
            vsMap.put(vsName, vsMoId);
            allVSNameAndId.put(lbMoName, vsMap); 
        }else{
            Map<String,Long> vsMap = allVSNameAndId.get(lbMoName);
            vsMap.put(vsName, vsMoId);
        }
        
    }
    
    /**
     * Returns true only when the instance was in the suppressed list. ArrayList.remove drops just
     * the first match, so a duplicate instance added twice stays once.
     */
    public boolean removeVSInstanceFromAlarmSuppressionCache(String lbMoName,String instance){
        if(allAlarmSuppressedVS.get(lbMoName)!=null){
            List<String> list = allAlarmSuppressedVS.get(lbMoName);
            return list.remove(instance);
            
        }
        return false;
    }
    
    /**
     * Duplicates are not checked, so calling this twice for one instance stores it twice.
     */
    public void addVSInstanceToAlarmSuppressionCache(String lbMoName,String instance){
        if(allAlarmSuppressedVS.get(lbMoName)==null){
            ArrayList<String> list = new ArrayList<String>();
            list.add(instance);
            allAlarmSuppressedVS.put(lbMoName, list);
        }else{
            List<String> list = allAlarmSuppressedVS.get(lbMoName);
            list.add(instance);
        }
    }
    
    /**
     * Rebuilds the pool member caches from the database. Every row needs its MANAGEDOBJECT,
     * LBPoolDetails and LBNodeDetails rows and a cached device for LBMOID. Any exception stops the
     * loop, so rows already processed stay cached while the rest are skipped.
     */
    private void loadAllPoolMember(){
       try{
    	   DataObject selDo = getAllPoolMemberDO();
           if(!selDo.isEmpty()){
               Map<String,Object> pmMap = null;
               int count = 0;
               Iterator<Row> itr;
               Row pmRow,moRow,poolRow,nodeRow;
               String lbName,moName,displayName,instance;
               long moId,lbMoId;
               itr = selDo.getRows("LBPoolMemberDetails");
               while (itr.hasNext()){
                   pmRow = itr.next();
                   moRow = selDo.getRow("MANAGEDOBJECT", pmRow);
                   poolRow = selDo.getRow("LBPoolDetails", pmRow);
                   nodeRow = selDo.getRow("LBNodeDetails", pmRow);
                   moName = moRow.getString("NAME");
                   pmMap = new HashMap();
                   lbMoId = poolRow.getLong("LBMOID");
                   lbName = DeviceCacheHandler.getInstance().getDevice(lbMoId).getName();
                   moId = pmRow.getLong("PMMOID");
                   instance = pmRow.getString("PMINSTANCE");
                   
                   pmMap.put("pmMoId", moId);
                   pmMap.put("lbMoId", lbMoId);
                   pmMap.put("poolId", poolRow.getLong("POOLID"));
                   pmMap.put("poolName", poolRow.getString("POOLNAME"));
                   pmMap.put("nodeId", nodeRow.getLong("NODEID"));
                   pmMap.put("nodeName", nodeRow.getString("NODENAME"));
                   pmMap.put("pmInstance",instance);
                   pmMap.put("pmPort",pmRow.getInt("PMPORT"));
                   pmMap.put("weight",pmRow.getInt("WEIGHT"));
                   pmMap.put("availState",pmRow.getInt("AVAILSTATE"));
                   pmMap.put("enableState",pmRow.getInt("ENABLESTATE"));
                   pmMap.put("statusReason",pmRow.getString("STATUSREASON"));
                   pmMap.put("availStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(pmRow.getInt("AVAILSTATE"))));
                   pmMap.put("enableStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(pmRow.getInt("ENABLESTATE"))));
                   int enabled =  pmRow.getInt("ENABLED");
                   pmMap.put("enabled",enabled);
                   pmMap.put("responseState",pmRow.getBoolean("RESPONSESTATE"));
                   displayName = moRow.getString("DISPLAYNAME");
                   pmMap.put("name", moName);
                   pmMap.put("status",  moRow.getInt("STATUS"));
                   pmMap.put("displayName", displayName);
                   pmMap.put("state", moRow.getInt("STATE"));
                   
                   // A pool member with enabled == 0 is recorded as alarm suppressed. Rows are
                   // appended, so reloading without clearing the list adds duplicate instances.
                   if(enabled == 0){
                       if(allAlarmSuppressedPM.get(lbName) == null){
                           ArrayList<String> list =  new ArrayList();
                           list.add(instance);
                           allAlarmSuppressedPM.put(lbName, list); 
                       }else{
                           List<String> list = allAlarmSuppressedPM.get(lbName);
                           list.add(instance);
                       }
                   }
                   
                   if(allPoolMember.get(lbName) == null){
                       Map<Long,Map<String,Object>> moMap =  new HashMap();
                       moMap.put(moId, pmMap);
                       allPoolMember.put(lbName, moMap); 
                   }else{
                       Map<Long,Map<String,Object>> moMap = allPoolMember.get(lbName);
                       moMap.put(moId, pmMap);
                   }
                   
                   if(allPMInstanceAndId.get(lbName) == null){
                       Map<String,Long> vsInstanceMap =  new HashMap();
                       vsInstanceMap.put(instance, moId);
                       allPMInstanceAndId.put(lbName, vsInstanceMap); 
                   }else{
                       Map<String,Long> vsIndexMap = allPMInstanceAndId.get(lbName);
                       vsIndexMap.put(instance, moId);
                   }
                   if(allPMDisplayNameAndId.get(lbName) == null){
                       Map<String,Long> vsDisplayMap =  new HashMap();
                       vsDisplayMap.put(displayName, moId);
                       allPMDisplayNameAndId.put(lbName, vsDisplayMap);
                   }else{
                       Map<String,Long> vsDisplayMap = allPMDisplayNameAndId.get(lbName);
                       vsDisplayMap.put(displayName, moId);
                   }
                   // count counts only the rows that were processed. It is logged under the
                   // loadAllVS tag even though these are pool members.
                   count++;
               }
               
               OpManagerLogger.LBOUT.log("LoadBalancerUtil.loadAllVS:: total PM count:: "+count, 1);
           }
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    
    /**
     * Entries are applied one by one. An exception from one member leaves the earlier ones cached
     * and the later ones unapplied.
     */
    public void setPMObjListToCache(String lbName,List<LBPMObject> pmObjList){
        for(LBPMObject pmObj:pmObjList){
            setPMObjToCache(lbName,pmObj);
        }
    }
    
    public void setPMObjToCache(String lbName,LBPMObject pmObj){
        Map<String,Object> pmMap =  new HashMap();
        long lbMoId = MODBUtil.getInstance().getMoID(lbName);
        long moId = pmObj.getPmMoId();
        String instance = pmObj.getPmInstance();
        long poolId = pmObj.getPoolId();
        // Needs the pool and node for this load balancer already in allPool and allNode. A missing
        // load balancer or id gives a NullPointerException here or below, before any map is
        // touched, so a failed call leaves the caches unchanged.
        String poolName = (String)allPool.get(lbName).get(poolId).get("poolName");
        long nodeId = pmObj.getNodeId();
        Map<String,Object> nodeDetails = allNode.get(lbName).get(nodeId);
        String nodeName = (String)nodeDetails.get("nodeName");
        
        pmMap.put("pmMoId", moId);
        // lbMoId is looked up by name through MODBUtil, not taken from pmObj.
        pmMap.put("lbMoId", lbMoId);
        pmMap.put("poolId", poolId);
        pmMap.put("poolName", poolName);
        pmMap.put("nodeId",nodeId);
        // nodeIp is copied from the cached node, so it is set here but not in loadAllPoolMember.
        pmMap.put("nodeIp",nodeDetails.get("nodeIpAddress"));
        pmMap.put("nodeName", nodeName);
        pmMap.put("pmInstance",instance);
        pmMap.put("pmPort",pmObj.getPmPort());
        pmMap.put("weight", pmObj.getWeight());
        pmMap.put("availState", pmObj.getAvailState());
        pmMap.put("enableState", pmObj.getEnableState());
        pmMap.put("statusReason",pmObj.getStatusReason());
        pmMap.put("availStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_AVAIL_STATE_MAP.get(pmObj.getAvailState())));
        pmMap.put("enableStateStr",NmsUtil.GetString(F5LoadBalancerConstants.PM_ENABLE_STATE_MAP.get(pmObj.getEnableState())));
        int enabled =  pmObj.getEnabled();
        pmMap.put("enabled",enabled);
        pmMap.put("responseState",pmObj.getResponseState());
        pmMap.put("name", pmObj.getName());
        pmMap.put("status",  pmObj.getStatus());
        pmMap.put("displayName", pmObj.getDisplayName());
        pmMap.put("state", pmObj.getState());
        
        if(allPoolMember.get(lbName) == null){
            Map<Long,Map<String,Object>> moMap =  new HashMap();
            moMap.put(moId, pmMap);
            allPoolMember.put(lbName, moMap); 
        }else{
            Map<Long,Map<String,Object>> moMap = allPoolMember.get(lbName);
            moMap.put(moId, pmMap);
        }
        
        if(allPMInstanceAndId.get(lbName) == null){
            Map<String,Long> instanceMap =  new HashMap();
            instanceMap.put(instance, moId);
            allPMInstanceAndId.put(lbName, instanceMap); 
        }else{
            Map<String,Long> instanceMap = allPMInstanceAndId.get(lbName);
            instanceMap.put(instance, moId);
        }
        
        if(allPMDisplayNameAndId.get(lbName) == null){
            Map<String,Long> displayMap =  new HashMap();
            // The display name is keyed as given. Two members sharing a display name keep only the
            // last MoId.
            displayMap.put(pmObj.getDisplayName(), moId);
            allPMDisplayNameAndId.put(lbName, displayMap);
        }else{
            Map<String,Long> displayMap = allPMDisplayNameAndId.get(lbName);
            displayMap.put(pmObj.getDisplayName(), moId);
        }
    }
    
    public Map<Long,Map<String,Object>> getPoolFromCache(String lbMoName){
        // Returns a shallow copy: callers may add or remove pools in it, but the per-pool maps
        // inside are still the cached objects.
        return (allPool.get(lbMoName)!=null)?new HashMap((allPool.get(lbMoName))):null;
    }
    
    public Map<String,Object> getPoolFromCache(String lbMoName,long poolId){
        // The inner HashMap copy throws a NullPointerException when the load balancer is cached
        // but poolId is not, because the copy constructor is given null. A null return means only
        // that the load balancer has no pools.
        return (allPool.get(lbMoName)!=null)?new HashMap((allPool.get(lbMoName).get(poolId))):null;
    }
    
    /**
     * Removes the pool and then its instance and name index entries, using the instance and name
     * stored in the removed map. The caller needs no separate lookup, but the indexes are cleaned
     * only when the pool id was present.
     */
    private boolean removePoolFromCache(String lbMoName,Long poolId){
        if(allPool.get(lbMoName) != null){
            Map<Long,Map<String,Object>> poolMap = allPool.get(lbMoName);
            Map<String,Object> removedMap = poolMap.remove(poolId);
            
            if(removedMap!=null){
                String instance = (String)removedMap.get("poolInstance");
                String name = (String)removedMap.get("poolName");
                removePoolInstanceFromCache(lbMoName,instance);
                removePoolNameFromCache(lbMoName,name);
                return true;
            }
        }
        
        return false;
    }
    
    public Map<String,Long> getPoolInstanceFromCache(String lbMoName){
        return (allPoolInstanceAndId.get(lbMoName)!=null)?new HashMap((allPoolInstanceAndId.get(lbMoName))):null;
    }
    
    private boolean removePoolInstanceFromCache(String lbMoName,String poolInstance){
        if(allPoolInstanceAndId.get(lbMoName) != null){
            Map<String,Long> poolMap = allPoolInstanceAndId.get(lbMoName);
            return poolMap.remove(poolInstance)!=null;
        }
        
        return false;
    }
    
    public Map<String,Long> getPoolNameVsIdFromCache(String lbMoName){
        return (allPoolNameAndId.get(lbMoName)!=null)?new HashMap((allPoolNameAndId.get(lbMoName))):null;
    }
    
    private boolean removePoolNameFromCache(String lbMoName,String poolName){
        if(allPoolNameAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allPoolNameAndId.get(lbMoName);
            return vsMap.remove(poolName)!=null;
        }
        
        return false;
    }
    
    public Map<Long,Map<String,Object>> getNodeFromCache(String lbMoName){
        return (allNode.get(lbMoName)!=null)?new HashMap((allNode.get(lbMoName))):null;
    }
    
    public Map<String,Object> getNodeFromCache(String lbMoName,long nodeId){
        // A nodeId that is not cached under a known load balancer throws a NullPointerException
        // from the copy rather than returning null.
        return (allNode.get(lbMoName)!=null)?new HashMap((allNode.get(lbMoName).get(nodeId))):null;
    }
    
    /**
     * Same order as removePoolFromCache: the detail entry is removed first and supplies the keys
     * for the index removals.
     */
    private boolean removeNodeFromCache(String lbMoName,Long nodeId){
        if(allNode.get(lbMoName) != null){
            Map<Long,Map<String,Object>> nodeMap = allNode.get(lbMoName);
            Map<String,Object> removedMap = nodeMap.remove(nodeId);
            
            if(removedMap!=null){
                String instance = (String)removedMap.get("nodeInstance");
                String name = (String)removedMap.get("nodeName");
                removeNodeInstanceFromCache(lbMoName,instance);
                removeNodeNameFromCache(lbMoName,name);
                return true;
            }
        }
        
        return false;
    }
    
    public Map<String,Long> getNodeInstanceFromCache(String lbMoName){
        return (allNodeInstanceAndId.get(lbMoName)!=null)?new HashMap((allNodeInstanceAndId.get(lbMoName))):null;
    }
    
    private boolean removeNodeInstanceFromCache(String lbMoName,String nodeInstance){
        if(allNodeInstanceAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allNodeInstanceAndId.get(lbMoName);
            return vsMap.remove(nodeInstance)!=null;
        }
        
        return false;
    }
    
    public Map<String,Long> getNodeNameVsIdFromCache(String lbMoName){
        return (allNodeNameAndId.get(lbMoName)!=null)?new HashMap((allNodeNameAndId.get(lbMoName))):null;
    }
    
    private boolean removeNodeNameFromCache(String lbMoName,String nodeName){
        if(allNodeNameAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allNodeNameAndId.get(lbMoName);
            return vsMap.remove(nodeName)!=null;
        }
        
        return false;
    }
    
    public Map<Long,Map<String,Object>> getVSFromCache(String lbMoName){
        // A shallow copy as well: the per-VS maps inside are shared with the cache, so editing
        // them changes the cached values.
        return (allVS.get(lbMoName)!=null)?new HashMap((allVS.get(lbMoName))):null;
    }
    
    public Map<String,Object> getVSFromCache(String lbMoName,long vsMoId){
        // A vsMoId that is not cached under a known load balancer throws a NullPointerException
        // from the copy rather than returning null.
        return ((allVS.get(lbMoName)!=null)?new HashMap((allVS.get(lbMoName).get(vsMoId))):null);
    }
    
    public Map<String,Long> getVSInstanceFromCache(String lbMoName){
        return (allVSInstanceAndId.get(lbMoName)!=null)?new HashMap((allVSInstanceAndId.get(lbMoName))):null;
    }
    
    public Map<String,Long> getVSNameFromCache(String lbMoName){
        return (allVSNameAndId.get(lbMoName)!=null)?new HashMap((allVSNameAndId.get(lbMoName))):null;
    }
    
    public List<String> getAlarmSuppressedVSInstanceFromCache(String lbMoName){
        // A copy of the list, so callers cannot change the suppressed set through it.
        return (allAlarmSuppressedVS.get(lbMoName)!=null)?new ArrayList((allAlarmSuppressedVS.get(lbMoName))):null;
    }
    
    /**
     * This removes only the instance index. The allVS entry and the name index stay in place.
     */
    private boolean removeVSInstanceFromCache(String lbMoName,String vsInstance){
        if(allVSInstanceAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allVSInstanceAndId.get(lbMoName);
            return vsMap.remove(vsInstance)!=null;
        }
        
        return false;
    }
    
    private boolean removeVSNameFromCache(String lbMoName,String vsName){
        if(allVSNameAndId.get(lbMoName) != null){
            Map<String,Long> vsMap = allVSNameAndId.get(lbMoName);
            return vsMap.remove(vsName)!=null;
        }
        
        return false;
    }
    
    public Map<Long,Map<String,Object>> getPoolMemberFromCache(String lbMoname){
        return (allPoolMember.get(lbMoname)!=null)?new HashMap(allPoolMember.get(lbMoname)):null;
    }
}
