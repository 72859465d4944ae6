/*
 * Builds health-check CSV exports from the product database. init reads the DB parameters file,
 * which also picks the SQL dialect (PostgreSQL, or SQL Server forms for any other URL), then opens
 * one static connection and looks up the probe key. generateHealthReport then parses the XML
 * report definitions into per-report Properties, and getQuery turns each definition into final SQL
 * by choosing date-partitioned or archive tables, expanding them into UNION ALL queries and
 * filling $ placeholders. getCSVReport submits each query with its CSV path to a three-thread pool
 * of QueryAndWriteToFileTask jobs and waits for them. Per-report outcomes collect in lists created
 * by generateHealthReport, so it must run before getQuery or updateQueryReports.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jdbc.BackupDBUtil;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lazy singleton whose constructor connects at once, so the first getInstance call reads the DB
 * parameters and opens the connection; failures there are logged and leave conn null rather than
 * failing construction.
 */
public class HealthCheckUtil {

    private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();
    
    /**
     * Renders the $startTimeStamp and $endTimeStamp placeholders as quoted literals in the local
     * time zone, such as 'yyyy-MM-dd HH:mm:ss' with real digits.
     */
    public static SimpleDateFormat queryTimestampFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Day/month/year form used only in the log lines of getCurrentTables that state which date
     * range a table family still holds.
     */
    public static SimpleDateFormat errorMsgFormat = new SimpleDateFormat(
            "dd/MM/yyyy");
    
    private static final String DBPARAMS_CONF = SupportAnalysisTool.DBPARAMS_CONF;

    /**
     * Primary definitions path; parseXML falls back to root_Dir plus
     * SupportAnalysis/HealthCheckData.xml when this file does not exist.
     */
    private static final String DATA_MGMT_XML = SupportAnalysisTool.CONF_DIR + "HealthCheckData.xml";
    /**
     * Output folder, created by generateHealthReport; each report becomes SAVE_LOCATION plus the
     * report name, plus "_" and probeName when that is non-empty, plus ".csv".
     */
    private static final String SAVE_LOCATION = SupportAnalysisTool.LOGS_DIR + "supportAnalysis" + File.separator + "HealthCheckData" + File.separator;
    
    private PreparedStatement prepareStmtToGetDynamicTables;
    
    private static HealthCheckUtil healthCheckDataColl = null;
    /**
     * Set once by init; null when the driver or the login fails, which generateHealthReport checks
     * before doing any work.
     */
    private static Connection conn = null;
    /**
     * The dialect fields below start with PostgreSQL values; getDBProps swaps all of them to SQL
     * Server forms (like, TOP, single quote) when the URL lacks "postgresql", and nothing here
     * swaps them back.
     */
    private static String like = "ilike";
    private static String dbType = "PGSQL";
    /**
     * Prefix for the LIMIT property in $limit, giving "LIMIT 10" on PostgreSQL or "TOP 10" on SQL
     * Server.
     */
    private static String limitStr = "LIMIT ";
    /**
     * Replaces every double quote in a report's ORDERBY text, so ORDER BY "x" becomes ORDER BY 'x'
     * under the SQL Server setting.
     */
    private static String quotes = "\"";
    private static String delimeter = "^";
    private static StringBuffer errorMsg = new StringBuffer();

    /**
     * Parsed definitions document; null until parseXML succeeds, and then readXmlForOsToCmdMapping
     * returns null.
     */
    private Document doc = null;
    /**
     * Cleanup retention per TABLETYPE in milliseconds, loaded on first use and reloaded while
     * empty.
     */
    private Map<String, Long> dbmaintenaceMap = null;
    /**
     * "_" plus the Region moid, or "" when no Region row exists; it stays null after a failed
     * lookup, so the next call queries again.
     */
    private String probeKey = null;
    private Set<String> reportNames = null;
    /**
     * Report name to its properties; filled from the XML in generateHealthReport and iterated by
     * getQuery.
     */
    private Map<String, Properties> healthCheckData = null;
    private Properties dbProps;

    /**
     * Set from SELECT_COLOMNS_FORMAT while a report is built and read later by
     * repalceCommonPlaceHolders. It is only assigned, never reset, so it keeps the last map built
     * by an earlier report.
     */
    private Map<String, String> timeMap = null;

    /**
     * Empty until getProbeNameAndKey runs, forced to "Central" when root_Dir contains "Central",
     * and appended to CSV file names.
     */
    private String probeName = "";
    /**
     * Set per report in getQuery from PROTOCOL_NEEDED and read by the $PROTOCOL and
     * $SELECTED_PROTOCOL substitutions of the same report.
     */
    private static String protocol = "ALL";
    /**
     * The success and failed lists are filled by updateQueryReports, the skipped list by getQuery;
     * generateHealthReport creates all three fresh on each run.
     */
    private List<String> successReports = null;
    private List<String> successReportsNames = null;
    private List<String> failedReports = null;
    private List<String> skippedReports = null;
    /**
     * Futures of all submitted export jobs; getCSVReport waits on every entry, including any left
     * from an earlier call, since the list is never cleared.
     */
    private List<Future<?>> queryTasks = new ArrayList<>();

    /**
     * Synchronized so that concurrent first callers cannot build two instances and open two
     * connections.
     */
    public static synchronized HealthCheckUtil getInstance() {

        if (healthCheckDataColl == null) {
            healthCheckDataColl = new HealthCheckUtil();
        }
        return healthCheckDataColl;
    }

    private HealthCheckUtil() {
        init();
    }

    /**
     * Order matters: getDBProps must run first because it fills dbProps for getConnection and sets
     * the dialect fields, and the probe lookup needs conn. With conn null the lookup throws inside
     * its own try, so probeKey stays null.
     */
    public void init() {
        dbProps = getDBProps(DBPARAMS_CONF);
        conn = getConnection(dbProps);
        getProbeNameAndKey();

    }

    public Properties getDBProperties() {
        return dbProps;
    }

