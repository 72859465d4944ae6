/*
 * Keeps the NCMDeviceEOL and NCMDeviceNotEOL tables in step with end-of-life data for managed
 * devices. Every public entry point funnels into updateEolData(ArrayList), which checks the
 * license and a skip property, then gathers per-device sysoid, series and model through EOLUtil.
 * It then hands them to one of two synchronized sync methods: one reads an encrypted local XML
 * file, the other reads NCMStratusManager data or an encrypted local JSON file. Each sync method
 * adds new rows, edits existing ones, optionally forwards both to a central server, then moves
 * matched devices out of NCMDeviceNotEOL and unmatched devices into it. Both sync methods decrypt
 * into a shared temp folder that is removed in their finally blocks.
 */
package com.adventnet.ncm.devicemgmt.eol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.externaldb.NCMStratusManager;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class will update the EOL Data of devices.
 */
public class EolManager {
    private static final Logger LOGGER = Logger.getLogger(EolManager.class.getName());
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile EolManager instance = null;

    private EolManager() {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating an instance.
     */
    public static EolManager getInstance() {
        if (instance == null) {
            synchronized (EolManager.class) {
                if (instance == null) {
                    instance = new EolManager();
                }
            }
        }

        return instance;
    }

    /**
     * This method will update EOL data for all devices in NCM N/w
     * @throws SQLException on SQL error
     * @throws QueryConstructionException on select query framing error
     */
    public void updateAllDevicesEolData() throws SQLException, QueryConstructionException {
        // Syncs every resource id that EOLUtil reports in one pass, so the whole NCMDeviceEOL
        // table is read and written once rather than per device.
        ArrayList<Long> rsIds = EOLUtil.getAllResourceIds();
        updateEolData(rsIds);
    }

    /**
     * This method will update EOL data for paricular device
     * @param resourceId resource Id for which eol data is to be updated
     */
    public void updateEolData(Long resourceId) {
        // Wraps the single id in a one-element list so single-device and bulk updates share the
        // same path and gating.
        ArrayList<Long> rsIds = new ArrayList<Long>();
        rsIds.add(resourceId);
        updateEolData(rsIds);
    }

    /**
     * This method will update EOL data for given resource Ids
     * @param resourceIds resource Id for which eol data is to be updated
     */
    public void updateEolData(ArrayList<Long> resourceIds) {
        // The skip flag disables sync only when the value is exactly "true"; the check is
        // case-sensitive, and a missing property leaves sync enabled.
        String skipCreatorSync = SystemProperties.getInstance().get("ncm.creator.skipEOLSync");
        LOGGER.info("###Skip Creator Sync : "+skipCreatorSync);
        // Returning here leaves both EOL tables untouched, so devices keep whatever EOL or not-EOL
        // state they had before.
        if (LicenseUtil.getInstance().isModuleExpired("AMS") || (skipCreatorSync != null && skipCreatorSync.equals("true"))) {
            LOGGER.info("### Skipping EOL sync with creator. Either License check failed or creator sync is disabled ###");
            return;
        }

        // An empty result, for example when no ids are passed, means no file is decrypted and no
        // table is read or written.
        ArrayList<EolUpdateInfo> eolUpdateInfos = EOLUtil.getEolUpdateInfo(resourceIds);

        if (!eolUpdateInfos.isEmpty()) {
            // This flag is read from JVM system properties, not from SystemProperties like the
            // skip flag. It defaults to false, so the JSON path is used unless it is explicitly
            // set to true.
            boolean isXmlSyncEnabled = Boolean.parseBoolean(System.getProperty("ncm.eol.xml.sync", "false"));
            if (isXmlSyncEnabled) {
                updateEolUsingXml(eolUpdateInfos);
            } else {
                updateEolUsingJson(eolUpdateInfos);
            }
        }
    }

    /**
     * Updates EOL data of the given devices from the local encrypted EOL xml file.
     * @param eolUpdateInfos devices to be updated
     */
    private synchronized void updateEolUsingXml(ArrayList<EolUpdateInfo> eolUpdateInfos) {
        // Synchronized on the singleton, so an XML and a JSON sync can't run at the same time and
        // overwrite each other's decrypted files in the shared temp folder.
        File inputFile = new File(EolConstants.EOLEOS_XML_LOCAL_DATABASE_PATH);
        File outputFile = new File(EolConstants.EOL_TEMP_FOLDER+File.separator+"eolXmlTemp.xml");

        try {
            // Exceptions thrown inside this try are only logged by the outer catch, so callers
            // never see a failure; the finally block still cleans the temp folder.
            if (!inputFile.exists()) {
                throw new Exception("Error occured. Local Eol xml not found !!");
            }

            File outputDir = new File(EolConstants.EOL_TEMP_FOLDER);
            if (!outputDir.exists()) {
                // The folder is created on demand because cleanUpEolTempFolder runs after every
                // sync and may have removed it.
                outputDir.mkdirs();
            }

            // crypto writes the decrypted file to outputFile and reports failure by returning
            // false, which is turned into an exception so the sync stops before parsing.
            if (!NCMClientUtil.crypto(Cipher.DECRYPT_MODE, inputFile, outputFile)) {
                LOGGER.log(Level.SEVERE, "Error while decrypting EOL xml dat file");
                throw new Exception("Error while decrypting EOL xml dat file");
            }

            //Get EOL data
            Document doc = XmlUtil.parseXML(outputFile);

            // Get list of Devices
            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();

            // These lists are filled during the loop and applied only after the EOL rows are
            // stored, by updateEolMatchedList and updateEolNotMatchedList.
            ArrayList<Long> eolNotMatchedList = new ArrayList<Long>();
            ArrayList<Long> eolMatchedList = new ArrayList<Long>();

            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // eolAddDo collects only brand-new rows, while eolUpdateDO holds the whole existing
            // table for in-place edits. Both are written once after the loop.
            DataObject eolAddDo = new WritableDataObject();
            //Select all Rows from NCMDeviceEOL TABLE
            SelectQuery deviceEolSq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
            deviceEolSq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
            // The whole table is loaded once so that each device's existing row can be found in
            // memory instead of by a query per device.
            DataObject eolUpdateDO = persistence.get(deviceEolSq);

            for(EolUpdateInfo currInfo : eolUpdateInfos) {
                String oid = currInfo.getSysoid();
                Long resourceId = currInfo.getResourceId();

                // if we dont have oid for device then no point in processing like this
                if (NCMFirmVulnCheckerUtil.isEmpty(oid)) {
                    eolNotMatchedList.add(resourceId);
                    continue;
                }

                String deviceSeries = currInfo.getSeries();
                String deviceModel = currInfo.getModel();

                // if not found, retry without the starting "." of the oid
                XPathExpression expr = xpath.compile("//Device[@id=\""+oid+"\"]");
                NodeList nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
                if(nl.getLength() == 0){
                    expr = xpath.compile("//Device[@id=\""+oid.substring(1)+"\"]");
                    nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
                }

                // creator has no info. take that into not matched list and skip for further processing
                if(nl.getLength() == 0){
                    LOGGER.log(Level.FINE, "No Data found in the EOL file for resource ID: "+ resourceId);
                    eolNotMatchedList.add(resourceId);
                    continue;
                }
                LOGGER.log(Level.FINE, "Data found in file");

                    // Only the first matching Device element is used, even if the file has several
                    // with the same id.
                    Node node = nl.item(0);
                    Element element = (Element) node;

                    //Get Device Series and Model Info
                    String series = null;
                    String model = null;

                    String endOfSaleDate ="NA";
                    String endOfEnggDate ="NA";
                    String endOfContactDate = "NA";
                    String endOfSupportDate = "NA";
                try {
                    // An AdditionalDevice child whose Series and Model both match the device
                    // case-insensitively replaces the Device element as the source of dates. If
                    // none matches, the top-level Device element is kept. Any exception here, such
                    // as a child without a Series attribute, is only logged, and the element
                    // chosen so far is used.
                    NodeList additionalDevice = element.getElementsByTagName("AdditionalDevice");

                    if(additionalDevice.getLength() != 0) {
                        for (int i = 0; i < additionalDevice.getLength(); i++) {
                            Node additionalNode = additionalDevice.item(i);
                            series = additionalNode.getAttributes().getNamedItem("Series").getNodeValue();
                            model = additionalNode.getAttributes().getNamedItem("Model").getNodeValue();
                            if (deviceSeries.equalsIgnoreCase(series) && deviceModel.equalsIgnoreCase(model)) {
                                Element additionalElement = (Element) additionalNode;
                                element = additionalElement;
                                break;
                            }
                        }
                    }
                }  catch (Exception e) {
                        LOGGER.log(Level.FINE, "Exception while parsing additional device date : " + resourceId);
                    }

                    // Series and model stored in a new row come from the chosen element, not from
                    // the device. getAttribute gives an empty string when the attribute is absent.
                    series = element.getAttribute("Series");
                    model = element.getAttribute("Model");

                    // Each date is the Date attribute of the first element with that tag under the
                    // chosen element, including nested ones. A missing tag leaves the value "NA".
                    if(((Element) element).getElementsByTagName("EndOfSale").item(0)!=null){
                        endOfSaleDate = ((Element)((Element) element).getElementsByTagName("EndOfSale").item(0)).getAttribute("Date");
                    }

                    if(((Element) element).getElementsByTagName("EndOfEnggSupport").item(0)!=null){
                        endOfEnggDate = ((Element)((Element) element).getElementsByTagName("EndOfEnggSupport").item(0)).getAttribute("Date");
                    }

                    if(((Element) element).getElementsByTagName("EndOfServiceExtension").item(0)!=null){
                        endOfContactDate = ((Element)((Element) element).getElementsByTagName("EndOfServiceExtension").item(0)).getAttribute("Date");
                    }

                    if(((Element) element).getElementsByTagName("EndOfSupport").item(0)!=null){
                        endOfSupportDate = ((Element)((Element) element).getElementsByTagName("EndOfSupport").item(0)).getAttribute("Date");
                    }

                    // The user id comes from the calling thread's API properties and is null when
                    // the sync runs outside an API request. It is used only for the personality
                    // lookup.
                    Properties localProp = (Properties) APIThreadLocal.get();
                    Long userid = null;
                    if(localProp != null && localProp.getProperty("USERID") != null) {
                        userid = Long.parseLong(localProp.getProperty("USERID"));
                    }

                    String templatevalue = RESTApiQueryUtil.getInstance().getResourcePersonality(resourceId, userid);

                    // Dates are expected as a two-digit day, an abbreviated month name and a
                    // four-digit year. A value such as "NA" fails to parse and is counted in
                    // parseCount.
                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

                    Date saleDate = null;
                    Date supportDate = null;

                    Long sale_date_mili = null;
                    Long support_date_mili = null;

                    // parseCount counts failed parses of the sale and support dates. When both
                    // fail, the device is skipped: it joins neither list, so its existing rows in
                    // both tables stay as they were.
                    int parseCount = 0;

                    try {
                        saleDate = formatter.parse(endOfSaleDate);
                        sale_date_mili = saleDate.getTime();
                    } catch (Exception e) {// SKIP THIS
                        parseCount++;
                        LOGGER.fine(e.toString());
                    }

                    try {
                        supportDate = formatter.parse(endOfSupportDate);
                        support_date_mili = supportDate.getTime();
                    } catch (Exception e) {// SKIP THIS
                        parseCount++;
                        LOGGER.fine(e.toString());
                        if(parseCount == 2) {
                            continue;
                        }
                    }

                    // The current time is taken per device. FUTURE_EOL is true only when both sale
                    // and support dates parsed and both lie after this moment; if the sale date is
                    // in the future but the support date is "NA", it is false.
                    long current_mili_sec = System.currentTimeMillis();

                    String deviceName = NCMClientUtil.getInstance().getResourceName(resourceId);

                    Criteria eolCri = new Criteria(new Column("NCMDeviceEOL","RESOURCEID"), resourceId, QueryConstants.EQUAL);
                    // The lookup runs against the table snapshot loaded before the loop, so a row
                    // added earlier in this same call is not found here.
                    Row eolRowAdd = eolUpdateDO.getRow("NCMDeviceEOL",eolCri);

                    if(eolRowAdd == null) {
                        eolRowAdd = new Row("NCMDeviceEOL");
                        eolRowAdd.set("RESOURCEID",resourceId);
                        eolRowAdd.set("RESOURCENAME",deviceName);
                        eolRowAdd.set("PERSONALITYNAME",templatevalue);
                        eolRowAdd.set("SERIES",series);
                        eolRowAdd.set("MODEL",model);
                        eolRowAdd.set("ENDOFSALEDATE",endOfSaleDate);
                        eolRowAdd.set("ENDOFSUPPORTDATE",endOfSupportDate);
                        eolRowAdd.set("ENDOFENGINEERINGDATE",endOfEnggDate);
                        eolRowAdd.set("ENDOFCONTACTRENEWALDATE",endOfContactDate);

                        if (sale_date_mili != null && sale_date_mili > current_mili_sec
                                && support_date_mili != null && support_date_mili > current_mili_sec) {
                            eolRowAdd.set("FUTURE_EOL", true);
                        } else {
                            eolRowAdd.set("FUTURE_EOL", false);
                        }

                        try{
                            // findRow stops a second new row for the same resource when the input
                            // lists a device twice. The first occurrence wins, and only it is
                            // added to the matched list.
                            if((eolAddDo.findRow(eolRowAdd)) == null) {
                                eolAddDo.addRow(eolRowAdd);
                                eolMatchedList.add(resourceId);
                            }
                        }
                        catch(Exception e){
                            LOGGER.finest("Already a row is present in the DO :: "+eolRowAdd);
                        }
                        // New rows skip the update branch below, since they are written through
                        // eolAddDo, not eolUpdateDO.
                        continue;
                    }
                    // For an existing row, only the four date strings are compared. Name,
                    // personality, series and model keep their stored values.
                    String prevEndOfSaleDate = (String) eolRowAdd.get("ENDOFSALEDATE");
                    String prevEndOfSupportDate = (String) eolRowAdd.get("ENDOFSUPPORTDATE");
                    String prevEndOfEngineeringDate = (String)eolRowAdd.get("ENDOFENGINEERINGDATE");
                    String prevEndOfContactDate = (String) eolRowAdd.get("ENDOFCONTACTRENEWALDATE");

                    // Comparison is case-insensitive, so a change in letter case alone does not
                    // rewrite the dates. When any one differs, all four are overwritten together.
                    if (!prevEndOfSaleDate.equalsIgnoreCase(endOfSaleDate)
                            || !prevEndOfEngineeringDate.equalsIgnoreCase(endOfEnggDate)
                            || !prevEndOfSupportDate.equalsIgnoreCase(endOfSupportDate)
                            || !prevEndOfContactDate.equalsIgnoreCase(endOfContactDate)) {
                        eolRowAdd.set("ENDOFSALEDATE", endOfSaleDate);
                        eolRowAdd.set("ENDOFENGINEERINGDATE", endOfEnggDate);
                        eolRowAdd.set("ENDOFSUPPORTDATE", endOfSupportDate);
                        eolRowAdd.set("ENDOFCONTACTRENEWALDATE", endOfContactDate);
                    }

                    // FUTURE_EOL is recomputed on every run even when the dates are unchanged,
                    // because it depends on the current time; a row can switch from true to false
                    // as dates pass.
                    if (sale_date_mili != null && sale_date_mili > current_mili_sec
                            && support_date_mili != null && support_date_mili > current_mili_sec) {
                        eolRowAdd.set("FUTURE_EOL", true);
                    } else {
                        eolRowAdd.set("FUTURE_EOL", false);
                    }

                    // Every matched existing row is marked updated, whether or not its values
                    // changed.
                    eolUpdateDO.updateRow(eolRowAdd);
                    eolMatchedList.add(resourceId);
                }
            // New rows are added before existing rows are updated. If either call throws, the
            // outer catch skips the central forwarding and both list updates below.
            persistence.add(eolAddDo);
            persistence.update(eolUpdateDO);

            //Sending EOL data to central Server if ncmee is installed

            if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                try {
                    HashMap<String, Object> sendToCentral = new HashMap<>();
                    sendToCentral.put("EOL_ADD_OBJECT", eolAddDo);
                    sendToCentral.put("EOL_UPDATE_OBJECT", eolUpdateDO);
                    NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Matched devices are cleared from NCMDeviceNotEOL first, then unmatched devices are
            // moved from NCMDeviceEOL into NCMDeviceNotEOL.
            updateEolMatchedList(eolMatchedList);

            updateEolNotMatchedList(eolNotMatchedList);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occured in updating eol data using xml. Error = "+e);
        }
        finally {
            // Runs on success and on failure, so decrypted EOL data does not stay in the temp
            // folder between syncs.
            EOLUtil.cleanUpEolTempFolder();
        }

    }

    /**
     * Updates EOL data of the given devices from stratus data, or from the local encrypted EOL json file.
     * @param eolUpdateInfos devices to be updated
     */
    private synchronized void updateEolUsingJson(ArrayList<EolUpdateInfo> eolUpdateInfos) {
        // Synchronized for the same reason as the XML method: both write decrypted files into the
        // shared temp folder.
        File inputFile = new File(EolConstants.EOLEOS_JSON_LOCAL_DATABASE_PATH);
        File outputFile = new File(EolConstants.EOL_TEMP_FOLDER+File.separator+"eolJsonTemp.json");

        try {
            String eolData=null;
            ArrayList<Long> eolNotMatchedList = new ArrayList<Long>();
            ArrayList<Long> eolMatchedList = new ArrayList<Long>();

            try {
                // String.valueOf turns a null result into the text "null", which is why the check
                // below tests for both null and "null". A failure here is only logged, and the
                // local file is used.
                eolData = String.valueOf(NCMStratusManager.getData("EOL_MANUAL_UPDATE"));
            }  catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error getting json data from stratus. Error = "+e);
            }

            // The local encrypted file is read only when NCMStratusManager returned nothing
            // usable, so those data take precedence over the file.
            if (eolData == null || eolData.equalsIgnoreCase("null")) {
                if (!inputFile.exists()) {
                    throw new Exception("Error occured. Local Eol json not found !!");
                }

                File outputDir = new File(EolConstants.EOL_TEMP_FOLDER);
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                if (!NCMClientUtil.crypto(Cipher.DECRYPT_MODE, inputFile, outputFile)) {
                    LOGGER.log(Level.SEVERE, "Error while decrypting EOL json dat file");
                    throw new Exception("Error while decrypting EOL json dat file");
                }

                //Get EOL data
                eolData = FileUtil.getInstance().readFile(String.valueOf(outputFile));
            }

            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            //Select all Rows from NCMDeviceEOL TABLE
            SelectQuery deviceEolSq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
            deviceEolSq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
            DataObject eolUpdateDO = persistence.get(deviceEolSq);

            // When no usable text was obtained, no table is read for changes and neither list
            // update runs.
            if (eolData != null && !eolData.equals("null")) {
                JSONObject jsonobj = new JSONObject(eolData);
                // The data must be an object holding a "deviceeoldata" array. If it is missing,
                // getJSONArray throws and the outer catch ends the whole sync.
                JSONArray eolArray = jsonobj.getJSONArray("deviceeoldata");
                DataObject eolAddDo = new WritableDataObject();

                for (EolUpdateInfo currInfo : eolUpdateInfos) {
                    boolean eolMatched = false;
                    Long resourceId = currInfo.getResourceId();

                    String deviceSeries = currInfo.getSeries();
                    String deviceModel = currInfo.getModel();

                    // Only a device with both series and model empty is rejected up front. Unlike
                    // the XML path, the sysoid plays no part in matching.
                    if (NCMFirmVulnCheckerUtil.isEmpty(deviceSeries) && NCMFirmVulnCheckerUtil.isEmpty(deviceModel)) {
                        eolNotMatchedList.add(resourceId);
                        continue;
                    }

                    // Entries are scanned in order, and the first one whose series and model both
                    // match case-insensitively is used. getString throws on an entry missing a
                    // key, which ends the whole sync.
                    for (int eolDataIndex = 0; eolDataIndex < eolArray.length(); eolDataIndex++) {

                        JSONObject currEolObj = eolArray.getJSONObject(eolDataIndex);
                        String series = currEolObj.getString("Device_Series");
                        String model = currEolObj.getString("Device_Model");

                        // equalsIgnoreCase returns false for a null argument, so a device with
                        // only one of series or model set never matches any entry.
                        if (!series.equalsIgnoreCase(deviceSeries) || !model.equalsIgnoreCase(deviceModel)) {
                            continue;
                        }

                        String endOfSaleDate = currEolObj.getString("End_Of_Sale_Date");
                        String endOfSupportDate = currEolObj.getString("End_Of_Support_Date");
                        String endOfEnggDate = currEolObj.getString("End_Of_Engg_Date");
                        String endOfContactDate = currEolObj.getString("End_Of_Contact_Renewal_Date");

                        // Same thread-local user lookup as in the XML path. Here it runs only for
                        // the entry that matched.
                        Properties localProp = (Properties) APIThreadLocal.get();
                        Long userid = null;
                        if (localProp != null && localProp.getProperty("USERID") != null) {
                            userid = Long.parseLong(localProp.getProperty("USERID"));
                        }

                        String templatevalue = RESTApiQueryUtil.getInstance().getResourcePersonality(resourceId, userid);

                        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

                        Date saleDate = null;
                        Date supportDate = null;

                        Long sale_date_mili = null;
                        Long support_date_mili = null;

                        int parseCount = 0;

                        // Same two-date parse as the XML path, with the same dd-MMM-yyyy pattern
                        // and the same parseCount bookkeeping.
                        try {
                            saleDate = formatter.parse(endOfSaleDate);
                            sale_date_mili = saleDate.getTime();
                        } catch (Exception e) {// SKIP THIS
                            parseCount++;
                            LOGGER.fine(e.toString());
                        }

                        try {
                            supportDate = formatter.parse(endOfSupportDate);
                            support_date_mili = supportDate.getTime();
                        } catch (Exception e) {// SKIP THIS
                            parseCount++;
                            LOGGER.fine(e.toString());
                            // Here continue moves on to the next array entry, not the next device.
                            // A later entry with the same series and model can still match;
                            // otherwise the device ends up in the not-matched list.
                            if (parseCount == 2) {
                                continue;
                            }
                        }

                        long current_mili_sec = System.currentTimeMillis();

                        String deviceName = NCMClientUtil.getInstance().getResourceName(resourceId);

                        Criteria eolCri = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
                        // As in the XML path, the lookup uses the snapshot loaded before the loop,
                        // not rows added earlier in this call.
                        Row eolRowAdd = eolUpdateDO.getRow("NCMDeviceEOL", eolCri);

                        if (eolRowAdd == null) {
                            eolRowAdd = new Row("NCMDeviceEOL");
                            eolRowAdd.set("RESOURCEID", resourceId);
                            eolRowAdd.set("RESOURCENAME", deviceName);
                            eolRowAdd.set("PERSONALITYNAME", templatevalue);
                            eolRowAdd.set("SERIES", series);
                            eolRowAdd.set("MODEL", model);
                            eolRowAdd.set("ENDOFSALEDATE", endOfSaleDate);
                            eolRowAdd.set("ENDOFSUPPORTDATE", endOfSupportDate);
                            eolRowAdd.set("ENDOFENGINEERINGDATE", endOfEnggDate);
                            eolRowAdd.set("ENDOFCONTACTRENEWALDATE", endOfContactDate);

                            if (sale_date_mili != null && sale_date_mili > current_mili_sec
                                    && support_date_mili != null && support_date_mili > current_mili_sec) {
                                eolRowAdd.set("FUTURE_EOL", true);
                            } else {
                                eolRowAdd.set("FUTURE_EOL", false);
                            }

                            // If findRow finds the row already queued, the device still counts as
                            // matched (eolMatched is set) but is not added to eolMatchedList
                            // again. An exception moves on to the next entry.
                            try {
                                if ((eolAddDo.findRow(eolRowAdd)) == null) {
                                    eolAddDo.addRow(eolRowAdd);
                                    eolMatchedList.add(resourceId);
                                }
                            } catch (Exception e) {
                                LOGGER.finest("Already a row is present in the DO :: " + eolRowAdd);
                                continue;
                            }
                            eolMatched = true;
                            // break ends the entry scan, so a device takes its data from at most
                            // one entry.
                            break;
                        }
                        String prevEndOfSaleDate = (String) eolRowAdd.get("ENDOFSALEDATE");
                        String prevEndOfSupportDate = (String) eolRowAdd.get("ENDOFSUPPORTDATE");
                        String prevEndOfEngineeringDate = (String) eolRowAdd.get("ENDOFENGINEERINGDATE");
                        String prevEndOfContactDate = (String) eolRowAdd.get("ENDOFCONTACTRENEWALDATE");

                        // As in the XML path, only the four dates are compared,
                        // case-insensitively, and all four are rewritten when any one differs.
                        if (!prevEndOfSaleDate.equalsIgnoreCase(endOfSaleDate)
                                || !prevEndOfEngineeringDate.equalsIgnoreCase(endOfEnggDate)
                                || !prevEndOfSupportDate.equalsIgnoreCase(endOfSupportDate)
                                || !prevEndOfContactDate.equalsIgnoreCase(endOfContactDate)) {
                            eolRowAdd.set("ENDOFSALEDATE", endOfSaleDate);
                            eolRowAdd.set("ENDOFENGINEERINGDATE", endOfEnggDate);
                            eolRowAdd.set("ENDOFSUPPORTDATE", endOfSupportDate);
                            eolRowAdd.set("ENDOFCONTACTRENEWALDATE", endOfContactDate);
                        }

                        // FUTURE_EOL is recomputed on every run from the current time, even for
                        // rows whose dates did not change.
                        if (sale_date_mili != null && sale_date_mili > current_mili_sec
                                && support_date_mili != null && support_date_mili > current_mili_sec) {
                            eolRowAdd.set("FUTURE_EOL", true);
                        } else {
                            eolRowAdd.set("FUTURE_EOL", false);
                        }

                        // The edited row is written to the database only when persistence.update
                        // runs after the loop.
                        eolUpdateDO.updateRow(eolRowAdd);
                        eolMatchedList.add(resourceId);
                        eolMatched = true;
                        break;

                    }
                    // A device is not matched when no entry matches its series and model, or when
                    // every matching entry had both dates unparseable.
                    if (!eolMatched) {
                        eolNotMatchedList.add(resourceId);
                    }
                }
                // Same ordering as the XML path: new rows first, then updates. A failure skips the
                // forwarding and the list updates.
                persistence.add(eolAddDo);
                persistence.update(eolUpdateDO);

                //Sending EOL data to central Server if ncmee is installed

                if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                    try {
                        HashMap<String, Object> sendToCentral = new HashMap<>();
                        sendToCentral.put("EOL_ADD_OBJECT", eolAddDo);
                        sendToCentral.put("EOL_UPDATE_OBJECT", eolUpdateDO);
                        NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Matched devices are cleared from NCMDeviceNotEOL before unmatched devices are
                // moved there, the same order as the XML path.
                updateEolMatchedList(eolMatchedList);

                updateEolNotMatchedList(eolNotMatchedList);
            }
        }

        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occured in updating eol data using xml. Error = "+e);
        }
        finally {
            // Also removes the decrypted JSON file when the data came from NCMStratusManager and
            // no file was written.
            EOLUtil.cleanUpEolTempFolder();
        }
    }

    /**
     * Removes the given devices from the not EOL table.
     * @param resourceIds devices whose EOL data was matched
     * @throws DataAccessException on persistence error
     */
    private void updateEolMatchedList(ArrayList<Long> resourceIds) throws DataAccessException {
        // Loads the whole NCMDeviceNotEOL table, deletes the matched ids from it in memory and
        // writes the deletions in one update. Ids with no not-EOL row simply delete nothing.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
        sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
        DataObject notEOLDO = persistence.get(sq);

        for (Long rsId : resourceIds) {
            Criteria delCri = new Criteria(new Column("NCMDeviceNotEOL", "RESOURCEID"), rsId, QueryConstants.EQUAL);
            notEOLDO.deleteRows("NCMDeviceNotEOL", delCri);
        }

        // The clone is taken after the in-memory deletions and before the update, so the copy sent
        // to the central server holds this same set of deleted rows.
        DataObject notEOLDeleteCloned = (DataObject) notEOLDO.clone();
        persistence.update(notEOLDO);


        //Sending not EOL delete data to central if enabled central

        if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
            try {
                HashMap<String, Object> sendToCentral = new HashMap<>();
                sendToCentral.put("NOT_EOL_DELETE_OBJECT", notEOLDeleteCloned);
                NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error occured in updating eol matched list. Error = "+e);
            }
        }

    }

