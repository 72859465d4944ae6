/*
 * Collects values for custom device monitors by handing each polled data item to a collector
 * object chosen by the device's type. The constructor instantiates one collector per device type
 * from the custom template's type-to-class map, and collectData uses that map for each item in the
 * batch, resolving the type from the device cache or, failing that, from the ManagedObject table.
 * Each response is checked, turned into a CollectedInfo holding either values or an error message,
 * audited on failure and passed to StoreData. The static pdata field keeps the last enabled batch
 * for getPdata.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.discovery.customdiscovery.CustomDiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.customdiscovery.CustomTemplateParser;
import com.adventnet.me.opmanager.server.discovery.customdiscovery.DeviceDiscoveryInterface;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDBackgroundActions;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDUtil;
import com.adventnet.me.opmanager.watchdog.dc.Protocols;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Custom Monitor Protocol provider to monitor the custom device components through mOpManager.
 *
 */
public class CustomMonitorProtocolProvider implements ProtocolProvider {

	/**
	 * Static, so it is shared by all instances and replaced by each collectData call that passes
	 * the enabled check.
	 */
	private static Vector pdata = null;

	private DataCollectionAudit audit = null;

	private CustomDiscoveryUtil cusDisUtil = null;

	/**
	 * Keyed by device type; holds one collector instance per type that loaded successfully, reused
	 * for every poll.
	 */
	private Map<String, DeviceDiscoveryInterface> deviceTypeVsClass = null;

	public CustomMonitorProtocolProvider() {
		audit = DataCollectionAudit.getInstance();
		cusDisUtil = CustomDiscoveryUtil.getInstance();
		loadCustomServerClassForAllDeviceType();
	}

	/**
	 * Each class is created through its no-argument constructor; a failure for one type is logged
	 * and only that type is skipped, and because the map is created before the parser is asked, a
	 * parser failure leaves an empty map rather than null.
	 */
	private void loadCustomServerClassForAllDeviceType() {
		try {
			OpManagerLogger.printLog(1, "CustomMonitorProtocolProvider :: loading Custom Server classes...");
			deviceTypeVsClass = new HashMap<String, DeviceDiscoveryInterface>();
			Map<String, String> typeVsClass = CustomTemplateParser.getInstance().getTypeVsClassMap();
			for (Map.Entry<String, String> entry : typeVsClass.entrySet()) {
				try {
					Class<?> clazz = Class.forName(entry.getValue());
					DeviceDiscoveryInterface deviceDataCollector = (DeviceDiscoveryInterface) clazz.newInstance();
					deviceTypeVsClass.put(entry.getKey(), deviceDataCollector);
				} catch (Exception e) {
					OpManagerLogger.printErr(1, "CustomMonitorProtocolProvider :: Exception occured while loading custom class for dt:"+entry.getKey()+", className:"+entry.getValue(), e);
				}
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "CustomMonitorProtocolProvider :: Exception occured while loading Custom Server classes", e);
		}
	}

