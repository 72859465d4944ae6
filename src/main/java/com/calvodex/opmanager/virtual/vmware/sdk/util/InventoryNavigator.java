/*
 * Finds vCenter inventory objects of a given type below a root entity by asking the property
 * collector for each object's "name" property. Each search builds a filter spec through
 * PropertyCollectorUtil, gets the port and property collector from the root's server connection,
 * and sends the request. It then turns the collected object references into typed entity objects
 * through VMwareSDKUtil. The two container searches page through results with continuation tokens
 * and destroy the view named by the spec's first object before returning, whether they return
 * normally or throw. The single-reference search reads only the first page and creates no such
 * view.
 */
package com.calvodex.opmanager.virtual.vmware.sdk.util;

import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;
import com.calvodex.opmanager.virtual.vmware.sdk.entity.ManagedEntity;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides functionality to get entities from vCenter.
 */
public class InventoryNavigator {

    /**
     * Starting point of every search; its server connection supplies the port, service content and
     * property collector for all three lookups.
     */
    ManagedEntity rootFolder;

    public InventoryNavigator(ManagedEntity rootFolder) {
        this.rootFolder = rootFolder;
    }

    /**
     * Returns every object of morefType found below rootFolder, converted by VMwareSDKUtil; the
     * array's element type follows morefType when it is one of that helper's known type names.
     */
    public ManagedEntity[] searchManagedEntities(String morefType)
            throws
            RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
        // The spec requests only "name", but this method keeps just the object references and
        // never reads the names.
        PropertyFilterSpec propertyFilterSpecs = PropertyCollectorUtil
                .createPropertyFilterSpecs(rootFolder, morefType, "name");
        ServerConnection sc = this.rootFolder.getServerConnection();
        ServiceContent serviceContent = sc.getServiceContent();
        VimPortType vimPort = sc.getVimService();
        ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();

        List<PropertyFilterSpec> propertyFilterSpecsList = new ArrayList<PropertyFilterSpec>();
        propertyFilterSpecsList.add(propertyFilterSpecs);

