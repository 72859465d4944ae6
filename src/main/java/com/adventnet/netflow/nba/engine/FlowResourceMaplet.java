/*
 * Turns one network flow record, or a generic event, into a resource for a named resource context,
 * such as a source IP, a subnet, an endpoint, an IP pair or a flow key. The public mapResourceList
 * first resolves the context names to numeric ids once per instance, then dispatches on the
 * runtime type of the data. The Record path looks up the context's resource type, reads the needed
 * fields through the field catalog, and packs them into a byte key that becomes the resource's
 * BigInteger id. With the store's resource cache on, a cached match is returned; otherwise the new
 * resource is added to the store before its display name is set.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.ResourceMaplet;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.MenTypeCatalog;
import com.adventnet.nba.meta.ResourceContextCatalog;
import com.adventnet.nba.meta.ResourceTypeCatalog;
import com.adventnet.nba.store.NbaStore;
import com.adventnet.nba.store.ResourceCache;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.meta.FlowRouter;
import com.adventnet.netflow.nba.meta.FlowRouterCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Each context branch builds the same way: a fresh Resource typed from the context, a byte key
 * turned into its big id, an optional cache probe, then a name of the form "<type name>: <field
 * values>".
 */
public class FlowResourceMaplet implements ResourceMaplet { 



  /**
   * Catalog singletons are taken once in the constructor and used on every mapping call.
   */
  private FieldCatalog fci;
  private FlowRouterCatalog frci;
  private ResourceTypeCatalog rtci;
  private ResourceContextCatalog rcci;
  private MenTypeCatalog mtci;

  /**
   * Context ids are static, so every instance writes the same values; -1 marks a context name that
   * the context catalog did not resolve.
   */
  private static long rcid_Resource  = -1; 
  private static long rcid_Sip       = -1; 
  private static long rcid_Dip       = -1; 
  private static long rcid_Snet      = -1; 
  private static long rcid_Dnet      = -1; 
  private static long rcid_Rip       = -1; 
  private static long rcid_SipP      = -1;
  private static long rcid_DipP      = -1;
  private static long rcid_SipF      = -1;
  private static long rcid_DipF      = -1;
  private static long rcid_Sep       = -1; 
  private static long rcid_Dep       = -1; 
  private static long rcid_Sepx      = -1; 
  private static long rcid_Depx      = -1; 
  private static long rcid_IpLink    = -1; 
  private static long rcid_SepLink   = -1; 
  private static long rcid_DepLink   = -1; 
  private static long rcid_SepLinkF  = -1; 
  private static long rcid_DepLinkF  = -1; 
  private static long rcid_BytePerPacket  = -1; 
  private static long rcid_SFlowKey  = -1; 
  private static long rcid_DFlowKey  = -1; 


  /**
   * This flag is per instance while the ids above are static, so each new instance reloads all ids
   * on its first mapping call.
   */
  private boolean cnxtidsloaded = false;

  /**
   * Only caches the catalog singletons; context ids are loaded lazily because mapResourceList is
   * the first point where they are needed.
   */
  public FlowResourceMaplet() 
  {
    fci   = FieldCatalog.getInstance();
    frci  = FlowRouterCatalog.getInstance();
    rtci  = ResourceTypeCatalog.getInstance();
    rcci  = ResourceContextCatalog.getInstance();
    mtci  = MenTypeCatalog.getInstance();
  }


