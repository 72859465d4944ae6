package com.adventnet.nms.extranet.rta.fw.common;

//The following constants are defined as identification for the different modules 
//in this RTA package. These IDs are used to identify the module types. 
public interface RuntimeConstants
{

    /**
     * Each module ID must stay distinct, because callers tell module types apart only by these
     * numbers; add new ones after the highest, which is 123.
     */
    static final int APPLN_DISC = 111;
    static final int APPLN_STATUS = 112;
    static final int APPLN_DATA_COLLN = 113;
    static final int THRESHOLD = 114;
    static final int SEED_FILE = 115;
    static final int APPLN_STATUS_POLL = 116;
	static final int SYSLOG_MONITOR = 117;
	static final int POLL_CONF = 118;
	static final int ORACLE_CONFIG = 119;
	static final int HOSTRESOURCE_CONFIG = 120;
	static final int APPLN_STATUS_THRESHOLD = 121;
	static final int ORACLE_THRESHOLD = 122;
	static final int RTA_THRESHOLD = 123;
}
