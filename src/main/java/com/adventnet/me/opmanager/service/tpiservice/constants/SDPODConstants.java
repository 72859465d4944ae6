/*
 * Holds the fixed values the SDPOD integration draws on: the OAuth scope and endpoint paths, API
 * path fragments that follow a portal-specific base, table and archive names, and lookup maps
 * keyed by region label, domain suffix and CI type. The region maps chain together: a label in
 * DOMAIN_MAP gives a suffix such as ".eu", and that suffix is the key into ACCOUNTS_URL_MAP and
 * API_DOMAIN_URL_MAP. Beside the constants, several non-final static fields (row count, template
 * name, closure code, custom-field maps, delete settings) are shared mutable state for the whole
 * class loader, held in plain HashMaps and fields with no synchronization.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDPODConstants {

    public static final String SDPOD_PRODUCT_NAME = "SDPOD";
    /**
     * Comma-separated scope list that SDPOD_OAUTH_URL splices into its query string verbatim, so
     * any change here changes the consent request too.
     */
    public static final String SDPOD_SCOPE = "SDPOnDemand.cmdb.ALL,SDPOnDemand.assets.ALL,SDPOnDemand.general.ALL,SDPOnDemand.requests.ALL,SDPOnDemand.setup.ALL,SDPOnDemand.users.ALL";
    /**
     * Both OAuth paths are relative with no host, so they only work once prefixed with an accounts
     * host.
     */
    public static final String SDPOD_TOKEN_SERVER_URL = "/oauth/v2/token";
    public static final String SDPOD_AUTH_SERVER_URL = "/oauth/v2/auth";
    public static final String SDPOD_REDIRECT_URI = "https://www.calvodex.com/network-monitoring/integration-sdpod.html";
    /**
     * Built once during class initialization by plain concatenation, with no URL-encoding of the
     * scope or redirect URI. OAUTH_CLIENT_ID is literal text, so a real client id has to be
     * substituted before the URL is usable. The accounts host is fixed here rather than taken from
     * ACCOUNTS_URL_MAP.
     */
    public static final String SDPOD_OAUTH_URL = "https://accounts.zoho.com/oauth/v2/auth?scope="+SDPOD_SCOPE+"&client_id=OAUTH_CLIENT_ID&response_type=code&access_type=offline&redirect_uri="+SDPOD_REDIRECT_URI+"&prompt=consent";
    public static final String SDPOD_OAUTH_IDENTIFIER = "SDPOD";
    public static final int SDPOD_INVALID_URL_CODE = 4007;

    public static final String SDPOD_BASE_URL = "http://internal-host.example:8131/";
    /**
     * <SDPPORTAL_NAME> is literal placeholder text. The fragments from SDPOD_CAT onward start with
     * "/" so they can be appended straight after this base.
     */
    public static final String SDPOD_API_URL = "/app/<SDPPORTAL_NAME>/api/v3";
    public static final String SDPOD_CAT = "/categories";
    public static final String SDPOD_REQ = "/requests";
    public static final String SDPOD_ITEM = "/items";
    public static final String SDPOD_NOTE = "/notes";
    public static final String SDPOD_SITE = "/sites";
    public static final String SDPOD_TECH="/technicians";
    public static final String SDPOD_GROUP="/groups";
    /**
     * Carries its own /api/v3 prefix and no portal segment, so appending it to SDPOD_API_URL would
     * repeat the version segment.
     */
    public static final String SDPOD_PORTAL="/api/v3/portals";
    public static final String SDPOD_SUBCAT = "/subcategories";
    public static final String SDPOD_STATUS = "/requests/status";
    public static final String SDPOD_REQUEST_FIELDS = "/requests/_allowed_values_for_fields";
    public static final String SDPOD_CITYPES = "/ci_types";
    public static final String SDPOD_RELATIONSHIPTYPES = "/relationship_types";
    public static final String SDPOD_META_INFO = "/_metainfo";
    public static final String SDPOD_UDFIELDS = "/udf_fields";
    public static final String SDPOD_RELATIONSHIP="/ci_relationships";
    public static final String SDPOD_INTEGRATIONS="/integrations";
    public static final String SDPOD_IMPORTS = "/imports";
    public static final String AUTO_GEN_TEMPLATE = "/templates/_autogen_template";
    public static final String CMDB = "CMDB";
    public static final String UPLOADS_API = "/imports/_uploads";
    /**
     * Already percent-encoded, so it goes into a URL as it stands; encoding it again would turn
     * each % into %25.
     */
    public static final String BULK_LOAD_CI_INPUT = "%7Bimport%3A%20%7Bmode%3A%20%22INTEGRATION%22%2Cmodule%3A%20%22CMDB_INTEGRATION%22%2C%20addl_job_details%3A%7B%22data_source_name%22%3A%22OPM%22%7D%7D%7D";
    public static final String SDPOD_ASSETMAP_TABLE = "SDPODAssetMap";
    public static final String SDPOD_CITYPE_TABLE = "SDPODCITypes";
    public static final String SDPOD_TICKETDETAILS_TABLE = "SDPODTicketDetails";
    public static final String SDPOD_UPLOAD_SUCCES = "COMPLETED";
    public static final String SDPOD_UPLOAD_HISTORY = "/import_history";
    public static final String ZIP_FILE_NAME = "OPM-SDPOD.zip";
    public static final String ZIP_FOLDER = "SDPOD";
    public static final String RELATIONSHIP_FOLDER = "SDPOD-RELATIONSHIP";
    public static final String RELATIONSHIP_ZIP_FOLDER = "SDPOD-RELATIONSHIP.zip";
    public static final String[] SDPOD_FIELDS_REQUIRED = {"response_status","file_name","entity_id","identifier_value","operation","status"};
    public static final String INVALID_CODE = "invalid_code";

    public static final int CUSTOM_TIME_OUT = 50000;

    /**
     * Each of these server types is also a key in CI_CLASS_MAP, so a lookup there for any of them
     * finds a model class.
     */
    public static final String[] SDPOD_SERVERTYPES = {"VMware-vCenter","VMware-VM","VMware-Host","HyperV-VM","HyperV-Host","Nutanix-Host","Nutanix-Cluster","Nutanix-VM","Xen-VM","Xen-Host"};

    public static final String SDPOD_ALLOWEDCI = "/ci_relationships/allowed_ci";
    /**
     * Every map here is final only as a reference. The HashMap itself stays mutable, so an entry
     * put by any caller after class initialization is seen by all other users.
     */
    public static final Map<String,String> DOMAIN_MAP = new HashMap<>();
    static {
        // Example: "Europe (.eu)" gives ".eu", which ACCOUNTS_URL_MAP and API_DOMAIN_URL_MAP then
        // resolve to that region's accounts and API hosts.
        DOMAIN_MAP.put("United States (.com) ", ".com");
        DOMAIN_MAP.put("Australia (.au)", ".au");
        DOMAIN_MAP.put("Europe (.eu)", ".eu");
        DOMAIN_MAP.put("India (.in)", ".in");
        DOMAIN_MAP.put("China (.cn)", ".cn");
        DOMAIN_MAP.put("Japan (.jp)", ".jp");
        DOMAIN_MAP.put("Canada (.ca)", ".ca");
        DOMAIN_MAP.put("UK (.uk)", ".uk");
        DOMAIN_MAP.put("Saudi Arabia (.sa)", ".sa");
    }
    /**
     * Has exactly the nine suffixes that DOMAIN_MAP produces as values, so every suffix from that
     * map finds an accounts host here.
     */
    public static final Map<String,String> ACCOUNTS_URL_MAP = new HashMap<>();
    static {
        ACCOUNTS_URL_MAP.put(".com","https://accounts.zoho.com");
        ACCOUNTS_URL_MAP.put(".eu","https://accounts.zoho.eu");
        ACCOUNTS_URL_MAP.put(".au","https://accounts.zoho.com.au");
        ACCOUNTS_URL_MAP.put(".in","https://accounts.zoho.in");
        ACCOUNTS_URL_MAP.put(".cn","https://accounts.zoho.com.cn");
        ACCOUNTS_URL_MAP.put(".jp","https://accounts.zoho.jp");
        ACCOUNTS_URL_MAP.put(".ca","https://accounts.zohocloud.ca");
        ACCOUNTS_URL_MAP.put(".uk","https://accounts.zoho.uk");
        ACCOUNTS_URL_MAP.put(".sa","https://accounts.zoho.sa");
    }
    /**
     * Has one more key than ACCOUNTS_URL_MAP: ".csez", which no DOMAIN_MAP label produces and for
     * which ACCOUNTS_URL_MAP.get returns null.
     */
    public static final Map<String,String> API_DOMAIN_URL_MAP = new HashMap<>();
    static {
        API_DOMAIN_URL_MAP.put(".com", "https://sdpondemand.calvodex.com");
        API_DOMAIN_URL_MAP.put(".eu", "https://sdpondemand.calvodex.eu");
        API_DOMAIN_URL_MAP.put(".in", "https://sdpondemand.calvodex.in");
        API_DOMAIN_URL_MAP.put(".cn", "https://servicedeskplus.cn");
        API_DOMAIN_URL_MAP.put(".au", "https://servicedeskplus.net.au");
        API_DOMAIN_URL_MAP.put(".csez", "http://internal-host.example:8991");
        API_DOMAIN_URL_MAP.put(".jp", "https://servicedeskplus.jp");
        API_DOMAIN_URL_MAP.put(".ca", "https://servicedeskplus.ca");
        API_DOMAIN_URL_MAP.put(".uk", "https://servicedeskplus.uk");
        API_DOMAIN_URL_MAP.put(".sa", "https://servicedeskplus.sa");
    }

    /**
     * Values are fully qualified class names held as strings, so moving or renaming a model class
     * is not caught at compile time. Keys are case-sensitive, and get returns null for any type
     * not listed.
     */
    public static final Map<String,String> CI_CLASS_MAP = new HashMap<>();
    static {
        CI_CLASS_MAP.put("Server", "com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODServer");
        CI_CLASS_MAP.put("Router", "com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRouter");
        CI_CLASS_MAP.put("Switch", "com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODSwitch");
        CI_CLASS_MAP.put("Workstation","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODWorkstation");
        CI_CLASS_MAP.put("Firewall","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODFirewall");
        CI_CLASS_MAP.put("UPS","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODUps");
        CI_CLASS_MAP.put("Printer","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODPrinter");
        CI_CLASS_MAP.put("Storage","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODStorage");
        CI_CLASS_MAP.put("PDU","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODPdu");
        CI_CLASS_MAP.put("UCS","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODUcs");
        CI_CLASS_MAP.put("RAID","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRaid");
        CI_CLASS_MAP.put("FCSwitch","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODFCSwitch");
        CI_CLASS_MAP.put("TapeLibrary","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODTapeLibrary");
        CI_CLASS_MAP.put("Unknown", "com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODUnknown");
        CI_CLASS_MAP.put("WANAccelerator","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODWANAccelerator");
        CI_CLASS_MAP.put("LoadBalancer","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODLoadBalancer");
        CI_CLASS_MAP.put("DomainController","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODDomainController");
        CI_CLASS_MAP.put("Wireless","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODWireless");
        CI_CLASS_MAP.put("VMware-Host","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODVmWareHost");
        CI_CLASS_MAP.put("VMware-vCenter","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODVcentre");
        CI_CLASS_MAP.put("VMware-VM","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODVMwareVM");
        CI_CLASS_MAP.put("HyperV-VM","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODHyperVVM");
        CI_CLASS_MAP.put("HyperV-Host","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODHyperVServer");
        CI_CLASS_MAP.put("Nutanix-Host","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODNutanixServer");
        CI_CLASS_MAP.put("Nutanix-Cluster","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODNutanixCluster");
        CI_CLASS_MAP.put("Nutanix-VM","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODNutanixVM");
        CI_CLASS_MAP.put("Xen-VM","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODXenVM");
        CI_CLASS_MAP.put("Xen-Host","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODXenServer");
        CI_CLASS_MAP.put("General","com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODGeneral");
    }

    /**
     * 201 is the HTTP Created status.
     */
    public static final int SDPOD_CREATE_SUCCESS_STATUS =201;

    /**
     * Gives a parent group for only some CI_CLASS_MAP keys. Every key here is also a CI_CLASS_MAP
     * key, and a type not listed, such as "Server", gets null.
     */
    public static final Map<String,String> CI_HEIRARCHY = new HashMap<>();
    static{
        CI_HEIRARCHY.put("DomainController", "Application");
        CI_HEIRARCHY.put("Router", "Network Gear");
        CI_HEIRARCHY.put("Switch", "Network Gear");
        CI_HEIRARCHY.put("Firewall", "Network Gear");
        CI_HEIRARCHY.put("Wireless", "Network Gear");
        CI_HEIRARCHY.put("Printer", "Network Gear");
        CI_HEIRARCHY.put("FCSwitch", "Storage Device");
        CI_HEIRARCHY.put("RAID", "Storage Device");
        CI_HEIRARCHY.put("TapeLibrary", "Storage Device");
        CI_HEIRARCHY.put("Storage", "Storage Device");
    }
    /**
     * Starts at the same 100 as SDP_OD_ROW_COUNT, but it is mutable, so it can drift from that
     * final value at runtime.
     */
    public static int rowCount = 100;
    public static final int SDP_OD_ROW_COUNT =100;
    public static String templateName = "Default Request";
    public static Map<String,String> sdpodCustomkeymap = new HashMap<>();
    /**
     * Stays null until assigned, while closureCode starts as an empty string.
     */
    public static String resolutionNotes;
    public static String closureCode = "";
    public static Map<String, String> ciCustomFieldMap = new HashMap<>();
    /**
     * Parallel to COMMON_CI_FIELD_KEYS: both hold 18 entries, and label i pairs with key i, so "IP
     * Address" at index 4 pairs with "ipAddress". Adding, removing or reordering an entry in only
     * one array shifts every pairing after it.
     */
    public static final String[] COMMON_CI_FIELDS ={"MAC Address","Vendor","Operating System","Model","IP Address","DisplayName","DNS Name","Type","System Description","Manufacturer","Uplink Dependency","Monitoring Protocol","Service Tag","Serial Number","Status","HardDisk Size","RAM Size","OS Version"};
    public static final String[] COMMON_CI_FIELD_KEYS = {"macaddress","vendorName","HW_OS","HW_MODEL","ipAddress","displayName","dnsName","type","sysDescr","HW_MANUFACTURER","dependent","protocol","HW_SERVICETAG","HW_SERIALNUMBER","stringstatus","hardDiskSize","ramSize","HW_OSVERSION"};
    public static Map<String,List<String>> customFieldList = new HashMap<>();
    /**
     * Deletion starts switched off. sdpODDeleteKey and sdpODDeleteValue stay null until set, and
     * deleteDeviceDetails starts empty.
     */
    public static boolean isSDPODDeleteEnabled  = false;
    public static String  sdpODDeleteKey;
    public static String sdpODDeleteValue;
    public static Map<String,Map<String,String>> deleteDeviceDetails = new HashMap<>();
}
