/*
 * Carries serialized Java objects between this server and the CS over HTTP. getObjectFromRequest
 * reads one object from a servlet request body through an ITOMObjectInputStream given a fixed list
 * of class names. sendRequestToCSAndGetResponse posts a serialized object over HTTPS and copies
 * chosen response headers into the caller's map. Sending depends on the shared
 * NFAEEConstants.connected flag, which any send failure clears, and on NFAEEConstants.collDetails
 * for the identifying headers.
 */
package com.adventnet.nfaee.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class NFAEECommunicationUtil {
    private static NFAEECommunicationUtil instance = null;
    private static final Logger NFAEELOGGER = Logger.getLogger("com.adventnet.nfaee");
    private NFAEECommunicationUtil() {
    }
    /**
     * Returns an existing instance without locking and takes the class lock only to create one.
     */
    public static NFAEECommunicationUtil getInstance()
    {
        if(instance != null)
        {
            return instance;
        }
        synchronized(NFAEECommunicationUtil.class)
        {
            if (instance == null)
            {
                instance = new NFAEECommunicationUtil();
            }
        }
        return instance;
    }
    /**
     * Any failure while reading is printed and rethrown inside a ServletException. The stream is
     * closed in every case, and errors from closing are ignored.
     */
    public Object getObjectFromRequest(HttpServletRequest request)throws IOException, ServletException {
        ITOMObjectInputStream obj = null;
        try {
            obj = new ITOMObjectInputStream(request.getInputStream());
            String classNames[] = new String[]{HashMap.class.getName(), Row.class.getName(),
                    String.class.getName(), UpdateQueryImpl.class.getName(), Criteria.class.getName(), Table.class.getName(),
                    Column.class.getName(), Timestamp.class.getName(), WritableDataObject.class.getName(), Long.class.getName(),Number.class.getName(), Integer.class.getName()};
            obj.setClassName(classNames);
            return obj.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServletException(ex);
        } finally {
            try { if(obj != null)obj.close(); }catch(Exception e) { }
        }
    }
    /**
     * Returns false without contacting the CS while connected is false. It also returns false
     * after any exception, which sets connected to false, so later calls keep returning false
     * until something sets it back. Any HTTP status gives true, but headers are copied into
     * responseMap only for 200.
     */
    public boolean sendRequestToCSAndGetResponse(String urlString, Object toSend, HashMap<String, String> responseMap){
        ObjectOutputStream sout = null;
        HttpsURLConnection con =null;
        try{
            if(!NFAEEConstants.connected){
                return false;
            }
            NFAEELOGGER.log(Level.INFO, "sendRequestToCSAndGetResponse() :: Going to invoke Url: {0}", urlString);
            URL url = new URL(urlString);
            con = NFAEEUtil.getInstance().opentHttpsConnection(url);
            con.setRequestProperty("Content-Type", "binary/x-java-serialized");
            // collDetails must be set before sending, since its collector id and unique id go into
            // the request headers.
            con.setRequestProperty("COLLECTOR_ID",String.valueOf(NFAEEConstants.collDetails.getCollID()));
            con.setRequestProperty("UNIQUE_ID",NFAEEConstants.collDetails.getUniqueID());
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.connect();
            sout = new ObjectOutputStream(con.getOutputStream());
            sout.writeObject(toSend);
            sout.flush();
            sout.close();

            final long responseCode = con.getResponseCode();
            NFAEELOGGER.log(Level.INFO, "sendRequestToCSAndGetResponse() :: Response Code {0}", responseCode);
            if(responseCode == 200){
                readResponseParamter(con, responseMap);
                return true;
            }else{
                return true;
            }
        }catch(Exception e){
            NFAEEConstants.connected = false;
            e.printStackTrace();
        }finally{
            try{
               if(sout != null){
                   sout.close();
               }
               if(con != null){
                   con.disconnect();
               }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Only keys already in the map are filled. Each value becomes the header of that name, or null
     * when the response lacks it, so a map holding STATUS ends with the STATUS header. Replacing
     * values during keySet iteration leaves the structure unchanged, so the loop does not fail.
     */
    private void readResponseParamter(HttpsURLConnection con, HashMap<String, String> responseMap) {
        if(con!=null && responseMap !=null){
            for(String paramName : responseMap.keySet()){
                responseMap.put(paramName, con.getHeaderField(paramName));
            }
        }
    }

}
