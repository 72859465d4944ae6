/*
 * Reads database connection settings from conf/database_params.conf under the server.home
 * directory into public static fields. It also returns them as a Vector holding the database type,
 * URL, driver name, user and password, in that order. A successful read is cached in connInfo, and
 * later calls return that cache without reading the file again.
 */
package com.adventnet.netflow.utils;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class ConnectionResource {


    public static String dbURL = "";
    public static String driverName = "";
    public static String user = "";
    public static String password = "";

    private static ConnectionResource handle = null;


    public static synchronized ConnectionResource getInstance(){
        if(handle == null) {
            handle = new ConnectionResource();
        }
        return handle;
    }

    private static Vector connInfo = null;

    public Vector getConnection () {
    	// After a failed load connInfo stays unset, so the next call tries the file again.
    	if(connInfo != null && connInfo.size() > 0){
    		return connInfo;
    	}
        Vector vect = new Vector();
        FileInputStream fstream = null;
        try{
            String serverhome = System.getProperty("server.home");
            // The type comes from the dbType system property or defaults to "mysql". The URL
            // checks below override it, so a URL containing "postgres" yields "postgres".
            String dbType = System.getProperty("dbType");
			if(dbType==null)
				dbType="mysql";
            Properties prop=new Properties();
            String path=serverhome+File.separator+"conf"+File.separator+"database_params.conf";
            fstream=new FileInputStream(path);
            prop.load(fstream);

            if(prop.containsKey("drivername"))
                driverName = prop.getProperty("drivername");
            if(prop.containsKey("username"))
                user = prop.getProperty("username");
            if(prop.containsKey("password")){
                password = prop.getProperty("password");
                // The stored value is passed through OpmCommonUtil.decryptPassword before use.
                password = OpmCommonUtil.decryptPassword(password);
            }
            if(prop.containsKey("url"))
                dbURL = prop.getProperty("url");
            if(dbURL.indexOf("sqlserver") != -1){                
				dbType ="mssql";
			} else if(dbURL.indexOf("postgres") != -1){                
				dbType ="postgres";
			}            
            // Callers read this Vector by index, so the order of the adds is fixed.
            vect.add(dbType);
            vect.add(dbURL);
            vect.add(driverName);
            vect.add(user);
            if(password == null)
                password="";
            vect.add(password);
            connInfo = vect;
        }
        catch(Exception err)
        {
            // On any failure the partly filled Vector is emptied and returned, so callers get size
            // zero rather than partial settings.
            vect.clear();
            err.printStackTrace();
        } finally {
        	try{
        		fstream.close();
        	}catch(Exception ex) {
        		ex.printStackTrace();
        	}
        }

        return vect;
    }
    
}