  /**
   * Loads resource contexts by name.
   */
  private void loadResourceContextIds()
  {
    // Guards against repeated catalog lookups once this instance has loaded the ids.
    if (cnxtidsloaded) {
      return;
    }

    // Each lookup turns a null id (name not in the catalog) into -1, so that context's branch
    // below can only match a caller passing -1.
    Long cnxtid = rcci.getId("Resource");
    rcid_Resource  = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Sip");
    rcid_Sip       = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Dip");
    rcid_Dip       = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Snet");
    rcid_Snet      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Dnet");
    rcid_Dnet      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Rip");
    rcid_Rip       = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("SipP");
    rcid_SipP      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("DipP");
    rcid_DipP      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("SipF");
    rcid_SipF      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("DipF");
    rcid_DipF      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Sep");
    rcid_Sep       = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Dep");
    rcid_Dep       = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Sepx");
    rcid_Sepx      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("Depx");
    rcid_Depx      = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("IpLink");
    rcid_IpLink    = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("SepLink");
    rcid_SepLink   = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("DepLink");
    rcid_DepLink   = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("SepLinkF");
    rcid_SepLinkF  = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("DepLinkF");
    rcid_DepLinkF   = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("BytePerPacket");
    rcid_BytePerPacket = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("SFlowKey");
    rcid_SFlowKey  = (cnxtid == null) ? -1 : cnxtid.longValue();
    cnxtid = rcci.getId("DFlowKey");
    rcid_DFlowKey  = (cnxtid == null) ? -1 : cnxtid.longValue();
    // Set only after every id is assigned, so the lookups run again if an earlier catalog call
    // throws.
    cnxtidsloaded = true;
  }


  /**
   * Entry point: returns an array with one resource for the given context, or null when the input
   * cannot be mapped to that context.
   */
  public Resource[] mapResourceList(Streamizable data, Long rcnxt,
                                   NbaSession session)
  {
    // Any null argument yields null rather than an exception; the context is unboxed below, so it
    // must be non-null here.
    if (data == null || rcnxt == null || session == null) {
      return null;
    }

    // Ids must be loaded before dispatch, since every branch compares the context against them.
    if (!cnxtidsloaded) {
      loadResourceContextIds();
    }


    // Records and events take separate paths; any other Streamizable type yields null.
    if (data instanceof Record) {
      return mapResourceList((Record) data, rcnxt.longValue(), session);
    } 
    else if (data instanceof Event) {
      return mapResourceList((Event) data, rcnxt.longValue(), session);
    }
    return null;
  }


  /**
   * Events map only under the "Resource" context, where the event's own resource is returned; any
   * other context gives null.
   */
  private Resource[] mapResourceList(Event data, long rcnxt, NbaSession session)
  {
    // The event is cast to GenEvent to reach its resource.
    if (rcnxt == rcid_Resource) {
      return new Resource[]{((GenEvent) data).getResource()};
    }
    return null;
  }


