/*
 * Turns a monitored network device into an asset record for the SDP asset sync, and builds the
 * smaller records used to delete an asset. getAssetModelFrommoobj is the entry point. It gathers
 * flat string properties through getPropertiesForthisobject and custom field values through
 * getCustomFeildsandValues, which reads its rows from getCustomFieldsforthiDevice. It then adds
 * virtual machine and host flags, asks getAssetRecord for the record subclass that fits the
 * category, and finally lays the remote name, type and ciId over the result.
 * getAssetObjectForDeletion and getUnknownAssetObjectForDeletion fill only identity fields. The
 * class keeps no state of its own, and the two main builders print and swallow exceptions, so
 * callers can get null or partly filled results.
 */
package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfTemplatesDBUtil;
import com.adventnet.me.opmanager.server.ucs.UCSDeviceUtil;
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.server.util.MSPUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetDomainController;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetFirewall;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetLoadBalancer;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetOthers;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetPrinter;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetRouter;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetServer;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetStorage;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetSwitch;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetUPS;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetWireless;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetWorkstation;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPDomainController;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPMSPDao;
import com.adventnet.me.opmanager.statuspoll.OpmStatusPollDAO;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.wireless.api.WLCAPIUtil;
import com.adventnet.me.opmanager.wireless.topoobject.WLCAPDetails;
import com.adventnet.me.opmanager.wireless.topoobject.WLCObject;
import com.adventnet.me.opmanager.wireless.utils.WLCDBUtils;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.calvodex.opmanager.nutanix.NutanixUtil;
import com.calvodex.opmanager.server.sdn.ACIDBHandler;
import com.calvodex.opmanager.server.sdn.ACIUtil;
import com.calvodex.opmanager.virtual.hyperv.util.HyperVUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.calvodex.opmanager.virtual.xen.util.XenUtil;
import com.me.opstor.integration.service.OpStorSnapshotService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;

/**
 * Static helpers only; each call works on its own locals, and the only shared inputs are the
 * singletons and the flag NmsUtil.isMSPCentral that it reads.
 */
public class SDPAssetUtil {
    