        // Built outside the try so references from every page gather in one list before
        // conversion.
        List<ManagedObjectReference> list = new ArrayList<ManagedObjectReference>();
        try {
            // The RetrieveOptions object is empty, so no maximum object count is set and the
            // server chooses the page size.
            RetrieveResult results = vimPort.retrievePropertiesEx(propertyCollector, propertyFilterSpecsList, new RetrieveOptions());
            String token = null;
            // Each page is appended in full, then its token fetches the next page; a null token or
            // an empty page ends the loop. Example: pages of 100, 100 and 40 objects, with the
            // last token null, give 240 references.
            while (results != null && !results.getObjects().isEmpty()) {
                this.storeResultsInList(results, list);
                token = results.getToken();
                results = token != null ? vimPort.continueRetrievePropertiesEx(propertyCollector, token) : null;
            }
        } finally {
            // Object 0 of the filter spec is taken to be the container view the spec created, and it
            // is destroyed here. This runs even if an exception is thrown while paging.
            vimPort.destroyView(propertyFilterSpecs.getObjectSet().get(0).getObj());
            VirtualLogger.printLog(1,"[VwView]destroyed containerView of " + morefType);
        }
        // The view is already destroyed at this point; conversion needs only the collected
        // references, not the server-side view.
        return VMwareSDKUtil.createManagedEntitiesFromMORef(list, sc, morefType);
    }

    /**
     * Appends every object's reference and ignores its properties; a null result or a null object
     * list adds nothing.
     */
    private void storeResultsInList(RetrieveResult results, List<ManagedObjectReference> list) {
        List<ObjectContent> oCont = (results != null ? results.getObjects() : null);
        if (oCont != null) {
            for (ObjectContent oc : oCont) {
                list.add(oc.getObj());
            }
        }
    }

    // Adds the first object whose name matches entityName and reports whether one was found
    private boolean storeResultsInList(RetrieveResult results, List<ManagedObjectReference> list, String entityName) {
        List<ObjectContent> oCont = (results != null ? results.getObjects() : null);
        if (oCont != null) {
            for (ObjectContent oc : oCont) {
                List<DynamicProperty> props = oc.getPropSet();
                if (props != null) {
                    for (DynamicProperty prop : props) {
                        prop.getName();
                        // The cast to String relies on the requested property being "name", which
                        // is the only property both searches ask for.
                        String entityNameFromEnvironment = (String) prop.getVal();
                        // The match is exact and case-sensitive; returning at once means the list
                        // gains at most one reference per call.
                        if (entityNameFromEnvironment.equals(entityName)) {
                            list.add(oc.getObj());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first object of morefType whose name equals entityName, or null when no page
     * contains a match.
     */
    public ManagedEntity searchManagedEntity(String morefType, String entityName) throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {

        PropertyFilterSpec propertyFilterSpecs = PropertyCollectorUtil
                .createPropertyFilterSpecs(rootFolder, morefType, "name");
        ServerConnection sc = this.rootFolder.getServerConnection();
        ServiceContent serviceContent = sc.getServiceContent();
        VimPortType vimPort = sc.getVimService();
        ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();

        List<PropertyFilterSpec> propertyFilterSpecsList = new ArrayList<PropertyFilterSpec>();
        propertyFilterSpecsList.add(propertyFilterSpecs);
        // Records whether a normal path has already destroyed the view, so the finally block
        // destroys it only when an exception skipped those paths.
        boolean viewDestroyed = false;
        try {
            RetrieveResult results = vimPort.retrievePropertiesEx(propertyCollector, propertyFilterSpecsList, new RetrieveOptions());
            List<ManagedObjectReference> list = new ArrayList<ManagedObjectReference>();
            String token = null;
            while (results != null && !results.getObjects().isEmpty()) {
                boolean found = this.storeResultsInList(results, list, entityName);
                if (found) {
                    // Set before destroyView runs, so if destroyView itself throws, the finally
                    // block does not try a second time.
                    viewDestroyed = true;
                    vimPort.destroyView(propertyFilterSpecs.getObjectSet().get(0).getObj());
                    VirtualLogger.printLog(1,"[VwView]destroyed containerView of " + morefType + " entityName " + entityName);
                    ManagedEntity[] me = VMwareSDKUtil.createManagedEntitiesFromMORef(list, sc, morefType);
                    // The list was created empty and gets only the single matching reference, so
                    // element 0 is the entity for that match.
                    return me[0];
                }
                token = results.getToken();
                // Later pages are fetched only when the current page held no match.
                results = (token == null ? null : vimPort.continueRetrievePropertiesEx(propertyCollector, token));
            }
            viewDestroyed = true;
            vimPort.destroyView(propertyFilterSpecs.getObjectSet().get(0).getObj());
            VirtualLogger.printLog(1,"[VwView] (end)Destroyed containerView of " + morefType + " entityName " + entityName);
            // Reached only after every page has been checked without a name match.
            return null;
        } finally {
            if (!viewDestroyed) {
                vimPort.destroyView(propertyFilterSpecs.getObjectSet().get(0).getObj());
            }
        }
    }

    /**
     * Looks up one known reference instead of searching a container. It reads only the first page,
     * creates no view to destroy, and returns null when that page is empty.
     */
    public ManagedEntity searchManagedSingleEntity(String morefType, ManagedObjectReference mor) throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
        PropertyFilterSpec propertyFilterSpecs = PropertyCollectorUtil.createPropertyFilterSpecsForSingleMOR(mor, morefType, "name");
        ServerConnection sc = this.rootFolder.getServerConnection();
        ServiceContent serviceContent = sc.getServiceContent();
        VimPortType vimPort = sc.getVimService();
        ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();
        List<PropertyFilterSpec> propertyFilterSpecsList = new ArrayList<PropertyFilterSpec>();
        propertyFilterSpecsList.add(propertyFilterSpecs);

        RetrieveResult results = vimPort.retrievePropertiesEx(propertyCollector, propertyFilterSpecsList, new RetrieveOptions());
        List<ManagedObjectReference> list = new ArrayList<ManagedObjectReference>();
        if (results != null && !results.getObjects().isEmpty()) {
            this.storeResultsInList(results, list);
            ManagedEntity[] me = VMwareSDKUtil.createManagedEntitiesFromMORef(list, sc, morefType);
            // The spec covers one reference, so the first converted entity is the one asked for.
            return me[0];
        }
        return null;
    }
}