  /**
   * Maps Record to Resources.
   */
  private Resource[] mapResourceList(Record data,long rcnxt, NbaSession session)
  {
    // The store and its cache are shared by all branches below; the cache is probed only when the
    // store reports it is on.
    NbaStore nbastore = session.getStore();
    ResourceCache rsccache = nbastore.getResourceCache();

    // The context's resource type drives both the new resource's type and the name prefix; an
    // unknown context (get returns null, so getType throws) or a context with no type ends in
    // null.
    Long rtype = null;
    try {
      rtype = rcci.get(new Long(rcnxt)).getType();

      if (rtype == null) {
        return null;
      }
    }
    catch (Exception ex) {
      return null;
    }

    // The branches form one chain on the context id, each returning, so at most one runs; a
    // context matching none reaches the final null.
    if (rcnxt == rcid_Sip) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);
      InetAddress sip = null;
      // The IPv6 field wins when present; only when it is absent is the IPv4 field read, so a
      // record holding both is keyed by its IPv6 address.
      Object sipv6    = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }

      if (sip == null) {
        return null;
      }
      BigInteger bigid = new BigInteger(sip.getAddress());
      newrsc.setBigId(bigid);

      // When the cache is on, a cached resource matching the probe is returned in place of the new
      // one, and the new one is dropped.
      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          // The probe carries only type and big id at this point; its name is set later.
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        // Reached when the cache is on and either gave no match or is null; the resource is added
        // before setName runs below.
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress());
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Dip) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress dip = null;
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }

      if (dip == null) {
        return null;
      }
      BigInteger bigid = new BigInteger(dip.getAddress());
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress());
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Snet) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress  snet = null;
      Byte         mask = null;
      StringBuffer rname = new StringBuffer();
      // As with the host address, the IPv6 subnet field takes precedence over the IPv4 one.
      Object snetv6    = data.get(fci.getId("SNETV6"));
      if (snetv6 == null) {
        snet =  (Inet4Address) data.get(fci.getId("SNET"));
        mask = (Byte) data.get(fci.getId("SMSK"));
      }
      else {
        snet = (Inet6Address) snetv6;
        mask = (Byte) data.get(fci.getId("SMSKV6"));
      }

      if (snet == null) {
        return null;
      }
      BigInteger bigid = new BigInteger(snet.getAddress());
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      rname.append(rtci.getName(rtype)+": "+snet.getHostAddress());
      if (mask != null) {
        rname.append("/"+mask.longValue());
      }
      newrsc.setName(rname.toString());
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Dnet) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress  dnet = null;
      Byte         mask = null;
      StringBuffer rname = new StringBuffer();
      Object dnetv6      = data.get(fci.getId("DNETV6"));
      if (dnetv6 == null) {
        dnet =  (Inet4Address) data.get(fci.getId("DNET"));
        mask = (Byte) data.get(fci.getId("DMSK"));
      }
      else {
        dnet =  (Inet6Address) dnetv6;
        mask = (Byte) data.get(fci.getId("DMSKV6"));
      }

      if (dnet == null) {
        return null;
      }

      BigInteger bigid = new BigInteger(dnet.getAddress());
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      rname.append(rtci.getName(rtype)+": "+dnet.getHostAddress());
      if (mask != null) {
        rname.append("/"+mask.longValue());
      }
      newrsc.setName(rname.toString());
      return new Resource[]{newrsc};
    }
    // Router address: the key is the raw address, but the name prefers the router's configured
    // name from the router catalog.
    if (rcnxt == rcid_Rip) {
      byte[] b8 = null;
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress rip = null;
      FlowRouter f = null;
      Object ripv6     = data.get(fci.getId("RIPV6"));

      if (ripv6 == null) {
        rip =  (Inet4Address) data.get(fci.getId("RIP"));
        if (rip == null) {
          return null;
        }
        // IPv4 routers are keyed by the address widened to a long
        byte[] b4   = rip.getAddress();
        b8   = new byte[]{0, 0, 0, 0, b4[0], b4[1], b4[2], b4[3]};
        BigInteger bigrip = new BigInteger(b8);
        // IPv4 routers are looked up by that long; a null result only changes the name, not the
        // key.
        f = frci.get(new Long(bigrip.longValue()));
      }
      else {
        rip = (Inet6Address) ripv6;
        // IPv6 routers are looked up through an Ipv6 wrapper of the address rather than a number.
        f = frci.get(new Ipv6((Inet6Address) rip));
      }

      if (rip == null) {
        return null;
      }

      BigInteger bigid = new BigInteger(rip.getAddress());
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      // Falls back to the dotted or colon host address when the router catalog has no entry.
      String rname = (f == null) ? rip.getHostAddress() : f.getName();

      newrsc.setName(rtci.getName(rtype)+": "+rname);
      return new Resource[]{newrsc};
    } 
    else if (rcnxt == rcid_SipP) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip = null;
      Object sipv6    = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      // Both address and protocol are required; either missing gives null.
      Short proto     = (Short) data.get(fci.getId("PROTOCOL"));
      if (sip == null || proto == null) {
        return null;
      }
      // NbaUtil.concatenate joins the list entries, which mix byte arrays and Byte objects, in
      // list order, so the order of adds fixes the key layout.
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(sip.getAddress());
      // Only the low 8 bits of the protocol number are kept; 6 stays 6, but 262 would also give 6.
      keybytelist.add(new Byte(proto.byteValue()));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+": "+proto);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_DipP) {
      Resource newrsc = new Resource();

      InetAddress dip = null;
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }

      // The type is set after the address fields are read here; the value is the same as in the
      // other branches.
      newrsc.setType(rtype);
      Short proto     = (Short) data.get(fci.getId("PROTOCOL"));
      if (dip == null || proto == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(dip.getAddress());
      keybytelist.add(new Byte(proto.byteValue()));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress()+": "+proto);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_SipF) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip = null;
      Object  sipv6   = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      // The flags value is a Byte, and it is added to the key list as is, without conversion.
      Byte tcpflags   = (Byte) data.get(fci.getId("TCPFLAGS"));
      if (sip == null || tcpflags == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(sip.getAddress());
      // The name shows the flags as a signed decimal byte, so a flags byte above 127 prints as
      // negative.
      keybytelist.add(tcpflags);

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+": "+tcpflags);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_DipF) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress dip = null;
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      Byte tcpflags   = (Byte) data.get(fci.getId("TCPFLAGS"));
      if (dip == null || tcpflags == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(dip.getAddress());
      keybytelist.add(tcpflags);

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress()+": "+tcpflags);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Sep) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip = null;
      Object sipv6    = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      // The port is stored as a Long, and toBytes is given a width of 2 for it.
      Long sport      = (Long) data.get(fci.getId("SPORT"));
      if (sip == null || sport == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(sip.getAddress());
      keybytelist.add(NbaUtil.toBytes(sport.longValue(), 2));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+": "+sport);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Dep) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress dip = null;
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      Long dport      = (Long) data.get(fci.getId("DPORT"));
      if (dip == null || dport == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(dip.getAddress());
      keybytelist.add(NbaUtil.toBytes(dport.longValue(), 2));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress()+": "+dport);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Sepx) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip = null;
      Object sipv6    = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      Long dport      = (Long) data.get(fci.getId("DPORT"));
      if (sip == null || dport == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(sip.getAddress());
      keybytelist.add(NbaUtil.toBytes(dport.longValue(), 2));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+": "+dport);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_Depx) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress dip = null;
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      Long sport      = (Long) data.get(fci.getId("SPORT"));
      if (dip == null || sport == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(dip.getAddress());
      keybytelist.add(NbaUtil.toBytes(sport.longValue(), 2));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress()+": "+sport);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_IpLink) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip = null;
      InetAddress dip = null;
      Object sipv6    = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      if (sip == null || dip == null) {
        return null;
      }

      // The comparison is on signed values, so an address starting with a byte of 128 or more
      // sorts below 10.0.0.1.
      BigInteger sipbig = new BigInteger(sip.getAddress());
      BigInteger dipbig = new BigInteger(dip.getAddress());
      long c = sipbig.compareTo(dipbig);

      // When both addresses are equal, c is 0 and both picks are dip, which holds the same
      // address.
      InetAddress minip = (c < 0) ? sip : dip;
      InetAddress maxip = (c > 0) ? sip : dip;
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(minip.getAddress());
      keybytelist.add(maxip.getAddress());

      // For IPv4 the key is 8 bytes: the smaller address followed by the larger.
      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      // The name keeps flow order (source then destination), so with the cache on, the resource
      // found first for a pair keeps the direction of that first flow.
      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+
	             ": "+dip.getHostAddress());
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_SepLink) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip  = null;
      InetAddress dip  = null;
      Object sipv6     = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      Long sport       = (Long) data.get(fci.getId("SPORT"));
      Object dipv6     = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      if (sip == null || dip == null || sport == null) {
        return null;
      }
      // With IPv4 on both sides, the key is 4 + 2 + 4 = 10 bytes.
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(sip.getAddress());
      keybytelist.add(NbaUtil.toBytes(sport.longValue(), 2));
      keybytelist.add(dip.getAddress());

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+
	             ": "+sport+": "+dip.getHostAddress());
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_DepLink) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress dip  = null;
      InetAddress sip  = null;
      Object dipv6    = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      Long dport       = (Long) data.get(fci.getId("DPORT"));
      Object sipv6     = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      if (dip == null || sip == null || dport == null) {
        return null;
      }
      // The address and port come first in the key and the source address last, so this key
      // differs from the source-endpoint link for the same flow.
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(dip.getAddress());
      keybytelist.add(NbaUtil.toBytes(dport.longValue(), 2));
      keybytelist.add(sip.getAddress());

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress()+
	             ": "+dport+": "+sip.getHostAddress());
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_SepLinkF) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress sip  = null;
      InetAddress dip  = null;
      Object sipv6     = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      Long sport       = (Long) data.get(fci.getId("SPORT"));
      Object dipv6     = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      Byte tcpflags    = (Byte) data.get(fci.getId("TCPFLAGS"));
      if (sip == null || dip == null || sport == null || tcpflags == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(sip.getAddress());
      keybytelist.add(NbaUtil.toBytes(sport.longValue(), 2));
      keybytelist.add(dip.getAddress());
      // Flags go last, so links that differ only in flags get separate ids.
      keybytelist.add(tcpflags);

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+sip.getHostAddress()+
	             ": "+sport+": "+dip.getHostAddress()+": "+tcpflags);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_DepLinkF) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);

      InetAddress dip  = null;
      InetAddress sip  = null;
      Object dipv6     = data.get(fci.getId("DIPV6"));
      if (dipv6 == null) {
        dip =  (Inet4Address) data.get(fci.getId("DIP"));
      }
      else {
        dip =  (Inet6Address) dipv6;
      }
      Long dport       = (Long) data.get(fci.getId("DPORT"));
      Object sipv6     = data.get(fci.getId("SIPV6"));
      if (sipv6 == null) {
        sip =  (Inet4Address) data.get(fci.getId("SIP"));
      }
      else {
        sip =  (Inet6Address) sipv6;
      }
      Byte tcpflags    = (Byte) data.get(fci.getId("TCPFLAGS"));
      if (dip == null || sip == null || dport == null || tcpflags == null) {
        return null;
      }
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(dip.getAddress());
      keybytelist.add(NbaUtil.toBytes(dport.longValue(), 2));
      keybytelist.add(sip.getAddress());
      keybytelist.add(tcpflags);

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+dip.getHostAddress()+
	             ": "+dport+": "+sip.getHostAddress()+": "+tcpflags);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_BytePerPacket) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);
      Long byteperpkt  = (Long) data.get(fci.getId("BYTEPERPACKET"));
      if (byteperpkt == null) {
        return null;
      }
      // The Long is unboxed for toBytes; the null check above keeps that from failing.
      byte[] b = NbaUtil.toBytes(byteperpkt, 8);
      BigInteger bigid = new BigInteger(b);
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+byteperpkt);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_SFlowKey) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);
      Long byteperpkt  = (Long) data.get(fci.getId("BYTEPERPACKET"));
      Short proto      = (Short) data.get(fci.getId("PROTOCOL"));
      if (byteperpkt == null || proto == null) {
        return null;
      }
      // As in the IP-and-protocol branches, the protocol is cut down to its low byte before it
      // joins the key.
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(NbaUtil.toBytes(byteperpkt.longValue(), 8));
      keybytelist.add(new Byte(proto.byteValue()));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+byteperpkt+": "+proto);
      return new Resource[]{newrsc};
    }
    else if (rcnxt == rcid_DFlowKey) {
      Resource newrsc = new Resource();
      newrsc.setType(rtype);
      Long byteperpkt  = (Long) data.get(fci.getId("BYTEPERPACKET"));
      Short proto      = (Short) data.get(fci.getId("PROTOCOL"));
      Long dport       = (Long) data.get(fci.getId("DPORT"));
      if (byteperpkt == null || proto == null || dport == null) {
        return null;
      }
      // All three fields are required; the name lists them in the same order as the key.
      ArrayList keybytelist = new ArrayList();
      keybytelist.add(NbaUtil.toBytes(byteperpkt.longValue(), 8));
      keybytelist.add(new Byte(proto.byteValue()));
      keybytelist.add(NbaUtil.toBytes(dport.longValue(), 2));

      BigInteger bigid = new BigInteger(NbaUtil.concatenate(keybytelist));
      newrsc.setBigId(bigid);

      if (nbastore.isResourceCacheOn()) {
        if (rsccache != null) {
          Resource prevrsc = rsccache.get(newrsc);
          if (prevrsc != null) {
            return new Resource[]{prevrsc};
          }
        }
        nbastore.add(newrsc);
      }

      newrsc.setName(rtci.getName(rtype)+": "+byteperpkt+": "+proto+": "+dport);
      return new Resource[]{newrsc};
    }
    // Reached for a context id that matches none of the branches above.
    return null;
  }
}
