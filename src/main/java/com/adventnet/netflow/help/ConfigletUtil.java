/*
 * Loads network configuration templates and their device-template links from two XML files under
 * the product's conf/ncm/devicemgmt directory, and syncs them into the NCMTemplate and
 * NCMDeviceCustomTemplate tables. checkAndUpdateConfigletsFromXMLFiles drives the work. readConfig
 * parses each file with StAX into NCMTemplate holders, a shared link list and a shared
 * XML-id-to-name map. The stored templates are then read back by name to decide between an insert
 * and a content update. Only after the new templates are committed does it rebuild the name-to-ID
 * maps for both tables and add any link rows not already stored. getByteArrayFromStream and the
 * close helpers turn stored template contents into strings for the comparison.
 */
package com.adventnet.netflow.help;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class ConfigletUtil
{
    private static final Logger LOGGER = Logger.getLogger(ConfigletUtil.class.getName());
    public static ConfigletUtil configletUtil = null;
    private ConfigletUtil(){
    	
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ConfigletUtil getInstance(){
    	if(configletUtil==null){
    	    configletUtil = new ConfigletUtil();
    	}
    	return configletUtil;
    }
    /**
     * Mutable holder for the attributes of one NCMTemplate element. ncmDeviceCustomTemplate
     * receives the links nested inside it once readConfig reaches the element's end tag.
     */
    class NCMTemplate
    {
        String template_id = null;
        String template_type = null;
        String owner_name = null;
        String template_name = null;
        String description = null;
        String template_contents = null;
        String vendor_name = null;
        ArrayList<NCMDeviceCustomTemplate> ncmDeviceCustomTemplate = null;
        
    }
    /**
     * Holder for one NCMDeviceCustomTemplate element. devicetemplate_name is read from the
     * devicetemplateid attribute and is later looked up as a device template name. template_gen_id
     * is the XML-side template id; it is replaced by the enclosing template's id when the element
     * sits inside an NCMTemplate.
     */
    class NCMDeviceCustomTemplate
    {
        String devicetemplate_name = null;
        String template_gen_id = null;
    }
    private static final String CUSTOMTEMPLATE_XML_PATH = PureUtils.rootDir+File.separator+"conf"+
            File.separator+"ncm"+File.separator+"devicemgmt"+File.separator+"CustomTemplates.xml";
    
    /**
     * Parsed first by checkAndUpdateConfigletsFromXMLFiles; the advanced file named next is parsed
     * second into the same collections.
     */
    private static final String CUSTOMTEMPLATE_12300_XML_PATH = PureUtils.rootDir+File.separator+"conf"+
            File.separator+"ncm"+File.separator+"devicemgmt"+File.separator+"CustomTemplates12300.xml";
    
    private static final String ADVANCED_CUSTOMTEMPLATE_XML_PATH = PureUtils.rootDir+File.separator+"conf"+
            File.separator+"ncm"+File.separator+"devicemgmt"+File.separator+"AdvancedCustomTemplates.xml";
    
    /**
     * Element and attribute names matched by readConfig. CUSTOM_TEMPLATE_ID has the same text as
     * TEMPLATE_ID, so link elements and template elements share the template_id attribute name.
     */
    private static final String NCMTEMPLATE = "NCMTemplate";
    private static final String TEMPLATE_ID = "template_id";
    private static final String TEMPLATE_TYPE = "template_type";
    private static final String OWNER_NAME = "owner_name";
    private static final String TEMPLATE_NAME = "template_name";
    private static final String DESCRIPTION = "description";
    private static final String TEMPLATE_CONTENTS = "template_contents";
    private static final String NCMDEVICECUSTOMTEMPLATE = "NCMDeviceCustomTemplate";
    private static final String CUSTOM_TEMPLATE_ID = "template_id";
    private static final String DEVICETEMPLATEID = "devicetemplateid";
    private static final String VENDOR_NAME = "vendor_name";
    
    /**
     * Maps every NCMDeviceTemplate name to its DEVICETEMPLATEID so that link entries can be
     * resolved from the names given in the XML. If two rows share a name, the one iterated last
     * wins. An empty table gives an empty map, which sends every link into the missing-device log
     * branch.
     */
    private HashMap<String,Long> getNCMDeviceTemplateNameIDHash() throws Exception
    {
        HashMap<String,Long>  ncmDeviceTemplateNameIDHash =  new HashMap<String,Long>(); 
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "DEVICETEMPLATEID"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "TEMPLATENAME"));
        
        DataObject dObj = DataAccess.get(sq);
        Iterator<Row> ncmDeviceTemplateIter = dObj.getRows("NCMDeviceTemplate");
        while(ncmDeviceTemplateIter.hasNext())
        {
            Row ncmDeviceTemplateRow = ncmDeviceTemplateIter.next();
            String ncmDeviceTemplate_TemplateName = (String) ncmDeviceTemplateRow.get("TEMPLATENAME");
            Long ncmDeviceTemplate_TemplateID = (Long) ncmDeviceTemplateRow.get("DEVICETEMPLATEID");
            ncmDeviceTemplateNameIDHash.put(ncmDeviceTemplate_TemplateName, ncmDeviceTemplate_TemplateID);
        }
        return ncmDeviceTemplateNameIDHash;
    }

    /**
     * Copies the whole stream into memory in chunks of up to 2048 bytes until read returns -1. A
     * 5000-byte stream, for instance, could arrive as 2048, 2048 and 904 bytes and yield a
     * 5000-byte array. A read that returns 0 adds nothing, and the loop continues.
     */
    public static byte[] getByteArrayFromStream(InputStream is) throws Exception
    {
        byte[] bytes = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try
        {
           bis = new BufferedInputStream(is, 2048);
           bos = new ByteArrayOutputStream(2048);
           int bytesRead = 0;
           final byte[] readBytes = new byte[2048];
           do
           {
              bytesRead = bis.read(readBytes);
              if (bytesRead > 0)
              {
                 bos.write(readBytes, 0, bytesRead);
              }
           }
           while (bytesRead != -1);
           bytes = bos.toByteArray();
        }
        finally
        {
           // The buffer, the wrapper and the caller's stream are all closed here, so the passed
           // stream cannot be reused afterwards. A failure while closing is logged and rethrown,
           // and it replaces any exception raised in the read loop.
           closeOutputStream(bos);
           closeInputStream(bis);
           closeInputStream(is);
        }
        return bytes;
     }
    
    /**
     * Logs a close failure at SEVERE and rethrows it so the caller still sees it.
     */
    private static void closeOutputStream(OutputStream out) throws Exception
    {
        try{
            out.close();
        }catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in closing OutputStream", e);
            throw e;
        }
    }
    
    /**
     * Input-side twin of closeOutputStream, with the same log-then-rethrow handling.
     */
    private static void closeInputStream(InputStream out) throws Exception
    {
        try{
            out.close();
        }catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in closing InputStream", e);
            throw e;
        }
    }
    
    /**
     * Maps each NCMTemplate name to its TEMPLATE_ID. Passing a map also selects TEMPLATE_CONTENTS
     * and fills that map with name-to-content strings. Passing null skips the column, which is how
     * the second call in checkAndUpdateConfigletsFromXMLFiles only refreshes the IDs.
     */
    private HashMap<String,Long> getNCMTemplateNameIDHash(HashMap<String,String> ncmTemplateNameContentHash) throws Exception
    {
        HashMap<String,Long>  ncmTemplateNameIDHash =  new HashMap<String,Long>(); 
        SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
        sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_ID"));
        sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
        if(ncmTemplateNameContentHash!=null)
        {
          sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_CONTENTS"));
        }
        DataObject dObj = DataAccess.get(sq);
        Iterator<Row> ncmTemplateIter = dObj.getRows("NCMTemplate");
        while(ncmTemplateIter.hasNext())
        {
            Row ncmTemplateRow = ncmTemplateIter.next();
            String ncmTemplate_TemplateName = (String) ncmTemplateRow.get("TEMPLATE_NAME");
            long ncmTemplate_TemplateID = (Long) ncmTemplateRow.get("TEMPLATE_ID");
            ncmTemplateNameIDHash.put(ncmTemplate_TemplateName, ncmTemplate_TemplateID);
            if(ncmTemplateNameContentHash!=null)
            {
                // The content column arrives as a stream, which is read fully and decoded with the
                // platform default charset, so comparisons with the XML text depend on that
                // charset.
                String ncmTemplate_TemplateContent = new String(ConfigletUtil.getByteArrayFromStream( (InputStream) ncmTemplateRow.get("TEMPLATE_CONTENTS")));
                ncmTemplateNameContentHash.put(ncmTemplate_TemplateName, ncmTemplate_TemplateContent);
            }
        }
        return ncmTemplateNameIDHash;
    }    
    /**
     * Despite the name, the keys are DEVICETEMPLATEID values, and each list holds the TEMPLATE_IDs
     * already linked to that device template. Rows given as (device, template) of (7, 1) and (7,
     * 4) produce {7=[1, 4]}. The caller uses this map to skip links that already exist.
     */
    public HashMap<Long,ArrayList<Long>> getNCMTemplateIDvsNCMDeviceTemplateIDHash() throws Exception
    {
        HashMap<Long,ArrayList<Long>>  ncmTemplateIDvsNCMDeviceTemplateIDHash =  new HashMap<Long,ArrayList<Long>>(); 
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceCustomTemplate"));
        sq.addSelectColumn(new Column("NCMDeviceCustomTemplate", "*"));
        
        DataObject dObj = DataAccess.get(sq);
        Iterator<Row> ncmDeviceCustomTemplateIter = dObj.getRows("NCMDeviceCustomTemplate");
        while(ncmDeviceCustomTemplateIter.hasNext())
        {
            Row ncmDeviceCustomTemplateRow = ncmDeviceCustomTemplateIter.next();
            Long ncmDeviceTemplate_TemplateID = (Long) ncmDeviceCustomTemplateRow.get("DEVICETEMPLATEID");
            long ncmTemplate_TemplateID = (Long) ncmDeviceCustomTemplateRow.get("TEMPLATE_ID");
            if(ncmTemplateIDvsNCMDeviceTemplateIDHash.containsKey(ncmDeviceTemplate_TemplateID))
            {
                ArrayList<Long> ncmTemplateIdList = ncmTemplateIDvsNCMDeviceTemplateIDHash.get(ncmDeviceTemplate_TemplateID);
                ncmTemplateIdList.add(ncmTemplate_TemplateID);
                ncmTemplateIDvsNCMDeviceTemplateIDHash.put(ncmDeviceTemplate_TemplateID, ncmTemplateIdList);
            }
            else
            {
                ArrayList<Long> ncmTemplateIdList = new ArrayList<Long>();
                ncmTemplateIdList.add(ncmTemplate_TemplateID);
                ncmTemplateIDvsNCMDeviceTemplateIDHash.put(ncmDeviceTemplate_TemplateID, ncmTemplateIdList);
            }
        }
        
        return ncmTemplateIDvsNCMDeviceTemplateIDHash;
        
    }
    /**
     * Parses one XML file and appends each completed NCMTemplate to items, which is also returned,
     * so callers can chain files through one list. Each NCMDeviceCustomTemplate goes to
     * ncmDeviceCustomTemplateList, and each template's id-to-name pair goes to
     * ncmTemplateGenIDNamemap; a later file that reuses an id overwrites the earlier name. Errors
     * are logged and rethrown, and the file stream is closed in either case.
     */
    public ArrayList<NCMTemplate> readConfig(String fileName, ArrayList<NCMTemplate> items,
                                             ArrayList<NCMDeviceCustomTemplate> ncmDeviceCustomTemplateList,
                                             HashMap<String,String>  ncmTemplateGenIDNamemap) throws Exception
    {
        // True between an NCMTemplate start tag and its end tag; it decides whether a link element
        // belongs to a template.
        boolean iswithinncmtemplate=false;
        ArrayList<NCMDeviceCustomTemplate> deviceItems =new ArrayList<NCMDeviceCustomTemplate>();
        InputStream in = null;
        try {
            // First create a new XMLInputFactory
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // Turns off external entity resolution so the parser does not pull in content
            // referenced from outside the file.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Setup a new eventReader
            in = new FileInputStream(fileName);
            XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
            NCMTemplate ncmTemplate = null;
            NCMDeviceCustomTemplate ncmDeviceCustomTemplate = null;
            // Read the XML document
            while (eventReader.hasNext()) {
                XMLEvent event = eventReader.nextEvent();

                if (event.isStartElement()) {
                    StartElement startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equals(NCMTEMPLATE)) {
                        iswithinncmtemplate=true;
                        ncmTemplate = new NCMTemplate();
                        // Read the attributes from this tag into the template object
                        Iterator<Attribute> attributes = startElement.getAttributes();
                        while (attributes.hasNext()) {
                            Attribute attribute = attributes.next();
                            // Names are compared through QName.toString, which puts a namespace
                            // URI in braces in front when one is present. Only attributes without
                            // a namespace match these constants, and attributes not listed are
                            // ignored.
                            if (attribute.getName().toString().equals(TEMPLATE_ID)) {
                                ncmTemplate.template_id = attribute.getValue();
                            }
                            if (attribute.getName().toString().equals(TEMPLATE_TYPE)) {
                                ncmTemplate.template_type = attribute.getValue();
                            }
                            if (attribute.getName().toString().equals(OWNER_NAME)) {
                                ncmTemplate.owner_name = attribute.getValue();
                            }
                            if (attribute.getName().toString().equals(TEMPLATE_NAME)) {
                                ncmTemplate.template_name = attribute.getValue();
                            }
                            if (attribute.getName().toString().equals(DESCRIPTION)) {
                                ncmTemplate.description = attribute.getValue();
                            }
                            if (attribute.getName().toString().equals(TEMPLATE_CONTENTS)) {
                                ncmTemplate.template_contents = attribute.getValue();
                            }
                            if (attribute.getName().toString().equals(VENDOR_NAME)) {
                                ncmTemplate.vendor_name = attribute.getValue();
                            }
                        }
                    }
                    if (event.isStartElement())
                    {
                        if (event.asStartElement().getName().getLocalPart().equals(NCMDEVICECUSTOMTEMPLATE))
                        {
                            // Consumes the event after the start tag so that the end-element check
                            // below examines it in this same pass; for a self-closing link
                            // element, that event is its own end tag. Attributes are still read
                            // from the saved startElement, not from this new event.
                            event=eventReader.nextEvent();
                            ncmDeviceCustomTemplate = new NCMDeviceCustomTemplate();
                            Iterator<Attribute> attributes = startElement.getAttributes();
                            while (attributes.hasNext()) {
                                Attribute attribute = attributes.next();
                                if (attribute.getName().toString().equals(CUSTOM_TEMPLATE_ID)) {
                                    ncmDeviceCustomTemplate.template_gen_id = attribute.getValue();
                                }
                                if (attribute.getName().toString().equals(DEVICETEMPLATEID)) {
                                    ncmDeviceCustomTemplate.devicetemplate_name = attribute.getValue();
                                }
                            }
                        }
                    }
                }
                if (event.isEndElement()) {
                    EndElement endElement = event.asEndElement();
                    if (endElement.getName().getLocalPart().equals(NCMDEVICECUSTOMTEMPLATE)) {
                        // Inside a template, the link's own template_id is replaced by the
                        // enclosing template's id, and the link joins that template's list.
                        // Outside a template, it keeps its own attribute. Either way it is added
                        // to the shared list that checkAndUpdateConfigletsFromXMLFiles resolves
                        // later.
                        if (iswithinncmtemplate)
                        {
                            ncmDeviceCustomTemplate.template_gen_id=ncmTemplate.template_id;
                            deviceItems.add(ncmDeviceCustomTemplate);   
                        }
                        ncmDeviceCustomTemplateList.add(ncmDeviceCustomTemplate);  
                    }
                    // Closing a template records its id-to-name pair for link resolution, attaches
                    // the collected links and starts a fresh list for the next template.
                    if (endElement.getName().getLocalPart().equals(NCMTEMPLATE)) {
                        ncmTemplateGenIDNamemap.put(ncmTemplate.template_id, ncmTemplate.template_name);
                        iswithinncmtemplate=false;
                        ncmTemplate.ncmDeviceCustomTemplate=deviceItems;
                        deviceItems =new ArrayList<NCMDeviceCustomTemplate>();
                        items.add(ncmTemplate);   
                    }
                }

            }
            return items;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while reading configlets xml file = " + e);
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public void checkAndUpdateConfigletsFromXMLFiles() throws Exception {
        try
        {
            // Returns without touching the database when the server role is 2.
            if(NmsUtil.getServerRole() == 2)
            return;
                
            LOGGER.log(Level.INFO, "Parsing and updating the configlets from xml is started");
            ArrayList<NCMDeviceCustomTemplate> ncmDeviceCustomTemplateList =new ArrayList<NCMDeviceCustomTemplate>();
            HashMap<String,String>  ncmTemplateGenIDNamemap = new HashMap<String,String>();
            // Both files feed the same template list, link list and id-to-name map, so links in
            // either file can refer to template ids from either file.
            ArrayList<NCMTemplate> ncmTemplateList = readConfig(CUSTOMTEMPLATE_12300_XML_PATH, new ArrayList<ConfigletUtil.NCMTemplate>(), ncmDeviceCustomTemplateList , ncmTemplateGenIDNamemap);
            ncmTemplateList=readConfig(ADVANCED_CUSTOMTEMPLATE_XML_PATH, ncmTemplateList, ncmDeviceCustomTemplateList , ncmTemplateGenIDNamemap);
            HashMap<String,Long>  ncmTemplateNameIDHash = null;
            HashMap<String,String>  ncmTemplateNameContentHash =  new HashMap<String,String>(); 
            // Existing templates keyed by name, with their current contents placed in
            // ncmTemplateNameContentHash. Templates are matched by name, never by the XML
            // template_id.
            ncmTemplateNameIDHash = getNCMTemplateNameIDHash(ncmTemplateNameContentHash);
            DataObject dataObject = DataAccess.constructDataObject();
            for (NCMTemplate ncmTemplate : ncmTemplateList)
            {
                // A name not yet stored becomes a new row, with both backup flags set and no
                // modification time. These rows are batched in dataObject for a single add after
                // the loop.
                if(!(ncmTemplateNameIDHash!=null && ncmTemplateNameIDHash.containsKey(ncmTemplate.template_name)))
                {
                
                    Row ncmTemplateRecord = new Row("NCMTemplate");                
                    ncmTemplateRecord.set("TEMPLATE_NAME", ncmTemplate.template_name);
                    ncmTemplateRecord.set("TEMPLATE_TYPE", ncmTemplate.template_type);
                    ncmTemplateRecord.set("OWNER_NAME", ncmTemplate.owner_name);
                    ncmTemplateRecord.set("LAST_MODIFIED_TIME",null);
                    ncmTemplateRecord.set("DESCRIPTION", ncmTemplate.description);
                    ncmTemplateRecord.set("TEMPLATE_CONTENTS",ncmTemplate.template_contents);
                    ncmTemplateRecord.set("BACKUP_AFTER_TEMPLATE", true);
                    ncmTemplateRecord.set("BACKUP_BEFORE_TEMPLATE", true);
                    ncmTemplateRecord.set("VENDOR_NAME", ncmTemplate.vendor_name);
                    dataObject.addRow(ncmTemplateRecord);
            
                }
                else
                {
                    // For an existing name, the stored text is updated only when it differs from
                    // the XML contents, so unchanged templates cause no write. Updates run at
                    // once, one query per changed template.
                    if( (ncmTemplateNameContentHash!=null) && ( !(ncmTemplateNameContentHash.get(ncmTemplate.template_name).equals(ncmTemplate.template_contents)) ))
                    {
                        UpdateQueryImpl upquery = new UpdateQueryImpl("NCMTemplate");
                        upquery.setCriteria(new Criteria(new Column("NCMTemplate","TEMPLATE_NAME"), ncmTemplate.template_name, 0));
                        upquery.setUpdateColumn("TEMPLATE_CONTENTS", ncmTemplate.template_contents);
                        DataAccess.update(upquery);
                    }
                }
            }
            // New template rows are given no TEMPLATE_ID here, so they must be committed and read
            // back before links can use their IDs. The second fetch passes null because contents
            // are no longer needed.
            DataAccess.add(dataObject);
            dataObject = DataAccess.constructDataObject();
            ncmTemplateNameIDHash = getNCMTemplateNameIDHash(null);
            HashMap<String,Long>  ncmDeviceTemplateNameIDHash = getNCMDeviceTemplateNameIDHash();
            HashMap<Long,ArrayList<Long>>  ncmTemplateIDvsNCMDeviceTemplateIDHash = getNCMTemplateIDvsNCMDeviceTemplateIDHash();
            for (NCMDeviceCustomTemplate ncmDeviceCustomTemplate: ncmDeviceCustomTemplateList)
            {
                // The template side is resolved in two hops: XML id to name through
                // ncmTemplateGenIDNamemap, then name to TEMPLATE_ID. The device side is resolved
                // by name to DEVICETEMPLATEID. Example: a link with gen id "5" and device name
                // "D", with 5→"A", A→101 and D→12 stored. If the existing map holds {12=[100]},
                // then 101 is absent and a row linking 101 with 12 is added.
                if( (ncmDeviceTemplateNameIDHash!=null && ncmDeviceTemplateNameIDHash.containsKey(ncmDeviceCustomTemplate.devicetemplate_name)) && (ncmTemplateNameIDHash!=null && ncmTemplateNameIDHash.containsKey(ncmTemplateGenIDNamemap.get(ncmDeviceCustomTemplate.template_gen_id)))  )
                {
                    long ncmTemplate_TemplateId = ncmTemplateNameIDHash.get(ncmTemplateGenIDNamemap.get(ncmDeviceCustomTemplate.template_gen_id));
                    long ncmDeviceTemplate_TemplateId = ncmDeviceTemplateNameIDHash.get(ncmDeviceCustomTemplate.devicetemplate_name);
                    // Skips pairs that were already in the table when this loop started.
                    if (!( ncmTemplateIDvsNCMDeviceTemplateIDHash!=null &&
                        (ncmTemplateIDvsNCMDeviceTemplateIDHash.containsKey(ncmDeviceTemplate_TemplateId)) && 
                        (ncmTemplateIDvsNCMDeviceTemplateIDHash.get(ncmDeviceTemplate_TemplateId)!=null) &&
                        (ncmTemplateIDvsNCMDeviceTemplateIDHash.get(ncmDeviceTemplate_TemplateId).contains(ncmTemplate_TemplateId)) ))
                    {
                        Row ncmDeviceCustomTemplateRecord = new Row("NCMDeviceCustomTemplate");
                        // Columns are set by position: position 2 takes the template ID and
                        // position 3 takes the device template ID.
                        ncmDeviceCustomTemplateRecord.set(2,ncmTemplate_TemplateId);
                        ncmDeviceCustomTemplateRecord.set(3,ncmDeviceTemplate_TemplateId);
                        dataObject.addRow(ncmDeviceCustomTemplateRecord);
                    }
                }
                else if( (ncmDeviceTemplateNameIDHash!=null && ncmDeviceTemplateNameIDHash.containsKey(ncmDeviceCustomTemplate.devicetemplate_name)))
                {
                    LOGGER.log(Level.SEVERE, "Unable to add NCMDeviceCustomTemplate map as NCMTemplateID is not available for " + ncmDeviceCustomTemplate.template_gen_id);
                }
                else
                {
                    LOGGER.log(Level.SEVERE, "Unable to add NCMDeviceCustomTemplate map as NCMDeviceTemplateID is not available for " + ncmDeviceCustomTemplate.devicetemplate_name);
                }
            }
            // Commits all the new link rows in one add call.
            DataAccess.add(dataObject);
            LOGGER.log(Level.INFO, "Parsing and updating the configlets from xml is finished");
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occured while Parsing and updating the configlets from xml" + e);
            throw e;
        }

    }
}