	@Override
	public void collectData(Vector pdatas) {
		try {
			String addCustomServerFlag = NmsUtil.getParameter("ADD_CUSTOM_SERVER");
			// When the ADD_CUSTOM_SERVER parameter is not "true" (any case), the whole batch is
			// audited as failed and nothing is collected.
			if(!"true".equalsIgnoreCase(addCustomServerFlag)){
				OpManagerLogger.printLog(4, "CustomMonitorProtocolProvider.collectData :: Returning as Custom Protocol is not enabled");
				audit.logFailure(pdatas, "Custom Device Template is not enabled");
				if (FailedPDUtil.isWatchDogEnabled()) {
					// The watchdog action is built from the agent of the first polled data only,
					// standing for the whole batch.
					PolledData pd = (PolledData)pdatas.get(0);
					FailedPDBackgroundActions act = new FailedPDBackgroundActions(pd.getAgent(), Protocols.valueOf("CUSTOM_PROTOCOL"), 34, "Custom Device Template is not enabled");
					FailedPDUtil.getInstance().reactForBackgroundAction(act);
				}
				return;
			}
			pdata = pdatas;
			String errMsg = "";
			for (int i = 0; i < pdatas.size(); i++) {
				PolledData pd = (PolledData) pdatas.get(i);
				// A null type, from an unknown device or a failed lookup, finds no collector here
				// unless the map holds a null key.
				String type = getDeviceType(pd.getAgent());
				Properties resultProps = null; 
				try {
					DeviceDiscoveryInterface deviceDataCollector = deviceTypeVsClass.get(type);
					// A missing collector ends the whole call, so later items in the batch are not
					// collected and the failure is audited for the entire batch.
					if(deviceDataCollector ==null){
						OpManagerLogger.printLog(4, "CustomMonitorProtocolProvider.collectData :: Returning as Resource for the Custom Device type is not available. Type:"+type+
								", monitorname:"+pd.getName());
						audit.logFailure(pdatas, "Resource for the Custom Device type is not available");
						if (FailedPDUtil.isWatchDogEnabled()) {
							FailedPDBackgroundActions act = new FailedPDBackgroundActions(pd.getAgent(), Protocols.valueOf("CUSTOM_PROTOCOL"), 33, "Resource for the Custom Device type is not available");
							FailedPDUtil.getInstance().reactForBackgroundAction(act);
						}
						return;
					}
					resultProps = deviceDataCollector.collectData(pd);
					OpManagerLogger.printLog(4, "CustomMonitorProtocolProvider.collectData :: resultProps received from the device:"+resultProps);
				} catch (Exception e) {
					OpManagerLogger.printErr(1, "CustomMonitorProtocolProvider.collectData :: Exception occured :", e);
				}
				CollectedInfo cinfo = new CollectedInfo();
				cinfo.setAgent(pd.getAgent());
				cinfo.setTime(System.currentTimeMillis());

				// Values are processed only when validateResponse returns false; a true result
				// sends a non-null response to the vulnerable-contents error branch.
				if (resultProps != null && !cusDisUtil.validateResponse(resultProps)) {
					// An errorMsg key takes precedence, so no values are read from a response that
					// carries one.
					if(resultProps.containsKey("errorMsg")){
						cinfo.setStoreTime(System.currentTimeMillis());
						cinfo.setErrorMessage(pd, String.valueOf(resultProps.get("errorMsg")));
						errMsg = String.valueOf(resultProps.get("errorMsg"));
						audit.logFailure(pd, errMsg, false);
						OpManagerLogger.printLog(4, "CustomMonitorProtocolProvider.collectData :: resultProps contains errorMsg:"+resultProps+
								" for pollid:"+pd.getId()+", monitorName:"+pd.getName());
					}else{
						OpManagerLogger.printLog(4, "CustomMonitorProtocolProvider.collectData :: collectedData from device resultProps:"+resultProps+
								" for pollid:"+pd.getId()+", monitorName:"+pd.getName());

						if(!pd.getIsMultiplePolledData()){
							// Single-valued data defaults to instance "-1" unless the response
							// supplies an instance key.
							String instance = "-1";
							if (resultProps.containsKey("instance")) { // Not multiple data but still instance may be set.
								instance = resultProps.getProperty("instance");
							}
							// Type 2 stores the value as a string and type 3 as a double. Type 1
							// and any other type parse a long and skip -1, so -1 means "no value".
							// A non-numeric value is stored as an error for this polled data.
							try {
							switch (pd.getNumericType()) {

							case 1:
								// For example "42" stores 42, "-1" stores nothing, and "4.5"
								// throws NumberFormatException, which the catch below records as
								// an invalid-value error.
								long value = Long.parseLong(String.valueOf(resultProps.get("value")));
								if(value != -1){
									cinfo.setValue(pd, value,instance);
								}
								break;
							case 2:
								cinfo.setValue(pd, String.valueOf(resultProps.get("value")),instance);
								break;
							case 3:
								cinfo.setValue(pd, Double.parseDouble(String.valueOf(resultProps.get("value"))),instance);
								break;
							default:
								long value2 = Long.parseLong(String.valueOf(resultProps.get("value")));
								if(value2!=-1){
									cinfo.setValue(pd, value2,instance);
								}
							break;
							}
							} catch (NumberFormatException nfe) {
								errMsg = "Invalid value received from the device.";
								cinfo.setErrorMessage(pd, errMsg);
								audit.logFailure(pd, errMsg, false);
							}
						}else{
							// A missing instanceMap is stored as an error for this polled data.
							Properties p = (Properties) resultProps.get("instanceMap");
							// With no instanceMap an empty Properties replaces it, so the loop
							// runs zero times and only the error is stored.
							if (p == null) {
								errMsg = "No instance data received from the device.";
								cinfo.setErrorMessage(pd, errMsg);
								audit.logFailure(pd, errMsg, false);
								p = new Properties();
							}
							Enumeration e = p.keys();
							// The first unparsable instance value stops the loop; values already
							// set for earlier instances stay in cinfo along with the error.
							try {
							while (e.hasMoreElements()) {
								String instance = String.valueOf(e.nextElement());
								switch (pd.getNumericType()) {

								case 1:
									long value = Long.parseLong(String.valueOf(p.get(instance)));
									if(value != -1){
										cinfo.setValue(pd, value,instance);
									}
									break;
								case 2:
									cinfo.setValue(pd, String.valueOf(p.get(instance)),instance);
									break;
								case 3:
									cinfo.setValue(pd, Double.parseDouble(String.valueOf(p.get(instance))),instance);
									break;
								default:
									long value2 = Long.parseLong(String.valueOf(p.get(instance)));
									if(value2!=-1){
										cinfo.setValue(pd, value2,instance);
									}
								break;
								}

							}
							} catch (NumberFormatException nfe) {
								errMsg = "Invalid value received from the device.";
								cinfo.setErrorMessage(pd, errMsg);
								audit.logFailure(pd, errMsg, false);
							}
						}
						// The store time is set only after all values have been added.
						cinfo.setStoreTime(System.currentTimeMillis());
					}
				} else {
					// A non-null response reaching here failed validation; a null one means the
					// collector returned nothing or threw.
					if(resultProps !=null){
						MonitoringLogger.printLog(1, "CustomMonitorProtocol DC agent:"+pd.getAgent()+" has vulnerable contents for monitorName:"+pd.getName()+", resultProps:"+resultProps);
						errMsg = "Response contains vulnerable contents.";
					}else{
						errMsg = "No response received from the device.";
					}
					cinfo.setStoreTime(System.currentTimeMillis());
					cinfo.setErrorMessage(pd, errMsg);
					audit.logFailure(pd, errMsg, false);
				}
				// When the flag is false only the StoreData(cinfo) constructor is called;
				// otherwise the info is set and storeData is called explicitly.
				if (!PollMgr.isCustomMonitorPoll) {
					StoreData storedata = new StoreData(cinfo);
				} else {
					StoreData storedata = new StoreData();
					storedata.setColinfo(cinfo);
					storedata.storeData();
				}
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "CustomMonitorProtocolProvider.collectData :: Exception occured :", e);
		}
	}

	/**
	 * Prefers the device cache and queries ManagedObject by name only on a cache miss; returns
	 * null when neither finds the device or the query throws.
	 */
	public String getDeviceType(String deviceName) {
		String deviceType = null;

		DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
		if (devCache != null) {
			deviceType = devCache.getDeviceType();
		} else {
			String sql = "select type from ManagedObject where NAME=?";
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
				com.adventnet.nms.util.NmsUtil.relapi.getConnectionPool();
				ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sql);
				ps.setString(1, deviceName);
				rs = ps.executeQuery();
				// Only the first matching row is read.
				if (rs.next()) {
					deviceType = rs.getString(1);
				}

			} catch (Exception exe) {
				OpManagerLogger.printErr(1, "CustomMonitorProtocolProvider.getDeviceType :: Exception occured :"
					, exe);
			} finally {
				// Close failures are ignored so they cannot replace the type already read.
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return deviceType;
	}

	/**
	 * Returns the batch from the most recent enabled collectData call on any instance, or null if
	 * none has run.
	 */
	public Vector getPdata() {
		return pdata;
	}
}
