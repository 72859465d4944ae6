package com.calvodex.opmanager.virtual.hyperv.discovery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

import com.adventnet.me.opmanager.wmi.WMIDataException;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.calvodex.opmanager.virtual.util.VirtualLogger;

/**
 * WMI look-ups of a Hyper-V host: which Hyper-V it runs (the ROOT\VIRTUALIZATION\V2 namespace of
 * Hyper-V 2012 and later, or the older ROOT\VIRTUALIZATION) and whether a VM (Msvm_ComputerSystem
 * by its UUID) is on it, with its EnabledState.
 */
public class HyperVDiscoveryUtil {
	private static final HyperVDiscoveryUtil INSTANCE = new HyperVDiscoveryUtil();

	static final String NAMESPACE_V2 = "ROOT\\VIRTUALIZATION\\V2";//No I18N
	static final String NAMESPACE_V1 = "ROOT\\VIRTUALIZATION";//No I18N

	public static HyperVDiscoveryUtil getInstance() {
		return INSTANCE;
	}

	/** HYPERV2, HYPERV1, or NONE when the machine answers neither namespace. */
	public String getHyperVType(String machineName, Properties credentialProps) {
		try {
			query(machineName, credentialProps, NAMESPACE_V2, "Msvm_VirtualSystemManagementService", "Name", null);//No I18N
			return "HYPERV2";//No I18N
		} catch (WMIDataException e) {
			VirtualLogger.logHyperVOut(4, machineName + " does not answer " + NAMESPACE_V2 + ": " + e.getMessage());//No I18N
		}
		try {
			query(machineName, credentialProps, NAMESPACE_V1, "Msvm_VirtualSystemManagementService", "Name", null);//No I18N
			return "HYPERV1";//No I18N
		} catch (WMIDataException e) {
			VirtualLogger.logHyperVOut(4, machineName + " does not answer " + NAMESPACE_V1 + ": " + e.getMessage());//No I18N
		}
		return "NONE";//No I18N
	}

	/**
	 * isHyperV (TRUE when the machine answers the Hyper-V namespace of its type), vmExist (TRUE
	 * when a VM of that UUID is on it) and EnabledState (the VM's, 0 when it is not there).
	 */
	public Map<String, String> isVMExistInEnvironment(String machineName, Properties credentialProps, String hyperVType, String vmUUID) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("isHyperV", "FALSE");//No I18N
		result.put("vmExist", "FALSE");//No I18N
		result.put("EnabledState", "0");//No I18N
		String namespace = "HYPERV1".equalsIgnoreCase(hyperVType) ? NAMESPACE_V1 : NAMESPACE_V2;//No I18N
		if (!"HYPERV1".equalsIgnoreCase(hyperVType) && !"HYPERV2".equalsIgnoreCase(hyperVType)) {//No I18N
			return result;
		}
		try {
			DefaultTableModel model = query(machineName, credentialProps, namespace, "Msvm_ComputerSystem", "EnabledState", "Name='" + vmUUID.replace("'", "") + "'");//No I18N
			result.put("isHyperV", "TRUE");//No I18N
			if (model != null && model.getRowCount() > 0) {
				result.put("vmExist", "TRUE");//No I18N
				Object state = model.getValueAt(0, model.findColumn("EnabledState"));//No I18N
				result.put("EnabledState", state == null ? "0" : state.toString().trim());//No I18N
			}
		} catch (WMIDataException e) {
			VirtualLogger.logHyperVError(1, "Cannot look up the VM " + vmUUID + " on " + machineName + ": " + e.getMessage());//No I18N
		}
		return result;
	}

	private DefaultTableModel query(String machineName, Properties credentialProps, String namespace, String className, String column, String criteria) throws WMIDataException {
		List<String> columns = new ArrayList<String>();
		columns.add(column);
		Properties props = WMIDataFetcherUtil.getDataFetcherProps(machineName, null, namespace, className, columns, criteria, false);
		String user = credentialProps.getProperty("userName");//No I18N
		String domain = credentialProps.getProperty("domainName");//No I18N
		if (user != null && !user.isEmpty()) {
			props.setProperty("USER_NAME", (domain == null || domain.isEmpty() || user.contains("\\")) ? user : domain + "\\" + user);//No I18N
			String password = credentialProps.getProperty("password");//No I18N
			if (password != null) {
				props.setProperty("PASSWORD", password);//No I18N
			}
		}
		return WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(props);
	}
}
