/*
 * Computes billing figures for a plan from a per-plan traffic table of INOCTETS, OUTOCTETS and
 * COLLECTION_TIME rows, and supplies the lookups, graph data and mail sending that bills and
 * billing screens use. The percentile methods build SQL for each database type and read one value
 * back through DBQueryUtil. mysql and postgres use LIMIT, and any other type gets the TOP form.
 * The lookup methods each open their own connection and close it in a finally block. Shared state
 * is static: a lazily created instance, the dbType property read at class load, a resource bundle
 * for the NetFlowUtil locale, and an encoding set by the constructor. Methods that query the
 * database catch their own failures and return their starting value (0, -1, false or an empty
 * collection) instead of throwing.
 */
package com.adventnet.netflow.billing;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.nms.eventdb.SendEmail;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

public class BillingUtil {

    /**
     * Shared instance handed out by getInstance; it is created on the first call, not at class
     * load.
     */
    private static BillingUtil bUtil = null;

    /**
     * Multiplier applied to each speed point in getBillingGraph before that point is divided by
     * the unit divisor; because it is public and mutable, changing it alters every later speed
     * graph.
     */
    public static double oneMinDiv = 10;

    private Color                   inColor         = new Color(0, 0, 255);

    private Color                   outColor        = new Color(0, 255, 0);

    /**
     * Read once when the class loads. inOutMerge, inOutDiff and createTemptable call equals on it,
     * so the property must be set before first use; otherwise the NullPointerException lands in
     * their catch blocks and the result is 0.
     */
    private static String           dbType          = System.getProperty("dbType");
    
    /**
     * Static initializers run in textual order, so this null assignment happens before the static
     * block below fills the field. If loading fails, the field stays null and the speed branch of
     * getBillingGraph cannot look up its unit labels.
     */
    public static ResourceBundle bundle=null;

    /**
     * Creates the instance on the first call; that construction also sets the static encoding.
     */
    public static BillingUtil getInstance() {
        if (bUtil == null) {
            bUtil = new BillingUtil();
        }
        return bUtil;
    }
    
    /**
     * Charset used to encode the mail subject in sendMail.
     */
    private String defaultCharset           = "UTF-8";
    
    /**
     * Static, so each constructor call overwrites it for the whole class; the value depends only
     * on the locale captured at class load.
     */
    public static String encoding;

    /**
     * Captured once at class load; it is declared above the static block, so it is already set
     * when that block builds the Locale.
     */
    private static String localeValue1      = NetFlowUtil.Localevalue;

    private static Logger           nfLogger        = Logger.getLogger("com.adventnet.netflow");

