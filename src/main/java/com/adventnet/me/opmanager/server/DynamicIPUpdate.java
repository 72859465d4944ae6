/*
 * Keeps each managed device's stored address in step with name resolution on a repeating schedule.
 * The singleton is built on the first getInstance call: it waits for the topology API, then starts
 * a one-thread scheduler whose first sweep runs fifteen minutes later. Each sweep checks out every
 * device and picks a path by its poll-by-IP flag. Devices polled by name get their IP re-resolved
 * from the stored DNS name and pushed to the node, its interface, services, polled data and SNMPv3
 * credentials. Devices polled by IP get a reverse lookup on a three-thread pool; changes and
 * failures are audited, and run then reschedules itself.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.topo.UpdateTopoTable;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class DynamicIPUpdate implements Runnable {
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first callers share one
	 * instance.
	 */
	private static DynamicIPUpdate ipInstance = null;
	private TopoAPI topoAPI = null;

	Scheduler scheduler = null;

	/**
	 * Worker pool for reverse lookups. It is assigned after initialize has scheduled the first
	 * sweep, which is fifteen minutes away, so it exists before run first uses it.
	 */
	ExecutorService dnsThread;

	private DynamicIPUpdate() {
		// Keeps polling NmsUtil every 100 ms for as long as it returns null, so construction
		// blocks until the topology API is registered.
		while (topoAPI == null) {
			topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				// will ignore this
			}
		}
		initialize();
		dnsThread = Executors.newFixedThreadPool(3);
	}

	private void initialize() {
		scheduler = Scheduler.createScheduler("DynamicIPUpdate", 1);
		scheduler.start();
		// The first sweep is delayed 15 × 60 × 1000 = 900,000 ms after the scheduler starts.
		scheduler.scheduleTask(this, System.currentTimeMillis() + (15 * 60 * 1000));
	}

	public static synchronized DynamicIPUpdate getInstance() {
		if (ipInstance == null) {
			ipInstance = new DynamicIPUpdate();
		}
		return ipInstance;
	}

	@Override
	public void run() {
		List<String> allDevices = null;
		long nextScheduleTime = 0;
		boolean sweepDone = false;

		try {
			// DYNAMICIPTIMER is read as hours. For example, "24" gives 24 × 3,600,000 = 86,400,000
			// ms ahead, and the interval counts from the start of this sweep. If the value is
			// missing or not numeric, parsing throws, nextScheduleTime stays 0 and the catch below
			// does not reschedule.
			nextScheduleTime = System.currentTimeMillis() + (Long.parseLong((String) OpManagerServerUtil.systemSettingsProps.get("DYNAMICIPTIMER")) * 60 * 60 * 1000);
			String pollWithIP = null;

			allDevices = OpManagerDBUtil.getInstance().getAllDevices(new ArrayList<String>());

			String pollApi = null;
			OpManagerObject opmObj = null;
			long startTime = System.currentTimeMillis();
			DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Dynamic IP Update started for " + allDevices.size() + " devices.");
			for (String deviceName : allDevices) {
				try {
					opmObj = null;
					// The checkout locks the device for at most the topodb lock timeout; the
					// finally block releases it whichever branch ran.
					opmObj = (OpManagerObject) topoAPI.checkOut(deviceName, DBServer.topodb.getLockTimeout());
					if (opmObj != null) {
						pollWithIP = opmObj.getPollUsingIPAddress();
						// Only the exact strings "false" and "true" (in any case) are acted on. A
						// null or any other value leaves the device untouched.
						if (pollWithIP != null && pollWithIP.equalsIgnoreCase("false")) {
							updateIpAddress(opmObj, deviceName);
						} else if (pollWithIP != null && pollWithIP.equalsIgnoreCase("true")) {
							// The DNS refresh runs on the three-thread pool, which checks the
							// device out again under its own lock.
							DynamicDNSUpdate dnsUpdate = new DynamicDNSUpdate( opmObj,deviceName);
							dnsThread.execute(dnsUpdate);
						}
					}
				} catch (Exception ex) {
					// A failure on one device is printed and the loop moves on to the next device.
					ex.printStackTrace();
				} finally {
					if (opmObj != null) {
						DBServer.topodb.unlock(opmObj);
					}
				}
			}
			DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Dynamic IP Update completed for " + allDevices.size() + " devices. Total time taken : " + (System.currentTimeMillis() - startTime) + ", Next Schedule : " + nextScheduleTime);
			// Rescheduling happens here after a sweep completes; an exception after the timer is
			// read reschedules in the catch below.
			sweepDone = true;
			scheduler.scheduleTask(this, nextScheduleTime);
		} catch (Exception e) {
			e.printStackTrace();
			// A positive nextScheduleTime shows the timer was parsed before the failure, so the
			// next sweep can still be booked.
			if (!sweepDone && nextScheduleTime > 0) {
				scheduler.scheduleTask(this, nextScheduleTime);
			}
		} finally {
			// The audit entry is written only when the sweep completed.
			if (sweepDone) {
				// A single level-2 entry records the sweep, with the device count formatted into
				// the message.
				Properties auditProps = new Properties();
				auditProps.put("TIME", System.currentTimeMillis() + "");
				auditProps.put("LEVEL", 2);
				auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.dhcp.ipupdate.success") + "");
				auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.dhcp.ipupdate.success"), allDevices.size()));
				AuditUtil.getInstance().auditEntry(auditProps);
			}
		}
	}

	/**
	 * Returns a two-element array of stored IP address and DNS name, read from the first row of
	 * the TopoObject–Node join for this name. Both slots stay null when there is no row or the
	 * query throws.
	 */
	private String[] getIPAndDnsName(String moName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String[] data = new String[2];

		try {
			String query = "select IPADDRESS, DNSNAME from TopoObject,Node where TopoObject.NAME = Node.NAME and TopoObject.NAME= ?";
			ArrayList psStmtValues = new ArrayList();
			ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
			psStmtValues.add(moName);
			psStmtValTypes.add(TopoDBUtil.STRING);
			rs = TopoDBUtil.getInstance().getResultSet(ps,query,psStmtValues,psStmtValTypes);
			if (rs.next()) {
				data[0] = rs.getString(1);
				data[1] = rs.getString(2);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null)
					rs.close();
				if(ps != null)
					ps.close();
				
			} catch (Exception e) {

			}
		}
		return data;

	}

	/**
	 * Reverse-resolves the stored IP and normalises the result. For example, "Host.Example.COM."
	 * becomes "host.example.com". The DNS name is replaced only when it differs from the stored
	 * one, ignoring case. A result equal to the IP itself is ignored, because getCanonicalHostName
	 * returns the textual address when it cannot resolve a name.
	 */
	private void updateDNSname(OpManagerObject opmObj, String deviceName) throws Exception {
		String[] ipandDnsName = getIPAndDnsName(deviceName);

		String prevDNSname = ipandDnsName[1];
		String currentDNSName = null;
		boolean isUpdate = false;
		boolean isErrorOccured = false;
		UpdateTopoTable updateObj = new UpdateTopoTable();
		try {
			String ipAddress = ipandDnsName[0];
			currentDNSName = InetAddress.getByName(ipAddress).getCanonicalHostName().trim();
			currentDNSName = currentDNSName.endsWith(".") ? currentDNSName.substring(0, (currentDNSName.length() - 1)) : currentDNSName;
			currentDNSName = currentDNSName.toLowerCase();

			// A null stored DNS name is treated as a change.
			if ((currentDNSName != null) && (prevDNSname == null || !prevDNSname.equalsIgnoreCase(currentDNSName)) && (!ipAddress.equals(currentDNSName))) {
				if (opmObj != null) {
					opmObj.setDnsName(currentDNSName);
					updateObj.setProperty("Node.DNSNAME#@DT@#String", currentDNSName);
					topoAPI.updateObject(opmObj, false, true);
				}
				// Polled data whose dnsName matches the old name is moved to the new one, so
				// polling follows the renamed device.
				updatePolledData(opmObj.getName(), prevDNSname, currentDNSName);
				OpManagerLogger.printLog(1, "Dynamic DNS Update ::: DNS name has been updated successfully from " + prevDNSname + " to " + currentDNSName);
				isUpdate = true;
			}
		} catch (Exception ex) {
			isErrorOccured = true;
			isUpdate = false;
			ex.printStackTrace();
		} finally {
			try {
				// Nothing is audited when the name is unchanged. A change or an exception writes a
				// level-3 entry attributed to "System" from this host's canonical name.
				if ((isUpdate) || (isErrorOccured)) {
					String localHostAddress = "";
					Properties auditProps = new Properties();
					HashMap auditOperations = OpManagerServerUtil.auditOperations;
					auditProps.put("TIME", System.currentTimeMillis() + "");
					auditProps.put("LEVEL", 3);
					if (isUpdate) {
						auditProps.put("OPERATIONID", auditOperations.get("webclient.device.audit.ipaddress.success") + "");
						auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.device.audit.dnsname.success"), new Object[] { prevDNSname, currentDNSName }));
					} else if (isErrorOccured) {
						auditProps.put("OPERATIONID", auditOperations.get("webclient.device.audit.ipaddress.failure") + "");
						auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.device.audit.dnsname.failure"), new Object[] { prevDNSname, currentDNSName }));
					}
					localHostAddress = InetAddress.getLocalHost().getCanonicalHostName();
					auditProps.put("CLIENTADDRESS", localHostAddress);
					auditProps.put("USERNAME", "System");
					if (opmObj != null) {
						auditProps.setProperty("MOID", String.valueOf(opmObj.getMoID()));
					}
					AuditUtil.getInstance().auditEntry(auditProps);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The forward counterpart of updateDNSname: it resolves the stored DNS name and, if the
	 * address differs from the stored IP, rewrites every record that carries the old address.
	 */
	private void updateIpAddress(OpManagerObject omObj, String deviceName) throws Exception {
		String[] ipAndName = getIPAndDnsName(deviceName);

		String prevIpAddress = ipAndName[0];
		String newIpAddress = null;
		boolean isUpdate = false;
		boolean isErrorOccured = false;
		UpdateTopoTable updateObj = new UpdateTopoTable();
		try {
			// Each name-polled device adds half a second to the sweep. For example, 200 such
			// devices add 100 seconds.
			Thread.sleep(500);
			// With a null stored DNS name, getByName returns a loopback address. The null check on
			// ipAndName[1] below then blocks the update.
			InetAddress addr = InetAddress.getByName(ipAndName[1]);
			newIpAddress = addr.getHostAddress().trim();
			// A null stored IP makes equals throw here, and that case is audited as a failure.
			if ((null != newIpAddress) && (null != ipAndName[1]) && (!prevIpAddress.equals(newIpAddress))) {
				if (omObj != null) {
					omObj.setIpAddress(newIpAddress);
					updateObj.setProperty("TopoObject.IPADDRESS#@DT@#String", newIpAddress);
					topoAPI.updateObject(omObj, false, true);
				}
				// The node is updated first. The interface lookup below still matches on the old
				// address, which prevIpAddress keeps.
				updateInterfaceAddress(omObj, topoAPI, newIpAddress, prevIpAddress);
				updateInetServices(omObj.getName(), newIpAddress, topoAPI);
				updatePolledData(omObj.getName(), prevIpAddress, newIpAddress);
				OPMSNMPUtils.syncSNMPv3Credential(omObj.getMoID(),omObj.getName(),prevIpAddress, newIpAddress);
				isUpdate = true;
			}
		} catch (Exception e) {
			isErrorOccured = true;
			isUpdate = false;
			e.printStackTrace();
		} finally {

			// The device is unlocked here before auditing, whether the update succeeded or not.
			topoAPI.unlock(omObj);

			try {
				if ((isUpdate) || (isErrorOccured)) {
					String localHostAddress = "";
					Properties auditProps = new Properties();
					HashMap auditOperations = OpManagerServerUtil.auditOperations;
					auditProps.put("TIME", System.currentTimeMillis() + "");
					auditProps.put("LEVEL", 3);
					if (isUpdate) {
						auditProps.put("OPERATIONID", auditOperations.get("webclient.device.audit.ipaddress.success") + "");
						auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.device.audit.ipaddress.success"), new Object[] { prevIpAddress, newIpAddress }));
					} else if (isErrorOccured) {
						auditProps.put("OPERATIONID", auditOperations.get("webclient.device.audit.ipaddress.failure") + "");
						auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.device.audit.ipaddress.failure"), new Object[] { prevIpAddress, newIpAddress }));
					}
					localHostAddress = InetAddress.getLocalHost().getCanonicalHostName();
					auditProps.put("CLIENTADDRESS", localHostAddress);
					auditProps.put("USERNAME", "System");
					if (omObj != null) {
						auditProps.setProperty("MOID", String.valueOf(omObj.getMoID()));
					}
					AuditUtil.getInstance().auditEntry(auditProps);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches IpAddress objects by parent node and the old address. Only the first match is
	 * rewritten.
	 */
	private void updateInterfaceAddress(OpManagerObject omobj, TopoAPI topoAPI, String ipAddress, String oldIp) {
		try {
			Properties matchCriteria = new Properties();
			matchCriteria.setProperty("parentNode", omobj.getName());
			matchCriteria.setProperty("ipAddress", oldIp);

			Vector interfaceObjects = topoAPI.getObjects("IpAddress", matchCriteria);
			if ((interfaceObjects != null) && !interfaceObjects.isEmpty()) {
				IpAddress intf = (IpAddress) interfaceObjects.get(0);
				if (intf != null) {
					intf.setIpAddress(ipAddress);
					topoAPI.updateObject(intf, false, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every service whose interfaceName equals the device name is checked out and repointed at the
	 * new address. A failure stops the remaining services.
	 */
	private void updateInetServices(String interfaceName, String ipAddress, TopoAPI tApi) {
		Properties prop = new Properties();
		prop.setProperty("interfaceName", interfaceName);
		try {
			Vector services = tApi.getObjectNamesWithProps(prop);
			if (services != null) {
				Enumeration enu = services.elements();
				while (enu.hasMoreElements()) {
					String serviceName = (String) enu.nextElement();
					InetService inetServ = (InetService) tApi.checkOut(serviceName);
					inetServ.setTargetAddress(ipAddress);
					tApi.updateObject(inetServ, false, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects PolledData by its dnsName property, which holds whichever identifier the caller
	 * passes, an IP or a DNS name. Each match has its dnsName replaced and its owner name cleared
	 * before modifyPoll stores it.
	 */
	private void updatePolledData(String agent, String prevIpAddress, String newIpAddress) {
		try {
			PollAPI pollApi = (PollAPI) NmsUtil.getAPI("PollAPI");
			Properties p = new Properties();
			p.put("dnsName", prevIpAddress);
			Vector pdKeys = pollApi.getObjects("PolledData", p);
			for (int i = 0; i < pdKeys.size(); i++) {
				PolledData pd = (PolledData) pdKeys.elementAt(i);
				if (pd != null) {
					pd.setDnsName(newIpAddress);
					pd.setOwnerName(null);
					pollApi.modifyPoll(pd, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Task run by the dnsThread pool. The dnsName field carries the device name used to check the
	 * device out.
	 */
	class DynamicDNSUpdate extends Thread {
		OpManagerObject opmObj;
		String dnsName = null;

		private DynamicDNSUpdate(OpManagerObject opmObj , String dnsName ) {
			this.opmObj =opmObj;
			this.dnsName= dnsName;
		}

		@Override
		public void run() {
			// The pool reuses its workers, so this name stays on a worker thread for any later
			// task it runs.
			Thread.currentThread().setName("Dynamic DNS update");

			OpManagerObject lockedObj = null;
			try {
				// The device is locked again here because the sweep's own lock is released as soon
				// as execute returns.
				lockedObj = (OpManagerObject) topoAPI.checkOut(dnsName, DBServer.topodb.getLockTimeout());
				if (lockedObj != null) {
					DynamicIPUpdate.getInstance().updateDNSname(lockedObj,dnsName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (lockedObj != null) {
					DBServer.topodb.unlock(lockedObj);
				}
			}
		}

	}

}
