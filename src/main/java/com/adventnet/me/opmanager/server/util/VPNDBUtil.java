/*
 * Reads and updates VPN tunnel records for monitored devices, and turns the last polled tunnel
 * values into per-tunnel rows and device-level counts for display. Callers get the shared instance
 * through getInstance, which also loads a static cache of tunnels whose polling is off, keyed by
 * device name, and starts a one-thread executor. That cache decides which tunnels without a status
 * count as idle, and it is reloaded whenever polling is switched on or off. Detail and summary
 * requests run a join query to find the device's VPN polls, fetch the last polled values once per
 * category, and pass them in a map to the builders that count tunnels and sum traffic. In the
 * other direction, updateVPNStatus queues a VPNStatusSave task on the executor, while
 * getDifferentValues and updateVPNTunnelStatus find changed values, turn them into severities and
 * write them to the tunnel table, forwarding writes through ITOMEEDataTransfer when the server
 * role is 2.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.poll.OpManagerDataDecoder;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import test.VPNConstants;

public class VPNDBUtil
{
	private static VPNDBUtil vpnDBUtil = null;
	/**
	 * Maps a device name to the list of tunnel instance names whose POLLENABLED column is false.
	 * This class replaces the whole map on each reload rather than editing it, so a caller holding
	 * an earlier reference keeps seeing the old contents.
	 */
	private static Map disabledVPNs = new HashMap();
	/**
	 * Has a single worker, so queued status-save tasks run one at a time in the order they were
	 * submitted; only getInstance creates it.
	 */
	private static ExecutorService vpnStatusSaveThread;

	/**
	 * Builds the singleton lazily, loads the disabled-tunnel cache and creates the executor, all
	 * once and under the class lock, so two threads racing on the first call cannot build two
	 * executors.
	 */
	public static synchronized VPNDBUtil getInstance()
	{
		if(vpnDBUtil == null)
		{
			vpnDBUtil = new VPNDBUtil();
			disabledVPNs = getDisabledVPNsList();
			vpnStatusSaveThread = Executors.newFixedThreadPool(1);
		}
		return vpnDBUtil;
	}

	public Map getDisabledVPNs()
	{
		return disabledVPNs;
	}

    /**
     * Reloads the disabled-tunnel cache from the database after POLLENABLED changes elsewhere, so
     * idle counts follow the stored flags.
     */
    public void refreshVPNDisabledCache()
    {
        disabledVPNs = getDisabledVPNsList();
    }

	/**
	 * Builds the per-tunnel detail view for one device: one pass over the join rows collects the
	 * last polled maps and the static tunnel properties, then getVPNCompleteDetails merges them
	 * into the "vpnSummary" and "vpnDetails" entries of the returned map.
	 */
	public Map getVPNDetails(String deviceName)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		Map summaryDetails = new HashMap ();
		try{
			List summaryList = new ArrayList();
			Map vpnDetails = new HashMap();
			// The join links polls to tunnels only through the device name, so each poll row
			// repeats once for every tunnel row of that device; for example, 3 tunnels and 4 VPN
			// polls give 12 rows.
			String query = "SELECT pd.NAME, pd.ID, vpn.TUNNELHOSTNAME, vpn.ENCRYPTIONPROTOCOL, vpn.HASHINGPROTOCOL, vpn.INSTANCE,vpn.POLLENABLED FROM VPNTUNNELDETAILS vpn INNER JOIN PolledData pd on pd.AGENT=vpn.DEVICENAME INNER JOIN GRAPHTOPOLLMAP gpm ON pd.ID=gpm.POLLID INNER JOIN VENDORSUBCATEGORYDETAILS sub on gpm.GRAPHID=sub.GRAPHID WHERE sub.SUBCATEGORYNAME=? AND pd.AGENT=?";
			NmsUtil.relapi.getConnectionPool();
			ps = com.adventnet.management.transaction.ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			// Only polls whose graph belongs to the "VPN Monitors" subcategory are returned, which
			// keeps the device's other polls out of the status and traffic lookups.
			ps.setString(1, "VPN Monitors");
			ps.setString(2, deviceName);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			Set<String> instanceSet = new HashSet<String>();
			while(rs.next())
			{
				long pollID = rs.getLong("ID");
				String instance = rs.getString("INSTANCE");
				String pollName = rs.getString("NAME");
				String encryption = rs.getString("ENCRYPTIONPROTOCOL");
				String statusPoll = String.valueOf(rs.getBoolean("POLLENABLED"));
				// Null protocols become "NA" because Properties, being a Hashtable, rejects null
				// values in setProperty.
				if(encryption == null)
				{
					encryption = "NA";
				}
				String hash = rs.getString("HASHINGPROTOCOL");
				if(hash == null)
				{
					hash = "NA";
				}
				// Since each poll name appears once per tunnel, the containsKey guards make sure
				// each category's last polled map is fetched only once, and the first matching
				// poll wins.
				if (VPNConstants.TUNNEL_STATUS_GRAPHNAMES.contains(pollName) && !summaryDetails.containsKey("statusMap"))
				{
					summaryDetails.put("statusMap",OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
					summaryDetails.put("tunnelUpState",VPNConstants.TUNNEL_STATUS_UP_VALUE.get(pollName));
				}
				else if (VPNConstants.TUNNEL_TXBYTES_GRAPHNAMES.contains(pollName) && !summaryDetails.containsKey("txMap"))
				{
					summaryDetails.put("txMap",OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
				}
				else if (VPNConstants.TUNNEL_RXBYTES_GRAPHNAMES.contains(pollName) && !summaryDetails.containsKey("rxMap"))
				{
					summaryDetails.put("rxMap",OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
				}
				else if (VPNConstants.TUNNEL_UPTIME_GRAPHNAMES.contains(pollName) && !summaryDetails.containsKey("upTime"))
				{
					summaryDetails.put("upTime",OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
					summaryDetails.put("upTime_PollName",pollName);
				}
				// The first row seen for an instance supplies its properties; later rows for the
				// same instance only add to the category maps.
				if(!instanceSet.contains(instance))
				{
					instanceSet.add(instance);
					Properties vpnProps = new Properties();
					vpnProps.setProperty("hostName", rs.getString("TUNNELHOSTNAME"));
					vpnProps.setProperty("encryptionProtocol", encryption);
					vpnProps.setProperty("hashingProtocol", hash);
					vpnProps.setProperty("statusPoll", statusPoll);
					vpnDetails.put(instance, vpnProps);
				}
			}
			String vendorName = OIDDataUtil.getInstance().getVendorName(deviceName);
			// For one vendor, picked out by a fixed substring of the vendor name, an empty tunnel
			// set returns only a prompt to discover VPNs, with no summary or detail entries.
			if (vendorName.contains("Palo Alto Networks") && (instanceSet == null || instanceSet.isEmpty())) {
				summaryDetails.put("showMessage", "Please discover VPNs to start monitoring");
				return summaryDetails;
			}
			getVPNCompleteDetails(instanceSet,summaryDetails, vpnDetails, deviceName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		// If any step throws, the exception is printed and the map is returned holding only the
		// keys filled in before the failure.
		return summaryDetails;
	}

	/**
	 * Passes a null device name; no disabled list is ever stored under a null key, because the
	 * cache keys come from String.valueOf, so no tunnel is counted as idle.
	 */
	public void getVPNCompleteDetails(Set<String> instanceSet, Map summaryDetails, Map<String,Properties> vpnDetails)
			throws Exception
	{
		getVPNCompleteDetails(instanceSet, summaryDetails, vpnDetails, null);
	}

	/**
	 * Takes the raw last polled maps out of summaryDetails and replaces them with the finished
	 * "vpnSummary" and "vpnDetails" lists, setting status, traffic and uptime on each instance's
	 * Properties as it counts tunnels and adds up bytes.
	 */
	public void getVPNCompleteDetails(Set<String> instanceSet, Map summaryDetails, Map<String,Properties> vpnDetails, String deviceName)
			throws Exception
	{
		// The temporary keys are removed rather than read, so after this call the map holds only
		// the result entries plus any keys the caller added.
		Hashtable statusMap = (Hashtable)summaryDetails.remove("statusMap");
		Hashtable txMap = (Hashtable)summaryDetails.remove("txMap");
		Hashtable rxMap = (Hashtable)summaryDetails.remove("rxMap");
		Hashtable upTime = (Hashtable)summaryDetails.remove("upTime");
		String tunnelUpState = (String)summaryDetails.remove("tunnelUpState");
		String uptimePollName = (String)summaryDetails.remove("upTime_PollName");
		List vpnList = new ArrayList();
		int tunnelUP = 0;
		int tunnelDown = 0;
		int tunnelIdle = 0;
		Long txBytes = 0L;
		Long rxBytes =  0L;
		List summary = new ArrayList();
		List disabledVPNList = (List) disabledVPNs.get(deviceName);
		for (String instance : instanceSet) {
			Properties props = vpnDetails.get(instance);
			if (props == null) {
				continue;
			}
			// A tunnel is up only when its polled value, as a string, equals the up value for the
			// status poll. For example, with an up value of "1", the values 1, 2 and missing give
			// up, down and the fallback status 7.
			if (statusMap != null && tunnelUpState != null && statusMap.get(instance) != null) {
				Long status = (Long)statusMap.get(instance);
				if (tunnelUpState.equals(String.valueOf(status))) {
					props.setProperty("status", "5");
					props.setProperty("statusStr", VPNConstants.TUNNEL_UP);
					tunnelUP++;
				}
				else {
					props.setProperty("status", "1");
					props.setProperty("statusStr", VPNConstants.TUNNEL_DOWN);
					tunnelDown++;
				}
			}
			else {
				props.setProperty("status", "7");
				props.setProperty("statusStr", NmsUtil.GetString(SeverityInfo.getInstance().getName(7)));
				// A tunnel with no polled status becomes idle only if it is also in the device's
				// disabled list; otherwise it keeps the severity name for 7.
				if((statusMap == null || (statusMap != null && statusMap.get(instance) == null)) &&
						disabledVPNList != null && disabledVPNList.contains(instance)) {
					props.setProperty("statusStr", VPNConstants.TUNNEL_IDLE);
					tunnelIdle++;
				}
			}
			if (txMap != null && txMap.get(instance) != null) {
				Long tx = (Long)txMap.get(instance);
				txBytes = txBytes + tx;
				// The raw byte count goes into the device total, and the formatted value with a
				// "B" suffix goes into the row.
				props.setProperty("txBytes", OpManagerUtil.getInstance().getFormattedIfSpeed(tx) + "B");
			} else {
				props.setProperty("txBytes", "NA");
			}
			if (rxMap != null && rxMap.get(instance) != null) {
				Long rx = (Long)rxMap.get(instance);
				rxBytes = rxBytes + rx;
				props.setProperty("rxBytes", OpManagerUtil.getInstance().getFormattedIfSpeed(rx) + "B");
			} else {
				props.setProperty("rxBytes", "NA");
			}
			if (upTime != null && upTime.get(instance) != null) {
				// The uptime poll's name is passed along because getUpTime picks the time unit
				// from it.
				props.setProperty("upTime", getUpTime(uptimePollName,(Long)upTime.get(instance)));
			} else {
				props.setProperty("upTime", "NA");
			}
			vpnList.add(props);
		}
		Properties summaryProps = new Properties();
		// The host total counts every instance in the set, including any skipped above for lack of
		// properties.
		summaryProps.setProperty("totalHost", instanceSet.size() + "");
		if (txMap != null){
			summaryProps.setProperty("totalOutBandwidth", OpManagerUtil.getInstance().getFormattedIfSpeed(txBytes) + "B");
		} else {
			summaryProps.setProperty("totalOutBandwidth", "NA");
		}
		if (rxMap != null){
			summaryProps.setProperty("totalINBandwidth", OpManagerUtil.getInstance().getFormattedIfSpeed(rxBytes) + "B");
		} else {
			summaryProps.setProperty("totalINBandwidth", "NA");
		}
		// Without any status map the up and down counts are shown as "NA", and the idle count
		// appears only when at least one disabled tunnel was found.
		if (statusMap != null) {
			summaryProps.setProperty("tunnelUP", tunnelUP + "");
			summaryProps.setProperty("tunnelDown", tunnelDown + "");
			summaryProps.setProperty("tunnelIdle", tunnelIdle + "");
		} else {
			summaryProps.setProperty("tunnelUP", "NA");
			summaryProps.setProperty("tunnelDown", "NA");
			if(tunnelIdle != 0)
			{
				summaryProps.setProperty("tunnelIdle", tunnelIdle + "");
			}
		}
		summary.add(summaryProps);
		if(summaryDetails == null)
		{
			summaryDetails = new HashMap();
		}
		summaryDetails.put("vpnSummary", summary);
		summaryDetails.put("vpnDetails", vpnList);
	}

	/**
	 * Gives the summary-only view for a device: it runs the same join as getVPNDetails but
	 * collects only instance names and the status, transmit and receive maps, with no uptime or
	 * per-tunnel properties.
	 */
	public List getVPNMonitoringSummary(String deviceName)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		List summaryList = new ArrayList();
		try{
			String query = "SELECT pd.NAME, pd.ID, vpn.INSTANCE FROM VPNTUNNELDETAILS vpn INNER JOIN PolledData pd on pd.AGENT=vpn.DEVICENAME INNER JOIN GRAPHTOPOLLMAP gpm ON pd.ID=gpm.POLLID INNER JOIN VENDORSUBCATEGORYDETAILS sub on gpm.GRAPHID=sub.GRAPHID WHERE sub.SUBCATEGORYNAME=? AND pd.AGENT=?";
			NmsUtil.relapi.getConnectionPool();
			ps = com.adventnet.management.transaction.ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			ps.setString(1, "VPN Monitors");
			ps.setString(2, deviceName);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			Set<String> instanceSet = new HashSet<String>();
			Map cacheMap = new HashMap();
			while(rs.next())
			{
				long pollID = rs.getLong("ID");
				String pollName = rs.getString("NAME");
				instanceSet.add(rs.getString("INSTANCE"));
				if (VPNConstants.TUNNEL_STATUS_GRAPHNAMES.contains(pollName) && !cacheMap.containsKey("statusMap"))
				{
					cacheMap.put("statusMap",OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
					cacheMap.put("tunnelUpState",VPNConstants.TUNNEL_STATUS_UP_VALUE.get(pollName));
				}
				else if (VPNConstants.TUNNEL_TXBYTES_GRAPHNAMES.contains(pollName) && !cacheMap.containsKey("txMap"))
				{
					cacheMap.put("txMap", OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
				}
				else if (VPNConstants.TUNNEL_RXBYTES_GRAPHNAMES.contains(pollName) && !cacheMap.containsKey("rxMap"))
				{
					cacheMap.put("rxMap", OpManagerDataDecoder.getLastPolledValueForVPN(pollID));
				}
			}
			// Any failure before or during this call leaves summaryList as the empty list created
			// above.
			summaryList = getVPNSummary(instanceSet, cacheMap, deviceName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return summaryList;
	}

	/**
	 * Passes a null device name, so no tunnel can be counted as idle.
	 */
	public List getVPNSummary(Set<String> instanceSet, Map cacheValues) throws Exception {
		return getVPNSummary(instanceSet, cacheValues, null);
	}

	/**
	 * Returns a one-element list holding a Properties object with host, bandwidth and tunnel-state
	 * totals; the same counting rules as getVPNCompleteDetails apply, but no per-tunnel rows are
	 * built.
	 */
	public List getVPNSummary(Set<String> instanceSet, Map cacheValues, String deviceName)
			throws Exception
	{
		List summary = new ArrayList();
		Hashtable statusMap = (Hashtable)cacheValues.remove("statusMap");
		Hashtable txMap = (Hashtable)cacheValues.remove("txMap");
		Hashtable rxMap = (Hashtable)cacheValues.remove("rxMap");
		Hashtable upTime = (Hashtable)cacheValues.remove("upTime");
		String tunnelUpState = (String)cacheValues.remove("tunnelUpState");
		Properties props = new Properties();
		props.setProperty("totalHost", instanceSet.size() + "");
		int tunnelUP = 0;
		int tunnelDown = 0;
		int tunnelIdle = 0;
		Long txBytes = 0L;
		Long rxBytes = 0L;
		List disabledVPNList = (List)disabledVPNs.get(deviceName);
		for (String instance : instanceSet)
		{
			if (txMap != null && txMap.get(instance) != null)
			{
				txBytes = txBytes + (Long)txMap.get(instance);
			}
			if (rxMap != null && rxMap.get(instance) != null)
			{
				rxBytes = rxBytes + (Long)rxMap.get(instance);
			}
			if(statusMap != null && statusMap.get(instance)!= null)
			{
				Long status = (Long)statusMap.get(instance);
				if (tunnelUpState.equals(String.valueOf(status)))
				{
					tunnelUP++;
				}
				else
				{
					tunnelDown++;
				}
			}
			else if((statusMap != null && tunnelUpState != null && statusMap.get(instance) != null) ||
					(statusMap != null && (statusMap == null || statusMap.get(instance) != null)) ||
					disabledVPNList == null || !disabledVPNList.contains(instance))
			{
				continue;
			}
			else
			{
				tunnelIdle++;
			}
		}
		if (txMap != null)
		{
			props.setProperty("totalOutBandwidth", OpManagerUtil.getInstance().getFormattedIfSpeed(txBytes) + "B");
		}
		else
		{
			props.setProperty("totalOutBandwidth", "NA");
		}
		if (rxMap != null)
		{
			props.setProperty("totalINBandwidth", OpManagerUtil.getInstance().getFormattedIfSpeed(rxBytes) + "B");
		}
		else
		{
			props.setProperty("totalINBandwidth", "NA");
		}
		if (statusMap != null)
		{
			props.setProperty("tunnelUP", tunnelUP + "");
			props.setProperty("tunnelDown", tunnelDown + "");
			props.setProperty("tunnelIdle", tunnelIdle+ "");
		}
		else
		{
			props.setProperty("tunnelUP", "NA");
			props.setProperty("tunnelDown", "NA");
			if(tunnelIdle != 0)
			{
				props.setProperty("tunnelIdle", tunnelIdle+ "");
			}
		}
		summary.add(props);
		return summary;
	}
	
	public String convertToIpv4Address(String ciscoAddress)
	{
		String networkAddress = "";
		try{
			// The split uses single whitespace characters, so runs of spaces create empty tokens
			// and the input does not form four octets.
			String[] address = ciscoAddress.split("\\s");
			if(address.length!=4)
			{
				// Input that does not split into exactly four tokens is returned unchanged.
				return ciscoAddress;
			}
			for(int i=0; i<address.length; i++)
			{
				if(i == address.length-1)
				{
					networkAddress = networkAddress.concat(Integer.valueOf(address[i],16).toString());
				}
				else
				{
					networkAddress = networkAddress.concat(Integer.valueOf(address[i],16).toString()+".");
				}
			}
		}
		catch (Exception e) {
			// If an octet fails to parse, the octets built so far are returned; for example "C0 A8
			// ZZ 01" gives "192.168.".
			OpManagerLogger.printErr(1, "Exception while converting Cisco cache address - " + ciscoAddress, e);
		}
		return networkAddress;
	}

	/**
	 * Returns the formatted moment the tunnel came up, found by subtracting the uptime from the
	 * current time, or "NA" for a zero uptime.
	 */
	public String getUpTime(String pollName, long time)
	{
		if (time == 0)
		{
			return "NA";
		}
		// Fortinet reports uptime in seconds, the others in hundredths of a second
		if(!"FortinetVPNTunnel-UpTime".equals(pollName))
		{
			// Hundredths times 10 gives milliseconds; for example 360000 hundredths is 3,600,000
			// ms, a start time one hour ago.
			time = System.currentTimeMillis()-(time*10);
		}
		else
		{
			time = System.currentTimeMillis()-(time*1000);
		}
		// The system settings time format, when those settings are loaded, overrides this default
		// pattern.
		String format = "d MMM yyyy hh:mm:ss a z";
		if(OpManagerServerUtil.systemSettingsProps != null)
		{
			format = (String)OpManagerServerUtil.systemSettingsProps.get("COMMON_TIMEFORMAT");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(time);
		return sdf.format(date);
	}

	/**
	 * Sets POLLENABLED for the named tunnels of one device, resets their stored status to the
	 * Unknown severity, refreshes both VPN caches, and returns a localized success or failure
	 * message.
	 */
	public String updateVPNStatusPolling(String deviceName, String[] hostName, boolean statusPoll)
	{
		String message = NmsUtil.GetString("webclient.vpn.statuspoll.update.success");
		try{
			UpdateQuery updateQry = new UpdateQueryImpl("VPNTUNNELDETAILS");
			Criteria deviceCriteria = new Criteria(new Column("VPNTUNNELDETAILS", "DEVICENAME"), deviceName, 0);
			Criteria hostCriteria = new Criteria(new Column("VPNTUNNELDETAILS", "TUNNELHOSTNAME"), hostName, 8);
			Criteria criteria = deviceCriteria.and(hostCriteria);
			updateQry.setCriteria(criteria);
			updateQry.setUpdateColumn("POLLENABLED", statusPoll);
			updateQry.setUpdateColumn("TUNNELSTATUS", SeverityInfo.getInstance().getValue("Unknown"));
			DataAccess.update(updateQry);
			OpManagerLogger.printLog(1,"VPN monitoring has been disabled for the instance "+ Arrays.toString(hostName) +" for the device "+deviceName);
			// The caches are reloaded only after the database update, so the disabled list reads
			// the new flags; if the update throws, neither cache is refreshed and the failure
			// message is returned.
			disabledVPNs = getDisabledVPNsList();
			List<Long> deviceNameVSPollIDs = getVPNPollIDs(deviceName);
			OpManagerDataDecoder.refreshVPNPollMap(deviceName, deviceNameVSPollIDs);
			OpManagerLogger.printLog(1, "VPN monitoring disabled instance related cache has been updated for the device" + deviceName);
			// The same update query is forwarded only after the local update succeeds.
			updateDataQuery(updateQry);
		}
		catch (Exception e) {
			message = NmsUtil.GetString("webclient.vpn.statuspoll.update.failure");
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Groups every tunnel row with polling disabled by device name. Rows (R1,t1), (R1,t2) and
	 * (R2,t3) give {R1:[t1,t2], R2:[t3]}; a row that fails to read is printed and skipped.
	 */
	private static Map getDisabledVPNsList()
	{
		Map deviceVSDisableVPNs = new HashMap();
		try{
			SelectQueryImpl getVPNsql = new SelectQueryImpl(new Table("VPNTUNNELDETAILS"));
			getVPNsql.addSelectColumn(new Column("VPNTUNNELDETAILS", "*"));
			Criteria criteria = new Criteria(new Column("VPNTUNNELDETAILS", "POLLENABLED") , false , 0);
			getVPNsql.setCriteria(criteria);
			DataObject getVPNsqlDO = DataAccess.get(getVPNsql);
			if (getVPNsqlDO != null)
			{
				Iterator itr = getVPNsqlDO.getRows("VPNTUNNELDETAILS");
				while(itr.hasNext())
				{
					try{
						Row r = (Row)itr.next();
						String deviceName = String.valueOf(r.get("DEVICENAME"));
						String instance = String.valueOf(r.get("INSTANCE"));
						List instanceList = (List)deviceVSDisableVPNs.get(deviceName);
						// Lists stored in the map always hold at least one element, so this branch
						// always appends to an existing device's list.
						if(instanceList != null && !instanceList.isEmpty())
						{
							instanceList.add(instance);
						}
						else
						{
							instanceList = new ArrayList();
							instanceList.add(instance);
						}
						deviceVSDisableVPNs.put(deviceName, instanceList);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return deviceVSDisableVPNs;
	}

	/**
	 * Returns every stored instance name for the device, whatever its polling flag; a null column
	 * value turns into the string "null".
	 */
	public static List getAllVPNInstanceList(String deviceName)
	{
		List instanceList = new ArrayList();
		try{
			SelectQueryImpl getVPNsql = new SelectQueryImpl(new Table("VPNTUNNELDETAILS"));
			getVPNsql.addSelectColumn(new Column("VPNTUNNELDETAILS", "*"));
			Criteria criteria = new Criteria(new Column("VPNTUNNELDETAILS", "DEVICENAME"), deviceName, 0);
			getVPNsql.setCriteria(criteria);
			DataObject getVPNsqlDO = DataAccess.get(getVPNsql);
			if (getVPNsqlDO != null)
			{
				Iterator itr = getVPNsqlDO.getRows("VPNTUNNELDETAILS");
				while(itr.hasNext())
				{
					try{
						Row r = (Row)itr.next();
						String instance = String.valueOf(r.get("INSTANCE"));
						instanceList.add(instance);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return instanceList;
	}

	private static List getVPNPollIDs(String deviceName)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<Long> pollIDList = new ArrayList<Long>();
		try{
			// Because polls and tunnels are matched only by device, each poll ID appears once per
			// tunnel row, so the returned list can hold repeats.
			String query = "SELECT pd.NAME, pd.ID, vpn.INSTANCE FROM VPNTUNNELDETAILS vpn INNER JOIN PolledData pd on pd.AGENT=vpn.DEVICENAME INNER JOIN GRAPHTOPOLLMAP gpm ON pd.ID=gpm.POLLID INNER JOIN VENDORSUBCATEGORYDETAILS sub on gpm.GRAPHID=sub.GRAPHID WHERE sub.SUBCATEGORYNAME=? AND pd.AGENT=?";
			NmsUtil.relapi.getConnectionPool();
			ps = com.adventnet.management.transaction.ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			ps.setString(1, "VPN Monitors");
			ps.setString(2, deviceName);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			while(rs.next())
			{
				long pollID = rs.getLong("ID");
				pollIDList.add(pollID);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return pollIDList;
	}
	
	/**
	 * Returns the ID and display name of each device that has at least one tunnel row, in result
	 * order, limited to the user's business view when a user name is given.
	 */
	public Map<Long, String> getAllVPNMonitoredDevices(String userName){
		Map<Long, String> fwVPNDevices = new LinkedHashMap<Long, String>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			ArrayList psStmtValues = new ArrayList();
			ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
			String bvQuery="";
			if(userName!=null && !"".equals(userName))
			{
				// For a non-empty user name the filter fragment is appended to the SQL, and its
				// bind values and types are added to the two lists passed alongside it.
				bvQuery = OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("ManagedObject.NAME", userName, psStmtValues, psStmtValTypes);
			}
			StringBuilder query= new StringBuilder();
			query.append("Select ManagedObject.MOID,ManagedObject.DISPLAYNAME from ManagedObject "
					+ "INNER JOIN VPNTUNNELDETAILS ON ManagedObject.NAME=VPNTUNNELDETAILS.DEVICENAME "+bvQuery+" "
					+ "GROUP BY ManagedObject.MOID,ManagedObject.DISPLAYNAME");
			rs = TopoDBUtil.getInstance().getResultSet(ps, query.toString(), psStmtValues, psStmtValTypes);
			while (rs.next()) {
				fwVPNDevices.put(rs.getLong(1), rs.getString(2));
			}
		} catch (Exception e) {	
			e.printStackTrace();		
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return fwVPNDevices;
	}
	/**
	 * Checks that every comma-separated host name belongs to a tunnel of the given device, by
	 * comparing a COUNT over an IN list with the number of names.
	 */
	public boolean isAuthorisedVPNhostName(String hostName,String deviceName){

		if(hostName != null && !hostName.isEmpty() && deviceName != null && !deviceName.isEmpty())
		{
			String[] hostNameArr = hostName.split(",");
			List<String> hostNameList = Arrays.asList(hostNameArr);
			ResultSet rs = null;
			PreparedStatement ps = null;
			boolean isAuthorised = false;
			try{
				// One placeholder is added per host name, so "a,b" gives "IN ( ?,?)", bound after
				// the device name.
				String query = "SELECT COUNT(TUNNELHOSTNAME) as ValidHostNameCount  FROM VPNTUNNELDETAILS WHERE DEVICENAME = ? AND TUNNELHOSTNAME IN ( ";
				int i=0;
				for (String host : hostNameList) {
					if(i == 0)
					{
						query = query + "?";
						i++;
					}
					else
					{
						query = query + ",?";
					}
				}
				query = query + ")";
				ps = ConnectionPool.getInstance().getPreparedStatement(query);
				int j=0;
				ps.setString(++j,deviceName);
				for (String host : hostNameList)
				{
					ps.setString(++j,host);
				}
				rs = ps.executeQuery();
				int hostNameCount=0;
				while(rs.next()){
					hostNameCount = rs.getInt("ValidHostNameCount");
				}
				// The names are accepted only when the count matches exactly. Repeated names, as
				// in "a,a" with one matching row, give a count of 1 against a size of 2 and are
				// rejected.
				if(hostNameList.size()==hostNameCount)
				{
					isAuthorised = true;
				}
			}catch (Exception ex) {
				ex.printStackTrace();
				return isAuthorised;
			}finally {
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
			}
			return isAuthorised;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Hands the old and current values to a VPNStatusSave task on the single worker thread and
	 * returns at once; failures to submit are only printed.
	 */
	public void updateVPNStatus(String deviceName, Hashtable oldVPNdataMap, Hashtable currentVPNMap, String pdName)
	{
		try {
			VPNStatusSave saveData = new VPNStatusSave(deviceName, oldVPNdataMap,  currentVPNMap, pdName);
			vpnStatusSaveThread.execute(saveData);
		}
		 catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the keys whose current value is non-null and differs from the old one. For example,
	 * old {a:1,b:2} and new {a:1,b:3,c:1} give {b:3,c:1}; keys that appear only in the old map are
	 * left out.
	 */
	public Map getDifferentValues(String deviceName, Hashtable oldVPNdataMap, Hashtable currentVPNMap)
	{
		Set<String> allKeys = new HashSet<String>();
		allKeys.addAll(oldVPNdataMap.keySet()); 
		allKeys.addAll(currentVPNMap.keySet()); 
		Map prop = new HashMap();
		List instanceList = (List)disabledVPNs.get(String.valueOf(deviceName));
		for(String key : allKeys)
		{
			Long oldValue = (Long)oldVPNdataMap.get(key);
			Long newValue = (Long)currentVPNMap.get(key);
			if (newValue!=null && !newValue.equals(oldValue))
			{
				prop.put(key,newValue);
			}
		}
		return prop;
	}

	/**
	 * Loads all tunnel rows for the device once, sets TUNNELSTATUS on the row of each changed
	 * instance, and writes every change in one update.
	 */
	public void updateVPNTunnelStatus(String deviceName, Map updateMap, String pollName)
	{
		try{
			SelectQuery sq = new SelectQueryImpl(new Table("VPNTUNNELDETAILS"));
			sq.addSelectColumn(new Column("VPNTUNNELDETAILS", "*"));
			Criteria selCrit = new Criteria(new Column("VPNTUNNELDETAILS", "DEVICENAME"), deviceName, 0);
			sq.setCriteria(selCrit);
			DataObject dobj = DataAccess.get(sq);
			Set entrySet = updateMap.entrySet();//returns the key-value entries
			Iterator it = entrySet.iterator();//getting an iterator
			while(it.hasNext())
			{
				Map.Entry entry = (Map.Entry)it.next();
				String key =  (String)entry.getKey();
				// Values must be Long; any other type throws before anything is written, and the
				// catch prints the error.
				int value = ((Long)entry.getValue()).intValue();
				// A value already equal to the Unknown severity is stored as it is; every other
				// value is turned into a severity by the status poll's up value.
				if (value != SeverityInfo.getInstance().getValue("Unknown"))
				{
					value = getVPNPolledDataValue(pollName, value);
				}
				Criteria instanceCriteria = new Criteria(new Column("VPNTUNNELDETAILS", "INSTANCE"), key, 0);
				Iterator itr = dobj.getRows("VPNTUNNELDETAILS", instanceCriteria);
				// Instances with no tunnel row are skipped without creating a row.
				if(!itr.hasNext())
				{
					continue;
				}
				Row updRow = (Row)itr.next();
				updRow.set("TUNNELSTATUS", value);
				dobj.updateRow(updRow);
			}
			updateDataObject(dobj);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes a clone to the database and, when the server role is 2, sends the original object
	 * through ITOMEEDataTransfer; failures in either step are only printed.
	 */
	private void updateDataObject(DataObject dObj) {
		try {
			DataAccess.update((DataObject) dObj.clone());
			if (NmsUtil.getServerRole() == 2) {
				ITOMEEDataTransfer.getInstance().sendData(dObj,368,1,1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only forwards the update query, and only when the server role is 2; it does not change the
	 * local database.
	 */
	private void  updateDataQuery(UpdateQuery pollStatusUpdate){
		try {
			if(NmsUtil.getServerRole() == 2){
				ITOMEEDataTransfer.getInstance().sendUpdateQuery(pollStatusUpdate,368,1);
			}	
		} catch (Exception e) {		
		    e.printStackTrace();
		}		
}

	/**
	 * Turns a raw tunnel status into a severity: Clear when it matches the poll's up value,
	 * Critical when it does not, and Unknown when the poll name is not a status poll. For example,
	 * with an up value of "1", the value 1 gives Clear and 2 gives Critical.
	 */
	public int getVPNPolledDataValue(String pollName, int value)
	{
		int statusValue = SeverityInfo.getInstance().getValue("Unknown");
		try{
			if (VPNConstants.TUNNEL_STATUS_GRAPHNAMES.contains(pollName))
			{
				if (VPNConstants.TUNNEL_STATUS_UP_VALUE.get(pollName).equals(String.valueOf(value)))
				{
					statusValue = SeverityInfo.getInstance().getValue("Clear");
				}
				else
				{
					statusValue =SeverityInfo.getInstance().getValue("Critical");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return statusValue;
	}


	/**
	 * Returns all tunnel rows for the device, or null if the query throws.
	 */
	public DataObject getVPNDetailsDO(String deviceName)
	{
		DataObject dobj = null;
		try{
			SelectQuery sq = new SelectQueryImpl(new Table("VPNTUNNELDETAILS"));
			sq.addSelectColumn(new Column("VPNTUNNELDETAILS", "*"));
			Criteria selCrit = new Criteria(new Column("VPNTUNNELDETAILS", "DEVICENAME"), deviceName, 0);
			sq.setCriteria(selCrit);
			dobj = DataAccess.get(sq);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dobj;
	}

	/**
	 * Builds one VPNTUNNELDETAILS row per entry of the result map from its property values,
	 * ignoring the map key, and adds all the rows in one call.
	 */
	public boolean addPaloAltoVPNs(Map<String, Map<String, Object>> result)
	{
		try{
			DataObject dObj = new WritableDataObject();
			for(Map.Entry<String, Map<String, Object>> entry: result.entrySet())
			{
				String key = entry.getKey();
				Map<String, Object> responseProps = entry.getValue();
				Row row = new Row("VPNTUNNELDETAILS");
				row.set("DEVICEMOID", responseProps.get("deviceMoid"));
				row.set("DEVICENAME", responseProps.get("deviceMoName"));
				// The tunnel name fills both INSTANCE and TUNNELNAME.
				row.set("INSTANCE", responseProps.get("TunnelName"));
				row.set("TUNNELHOSTNAME", responseProps.get("TunnelHostName"));
				row.set("ENCRYPTIONPROTOCOL", getProtocolValue((String)responseProps.get("EncryptionProtocol"), VPNConstants.ENCRYPT_PROTOCOL));
				row.set("HASHINGPROTOCOL", getProtocolValue((String)responseProps.get("HashingProtocol"), VPNConstants.HASH_PROTOCOL));
				row.set("TUNNELNAME", responseProps.get("TunnelName"));
				row.set("TUNNELSTATUS", responseProps.get("TunnelStatus"));
				dObj.addRow(row);
			}
			addDataObject(dObj);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			// A failed database add comes back from addDataObject as a RuntimeException and ends
			// up here as false; a failed forward is only printed, so the method still returns
			// true.
			return false;
		}
	}

	/**
	 * Loads the graph, REST API mapping, template, protocol and graph type rows for a fixed list
	 * of graph names in one joined query; unlike most methods here, it passes DataAccessException
	 * to the caller.
	 */
	public DataObject  getPalaAltoGraphsDO() throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table("RESTAPIGRAPHMAP"));
		sq.addSelectColumn(new Column("GRAPHDETAILS", "*"));
		sq.addSelectColumn(new Column("RESTAPIGRAPHMAP", "*"));
		sq.addSelectColumn(new Column("RESTAPIGRAPHDETAILS", "*"));
		sq.addSelectColumn(new Column("RESTAPIGRAPHPARAMS", "*"));
		sq.addSelectColumn(new Column("POLLDATATEMPLATE", "*"));
		sq.addSelectColumn(new Column("PROTOCOLDETAILS", "*"));
		sq.addSelectColumn(new Column("GRAPHTYPE", "*"));
		sq.addJoin(new Join("RESTAPIGRAPHMAP", "GRAPHDETAILS",
				new String[]{"GRAPHID"}, new String[]{"GRAPHID"}, 2));
		sq.addJoin(new Join("GRAPHDETAILS", "POLLDATATEMPLATE",
				new String[]{"GRAPHID"}, new String[]{"GRAPHID"}, 2));
		sq.addJoin(new Join("GRAPHDETAILS", "PROTOCOLDETAILS",
				new String[]{"PROTOCOLID"}, new String[]{"PROTOCOLID"}, 2));
		sq.addJoin(new Join("GRAPHDETAILS", "GRAPHTYPE",
				new String[]{"GRAPHTYPEID"}, new String[]{"GRAPHTYPEID"}, 2));
		sq.addJoin(new Join("RESTAPIGRAPHMAP", "RESTAPIGRAPHDETAILS",
				new String[]{"APIGRAPHID"}, new String[]{"APIGRAPHID"}, 2));
		sq.addJoin(new Join("RESTAPIGRAPHDETAILS", "RESTAPIGRAPHPARAMS",
				new String[]{"APIGRAPHID"}, new String[]{"APIGRAPHID"}, 1));
		sq.setCriteria(new Criteria(new Column("GRAPHDETAILS", "GRAPHNAME"),VPNConstants.PALOALTO_GRAPHNAMES, 8));
		return DataAccess.get(sq);
	}

	/**
	 * Returns the IDs of the device's multiple-instance REST API polls whose policy name appears
	 * in the fixed graph-name list; on failure, the IDs collected so far are returned.
	 */
	public List<Long> getPollIDList(ManagedObject mobj)
	{
		List<Long> pollIDList  = new ArrayList<Long>();
		try{
			ArrayList<String> monitorsArr = new ArrayList<String>(Arrays.asList(VPNConstants.PALOALTO_GRAPHNAMES));
			Vector<PolledData> mulPDs = new Vector<PolledData>();
			Vector pollIDVector = new Vector();
			Properties matchProp = new Properties();
			matchProp.put("agent", mobj.getName());
			matchProp.put("isMultiplePolledData", "true");
			matchProp.put("protocol", "RESTAPI");
			PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
			mulPDs = pollAPI.getObjects("PolledData", matchProp);
			for(PolledData pd :mulPDs)
			{
				String policyName = pd.getPolicyName();
				if(monitorsArr.contains(policyName))
				{
					pollIDList.add(pd.getId());
				}
			}
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
		return pollIDList;
	}

	/**
	 * Adds one INSTANCEDATA row per poll ID to the caller's DataObject, using the instance for
	 * both instance columns and the tunnel host name as the value. Nothing is saved here, so the
	 * caller must persist the object.
	 */
	public void addInstanceData(DataObject dobj, List<Long> pollIDList, String instance, String tunnelHostName)
	{
		try {
			for(Long pollID : pollIDList)
			{
				Row row =new Row("INSTANCEDATA");
				row.set("POLLID",pollID);
				row.set("INSTANCE",instance);
				row.set("FULL_INSTANCE",instance);
				row.set("VALUE",tunnelHostName);
				dobj.addRow(row);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a protocol code through the given map; a null, blank or unknown code falls back to the
	 * entry stored under "1", so "abc" missing from the map returns map.get("1").
	 */
	private String getProtocolValue(String response, Map<String, String> responseMap)
	{
		if (response!=null && !("".equals(response.trim())) && responseMap.containsKey(response))
		{
			return responseMap.get(response);
		}
		return responseMap.get("1");
	}

	/**
	 * Adds a clone locally and rethrows a failed add as a RuntimeException, so callers can tell
	 * the rows were not stored. Only after that, and only for server role 2, is the original
	 * object sent on, and a failure there is just printed.
	 */
	private void addDataObject(DataObject dObj) {
		try {
			DataAccess.add((DataObject) dObj.clone());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		try {
			if (NmsUtil.getServerRole() == 2) {
				ITOMEEDataTransfer.getInstance().sendData(dObj,368,0,2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
