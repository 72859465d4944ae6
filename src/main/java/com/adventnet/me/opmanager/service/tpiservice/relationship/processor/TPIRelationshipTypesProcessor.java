/*
 * Keeps OPM relationship types and relationships in step with a connected SDPOP product through
 * the SDP service, with RDBDao used to persist the ID mappings. initializeRelationshipTypeMapping
 * must run before connectionTypeMapping, which matches SDP relationship types to OPM types by
 * display name and stores the new pairs. initializeOPMRelTypeIDvsTPIRelTypeID must run before
 * adding relationships, and initializeOPMRelIDvsTPIRelID before deleting them. All product,
 * service and element-to-CI state is read from static fields of TPIRelationshipProcessor, so that
 * state must be set up before any method here is called.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPIRelationshipTypesProcessor {
    
    /**
     * Raw result of the DAO lookup: OPM relationship type ID mapped to a value of the form type
     * name, underscore, inverse type ID.
     */
    private Map<Long, String> relationshipTypesCache = null;
    /**
     * OPM relationship type ID to the type name taken from the part before the first underscore.
     */
    private Map<Long, String> rdbRelationshipIDvsType = new HashMap<>();
    /**
     * Display name to OPM type ID, used to match SDP type names; SDPOPConnectionTypeConversion
     * removes the "Depended on by" key once it has been matched.
     */
    private Map<String, Long> rdbRelationshipTypevsID = new HashMap<>();
    /**
     * OPM type ID to its inverse type ID, parsed from the part after the first underscore.
     */
    private Map<Long, Long> rdbRelTypeIDvsInverseID = new HashMap<>();
    /**
     * OPM type IDs that already have a stored SDP mapping; sdpRelationshipIDMapping skips these so
     * they are not added twice.
     */
    private List<Long> persistedRelationshipType = null;
    /**
     * OPM type ID to the stored SDP type value; only the text before the first underscore is used
     * as the SDP type ID.
     */
    private Map<Long, String>  opmRelTypeIDvstpiRelTypeID  = null;
    /**
     * OPM relationship ID to the ID of the same relationship in SDP, used to find what to delete.
     */
    private Map<Long, Long>  opmRelIDvstpiRelID  = null;
    private Map<Long, Long>  opmRelIDvsopmRelTypeID  = null;
    
    private static final Logger RDBLOGOUT = Logger.getLogger("com.adventnet.opmanager.tpilogout");
    private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");
    
    /**
     * Splits each cached value on "_", so a value like "X_12" gives type "X" and inverse ID 12.
     * Any exception, such as an unknown type name in fromName or a value with no underscore, is
     * only logged, so the maps may be left partly filled.
     */
    public void initializeRelationshipTypeMapping() throws Exception {
        try {
            relationshipTypesCache = RDBDao.getInstance().getRelationshipTypeMapping(TPIRelationshipProcessor.rdbService);
            for (Map.Entry<Long, String> entry : relationshipTypesCache.entrySet()) {
                Long relationshipID = entry.getKey();
                String[] typevsInverseID = entry.getValue().split("_");
                rdbRelationshipIDvsType.put(relationshipID, typevsInverseID[0]);
                String displayName = RDBConstants.ITOMRelationshipType.fromName(typevsInverseID[0]).getDisplayName();
                rdbRelationshipTypevsID.put(displayName, relationshipID);
                rdbRelTypeIDvsInverseID.put(relationshipID, Long.parseLong(typevsInverseID[1]));
            }
            RDBLOGOUT.log(Level.INFO, "rdbRelationshipIDvsType: {0}", rdbRelationshipIDvsType);
            RDBLOGOUT.log(Level.INFO, "rdbRelTypeIDvsInverseID:  {0}", rdbRelTypeIDvsInverseID);
        }
        catch (Exception e) {
            RDBLOGERR.log(Level.INFO, "Exception found in initializeRelationshipTypeMapping :: {0}", e.getMessage());
        }
    }

    /**
     * Called again on each type conversion, so the skip list reflects mappings stored by earlier
     * runs.
     */
    public void initializepersistedRelationshipType() {
        persistedRelationshipType = RDBDao.getInstance().getPersistedRelationshipTypes(TPIRelationshipProcessor.integratedProductID,TPIRelationshipProcessor.rdbService);
        RDBLOGOUT.log(Level.INFO, "persistedRelationshipType: {0}", persistedRelationshipType);
    }
    
    public void initializeOPMRelTypeIDvsTPIRelTypeID() {
        opmRelTypeIDvstpiRelTypeID =  RDBDao.getInstance().getOPMRelTypeIDvsTPIRelTypeID(TPIRelationshipProcessor.integratedProductID,TPIRelationshipProcessor.rdbService);
    }
    
    /**
     * The DAO returns two maps in one result, stored under the keys read below; a missing key
     * leaves the matching field null.
     */
    public void initializeOPMRelIDvsTPIRelID() {
        Map<String, Map<Long, Long>>  relationshipData  =  RDBDao.getInstance().getOPMRelIDvsTPIRelID(TPIRelationshipProcessor.integratedProductID,TPIRelationshipProcessor.rdbService);
        opmRelIDvstpiRelID = relationshipData.get("opmRelIDvsTPIRelID");
        opmRelIDvsopmRelTypeID = relationshipData.get("opmRelIDvsopmRelTypeID");
    }
    
    /**
     * Only the "SDPOP" product key triggers any work; other products fall through without a
     * mapping.
     */
    public void connectionTypeMapping(Map.Entry<String, Long> entry) throws TPIException {
          RDBLOGOUT.log(Level.INFO, "connectionTypeMapping ................");
          RDBLOGOUT.log(Level.INFO, "product Name: {0}", entry.getKey());
          if (entry.getKey().equals("SDPOP")) {
                SDPOPConnectionTypeConversion(entry);         
          }
    }
    
    private void SDPOPConnectionTypeConversion(Map.Entry<String, Long> entry) {
        try {
            RDBLOGOUT.log(Level.INFO, " SDPOPConnectionTypeConversion ::::::::::"); 
            RDBLOGOUT.log(Level.INFO, "rdbRelationshipIDvsType : {0}", rdbRelationshipIDvsType);  
            // Refreshes the persisted list first, because sdpRelationshipIDMapping reads it for
            // every SDP type.
            initializepersistedRelationshipType();
            JSONObject  input =  new JSONObject();
            JSONObject  row_count =  new JSONObject();
            // Sends list_info with a row_count of 100 as the request body for the list of SDP
            // relationship types.
            row_count.put("row_count", 100);
            input.put("list_info", row_count);
            SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
            JSONArray sdpRelTypes = sdpService.getRelationshipTypes(input);
            for (Object relTypeObj : sdpRelTypes) {
               JSONObject relObj = (JSONObject)relTypeObj;
               // A missing name becomes an empty string, which matches no display name; a missing
               // id or inverse_type becomes null, and sdpRelationshipIDMapping then stores
               // nothing.
               String sdpRelTypeName = relObj.has("name") ? ((JSONObject) relTypeObj).getString("name") : "";
               String tpi_relID = relObj.has("id") ? relObj.getString("id") : null;
               String invere_ID = relObj.has("inverse_type") ? String.valueOf(relObj.getJSONObject("inverse_type").getInt("id")) : null;
               // SDP's "Used by" type is mapped to the OPM "Depended on by" type
               if (rdbRelationshipTypevsID.containsKey("Depended on by") && sdpRelTypeName.equals("Used by")) {
                   Long opm_relID = rdbRelationshipTypevsID.get("Depended on by");
                   sdpRelationshipIDMapping("Depended on by",tpi_relID,invere_ID,opm_relID,entry);
                   // The key is removed after the first "Used by" match, so that OPM type is
                   // mapped once per loaded mapping, and a later SDP type named "Depended on by"
                   // no longer matches the else branch.
                   rdbRelationshipTypevsID.remove("Depended on by");
               }
               else if (rdbRelationshipTypevsID.containsKey(sdpRelTypeName)) {
                   Long opm_relID = rdbRelationshipTypevsID.get(sdpRelTypeName);
                   sdpRelationshipIDMapping(sdpRelTypeName,tpi_relID,invere_ID,opm_relID,entry);                 
               }
            }
        }
        catch (Exception e) {
            // Any failure, including a non-SDPService tpiService or a bad JSON field, ends the
            // loop, and types not yet seen stay unmapped.
            RDBLOGERR.log(Level.INFO, "Exception found while fetching connection Type for SDPOP :: {0}", e.getMessage());
        }
    }
    
    /**
     * Stores the mapping under the product ID from entry's value only when all three IDs are
     * present and the OPM type is not already persisted.
     */
    private void sdpRelationshipIDMapping(String relationshipType,String tpi_relID,String invere_ID,Long opm_relID,Map.Entry<String, Long> entry) {
        if ((opm_relID != null && tpi_relID != null &&  invere_ID != null)
            &&  !persistedRelationshipType.contains(opm_relID)) { 
            RDBDao.getInstance().addTPIRelationshipTypeMapping(entry.getValue(),opm_relID,tpi_relID,invere_ID,TPIRelationshipProcessor.rdbService);
        }
    }
    
    /**
     * Returns the part before the first underscore of the stored value, or null when the type is
     * unknown or the map has not been loaded, in which case the exception is logged.
     */
    public String convertOPMRelTypeIDtoTPIRelID(Long opmRelTypeID) {
        String tpiRelID = null;
        try {
            if (opmRelTypeIDvstpiRelTypeID.containsKey(opmRelTypeID)) {
               String ID = opmRelTypeIDvstpiRelTypeID.get(opmRelTypeID);
               String arr[] = ID.split("_");
               tpiRelID = arr[0];
            }
        }
        catch (Exception e) {
            RDBLOGERR.log(Level.INFO, "Exception found in convertConnectionTypetoTPIRelID: {0}", e.getMessage());
        }
        return tpiRelID;
    }
    
    /**
     * Returns null when the ID is not mapped or when the map is still unset.
     */
    public Long convertOPMRelIDtoTPIRelID(Long opmRelID) {
        Long tpiRelID = null;
        try {
            if (opmRelIDvstpiRelID.containsKey(opmRelID)) {
               tpiRelID =  opmRelIDvstpiRelID.get(opmRelID);
            }
        }
        catch (Exception e) {
            RDBLOGERR.log(Level.INFO, "Exception found in convertElementIDtoCIID:  {0}", e.getMessage());
        }
        return tpiRelID;
    }
    
    /**
     * Only the "SDPOP" key leads to any SDP call.
     */
    public void addRelationshipstoTPI(Map<Long, Long>  relationshipsToAdd, Map<Long, String> relationshipIDvsParentChildElementId, Map.Entry<String, Long> tpiProductInfo) throws TPIException {
          if (tpiProductInfo.getKey().equals("SDPOP")) {
              addRelationshiptoSDPOP(relationshipsToAdd,relationshipIDvsParentChildElementId);
          }
    }
    
    /**
     * relationshipsToAdd maps OPM relationship ID to OPM type ID, and the second map gives
     * "parentElementID_childElementID" for each relationship ID. A missing entry or a non-numeric
     * part throws and stops the loop, because nothing here catches it.
     */
    public void addRelationshiptoSDPOP(Map<Long, Long>  relationshipsToAdd, Map<Long, String> relationshipIDvsParentChildElementId) throws TPIException {
          RDBLOGOUT.log(Level.INFO, "addRelationshipstoSDPOP list : {0}", relationshipsToAdd);
          SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
          for (Map.Entry<Long, Long> entry : relationshipsToAdd.entrySet()) {
              String parentvsChildID = relationshipIDvsParentChildElementId.get(entry.getKey());
              String parentchildID[] = parentvsChildID.split("_");
              // Element IDs are turned into SDP CI IDs through the shared elementIDvsCIID map; an
              // element with no CI yields null.
              Long parentCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
              Long childCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
              String tpiRelTypeID = convertOPMRelTypeIDtoTPIRelID(entry.getValue());    
              
              RDBLOGOUT.log(Level.INFO, "Relationship ID: {0}", entry.getKey());
              RDBLOGOUT.log(Level.INFO, "parentCIID: {0}", parentCIID);
              RDBLOGOUT.log(Level.INFO, "childCIID: {0}", childCIID);
              RDBLOGOUT.log(Level.INFO, "tpiRelTypeID: {0}", tpiRelTypeID);
              
              // A relationship is sent only when both ends have CIs and its type has an SDP
              // mapping; otherwise it is skipped after logging.
              if (parentCIID != null && childCIID != null && tpiRelTypeID != null) {
                  addRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
              }
          }
    }
    
    /**
     * Looks up the parent CI's relationships in SDP, where each key is "childCIID_typeID" and each
     * value is the SDP relationship ID. It returns "relID: flag", where the flag tells whether a
     * key matched both child and type, or null when no key has the child.
     */
    public String getRelationshipstoSDPOP(Long parentCIID, Long childCIID, String tpiRelTypeID, Map.Entry<Long, Long> entry) throws TPIException {
        String relID = null;
        boolean isRelTypeSame = false;
        try
        {
            SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
            Map<String, String> getapiresponse = sdpService.getRelationships(parentCIID.toString());
            RDBLOGOUT.log(Level.INFO, "getapiresponse: {0}", getapiresponse);   
            if (getapiresponse.size() > 0) {
               for (Map.Entry<String, String> getrelationship : getapiresponse.entrySet()) {
                    String newchildCIID[] = getrelationship.getKey().split("_");
                    // relID takes the value of whichever entry for this child the loop sees last,
                    // whatever its type, so with keys "42_3" and "42_7" for child 42 either ID may
                    // be returned.
                    if (childCIID.equals(Long.parseLong(newchildCIID[0]))) {
                        relID =  getrelationship.getValue();
                    }
                    if ((getrelationship.getKey().equals(childCIID.toString()+"_"+tpiRelTypeID))) { 
                        isRelTypeSame = true;
                    }
               }
            }
            RDBLOGOUT.log(Level.INFO, "getapiresponse RelID : {0}  Is same RelationshipType : {1}", new Object[]{relID,isRelTypeSame});
        }
        catch (TPIException e) {
            RDBLOGOUT.log(Level.INFO, "SDPOP GET RELATIONSHIP SYNC --- ERROR : {0}", e.getMessage());
        }             
        // Only TPIException is caught above, so a key whose first part is not numeric throws to
        // the caller.
        return relID == null ? relID : relID + ": " + isRelTypeSame;
    }
    
    /**
     * Builds {"ci_relationships":[{"parent_ci":{"id":p},"child_ci":{"id":c},"type":{"id":t}}]} and
     * posts it for the parent CI. On success it stores the new SDP ID against the OPM relationship
     * ID and type ID.
     */
    public void addRelationshipstoSDPOP(Long parentCIID, Long childCIID, String tpiRelTypeID, Map.Entry<Long, Long> entry) throws TPIException {
        SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
        JSONObject  obj = new JSONObject();
        obj.put("parent_ci", getJSONObject("id", parentCIID));
        obj.put("child_ci", getJSONObject("id", childCIID));
        obj.put("type", getJSONObject("id", tpiRelTypeID));
       
        JSONArray relArray = new JSONArray();
        relArray.put(obj);
        JSONObject outputJson =  getJSONObject("ci_relationships", relArray); 
       
        JSONObject response = new JSONObject();
        String responsecontent = sdpService.addRelationship(outputJson, parentCIID.toString());
        // A null or non-JSON reply throws here, before any mapping is stored.
        response =  new JSONObject(responsecontent);
        RDBLOGOUT.log(Level.INFO, "add relationship response:  {0}", responsecontent);
        String relID = null;
        if (response != null && !response.isEmpty()) {
            // Only the first response_status element is read; a success that has no id leaves
            // relID null and stores nothing.
            if (response.has("response_status") && response.get("response_status") instanceof JSONArray
                && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")) {
                  JSONObject relObj =  response.getJSONArray("response_status").getJSONObject(0);
                  relID = relObj.has("id") ? relObj.getString("id") : null;
            }
            else if (response.has("response_status") && response.get("response_status") instanceof JSONArray && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("failed")) {
                  String statusCode = "";
                  if (response.has("response_status") && response.getJSONArray("response_status").length() > 0) {
                      JSONObject responseStatus  =  response.getJSONArray("response_status").getJSONObject(0);
                      if (responseStatus.has("messages") && responseStatus.getJSONArray("messages").length() > 0) {
                          // The status code stays an empty string when no messages are present, so
                          // the 4001 branch is then not taken.
                          statusCode = String.valueOf(responseStatus.getJSONArray("messages").getJSONObject(0).getInt("status_code"));
                          String errMsg = responseStatus.getJSONArray("messages").getJSONObject(0).getString("message");
                          RDBLOGOUT.log(Level.INFO, "SDP RELATIONSHIP SYNC --- ERROR : {0}", errMsg);
                      }
                  }
                  // 4001: the relationship already exists in SDP
                  if (statusCode.equals("4001")) {
                      // When SDP reports the relationship as existing, the ID is looked up
                      // instead, so the mapping can still be stored.
                      String result = getRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
                      boolean isRelTypeSame = false;
                      if (result == null) {
                          relID = result;
                          RDBLOGOUT.log(Level.INFO, "Relationship not returned from Get call. But Add call returns relationship exists. So skipped the operation.");
                      }
                      else {
                          // The "relID: flag" text splits into the ID and " true" or " false",
                          // which trim cleans before parsing.
                          String[] parts = result.split(":");
                          relID = parts[0].trim();
                          isRelTypeSame = Boolean.parseBoolean(parts[1].trim());
                          // An existing relationship of another type is not stored, so OPM does
                          // not record a link of the wrong type.
                          if (!isRelTypeSame) {
                              relID = null;
                          }
                      }
                      RDBLOGOUT.log(Level.INFO, "relID: {0}", relID);
                      RDBLOGOUT.log(Level.INFO, "isRelTypeSame: {0}", isRelTypeSame);
                  }
            }
        }
        // relID is non-null only after a success with an id or a 4001 match of the same type.
        if (relID != null) {
            RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID,entry.getKey(),entry.getValue(),TPIRelationshipProcessor.rdbService,relID);
        }       
    }
    
   /**
    * Returns {key: value}, or an empty object when either argument is null.
    */
   public static JSONObject getJSONObject(String key, Object value){  
       JSONObject retObj = new JSONObject();
       if(key !=null && value !=null) {
           retObj.put(key, value);
       }
       return retObj;
   }
   
   public void deleteRelationshipfromTPI(Map<Long, Long>  relationshipsToAdd, Map<Long, String> relationshipIDvsParentChildElementId, Map.Entry<String, Long> tpiProductInfo) throws TPIException {
          if (tpiProductInfo.getKey().equals("SDPOP")) {
              deleteRelationshipfromSDPOP(relationshipsToAdd, relationshipIDvsParentChildElementId);
          }   
   }
   
   /**
    * For each OPM relationship ID and type ID it deletes the stored SDP relationship and then
    * removes the stored mapping. An exception on one entry ends the whole loop, so later entries
    * are left for another call.
    */
   public void deleteRelationshipfromSDPOP(Map<Long, Long>  relationshiptoDelete, Map<Long, String> relationshipIDvsParentChildElementId) throws TPIException {
       try {
           RDBLOGOUT.log(Level.INFO, "relationshiptoDelete::: {0} ", relationshiptoDelete);
           RDBLOGOUT.log(Level.INFO, "deleteRelationshipfromTPI::::::::::::::::::::::::::::::");
           for (Map.Entry<Long, Long> entry : relationshiptoDelete.entrySet()) { 
               RDBLOGOUT.log(Level.INFO, "Entry -> key -> {0}", entry.getKey());
               RDBLOGOUT.log(Level.INFO, "Entry -> Value -> {0}", entry.getValue());
               String parentvsChildID = relationshipIDvsParentChildElementId.get(entry.getKey());
               String[] parentchildID = parentvsChildID.split("_");
               Long parentCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
               Long childCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
               String tpiRelTypeID = convertOPMRelTypeIDtoTPIRelID(entry.getValue()); 
               // Both lookups need their maps loaded; with opmRelIDvstpiRelID unset, tpiRelID is
               // null and the entry is skipped.
               Long tpiRelID = convertOPMRelIDtoTPIRelID(entry.getKey());
               RDBLOGOUT.log(Level.INFO, "Relationship ID : {0}", entry.getKey());
               RDBLOGOUT.log(Level.INFO, "parentCIID : {0}", parentCIID);
               RDBLOGOUT.log(Level.INFO, "childCIID : {0}", childCIID);
               RDBLOGOUT.log(Level.INFO, "tpiRelID : {0}", tpiRelID);
        
               if (parentCIID != null && childCIID != null && tpiRelID != null) {
                   SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
                   // A null return is treated as a failed delete and leads to the fallback below.
                   String returnRelID = sdpService.deleteRelationship(String.valueOf(tpiRelID), parentCIID.toString(), "");
                   RDBLOGOUT.log(Level.INFO, "returnRelID : {0}", returnRelID);
                   // On success the DB row is removed by the ID returned from SDP rather than by
                   // the stored tpiRelID.
                   if (returnRelID != null && opmRelIDvstpiRelID.containsKey(entry.getKey())) {     
                       RDBLOGOUT.log(Level.INFO, "Relationship deleted from SDP.............");
                       RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,returnRelID,TPIRelationshipProcessor.rdbService);          
                   }
                   else { 
                       if (returnRelID == null) {
                           String result =  getRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
                           // The lookup result is parsed as "relID: flag"; only a null result or a
                           // false flag counts as absent.
                           if (result == null || !Boolean.parseBoolean(result.split(":")[1].trim())) {
                               // Nothing of this type exists in SDP, so the stale stored ID is
                               // removed from the DB.
                               RDBLOGOUT.log(Level.INFO, "Relationship not present in SDP also. So deleted the ID details from DB.............");
                               RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,String.valueOf(tpiRelID),TPIRelationshipProcessor.rdbService);
                           }
                           else {
                              // A relationship of the same type exists under another SDP ID, so
                              // that ID is deleted and the stale stored ID is removed from the DB.
                              String[] parts = result.split(":");
                              String relID = parts[0].trim();
                              String returnRelIDfromsdp = sdpService.deleteRelationship(relID, parentCIID.toString(), "");
                              if (returnRelIDfromsdp != null && opmRelIDvstpiRelID.containsKey(entry.getKey())) { 
                                  RDBLOGOUT.log(Level.INFO, "SDP Relationship ID differs from OPM Stored Rel ID. Relationship deleted from SDP.............");
                                  RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID,String.valueOf(tpiRelID),TPIRelationshipProcessor.rdbService);
                              }
                           }
                       }          
                   }
               }
           }
       }
       catch (Exception e) {
           // The error is written only to the error log; the caller is not told that any entry
           // failed.
           RDBLOGERR.log(Level.INFO, "Exception found in deleteRelationshipfromTPI: {0}", e.getMessage());
       }
   } 
}
