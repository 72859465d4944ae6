/*
 * Maps each Meraki cloud call to a URL path template, in which parts in braces stand for ids.
 * getUrl() hands back the template untouched, while getUrl(Map) swaps every "{key}" for its value
 * and throws if any brace is left, so a request is never built with an unresolved path segment.
 * MerakiAPIObject takes its URL from here and its request name from the constant's name.
 */
package com.adventnet.me.opmanager.wireless.meraki.restapi;

import java.util.Map;

public enum MerakiAPINames {
    
    FETCH_ALL_ORGS("/api/v1/organizations"),
    FETCH_ORGANIZATION("/api/v1/organizations/{orgId}"),
    FETCH_ORG_NETWORK("/api/v1/organizations/{orgId}/networks"),
    FETCH_NETWORK_TRAFFIC("/api/v1//networks/{networkId}/traffic"),
    FETCH_NETWORK_DEVICES("/api/v1/networks/{networkId}/devices"),
    FETCH_NETWORK_ROGUE_SSIDS("/api/v1/networks/{networkId}/wireless/airMarshal"),

    FETCH_MS_PORTS("/api/v1/devices/{serialNumber}/switch/ports"),

    FETCH_MR_SSID("/api/v1/devices/{serialNumber}/wireless/status"),
    FETCH_ORG_SSID("/api/v1/organizations/{orgId}/wireless/ssids/statuses/byDevice"),

    FETCH_DEVICE_CONNECTED_CLIENTS("/api/v1/devices/{serialNumber}/clients"),
    FETCH_CLIENT_DETAILS("/api/v1//networks/{networkId}/clients/{clientId}"),
    FETCH_NETWORK_CLIENTS("/api/v1/networks/{networkId}/clients"),

    FETCH_DEVICE_DETAILS("/api/v1/devices/{serialNumber}"),
    FETCH_AP_CLIENTCOUNT("/api/v1/networks/{networkId}/wireless/clientCountHistory"),
    FETCH_DEVICE_STATUSES("/api/v1/organizations/{orgId}/devices/statuses"),
    FETCH_MX_WARMSPARE("/api/v1/networks/{networkId}/appliance/warmSpare"),
    FETCH_NETWORK_TOPOLOGY("/api/v1/networks/{networkId}/topology/linkLayer"),
    FETCH_ORG_UPLINK("/api/v1/organizations/{orgId}/devices/uplinks/addresses/byDevice"),
    FETCH_MX_UPLINK_STATUS("/api/v1/organizations/{orgId}/appliance/uplink/statuses"),
    FETCH_MX_UPLINK_LOSS_LATENCY("/api/v1/organizations/{orgId}/devices/uplinksLossAndLatency"),
    FETCH_MX_UPLINK_USAGE("/api/v1/organizations/{orgId}/appliance/uplinks/usage/byNetwork"),

    FETCH_AP_SIGNALSTRENGTH("/api/v1/networks/{networkId}/wireless/signalQualityHistory"),

    FETCH_AP_NETWORK_USAGE("/api/v1/networks/{networkId}/wireless/dataRateHistory");

    private String apiURL;

    MerakiAPINames(String apiURL) {
        this.apiURL = apiURL;
    }

    /**
     * This getURL() method returns URL connected with constant.
     *
     * @return the URL template
     */
    public String getUrl() {
        // Returns the template with any placeholders still in it, which only resolves to a usable
        // path for constants without placeholders, such as FETCH_ALL_ORGS.
        return this.apiURL;
    }

    /**
     * This getURL() method returns URL connected with constant by replacing the dynamic keys
     *
     * @param urlBlockParams - block names and their replacement values
     * @return the resolved URL
     */
    public String getUrl(final Map<String, String> urlBlockParams) {
        // Each key's value replaces every literal "{key}" in a working copy, and keys with no
        // matching placeholder change nothing. Example: FETCH_CLIENT_DETAILS with only
        // networkId=N1 gives "/api/v1//networks/N1/clients/{clientId}", which fails the check
        // below.
        String toReturn = new String(this.apiURL);
        for (String block : urlBlockParams.keySet()) {
            toReturn = toReturn.replace("{" + block + "}", urlBlockParams.get(block));
        }
        // Any remaining "{" counts as a missing param, including one carried in by a substituted
        // value.
        if (toReturn.contains("{")) {
            throw new RuntimeException("Insufficient URL Block Params");
        }
        return toReturn;
    }

}
