/*
 * Collects REST API configuration problems while the API definitions are processed, then decides
 * whether startup must be blocked. Callers report DEMO_AND_AUDIT or DUPLICATE problems through
 * setMisConfiguredAPI. They pass each API's permission rows to verifyAPIPermission, which runs the
 * role-permission checks and records offending APIs in misConfiguredAPIs. validateAPIConfiguration
 * then logs each non-empty group and raises a ServerFailureException if any group remains. The
 * role-to-implied-permission data and the restricted permission IDs are loaded once, in the
 * constructor, and only on a cold start. If either load fails, validationNeeded becomes false and
 * validate enforces only DEMO_AND_AUDIT.
 */
package com.adventnet.me.itom.framework.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.mfw.ServerFailureHandlerImpl;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.mfw.ServerFailureException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class APIConfigValidator {

    private static APIConfigValidator apiValidator = null;
    /**
     * Static but written by the constructor. It is true only on a cold start where both loads
     * succeeded, and it gates the DUPLICATE and PERMISSION reports in validate.
     */
    private static boolean validationNeeded;

    /**
     * Its constants, together with the nested PERMISSION constants, are the keys of
     * misConfiguredAPIs, and validate prints each constant's message above the list of APIs
     * flagged under it.
     */
    public enum CONFIG_TYPE {
        DEMO_AND_AUDIT("Post APIs cannot be configured with DEMO value true or AUDITLOG value false"),
        DUPLICATE("API configuration is duplicated");

        private final String message;

        CONFIG_TYPE(String message)
        {
            this.message = message;
        }
        
        public String getMessage()
        {
            return message;
        }

        /**
         * Problems found by verifyAPIPermission. Before reporting, validate removes each
         * constant's ignoreList from the flagged set, so the two listed APIs can never fail the
         * REDUNDANT check.
         */
        private static enum PERMISSION
        {
            SAME_ROLE("The same role permission is configured twice, which is redundant. (Hint: Configure the permission that is common to both roles ) \nFor example, if an API needs to be allowed for both `Operator` and `Customer Operator`, just configure the `operator` permission alone."),
            REDUNDANT("Redundant role permission is configured ( Hint: Permissions can be combined ) \nFor example, when an API has to be allowed for both `dashboardRead` and `operator`, configuring `operator` permission is redundant as `dashboardRead` is already mapped with `operator` role.",Arrays.asList("/admin/listCredentials", "/admin/listProbes")),
            MUTUALLY_EXCLUSIVE("Restricted permission and allowed permissions are mutually exclusive ( Hint: If a permission is not explicitly allowed, it is implicitly denied ) \nFor example, allowing an API for `configurationWrite` but restricting it for `operator` is not necessary since `operator` role doesn't have `configurationWrite` permission. In this scenario, restriction for `operator` can be removed.");

            private final String message;
            private final List<String> ignoreList;

            PERMISSION(String message)
            {
                this.message = message;
                this.ignoreList = new ArrayList<>();
            }

            PERMISSION(String message, List<String> ignoreList)
            {
                this.message = message;
                this.ignoreList = ignoreList;
            }

            public String getMessage()
            {
                return message;
            }

            public List<String> getIgnoreList()
            {
                return ignoreList;
            }
        }
    }

    /**
     * Holds a role permission ID and its customer counterpart, for example the adminAccess and
     * customerAdminAccess IDs. setValue throws once two elements are held, even when the new value
     * is a duplicate.
     */
    private static class Pair
    {
        Set<Long> values = new HashSet<>(2);

        public void setValue(Long value)
        {
            if (values.size() > 1) throw new IllegalStateException("Pair can only have two elements");
            values.add(value);
        }

        public Set<Long> getValues()
        {
            return values;
        }

        /**
         * Returns the first held ID that differs from value1, or null when value1 is the only
         * element or the set is empty.
         */
        public Long getOtherValue(Long value1)
        {
            for (Long element: values)
            {
                if (!element.equals(value1))
                    return element;
            }
            return null;
        }
    }

    /**
     * APIs exempted from the DEMO/AUDITLOG configuration check for POST methods.
     */
    private static final List<String> SKIP_LIST_DEMO_AND_AUDIT = Arrays.asList(
            "/admin/updateLanguageSettings",
            "/admin/getHistoricFiles",
            "/admin/getHistoricFilesForPeriod",
            "/fwacompliance/changeWidgetView",
            "/nfaconsent/addCsvAudit",
            "/device/fetchMonitorsList",
            "/device/getReportData",
            "/alarm/fetchMonitors",
            "/alarm/generateRCAGraph",
            "/alarm/getEventsForRCA",
            "/alarm/setProbeIdForAlertPopup",
            "/reports/generateAdvancedReport"
    );

    /**
     * Filled by loadRoleToPermissionIDs with every mapped permission name containing "admin",
     * which covers adminAccess and customerAdminAccess.
     */
    private final Pair adminPermissionPair = new Pair();

    /**
     * Filled the same way from names containing "operator", which covers operatorAccess and
     * customerOperatorAccess.
     */
    private final Pair operatorPermissionPair = new Pair();

    private Long adminPermissionId;

    private Long operatorPermissionId;

    /**
     * Key is the ID of a role permission such as adminAccess. Value is the set of IMPLIEDROLE_ID
     * values the matching system role grants.
     */
    private final Map<Long, Set<Long>> roleToPermissionIDs = new HashMap<>();

    private final Set<Long> restrictedPermissionIDs = new HashSet<>();

    /**
     * Object keys let both CONFIG_TYPE and CONFIG_TYPE.PERMISSION constants share one map. Each
     * value is the set of API identifiers flagged under that key.
     */
    private final Map<Object, Set<String>> misConfiguredAPIs = new HashMap<>();
    
    /**
     * Identifiers already checked by verifyAPIPermission. A repeated identifier is ignored, so
     * only its first permission rows are checked.
     */
    private final Set<String> visitedAPIs = new HashSet<>();

    private APIConfigValidator()
    {
        // Permission data is read from the database only on a cold start, so on any other start
        // the maps and pairs stay empty.
        validationNeeded = PersistenceInitializer.isColdStart();
        if (validationNeeded)
        {
            loadRoleToPermissionIDs();
            loadRestrictedPermissionIDs();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two validators and run the database
     * loads twice.
     */
    public static synchronized APIConfigValidator getInstance()
    {
        if (apiValidator == null)
        {
            apiValidator = new APIConfigValidator();
        }
        return apiValidator;
    }

    public void setMisConfiguredAPI(String apiIdentifier, CONFIG_TYPE configType)
    {
        misConfiguredAPIs.computeIfAbsent(configType, key -> new HashSet<>()).add(apiIdentifier);
    }

    public boolean isValidationNeeded() {
        return validationNeeded;
    }

    private boolean isRolePermission(Long permissionId)
    {
        return roleToPermissionIDs.containsKey(permissionId);
    }

    private boolean isAdminRole(Long permissionId)
    {
        return Objects.equals(permissionId, adminPermissionId);
    }

    private boolean isOperatorRole(Long permissionId)
    {
        return Objects.equals(permissionId, operatorPermissionId);
    }

    /**
     * Splits the API's permission rows into allowed and restricted sets, then runs three checks
     * that can each add the identifier under a PERMISSION key. For example, allowing both the
     * adminAccess and customerAdminAccess IDs is flagged as SAME_ROLE.
     */
    public void verifyAPIPermission(String apiIdentifier, boolean applyMSPContext, Iterator<Row> permissions)
    {
        if(visitedAPIs.contains(apiIdentifier))
        {
            return;
        }
        visitedAPIs.add(apiIdentifier);
        Set<Long> allowedPermissions = new HashSet<>();
        Set<Long> accessRestrictedPermissions = new HashSet<>();
        fetchAPIPermissions(permissions, allowedPermissions, accessRestrictedPermissions);
        // An API with no permission rows has nothing to compare, so no check runs.
        if (allowedPermissions.isEmpty() && accessRestrictedPermissions.isEmpty())
        {
            return;
        }
        checkSameRolesConfiguredTwice(apiIdentifier, allowedPermissions, accessRestrictedPermissions);
        checkRedundantPermission(apiIdentifier, applyMSPContext, allowedPermissions);
        // Redundancy is checked within each set on its own. If the allowed set has already flagged
        // the API, the second call returns at once.
        checkRedundantPermission(apiIdentifier, applyMSPContext, accessRestrictedPermissions);
        checkMutuallyExclusivePermission(apiIdentifier, applyMSPContext, allowedPermissions, accessRestrictedPermissions);
    }

    private void fetchAPIPermissions(Iterator<Row> permissions, Set<Long> allowedPermissions, Set<Long> accessRestrictedPermissions)
    {
        while (permissions.hasNext()) {
            Row permissionRow = permissions.next();
            Long permissionId = (Long) permissionRow.get("PERMISSION_ID");
            // RESTRICT_ACCESS decides which set a row's PERMISSION_ID joins; true means the
            // permission is denied for the API.
            boolean isRestrictPermission = (boolean) permissionRow.get("RESTRICT_ACCESS");
            if(isRestrictPermission)
            {
                accessRestrictedPermissions.add(permissionId);
            }
            else
            {
                allowedPermissions.add(permissionId);
            }
        }
    }

    private void checkSameRolesConfiguredTwice(String apiIdentifier, Set<Long> allowedPermissions, Set<Long> accessRestrictedPermissions)
    {
        // Flags the API when one set holds both IDs of either pair, such as operatorAccess and
        // customerOperatorAccess both restricted.
        boolean isSameRoleConfigured = allowedPermissions.containsAll(adminPermissionPair.getValues()) ||
                allowedPermissions.containsAll(operatorPermissionPair.getValues()) ||
                accessRestrictedPermissions.containsAll(adminPermissionPair.getValues()) ||
                accessRestrictedPermissions.containsAll(operatorPermissionPair.getValues());

        if(isSameRoleConfigured)
        {
            misConfiguredAPIs.computeIfAbsent(CONFIG_TYPE.PERMISSION.SAME_ROLE, key -> new HashSet<>()).add(apiIdentifier);
        }
    }

    private void checkMutuallyExclusivePermission(String apiIdentifier, boolean applyMSPContext, Set<Long> allowedPermissions, Set<Long> accessRestrictedPermissions)
    {
        //Remove restricted permissions(ex: PS) for avoiding false positive
        Set<Long> deniedRolePermissions = new HashSet<>(accessRestrictedPermissions);
        // Only denied role permissions are compared: restricted-type IDs are dropped first, then
        // anything that is not a key of roleToPermissionIDs.
        deniedRolePermissions.removeAll(restrictedPermissionIDs);
        deniedRolePermissions.retainAll(roleToPermissionIDs.keySet());

        //Remove role permissions(ex: admin) for avoiding title dependency
        Set<Long> allowedNonRolePermissions = allowedPermissions.stream().filter(permission -> !isRolePermission(permission)).collect(Collectors.toSet());

        //Remove restricted permissions(ex: PS) for avoiding false positive
        allowedNonRolePermissions.removeAll(restrictedPermissionIDs);
        // With no plain allowed permissions left, no denied role can be mutually exclusive with
        // them.
        if (allowedNonRolePermissions.isEmpty()) return;

        // One denied role whose implied set shares nothing with the allowed permissions is enough.
        // Example: configurationWrite allowed and operatorAccess denied is flagged when operator's
        // implied set lacks configurationWrite.
        for (Long deniedRolePermission : deniedRolePermissions)
        {
            if (areMutuallyExclusive(deniedRolePermission, allowedNonRolePermissions, applyMSPContext))
            {
                misConfiguredAPIs.computeIfAbsent(CONFIG_TYPE.PERMISSION.MUTUALLY_EXCLUSIVE, key -> new HashSet<>()).add(apiIdentifier);
                break;
            }
        }
    }

    private void checkRedundantPermission(String apiIdentifier, boolean applyMSPContext, Set<Long> permissions)
    {
        // An API already flagged REDUNDANT, for example from its allowed set, is not checked
        // again.
        if(misConfiguredAPIs.containsKey(CONFIG_TYPE.PERMISSION.REDUNDANT) && misConfiguredAPIs.get(CONFIG_TYPE.PERMISSION.REDUNDANT).contains(apiIdentifier))
        {
            return;
        }

        //Skip role and restricted permissions
        Set<Long> nonRolePermissions = permissions.stream().filter(permission -> !isRolePermission(permission)).collect(Collectors.toSet());
        nonRolePermissions.removeAll(restrictedPermissionIDs);

        //Extract role permissions (ex: admin)
        Set<Long> rolePermissions = new HashSet<>(permissions);
        rolePermissions.retainAll(roleToPermissionIDs.keySet());

        // Redundancy needs both a role permission and a plain permission in the same set.
        if(nonRolePermissions.isEmpty() || rolePermissions.isEmpty()) return;

        for(Long rolePermission: rolePermissions)
        {
            if(hasCommonElements(rolePermission, nonRolePermissions, applyMSPContext))
            {
                misConfiguredAPIs.computeIfAbsent(CONFIG_TYPE.PERMISSION.REDUNDANT, key -> new HashSet<>()).add(apiIdentifier);
                break;
            }
        }
    }

    private boolean hasCommonElements(Long rolePermissionId, Set<Long> permissions, boolean applyMSPContext)
    {
        // True when the role implies at least one of the plain permissions. Under MSP context, an
        // admin or operator role also needs its customer counterpart in the pair to imply one, so
        // customerAdminAccess plus a permission only adminAccess grants is not flagged.
        boolean toRet = !Collections.disjoint(roleToPermissionIDs.get(rolePermissionId), permissions);
        if(applyMSPContext)
        {
            if (isAdminRole(rolePermissionId))
            {
                toRet = toRet && !Collections.disjoint(roleToPermissionIDs.get(adminPermissionPair.getOtherValue(rolePermissionId)), permissions);
            }
            else if (isOperatorRole(rolePermissionId))
            {
                toRet = toRet && !Collections.disjoint(roleToPermissionIDs.get(operatorPermissionPair.getOtherValue(rolePermissionId)), permissions);
            }
        }
        return toRet;
    }

    private boolean areMutuallyExclusive(Long rolePermissionId, Set<Long> permissions, boolean applyMSPContext)
    {
        // The inverse of hasCommonElements: true when the role implies none of the permissions.
        // Under MSP context the paired customer role must also imply none of them.
        boolean toRet = Collections.disjoint(roleToPermissionIDs.get(rolePermissionId), permissions);
        if(applyMSPContext)
        {
            if (isAdminRole(rolePermissionId))
            {
                toRet = toRet && Collections.disjoint(roleToPermissionIDs.get(adminPermissionPair.getOtherValue(rolePermissionId)), permissions);
            }
            else if (isOperatorRole(rolePermissionId))
            {
                toRet = toRet && Collections.disjoint(roleToPermissionIDs.get(operatorPermissionPair.getOtherValue(rolePermissionId)), permissions);
            }
        }
        return toRet;
    }

    public void validateAPIConfiguration()
    {
        OpManagerLogger.printLog(1,"APIConfigValidator.validateAPIConfiguration() :: Going to check the configuration validation summary");
        // validate only logs and returns a flag; this method turns a true result into a
        // ServerFailureException that blocks startup.
        boolean restrictionNeeded = validate();
        if(restrictionNeeded)
        {
            OpManagerLogger.printLog(1,"APIConfigValidator.validateAPIConfiguration() :: Going to restrict startup as invalid API configuration is found in RestApi.xml");
            new ServerFailureHandlerImpl().handle(new ServerFailureException(5050,"RestAPI configuration mismatch"));
        }
    }

    private boolean validate()
    {
        boolean restrictionNeeded = false;
        // DEMO_AND_AUDIT is checked even when validationNeeded is false, after skip-listed APIs
        // are removed from the flagged set.
        if (misConfiguredAPIs.containsKey(CONFIG_TYPE.DEMO_AND_AUDIT)) {
            misConfiguredAPIs.get(CONFIG_TYPE.DEMO_AND_AUDIT).removeAll(SKIP_LIST_DEMO_AND_AUDIT);
            if (!misConfiguredAPIs.get(CONFIG_TYPE.DEMO_AND_AUDIT).isEmpty()) {
                OpManagerLogger.printLog(1, "Error: " + CONFIG_TYPE.DEMO_AND_AUDIT.getMessage());
                OpManagerLogger.printLog(1, "APIs list: " + misConfiguredAPIs.get(CONFIG_TYPE.DEMO_AND_AUDIT));
                OpManagerLogger.printLog(1, "#########################################################################");
                restrictionNeeded = true;
            }
        }

        // DUPLICATE and all PERMISSION findings are reported only on a cold start whose permission
        // data loaded without error.
        if(validationNeeded)
        {
            if(misConfiguredAPIs.containsKey(CONFIG_TYPE.DUPLICATE) && !misConfiguredAPIs.get(CONFIG_TYPE.DUPLICATE).isEmpty())
            {
                OpManagerLogger.printLog(1, "Error: " + CONFIG_TYPE.DUPLICATE.getMessage());
                OpManagerLogger.printLog(1, "APIs list: " + misConfiguredAPIs.get(CONFIG_TYPE.DUPLICATE));
                OpManagerLogger.printLog(1, "#########################################################################");
                restrictionNeeded = true;
            }

            for (CONFIG_TYPE.PERMISSION type: CONFIG_TYPE.PERMISSION.values())
            {
                if(misConfiguredAPIs.containsKey(type))
                {
                    // Ignored APIs are removed from the stored set itself, so they are also absent
                    // from the logged list.
                    misConfiguredAPIs.get(type).removeAll(type.getIgnoreList());
                    if (!misConfiguredAPIs.get(type).isEmpty())
                    {
                        OpManagerLogger.printLog(1, "Error: " + type.getMessage());
                        OpManagerLogger.printLog(1, "APIs list: " + misConfiguredAPIs.get(type));
                        OpManagerLogger.printLog(1, "#########################################################################");
                        restrictionNeeded = true;
                    }
                }
            }
        }
        OpManagerLogger.printLog(1,"APIConfigValidator.validate() :: Validation completed. Startup restriction needed : " + restrictionNeeded);
        return restrictionNeeded;
    }


    private void loadRoleToPermissionIDs()
    {
        try
        {
            // Selects the roles whose ITOMRole entry is system-created and not editable, joined to
            // their AaaImpliedRole rows so each role's implied permissions come back in the same
            // DataObject.
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaRole"));
            sq.addJoin(new Join("AaaRole", "ITOMRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
            sq.addJoin(new Join("AaaRole", "AaaImpliedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
            sq.addSelectColumn(Column.getColumn("AaaRole", "*"));
            sq.addSelectColumn(Column.getColumn("AaaImpliedRole", "*"));
            sq.setCriteria(new Criteria(Column.getColumn("ITOMRole", "CREATEDBY"), "System", 0).and(new Criteria(Column.getColumn("ITOMRole", "EDITABLE"), false, 0)));
            DataObject dObj = DataAccess.get(sq);
            Iterator<Row> roles = dObj.getRows("AaaRole");
            while (roles.hasNext()) {
                Row aaaroleRow = roles.next();
                String roleName = (String) aaaroleRow.get("NAME");
                // Passing the role row limits the rows to the AaaImpliedRole entries joined to
                // that role.
                Iterator<Row> permissions = dObj.getRows("AaaImpliedRole", aaaroleRow);
                Set<Long> permissionSet = new HashSet<>();
                while (permissions.hasNext()) {
                    permissionSet.add((Long) permissions.next().get("IMPLIEDROLE_ID"));
                }
                String permissionName = "";
                // Only these five built-in roles are mapped to a permission name. Any other role
                // leaves the name empty and is skipped.
                switch (roleName)
                {
                    case "Administrator":
                        permissionName = "adminAccess";
                        break;
                    case "Customer Administrator":
                        permissionName = "customerAdminAccess";
                        break;
                    case "Operator":
                        permissionName = "operatorAccess";
                        break;
                    case "Customer Operator":
                        permissionName = "customerOperatorAccess";
                        break;
                    case "Guest" :
                        permissionName = "guestAccess";
                        break;
                    default:
                        break;
                }
                if(!permissionName.isEmpty())
                {
                    Long permissionId = ITOMAAAUtil.getRoleOrPermissionId(permissionName);
                    roleToPermissionIDs.put(permissionId, permissionSet);
                    // A case-insensitive substring test puts "Customer Administrator" into the
                    // admin pair and "Customer Operator" into the operator pair. guestAccess
                    // matches neither and joins no pair.
                    if(permissionName.toLowerCase().contains("admin"))
                    {
                        adminPermissionPair.setValue(permissionId);
                        if ("adminAccess".equals(permissionName)) adminPermissionId = permissionId;
                    } else if(permissionName.toLowerCase().contains("operator"))
                    {
                        operatorPermissionPair.setValue(permissionId);
                        if ("operatorAccess".equals(permissionName)) operatorPermissionId = permissionId;
                    }

                }
            }
        }
        catch (Exception e)
        {
            // Any load error switches off the DUPLICATE and permission reporting in validate
            // instead of aborting construction.
            validationNeeded = false;
            OpManagerLogger.printErr(1,"APIConfigValidator.loadRoleToPermissionIDs () :: Exception Occurred : ", e);
        }
    }

    private void loadRestrictedPermissionIDs()
    {
        try
        {
            // The constant list is copied first, so adding restrictedCustomerAccess changes only
            // the local copy.
            List<String> accessRestrictedPermissions = new ArrayList<>(ITOMAAAUtil.RESTRICTION_PERMISSIONS);
            accessRestrictedPermissions.add("restrictedCustomerAccess");
            SelectQuery sq = new SelectQueryImpl(Table.getTable("AaaRole"));
            sq.addSelectColumn(Column.getColumn("AaaRole", "*"));
            // Matches AaaRole NAME against every name in the list, so only roles named there
            // contribute their ROLE_ID.
            sq.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), accessRestrictedPermissions.toArray(), 8));
            DataObject dObj = DataAccess.get(sq);
            Iterator<Row> permissions = dObj.getRows("AaaRole");
            while (permissions.hasNext()) {
                restrictedPermissionIDs.add((Long) permissions.next().get("ROLE_ID"));
            }
        }
        catch (Exception e)
        {
            validationNeeded = false;
            OpManagerLogger.printErr(1,"APIConfigValidator.loadRestrictedPermissionIDs () :: Exception Occurred : ", e);
        }
    }
}
