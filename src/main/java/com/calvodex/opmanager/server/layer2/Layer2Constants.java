package com.calvodex.opmanager.server.layer2;

import com.adventnet.snmp.snmp2.SnmpOID;

/**
 * This class holds the shared Layer2 discovery constants. All of its members are static, although
 * the public constructor still allows instances to be created.
 */
public class Layer2Constants 
{
    
    ///////////Layer2 Constants////////////////////////////////

    public Layer2Constants() 
    {
    }

        //Device type
        public static final int ROUTER = 17;
        /**
         * The device type codes are declared out of numeric order: ROUTER is 17, SWITCH is 18 and
         * HOST is 19. Each value must stay distinct for type checks to work.
         */
        public static final int HOST = 19;
        public static final int SWITCH = 18;
        
        //Default snmp timeout for Layer2 map discovery
        public static final int SNMPTIMEOUT = 1;
        
        //Default snmp retries for Layer2 map discovery
        public static final int SNMPRETRIES = 0;
        
        //OID to validate whether SNMP is enabled or not
        public static final String SYSOBJECTID = ".1.3.6.1.2.1.1.2.0";
        
        //Failure return type for SNMP operation
        public static final int SNMPFAILED = -1;
        
        //Default thread count for Layer2 map discovery
        public static final int POLLERPERDEVICE = 6;
        
        //Constants to identify the discovery type
        public static final int CDP = 1;
        /**
         * The discovery type codes 1 to 6 must stay unique, because each one selects which table
         * gets polled.
         */
        public static final int LLDP = 2;
        public static final int IPROUTE = 3;
        public static final int ARP = 4;
        public static final int FDB = 5;
        /**
         * LLDP_IP (6) is its own discovery type, separate from LLDP (2). It pairs with
         * LLDPIPOIDLIST rather than LLDPOIDLIST.
         */
        public static final int LLDP_IP = 6;

        //Constants to indentify success, failure and -1 return values from Layer2 Utility functions
        protected static final int SUCCESS = 1;
        /**
         * FAILURE has the same value as MAP_NOTEXISTS and SNMPFAILED (-1), so a caller getting -1
         * cannot tell these outcomes apart by value alone.
         */
        protected static final int FAILURE = -1;
        /**
         * This is -1, unlike TPI_MAP_NOTEXISTS (3). Code that checks for a missing map must
         * compare against the constant from the same group it came from.
         */
        protected static final int MAP_NOTEXISTS = -1;

        //Column size limitation of endnodes
        protected static final int IFNAME_LENGTH = 50;
        /**
         * These limits match the endnode column sizes, so values longer than 50 characters must be
         * cut or rejected before they are stored.
         */
        protected static final int ENDNODEADDRESS_LENGTH = 50;
        protected static final int ENDNODETYPE_LENGTH = 50;

        //Static constants used for Topology Autoupdation
        public static final int TPI_SYNCMAPS_COUNT = 5;

        /**
         * MAP_TYPE_INVENTORY jumps to 10 after 3, so map type values cannot be treated as a
         * contiguous range.
         */
        public static final int MAP_TYPE_SEEDDEVICE = 1;
        public static final int MAP_TYPE_RANGE = 2;
        public static final int MAP_TYPE_GROUP = 3;
        public static final int MAP_TYPE_INVENTORY = 10;
        
        /**
         * This caps the numeric suffix for names that start with LAYER2BVPREFIX. Changing it
         * changes how many distinct suffixed names can be produced.
         */
        public static final int MAX_BVNAME_SUFFIX = 10;

        /**
         * These topology sync results (1 to 3) are a separate code set from SUCCESS and FAILURE.
         * TPI_SYNCMAPS_SUCCESS and SUCCESS are both 1, but TPI_MAP_NOTEXISTS is 3, not -1.
         */
        public static final int TPI_SYNCMAPS_SUCCESS = 1;
        public static final int TPI_NOMAPS_TOSYNC = 2;
        public static final int TPI_MAP_NOTEXISTS = 3;

        //Property names for Layer2 discovery values
        public static final String LAYER2CONFIGURATION = "LAYER2CONFIGURATION";
        /**
         * These are the property and table names for Layer2 discovery data. Renaming a value
         * breaks lookups of data already stored under the old name.
         */
        public static final String LAYER2VISUALPROPS = "LAYER2VISUALPROPS";
        public static final String LAYER2SUBNETCONFIGURATION = "LAYER2SUBNETCONFIGURATION";
        public static final String LAYER2CREDENTIALMAP = "LAYER2CREDENTIALMAP";
        public static final String LAYER2ROUTINGTABLE = "LAYER2ROUTINGTABLE";
        public static final String ROUTERINTERFACETABLE = "ROUTERINTERFACETABLE";
        public static final String DTPFDBTABLE = "DTPFDBTABLE";

