/*
 * Maps monitored devices to configuration-item records for an external service. getOPMFieldList
 * builds a category's parallel lists of display names and property keys by instantiating the class
 * named in SDPODConstants.CI_CLASS_MAP, then merging the cached custom fields and the common CI
 * fields. getUDFInputDataModel uses those lists to find fields the remote side lacks.
 * setAllCiProps gathers a device's values from status poll, vendor, custom field, hardware,
 * storage and virtualization sources and passes them to setProperties, which keys them by remote
 * field id. Custom fields appear in the lists only after getCustomFieldList has filled
 * SDPODConstants.customFieldList.
 */
package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.OIDDataUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPODTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIField;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIFields;
import com.adventnet.me.opmanager.statuspoll.OpmStatusPollDAO;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.calvodex.opmanager.nutanix.NutanixUtil;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.calvodex.opmanager.virtual.xen.util.XenUtil;
import com.me.opstor.integration.service.OpStorSnapshotService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class SDPODAssetUtil {
	
	/**
	 * Lazily created shared instance; it is only read and written inside the synchronized
	 * getInstance, so concurrent first calls still end with a single object.
	 */
	private static SDPODAssetUtil handle = null;
	
	public static synchronized SDPODAssetUtil getInstance() {
		if(handle == null) {
			handle = new SDPODAssetUtil();
		}
		return handle;
	}
	
	/**
	 * Returns null when the CMDBModuleID property has no value. Otherwise it returns a model that
	 * carries fields only for entries of the category's field list whose remote name is missing
	 * from existingFields. When nothing is missing, or existingFields is null, the model comes
	 * back with no fields set.
	 */
	public SDPODCIFields getUDFInputDataModel(String ciTypeId, String model, JSONObject existingFields) throws Exception {
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil: getUDFInputDataModel Starts *************");
		
		SDPODCIFields fieldModel = new SDPODCIFields();
		String cmdbID = TPIDao.getInstance().getTPIPropValue(SDPODTPIHandler.getInstance().getService().getTpiSettings().getProductName(),"CMDBModuleID").getValue();
		String finalKey = null;
		String internalKey = null;
		try {
			// Callers can tell the cases apart: null means no module id is configured, while an
			// empty model means nothing needs to be added.
			if(cmdbID == null) return null;
				String parentCategory = CategoryHandler.getInstance().getParentCategory(model);
				OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Category: "+model+" :: ParentCategory: "+parentCategory);
				// Category fallback order is: the category itself, then its parent, then
				// "General". Example: "Desktop" is not in the map and its parent comes back as
				// "Desktop", which is rewritten to "Workstation" and used if that key is mapped.
				if(!SDPODConstants.CI_CLASS_MAP.containsKey(model)) {
					
					if(parentCategory != null) {
						//desktop doesn't have sub category..but will return its own name
						parentCategory = parentCategory.equalsIgnoreCase("Desktop") ? "Workstation" : parentCategory;
					}
					
					if(parentCategory != null && SDPODConstants.CI_CLASS_MAP.containsKey(parentCategory)) {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Category: "+model+" not present in CI class map. But its ParentCategory: "+parentCategory+" present in CI class map. Hence mapping the fields of parent category.");
						model = parentCategory;
					}
					else {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Category: "+model+" and its ParentCategory: "+parentCategory+" not present in CI class map. Hence mapping the fields of general category fields.");
						model = "General";
					}
				}
				
				// Checked again because "General" is assigned without testing the map; if it is
				// absent too, the empty model is returned.
				if(SDPODConstants.CI_CLASS_MAP.containsKey(model)) {
					String key = "";
					List fields = new ArrayList();
					List fieldKeys = new ArrayList();
					if (existingFields != null) {
						Map<String,ArrayList<String>> opmFieldList = getOPMFieldList(model);
						ArrayList<String> fieldsInOPM = opmFieldList.get("fields");
						ArrayList<String> fieldKeysInOPM = opmFieldList.get("fieldKeys");
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: ciCustomFieldMap: "+SDPODConstants.ciCustomFieldMap);
						// fieldsInOPM and fieldKeysInOPM are parallel lists, so index i pairs a
						// display name with the property key that holds its value.
						for(int i=0;i<fieldsInOPM.size();i++) {
							key = fieldsInOPM.get(i);
							// Normalised lookup key: spaces removed, then lower-cased. For example
							// "Serial Number" becomes "serialnumber", the form used as keys of
							// ciCustomFieldMap.
							finalKey = key.replace(" ", "").toLowerCase();
							internalKey = fieldKeysInOPM.get(i);
							OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: OPM Field: "+key);
							if(SDPODConstants.ciCustomFieldMap != null && !SDPODConstants.ciCustomFieldMap.isEmpty()) {
								OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Going to check whether the field: "+finalKey+" present in custom field map");
								// A mapped field takes the remote name as its display name, and
								// its key becomes that name in lower case, replacing the key from
								// the field list.
								if(SDPODConstants.ciCustomFieldMap.containsKey(finalKey)) {
									key = SDPODConstants.ciCustomFieldMap.get(finalKey);
									internalKey = key.toLowerCase();
									OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: The equivalent SDPOD field from the ciCustomFieldMap is: "+key);
								}
							}
							OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Going to check whether the field: "+key+" is already present in SDPOD");
							//if the field is already present in SDPOD...no need to add this field
							if(!existingFields.has(key)) { 
								if(key.equalsIgnoreCase("RAM Size") && existingFields.has("RAM")) {//RAM Size field is having "RAM" key in SDPOD. So if we take it directly it will check "RAM Size" but it is present as "RAM" hence the field will be included..! So we are moving to the next field if RAM present in "existingFields".
									OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Field RAM Size is already present as RAM in SDPOD. Hence moving to next field");
								}
								else {
									OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Field not present in SDPOD. Hence adding this field:"+key+" and fieldkey: "+internalKey+" to list");
									
									// Vendor always gets the key "vendor", whatever key the field
									// list or custom map gave it.
									if(key.equalsIgnoreCase("Vendor")) {
										internalKey = "vendor";
									}
									fields.add(key);
									fieldKeys.add(internalKey);
								}
							}
							else {
								OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: the field: "+key+" is already present in SDPOD");
							}
							
							
						}
					}
					
					// Both lists grow together, so they are empty together; in that case the
					// module, sub-module and field type are left unset as well.
					if(fields.isEmpty() || fieldKeys.isEmpty()) {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: all fields present in SDPOD.. Hence proceeding to next category");
					}
					else {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getUDFInputDataModel: Adding field: "+fields+ " :: fieldkey: "+fieldKeys+" to fieldModel");
						fieldModel.setFields(fields);
						fieldModel.setFieldKeys(fieldKeys);
						// Every added field is declared with the fixed type "Single Line" under
						// module cmdbID and sub-module ciTypeId.
						fieldModel.setField_type("Single Line");
						fieldModel.setModule(cmdbID);
						fieldModel.setSub_module(ciTypeId);
					}
				}
				
			}catch(Exception e) {
				// The stack trace is printed and the exception rethrown, so callers still see the
				// failure.
				e.printStackTrace();
				throw e;
		}
		
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> getUDFInputDataModel Ends *************");
		return fieldModel;
	}
	
	/**
	 * Builds the remote property set for one device: it resolves the category's field lists,
	 * enriches the device properties from several sources, then hands the lists to setProperties.
	 * Any exception is caught and logged, and the Properties gathered so far are returned, which
	 * is empty when the failure happens before the last step.
	 */
	public static Properties setAllCiProps(ManagedObject object,JSONObject sdpField) throws Exception {
		Properties tempProp = new Properties();
		try {
			OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> setAllCiProps Starts *************");
			OpManagerObject opmObj = APIUtil.getInstance().getMO(object.getName());
			String category = opmObj.getCategory();
			OpManagerLogger.printLog(4, "category : "+category);
			
			ArrayList<String> fields = new ArrayList<String>();
			ArrayList<String> fieldKeys = new ArrayList<String>();
				
			// A non-empty parent category replaces the device's own category before the field
			// lookup.
			if(!CategoryHandler.getInstance().getParentCategory(category).isEmpty()) {
				category = CategoryHandler.getInstance().getParentCategory(category);
			}
			
			if(category.equalsIgnoreCase("Desktop")) {
				//desktop doesn't have sub category..but will return its own name
				category = "Workstation";
			}
				
			// Categories without a class entry use the "General" field list.
			if(SDPODConstants.CI_CLASS_MAP.containsKey(category)) {
				Map<String,ArrayList<String>> opmFieldList = getOPMFieldList(category);
				fields = opmFieldList.get("fields");
				fieldKeys = opmFieldList.get("fieldKeys");
			}
			else {
				Map<String,ArrayList<String>> opmFieldList = getOPMFieldList("General");
				fields = opmFieldList.get("fields");
				fieldKeys = opmFieldList.get("fieldKeys");
			}
			
			// Every later step writes into moProps, so it collects the values that setProperties
			// reads by field key.
			Properties moProps = opmObj.getProperties();
			
			// Devices whose category is "Unknown" get no protocol value from the status poll
			// settings.
			if (!moProps.getProperty("category").equalsIgnoreCase("Unknown")) {
				Map<String,Object> protocolMap = OpmStatusPollDAO.getInstance().getStatusPollProps(object);
				moProps.put("protocol", protocolMap.get("pollUsing"));
			}
			
			// A dependent device name is replaced by that device's displayName.
			if(moProps.getProperty("dependent") != null && !moProps.getProperty("dependent").isEmpty()) {
				OpManagerObject opmObject = APIUtil.getInstance().getMO(moProps.getProperty("dependent"));
				moProps.put("dependent", opmObject.getProperties().getProperty("displayName"));
			}
			
			moProps.put("pollUsing", opmObj.getName());
			
			// Vendor falls back to the literal "Unknown" when the OID lookup gives null.
			String vendorName = OIDDataUtil.getInstance().getVendorName(opmObj.getName());
			if(vendorName != null) {
				moProps.put("vendorName", vendorName);
			}
			else {
				moProps.put("vendorName", "Unknown");
			}
			
			// Custom field values are merged with a precedence rule. A custom value is dropped
			// when moProps already has a non-empty, non-"NA" value for the same key. serialNumber
			// is the exception: it is never dropped this way and overrides the device value.
			Properties customFieldsAndValues = getCustomFeildsandValues(object);
			if(customFieldsAndValues != null && !customFieldsAndValues.isEmpty()) {
				for (Map.Entry<Object, Object> entry : customFieldsAndValues.entrySet()) {
				    String key = (String) entry.getKey();
				    String value = (String) entry.getValue();
				    if(!key.equalsIgnoreCase("serialNumber") && moProps.containsKey(key) && !moProps.get(key).equals("") && !moProps.get(key).equals("NA")) {
				    	OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Key: "+key+", already present in moprops. Hence skipping the custom field: "+key+" and its value: "+entry.getValue());
				    	customFieldsAndValues.remove(key);
				    }
				    else if(key.equalsIgnoreCase("serialNumber") && !value.isEmpty() && !value.equalsIgnoreCase("NA")) {
				    	OpManagerLogger.printLog(4, "SDPODAssetUtil: setAllCiProps: as Serial Number is present under customFields, removing the Serial Number field and its key from fields and fieldKeys array of this category..");
				    	int index = fields.indexOf("Serial Number");
						fields.remove(index);
						fieldKeys.remove(index);
						fields.add("Serial Number");
						fieldKeys.add("serialNumber");
				    }
				}
				// Remaining custom values overwrite any moProps entries with the same key.
				moProps.putAll(customFieldsAndValues);
			}
			
			Long moId = HardwareSensorUtil.getMOIDByMOName(moProps.getProperty("name"));
			OpManagerLogger.printLog(4, "SDPODAssetUtil: setAllCiProps: Going to get Hardwareinfo table details for device: "+moProps.getProperty("name")+":: MOID: "+moId);
			// The hardware lookup is keyed by the numeric id found for the device name.
			TreeMap map = HardwareSensorUtil.getHardwareInformation(moId);
			OpManagerLogger.printLog(4, "SDPODAssetUtil: setAllCiProps: Hardwareinfo table details: "+map);
			if(map != null) {
				// Properties is a Hashtable, which rejects null values, so nulls must go before
				// putAll.
				map.values().removeIf(value -> value == null); // Removes the entry which has null value in map
				// When a serial number is already known, the hardware table's HW_SERIALNUMBER is
				// dropped so it is not merged. The Serial Number pair is moved to the end of the
				// lists in the same way as for custom fields.
				if(moProps.containsKey("serialNumber") && moProps.getProperty("serialNumber") != null && !moProps.getProperty("serialNumber").isEmpty() && map.containsKey("HW_SERIALNUMBER")) {
					OpManagerLogger.printLog(4, "SDPODAssetUtil: setAllCiProps: as Serial Number is already present under moprops / customFields, removing the Serial Number value fetched from hardware info table..HW_SERIALNUMBER:"+map.get("HW_SERIALNUMBER"));
					map.remove("HW_SERIALNUMBER");
					int index = fields.indexOf("Serial Number");
					fields.remove(index);
					fieldKeys.remove(index);
					fields.add("Serial Number");
					fieldKeys.add("serialNumber");
				}
				moProps.putAll(map);
			}
			// Storage categories (FCSwitch, RAID, TapeLibrary) also merge the first row of the
			// snapshot's product info.
			if(category.equalsIgnoreCase("FCSwitch") || category.equalsIgnoreCase("RAID") || category.equalsIgnoreCase("TapeLibrary")) {
				OpStorSnapshotService opstorSnapshotObj = new OpStorSnapshotService();
				Map productInfo = opstorSnapshotObj.getTabInfo(opmObj.getName(), "ProductInfo");
				if(productInfo != null && productInfo.containsKey("opstor.inventory.productinfo")) {
					ArrayList infoDeatils = (ArrayList)productInfo.get("opstor.inventory.productinfo");
					if(!infoDeatils.isEmpty()) {
						Map props = (Map)infoDeatils.get(0);
						props.values().removeIf(value -> value == null); // Removes the entry which has null value in map
						moProps.putAll(props);
						
						// The generic MODEL and MANUFACTURER values fill HW_MODEL and
						// HW_MANUFACTURER only when those are missing or empty.
						if((moProps.getProperty("HW_MODEL") == null || moProps.getProperty("HW_MODEL").isEmpty()) && props.get("MODEL") != null) {
							moProps.put("HW_MODEL", props.get("MODEL"));
						}
						
						if((moProps.getProperty("HW_MANUFACTURER") == null || moProps.getProperty("HW_MANUFACTURER").isEmpty()) && props.get("MANUFACTURER") != null) {
							moProps.put("HW_MANUFACTURER", props.get("MANUFACTURER"));
						}
					}
				}
				
			}
				
			OpManagerLogger.printLog(4, "SDPOD_HARDDISK_RAM_WITHOUT_UNIT: "+NmsUtil.getParameter("SDPOD_HARDDISK_RAM_WITHOUT_UNIT"));
			// Units are added unless the parameter is set to something other than "false". Disk:
			// 2048 gives "2" plus the terabyte label (integer division, so 1536 gives 1), 500
			// gives "500" plus the gigabyte label, and 0 or less gives "NA". RAM in MB: 1536
			// rounds to 2 with the gigabyte label, 512 stays "512" with the megabyte label, and 0
			// gives "NA".
			if(NmsUtil.getParameter("SDPOD_HARDDISK_RAM_WITHOUT_UNIT") == null || NmsUtil.getParameter("SDPOD_HARDDISK_RAM_WITHOUT_UNIT").equalsIgnoreCase("false")) {
				int hardDiskSize = Integer.valueOf(moProps.getProperty("hardDiskSize"));
				String hardDiskSizeWithUnit = hardDiskSize > 0 ? (hardDiskSize >= 1024) ? (hardDiskSize/1024) +" "+ NmsUtil.GetString("webclient.size.terabyte") : hardDiskSize +" "+ NmsUtil.GetString("webclient.map.filefoldermonitor.units.gigabyte") : "NA";
				moProps.put("hardDiskSize", hardDiskSizeWithUnit);
				double ramSizeInMB = Double.valueOf(moProps.getProperty("ramSize"));
				moProps.put("ramSize", ramSizeInMB > 0 ? (ramSizeInMB >= 1024) ? Math.round((ramSizeInMB/1024))+" "+ NmsUtil.GetString("webclient.map.filefoldermonitor.units.gigabyte") : Math.round(ramSizeInMB)+" "+NmsUtil.GetString("webclient.map.filefoldermonitor.units.megabyte") : "NA");
			}
			
			// For servers whose virtual type has its own class, the virtual class's fields are
			// appended after the category fields. The virtual details are merged and the result is
			// returned early, skipping the common path below.
			if(category.equalsIgnoreCase("Server")) {
				if(!opmObj.getVirtualType().isEmpty() && SDPODConstants.CI_CLASS_MAP.containsKey(opmObj.getVirtualType())) {
					List allFields = new ArrayList();
					List allFieldKeys = new ArrayList();
					Class<?> ci = Class.forName(SDPODConstants.CI_CLASS_MAP.get(opmObj.getVirtualType()));
					Constructor<?> constructor = ci.getConstructor();
					SDPODCIField virtualObj = (SDPODCIField) constructor.newInstance();
					
					List vfields = virtualObj.getFields();
					List vfieldKeys = virtualObj.getFieldKeys();
					allFieldKeys.addAll(fieldKeys);
					allFieldKeys.addAll(vfieldKeys);
					allFields.addAll(fields);
					allFields.addAll(vfields);
					Map virtualMap = getVirtualDeviceDetails(opmObj.getVirtualType(),object);
					if(virtualMap != null) {
						virtualMap.values().removeIf(value -> value == null);
						moProps.putAll(virtualMap);
					}
					Map virtualProps = new HashMap();
					// The combined lists stay parallel because fields and keys are appended in the
					// same order.
					virtualProps = setProperties(moProps, allFieldKeys, allFields, sdpField);
					tempProp.putAll(virtualProps);
					return tempProp;
				}
			}
			tempProp = setProperties(moProps, fieldKeys, fields, sdpField);
			OpManagerLogger.printLog(4, " tempProp : "+tempProp);
		}catch(Exception e) {
			OpManagerLogger.printLog(4, " Exception found in SDPODAssetUtil -> setAllCiProps : "+e.getMessage());
			e.printStackTrace();
		}
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> setAllCiProps Ends *************");
		return tempProp;
	}
	
	/**
	 * fieldArray holds moProps keys and fields holds the matching display names, index by index.
	 * sdpFields maps a display name to a remote field id. The result is keyed by that id. Ids
	 * starting with "ref_" get a JSON object {"name": value}; other ids get the raw value. Values
	 * that are missing, empty or "NA" are skipped. Any exception is printed and the entries built
	 * so far are returned.
	 */
	public static Properties setProperties(Properties moProps, List fieldArray, List fields, JSONObject sdpFields) {
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> setProperties Starts *************");
		OpManagerLogger.printLog(4, " SDPODAssetUtil: setProperties: moProps: "+moProps+"; fieldArray: "+fieldArray+"; fields: "+fields+"; SDPFields: "+sdpFields);
		Properties ciProps = new Properties();
		try {
			OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: ciCustomFieldMap: "+SDPODConstants.ciCustomFieldMap);
			for(int i=0;i<fieldArray.size();i++) {
				if(fieldArray.get(i) != null && moProps.get(fieldArray.get(i)) != null) 
				{
					String key = (String)fields.get(i);
					OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: OPM Field: "+key);
					if(SDPODConstants.ciCustomFieldMap != null && !SDPODConstants.ciCustomFieldMap.isEmpty()) {
						// Same normalisation as getUDFInputDataModel, with a final trim, so both
						// methods resolve a field to the same remote name.
						String finalKey = key.replace(" ", "").toLowerCase().trim();
						OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: Going to check whether the field: "+finalKey+" present in custom field map");
						if(SDPODConstants.ciCustomFieldMap.containsKey(finalKey)) {
							key = SDPODConstants.ciCustomFieldMap.get(finalKey);
							OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: The equivalent SDPOD field from the ciCustomFieldMap is: "+key);
						}
					}
					OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: Going to check whether the field: "+key+" has value in OPM and is present in SDPOD");
					// A remote name absent from sdpFields is silently skipped.
					if(sdpFields.has(key) && sdpFields.get(key) != null && fieldArray.get(i) != null && moProps.get(fieldArray.get(i)) != null && !moProps.get(fieldArray.get(i)).toString().isEmpty() && !moProps.get(fieldArray.get(i)).toString().equalsIgnoreCase("NA")) {
							OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: Field present in SDPOD. Updating value..");
							boolean isRefField = sdpFields.get(key).toString().startsWith("ref_");
								// Applies only when the handler flag is on and sysDescr is longer
								// than 250 characters. Line breaks become spaces and one pass
								// collapses double spaces, so four spaces end up as two. The text
								// is then cut to its first 249 characters.
								if(SDPODTPIHandler.getInstance().sysDescrHasMoreChar && fieldArray.get(i).equals("sysDescr") && ((String)moProps.get(fieldArray.get(i))).length() > 250) {
									//To trim the system description property value if it has more than 250 characters.
									OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: trimming System description value: "+(fieldArray.get(i).equals("sysDescr")));
									String sysDesc = ((String)moProps.get(fieldArray.get(i))).replace("\r\n", " ").replace("\n", " ").replace("\r", " ");
									sysDesc = sysDesc.replace("  ", " ");
									OpManagerLogger.printLog(4, "SDPODAssetUtil: setProperties: System description after trim: "+sysDesc);
									Object obj = isRefField ? new JSONObject().put("name", sysDesc.substring(0, Math.min(249, sysDesc.length()))) : sysDesc.substring(0, Math.min(249, sysDesc.length()));
									ciProps.put(sdpFields.get(key), obj);
								}
								else{
									// Reference fields get the value as a string; plain fields
									// keep the original object type.
									Object obj = isRefField ? new JSONObject().put("name", String.valueOf(moProps.get(fieldArray.get(i)))) : moProps.get(fieldArray.get(i));
									ciProps.put(sdpFields.get(key), obj);
								}
							
							
						
					}
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> setProperties Ends *************");
		return ciProps;
	}
	
	/**
	 * Dispatches on the virtual type string to the matching detail lookup. An empty type or an
	 * unmatched type yields an empty HashMap. For the id-based types, the map stays empty when the
	 * id is null or -1; otherwise the first row of the returned list is used. The VMware types are
	 * matched ignoring case, while all the others must match exactly.
	 */
	public static Map getVirtualDeviceDetails(String virtualType,ManagedObject moObj){
		Properties vDetail = new Properties();
		Map result = new HashMap();
		if(virtualType.isEmpty()) {
			return new HashMap();
		}
		if(virtualType.equals("Nutanix-Cluster")){	
			Long nxClusterId = NutanixUtil.getInstance().getClusterId(moObj.getName());
			if(nxClusterId != null && nxClusterId != -1) {
				result = (Map)NutanixUtil.getInstance().getNxClusterList(false, nxClusterId).get(0);
			}	
		}
		else if(virtualType.equals("Nutanix-Host")){	
			Long nxHostId = NutanixUtil.getInstance().getHostId(moObj.getName());
			if(nxHostId != null && nxHostId != -1) {
				result = (Map)NutanixUtil.getInstance().getNxHostList(false, nxHostId).get(0);
			}	
		}
		else if(virtualType.equals("Nutanix-VM")){	
			Long nxVmId = NutanixUtil.getInstance().getVMId(moObj.getName());
			if(nxVmId != null && nxVmId != -1) {
				result = (Map)NutanixUtil.getInstance().getNxVmList(false, nxVmId).get(0);
			}	
		}
		
		else if(virtualType.equals("HyperV-Host")){
			result = HyperVUtil.getInstance().getHyperVHostDetails(moObj.getName());
		}
		else if(virtualType.equals("HyperV-VM")){
			result = HyperVUtil.getInstance().getHyperVVMDetails(moObj.getName());
		}
		else if(virtualType.equals("Xen-Host")){
			result = XenUtil.getInstance().getXenServerDetails(moObj.getName());
		}
		else if(virtualType.equals("Xen-VM")){
			result = XenUtil.getInstance().getXenVMDetails(moObj.getName());
		}
		else if(virtualType.equalsIgnoreCase("VMware-Host")){
			result = VMwareUtil.getHostDetails(moObj.getMoID());
		}
		else if(virtualType.equalsIgnoreCase("VMware-VM")){
			result = VMwareUtil.getVMDetails(moObj.getMoID());
		}
		else if(virtualType.equalsIgnoreCase("VMware-vCenter")){
			// vCenter results are the VM detail map with the property count list added under
			// "vcenterPropsList".
			List vcenterPropsList = VMwareUtil.getvCenterPropsCount(moObj.getMoID());
			result = VMwareUtil.getVMDetails(moObj.getMoID());
			result.put("vcenterPropsList", vcenterPropsList);
		}
		return result;
		
	}
	
	/**
	 * Returns the File for filename plus "." plus fileType in every case. Content is written only
	 * when the file's parent directory is SDPOD or SDPOD-RELATIONSHIP under the server home,
	 * compared by canonical path ignoring case. Write errors are printed, not thrown.
	 */
	public File createFile(String ciObj, String filename, String fileType) throws IOException {
		String serverHome = System.getProperty("user.dir")+File.separator;
		// Server home is the working directory cut at the first "/bin/" segment; for example
		// "/opt/app/bin" becomes "/opt/app". The working directory must contain a bin segment, or
		// substring receives -1 and throws.
		serverHome = serverHome.substring(0,serverHome.indexOf(File.separator+"bin"+File.separator));
		File ciFile = new File(filename+"."+fileType);
		
		FileWriter writer = null;
		File ciSyncFolder = new File(serverHome+File.separator+"SDPOD");
		File relationshipSyncFolder = new File(serverHome+File.separator+"SDPOD-RELATIONSHIP");
		try {
			// Canonical paths resolve ".." and links, so a name that climbs out of the sync
			// folders fails this check.
			if(ciFile.getParentFile().getCanonicalPath().equalsIgnoreCase(ciSyncFolder.getCanonicalPath()) ||ciFile.getParentFile().getCanonicalPath().equalsIgnoreCase(relationshipSyncFolder.getCanonicalPath())) {
				ciFile.createNewFile();
				writer = new FileWriter(ciFile);
				writer.write(ciObj);
				writer.close();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(writer != null) {
					writer.close();
				}
			}catch(IOException io) {
				io.printStackTrace();
			}
		}
		return ciFile;
	}
	
	/**
	 * Adds every .json and .txt file directly inside inputFolder to out, as flat entries named by
	 * the file name. It then closes out, which finishes the archive. This happens only when
	 * inputFolder is one of the two sync folders; otherwise the stream is left untouched and open.
	 */
	public void createZipFile(ZipOutputStream out, File inputFolder) {
		String serverHome = System.getProperty("user.dir")+File.separator;
		serverHome = serverHome.substring(0,serverHome.indexOf(File.separator+"bin"+File.separator));
		File defaultFolder = new File(serverHome+File.separator+"SDPOD");
		File relationshipSyncFolder = new File(serverHome+File.separator+"SDPOD-RELATIONSHIP");
		try {
			if(inputFolder.getCanonicalPath().equalsIgnoreCase(defaultFolder.getCanonicalPath())||inputFolder.getCanonicalPath().equalsIgnoreCase(relationshipSyncFolder.getCanonicalPath())) {
				byte [] bytes = new byte[3072];
				File[] listOfFiles = inputFolder.listFiles();
				for(int i = 0; i < listOfFiles.length; i++) {
					FileInputStream fis = null;
					try {
						String fileName = listOfFiles[i].getName();
						// The extension test is case-sensitive, so "a.JSON" is left out.
						if(FilenameUtils.getExtension(fileName).equals("json") || FilenameUtils.getExtension(fileName).equals("txt")) { //Only json and txt files are added to the zip file
							File inputFile = new File(fileName);
							fis = new FileInputStream(inputFolder.getAbsolutePath()+File.separator+inputFile);
							ZipEntry entry = new ZipEntry(inputFile.getName());
							out.putNextEntry(entry);
							int length;
							// read returns -1 at end of stream, and each chunk of up to 3072 bytes
							// is copied as read.
							while((length = fis.read(bytes))>=0) {
								out.write(bytes, 0, length);
							}
							fis.close();
						}
					}catch (Exception e) {
						// A failing file is printed and skipped, and the loop continues with the
						// next file.
						e.printStackTrace();
					}finally {
						if(fis != null) {
							fis.close();
						}
					}
				}
				out.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the cached custom field lists from the custom field definitions. Names become
	 * display fields; keys are the names without spaces in lower case, so "Rack Location" gives
	 * "racklocation". Definitions without a ruleName are skipped. The new lists replace whatever
	 * was stored under "field" and "fieldKey".
	 */
	public void getCustomFieldList() throws Exception {
		try {
			OpManagerLogger.printLog(4, " ********** SDPODAssetutil -> getCustomFieldList Starts *************");
			ArrayList<Properties> customFieldArray = LogicalGroupUtil.getInstance().getColumnNameCFs(1);
			List<String> field = new ArrayList<>();
			List<String> fieldKey = new ArrayList<>();
			for(Properties property :  customFieldArray) {
				String ruleName = property.getProperty("ruleName");
				if(ruleName != null) {
					if(ruleName.equalsIgnoreCase("SerialNumber")) { // the "SerialNumber" custom field is mapped to the "Serial Number" field
						field.add("Serial Number");
						fieldKey.add("serialNumber");
					}
					else {
						field.add(ruleName);
						fieldKey.add(ruleName.replace(" ", "").toLowerCase().trim());
					}
				}
			}
			SDPODConstants.customFieldList.put("field",field);
			SDPODConstants.customFieldList.put("fieldKey",fieldKey);
			OpManagerLogger.printLog(4, "SDPODAssetutil -> getCustomFieldList: custom fields added to cache.. customFieldList: "+SDPODConstants.customFieldList);
			OpManagerLogger.printLog(4, " ********** SDPODAssetutil -> getCustomFieldList Ends *************");
		}catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns the device's custom field values keyed with the same normalisation
	 * getCustomFieldList uses for keys, so the values line up with the field keys in
	 * setProperties. Entries with an empty value are left out.
	 */
	public static Properties getCustomFeildsandValues(ManagedObject obj) throws Exception {
		OpManagerLogger.printLog(4, " ********** SDPODAssetutil -> getCustomFeildsandValues Starts *************");
			Properties returnProp = new Properties(); 
			Properties moProps = obj.getProperties();
			
			List<Map> customFieldList = getCustomFieldsforthiDevice(moProps.getProperty("name"));
			for(Map iter :  customFieldList) {
				String fieldName = "";
				String fieldValue = "";
				Iterator innerIter = iter.entrySet().iterator();
				while(innerIter.hasNext()) {
					Map.Entry entry = (Map.Entry)innerIter.next();
					if(entry.getKey().equals("FIELDVALUE") && entry.getValue() != null) {
						fieldValue = (String)entry.getValue();
					}
					else if(entry.getKey().equals("FIELDNAME") && entry.getValue() != null) {
						// FIELDNAME holds resolved display text, so "Serial Number" becomes
						// "serialnumber" here.
						fieldName = String.valueOf(entry.getValue()).replace(" ", "").toLowerCase().trim();
					}
				}
				// The name is already lower-case, so this maps it to the camel-case "serialNumber"
				// key used elsewhere for the serial number.
				if(fieldName.equalsIgnoreCase("SerialNumber")) { //replacing "SerialNumber" with the "serialNumber" key
						fieldName = "serialNumber";
				}
				if(fieldValue != null && !fieldValue.equals("")) {
					returnProp.put(fieldName,fieldValue);
				}
			}
			
		OpManagerLogger.printLog(4, "SDPODAssetutil -> getCustomFeildsandValues: customFields: "+returnProp);
		OpManagerLogger.printLog(4, " ********** SDPODAssetutil -> getCustomFeildsandValues Ends *************");
		return returnProp;
	}
	
	/**
	 * Returns one map per custom field, each with alias, display name, value, description, length
	 * and data type. The list is empty when the device has no stored custom fields.
	 */
	private static List<Map> getCustomFieldsforthiDevice(String name) throws Exception {
		List<Map> notes = new ArrayList<Map>();
		Map fieldMap = null;
		Map fieldProps = new HashMap();
		boolean isItUpdation = CustomFieldsDBUtil.getInstance().isItUpdateForThisDevice(name,"CustomFieldsForDevices");
		if(isItUpdation){
			fieldProps = CustomFieldsDBUtil.getInstance().getCFsForThisDevice(name, new Integer(1), "CustomFieldsForDevices");
			Iterator itr = fieldProps.keySet().iterator();
			while(itr.hasNext()){
				Object key = itr.next();
				Properties fieldsAndProps = (Properties)((Properties)fieldProps.get(key)).clone();

				String aliasName = fieldsAndProps.getProperty("ALIASNAME");
				String fieldName = fieldsAndProps.getProperty("FIELDNAME");
				String fieldValue = "";
				// The value is stored under the property named by ALIASNAME; without one the value
				// stays "".
				if(fieldsAndProps.get(aliasName) != null){
					fieldValue = fieldsAndProps.getProperty(aliasName);
				}	
				fieldMap = new LinkedHashMap();
				fieldMap.put("ALIASNAME", aliasName);
				fieldMap.put("FIELDNAME", NmsUtil.GetString(fieldName));
				fieldMap.put("FIELDVALUE", fieldValue);
				fieldMap.put("DESCRIPTION",fieldsAndProps.getProperty("DESCRIPTION"));
				fieldMap.put("FIELDLENGTH",fieldsAndProps.get("FIELDLENGTH"));
				fieldMap.put("DATATYPE",fieldsAndProps.getProperty("DATATYPE"));

				notes.add(fieldMap);
			}
		}	
		return notes;
	}
	
	/**
	 * Returns a map with parallel "fields" and "fieldKeys" lists for a category. The result has
	 * the class's own fields, then the cached custom fields it lacks, then the common CI fields
	 * reconciled against both. A category without a class entry makes Class.forName fail, and an
	 * empty map is returned.
	 */
	private static Map<String,ArrayList<String>> getOPMFieldList(String category) {
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> getOPMFieldList Starts *************");
		Map<String,ArrayList<String>> opmFieldList = new HashMap<String,ArrayList<String>>();
		try {
			Class<?> c = Class.forName(SDPODConstants.CI_CLASS_MAP.get(category));
			Constructor<?> cons = c.getConstructor();
			SDPODCIField obj = (SDPODCIField) cons.newInstance();
			// Copies are taken so the appends below do not change the lists held by the field
			// class.
			ArrayList<String> fieldsInOPM = new ArrayList<String>(obj.getFields());
			ArrayList<String> fieldKeysInOPM = new ArrayList<String>(obj.getFieldKeys());
			
			// Configured custom fields not already in the category's field list are appended to it
			Map<String, List<String>> customFieldList = SDPODConstants.customFieldList;
			OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: customFieldList: "+customFieldList);
			OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: common CI fields "+Arrays.toString(SDPODConstants.COMMON_CI_FIELDS));
			OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: common CI field keys "+Arrays.toString(SDPODConstants.COMMON_CI_FIELD_KEYS));
			OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Existing field for this category in OPM: "+fieldsInOPM);
			OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Existing field key for this category in OPM: "+fieldKeysInOPM);
			
			if(customFieldList != null && !customFieldList.isEmpty() && customFieldList.containsKey("field") && customFieldList.get("field") != null && customFieldList.containsKey("fieldKey") && customFieldList.get("fieldKey") != null) {
				ArrayList<String> newFieldlist = new ArrayList<String>(customFieldList.get("field"));
				ArrayList<String> newFieldKeylist = new ArrayList<String>(customFieldList.get("fieldKey"));
				
				// If Custom field is already present in the OPM field List needs to be removed from the custom field List..!
				List<String> toRemoveCustomFields = new ArrayList<String>();
				List<String> toRemoveCustomFieldKeys = new ArrayList<String>();
				// Duplicates are found by exact display name, and the key at the same index is
				// removed with it so the lists stay parallel.
				for (String field : newFieldlist) {
					if(fieldsInOPM.contains(field)) {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Field: "+field+", already present in existing field list. Hence removing it from custom field list");
						int indx = newFieldlist.indexOf(field);
						toRemoveCustomFields.add(newFieldlist.get(indx));
						toRemoveCustomFieldKeys.add(newFieldKeylist.get(indx));
					}
				}
				OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList:toRemoveCustomFields: "+toRemoveCustomFields+"; toRemoveCustomFieldKeys:"+toRemoveCustomFieldKeys);
				newFieldlist.removeAll(toRemoveCustomFields);
				newFieldKeylist.removeAll(toRemoveCustomFieldKeys);
				OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList:after removing already present fields :: custom field: "+newFieldlist+"; custom field key:"+newFieldKeylist+"");
				
				fieldsInOPM.addAll(newFieldlist);
				fieldKeysInOPM.addAll(newFieldKeylist);
			}
			
			// COMMON_CI_FIELDS and COMMON_CI_FIELD_KEYS are parallel arrays. Names and keys are
			// compared ignoring spaces and case. Example: an existing "SerialNumber" with no key
			// matching "serialNumber" anywhere in the key list is removed with its key, and
			// "Serial Number" and "serialNumber" are appended at the end.
			for(int i = 0;i < SDPODConstants.COMMON_CI_FIELDS.length;i++) {
				String commonField = SDPODConstants.COMMON_CI_FIELDS[i];
				String commonFieldKey = SDPODConstants.COMMON_CI_FIELD_KEYS[i];
				if(fieldsInOPM.stream().anyMatch(field -> field.replace(" ", "").equalsIgnoreCase(commonField.replace(" ", "")))) {
					//To check whether the field key matches with the field key in the Existing field list
					if(fieldKeysInOPM.stream().anyMatch(field -> field.replace(" ", "").equalsIgnoreCase(commonFieldKey.replace(" ", "")))) {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Field:"+commonField+" and FieldKey:"+commonFieldKey+" matched with existing list");
					}
					else {
						OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Field:"+commonField+" matched but the Field key:"+commonFieldKey+" not matched with existing list.Updating the new field and Fieldkey");
						int index = -1;
						for(int j = 0; j < fieldsInOPM.size(); j++) {
							if(fieldsInOPM.get(j).replace(" ", "").equalsIgnoreCase(commonField.replace(" ", ""))) {
								index = j;
								break;
							}
						}
						// The index is always found, because the anyMatch above has already
						// matched a name by the same rule.
						fieldsInOPM.remove(index);
						fieldKeysInOPM.remove(index);
						fieldsInOPM.add(commonField);
						fieldKeysInOPM.add(commonFieldKey);
					}
				}
				else {
					OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: Field:"+commonField+" and FieldKey:"+commonFieldKey+" not present in existing list. Adding field and its key in list");
					fieldsInOPM.add(commonField);
					fieldKeysInOPM.add(commonFieldKey);
				}
			}
			
			if(fieldsInOPM != null && fieldKeysInOPM != null) {
				opmFieldList.put("fields", fieldsInOPM);
				opmFieldList.put("fieldKeys", fieldKeysInOPM);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		OpManagerLogger.printLog(4, "SDPODAssetUtil: getOPMFieldList: opmFieldList: "+opmFieldList);
		OpManagerLogger.printLog(4, " ********** SDPODAssetUtil -> getOPMFieldList Ends *************");
		return opmFieldList;
	}
	
}
