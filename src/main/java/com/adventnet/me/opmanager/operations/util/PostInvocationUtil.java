/*
 * Holds a single shared set of helpers for patch apply and revert work. They compare SQL Server
 * collations, open a SQL Server connection and capture its error details, read database
 * parameters, copy and delete files, compare build numbers from the database and About.properties
 * files, and test whether a local port can be bound. getInstance creates the instance on its first
 * call, and the constructor sets the static serverRoleStr from the interfaces list at that time.
 * Most methods catch exceptions and print them, then return a default such as false, 0 or a partly
 * filled Properties instead of throwing.
 */
package com.adventnet.me.opmanager.operations.util;

import com.adventnet.me.opmanager.tools.confchanges.DBConnection;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class PostInvocationUtil {

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static PostInvocationUtil handle = null;
    /**
     * Value passed as the action argument of allowDBChanges to check an apply against the database
     * build.
     */
    public static final int APPLY_PPM = 1;
    /**
     * Value passed as the action argument of allowDBChanges to check a revert against the database
     * build.
     */
    public static final int REVERT_PPM = 0;
    /**
     * Stays at this default unless setServerRole matches one of its two known role classes when
     * the instance is first built.
     */
    public static String serverRoleStr = "OpManager ";

    private PostInvocationUtil() {
        setServerRole();
    }

    public static PostInvocationUtil getInstance() {
        if (handle == null) {
            handle = new PostInvocationUtil();
        }
        return handle;
    }

    /**
     * Returns true only when the database collation differs from master's and the PolledData NAME
     * column still carries master's collation. For example, if master and the column are
     * Latin1_General_CI_AS and the database is SQL_Latin1_General_CP1_CI_AS, the result is true.
     * If any of the three values is missing, the result is false, and it is also false when the
     * column differs from master or a query throws.
     */
    public boolean isDatabaseCollationChanged(Connection conn, String databaseName) {
        String masterQry = "SELECT DATABASEPROPERTYEX('master', 'Collation') SQLCollation";
        // Single quotes in the name are doubled so it stays inside the SQL literal, and
        // String.valueOf turns a null name into the text "null".
        String opmDbQry = "SELECT DATABASEPROPERTYEX('" + String.valueOf(databaseName).replace("'", "''") + "', 'Collation') SQLCollation";
        String opmTableQry = "SELECT collation_name FROM sys.columns WHERE OBJECT_ID IN  ( SELECT OBJECT_ID" + "   FROM sys.objects " + " WHERE type = 'U' " +" AND name = 'PolledData') AND name = 'NAME'";
        Statement stmt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ResultSet rs2 = null;
        String masterTableCollation = "";
        String opmDbCollation = "";
        String opmTableCollation = "";
        try {
            // One Statement runs all three queries, and in JDBC executing the next query closes
            // the previous ResultSet, so each value is read before the next query runs.
            stmt = conn.createStatement();
            rs = stmt.executeQuery(masterQry);
            if (rs.next()) {
                masterTableCollation = rs.getString(1);
            }
            rs1 = stmt.executeQuery(opmDbQry);
            if (rs1.next()) {
                opmDbCollation = rs1.getString(1);
            }
            rs2 = stmt.executeQuery(opmTableQry);
            if (rs2.next()) {
                opmTableCollation = rs2.getString(1);
            }
            if (masterTableCollation.equals("") || opmDbCollation.equals("") || opmTableCollation.equals("")) {
                return false;
            } else if (masterTableCollation.equals(opmDbCollation)) {
                return false;
            } else {
                // database collation differs from master while the tables still use master's collation
                if (masterTableCollation.equals(opmTableCollation)) {
                    System.err.println("masterTable Collation == " + masterTableCollation + " OpManager Db Collation == " + opmDbCollation + " OpManager Table Collation == " + opmTableCollation);
                    return true;
                }
            }
        } catch (Exception exc) {
            System.err.println("masterTable Collation == " + masterTableCollation + " OpManager Db Collation == " + opmDbCollation + " OpManager Table Collation == " + opmTableCollation);
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (rs1 != null) {
                    rs1.close();
                }
                if (rs2 != null) {
                    rs2.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception exc1) {
            }
        }
        return false;
    }

    /**
     * Returns a connection only under the "connection" key, and the caller must close it. On
     * failure, it walks the cause chain to the first SQLException and stores its vendor error code
     * as an Integer and its message. Because the code is stored with put, getProperty returns null
     * for it, so callers must use get.
     */
    public Properties isDBinRunningState(String url, String userName, String password) {
        Properties connectionProps = new Properties();
        Connection conn = null;
        try {
            Properties p = new Properties();
            p.setProperty("user", userName);
            p.setProperty("password", password);
            SQLServerDriver driver = new SQLServerDriver();
            conn = driver.connect(url, p);
            connectionProps.put("connection", conn);
        } catch (Exception sqlexcp) {
            System.err.println("Unable to connect to MSSQL Database");
            Throwable cause = sqlexcp;
            for (; cause != null; cause = cause.getCause()) {
                if (cause instanceof SQLException) {
                    int sqlErrorCode = ((SQLException) cause).getErrorCode();
                    String sqlErrorMsg = ((SQLException) cause).getMessage();
                    connectionProps.put("sqlErrorCode", sqlErrorCode);
                    connectionProps.setProperty("sqlErrorMsg", sqlErrorMsg);
                    break;
                }
            }
            sqlexcp.printStackTrace();
        }
        return connectionProps;
    }

    /**
     * Delegates with a null class name.
     */
    public Properties getDBConnectionProps(String filePath) {
        return this.getDBConnectionProps(filePath, null);
    }

    /**
     * Reads neither argument, because every value comes from FileConstants.DBPARAMS_CONF. It sets
     * user and password only when the parser returns non-null values. If the parser throws, the
     * Properties keeps whatever keys were set before the failure.
     */
    public Properties getDBConnectionProps(String filePath, String className) {
        Properties p = new Properties();
        try {
            DBParamsParser dbParser = DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
            p.setProperty("url", dbParser.getURL());
            p.setProperty("dbName", dbParser.getDatabaseName());
            p.setProperty("databaseName", dbParser.getDBName());
            if (dbParser.getUserName() != null) {
                p.setProperty("user", dbParser.getUserName());
            }
            if (dbParser.getPassword() != null) {
                p.setProperty("password", dbParser.getPassword());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return p;
    }

    /**
     * Copies and overwrites any existing destination.
     */
    public void copyFile(String src, String des) {
        this.copyFile(src, des, true);
    }

    /**
     * Returns silently on null paths, when the destination exists and override is false, or when
     * the source fails the file and permission checks. Copying goes line by line through a reader
     * and a PrintWriter, so line separators are rewritten to the platform's own and the file is
     * treated as text. Missing parent directories of the destination are created first.
     */
    public void copyFile(String src, String des, boolean override) {
        if (src == null || des == null) {
            return;
        }
        File source = new File(src);
        File dest = new File(des);
        if (!override && dest.exists()) {
            return;
        }
        if (source.exists() && source.isFile() && source.canRead() && source.canRead() && source.canWrite()) {
            BufferedReader reader = null;
            PrintWriter writer = null;
            try {
                reader = new BufferedReader(new FileReader(source));
                if (dest.getParentFile() != null) {
                    dest.getParentFile().mkdirs();
                }
                writer = new PrintWriter(new BufferedWriter(new FileWriter(dest)));
                String line;
                while ((line = reader.readLine()) != null) {
                    writer.println(line);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception exp) {
                    }
                }
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            }
        }
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries.
     * Failures to delete are not reported.
     */
    public void deleteDirectory(String path) {
        File delDirec = new File(path);
        if (delDirec.exists()) {
            // list returns null when the path is not a directory or cannot be read, so a plain
            // file skips the loop and is deleted directly.
            String listOfFiles[] = delDirec.list();
            if (listOfFiles != null) {
                for (int i = 0, length = listOfFiles.length; i < length; i++) {
                    String innerFilePath = path + File.separator + listOfFiles[i];
                    File innerFile = new File(innerFilePath);
                    if (innerFile.isDirectory()) {
                        deleteDirectory(innerFilePath);
                    }
                    (new File(innerFilePath)).delete();
                }
            }
            delDirec.delete();
        }
    }

    /**
     * Only exact matches on the two class names change the role, so an empty or unknown serverRole
     * keeps the default.
     */
    private void setServerRole() {
        try {
            String roleImpl = NmsUtil.loadInterfacesList().getProperty("serverRole","");
            if (roleImpl.equals("com.me.opmanager.extranet.remote.operations.server.noc.InitializeCentral")) {
                serverRoleStr = "OpManagerCentral ";
            } else if (roleImpl.equals("com.me.opmanager.extranet.remote.operations.probe.InitializeProbe")) {
                serverRoleStr = "OpManagerProbe ";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An apply is refused when the database build is newer than currentBuild, and a revert is
     * refused unless the database build is newer. For example, with database 6000 and current
     * 6100, an apply is allowed and a revert is refused. The result stays true when BuildDetails
     * has no row, when the action is neither constant, or when the query throws.
     */
    public boolean allowDBChanges(int action, int currentBuild, Properties p) {
        boolean allowed = true;
        ResultSet rs = null;
        Statement stmt = null;
        String query = "Select CURRENT_BUILD_VERSION from BuildDetails";
        String home = p.getProperty("home");
        try {
            stmt = DBConnection.getInstance().getStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                int build = rs.getInt(1);
                System.out.println("Build number in DB:" + build);
                if (action == APPLY_PPM) {
                    if (build > currentBuild) {
                        allowed = false;
                    }
                } else if (action == REVERT_PPM) {
                    if (build <= currentBuild) {
                        allowed = false;
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception exc) {
            }
        }
        return allowed;
    }

    /**
     * Returns 0 if the file is missing, BUILD_NUMBER is absent or the value is not an integer.
     */
    public int getCurrentBuildNumber() {
        int buildNumber = 0;
        String fileName = PureUtils.rootDir + File.separator + "html" + File.separator + "About.properties";
        Properties prop = new Properties();
        try {
            try (FileInputStream inputStream = new FileInputStream(new File(fileName))) {
                prop.load(inputStream);
                String buildNo = prop.getProperty("BUILD_NUMBER");
                buildNumber = Integer.parseInt(buildNo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return buildNumber;
    }

    /**
     * The path is relative to the working directory:
     * ./Patch/<patchVersion>/<context>/html/About.properties. A missing file leaves "0" and
     * returns 0. Parsing runs outside the try, so a missing key or a non-numeric value throws
     * NumberFormatException to the caller.
     */
    public int getPreviousBuildNumber(String context, String patchVersion) {
        String buildNo = "0";
        String fileName = "." + File.separator + "Patch" + File.separator + patchVersion + File.separator + context + File.separator + "html" + File.separator + "About.properties";
        Properties prop = new Properties();
        try {
            try (FileInputStream inputStream = new FileInputStream(new File(fileName))) {
                prop.load(inputStream);
                buildNo = prop.getProperty("BUILD_NUMBER");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Integer.parseInt(buildNo);
    }

    /**
     * Only the literal host localhost is probed, and any other host, including null, returns false
     * without checking. If the port binds, it counts as free. Any exception counts as occupied,
     * including a port string that is not a number.
     */
    public boolean isDBPortOccupied(String host, String port) {
        if (host != null && host.trim().equals("localhost")) {
            ServerSocket sock = null;
            try {
                sock = new ServerSocket(new Integer(port));
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return true;
            } finally {
                if (sock != null) {
                    try {
                        sock.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            return false;
        }

    }

}
