/*
 * Builds per-probe license usage lists for one licensed module. For most modules the name is
 * turned into a numeric id, and a probe-id-to-count map is fetched from that module's own source.
 * This map is merged with the full probe list so that probes with no usage still appear with a
 * zero count. For Server, Applications and InternetServices, the counts come instead from App
 * Manager as JSON, fetched through the caller's HTTP request. Either way, each probe becomes a
 * Properties entry built by ProbeLicenseUsageDetails, and the list is sorted by probeID. Errors
 * are logged rather than thrown, so callers get an empty or partial list.
 */
package com.me.opmanager.server.license;

import com.adventnet.fa.fwaee.itom.FwaEEItomUtil;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.opmanager.ipsla.IPSLADBUtil;
import com.adventnet.me.opmanager.server.util.DeviceDetailsUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.utils.WLCLicenseUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opstor.license.SANLicenseChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProbeLicenseUsageUtil {
    
    /**
     * Created lazily by getInstance; the class keeps no other state.
     */
    private static ProbeLicenseUsageUtil probeLicenseUsageUtil = null;
    
    private ProbeLicenseUsageUtil(){}
    
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ProbeLicenseUsageUtil getInstance(){
        if(probeLicenseUsageUtil == null){
            probeLicenseUsageUtil = new ProbeLicenseUsageUtil();
        }
        return probeLicenseUsageUtil;
    }
    
    /**
     * Switches on the numeric module id; an id without a case, or a source call that throws,
     * leaves the initial empty map, which is returned.
     */
    private Map<Long, Integer> getProbeVsUsageDetails(int module) {
        Map<Long, Integer> probeVsUsageCountMap = new HashMap();
        try{
            switch (module) {
                case 1:
                    probeVsUsageCountMap = DeviceDetailsUtil.getProbeVsOPMManagedDeviceCountExcludingStorage();
                    break;

                case 3:
                    probeVsUsageCountMap = IPSLADBUtil.getInstance().getProbeVsActiveMonitorsCount();
                    break;

                case 10:
                    probeVsUsageCountMap = IfInfo.getIfInfoInstance().getProbeVsManagedNFACount();
                    break;

                case 15:
                    probeVsUsageCountMap = SANLicenseChecker.getInstance().getProbeVsDiskCountMap();
                    break;

                case 16:
                    probeVsUsageCountMap = WLCLicenseUtil.getInstance().getAvailableProbeVsAPsCount();
                    break;

                case 20:
                    probeVsUsageCountMap = IfInfo.getIfInfoInstance().getProbeVsManagedDPIEngineCount();
                    break;

                case 13:
                    probeVsUsageCountMap = OpUtilsLicenseManager.getProbeVsUsedIPsCount();
                    break;

                case 14:
                    probeVsUsageCountMap = OpUtilsLicenseManager.getProbeVsUsedPortsCount();
                    break;

                case 12:
                    probeVsUsageCountMap = FwaEEItomUtil.getInstance().getProbeVsManagedResourceCount();
                    break;

                default:
                    break;
            }
        }catch(Exception ex){
            OpManagerLogger.LICENSE_ERR.fail("ProbeLicenseUsageUtil.getProbeVsUsageDetails() :: Exception occurred", ex);
        }
        
        return probeVsUsageCountMap;
    }

    /**
     * Queries App Manager only when it is installed, token-authenticated and its user token
     * loaded; otherwise the result is an empty list.
     */
    private List<Properties> getAPMMonitorsProbeVsUsageList(String module,HttpServletRequest request) {
        List<Properties> probeLicenseUsageDetails = new ArrayList();
        String managedMonitorsCount;
        try{
            boolean isAPMInstalled = AppManagerAuthUtil.isAppManagerInstalled();
            boolean isAPMAuthenticated = AppManagerAuthUtil.isAuthTokenBasedAPMPlugin;
            OpManagerLogger.LICENSE_OUT.log("ProbeLicenseUsageUtil.getAPMMonitorsProbeVsUsageList() :: isAPMInstalled "+isAPMInstalled+" isAPMAuthenticated :: "+isAPMAuthenticated+" isLoadUserTokenSuccess :: "+AppManagerAuthUtil.isLoadUserTokenSuccess, 2);
            if(isAPMInstalled && isAPMAuthenticated && AppManagerAuthUtil.isLoadUserTokenSuccess){
                JSONArray jsonArray = AppManagerRequestUtil.getProbeVsLicenseCountForSAMBundleFromAPM(request);
                if(jsonArray != null && jsonArray.length() > 0){
                    for(int i =0; i < jsonArray.length(); i++){
                        JSONObject probeDetails = (JSONObject) jsonArray.get(i);
                        String probeName = probeDetails.getString("MAS_NAME");
                        // The probe id is parsed from MAS_RANGE; a non-numeric value throws, the
                        // loop stops, and the entries collected so far are still returned.
                        long probeId = Long.parseLong(probeDetails.getString("MAS_RANGE"));
                        // Any state other than "Down" (case-insensitive) counts as up, including
                        // an empty string.
                        boolean probeStatus = ("Down".equalsIgnoreCase(probeDetails.getString("MAS_STATE")) ? false: true); 
                        // Anything other than Server or Applications, including an unrecognised
                        // name, reads INTERNETSERVICES_COUNT.
                        if ("Server".equalsIgnoreCase(module)){
                            managedMonitorsCount = probeDetails.getString("SERVERS_COUNT");
                        }else if ("Applications".equalsIgnoreCase(module)){
                            managedMonitorsCount = probeDetails.getString("APPLICATIONS_COUNT");
                        }else{
                            managedMonitorsCount = probeDetails.getString("INTERNETSERVICES_COUNT");
                        }
                        // A count that fails the isInteger check becomes 0, and the probe name is
                        // also passed as the display name.
                        probeLicenseUsageDetails.add(new ProbeLicenseUsageDetails(probeName, probeId, LicenseFrameWorkAPI.getInstance().isInteger(managedMonitorsCount) ? Integer.parseInt(managedMonitorsCount) : 0, probeName, probeStatus).getProperties());
                    }
                }
            }
        }catch(Exception ex){
            OpManagerLogger.LICENSE_ERR.fail("ProbeLicenseUsageUtil.getAPMMonitorsProbeVsUsageList() :: Exception occurred", ex);
        }
        return probeLicenseUsageDetails;
    }
	
    public List<Properties> getProbeUsageCountForComponent(String moduleName,HttpServletRequest request) {
        List<Properties> probeLicenseUsageDetails = new ArrayList();
        try{
            // These three names take the App Manager path; every other name goes through the
            // module-id lookup.
            if(!"Server".equalsIgnoreCase(moduleName) && !"Applications".equalsIgnoreCase(moduleName) && !"InternetServices".equalsIgnoreCase(moduleName)){
                List<Properties> probeUsageDetails = new ArrayList();
                Map<Long, Integer> probeVsUsageMap = getProbeVsUsageDetails(LicenseFrameWorkAPI.getInstance().getModuleId(moduleName));
                Map<Long, String> probesList = OpmeeHandler.getInstance().getProbeIDVsDisplayName();
                        probeVsUsageMap.entrySet().stream().forEach((e) -> {
                            // remove both returns the display name and drops the probe from
                            // probesList, so the next pass sees only probes without usage. For
                            // example, usage {1:5, 2:3} and probes {1:"A", 3:"C"} give (1,5,"A")
                            // and (2,3,null), then (3,0,"C").
                            probeUsageDetails.add(new ProbeLicenseUsageDetails(OpmeeHandler.getInstance().getProbeName(e.getKey().toString()), e.getKey(), e.getValue(), probesList.remove(e.getKey())).getProperties());
                        });
                        // probes left in the list have no usage and are reported with a zero count
                        probesList.entrySet().stream().forEach((e) -> {
                            probeUsageDetails.add(new ProbeLicenseUsageDetails(OpmeeHandler.getInstance().getProbeName(e.getKey().toString()), e.getKey(), 0,e.getValue()).getProperties());
                        });
                        // Assigned only after both passes, so an exception inside either pass
                        // makes the method return an empty list.
                        probeLicenseUsageDetails = probeUsageDetails;
            }
            else{
                probeLicenseUsageDetails = getAPMMonitorsProbeVsUsageList(moduleName,request);
            }
            // Sorts in place after either branch, so both paths return entries ordered by probeID.
            Collections.sort(probeLicenseUsageDetails, new Comparator<Properties>() {
                @Override
                public int compare(Properties e1, Properties e2) {
                    // An explicit three-way comparison of the Long values avoids overflow from
                    // subtracting, and Collections.sort is stable, so equal ids keep their
                    // insertion order.
                    return (((Long) e1.get("probeID")) < ((Long) e2.get("probeID")) ? -1 : (((Long) e1.get("probeID")) > ((Long) e2.get("probeID")) ? 1 : 0));
                }
            });
            OpManagerLogger.LICENSE_OUT.log("ProbeLicenseUsageUtil.getProbeUsageCountForComponent() :: moduleName :: "+moduleName+" probeUsage :: "+probeLicenseUsageDetails, 4);
        }catch(Exception ex){
            OpManagerLogger.LICENSE_ERR.fail("ProbeLicenseUsageUtil.getProbeUsageCountForComponent() :: Exception occurred", ex);
        }    
        // On an exception, this returns whatever list was assigned before it; the list is empty if
        // the failure came before any assignment.
        return probeLicenseUsageDetails;
    }
}