        public static final String SWITCHARPCACHE = "SWITCHARPCACHE";
        public static final String ROUTERARPCACHE = "ROUTERARPCACHE";
        public static final String CDPCACHE = "CDPCACHE";
        public static final String LLDPCACHE = "LLDPCACHE";

        public static final String LAYER2DEVICEPROPS = "LAYER2DEVICEPROPS";

        public static final String LAYER2MAPPING = "LAYER2MAPPING";
        public static final String LAYER2DIFFMAPPING = "LAYER2DIFFMAPPING";
        public static final String LAYER2PROTOCOLMAPPING = "LAYER2PROTOCOLMAPPING";

        public static final String LAYER2RADIALTREEMAPPING = "LAYER2RADIALTREEMAPPING";
        public static final String LAYER2BALLOONTREEMAPPING = "LAYER2BALLOONTREEMAPPING";
        public static final String LAYER2NODELINKMAPPING = "LAYER2NODELINKMAPPING";

        public static final String LLDPDEVICECACHE = "LLDPDEVICECACHE";
        public static final String UNIFIEDLAYER2MAPPING = "UNIFIEDLAYER2MAPPING";
        public static final String UNIFIEDMAPPROPERTIES = "UNIFIEDMAPPROPERTIES";
        public static final String LAYER2NFATREEMAPPING = "LAYER2NFATREEMAPPING";
        public static final String LAYER2IGNOREDEVICERULES = "LAYER2IGNOREDEVICERULES";

        /**
         * The constant name has a doubled "2", but the stored key is "LAYER2BVMAPPING". Anything
         * reading or writing this property uses that string.
         */
        public static final String LAYER22BVMAPPING = "LAYER2BVMAPPING";
        public static final String LAYER2GROUPMAPPING = "LAYER2GROUPMAPPING";

        public static final String LAYER2MAPPROPS = "LAYER2MAPPROPS";

        /**
         * These key names track the last map update, the last map delete and the sync count used
         * during topology auto-update.
         */
        public static final String LASTUPDATEDMAPID = "LASTUPDATEDMAPID";
        public static final String LASTUPDATEDTIME = "LASTUPDATEDTIME";
        public static final String LASTDELETEDMAPID = "LASTDELETEDMAPID";
        public static final String SYNCMAPSCOUNT = "SYNCMAPSCOUNT";
        
        /**
         * The prefix is three characters, including a trailing space. For example, "L2 " plus
         * "Core" gives "L2 Core".
         */
        public static final String LAYER2BVPREFIX = "L2 ";

        //Standard OIDs which dont lie under namespace L2Constants
        public static final SnmpOID IPFORWARDING = new SnmpOID(".1.3.6.1.2.1.4.1.0");
        /**
         * This is a column OID with no trailing .0, so it has to be walked. IPFORWARDING above is
         * a scalar instance that ends in .0 and is read with a single get.
         */
        public static final SnmpOID IPADENTADDRESS = new SnmpOID(".1.3.6.1.2.1.4.20.1.1");
        
        //OIDList for discovering FDB Table
        public static final SnmpOID[] FDBOIDLIST =    {
                                        new SnmpOID(".1.3.6.1.2.1.17.4.3.1.1"),       // MAC address -> .1   
                                        new SnmpOID(".1.3.6.1.2.1.17.4.3.1.2"),       //Port Number -> .2             
                                        new SnmpOID(".1.3.6.1.2.1.17.4.3.1.3")        //Port Stage -> .3
                                    };

        //OIDList for discovering ARP Table
        public static final SnmpOID[] IPNETOIDLIST =    {
                                        new SnmpOID(".1.3.6.1.2.1.4.22.1.1"),     //Interface index .1                                
                                        new SnmpOID(".1.3.6.1.2.1.4.22.1.2"),     //Mac address .2                                
                                        new SnmpOID(".1.3.6.1.2.1.4.22.1.3"),     //IP address  .3                               
                                        new SnmpOID(".1.3.6.1.2.1.4.22.1.4")      //Type
                                    };          

        //OIDList for polling CDP Table 
        public static final SnmpOID[] CDPOIDLIST =      {
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.4"),     //Local Interface .4                                
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.7"),     //Remote Interface .7                                
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.9"),     //Device ID .9
                                    };

        //OIDList for polling CDP Table 
        public static final SnmpOID[] CDPIDENTITYOIDLIST =      {
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.4"),     //Local Interface .4                                
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.7"),     //Remote Interface .7                                
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.9"),     //Device ID .9
                                        new SnmpOID(".1.3.6.1.4.1.9.9.23.1.2.1.1.6")      //Device ID Identity
                                    };

