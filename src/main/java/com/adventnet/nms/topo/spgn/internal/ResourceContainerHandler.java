/*
 * Mirrors rows of the ResourceContainer and ResourceContainee tables, as delivered on the
 * data-model topic, into trees held by the TopoTreeManager bean. start builds one instance, whose
 * constructor looks up the tree manager and subscribes with a table filter, and stop unsubscribes
 * it. For each message, onMessage first adds a node with no parent key for each container row,
 * unless that resource is already a containee of the same container. It then adds each containee
 * row under the node keyed by its PARENTID. Any exception ends the message's processing and is
 * logged at FINEST.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;
import com.adventnet.tree.DefaultHierarchyNode;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.manager.TreeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceContainerHandler implements MessageListener {

    private String className = ResourceContainerHandler.class.getName();
    private Logger logger = Logger.getLogger(className);

    private String dataModelTopic = "DataModelTopic";
    private TreeManager treeManager = null;

    /**
     * The static flag lets repeated start calls keep a single subscribed instance, and makes stop
     * a no-op when nothing was started.
     */
    private static boolean started = false;
    private static ResourceContainerHandler instance = null;

    private ResourceContainerHandler() throws Exception {
        initializeSession();
    }

    public static void start() throws Exception {
        if (!started) {
            // If the constructor throws, started stays false, so a later start call tries again.
            instance = new ResourceContainerHandler();
            started = true;
        }
    }

    public static void stop() throws Exception {
        if (started) {
            instance.cleanup();
            started = false;
        }
    }

    private void cleanup() throws Exception {
        // Unsubscribes the same object that initializeSession subscribed, which is why stop goes
        // through the stored instance.
        Messenger.unsubscribe(dataModelTopic, this);
    }

    private void initializeSession() throws Exception {
        logger.entering(className, "initializeSession");

        // The filter limits delivered messages to data objects that touch the two tables listed
        // below.
        DataObjectFilter filter = new DataObjectFilter();
        List tableList = new ArrayList();

        tableList.add("ResourceContainer");
        tableList.add("ResourceContainee");
        filter.setTableList(tableList);
        // The lookup runs before the subscribe call, so every delivered message finds
        // treeManager already set.
        treeManager = (TreeManager) BeanUtil.lookup("TopoTreeManager");
        Messenger.subscribe(dataModelTopic, this, true, filter);

        logger.log(Level.FINEST, "MessageListener for ResourceContainment registered");

        logger.exiting(className, "initializeSession");
    }

    public void onMessage(Object message) {
        try {
            // A message that is not an OperationInfo throws here and is only logged by the catch
            // block.
            OperationInfo info = (OperationInfo) message;
            DataObject dataObject = info.getDataObject();

            Iterator containerRows = dataObject.getRows("ResourceContainer");
            while (containerRows.hasNext()) {
                Row row = (Row) containerRows.next();
                // The container name picks which tree receives the node, and the node's key is the
                // resource id in an NCMDevices row.
                Row treeIdentifier = new Row("BaseTopoTreeNode");
                treeIdentifier.set("CONTAINERNAME", row.get("CONTAINERNAME"));

                HierarchyNode node = new DefaultHierarchyNode();
                Row key = new Row("NCMDevices");
                key.set("RESOURCEID", row.get("RESOURCEID"));
                node.setKey(key);
                /* Add the container node only if the resource is not already a containee in this container */
                SelectQuery selectQuery = new SelectQueryImpl(new Table("ResourceContainee"));
                selectQuery.addSelectColumn(new Column("ResourceContainee", "RESOURCEID"));
                // Matches on both RESOURCEID and CONTAINERNAME, so the same resource under a
                // different container does not block the add.
                Criteria criteria = new Criteria(new Column("ResourceContainee", "RESOURCEID"), row.get("RESOURCEID"), 0);
                criteria = criteria.and(new Criteria(new Column("ResourceContainee", "CONTAINERNAME"), row.get("CONTAINERNAME"), 0));
                selectQuery.setCriteria(criteria);
                DataObject checker = DataAccess.get(selectQuery);
                // An empty result has no ResourceContainee table; for example, resource 5 already
                // stored as a containee of container A is not added again as a container node of
                // A.
                if (!checker.containsTable("ResourceContainee")) {
                    // The whole message DataObject is attached to the node, not only this row.
                    node.setDataObject(dataObject);
                    treeManager.addNode(treeIdentifier, node);
                }
            }

            Iterator containeeRows = dataObject.getRows("ResourceContainee");
            while (containeeRows.hasNext()) {
                Row row = (Row) containeeRows.next();
                Row treeIdentifier = new Row("BaseTopoTreeNode");
                treeIdentifier.set("CONTAINERNAME", row.get("CONTAINERNAME"));

                HierarchyNode node = new DefaultHierarchyNode();
                Row key = new Row("NCMDevices");
                key.set("RESOURCEID", row.get("RESOURCEID"));
                node.setKey(key);

                // Unlike container rows, containee rows get no duplicate check before being added.
                Row parentKey = new Row("NCMDevices");
                parentKey.set("RESOURCEID", row.get("PARENTID"));
                node.setParentKey(parentKey);

                node.setDataObject(dataObject);
                treeManager.addNode(treeIdentifier, node);
            }
        } catch (Exception e) {
            // Remaining rows of the failing message are skipped, and the FINEST level hides the
            // failure under default logging settings.
            logger.logp(Level.FINEST, className, "onMessage ResourceContainer,containee config problem", e.getMessage(), e);
        }
    }
}
