/*
 * Holds fixed values for the REST API layer: numeric HTTP method codes that RESTAPIExecutor turns
 * into request builders, API type keys, auth type and credential names, and paths to mapping XML
 * files. It also keeps three static lookup tables from API type to a fully qualified class name,
 * one each for discovery connectors, discovery containers and pollers. initializeConnectors must
 * run before getConnector, getContainer or getPoller; until then each lookup returns null.
 */
package com.calvodex.opmanager.server.restapi;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RESTAPIConstants
{
    /** HTTP method types */
    public static final int GET = 1;
    /**
     * RESTAPIExecutor.getRequestBuilder maps POST, PUT and DELETE to their own builders; GET and
     * any other value fall to its default GET builder.
     */
    public static final int POST = 2;
    public static final int PUT = 3;
    public static final int DELETE = 4;

    /**
     * Compared case-sensitively by RESTAPIExecutor.sendAPI(APIConfig) to decide whether the API
     * URL is left relative.
     */
    public static final String GET_METHOD			= "GET";	// No I18N

    //	API TYPE CONSTANTS
    public static final String CISCO_ACI 		= "ACI";
    public static final String MERAKI			= "MERAKI";
    public static final String IPMI				= "IPMI";
    /**
     * DEFAULT has only a poller entry, so getConnector and getContainer return null for it.
     */
    public static final String DEFAULT			= "default";
    public static final String VXRAIL			= "VXRAIL";
    public static final String PALOALTO			= "PALOALTO";

    // Auth Types
    public static final String USER_AUTH			= "RESTAPIUserAuth";	// No I18N
    public static final String KEY_AUTH				= "RESTAPIKeyAuth"; 	// No I18N

    public static final String CREDENTIAL_TYPE 				= "RESTAPI";
    public static final String CREDENTIAL_RESTAPIKEYAUTH 	= "CREDENTIAL_RESTAPIKEYAUTH";
    public static final String CREDENTIAL_RESTAPIUSERAUTH 	= "CREDENTIAL_RESTAPIUSERAUTH";

    public static final String HTTPS			= "https";
    public static final String HTTPS_PORTS		= "443";

    public static final String WLC_MAPPING_XML				= FileConstants.WLC_TEMPLATE_RESTAPI_DIR_NAME+ File.separator+"WLCModelMapping.xml";	// No i18n
    public static final String CATEGORY_MAPPING_XML			= FileConstants.WLC_TEMPLATE_RESTAPI_DIR_NAME+ File.separator+"CategoryMapping.xml";	// No i18n

    /**
     * Keyed by API type; values are class names, not instances. Only ACI, IPMI and VXRAIL have
     * container entries, which RESTAPIInstanceBuilder.initDiscoveryAPIContainers loads by
     * reflection.
     */
    private static Map<String, String> discoveryConnectorMap = new HashMap<String, String>();
    private static Map<String, String> discoveryContainerMap = new HashMap<String, String>();
    private static Map<String, String> pollerConnectorMap = new HashMap<String, String>();
    /*
     *  key is the API Type, corresponding value should be the connector class to be invoked
     */
    public static void initializeConnectors( )
    {
        /*
         * Cisco ACI
         */
        discoveryConnectorMap.put(CISCO_ACI, "com.calvodex.opmanager.server.sdn.ACIRESTAPIDiscoveryConnector");
        discoveryContainerMap.put(CISCO_ACI, "com.calvodex.opmanager.server.sdn.ACIRESTAPIContainer");

        /*
         *	Cisco meraki
         */
        discoveryConnectorMap.put(MERAKI, "com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiRESTAPIConnector");

        pollerConnectorMap.put(CISCO_ACI, "com.calvodex.opmanager.server.sdn.ACIRESTAPIPoll");
        pollerConnectorMap.put(MERAKI, "com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiRESTAPIPoller");

        /*
         * IPMI devices accessed through REST API
         */
        discoveryConnectorMap.put(IPMI, "com.calvodex.opmanager.ipmi.IPMIRESTAPIDiscoveryConnector");
        discoveryContainerMap.put(IPMI, "com.calvodex.opmanager.ipmi.IPMIRESTAPIContainer");
        pollerConnectorMap.put(IPMI, "com.calvodex.opmanager.ipmi.IPMIRESTAPIPoll");

        /*
         * Default connector
         */
        pollerConnectorMap.put(DEFAULT, "com.calvodex.opmanager.server.restapi.RESTAPIPoll");

        /*
         * Generic VXRail REST API
         */
        discoveryConnectorMap.put(VXRAIL, "com.calvodex.opmanager.vxrail.VxRailRESTAPIDiscoveryConnector");
        discoveryContainerMap.put(VXRAIL, "com.calvodex.opmanager.vxrail.VxRailRESTAPIContainer");

        /*
         * PaloAlto REST API
         */
        discoveryConnectorMap.put(PALOALTO, "com.calvodex.opmanager.server.vpn.PaloAltoRestAPIDiscoveryConnector");
        pollerConnectorMap.put(PALOALTO, "com.calvodex.opmanager.server.vpn.PaloAltoRestAPIPoller");
    }


    public static String getContainer(String apiType)
    {
        // Returns null for a type with no entry, e.g. MERAKI or PALOALTO, or before
        // initializeConnectors has run; initDiscoveryAPIContainers logs that case and stops.
        return discoveryContainerMap.get(apiType);
    }



    public static String getConnector(String apiType)
    {
        return discoveryConnectorMap.get(apiType);
    }



    public static String getPoller(String apiType)
    {
        // Unlike the discovery maps, this one has a DEFAULT entry, so a caller can look up DEFAULT
        // itself when a type has no poller.
        return pollerConnectorMap.get(apiType);
    }
}
