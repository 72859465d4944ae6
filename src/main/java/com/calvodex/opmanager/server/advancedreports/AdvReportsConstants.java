package com.calvodex.opmanager.server.advancedreports;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.adventnet.nms.util.NmsUtil;

/**
 * Ids of the advanced report modules and of the components in them that the code treats specially.
 * Module ids: 1 devices, 2 interfaces, 3 services, 4 URLs, 5 alarms, 12 and 13 IP address management
 * (subnets, IP addresses). Component ids are those of the module metadata file read by
 * AdvancedReportsDataStore, which must use them for these components.
 */
public class AdvReportsConstants {

	public static final Integer DEVICE_MODULE_ID = 1;
	public static final Integer INTERFACE_MODULE_ID = 2;
	public static final int SERVICE_MODULE_ID = 3;
	public static final int URL_MODULE_ID = 4;

	/** Modules whose rows are no devices, so they have no device name column. */
	public static final List<String> IPAM_SUBMODULES = Collections.unmodifiableList(Arrays.asList("12", "13"));//No I18N

	/** Modules that offer availability monitors (component 1001). */
	public static final List<String> MODULES_CONTAINS_AVAILABILITY_MONITORS = Collections.unmodifiableList(Arrays.asList("1", "2", "3", "4"));//No I18N

	/** The ManagedObject, OpManagerObject and probe-details components of the device module. */
	public static final Integer MANAGEDOBJECT_COMPONENT = 1;
	public static final Integer OPMANAGEROBJECT_COMPONENTID = 2;
	public static final Integer PROBEDETAILS_COMPONENT = 3;

	/** Components of the device module that come from the configuration management module. */
	public static final Integer[] DEVICES_NCM_COMPONENT_IDS = { 40, 41, 42 };
	/** Components of the device and interface modules that come from the switch port mapper (864/865: its custom columns). */
	public static final Integer[] DEVICES_SPM_COMPONENT_IDS = { 50, 864 };
	public static final Integer[] INTERFACES_SPM_COMPONENT_IDS = { 51, 865 };

	/** Poll protocols of storage monitoring, grouped as one protocol in reports. */
	public static final List<String> storageMonitoringProtocols = Collections.unmodifiableList(Arrays.asList("SM_POLL", "FOSSM_POLL", "EE_SM_POLL"));//No I18N

	/** Where on-demand report files are kept, one folder per report and date. */
	public static final String ODREPORT_PARENT_DIRECTORY = NmsUtil.AIM_ROOT + "AdvancedReports" + File.separator + "OnDemand";//No I18N
}