        //OIDList for Discover LLDP Device
        public static final SnmpOID[] LLDPOIDLIST =     {   
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.4"),     //CHassis id type .4
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.5"),     //CHassis Id .5
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.8"),     //Port Id Type .8
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.9"),     //Port Id .9
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.12"),    //System Name .12
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.6"),     //Port description Id .6
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.1.1.7")      //Port description .7
                                    };  

        //OIDList for discovering IP OID in LLDP table
        public static final SnmpOID[] LLDPIPOIDLIST =   {   
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.2.1.3"),     //IP Address from LLDP Table .3
                                        new SnmpOID(".1.0.8802.1.1.2.1.4.2.1.2")      //Port number from LLDP table .2
                                    };

        //OIDList for discovering route table
        public static final SnmpOID[] IPROUTEOIDLIST =  {
                                        new SnmpOID(".1.3.6.1.2.1.4.21.1.1"),     //Destination .1
                                        new SnmpOID(".1.3.6.1.2.1.4.21.1.2"),     //Interface index .2
                                        new SnmpOID(".1.3.6.1.2.1.4.21.1.7"),     //Next Hop .7
                                        new SnmpOID(".1.3.6.1.2.1.4.21.1.8"),     //Type .8
                                        new SnmpOID(".1.3.6.1.2.1.4.21.1.11")     //Mask .11
                                    };

        //OIDList for getting Interface Mapping
        public static final String[] IFMAPOIDLIST =     {
                                        ".1.3.6.1.2.1.2.2.1.1",             //ifIndex
                                        ".1.3.6.1.2.1.31.1.1.1.1",              //ifName
                                    };

        /**
         * This is a one-element array, so it can be passed wherever an OID list is expected.
         */
        public static final SnmpOID[] LLDPLOCALPORTOID =     {
                                        new SnmpOID(".1.0.8802.1.1.2.1.3.7.1.3")           //Local Port id
                                    };

        /**
         * These two dot1dBasePortTable columns are stored as strings, unlike the SnmpOID arrays.
         * They are used together to map a bridge port number to its ifIndex.
         */
        public static final String[] PORTVSIFINDEXOIDLIST =     {
                                        ".1.3.6.1.2.1.17.1.4.1.1",             //dot1dBasePort for 1d ports
                                        ".1.3.6.1.2.1.17.1.4.1.2",              //dot1dBasePortIfIndex
                                    };

        //OIDList for LLDP Chassis ID
        public static final SnmpOID[] LLDPLOCCHASSISIDOID =     {
                                        new SnmpOID(".1.0.8802.1.1.2.1.3.2")           //lldpLocChassisId
                                    };

        //Dodt1dBaseBridgeAddressOid
        public static final SnmpOID[] DOT1DBASEBRIDGEADDROID = {
                                        new SnmpOID(".1.3.6.1.2.1.17.1.1")      //dot1dBaseBridgeAddress
                                    };

        /**
         * This is the property name for resolving LLDP neighbours by identity.
         */
        public static final String RESOLVE_LLDP_BY_IDENTITY = "RESOLVE_LLDP_BY_IDENTITY";
        
        //Layer2 view types
        public static final String RADIALTREE = "RadialTree";
        /**
         * The view type names are stored as mixed-case strings. Any comparison against them must
         * match the exact spelling.
         */
        public static final String BALLOONTREE = "BalloonTree";
        public static final String NFATREE = "NFATree";
        public static final String NODELINK = "NodeLink";
        public static final String LEFTTORIGHT = "LeftToRight";
        public static final String TOPTOBOTTOM = "TopToBottom";
        
        //Default radius for radial tree
        public static final int RADIALRADIUS = 200;
        
        //Default radius for balloon tree
        public static final int BALLOONRADIUS = 80;
        
        //Default depth space for NFA Tree
        public static final int DEPTHSPACE = 70;
        
        //Default sibling space for NFA Tree
        public static final int SIBLINGSPACE = 80;
        
        //Default subtree space for NFA Tree
        public static final int SUBTREESPACE = 60;
        
        //Default zoom value for NFA Tree
        public static final int NFATREEZOOM = 1;
        
        //Default thread count for Port-Channel discovery
        public static final int PORTCHANNEL_THREADCOUNT = 3;
        
        //Radio Access Network device types
        public static final String RRUTTYPE = "MIMOMAX-RRU-T";
        /**
         * These are the Radio Access Network device type strings, matched by exact value.
         */
        public static final String BRUPTYPE = "MIMOMAX-BRU-P";
        public static final String RRUPTYPE = "MIMOMAX-RRU-P";
        
        //Default console name for unified layer2
        public static final String UNIFIED_MAPNAME_CENTRAL = "Unified Layer2 Map";
}
