/*
 * Forwards cache reads and writes to whatever repository CacheManager.getCacheRepository()
 * returns, looking it up on every call and keeping no state of its own.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.persistence.cache.CacheManager;

import java.util.ArrayList;

public class SnmpDataCacheImpl {

    public SnmpDataCacheImpl() {

    }

    public Object getFromCache( Object id ) {
      return((CacheManager.getCacheRepository()).getFromCache( id));
    }

    public void addToCache ( Object id,Object addObj , ArrayList arList) {
       (CacheManager.getCacheRepository()).addToCache(id,addObj,arList);
    }

}
