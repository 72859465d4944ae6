/*
 * Lists the processes running on a managed device and measures their CPU and memory use over WMI,
 * SNMP, a CLI session or a monitoring agent, and turns stored process statistics into report data.
 * One lazily created instance holds command tables read from three property files, the topology
 * API handle and devMap. devMap keeps each device's previous raw counter snapshot, and CPU
 * percentages are derived from the difference between two polls. Polling goes through
 * pollProcessDetails, which groups readings by process name and lets calculateValues write pcpu,
 * pmem and abspmem into the caller's monitor maps.
 */
package com.adventnet.me.opmanager.server.process;

import com.adventnet.cli.CLISession;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.NoDataFoundException;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.hostresource.CLITelnetHandler;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.server.hostresource.HostResourceUtil;
import com.adventnet.me.opmanager.server.hostresource.HostResourceUtilV2;
import com.adventnet.me.opmanager.server.hostresource.Monitor;
import com.adventnet.me.opmanager.server.hostresource.ProcessOutput;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.sm.SelfMonitoringUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.HostDetail;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.ProcessUtil;
import com.adventnet.me.opmanager.server.util.WindowsMgmtUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wmi.WMIDataException;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.poll.SnmpProtocolProvider;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.agent.logger.AgentLogger;
import com.calvodex.opmanager.agent.utils.AgentUtil;
import com.calvodex.opmanager.server.reportbuilder.GraphicalReportQueryProvider;
import com.calvodex.opmanager.server.util.SnmpLogger;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.server.cache.AssetDetailsCache;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ProcessMonitorUtil {

    private ReportsLogger logger = new ReportsLogger(ProcessMonitorUtil.class.getName());
    /**
     * The single shared instance, built on the first getInstance call and kept for the life of the
     * class.
     */
    private static ProcessMonitorUtil handle = null;
    /**
     * Maps an OS type name to the shell command that lists running processes for discovery; read
     * through getRunningProcCmdForType.
     */
    private Properties runningProcessCmdProp;
    /**
     * Maps an OS type name to the command whose output is parsed by the seven-field polling
     * parser; read through getPollProcCmdForType.
     */
    private Properties pollProcessCmdProp;
    /**
     * Maps an OS type name to a command for installed software; only
     * getInstalledSoftwareCmdForType reads it in this class.
     */
    private Properties installedSoftCmdProp;

    /**
     * Topology API used to check out and update device objects and to look them up by moID; the
     * constructor does not return until it is set.
     */
    private TopoAPI topoApi;

    /**
     * Previous-poll snapshots keyed by device id plus "_WMI" or "_SNMP", each a map from process
     * id to MemoryObject. It is shared by every caller of the singleton, and the WMI and agent
     * paths use the same "_WMI" key for a device.
     */
    Map devMap;

    /**
     * When true, each command lookup that finds no entry for a type falls back to the entry for
     * HostResourceUtil.defaultCLIDeviceType.
     */
    private boolean otherCLITypeSupportEnabled = false;

    /**
     * Loads the three command tables, waits for TopoAPI and reads the OTHER_TYPES_CLI_SUPPORT
     * flag. It runs once, inside the synchronized getInstance.
     */
    private ProcessMonitorUtil() {
        devMap = new Hashtable();
        runningProcessCmdProp = new Properties();
        pollProcessCmdProp = new Properties();
        installedSoftCmdProp = new Properties();
        String propFileLocation1 = FileConstants.CONF_DIR + "RunningProcCLICmds.properties";
        String propFileLocation2 = FileConstants.CONF_DIR + "PollProcCLICmds.properties";
        String propFileLocation3 = FileConstants.CONF_DIR + "installedSoftCLICmds.properties";
        // All three loads share one try, so if the first file fails to load, the later files are
        // not read and their tables stay empty, making their lookups return null unless the
        // fallback type is present.
        try {
            try (FileInputStream in1 = new FileInputStream(new File(propFileLocation1))) {
                runningProcessCmdProp.load(in1);
            }
            try (FileInputStream in2 = new FileInputStream(new File(propFileLocation2))) {
                pollProcessCmdProp.load(in2);
            }
            try (FileInputStream in3 = new FileInputStream(new File(propFileLocation3))) {
                installedSoftCmdProp.load(in3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Polls the API registry every 100 ms until TopoAPI is available; since this runs inside
        // synchronized getInstance, every other first-time caller waits as well.
        while (topoApi == null) {
            topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            try {
                Thread.sleep(100);
            } catch (Exception e) {

            }
        }
        // Only the exact string "true" enables the fallback; any other value or a missing
        // parameter leaves it off.
        if ("true".equals(NmsUtil.getParameter("OTHER_TYPES_CLI_SUPPORT"))) {
            otherCLITypeSupportEnabled = true;
        }
    }

    /**
     * Synchronized, so concurrent first calls still create exactly one instance; later calls only
     * return the stored handle.
     */
    public static synchronized ProcessMonitorUtil getInstance() {
        if (handle == null) {
            handle = new ProcessMonitorUtil();
        }
        return handle;
    }

    /**
     * Turns Win32_Process rows into a TreeMap from process id to display Properties, so entries
     * come out sorted by numeric id. Each inner Vector is read in the alphabetical column order
     * CommandLine, ExecutablePath, Handle, Name, ProcessId, not in the order the columns were
     * requested; on "Windows 2000" the CommandLine element is absent and not read.
     */
    public Map discoverProcessesFromWinDevice(Vector tableVect, String type) {
        Map toReturn = new TreeMap();
        for (int i = 0; i < tableVect.size(); i++) {
            Vector proVect = (Vector) tableVect.get(i);
            Enumeration enu = proVect.elements();
            while (enu.hasMoreElements()) {
                Properties pr = new Properties();
                String cmdLineArgs = "";
                if (!type.equals("Windows 2000")) {
                    cmdLineArgs = (String) enu.nextElement();
                }
                String path = (String) enu.nextElement();
                // Keeps only the part of the command line after the executable path plus one
                // separator character. For example "C:\App\a.exe -x" with path "C:\App\a.exe"
                // gives index 0 + 12 + 1 = 13 and the result "-x"; a command line equal to the
                // path gives "".
                if (cmdLineArgs.indexOf(path) != -1) {
                    int index;
                    cmdLineArgs = (((index = cmdLineArgs.indexOf(path) + path.length() + 1) < cmdLineArgs.length()) ? (cmdLineArgs.substring(index)) : "");
                }
                String handleProcID = (String) enu.nextElement();
                String name = (String) enu.nextElement();
                // Names longer than 100 characters are skipped. The process id of that row is
                // consumed first, so the next loop pass starts at the next row.
                if (name.length() > 100) {
                    enu.nextElement();
                    continue;
                }
                pr.setProperty("path", path);
                // The trimmed copies are for display: getCompactName cuts the path and arguments
                // to 43 characters and the name to 18, each ending in "...".
                pr.setProperty("trimPath", getCompactName(path, 43));
                pr.setProperty("name", name);
                pr.setProperty("trimName", getCompactName(name, 18));
                pr.setProperty("cmdLineArgs", cmdLineArgs);
                pr.setProperty("trimArgs", getCompactName(cmdLineArgs, 43));
                // The key is the trimmed ProcessId parsed as a Long, so a non-numeric id throws
                // and ends the whole discovery; a repeated id replaces the earlier entry.
                toReturn.put(new Long(enu.nextElement().toString().trim()), pr);
            }
        }
        return toReturn;
    }

    /**
     * Walks one SNMP column for every process, picks the three largest values and stores "name -
     * percent%" text for the device in SnmpProtocolProvider.top3MemProcesses. Any failure stores
     * an empty string instead, so a device always gets an entry after the call.
     */
    public void setTop3MemProcessesForSNMP(String deviceName) {
        String valueOid = ".1.3.6.1.2.1.25.5.1.1.2";
        try {
            SnmpTarget target = ProcessUtil.getInstance().getTarget(deviceName);
            target.setObjectID(valueOid);
            // At most 2000 rows are fetched by the walk, so on a device with more processes only
            // the first 2000 are ranked.
            target.setMaxNumRows(2000);
            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            target.releaseResources();
            // The error string is read after releaseResources and compared with the literal "No
            // error"; any other text, or no bindings at all, counts as a failed walk.
            if ((varbinds == null) || (!target.getErrorString().equals("No error"))) {
                SnmpLogger.logSnmpOut(1, "ProcessMonitorUtil :: Could not get response or calculating top 3 Memory processes for " + deviceName + " : " + target.getErrorString());
                SnmpProtocolProvider.top3MemProcesses.put(deviceName, "");
                return;
            }
            String[][] instances = getTop3ProcessInstancesFromVarBind(varbinds, valueOid);
            String top3ProcessName = getTop3ProcessNames(instances, deviceName);
            SnmpProtocolProvider.top3MemProcesses.put(deviceName, top3ProcessName);
        } catch (Exception ex) {
            SnmpLogger.logSnmpOut(1, "ProcessMonitorUtil :: Exception while getting top 3 Memory processes: " + ex.getMessage());
            SnmpProtocolProvider.top3MemProcesses.put(deviceName, "");
        }
    }

    /**
     * Builds a map from OID instance suffix to numeric value, then ranks it. The suffix is
     * whatever follows the base OID; for example valueOid followed by ".1234" gives the key
     * ".1234". Values that are not whole numbers are logged and left out of the ranking.
     */
    private String[][] getTop3ProcessInstancesFromVarBind(SnmpVarBind[][] varbinds, String oid) {
        Map instanceValueMap = new HashMap();
        for (int i = 0; i < varbinds.length; i++) {
            SnmpVar var = varbinds[i][0].getVariable();
            SnmpOID oidVal = varbinds[i][0].getObjectID();
            long value = 0;
            String oidinstance = oidVal.toString().substring(oid.length());
            try {
                value = Long.parseLong(var.toString());
                instanceValueMap.put(oidinstance, value);
            } catch (Exception e) {
                SnmpLogger.logSnmpOut(1, "ProcessMonitorUtil :: Can not convert " + var.toString() + " to number while fetching top 3 processes...");
            }
        }
        return getTop3InstancesFromMap(instanceValueMap);
    }

    /**
     * Returns rows of {instance, value as text} for the three largest values, largest first. The
     * map needs at least three entries: with fewer, sortedList.get throws, and in the SNMP path
     * that exception is caught and an empty string is stored for the device.
     */
    public String[][] getTop3InstancesFromMap(Map<String, Long> instanceValueMap) {
        // Number of process to retrieve from instanceValueMap
        int count = 3;

        String[][] instances = new String[count][2];
        List<Map.Entry<String, Long>> sortedList = new LinkedList<>(instanceValueMap.entrySet());

        // Sorting the list based on value, highest first
        Collections.sort(sortedList, (l1, l2) -> Long.compare(l2.getValue(), l1.getValue()));

        for (int i = 0; i < count; i++) {
            instances[i][0] = sortedList.get(i).getKey();
            instances[i][1] = sortedList.get(i).getValue().toString();
        }
        return instances;
    }

    /**
     * Fetches the names of the three ranked instances in one SNMP get and formats each with its
     * share of total memory. It returns "" when any instance key is empty, when the get fails, or
     * when anything throws.
     */
    public String getTop3ProcessNames(String[][] instances, String deviceName) {
        String nameOid = ".1.3.6.1.2.1.25.4.2.1.2";
        String top3Processes = "";
        String[] oids = new String[3];
        if ("".equals(instances[0][0]) || "".equals(instances[1][0]) || "".equals(instances[2][0])) {
            SnmpLogger.logSnmpOut(1, "ProcessMonitorUtil :: Instances for " + deviceName + " are empty : " + instances[0] + ", " + instances[1] + ", " + instances[2]);
            return top3Processes;
        }
        // Each name OID is the name column base followed by the same instance suffix taken from
        // the value column, so both columns must be indexed by the same process instance.
        oids[0] = nameOid + instances[0][0];
        oids[1] = nameOid + instances[1][0];
        oids[2] = nameOid + instances[2][0];
        try {
            SnmpTarget target = ProcessUtil.getInstance().getTarget(deviceName);
            target.setObjectIDList(oids);
            target.setMaxNumRows(2000);
            String[] response = target.snmpGetList();
            target.releaseResources();
            if ((response == null) || (response.length == 0) || (!target.getErrorString().equals("No error"))) {
                SnmpLogger.logSnmpOut(1, "ProcessMonitorUtil :: Could not get response or calculating top 3 Process names for " + deviceName + " : " + target.getErrorString());
                return top3Processes;
            }
            String[] values = new String[3];
            NumberFormat nf = NumberFormat.getInstance();
            // The first value cached for the device in AssetDetailsCache is multiplied by 1024 to
            // give the divisor. For example a cached value of 8192 gives 8,388,608; a process
            // value of 524,288 gives 524288 × 100 / 8388608 = 6.25, formatted as "6.25" in the
            // default locale.
            long totalMemInKB = (AssetDetailsCache.getInstance().get(deviceName)[0]) * 1024;
            values[0] = nf.format((Double.parseDouble(instances[0][1]) * 100) / totalMemInKB);
            values[1] = nf.format((Double.parseDouble(instances[1][1]) * 100) / totalMemInKB);
            values[2] = nf.format((Double.parseDouble(instances[2][1]) * 100) / totalMemInKB);
            // The result joins entries with ";" and no trailing separator, for example "a.exe -
            // 6.25%;b.exe - 3.1%;c.exe - 1.5%".
            top3Processes = response[0] + " - " + values[0] + "%;" + response[1] + " - " + values[1] + "%;" + response[2] + " - " + values[2] + "%";
        } catch (Exception ex) {
            SnmpLogger.logSnmpOut(1, "ProcessMonitorUtil :: Exception while getting top 3 Process Names for " + deviceName + " : " + ex.getMessage());
        }
        return top3Processes;
    }


    /**
     * Parses the output of a CLI process-listing command into the same id-to-Properties TreeMap as
     * the WMI path. A missing ProcessOutput for the command, or one whose collected status is
     * false, yields an empty map.
     */
    public Map discoverProcessesFromLinuxDevice(Hashtable ht, String cmd, String type) {
        Map toReturn = new TreeMap();
        ProcessOutput outputObj = (ProcessOutput) ht.get(cmd);
        Vector output = new Vector();
        if ((outputObj != null) && (outputObj.getCollectedStatus())) {
            output = outputObj.getOutputData();
        }
        for (int i = 0; i < output.size(); i++) {
            String eachVal = ((String) output.elementAt(i)).trim();
            String[] val = new String[4];
            try {
                // The four-field discovery parser is used because limit is 4. It returns {pid,
                // name, path, arguments}, and arguments default to "".
                val = getValuesForCLI(type, eachVal, 4);
                // A line is kept only if pid, name and path are present and the name is under 100
                // characters; a line that fails to parse prints an error and is skipped without
                // stopping the loop.
                if (val[0] != null && val[1] != null && val[1].length() < 100 && val[2] != null) {
                    String id = val[0];
                    Properties pr = new Properties();
                    pr.setProperty("name", val[1]);
                    pr.setProperty("trimName", getCompactName(val[1], 18));
                    pr.setProperty("path", val[2]);
                    pr.setProperty("trimPath", getCompactName(val[2], 43));
                    if (val[3] != null) {
                        pr.setProperty("cmdLineArgs", val[3]);
                        pr.setProperty("trimArgs", getCompactName(val[3], 43));
                    }
                    // Process ids are trimmed and parsed as Long, so a header line whose first
                    // token is not a number throws inside the try and is skipped.
                    toReturn.put(new Long(id.trim()), pr);
                }
            } catch (Exception e) {
                System.err.println("Process Monitoring :: Exception thrown while discover running processes using CLI protocol");
            }
        }
        return toReturn;
    }

    /**
     * Builds the discovery map from getSNMPResult rows, whose columns are read as id, name, path
     * and arguments in the order of the four OIDs requested there.
     */
    public Map discoverProcessesFromSNMPDevice(String[][] result) {
        Map toReturn = new TreeMap();
        for (int i = 0; i < result.length; i++) {
            Properties pr = new Properties();
            String name = result[i][1];
            // Rows whose name is "." or longer than 100 characters are left out of the map.
            if (name.equals(".") || name.length() > 100) {
                continue;
            }
            String path = result[i][2];
            pr.setProperty("name", name);
            pr.setProperty("trimName", getCompactName(name, 18));
            pr.setProperty("path", path);
            pr.setProperty("trimPath", getCompactName(path, 43));
            pr.setProperty("cmdLineArgs", result[i][3]);
            pr.setProperty("trimArgs", getCompactName(result[i][3], 43));
            toReturn.put(new Long(result[i][0].trim()), pr);
        }
        return toReturn;
    }

    /**
     * Walks four process table columns in one request, up to 2000 rows. A non-null credential
     * selects a target built from that credential; otherwise the device's stored settings are
     * used. A null result throws NoDataFoundException carrying the target's error text, so callers
     * can show it.
     */
    public String[][] getSNMPResult(String deviceName, String credential) throws NoDataFoundException {
        String[] oids = new String[4];
        oids[0] = ".1.3.6.1.2.1.25.4.2.1.1";
        oids[1] = ".1.3.6.1.2.1.25.4.2.1.2";
        oids[2] = ".1.3.6.1.2.1.25.4.2.1.4";
        oids[3] = ".1.3.6.1.2.1.25.4.2.1.5";
        SnmpTarget target;
        if (credential != null) {
            target = CredentialsUtil.getInstance().getTarget(deviceName, credential);
        } else {
            target = ProcessUtil.getInstance().getTarget(deviceName);
        }
        target.setMaxNumRows(2000);
        target.setObjectIDList(oids);
        String[][] result = target.snmpGetAllList();
        target.releaseResources();
        if (result == null) {
            throw new NoDataFoundException(target.getErrorString());
        }
        return result;
    }

    /**
     * Reads process id, name and I/O byte rate from the raw per-process performance class. Only
     * type "Read" selects the read column; any other value selects the write column. A WMI failure
     * is logged and returns an empty Vector instead of null.
     */
    public Vector<Vector<String>> getProcessByDiskOperation(String hostIP, HRDetails hrd, String type) {
        Vector<Vector<String>> dataVector = null;
        try {
            ArrayList<String> variableColumns = new ArrayList<>();
            Collections.addAll(variableColumns, new String[] {"IDProcess", type.equals("Read") ? "IOReadBytesPerSec" : "IOWriteBytesPerSec", "Name"});
            dataVector = (Vector) WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(hostIP, hrd, null, "Win32_PerfRawData_PerfProc_Process", variableColumns, null, true)).getDataVector();
        } catch (WMIDataException wde) {
            MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getProcessByDiskOperation :: WMIDataException " + wde.getErrorCode() + " | " + wde.getMessage(), null);
            MonitoringLogger.monitoringErr.logException(wde, 4);
            dataVector = new Vector();
        }
        hrd = null;
        return dataVector;
    }

    /**
     * Convenience overload with no WMI filter criteria.
     */
    public Map getMemUtilization(String deviceName, String hostIP, HRDetails hrd) {
        Map resultMap = getMemUtilization(deviceName, hostIP, hrd, null);
        hrd = null;
        return resultMap;
    }

    /**
     * Convenience overload that passes false for isntResolveToDns.
     */
    public Map getMemUtilization(String collectMachineName, String hostIP, HRDetails hrd, String criteria) {
        Map resultMap = getMemUtilization(collectMachineName, hostIP, hrd, criteria, false);
        hrd = null;
        return resultMap;
    }

    /**
     * Fetches Win32_Process rows and turns them into a map from process id to ProcessDetails
     * holding the raw WorkingSetSize as memUtil. The same map carries the timing keys
     * pollreqSentTime, pollResRecTime, pollOffset and reqSent, so readers must skip its
     * non-ProcessDetails values, as combineCpuMemoryUtilization does.
     */
    public Map getMemUtilization(String collectMachineName, String hostIP, HRDetails hrd, String criteria, boolean isntResolveToDns) {
        Map toReturn = new HashMap();
        ArrayList variableColumns = new ArrayList();
        String type = hrd.getType();
        variableColumns.add("ProcessId");
        variableColumns.add("Name");
        variableColumns.add("ExecutablePath");
        variableColumns.add("WorkingSetSize");
        variableColumns.add("Handle");
        // CommandLine is requested only for types other than "Windows 2000"; the row parser then
        // expects it as the first element.
        if (!type.equals("Windows 2000")) {
            variableColumns.add("CommandLine");
        }
        String className = "Win32_Process";
        long pollReqTime = 0;
        long pollRespRecTime = 0;
        long pollOffset = 0;
        int reqSent = 0;
        try {
            try {
                pollReqTime = System.currentTimeMillis();
                Vector tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, criteria, isntResolveToDns)).getDataVector();
                pollRespRecTime = System.currentTimeMillis();
                pollOffset = pollOffset + (pollRespRecTime - pollReqTime);
                reqSent = reqSent + 1;
                // pollreqSentTime is set only when the first request succeeds; on the retry path
                // the map lacks that key.
                toReturn.put("pollreqSentTime", pollReqTime);
                toReturn = getResultForMemUtilization(tableVector, toReturn, type);
                hrd = null;
            } catch (WMIDataException wmiex) {
                // A WMI reply saying the query was not valid is taken to mean CommandLine is
                // unsupported. The query is repeated without it, and the rows are parsed with the
                // "Windows 2000" layout, which has no CommandLine element.
                if (wmiex.toString().indexOf("Query was not syntactically valid") != -1) {
                    variableColumns.remove("CommandLine");
                    try {
                        pollReqTime = System.currentTimeMillis();
                        Vector tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, criteria, isntResolveToDns)).getDataVector();
                        pollRespRecTime = System.currentTimeMillis();
                        pollOffset += (pollRespRecTime - pollReqTime);
                        reqSent++;
                        toReturn = getResultForMemUtilization(tableVector, toReturn, "Windows 2000");
                    } catch (WMIDataException wmiex1) {
                        MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getMemUtilization :: WMIDataException 2 " + wmiex1.getErrorCode() + " | " + wmiex1.getMessage(), null);
                        MonitoringLogger.monitoringErr.logException(wmiex1, 4);
                    }
                } else {
                    MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getMemUtilization :: WMIDataException 1 " + wmiex.getErrorCode() + " | " + wmiex.getMessage(), null);
                    MonitoringLogger.monitoringErr.logException(wmiex, 4);
                }
                hrd = null;
            }
        } catch (Throwable e) {
            hrd = null;
            throw e;
        }
        // Response time and offset stay 0 when every request failed, because they are set only
        // after a successful fetch.
        toReturn.put("pollResRecTime", pollRespRecTime);
        toReturn.put("pollOffset", pollOffset);
        toReturn.put("reqSent", reqSent);
        return toReturn;
    }

    /**
     * Convenience overload that passes false for isntResolveToDns.
     */
    public Map getCpuUtilization(String collectMachineName, String hostIP, long deviceId, HRDetails hrd) {
        Map resultmap = getCpuUtilization(collectMachineName, hostIP, deviceId, hrd, false);
        hrd = null;
        return resultmap;
    }

    /**
     * Requests the raw per-process counters and delegates the delta calculation to
     * getCpuUtilizationForWin2k. The result is null on the first poll for a device, because there
     * is not yet a previous snapshot to subtract.
     */
    public Map getCpuUtilization(String collectMachineName, String hostIP, long deviceId, HRDetails hrd, boolean isntResolveToDns) {
        Map toReturn = new HashMap();
        ArrayList variableColumns = new ArrayList();
        String type = hrd.getType();
        variableColumns.add("IDProcess");
        variableColumns.add("PercentProcessorTime");
        variableColumns.add("Name");
        variableColumns.add("Timestamp_Sys100NS");
        variableColumns.add("WorkingSetPrivate");
        toReturn = getCpuUtilizationForWin2k(collectMachineName, hrd, variableColumns, "Win32_PerfRawData_PerfProc_Process", deviceId, isntResolveToDns);
        hrd = null;
        return toReturn;
    }

    /**
     * Convenience overload that passes false for isntResolveToDns.
     */
    public int getTotalMemory(String collectMachineName, String hostIP, HRDetails hrd) {
        int tempResult = getTotalMemory(collectMachineName, hostIP, hrd, false);
        hrd = null;
        return tempResult;
    }

    /**
     * Returns TotalVisibleMemorySize from Win32_OperatingSystem, read as the last element of the
     * first row. On a WMI failure the error is logged and 0 is returned, so callers dividing by
     * this value must handle 0.
     */
    public int getTotalMemory(String collectMachineName, String hostIP, HRDetails hrd, boolean isntResolveToDns) {
        ArrayList variableColumns = new ArrayList();
        int totalMem = 0;
        variableColumns.add("TotalVisibleMemorySize");
        String className = "Win32_OperatingSystem";
        try {
            try {
                Vector tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, isntResolveToDns)).getDataVector();
                // An empty result throws from get(0); that exception is not a WMIDataException and
                // passes through the outer catch to the caller.
                Vector totmemVec = (Vector) tableVector.get(0);
                totalMem = Integer.parseInt(totmemVec.lastElement().toString());
                hrd = null;
            } catch (WMIDataException wmiex) {
                MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getTotalMemory :: WMIDataException " + wmiex.getErrorCode() + " | " + wmiex.getMessage(), null);
                MonitoringLogger.monitoringErr.logException(wmiex, 4);
                hrd = null;
            }
            return totalMem;
        } catch (Throwable e) {
            hrd = null;
            throw e;
        }
    }

    /**
     * Convenience overload that passes false for isntResolveToDns.
     */
    public int getProcessorCount(String collectMachineName, String hostIP, HRDetails hrd) {
        int tempResult = getProcessorCount(collectMachineName, hostIP, hrd, false);
        hrd = null;
        return tempResult;
    }

    /**
     * Returns the logical processor count from Win32_ComputerSystem and falls back to
     * NumberOfProcessors. It returns 1 when no row comes back or the query fails, so dividing CPU
     * by this value never divides by zero.
     */
    public int getProcessorCount(String collectMachineName, String hostIP, HRDetails hrd, boolean isntResolveToDns) {
        ArrayList variableColumns = new ArrayList();
        int processorCount = 1;
        variableColumns.add("NumberOfLogicalProcessors");
        String className = "Win32_ComputerSystem";
        try {
            Vector tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, isntResolveToDns)).getDataVector();
            // An empty reply to the logical-processor query also triggers the NumberOfProcessors
            // query, not only a syntax error.
            if (tableVector.isEmpty()) {
                variableColumns = new ArrayList();
                variableColumns.add("NumberOfProcessors");
                tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, isntResolveToDns)).getDataVector();
            }

            if (tableVector.size() > 0) {
                Vector prCountVec = (Vector) tableVector.get(0);
                processorCount = Integer.parseInt(prCountVec.lastElement().toString());
            }
        } catch (WMIDataException wmiex) {
            String message = wmiex.getMessage();
            // Only a "not syntactically valid" message leads to the NumberOfProcessors retry;
            // other WMI errors are logged and return the default of 1.
            if (message != null && message.indexOf("Query was not syntactically valid") != -1) {
                try {
                    variableColumns = new ArrayList();
                    variableColumns.add("NumberOfProcessors");
                    Vector tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, isntResolveToDns)).getDataVector();
                    if (tableVector.size() > 0) {
                        Vector prCountVec = (Vector) tableVector.get(0);
                        processorCount = Integer.parseInt(prCountVec.lastElement().toString());
                    }
                    return processorCount;
                } catch (WMIDataException wmiex1) {
                    MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getProcessorCount :: WMIDataException 2 " + wmiex1.getErrorCode() + " | " + wmiex1.getMessage(), null);
                    MonitoringLogger.monitoringErr.logException(wmiex1, 4);
                }
            } else {
                MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getProcessorCount :: WMIDataException 1 " + wmiex.getErrorCode() + " | " + wmiex.getMessage(), null);
                MonitoringLogger.monitoringErr.logException(wmiex, 4);
                return processorCount;
            }
        } finally {
            hrd = null;
        }
        return processorCount;
    }

    /**
     * Summarises a device's monitored processes for the snapshot page. A status of 5 counts as
     * clear and any other status as down, and each Properties must hold numeric status and state
     * values or parseInt throws.
     */
    public Properties fetchProcessDetails(long deviceId, List proList) {
        // process down count
        int clr = 0, down = 0;
        Iterator itr = proList.iterator();
        while (itr.hasNext()) {
            Properties pr = (Properties) itr.next();
            int status = Integer.parseInt(pr.getProperty("status"));
            int state = Integer.parseInt(pr.getProperty("state"));
            if (status == 5) {
                clr++;
            } else {
                down++;
            }
        }
        Properties msgProp = new Properties();
        String proStatusIcon, proStatusMsg;
        int total = down + clr;
        Object[] param = {total + ""};
        Object[] downParam = {total + "", down + ""};
        // Any down process selects the status-4 icon; otherwise the status-5 icon is used, even
        // when there are no processes at all.
        proStatusIcon = (down > 0) ? ("/webclient/devices/images/servicestatus4.gif") : ("/webclient/devices/images/servicestatus5.gif");
        // With 3 processes and 1 down, the message is errstatus formatted with {"3", "1"}; with 3
        // and none down it is errstatus1 with {"3"}; with none at all it is the "noasso" text.
        proStatusMsg = (total > 0) ? ((down > 0) ? (MessageFormat.format(NmsUtil.GetString("webclient.devices.snapshot.monitor.process.errstatus"), downParam)) : (MessageFormat.format(NmsUtil.GetString("webclient.devices.snapshot.monitor.process.errstatus1"), param))) : (NmsUtil.GetString("webclient.devices.snapshot.monitor.process.noasso"));
        msgProp.setProperty("proStatusIcon", proStatusIcon);
        msgProp.setProperty("proStatusMsg", proStatusMsg);
        return msgProp;
    }

    /**
     * Convenience overload that passes false for isntResolveToDns.
     */
    public Map getCpuUtilizationForWin2k(String collectMachineName, HRDetails hrd, ArrayList variableColumns, String className, long deviceID) {
        Map resultMap = getCpuUtilizationForWin2k(collectMachineName, hrd, variableColumns, className, deviceID, false);
        hrd = null;
        return resultMap;
    }

    /**
     * Computes per-process CPU percentage from two successive raw counter reads and returns null
     * on the first poll for deviceID, after storing the snapshot. The result maps process id to
     * ProcessDetails and also carries pollreqSentTime, pollResRecTime, pollOffset and reqSent.
     * When the retry removes WorkingSetPrivate, the caller's variableColumns list is changed.
     */
    public Map getCpuUtilizationForWin2k(String collectMachineName, HRDetails hrd, ArrayList variableColumns, String className, long deviceID, boolean isntResolveToDns) {
        Vector tableVector;
        Map toReturn = new HashMap();
        long timeOffset = 0;
        long respRecTime = 0;
        int reqSent = 0;
        Map prevMap;
        long reqSentTime = 0;
        try {
            reqSentTime = System.currentTimeMillis();
            tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, isntResolveToDns)).getDataVector();
            toReturn.put("pollreqSentTime", reqSentTime);
            respRecTime = System.currentTimeMillis();
            timeOffset = timeOffset + (respRecTime - reqSentTime);
            reqSent = reqSent + 1;
        } catch (WMIDataException wmiex) {
            String exStr = wmiex.toString();
            // A syntax error is taken to mean WorkingSetPrivate is unsupported, and the query is
            // repeated without it; any other error returns null with nothing stored in devMap.
            if (exStr.indexOf("Query was not syntactically valid") != -1) {
                try {
                    variableColumns.remove("WorkingSetPrivate");
                    reqSentTime = System.currentTimeMillis();
                    tableVector = WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, isntResolveToDns)).getDataVector();
                    respRecTime = System.currentTimeMillis();
                    timeOffset += respRecTime - reqSentTime;
                    reqSent++;
                } catch (WMIDataException wmiex1) {
                    MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getCpuUtilizationForWin2k :: WMIDataException 2 " + wmiex1.getErrorCode() + " | " + wmiex1.getMessage(), null);
                    MonitoringLogger.monitoringErr.logException(wmiex1, 4);
                    hrd = null;
                    return null;
                }
            } else {
                MonitoringLogger.printErr(1, "ProcessMonitoringUtil.getCpuUtilizationForWin2k :: WMIDataException 1 " + wmiex.getErrorCode() + " | " + wmiex.getMessage(), null);
                MonitoringLogger.monitoringErr.logException(wmiex, 4);
                hrd = null;
                return null;
            }
        }
        hrd = null;
        // The previous snapshot is read before setCurrentValues replaces it, so the deltas are
        // always against the prior poll.
        prevMap = (Map) devMap.get(deviceID + "_WMI");
        if (prevMap == null) {
            toReturn = null;
        } else {
            // Each inner Vector is one row read as IDProcess, Name, PercentProcessorTime,
            // Timestamp_Sys100NS, then WorkingSetPrivate if present, which is the alphabetical
            // order of the requested columns.
            for (int i = 0; i < tableVector.size(); i++) {
                Vector vect = (Vector) tableVector.get(i);
                Enumeration en = vect.elements();
                while (en.hasMoreElements()) {
                    double ppt = 0;
                    double time = 0;
                    ProcessDetails proDet = new ProcessDetails();
                    String id = (String) en.nextElement();
                    // A process id absent from the previous snapshot, such as a newly started
                    // process, ends the reading of that row only; the outer loop continues with
                    // the next row and the process has no entry this poll.
                    if (prevMap.get(id) == null) {
                        break;
                    }
                    String name = (String) en.nextElement(); // processInstance
                    proDet.name = name;
                    String ppt1 = (String) en.nextElement(); // Percentage Processor time
                    String time1 = (String) en.nextElement(); // timesys 100
                    MemoryObject memObj = (MemoryObject) prevMap.get(id);
                    String ppt2 = memObj.ppt;
                    String time2 = memObj.timeStamp;
                    if ((ppt1 != null) && (ppt2 != null)) {
                        ppt = Double.parseDouble(ppt1.trim()) - Double.parseDouble(ppt2.trim());
                    }
                    if ((time1 != null) && (time2 != null)) {
                        time = Double.parseDouble(time1.trim()) - Double.parseDouble(time2.trim());
                    }
                    float finVal = 0;
                    // CPU% = counter delta × 100 / timestamp delta. For example, a counter rising
                    // from 1,000,000 to 1,500,000 while the timestamp rises by 10,000,000 gives
                    // 500000 × 100 / 10000000 = 5.0. A zero or negative time delta, or a counter
                    // that went backwards, gives 0.
                    if ((time > 0) && (!(ppt < 0))) {
                        finVal = (float) ((ppt * 100.0) / time);
                    }
                    proDet.cpuUtil = finVal;
                    // A fifth element holds WorkingSetPrivate; without it memUtil is -1, which
                    // combineCpuMemoryUtilization reads as "use the Win32_Process working set
                    // instead".
                    proDet.memUtil = (en.hasMoreElements()) ? Float.parseFloat((String) en.nextElement()) : (-1);
                    toReturn.put(id, proDet);
                }
            }
        }
        // The snapshot is stored on every successful fetch, including the first, so the second
        // poll is the first to return values.
        setCurrentValues(new Long(deviceID), tableVector);
        if (toReturn != null) {
            toReturn.put("pollResRecTime", respRecTime);
            toReturn.put("pollOffset", timeOffset);
            // reqSent counts the WMI requests that succeeded in this method.
            toReturn.put("reqSent", reqSent);
        }
        return toReturn;
    }

    /**
     * Replaces the device's "_WMI" snapshot with a map from process id to the raw counter and
     * timestamp. Each row must have at least four elements in the order IDProcess, Name,
     * PercentProcessorTime, Timestamp_Sys100NS, or nextElement throws.
     */
    public void setCurrentValues(Long deviceID, Vector tableVector) {
        Map idMap = new HashMap();
        for (int i = 0; i < tableVector.size(); i++) {
            Vector vect = (Vector) tableVector.get(i);
            Enumeration en = vect.elements();
            String id = (String) en.nextElement();
            String name = (String) en.nextElement(); // processInstance
            String ppt = (String) en.nextElement();
            String timeStamp = (String) en.nextElement();
            MemoryObject mObj = new MemoryObject(ppt, timeStamp);
            idMap.put(id, mObj);
        }
        devMap.put(deviceID + "_WMI", idMap);
    }

    /**
     * Shortens text longer than trimValue to trimValue characters, ending in "...". For example a
     * 20-character name with trimValue 18 keeps the first 15 characters plus "...". Text at or
     * under the limit is returned unchanged, and trimValue must be at least 3.
     */
    public String getCompactName(String name, int trimValue) {
        String compactName = "";
        int length = name.length();
        if (length > trimValue) {
            compactName = name.substring(0, ((trimValue - 3))) + "...";
        } else {
            compactName = name;
        }
        return compactName;
    }

    /**
     * Runs the type's polling command through the device's CLI protocol class and parses each line
     * into ProcessDetails keyed by pid text. It returns null when the type has no command, when
     * the output carries ErrorMsg, or when an HP-UX memory percentage cannot be computed; lines
     * that fail to parse are skipped.
     */
    public Map getMapsForLinux(Properties hrProp, String type) {
        Map toReturn = new HashMap();
        String cmd = getPollProcCmdForType(type);
        if (cmd == null) {
            System.err.println("Process Monitoring :: Command to get Polling Details for this type " + type + " is null");
            return null;
        }
        // The command is sent only when the type has a polling command, so outputs always has an
        // entry keyed by cmd unless the protocol class removes it.
        Hashtable outputs = getOutputHashtable(cmd, type, hrProp);
        // POLLING_INFO is removed from outputs so that only command results remain; its entry for
        // this command is passed on as pollInfo.
        Hashtable timestats = (Hashtable) outputs.remove("POLLING_INFO");
        if (timestats != null && timestats.get(cmd) != null) {
            toReturn.put("pollInfo", timestats.get(cmd));
        }
        if (outputs.get("ErrorMsg") != null) {
            System.err.println(outputs.get("ErrorMsg"));
            return null;
        }
        ProcessOutput outputObj = (ProcessOutput) outputs.get(cmd);
        if (outputObj.getCollectedStatus()) {
            Vector result = outputObj.getOutputData();
            for (int i = 0; i < result.size(); i++) {
                String eachVal = ((String) result.elementAt(i)).trim();
                String[] val = new String[7];
                try {
                    // limit 6 selects removeAdditionalSpacesForPolling, which returns seven
                    // fields: pid, name, CPU, memory, absolute memory, path and arguments.
                    val = getValuesForCLI(type, eachVal, 6);
                    if (val[0] != null && val[1] != null && val[2] != null && val[3] != null && val[4] != null && val[5] != null) {
                        ProcessDetails proDet = new ProcessDetails();
                        proDet.name = val[1];
                        proDet.cpuUtil = Float.parseFloat(val[2]);
                        // HP-UX output gives no usable percentage, so the memory column is
                        // converted to a percentage by ProcessUtil and the same column is stored
                        // as absMem. Other types take the percentage from field 3 and the absolute
                        // value from field 4.
                        if (type.equals("HP-UX")) {
                            String memUtilizationInPercentage = ProcessUtil.getInstance().getMemUtilizationOfAHPUXProcessInPercentage(hrProp.getProperty("agentName"), val[3]);
                            if (memUtilizationInPercentage == null) {
                                System.err.println("Process Monitoring :: Total Memory for HP-UX machine is null");
                                return null;
                            }
                            proDet.memUtil = Float.parseFloat(memUtilizationInPercentage);
                            proDet.absMem = Long.parseLong(val[3]);
                        } else {
                            proDet.memUtil = Float.parseFloat(val[3]);
                            proDet.absMem = Long.parseLong(val[4]);
                        }
                        // Path and arguments are trimmed; arguments are "" when the line had
                        // nothing after the path.
                        proDet.processPath = (val[5] != null) ? val[5].trim() : "";
                        proDet.processArgs = (val[6] != null) ? val[6].trim() : "";
                        toReturn.put(val[0], proDet);
                    }
                } catch (Exception e) {
                    System.err.println("Process Monitoring :: Exception thrown while calculating CLI CPU, Memory Utilization of " + hrProp.getProperty("agentName"));
                }
            }
            hrProp = null;
        }
        return toReturn;
    }

    /**
     * Splits one line of discovery output on single spaces into {pid, name, path, arguments}. Name
     * tokens are joined until an integer token appears, so names containing spaces stay whole.
     * Fewer tokens than expected throw NoSuchElementException, which the caller treats as a bad
     * line.
     */
    public String[] removeAdditionalSpaces(String eachVal, String type) {
        StringTokenizer tok = new StringTokenizer(eachVal, " ");
        String[] newVal = new String[4];
        newVal[0] = tok.nextToken(); // PID
        newVal[1] = tok.nextToken(); // Command Name
        // temp is the first token after the name that is tested as an integer; non-integer tokens
        // are appended to the name with a space.
        String temp = tok.nextToken();
        while (tok.hasMoreTokens()) {
            try {
                Integer.parseInt(temp);
            } catch (NumberFormatException nfe) {
                newVal[1] = newVal[1] + " " + temp;
                temp = tok.nextToken();
                continue;
            }
            break;
        }
        // On Linux and HP-UX the integer token and the one after it are both discarded before the
        // path; on other types only the integer token is discarded.
        if (type.equalsIgnoreCase("Linux") || type.equalsIgnoreCase("HP-UX")) {
            String ppid = temp;
            tok.nextToken();
        }
        // Trace for Linux: "1234 java 1 1 /usr/bin/java -jar x.jar" gives pid 1234, name "java",
        // discards "1" and "1", then takes path "/usr/bin/java".
        newVal[2] = tok.nextToken(); // Path
        newVal[3] = "";
        // A following token that contains the name is treated as the rest of a path containing a
        // space, and the text after it becomes the arguments. Otherwise the arguments run from
        // that token to the end of the line, so the trace gives "-jar x.jar".
        if (tok.hasMoreTokens()) {
            String temp2 = tok.nextToken();
            if (temp2.indexOf(newVal[1]) != -1) {
                newVal[2] = newVal[2] + " " + temp2;
                if (tok.hasMoreTokens()) {
                    newVal[3] = eachVal.substring(eachVal.indexOf(temp2) + temp2.length());
                }
            } else {
                newVal[3] = eachVal.substring(eachVal.indexOf(temp2));
            }
        }
        return newVal;
    }

    /**
     * Splits one line of polling output into seven fields: pid, name, CPU, memory, absolute
     * memory, path and arguments. Tokens that do not parse as numbers are appended to the name
     * until the CPU value parses. Short lines throw, and the callers skip them.
     */
    public String[] removeAdditionalSpacesForPolling(String eachVal, String type) {
        StringTokenizer tok = new StringTokenizer(eachVal, " ");
        String[] newVal = new String[7];
        newVal[0] = tok.nextToken(); // PID
        newVal[1] = tok.nextToken(); // Command Name
        newVal[2] = tok.nextToken(); // CPU Utilization
        while (tok.hasMoreTokens()) {
            try {
                Double.parseDouble(newVal[2]);
            } catch (NumberFormatException nfe) {
                newVal[1] = newVal[1] + " " + newVal[2];
                newVal[2] = tok.nextToken();
                continue;
            }
            break;
        }
        newVal[3] = tok.nextToken(); // Memory Utilization
        // Linux and HP-UX lines carry two extra id columns after memory, which are read and
        // discarded.
        if (type.equalsIgnoreCase("Linux") || type.equalsIgnoreCase("HP-UX")) {
            tok.nextToken();  // PPID
            tok.nextToken(); // PGID
        }
        // On Linux the next token is multiplied by 1024. For example 204800 becomes "209715200".
        // If it does not parse, field 4 stays null and the callers' null checks drop the line.
        if (type.equalsIgnoreCase("Linux")) {
            try {
                Long absMemory = (Long.valueOf(tok.nextToken())) * 1024;
                newVal[4] = Long.toString(absMemory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // HP-UX reuses the memory column as the absolute value; other non-Linux types read it
            // from the next token.
            newVal[4] = "HP-UX".equalsIgnoreCase(type) ? newVal[3] : tok.nextToken(); // Absolute Memory Utilization
        }
        // Trace for Linux: "4321 java 12.5 3.2 1 4321 204800 /usr/bin/java -Xmx1g" gives CPU
        // "12.5", memory "3.2", absolute "209715200", path "/usr/bin/java" and arguments "-Xmx1g".
        newVal[5] = tok.nextToken(); // Execution Path
        newVal[6] = "";
        if (tok.hasMoreTokens()) {
            String temp2 = tok.nextToken();
            if (temp2.indexOf(newVal[1]) != -1) {
                newVal[5] = newVal[5] + " " + temp2;
                if (tok.hasMoreTokens()) {
                    newVal[6] = eachVal.substring(eachVal.indexOf(temp2) + temp2.length());
                }
            } else {
                newVal[6] = eachVal.substring(eachVal.indexOf(temp2));
            }
        }
        return newVal;
    }

    /**
     * Only a limit of exactly 6 selects the seven-field polling parser; any other value selects
     * the four-field discovery parser.
     */
    public String[] getValuesForCLI(String osType, String eachVal, int limit) {
        return (limit == 6) ? (removeAdditionalSpacesForPolling(eachVal, osType)) : (removeAdditionalSpaces(eachVal, osType));
    }

    /**
     * Sends one command through the protocol class registered for the type and returns its result
     * table, keyed by command with ProcessOutput values and possibly ErrorMsg or POLLING_INFO
     * entries.
     */
    public Hashtable getOutputHashtable(String cmd, String type, Properties hrProp) {
        Hashtable cmdVsOutputVec = new Hashtable();
        cmdVsOutputVec.put(cmd, new Vector());
        PerformDataCollectionIfc pdcifc;
        // Types unknown to HostResourceUtil are looked up in HostResourceUtilV2; if neither knows
        // the type, pdcifc is null and the call below throws.
        pdcifc = HostResourceUtil.getInstance().getProtocolClass(type) != null ? HostResourceUtil.getInstance().getProtocolClass(type) : HostResourceUtilV2.getInstance().getProtocolClass(type);

        Hashtable result = pdcifc.doAndGetResult(hrProp, cmdVsOutputVec);
        hrProp = null;
        return result;
    }

    /**
     * Walks six process columns in one SNMP request and computes CPU from the change in a
     * cumulative counter since the previous walk for deviceID. It returns null on a failed walk.
     * Otherwise the map holds reqSentTime and respRecTime, plus process entries once a previous
     * snapshot exists.
     */
    public Map getMemCpuUtilizationForSNMP(String deviceName, long deviceID) {
        Map toReturn = new HashMap();
        long t1 = 0, t2 = 0;
        String[] oids = new String[6];
        oids[0] = ".1.3.6.1.2.1.25.4.2.1.1";
        oids[1] = ".1.3.6.1.2.1.25.4.2.1.2";
        oids[2] = ".1.3.6.1.2.1.25.4.2.1.4";
        oids[3] = ".1.3.6.1.2.1.25.4.2.1.5";
        oids[4] = ".1.3.6.1.2.1.25.5.1.1.1";
        oids[5] = ".1.3.6.1.2.1.25.5.1.1.2";
        SnmpTarget target = ProcessUtil.getInstance().getTarget(deviceName);
        target.setMaxNumRows(2000);
        t1 = System.currentTimeMillis();
        target.setObjectIDList(oids);
        String[][] result = target.snmpGetAllList();
        t2 = System.currentTimeMillis();
        target.releaseResources();
        // As in the other SNMP methods, success needs a non-null result and the exact error text
        // "No error".
        if (result != null && target.getErrorString().equals("No error")) {
            // Without a previous "_SNMP" snapshot, no process entries are added; the snapshot is
            // still stored below, so the next walk produces values.
            Map prevMap = (Map) devMap.get(deviceID + "_SNMP");
            if (prevMap != null) {
                long timeDiff = 0;
                float perfCPU = 0.00f;
                // The current time is taken after the walk, matching setCurrentValuesForSNMP, so
                // the elapsed time used is the interval between the two walks, not the request
                // time.
                long currTime1 = System.currentTimeMillis();
                for (int i = 0; i < result.length; i++) {
                    MemoryObject mObj;
                    String id = result[i][0];
                    ProcessDetails proDet = new ProcessDetails();
                    proDet.name = result[i][1];
                    if (proDet.name.equals(".")) {
                        continue;
                    }
                    proDet.processPath = (result[i][2] != null) ? result[i][2].trim() : "";
                    proDet.processArgs = (result[i][3] != null) ? result[i][3].trim() : "";
                    // Rows are read as id, name, path, arguments, CPU counter and memory, in the
                    // order of the six OIDs.
                    if ((mObj = (MemoryObject) prevMap.get(id)) != null) {
                        String perfCPU1 = result[i][4];
                        String perfCPU2 = mObj.perfCPU;
                        long currTime2 = mObj.currTime;
                        if ((perfCPU1 != null) && (perfCPU2 != null)) {
                            perfCPU = Float.parseFloat(perfCPU1.trim()) - Float.parseFloat(perfCPU2.trim());
                            timeDiff = currTime1 - currTime2;
                        }
                        float finVal = 0.00f;
                        // CPU% = counter delta / elapsed ms × 10 × 100. For example a delta of 30
                        // over 600 ms gives 30 / 600 × 1000 = 50. A zero elapsed time or a falling
                        // counter gives 0.
                        if ((timeDiff > 0) && (perfCPU >= 0.00)) {
                            finVal = ((float) perfCPU / (float) timeDiff) * 10 * 100;
                        }
                        proDet.cpuUtil = finVal;
                    } else {
                        // A process missing from the previous walk gets -0.001, the same marker
                        // combineCpuMemoryUtilization uses for "no CPU reading"; calculateValues
                        // skips a monitor whose summed CPU is negative.
                        proDet.cpuUtil = -0.001f;
                    }
                    // The sixth column is stored as read, without conversion; a non-numeric value
                    // throws out of the method.
                    proDet.memUtil = Float.parseFloat(result[i][5]);
                    toReturn.put(id, proDet);
                }
            }
            setCurrentValuesForSNMP(result, new Long(deviceID));
            toReturn.put("reqSentTime", t1);
            toReturn.put("respRecTime", t2);
        } else {
            System.err.println(target.getErrorString());
            return null;
        }
        return toReturn;
    }

    /**
     * Replaces the device's "_SNMP" snapshot with each process's CPU counter and one shared
     * timestamp. Rows named "." are skipped here as in the reading loop.
     */
    public void setCurrentValuesForSNMP(String[][] result, Long deviceID) {
        Map idMap = new HashMap();
        long currTime = System.currentTimeMillis();
        for (int i = 0; i < result.length; i++) {
            if (result[i][1].equals(".")) {
                continue;
            }
            MemoryObject obj = new MemoryObject(result[i][4], currTime);
            idMap.put(result[i][0], obj);
        }
        devMap.put(deviceID + "_SNMP", idMap);
    }

    /**
     * Counts the rows of one SNMP column as the number of processors, returning 1 when the walk
     * gives no result.
     */
    public int getProcessorCountForSNMP(String deviceName) {
        String oid = ".1.3.6.1.2.1.25.3.3.1.1";
        SnmpTarget target = ProcessUtil.getInstance().getTarget(deviceName);
        target.setObjectID(oid);
        String[][] processorCount = target.snmpGetAllList();
        target.releaseResources();
        if (processorCount == null) {
            return 1;
        }
        return processorCount.length;
    }

    /**
     * Writes the device's RAM size, converted from KB by HostDetail.getRamSizeInMB, into its
     * topology object. The object is checked out with the topology lock timeout, and nothing
     * happens if checkout returns null; errors are printed and not rethrown.
     */
    public void setRamSizeinDB(int totalMemInKB, String deviceName) {
        OpManagerObject empObj;
        try {
            if ((empObj = (OpManagerObject) topoApi.checkOut(deviceName, DBServer.topodb.getLockTimeout())) != null) {
                int totalMemInMB = new HostDetail().getRamSizeInMB(totalMemInKB);
                empObj.setRamSize(totalMemInMB);
                topoApi.updateObject(empObj, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one ProcessDetails per Win32_Process row into the given map and returns that same map.
     * Rows are read in alphabetical column order: CommandLine if present, ExecutablePath, Handle,
     * Name, ProcessId, WorkingSetSize.
     */
    public Map getResultForMemUtilization(Vector tableVector, Map toReturn, String type) {
        for (int i = 0; i < tableVector.size(); i++) {
            Vector memVect = (Vector) tableVector.get(i);
            Enumeration enu = memVect.elements();
            while (enu.hasMoreElements()) {
                String cmdLine = "";
                ProcessDetails proDet = new ProcessDetails();
                if (!type.equals("Windows 2000")) {
                    cmdLine = (String) enu.nextElement();
                }
                proDet.processPath = (String) enu.nextElement();
                // Arguments are taken after the executable path and a separator and then trimmed.
                // For example "C:\App\a.exe  -x" becomes "-x".
                if (cmdLine.indexOf(proDet.processPath) != -1) {
                    int index;
                    cmdLine = (((index = cmdLine.indexOf(proDet.processPath) + proDet.processPath.length() + 1) < cmdLine.length()) ? (cmdLine.substring(index).trim()) : "");
                }
                proDet.processArgs = cmdLine;
                String handleProcID = (String) enu.nextElement();
                proDet.name = (String) enu.nextElement();
                String id = (String) enu.nextElement();
                // memUtil holds the raw WorkingSetSize; calculateValues converts it. A missing or
                // non-numeric value throws out of the method.
                proDet.memUtil = Float.parseFloat((String) enu.nextElement());
                toReturn.put(id, proDet);
            }
        }
        return toReturn;
    }

    /**
     * Lists a Windows device's processes over WMI for the web page, placing deviceName and
     * processesList on the request. The poll-using machine from APIUtil runs the query. On failure
     * it sets ErrorMsg and link and returns null.
     */
    public Map showProcessUsingWMI(HRDetails hrd, OpManagerObject opmObj, String deviceName, HttpServletRequest request, String type) {
        ArrayList variableColumns = new ArrayList();
        variableColumns.add("ProcessId");
        variableColumns.add("Name");
        variableColumns.add("ExecutablePath");
        variableColumns.add("Handle");
        if (!type.equals("Windows 2000")) {
            variableColumns.add("CommandLine");
        }
        String className = "Win32_Process";
        String collectMachineName = APIUtil.getInstance().getPollUsingForWMI(deviceName, true);
        Map map;
        try {
            try {
                request.setAttribute("deviceName", opmObj.getName());
                // deviceName is set before the query, so the attribute is present even when the
                // query fails.
                Map processesList = discoverProcessesFromWinDevice(WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, true)).getDataVector(), type);
                request.setAttribute("processesList", processesList);
                hrd = null;
                return processesList;
            } catch (WMIDataException wmiex) {
                String exStr = wmiex.toString();
                // As in getMemUtilization, a syntax error leads to a second query without
                // CommandLine, parsed with the "Windows 2000" layout.
                if (exStr.indexOf("Query was not syntactically valid") != -1) {
                    try {
                        variableColumns.remove("CommandLine");
                        Map processesList = discoverProcessesFromWinDevice(WMIDataFetcherUtil.getWMIDataFetcherInterface().getWMIDataAsTableModel(WMIDataFetcherUtil.getDataFetcherProps(collectMachineName, hrd, null, className, variableColumns, null, true)).getDataVector(), "Windows 2000");
                        request.setAttribute("processesList", processesList);
                        hrd = null;
                        return processesList;
                    } catch (WMIDataException wmiex1) {
                        // The message shown is the text of the first exception after its first
                        // colon, even when the second query failed for another reason.
                        String ErrorMsg = exStr.substring(exStr.indexOf(":") + 1, exStr.length());
                        request.setAttribute("link", "http://support.example/troubleshooting-guide.html#wmi_monitoring");
                        request.setAttribute("ErrorMsg", ErrorMsg);
                        map = null;
                    }
                } else {
                    String ErrorMsg = exStr.substring(exStr.indexOf(":") + 1, exStr.length());
                    request.setAttribute("link", "http://support.example/troubleshooting-guide.html#wmi_monitoring");
                    request.setAttribute("ErrorMsg", ErrorMsg);
                    hrd = null;
                    return null;
                }
            }

        } catch (Throwable e) {
            hrd = null;
            throw e;
        }
        hrd = null;
        return map;
    }

    /**
     * Lists a device's processes over its configured CLI protocol, adding the object's DNS name to
     * the host properties first. An unsupported type or an ErrorMsg from the protocol class sets
     * ErrorMsg and link on the request and returns null.
     */
    public Map showProcessUsingCLI(String deviceName, HttpServletRequest request, HRDetails hrd, OpManagerObject opmObj) {
        Properties hrProp = hrd.getProperties();
        hrProp.setProperty("dnsName", opmObj.getDnsName());
        String type = hrd.getType();
        String cmd = getRunningProcCmdForType(type);
        if (cmd == null) {
            request.setAttribute("ErrorMsg", NmsUtil.GetString("webclient.devices.snapshot.addprocessmonitor.notsupportedtype"));
            request.setAttribute("link", "http://support.example/troubleshooting-guide.html#cli_issues");
            return null;
        }
        Hashtable outputs = getOutputHashtable(cmd, type, hrProp);
        if (outputs.get("ErrorMsg") == null) {
            Map processesList = discoverProcessesFromLinuxDevice(outputs, cmd, type);
            request.setAttribute("processesList", processesList);
            request.setAttribute("deviceName", deviceName);
            hrProp = null;
            hrd = null;
            return processesList;
        } else {
            request.setAttribute("ErrorMsg", outputs.get("ErrorMsg"));
            request.setAttribute("link", "http://support.example/troubleshooting-guide.html#cli_issues");
            return null;
        }
    }

    /**
     * Throws NoDataFoundException when the walk returns nothing; the request-taking overloads turn
     * that into an ErrorMsg attribute.
     */
    public Map showProcessUsingSNMP(String deviceName) throws NoDataFoundException {
        String[][] result = getSNMPResult(deviceName, null);
        return discoverProcessesFromSNMPDevice(result);
    }

    /**
     * Settings-page variant: a credential request parameter that is not null, "null" or "" is used
     * to build the SNMP target; otherwise the device's stored settings apply.
     */
    public Map showProcessUsingSNMPForSettings(String deviceName, HttpServletRequest request) {
        String[][] result = (String[][]) null;
        try {
            String credential = request.getParameter("credential");
            if (credential != null && !credential.equals("null") && !credential.equals("")) {
                result = getSNMPResult(deviceName, credential);
            } else {
                result = getSNMPResult(deviceName, null);
            }
            return discoverProcessesFromSNMPDevice(result);
        } catch (NoDataFoundException nde) {
            request.setAttribute("ErrorMsg", nde.getMessage());
            return null;
        }
    }

    /**
     * Puts the list and device name on the request. On NoDataFoundException it sets ErrorMsg, link
     * and deviceName and returns null.
     */
    public Map showProcessUsingSNMP(String deviceName, HttpServletRequest request) {
        try {
            Map processesList = showProcessUsingSNMP(deviceName);
            request.setAttribute("processesList", processesList);
            request.setAttribute("deviceName", deviceName);
            return processesList;
        } catch (NoDataFoundException nde) {
            request.setAttribute("ErrorMsg", nde.getMessage());
            request.setAttribute("link", "http://support.example/troubleshooting-guide.html#snmptips");
            request.setAttribute("deviceName", deviceName);
            return null;
        }
    }

    /**
     * Opens a CLI session from raw host properties, runs the type's listing command and discovers
     * processes from its output, placing the results or an error on the request. The session is
     * closed in finally whether the command succeeded or not.
     */
    public Map listProcessUsingCLI(Properties hostProp, HttpServletRequest request, String deviceName) {
        Map toRet = null;
        String type = hostProp.getProperty("type");
        String cmd = getRunningProcCmdForType(type);
        if (cmd == null) {
            request.setAttribute("ErrorMsg", NmsUtil.GetString("webclient.devices.snapshot.addprocessmonitor.notsupportedtype"));
            request.setAttribute("link", "http://support.example/troubleshooting-guide.html#cli_issues");
        } else {
            Hashtable cmdList = new Hashtable();
            Hashtable outputs = null;
            CLISession cliSession = null;
            cmdList.put(cmd, new Vector());
            try {
                // cliTimeout is in seconds and defaults to 10, which gives 10000 ms; a non-numeric
                // value throws and is reported through parseCLIException.
                int timeout = Integer.parseInt(hostProp.getProperty("cliTimeout", "10")) * 1000;
                cliSession = CLITelnetHandler.getInstance().getSession(hostProp);
                outputs = CLITelnetHandler.getInstance().getCommandOutput(cliSession, cmdList, timeout);
                toRet = getInstance().discoverProcessesFromLinuxDevice(outputs, cmd, type);
                request.setAttribute("processesList", toRet);
                request.setAttribute("deviceName", deviceName);
            } catch (Exception e) {
                request.setAttribute("ErrorMsg", Monitor.getInstance().parseCLIException(e));
                request.setAttribute("link", "http://support.example/troubleshooting-guide.html#cli_issues");
            } finally {
                // An empty process map is reported as a login failure and turned into null, since
                // a successful listing is expected to return at least one process.
                if ((toRet != null) && (toRet.isEmpty())) {
                    toRet = null;
                    request.setAttribute("ErrorMsg", NmsUtil.GetString("webclient.map.testcredential.loginfailure"));
                    request.setAttribute("link", "http://support.example/troubleshooting-guide.html#cli_issues");
                }
                try {
                    if (cliSession != null) {
                        cliSession.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        hostProp = null;
        return toRet;
    }

    /**
     * Runs the type's listing command over a new CLI session and returns the rows parsed by
     * processCLIOutput. It returns null when the type has no command or anything fails, and the
     * session is always closed.
     */
    public List<String[]> listProcessUsingCLI(Properties hostProp) {
        String type = hostProp.getProperty("type");
        String cmd = getRunningProcCmdForType(type);
        if (cmd == null) {
            hostProp = null;
            return null;
        } else {
            Hashtable cmdList = new Hashtable();
            Hashtable outputs = null;
            CLISession cliSession = null;
            cmdList.put(cmd, new Vector());
            try {
                cliSession = CLITelnetHandler.getInstance().getSession(hostProp);
                outputs = CLITelnetHandler.getInstance().getCommandOutput(cliSession, cmdList);
                ProcessOutput outputObj = (ProcessOutput) outputs.get(cmd);
                return formatProcessOutput(outputObj.getOutputData(), type);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cliSession != null) {
                        cliSession.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            hostProp = null;
            return null;
        }
    }

    /**
     * Parses each output line with processCLIOutput; lines that throw are dropped silently, so the
     * list can be shorter than the output.
     */
    public List<String[]> formatProcessOutput(Vector<String> output, String type) {
        List<String[]> list = new ArrayList<>(output.size());
        String eachVal;
        int i = 0;
        for (Iterator itr = output.iterator(); itr.hasNext();) {
            eachVal = (String) itr.next();
            i++;
            try {
                String[] samp = processCLIOutput(type, eachVal);
                list.add(samp);
            } catch (Exception e) {

            }
        }
        return list;
    }

    /**
     * Splits a line into four slots filled in this order: the first token into slot 3, the second
     * into slot 0, and, after two discarded tokens on Linux or HP-UX, the next into slot 2. The
     * rest of the line goes into slot 1. If a later token contains the slot-0 text, it is appended
     * to slot 2 and only the text after it goes into slot 1.
     */
    public String[] processCLIOutput(String type, String eachVal) {
        StringTokenizer tok = new StringTokenizer(eachVal, " ");
        String[] newVal = new String[4];
        newVal[3] = tok.nextToken().trim(); // %cpu
        newVal[0] = tok.nextToken().trim(); // pid
        if (type.equalsIgnoreCase("Linux") || type.equalsIgnoreCase("HP-UX")) {
            tok.nextToken().trim(); // PPID
            tok.nextToken().trim(); // PGID
        }
        newVal[2] = tok.nextToken().trim(); // cputime
        newVal[1] = "";
        if (tok.hasMoreTokens()) {
            String temp2 = tok.nextToken().trim();
            if (temp2.indexOf(newVal[0]) != -1) {
                newVal[2] = newVal[2] + " " + temp2;
                if (tok.hasMoreTokens()) {
                    newVal[1] = eachVal.substring(eachVal.indexOf(temp2) + temp2.length());
                }
            } else {
                newVal[1] = eachVal.substring(eachVal.indexOf(temp2));
            }
        }
        return newVal;
    }

    /**
     * Finds the first object whose moID property matches; when nothing matches, get(0) throws.
     */
    public OpManagerObject getOpmObj(String deviceId) throws Exception {
        Properties matchCrit = new Properties();
        matchCrit.setProperty("moID", deviceId);
        Vector moVect = topoApi.getObjectNamesWithProps(matchCrit);
        return (OpManagerObject) topoApi.getByName((String) moVect.get(0));
    }

    /**
     * Chooses a discovery path by protocol. SNMP needs no stored object; devices whose agent type
     * is MON-AGENT (any case) go to the agent; WMI also needs a vendor name containing "microsoft"
     * and Windows management support; CLI uses the host credentials. Any other protocol or
     * combination returns null without setting ErrorMsg.
     */
    public Map getActiveProcesses4Device(String deviceName, String protocol, HttpServletRequest request) throws Exception {
        HRDetails hrd;
        String type;
        String vendorName;
        if ("SNMP".equals(protocol)) {
            return showProcessUsingSNMP(deviceName, request);
        } else {
            OpManagerObject opmObj = ProcessUtil.getInstance().getOpManagerObject(deviceName);
            if (opmObj == null) {
                request.setAttribute("ErrorMsg", NmsUtil.GetString("webclient.snapshot.notreachable.title"));
                return null;
            }
            if(opmObj.getAgentType() != null && opmObj.getAgentType().equalsIgnoreCase("MON-AGENT")) {
                return showProcessUsingAgent(deviceName, request, opmObj.getType());
            }
            // WMI and CLI both need stored host credentials; without them the request gets the
            // "credential not given" message.
            hrd = HostResourceAPI.getInstance().getObject(deviceName, opmObj.getType());
            if (hrd == null) {
                request.setAttribute("ErrorMsg", NmsUtil.GetString("webclient.general.credentialnotgiven"));
                return null;
            }
            type = hrd.getType();
            vendorName = OpManagerUtil.getVendorName(deviceName);
            if ("WMI".equals(protocol) && vendorName != null && vendorName.toLowerCase().indexOf("microsoft") != -1 && WindowsMgmtUtil.doesOpMSupportWinMgmt()) {
                return showProcessUsingWMI(hrd, opmObj, deviceName, request, type);
            } else if ("CLI".equals(protocol)) {
                return showProcessUsingCLI(deviceName, request, hrd, opmObj);
            }
        }
        hrd = null;
        return null;
    }

    /**
     * Each process monitor can have four alarms, keyed by prefix and id. For example id 7 gives
     * ProcessMonitor_7, ProcessMonitor_CPU_7, ProcessMonitor_MEM_7 and ProcessMonitor_IC_7.
     */
    public void deleteProcAlarms(long processId) {
        String[] entity = {"ProcessMonitor_" + processId, "ProcessMonitor_CPU_" + processId, "ProcessMonitor_MEM_" + processId, "ProcessMonitor_IC_" + processId};
        deleteAlarms(entity);
    }

    /**
     * Deletes each alarm that can be checked out and sends a notification for it; entities with no
     * alarm are skipped. An exception stops the loop, leaving the later entities untouched.
     */
    public void deleteAlarms(String[] entity) {
        AlertAPI api = null;
        try {
            api = (AlertAPI) NmsWrapperUtil.getAPI("AlertAPI");
            for (int i = 0; i < entity.length; i++) {
                Alert alert = null;
                alert = api.checkOutIfAvailable(entity[i]);
                if (alert != null) {
                    api.deleteAlert(alert, true);
                    OpManagerServerUtil.sendNotification(entity[i], 38, null, "rmiuser", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One process's reading from the previous poll, kept in devMap. The WMI and agent paths fill
     * ppt and timeStamp, and the SNMP path fills perfCPU and currTime; the other pair stays null
     * or 0.
     */
    class MemoryObject {

        String ppt;
        String timeStamp;
        String perfCPU;
        long currTime;

        public MemoryObject(String ppt, String timeStamp) {
            this.ppt = ppt;
            this.timeStamp = timeStamp;
        }

        public MemoryObject(String perfCPU, long currTime) {
            this.perfCPU = perfCPU;
            this.currTime = currTime;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Percent Processor Time : ");
            sb.append(ppt);
            sb.append(" TimeStamp : ");
            sb.append(timeStamp);
            sb.append(" PerfCPU : ");
            sb.append(perfCPU);
            sb.append(" Current Time : ");
            sb.append(currTime);
            return sb.toString();
        }
    }

    /**
     * Adds one map per distinct process display name found on the named devices, or on the devices
     * of a group when devGroupId is given, with policyName set to the name and monitorName set to
     * the name plus "(Process Monitor)". Errors are printed and leave the list as far as it got.
     */
    public void getMonitorsList(String deviceList, List list, String devGroupId) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            StringBuilder sb = new StringBuilder();
            String deviceArr[] = null;
            if (devGroupId == null) {
                // deviceList is split on commas, and one placeholder is written per name. For
                // example "a,b,c" gives "?,?,?" once the trailing comma is removed.
                deviceArr = deviceList.split(",");
                for (String deviceArr1 : deviceArr) {
                    sb.append("?,");
                }
                sb.replace(sb.length() - 1, sb.length(), "");
            } else {
                // With a group id, the IN list becomes a subquery over the group's devices, with
                // one long parameter instead of device names.
                sb.append("SELECT MO.NAME FROM LOGICALGROUPTODEVICE LGD INNER JOIN ManagedObject MO ON MO.MOID = LGD.MOID WHERE LGD.GROUPID = ? ");
            }
            StringBuffer query = new StringBuffer("SELECT pd.DISPLAYNAME FROM ManagedObject mo INNER JOIN ProcessDetails pd on mo.MOID=pd.DEVICEID WHERE mo.NAME in (");
            query.append(sb);
            query.append(") GROUP BY pd.DISPLAYNAME");
            stmt = ConnectionPool.getInstance().getPreparedStatement(query.toString());
            if (devGroupId != null) {
                stmt.setLong(1, Long.parseLong(devGroupId));
            } else {
                for (int i = 0; i < deviceArr.length; i++) {
                    stmt.setString(i + 1, deviceArr[i]);
                }
            }
            rs = stmt.executeQuery();
            Map<String, String> map = null;
            while (rs.next()) {
                map = new HashMap<>();
                String displayName = rs.getString(1);
                map.put("policyName", displayName);
                map.put("monitorName", displayName + "(Process Monitor)");
                list.add(map);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds chart series for each selected process on the selected devices from one or more
     * statistics tables, writing into resultMap. With isIndividualGraph, resultMap maps device
     * name to series key to one chart box per metric. Otherwise it maps chart name to a list of
     * per-device series. Each point is [collection time, value, device display name, metric label,
     * process name].
     */
    public void getDataForMonitors(List<String> monitorsList, List<String> deviceMoIdList, Map resultMap, ReportParams params, boolean isIndividualGraph, GraphicalReportQueryProvider queryProvider) {
        try {
            if (monitorsList == null || monitorsList.isEmpty()) {
                return;
            }
            ProcessMonitorDBUtil dbUtil = ProcessMonitorDBUtil.getInstance();
            List<String> tablesList = new ArrayList<>();
            // dataFrequency "1" reads hourly tables and "2" daily tables; any other value leaves
            // the list empty and the method returns after logging.
            if (params.parameterMap != null && params.parameterMap.containsKey("dataFrequency")) {
                String dataFrequency = params.parameterMap.get("dataFrequency").toString();
                switch (dataFrequency) {
                    case "1":
                        dbUtil.getTables("ProcessStatisticsHourly", tablesList, params.time.startTime, params.time.endTime);
                        break;
                    case "2":
                        dbUtil.getTables("ProcessStatisticsDaily", tablesList, params.time.startTime, params.time.endTime);
                        break;
                }
            } else {
                tablesList = dbUtil.selectLastingTableForReports(params.time.startTime, params.time.endTime, params.time.timeWindow, true);
            }
            if (tablesList == null || tablesList.isEmpty()) {
                OpManagerLogger.printLog(1, "ReportBuilder:: ProcessMonitor: No table present for given time period, startTime: " + params.time.startTime + ", endTime: " + params.time.endTime);
                return;
            }
            String[] deviceMoIds = deviceMoIdList.toArray(new String[deviceMoIdList.size()]);
            String[] monitorDpNames = monitorsList.toArray(new String[monitorsList.size()]);
            DataObject processDO = dbUtil.getProcessMonitorsDO(monitorDpNames, deviceMoIds, params);
            int size = processDO.size("ProcessDetails");
            if (size <= 0) {
                return;
            }
            Long[] procIds = new Long[size];
            int i = 0;
            // Each entry is split on " - " into two resource keys. For example the third gives
            // GetString("Memory Usage") and GetString of the megabyte unit key, so chart names
            // read "<process label> - name - Memory Usage - <unit>".
            String[] graphNameArr = {"CPU Usage - Percentage", "Memory Usage - Percentage", "Memory Usage - webclient.map.filefoldermonitor.units.megabyte"};
            String[] columnNames = {"PCPU", "PMEM", "ABSPMEM"};
            // The seriesType picks the stored columns: MINVALUE and MAXVALUE read the per-interval
            // minimum and maximum columns; any other value reads the plain columns.
            if (params.seriesType.equals("MINVALUE")) {
                columnNames = new String[] {"MINCPU", "MINMEM", "MINABSMEM"};
            } else if (params.seriesType.equals("MAXVALUE")) {
                columnNames = new String[] {"MAXCPU", "MAXMEM", "MAXABSMEM"};
            }
            String[] convertTypeColumns = {"ABSPMEM", "MINABSMEM", "MAXABSMEM"};
            // All process ids are collected once so that each table is queried for the whole set
            // in a single call.
            Iterator<Long> ite = processDO.get("ProcessDetails", "ID");
            while (ite.hasNext()) {
                procIds[i++] = ite.next();
            }
            ProcessThresholdEventGenerator pteg = ProcessThresholdEventGenerator.getInstance();
            for (String tableName : tablesList) {
                DataObject dataDO = dbUtil.getProcessStaticsticsDataDO(tableName, procIds, params.time.startTime, params.time.endTime);
                Iterator<Row> ite1 = processDO.getRows("ProcessDetails");
                while (ite1.hasNext()) {
                    Row procRow = ite1.next();
                    Row moRow = processDO.getRow("ManagedObject", procRow);
                    Long procId = (Long) procRow.get("ID");
                    String processDisplayName = procRow.get("DISPLAYNAME").toString();
                    String processName = procRow.get("PROCESSNAME").toString();
                    String processPath = procRow.get("EXECUTABLEPATH").toString();
                    String arguments = procRow.get("ARGUMENTS").toString();
                    String deviceName = moRow.get("NAME").toString();
                    DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                    Long entityMoid = -1l;
                    if (deviceCache != null) {
                        entityMoid = deviceCache.getMoID();
                    }
                    String deviceDisplayName = moRow.get("DISPLAYNAME").toString();
                    List[] dataList = new ArrayList[3];
                    for (i = 0; i < graphNameArr.length; i++) {
                        // Boxes are created only once per device, process and metric key because
                        // of putIfAbsent, so later tables append to the same series.
                        if (isIndividualGraph) {
                            String seriesUniqueKey = deviceName + processName + graphNameArr[i];
                            String graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]);
                            Map eachBox = new HashMap();
                            eachBox.put("deviceName", deviceDisplayName);
                            eachBox.put("monitorName", graphName);
                            eachBox.put("policyName", graphName);
                            eachBox.put("entityMoid", entityMoid);
                            eachBox.put("yAxisText", NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]));
                            eachBox.put("isProcessMonitor", "true");
                            Map graphData = new HashMap();
                            eachBox.put("graphs", graphData);
                            Map eachGraphData = new HashMap();
                            eachGraphData.put("seriesname", graphName);
                            List data = new ArrayList();
                            eachGraphData.put("data", data);
                            graphData.put("processMonitorData", eachGraphData);
                            Map eachMonitorData;
                            if (resultMap.containsKey(deviceName)) {
                                eachMonitorData = (Map) resultMap.get(deviceName);
                            } else {
                                eachMonitorData = new HashMap();
                                resultMap.put(deviceName, eachMonitorData);
                            }
                            eachMonitorData.putIfAbsent(seriesUniqueKey, eachBox);
                        } else {
                            String graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]);
                            List deviceList = (List) resultMap.get(graphName);
                            if (deviceList == null) {
                                deviceList = new ArrayList();
                                resultMap.put(graphName, deviceList);
                            }
                            Map deviceMap = new HashMap();
                            deviceMap.put("seriesname", deviceDisplayName);
                            deviceMap.put("yaxiscolumnorder", 0);
                            deviceMap.put("isProcessMonitor", "true");
                            dataList[i] = new ArrayList();
                            deviceMap.put("data", dataList[i]);
                            deviceList.add(deviceMap);
                        }
                    }
                    // Selects the rows of the current table that belong to this process id.
                    Iterator<Row> ite11 = dataDO.getRows(tableName, new Criteria(new Column(tableName, "ID"), procId, 0));
                    while (ite11.hasNext()) {
                        Row dataRow = ite11.next();
                        Long collectionTime = ((Timestamp) dataRow.get("COLLECTIONTIME")).getTime();
                        for (i = 0; i < columnNames.length; i++) {
                            String columnName = columnNames[i];
                            Object data = dataRow.get(columnName);
                            // The absolute-memory columns are converted with convertToUnit to MB
                            // before being charted; percentage columns are used as stored.
                            if (Arrays.asList(convertTypeColumns).contains(columnName)) {//NO I18N
                                data = pteg.convertToUnit((Long) data, "MB");
                            }
                            List list = new ArrayList();
                            list.add(collectionTime);
                            list.add(data);
                            list.add(deviceDisplayName);
                            list.add(NmsUtil.GetString(graphNameArr[i].split(" - ")[0]));
                            list.add(processName);
                            if (isIndividualGraph) {
                                String seriesUniqueKey = deviceName + processName + graphNameArr[i];
                                Map eachMonitorData = (Map) resultMap.get(deviceName);
                                Map eachBox = (Map) eachMonitorData.get(seriesUniqueKey);
                                Map graphData = (Map) eachBox.get("graphs");
                                Map eachGraphData = (Map) graphData.get("processMonitorData");
                                List timeSeriesData = (List) eachGraphData.get("data");
                                timeSeriesData.add(list);
                            } else {
                                dataList[i].add(list);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one table row per device with a column per process and metric, using the average,
     * minimum or maximum over the time range according to seriesType. Each selected statistics
     * table adds a subquery, and the outer query combines them. Devices that lack a process get
     * "-" in its columns, and every column name is added to headers.
     */
    public void getCombinedTableReport(List<String> monitorsList, List<String> deviceMoIdList, Set headers, Map<String, Map<String, String>> resultMap, ReportParams params) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ProcessMonitorDBUtil dbUtil = ProcessMonitorDBUtil.getInstance();
            ProcessThresholdEventGenerator pteg = ProcessThresholdEventGenerator.getInstance();
            List<String> tableList = dbUtil.selectLastingTableForReports(params.time.startTime, params.time.endTime, params.time.timeWindow, true);
            if (tableList.isEmpty()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String monitorName : monitorsList) {
                sb.append("?,");
            }
            // One placeholder per monitor and one per device id; for example two monitors and
            // three devices give "?,?" and "?,?,?".
            String monitors = sb.toString().replaceAll(",$", "");
            sb.setLength(0);
            for (String deviceName : deviceMoIdList) {
                sb.append("?,");
            }
            String devices = sb.toString().replaceAll(",$", "");
            sb.setLength(0);

            // The inner subqueries aggregate per table, and the outer query aggregates the
            // per-table results again with the same function.
            String innerQuery = "AVG(PCPU) as CPU, AVG(PMEM) as MEM,AVG(ABSPMEM) as ABSMEM ";

            if (params.seriesType.equals("MINVALUE")) {
                innerQuery = "MIN(MINCPU) as CPU, MIN(MINMEM) as MEM,MIN(MINABSMEM) as ABSMEM ";
            } else if (params.seriesType.equals("MAXVALUE")) {
                innerQuery = "MAX(MAXCPU) as CPU, MAX(MAXMEM) as MEM,MAX(MAXABSMEM) as ABSMEM ";
            }

            for (String tableName : tableList) {
                sb.append("Select pd.DISPLAYNAME, mo.NAME, mo.DISPLAYNAME as DEVICEDISPLAYNAME, ").append(innerQuery).append(" from ProcessDetails pd ");
                sb.append(" inner join ManagedObject mo on pd.DEVICEID=mo.MOID ");
                sb.append("inner join ").append(tableName).append(" p1 on pd.ID=p1.ID where ");
                sb.append("pd.DISPLAYNAME in (").append(monitors).append(")");
                sb.append(" and mo.MOID in (").append(devices).append(")");
                sb.append(" and COLLECTIONTIME >= '" + new Timestamp(params.time.startTime) + "'");
                sb.append(" and COLLECTIONTIME <= '").append(new Timestamp(params.time.endTime)).append("'");
                // Each statistics table adds a subquery that reuses the same placeholders, so the
                // binding loops below bind the parameters once per table.
                sb.append(" group by pd.DISPLAYNAME,mo.NAME,mo.DISPLAYNAME union all ");
            }

            StringBuilder baseQuery = new StringBuilder();
            // PostgreSQL's two-argument round needs a numeric argument, hence the cast; other
            // databases get no cast.
            String cast = (PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) ? ("::numeric") : ("");
            String outerQuery = "Round(avg(CPU)" + cast + ",0), Round(avg(MEM)" + cast + ",0), avg(ABSMEM) ";
            if (params.seriesType.equals("MINVALUE")) {
                outerQuery = "Round(MIN(CPU)" + cast + ",0), Round(MIN(MEM)" + cast + ",0), MIN(ABSMEM) ";
            } else if (params.seriesType.equals("MAXVALUE")) {
                outerQuery = "Round(MAX(CPU)" + cast + ",0), Round(MAX(MEM)" + cast + ",0), MAX(ABSMEM) ";
            }
            baseQuery.append("select DISPLAYNAME,NAME,DEVICEDISPLAYNAME,");
            baseQuery.append(outerQuery);
            baseQuery.append(" from (");
            // The trailing "union all " left by the loop is removed before the subqueries are
            // wrapped in the outer query.
            baseQuery.append(sb.toString().replaceAll("union all $", "")).append(") as temp group by DISPLAYNAME,NAME,DEVICEDISPLAYNAME");
            String qry = baseQuery.toString();
            ps = ConnectionPool.getInstance().getPreparedStatement(qry);

            // Placeholders repeat per table. For example two tables with two monitors and three
            // devices give ten parameters: indices 1 to 5 for the first subquery and 6 to 10 for
            // the second.
            bindPerTable(ps, tableList.size(), monitorsList, deviceMoIdList);
            OpManagerLogger.printLog(1, "ProcessMonitorUtil:: getCombinedTableReport:: qry : " + ps.toString());
            rs = ps.executeQuery();
            List<String> deviceList = new ArrayList<>();
            Map<String, Map> processesMap = new HashMap<>();
            while (rs.next()) {
                String processName = rs.getString(1);
                String deviceName = rs.getString(2);
                String deviceDisplayName = rs.getString(3);
                deviceList.add(deviceName);
                Map<String, Map> devicesMap = processesMap.get(processName);
                if (devicesMap == null) {
                    devicesMap = new HashMap<>();
                    processesMap.put(processName, devicesMap);
                }
                Map processDetails = new HashMap<>();
                processDetails.put("deviceDisplayName", deviceDisplayName);
                processDetails.put("CPU", rs.getInt(4));
                processDetails.put("MEM", rs.getInt(5));
                // ABSMEM is converted to MB and truncated to an int, while CPU and MEM come back
                // already rounded by the query.
                processDetails.put("ABSMEM", new Float(pteg.convertToUnit(rs.getLong(6), "MB")).intValue());
                devicesMap.put(deviceName, processDetails);
            }
            String[] graphNameArr = {"CPU Usage - Percentage", "Memory Usage - Percentage", "Memory Usage - webclient.map.filefoldermonitor.units.megabyte"};
            String[] columnNameArr = {"CPU", "MEM", "ABSMEM"};
            // deviceList gets one entry per result row, so a device can appear more than once;
            // repeating it rewrites the same keys with the same values.
            for (String deviceName : deviceList) {
                Map map = resultMap.get(deviceName);
                if (map == null) {
                    map = new HashMap();
                    map.put("deviceName", deviceName);
                    resultMap.put(deviceName, map);
                }
                Iterator<Map.Entry<String,Map>> ite = processesMap.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, Map> entry = ite.next();
                    String processName = entry.getKey();
                    Map<String, Map> devicesMap = entry.getValue();
                    Map processDetails = devicesMap.get(deviceName);
                    if(processDetails != null){
                        String deviceDisplayName = processDetails.get("deviceDisplayName").toString();
                        map.put("deviceDiplayName", deviceDisplayName);
                        for (int i = 0; i < columnNameArr.length; i++) {
                            String graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]);
                            headers.add(graphName);
                            map.put(graphName, processDetails.get(columnNameArr[i]).toString());
                        }
                    } else {
                        for (int i = 0; i < graphNameArr.length; i++) {
                            String graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]);
                            headers.add(graphName);
                            map.put(graphName, "-");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Binds the monitor names and device ids once for each statistics table's subquery. */
    private static void bindPerTable(PreparedStatement ps, int tableCount, List<String> monitorsList, List<String> deviceMoIdList) throws SQLException {
        // Parameter indices run on across tables, monitors first and then devices within each
        // table's group, matching the order the placeholders were written. Device ids must parse
        // as long.
        int qIndex = 1;
        for (int t = 0; t < tableCount; t++) {
            for (String monName : monitorsList) {
                ps.setString(qIndex, monName);
                qIndex++;
            }
            for (String devName : deviceMoIdList) {
                ps.setLong(qIndex, Long.parseLong(devName));
                qIndex++;
            }
        }
    }

    /**
     * Builds minimum, maximum and average rows per process and device (and per process id when
     * withInstance) for CPU%, memory% and absolute memory. resultMap maps each chart name to a
     * list of detail maps, and errors are printed and not rethrown.
     */
    public void getTopTableReport(List<String> deviceMoIdList, List<String> monitorsList, boolean withInstance, Map resultMap, long startTime, long endTime, boolean isTimeWindow) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ProcessMonitorDBUtil dbUtil = ProcessMonitorDBUtil.getInstance();
            ProcessThresholdEventGenerator pteg = ProcessThresholdEventGenerator.getInstance();
            List<String> tableList = dbUtil.selectLastingTableForReports(startTime, endTime, isTimeWindow, true);
            if (tableList.isEmpty()) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (String monitorName : monitorsList) {
                sb.append("?,");
            }
            String monitors = sb.toString().replaceAll(",$", "");
            sb.setLength(0);
            for (String deviceName : deviceMoIdList) {
                sb.append("?,");
            }
            String devices = sb.toString().replaceAll(",$", "");
            sb.setLength(0);
            // Only the first table's name decides the column expressions. A name containing
            // "hourly" or "daily" uses the stored min/max columns, and any other name derives min
            // and max from the plain columns.
            String tblName = tableList.get(0);
            String columns = null;
            // Hourly and daily aggregated tables are recognised by their name and read from their
            // stored min/max columns.
            if (tblName.toLowerCase().contains("hourly") || tblName.toLowerCase().contains("daily")) {
                columns = "min(MINCPU) as MINCPU, max(MAXCPU) as MAXCPU, avg(PCPU) as AVGCPU, min(MINMEM) as MINMEM, max(MAXMEM) as MAXMEM, avg(PMEM) as AVGMEM, min(MINABSMEM) as MINABSMEM, max(MAXABSMEM) as MAXABSMEM, avg(ABSPMEM) as AVGABSMEM";
            } else {
                columns = "min(PCPU) as MINCPU, max(PCPU) as MAXCPU, avg(PCPU) as AVGCPU, min(PMEM) as MINMEM, max(PMEM) as MAXMEM, avg(PMEM) as AVGMEM, min(ABSPMEM) as MINABSMEM, max(ABSPMEM) as MAXABSMEM, avg(ABSPMEM) as AVGABSMEM";
            }
            // withInstance adds pd.ID to both the select and the group by, so instances of one
            // process are kept apart instead of being combined.
            String pdId = withInstance ? "pd.ID, " : "";
            for (String tableName : tableList) {
                sb.append("Select ").append(pdId).append("pd.DISPLAYNAME, mo.NAME, mo.DISPLAYNAME as DEVICEDISPLAYNAME, ").append(columns).append(" from ProcessDetails pd ");
                sb.append("inner join ManagedObject mo on pd.DEVICEID=mo.MOID ");
                sb.append("inner join ").append(tableName).append(" p1 on pd.ID=p1.ID where ");
                sb.append(" pd.DISPLAYNAME in (").append(monitors).append(")");
                sb.append(" and mo.MOID in (").append(devices).append(")");
                sb.append(" and COLLECTIONTIME >= '").append(new Timestamp(startTime)).append("'");
                sb.append(" and COLLECTIONTIME <='").append(new Timestamp(endTime)).append("'");
                sb.append(" group by ").append(pdId).append("pd.DISPLAYNAME,mo.NAME,mo.DISPLAYNAME union all ");
            }
            String cast = (PureServerUtils.getDatabaseName().equalsIgnoreCase("POSTGRESQL")) ? ("::numeric") : ("");
            StringBuilder baseQuery = new StringBuilder();
            // CPU and memory percentages get the PostgreSQL numeric cast before rounding; the
            // absolute-memory columns are rounded without it.
            baseQuery.append("select ").append(withInstance ? "ID, " : "").append("DISPLAYNAME, NAME, DEVICEDISPLAYNAME, Round(min(MINCPU)").append(cast).append(",0) as MINCPU, Round(max(MAXCPU)").append(cast).append(",0) as MAXCPU, Round(Avg(AVGCPU)").append(cast).append(",0) as AVGCPU, Round(min(MINMEM)").append(cast).append(",0) as MINMEM, Round(max(MAXMEM)").append(cast).append(",0) as MAXMEM, Round(avg(AVGMEM)").append(cast).append(",0) as AVGMEM, Round(min(MINABSMEM),0) as MINABSMEM, Round(max(MAXABSMEM),0) as MAXABSMEM, Round(avg(AVGABSMEM),0) as AVGABSMEM");
            baseQuery.append(" from (").append(sb.toString().replaceAll("union all $", "")).append(") as temp group by ").append(withInstance ? "ID," : "").append("DISPLAYNAME,NAME,DEVICEDISPLAYNAME");
            String qry = baseQuery.toString();
            ps = ConnectionPool.getInstance().getPreparedStatement(qry);
            bindPerTable(ps, tableList.size(), monitorsList, deviceMoIdList);
            OpManagerLogger.printLog(1, "ProcessMonitorUtil:: getTopTableReport:: qry : " + ps.toString());
            rs = ps.executeQuery();
            String[] graphNameArr = {"CPU Usage - Percentage", "Memory Usage - Percentage", "Memory Usage - webclient.map.filefoldermonitor.units.megabyte"};
            Map map = new HashMap();
            while (rs.next()) {
                String processName = rs.getString("DISPLAYNAME");
                String deviceName = rs.getString("NAME");
                String deviceDisplayName = rs.getString("DEVICEDISPLAYNAME");
                for (int i = 0; i < graphNameArr.length; i++) {
                    String graphName = NmsUtil.GetString("webclient.admin.archive.process") + " - " + processName + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[0]) + " - " + NmsUtil.GetString(graphNameArr[i].split(" - ")[1]);
                    List list = (List) resultMap.get(graphName);
                    if (list == null) {
                        list = new ArrayList();
                        resultMap.put(graphName, list);
                    }
                    Map<String, String> processDetails = new HashMap<>();
                    processDetails.put("deviceDisplayName", deviceDisplayName);
                    processDetails.put("deviceName", deviceName);
                    String min, max, avg;
                    // The metric is chosen by comparing the untranslated chart entry, so these
                    // literals must match graphNameArr exactly.
                    if (graphNameArr[i].equals("CPU Usage - Percentage")) {//NO I18N
                        min = rs.getString("MINCPU");
                        max = rs.getString("MAXCPU");
                        avg = rs.getString("AVGCPU");
                    } else if (graphNameArr[i].equals("Memory Usage - Percentage")) {//NO I18N
                        min = rs.getString("MINMEM");
                        max = rs.getString("MAXMEM");
                        avg = rs.getString("AVGMEM");
                    } else {
                        min = Float.toString(pteg.convertToUnit(rs.getLong("MINABSMEM"), "MB"));
                        max = Float.toString(pteg.convertToUnit(rs.getLong("MAXABSMEM"), "MB"));
                        avg = Float.toString(pteg.convertToUnit(rs.getLong("AVGABSMEM"), "MB"));
                    }
                    processDetails.put("min", min);
                    processDetails.put("max", max);
                    processDetails.put("avg", avg);
                    // With instances, the process display name is stored again under "instance";
                    // the process id selected by the query is used only for grouping.
                    if (withInstance) {
                        processDetails.put("instance", processName);
                    }
                    list.add(processDetails);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * For each monitor map in processList, sums every polled instance equal to the monitor's name,
     * path and argument settings, then normalises the totals. It writes isProcessAvailable always,
     * and pcpu, pmem and abspmem only for available monitors whose summed CPU is not negative.
     * Matching relies on ProcessDetails.equals and the map's matchPath and matchArgs Booleans,
     * which must be present or unboxing throws.
     */
    public void calculateValues(Map combined, int processorCount, int totalMemInKB, List<Map> processList, String protocol) {
        long current = System.currentTimeMillis();
        for (Map map : processList) {
            int instanceCount = 0;
            float pcpu = 0, pmem = 0;
            long abspmem = 0;
            boolean isProcessAvailable = false;

            String processName = (String) map.get("processName");
            List valueList = (List) combined.get(processName);
            if (valueList != null && !valueList.isEmpty()) {
                String execPath = (String) map.get("executablePath");
                String arguments = (String) map.get("arguments");
                boolean matchPath = (Boolean) map.get("matchPath");
                boolean matchArgs = (Boolean) map.get("matchArgs");
                ProcessDetails tableProcDet = new ProcessDetails(processName, execPath, arguments, matchPath, matchArgs);

                for (int i = 0; i < valueList.size(); i++) {
                    ProcessDetails proDet = (ProcessDetails) valueList.get(i);
                    if (tableProcDet.equals(proDet)) {
                        isProcessAvailable = true;
                        pcpu = pcpu + proDet.cpuUtil;
                        pmem = pmem + proDet.memUtil;
                        if ("CLI".equals(protocol)) {
                            abspmem = abspmem + proDet.absMem;
                        }
                        instanceCount++;
                    }
                }
            }
            map.put("isProcessAvailable", isProcessAvailable);
            if (!isProcessAvailable) {
                OpManagerLogger.DAIO_ERR.log("ProcessDetails : calculateValues :: Process is not available -"+processName, 3);
                continue;
            }
            // For example a monitor whose only matching instance carries the -0.001 "no CPU
            // reading" marker sums to a negative value and gets no readings this poll.
            if (pcpu < 0) { //when it is an instance creation
                continue;
            }
            // For WMI, CPU is divided by the processor count, and memory comes as raw working-set
            // totals. Example: 4 cores and a summed CPU of 50 give 12.5; a working set of
            // 209,715,200 gives abspmem 204,800 and, with 8,388,608 KB total, pmem 204800 × 100 /
            // 8388608 ≈ 2.44.
            if (protocol.equals("WMI")) {
                pcpu = pcpu / processorCount;
                abspmem = (long) pmem / 1024;
                pmem = (float) (((pmem / 1024) * 100) / totalMemInKB);
            } else {
                // For CLI, only the absolute memory is divided by 1024; CPU and memory percentages
                // are used as summed.
                abspmem = abspmem / 1024;
            }
            // Summed instances can exceed 100, so both percentages are capped at 100.
            if (pcpu > 100) {
                pcpu = 100;
            }
            if (pmem > 100) {
                pmem = 100;
            }
            map.put("pcpu", pcpu);
            map.put("pmem", pmem);
            map.put("abspmem", abspmem);
        }
    }

    /**
     * Joins the Win32_Process memory map and the CPU delta map by process id into a map from
     * process name to a list of per-instance ProcessDetails. Only ids in the memory map are kept;
     * an id without a CPU entry gets the -0.001 CPU marker.
     */
    public Map combineCpuMemoryUtilization(Map memPollingMap, Map cpuPollingMap) {
        Map toReturn = new HashMap();
        Iterator it = memPollingMap.keySet().iterator();
        while (it.hasNext()) {
            Object id = it.next();
            // Skips the Long timing entries that share the map with the process entries.
            if (!(memPollingMap.get(id) instanceof ProcessDetails)) {
                continue;
            }
            ProcessDetails memDet = (ProcessDetails) memPollingMap.get(id);
            String processName = memDet.name;
            List valueList = (List) toReturn.get(processName);
            if (valueList == null) {
                valueList = new ArrayList();
                toReturn.put(processName, valueList);
            }
            ProcessDetails cpuDet = (ProcessDetails) cpuPollingMap.get(id);
            float cpuUtil = -0.001f;
            float memUtil = memDet.memUtil;
            if (cpuDet != null) {
                cpuUtil = cpuDet.cpuUtil;
                // A CPU entry's WorkingSetPrivate value replaces the Win32_Process working set
                // unless it is -1, which marks a reply without that column.
                memUtil = (cpuDet.memUtil == -1) ? memUtil : cpuDet.memUtil;
            }
            valueList.add(new ProcessDetails(memDet.processPath, memDet.processArgs, memUtil, cpuUtil, memDet.absMem));
        }
        return toReturn;
    }

    /**
     * Runs one poll for the monitors in reqProps and writes the results into the maps of reqProps'
     * processList. Expected keys are protocol, hostName, optional criteria, osType for non-WMI,
     * and processorCount and ramSize as Integers. For WMI, the first poll for a host stores the
     * CPU snapshot and returns early, so values start from the second poll.
     */
    public void pollProcessDetails(Map reqProps) throws Exception {
        String protocol = reqProps.get("protocol").toString();
        String hostName = reqProps.get("hostName").toString();
        Map combined = new HashMap();
        HRDetails hrd = new HRDetails();
        hrd.setAgentName(hostName);
        if (protocol.equals("WMI")) {
            ArrayList variableColumns = new ArrayList();
            variableColumns.add("IDProcess");
            variableColumns.add("PercentProcessorTime");
            variableColumns.add("Name");
            variableColumns.add("Timestamp_Sys100NS");
            variableColumns.add("WorkingSetPrivate");
            hrd.setType("Windows");
            // deviceID -1 is passed, so every WMI poll from this method uses the one devMap key
            // "-1_WMI", whichever host is polled.
            Map cpuPollingMap = getCpuUtilizationForWin2k(hostName, hrd, variableColumns, "Win32_PerfRawData_PerfProc_Process", -1);
            if (cpuPollingMap == null || cpuPollingMap.isEmpty()) {
                OpManagerLogger.DAIO_ERR.log("ProcessDetails : pollProcessDetails :: getCpuUtilizationForWin2k is null for variableColumns " + variableColumns, 3);
                return;
            }
            String criteria = (String) reqProps.get("criteria");
            Map memPollingMap = getMemUtilization(hostName, hostName, hrd, criteria);
            combined = combineCpuMemoryUtilization(memPollingMap, cpuPollingMap);
        } else {
            Properties hrProp = hrd.getProperties();
            hrProp.setProperty("agentName", hostName);
            // The host properties are passed to pollProcessDetailsForLinux through reqProps under
            // "hrProp", where it reads agentName for HP-UX memory conversion.
            reqProps.put("hrProp", hrProp);
            Map utilization = pollProcessDetailsForLinux(reqProps);
            if (utilization != null && utilization.size() >= 1) {
                combined = combineCpuMemoryUtilizationForCLI(utilization);
            }
            hrProp = null;
        }
        // processorCount and ramSize are unboxed by calculateValues, so both must be present; a
        // missing value throws NullPointerException.
        Integer processorCount = (Integer) reqProps.get("processorCount");
        Integer ramSize = (Integer) reqProps.get("ramSize");
        List<Map> processList = (List<Map>) reqProps.get("processList");
        calculateValues(combined, processorCount, ramSize, processList, protocol);
        hrd = null;
        reqProps = null;
    }

    /**
     * Runs the type's polling command through SelfMonitoringUtil, not through a device CLI
     * session, and parses each line with the seven-field parser. Unlike getMapsForLinux, an HP-UX
     * line whose percentage cannot be computed is skipped and the rest are kept.
     */
    private Map pollProcessDetailsForLinux(Map reqProps) throws Exception {
        Map toReturn = new HashMap();
        String type = reqProps.get("osType").toString();
        String cmd = getPollProcCmdForType(type);
        // Any type containing "Linux" replaces the table command with a fixed ps command whose
        // columns (pid, comm, pcpu, pmem, ppid, pgid, rss, args) match the Linux layout of
        // removeAdditionalSpacesForPolling, limited to lines matching java or postgres.
        if (type.contains("Linux")) {
            cmd = "export UNIX95=1;ps -eo pid,comm,pcpu,pmem,ppid,pgid,rss,args | grep -v 'defunct' | egrep 'java|postgres' | cat";
        }
        
        OpManagerLogger.DAIO_ERR.log("ProcessDetails : SelfMonitoring :: pollProcessDetailsForLinux :: Command executed is : "+cmd, 4);
        
        if (cmd == null) {
            OpManagerLogger.DAIO_ERR.log("ProcessDetails : SelfMonitoring :: Command to get Polling Details for " + type + " is null" + cmd, 3);
            return null;
        }
        Vector result = SelfMonitoringUtil.getInstance().executeCmd(cmd);
        Properties hrDetails = (Properties) reqProps.get("hrProp");
        String deviceName  = (String)hrDetails.get("agentName");
        hrDetails = null;
        reqProps = null;
        for (int i = 0; i < result.size(); i++) {
            String eachVal = ((String) result.elementAt(i)).trim();
            String[] val = new String[7];
            try {
                val = getValuesForCLI(type, eachVal, 6);
                if (val[0] != null && val[1] != null && val[2] != null && val[3] != null && val[4] != null && val[5] != null) {
                    ProcessDetails proDet = new ProcessDetails();
                    proDet.name = val[1];
                    proDet.cpuUtil = Float.parseFloat(val[2]);
                    if (type.equals("HP-UX")) {
                        String memUtilizationInPercentage = ProcessUtil.getInstance().getMemUtilizationOfAHPUXProcessInPercentage(deviceName, val[3]);
                        if (memUtilizationInPercentage == null) {
                            OpManagerLogger.DAIO_ERR.log("ProcessDetails : memUtilizationInPercentage is null", 3);
                            continue;
                        }
                        proDet.memUtil = Float.parseFloat(memUtilizationInPercentage);
                        proDet.absMem = Long.parseLong(val[3]);
                    } else {
                        proDet.memUtil = Float.parseFloat(val[3]);
                        proDet.absMem = Long.parseLong(val[4]);
                    }
                    proDet.processPath = (val[5] != null) ? val[5].trim() : "";
                    proDet.processArgs = (val[6] != null) ? val[6].trim() : "";
                    toReturn.put(val[0], proDet);
                }
            } catch (Exception ex) {
                OpManagerLogger.DAIO_ERR.log("ProcessDetails:: Exception while getting process details : " + ex, 3);
            }
        }
        return toReturn;
    }

    /**
     * Groups parsed CLI readings by process name into lists of ProcessDetails copies, the same
     * shape combineCpuMemoryUtilization produces for WMI.
     */
    private Map combineCpuMemoryUtilizationForCLI(Map utilization) {
        Map toReturn = new HashMap();
        Iterator it = utilization.keySet().iterator();
        while (it.hasNext()) {
            Object id;
            ProcessDetails proDet = (ProcessDetails) utilization.get(id = it.next());
            String processName = proDet.name;
            List valueList = (List) toReturn.get(processName);
            if (valueList == null) {
                valueList = new ArrayList();
                toReturn.put(processName, valueList);
            }
            valueList.add(new ProcessDetails(proDet.processPath, proDet.processArgs, proDet.memUtil, proDet.cpuUtil, proDet.absMem));
        }
        return toReturn;
    }

    /**
     * Asks the monitoring agent on the device to run a WMI query in the given namespace and
     * returns the list under "Process_NameList". It returns null for an empty reply or an ErrMsg,
     * and an empty list if an exception is caught.
     */
    public static List getProcessUsingAgent(String devMOName, String wmiQuery, String namespace) {
        List resList = new ArrayList();
        try {
            Properties requestDetails = new Properties();
            requestDetails.setProperty("REQUEST_TYPE", "DISCOVER_PROCESS");
            requestDetails.setProperty("NAMESPACE", namespace);
            requestDetails.setProperty("WMIQUERY", wmiQuery);
            requestDetails.setProperty("MONITOR_NAME", "Process_NameList");
            requestDetails.setProperty("actionToCall", "discover");

            Map resMap = (Map) AgentUtil.getDataforRequestViaAgent(requestDetails, devMOName, Boolean.TRUE);
            if (resMap == null || resMap.isEmpty()) {
                return null;
            }
            if (resMap.containsKey("ErrMsg")) {
                AgentLogger.printLog(1, "Unable to Fetch Process details Using Agent for device " + devMOName + " Error Msg : " + resMap.get("ErrMsg"));
                return null;
            }
            resList = (List) resMap.get("Process_NameList");
        } catch (Exception e) {
            AgentLogger.printLog(1, "Exception while Fetching Process details Using Agent for device " + devMOName);
            e.printStackTrace();
        }
        return resList;
    }

    /**
     * Agent counterpart of the WMI CPU delta calculation, using the same formula and the same
     * "_WMI" devMap key, with each process given as a map of WMI property names. It returns null
     * when there is no previous snapshot, and the new snapshot is stored either way.
     */
    public Map getCpuUtilizationUsingAgent(List procCPUData, long deviceID) {
        Map toReturn = new HashMap();
        Iterator cpuItr;
        Map prevMap = (Map) devMap.get(deviceID + "_WMI");
        if (prevMap != null) {
            cpuItr = procCPUData.iterator();
            while (cpuItr.hasNext()) {
                Map procCPU = (Map) cpuItr.next();
                double ppt = 0;
                double time = 0;
                ProcessDetails proDet = new ProcessDetails();
                String id = (String) procCPU.get("IDProcess");
                // As in the WMI path, a process id missing from the previous snapshot (a new
                // process) is skipped; the remaining entries are still read.
                if (prevMap.get(id) == null) {
                    continue;
                }
                String name = (String) procCPU.get("Name"); // processInstance
                proDet.name = name;
                String ppt1 = (String) procCPU.get("PercentProcessorTime"); // Percentage Processor time
                String time1 = (String) procCPU.get("Timestamp_Sys100NS"); // timesys 100

                String workSetPrvte = (String) procCPU.get("WorkingSetPrivate"); // workingset
                MemoryObject memObj = (MemoryObject) prevMap.get(id);
                String ppt2 = memObj.ppt;
                String time2 = memObj.timeStamp;
                if ((ppt1 != null) && (ppt2 != null)) {
                    ppt = Double.parseDouble(ppt1.trim()) - Double.parseDouble(ppt2.trim());
                }
                if ((time1 != null) && (time2 != null)) {
                    time = Double.parseDouble(time1.trim()) - Double.parseDouble(time2.trim());
                }
                float finVal = 0;
                // For example a counter delta of 200,000 over a timestamp delta of 10,000,000
                // gives 200000 × 100 / 10000000 = 2.0; a non-positive time delta or falling
                // counter gives 0.
                if ((time > 0) && (!(ppt < 0))) {
                    finVal = (float) ((ppt * 100.0) / time);
                }
                proDet.cpuUtil = finVal;
                // A missing WorkingSetPrivate gives -1, the same marker the WMI path uses when the
                // column is absent.
                proDet.memUtil = (workSetPrvte == null) ? (-1) : Float.parseFloat(workSetPrvte);
                toReturn.put(id, proDet);
            }
        } else {
            toReturn = null;
        }
        setCurrentValuesUsingAgent(new Long(deviceID), procCPUData);
        return toReturn;
    }

    /**
     * Replaces the device's "_WMI" snapshot with each process's raw counter and timestamp, taken
     * from the agent's property maps.
     */
    public void setCurrentValuesUsingAgent(Long deviceID, List procCPUData) {
        Map idMap = new HashMap();
        Iterator cpuItr = procCPUData.iterator();
        while (cpuItr.hasNext()) {
            Map procCPU = (Map) cpuItr.next();
            String id = (String) procCPU.get("IDProcess");
            String name = (String) procCPU.get("Name"); // processInstance
            String ppt = (String) procCPU.get("PercentProcessorTime");
            String timeStamp = (String) procCPU.get("Timestamp_Sys100NS");
            MemoryObject mObj = new MemoryObject(ppt, timeStamp);
            idMap.put(id, mObj);
        }
        devMap.put(deviceID + "_WMI", idMap);
    }

    /**
     * Agent counterpart of getResultForMemUtilization: builds ProcessDetails from each property
     * map with the raw WorkingSetSize as memUtil, keyed by ProcessId. A null CommandLine is
     * treated as "".
     */
    public Map getResultForMemUtilizationUsingAgent(List procMem) {
        Map toReturn = new HashMap();
        Iterator memItr = procMem.iterator();
        while (memItr.hasNext()) {
            Map procMeM = (Map) memItr.next();
            String cmdLine = (String) procMeM.get("CommandLine");
            cmdLine = cmdLine == null ? "" : cmdLine;

            String handleProcID = (String) procMeM.get("Handle");
            String id = (String) procMeM.get("ProcessId");
            ProcessDetails proDet = new ProcessDetails();
            proDet.processPath = (String) procMeM.get("ExecutablePath");
            // Keeps only the text after the executable path and one separator; unlike the WMI row
            // path, the remainder is not trimmed.
            if (cmdLine.indexOf(proDet.processPath) != -1) {
                int index;
                cmdLine = (((index = cmdLine.indexOf(proDet.processPath) + proDet.processPath.length() + 1) < cmdLine.length()) ? (cmdLine.substring(index)) : "");
            }
            proDet.processArgs = cmdLine;
            proDet.name = (String) procMeM.get("Name");
            proDet.memUtil = Float.parseFloat((String) procMeM.get("WorkingSetSize"));
            toReturn.put(id, proDet);
        }
        return toReturn;
    }

    /**
     * Builds a Win32_Process query, adding CommandLine except on "Windows 2000", and sends it
     * through the agent for the device. The reply's "Process_List" is turned into the discovery
     * map. An empty reply or an ErrMsg puts an error on the request and returns null.
     */
    public Map showProcessUsingAgent(String deviceName, HttpServletRequest request, String type) {
        List resList = new ArrayList();
        Properties requestDetails = new Properties();
        String wmiQuery = "Select ProcessId, Name, ExecutablePath, Handle";
        if (!type.equals("Windows 2000")) {
            wmiQuery += ", CommandLine";
        }
        wmiQuery += " from Win32_Process";

        requestDetails.setProperty("REQUEST_TYPE", "DISCOVER_PROCESS");
        requestDetails.setProperty("NAMESPACE", "ROOT\\CIMV2");
        requestDetails.setProperty("WMIQUERY", wmiQuery);
        requestDetails.setProperty("MONITOR_NAME", "Process_List");
        requestDetails.setProperty("actionToCall", "discover");
        Map resMap = (Map) AgentUtil.getDataforRequestViaAgent(requestDetails, deviceName, Boolean.TRUE);
        if (resMap == null || resMap.isEmpty()) {
            request.setAttribute("ErrorMsg", NmsUtil.GetString("webclient.agent.process.get.failed"));
            return null;
        }
        if (resMap.containsKey("ErrMsg")) {
            request.setAttribute("ErrorMsg", resMap.get("ErrMsg"));
            AgentLogger.printLog(1, "Unable to Fetch Process details Using Agent for device " + deviceName + " Error Msg : " + resMap.get("ErrMsg"));
            return null;
        }
        resList = (List) resMap.get("Process_List");
        request.setAttribute("deviceName", deviceName);
        Map processesList = discoverProcessFromAgent(resList, type);
        request.setAttribute("processesList", processesList);
        return processesList;
    }

    /**
     * Turns the agent's process maps into the id-to-Properties TreeMap used by the discovery page.
     * A null list gives an empty map, and names longer than 100 characters are left out.
     */
    public Map discoverProcessFromAgent(List resList, String type) {
        Iterator itr;
        Map toReturn = new TreeMap();
        if (null != resList) {
            itr = resList.iterator();
            while (itr.hasNext()) {
                Properties pr = new Properties();
                Map procData = (Map) itr.next();
                String procID = (String) procData.get("ProcessId");
                String path = (String) procData.get("ExecutablePath");
                String name = (String) procData.get("Name");
                String handleProc = (String) procData.get("Handle");
                String cmdLineArgs = "";
                if (!type.equals("Windows 2000")) {
                    cmdLineArgs = (String) procData.get("CommandLine");
                    cmdLineArgs = cmdLineArgs == null ? "" : cmdLineArgs;
                }
                if (cmdLineArgs.indexOf(path) != -1) {
                    int index;
                    cmdLineArgs = (((index = cmdLineArgs.indexOf(path) + path.length() + 1) < cmdLineArgs.length()) ? (cmdLineArgs.substring(index)) : "");
                }
                if (name.length() > 100) {
                    continue;
                }
                pr.setProperty("path", path);
                pr.setProperty("trimPath", getCompactName(path, 43));
                pr.setProperty("name", name);
                pr.setProperty("trimName", getCompactName(name, 18));
                pr.setProperty("cmdLineArgs", cmdLineArgs);
                pr.setProperty("trimArgs", getCompactName(cmdLineArgs, 43));
                toReturn.put(new Long(procID.trim()), pr);
            }
        }
        return toReturn;
    }

    /**
     * Returns the listing command for the type, or null when the type has no entry and the
     * fallback is off or also has no entry.
     */
    public String getRunningProcCmdForType(String deviceType) {
        String cmd = runningProcessCmdProp.getProperty(deviceType);
        if (cmd == null && otherCLITypeSupportEnabled) {
            cmd = runningProcessCmdProp.getProperty(HostResourceUtil.defaultCLIDeviceType);
        }
        return cmd;
    }

    /**
     * Same lookup as getRunningProcCmdForType over the polling command table.
     */
    public String getPollProcCmdForType(String deviceType) {
        String cmd = pollProcessCmdProp.getProperty(deviceType);
        if (cmd == null && otherCLITypeSupportEnabled) {
            cmd = pollProcessCmdProp.getProperty(HostResourceUtil.defaultCLIDeviceType);
        }
        return cmd;
    }

    /**
     * Same lookup over the installed-software command table.
     */
    public String getInstalledSoftwareCmdForType(String deviceType) {
        String cmd = installedSoftCmdProp.getProperty(deviceType);
        if (cmd == null && otherCLITypeSupportEnabled) {
            cmd = installedSoftCmdProp.getProperty(HostResourceUtil.defaultCLIDeviceType);
        }
        return cmd;
    }
}
