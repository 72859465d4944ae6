/*
 * Base class for network controller handlers that are managed over REST. Building an instance
 * loads the controller's stored address and its unmasked credentials through ControllerUtil into
 * connParams. Subclasses implement the login, inventory fetch, device add and logout steps.
 * ControllerUtil.refreshInventory drives those steps in order: login, then fetchInventory, then
 * fetchInventoryDetails when needSeparateInventoryDetailsAPI is set, then addDevices, and finally
 * logout.
 */
package com.adventnet.ncm.controllers;

import com.adventnet.ncm.devicemgmt.api.DeviceRestAPIConnectionException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class Controller {

    public static final String IP_ADDRESS = "ipAddress";
    public static final String PORT = "port";
    public static final String PROTOCOL = "protocol";
    public static final String DOMAIN_URL = "domainURL";
    public static final String AUTH_PARAMS = "authParams";
    public static final String SERIES = "series";
    public static final String MODEL = "model";
    public static final String OS_VERSION = "osVersion";
    public static final String HOSTNAME = "hostname";
    public static final String MAC_ADDRESS = "macAddress";
    public static final String SERIAL_NUMBER = "serialNo";
    public static final String COOKIE = "serialNo";
    public static final String ACCESS_TOKEN = "access_token";

    String ipAddress;
    int port;
    String protocol;
    /**
     * Holds DOMAIN_URL plus one entry per stored credential name. init puts keys without clearing
     * the map, so calling it again overwrites entries with the same name but keeps names that are
     * no longer stored.
     */
    protected HashMap<String, Object> connParams = new HashMap<String, Object>();
    long controllerId;
    /**
     * When true, refreshInventory replaces the fetchInventory result with the result of
     * fetchInventoryDetails, called on that map's keys.
     */
    public boolean needSeparateInventoryDetailsAPI = true;
    public String baseURL = "";

    /**
     * init runs inside this constructor, so a load failure shows up while the handler is being
     * created; ControllerUtil.getController logs it and returns null.
     */
    public Controller(long controllerId) throws DeviceRestAPIConnectionException {
        this.controllerId = controllerId;
        init();
    }

    public final void init() throws DeviceRestAPIConnectionException {
        initializeControllerDetails();
        initializeControllerCredentials();
    }

    private void initializeControllerDetails() {
        HashMap<String, Object> details = ControllerUtil.getInstance().getControllerDetails(controllerId);
        String domainURL = details.get(PROTOCOL) + "://" + details.get(IP_ADDRESS);
        Object port = details.get(PORT);
        if (port != null && !port.toString().isEmpty() && !"null".equalsIgnoreCase(port.toString())) {
            domainURL += ":" + port;
        }
        connParams.put(DOMAIN_URL, domainURL);
    }

    private void initializeControllerCredentials() {
        // false asks for the real values of sensitive fields rather than the placeholder shown to
        // users. A null result, from an unknown controller or a read error, makes the loop throw,
        // which fails construction.
        JSONObject details = ControllerUtil.getInstance().getCredentials(controllerId, false);
        for (String key : details.keySet()) {
            connParams.put(key, details.get(key));
        }
    }
    public abstract HashMap<String, Object> fetchInventory() throws DeviceRestAPIConnectionException;

    public abstract HashMap<String, Object> fetchInventoryDetails(ArrayList<String> inventory) throws DeviceRestAPIConnectionException;

    public abstract HashMap<String, Object> addDevices(HashMap<String, Object> inventory, String userName, Object clientLocale, String remoteAddr);

    public abstract boolean login() throws DeviceRestAPIConnectionException;

    public abstract void logout();

    @Override
    public String toString() {
        return "Controller{" +
                "ipAddress='" + ipAddress + '\'' +
                ", port=" + port +
                ", protocol=" + protocol +
                '}';
    }
}
