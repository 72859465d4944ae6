/*
 * Maintains a tree of IPv6 prefixes stored in the SUBNET_V6 table, where each row points to its
 * parent through PARENT_ID and IS_LEAF marks rows that have no children. Adding or deleting a
 * prefix flips the parent's IS_LEAF flag and reassigns the IPV6_DETAILS address rows under the
 * prefix to the right subnet ID. Adding also rebuilds the IPv6 summary and starts a scan of the
 * new subnet. Reads go through the "CachedPersistence" bean and writes through "Persistence", both
 * looked up from BeanUtil on each call. One shared SUBNET_V6 select query feeds the validation
 * checks and the XML, JSON and table-model views of the tree. Most methods log and swallow their
 * exceptions, so callers get null, a default value or nothing instead of an exception.
 */
package com.adventnet.netutils.ipv6;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.handler.OPUMsgHandler;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.ipam.IPAMUseBean;
import com.adventnet.netutils.ipv6.address.IPV6Address;
import com.adventnet.netutils.ipv6.address.IPV6AddressRange;
import com.adventnet.netutils.nfw.ScanOperations;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IPV6SubnetsUtil {

    /**
     * Shared by every method here; it logs under the "IPV6" name, not under the class name.
     */
    private static Logger logger = Logger.getLogger("IPV6");

    /**
     * Returns the new SUBNET_V6_ID as a string, or null if any step throws; an exception in a
     * later step still leaves the row saved.
     */
    public static String addPrefix(String addressPrefix, String v6SubnetName, int prefixLength, String prefixDesc, Long parentId, Boolean isLeaf) {
        String addedPrefixID = null;
        try {
            logger.log(Level.INFO, " IPV6SubnetsUtil :: addPrefix :: Adding {0} with prefix length :: {1}", new Object[]{addressPrefix, prefixLength});
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            DataObject ipv6SubnetDO = persistence.constructDataObject();
            Row ipv6SubnetRow = new Row("SUBNET_V6");
            ipv6SubnetRow.set("ADDRESS_PREFIX", addressPrefix);
            ipv6SubnetRow.set("SUBNET_V6_NAME", v6SubnetName);
            ipv6SubnetRow.set("PREFIX_LENGTH", prefixLength);
            // Empty text and the literal string "null" are treated as no description, so the
            // column is left unset.
            if (prefixDesc != null && !prefixDesc.equals("") && !prefixDesc.equals("null")) {
                // Every CR, LF or CRLF becomes one space, so "a\r\nb" is stored as "a b" and the
                // description stays on one line.
                ipv6SubnetRow.set("SUBNET_V6_DESCR", prefixDesc.replaceAll("\\r\\n|\\r|\\n", " "));
            }
            ipv6SubnetRow.set("PARENT_ID", parentId);
            ipv6SubnetRow.set("IS_LEAF", isLeaf);
            ipv6SubnetDO.addRow(ipv6SubnetRow);
            persistence.update(ipv6SubnetDO);
            // Read only after persistence.update, because the row's SUBNET_V6_ID is taken from the
            // saved row.
            addedPrefixID = "" + ipv6SubnetRow.get("SUBNET_V6_ID");
            // The parent now has at least one child, so it can no longer be a leaf.
            updateParentLeafStatus(parentId, Boolean.FALSE);
            // Moves every IPV6_DETAILS row whose address falls under the new prefix onto the new
            // subnet ID; this includes rows that belonged to the parent before.
            updateIPV6Subnets(addressPrefix, prefixLength, addedPrefixID);
            IPV6Utils.createIPv6Summary(Boolean.FALSE);
            new ScanOperations().scanSelectedSubnets(true, addedPrefixID);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: addPrefix :: Exception :: " + ex);
        }
        return addedPrefixID;
    }

    /**
     * The order matters: the parent's leaf flag and the address reassignment run first, while the
     * prefix row still exists, and the row itself is deleted last.
     */
    public static void deletePrefix(String prefixID) {
        long startTime = System.currentTimeMillis();
        logger.log(Level.INFO, " IPV6SubnetsUtil :: deletePrefix :: Called with prefixID :: " + prefixID);
        try {
            Row currentPrefixRow = getIPV6PrefixRowBySubnetID(prefixID);
            // A null parent means a top-level prefix; in that case neither the leaf flag nor any
            // address row is changed.
            Long parentId = (Long) currentPrefixRow.get("PARENT_ID");
            if (parentId != null) {
                // Runs before the delete, so the prefix being removed is still among the parent's
                // children counted by canUpdateAsLeaf.
                if (canUpdateAsLeaf(parentId)) {
                    updateParentLeafStatus(new Long(parentId), Boolean.TRUE);
                }
                String addressPrefix = "" + currentPrefixRow.get("ADDRESS_PREFIX");
                String prefixLength = "" + currentPrefixRow.get("PREFIX_LENGTH");
                // Hands the deleted prefix's addresses back to the parent subnet ID, so they are
                // not left pointing at a removed row.
                updateIPV6Subnets(addressPrefix, Integer.parseInt(prefixLength), "" + parentId);
            }
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            // On MSSQL the subtree is deleted row by row, children before their parents. Other
            // databases issue one delete for this prefix row alone.
            if (PersistenceInitializer.getConfigurationValue("DBName").equalsIgnoreCase("mssql")) {
                ArrayList prefixIds = getBottomUpPrefixIds(prefixID);
                logger.log(Level.WARNING, " IPV6SubnetsUtil :: deletePrefix :: mssql :: prefixIds :: " + prefixIds);
                for (int i = 0; i < prefixIds.size(); i++) {
                    Criteria criteria = new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), prefixIds.get(i), 0);
                    logger.log(Level.INFO, " IPV6SubnetsUtil :: deletePrefix :: mssql :: prefixId criteria :: " + criteria);
                    persistence.delete(criteria);
                }
            } else {
                Criteria criteria = new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), new Long(prefixID), 0);
                persistence.delete(criteria);
            }
            // After the delete, OPUMsgHandler is asked to re-check two SUBNET_V6 related messages,
            // keyed "OpUIpv6Globalisnotadded" and "OpUIpv6isnotadded".
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6", "OpUIpv6Globalisnotadded", null);
            OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6", "OpUIpv6isnotadded", null);
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: deletePrefix :: DataAccessException :: " + ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: deletePrefix :: Exception :: " + ex);
            ex.printStackTrace();
        }
        logger.log(Level.INFO, "IPV6SubnetsUtil :: deletePrefix :: Time Taken :: " + ((System.currentTimeMillis() - startTime) / 1000.0));
    }

    /**
     * Returns TRUE only when the query filtered on PARENT_ID returns exactly one row. Zero rows,
     * two or more rows, or any exception give FALSE.
     */
    private static Boolean canUpdateAsLeaf(Long parentId) {
        try {
            SelectQuery query = getIPV6TreeStructureSelectQuery();
            Criteria cri = new Criteria(new Column("SUBNET_V6", "PARENT_ID"), parentId, 0);
            query.setCriteria(cri);
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            DataObject ipv6SubnetObj = persistence.get(query);
            if (ipv6SubnetObj.size("SUBNET_V6") == 1) {
                return Boolean.TRUE;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: canUpdateAsLeaf :: DataAccessException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: canUpdateAsLeaf :: Exception :: " + ex);
        }
        return Boolean.FALSE;
    }

    /**
     * Builds one update over IPV6_DETAILS that writes cID into SUBNET_V6_ID. The update's criteria
     * are every starts-with string of the prefix range, joined with OR.
     */
    public static void updateIPV6Subnets(String addressPrefix, int prefixLength, String cID) {
        long startTime = System.currentTimeMillis();
        logger.log(Level.INFO, " IPV6SubnetsUtil :: updateIPV6Subnets :: Called with Address,Prefix Length,Cid :: " + addressPrefix + "," + prefixLength + "," + cID);
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            IPV6AddressRange ipv6ParentAddressRange = new IPV6AddressRange(new IPV6Address(addressPrefix), prefixLength);
            // The range is turned into one or more address-prefix strings, and the loop below
            // needs at least one element. A range that yields several strings, for example one not
            // on a clean text boundary, produces several OR'd criteria.
            String[] startsWith = ipv6ParentAddressRange.getStartsWithAddressRange();
            int i = 0;
            UpdateQuery uq = new UpdateQueryImpl("IPV6_DETAILS");
            // A cID that is not a number makes new Long throw NumberFormatException; the catch
            // below only logs it.
            uq.setUpdateColumn("SUBNET_V6_ID", new Long(cID));
            Criteria criteria = new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), startsWith[i], 10);
            if (startsWith.length > 1) {
                for (i = 1; i < startsWith.length; i++) {
                    criteria = criteria.or(new Criteria(new Column("IPV6_DETAILS", "IPV6_ADDRESS"), startsWith[i], 10));
                }
            }
            uq.setCriteria(criteria);
            logger.log(Level.INFO, "IPV6SubnetsUtil :: updateIPV6Subnets :: getCriteria :: " + uq.getCriteria());
            persistence.update(uq);
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: updateIPV6Subnets :: DataAccessException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: updateIPV6Subnets :: Exception :: " + ex);
            ex.printStackTrace();
        }
        logger.log(Level.INFO, "IPV6SubnetsUtil :: updateIPV6Subnets :: Time Taken :: " + ((System.currentTimeMillis() - startTime) / 1000.0));
    }

    /**
     * Re-applies updateIPV6Subnets to each leaf prefix. Addresses are reassigned to the leaf that
     * covers them, and non-leaf prefixes are skipped.
     */
    public static void updateAllIPV6Subnets() {
        DataObject ipv6SubnetObj = null;
        try {
            logger.log(Level.INFO, " IPV6SubnetsUtil :: updateAllIPV6Subnets :: Called ");
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            SelectQuery query = getIPV6TreeStructureSelectQuery();
            query.setCriteria(new Criteria(new Column("SUBNET_V6", "IS_LEAF"), Boolean.TRUE, 0));
            ipv6SubnetObj = persistence.get(query);
            Iterator iterator = ipv6SubnetObj.getRows("SUBNET_V6");
            while (iterator.hasNext()) {
                Row ipv6SunetsRow = (Row) iterator.next();
                String addressPrefix = "" + ipv6SunetsRow.get("ADDRESS_PREFIX");
                // PREFIX_LENGTH is read through its string form, so any numeric column type parses
                // the same way.
                int prefixLength = Integer.parseInt("" + ipv6SunetsRow.get("PREFIX_LENGTH"));
                String cid = "" + ipv6SunetsRow.get("SUBNET_V6_ID");
                updateIPV6Subnets(addressPrefix, prefixLength, cid);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: updateAllIPV6Subnets :: Exception :: " + ex);
        }
    }

    /**
     * Sets IS_LEAF on the single SUBNET_V6 row whose ID is parentId. Failures are logged only at
     * INFO level.
     */
    public static void updateParentLeafStatus(Long parentId, Boolean isLeaf) {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            UpdateQuery uq = new UpdateQueryImpl("SUBNET_V6");
            uq.setUpdateColumn("IS_LEAF", isLeaf);
            uq.setCriteria(new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), parentId, 0));
            persistence.update(uq);
        } catch (DataAccessException ex) {
            logger.log(Level.INFO, " IPV6SubnetsUtil :: updateParentLeafStatus :: DataAccessException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.INFO, " IPV6SubnetsUtil :: updateParentLeafStatus :: Exception :: " + ex);
        }
    }

    /**
     * A parent ID of "0" means a top-level prefix and is always accepted. Otherwise the prefix
     * must be at least as long as the parent's and its address must lie inside the parent range.
     * For example, under a /32 parent, 2001:db8:1::/48 passes, while any /24 fails.
     */
    public static Boolean isValidIPV6Subnet(String ipv6Prefix, int prefixLength, String ipv6ParentID) {
        if (ipv6ParentID.equals("0")) {
            return Boolean.TRUE;
        }
        // Both lookups read the same parent row. If it is missing, getIPV6PrefixRowBySubnetID
        // returns null and the dereference here throws to the caller.
        IPV6AddressRange ipv6ParentAddressRange = getIPV6PrefixRange(ipv6ParentID);
        Row parentRow = getIPV6PrefixRowBySubnetID(ipv6ParentID);
        // Equal lengths are allowed, so a child may have the same length as its parent.
        if (prefixLength < Integer.parseInt("" + parentRow.get("PREFIX_LENGTH"))) {
            return Boolean.FALSE;
        }
        if (ipv6ParentAddressRange.contains(new IPV6Address(ipv6Prefix))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Row values go through string concatenation, so a null name comes back as the text "null".
     */
    public static String getPrefixNameById(String prefixID) {
        Row row = getIPV6PrefixRowBySubnetID(prefixID);
        return "" + row.get("SUBNET_V6_NAME");
    }

    /**
     * Returns the IDs of the whole subtree in delete-safe order, children before parents and the
     * given prefix last. The method is synchronized, so only one walk runs at a time.
     */
    private static synchronized ArrayList getBottomUpPrefixIds(String prefixID) throws Exception {
        ArrayList prefixIds = new ArrayList();
        // The full tree is loaded once, and each recursion level filters this in-memory DataObject
        // instead of querying again.
        DataObject druDO = getIPV6TreeStructure();
        Criteria criteria = new Criteria(new Column("SUBNET_V6", "PARENT_ID"), new Long(prefixID), 0);
        getRecursiveBottomUpPrefixIds(criteria, druDO, prefixIds);
        prefixIds.add(new Long(prefixID));
        return prefixIds;
    }

    /**
     * Depth-first walk: a leaf child's ID is added at once, and a non-leaf child's descendants are
     * added before the child itself. For example, prefix 5 with leaf 6 and non-leaf 7 (whose only
     * child is leaf 8) gives 6, 8, 7, and the caller then appends 5.
     */
    private static void getRecursiveBottomUpPrefixIds(Criteria criteria, DataObject dataObject, ArrayList prefixIds) throws Exception {
        Iterator itr = dataObject.getRows("SUBNET_V6", criteria);
        while (itr.hasNext()) {
            Row subnetRow = (Row) itr.next();
            Long subnetID = (Long) subnetRow.get("SUBNET_V6_ID");
            Boolean isLeaf = (Boolean) subnetRow.get("IS_LEAF");
            // IS_LEAF decides whether to recurse, so a non-leaf row with no children still gets
            // one extra, empty pass.
            if (isLeaf) {
                prefixIds.add(subnetID);
            } else {
                Criteria cri = new Criteria(new Column("SUBNET_V6", "PARENT_ID"), subnetID, 0);
                getRecursiveBottomUpPrefixIds(cri, dataObject, prefixIds);
                prefixIds.add(subnetID);
            }
        }
    }

    /**
     * Builds the address range for the stored prefix row. It throws if no row is found, because
     * nothing here catches the null dereference.
     */
    public static IPV6AddressRange getIPV6PrefixRange(String ipv6ParentID) {
        IPV6AddressRange ipv6AddressRange = null;
        Row row = getIPV6PrefixRowBySubnetID(ipv6ParentID);
        String addrssPrefix = "" + row.get("ADDRESS_PREFIX");
        int prefixLength = Integer.parseInt("" + row.get("PREFIX_LENGTH"));
        ipv6AddressRange = new IPV6AddressRange(new IPV6Address(addrssPrefix), prefixLength);
        return ipv6AddressRange;
    }

    /**
     * Returns the first SUBNET_V6 row with this ID, or null when the lookup throws; an ID that is
     * not a number also ends here as null.
     */
    public static Row getIPV6PrefixRowBySubnetID(String ipv6SubnetID) {
        Row row = null;
        try {
            SelectQuery query = getIPV6TreeStructureSelectQuery();
            Criteria cri = new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), new Long(ipv6SubnetID), 0);
            query.setCriteria(cri);
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            DataObject ipv6SubnetObj = persistence.get(query);
            row = ipv6SubnetObj.getFirstRow("SUBNET_V6");
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: getIPV6PrefixRow :: DataAccessException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: getIPV6PrefixRow :: Exception :: " + ex);
        }
        return row;
    }

    /**
     * Returns FALSE as soon as any stored prefix forms a range equal to the given one. It returns
     * TRUE when none match, and also when anything throws, such as an address that cannot be
     * parsed.
     */
    public static Boolean isIPV6PrefixRangeNotAlreadyExists(String ipv6PrefixCur, int prefixLengthCur) {
        try {
            IPV6AddressRange ipv6AddressRangeCur = new IPV6AddressRange(new IPV6Address(ipv6PrefixCur), prefixLengthCur);
            DataObject ipv6SubnetObj = getIPV6TreeStructure();
            Iterator iterator = ipv6SubnetObj.getRows("SUBNET_V6");
            while (iterator.hasNext()) {
                Row ipv6SunetsRow = (Row) iterator.next();
                int prefixLength = Integer.parseInt("" + ipv6SunetsRow.get("PREFIX_LENGTH"));
                String ipv6Prefix = "" + ipv6SunetsRow.get("ADDRESS_PREFIX");
                // Each stored row is parsed again into an IPV6AddressRange, so the cost grows with
                // the size of the SUBNET_V6 table.
                IPV6AddressRange ipv6AddressRangeOld = new IPV6AddressRange(new IPV6Address(ipv6Prefix), prefixLength);
                if (ipv6AddressRangeOld.equals(ipv6AddressRangeCur)) {
                    return Boolean.FALSE;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: isIPV6PrefixRangeAlreadyExists :: Exception :: " + ex);
        }
        return Boolean.TRUE;
    }

    /**
     * Returns FALSE only when the query runs and finds no row with this exact name. Any exception
     * falls through to TRUE, so an error reads as "name taken".
     */
    public static Boolean isIPV6PrefixNameAlreadyExists(String ipv6PrefixName) {
        try {
            SelectQuery query = getIPV6TreeStructureSelectQuery();
            Criteria cri = new Criteria(new Column("SUBNET_V6", "SUBNET_V6_NAME"), ipv6PrefixName, 0);
            query.setCriteria(cri);
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            DataObject ipv6SubnetObj = persistence.get(query);
            if (ipv6SubnetObj.isEmpty()) {
                return Boolean.FALSE;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: isIPV6PrefixNameAlreadyExists :: DataAccessException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: isIPV6PrefixNameAlreadyExists :: Exception :: " + ex);
        }
        return Boolean.TRUE;
    }

    /**
     * isGlobal picks between two criteria on PARENT_ID against null that differ only in their
     * comparator. The result is FALSE only when the query succeeds and returns no rows.
     */
    public static Boolean isIPV6PrefixExists(Boolean isGlobal) {
        try {
            SelectQuery query = getIPV6TreeStructureSelectQuery();
            if (isGlobal) {
                Criteria cri = new Criteria(new Column("SUBNET_V6", "PARENT_ID"), null, 0);
                query.setCriteria(cri);
            } else {
                Criteria cri = new Criteria(new Column("SUBNET_V6", "PARENT_ID"), null, 1);
                query.setCriteria(cri);
            }
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            DataObject ipv6SubnetObj = persistence.get(query);
            if (ipv6SubnetObj.isEmpty()) {
                return Boolean.FALSE;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: isIPV6PrefixExists :: DataAccessException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: isIPV6PrefixExists :: Exception :: " + ex);
        }
        return Boolean.TRUE;
    }

    /**
     * Loads every SUBNET_V6 row with the shared column set and sort. It returns null on failure,
     * and callers that iterate it then throw into their own catch.
     */
    public static DataObject getIPV6TreeStructure() {
        DataObject ipv6SubnetObj = null;
        try {
            ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            SelectQuery query = getIPV6TreeStructureSelectQuery();
            ipv6SubnetObj = persistence.get(query);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: getIPV6TreeStructure :: Exception :: " + ex);
        }
        return ipv6SubnetObj;
    }

    /**
     * A new query is built on each call, so callers can add their own criteria without affecting
     * each other.
     */
    public static SelectQuery getIPV6TreeStructureSelectQuery() {
        SelectQuery query = new SelectQueryImpl(new Table("SUBNET_V6"));
        query.addSelectColumn(new Column("SUBNET_V6", "SUBNET_V6_ID"));
        query.addSelectColumn(new Column("SUBNET_V6", "SUBNET_V6_NAME"));
        query.addSelectColumn(new Column("SUBNET_V6", "ADDRESS_PREFIX"));
        query.addSelectColumn(new Column("SUBNET_V6", "PREFIX_LENGTH"));
        query.addSelectColumn(new Column("SUBNET_V6", "SUBNET_V6_DESCR"));
        query.addSelectColumn(new Column("SUBNET_V6", "PARENT_ID"));
        query.addSelectColumn(new Column("SUBNET_V6", "IS_LEAF"));
        // Sorting by name sets the order in which every tree view below emits its nodes.
        SortColumn sortColumn = new SortColumn(new Column("SUBNET_V6", "SUBNET_V6_NAME"), true);
        query.addSortColumn(sortColumn);
        return query;
    }

    /**
     * Returns a "tree" element holding one flat childNode per prefix. The nesting is expressed
     * only through the cid and pID attributes. On failure it may return null or a partly built
     * tree.
     */
    public static Element getIPV6TreeStructureXml() {
        Element data = null;
        try {
            DataObject ipv6SubnetObj = getIPV6TreeStructure();
            Iterator iterator = ipv6SubnetObj.getRows("SUBNET_V6");
            String treeViewType = IPAMUseBean.getTypeOfTreeView();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Validation is turned on for the factory, but a document built in memory is never
            // parsed, so this has no effect here.
            factory.setValidating(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            data = document.createElement("tree");
            document.appendChild(data);
            Element saveElement;
            SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
            // The root group node always comes from the TreeGroups row with GID 0, and its stored
            // GROUPNAME is looked up through I18nUtil before display.
            Criteria cri = new Criteria(new Column("TreeGroups", "GID"), 0, 0);
            query.setCriteria(cri);
            query.addSelectColumn(new Column(null, "*"));
            DataObject dataObj = DataAccess.get(query);
            Row treeGroupRow = dataObj.getFirstRow("TreeGroups");
            String groupName = I18nUtil.getMsg("" + treeGroupRow.get("GROUPNAME"));
            saveElement = document.createElement("childNode");
            // GROUP_0 is the pID given to every top-level prefix below, which ties the prefixes to
            // this node.
            saveElement.setAttribute("cid", "GROUP_0");
            saveElement.setAttribute("pID", "0");
            saveElement.setAttribute("name", groupName);
            data.appendChild(saveElement);
            while (iterator.hasNext()) {
                Row ipv6SunetsRow = (Row) iterator.next();
                Boolean isLeaf = (Boolean) ipv6SunetsRow.get("IS_LEAF");
                String cid = "IPV6_SITE_" + ipv6SunetsRow.get("SUBNET_V6_ID");
                String pID = "IPV6_SITE_" + ipv6SunetsRow.get("PARENT_ID");
                // A null PARENT_ID would otherwise give "IPV6_SITE_null", so top-level prefixes
                // hang directly off GROUP_0.
                if (ipv6SunetsRow.get("PARENT_ID") == null) {
                    pID = "GROUP_0";
                }
                String name = (String) ipv6SunetsRow.get("ADDRESS_PREFIX");
                // Only the "byName" view, matched ignoring case, shows the name, and only when one
                // is set; otherwise the address prefix is used.
                if (treeViewType.equalsIgnoreCase("byName") && ipv6SunetsRow.get("SUBNET_V6_NAME") != null) {
                    name = (String) ipv6SunetsRow.get("SUBNET_V6_NAME");
                }
                // The prefix length is always appended, so "Lab" at length 64 shows as "Lab/64"
                // and an unnamed row shows as "2001:db8::/64".
                name = name + "/" + ipv6SunetsRow.get("PREFIX_LENGTH");
                saveElement = document.createElement("childNode");
                saveElement.setAttribute("cid", cid);
                saveElement.setAttribute("pID", pID);
                saveElement.setAttribute("name", name);
                data.appendChild(saveElement);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: getIPV6TreeStructureXml :: Exception :: " + ex);
        }
        return data;
    }

    /**
     * Appends one node per prefix to the caller's array. On an exception, the nodes added before
     * the failure stay in it.
     */
    public static void getIPV6TreeStructureJson(JSONArray jsonArray) {
        try {
            DataObject ipv6SubnetObj = getIPV6TreeStructure();
            Iterator iterator = ipv6SubnetObj.getRows("SUBNET_V6");
            String treeViewType = IPAMUseBean.getTypeOfTreeView();
            while (iterator.hasNext()) {
                Row ipv6SunetsRow = (Row) iterator.next();
                Boolean isLeaf = (Boolean) ipv6SunetsRow.get("IS_LEAF");
                String cid = "IPV6GROUP_" + ipv6SunetsRow.get("SUBNET_V6_ID");
                // Parents are always referenced as IPV6GROUP_<id>, which matches the id given to
                // non-leaf rows, so a leaf attaches to its folder node.
                String pID = "IPV6GROUP_" + ipv6SunetsRow.get("PARENT_ID");
                if (ipv6SunetsRow.get("PARENT_ID") == null) {
                    pID = "GROUP_0";
                }
                String icon = "v6_icon1_1";
                String text = (String) ipv6SunetsRow.get("ADDRESS_PREFIX");
                if (treeViewType.equalsIgnoreCase("byName") && ipv6SunetsRow.get("SUBNET_V6_NAME") != null) {
                    text = (String) ipv6SunetsRow.get("SUBNET_V6_NAME");
                }
                text = text + "/" + ipv6SunetsRow.get("PREFIX_LENGTH");
                JSONObject jsonObj = new JSONObject();
                // Non-leaf rows become folder nodes with id IPV6GROUP_<id>. Leaf rows use a
                // different id prefix, IPV6SUBNET_<id>, and the subnet icon. Both use the display
                // text as sortValue.
                if (!isLeaf) {
                    jsonObj = new JSONObject();
                    jsonObj.put("id", cid);
                    jsonObj.put("parent", pID);
                    jsonObj.put("text", text);
                    jsonObj.put("sortValue", text);
                    jsonObj.put("icon", "v6_newfolder");
                    jsonArray.put(jsonObj);
                } else {
                    jsonObj = new JSONObject();
                    jsonObj.put("id", "IPV6SUBNET_" + ipv6SunetsRow.get("SUBNET_V6_ID"));
                    jsonObj.put("parent", pID);
                    jsonObj.put("icon", icon);
                    jsonObj.put("text", text);
                    jsonObj.put("sortValue", text);
                    jsonArray.put(jsonObj);
                }
            }
        } catch (JSONException ex) {
            logger.log(Level.WARNING, "IPV6SubnetsUtil :: getIPV6TreeStructureJson :: JSONException :: {0}", ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "IPV6SubnetsUtil :: getIPV6TreeStructureJson :: Exception :: {0}", ex);
        }
    }

    /**
     * Uses the same IPV6_SITE_ id scheme and GROUP_0 root as the XML view, so both can address the
     * same nodes. The label here is the bare address prefix, without the length and whatever the
     * view type is.
     */
    public static void getIPV6TreeStructureTableModel(JSONArray jsonArray) {
        try {
            DataObject ipv6SubnetObj = getIPV6TreeStructure();
            Iterator iterator = ipv6SubnetObj.getRows("SUBNET_V6");
            while (iterator.hasNext()) {
                Row ipv6SunetsRow = (Row) iterator.next();
                Boolean isLeaf = (Boolean) ipv6SunetsRow.get("IS_LEAF");
                String cid = "IPV6_SITE_" + ipv6SunetsRow.get("SUBNET_V6_ID");
                String pID = "IPV6_SITE_" + ipv6SunetsRow.get("PARENT_ID");
                if (ipv6SunetsRow.get("PARENT_ID") == null) {
                    pID = "GROUP_0";
                }
                String name = (String) ipv6SunetsRow.get("ADDRESS_PREFIX");
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("cid", cid);
                jsonObj.put("parentId", pID);
                jsonObj.put("groupOrSubnetName", name);
                jsonArray.put(jsonObj);
            }
        } catch (JSONException ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: getIPV6TreeStructureJson :: JSONException :: " + ex);
        } catch (Exception ex) {
            logger.log(Level.WARNING, " IPV6SubnetsUtil :: getIPV6TreeStructureJson :: Exception :: " + ex);
        }
    }

    /**
     * Links a job to the scheduler task of its parent by inserting a SCHEDULERTASK_INFO row tagged
     * "IPV6". getTaskIdOfParent already falls back to the default IPv6 task.
     */
    public static void addToSchedulerTask(Long parentId, String jobId) {

        try {
            Long taskIdFromParent = getTaskIdOfParent(parentId);
            if (taskIdFromParent == null) {
                taskIdFromParent = GroupNameTaskUtil.getDefaultGroupIPv6ID("IP_ADDRESS_MANAGER", "Default IPv6 Task", "IPv6");
            }
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            DataObject schedulerTaskInfoDO = persistence.constructDataObject();
            Row schedulerTaskInfoRow = new Row("SCHEDULERTASK_INFO");
            schedulerTaskInfoRow.set("TASK_FOR", "IPV6");
            schedulerTaskInfoRow.set("TASK_ID", taskIdFromParent);
            // jobId must be numeric; otherwise new Long throws and the catch below logs the error,
            // so no row is added.
            schedulerTaskInfoRow.set("JOB_ID", new Long(jobId));
            schedulerTaskInfoDO.addRow(schedulerTaskInfoRow);
            persistence.update(schedulerTaskInfoDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while adding IPv6 Subnet to Scheduler Task  ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Starts from the default IPv6 task ID and replaces it with the TASK_ID of the first "IPV6"
     * SCHEDULERTASK_INFO row whose JOB_ID is parentId. If there is no such row, or the query
     * throws, the default is kept.
     */
    private static long getTaskIdOfParent(Long parentId) {
        Long taskId = GroupNameTaskUtil.getDefaultGroupIPv6ID("IP_ADDRESS_MANAGER", "Default IPv6 Task", "IPv6");
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SCHEDULERTASK_INFO"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(new Column("SCHEDULERTASK_INFO", "TASK_FOR"), "IPV6", 0);
            criteria = criteria.and(new Criteria(new Column("SCHEDULERTASK_INFO", "JOB_ID"), parentId, 0));
            selectQuery.setCriteria(criteria);
            DataObject dataObjScheduleTask = DataAccess.get(selectQuery);
            if (dataObjScheduleTask.size("SCHEDULERTASK_INFO") > 0) {
                Iterator itr = dataObjScheduleTask.getRows("SCHEDULERTASK_INFO");
                if (itr.hasNext()) {
                    Row subnetScheduleTaskRow = (Row) itr.next();
                    taskId = (Long) subnetScheduleTaskRow.get("TASK_ID");
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while getting parent id from getTaskIdOfParent() from IPV6SubnetsUtil.java  ==>{0} ", ex);
            ex.printStackTrace();
        }
        return taskId;

    }

    /**
     * Same as the three-argument form, with null as the third argument.
     */
    public static Hashtable getIPv6HistoryHashtable(String ipv6SubnetID, String v6IPaddress) {
        return getIPv6HistoryHashtable(ipv6SubnetID, v6IPaddress, null);
    }

    /**
     * Runs the history query as raw SQL and collects each distinct value of its first column as a
     * key with an empty value. The table is used as a set, so duplicates collapse into one key.
     */
    public static Hashtable getIPv6HistoryHashtable(String ipv6SubnetID, String v6IPaddress, String ipv6id) {
        Hashtable ht = new Hashtable();
        try {
            SelectQuery selectQuery = IPV6SQLUtils.getIPv6HistorySelectQuery(ipv6SubnetID, v6IPaddress);
            // The SelectQuery is turned into an SQL string because SQLQueryAPI takes SQL text, not
            // query objects.
            String sqlStr = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tm = SQLQueryAPI.getAsTableModel(sqlStr, null);
            int rowcount = tm.getRowCount();
            for (int i = 0; i < rowcount; i++) {
                ht.put("" + tm.getValueAt(i, 0), "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in getIPv6HistoryHashtable method from IPV6SubnetsUtil.java  ==>{0} ", ex);
        }
        return ht;

    }

    /**
     * Overwrites SUBNET_V6_NAME for one subnet without checking for duplicates;
     * isIPV6PrefixNameAlreadyExists is the separate check.
     */
    public static void updateIPVi6SubnetName(String subnetId, String subnetName) {
        try {
            Criteria cr = new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), new Long(subnetId), 0);
            UpdateQuery updateQuery = new UpdateQueryImpl("SUBNET_V6");
            updateQuery.setUpdateColumn("SUBNET_V6_NAME", subnetName);
            updateQuery.setCriteria(cr);
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            per.update(updateQuery);
            logger.log(Level.WARNING, " Successfully Updated subnet name -> " + subnetName + " subnet id-> subnetId " + subnetId);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception in updateIPVi6SubnetName method from IPV6SubnetsUtil.java  ==>{0} ", ex);
        }
    }

    /**
     * Unlike the name update, an empty description or the text "null" is ignored, not stored, so
     * this method cannot clear a description.
     */
    public static void updateIPV6SubnetDesc(String subnetId, String subnetDesc) {
        try {
            if (subnetDesc != null && !subnetDesc.equals("") && !subnetDesc.equals("null")) {
                Criteria cr = new Criteria(new Column("SUBNET_V6", "SUBNET_V6_ID"), new Long(subnetId), 0);
                UpdateQuery updateQuery = new UpdateQueryImpl("SUBNET_V6");
                updateQuery.setUpdateColumn("SUBNET_V6_DESCR", subnetDesc.replaceAll("\\r\\n|\\r|\\n", " "));
                updateQuery.setCriteria(cr);
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                per.update(updateQuery);
                logger.log(Level.INFO, "IPV6SubnetsUtil :: updateIPV6SubnetDesc :: " + subnetDesc + " for subnetId :: " + subnetId);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updateIPV6SubnetDesc from IPV6SubnetsUtil.java  ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * toStatus is the key into the "IPResources_STATUS" category map, and that entry's ICS_ID is
     * what gets written into STATUS. When the two statuses are equal, nothing is written, but the
     * success line is still logged.
     */
    public static void modifyV6IPStatus(Long ipv6Id, int toStatus, int fromStatus) {

        try {
            if (fromStatus != toStatus) {
                Criteria cr = new Criteria(new Column("IPV6_DETAILS", "IPV6_DETAILS_ID"), ipv6Id, 0);
                UpdateQuery updateQuery = new UpdateQueryImpl("IPV6_DETAILS");
                // An unknown toStatus gives a null map, and the resulting exception is only
                // logged.
                HashMap statusMapLocal = (HashMap) IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS").get(toStatus);
                updateQuery.setUpdateColumn("STATUS", statusMapLocal.get("ICS_ID"));
                updateQuery.setCriteria(cr);
                Persistence per = (Persistence) BeanUtil.lookup("Persistence");
                per.update(updateQuery);
            }
            logger.log(Level.WARNING, "IPV6SubnetsUtil :: modifyV6IPStatus :: id " + ipv6Id + " status changed from " + fromStatus + " to " + toStatus + " successfully ");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception during V6 IP Status : ", e);
        }
    }

    /**
     * Returns the localized GROUPNAME of the TreeGroups row with this GID, or an empty string when
     * the lookup or translation throws, including when no row is found.
     */
    public static String getIPAMTreeGroupName(Long groupid) {

        try {
            SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
            Criteria cri = new Criteria(new Column("TreeGroups", "GID"), groupid, 0);
            query.setCriteria(cri);
            query.addSelectColumn(new Column(null, "*"));
            DataObject dataObj = DataAccess.get(query);
            Row treeGroupRow = dataObj.getFirstRow("TreeGroups");
            return I18nUtil.getMsg("" + treeGroupRow.get("GROUPNAME"));
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

}
