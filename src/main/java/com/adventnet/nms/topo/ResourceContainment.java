/*
 * Answers containment queries against the topology tree of a named container, using a TreeManager
 * bean looked up under "TopoTreeManager" by a lazily created singleton. Each query builds a
 * BaseTopoTreeNode row carrying CONTAINERNAME, which picks the tree, and an NCMDevices row
 * carrying RESOURCEID, which picks the node, and hands both to the tree manager. The returned
 * HierarchyNode is flattened into resource IDs by a depth-first walk in getList. Ancestor lists
 * are then reversed, and descendant lists drop their first entry, the queried node itself. Every
 * failure is rethrown as TopoException wrapping the cause.
 */
package com.adventnet.nms.topo;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.manager.TreeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Gives the ancestors, descendants and level of resources in the topology tree
 * of a container, as maintained by the TopoTreeManager.
 */

public class ResourceContainment {

    /**
     * Used both as the logger name and as the source class in every entering/exiting call.
     */
    private String className = ResourceContainment.class.getName();
    private Logger logger = Logger.getLogger(className);
    /**
     * The shared instance that getInstance creates on first use and returns afterwards.
     */
    private static ResourceContainment tc = null;
    private TreeManager treeManager = null;

    /**
     * Any lookup failure, checked or not, becomes a TopoException, so callers handle a single
     * exception type.
     */
    private ResourceContainment() throws TopoException {
        logger.entering(className, "ResourceContainment");
        try {
            treeManager = (TreeManager)BeanUtil.lookup("TopoTreeManager");
        } catch (TreeException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        } finally {
            logger.exiting(className, "ResourceContainment");
        }
    }

    /**
     * If the constructor throws, tc stays null and the next call tries the bean lookup again.
     */
    public static ResourceContainment getInstance() throws TopoException {
        if (tc == null) {
            tc = new ResourceContainment();
        }
        return tc;
    }

    /**
     * Returns the Long resource IDs found in the ancestor tree, in the reverse of the walk order.
     * An unknown resource gives an empty list rather than an exception.
     */
    public List getAllAscendants(long resourceID, String containerName) throws TopoException {
        Object[] params = { new Long(resourceID), containerName };
        logger.entering(className, "getAllAscendants", params);
        ArrayList list = new ArrayList();
        try {
            Row treeIdentifier = new Row("BaseTopoTreeNode");
            treeIdentifier.set("CONTAINERNAME",containerName);
            Row key = new Row("NCMDevices");
            key.set("RESOURCEID", new Long(resourceID));
            HierarchyNode hn = treeManager.getAncestors(treeIdentifier, key);
            // A null node means the resource is not in this container's tree.
            if (hn == null) {
                return list;
            }
            List tempList = getList(hn, list);
            return getReversedList(tempList);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (TreeException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        } finally {
            logger.exiting(className, "getAllAscendants", list);
        }

    }

    /**
     * Makes one getAncestors call for all rows; rIds must hold Row objects. Every input row gets
     * an entry in the result, with an empty list when no ancestor node came back for it.
     */
    public Map getAllAscendants(List rIds, String containerName) throws TopoException {
        logger.entering("ResourceContainment", "getAllAscendants", new Object[] { rIds, containerName });
        HashMap map = new HashMap();
        try {
            Row treeIdentifier = new Row("BaseTopoTreeNode");
            treeIdentifier.set("CONTAINERNAME",containerName);
            Map hnMap = treeManager.getAncestors(treeIdentifier, rIds);
            for (int i = 0; i < rIds.size(); i++) {
                Row row = (Row)rIds.get(i);
                // The result map is keyed by the caller's own Row objects, so each lookup uses the
                // row taken from rIds.
                HierarchyNode node = (HierarchyNode)hnMap.get(row);
                List list = new ArrayList();
                if (node != null) {
                    List tempList = getList(node, list);
                    list = getReversedList(tempList);
                }
                map.put(row, list);
            }
            return map;
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (TreeException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        } finally {
            logger.exiting(className, "getAllAscendants", map);
        }
    }

    /**
     * Pre-order walk that appends the node's RESOURCEID and then each child's subtree in child
     * order, filling and returning the same list. For root 1 with children 2 (child 4) and 3, the
     * result is [1, 2, 4, 3].
     */
    private List getList(HierarchyNode hn, List list) throws DataAccessException {
        DataObject doo = hn.getDataObject();
        list.add(doo.getFirstRow("NCMDevices").get("RESOURCEID"));
        for (int i = 0; i < hn.getChildCount(); i++) {
            HierarchyNode h = hn.getChildAt(i);
            getList(h, list);
        }
        return list;
    }

    /**
     * Returns the input itself when it is null or empty; otherwise returns a new list, so [1, 2,
     * 4, 3] becomes [3, 4, 2, 1].
     */
    private List getReversedList(List list) {
        if (list == null || list.size() == 0) {
            return list;
        }
        int listLen = list.size();
        List retList = new ArrayList();

        for (int i = listLen - 1; i >= 0; i--) {
            retList.add(list.get(i));
        }
        return retList;
    }

    /**
     * getNode returns the subtree rooted at the resource, and the walk puts that resource first.
     * Removing index 0 therefore leaves only its descendants in pre-order: [1, 2, 4, 3] becomes
     * [2, 4, 3].
     */
    public List getAllDescendants(long resourceID, String containerName) throws TopoException {
        Object[] params = { new Long(resourceID), containerName };
        logger.entering(className, "getAllDescendants", params);
        ArrayList list = new ArrayList();
        try {
            Row treeIdentifier = new Row("BaseTopoTreeNode");
            treeIdentifier.set("CONTAINERNAME",containerName);
            Row key = new Row("NCMDevices");
            key.set("RESOURCEID", new Long(resourceID));
            HierarchyNode hn = treeManager.getNode(treeIdentifier, key);
            if (hn == null) {
                return list;
            }
            // The cast holds because getList returns the ArrayList it was given.
            list = (ArrayList)getList(hn, list);
            if (list.size() > 0) {
                list.remove(0);
            }
            return list;
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (TreeException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        } finally {
            logger.exiting(className, "getAllDescendants", list);
        }
    }

    public long elementAtLevel(int level, String containerName) throws TopoException {
        return -1;
    }

    /**
     * The level number comes straight from the tree manager's levelOfElement for this container's
     * tree.
     */
    public int levelOfElement(long resourceID, String containerName) throws TopoException {
        Object[] params = { new Long(resourceID), containerName };
        logger.entering(className, "levelOfElement", params);
        try {
            Row treeIdentifier = new Row("BaseTopoTreeNode");
            treeIdentifier.set("CONTAINERNAME",containerName);
            Row key = new Row("NCMDevices");
            key.set("RESOURCEID", new Long(resourceID));
            return treeManager.levelOfElement(treeIdentifier, key);
        } catch (TreeException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (Exception e) {
            throw new TopoException(e.getMessage(), e);
        } finally {
            logger.exiting(className, "levelOfElement");
        }

    }

}