    /**
     * Runs one full export: after the connection check it parses the XML and reads the
     * definitions, resets the outcome lists and the output folder, builds and runs every query,
     * then logs the three outcome lists. An exception in the first block is logged and the method
     * still continues to the export.
     */
    public void generateHealthReport() {
        try {
            LOGGER.log(Level.INFO, "************************************");
            LOGGER.log(Level.INFO, "	Health Check data Collector");
            LOGGER.log(Level.INFO, "************************************");

            // init swallows connection failures, so this is the point where a missing database
            // stops the run.
            if (conn == null) {
                LOGGER.log(Level.SEVERE,
                        "Unable to create DB connection. Please Make sure {0} DB is UP and running", dbType);
                return;
            }

            LOGGER.log(Level.INFO, "DB Connection Established");
            parseXML(DATA_MGMT_XML);
            // A null result means the document never parsed: getDocumentElement on a null doc
            // throws before the map is created, and the caught exception leaves the method
            // returning null.
            healthCheckData = readXmlForOsToCmdMapping();
            if (healthCheckData == null) {
                LOGGER.log(Level.SEVERE,"Unable to Get Queries and initial properties from HealthCheckData.xml");
                return;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred", ex);
        }

        // The lists must exist before getCSVReports, because getQuery adds to skippedReports while
        // building queries.
        successReports = new LinkedList<>();
        failedReports = new LinkedList<>();
        skippedReports = new LinkedList<>();

        // mkdirs also creates any missing parent folders of the HealthCheckData location.
        File createFolder = new File(SAVE_LOCATION);
        if (!createFolder.exists()) {
            createFolder.mkdirs();
        }

        // Goes through the singleton field rather than this; both are the same object when the
        // instance came from getInstance.
        healthCheckDataColl.getCSVReports();

        LOGGER.log(Level.INFO, "***********************************");
        LOGGER.log(Level.INFO, "	Report Status");
        LOGGER.log(Level.INFO, "***********************************");
        LOGGER.log(Level.INFO, "	  Exported Reports : {0}", healthCheckDataColl.successReports);
        LOGGER.log(Level.INFO, "	  Failed Reports : {0}", healthCheckDataColl.failedReports);
        LOGGER.log(Level.INFO, "	  Skipped Reports : {0}", healthCheckDataColl.skippedReports);
        LOGGER.log(Level.INFO, "***********************************");
    }

    public String getProbeName() {
        return probeName;
    }

    public String getDBType() {
        return dbType;
    }

    /**
     * Builds all queries first, then exports them; when getQuery throws the map is null,
     * getCSVReport's keySet call then fails inside its own try, and nothing is exported.
     */
    private String getCSVReports() {
        Map<String, String> reports = getReportQueries();
        LOGGER.log(Level.INFO,SupportAnalysisTool.root_Dir);
        LOGGER.log(Level.INFO,reports+"");
        return getCSVReport(reports);

    }

    private Map<String, String> getReportQueries() {
        Map<String, String> reports = null;
        try {
            reports = getQuery();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred", ex);
        }

        return reports;

    }

    /**
     * Delegates loading to BackupDBUtil and only inspects the url property: any URL without
     * "postgresql" switches all four dialect fields to SQL Server values. A props object without
     * url makes contains throw out of init.
     */
    public Properties getDBProps(String fileName) {

        Properties dbprops = BackupDBUtil.getInstance().getDBProps(fileName);

        if (!dbprops.getProperty("url").contains("postgresql")) {
            like = "like";
            dbType = "MSSQL";
            limitStr = "TOP ";
            quotes = "\'";
        }
        dbProps = dbprops;
        return dbprops;
    }

    /**
     * Loads the driver class named by driverName and then opens the connection with url, userName
     * and password; any failure, including a missing class, is logged and yields null.
     */
    public Connection getConnection(Properties dbProps) {
        try {
            Class.forName(dbProps.getProperty("driverName"));
            return DriverManager.getConnection(dbProps.getProperty("url"),
                    dbProps.getProperty("userName"),
                    dbProps.getProperty("password"));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred", ex);
        }
        return null;

    }

    /**
     * A null name gives an empty document, which then yields an empty report map. A missing file
     * falls back to the copy under root_Dir; a parse error keeps the previous doc, which is null
     * on the first run.
     */
    public void parseXML(String fileName) {
        try {
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // External entities and DTDs are not needed for the report definitions
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = dbfactory.newDocumentBuilder();
            if (fileName == null) {
                doc = docBuilder.newDocument();
            } else {
                File file=new File(fileName);
                if (!file.exists())
                    file = new File(SupportAnalysisTool.root_Dir + "SupportAnalysis" +File.separator+ "HealthCheckData.xml");
                doc = docBuilder.parse(file);
               doc = docBuilder .parse(file);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred", ex);
        }

    }

    /**
     * Each element child of the root is one report keyed by its name attribute; each element child
     * of a report adds a property from its name and value attributes. Element tag names are not
     * checked.
     */
    private Map<String, Properties> readXmlForOsToCmdMapping() {

        Map<String, Properties> reports = null;
        LOGGER.log(Level.INFO,"readXmlForOsToCmdMapping");
        try {
            reportNames = new LinkedHashSet<>();
            Element rootEle = doc.getDocumentElement();
            LOGGER.log(Level.INFO,rootEle.getNodeName());
            NodeList childNodes = rootEle.getChildNodes();
            // A HashMap, so getQuery sees reports in hash order rather than file order; a repeated
            // report name replaces the earlier definition, and reportNames keeps one entry for it.
            reports = new HashMap<>();

            for (int i = 0; i < childNodes.getLength(); i++) {

                Node node = childNodes.item(i);

                if (node != null) {
                    if (node.getNodeType() == Node.ELEMENT_NODE) {

                        Element dataGroupNode = (Element) node;
                        String reportName = dataGroupNode.getAttribute("name");
                        reportNames.add(reportName);
                        NodeList groupNodes = dataGroupNode.getChildNodes();
                        Properties queryProp = new Properties();

                        for (int j = 0; j < groupNodes.getLength(); j++) {
                            Node groupChildNode = groupNodes.item(j);
                            if (groupChildNode != null) {
                                if (groupChildNode.getNodeType() == Node.ELEMENT_NODE) {

                                    Element propsElement = (Element) groupChildNode;
                                    String key = propsElement.getAttribute("name");
                                    // DOM getAttribute returns "" for an absent attribute, so a
                                    // property without a value is stored as an empty string, not
                                    // skipped.
                                    String value = propsElement.getAttribute("value");
                                    queryProp.setProperty(key, value);
                                    String value1;
                                    // An optional value1 is stored under the key plus "_1";
                                    // value="a" value1="b" on SELECT_COLOMNS_FORMAT gives
                                    // SELECT_COLOMNS_FORMAT=a and SELECT_COLOMNS_FORMAT_1=b.
                                    if ((value1 = propsElement.getAttribute("value1")).length() > 0) {
                                        queryProp.setProperty(key + "_1", value1);
                                    }
                                }
                            }
                        }
                        reports.put(reportName, queryProp);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
        return reports;
    }

    /**
     * Turns each report definition into one runnable SQL string in build order. Per report it
     * decides whether to skip, derives the time window, fetches poll ids when the SQL needs them,
     * picks the data tables, assembles the SQL and fills placeholders. Any exception drops only
     * that report, which then appears in neither the query map nor the skipped list.
     */
    public Map<String, String> getQuery() throws Exception {
        LOGGER.log(Level.INFO, "Getting Report Inputs : {0}", healthCheckData);
        Map<String, String> reportQueries = new LinkedHashMap<>();
        for (String eachReport : healthCheckData.keySet()) {
            try {
            LOGGER.log(Level.INFO,"------------------------------");
            LOGGER.log(Level.INFO,"Processing Reports....");

            boolean wantToSkip = false;
            LOGGER.log(Level.INFO,"{0} ::", eachReport);
            Properties reportProperties = healthCheckData.get(eachReport);
            // A missing Execute_IN counts as "all"; true, all, Central and Probe are accepted
            // case-insensitively.
            String executeIn = reportProperties.getProperty("Execute_IN", "all");
            // Central-only reports run when the server role is 1, probe-only reports otherwise
            if (("true".equalsIgnoreCase(executeIn)) || ("all".equalsIgnoreCase(executeIn))
                    || ("Central".equalsIgnoreCase(executeIn)) || ("Probe".equalsIgnoreCase(executeIn))) {
                if (("Central".equalsIgnoreCase(executeIn)) && (SupportAnalysisTool.getInstance().getServerRole() != 1)) {
                    wantToSkip = true;
                } else if (("Probe".equalsIgnoreCase(executeIn)) && (SupportAnalysisTool.getInstance().getServerRole() == 1)) {
                    wantToSkip = true;
                }
            } else {
                // Any other value, for example "false" or "none", always skips the report.
                wantToSkip = true;
            }
            if (wantToSkip) {
                LOGGER.log(Level.INFO, "{0}  Has been Skipped in this setup", eachReport);
                skippedReports.add(eachReport);
                continue;
            }

            String reportQueryTemplate = null;
            String hourlyTable = null;
            String rawTable = null;
            String dailyTable = null;
            boolean lastPolledValueAlone = false;
            String innerUnionQry = null;
            String pollid_query = null;
            Map<String, String> pollIDInfoMap;
            int devicesLimit = -1;
            int monitorsLimit = -1;
            String selectColumnsFormat = null;

            // When true, table lookups keep only the current day's raw table or the newest archive
            // table.
            lastPolledValueAlone = Boolean.parseBoolean(reportProperties.getProperty("LASTPOLLEDVALUE_ALONE", "false"));
            devicesLimit = Integer.valueOf(reportProperties.getProperty("DAYS_LIMIT", "-1"));

            // The window ends now; the seven-day start set here is replaced on the next lines by
            // the PERIOD lookup, which defaults to "today", one day back.
            long endTime = System.currentTimeMillis();
            long startTime = endTime - (86400000 * 7);
            String period = null;
            
            period = reportProperties.getProperty("PERIOD", "today");
            startTime = getStartTimeofPeriod(period);

            LOGGER.log(Level.INFO,"reportProperties -> {0}", reportProperties);

            // The template key depends on the database, for example "PGSQL_QUERY" or
            // "MSSQL_QUERY". If a report has no entry for the current dbType, the contains() call
            // below throws and that report is left out.
            reportQueryTemplate = reportProperties.getProperty(dbType + "_QUERY");
            hourlyTable = reportProperties.getProperty("HOURLY_TABLE");
            rawTable = reportProperties.getProperty("RAW_TABLE");
            dailyTable = reportProperties.getProperty("DAILY_TABLE");
            // On a central install the raw table name becomes the hourly one, so getCurrentTables
            // takes the STATSDATA_HOURLY branch when HOURLY_TABLE is that name.
            if (SupportAnalysisTool.root_Dir.contains("Central")) {
                rawTable = hourlyTable;
            }
            // Without PROTOCOL_NEEDED=true, $PROTOCOL and $SELECTED_PROTOCOL both expand to
            // nothing for this report.
            if (!Boolean.parseBoolean(reportProperties.getProperty("PROTOCOL_NEEDED", "false"))) {
                protocol = "None";
            } else {
                protocol = "ALL";
            }
            innerUnionQry = reportProperties.getProperty("INNER_UNION_QUERY");
            pollid_query = reportProperties.getProperty("POLLIDS_IN");
            devicesLimit = Integer.valueOf(reportProperties.getProperty("DEVICES_LIMIT", "100"));
            monitorsLimit = Integer.valueOf(reportProperties.getProperty("MONITORS_LIMIT", "30"));
            selectColumnsFormat = reportProperties.getProperty("SELECT_COLOMNS_FORMAT");
            LOGGER.log(Level.INFO,"lastPolledValueAlone -> {0}", lastPolledValueAlone + "-" + reportProperties.getProperty("LASTPOLLEDVALUE_ALONE"));

            String orderby = reportProperties.getProperty("ORDERBY");
            // A missing or empty ORDERBY becomes "", so the multi-table wrapper then ends without
            // an ORDER BY clause.
            orderby = orderby != null && !"".equals(orderby) ? orderby.replaceAll("\"", quotes) : "";
            String pollids_In = "";

            // pollid_query is dereferenced without a null check. A report that uses $POLLIDS_IN
            // must therefore define POLLIDS_IN in the XML, or a NullPointerException ends query
            // building for that report.
            if (reportQueryTemplate.contains("$POLLIDS_IN") || (innerUnionQry != null && innerUnionQry.contains("$POLLIDS_IN"))) {
                // The poll-id query gets the same time and limit substitutions as the report, so
                // it can filter by $startTime and $endTime.
                String tempPollIdQuery = new String(pollid_query);
                tempPollIdQuery = repalceCommonPlaceHolders(startTime, endTime, tempPollIdQuery, reportProperties);
                LOGGER.log(Level.INFO,"\ttempPollIdQuery :: {0}",tempPollIdQuery);
                // Zero matching rows still give an entry: POLLIDS_IN is then "", and the report is
                // built with an empty list.
                pollIDInfoMap = getPollidsIn(tempPollIdQuery);
                LOGGER.log(Level.INFO,"\tpollIDInfoMap:: {0}",pollIDInfoMap);
                LOGGER.log(Level.INFO, pollIDInfoMap.getOrDefault("Unique_Devices_Count", "0") + " == " + devicesLimit);
                // Holds null if the poll-id query failed, and the report is then left out.
                pollids_In = pollIDInfoMap.get("POLLIDS_IN");
                if (pollids_In == null) {
                    LOGGER.log(Level.SEVERE, "Poll ids unavailable, report {0} left out", eachReport);
                    continue;
                }
            }
            StringBuilder reportQueryBuilder = new StringBuilder("");
            // Without any table properties the template itself is the query, and only the common
            // placeholders are filled.
            String reportQuery = new String(reportQueryTemplate);
            List<String> tablesList = null;
            if (rawTable != null || hourlyTable != null || dailyTable != null) {
                tablesList = getCurrentTables(startTime, endTime, dailyTable, hourlyTable, rawTable, lastPolledValueAlone);
                LOGGER.log(Level.INFO,"	Tables List :: {0}",tablesList);

                // An empty table list drops the report from the query map without adding it to
                // skippedReports.
                if (tablesList.isEmpty()) {
                    LOGGER.log(Level.INFO, "{0} has no data tables in the given range", eachReport);
                    continue;
                }
                String tempQuery = new String(reportQueryTemplate);
                LOGGER.log(Level.INFO,"\ttempQuery : type : {0}",tempQuery);

                LOGGER.log(Level.INFO,"\tinnerUnionQry : type : {0}",innerUnionQry);

                // A month or day column map built here later feeds $SELECT_COLOMNS in the final
                // substitution.
                if (selectColumnsFormat != null) {
                    timeMap = getTimeMapForSelectColumns(startTime, endTime, selectColumnsFormat);
                }

                // Inner-union form: one copy of INNER_UNION_QUERY per table, each with
                // $sourceTable1, time placeholders and poll ids filled, joined by UNION ALL and
                // placed at $INNER_UNION_QUERY. Tables A and B give "inner(A) UNION ALL inner(B)"
                // inside the outer template; the outer template's own $sourceTable1 is not
                // replaced here.
                if (innerUnionQry != null && tempQuery.contains("$INNER_UNION_QUERY")) {
                    LOGGER.log(Level.INFO,"\tInner Queries : type : {0}" , innerUnionQry);
                    ListIterator<String> iterator = tablesList.listIterator();
                    String tableName = null;
                    String tempInnerQuery = null;
                    StringBuilder reportInnerQueryBuilder = new StringBuilder("");
                    while (iterator.hasNext()) {
                        tableName = iterator.next();
                        tempInnerQuery = new String(innerUnionQry);
                        tempInnerQuery = findAndReplaceAll(tempInnerQuery, "\\$sourceTable1", tableName);
                        tempInnerQuery = repalceCommonPlaceHolders(startTime, endTime, tempInnerQuery, reportProperties);
                        if (tempInnerQuery.contains("$POLLIDS_IN")) {
                            tempInnerQuery = findAndReplaceAll(tempInnerQuery, "\\$POLLIDS_IN", pollids_In);
                        }

                        reportInnerQueryBuilder.append(tempInnerQuery);
                        if (iterator.hasNext()) {
                            reportInnerQueryBuilder.append(" UNION ALL ");
                        }
                    }
                    LOGGER.log(Level.INFO,"\tInner Queries : 2 : {0}",reportInnerQueryBuilder.toString());

                    tempQuery = findAndReplaceAll(tempQuery, "\\$INNER_UNION_QUERY", reportInnerQueryBuilder.toString());

                    reportQueryBuilder.append(tempQuery);

                } else if (tablesList.size() == 1 || "Inventory Report".equals(eachReport)) {

                    tempQuery = findAndReplaceAll(tempQuery, "\\$sourceTable1", tablesList.get(0));
                    if (tempQuery.contains("$sourceTable2")) {
                        // The second source name is the first table lowercased with "sum" swapped
                        // for "Rate", so ABCSUM_1 becomes abcRate_1.
                        tempQuery = findAndReplaceAll(tempQuery, "\\$sourceTable2",
                                findAndReplaceAll(tablesList.get(0).toLowerCase(), "sum", "Rate"));
                    }
                    if (tempQuery.contains("$stringRawTable")) {
                        // Always today's STRINGDATA table, whatever the report window is.
                        tempQuery = findAndReplaceAll(tempQuery, "\\$stringRawTable", getCurrentStringTable());
                    }
                    reportQueryBuilder.append(tempQuery);
                } else {
                    // Multi-table form: each table gets a full copy of the template, and the
                    // copies are wrapped as "select * from ((Q1) UNION ALL (Q2) ) as finalQuery"
                    // followed by ORDERBY, so sorting applies across all tables.
                    reportQueryBuilder.append("select * from ((");

                    ListIterator<String> iterator = tablesList.listIterator();
                    String tableName = null;
                    while (iterator.hasNext()) {
                        tableName = iterator.next();
                        tempQuery = new String(reportQueryTemplate);
                        tempQuery = findAndReplaceAll(tempQuery, "\\$sourceTable1", tableName);
                        if (tempQuery.contains("$sourceTable2")) {
                            tempQuery = findAndReplaceAll(tempQuery, "\\$sourceTable2",
                                    findAndReplaceAll(tableName.toLowerCase(), "sum", "Rate"));
                        }
                        if (tempQuery.contains("$stringRawTable")) {
                            tempQuery = findAndReplaceAll(tempQuery, "\\$stringRawTable", getCurrentStringTable());
                        }

                        reportQueryBuilder.append(tempQuery);
                        if (iterator.hasNext()) {
                            reportQueryBuilder.append(") UNION ALL (");
                        }
                    }
                    reportQueryBuilder.append(") ").append(") as finalQuery ").append(orderby);
                }
                reportQuery = reportQueryBuilder.toString();
            }
            // Runs on the whole assembled SQL, so time, limit, protocol and column placeholders in
            // every union part are filled in one pass.
            reportQuery = repalceCommonPlaceHolders(startTime, endTime, reportQuery, reportProperties);

            reportQueries.put(eachReport, reportQuery);

            LOGGER.log(Level.INFO,"	Report Query :: 		 {0}",reportQuery);

            LOGGER.log(Level.INFO,"------------------------------");
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Unable to build query for report " + eachReport, ex);
            }

        }

        LOGGER.log(Level.INFO,"##################################");
        LOGGER.log(Level.INFO,"All Report and Its Queries :: {0}", reportQueries);
        LOGGER.log(Level.INFO,"##################################");

        return reportQueries;

    }

    /**
     * Returns true when the lowercased query contains delete, alter, drop or truncate anywhere as
     * a substring, so a column named dropped also matches, or when the query has no $ placeholder
     * at all.
     */
    private boolean checkForQueryVulnerability(String query) {
        query = query.toLowerCase();
        if (query.contains("delete") || query.contains("alter") || query.contains("drop") || query.contains("truncate") || !query.contains("$")) {
            LOGGER.log(Level.INFO,"Query -> {0} - contains vulnerable content", query);            
            return true;
        }
        return false;
    }

    /**
     * Fills the shared placeholders in a fixed order. $startTimeStamp must be replaced before
     * $startTime, because the shorter name is a prefix and would otherwise leave "<millis>Stamp";
     * $SELECT_COLOMNS_FORMAT_1 precedes $SELECT_COLOMNS for the same reason.
     * $SELECT_COLOMNS_FORMAT_1 and $limit remain in the SQL unchanged when their property is
     * absent.
     */
    private String repalceCommonPlaceHolders(long startTime, long endTime, String reportQuery, Properties reportProperties) {

        if (reportQuery.contains("$startTimeStamp") || reportQuery.contains("$endTimeStamp")) {
            reportQuery = findAndReplaceAll(
                    findAndReplaceAll(reportQuery, "\\$startTimeStamp", "'" + queryTimestampFormat.format(startTime) + "'"),
                    "\\$endTimeStamp", "'" + queryTimestampFormat.format(endTime) + "'");
        }
        if (reportQuery.contains("$startTime") || reportQuery.contains("$endTime")) {
            // Epoch milliseconds as bare numbers, for columns that store time as long values.
            reportQuery = findAndReplaceAll(findAndReplaceAll(reportQuery, "\\$startTime", Long.toString(startTime)),
                    "\\$endTime", Long.toString(endTime));
        }
        if (reportQuery.contains("$SELECT_COLOMNS_FORMAT_1") && reportProperties.getProperty("SELECT_COLOMNS_FORMAT_1") != null) {
            reportQuery = findAndReplaceAll(reportQuery, "\\$SELECT_COLOMNS_FORMAT_1", reportProperties.getProperty("SELECT_COLOMNS_FORMAT_1"));
        }
        if (reportQuery.contains("$SELECT_COLOMNS") && timeMap != null) {
            reportQuery = findAndReplaceAll(reportQuery, "\\$SELECT_COLOMNS", getSelectColunms(timeMap));
        }
        if (reportQuery.contains("$PROTOCOL")) {
            // protocol is static and is set per report to "ALL" or "None" from PROTOCOL_NEEDED in
            // the shown code.
            reportQuery = findAndReplaceAll(reportQuery, "\\$PROTOCOL", !"ALL".equals(protocol) && !"None".equals(protocol) ? "and protocol='" + protocol + "'" : "");
        }

        if (reportQuery.contains("$SELECTED_PROTOCOL")) {
            // Adds ", pd.protocol" to the select list only when the report asked for protocol, so
            // the SQL must use the alias pd for that table.
            reportQuery = findAndReplaceAll(reportQuery, "\\$SELECTED_PROTOCOL", "ALL".equals(protocol) ? ", pd.protocol" : "");
        }

        if (reportQuery.contains("$limit") && reportProperties.getProperty("LIMIT") != null) {
            reportQuery = findAndReplaceAll(reportQuery, "\\$limit", limitStr + reportProperties.getProperty("LIMIT"));
        }
        return reportQuery;

    }

    /**
     * Builds one pivot column per map entry: key K and value V give "avg(case when rtime='K' then
     * val end) as V". Entries are comma-joined, the final comma is cut off, and a null or empty
     * map gives "".
     */
    private String getSelectColunms(Map<String, String> timeMap) {
        if (timeMap != null && !timeMap.isEmpty()) {
            Set<String> keySet = timeMap.keySet();
            StringBuilder sb = new StringBuilder();
            for (String time : keySet) {
                sb.append("avg(case when rtime='" + time + "' then val end) as " + timeMap.get(time) + ",");
            }
            String toRet = sb.toString();
            toRet = toRet.substring(0, toRet.length() - 1);
            LOGGER.log(Level.INFO,"toRet ---> {0}", toRet);
            return toRet;
        }
        return "";
    }

    /**
     * Runs the poll-id query, which must return columns id and agent. Ids are sorted and
     * de-duplicated by the TreeSet, so ids 7, 3, 7 give "3,7"; agents keep first-seen order. On an
     * SQLException the returned map is empty.
     */
    private Map<String, String> getPollidsIn(String tempPollIdQuery) {
        Map<String, String> toReturn = new LinkedHashMap<>();
        ResultSet rs = null;
        PreparedStatement preparedStmt = null;
        Set<Long> pollIds = null;
        Set<String> deviceList = null;
        try {
            preparedStmt = conn.prepareStatement(tempPollIdQuery);
            rs = preparedStmt.executeQuery();
            pollIds = new TreeSet<>();
            deviceList = new LinkedHashSet<>();
            while (rs.next()) {
                pollIds.add(rs.getLong("id"));
                deviceList.add(rs.getString("agent"));
            }
            toReturn.put("POLLIDS_IN", StringUtils.join(pollIds.iterator(), ","));
            toReturn.put("Unique_Devices_Count", String.valueOf(deviceList.size()));
            toReturn.put("Unique_Monitors_Count", String.valueOf(pollIds.size()));
            toReturn.put("Unique_Devices", StringUtils.join(deviceList.iterator(), ","));
        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            }

            try {
                if (preparedStmt != null) {
                    preparedStmt.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            }
        }
        return toReturn;
    }

    /**
     * Monthly formats give one entry per month, daily formats one per day, and any other format
     * gives an empty map, which becomes "" for $SELECT_COLOMNS.
     */
    public static Map<String, String> getTimeMapForSelectColumns(long st, long et, String format) {
        switch (format) {
            case "yyyyMM":
            case "yyyyMMM":
            case "MMM":
            case "yyyy_MM":
            case "yyyy_MMM":
                return getMonthAndYear(st, et, format);
            case "yyyyMMdd":
            case "yyyyMMMdd":
            case "MMM_dd":
            case "MMMdd":
            case "yyyy_MM_dd":
            case "yyyy_MMM_dd":
                return getDateMonthAndYear(st, et, format);
            default:
                return new LinkedHashMap<>();
        }
    }

    /**
     * Widens the window to whole months: the start moves to day one of its month and the end to
     * the last day of its month, keeping the time of day. Each month then yields a key in yyyy-MM
     * form mapped to the caller's format. A window from the 15th of one month to the 10th of the
     * next gives two entries.
     */
    public static Map<String, String> getMonthAndYear(long st, long et, String format) {

        LOGGER.log(Level.INFO,"" + new Date(st));
        LOGGER.log(Level.INFO,"" + new Date(et));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(format);
        Map<String, String> timeMap = new LinkedHashMap<>();
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTimeInMillis(st);
        scheduleTime.set(Calendar.DAY_OF_MONTH, scheduleTime.getActualMinimum(Calendar.DAY_OF_MONTH));
        st = scheduleTime.getTimeInMillis();
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(et);
        endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));
        et = endTime.getTimeInMillis();
        while (st < et) {
            timeMap.put(dateFormat.format(new Date(scheduleTime.getTimeInMillis())), dateFormat1.format(new Date(scheduleTime.getTimeInMillis())));
            // The start sits on day one, so stepping MONTH forward never overflows a short month.
            scheduleTime.set(Calendar.MONTH, scheduleTime.get(Calendar.MONTH) + 1);
            st = scheduleTime.getTimeInMillis();
        }

        LOGGER.log(Level.INFO, "timeMap ---> {0}", timeMap);
        return timeMap;
    }

    /**
     * Steps one calendar day at a time from the exact start instant while it is before the end. A
     * start at 10:00 on day D and an end at 09:00 on D+1 gives only D; an end at 11:00 on D+1 adds
     * D+1. Keys are yyyy-MM-dd and match the rtime text compared in getSelectColunms.
     */
    public static Map<String, String> getDateMonthAndYear(long st, long et, String format) {

        LOGGER.log(Level.INFO, "" + new Date(st));
        LOGGER.log(Level.INFO, "" + new Date(et));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(format);
        Map<String, String> timeMap = new LinkedHashMap<>();
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTimeInMillis(st);
        st = scheduleTime.getTimeInMillis();
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(et);
        et = endTime.getTimeInMillis();
        while (st < et) {
            timeMap.put(dateFormat.format(new Date(scheduleTime.getTimeInMillis())), dateFormat1.format(new Date(scheduleTime.getTimeInMillis())));
            scheduleTime.set(Calendar.DAY_OF_MONTH, scheduleTime.get(Calendar.DAY_OF_MONTH) + 1);
            st = scheduleTime.getTimeInMillis();
        }
        LOGGER.log(Level.INFO, "timeMap ---> {0}", timeMap);
        return timeMap;

    }

    /**
     * One export job per report on a fixed pool of three threads, so at most three queries run at
     * a time. shutdown lets queued jobs finish while refusing new ones, and the loop then blocks
     * on each future; a failing job is logged and the others continue. It returns SAVE_LOCATION
     * even when exports fail.
     */
    public String getCSVReport(Map<String, String> reportQueries) {
        boolean result = false;
        try {
            LOGGER.log(Level.INFO,"*******************************************Exporting All Reports to CSV");
            ExecutorService queryExecutor = Executors.newFixedThreadPool(3);
            Set<String> reportNames = reportQueries.keySet();
            for (String eachReport : reportNames) {

                LOGGER.log(Level.INFO,"*******************************************");
                LOGGER.log(Level.INFO,"Exporting Report -\"{0}\" as CSV", eachReport);

                String queryToBeExecuted = reportQueries.get(eachReport);

                // A report named R on probe P is written to SAVE_LOCATION plus "R_P.csv".
                String filePath = SAVE_LOCATION + eachReport;
                if (!probeName.equals("")) {
                    filePath+= "_" + probeName;
                }
                Future<?> future = queryExecutor.submit(new QueryAndWriteToFileTask(queryToBeExecuted, filePath+".csv"));
                queryTasks.add(future);

                LOGGER.log(Level.INFO,"*******************************************");
            }
            queryExecutor.shutdown();
            LOGGER.log(Level.INFO,"HealthCheckUtil :: queryTasks before wait:: {0}", new Timestamp(System.currentTimeMillis()));
            for (Future<?> queryTask : queryTasks) {
                try {
                    queryTask.get();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occurred", e);
                }
            }
            LOGGER.log(Level.INFO,"HealthCheckUtil :: queryTasks After wait:: {0}", new Timestamp(System.currentTimeMillis()));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }

        LOGGER.log(Level.INFO,"Reports are Exported to - {0}", SAVE_LOCATION);
        LOGGER.log(Level.INFO,"*******************Process Ends********************");

        return SAVE_LOCATION;
    }

    /**
     * Records only the file name part, so a job path ending in R_P.csv is listed as "R_P.csv". If
     * generateHealthReport has not created the lists, the NullPointerException is logged instead.
     */
    public void updateQueryReports(String filePath, boolean result) {
        try {
            String reportName = new File(filePath).getName();

            if (result) {
                successReports.add(reportName);
            } else {
                failedReports.add(reportName);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        }
    }

    /**
     * Picks the table family from the configured names and returns the matching tables only when
     * the window start lies within that family's retention from DatabaseMaintenance; otherwise it
     * logs the range still held and returns an empty list. With a 3-day RAW interval the start
     * must be later than now minus 259200000 ms. A type missing from DatabaseMaintenance gives a
     * null Long, which throws when unboxed, and getQuery then leaves the report out.
     */
    public List getCurrentTables(long startTime, long endTime, String dailyTable, String hourlyTable, String rawTable, boolean lastPolledValueAlone) throws Exception {
        List toRet = new ArrayList<String>();
        long currTime = System.currentTimeMillis();
        if ("STATSDATA".equals(rawTable)) {
            if (lastPolledValueAlone || startTime > currTime - dbMaintenanceInterval("RAW")) {
                toRet = getRawTables(rawTable, startTime, endTime, lastPolledValueAlone);
            } else {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Provide the date range from Detailed statistics - "
                        + errorMsgFormat.format(getBeginTimeofDay(currTime - dbMaintenanceInterval("RAW") - (1000 * 60 * 60 * 24)))
                        + " & " + errorMsgFormat.format(getBeginTimeofDay(currTime)));
            }
        } else if ("STATSDATA_HOURLY".equals(hourlyTable)) {
            if (lastPolledValueAlone || startTime > currTime - dbMaintenanceInterval("HOURLY")) {
                toRet = getTables(hourlyTable, startTime, endTime, lastPolledValueAlone);
                // The hourly lookup can come back empty, for example when MetaTable has no rows
                // for the window; the per-day raw tables are then tried instead.
                if (toRet.isEmpty()) {
                    toRet = getRawTables(rawTable, startTime, endTime, lastPolledValueAlone);
                }
            } else {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Provide the date range from Houtly statistics - "
                        + errorMsgFormat.format(getBeginTimeofDay(currTime - dbMaintenanceInterval("HOURLY")))
                        + " & " + errorMsgFormat.format(getBeginTimeofDay(currTime)));
            }
        } else if ("STATSDATA_DAILY".equals(dailyTable)) {
            // The daily families allow one extra day beyond their retention before refusing the
            // window.
            if (lastPolledValueAlone || startTime > currTime - dbMaintenanceInterval("DAILY") - (1000 * 60 * 60 * 24)) {
                toRet = getTables(dailyTable, startTime, endTime, lastPolledValueAlone);
                if (toRet.isEmpty()) {
                    toRet = getTables("STATSDATA_HOURLY", startTime, endTime, lastPolledValueAlone);
                }
            } else {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Provide the date range from Daily statistics - "
                        + errorMsgFormat.format(getBeginTimeofDay(currTime - dbMaintenanceInterval("DAILY")))
                        + " & " + errorMsgFormat.format(getBeginTimeofDay(currTime)));
            }
        } else if (dailyTable.contains("ElementAvailabilityDaily")) {
            if (lastPolledValueAlone || startTime > currTime - dbMaintenanceInterval("DAILY") - (1000 * 60 * 60 * 24)) {
                toRet = getTables(dailyTable, startTime, endTime, lastPolledValueAlone);
                if (toRet.isEmpty()) {
                    toRet = getTables(dailyTable.replaceAll("ElementAvailabilityDaily", "ElementAvailabilityHourly"), startTime, endTime, lastPolledValueAlone);
                }
            } else {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Provide the date range from Daily statistics - "
                        + errorMsgFormat.format(getBeginTimeofDay(currTime - dbMaintenanceInterval("DAILY")))
                        + " & " + errorMsgFormat.format(getBeginTimeofDay(currTime)));
            }
        } else if (dailyTable.contains("Event")) {
            if (lastPolledValueAlone || startTime > currTime - dbMaintenanceInterval("DAILY") - (1000 * 60 * 60 * 24)) {
                toRet = getTables(dailyTable, startTime, endTime, lastPolledValueAlone);
                if (toRet.isEmpty()) {
                    toRet = getTables(dailyTable.replaceAll("Event", "Event"), startTime, endTime, lastPolledValueAlone);
                }
            } else {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Provide date range from Daily statistics - "
                        + errorMsgFormat.format(getBeginTimeofDay(currTime - dbMaintenanceInterval("DAILY")))
                        + " & " + errorMsgFormat.format(getBeginTimeofDay(currTime)));
            }
        } else {
            // Generic family: hourly tables are taken first when the start is within the hourly
            // retention plus a day.
            if (lastPolledValueAlone || startTime > currTime - dbMaintenanceInterval("HOURLY") - (1000 * 60 * 60 * 24)) {
                toRet = getTables(hourlyTable, startTime, endTime, lastPolledValueAlone);
            }

            // Hourly tables are kept only when the start is older than the daily retention plus a
            // day; in every other case, including an empty hourly result, the daily tables replace
            // them.
            if (!toRet.isEmpty() && startTime <= currTime - dbMaintenanceInterval("DAILY") - (1000 * 60 * 60 * 24)) {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Provide the date range from HOURLY/DAILY statistics - "
                        + errorMsgFormat.format(getBeginTimeofDay(currTime - dbMaintenanceInterval("DAILY")))
                        + " & " + errorMsgFormat.format(getBeginTimeofDay(currTime)));
            } else {
                toRet = getTables(dailyTable, startTime, endTime, lastPolledValueAlone);
            }

            if (toRet.isEmpty()) {
                LOGGER.log(Level.INFO, "HealthCheckUtil :: Report table are Not Matched");
            }
        }

