package com.adventnet.netflow.nba.meta;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * <p>
 * This class is the repository for the Application object.
 * This is a singleton class. Through the static method of
 * this singleton class we can get the instance of this class.
 * This class will read the definitons of Application object from
 * the ApplicationNames table and creates the Application objects
 * and return.
 */
public class ApplicationCatalog implements Catalog
{
    /**
     * This is the object of the ApplicationCatalog
     */
    private static ApplicationCatalog appCatalogOne = null;
    /**
     * map is collection of Application objects with
     * the key as Application id.
     */
    private TreeMap appMap = null;
    /**
     * map is collection of Application id lists with
     * the key as Application name.
     */
    private HashMap nameIdMap = null;
    /**
     * The single instance is created when the class loads, so getInstance never returns null. The
     * maps stay null until the first add.
     */
    static
    {
        appCatalogOne = new ApplicationCatalog();
    }

    /**
     * Constructor for the ApplicationCatalog object
     */
    private ApplicationCatalog()
    {
    }

    /**
     * <code>getInstance</code> method returns the single
     * instance of the ApplicationCatalog class.
     *
     * @return an <code>ApplicationCatalog</code> value that
     * represents the object of class ApplicationCatalog.
     */
    public static ApplicationCatalog getInstance()
    {
        return appCatalogOne;
    }

    /**
     * <code>size</code> method returns the total number
     * of objects defined in this class.
     *
     * @return a <code>long</code> value returns the total count,
     * returns zero when no objects are defined.
     */
    public long size()
    {
        // A null appMap stands for an empty catalog. Every reader checks size() first, so the maps
        // are never touched while they are null.
        return appMap == null ? 0 : appMap.size();
    }