    static{
        // Loads the ApplicationResources bundle for the product locale; an exception is printed
        // and leaves bundle null instead of stopping the class from loading.
        Locale localeObj = new Locale(localeValue1);
        try{
        	bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeObj);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A locale containing "zh" anywhere gives GBK, exactly "ja" gives SJIS and exactly "ko" gives
     * EUC_KR. Any other value, including "ja_JP" because equals is used, gives Cp858.
     */
    public BillingUtil() {
        if (localeValue1.indexOf("zh") != -1) {
            encoding = "GBK";
        } else if (localeValue1.equals("ja")) {
            encoding = "SJIS";
        } else if (localeValue1.equals("ko")) {
            encoding = "EUC_KR";
        } else {
            encoding = "Cp858";
        }
    }

    /**
     * Accessor through which getDatPoints reaches the shared GenerateQuery instance.
     */
    private GenerateQuery getQuery() {
        return GenerateQuery.getInstance();
    }

    /**
     * The method to get the 95th percentile of a billing plan, taking the in
     * and out values together as one set of points.
     * 
     * @param days
     * @param tablename
     * @param perc
     */
    public long inOutMerge(long days, String tablename, long perc) {
        // Returns the chosen percentile of the in and out samples pooled into one column: the
        // values are copied into a temporary table or view, sorted in descending order, and a
        // computed number of top points is skipped. Example for days 30 and perc 95: points =
        // 30*24*12*2 = 17280, doubled because each interval contributes an in row and an out row.
        // indexVal = 17280*5*1/100 = 864, so mysql runs LIMIT 864,1 and postgres runs LIMIT 1
        // OFFSET 864.
        long per95th = 0;

        try {
            // The millisecond suffix gives each call its own object name, so calls made at
            // different moments do not clash over the temporary object.
            String tempViewName = "tempbill_";
            tempViewName += System.currentTimeMillis();

            // create the temp table
            String createTableSql = createTemptable(tablename, tempViewName);
            // The temporary object must exist before the queries below run. The inner try starts
            // only after it is created, so the drop in its finally never runs for an object that
            // failed to be made.
            DBQueryUtil.getInstance().executeUpdate(createTableSql, null);
            try {

            /*
             * the percentage of the number of points to skip before choosing
             * the point of percentile in the sorted table
             */
            perc = (perc == 95) ? 1 : ((perc == 90) ? 2 : ((perc == 85) ? 3
                    : ((perc == 80) ? 4 : 5)));

            // perc is now a step count: 95 gives 1, 90 gives 2, 85 gives 3, 80 gives 4 and any
            // other value gives 5. Times 5, this is the percent of top points skipped, so 95 skips
            // 5% and an unlisted value such as 99 skips 25%.
            long points = 0;
            // When the calc95UsingAvailableRows property is "true" in any letter case, the real
            // row count of the pooled object is used, so gaps in collection shrink the skip.
            // Otherwise the count assumes 12 points per hour over whole days.
            if ("true".equalsIgnoreCase(System.getProperty("calc95UsingAvailableRows"))) {
                String pointQuery = "SELECT COUNT(INOCTETS) from "
                        + tempViewName;
                points = Long.parseLong(DBQueryUtil.getInstance()
                        .executeQueryForSingleValue(pointQuery, null));
                nfLogger.finer("Total number of Rows available :" + points);
            }
            else {
                points = days * 24 * (60 / 5) * 2;
            }

            // The product is formed before the division by 100, so the integer result is truncated
            // only once; for example, 1000 rows at step 1 give 5000/100 = 50. Math.abs keeps a
            // negative days value from producing a negative offset.
            long indexVal = Math.abs(points * 5 * perc / 100);

            nfLogger.finer("The index value in the billing util is " + indexVal);
            // mysql "offset,count" form: skip indexVal rows and return one.
            String limit = Long.toString(indexVal) + "," + 1;

            // postgres has no "offset,count" form, so the same skip is written as LIMIT 1 OFFSET
            // indexVal.
            if (dbType.equals("postgres")) {
                limit = "1 OFFSET " + Long.toString(indexVal);
            }

            String query = "";
            if (dbType.equals("mysql") || dbType.equals("postgres")) {
                // SELECT * works because the pooled object has a single column, which takes the
                // name INOCTETS from the first SELECT of the UNION.
                query = "SELECT * FROM " + tempViewName
                        + " ORDER BY INOCTETS DESC LIMIT " + limit;
            } else { // for mssql
                // The inner query keeps the indexVal largest values and the outer query returns
                // the smallest of them, which is the value at position indexVal in descending
                // order.
                query = "SELECT TOP 1 INOCTETS FROM ( SELECT TOP "
                        + Long.toString(indexVal) + " INOCTETS FROM "
                        + tempViewName
                        + " ORDER BY INOCTETS DESC ) AS billCalSub ORDER BY INOCTETS ASC";
            }

            nfLogger.finer("The temp table query is :" + query);

            per95th = DBQueryUtil.getInstance().getLong(query, null);

            nfLogger.finer("The 95th percentile value is " + per95th);
            } finally {
            // drop the temp table
            if (dbType.equals("mssql")) {
                // On mssql the view is dropped only if sysobjects lists it as a view, so a
                // repeated drop does nothing. Drop errors are printed and never replace the
                // computed result.
                String qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"
                        + tempViewName
                        + "' AND type = 'V') drop view "
                        + tempViewName;
                try {
                    DBQueryUtil.getInstance().executeUpdate(qry, null);
                    nfLogger.finer("Dropped table ="+ tempViewName);
                } catch (Exception ex) {
                    System.out.println("Cannot drop table " + tempViewName);
                }
            }else if (dbType.equals("postgres")) {
                // postgres gets the same effect with DROP VIEW IF EXISTS. Only these two types
                // issue a drop here; no drop is sent for the mysql temporary table in this method.
                String qry = "DROP VIEW IF  EXISTS " + tempViewName;
                try {
                    DBQueryUtil.getInstance().executeUpdate(qry, null);
                    nfLogger.finer("Dropped table ="+ tempViewName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            }
        } catch (Exception e) {
            // Any failure ends here, including a COUNT that does not parse or a null dbType, and
            // the method then returns 0.
            nfLogger
                    .severe("The exception occoured calculating the 95th percentile for a bill plan "
                            + e.getMessage());
            e.printStackTrace();
        }
        return per95th;
    }

    /**
     * The method to get the 95th percentile of a billing plan, taking the
     * larger of the in and out percentiles.
     * 
     * @param days
     * @param tablename
     * @param perc
     */
    public long inOutDiff(long days, String tablename, long perc) {
        // Ranks the in column and the out column separately and returns the larger percentile, so
        // the result follows whichever direction was busier. Example: days 30 and perc 95 give
        // points = 30*24*12 = 8640 and indexVal = 8640*5/100 = 432; if the in query returns 700
        // and the out query 900, the method returns 900. Any failure returns 0, even if one
        // direction had already been read.
        long inper95th = 0;
        long outper95th = 0;
        long per95th = 0;
        try {
            long points = 0;
            // The count here is of one column and is not doubled, since each direction is ranked
            // on its own; the INOCTETS count is reused for OUTOCTETS.
            if ("true".equalsIgnoreCase(System.getProperty("calc95UsingAvailableRows"))) {
                String pointQuery = "SELECT COUNT(INOCTETS) from " + tablename;
                points = Long.parseLong(DBQueryUtil.getInstance()
                        .executeQueryForSingleValue(pointQuery, null));
                nfLogger.finer("Total number of Rows available :" + points);
            }
            else {
                points = days * 24 * (60 / 5);
            }

            /*
             * the percentage of the number of points to skip before choosing
             * the point of percentile in the sorted table
             */
            perc = (perc == 95) ? 1 : ((perc == 90) ? 2 : ((perc == 85) ? 3
                    : ((perc == 80) ? 4 : 5)));

            long indexVal = Math.abs(points * 5 * perc / 100);

            nfLogger.finer("The index value in the billing util is " + indexVal);
            
            String inquery = "";
            // The same offset-and-limit string serves both the in query and the out query below.
            String limit = Long.toString(indexVal) + "," + 1;

            if (dbType.equals("postgres")) {
                limit = "1 OFFSET " + Long.toString(indexVal);
            }
            
            if (dbType.equals("mysql") || dbType.equals("postgres")) {
                inquery = "SELECT INOCTETS FROM " + tablename
                        + " ORDER BY INOCTETS DESC LIMIT " + limit;
            } else { // for mssql
                inquery = "SELECT TOP 1 INOCTETS FROM ( SELECT TOP "
                        + Long.toString(indexVal) + " INOCTETS FROM "
                        + tablename
                        + " ORDER BY INOCTETS DESC ) AS billCalSub ORDER BY INOCTETS ASC";
            }

            inper95th = DBQueryUtil.getInstance().getLong(inquery, null);
            
            nfLogger.finer("The inquery value in the billing util is " + inquery);
            nfLogger.finer("The inper95th value in the billing util is " + inper95th);

            String outquery = "";

            if (dbType.equals("mysql") || dbType.equals("postgres")) {
                outquery = "SELECT OUTOCTETS FROM " + tablename
                        + " ORDER BY OUTOCTETS DESC LIMIT " + limit;
            } else { // for mssql
                outquery = "SELECT TOP 1 OUTOCTETS FROM ( SELECT TOP "
                        + Long.toString(indexVal) + " OUTOCTETS FROM "
                        + tablename
                        + " ORDER BY OUTOCTETS DESC ) AS billCalSub ORDER BY OUTOCTETS ASC";
            }

            outper95th = DBQueryUtil.getInstance().getLong(outquery, null);

            nfLogger.finer("The outquery value in the billing util is " + outquery);
            nfLogger.finer("The outper95th value in the billing util is " + outper95th);

            // On a tie the out value is taken, which is the same number.
            if (inper95th > outper95th) {
                per95th = inper95th;
            } else {
                per95th = outper95th;
            }

            nfLogger.finer("The 95th percentile value is " + per95th);
        } catch (Exception e) {
            nfLogger
                    .severe("The exception occoured calculating the 95th percentile for a bill plan "
                            + e.getMessage());
            e.printStackTrace();
        }

        return per95th;
    }

    /**
     * Method to calculate the sum of all the ins and outs of a particular plan.
     */

    public long uploadDownloadTotal(String tablename) {
        // Adds both column sums in one query. On an empty table SUM yields NULL, and the value
        // getLong returns for that is decided inside DBQueryUtil.
        long totOctets = 0;
        try {

            String query = "SELECT SUM(INOCTETS)+SUM(OUTOCTETS) FROM "
                    + tablename;

            totOctets = DBQueryUtil.getInstance().getLong(query, null);

        } catch (Exception e) {
            System.out
                    .println("The exception occoured calculating the total octets for a bill plan "
                            + e.getMessage());
            e.printStackTrace();
        }
        return totOctets;
    }

    /**
     * Method to calculate the sum of only the ins of a particular plan
     */

    public long downloadTotal(String tablename) {

        // Sums INOCTETS only; this method, uploadTotal and uploadDownloadTotal differ only in
        // which column sums they request, and each returns 0 on failure.
        long inOctets = 0;

        try {

            String inquery = "SELECT SUM(INOCTETS) FROM " + tablename;

            System.out.println("The query to get the total octets fro uploadDownloadTotal is "
                    + inquery);

            inOctets = DBQueryUtil.getInstance().getLong(inquery, null);

        } catch (Exception e) {
            System.out
                    .println("The exception occoured calculating the IN octets for a bill plan "
                            + e.getMessage());
            e.printStackTrace();
        }

        return inOctets;
    }

    /**
     * Method to calculate the sum of only the outs of a particular plan
     */

    public long uploadTotal(String tablename) {

        // Sums OUTOCTETS only, returning 0 on failure.
        long outOctets = 0;

        try {

            String outquery = "SELECT SUM(OUTOCTETS) FROM " + tablename;

            System.out.println("The query to get the total octets fro uploadDownloadTotal is "
                    + outquery);

            outOctets = DBQueryUtil.getInstance().getLong(outquery, null);
        } catch (Exception e) {
            System.out
                    .println("The exception occoured calculating the OUT octets for a bill plan "
                            + e.getMessage());
            e.printStackTrace();
        }

        return outOctets;
    }

    /**
     * The method to build the query creating a temp table (a view on
     * non-mysql databases) with the values from the two columns in a table.
     * 
     * @param tablename -
     *            the table in which the two colums are present.
     */
    private String createTemptable(String tablename, String temptablename) {

        // mysql gets a temporary table filled once. Other databases get a view, which is read at
        // query time and is the object inOutMerge drops afterwards.
        String query = "";
        if (dbType.equals("mysql")) {
            query = "create temporary table " + temptablename + " as ";
        }
        else {
            query = " CREATE VIEW " + temptablename + " AS ";
        }
        // UNION ALL keeps duplicate values, so an interval whose in and out values are equal still
        // adds two points to the pooled set; UNION would merge them and change the row count the
        // offset relies on.
        query += " (SELECT INOCTETS FROM " + tablename + ") UNION ALL "
                + "(SELECT OUTOCTETS FROM " + tablename + ")";

        nfLogger.finer("The create temptable query is " + query);

        return query;
    }

    /**
     * Method to check whether the bill plan name is existing,
     */
    public boolean doesBillPlanNameExists(String name) {        
        // Reads the property again instead of using the static field, so a null value takes the
        // equality query.
        String dbType=System.getProperty("dbType");
        String query1 = "select SCHEDULE_NAME from Schedule where SCHEDULE_NAME = ?";
        if("postgres".equals(dbType)){
        	// On postgres, ilike matches without regard to case, so "Plan" and "plan" count as the
        	// same name, and % or _ in the name act as pattern characters. Other databases use =,
        	// whose case handling depends on their collation.
        	query1 = "select SCHEDULE_NAME from Schedule where SCHEDULE_NAME ilike ?";
        }
        nfLogger.finer("The query to check whether the bill plan name exists or not "+query1);
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        boolean result = false;

        try {

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query1);
            stmt.setString(1, name);
            rs = stmt.executeQuery();

            // One matching row is enough; false comes back both when nothing matches and when the
            // query fails.
            if (rs.next()) {                
                result = true;
            }

        } catch (Exception e) {
            nfLogger
                    .severe("The exception occoured while checking ehether the bill planme exists "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception exp) {
                nfLogger
                        .severe("The exception occoured while closing the database connection checking ehether the bill planme exists "
                                + exp.getMessage());
                exp.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Method to get a list of devices in which the billplan is associated with.
     * 
     * @param planID
     *            - the id of the bill plan, or -1 for all plans
     * @return An object of type Vector with the list of devices associated with
     *         a bill plan
     */
    public Vector getAssignedDeviceList(long planID) {
        // Collects DEVICE_ID values as strings in result order. A planID of -1 leaves out the
        // WHERE clause and lists the devices of every plan. On error or no rows the Vector is
        // empty.
        Vector devList = new Vector();

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        String query = "SELECT DEVICE_ID FROM BillDeviceMap";

        if (planID != -1) {
            query += " where  PLAN_ID = ?";
        }

        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query.toString());

            // The parameter is bound only when the placeholder was appended above; without a
            // placeholder the query has nothing to bind.
            if (planID != -1) {
                stmt.setLong(1, planID);
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                String ifID = rs.getString(1);
                devList.add(ifID);
            }
        } catch (Exception e) {
            System.out
                    .println("exception occured while getting the info from billdevicemap table "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                System.out
                        .println("Error occoured while closing the connection in the getAssignedDeviceList() in billingUtil");
            }
        }

        return devList;
    }

    /**
     * Method to get the display names ("router(link)") of all interfaces,
     * keyed by interface id.
     */
    public Hashtable updateInterfacenames() {
        // Joins routers to interfaces and maps each interface id, boxed as Long, to
        // "routerDisplayName(linkName)". A null column appears as the text "null", because
        // StringBuffer.append writes that for a null String.
        Hashtable ifNameHash = new Hashtable();

        String query = "select NetFlow_Interface.INTERFACE_ID,NetFlow_Router.ROUTER_DISPLAYNAME,NetFlow_Interface.LINK_NAME from NetFlow_Router,NetFlow_Interface where NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID";

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            while (rs.next()) {

                new ArrayList();
                long ifID = rs.getLong(1);
                StringBuffer sb = new StringBuffer();
                String routName = rs.getString(2);
                sb.append(routName);
                sb.append("(");
                String linkName = rs.getString(3);
                sb.append(linkName);
                sb.append(")");

                // A repeated interface id keeps the name from the last row read.
                ifNameHash.put(ifID, sb.toString());
            }
        } catch (Exception e) {
            nfLogger.severe("exception ex is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee1) {
            }
        }

        return ifNameHash;
    }

    /**
     * Method to get the names of all ip groups, keyed by ip group id.
     */
    public Hashtable updateIpGrpnames() {
        // Maps each IP group id, boxed as Long, to its name; if a row fails, the entries read
        // before the failure are returned.
        Hashtable ipNameHash = new Hashtable();

        String query = "select IPGroups.IP_GROUP_ID,IPGroups.IP_GROUP_NAME from IPGroups";
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {

            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            while (rs.next()) {
                long ipgrpID = rs.getLong(1);
                String ipgrpName = rs.getString(2);
                ipNameHash.put(ipgrpID, ipgrpName);
            }
        } catch (Exception e) {
            nfLogger.severe("exception ex is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee1) {
            }
        }

        return ipNameHash;
    }

    /**
     * Maps each BUSS_ID in BusinessView, boxed as Long, to its BUSS_NAME, built the same way as
     * the IP group names; errors while closing are printed.
     */
    public Hashtable updateBussGrpnames() {
        Hashtable ipNameHash = new Hashtable();

        String query = "select BUSS_ID,BUSS_NAME from BusinessView";
        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            while (rs.next()) {
                long ipgrpID = rs.getLong(1);
                String ipgrpName = rs.getString(2);
                ipNameHash.put(ipgrpID, ipgrpName);
            }
        } catch (Exception e) {
            nfLogger.severe("exception ex is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return ipNameHash;
    }

    /**
     * Method to get the getDataPoints.
     */
    public Hashtable getDatPoints(String tableName, String graphOption) {
        // Reads every row of the plan table and returns the keys dataset, minOfMin, tableDivValue,
        // inData, outData and div. The dataset holds "IN" and "OUT" maps keyed by epoch millis,
        // which getBillingGraph rescales in place; inData and outData hold the same raw values
        // keyed by Timestamp in time order. Every key is put only after all steps succeed, so on
        // any failure the Hashtable comes back empty.
        Hashtable wholeHash = new Hashtable();

        String tablePeriod = "5Min";
        // Fixed speed passed to getDivideValue together with the "5Min" period.
        long speed = 10000001;

        String query = "select * from " + tableName;

        HashMap dataForGraph = new HashMap();
        HashMap<Long, Double> in = new HashMap<Long, Double>();
        HashMap<Long, Double> out = new HashMap<Long, Double>();

        TreeMap inData = new TreeMap();
        TreeMap outData = new TreeMap();

        double dbIn = 0.0;
        double dbOut = 0.0;
        double minOfMin = 0.0;
        // min and max start at 0, so min moves only for negative values; with non-negative octets
        // it stays 0 and minOfMin below is half the largest value seen.
        double min = 0.0;
        double max = 0.0;

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            while (rs.next()) {
                Timestamp dat = rs.getTimestamp("COLLECTION_TIME");

                dbIn = rs.getDouble("INOCTETS");
                dbOut = rs.getDouble("OUTOCTETS");

                if (dbIn < min) {
                    min = dbIn;
                }
                if (dbOut < min) {
                    min = dbOut;
                }

                if (dbIn > max) {
                    max = dbIn;
                }
                if (dbOut > max) {
                    max = dbOut;
                }

                synchronized (this) {
                    in.put(dat.getTime(), dbIn);
                    out.put(dat.getTime(), dbOut);
                }

                // The TreeMap keeps entries sorted by collection time; a repeated timestamp
                // overwrites its earlier value here and in the millis-keyed maps.
                inData.put(dat, dbIn);
                outData.put(dat, dbOut);
            }

            dataForGraph.put("IN", in);
            dataForGraph.put("OUT", out);

            // Example: a largest value of 8000 with min 0 gives minOfMin 4000, which picks the
            // divisor here and the speed unit in getBillingGraph.
            minOfMin = (max + min) / 2;

            long div = getDivisor(minOfMin);

            // getBillingGraph multiplies this value into the speed divisor and also divides
            // minOfMin by it to choose the unit.
            long divValue = getQuery().getDivideValue(graphOption,
                    tablePeriod, speed);

            wholeHash.put("dataset", dataForGraph);
            wholeHash.put("minOfMin", minOfMin);
            wholeHash.put("tableDivValue", divValue);
            wholeHash.put("inData", inData);
            wholeHash.put("outData", outData);
            wholeHash.put("div", div);

        } catch (Exception e) {
            nfLogger.severe("exception ex is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
            }
        }
        return wholeHash;
    }

    /**
     * This method will be used to generate the bar graph display.
     * 
     * @param tableName -
     *            the table from which the graph data is read
     */
    public Hashtable getBillingGraph(String tableName, HttpSession session,
            long stTime, long edTime, long percentile, String graphOption,
            String timeZone) {
        // Returns "parHash", the getDatPoints result, and "yaxis", the axis label. The dataset
        // maps are scaled in place and also stored in the session under "dataset", so the session
        // and parHash hold the same scaled objects.
        Hashtable dataHash = new Hashtable();

        if (timeZone == null) {
            // A null timeZone falls back to the session's userTimeZone attribute, so session must
            // be non-null in that case.
            timeZone = (String) session.getAttribute("userTimeZone");
        }

        Hashtable wholeHash = new Hashtable();
        wholeHash = getDatPoints(tableName, graphOption);

        HashMap<String, HashMap> dataForGraph = (HashMap) wholeHash.get("dataset");
        String yAxis = "";
        // A missing dataset means getDatPoints failed; the empty result is returned with an empty
        // label, and nothing is stored in the session.
        if (dataForGraph == null) {
            dataHash.put("parHash", wholeHash);
            dataHash.put("yaxis", yAxis);
            return dataHash;
        }
        double minOfMin = (Double) wholeHash.get("minOfMin");
        long div = (Long) wholeHash.get("div");
        long divValue = (Long) wholeHash.get("tableDivValue");
        long graphDiv = 1l;

        // For volume, a user-defined divisor (any value but 1) replaces both the divisor and the
        // label. Otherwise the label follows the divisor getDatPoints chose, and a divisor
        // matching none of kilo, mega or giga keeps "in bytes". The 1024 flag only switches
        // between binary and decimal unit names.
        if (graphOption.equalsIgnoreCase("volume")) {
            yAxis = "in bytes";

            if (NetFlowUtil.divValueForVolume != 1) {
                yAxis = NetFlowUtil.userDefinedUnitForVolume;
                div = NetFlowUtil.divValueForVolume;
            } else {
                if (div == (long) NetFlowUtil.kilo) {
                    yAxis = NetFlowUtil.volCalcWith1024 ? "in KiBytes" : "in KBytes";
                } else if (div == (long) NetFlowUtil.mega) {
                    yAxis = NetFlowUtil.volCalcWith1024 ? "in MiBytes" : "in MBytes";
                } else if (div == (long) NetFlowUtil.giga) {
                    yAxis = NetFlowUtil.volCalcWith1024 ? "in GiBytes" : "in GBytes";
                }
            }

        } else if (graphOption.equalsIgnoreCase("speed")) {
            // For speed, the final divisor is the unit divisor times divValue. For instance, if
            // minOfMin/divValue lies between mega and giga, graphDiv is mega and each point v
            // becomes v*oneMinDiv/(mega*divValue). A user-defined speed divisor skips the
            // thresholds but is still multiplied by divValue.
            yAxis = bundle.getString("Units");

            if (NetFlowUtil.divValueForSpeed != 1) {
                yAxis = NetFlowUtil.userDefinedUnitForSpeed;
                graphDiv = NetFlowUtil.divValueForSpeed;
            } else {
                // check the largest unit first so that each unit can be reached
                if ((minOfMin / divValue) >= NetFlowUtil.giga) {
                    yAxis = NetFlowUtil.volCalcWith1024 ? bundle.getString("Units.GiBps") : (bundle.getString("fwa.liveTraffic.UnitGbps"));
                    graphDiv = (long) NetFlowUtil.giga;
                } else if ((minOfMin / divValue) >= NetFlowUtil.mega) {
                    yAxis = NetFlowUtil.volCalcWith1024 ? bundle.getString("Units.MiBps") : (bundle.getString("Units.Mbps"));
                    graphDiv = (long) NetFlowUtil.mega;
                } else if ((minOfMin / divValue) >= NetFlowUtil.kilo) {
                    yAxis = NetFlowUtil.volCalcWith1024 ? bundle.getString("Units.KiBps") : (bundle.getString("Units.Kbps"));
                    graphDiv = (long) NetFlowUtil.kilo;
                }
            }

            div = graphDiv * divValue;
        }

        Double val = 0.0;

        // Replacing the value of an existing key is not a structural change to a HashMap, so
        // putting while iterating its keySet does not throw ConcurrentModificationException. A
        // graphOption other than speed or volume writes the values back unchanged.
        for (String key : dataForGraph.keySet()) {
            HashMap<Long, Double> dataPoints = dataForGraph.get(key);

            for (Long key1 : dataPoints.keySet()) {
                val = dataPoints.get(key1);

                if (graphOption.equalsIgnoreCase("speed")) {
                    val = (val * oneMinDiv) / div;
                } else if (graphOption.equalsIgnoreCase("volume")) {
                    val = val / div;
                }

                dataPoints.put(key1, val);
            }
        }

        session.setAttribute("dataset", dataForGraph);

        dataHash.put("parHash", wholeHash);

        dataHash.put("yaxis", yAxis);

        return dataHash;
    }

    /**
     * Method to get the set of available CostUnits in the db.
     */
    public LinkedHashMap getCostUnits() {
        // Maps each CostUnit id to a two-element Vector holding the name and the symbol, read by
        // column position (1 id, 2 name, 3 symbol), so the table's column order matters. The
        // LinkedHashMap keeps the CUR_NAME order returned by the query.
        LinkedHashMap costUnitHash = new LinkedHashMap();

        // NetFlowUtil.sqlCache is inserted between SELECT and the column list exactly as given.
        String query = "select " + NetFlowUtil.sqlCache + " * from CostUnit order by CUR_NAME";

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            rs = stmt.executeQuery();

            while (rs.next()) {
                long uniqueID = rs.getLong(1);

                String currencyName = rs.getString(2);
                String currencySymbol = rs.getString(3);
                Vector costUnitVec = new Vector();
                costUnitVec.add(0, currencyName);
                costUnitVec.add(1, currencySymbol);
                costUnitHash.put(uniqueID, costUnitVec);
            }

        } catch (Exception e) {
            nfLogger.severe("exception ex is " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee1) {
            }
        }

        return costUnitHash;
    }

    /**
     * Take the date value of start and end times and find out the difference
     * btw the days
     */
    public long getDiffOfDays(long startTimeMillis, long endTimeMillis) {
        // Counts calendar days between two instants in the JVM default time zone. Both times are
        // cut back to midnight, then the start steps forward one day at a time until it is no
        // longer before the end. Example: 23:00 on one day to 01:00 on the next gives 1, and an
        // end at or before the start gives 0.
        long elapsed = 0;

        Calendar sDate = java.util.Calendar.getInstance();
        sDate.setTimeInMillis(startTimeMillis);

        Calendar eDate = java.util.Calendar.getInstance();
        eDate.setTimeInMillis(endTimeMillis);

        nfLogger.finer("The start time  is :" + sDate.getTime());
        nfLogger.finer("The end time  is :" + eDate.getTime());

        sDate.clear(Calendar.MILLISECOND);
        sDate.clear(Calendar.SECOND);
        sDate.clear(Calendar.MINUTE);
        sDate.set(Calendar.HOUR_OF_DAY, 0);

        eDate.clear(Calendar.MILLISECOND);
        eDate.clear(Calendar.SECOND);
        eDate.clear(Calendar.MINUTE);
        eDate.set(Calendar.HOUR_OF_DAY, 0);

        while (sDate.before(eDate)) {
            sDate.add(Calendar.DATE, 1);
            elapsed++;
        }

        nfLogger.finer("The elapsed days is :" + elapsed);
        return elapsed;
    }

    /**
     * Builds one HTML message for mailID, which InternetAddress.parse with strict false may split
     * into several comma-separated recipients. The null Session goes to MimeMessage, and the
     * sending itself is left to SendEmail. Errors are printed, not thrown, so callers cannot tell
     * whether the mail went out.
     */
    public void sendMail(String mailID, String mailString, String mailHeader) {
        try {

            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(
                    mailID, false));
            msg.setSubject(mailHeader, defaultCharset);
            msg.setSentDate(new Date());

            // create and fill the first message part
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            // The body declares utf-8, matching the charset used for the subject.
            messageBodyPart.setContent(mailString, "text/html;charset=utf-8");

            // create the Multipart and add its parts to it
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            // add the Multipart to the message
            msg.setContent(multipart);
            new SendEmail().sendMail(msg);
        } catch (Exception e) {
            System.out.println("Error occoured while sendign the  bill mail");
            e.printStackTrace();
        }
    }

    /**
     * Method to return the available divisor for the given value.
     */
    private long getDivisor(double lo) {
        // getBillingGraph compares the returned divisor with NetFlowUtil.kilo, mega and giga to
        // name the volume unit.
        return ReportDetailsUtil.getInstance().getDivisor(lo);
    }

    /**
     * A span of 90 days or more gives "MMM-yyyy", 2 days or more gives "dd-MMM", and anything
     * shorter gives "HH-mm". Example: 3 days = 259,200,000 ms, which is at least 2 days but below
     * 90, so the pattern is "dd-MMM". The L suffix keeps the 90-day product, 7,776,000,000, in
     * long arithmetic, since it exceeds the int range.
     */
    public SimpleDateFormat getAppropriateDateFormat(long timeDiff) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm");

        if (timeDiff >= (90L * 24 * 60 * 60 * 1000)) {
            sdf.applyPattern("MMM-yyyy");
        } else if (timeDiff >= (2L * 24 * 60 * 60 * 1000)) {
            sdf.applyPattern("dd-MMM");
        }

        return sdf;
    }

    
    /**
     * Verifies whether the generation date of the current bill is already in
     * the past.
     */
    public boolean isLastBillMissed(long planID) {
        // getBillDate returns -1 when there is no current row or the query fails, and -1 is below
        // the current time, so those cases also report a missed bill.
        long genDate = getBillDate(planID,"GEN_DATE");
        
        if(genDate<System.currentTimeMillis()) {
            return true;
        }
        return false;
    }
    
    /**
     * Reads one column of the plan's current bill row, the row whose END_INDEX is -1, and returns
     * it as a long; it returns -1 when no such row exists or the query fails, and only the first
     * matching row is read. A column name cannot be bound as a parameter, so indexName goes into
     * the SQL text and must name a BillMetaTable column, such as the GEN_DATE that
     * isLastBillMissed passes.
     */
    public long getBillDate(long planID,String indexName) {
        long stIndex = -1;

        ResultSet rs = null;
        Connection conn = null;
        PreparedStatement stmt = null;

        String query = "SELECT " + indexName + " FROM BillMetaTable where PLAN_ID = ? and END_INDEX=?";
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query.toString());
            stmt.setLong(1, planID);
            stmt.setLong(2, -1);

            rs = stmt.executeQuery();

            if (rs.next()) {
                stIndex = rs.getLong(1);
            }
        } catch (Exception e) {
            nfLogger.info("exception occured while getting the getStartIndex "
                            + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ee) {
                nfLogger
                        .info("Error occoured while closing the connection in the getStartIndex()");
            }
        }

        return stIndex;
    }
}