        if (toRet.isEmpty()) {
            LOGGER.log(Level.INFO, "HealthCheckUtil :: No Data tables available in given range");
        } else {
            LOGGER.log(Level.INFO,"	HealthCheckUtil :: Current Tables List :: 		 {0}",toRet);
        }
        return toRet;
    }

    /**
     * Lists the per-day raw tables named rawTable plus M_D_YYYY plus probeKey, then drops any not
     * present in the database. A window from day D to the afternoon of D+2 yields D, then D+1
     * (start of D+1 plus 1 ms), then D+2 after the loop ends. With lastPolledValueAlone only
     * today's table is listed.
     */
    public List<String> getRawTables(String rawTable, long startTime, long endTime, boolean lastPolledValueAlone) {
        List<String> tableList = new ArrayList();
        String startDayStr = getDateString(startTime);
        String endDayStr = getDateString(endTime);
        String tableName = rawTable + startDayStr + getProbeNameAndKey();
        if (lastPolledValueAlone) {
            tableList.add(rawTable + getDateString(System.currentTimeMillis()) + getProbeNameAndKey());
        } else if (startDayStr.equals(endDayStr)) {
            tableList.add(tableName);
        } else {
            long oneDay = (1000 * 60 * 60 * 24);
            long beginTimeStartDay = getBeginTimeofDay(startTime);
            long endTimeStartDay = beginTimeStartDay + oneDay;

            tableList.add(tableName);
            long tmp = endTimeStartDay + 1;

            while (tmp + oneDay < endTime) {
                tableName = rawTable + getDateString(tmp) + getProbeNameAndKey();
                tableList.add(tableName);
                tmp = tmp + oneDay;
            }

            tableName = rawTable + getDateString(tmp) + getProbeNameAndKey();
            tableList.add(tableName);
        }

        // The comparison is lowercase, while the names kept keep their original case; only tables
        // whose names start with statsdata are listed, so any other raw prefix is always removed.
        List currentStatsTables = currentStatsTablesInDB();
        Iterator itr = tableList.iterator();
        LOGGER.log(Level.INFO,"	All RAW Tables Between range :: 		 {0}",tableList);
        while (itr.hasNext()) {
            tableName = itr.next().toString().toLowerCase();
            if (!currentStatsTables.contains(tableName)) {
                LOGGER.log(Level.INFO, "	" + tableName + " - Ignored since its not exist on DB");
                itr.remove();
            }
        }
        LOGGER.log(Level.INFO,"	Final RAW Table list :: 		 {0}",tableList);
        return tableList;
    }

    /**
     * Finds archive tables in MetaTable whose period overlaps the window (FROMTIME before the end,
     * ENDTIME after the start or -1), newest first. An input of the form L$P$A looks up L and
     * returns L plus P plus each ARCHIVETABLENAME, so Base$_$x with archive T1 gives Base_T1; with
     * two parts the middle piece is "". Errors are logged and leave the list partial or empty.
     */
    public List<String> getTables(String inputTableName, long startTime, long endTime, boolean lastPolledValueAlone) {
        List<String> tableList = new ArrayList();
        String lookuptablename = inputTableName;
        String archiveTableName = "";
        String placeHolder = "";
        ResultSet rs = null;
        try {
            if (inputTableName.contains("$")) {
                String lookuptableProps[] = inputTableName.split("\\$");
                LOGGER.log(Level.INFO,"lookuptableProps - {0}", Arrays.asList(lookuptableProps));
                lookuptablename = lookuptableProps[0];
                if (lookuptableProps.length == 3) {
                    placeHolder = lookuptableProps[1];
                    archiveTableName = lookuptableProps[2];
                } else if (lookuptableProps.length == 2) {
                    placeHolder = "";
                    archiveTableName = lookuptableProps[1];
                }
            }
            String sqlprepareStmtToGetDynamicTables = "SELECT MetaTable.ID, MetaTable.LOOKUPTABLENAME, MetaTable.ARCHIVETABLENAME FROM MetaTable WHERE  ((MetaTable.LOOKUPTABLENAME= ? ) AND ((MetaTable.FROMTIME < ? ) AND ((MetaTable.ENDTIME > ?) OR (MetaTable.ENDTIME = -1))))  ORDER BY  MetaTable.FROMTIME DESC";
            // The statement is stored in a field and closed at the end of each call.
            prepareStmtToGetDynamicTables = conn.prepareStatement(sqlprepareStmtToGetDynamicTables);
            prepareStmtToGetDynamicTables.setString(1, lookuptablename);
            prepareStmtToGetDynamicTables.setLong(2, endTime);
            prepareStmtToGetDynamicTables.setLong(3, startTime);
            rs = prepareStmtToGetDynamicTables.executeQuery();
            LOGGER.log(Level.INFO,"	SELECT MetaTable.ID, MetaTable.LOOKUPTABLENAME , MetaTable.ARCHIVETABLENAME FROM MetaTable WHERE ((MetaTable.LOOKUPTABLENAME = '" + inputTableName + "') AND ((MetaTable.FROMTIME < '" + endTime + "') AND ((MetaTable.ENDTIME > '" + startTime + "') OR (MetaTable.ENDTIME = '-1')))) ORDER BY FROMTIME");
            String finalTablename = null;
            while (rs.next()) {
                finalTablename = rs.getString("ARCHIVETABLENAME");
                if (inputTableName.contains("$")) {
                    finalTablename = lookuptablename + placeHolder + finalTablename;
                }
                tableList.add(finalTablename);
                if (lastPolledValueAlone) {
                    LOGGER.log(Level.INFO, "lastPolledValueAlone is set - Hence Returning with Single table");
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception excep) {
                LOGGER.log(Level.SEVERE, "Exception occurred", excep);
            }
            try {
                if (prepareStmtToGetDynamicTables != null) {
                    prepareStmtToGetDynamicTables.close();
                }
            } catch (Exception excep) {
                LOGGER.log(Level.SEVERE, "Exception occurred", excep);
            }

        }
        return tableList;
    }

    /**
     * Loads DatabaseMaintenance rows whose CLEANUPUNIT is DAYS and converts each interval to
     * milliseconds: 7 days gives 7*24*60*60*1000 = 604800000. Rows with other units are ignored,
     * and an absent type returns null. An empty cache, for example after a failed query, triggers
     * a new query on every call.
     */
    public Long dbMaintenanceInterval(String tableType) {
        if (dbmaintenaceMap == null || dbmaintenaceMap.isEmpty()) {
            ResultSet rs = null;
            dbmaintenaceMap = new LinkedHashMap();
            PreparedStatement prepareStmtToGetdbMaintenance = null;
            try {
                String qry = "select * from DatabaseMaintenance";
                int interval = 0;
                prepareStmtToGetdbMaintenance = conn.prepareStatement(qry);
                rs = prepareStmtToGetdbMaintenance.executeQuery();
                while (rs.next()) {
                    if ("DAYS".equalsIgnoreCase(rs.getString("CLEANUPUNIT"))) {
                        interval = rs.getInt("CLEANUPINTERVAL");
                        // The 24L makes the product long, so large day counts do not overflow int.
                        dbmaintenaceMap.put(rs.getString("TABLETYPE"), interval * 24L * 60 * 60 * 1000L);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (prepareStmtToGetdbMaintenance != null) {
                        prepareStmtToGetdbMaintenance.close();
                    }
                } catch (Exception excep) {
                    LOGGER.log(Level.SEVERE, "Exception occurred", excep);
                }
            }
        }
        return dbmaintenaceMap.get(tableType);
    }

    /**
     * Lists every table whose name starts with statsdata, matched case-insensitively on PostgreSQL
     * through ilike, lowercased and sorted. A failed query gives an empty list, so getRawTables
     * then drops every raw table.
     */
    public List<String> currentStatsTablesInDB() {

        ResultSet rs = null;
        List<String> allStatsTables = new ArrayList();
        PreparedStatement prepareStmtToGetdbMaintenance = null;
        String tableName = "";
        try {
            String qry = "select TABLE_NAME from information_schema.tables where table_name " + like + " 'statsdata%' order by TABLE_NAME";
            int interval = 0;
            prepareStmtToGetdbMaintenance = conn.prepareStatement(qry);
            rs = prepareStmtToGetdbMaintenance.executeQuery();
            while (rs.next()) {
                tableName = rs.getString("TABLE_NAME");
                allStatsTables.add(tableName.toLowerCase());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (prepareStmtToGetdbMaintenance != null) {
                    prepareStmtToGetdbMaintenance.close();
                }
            } catch (Exception excep) {
                LOGGER.log(Level.SEVERE, "Exception occurred", excep);
            }

        }
        LOGGER.log(Level.INFO,"	All Stats Tables From DB :: 		 {0}",allStatsTables);
        return allStatsTables;
    }

    /**
     * Takes the first ManagedObject row of TYPE Region: moid 42 gives key "_42" and that row's
     * name as probeName; no row gives "" for both. The value is cached once set, and the Central
     * override of probeName happens only during a lookup.
     */
    public String getProbeNameAndKey() {
        if (probeKey == null) {
            ResultSet rs = null;
            PreparedStatement prepareStmtToGetProbeKey = null;
            String tableName = "";
            try {
                String qry = "select moid,name from ManagedObject where TYPE = 'Region'";
                int interval = 0;
                prepareStmtToGetProbeKey = conn.prepareStatement(qry);
                rs = prepareStmtToGetProbeKey.executeQuery();
                if (rs.next()) {
                    probeKey = "_" + rs.getLong("moid");
                    probeName = rs.getString("name");
                } else {
                    probeKey = "";
                    probeName = "";
                }
                if (SupportAnalysisTool.root_Dir.contains("Central")) {
                    probeName = "Central";
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred", e);
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (prepareStmtToGetProbeKey != null) {
                        prepareStmtToGetProbeKey.close();
                    }
                } catch (Exception excep) {
                    LOGGER.log(Level.SEVERE, "Exception occurred", excep);
                }
            }
        }
        return probeKey;
    }

    /**
     * Month, day and year without zero padding, as in "3_7_" followed by the four-digit year; this
     * is the suffix format of the raw and string table names.
     */
    private String getDateString(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        return (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR);
    }

    /**
     * Local midnight of the given instant, found by formatting the day and parsing it back through
     * getBeginTime.
     */
    private long getBeginTimeofDay(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        String dater = (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR);
        return getBeginTime(dater);
    }

    /**
     * Parses M_D_YYYY back into local midnight. A string without exactly three "_" tokens, or with
     * a non-numeric token, returns 0. The six-argument Calendar.set leaves milliseconds untouched,
     * so the result can be up to 999 ms after midnight.
     */
    private long getBeginTime(String dater) {
        long tim1 = 0l;
        StringTokenizer tok = new StringTokenizer(dater, "_");
        if (tok.countTokens() != 3) {
            LOGGER.log(Level.INFO, "Cannot get StatsData invalid date format {0}. Valid format is MM-DD-YYYY", dater);
            return tim1;
        }
        try {
            int mon = Integer.parseInt(tok.nextToken()) - 1;
            int dat = Integer.parseInt(tok.nextToken());
            int year = Integer.parseInt(tok.nextToken());
            Calendar cal = Calendar.getInstance();
            cal.set(year, mon, dat, 0, 0, 0);
            tim1 = cal.getTime().getTime();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Cannot get StatsData invalid date format {0}. Valid format is MM-DD-YYYY", dater);
        }
        return tim1;
    }

    /**
     * find is a regular expression and replace is a Matcher replacement string, which is why
     * callers escape $ as \\$ in patterns; a literal $ or backslash inside a replacement value is
     * read as a group reference or an escape.
     */
    public String findAndReplaceAll(String source, String find, String replace) {

        return Pattern.compile(find).matcher(source).replaceAll(replace);
    }

    /**
     * Rolling offsets back from now, not calendar boundaries: today, LastDay, 24Hour and any
     * unknown or null value give one day; LastHour one hour; LastWeek and 7Days one week;
     * LastMonth and 30Days one calendar month; LastQuarter three months.
     */
    private long getStartTimeofPeriod(String timeFrame) {
        Calendar calendar = new GregorianCalendar();
        long endTime = calendar.getTime().getTime();
        long startTime = endTime;
        if ("today".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else if ("LastDay".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else if ("LastHour".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.HOUR, -1);
            startTime = calendar.getTime().getTime();
        } else if ("LastWeek".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else if ("LastMonth".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else if ("LastQuarter".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.MONTH, -3);
            startTime = calendar.getTime().getTime();

        } else if ("24Hour".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else if ("7Days".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.WEEK_OF_MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else if ("30Days".equalsIgnoreCase(timeFrame)) {
            calendar.add(Calendar.MONTH, -1);
            startTime = calendar.getTime().getTime();
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            startTime = calendar.getTime().getTime();
        }
        return startTime;
    }

    /**
     * Today's string table is STRINGDATA plus M_D_YYYY with no probe key suffix, unlike the raw
     * statistics table names.
     */
    public String getCurrentStringTable() {

        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder("STRINGDATA").append(cal.get(Calendar.MONTH) + 1).append("_").append(cal.get(Calendar.DAY_OF_MONTH)).append("_").append(cal.get(Calendar.YEAR));
        return sb.toString();
    }
}
