package com.calvodex.opmanager.server.layer2;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Site24x7Layer2Util {
	
	private static volatile Site24x7Layer2Util s247Layer2Util = null;

	public static Site24x7Layer2Util getInstance(){
		if(s247Layer2Util == null){
			synchronized (Site24x7Layer2Util.class){
				// The second null check inside the lock stops two threads that both passed the
				// outer check from creating two instances. The field is volatile, so the published
				// instance is fully visible to other threads.
				s247Layer2Util = s247Layer2Util == null ? new Site24x7Layer2Util() :  s247Layer2Util ;
			}
		}
		return s247Layer2Util;
	}

	private Site24x7Layer2Util() {
	}

	// Entity name values meaning "no real name", kept out of the name index so a
	// coincidental generic name is never treated as a resolvable identity.
	private static final Set<String> GENERIC_NAMES = new HashSet<String>(Arrays.asList(
			"", "unknown", "null", "notset", "sysnamenotset", "notavailable", "na", "none", "localhost", "noname"));

	public boolean isIdentityResolutionEnabled(){
		return "true".equalsIgnoreCase(Layer2DiscoveryHandler.getLayer2Property("RESOLVE_LLDP_BY_IDENTITY"));
	}

	public String normalizeMac(String mac){
		if(mac == null){
			return null;
		}
		// Everything except hex digits is removed, so "00:1A-2b.3C4d5E" becomes "001a2b3c4d5e".
		// Callers accept only a 12-character result, meaning a 6-byte MAC.
		return mac.toLowerCase().replaceAll("[^0-9a-f]", "");
	}

	public String normalizeName(String name){
		if(name == null){
			return null;
		}
		return name.trim().toLowerCase();
	}

	// Returns the part of a normalized name before its first dot. The name is returned as is
	// when it matches the IP address pattern, has no dot after the first character, or when
	// the part before the dot is purely numeric.
	public String toShortName(String normName){
		if(normName == null){
			return null;
		}
		if(normName.matches(Layer2Cache.getInstance().ipAddressPattern)){
			return normName;
		}
		int dot = normName.indexOf('.');
		// A name with no dot, or one starting with a dot (dot at index 0), is returned unchanged,
		// which avoids an empty short name.
		if(dot <= 0){
			return normName;
		}
		String shortName = normName.substring(0, dot);
		// A purely numeric first label, as in "123.example", is kept whole, because a bare number
		// is not a usable host name.
		if(shortName.matches("\\d+")){
			return normName;
		}
		return shortName;
	}

	// True when the given normalized name carries no real entity name (empty or a
	// well known generic value) so it must not enter the name index.
	private boolean isGenericName(String normName){
		if(normName == null){
			return true;
		}
		// Whitespace is stripped only for the generic check, so "not set" and "n/a"-style spacing
		// variants still match "notset". The indexed key itself keeps its spaces.
		String key = normName.replaceAll("\\s", "");
		return key.isEmpty() || GENERIC_NAMES.contains(key);
	}

	/**
	 * Builds the MapId scoped name index mapping normalized device name to device IP, using the
	 * SnmpNode SysName or else the ManagedObject DisplayName. Each name is indexed under both its
	 * full name and, when different, its short name. Names seen for more than one IP are dropped.
	 */
	public void buildNameIndex(long mapId){
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> nameIndex = new HashMap<String, String>();
		Set<String> ambiguous = new HashSet<String>();
		Set<String> dbNamedIps = new HashSet<String>();
		try{
			String query = "SELECT MO.DISPLAYNAME,T.IPADDRESS,SN.SYSNAME FROM ManagedObject AS MO INNER JOIN TopoObject AS T ON MO.NAME=T.NAME INNER JOIN Node AS N ON T.NAME=N.NAME LEFT JOIN SnmpNode AS SN ON SN.NAME=MO.NAME WHERE T.IPADDRESS IS NOT NULL AND T.IPADDRESS!=''";
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			while(rs.next()){
				String ip = rs.getString("IPADDRESS");
				if(ip == null || ip.trim().isEmpty()){
					continue;
				}
				// SysName takes priority. A row contributes its DisplayName only when the SysName
				// is null or generic, so each IP is keyed by at most one source name plus its
				// short form.
				boolean gotSysName = addNameKey(nameIndex, ambiguous, rs.getString("SYSNAME"), ip);
				boolean gotDisplayName = false;
				if(!gotSysName){
					// Fall back to the DisplayName only when the SnmpNode SysName is absent or
					// carries no real entity name.
					gotDisplayName = addNameKey(nameIndex, ambiguous, rs.getString("DISPLAYNAME"), ip);
				}
				// Only rows with a non generic name count as database named; the others remain
				// candidates for the live SysName fetch.
				if(gotSysName || gotDisplayName){
					dbNamedIps.add(ip);
				}
			}
		}catch(Exception e){
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: buildNameIndex: Error building name index for mapId :::: " + mapId, e );
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		// The indexes are published even when the query failed. In that case the maps may be empty
		// or partial, and lookups simply return null.
		Layer2Cache.getInstance().setNameIndex(mapId, Collections.synchronizedMap(nameIndex));
		Layer2Cache.getInstance().setDbNamedIps(mapId, Collections.synchronizedSet(dbNamedIps));
		Layer2Cache.getInstance().setAmbiguousNames(mapId, Collections.synchronizedSet(ambiguous));
		OpManagerLogger.printLog(1, "Site24x7Layer2Util: buildNameIndex: mapId " + mapId + " name index size :::: " + nameIndex.size() + " (ambiguous dropped :::: " + ambiguous.size() + "), dbNamedIps :::: " + dbNamedIps.size());
	}

	// Indexes one non generic name under both its full and short normalized forms when the
	// short form differs and is itself a usable name. Returns true when the name is non generic.
	// Ambiguity is tracked eagerly through registerNameKey.
	private boolean addNameKey(Map<String, String> nameIndex, Set<String> ambiguous, String rawName, String ip){
		if(rawName == null){
			return false;
		}
		String norm = normalizeName(rawName);
		if(norm == null || isGenericName(norm)){
			return false;
		}
		registerNameKey(nameIndex, ambiguous, norm, ip);
		String shortName = toShortName(norm);
		if(shortName != null && !shortName.equals(norm) && !isGenericName(shortName)){
			registerNameKey(nameIndex, ambiguous, shortName, ip);
		}
		return true;
	}

	// Registers one normalized name key for ip in the name index. A key already held by another
	// IP moves to the ambiguous set and is removed. A key already flagged ambiguous is left as is.
	private void registerNameKey(Map<String, String> nameIndex, Set<String> ambiguous, String key, String ip){
		// Once a key is ambiguous it stays out of the index for the whole build. Without this
		// check, a third IP would re-add a name that two other IPs already share.
		if(ambiguous.contains(key)){
			return;
		}
		String existing = nameIndex.get(key);
		if(existing == null){
			nameIndex.put(key, ip);
			OpManagerLogger.printLog(4, "Site24x7Layer2Util: registerNameKey: indexed name :::: " + key + " -> " + ip);
		}else if(!existing.equals(ip)){
			nameIndex.remove(key);
			ambiguous.add(key);
			OpManagerLogger.printLog(1, "Site24x7Layer2Util: registerNameKey: name ambiguous, removed from index :::: " + key + " ips :::: " + existing + " / " + ip);
		}
	}

	/**
	 * Prepares the per poll identity indexes for the MapId.
	 */
	public void initializeIdentityIndexes(long mapId) {
		OpManagerLogger.printLog(1, "Site24x7Layer2Util: initializeIdentityIndexes: mapId " + mapId + " RESOLVE_LLDP_BY_IDENTITY enabled :::: " + isIdentityResolutionEnabled());
		// When the property is off, no indexes are created. Resolution calls then find no index
		// and return null.
		if(!isIdentityResolutionEnabled()){
			return;
		}
		try {
			// The chassis MAC index and the swept-device map are replaced with fresh empty maps on
			// each poll, so identities from a previous run do not carry over.
			Layer2Cache.getInstance().setChassisMacIndex(mapId, Collections.synchronizedMap(new HashMap<String, String>()));
			Layer2Cache.getInstance().setSweptDevices(mapId, Collections.synchronizedMap(new HashMap<String, Layer2SnmpDevice>()));
			buildNameIndex(mapId);
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: initializeIdentityIndexes: Error for mapId :::: " + mapId, ex);
		}
	}

	/**
	 * Queries the local bridge and LLDP node identity (lldpLocChassisId and dot1dBaseBridgeAddress) for
	 * one device and adds each MAC to the MapId scoped chassis MAC index.
	 */
	public void collectChassisIdentities(Layer2SnmpDevice l2SnmpDevice) {
		try {
			long mapId = l2SnmpDevice.getMapId();
			String deviceIp = l2SnmpDevice.getTargetHost();
			OpManagerLogger.printLog(4, "Site24x7Layer2Util: collectChassisIdentities: querying lldpLocChassisId and dot1dBaseBridgeAddress for device :::: " + deviceIp + " mapId :::: " + mapId);
			addChassisIdentity(mapId, deviceIp, l2SnmpDevice, Layer2Constants.LLDPLOCCHASSISIDOID);
			addChassisIdentity(mapId, deviceIp, l2SnmpDevice, Layer2Constants.DOT1DBASEBRIDGEADDROID);
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: collectChassisIdentities: Error for device :::: " + l2SnmpDevice.getTargetHost(), ex);
		}
	}

	// Walks the given identity OID subtree for one device and adds each 12 digit MAC to the index.
	private void addChassisIdentity(long mapId, String deviceIp, Layer2SnmpDevice l2SnmpDevice, SnmpOID[] rootOid){
		SnmpTarget target = null;
		try{
			target = Layer2Util.getInstance().getSnmpTarget(l2SnmpDevice);
			target.setSnmpOIDList(rootOid);
			SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
			if(varbinds == null || varbinds.length == 0){
				return;
			}
			for(SnmpVarBind[] varbind : varbinds){
				// Only the first column is read, since a single root OID is set per walk.
				SnmpVarBind vb = varbind[0];
				// The walk can return rows past the subtree end, so rows outside rootOid[0] are
				// skipped.
				if(vb == null || vb.getVariable() == null || !SnmpTarget.isInSubTree(rootOid[0], vb.getObjectID())){
					continue;
				}
				if(vb.getVariable() instanceof SnmpString){
					String norm = normalizeMac(((SnmpString)vb.getVariable()).toByteString());
					// Values that do not normalize to exactly 12 hex digits are ignored, for
					// example a chassis id that is a name rather than a MAC.
					if(norm != null && norm.length() == 12){
						Layer2Cache.getInstance().addToChassisMacIndex(mapId, norm, deviceIp);
					}
				}
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: addChassisIdentity: Error for device :::: " + deviceIp, ex);
		}finally{
			if(target != null){
				target.releaseResources();
			}
		}
	}

	/**
	 * Resolves a peer device IP from the LLDP chassis id when it is a MAC. Returns null when it is
	 * not a valid MAC, the MapId has no chassis MAC index or there is no index match.
	 */
	public String resolveByChassisMac(long mapId, String chassisId){
		if(chassisId == null){
			return null;
		}
		String norm = normalizeMac(chassisId);
		if(norm == null || norm.length() != 12){
			return null;
		}
		Map<String, String> idx = Layer2Cache.getInstance().getChassisMacIndex(mapId);
		return idx != null ? idx.get(norm) : null;
	}

	/**
	 * Resolves a peer device IP from an LLDP remote name against the MapId scoped name index.
	 * Tries the full name first and then the short form, so a peer reporting either
	 * FQDN or short hostname resolves. Returns null when no index entry exists for either form.
	 */
	public String resolveByName(long mapId, String name){
		if(name == null){
			return null;
		}
		String norm = normalizeName(name);
		if(norm == null || isGenericName(norm)){
			return null;
		}
		Map<String, String> idx = Layer2Cache.getInstance().getNameIndex(mapId);
		// An absent or empty name index means no match is possible, so the lookup stops early.
		if(idx == null || idx.isEmpty()){
			return null;
		}
		String ip = idx.get(norm);
		if(ip == null){
			String shortName = toShortName(norm);
			// The short form is tried only when it differs from the full name and is not generic.
			// This is the same rule used when keys are indexed, so both sides produce matching
			// keys.
			if(shortName != null && !shortName.equals(norm) && !isGenericName(shortName)){
				ip = idx.get(shortName);
			}
		}
		return ip;
	}

	/**
	 * Registers a live system name fetched for a device under its MapId so a peer advertising that
	 * name resolves even when the name is absent from the database index.
	 * The full and short forms are both registered, the same way the database index keys names.
	 */
	public void registerLiveDeviceName(long mapId, String rawName, String deviceIp){
		try{
			// The method returns early when identity resolution is off or either input is null. In
			// that case the device is not marked named.
			if(!isIdentityResolutionEnabled() || rawName == null || deviceIp == null){
				return;
			}
			String norm = normalizeName(rawName);
			if(norm == null || isGenericName(norm)){
				return;
			}
			Layer2Cache.getInstance().addLiveNameToIndex(mapId, norm, deviceIp);
			String shortName = toShortName(norm);
			if(shortName != null && !shortName.equals(norm) && !isGenericName(shortName)){
				Layer2Cache.getInstance().addLiveNameToIndex(mapId, shortName, deviceIp);
			}
			// Marking the IP as named keeps it from being fetched again by needsLiveSysName.
			Layer2Cache.getInstance().markIpNamed(mapId, deviceIp);
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: registerLiveDeviceName: Error for device :::: " + deviceIp, ex);
		}
	}

	/**
	 * Fetches the live SysName for a device that still needs one and registers it in
	 * the MapId scoped name index.
	 */
	public void collectLiveNameIfUnnamed(Layer2SnmpDevice l2SnmpDevice){
		long mapId = l2SnmpDevice.getMapId();
		String hostIp = l2SnmpDevice.getTargetHost();
		// An SNMP get is issued only for devices that do not already have a usable name.
		if(Layer2Cache.getInstance().needsLiveSysName(mapId, hostIp)){
			registerLiveDeviceName(mapId, fetchLiveSysName(l2SnmpDevice), hostIp);
		}
	}

	// Returns the live system name from the sysName.0 leaf OID, cleaned of unwanted characters.
	public String fetchLiveSysName(Layer2SnmpDevice l2SnmpDevice){
		SnmpTarget target = null;
		try{
			target = Layer2Util.getInstance().getSnmpTarget(l2SnmpDevice);
			target.setSnmpOID(new SnmpOID(".1.3.6.1.2.1.1.5.0"));
			String result = target.snmpGet();
            OpManagerLogger.printLog(1, "Site24x7Layer2Util: fetchLiveSysName: device :::: "+ l2SnmpDevice.getTargetHost()+" sysName.0 result :::: " + result);
			// A null response stays null, and registerLiveDeviceName then ignores it.
			return result != null ? NmsUtil.removeUnwantedChars(result) : null;
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: fetchLiveSysName: Error for device :::: " + l2SnmpDevice.getTargetHost(), ex);
			return null;
		}finally{
			if(target != null){
				target.releaseResources();
			}
		}
	}

	/*Sweeps the MapId's devices in a thread pool to collect their chassis MAC and system name.
       Returns the credential passing devices when the sweep completes within the timeout window,
       otherwise null so the full list is polled.  */
    public List<String> preSweepChassisIdentities(long mapId, List<String> devicesList) throws InterruptedException{
		ExecutorService sweepExecService = null;
	    try{
	        // This method returns null, which means poll the full list, when resolution is off,
	        // the list is empty, or LLDP is not selected. A null devicesList throws before the try
	        // block's catch can help.
	        if(!isIdentityResolutionEnabled() || devicesList.isEmpty() || !Layer2Cache.getInstance().isLLDPSelected(mapId)){
	                return null;
	        }

			// Thread safe collection shared by concurrent sweep tasks
			List<String> validDevices = Collections.synchronizedList(new ArrayList<String>());
	        DataObject credDO=Layer2Cache.getInstance().getCredentialDO(mapId);
	        
	        // Read the properties: RESOLVE_LLDP_SWEEP_TIMEOUT_MINS and RESOLVE_LLDP_SWEEP_THREADS
	        String timeoutParam = Layer2DiscoveryHandler.getLayer2Property("RESOLVE_LLDP_SWEEP_TIMEOUT_MINS");
	        long sweepTimeoutMins;
	        if(timeoutParam != null && !timeoutParam.trim().isEmpty()){
	        	// A non-numeric property value throws NumberFormatException. The general catch
	        	// handles it and the method returns null.
	        	sweepTimeoutMins = Long.parseLong(timeoutParam.trim());
	        }else{
	        	// The default is one minute per 120 addresses, held between 5 and 15 minutes. For
	        	// 600 addresses (600+119)/120 = 6 minutes; for 3000 addresses it is 25, capped to
	        	// 15.
	        	sweepTimeoutMins = Math.max(5, Math.min(15, (devicesList.size() + 119) / 120));
	        }
	        String threadsParam = Layer2DiscoveryHandler.getLayer2Property("RESOLVE_LLDP_SWEEP_THREADS");
	        int sweepThreads;
	        if(threadsParam != null && !threadsParam.trim().isEmpty()){
	        	sweepThreads = Integer.parseInt(threadsParam.trim());
	        }else{
	        	sweepThreads = 50;
	        }
	        // The pool never exceeds the address count and never drops below one. For example, 8
	        // addresses with 50 threads gives a pool of 8; a configured value of 0 still gives 1.
	        int poolSize = Math.max(1, Math.min(sweepThreads, devicesList.size()));
	        
	        sweepExecService = Executors.newFixedThreadPool(poolSize);
	        // The latch counts one per address, and each task counts down in its finally block. A
	        // failed probe or an exception therefore still releases the latch, and await cannot
	        // hang on an erroring device.
	        CountDownLatch sweepLatch = new CountDownLatch(devicesList.size());
	        
	        OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId + " starting identity pre-sweep, address count :::: " + devicesList.size() + ", sweep threads :::: " + poolSize + ", timeout mins :::: " + sweepTimeoutMins);

	        for(String deviceIp:devicesList){
	        	// The loop variable is copied into a local so that each lambda captures its own
	        	// address.
	        	String deviceAddress = deviceIp;
	                sweepExecService.execute(() -> {
	                        try{
	                                Layer2SnmpDevice l2SnmpDevice = Layer2Util.getInstance().getLayer2SnmpDevice(mapId, deviceAddress, credDO,false);
	                                OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId + " device :::: " + deviceAddress + " credential valid :::: " + (l2SnmpDevice != null));
	                                if(l2SnmpDevice != null){
	                                        validDevices.add(deviceAddress);
	                                        // The device is recorded before identity collection,
	                                        // so it is kept even if the chassis or name collection
	                                        // fails.
	                                        Layer2Cache.getInstance().addSweptDevice(mapId, deviceAddress, l2SnmpDevice);
	                                		collectChassisIdentities(l2SnmpDevice);
	                                		collectLiveNameIfUnnamed(l2SnmpDevice);
	                                }
	                        }catch(Exception ex){
	                                OpManagerLogger.printErr(1, "Site24x7Layer2Util: preSweepChassisIdentities: Error sweeping device :::: " + deviceAddress, ex);
	                        }finally{
	                                sweepLatch.countDown();
	                        }
	                });
	        }
	        // The wait is bounded. On timeout the return value is null, so the caller polls the
	        // whole list; tasks still running are interrupted by shutdownNow in the finally block.
	        boolean completed = sweepLatch.await(sweepTimeoutMins, TimeUnit.MINUTES);
	        // This assumes initializeIdentityIndexes already created the chassis index for this
	        // mapId. If it did not, size() throws, the exception is logged, and null is returned.
	        OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId + " swept " + devicesList.size() + " devices, completed :::: " + completed + ", credential-passing :::: " + validDevices.size() + ", chassisMacIndex size :::: " + Layer2Cache.getInstance().getChassisMacIndex(mapId).size());
	        // The pre-pass is marked done, and the shortened list returned, only when every task
	        // has finished. A partial list would silently skip devices that had not yet been
	        // probed.
	        if(completed){
				Layer2Cache.getInstance().setChassisPrePassDone(mapId);
				logDroppedAddresses(mapId, devicesList, validDevices);
				return validDevices;
	        }else{
	                OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId + " sweep timed out; polling the full list, incremental collection remains active");
	        }
	    }catch(InterruptedException ie){
	    	 // The interrupt flag is restored before rethrowing, so callers further up still see
	    	 // the interruption.
	    	 Thread.currentThread().interrupt();
			throw ie;
		}catch(Exception ex){
	        OpManagerLogger.printErr(1, "Site24x7Layer2Util: Error Occurred while preSweepChassisIdentities for MapId:::: "+mapId,ex);
	    }finally{
	    	if(sweepExecService != null){
	    		sweepExecService.shutdownNow();
	    	}
	    }
	    return null;
	}

	// Logs the addresses present in the original list but absent from the credential passing
	// result, in batches of 50 per line. The log line points to RESOLVE_LLDP_SWEEP_TIMEOUT_MINS and
	// RESOLVE_LLDP_SWEEP_THREADS in case a probe timed out rather than failed on credentials.
	private void logDroppedAddresses(long mapId, List<String> devicesList, List<String> validDevices){
		try{
			// The valid list is copied into a HashSet so that each membership check is constant
			// time rather than a list scan.
			Set<String> passed = new HashSet<String>(validDevices);
			List<String> dropped = new ArrayList<String>();
			for(String deviceIp : devicesList){
				if(!passed.contains(deviceIp)){
					dropped.add(deviceIp);
				}
			}
			if(dropped.isEmpty()){
				OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId + " no addresses dropped, all " + devicesList.size() + " will be polled");
				return;
			}
			OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId +" DROPPING " + dropped.size() + " of " + devicesList.size() + " addresses - credential probe failed, so they are NOT polled this run and contribute no links; if any of these is actually reachable the probe timed out transiently (raise RESOLVE_LLDP_SWEEP_TIMEOUT_MINS or lower RESOLVE_LLDP_SWEEP_THREADS)");
			int batchSize = 50;// printing 50 addresses in one line for readability
			// Output is written in batches of 50. For example, 120 dropped addresses produce lines
			// covering 1-50, 51-100 and 101-120.
			for(int i = 0; i < dropped.size(); i += batchSize){
				List<String> batch = dropped.subList(i, Math.min(i + batchSize, dropped.size()));
				OpManagerLogger.printLog(1, "Site24x7Layer2Util: preSweepChassisIdentities: MapId " + mapId + " dropped addresses [" + (i + 1) + "-" + (i + batch.size()) + " of " + dropped.size() + "] :::: " + String.join(",", batch));
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Site24x7Layer2Util: Error Occurred while logDroppedAddresses for MapId:::: " + mapId, ex);
		}
	}
}