    /**
     * <code>getIdList</code> method returns the Application id list
     * for the specified application name.
     *
     * @return an array of <code>Long</code> values or null on 
     * errors or if the specified application name has no 
     * Application definitions.
     */
    public Long[] getIdList(String name)
    {
        // An unknown name gives a null list, and the cast call then throws. The catch turns that
        // into a null return.
        try{
            if(size() == 0) {
                return null;
            }

            Object keys [] = ((ArrayList)nameIdMap.get(name)).toArray();

            Long [] idList = new Long[keys.length];
            System.arraycopy(keys, 0, idList, 0, keys.length);

            return idList;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * <code>getName</code> method returns the application
     * name for the specified Application id.
     *
     * @return a <code>String</code> value returns the
     * application name for the specified id, returns null 
     * is no Application definitions are found for the specified id.
     */
    public String getName(Long id)
    {
        Application app = get(id);
        return app == null ? null : app.getName();
    }

    /**
     * <code>getIdList</code> method returns the 
     * list of Application ids defined in it, if no objects
     * are defined returns null.
     *
     * @return an array of <code>Long</code> values or null on 
     * errors or if no Application definitions are found.
     */
    public Long[] getIdList()
    {
        if(size() == 0) {
            return null;
        }

        // TreeMap keys come back in ascending id order.
        Object keys [] = appMap.keySet().toArray();

        Long [] idList = new Long[keys.length];
        System.arraycopy(keys, 0, idList, 0, keys.length);
        return idList;
    }

    /**
     * <code>getNameList</code> method returns the 
     * list of Application names defined in it, if no objects
     * are defined returns null.
     *
     * @return an array of <code>String</code> values or null  
     * is not defined.
     */
    public String[] getNameList()
    {
        if(size() == 0) {
            return null;
        }

        // HashMap keys come back in no set order.
        Object keys [] = nameIdMap.keySet().toArray();

        String [] nameList = new String[keys.length];
        System.arraycopy(keys, 0, nameList, 0, keys.length);
        return nameList;
    }

    /**
     * <code>getList</code> method returns the 
     * list of all the Applications defined in it, if no objects
     * are defined returns null.
     *
     * @return an array of <code>Application</code> object values
     * or null  is not defined.
     */
    public Application[] getList()
    {
        if(size() == 0) {
            return null;
        }

        Object values [] = appMap.values().toArray();

        Application [] appList = new Application[values.length];
        System.arraycopy(values, 0, appList, 0, values.length);

        return appList;
    }

    /**
     * <code>get</code> method returns the 
     * Application definition updated for the specified id.
     *
     * @return an <code>Application</code> object value
     * or null if no objects are defined for the specified
     * id.
     */
    public Application get(Long id)
    {
        return (size() == 0 ? null : (Application)appMap.get(id));
    }

    /**
     * <code>getList</code> method returns the 
     * list of Applications defined for the specified
     * application name, if no objects
     * are defined returns null.
     *
     * @return an array of <code>Application</code> 
     * object values or null  is not defined.
     */
    public Application[] getList(String name)
    {
        if(size() == 0) {
            return null;
        }

        // Returns null both for an unknown name and for an empty id list.
        ArrayList idList = (ArrayList)nameIdMap.get(name);
        if(idList == null || idList.size() == 0) {
            return null;
        }

        Application [] appList = new Application[idList.size()];
        for(int i = 0; i < idList.size(); i++) {
            appList[i] = (Application)appMap.get(idList.get(i));
        }
        return appList;
    }

    /**
     * <code>add</code> method adds the new appplication definition
     * specified by the objection parameter to the object map,
     * previous object will be replaced.
     *
     * @return void.
     */
    public void add(Application app)
    {
        // Invalid definitions are dropped without any message, so a bad row from the table never
        // reaches the maps.
        if(!Application.isValid(app)) {
            return;
        }
        ArrayList idList = null;

        // The first add creates both maps together. After that, appMap and nameIdMap are either
        // both null or both set.
        if(size() == 0) {
            appMap = new TreeMap();
            nameIdMap = new HashMap();

            idList = new ArrayList();
        } else {
            // If this id was already stored, possibly under another name, it is taken off that
            // name's list first. Otherwise a renamed id would stay listed under its old name.
            Application prevA = (Application)appMap.get(app.getId());

            if(prevA != null) {
                ArrayList previdlist = (ArrayList)nameIdMap.get(prevA.getName());
                // remove(Object) is used here, not remove(int), because the id is a Long. It
                // removes the matching element, not an index.
                previdlist.remove(app.getId());
                if(previdlist.size() == 0) {
                    nameIdMap.remove(prevA.getName());
                }
            }

            idList = (ArrayList)nameIdMap.get(app.getName());
            if(idList == null) {
                idList = new ArrayList();
            }
        }

        // The id is added even if the name's list already holds it. Re-adding the same id under
        // the same name is still safe, because the earlier entry was removed just above.
        idList.add(app.getId());
        appMap.put(app.getId(), app);
        nameIdMap.put(app.getName(), idList);
    }

    /**
     * <code>remove</code> method removes the application
     * definition specified by the id parameter. 
     *
     * @return void.
     */
    public void remove(Long id)
    {
        if(size() == 0) {
            return;
        }

        Application prevA = (Application)appMap.remove(id);
        if(prevA != null) {
            ArrayList idList = (ArrayList)nameIdMap.get(prevA.getName());
            idList.remove(id);
            if(idList.size() == 0) {
                nameIdMap.remove(prevA.getName());
            }
        }

        // When the last definition goes, both maps are reset to null. This keeps size()==0 meaning
        // the same thing as uninitialised maps.
        if(size() == 0) {
            clear();
        }
    }

    /**
     * <code>clear</code> method clears the application
     * definitions defined in it. 
     *
     * @return void.
     */
    public void clear()
    {
        appMap = null;
        nameIdMap = null;
    }

    /**
     * <code>isInit</code> method check whether the ApplicationCatalog
     * information is already defined. 
     *
     * @return a boolean value, on 'true' internal map is defined,
     * on 'false' application definitions are not yet defined.
     */
    public boolean isInit()
    {
        return (size() != 0);
    }

    /**
     * <code>reinit</code> method clears the application
     * definitions defined in it and again reinitilize it 
     * by reading from the table in the db. 
     *
     * @return void
     */
    public void reinit()
    {
        clear();
        // -1 loads every row. Each row goes through add, so rows with invalid data are skipped.
        selectConf(-1);
    }

    /**
     * <code>selectConf</code> method forms a SelectQuery object on
     * the ApplicationNames table to fetch the records specified by
     * the id. If -1 is sent as the parameter, this method will form
     * the SelectQuery to fetch all the records in the ApplicationNames
     * table.
     *
     * @return void.
     */
    public void selectConf(long key)
    {
        SelectQuery sqry = new SelectQueryImpl(new Table("ApplicationNames"));
        sqry.addSelectColumn(new Column(null, "*"));
        if(key != -1) {
            // The 0 passed here is the comparison code for this library's Criteria, applied to the
            // APP_ID column.
            sqry.setCriteria(new Criteria(new Column("ApplicationNames", "APP_ID"), new Long(key), 0));
        }
        try{
            DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
            Iterator i = sqrydo.getRows("ApplicationNames");
            long cnt = 0;
            while(i.hasNext()) {
                Application app = new Application();
                Row row = (Row)i.next();
                // A row with a null APP_ID is skipped. Still, the cnt counter is bumped for every
                // row, though its value is never read.
                if(row != null) {
                    Long id = (Long) row.get("APP_ID");
                    Long protId = (Long) row.get("PROT_ID");
                    Long sport = (Long) row.get("PORT");
                    Long eport = (Long) row.get("END_PORT");
                    String name = (String) row.get("APP_NAME");
       
                    String ip1 = "-1";
                    String nip1 = "-1";
                    String sip1 = "-1";
                    String eip1 = "-1";
                    String mip1 = "-1";
                    ip1 = (String)row.get("IP_ADDRESS");
                    nip1 = (String)row.get("IP_NETWORK");
                    sip1 = (String)row.get("IP_START_ADDRESS");
                    eip1 = (String)row.get("IP_END_ADDRESS");
                    mip1 = (String)row.get("IP_NETMASK");
                    long ip = NbaUtil.tolong(ip1);
                    long nip = NbaUtil.tolong(nip1);
                    long sip = NbaUtil.tolong(sip1);
                    long eip = NbaUtil.tolong(eip1);
                    long mip = NbaUtil.tolong(mip1);
       
                    if(id != null) {
                        app.setId(id);
                        app.setProtocolId(protId);
                        app.setStartPort(sport);
                        app.setEndPort(eport);
                        app.setName(name);
       
                        // -1 marks an ip field that is not set
                        if(ip != -1) {
                            app.setIp(ip);
                        } else if(sip != -1 && eip != -1) {
                            app.setIpRange(sip, eip);
                        } else if(nip != -1 && mip != -1) {
                            app.setIpNetwork(nip, mip);
                        }
                        // The row is added through the singleton rather than this, which is the
                        // same object because the constructor is private.
                        ApplicationCatalog.getInstance().add(app);
                    }
                }
                cnt++;
            }
        } catch (Exception ex) {
            // On a query failure, rows added before the failure stay in the catalog.
            ex.printStackTrace();
        }
    }

    /**
     * <code>toTestLog</code> method is to log the application
     * definitions in the specified file for testing purpose.
     *
     * @return void.
     */
    public void toTestLog()
    {
        String content = toString();
        if(content == null || content.trim().equals("")) {
            return;
        }
                
        try {
            File f = new File(System.getProperty("server.home")+File.separator+"NBA"+File.separator+"logs"+File.separator+"ApplicationCatalog_TestLog.xml");
            // The file is opened in append mode, but content is written only while the file is
            // empty. So only the first dump ever lands in it, and later calls just open and close
            // the file.
            FileWriter fwriter = new FileWriter(f,true);
            BufferedWriter bwriter = new BufferedWriter(fwriter);
            try {
                if(f.length() == 0) {
                    bwriter.write(content);
                    bwriter.flush();
                }
            } finally {
                bwriter.close();
            }
        } catch(Exception ioex) {
            ioex.printStackTrace();
        }
    }

    /**
     * <code>toString</code> method constructs an XML string to display the
     * data in the internal map.
     *
     * @return a <code>String</code> value returns the Application
     * objects defined in xml format.
     */
    public String toString()
    {
        // Returns null, not empty tags, when nothing is loaded. toTestLog relies on this to skip
        // writing.
        if(size() == 0) {
            return null;
        }
        
        Application [] appList = ApplicationCatalog.getInstance().getList();
        if(appList == null || appList.length == 0) {
            return null;
        }
        
        StringBuffer content = new StringBuffer();
        content.append("<ApplicationCatalog>\r\n");
        for(int i = 0; i < appList.length; i++) {
            content.append("   " + appList[i].toString() + "\r\n");
        }
        content.append("</ApplicationCatalog>");

        return content.toString();
    }
}
