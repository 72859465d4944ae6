/*
 * Loads a vendor hardware-monitoring XML and the sensor identifier XML files it points to into one
 * static map, then answers lookups against that map. parseHardwareMonitoringXML fills
 * hardwareDataMap and sets hardwareMonitoringMapParsed. getHardwareOids reads the same static map,
 * so it returns null until a parse has put entries in it. getPDNameForVendor and
 * getHardwareManufacturer translate between vendor names and fixed profile names.
 * getPrecisionScaleBasedValue divides a raw sensor reading by a factor built from precision and
 * scale varbinds.
 */
package com.calvodex.opmanager.hardwaremonitoring.util;

import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.ipmi.IPMIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HardwareUtil {

	/**
	 * Keyed by the VendorName attribute. Each list holds one map per accepted Vendor element with
	 * that name, in document order, using the optional keys DeviceTypeRegex, DeviceCategory,
	 * TypeOID and Identifier.
	 */
	private static Map<String, List<Map<String, Object>>> hardwareDataMap = null;

	/**
	 * Set only when the whole main file is walked without an exception escaping. Nothing here
	 * resets it to false, so a later failed parse leaves it true while the map may be empty or
	 * partly filled.
	 */
	public static boolean hardwareMonitoringMapParsed = false;

	/**
	 * This method will parse the HardwareMonitoring.xml.
	 */
	public void parseHardwareMonitoringXML() {
		// The map is replaced before parsing starts, so a getHardwareOids call made during a parse
		// sees a partly built map. If the main file fails to parse, the map stays empty and
		// lookups return null.
		hardwareDataMap = new HashMap<>();
		try {
			File file = new File(FileConstants.HARDWARE_MONITORING_XML);
			Document doc = XmlUtil.parseXML(file);
			NodeList nodeList = doc.getElementsByTagName("Vendor");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element vendorElement = (Element)node;
					File identifierFile = null;
					String vendorName = vendorElement.getAttribute("VendorName");
					String deviceTypeRegex = vendorElement.getAttribute("DeviceTypeRegex");
					String deviceCategory = vendorElement.getAttribute("DeviceCategory");
					String typeOID = vendorElement.getAttribute("TypeOID");
					String pathToIdentifier = vendorElement.getAttribute("Path");
					// A vendor is skipped when its name or Path is blank or flagged by the XSS
					// check, or when a non-blank TypeOID is not a valid OID. A blank TypeOID is
					// accepted.
					if (IPMIUtil.isNullOrBlank(vendorName) || IPMIUtil.isNullOrBlank(pathToIdentifier) || XSSUtil.detectXSS(vendorName) || XSSUtil.detectXSS(pathToIdentifier) || (!IPMIUtil.isNullOrBlank(typeOID) && !DeviceMetricsUtil.isValidOid(typeOID))) {
						HardwareLogger.error("HardwareUtil :: parseHardwareMonitoringXML : Invalid parameter specified in HardwareMonitoring, so skipping that vendor : "+vendorName, null);
						continue;
					}
					// Only paths ending in .xml and free of ".." produce an identifier file;
					// otherwise the entry gets no Identifier. Backslashes become the platform
					// separator, so "\cisco\ids.xml" on Unix becomes "/cisco/ids.xml". The path is
					// appended straight after "hardware", so it needs its own leading separator.
					if (pathToIdentifier.endsWith(".xml") && !pathToIdentifier.contains("..")) {
						pathToIdentifier = String.join(File.separator, pathToIdentifier.split("\\\\"));
						identifierFile = new File(FileConstants.CONF_DIR+"hardware"+pathToIdentifier);
					}
					// The list is created before the entry's contents are known, so a vendor whose
					// entries all end up empty still maps to an empty list.
					if (!hardwareDataMap.containsKey(vendorName)){
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						hardwareDataMap.put(vendorName, list);
					}
					Map<String, Object> vendorMap = new HashMap<>();
					if (!IPMIUtil.isNullOrBlank(deviceTypeRegex) && !XSSUtil.detectXSS(deviceTypeRegex)) {
						vendorMap.put("DeviceTypeRegex", deviceTypeRegex);
					}
					if (!IPMIUtil.isNullOrBlank(deviceCategory) && !XSSUtil.detectXSS(deviceCategory)) {
						vendorMap.put("DeviceCategory", deviceCategory);
					}
					if (!IPMIUtil.isNullOrBlank(typeOID)) {
						vendorMap.put("TypeOID", typeOID);
					}
					if (identifierFile != null && identifierFile.exists()) {
						String canonicalPath = identifierFile.getCanonicalPath();
						// The file is read only if its canonical path, with links and ".."
						// resolved, starts with the canonical server.home path. This is a plain
						// string-prefix comparison.
						if (canonicalPath.startsWith((new File(System.getProperty("server.home"))).getCanonicalPath())) {
							try {
								// Validating Identifier XML
								Document identifierDoc = XmlUtil.parseXML(identifierFile);
								NodeList identifierNodeList = identifierDoc.getElementsByTagName("Sensor");
								Map<String, Map<String,String>> identifierMap = new HashMap<>();
								for (int j = 0; j < identifierNodeList.getLength(); j++) {
									if (identifierNodeList.item(j).getNodeType() == Node.ELEMENT_NODE) {
										Element identifierElement = (Element)identifierNodeList.item(j);
										String hwCategory = identifierElement.getAttribute("Category");
										String sensorNameOid = identifierElement.getAttribute("SensorName");
										String sensorValueOid = identifierElement.getAttribute("SensorValue");
										String sensorStatusOid = identifierElement.getAttribute("SensorStatus");
										String entityType = identifierElement.getAttribute("EntityType");
										String units = identifierElement.getAttribute("Units");
										String precisionOid = identifierElement.getAttribute("Precision");
										String scaleOid = identifierElement.getAttribute("Scale");
										// A Sensor element is skipped unless it has a Category and
										// Units that pass the XSS check, and valid OIDs for
										// SensorName, SensorValue and SensorStatus.
										if (IPMIUtil.isNullOrBlank(hwCategory) || XSSUtil.detectXSS(hwCategory) ||
												IPMIUtil.isNullOrBlank(sensorNameOid) || !DeviceMetricsUtil.isValidOid(sensorNameOid) ||
												IPMIUtil.isNullOrBlank(sensorValueOid) || !DeviceMetricsUtil.isValidOid(sensorValueOid) ||
												IPMIUtil.isNullOrBlank(sensorStatusOid) || !DeviceMetricsUtil.isValidOid(sensorStatusOid) ||
												IPMIUtil.isNullOrBlank(units) || XSSUtil.detectXSS(units)) {
											HardwareLogger.error("HardwareUtil :: parseHardwareMonitoringXML : Invalid parameter specified in "+pathToIdentifier+" file, so skipping that element.", null);
											continue;
										}
										Map<String,String> categoryMap = new HashMap<>();
										categoryMap.put("SensorName", sensorNameOid);
										categoryMap.put("SensorStatus", sensorStatusOid);
										categoryMap.put("SensorValue", sensorValueOid);
										categoryMap.put("Units", units);
										// EntityType is kept only when the enclosing vendor also
										// has a TypeOID.
										if (!IPMIUtil.isNullOrBlank(entityType) && !XSSUtil.detectXSS(entityType) && !IPMIUtil.isNullOrBlank(typeOID)) {
											categoryMap.put("EntityType", entityType);
										}
										// Precision and Scale are optional; an invalid OID simply
										// omits the key rather than skipping the sensor.
										if (!IPMIUtil.isNullOrBlank(precisionOid) && DeviceMetricsUtil.isValidOid(precisionOid)) {
											categoryMap.put("Precision", precisionOid);
										}
										if (!IPMIUtil.isNullOrBlank(scaleOid) && DeviceMetricsUtil.isValidOid(scaleOid)) {
											categoryMap.put("Scale", scaleOid);
										}
										// Category is the key, so a later Sensor with the same
										// Category replaces the earlier one.
										identifierMap.put(hwCategory, categoryMap);
									}
								}
								if (!identifierMap.isEmpty()) {
									vendorMap.put("Identifier",identifierMap);
								}
							} catch (Exception ex) {
								// A failing identifier file loses only its Identifier. The vendor
								// entry may still be added with its regex, category or OID.
								HardwareLogger.error("HardwareUtil :: parseHardwareMonitoringXML : Error Occurred while parsing Identifier xml : "+pathToIdentifier+", Skipping this file :: "+ex.getMessage(), ex);
							}
						}
					}
					// An entry with none of the optional keys is not added.
					if (vendorMap != null && !vendorMap.isEmpty() && hardwareDataMap.containsKey(vendorName)) {
						hardwareDataMap.get(vendorName).add(vendorMap);
					}
				}
			}
			hardwareMonitoringMapParsed = true;
		} catch (Exception ex) {
			HardwareLogger.error("HardwareUtil ::parseHardwareMonitoringXML : Error Occurred while parsing HardwareMonitoring xml : "+ex.getMessage(), ex);
		}
	}



	/**
	 * Returns null when the map is empty, any argument is blank, or the vendor is unknown. Each
	 * entry is ranked: regex and category both match (first), regex alone or category alone
	 * (second), neither (third). An entry whose regex fails and has no matching category still
	 * counts as third. Within a rank the last entry in list order wins, and the best rank found is
	 * returned. Example: for "Cisco 7200VXR"/"router", {regex "7200", category "Router"} ranks
	 * first and beats {category "Router"}.
	 */
	public static Map<String,Object> getHardwareOids(String vendor, String deviceType, String deviceCategory) {
		Map<String,Object> oidMap1 = null;
		Map<String, Object> oidMap2 = null;
		Map<String, Object> oidMap3 = null;
		if (hardwareDataMap == null || hardwareDataMap.isEmpty()) {
			return null;
		}
		if (!IPMIUtil.isNullOrBlank(vendor) && !IPMIUtil.isNullOrBlank(deviceType) && !IPMIUtil.isNullOrBlank(deviceCategory)) {
			List<Map<String, Object>> vendorList = hardwareDataMap.get(vendor);
			if (vendorList == null) {
				return null;
			}
			for(Map<String, Object> map:vendorList) {
				if (map.containsKey("DeviceTypeRegex") && isDeviceTypeRegexContains(deviceType, (String) map.get("DeviceTypeRegex"))) {
					if (map.containsKey("DeviceCategory") && deviceCategory.equalsIgnoreCase((String) map.get("DeviceCategory"))) {
						oidMap1 = map;
					} else {
						oidMap2 = map;
					}
				} else if (map.containsKey("DeviceCategory") && deviceCategory.equalsIgnoreCase((String) map.get("DeviceCategory"))) {
					oidMap2 = map;
				} else {
					oidMap3 = map;
				}
			}
			if (oidMap1 != null && !oidMap1.isEmpty()) {
				return oidMap1;
			} else if (oidMap2 != null && !oidMap2.isEmpty()) {
				return oidMap2;
			} else if (oidMap3 != null && !oidMap3.isEmpty()) {
				return oidMap3;
			} 
		}
		return null;
	}

	/**
	 * The string is not treated as a regular expression. It is split on "|", and each trimmed
	 * non-blank piece is tested as a case-insensitive substring. Example: "7200 | 3600" matches
	 * "Cisco 7200VXR" through "7200" but not "Cisco 7206".
	 */
	private static boolean isDeviceTypeRegexContains(String deviceType, String regex) {
		String[] deviceTypeSplits = regex.split("\\|");
		for (String split:deviceTypeSplits) {
			split = split.trim();
			if (IPMIUtil.isNullOrBlank(split)) {
				continue;
			}
			if (deviceType.toLowerCase().contains(split.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Listed vendor names match case-insensitively and any other name returns null. HP names are
	 * checked against hpVendorNames only after all the names before it, and Avaya only after that.
	 */
	public static String getPDNameForVendor (String vendor){
		if (vendor == null) {
			return null;
		} else if ("Fortinet".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Fortinet_Device";
        } else if ("Dell Inc.".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_DellNetwork_Device";
        } else if ("Extreme Networks".equalsIgnoreCase(vendor) || "Extreme".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_ExtremeNetwork_Device";
        } else if ("Ericsson".equalsIgnoreCase(vendor) || "Ericsson AB".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Ericsson_Device";
        } else if ("Adtran".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Adtran_Device";
        } else if ("Broadcom".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Broadcom_Device";
        } else if ("Ubiquiti Networks".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_UbiquitiNetwork_Device";
        } else if ("Brocade".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Brocade_Device";
        } else if ("Force10 Networks".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Force10Network_Device";
        } else if ("Sangfor".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Sangfor_Device";
        } else if ("Mitsubishi".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Mitsubishi_Device";
        } else if ("Arista Networks".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_AristaNetwork_Device";
        } else if ("F5 Networks".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_F5Network_Device";
        } else if ("Fujitsu".equalsIgnoreCase(vendor)) {
            return "HardwareMonitoring_Fujitsu_Device";
        }else if("3Com".equalsIgnoreCase(vendor)){
        	return "HardwareMonitoring_3com_Device";
        }else if("H3C".equalsIgnoreCase(vendor)){
        	return "HardwareMonitoring_H3C_Device";
        }else if("Netgear".equalsIgnoreCase(vendor)){
        	return "HardwareMonitoring_Netgear_Device";
        }else if("MiKroTik".equalsIgnoreCase(vendor)){
        	return "HardwareMonitoring_Mikrotik_Device";
        } else if (HardwareSensorUtil.hpVendorNames.contains(vendor)) {
        	return "HardwareMonitoring_HPNetwork_Device";
        } else if ("Avaya".equalsIgnoreCase(vendor)) {
        	return "HardwareMonitoring_Avaya_Device";
        }
		return null;
	}

	/**
	 * Profile names must match exactly, and blank or unknown names give an empty string, not null.
	 * Only the names in the switch are recognised: 3Com, H3C, Netgear and Mikrotik profiles give
	 * "", and the Cisco profile appears only here.
	 */
	public static String getHardwareManufacturer(String name)
	{
		if(!IPMIUtil.isNullOrBlank(name)){
			switch (name) {
				case "HardwareMonitoring_Fortinet_Device":
					return "Fortinet";
				case "HardwareMonitoring_DellNetwork_Device":
					return "Dell Inc.";				
				case "HardwareMonitoring_ExtremeNetwork_Device":
					return "Extreme Networks";				
				case "HardwareMonitoring_Ericsson_Device":
					return "Ericsson";				
				case "HardwareMonitoring_Adtran_Device":
					return "Adtran";				
				case "HardwareMonitoring_Broadcom_Device":
					return "Broadcom";						
				case "HardwareMonitoring_UbiquitiNetwork_Device":
					return "Ubiquiti Networks";				
				case "HardwareMonitoring_Brocade_Device":
					return "Brocade";					
				case "HardwareMonitoring_Force10Network_Device":
					return "Force10 Networks";								
				case "HardwareMonitoring_Sangfor_Device":
					return "Sangfor";								
				case "HardwareMonitoring_Mitsubishi_Device":
					return "Mitsubishi";							
				case "HardwareMonitoring_AristaNetwork_Device":
					return "Arista Networks";			
				case "HardwareMonitoring_F5Network_Device":
					return "F5 Networks";					
				case "HardwareMonitoring_Fujitsu_Device":
					return "Fujitsu";
				case "HardwareMonitoring_HPNetwork_Device":
					return "Hewlett-Packard";
				case "HardwareMonitoring_Cisco_Device":
					return "Cisco";
				case "HardwareMonitoring_Avaya_Device":
					return "Avaya";
			}
		}
		return "";
	}
	
	/**
	 * Codes "4" to "14" map to powers of ten falling from 10^15 to 10^-15 in steps of 10^3, with
	 * "9" giving 1. Any other code gives 1.0.
	 */
	private static Double getScaleValueForCisco(String scale){
		switch(scale){
		
		case "4":return Math.pow(10, 15);
		
		case "5": return  Math.pow(10, 12);
		
		case "6":return Math.pow(10, 9);
		
		case "7":return Math.pow(10, 6);
		
		case "8":return Math.pow(10, 3);
		
		case "9":return Math.pow(10, 0);
		
		case "10":return 1/Math.pow(10, 3);
		
		case "11":return 1/Math.pow(10, 6);
		
		case "12":return 1/Math.pow(10, 9);
		
		case "13":return 1/Math.pow(10, 12);
		
		case "14":return 1/Math.pow(10, 15);
		
		}
		return 1.0;
	}
	
	/**
	 * The positions in res depend on the flags. With both flags set, precision is at index 3 and
	 * scale at index 4; with one flag, that one is at index 3. Example: value "2500" with
	 * precision 2 gives unit 100 and returns "25.0". Adding scale "8" makes the unit 100000 and
	 * returns "0.025". Any exception, such as a non-numeric value or a short array, returns the
	 * value unchanged. A converted result always has Double formatting, so "25" becomes "25.0".
	 */
	public static String getPrecisionScaleBasedValue(boolean isPrecisionPresent, boolean isScalePresent, String value, SnmpVarBind[] res){
		if (IPMIUtil.isNullOrBlank(value)) {
			return value;
		}
		try{
			Double unit = 1.0;
			if(isPrecisionPresent && isScalePresent){
				unit = getUnitForPrecision(res[3]);
				unit = unit * getUnitForScale(res[4]);
			}else if(isPrecisionPresent){
				unit = getUnitForPrecision(res[3]);
			}else if(isScalePresent){
				unit = getUnitForScale(res[3]);
			}
			if(value!=null && !"".equals(value)){
				Double valueDouble = Double.parseDouble(value);
				valueDouble = valueDouble/unit;
				value = valueDouble+"";
			}
		}catch(Exception e){

		}
		
		return value;
	}

	private static Double getUnitForPrecision(SnmpVarBind res) {
		Double unit = 1.0;
		// A null or "0" variable leaves the unit at 1.0; otherwise precision p gives 10^p, so 3
		// gives 1000. A non-integer value throws, and the caller then keeps the raw value.
		if(res.getVariable()!=null && !"0".equals(res.getVariable().toString())){
			String precision = res.getVariable().toString();
			int precisionInt = Integer.parseInt(precision);
			unit = Math.pow(10, precisionInt);
		}
		return unit;
	}
	
	private static Double getUnitForScale(SnmpVarBind res) {
		Double unit = 1.0;
		// A null or "0" variable keeps 1.0; any other code is resolved through
		// getScaleValueForCisco.
		if(res.getVariable()!=null && !"0".equals(res.getVariable().toString())){
			String scale = res.getVariable().toString();
			unit = getScaleValueForCisco(scale);
		}
		return unit;
	}
	
	public static boolean isXMLMonitoringStopped() {
		String key = "STOP_XML_HARDWARE_MONITORING";
		// True only when STOP_XML_HARDWARE_MONITORING is exactly "true". A missing value or any
		// other value, including "TRUE", gives false.
		return !(NmsUtil.getParameter(key) == null || !("true".equals(NmsUtil.getParameter(key))));
	}
}
