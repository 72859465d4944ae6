/*
 * Holds process-wide constants and mutable shared settings as public static fields that other
 * classes read and write directly. They cover working mode and build status codes, file paths
 * rooted at the server.home system property, CS connection settings, polling intervals and
 * per-collector count maps. Several collections are synchronized wrappers or ConcurrentHashMaps.
 * The shared date formatter is used only through getDateFormatString, which locks it.
 */
package com.adventnet.nfaee.util;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class NFAEEConstants {

    //collector's constants
    public static long maxCollectorId = 1;
    public static final long LONG_ID_GEN_PER_COLL = 1000000000L;
    public static final long STANDALONE = 0;
    public static final long REPORTING_SERVER = 1;
    public static final long COLLECTOR_SERVER = 2;
    /**
     * Starts at -1, which matches none of STANDALONE, REPORTING_SERVER or COLLECTOR_SERVER, so the
     * mode reads as unset until assigned.
     */
    public static long workingMode = -1;
    /**
     * Each call on the wrapper is locked, but iterating it needs a block synchronized on the map
     * itself.
     */
    public static SortedMap confFileCache = Collections.synchronizedSortedMap(new TreeMap());
    public static long confCache_Count = 30;
    public static ConcurrentHashMap oneMinuteHash = new ConcurrentHashMap();
    public static CollectorDetails collDetails = null;
    public static long buildNumber = -1;
    /**
     * Starts at -1, outside the four status codes that follow.
     */
    public static long buildStatus = -1;
    public static final long COMPATIBLE = 0;
    public static final long NEEDS_PATCH = 1;
    public static final long HIGHER_VERSION = 2;
    public static final long INVALID_COLLECTOR = 3;
    /**
     * With server.home set to /opt/app on Unix this is /opt/app/NFAFiles/nfaee; if the property is
     * missing, concatenation inserts the text null. It has no trailing separator, so the paths
     * below add one.
     */
    public static final String TEMP_DIRECTORY = System.getProperty("server.home") + File.separator + "NFAFiles" + File.separator + "nfaee";

    public static final String RUN_TIME_CONF = TEMP_DIRECTORY + File.separator + "runtimeconf";
    public static final String UNLOADED_FILE_CONF = TEMP_DIRECTORY + File.separator + "unloadedfiles";
    /**
     * Unlike TEMP_DIRECTORY this ends with a separator, so names are appended directly, giving
     * /opt/app/conf/NFAEE/CollectorInfo.txt for COLLECTOR_FILE.
     */
    public static final String SERVER_CONF_DIR = System.getProperty("server.home")+File.separator+"conf"+File.separator;
    public static final String CONF_DIRECTORY = TEMP_DIRECTORY + File.separator + "collectorConf";
    public static final String LICENCE_FILE = System.getProperty("server.home")+File.separator+"lib"+File.separator+"AdventNetLicense.xml";
    public static final String COLL_LICENSE_FILE = NFAEEConstants.TEMP_DIRECTORY + File.separator + "Coll_AdventNetLicense.xml";

    public static final String COLLECTOR_FILE = SERVER_CONF_DIR+"NFAEE"+File.separator+"CollectorInfo.txt";
    public static final String COLLECTOR_PROPERTIES = SERVER_CONF_DIR+"NFAEE"+File.separator+"Collector.properties";

    public static String serverIP = "localhost";
    public static long httpsPort = 443;
    public static boolean isHttp = false;
    public static String latestPPM = null;
    public static String revertedPPM = null;
    public static String servicePackVersion = null;
    /**
     * Synchronized wrappers lock single calls, but iteration still needs a block synchronized on
     * the set.
     */
    public static Set inValidCollectors = Collections.synchronizedSet(new HashSet());
    public static Set inCompatibleCollectors = Collections.synchronizedSet(new HashSet());

    public static Set downCollectors = Collections.synchronizedSet(new HashSet());
    /**
     * In milliseconds: 1 * 60 * 1000 is 60000, one minute.
     */
    public static long runTimeConfFetchInterval = 1 * 60 * 1000L;
    public static long probeTimerInterval = 1 * 60 * 1000L;
    /**
     * Checked by sendRequestToCSAndGetResponse before sending and set to false there on any send
     * failure.
     */
    public static boolean connected = false;
    public static boolean isCompatible = true;
    public static Object connectedtoCS = new Object();

    public static final String LOAD_TERMINATOR = "\t";
    public static final String LINE_TERMINATOR = "\n";
    /**
     * The MSSQL forms are text written in hex notation, not the tab and newline characters held by
     * the two constants above.
     */
    public static final String LOAD_TERMINATOR_MSSQL = "0x09";
    public static final String LINE_TERMINATOR_MSSQL = "0x0A";
    /**
     * Two-digit year followed by an RFC 822 zone offset. SimpleDateFormat is not thread-safe, so
     * this shared instance is used under its own lock.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmssZ");
    public static String proxyPassword = null;
    public static String proxyUserName = null;

    /**
     * Yields twelve digits followed by a four-digit zone offset such as +0530, seventeen
     * characters in all.
     */
    public static String getDateFormatString(Timestamp t) {
        synchronized (df) {
            return df.format(t);
        }
    }
    public static HashSet bussList = null;
    public static String csTZone = null;

    public static ScheduledThreadPoolExecutor dataLoader = null;
    public static long dataLoadingThreads = 2;
    public static boolean hasZips = false;
    public static Hashtable collector_Zips = new Hashtable();
    public static final String EXTRACTED = CONF_DIRECTORY + File.separator + "extracted";
    public static ConcurrentHashMap<String,Double> collFlowRate = new ConcurrentHashMap<String,Double>();
    public static ConcurrentHashMap<String,Long> collInfCount = new ConcurrentHashMap<String,Long>();
    public static ConcurrentHashMap<String,Long> collIPSLACount = new ConcurrentHashMap<String,Long>();
    public static ConcurrentHashMap<String,Long> collNCMDeviceCount = new ConcurrentHashMap<String,Long>();
    public static ConcurrentHashMap<String,Long> collIPAMIPsCount = new ConcurrentHashMap<String,Long>();
    public static ConcurrentHashMap<String,Long> collSPMPortsCount = new ConcurrentHashMap<String,Long>();
    public static ConcurrentHashMap<String,Long> collDPICount = new ConcurrentHashMap<String,Long>();
    public static ConcurrentHashMap<String,HashSet> collVsnewRIP = new ConcurrentHashMap<String,HashSet>();
    public static ConcurrentHashMap<String,HashMap> collVsTimeMap = new ConcurrentHashMap<String,HashMap>();
    public static boolean sendCSReqThroughProxy = false;
    public static long deltaTime = 0L;
    /**
     * 2 * 60 * 1000 is 120000 milliseconds, two minutes. deltaTime starts at zero.
     */
    public static long deltaLimit = 2*60*1000L;

    /**
     * The reference is final but the contents stay mutable, as with INTERNAL_COLL_RIDS below.
     */
    public static final ConcurrentHashMap<Long, Long> COLL_INFSTAT = new ConcurrentHashMap<Long, Long>();

    public static long dataSrcID = -1;
    public static HashMap<Long,String> skippedWidgetDataSrcList = new HashMap<Long,String>();
    public static final HashSet<String> INTERNAL_COLL_RIDS = new HashSet<String>();
    public static String centralInstallationKey = "-1";
    
    public static final String INSTALLATION_KEY_STR = "CENTRAL_INSTALLATION_KEY"; 
    public static final String COLL_COMM_LOST = "0";
}
