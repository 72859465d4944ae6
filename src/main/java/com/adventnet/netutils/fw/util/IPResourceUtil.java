/*
 * Adds and checks IPAM subnets, and builds or queues IP-to-MAC resource rows. Subnet creation runs
 * through chained addSubNet overloads into one of two worker methods. Each worker reads
 * overlapping subnets through getPriviousData and then either refuses the request or links the new
 * subnet to them. It then builds a SubNetwork row with its inclusion rows and writes them inside
 * the caller's transaction, or inside one it opens itself. Monitoring and auditing are registered
 * only after that write succeeds. IP/MAC pairs from the ARP table or from caller maps become
 * paired OpUtilsResources/IPResources rows and are handed to IPResPersistQue.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.ipam.IPAMImoprtData;
import com.adventnet.netutils.ipam.IPAMPublishQue;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.ipam.SubnetUsageProvider;
import com.adventnet.netutils.ipam.SupernetUtils;
import com.adventnet.netutils.networkmgmt.IPAddressManagerMailSend;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.netutils.networkmgmt.ModifyIPAddressManagerAction;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.cache.CacheManager;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

public class IPResourceUtil {

    private static Logger logger = Logger.getLogger(IPResourceUtil.class.getName());

    /**
     * Status codes share values: UP is the same object as USED (1), and AVAILABLE is the same
     * object as DOWN (3), so comparisons cannot tell the aliases apart.
     */
    public static final Integer USED = new Integer(1);
    public static final Integer UP = USED;
    public static final Integer TRANSIENT = new Integer(2);
    public static final Integer DOWN = new Integer(3);
    public static final Integer AVAILABLE = DOWN;
    public static final Integer UNKNOWN = new Integer(4);
    public static final Integer NOTSCAN = new Integer(5);
    public static final Integer RESERVED = new Integer(6);
    /**
     * The reservation codes reuse the numbers 1 to 3 of the status codes above, so they must only
     * be compared against a reservation field, never a status field.
     */
    public static final Integer NOT_RESERVED_STATUS = new Integer(1);
    public static final Integer RESERVED_STATUS = new Integer(2);
    public static final Integer RESERVED_STATIC_IP = new Integer(3);

    public static final Integer SNMP = new Integer(2);

    /**
     * Reads the overlap switch from the cache first and falls back to the static property, storing
     * what it finds back in the cache. The result is false when no value is found, and also for
     * any text other than "true" (case-insensitive) as parsed by Boolean.parseBoolean.
     */
    public static boolean isSubnetOverlapped() {
        String isOverlapEnabled = (String) CacheManager.getCacheRepository().getFromCache("IPAM_SUBNET_OVERLAP");
        if (isOverlapEnabled == null) {
            isOverlapEnabled = CommonUtil.getStaticPropertyValue("IPAM_SUBNET_OVERLAP");
            CacheManager.getCacheRepository().addToCache("IPAM_SUBNET_OVERLAP", isOverlapEnabled);
        }
        Boolean enableOverlap = (isOverlapEnabled == null) ? false : Boolean.parseBoolean(isOverlapEnabled);
        return enableOverlap;
    }

    /**
     * Loads only IPResources rows whose MACADDRESS matches the given value, using comparison code
     * 0; no OpUtilsResources rows are fetched.
     */
    public static DataObject getIPDOForMac(String macAddress) throws Exception {
        List tables = new ArrayList();
        tables.add("IPResources");
        Criteria criteria = new Criteria(new Column("IPResources", "MACADDRESS"), macAddress, 0);
        Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
        return pers.get(tables, criteria);
    }

    /**
     * Unlike getIPDOForMac, this also loads the related OpUtilsResources rows, and it filters
     * IPADDRESS with comparison code 2.
     */
    public static DataObject getIPDOForIP(String ipAddress) throws Exception {
        List tables = new ArrayList();
        tables.add("OpUtilsResources");
        tables.add("IPResources");
        Criteria criteria = new Criteria(new Column("IPResources", "IPADDRESS"), ipAddress, 2);
        Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
        return pers.get(tables, criteria);
    }

    /**
     * Nothing is written directly: the paired rows go to IPResPersistQue. Any exception is printed
     * and swallowed, so callers never learn whether the entry was queued.
     */
    public static void addToCache(String ipAddress, String macAddress, String dnsName) {
        try {
            Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
            DataObject data = pers.constructDataObject();
            String mac = CommonUtil.formatMAC(macAddress);
            Row resRow = new Row("OpUtilsResources");
            // The RESOURCEID carried by the fresh OpUtilsResources row is copied into the
            // IPResources row, which is what ties the two rows together when the queue persists
            // them.
            Object resId = resRow.get("RESOURCEID");
            Row ipRow = new Row("IPResources");
            ipRow.set("RESOURCEID", resId);
            ipRow.set("IPADDRESS", ipAddress);
            ipRow.set("MACADDRESS", mac);
            ipRow.set("DNSNAME", dnsName);
            ipRow.set(8, new Timestamp(System.currentTimeMillis()));
            ipRow.set(10, USED);

            data.addRow(resRow);
            data.addRow(ipRow);
            IPResPersistQue.getInstance().addData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When validate is set, the pair is rejected with a plain-text (not localized) message if the
     * network address computed from the mask differs from the given address. Otherwise the call
     * continues through the overload that reads the cached overlap setting.
     */
    public static String addSubNet(String netAddress, String subnetMask, boolean validate, HttpServletRequest request)
            throws Exception {
        if (validate) {
            String genNet = NetUtilities.getNetAddr(netAddress, subnetMask);
            if (!genNet.equals(netAddress)) {
                return "Given netAddress : " + netAddress + " is an ipAddress actuaal netAddress is : " + genNet;
            }
        }
        return addSubNet(netAddress, false, subnetMask, request);

    }

    /**
     * Same check as the overload above, but it passes the approval flag on, so an unapproved
     * subnet can be created with STATUS 3.
     */
    public static String addSubNet(String netAddress, String subnetMask, boolean validate, boolean isAproveRequired,
            HttpServletRequest request) throws Exception {
        if (validate) {
            String genNet = NetUtilities.getNetAddr(netAddress, subnetMask);
            if (!genNet.equals(netAddress)) {
                return "Given netAddress : " + netAddress + " is an ipAddress actuaal netAddress is : " + genNet;
            }
        }
        return addSubNet(netAddress, isAproveRequired, subnetMask, request);
    }

    /**
     * This overload always disables overlap handling and approval, ignoring the cached overlap
     * setting that the overload below reads.
     */
    public static String addSubNet(String netAddress, String subnetMask, HttpServletRequest request) throws Exception {
        return addSubNet(false, netAddress, subnetMask, false, request);
    }

    /**
     * Resolves the overlap switch through isSubnetOverlapped and delegates to the main worker.
     * This is the path both validating overloads end in.
     */
    public static String addSubNet(String netAddress, boolean isAproveRequired, String subnetMask,
            HttpServletRequest request) throws Exception {
        Boolean isOverlapEnabled = isSubnetOverlapped();
        return addSubNet(isOverlapEnabled, netAddress, subnetMask, isAproveRequired, request);
    }

    /**
     * The first argument is used as the worker's overlap switch. When true, overlapping subnets
     * are linked through SubNetwork_Inclusions instead of causing a refusal.
     */
    public static String addSubNet(boolean returnForOverlapping, String netAddress, String subnetMask,
            HttpServletRequest request) throws Exception {
        return addSubNet(returnForOverlapping, netAddress, subnetMask, false, request);
    }

    // Existing subnets that lie inside the given range or contain it
    public static DataObject getPriviousData(String netAddress, String subnetMask) throws Exception {
        // Both criteria pairs compare the stored HOSTIPSTART/HOSTIPEND with the endpoints of the
        // range computed here, so the query result depends only on that numeric range, not on the
        // address text.
        long[] range = NetUtilities.getIPRange(netAddress, subnetMask);
        Long start = new Long(range[0]);
        Long end = new Long(range[1]);
        Criteria criteria1 = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), start, 4);
        Criteria criteria2 = new Criteria(new Column("SubNetwork", "HOSTIPEND"), end, 6);
        Criteria criteria = criteria1.and(criteria2);

        criteria1 = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), start, 6);
        criteria2 = new Criteria(new Column("SubNetwork", "HOSTIPEND"), end, 4);
        Criteria criteria3 = criteria1.and(criteria2);

        criteria = criteria.or(criteria3);
        return DataAccess.get("SubNetwork", criteria);
    }

    /**
     * A separate worker that takes an explicit subnet name and skips overlap linking and the size
     * cap. Its steps run in this order: license checks, overlap refusal, row building, a
     * transactional add, then monitoring and audit.
     */
    public static String addSubNet(String netAddress, String subnetMask, String subnetName,
            HttpServletRequest request) throws Exception {

        if (OpUtilsLicenseManager.isIPAMLicenseExceeded()) {
            return I18nUtil.getMsg("opu.msgbd.IP_ADDRESS_LIMIT_EXCEEDED");
        }

        long[] range = NetUtilities.getIPRange(netAddress, subnetMask);
        Long start = new Long(range[0]);
        Long end = new Long(range[1]);

        // The range is inclusive: a range from 100 to 355 gives 256 addresses. So 256 still passes
        // the free-license check below, and 257 is refused.
        long subnetSize = end - start + 1;

        if (!LicenseUtil.isEvaluationUserNew() && OpUtilsLicenseManager.isIPAMFreeVersion() && subnetSize > 256) {
            return I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_IPAM_LICENSE");
        }

        // When a transaction is already open, this method joins it and leaves begin, commit and
        // rollback to the caller.
        boolean parentTx = DataAccess.getTransactionManager().getTransaction() != null;
        DataObject previousData = getPriviousData(netAddress, subnetMask);
        StringBuffer sbf = new StringBuffer();
        int prevSize = previousData.size("SubNetwork");

        boolean validateError = true;

        // An exact match is a single overlapping row with the same address and mask. It sets
        // validateError to false, and the method then returns null without adding anything.
        if (prevSize == 1) {
            String subnet = (String) previousData.getFirstValue("SubNetwork", 2);
            String mask = (String) previousData.getFirstValue("SubNetwork", 3);
            if (subnet.equals(netAddress) && mask.equals(subnetMask)) {
                validateError = false;
            }
        }

        if (prevSize > 0) {
            if (!validateError) {
                return null;
            }
            // status is read only when exactly one row overlaps. With several rows it stays 0, so
            // the generic overlap message is chosen.
            int status = 0;
            if (prevSize == 1) {
                Row row = previousData.getRow("SubNetwork");
                String sunnetAdd = (String) row.get(2);
                String mask = (String) row.get(3);
                status = (Integer) row.get("STATUS");
                if (sunnetAdd.equals(netAddress) && mask.equals(subnetMask)) {
                    return I18nUtil.getMsg("opu.ipam.SubnetAlreadyAddedPlusDetails", sunnetAdd, mask);
                }
            }
            Iterator iterator = previousData.getRows("SubNetwork");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                sbf.append((String) row.get("NETWORKADDRESS"));
                sbf.append(" - ");
                sbf.append((String) row.get("SUBNETMASKADDRESS"));
                if (iterator.hasNext()) {
                    sbf.append(" , ");
                }
            }
            if (status == 3) {
                return I18nUtil.getMsg("opu.ipam.SubnetOverlapDiscoveredMsg", sbf);
            } else {
                return I18nUtil.getMsg("opu.ipam.SubnetOverlapMsg", sbf);
            }
        }
        Row subNetRow = new Row("SubNetwork");
        subNetRow.set("NETWORKADDRESS", netAddress);
        subNetRow.set("SUBNETMASKADDRESS", subnetMask);
        subNetRow.set("HOSTIPSTART", start);
        subNetRow.set("HOSTIPEND", end);
        subNetRow.set("SUBNET_SIZE", subnetSize);
        // Column 16 receives the default group id for the IP address manager module.
        subNetRow.set(16, GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER"));
        if (subnetName != null && !subnetName.equalsIgnoreCase("null") && subnetName.trim().length() > 0) {
            subNetRow.set("SUBNET_NAME", subnetName);
        }
        // The scan-option string defaults to "1110" here. The main worker builds the same
        // four-character string from request flags instead.
        subNetRow.set("SCAN_DETAILS", "1110");
        subNetRow.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));

        String credentialId = IPAMAPIUtil.getSubnetCredentialId(netAddress);
        subNetRow.set("CREDENTIALID", credentialId);
        // GeneralUtil.getCurrentLoginUser is called twice. "--" is stored when there is no request
        // or no logged-in user.
        if (request != null && GeneralUtil.getCurrentLoginUser(request) != null) {
            subNetRow.set("UNAME", GeneralUtil.getCurrentLoginUser(request));
        } else {
            subNetRow.set("UNAME", "--");
        }

        DataObject data = DataAccess.constructDataObject();
        // When the server role is 2, the row carries the probe key as PROBEID, and after the add
        // the same DataObject is forwarded through OputilsDistributionUtil.
        if (NmsUtil.getServerRole() == 2) {
            subNetRow.set("PROBEID", Long.valueOf(Long.valueOf(NmsUtil.getProbeKey())));
        }
        data.addRow(subNetRow);

        logger.log(Level.INFO, "getContainingSupernets() SupernetUtils {0}", data);

        SupernetUtils supernetUtils = new SupernetUtils();
        List<Long> supernetArr = supernetUtils.getContainingSupernets(start, end);

        Iterator i = supernetArr.iterator();

        Row subRow = data.getRow("SubNetwork");
        // NETID and STATUS are read from the row before it is saved. The NETID becomes the link
        // key in each SuperNetwork_Inclusions row, which is added to the same DataObject so it is
        // written together with the subnet.
        Object netId = subRow.get("NETID");
        int status = (Integer) subRow.get("STATUS");

        // Supernet links are skipped when the new row's STATUS is 3.
        if (status != 3) {
            while (i.hasNext()) {
                Long supernetId = (Long) i.next();
                Row supernetRow = new Row("SuperNetwork_Inclusions");
                supernetRow.set("NETID", netId);
                supernetRow.set("SUPERNETID", supernetId);
                data.addRow(supernetRow);
            }

        }

        logger.log(Level.INFO, "getContainingSupernets() SupernetUtils {0}", data);

        if (!parentTx) {
            DataAccess.getTransactionManager().begin();
        }
        // The add, the message hiding and the central forwarding all run inside the transaction,
        // so a failure in any of them rolls back the add when this method owns the transaction.
        // The exception is then rethrown.
        try {

            DataAccess.add(data);

            if (IPAMAPIUtil.getScannedSubnetCount() > 1) {
                MessageProvider.getInstance().hideMessageForAction("OpUSubnetisnotadded");
            }

            if (NmsUtil.getServerRole() == 2) {
                new OputilsDistributionUtil().addIPAMDataObjectToCentral(data);
            }
            if (!parentTx) {
                DataAccess.getTransactionManager().commit();
            }
        } catch (Exception e) {
            if (!parentTx) {
                DataAccess.getTransactionManager().rollback();
            }
            throw e;
        }
        // Monitoring and auditing run only after a successful add, because a failure above has
        // already rethrown.
        SubnetUsageProvider.addPerformanceMonitorForSubnet(netAddress);

        String parentPath = I18nUtil.getMsg("opu.common.DEFAULT_GROUP");
        // With a request, the parentPath parameter replaces the default group text even when it is
        // absent, so the audit text may then read "null".
        if (request != null) {
            parentPath = request.getParameter("parentPath");
        }

        new Audit().addAuditData("IP_ADDRESS_MANAGER", 1, netAddress,
                "Subnet " + "\"" + netAddress + "\"" + " has been added manually" + " ( " + parentPath + " )",
                "opu.audit.SUBNET_ADDED", netAddress + "@@@" + parentPath, "admin");
        return null;
    }

    /**
     * Main worker. It checks the license, rejects ranges over 70000 addresses, and scans
     * overlapping subnets to approve, refuse or link them. It then builds the subnet, domain,
     * inclusion and supernet rows and writes them in one DataObject. null means the subnet was
     * added or approved; any other return value is a user message.
     */
    public static String addSubNet(boolean isOverlapEnabled, String netAddress, String subnetMask,
            boolean isAproveRequired, HttpServletRequest request) throws Exception {

        // Both license checks are skipped when approval is required, so subnets awaiting approval
        // can be recorded beyond the license limits.
        if (!isAproveRequired && OpUtilsLicenseManager.isIPAMLicenseExceeded()) {
            return I18nUtil.getMsg("opu.msgbd.IP_ADDRESS_LIMIT_EXCEEDED");
        }

        long[] range = NetUtilities.getIPRange(netAddress, subnetMask);
        Long start = new Long(range[0]);
        Long end = new Long(range[1]);

        long subnetSize = end - start + 1;
        List inclusiveSubnetList = new ArrayList();
        List exclusiveSubnetList = new ArrayList();
        if (!isAproveRequired && !LicenseUtil.isEvaluationUserNew() && OpUtilsLicenseManager.isIPAMFreeVersion()
                && subnetSize > 256) {
            return I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_IPAM_LICENSE");
        }
        // The cap counts addresses from the inclusive range. A size of 65536 is accepted and
        // 131072 is rejected, with a plain-text message.
        if (subnetSize > 70000) {
            logger.log(Level.INFO, "IMPORTANT :: Subnets bigger than Class B will not Added");
            return "Class A subnet cannot be added";
        }
        boolean parentTx = DataAccess.getTransactionManager().getTransaction() != null;
        DataObject previousData = getPriviousData(netAddress, subnetMask);
        StringBuffer sbf = new StringBuffer();
        Iterator itr = previousData.getRows("SubNetwork");
        // Rows are handled in the order DataAccess returns them. Each branch below may return
        // early, so an overlapping row met before an exact match can decide the outcome.
        while (itr.hasNext()) {
            Row row = (Row) itr.next();
            String subnet = (String) row.get("NETWORKADDRESS");
            long netId = (Long) row.get("NETID");
            String mask = (String) row.get("SUBNETMASKADDRESS");
            int status = (Integer) row.get("STATUS");
            long subStart = (Long) row.get("HOSTIPSTART");
            long subEnd = (Long) row.get("HOSTIPEND");
            // For an exact match whose STATUS is 3 (the value written when approval is required),
            // a call with a request approves the subnet by updating it from the request
            // parameters. Without a request, the same match is reported as already added.
            if (subnet.equals(netAddress) && mask.equals(subnetMask)) {
                if (status == 3 && request != null) {
                    logger.log(Level.INFO, "Approving subnet :{0} ", netAddress);
                    ModifyIPAddressManagerAction modifyIPAddressManagerAction = new ModifyIPAddressManagerAction();
                    modifyIPAddressManagerAction.updateSubnetDetails(request);
                    return null;
                } else {
                    return I18nUtil.getMsg("opu.ipam.SubnetAlreadyAddedPlusDetails", netAddress, mask);
                }
            } else if (isOverlapEnabled) {// subnet Overlapping

                logger.log(Level.INFO, "Overlapping ");
                // Classification by endpoints. If the new range is 1000–1999, an existing range of
                // 1200–1299 lies inside it and goes to inclusiveSubnetList. An existing range of
                // 500–2500 contains it and goes to exclusiveSubnetList. A partial overlap fits
                // neither test and is not linked.
                if (subStart >= start && subEnd <= end) {
                    inclusiveSubnetList.add(netId);
                } else if (subStart <= start && subEnd >= end) {
                    exclusiveSubnetList.add(netId);
                }
            } else {
                // With overlap disabled, the method returns at the first non-matching overlapping
                // row, so the message names only that subnet.
                sbf.append(subnet);
                sbf.append(" - ");
                sbf.append(mask);
                if (itr.hasNext()) {
                    sbf.append(" , ");
                }
                if (status == 3) {
                    return I18nUtil.getMsg("opu.ipam.SubnetOverlapDiscoveredMsg", sbf);
                } else {
                    return I18nUtil.getMsg("opu.ipam.SubnetOverlapMsg", sbf);
                }
            }
        }
        Row subNetRow = new Row("SubNetwork");
        subNetRow.set("NETWORKADDRESS", netAddress);
        subNetRow.set("SUBNETMASKADDRESS", subnetMask);
        subNetRow.set("HOSTIPSTART", start);
        subNetRow.set("HOSTIPEND", end);
        subNetRow.set("SUBNET_SIZE", subnetSize);
        subNetRow.set(16, GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER"));

        // Name, description, VLAN, location, scan options and credentials are taken only from the
        // request. A call without a request stores none of them, and no ADDEDTIME either.
        if (request != null) {

            String subnetName = request.getParameter("subnetName");
            String desc = request.getParameter("desc");
            String vlanName = request.getParameter("vlanName");
            String location = request.getParameter("location");
            String scanList = "";
            String ping = request.getParameter("ping");
            String snmpping = request.getParameter("snmpping");
            String dnsresolve = request.getParameter("dnsresolve");
            String wmi = request.getParameter("wmi");
            String deviceCredential = request.getParameter("credentialNames");

            // The IPAMImoprtData instance is discarded; getCredentialIds is called statically on
            // the credential names parameter.
            new IPAMImoprtData();
            String actualCredId = IPAMImoprtData.getCredentialIds(deviceCredential);

            // Each of the four flags adds "1" if its parameter is present and "0" if not, in the
            // order ping, SNMP ping, DNS resolve, WMI. For example, ping and dnsresolve alone give
            // "1010".
            scanList = (ping == null) ? "0" : "1";
            scanList += (snmpping == null) ? "0" : "1";
            scanList += (dnsresolve == null) ? "0" : "1";
            scanList += (wmi == null) ? "0" : "1";

            if (subnetName != null && !subnetName.equalsIgnoreCase("null") && subnetName.trim().length() > 0) {
                subNetRow.set("SUBNET_NAME", subnetName);
            }

            if (desc != null && desc.length() > 0) {
                subNetRow.set("SUBNET_DESC", desc);
            }
            if (vlanName != null && vlanName.length() > 0) {
                subNetRow.set("VLAN_NAME", vlanName);
            }
            if (location != null && location.length() > 0) {
                subNetRow.set("PHYSICAL_LOC", location);
            }
            if (scanList != null && scanList.length() > 0) {
                subNetRow.set("SCAN_DETAILS", scanList);
            }
            if (actualCredId != null) {
                subNetRow.set("CREDENTIALID", actualCredId);
            }
            subNetRow.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));
        }

        if (request != null && GeneralUtil.getCurrentLoginUser(request) != null) {
            subNetRow.set("UNAME", GeneralUtil.getCurrentLoginUser(request));
        } else {
            subNetRow.set("UNAME", "--");
        }

        // STATUS 3 marks the subnet as awaiting approval. The same value triggers the approval
        // branch above when the subnet is later added again with a request.
        if (isAproveRequired) {
            subNetRow.set("STATUS", new Integer(3));
        }

        DataObject data = DataAccess.constructDataObject();

        // "-1" means no domain was chosen. Any other value must parse as a long: a non-numeric
        // value throws before anything is written. The domain row takes the new subnet's column-1
        // value as its key.
        if (request != null && request.getParameter("adDomain") != null && !request.getParameter("adDomain").equals("-1")) {
            Long domainID = Long.parseLong(request.getParameter("adDomain"));
            Row subnetDomainRow = new Row("SubnetDomain");
            subnetDomainRow.set(1, subNetRow.get(1));
            subnetDomainRow.set(2, domainID);
            data.addRow(subnetDomainRow);
        }

        if (NmsUtil.getServerRole() == 2) {
            subNetRow.set("PROBEID", Long.valueOf(Long.valueOf(NmsUtil.getProbeKey())));
        }
        data.addRow(subNetRow);

        // In SubNetwork_Inclusions, NETID is always the enclosing subnet and SUBNETID the enclosed
        // one. Here the new subnet encloses each listed existing subnet.
        for (int i = 0; i < inclusiveSubnetList.size(); i++) {
            Row subnetInclusionsRow = new Row("SubNetwork_Inclusions");
            subnetInclusionsRow.set("NETID", subNetRow.get(1));
            subnetInclusionsRow.set("SUBNETID", inclusiveSubnetList.get(i));
            data.addRow(subnetInclusionsRow);
        }

        // The direction is reversed from the loop above: each listed existing subnet encloses the
        // new one, so it goes in NETID.
        for (int i = 0; i < exclusiveSubnetList.size(); i++) {
            Row subnetInclusionsRow = new Row("SubNetwork_Inclusions");
            subnetInclusionsRow.set("NETID", exclusiveSubnetList.get(i));
            subnetInclusionsRow.set("SUBNETID", subNetRow.get(1));
            data.addRow(subnetInclusionsRow);
        }

        SupernetUtils supernetUtils = new SupernetUtils();

        List<Long> supernetArr = supernetUtils.getContainingSupernets(start, end);

        Iterator i = supernetArr.iterator();

        Row subRow = data.getRow("SubNetwork");
        Object netId = subRow.get("NETID");
        // Supernet links are added only for subnets that don't need approval, matching the STATUS
        // 3 skip in the other worker.
        if (!isAproveRequired) {
            while (i.hasNext()) {
                Long supernetId = (Long) i.next();
                Row supernetRow = new Row("SuperNetwork_Inclusions");
                supernetRow.set("NETID", netId);
                supernetRow.set("SUPERNETID", supernetId);
                data.addRow(supernetRow);
            }
        }

        // Same transaction rule as the other worker: begin, commit and rollback happen only when
        // no transaction was already open, and a failure is rethrown after the rollback.
        if (!parentTx) {
            DataAccess.getTransactionManager().begin();
        }
        try {
            DataAccess.add(data);
            if (IPAMAPIUtil.getScannedSubnetCount() > 1) {
                MessageProvider.getInstance().hideMessageForAction("OpUSubnetisnotadded");
            }
            if (NmsUtil.getServerRole() == 2) {
                new OputilsDistributionUtil().addIPAMDataObjectToCentral(data);
            }
            if (!parentTx) {
                DataAccess.getTransactionManager().commit();
            }
        } catch (Exception e) {
            if (!parentTx) {
                DataAccess.getTransactionManager().rollback();
            }
            throw e;
        }
        SubnetUsageProvider.addPerformanceMonitorForSubnet(netAddress);

        // Message-bar updates for discovered subnets are best effort. A failure is only logged and
        // doesn't undo the committed add.
        try {
            if (isAproveRequired) {
                MessageProvider.getInstance().hideMessageForAction("OpUDiscoverSubnets");
                MessageProvider.getInstance().unhideMessageForAction("OpUNewSubnetsDiscovered");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "errorMessage while handling the msg:{0} ", ex);
        }

        String parentPath = I18nUtil.getMsg("opu.common.DEFAULT_GROUP");
        if (request != null) {
            parentPath = request.getParameter("parentPath");
        }

        // Subnets awaiting approval get no audit entry here.
        if (!isAproveRequired) {
            new Audit().addAuditData("IP_ADDRESS_MANAGER", 1, netAddress,
                    "Subnet " + "\"" + netAddress + "\"" + " has been added manually" + " ( " + parentPath + " )",
                    "opu.audit.SUBNET_ADDED", netAddress + "@@@" + parentPath,
                    CommonUtil.getDefaultAdminUser());
        }
        return null;
    }

    /**
     * Converts the string at column 3 to a number and stores it at column 4. A null result, or a
     * value of 0 or less, is stored as null.
     */
    public static void fillAddrInLong(Row row) {
        String ipAddress = (String) row.get(3);
        Long addrLong = NetUtilities.getAddrLong(ipAddress);
        addrLong = (addrLong != null && addrLong.longValue() > 0) ? addrLong : null;
        row.set(4, addrLong);
    }

    /**
     * Every ARP entry is queued for persistence first, even when the address is then loaded from
     * the database. An address found in ARP is answered from memory with a freshly built row pair
     * instead of a query.
     */
    public static DataObject getIPDOFromARPOrDB(String ipAddress) throws Exception {
        Map hash = Ping.getArpAddrs();
        addIpMacInQue(hash);
        if (hash.containsKey(ipAddress)) {
            Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
            DataObject data = pers.constructDataObject();
            String mac = hash.get(ipAddress) + "";
            mac = CommonUtil.formatMAC(mac);
            Row resRow = new Row("OpUtilsResources");
            Object resId = resRow.get("RESOURCEID");
            Row ipRow = new Row("IPResources");
            ipRow.set("RESOURCEID", resId);
            ipRow.set("IPADDRESS", ipAddress);
            ipRow.set("MACADDRESS", mac);
            ipRow.set(8, new Timestamp(System.currentTimeMillis()));
            ipRow.set(10, USED);

            data.addRow(resRow);
            data.addRow(ipRow);
            ((WritableDataObject) data).clearOperations();
            return data;
        }
        return getIPDOForIP(ipAddress);
    }

    public static void addLocalARPInQue() throws Exception {
        Map hash = Ping.getArpAddrs();
        addIpMacInQue(hash);
    }

    /**
     * The map is keyed by MAC with IP values; addIpMacInQue below expects the opposite
     * orientation.
     */
    public static void addMacIpInQue(Map hash) throws Exception {
        addMacMapInQue(hash, false);
    }

    public static void addIpMacInQue(Map hash) throws Exception {
        addMacMapInQue(hash, true);
    }

    public static DataObject getMACMapAsDO(Map hash, boolean ipMap) throws Exception {
        return getMACMapAsDO(hash, ipMap, false);
    }

    /**
     * ipMap selects the orientation: true means IP keys with MAC values, false means MAC keys with
     * IP values. In the second case entries without an IP are skipped. An empty or null key set
     * yields an empty DataObject, never null.
     */
    public static DataObject getMACMapAsDO(Map hash, boolean ipMap, boolean resolveDNS) throws Exception {
        Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
        DataObject data = pers.constructDataObject();
        Set keySet = hash.keySet();
        if (keySet != null && keySet.size() > 0) {
            Iterator it = keySet.iterator();
            String ip = null;
            String mac = null;
            while (it.hasNext()) {
                if (ipMap) {
                    ip = it.next() + "";
                    mac = hash.get(ip) + "";
                } else {
                    mac = it.next() + "";
                    ip = (hash.get(mac) == null) ? null : hash.get(mac) + "";
                    if (ip == null) {
                        continue;
                    }
                }
                mac = CommonUtil.formatMAC(mac);
                Row resRow = new Row("OpUtilsResources");
                Object resId = resRow.get("RESOURCEID");
                Row ipRow = new Row("IPResources");
                ipRow.set("RESOURCEID", resId);
                ipRow.set("IPADDRESS", ip);
                ipRow.set("MACADDRESS", mac);
                // With resolveDNS, one lookup runs per entry, and the name is stored only when it
                // differs from the IP text ignoring case.
                if (resolveDNS) {
                    String dns = NetUtilities.getDNSName(ip);
                    if (!dns.equalsIgnoreCase(ip)) {
                        ipRow.set("DNSNAME", dns);
                    }
                }

                // Each pair gets its own timestamp at column 8 and status USED at column 10, as in
                // addToCache.
                ipRow.set(8, new Timestamp(System.currentTimeMillis()));
                ipRow.set(10, USED);

                data.addRow(resRow);
                data.addRow(ipRow);
            }
            return data;
        } else {
            return data;
        }
    }

    private static void addMacMapInQue(Map hash, boolean ipMap) throws Exception {
        DataObject data = getMACMapAsDO(hash, ipMap);
        // Only queues when at least one IPResources row was built, so an empty map causes no queue
        // activity.
        if (data != null && data.size("IPResources") > 0) {
            IPResPersistQue.getInstance().addData(data);
        }
    }

    /**
     * Converts the collection to a String array; every element must be a String or toArray throws
     * ArrayStoreException.
     */
    public static Map getIPMac(Collection ips) throws Exception {
        String[] ipAdds = new String[ips.size()];
        ipAdds = (String[]) (String[]) ips.toArray(ipAdds);
        return getIPMac(ipAdds);
    }

    public static Map getIPMac(String[] ips) throws Exception {
        // Filters column 3 of IPResources against the whole array with comparison code 8.
        Criteria criteria = new Criteria(new Column("IPResources", 3), ips, 8);
        return getIPMac(criteria);
    }

    /**
     * Builds an IP-to-MAC map from the query. If an IP appears on several rows, the last one read
     * wins. The data set and the connection are closed in finally, data set first, even when the
     * query fails.
     */
    public static Map getIPMac(Criteria criteria) throws Exception {
        Connection conn = null;
        DataSet ds = null;
        Map ipMacMap = new HashMap();
        try {
            conn = RelationalAPI.getInstance().getConnection();
            SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
            query.addSelectColumn(new Column("IPResources", "IPADDRESS"));
            query.addSelectColumn(new Column("IPResources", "MACADDRESS"));
            query.setCriteria(criteria);
            ds = RelationalAPI.getInstance().executeQuery(query, conn);
            while (ds.next()) {
                ipMacMap.put(ds.getValue(1), ds.getValue(2));
            }
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return ipMacMap;
    }

    /**
     * The net id and collected data are wrapped in an IPAMPublishQue task and handed to
     * IPResPersistQue together with the onDemand flag.
     */
    public static void addToPublishQue(Long netId, Hashtable publishMap, boolean onDemand) {
        logger.log(Level.INFO, "IPAMPublishQue called for publish the Collected data Net Id==>{0}", netId);
        IPAMPublishQue ipPublishQ = new IPAMPublishQue(netId, publishMap);

        IPResPersistQue.getInstance().executeInQueCheckQueSize(ipPublishQ, onDemand);
    }

    /**
     * Computes the subnet's usage from its net id before sending. The overload taking a Double
     * skips that step. Both only log and print failures.
     */
    public static void sendMailForIpUsage(Long netId, String subnetAddress) {
        try {
            logger.log(Level.WARNING, "sendMailForIpUsage() called for send mail about ip usage==>{0}", netId);
            IPAddressManagerMailSend ipMail = new IPAddressManagerMailSend();
            Double subnetUsage = ipMail.getIpUsage(netId);
            ipMail.sendMailForIpUsage(subnetUsage, subnetAddress);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while sending IP Usage of a subnet  ==>{0} ", ex);

            ex.printStackTrace();
        }
    }

    /**
     * Clears DNSNAME and FORWORD_ADDRINLONG and sets DNS_LOOKUP_STATUS to 2 on the IPResources
     * rows selected by comparison code 1 on DNSNAME. request must not be null, because both the
     * success and the failure paths write its errorMessage attribute.
     */
    public static void flushDNSDetails(HttpServletRequest request) {
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("IPResources");
            Criteria criteria = new Criteria(new Column("IPResources", "DNSNAME"), null, 1);
            updateQuery.setUpdateColumn("DNSNAME", null);
            updateQuery.setUpdateColumn("DNS_LOOKUP_STATUS", new Integer(2));
            updateQuery.setUpdateColumn("FORWORD_ADDRINLONG", null);
            updateQuery.setCriteria(criteria);
            DataAccess.update(updateQuery);
            logger.log(Level.INFO, "flushDNSDetails() in IPResourceUtil updated successfully.");
            // A null errorMessage tells the page that the flush succeeded. The catch stores the
            // exception message instead.
            request.setAttribute("errorMessage", null);
            new Audit().addAuditData("IP_ADDRESS_MANAGER", 2, "opu.common.OTHERS",
                    "DNS names have been flushed successfully.", "opu.audit.IPAM_DNS_FLUSH", "",
                    WebClientUtilities.getLoggedInUserName());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in flushDNSDetails() in IPResourceUtil.java  ==>{0} ", ex);
            request.setAttribute("errorMessage", ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void sendMailForIpUsage(Double subnetUsage, String subnetAddress) {
        try {
            logger.log(Level.WARNING, "sendMailForIpUsage() called for send mail about ip usage==>{0}", subnetUsage);
            IPAddressManagerMailSend ipMail = new IPAddressManagerMailSend();
            ipMail.sendMailForIpUsage(subnetUsage, subnetAddress);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured while sending IP Usage of a subnet  ==>{0} ", ex);

            ex.printStackTrace();
        }
    }

    /**
     * Finds the subnet holding the server's IP and imports it into the default group. If none
     * exists, it adds one under the default mask. Either way, it then scans that subnet. Every
     * failure is caught and logged.
     */
    public static void addOrApproveLocalSubnet() {
        try {

            String serverIP = CommonUtil.getServerIP();

            if (serverIP != null && CommonUtil.validateIP(serverIP)) {
                Long localIpLong = NetUtilities.getAddrLong(serverIP);

                Long netID = getBelongingSubnetId(localIpLong);
                // A negative id fails isDigits because of its minus sign: -5 becomes "-5". It is
                // then handled as if no subnet covered the address.
                if (netID == null || !NumberUtils.isDigits("" + netID)) {
                    String subnetMask = OthersPropertyUtil.getInstance().getOthersProperty("default_subnet_mask");
                    String subnetAddress = serverIP.substring(0, serverIP.lastIndexOf(".")) + ".0";

                    DataObject dataObj = getPriviousData(subnetAddress, subnetMask);

                    int subnetSize = dataObj.size("SubNetwork");

                    // The subnet is added only when size returns -1. The new NETID is then read
                    // back by querying the same range again.
                    if (subnetSize == -1) {

                        addSubNet(subnetAddress, false, subnetMask, null);

                        dataObj = getPriviousData(subnetAddress, subnetMask);
                        netID = (Long) dataObj.getRow("SubNetwork").get("NETID");

                        IPAMTreeAction.addNewSubnet(netID, subnetAddress, "2");
                    }
                } else {
                    IPAMTreeAction.importSubnet(netID, null, IPAMTreeAction.getDefaultGroupId());
                }

                // If the subnet was neither found nor added, netID is still null here. The Long
                // conversion then throws and the catch below runs, so no scan starts.
                ArrayList netIds = new ArrayList();
                netIds.add(new Long("" + netID));

                IPAddressScanAction ipAddressScanAction = new IPAddressScanAction();
                ipAddressScanAction.scanSelectedSubnets(netIds, true);

            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in addOrApproveLocalSubnet() in IPResourceUtil.java  ==>{0} ",
                    ex);

            ex.printStackTrace();
        }

    }

    /**
     * Returns the NETID of the first SubNetwork row whose host range covers the address, or null
     * when none does or the query fails.
     */
    private static Long getBelongingSubnetId(Long localIpLong) {
        Long subnetId = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
            selectQuery.addSelectColumn(new Column(null, "*"));

            // Subnet whose host range covers the given address
            Criteria hostipStartCriteria = new Criteria(new Column("SubNetwork", "HOSTIPSTART"), localIpLong, 6);
            Criteria hostipEndCriteria = new Criteria(new Column("SubNetwork", "HOSTIPEND"), localIpLong, 4);
            Criteria criteria = hostipStartCriteria.and(hostipEndCriteria);

            selectQuery.setCriteria(criteria);

            DataObject dataObj = DataAccess.get(selectQuery);

            // If several subnets cover the address, only the first row's NETID is used, in
            // whatever order DataAccess returns the rows.
            if (dataObj.size("SubNetwork") > 0) {
                subnetId = (Long) dataObj.getFirstValue("SubNetwork", "NETID");
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getBelongingSubnetId() in IPResourceUtil.java ==>{0} ", ex);

            ex.printStackTrace();
        }
        return subnetId;
    }
}
