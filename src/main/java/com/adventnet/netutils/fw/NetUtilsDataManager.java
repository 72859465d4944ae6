/*
 * Keeps one shared manager that holds per-user data keyed by lower-cased user name, caches the
 * encoding setting and resolves the log level. Creating the instance fills the shared ENCODING
 * entry in NetUtilsData with the JVM's file.encoding when that entry is blank. As a result,
 * getNetUtilsEncoding later reads either a stored value or this default. The encoding is cached in
 * a static field, so setNetUtilsEncoding changes what every caller sees for the rest of the JVM's
 * life.
 */
package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.utilities.xml.dom.XMLDataWriter;
import com.adventnet.utilities.xml.dom.XMLNode;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

@SuppressWarnings("unchecked")
public class NetUtilsDataManager {

  private static NetUtilsDataManager dataManager = null;
  private Hashtable userDataTable;
  private Hashtable netutilsData;
  /**
   * Path of the XML file that updateNetUtilsDataDotXML writes, built from the application root
   * directory and a fixed file name.
   */
  private final String netutilsDataFile = CommonUtil.getRootDir() + File.separator + NetUtilsConstants.NETUTILS_DATA_CONFIG_FILE;
  /**
   * Static, so the cached encoding is shared by every caller; null means it has not been loaded or
   * set yet.
   */
  private static String netutilsEncodingValue;
  private String logLevel = null;

  private NetUtilsDataManager()
  {
    userDataTable = new Hashtable();
    netutilsData = new Hashtable();
    writeNetUtilsData(getDefaultEncoding());
  }

  public static NetUtilsDataManager getInstance()
  {
    if(NetUtilsDataManager.dataManager == null)
    {
      NetUtilsDataManager.dataManager = new NetUtilsDataManager();
    }
    return dataManager;
  }

  
  /**
   * Stores the given encoding only when no non-blank ENCODING value exists, so a real stored value
   * is never overwritten; a stored value of "   " trims to empty and is replaced.
   */
  public void writeNetUtilsData(String netutilsLocale)
  {
      String checkLocale = NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.ENCODING);
      if (checkLocale == null || checkLocale.trim().equals("")) {
          NetUtilsData.getInstance().storeNetutilsData("GeneralProperty", NetUtilsData.ENCODING, netutilsLocale);
      }
  }


  public void updateNetUtilsDataDotXML(XMLNode rootNode) {
    new XMLDataWriter(netutilsDataFile, rootNode);
  }


  public String getNetUtilsEncoding()
  {
    // Once a non-null value has been read or set, later calls skip the NetUtilsData lookup; a null
    // stored value is looked up again on each call.
    if (netutilsEncodingValue != null) {
      return netutilsEncodingValue;
    }
    netutilsEncodingValue = NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.ENCODING);
    return netutilsEncodingValue;
  }

  public void setNetUtilsEncoding(String eValue) {
    netutilsEncodingValue = eValue;
  }

  public Hashtable getPropertiesOfNode(String nodeName)
  {
    return (Hashtable)netutilsData.get(nodeName);
  }

  /**
   * Keys are lower-cased on every add, lookup, rename and remove, so "Admin" and "admin" reach the
   * same entry; a null name throws NullPointerException.
   */
  public UserData getUserData(String userName)
  {
    return (UserData)userDataTable.get(userName.toLowerCase());
  }

  public void addUserData(UserData userData)
  {
    userDataTable.put( userData.getUserName().toLowerCase(), userData );
  }

  /**
   * oldName must already have an entry: otherwise get returns null and Hashtable.put rejects that
   * null with a NullPointerException.
   */
  public void changeUserKey(String newName, String oldName)
  {
    UserData userData = (UserData)userDataTable.get(oldName.toLowerCase());
    userDataTable.remove(oldName.toLowerCase());
    userDataTable.put(newName.toLowerCase(), userData);
  }

  public void removeUserData(String userName)
  {
    userDataTable.remove(userName.toLowerCase());
  }
  
  public String getDefaultEncoding() 
  {
    String encname =  "";
    try
    {
      encname = System.getProperty("file.encoding");
    }catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return encname;
  }
  
  /**
   * Collects the canonical name of every charset this JVM supports, in the sorted order that
   * availableCharsets returns them.
   */
  public Vector getAllEncoding()
  {
     Vector allEncoding = new Vector();
     Map availcs = Charset.availableCharsets();
     Set keys = availcs.keySet();
     Iterator iter = keys.iterator();
     while(iter.hasNext())
     {
        String value = (String)iter.next();
        allEncoding.addElement(value);
     }
    return allEncoding;
  }

  /**
   * Order of precedence is the LOG_LEVEL static property, with "ALL" reported as "INFO", then the
   * "level" entry of the LOGGER node, then "WARNING". For example, with LOG_LEVEL unset and no
   * LOGGER node the result is "WARNING".
   */
  public String getLogLevel() {
    logLevel = CommonUtil.getStaticPropertyValue("LOG_LEVEL");
    if (logLevel != null) {
      logLevel = (logLevel.equalsIgnoreCase("ALL")) ? "INFO" : logLevel;
      return logLevel;
    }
    Hashtable props = (Hashtable) getPropertiesOfNode("LOGGER");
    logLevel = (props == null) ? null : (String) props.get("level");
    if (logLevel == null) {
      logLevel = "WARNING";
    }
    return logLevel;
  }

}