	/**
	 * Returns null when obj, its properties or its category is null, or when a step throws before
	 * the record is built. A non-empty sdpAssetDetails map holds what the remote side already
	 * knows: its "citype", "name" and "ciId" replace the local category, name and id.
	 */
	public static SDPAssetRecord getAssetModelFrommoobj(final ManagedObject obj, final HashMap sdpAssetDetails) throws Exception
    {
		Long moID;
        SDPAssetRecord assetRecord = null;
        try {
			if (obj != null && obj.getProperties() != null && obj.getProperties().getProperty("category") != null) {
				// "Desktop" is reported as "Workstation" so it gets the same record class and
				// virtual machine checks; getPropertiesForthisobject maps the "type" property the
				// same way.
				String category = obj.getProperties().getProperty("category").equals("Desktop") ? "Workstation" : obj.getProperties().getProperty("category");
				// The parent is looked up from the local category, before any remote citype can
				// replace it, and later decides whether the product name gets a category prefix.
				String parentCategory = CategoryHandler.getInstance().getParentCategory(category);
				final Properties assetProps = getPropertiesForthisobject(obj);
				final String deviceName = assetProps.getProperty("ipAddress");
				final Map<String, String> additionalPropsMap = getCustomFeildsandValues(obj);
				final String serialNumber = assetProps.getProperty("serialNumber");
				// When the hardware serial and a custom "Serial Number" field both exist, the
				// hardware value is dropped, so the record's serialNumber argument becomes null
				// and only the custom field value in additionalPropsMap is sent.
				// getCustomFeildsandValues renames a "SerialNumber" field to "Serial Number" so
				// this check can match it.
				if (serialNumber != null && additionalPropsMap.containsKey("Serial Number") && additionalPropsMap.get("Serial Number") != null) {
					assetProps.remove("serialNumber");
				}
				OpManagerObject opmObj = null;
				// moID stays 0 for every category other than server, workstation and domain
				// controller, and 0 later acts as the switch that skips virtual machine enrichment
				// and the domain controller adjustment.
				moID = 0L;
				// For computer categories, the monitored object is looked up so its virtual type
				// can be checked, and for a guest VM so its host device can be found.
				if (category.equalsIgnoreCase("server") || category.equalsIgnoreCase("Workstation") || category.equalsIgnoreCase("DomainController")) {
					opmObj = APIUtil.getInstance().getMO(assetProps.getProperty("moName"));
					moID = opmObj.getMoID();
					Map<String, String> hostDetails = new HashMap<String, String>();
					final String moName = assetProps.getProperty("moName");
					final String virtualType = opmObj.getVirtualType();
					// Only the three guest VM types fill hostDetails. Every other type leaves the
					// map empty, so hostdnsName is null and no host lookup happens.
					switch (virtualType) {
						case "VMware-VM": {
							hostDetails = VMwareUtil.getVMDetails(moID);
							break;
						}
						case "HyperV-VM": {
							hostDetails = HyperVUtil.getInstance().getHyperVVMDetails(moName);
							break;
						}
						case "Xen-VM": {
							hostDetails = XenUtil.getInstance().getXenVMDetails(moName);
							break;
						}
					}
					// A missing "HOSTNAME" entry gives null, and no managed object is looked up
					// for the host.
					final String hostdnsName = hostDetails.getOrDefault("HOSTNAME", null);
					TopoAPI topoApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
					ManagedObject mobjforVM = null;
					if (hostdnsName != null) {
						mobjforVM = topoApi.getByName(hostdnsName);
					}
					// If the remote side already holds the host under a citype other than
					// "Server", moID is reset to 0, and the VM flags below are then not added for
					// this guest. A host with no citype, or one that is a "Server", keeps moID. A
					// failed lookup is only logged and also keeps moID.
					if (mobjforVM != null && mobjforVM.getDisplayName() != null) {
						try {
							HashMap assetDetails = SDPTPIHandler.getInstance().getAssetDetails(mobjforVM);
							if(assetDetails != null && !assetDetails.isEmpty() && assetDetails.containsKey("citype")) {
								if (!"Server".equals(assetDetails.get("citype").toString())) {
									moID = 0L;
								}
							}
						}
						catch (Exception e2) {
							SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "Exception while fetching ci details  : " + e2.getMessage());
						}
					}
				}
				// Enrichment runs only for computer categories with a monitored object, a
				// non-empty virtual type and a non-zero moID. Guests get "Is Virtual Machine" and
				// "VM Host", and hosts get "Is VM Host" and "Allowed VMs".
				if ((category.equalsIgnoreCase("server") || category.equalsIgnoreCase("Workstation") || category.equalsIgnoreCase("DomainController")) && opmObj !=null && !opmObj.getVirtualType().isEmpty() &&  moID != 0L) {
					final String moName = assetProps.getProperty("moName");
					if (opmObj.getVirtualType().equalsIgnoreCase("VMware-VM")) {
						final Map vmDetails = VMwareUtil.getVMDetails(moID);
						// The "HOSTDISPLAYNAME" entry of the VM details becomes the "VM Host"
						// custom value.
						final String hostName = (String)vmDetails.get("HOSTDISPLAYNAME");
						additionalPropsMap.put("Is Virtual Machine", "on");
						additionalPropsMap.put("VM Host", hostName);
					}
					else if (opmObj.getVirtualType().equalsIgnoreCase("HyperV-VM")) {
						final Map hyperVMap = HyperVUtil.getInstance().getHyperVVMDetails(moName);
						final String hostName2 = (String)hyperVMap.get("HOSTDISPLAYNAME");
						additionalPropsMap.put("Is Virtual Machine", "on");
						additionalPropsMap.put("VM Host", hostName2);
					}
					else if (opmObj.getVirtualType().equalsIgnoreCase("Xen-VM")) {
						final Map xenMap = XenUtil.getInstance().getXenVMDetails(moName);
						final String hostName2 = (String)xenMap.get("HOSTDISPLAYNAME");
						additionalPropsMap.put("Is Virtual Machine", "on");
						additionalPropsMap.put("VM Host", hostName2);
					}
					else if (opmObj.getVirtualType().equalsIgnoreCase("Nutanix-VM")) {
						// A VM id of -1 from the lookup leaves hostName as "", yet the VM flags
						// are still set, so the record says "on" with an empty host.
						final Long nxVmId = NutanixUtil.getInstance().getVMId(moName);
						String hostName = "";
						if (nxVmId != -1L) {
							Map vmMap = (Map)NutanixUtil.getInstance().getNxVmList(false, nxVmId).get(0);
							hostName = (String)vmMap.get("hostName");
						}
						additionalPropsMap.put("Is Virtual Machine", "on");
						additionalPropsMap.put("VM Host", hostName);
					}
					else if (opmObj.getVirtualType().equalsIgnoreCase("VMware-Host") || opmObj.getVirtualType().equalsIgnoreCase("HyperV-Host") || opmObj.getVirtualType().equalsIgnoreCase("Xen-Host") || opmObj.getVirtualType().equalsIgnoreCase("Nutanix-Host")) {
						List<Map> map = null;
						if (opmObj.getVirtualType().equalsIgnoreCase("VMware-Host")) {
							Long hostID = VMwareUtil.getHostID(moName);
							if (hostID != null) {
								map = VMwareUtil.getVMDetailsForHost(hostID, true);
							}
						}
						else if (opmObj.getVirtualType().equalsIgnoreCase("HyperV-Host")) {
							final long hostID2 = HyperVUtil.getInstance().getHyperVHostID(moName);
							if (hostID2 != -1L) {
								map = HyperVUtil.getInstance().getHyperVVMListForHost(hostID2);
							}
						}
						else if (opmObj.getVirtualType().equalsIgnoreCase("Nutanix-Host")) {
							final Long nxHostId = NutanixUtil.getInstance().getHostId(moName);
							if (nxHostId != -1L) {
								map = NutanixUtil.getInstance().getVMDetailsForHost(nxHostId, false);
							}
						}
						else if (opmObj.getVirtualType().equalsIgnoreCase("Xen-Host")) {
							final long serverID = XenUtil.getInstance().getXenServerID(moName);
							if (serverID != -1L) {
								map = XenUtil.getInstance().getVMListForServer(serverID);
							}
						}
						String vmsCount = "0";
						if (map != null) {
							vmsCount = String.valueOf(map.size());
						}
						additionalPropsMap.put("Is VM Host", "on");
						additionalPropsMap.put("Allowed VMs", vmsCount);
					}
					else if (opmObj.getVirtualType().equalsIgnoreCase("OPM-DEVICE")) {
						additionalPropsMap.put("Is Virtual Machine", "off");
						additionalPropsMap.put("Is VM Host", "off");
					}
				}
				else if (category.equalsIgnoreCase("server") || category.equalsIgnoreCase("Workstation")) {
					additionalPropsMap.put("Is Virtual Machine", "off");
					additionalPropsMap.put("Is VM Host", "off");
				}
				String name = null;
				String ciId = "";
				// Remote values win: the citype replaces the category, so getAssetRecord picks the
				// record class from the remote type rather than the local one.
				if (sdpAssetDetails != null && !sdpAssetDetails.isEmpty()) {
					if(sdpAssetDetails.containsKey("citype")) {
                        category = sdpAssetDetails.get("citype").toString();
                    }
                    if(sdpAssetDetails.containsKey("name")) {
                        name = sdpAssetDetails.get("name").toString();
                    }
					if(sdpAssetDetails.containsKey("ciId")&& sdpAssetDetails.get("ciId") != null) {
                        ciId = sdpAssetDetails.get("ciId").toString();
                    }
				}
				// getAssetRecord assigns a new record in every branch, so the null passed in is
				// never used.
				assetRecord = getAssetRecord(category, assetProps, assetRecord, additionalPropsMap);
				if (assetRecord != null) {
					assetRecord.setMoID(assetProps.getProperty("id"));
					// Uses the local parent category but the possibly remote category as prefix;
					// for example category "Server" and product "Linux" give "Server_Linux".
					if (parentCategory != null && !parentCategory.isEmpty()) {
						assetRecord.setProductName(category + "_" + assetProps.getProperty("Product Name"));
					}
					else {
						assetRecord.setProductName(assetProps.getProperty("Product Name"));
					}
					// A remote name sets both name and type, since category is never null here.
					// Without a remote name the local display name and local type are used, even
					// when a remote citype changed the category.
					if (Objects.nonNull(name) && Objects.nonNull(category)) {
						assetRecord.setCiName(name);
						assetRecord.setCiType(category);
					}
					else if (Objects.nonNull(name)) {
						assetRecord.setCiName(name);
					}
					else {
						assetRecord.setCiName(assetProps.getProperty("name"));
						assetRecord.setCiType(assetProps.getProperty("type"));
					}
					// Account and site are copied only for that product setting on an MSP central
					// server, matching getPropertiesForthisobject, which fills them only when
					// isMSPCentral is set.
					if (SDPTPIHandler.getInstance().getService().getTpiSettings().getProductName().equalsIgnoreCase("SDPMSPRESTAPI") && NmsUtil.isMSPCentral) {
						assetRecord.setMspaccount(assetProps.getProperty("Account"));
						assetRecord.setMspsite(assetProps.getProperty("Site"));
					}
					assetRecord.setdeviceIP(assetProps.getProperty("ipAddress"));
					// ciId starts as "", so the record's ciId is set only when the remote details
					// carried a non-null value.
					if (ciId != null && !ciId.isEmpty()) {
                        assetRecord.setCiId(ciId);
                    }
				}
				// A domain controller that is also a hypervisor host and is not yet typed remotely
				// is sent as "Server". Its product prefix is rebuilt: "DomainController_X" becomes
				// "Server_X", and only the text between the first and second underscore is kept. A
				// name with no underscore just gets the "Server_" prefix.
				if (category.equalsIgnoreCase("DomainController") && opmObj != null && !opmObj.getVirtualType().isEmpty() &&  moID != 0L ) {
                    if(opmObj.getVirtualType().equalsIgnoreCase("VMware-Host") || opmObj.getVirtualType().equalsIgnoreCase("HyperV-Host") || opmObj.getVirtualType().equalsIgnoreCase("Xen-Host") || opmObj.getVirtualType().equalsIgnoreCase("Nutanix-Host")) {
                        if (sdpAssetDetails == null || sdpAssetDetails.isEmpty() || !sdpAssetDetails.containsKey("citype")) {
                            assetRecord.setCiType("Server");
                            if (assetRecord.getProductName().contains("_")) {
                                assetRecord.setProductName(assetRecord.getCiType() + "_" + assetRecord.getProductName().split("_")[1]);
                            }
                            else {
                                assetRecord.setProductName(assetRecord.getCiType() + "_" + assetRecord.getProductName());
                            }
                        }
                    }
                }	
			}
		}
        catch (Exception e3) {
            e3.printStackTrace();
        }
		return assetRecord;
    }
	/**
	 * Picks the record subclass with an exact, case-sensitive match on category and fills the
	 * constructor arguments from assetProps by key. Any missing key passes null. The incoming
	 * assetRecord is always replaced, and any category that matches no case, including lowercase
	 * "server", gets the generic SDPAssetOthers record with the category passed through.
	 */
	public static SDPAssetRecord getAssetRecord(final String category, final Properties assetProps, SDPAssetRecord assetRecord, final Map<String, String> additionalPropsMap) {
        switch (category) {
            case "Server": {
                assetRecord = new SDPAssetServer(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                break;
            }
            case "Firewall": {
                assetRecord = new SDPAssetFirewall(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serviceTag"), assetProps.getProperty("serialNumber"), assetProps.getProperty("manufacturer"), additionalPropsMap);
                break;
            }
            case "Switch": {
                assetRecord = new SDPAssetSwitch(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serviceTag"), assetProps.getProperty("serialNumber"), assetProps.getProperty("noofvlan"), assetProps.getProperty("sysLocation"), assetProps.getProperty("contactPerson"), assetProps.getProperty("eosDate"), assetProps.getProperty("loginDetails"), assetProps.getProperty("manufacturer"), additionalPropsMap, assetProps.getProperty("os_version"));
                break;
            }
            case "Router": {
                assetRecord = new SDPAssetRouter(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serviceTag"), assetProps.getProperty("serialNumber"), assetProps.getProperty("noofvlan"), assetProps.getProperty("sysLocation"), assetProps.getProperty("contactPerson"), assetProps.getProperty("eosDate"), assetProps.getProperty("loginDetails"), assetProps.getProperty("manufacturer"), additionalPropsMap, assetProps.getProperty("os_version"));
                break;
            }
            case "UPS": {
                assetRecord = new SDPAssetUPS(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serviceTag"), assetProps.getProperty("serialNumber"), assetProps.getProperty("manufacturer"), additionalPropsMap);
                break;
            }
            case "Printer": {
                assetRecord = new SDPAssetPrinter(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), assetProps.getProperty("manufacturer"), additionalPropsMap);
                break;
            }
            case "Unknown": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                break;
            }
            case "Workstation": {
                assetRecord = new SDPAssetWorkstation(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                break;
            }
            // Two classes are used depending on isMSPCentral: on a non-central server the record
            // takes serviceTag, and on a central server it takes stringstatus instead. The break
            // inside the if ends the switch, so the central constructor runs only when the if is
            // skipped.
            case "DomainController": {
                if (!NmsUtil.isMSPCentral) {
                    assetRecord = new SDPDomainController(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                    break;
                }
                assetRecord = new SDPAssetDomainController(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("stringstatus"), additionalPropsMap);
                break;
            }
            case "Storage": {
                assetRecord = new SDPAssetStorage(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serviceTag"), assetProps.getProperty("serialNumber"), additionalPropsMap);
                break;
            }
            case "Wireless": {
                assetRecord = new SDPAssetWireless(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("stringstatus"), additionalPropsMap);
                break;
            }
            case "LoadBalancer": {
                assetRecord = new SDPAssetLoadBalancer(assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), additionalPropsMap);
                break;
            }
            case "FCSwitch": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                break;
            }
            // The RAID arguments come from the storage snapshot block of
            // getPropertiesForthisobject; firmwareVersion, the capacities and driveCount are set
            // nowhere else in this class.
            case "RAID": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("vendor"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("stringstatus"), assetProps.getProperty("firmwareVersion"), assetProps.getProperty("systemCapacity"), assetProps.getProperty("configuredCapacity"), assetProps.getProperty("usedCapacity"), assetProps.getProperty("freeCapacity"), assetProps.getProperty("driveCount"), assetProps.getProperty("sysDescription"), additionalPropsMap);
                break;
            }
            case "TapeLibrary": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                break;
            }
            // None of these count keys is set by name in this class; for UCS devices they are
            // expected from the component count map that getPropertiesForthisobject merges into
            // the properties.
            case "UCS": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("vendor"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("stringstatus"), assetProps.getProperty("portCount"), assetProps.getProperty("fexCount"), assetProps.getProperty("chassisServerCount"), assetProps.getProperty("rackServerCount"), assetProps.getProperty("processorCount"), assetProps.getProperty("adaptorCount"), assetProps.getProperty("iomCount"), assetProps.getProperty("serviceProfileCount"), assetProps.getProperty("chassisCount"), assetProps.getProperty("fanModuleCount"), assetProps.getProperty("fabricInterConnectCount"), additionalPropsMap);
                break;
            }
            // The limits come from the controller's own properties, with "-1" already replaced by
            // "NA", and the four counts are put in by getPropertiesForthisobject.
            case "WirelessLANController": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("serialNumber"), assetProps.getProperty("stringstatus"), assetProps.getProperty("macAddress"), assetProps.getProperty("hardwareVersion"), assetProps.getProperty("softwareVersion"), assetProps.getProperty("maxApLimit"), assetProps.getProperty("maxClientLimit"), assetProps.getProperty("wlanNetworkCount"), assetProps.getProperty("apCount"), assetProps.getProperty("rogueApCount"), assetProps.getProperty("clientCount"), additionalPropsMap);
                break;
            }
            // wlc, channel and macAddress are filled only for access points, from the AP details
            // read in getPropertiesForthisobject.
            case "WirelessAccessPoint": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("stringstatus"), assetProps.getProperty("macAddress"), assetProps.getProperty("channel"), assetProps.getProperty("wlc"), additionalPropsMap);
                break;
            }
            // epgCount is added only when not running centrally, so on a central server this
            // argument is null.
            case "SDN": {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("vendor"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("stringstatus"), assetProps.getProperty("fabricCount"), assetProps.getProperty("tenantCount"), assetProps.getProperty("epgCount"), assetProps.getProperty("apicCount"), additionalPropsMap);
                break;
            }
            // Same argument list as the "Unknown" case, so an unmatched category builds the same
            // record as "Unknown", except that the category string passed in differs.
            default: {
                assetRecord = new SDPAssetOthers(category, assetProps.getProperty("ipAddress"), assetProps.getProperty("dnsName"), assetProps.getProperty("sysDescription"), assetProps.getProperty("ram"), assetProps.getProperty("hardDiskSize"), assetProps.getProperty("vendor"), assetProps.getProperty("interfaceCount"), assetProps.getProperty("uplinkDependency"), assetProps.getProperty("monitoringProtocol"), assetProps.getProperty("manufacturer"), assetProps.getProperty("serialNumber"), assetProps.getProperty("serviceTag"), additionalPropsMap);
                break;
            }
        }
        return assetRecord;
    }
	public static SDPAssetRecord getAssetObjectForDeletion(String category, final String moId, String displayName) {
		final SDPAssetRecord assetRecord = new SDPAssetRecord();
		String ciId = null;
		String addedTime = null;
		final Map<String, String> ciDetails = SDPTPIHandler.getInstance().getService().getCiDetailsFromDB(moId);
		if (ciDetails != null && !ciDetails.isEmpty() && ciDetails.get("CIID") != null && !ciDetails.get("CIID").isEmpty()) {
			ciId = ciDetails.get("CIID");
			category = ciDetails.get("CITYPE");
			displayName = ciDetails.get("CINAME");
			addedTime = ciDetails.get("ADDEDTIME");
		}
		assetRecord.setCiId(ciId);
		assetRecord.setCiType(category);
		// Applied after the stored values are read, so a stored "Desktop" type is also sent as
		// "Workstation".
		if (category.equalsIgnoreCase("Desktop")) {
			assetRecord.setCiType("Workstation");
		}
		assetRecord.setMoID(moId);
		assetRecord.setCiName(displayName);
		assetRecord.setAddedTime(addedTime);
		return assetRecord;
	}
	/**
	 * Used for a device with no monitored object: only the type "Unknown" and the given name are
	 * set, with no moID or ciId.
	 */
	public static SDPAssetRecord getUnknownAssetObjectForDeletion(final String name) {
		final SDPAssetRecord assetRecord = new SDPAssetRecord();
		assetRecord.setCiType("Unknown");
		assetRecord.setCiName(name);
		return assetRecord;
	}

	/**
	 * Returns null when the topology API is unavailable, when no object has this name, or when the
	 * lookup throws; in the last case the exception is printed.
	 */
	public static ManagedObject getManagedObject(final String objName) {
		ManagedObject obj = null;
		TopoAPI tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		try {
			if (tApi == null) {
				return null;
			}
			obj = tApi.getByName(objName);
			if (obj == null) {
				return null;
			}
			return obj;
		}
		catch (Exception e) {
			e.printStackTrace();
			obj = null;
			return obj;
		}
	}
	/**
	 * Flattens a device into string properties under the keys that getAssetRecord and
	 * getAssetModelFrommoobj read. The whole body is one try, so the first failure stops filling
	 * and the properties gathered so far are returned. The order matters: later sources overwrite
	 * earlier ones, so os_version from the configuration inventory replaces the hardware value,
	 * and a RAID serial replaces the hardware serial.
	 */
	public static Properties getPropertiesForthisobject(final ManagedObject object) {
		final Properties prop = new Properties();
		try {
			final Properties moProps = object.getProperties();
			// On an MSP central server, the probe id leads to the customer id, which leads to the
			// mapped account and site names.
			if (NmsUtil.isMSPCentral) {
				final Long probeId = object.getProbeID();
				final Long cxId = MSPUtil.getInstance().getCustomerIDForProbeId(probeId);
				final Properties account = SDPMSPDao.getInstance().getMappedAccountForCustomer(cxId);
				final Properties site = SDPMSPDao.getInstance().getMappedSiteForProbe(cxId, probeId);
				prop.setProperty("Account", account.getProperty("accountName"));
				prop.setProperty("Site", site.getProperty("siteName"));
			}
			if (moProps.getProperty("category").equals("Desktop")) {
				prop.setProperty("type", "Workstation");
			}
			else {
				prop.setProperty("type", moProps.getProperty("category"));
			}
			prop.setProperty("name", moProps.getProperty("displayName"));
			prop.setProperty("moName", moProps.getProperty("name"));
			prop.setProperty("id", moProps.getProperty("moID"));
			prop.setProperty("ipAddress", moProps.getProperty("ipAddress"));
			// The DNS name stored in the database is preferred, and an empty value is replaced by
			// the object's own dnsName property.
			final String dnsName = OpManagerDBUtil.getInstance().getDNSName(moProps.getProperty("name"));
			prop.setProperty("dnsName", dnsName);
			if (dnsName == null || dnsName.equals("")) {
				prop.setProperty("dnsName", moProps.getProperty("dnsName"));
			}
			prop.setProperty("sysDescription", moProps.getProperty("sysDescr"));
			final String category = moProps.getProperty("category");
			final String parentCategory = CategoryHandler.getInstance().getParentCategory(category);
			// A device whose type is "Unknown" in a known category gets a product name built from
			// the category; for example category "Router" gives "Unknown Router". All others use
			// the device type.
			if (moProps.getProperty("type").equalsIgnoreCase("Unknown") && !moProps.getProperty("category").equals("Unknown")) {
				prop.setProperty("Product Name", "Unknown " + moProps.getProperty("category"));
			}
			else {
				prop.setProperty("Product Name", moProps.getProperty("type"));
			}
			if (category.equals("Desktop") || parentCategory.equals("Desktop")) {
				prop.setProperty("OS", moProps.getProperty("type"));
			}
			// RAM and disk are filled only for server, desktop and domain controller categories or
			// their children. A size of zero or less gives "NA". The disk value is turned into a
			// text with a unit label using integer division: 500 gives "500" with the gigabyte
			// label, 2048 gives "2" with the terabyte label, and 1536 gives "1" with the terabyte
			// label.
			if (category.equals("Server") || parentCategory.equals("Server") || category.equals("Desktop") || parentCategory.equals("Desktop") || category.equals("DomainController") || parentCategory.equals("DomainController")) {
				final int ramSize = Integer.valueOf(moProps.getProperty("ramSize"));
				prop.setProperty("ram", (ramSize > 0) ? String.valueOf(ramSize) : "NA");
				final int hardDiskSize = Integer.valueOf(moProps.getProperty("hardDiskSize"));
				final String sizeasString = (hardDiskSize > 0) ? ((hardDiskSize >= 1024) ? (hardDiskSize / 1024 + " " + NmsUtil.GetString("webclient.size.terabyte")) : (hardDiskSize + " " + NmsUtil.GetString("webclient.map.filefoldermonitor.units.gigabyte"))) : "NA";
				prop.setProperty("hardDiskSize", sizeasString);
			}
			// A blank or missing dependency is sent as "None".
			String dependency = moProps.getProperty("dependent");
			if (dependency == null || dependency.trim().equals("")) {
				dependency = "None";
			}
			prop.setProperty("uplinkDependency", dependency);
			// The polling protocol is skipped for "Unknown" devices, so their monitoringProtocol
			// stays unset.
			if (!moProps.getProperty("category").equalsIgnoreCase("Unknown")) {
				final Map<String, Object> protocolMap = OpmStatusPollDAO.getInstance().getStatusPollProps(object);
				prop.setProperty("monitoringProtocol", (String)protocolMap.get("pollUsing"));
			}
			final OpManagerObject mo = (OpManagerObject)((TopoAPI)OpManagerServerUtil.getAPI("TopoAPI")).getByName(moProps.getProperty("name"));
			final Map<String, String> intfMap = new HashMap<String, String>();
			// getInterfaceData fills intfMap in place; interfaceCount is copied only if it was
			// filled.
			IntfTemplatesDBUtil.getInstance().getInterfaceData(mo, intfMap);
			if (intfMap.containsKey("interfaceCount") && intfMap.get("interfaceCount") != null) {
				prop.setProperty("interfaceCount", intfMap.get("interfaceCount"));
			}
			final String manufacturer = DevicePackageHandler.getInstance().getVendorName(Long.parseLong(moProps.getProperty("vendorID")));
			if (manufacturer != null && !manufacturer.equals("")) {
				prop.setProperty("manufacturer", manufacturer);
			}
			// The hardware information is read once and supplies serviceTag, serialNumber,
			// os_version and, for the listed categories only, stringstatus; empty values are
			// skipped.
			final TreeMap map = HardwareSensorUtil.getHardwareInformation(HardwareSensorUtil.getMOIDByMOName(moProps.getProperty("name")));
			if (map.containsKey("HW_SERVICETAG") && map.get("HW_SERVICETAG") != null && !((String)map.get("HW_SERVICETAG")).equals("")) {
				prop.setProperty("serviceTag", (String)map.get("HW_SERVICETAG"));
			}
			if (map.containsKey("HW_SERIALNUMBER") && map.get("HW_SERIALNUMBER") != null && !((String)map.get("HW_SERIALNUMBER")).equals("")) {
				prop.setProperty("serialNumber", (String)map.get("HW_SERIALNUMBER"));
			}
			if ((category.equals("SDN") || category.equals("WirelessAccessPoint") || category.equals("WirelessLANController") || category.equals("UCS") || category.equals("RAID") || category.equals("Wireless") || parentCategory.equals("Wireless")) && map.get("stringstatus") != null && !((String)map.get("stringstatus")).equals("")) {
				prop.setProperty("stringstatus", (String)map.get("stringstatus"));
			}
			if (map.containsKey("HW_OSVERSION") && map.get("HW_OSVERSION") != null && !map.get("HW_OSVERSION").equals("")) {
				prop.setProperty("os_version", (String)map.get("HW_OSVERSION"));
			}
			// Configuration inventory details are looked up by the device IP address. The keys are
			// compared without regard to case, and each non-empty PROTOCOL, ENDOFSUPPORTDATE or
			// OSVersion value is stored as loginDetails, eosDate or os_version.
			final Long deviceId = RESTApiQueryUtil.getInstance().getResourceFromIP(moProps.getProperty("ipAddress"), -1L);
			final Map ncmDetails = new InventoryRESTApiModule().getNCMDetails(deviceId, -1L);
			for (final Object iter : ncmDetails.entrySet()) {
				final Map.Entry<Object, Object> innerVal = (Map.Entry<Object, Object>)iter;
				if (((String)innerVal.getKey()).equalsIgnoreCase("PROTOCOL") && innerVal.getValue() != null && !((String)innerVal.getValue()).isEmpty()) {
					final String loginDetails = (String)innerVal.getValue();
					prop.setProperty("loginDetails", loginDetails);
				}
				if (((String)innerVal.getKey()).equalsIgnoreCase("ENDOFSUPPORTDATE") && innerVal.getValue() != null && !((String)innerVal.getValue()).isEmpty()) {
					final String endOfSupportDate = (String)innerVal.getValue();
					prop.setProperty("eosDate", endOfSupportDate);
				}
				if (((String)innerVal.getKey()).equalsIgnoreCase("OSVersion") && innerVal.getValue() != null && !((String)innerVal.getValue()).isEmpty()) {
					final String OSVersion = (String)innerVal.getValue();
					prop.setProperty("os_version", OSVersion);
				}
			}
			// Fetched for every category but used only by the wireless controller and SDN blocks
			// below.
			final OpManagerObject opManagerObject = APIUtil.getInstance().getMO(moProps.getProperty("name"));
			if (category.equals("WirelessAccessPoint") || category.equals("WirelessLANController")) {
				if (category.equals("WirelessAccessPoint")) {
					final WLCAPDetails apDetails = WLCDBUtils.getAPDetails(moProps.getProperty("name"));
					prop.setProperty("wlc", apDetails.getReportServer());
					prop.setProperty("channel", apDetails.getChannel());
					prop.setProperty("macAddress", apDetails.getMacAddress());
				}
				if (category.equals("WirelessLANController") && opManagerObject instanceof WLCObject) {
					final WLCObject wObj = (WLCObject)opManagerObject;
					prop.putAll(wObj.getWLCProperties());
					// A limit of "-1" from the controller properties is sent as "NA".
					if ("-1".equals(prop.get("maxApLimit"))) {
						prop.put("maxApLimit", "NA");
					}
					if ("-1".equals(prop.get("maxClientLimit"))) {
						prop.put("maxClientLimit", "NA");
					}
					final WLCAPIUtil wlcapiUtil = WLCAPIUtil.getInstance();
					prop.put("wlanNetworkCount", wlcapiUtil.getNetworkCount(moProps.getProperty("name")));
					prop.put("apCount", wlcapiUtil.getAPCount(moProps.getProperty("name"), false));
					prop.put("rogueApCount", wlcapiUtil.getRogueAPCount(moProps.getProperty("name")));
					prop.put("clientCount", wlcapiUtil.getClientCount(moProps.getProperty("name")));
				}
			}
			if (category.equals("UCS")) {
				prop.putAll(UCSDeviceUtil.getInstance().ucsComponetsCount(moProps.getProperty("name")));
			}
			if (category.equals("SDN")) {
				final List<Long> aciIds = new ArrayList<Long>();
				aciIds.add(opManagerObject.getMoID());
				// Central mode, either MSP central or server role 1, reads the ACI data object
				// from the central tables and leaves epgCount out.
				final boolean isCentral = NmsUtil.isMSPCentral || NmsUtil.getServerRole() == 1;
				final DataObject aciDO = isCentral ? ACIDBHandler.getInstance().getSDNCentralACIDO(aciIds) : ACIDBHandler.getInstance().getSDNACIDO(aciIds);
				prop.put("apicCount", String.valueOf(ACIUtil.getInstance().getACIEntityCount(aciDO, "apic")));
				prop.put("fabricCount", String.valueOf(ACIUtil.getInstance().getACIEntityCount(aciDO, "fabric")));
				prop.put("tenantCount", String.valueOf(ACIUtil.getInstance().getACIEntityCount(aciDO, "tenant")));
				if (!isCentral) {
					prop.put("epgCount", String.valueOf(ACIUtil.getInstance().getACIEntityCount(aciDO, "epg")));
				}
			}
			// For RAID devices, only the first row of the storage summary and of the product info
			// is used. Firmware and serial come from the product info, and the serial overrides
			// the hardware value. Capacities and drive count come from the summary row, and any
			// value that is null is not set.
			if (category.equals("RAID")) {
				String tabName = "webclient.storage.summary";
				OpStorSnapshotService opstorSnapshotObj = new OpStorSnapshotService();
				Map snapshotData = opstorSnapshotObj.getDeviceData(moProps.getProperty("name"), tabName);
				List<Map> opstorMap = (List<Map>)snapshotData.get("opstor.inventory.raid.deviceinfo");
				Map raidDetailsList = opstorMap.get(0);
				
				Map<String,List<Map>> productInfo = opstorSnapshotObj.getTabInfo(moProps.getProperty("name"),"ProductInfo");
				List<Map> productInfoList = productInfo.get("opstor.inventory.productinfo");
				Map productInfoMap = productInfoList.get(0);
				if(productInfoMap.get("FW_VER") != null) {
				prop.setProperty("firmwareVersion",productInfoMap.get("FW_VER").toString());
				}
				
				if(productInfoMap.get("SERIAL_NO") != null) {
				prop.setProperty("serialNumber",productInfoMap.get("SERIAL_NO").toString());
				}
				if(raidDetailsList.get("SYSTEM_CAPACITY") != null) {
				prop.setProperty("systemCapacity",raidDetailsList.get("SYSTEM_CAPACITY").toString());
				}
				if(raidDetailsList.get("CONFIG_CAPACITY") != null) {
				prop.setProperty("configuredCapacity",raidDetailsList.get("CONFIG_CAPACITY").toString());
				}
				if(raidDetailsList.get("USED_CAPACITY") != null) {
				prop.setProperty("usedCapacity",raidDetailsList.get("USED_CAPACITY").toString());
				}
				if(raidDetailsList.get("FREE_CAPACITY") != null) {
				prop.setProperty("freeCapacity",raidDetailsList.get("FREE_CAPACITY").toString());
				}
				if(raidDetailsList.get("NO_OF_DRIVES") != null) {
				prop.setProperty("driveCount",raidDetailsList.get("NO_OF_DRIVES").toString());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return prop;
	}
	/**
	 * Turns the device's custom field rows into a map from display name to value. Rows with an
	 * empty value are left out, and a later row with the same display name overwrites an earlier
	 * one. A field named "SerialNumber" in any case is stored as "Serial Number", which
	 * getAssetModelFrommoobj checks for.
	 */
	public static Map<String, String> getCustomFeildsandValues(final ManagedObject obj) throws Exception {
		final Map<String, String> returnMap = new HashMap<String, String>();
		final Properties moProps = obj.getProperties();
		final List<Map> customFieldList = getCustomFieldsforthiDevice(moProps.getProperty("name"));
		for (final Map iter : customFieldList) {
			String fieldName = "";
			String fieldValue = "";
			final Iterator innerIter = iter.entrySet().iterator();
			while (innerIter.hasNext()) {
				final Map.Entry entry = (Map.Entry)innerIter.next();
				// From each row only FIELDVALUE and FIELDNAME are read; every other key is skipped
				// by the continue.
				if (entry.getKey().equals("FIELDVALUE")) {
					fieldValue = (String)entry.getValue();
				}
				else {
					if (!entry.getKey().equals("FIELDNAME")) {
						continue;
					}
					fieldName = (String)entry.getValue();
				}
			}
			if (fieldName.equalsIgnoreCase("SerialNumber")) {
				fieldName = "Serial Number";
			}
			if (fieldValue == null || fieldValue.equals("")) {
				continue;
			}
			returnMap.put(fieldName, fieldValue);
		}
		return returnMap;
	}
	
	/**
	 * Starts from the assigned device custom field definitions and replaces them with the device's
	 * own values when isItUpdateForThisDevice reports an update for this device. Returns an empty
	 * list when no definitions exist.
	 */
	private static List<Map> getCustomFieldsforthiDevice(final String name) throws Exception {
		final List<Map> notes = new ArrayList<Map>();
		Map fieldMap = null;
		Map fieldProps = CustomFieldsDBUtil.getInstance().getAssignedDeviceCFAsProps(new Integer(1));
		if (fieldProps != null) {
			final boolean isItUpdation = CustomFieldsDBUtil.getInstance().isItUpdateForThisDevice(name, "CustomFieldsForDevices");
			if (isItUpdation) {
				fieldProps = CustomFieldsDBUtil.getInstance().getCFsForThisDevice(name, new Integer(1), "CustomFieldsForDevices");
			}
			final Iterator itr = fieldProps.keySet().iterator();
			while (itr.hasNext()) {
				final Object key = itr.next();
				// Each field's properties hold its value under the alias name as key, so a field
				// with no entry for its alias gets "" as value.
				final Properties fieldsAndProps = (Properties)((Properties)fieldProps.get(key)).clone();
				final String aliasName = fieldsAndProps.getProperty("ALIASNAME");
				final String fieldName = fieldsAndProps.getProperty("FIELDNAME");
				String fieldValue = "";
				if (fieldsAndProps.get(aliasName) != null) {
					fieldValue = fieldsAndProps.getProperty(aliasName);
				}
				fieldMap = new LinkedHashMap();
				fieldMap.put("ALIASNAME", aliasName);
				// FIELDNAME is stored as the localized string of the field name, which is the key
				// getCustomFeildsandValues puts in its result map.
				fieldMap.put("FIELDNAME", NmsUtil.GetString(fieldName));
				fieldMap.put("FIELDVALUE", fieldValue);
				fieldMap.put("DESCRIPTION", fieldsAndProps.getProperty("DESCRIPTION"));
				fieldMap.put("FIELDLENGTH", fieldsAndProps.get("FIELDLENGTH"));
				fieldMap.put("DATATYPE", fieldsAndProps.getProperty("DATATYPE"));
				notes.add(fieldMap);
			}
		}
		return notes;
	}
}
