/*
 * Stores controller definitions and their credentials in the NCMControllers and
 * NCMControllerCredentials tables, and builds the matching Controller handler for a template.
 * addEditController saves the controller row, then validates and writes the credentials; for a new
 * controller it also schedules refreshInventory, which logs in through the handler, fetches
 * inventory and adds devices. Credentials leave this class with sensitive fields masked unless a
 * caller asks otherwise, and addCredentials turns the mask placeholder back into the stored value
 * on save. Failures are logged and reported through an isSuccess/statusMsg map or a null return
 * instead of being thrown.
 */
package com.adventnet.ncm.controllers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.controllers.handlers.AristaCVPController;
import com.adventnet.ncm.devicemgmt.api.DeviceRestAPIConnectionException;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ControllerUtil {
    private static final Logger LOGGER = Logger.getLogger(ControllerUtil.class.getName());
    private static ControllerUtil instance = null;

    private ControllerUtil() {
    }

    /**
     * Lazily creates the single shared instance on first call; the method is synchronized, so
     * concurrent first calls get the same object.
     */
    public static synchronized ControllerUtil getInstance() {
        if (instance == null) {
            synchronized (ControllerUtil.class) {
                instance = instance == null ? new ControllerUtil() : instance;
            }
        }
        return instance;
    }

    /**
     * Only ARISTA_CVP is mapped. Any other template falls through to null, which makes
     * getController return null.
     */
    public String getControllerClass(Controllers controllerTemplate) {
        switch(controllerTemplate) {
            case ARISTA_CVP:
                return AristaCVPController.class.getName();
        }
        return null;
    }

    public Controller getController(Controllers controllerTemplate, long controllerId) {
        String className = getControllerClass(controllerTemplate);
        if (className == null) {
            return null;
        }
        try {
            // Each handler needs a public constructor taking a long. Any reflection or constructor
            // failure, including a failed init, is logged and returns null.
            return (Controller) Class.forName(className).getConstructor(long.class).newInstance(controllerId);
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.SEVERE, "Error while creating controller handler " + className, e);
        }
        return null;
    }

    /**
     * The field list defines which credential names are stored, which are mandatory and which are
     * sensitive; an unmapped template gives null.
     */
    public ArrayList<NCMRestField> getCredentialParams(Controllers controllerTemplate) {
        switch(controllerTemplate) {
            case ARISTA_CVP:
                return AristaCVPController.getCredentialParams();
        }
        return null;
    }

    /**
     * Keys the fields by name, and a later field with a duplicate name replaces the earlier one.
     * An unmapped template gives a null list, and forEach then throws; getCredentials catches that
     * and returns null.
     */
    public HashMap<String, NCMRestField> getCredentialParamsMap(Controllers controllersTemplate) {
        HashMap<String, NCMRestField> credentialParamsMap = new HashMap<String, NCMRestField>();
        ArrayList<NCMRestField> fields = getCredentialParams(controllersTemplate);
        fields.forEach(field -> {
            NCMRestField field1 = credentialParamsMap.put(field.getName(), field);
        });
        return credentialParamsMap;
    }

    /**
     * Saves the controller row first, then handles credentials, so a credential failure returns
     * isSuccess false while the row stays saved. credentials is a JSON array of name/value
     * objects. A port of -1 is stored as null, so the handler's URL carries no port. Inventory
     * refresh is scheduled only for a new controller whose credentials were stored.
     */
    public HashMap<String, Object> addEditController(long controllerId, boolean isEdit, Controllers controllerTemplate, String ipAddress,
                                                     int port, String protocol, String credentials, String description,
                                                     String userName, Object collOpt, String remoteIpAddress) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        DataObject dataObject = new WritableDataObject();
        Row row = new Row("NCMControllers");
        if (isEdit) {
            try {
                // On edit the existing row is loaded and updated in place; any lookup exception
                // returns the "does not exist" status.
                dataObject = DataAccess.get("NCMControllers", new Criteria(new Column("NCMControllers", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL));
                row = dataObject.getFirstRow("NCMControllers");
            } catch (Exception e) {
                resultMap.put("isSuccess", false);
                resultMap.put("statusMsg", NmsUtil.GetString("opstor.device.doesnot.exists"));
                LOGGER.severe("Error while getting existing controller: " + e.getMessage());
                return resultMap;
            }
        }
        if (!isEdit) {
            // The template is written only on add, so an edit cannot change a controller's
            // template.
            row.set("CONTROLLER_TEMPLATE", controllerTemplate.name());
        }
        row.set("IP_ADDRESS", ipAddress);
        row.set("PORT", port == -1 ? null : port);
        row.set("PROTOCOL", protocol);
        // A null description leaves the stored value unchanged on edit.
        if (description != null) {
            row.set("DESCRIPTION", description);
        }
        try {
            if (isEdit) {
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            } else {
                dataObject.addRow(row);
                DataAccess.add(dataObject);
                // The id is read back from the row after the add, and later credential rows are
                // keyed by it.
                controllerId = row.getLong("CONTROLLER_ID");
            }
        } catch (Exception e) {
            resultMap.put("isSuccess", false);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.sdpod.errorprocessing"));
            LOGGER.severe("Error while adding/editing controller: " + e.getMessage());
            return resultMap;
        }

        // An empty credentials string succeeds without touching the credential table, so an edit
        // keeps the existing credentials.
        if (credentials == null || credentials.isEmpty()) {
            resultMap.put("isSuccess", true);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.ncm.discovery.report.status.success"));
            if (isEdit) {
                resultMap.put("statusMsg", NmsUtil.GetString("ncm.customDevice.updateSuccess"));
            }
            return resultMap;
        }
        // A parse error yields null here, which isValidCredentialMap rejects.
        JSONObject credentialMap = getCredentialMap(credentials);
        if (!isValidCredentialMap(credentialMap, controllerTemplate)) {
            resultMap.put("isSuccess", false);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.tpi.jira.invalidauth"));
            LOGGER.severe("Invalid credential map");
            return resultMap;
        }
        boolean added = addCredentials(controllerId, credentialMap, controllerTemplate);
        if (added) {
            resultMap.put("isSuccess", true);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.ncm.discovery.report.status.success"));
            if (isEdit) {
                resultMap.put("statusMsg", NmsUtil.GetString("ncm.customDevice.updateSuccess"));
            }
            if (!isEdit) {
                refreshInventoryWithDelay(controllerId, controllerTemplate, userName, collOpt, remoteIpAddress);
            }
        } else {
            resultMap.put("isSuccess", false);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.sdpod.errorprocessing"));
        }
        return resultMap;
    }

    /**
     * Flattens the array into one object. For example, [{"name":"username","value":"admin"}]
     * becomes {"username":"admin"}. A repeated name keeps its last value, and a missing name or
     * value makes the whole result null.
     */
    private JSONObject getCredentialMap(String credentials) {
        try {
            JSONArray array = new JSONArray(credentials);
            JSONObject credentialMap = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                credentialMap.put(obj.getString("name"), obj.getString("value"));
            }
            return credentialMap;
        } catch (Exception e) {
            LOGGER.severe("Error while getting credential map: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when no row matches, the read fails, or the stored template name is not an enum
     * constant.
     */
    private Controllers getControllerTemplate(long controllerId) {
        try {
            DataObject dataObject = DataAccess.get("NCMControllers", new Criteria(new Column("NCMControllers", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL));
            Row row = dataObject.getFirstRow("NCMControllers");
            return Controllers.valueOf(row.getString("CONTROLLER_TEMPLATE"));
        } catch (Exception e) {
            LOGGER.severe("Error while getting controller: " + e.getMessage());
        }
        return null;
    }

    public void refreshInventoryWithDelay(long controllerId, String userName, Object collOpt, String remoteIpAddress) {
        Controllers controllerTemplate = getControllerTemplate(controllerId);
        refreshInventoryWithDelay(controllerId, controllerTemplate, userName, collOpt, remoteIpAddress);
    }

    /**
     * Runs refreshInventory later through NCMMethodScheduler, found by method name and argument
     * types. Those types must match refreshInventory's signature exactly, so renaming that method
     * or changing its parameters breaks this call.
     */
    public void refreshInventoryWithDelay(long controllerId, Controllers controllerTemplate, String userName, Object collOpt, String remoteIpAddress) {
        NCMMethodScheduler scheduler = NCMMethodScheduler.builder(getClass(), "refreshInventory");
        scheduler.setArgumentTypes(new Class[]{long.class, Controllers.class, String.class, Object.class, String.class});
        scheduler.setArguments(new Object[]{controllerId, controllerTemplate, userName, collOpt, remoteIpAddress});
        scheduler.schedule();
    }

    /**
     * Any failure, including a missing handler or a failed login, is only logged. The finally
     * block calls logout whenever a handler was created, even if login failed. The map returned by
     * addDevices is not used.
     */
    public void refreshInventory(long controllerId, Controllers controllerTemplate, String userName, Object collOpt, String remoteIpAddress) {
        Controller controller = getController(controllerTemplate, controllerId);
        try {
            if (controller == null) {
                throw new DeviceRestAPIConnectionException(18);
            }
            if (!controller.login()) {
                throw new DeviceRestAPIConnectionException(3);
            }
            HashMap<String, Object> inventory = controller.fetchInventory();
            if (inventory == null) {
                throw new DeviceRestAPIConnectionException(9, "Could not fetch inventory");
            }
            // For example, if fetchInventory returns keys "a" and "b", fetchInventoryDetails
            // receives ["a","b"] and its map is what addDevices gets.
            if (controller.needSeparateInventoryDetailsAPI) {
                inventory = controller.fetchInventoryDetails(new ArrayList<>(inventory.keySet()));
            }
            controller.addDevices(inventory, userName, collOpt, remoteIpAddress);
        } catch (Exception ex) {
            LOGGER.severe("Error while refreshing inventory: " + ex.getMessage());
        } finally {
            if (controller != null) {
                controller.logout();
            }
        }
    }

    /**
     * Writes one row for each field the template declares, so names the template does not declare
     * are dropped, and a declared name missing from the map is stored with a null value. Existing
     * rows are deleted only after every new row is built, so an error while building leaves the
     * old credentials in place.
     */
    private boolean addCredentials(long controllerId, JSONObject credentialMap, Controllers controllerTemplate) {
        ArrayList<NCMRestField> fields = getCredentialParams(controllerTemplate);
        if (fields == null) {
            return false;
        }
        try {
            DataObject dataObject = new WritableDataObject();
            for (NCMRestField field : fields) {
                // The placeholder means the user kept the masked value unchanged, so the stored
                // value is copied back. If nothing is stored for that name, the placeholder itself
                // is written. A sensitive value that is not a string makes the cast throw, and
                // this method returns false.
                if (field.isSensitive() && "PASSWORD_CANT_BE_SHOWN_FOR_SECURITY_PURPOSE".equalsIgnoreCase((String)credentialMap.opt(field.getName()))) {
                    Criteria cri = new Criteria(new Column("NCMControllerCredentials", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL);
                    cri = cri.and(new Column("NCMControllerCredentials", "CREDENTIAL_NAME"), field.getName(), QueryConstants.EQUAL);
                    DataObject oldData = DataAccess.get("NCMControllerCredentials", cri);
                    if (!oldData.isEmpty()) {
                        String value = (String) oldData.getFirstValue("NCMControllerCredentials","CREDENTIAL_VALUE");
                        credentialMap.put(field.getName(), value);
                    }
                }
                Row row = new Row("NCMControllerCredentials");
                row.set("CONTROLLER_ID", controllerId);
                row.set("CREDENTIAL_NAME", field.getName());
                row.set("CREDENTIAL_VALUE", credentialMap.opt(field.getName()));
                dataObject.addRow(row);
            }
            // Replaces all credential rows of the controller rather than updating them one by one.
            DataAccess.delete("NCMControllerCredentials", new Criteria(new Column("NCMControllerCredentials", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL));
            DataAccess.add(dataObject);
            return true;
        } catch (Exception e) {
            LOGGER.severe("Error while adding credentials: " + e.getMessage());
            return false;
        }
    }

    /**
     * Checks only that each mandatory name is present. Extra names and empty values pass, and a
     * null map or an unmapped template fails.
     */
    private boolean isValidCredentialMap(JSONObject credentialMap, Controllers controllerTemplate) {
        if (credentialMap == null) {
            return false;
        }
        ArrayList<NCMRestField> fields = getCredentialParams(controllerTemplate);
        if (fields == null) {
            return false;
        }
        for (NCMRestField field : fields) {
            if (field.isMandatory() && !credentialMap.has(field.getName())) {
                return false;
            }
        }
        return true;
    }

    public HashMap<String, Object> deleteController(long controllerId) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            DataAccess.delete("NCMControllers", new Criteria(new Column("NCMControllers", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL));
            resultMap.put("isSuccess", true);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.qcw.del.success"));
        } catch (Exception e) {
            resultMap.put("isSuccess", false);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.sdpod.errorprocessing"));
            LOGGER.severe("Error while deleting controller: " + e.getMessage());
        }
        return resultMap;
    }

    /**
     * Credentials come back masked. If the credential read fails, "credentials" is null while
     * isSuccess stays true.
     */
    public HashMap<String, Object> getControllerDetails(long controllerId) {
        HashMap<String, Object> resultMap = new HashMap<String, Object>();
        try {
            DataObject dataObject = DataAccess.get("NCMControllers", new Criteria(new Column("NCMControllers", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL));
            Row row = dataObject.getFirstRow("NCMControllers");
            String controllerTemplate = row.getString("CONTROLLER_TEMPLATE");
            resultMap.put("controllerTemplate", controllerTemplate);
            resultMap.put("ipAddress", row.get("IP_ADDRESS"));
            resultMap.put("description", row.get("DESCRIPTION"));
            resultMap.put("port", row.get("PORT"));
            resultMap.put("protocol", row.get("PROTOCOL"));
            resultMap.put("credentials", getCredentials(controllerId, controllerTemplate));
            resultMap.put("isSuccess", true);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.ncm.discovery.report.status.success"));
        } catch (Exception e) {
            resultMap.put("isSuccess", false);
            resultMap.put("statusMsg", NmsUtil.GetString("webclient.sdpod.errorprocessing"));
            LOGGER.severe("Error while getting controller details: " + e.getMessage());
        }
        return resultMap;
    }

    /**
     * Returns masked credentials; null when the controller's template cannot be resolved.
     */
    public JSONObject getCredentials(long controllerId) {
        Controllers controller = getControllerTemplate(controllerId);
        if (controller == null) {
            return null;
        }
        return getCredentials(controllerId, controller.name());
    }

    /**
     * Controller.init passes false here to get the real values it needs for login.
     */
    public JSONObject getCredentials(long controllerId, boolean maskPassword) {
        Controllers controller = getControllerTemplate(controllerId);
        if (controller == null) {
            return null;
        }
        return getCredentials(controllerId, controller.name(), maskPassword);
    }

    private JSONObject getCredentials(long controllerId, String controllerTemplate) {
        return getCredentials(controllerId, controllerTemplate, true);
    }

    /**
     * Masks only names that the template declares as sensitive; stored names the template does not
     * declare are returned as they are. Any error, including an unmapped template or an unknown
     * template name, returns null.
     */
    private JSONObject getCredentials(long controllerId, String controllerTemplate, boolean maskPassword) {
        try {
            HashMap<String, NCMRestField> fields = getCredentialParamsMap(Controllers.valueOf(controllerTemplate));
            DataObject dataObject = DataAccess.get("NCMControllerCredentials", new Criteria(new Column("NCMControllerCredentials", "CONTROLLER_ID"), controllerId, QueryConstants.EQUAL));
            Iterator<Row> rows = dataObject.getRows("NCMControllerCredentials");
            JSONObject credentials = new JSONObject();
            while (rows.hasNext()) {
                Row row = rows.next();
                String name = row.getString("CREDENTIAL_NAME");
                String value = row.getString("CREDENTIAL_VALUE");
                if (maskPassword && fields.containsKey(name) && fields.get(name).isSensitive()) {
                    value = "PASSWORD_CANT_BE_SHOWN_FOR_SECURITY_PURPOSE";
                }
                credentials.put(name, value);
            }
            return credentials;
        } catch (Exception e) {
            LOGGER.severe("Error while getting credentials: " + e.getMessage());
            return null;
        }
    }

    /**
     * Has no criteria, so every controller row is selected; credential values are not part of the
     * query, and the caller runs it.
     */
    public SelectQuery getAllControllersSelectQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("NCMControllers"));
        selectQuery.addSelectColumn(new Column("NCMControllers", "CONTROLLER_ID"));
        selectQuery.addSelectColumn(new Column("NCMControllers", "IP_ADDRESS"));
        selectQuery.addSelectColumn(new Column("NCMControllers", "PORT"));
        selectQuery.addSelectColumn(new Column("NCMControllers", "PROTOCOL"));
        selectQuery.addSelectColumn(new Column("NCMControllers", "DESCRIPTION"));
        selectQuery.addSelectColumn(new Column("NCMControllers", "CONTROLLER_TEMPLATE"));
        return selectQuery;
    }
}
