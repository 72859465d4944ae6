package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * <code>ProtocolCatalog</code> is a singleton <strong>meta</strong> class maintains the 
 * complete information (id and name) about the protocol.
 * <b>ProtocolCatalog</b> loads the protocol details from the
 * <i>ProtocolMap</i> table.
 * A clear(), add() and remove() are provided for re-configuration.
 */
public class ProtocolCatalog implements Catalog {      
    /**
     *a singleton inclass object for the enclosing class.
     */
    private static ProtocolCatalog protocolCatalogOne=null;
    static {
	    // Built eagerly at class load, so getInstance() never returns null, but the maps stay null
	    // until add() or selectConf() runs.
	    protocolCatalogOne = new ProtocolCatalog();
	}
    /**
     *a TreeMap object to contain the complete information about protocol.
     */
    private TreeMap protocolMap = null;
    /**
     *a HashMap object mapping protocol names to protocol ids.
     */
    private HashMap nameIdMap = null;
    /**
     *ProtocolCatalog constructor. This is made to be singleton.
     */
    private ProtocolCatalog() {}
    /**
     *a helper method to return the singleton object for the enclosing class.
     */
    public static ProtocolCatalog getInstance() {
        return protocolCatalogOne;
    }    
    /**
     *Get the size of the TreeMap structure used to hold protocol information. This should be
     more or less equal to <i>254 + Others (-1)</i>.
     *@return a long value representing the number of protocols.
     */
    public long size() {
        // A null map counts as empty; every reader checks size() first so it never touches the
        // null maps.
        return (protocolMap==null)?0:protocolMap.size();
    }
    /**
     *Get the protocol Id for the given name. 
     *@param a String name.
     *@return a Long object representing id for the given name.
     */
    public Long getId(String name) {
        // Returns null both when the catalog is empty and when the name is unknown.
        return (size()==0)?null:(Long)nameIdMap.get(name);
    }
    /**
     *Get the protocol name for the given id.
     *@param a Long id.
     *@return a string object representing name for the given id.
     */
    public String getName(Long id) {
        Protocol p = get(id);
        return (p==null)?null:p.getName();
    }
    /**
     *Get the list of all protocol ids.
     *@return ids array.
     */
    public Long[] getIdList() {
        if(size()==0) return null;
        // TreeMap keys come out in ascending id order, so -1 comes first when present.
        Object[] keys = protocolMap.keySet().toArray();        
        Long[] idList = new Long[keys.length];
        System.arraycopy(keys, 0, idList, 0, keys.length);
        return idList;
    }
    /**
     *Get the list of all protocol names.
     *@return names array.
     */
    public String[] getNameList() {
        if(size()==0) return null;
        // Names come from a HashMap, so their order is unspecified and need not match getIdList().
        Object[] keys = nameIdMap.keySet().toArray();        
        String[] nameList = new String[keys.length];
        System.arraycopy(keys, 0, nameList, 0, keys.length);
        return nameList;
    }       
    /**
     *Get the list of all protocols.
     *@return a Protocol array object.
     */
    public Protocol[] getList() {
        if(size() == 0) return null;
        // Values follow ascending id order, matching getIdList().
        Object[] values = protocolMap.values().toArray();
        Protocol[] protocolList = new Protocol[values.length];
        System.arraycopy(values, 0, protocolList, 0, values.length);
        return protocolList;
    }    
    /**
     *Get the status information for the given protocol id.
     *@param a long id <i>indicating the protocol id</i>.
     *@return a Protocol object if found, null if not found.
     */
    public Protocol get(Long id) {
        return (size()==0)?null:(Protocol)protocolMap.get(id);
    }
    /**
     *Get the status information for the given protocol name.
     *@param a string name <i>indicating the protocol name</i>.
     *@return a Protocol object if found, null if not found.
     */
    public Protocol get(String name) {
        // Maps an unknown name to a null key; TreeMap.get(null) throws, and the catch turns that
        // into null.
        try {
        return (size()==0)?null:(Protocol)protocolMap.get(nameIdMap.get(name));
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     *Add a protocol with the given information. This is a reconfiguration method.
     *@param a Protocol object to be added.
     */
    public void add(Protocol protocol) {
        // Invalid entries are dropped silently, which includes rows whose name is null or blank.
        if(!Protocol.isValid(protocol)) return;
        // The first add creates both maps, since clear() and remove() leave them null when empty.
        if(size() == 0) {
            protocolMap = new TreeMap();
            nameIdMap = new HashMap();
        } else {
            Protocol prevP = (Protocol)protocolMap.get(protocol.getId());
            // Replacing an id drops its old name, so nameIdMap never keeps a name whose id now
            // points elsewhere.
            if(prevP != null ) nameIdMap.remove(prevP.getName()); 
        }  
        protocolMap.put(protocol.getId(), protocol);
        // If two ids share one name, the later id wins in nameIdMap while both stay in
        // protocolMap.
        nameIdMap.put(protocol.getName(), protocol.getId());        
    }
    /**
     *Remove a protocol with the given id. This is a reconfiguration method.
     *@param a Long id of the protocol to be removed.
     */
    public void remove(Long id) {
        if(size() == 0) return;
        Protocol prevP = (Protocol)protocolMap.remove(id);
        if(prevP != null ) nameIdMap.remove(prevP.getName());
        // Resets both maps to null once the last entry goes, so size() and isInit() report an
        // empty catalog.
        if(size() == 0) clear();
    }
    /**
     *Clears the whole protocol catalog. This is a reconfiguration method.
     */    
    public void clear() {
        protocolMap = null;
        nameIdMap = null;
    }
    /**
     *Checks if there any value set for this.
     *@return true if method has been initialized and set with config values, false otherwise.
     */
    public boolean isInit() {
        return (size() != 0);
    }    
    /**
     *Clears the catalog and reloads all protocols.
     */
    public void reinit() {
        clear();
        // -1 means no criteria, so every row of ProtocolMap is reloaded.
        selectConf(-1);
    }
    /**
     * method to fetch protocol information.
     * @param key <BR>
     * <code>long</code> specifies the protocol id, or -1 to fetch all protocols<BR>
     */
    public void selectConf(long key) {
        SelectQuery sqry = new SelectQueryImpl(new Table("ProtocolMap"));
        sqry.addSelectColumn(new Column(null,"*"));
        // -1 serves as the load-all value, so this method cannot fetch the single protocol with id
        // -1.
        if ( key != -1) {
            sqry.setCriteria(new Criteria(new Column("ProtocolMap", "PROT_ID"), new Long(key),
            0));
        }
        try {
            DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
            long cnt = 0;
            for(Iterator i = sqrydo.getRows("ProtocolMap"); i.hasNext(); cnt++) {
                Protocol protocol = new Protocol();              
                Row row = (Row) i.next();                
                // Rows with a null PROT_ID are skipped; rows that fail validation are dropped
                // inside add().
                if(row != null) {                        			                
                	Long id = (Long)row.get("PROT_ID");	
                	String name = (String)row.get("PROTOCOLNAME");	
                	if(id != null) {
                	    protocol.setId(id);
                	    protocol.setName(name);
                	    this.getInstance().add(protocol);
                	}
                }
            }            
        } catch (Exception ex) {
            ex.printStackTrace();
        }         
    }    
    /**
     *Prints the complete protocol catalog values to testlog. This is temp meth to be used for testing only.
     */
    public void toTestLog() {
        String content = toString();
        if(content == null || content.trim().equals("")) return;
        try {
            File f = new File(System.getProperty("server.home")+File.separator+
                "NBA"+File.separator+"logs"+File.separator+"ProtocolCatalog_TestLog.xml"); 
            FileWriter fwriter = new FileWriter(f, true);
            BufferedWriter bwriter = new BufferedWriter(fwriter);    
            try {
            // Only writes to a file that is empty, so the first dump is the one kept.
            if( f.length() == 0) {
                bwriter.write(content);
                bwriter.flush();
            }
            } finally {
                bwriter.close();
            }
        } catch (Exception ioex) {
            ioex.printStackTrace();
        }
    }
    /**
     *Provides a string representation of the complete catalog.
     *@return a String representation of the object.
     */
    @Override
    public String toString() {
        if(size() == 0) return null;
        // Reads the singleton rather than this, which is the same object since the constructor is
        // private.
        Protocol[] protocolList = ProtocolCatalog.getInstance().getList();
        if(protocolList == null || protocolList.length == 0) return null;
        StringBuffer content = new StringBuffer();
        content.append("<ProtocolCatalog>\r\n");
        for(int i=0; i<protocolList.length; i++) {
            content.append("   "+protocolList[i].toString()+"\r\n");        
        }
        content.append("</ProtocolCatalog>");
        return content.toString();
    }
}
