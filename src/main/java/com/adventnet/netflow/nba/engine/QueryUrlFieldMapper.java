/*
 * Singleton that maps field catalog ids to column expressions used in query URLs. The map is built
 * on the first get or getIdList call and rebuilt on the next one after clear(); size() reads it
 * without loading.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.TreeMap;

public class QueryUrlFieldMapper
{
  private static QueryUrlFieldMapper qUrlfmapper = null;
  /**
   * load fills a local map before assigning it here, so a reader never sees a half-filled map.
   */
  private volatile TreeMap  fidmap = null;
  private volatile boolean isloaded = false;

  static
  {
      qUrlfmapper = new QueryUrlFieldMapper();
  }

  private QueryUrlFieldMapper() {}

  public static QueryUrlFieldMapper getInstance()
  {
      return qUrlfmapper;
  }

  public long size()
  {
    return (fidmap == null) ? 0 : fidmap.size();
  }

  public Long[] getIdList()
  {
    // Loads the map on first use, and again after clear().
    if (!isLoaded()) load();
    // Ids come out in ascending order because the map is a TreeMap.
    Object[] keys = fidmap.keySet().toArray();
    Long[] idList = new Long[keys.length];
    System.arraycopy(keys,0,idList,0,keys.length);
    return idList;
  }

  public String get(Long fid)
  {
    if (fid == null) return null;
    if (!isLoaded()) load();
    return (String) fidmap.get(fid);
  }
  
  public void clear()
  {
    this.isloaded = false;
    this.fidmap = null;
  }

  public boolean isLoaded()
  {
    return this.isloaded;
  }
  
  public void load()
  {
    TreeMap fidmap = new TreeMap();
    FieldCatalog fci = FieldCatalog.getInstance();
    
    // Keys are catalog ids; if two names resolve to the same id, the later put replaces the
    // earlier value.
    fidmap.put(fci.getId("LDIST_SIP"),"SRC_ADDR_ID,IPV6_SRC_ADDR");
    fidmap.put(fci.getId("LDIST_DIP"),"DST_ADDR_ID,IPV6_DST_ADDR");
    fidmap.put(fci.getId("LDIST_IN_INTF"),"SRC_IF");
    fidmap.put(fci.getId("LDIST_OUT_INTF"),"DST_IF");
    fidmap.put(fci.getId("LDIST_SPORT"),"PORT");
    fidmap.put(fci.getId("LDIST_DPORT"),"DST_PORT");
    fidmap.put(fci.getId("LDIST_TCPFLAGS"),"TCP_FLAGS");
    fidmap.put(fci.getId("LDIST_PROTO"),"PROTOCOLNAME");
    fidmap.put(fci.getId("LDIST_TOS"),"TOS");
    fidmap.put(fci.getId("MINMAX_BYTEPERPKT"),"PACKETS=0 OR OCTETS/NULLIF(PACKETS,0)");
    this.fidmap = fidmap;
    isloaded = true;
  }
}
