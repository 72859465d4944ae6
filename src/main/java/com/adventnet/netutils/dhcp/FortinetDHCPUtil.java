/*
 * Keeps per-device rows in the FortinetDHCP table, keyed by IPADDRESS, holding the user name,
 * password, timeout, retries and last-update time, and reads them back. validateResponseCode
 * records the outcome of an HTTP status in instance fields, so callers read getErrorMsg and
 * getResponseCode after it runs. Data collection currently returns an empty list.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

public class FortinetDHCPUtil {
    
     public static Logger logger = Logger.getLogger(FortinetDHCPUtil.class.getName());
     /**
      * Both are overwritten by every validateResponseCode call, so the getters report only the
      * most recent response.
      */
     private String errorMsg = null;
     /**
      * Defaults of 10 and 1 hold until setTimeoutandRetries is called. They are separate from the
      * timeout and retries parameters of the methods below.
      */
     private int timeout = 10; 
     private int retries = 1;
     private int responseCode = 0;
     public String getErrorMsg() {
         return errorMsg;
     }
     public int getResponseCode() {
        return responseCode;
     }
    public void setTimeoutandRetries(int timeout_int, int retries_int) {
        timeout = timeout_int;
        retries = retries_int;
    }
    
    /**
     * Returns FortinetDHCP_ID of the first row for the address. It returns 0 both when no row
     * exists and after a DataAccessException, so callers cannot tell the two apart.
     */
    long getIDForFortinet(String dhcpServerIP) {
        try {
            DataObject dataObj = null;
            Criteria criteria = null;
            criteria = new Criteria(new Column("FortinetDHCP", "IPADDRESS"), dhcpServerIP, 0);
            dataObj = DataAccess.get("FortinetDHCP", criteria);
            Row paloAltoRow = dataObj.getRow("FortinetDHCP");
            if (paloAltoRow == null) {
                return 0;
            }
            // A null column value would throw on unboxing. Only DataAccessException is caught, so
            // that exception reaches the caller.
            long id = (Long)paloAltoRow.get("FortinetDHCP_ID");
            return id;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in getIDForFortinet(1) in FortinetDHCPUtil.java ==>{0} ",ex);
        }
        return 0;
    }
    /**
     * The parameter order is timeout then retries, the reverse of addFortinetDevice. The method
     * writes to the rows matching the address and returns null on success or an error message on
     * failure.
     */
    public String updateFortinetFirewall(String dhcpServerIP, String userName,String password, int timeout,int retries) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("FortinetDHCP");
            Criteria criteria = new Criteria(new Column("FortinetDHCP", "IPADDRESS"), dhcpServerIP, 0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("USERNAME",userName);
            updateQuery.setUpdateColumn("TIMEOUT",timeout);
            updateQuery.setUpdateColumn("RETRIES",retries);
            updateQuery.setUpdateColumn("LAST_UPDATED_TIME",new Timestamp(System.currentTimeMillis()));
            updateQuery.setUpdateColumn("PASSWORD",password);
            DataAccess.update(updateQuery);
            return null;
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in updateFortinetFirewall(1) in FortinetDHCPUtil.java ==>{0} ",ex);
        }
        return I18nUtil.getMsg("jsp.commonstr.ErrorOccured");
    }
    
     /**
      * The map carries the user name, timeout and retries but never the password. The ""+
      * concatenation turns a null column into the string "null". Null is returned when no row
      * exists or the query fails.
      */
     public LinkedHashMap getFortinetDHCPUserName(String dhcpServerIP){
        try {
            
            DataObject dataObj = null;
            Criteria criteria = null;
            LinkedHashMap map = new LinkedHashMap();
            criteria = new Criteria(new Column("FortinetDHCP", "IPADDRESS"), dhcpServerIP, 0);
            dataObj = DataAccess.get("FortinetDHCP", criteria);
            Row paloAltoRow = dataObj.getRow("FortinetDHCP");
            if (paloAltoRow == null) {
                return null;
            }
            String userName = ""+paloAltoRow.get("USERNAME");
            String timeout = ""+paloAltoRow.get("TIMEOUT");
            String retries = ""+paloAltoRow.get("RETRIES");
            map.put("username", userName);
            map.put("timeout", timeout);
            map.put("retries", retries);
            return map;
        } catch (DataAccessException ex) {
             logger.log(Level.WARNING, "Exception occured in getFortinetDHCPUserName(1) in FortinetDHCPUtil.java ==>{0} ",ex);
        }   
        return null;
     }
     
    /**
     * Inserts a new row without checking whether one already exists for the address. It returns
     * null on success or an error message when the insert fails.
     */
    public String addFortinetDevice(String dhcpServerIP, String userName, String password,int retries, int timeout) {
        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row fortinetRow = new Row("FortinetDHCP");
            fortinetRow.set("IPADDRESS", dhcpServerIP);
            long addrinlong = NetUtilities.getAddrLong(dhcpServerIP);
            fortinetRow.set("ADDRINLONG", addrinlong);
            fortinetRow.set("USERNAME", userName);
            fortinetRow.set("PASSWORD", password);
            fortinetRow.set("LAST_UPDATED_TIME", new Timestamp(System.currentTimeMillis()));
            fortinetRow.set("RETRIES",retries);
            fortinetRow.set("TIMEOUT",timeout);
            dataObj.addRow(fortinetRow);
            DataAccess.add(dataObj);
        } catch (DataAccessException ex) {
             logger.log(Level.WARNING, "Exception occured in addFortinetDevice() while adding entry in FortinetDHCPUtil Table ==>{0} ",ex);
             return I18nUtil.getMsg("jsp.commonstr.ErrorOccured");
        }
        return null;
     }
     
    /**
     * 200, 201 and 202 return true and clear errorMsg. For example, 404 sets "Service Not Found",
     * while 401 falls to the default invalid-credential message, and both return false.
     */
    private boolean validateResponseCode(int respCode) {
        responseCode = respCode;
        switch (respCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
                logger.log(Level.INFO, "Successful API Response");
                errorMsg = null;
                return true;
                
            case HttpURLConnection.HTTP_BAD_REQUEST:
                errorMsg = "Bad Request";
                logger.log(Level.INFO, "Bad Request.");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                errorMsg = "Service Not Found";
                logger.log(Level.INFO, "Not Found.");
                break;
            default: 
                errorMsg = I18nUtil.getMsg("opu.login.INVALID_CRED"); 
                logger.log(Level.INFO, "Failure"); 
                break;
        }
        return false;
    }
    List collectDHCPRelatedData(String ipAddress) { // collects nothing for Fortinet yet; returns an empty list
        HttpsURLConnection con = null;
        return new ArrayList();
    }
        
    
}
