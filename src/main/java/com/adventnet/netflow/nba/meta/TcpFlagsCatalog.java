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
 * <code>TcpFlagsCatalog</code> is a singleton <strong>meta</strong> class that 
 * maintains the complete information (id and flags) about tcp flags.
 * <b>TcpFlagsCatalog</b> loads the tcp flag details from the
 * <i>TcpFlags</i> table.
 * A clear(), add() and remove() are provided for re-configuration.
 */
public class TcpFlagsCatalog implements Catalog {
    /**
     *a singleton inclass object for the enclosing class.
     */
    private static TcpFlagsCatalog tcpflagsCatalogOne=null;
    static {
	    tcpflagsCatalogOne = new TcpFlagsCatalog();
	}
    /**
     *a TreeMap object to contain the complete information about tcpflags.
     */
    private TreeMap tcpflagsMap = null;
    /**
     *a HashMap object mapping flags to their cors.
     */
    private HashMap flagsIdMap = null;
    /**
     *TcpFlagsCatalog constructor. This is made to be singleton.
     */
    private TcpFlagsCatalog() {}
    /**
     *a helper method to return the singleton object for the enclosing class.
     *@return a TcpFlagsCatalog object.
     */
    public static TcpFlagsCatalog getInstance() {
        return tcpflagsCatalogOne;
    }    
    /**
     *Get the size of the TreeMap structure used to hold tcpflags information.
     *@return a long value representing the number of tcpflagsCode.
     */
    public long size() {
        // A null map counts as empty; the readers below rely on this check so they never touch the
        // null maps.
        return (tcpflagsMap==null)?0:tcpflagsMap.size();
    }
    /**
     *Get the tcpflags Code for the given flags. 
     *@param a String flags.
     *@return a Long object representing cor for the given flags.
     */
    public Long getCor(String flags) {
        // Returns null both when the catalog is empty and when the flags text is unknown.
        return (size()==0)?null:(Long)flagsIdMap.get(flags);
    }
    /**
     *Get the tcpflags name for the given id.
     *@param a Long Cor.
     *@return a string object representing tcpflags for the given cor.
     */
    public String getFlags(Long cor) {
        TcpFlags t = get(cor);
        return (t==null)?null:t.getFlags();
    }
    /**
     *Get the list of all tcpflags cors(code of reason).
     *@return an array of all tcpflags codes of reasons.
     */
    public Long[] getCorList() {
        if(size()==0) return null;
        // TreeMap keys come out in ascending cor order.
        Object[] keys = tcpflagsMap.keySet().toArray();        
        Long[] corList = new Long[keys.length];
        System.arraycopy(keys, 0, corList, 0, keys.length);
        return corList;
    }
    /**
     *Get the list of all tcpflags.
     *@return flags - a String array of tcpflags.
     */
    public String[] getFlagsList() {
        if(size()==0) return null;
        // Flags text comes from a HashMap, so its order is unspecified and need not match
        // getCorList().
        Object[] keys = flagsIdMap.keySet().toArray();        
        String[] flagsList = new String[keys.length];
        System.arraycopy(keys, 0, flagsList, 0, keys.length);
        return flagsList;
    }       
    /**
     *Get the list of all tcpflags.
     *@return a TcpFlags array object.
     */
    public TcpFlags[] getList() {
        if(size()==0) return null;
        Object[] values = tcpflagsMap.values().toArray();
        if(values == null || values.length == 0) return null;
        TcpFlags[] tcpflagsList = new TcpFlags[values.length];
        System.arraycopy(values, 0, tcpflagsList, 0, values.length);
        return tcpflagsList;
    }
    /**
     *Get the tcpflags information for the given cor.
     *@param a Long cor.
     *@return a TcpFlags object if found, null if not found.
     */
    public TcpFlags get(Long cor) {
        return (size()==0)?null:(TcpFlags)tcpflagsMap.get(cor);
    }
    /**
     *Get the tcpflags information for the given flags.
     *@param a string flags <i>indicating the tcpflags</i>.
     *@return a TcpFlags object if found, null if not found.
     */
    public TcpFlags get(String flags) {
        try {
            // An unknown flags text gives a null key; TreeMap.get(null) throws, and the catch
            // turns that into null.
            return (size()==0)?null:(TcpFlags)tcpflagsMap.get(flagsIdMap.get(flags));
        } catch (Exception ex) {
            return null;
        }
    }
    /**
     *Add a tcpflags with the given information. This is a reconfiguration method.
     *@param a TcpFlags object to be added.
     */
    public void add(TcpFlags tcpflags) {
        // Invalid entries are dropped silently, including rows whose FLAGS value is null or blank.
        if(!TcpFlags.isValid(tcpflags)) return;
        // The first add creates both maps, since clear() and remove() leave them null when empty.
        if(size() == 0) {
            tcpflagsMap = new TreeMap();
            flagsIdMap = new HashMap();
        } else {
            TcpFlags prevT = (TcpFlags)tcpflagsMap.get(tcpflags.getCor());
            // Replacing a cor drops its old flags text, so flagsIdMap never keeps a stale reverse
            // entry.
            if(prevT != null ) flagsIdMap.remove(prevT.getFlags()); 
        }  
        tcpflagsMap.put(tcpflags.getCor(), tcpflags);
        // When two cors share one flags text, the later cor wins in flagsIdMap while both stay in
        // tcpflagsMap.
        flagsIdMap.put(tcpflags.getFlags(), tcpflags.getCor());        
    }
    /**
     *Remove a tcpflags with the given Cor. This is a reconfiguration method.
     *@param a long cor.
     */
    public void remove(Long cor) {
        if(size() == 0) return;
        TcpFlags prevT = (TcpFlags)tcpflagsMap.remove(cor);
        if(prevT != null ) flagsIdMap.remove(prevT.getFlags());
        // Resets both maps to null once the last entry goes, so isInit() turns false.
        if(size() == 0) clear();
    }
    /**
     *Clears the whole tcpflags catalog. This is a reconfiguration method.
     */    
    public void clear() {
        tcpflagsMap = null;
        flagsIdMap = null;
    }
    /**
     *Checks if there any value set for this.
     *@return true if method has been initialized and set with config values, false otherwise.
     */
    public boolean isInit() {
        return (size() != 0);
    }    
    /**
     *Clears the catalog and reloads all tcp flags.
     */
    public void reinit() {
        clear();
        // -1 means no criteria, so every row of TcpFlags is reloaded.
        selectConf(-1);
    }
    /**
     * method to fetch tcp flags information.
     * @param key <BR>
     * <code>long</code> specifies the cor, or -1 to fetch all tcp flags<BR>
     */
    public void selectConf(long key) {
        SelectQuery sqry = new SelectQueryImpl(new Table("TcpFlags"));
        sqry.addSelectColumn(new Column(null,"*"));
        // -1 serves as the load-all value; it cannot clash with a real cor because valid cors are
        // 0 to 63.
        if ( key != -1) {
            sqry.setCriteria(new Criteria(new Column("TcpFlags", "COR"), new Long(key),
            0));
        }
        try {
            DataObject sqrydo = NbaPersistenceRemote.getPersistence().get(sqry);
            long cnt = 0;
            for(Iterator i = sqrydo.getRows("TcpFlags"); i.hasNext(); cnt++) {
                Row row = (Row) i.next();
                if(row != null) {                        			                
                	Long cor = (Long)row.get("COR");	
                	String flags = (String)row.get("FLAGS");	
                	String desp = (String)row.get("DESP");	
                	// Rows with a null COR are skipped; rows with an out-of-range cor or blank
                	// flags are dropped inside add().
                	if(cor != null) {
                	    TcpFlags tcpFlags = new TcpFlags(cor, flags, desp);
                	    this.getInstance().add(tcpFlags);
                	}
                }
                
            }            
        } catch (Exception ex) {
        	ex.printStackTrace();
        }         
    }    
    /**
     *Prints the complete tcpflags catalog values to testlog. This is temp meth to be used for testing only.
     */
    public void toTestLog() {
        String content = toString();
        if(content == null || content.trim().equals("")) return;
        BufferedWriter bwriter = null;
        try {
            File f = new File(System.getProperty("server.home")+File.separator+
                "NBA"+File.separator+"logs"+File.separator+"TcpFlagsCatalog_TestLog.xml"); 
            FileWriter fwriter = new FileWriter(f, true);
            bwriter = new BufferedWriter(fwriter);    
            // Only writes to a file that is empty, so the first dump is the one kept.
            if(f.length() == 0) {
                bwriter.write(content);
                bwriter.flush();
                bwriter.close();
            }
        } catch (Exception ioex) {
            ioex.printStackTrace();
        } finally {
            if(bwriter != null) {
                try { bwriter.close(); } catch (Exception cex) { cex.printStackTrace(); }
            }
        }
    }
    /**
     *Provides a string representation of the complete catalog.
     *@return a String representation of the object.
     */
    @Override
    public String toString() {
        if(size() == 0) return null;
        // Uses the singleton, which is this same object because the constructor is private.
        TcpFlags[] tcpflagsList = TcpFlagsCatalog.getInstance().getList();
        if(tcpflagsList == null || tcpflagsList.length == 0) return null;
        StringBuffer content = new StringBuffer();
        content.append("<TcpFlagsCatalog>\r\n");
        for(int i=0; i<tcpflagsList.length; i++) {
            content.append("   "+tcpflagsList[i].toString()+"\r\n");        
        }
        content.append("</TcpFlagsCatalog>");
        return content.toString();
    }
}