    /**
     * Removes the given devices from the EOL table and adds them to the not EOL table.
     * @param resourceIds devices whose EOL data was not matched
     * @throws DataAccessException on persistence error
     */
    private void updateEolNotMatchedList(ArrayList<Long> resourceIds) throws DataAccessException {
        // Deletes the EOL rows of devices that were not matched, then adds a not-EOL row for each
        // of them that lacks one. The deleted EOL rows and the new not-EOL rows are also forwarded
        // to the central server.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

        SelectQuery eolSq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
        eolSq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
        DataObject eolDo = persistence.get(eolSq);

        // The whole id list is passed as a single array criterion, so all listed EOL rows are
        // deleted in memory in one call rather than per id.
        Criteria delCri = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), NCMCommonUtil.getAsLongArr(resourceIds), 8);
        eolDo.deleteRows("NCMDeviceEOL", delCri);

        // Cloned before the update so the deleted EOL rows can be forwarded after they are
        // committed locally.
        DataObject eolDeleteClonedDo = (DataObject) eolDo.clone();

        persistence.update(eolDo);

        SelectQuery notEolSq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
        notEolSq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
        // The existing not-EOL table is loaded so that a device already marked not-EOL keeps its
        // row and current status instead of being reset.
        DataObject notEolDo = persistence.get(notEolSq);

        DataObject tempDobj = new WritableDataObject();

        for (Long rsId : resourceIds) {
            Criteria eolCri = new Criteria(new Column("NCMDeviceNotEOL","RESOURCEID"), rsId, QueryConstants.EQUAL);
            Row notEolRowAdd = notEolDo.getRow("NCMDeviceNotEOL", eolCri);
            if(notEolRowAdd == null) {
                Row ncmDeviceNotEol = new Row("NCMDeviceNotEOL");
                ncmDeviceNotEol.set("RESOURCEID", rsId);
                // New not-EOL rows start with status DATANOTSENT.
                ncmDeviceNotEol.set("EOLOPERATIONSTATUS","DATANOTSENT");
                tempDobj.addRow(ncmDeviceNotEol);
            }
        }
        // Only the newly created rows are added, so devices that were already recorded as not-EOL
        // are left unchanged.
        persistence.add(tempDobj);

        //Sending not EOL data to central Server if ncmee is installed

        if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
            try {
                HashMap<String, Object> sendToCentral = new HashMap<>();
                sendToCentral.put("EOL_DELETE_OBJECT", eolDeleteClonedDo);
                sendToCentral.put("NOT_EOL_ADD_OBJECT", tempDobj);
                NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error occured in updating eol not matched list. Error = "+e);
            }
        }
    }

}
