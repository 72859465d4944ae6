/*
 * Applies edits to an IPAM subnet taken from an HTTP request, and offers small lookup and rename
 * helpers. updateSubnetDetails resolves the NETID, looking it up by address when the request omits
 * it, and checks that the current user's scope covers the subnet. It then writes one UpdateQuery
 * on SubNetwork, renames the matching TreeGroups entry when the address changed and upserts
 * SubnetDomain through updateSubnetDomain. Finally it hides two pending-subnet messages and
 * records an audit entry. Failures in that flow are logged and reported to the page through the
 * errorMessage request attribute instead of being thrown.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.IPAMImoprtData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ModifyIPAddressManagerAction {
    private static Logger logger;

    /**
     * Stores the AD domain chosen for a subnet. Nothing happens when adDomain is absent or -1.
     * Otherwise the existing SubnetDomain row for netID gets the new domain in column 2, or a new
     * row with the NETID and domain is added. A non-numeric adDomain makes parseLong throw to the
     * caller.
     */
    public void updateSubnetDomain(final HttpServletRequest request, final Long netID) throws Exception {
        Long domainID = null;
        if (IPAMAPIUtil.isNull(request.getParameter("adDomain")) || request.getParameter("adDomain").equals("-1")) {
            return;
        }
        domainID = Long.parseLong(request.getParameter("adDomain"));
        final Criteria subnetDomainCr = new Criteria(new Column("SubnetDomain", "NETID"), netID, 0);
        final DataObject subnetDomainObj = DataAccess.get("SubnetDomain", subnetDomainCr);
        if (!subnetDomainObj.isEmpty()) {
            final Row subnetDomainRow = subnetDomainObj.getFirstRow("SubnetDomain");
            subnetDomainRow.set(2, domainID);
            subnetDomainObj.updateRow(subnetDomainRow);
        }
        else if (domainID != null) {
            final Row subnetDomainRow = new Row("SubnetDomain");
            subnetDomainRow.set(1, netID);
            subnetDomainRow.set(2, domainID);
            subnetDomainObj.addRow(subnetDomainRow);
        }
        // One update call persists either the changed row or the newly added one.
        DataAccess.update(subnetDomainObj);
    }

    public void updateSubnetDetails(final HttpServletRequest request) {
        try {
            final String actualSubnetAddress = request.getParameter("actualSubnetAddress");
            String id = request.getParameter("NETID");
            String subnet = request.getParameter("NETWORKADDRESS");
            final String addType = request.getParameter("addType");
            String mask = request.getParameter("mask");
            // A manual add sends the address and mask as subnetAddress and subnetMask, which
            // replace NETWORKADDRESS and mask.
            if (SPMAPIUtil.isNotNull(addType) && addType.equalsIgnoreCase("manual")) {
                subnet = request.getParameter("subnetAddress");
                mask = request.getParameter("subnetMask");
            }
            if (!IPAMAPIUtil.isNotNull(id) && IPAMAPIUtil.isNotNull(subnet)) {
                final ModifyIPAddressManagerAction modifyIPAddressManagerActionObj = new ModifyIPAddressManagerAction();
                if (IPAMAPIUtil.isNotNull(actualSubnetAddress) && !actualSubnetAddress.equals(subnet)) {
                    id = modifyIPAddressManagerActionObj.getSubNetId(actualSubnetAddress);
                }
                else {
                    id = modifyIPAddressManagerActionObj.getSubNetId(subnet);
                }
            }
            // No matching subnet: nothing is changed and no error is set.
            if (IPAMAPIUtil.isNull(id)) {
                return;
            }
            final OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            // A subnet outside the user's scope is left untouched and an error message is set for
            // the page.
            if (!opuscopeuser.isIPAMSubnetAssociateWithUser(Long.valueOf(id))) {
                request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin"));
                return;
            }
            final String ping = request.getParameter("ping");
            final String snmpping = request.getParameter("snmpping");
            final String dnsresolve = request.getParameter("dnsresolve");
            final String wmi = request.getParameter("wmi");
            final String treePath = request.getParameter("parentPath");
            // SCAN_DETAILS is four 0/1 characters in the order ping, snmpping, dnsresolve, wmi. A
            // flag is 0 only when its parameter is missing or equals off, ignoring case. Example:
            // ping=on, snmpping missing, dnsresolve=on and wmi=off give 1010.
            String scanDetails = (ping == null || ping.equalsIgnoreCase("off")) ? "0" : "1";
            scanDetails += ((snmpping == null || snmpping.equalsIgnoreCase("off")) ? "0" : "1");
            scanDetails += ((dnsresolve == null || dnsresolve.equalsIgnoreCase("off")) ? "0" : "1");
            scanDetails += ((wmi == null || wmi.equalsIgnoreCase("off")) ? "0" : "1");
            int subnetSize = 0;
            // The size is the inclusive count of the range, end - start + 1, so a range of 100 to
            // 355 gives 256. Without a mask it stays 0 and SUBNET_SIZE is not written.
            if (SPMAPIUtil.isNotNull(mask)) {
                final long[] range = NetUtilities.getIPRange(subnet, mask);
                final Long start = new Long(range[0]);
                final Long end = new Long(range[1]);
                subnetSize = (int)(end - start) + 1;
            }
            if (id == null || id.trim().equalsIgnoreCase("")) {
                return;
            }
            if (request == null) {
                return;
            }
            String actionFrom = request.getParameter("actionFrom");
            // Without the parameter, the approveSubnet attribute is used. String concatenation
            // turns a missing attribute into the text null, which never matches approveSubnet
            // below.
            if (!SPMAPIUtil.isNotNull(actionFrom)) {
                actionFrom = "" + request.getAttribute("approveSubnet");
            }
            String subnetName = request.getParameter("subnetName");
            String desc = request.getParameter("desc");
            String vlanName = request.getParameter("vlanName");
            String location = request.getParameter("location");
            final String credentialNames = request.getParameter("credentialNames");
            Long groupID = null;
            String credentialId = null;
            // A group id of -1 stands for the default IP_ADDRESS_MANAGER group; a non-numeric
            // value throws and ends in the catch block.
            if (request.getParameter("subnetGroupID") != null) {
                groupID = Long.parseLong(request.getParameter("subnetGroupID"));
                if (groupID == -1L) {
                    groupID = GroupNameTaskUtil.getDefaultGroupID("IP_ADDRESS_MANAGER");
                }
            }
            // Blank optional fields become null, so their columns are cleared rather than set to
            // empty text; a subnet name that is the literal text null is treated the same way.
            if (subnetName != null && (subnetName.equalsIgnoreCase("null") || subnetName.trim().length() <= 0)) {
                subnetName = null;
            }
            if (desc != null && desc.length() <= 0) {
                desc = null;
            }
            if (vlanName != null && vlanName.length() <= 0) {
                vlanName = null;
            }
            if (location != null && location.length() <= 0) {
                location = null;
            }
            if (credentialNames != null && credentialNames.length() > 0) {
                credentialId = IPAMImoprtData.getCredentialIds(credentialNames);
            }
            // Name, VLAN, description, location, scan details and credential are always written,
            // so any of them missing from the request clears that column. Address, mask, host
            // range, task and size are written only when their conditions hold.
            final UpdateQuery updateQuery = new UpdateQueryImpl("SubNetwork");
            // The address column changes only on a rename.
            if (IPAMAPIUtil.isNotNull(actualSubnetAddress) && !actualSubnetAddress.equals(subnet)) {
                updateQuery.setUpdateColumn("NETWORKADDRESS", subnet);
            }
            updateQuery.setUpdateColumn("SUBNET_NAME", subnetName);
            updateQuery.setUpdateColumn("VLAN_NAME", vlanName);
            updateQuery.setUpdateColumn("SUBNET_DESC", desc);
            updateQuery.setUpdateColumn("PHYSICAL_LOC", location);
            updateQuery.setUpdateColumn("SCAN_DETAILS", scanDetails);
            updateQuery.setUpdateColumn("CREDENTIALID", credentialId);
            // The mask is stored together with the host range recomputed from the address and
            // mask.
            if (SPMAPIUtil.isNotNull(mask)) {
                updateQuery.setUpdateColumn("SUBNETMASKADDRESS", mask);
                final long[] range2 = NetUtilities.getIPRange(subnet, mask);
                final Long start2 = new Long(range2[0]);
                final Long end2 = new Long(range2[1]);
                updateQuery.setUpdateColumn("HOSTIPSTART", start2);
                updateQuery.setUpdateColumn("HOSTIPEND", end2);
            }
            if (groupID != null) {
                updateQuery.setUpdateColumn("TASK_ID", groupID);
            }
            if (subnetSize != 0) {
                updateQuery.setUpdateColumn("SUBNET_SIZE", subnetSize);
            }
            final Long netID = new Long(id);
            // Limits the update to the one subnet with this NETID.
            final Criteria cr = new Criteria(new Column("SubNetwork", "NETID"), netID, 0);
            updateQuery.setCriteria(cr);
            DataAccess.update(updateQuery);
            // When the server role is 2, PROBEID is added after the local update has already run,
            // and the query with it is handed to OputilsDistributionUtil.
            if (NmsUtil.getServerRole() == 2) {
                updateQuery.setUpdateColumn("PROBEID", NmsUtil.getProbeKey());
                new OputilsDistributionUtil().updateSPMDataUpdQu(updateQuery);
            }
            // The tree group named after the old address is renamed to the new address, so the
            // tree matches SubNetwork.
            if (IPAMAPIUtil.isNotNull(actualSubnetAddress) && !actualSubnetAddress.equals(subnet)) {
                final UpdateQuery updateSubnetQuery = new UpdateQueryImpl("TreeGroups");
                updateSubnetQuery.setUpdateColumn("GROUPNAME", subnet);
                final Criteria criteria = new Criteria(new Column("TreeGroups", "GROUPNAME"), actualSubnetAddress, 0);
                updateSubnetQuery.setCriteria(criteria);
                DataAccess.update(updateSubnetQuery);
            }
            this.updateSubnetDomain(request, netID);
            MessageProvider.getInstance().hideMessageForAction("OpUApproveSubnets");
            MessageProvider.getInstance().hideMessageForAction("OpUNewSubnetsDiscovered");
            // Choice of audit entry: approval comes first, then manual add, and everything else is
            // logged as a modification.
            if (SPMAPIUtil.isNotNull(actionFrom) && actionFrom.equalsIgnoreCase("approveSubnet")) {
                new Audit().addAuditData("IP_ADDRESS_MANAGER", 2, subnet, "Subnet \"" + subnet + "\" has been approved", "opu.audit.SUBNETS_APPROVED", subnet, WebClientUtilities.getLoggedInUserName());
            }
            else if (SPMAPIUtil.isNotNull(addType) && addType.equalsIgnoreCase("manual")) {
                new Audit().addAuditData("IP_ADDRESS_MANAGER", 1, subnet, "Subnet \"" + subnet + "\" has been added manually ( " + treePath + " )", "opu.audit.SUBNET_ADDED", subnet + "@@@" + treePath, WebClientUtilities.getLoggedInUserName());
            }
            else {
                new Audit().addAuditData("IP_ADDRESS_MANAGER", 2, subnet, "Subnet \"" + subnet + "\" has been modified", "opu.audit.SUBNET_MODIFIED_PAR", subnet + "@@@" + treePath, WebClientUtilities.getLoggedInUserName());
            }
        }
        catch (Exception e) {
            ModifyIPAddressManagerAction.logger.log(Level.WARNING, "subnet modify action : Exception {0}", e);
            // The exception message, or toString when it has no message, is shown to the user.
            request.setAttribute("errorMessage", (e.getMessage() != null) ? e.getMessage() : e.toString());
        }
    }

    /**
     * Returns the NETID, as text, of the first SubNetwork row with this address that joins through
     * TreeToSubNet on NETID and TreeRelation on GID, or null when there is none. Query failures
     * are rethrown unchecked, and updateSubnetDetails catches them.
     */
    private String getSubNetId(final String subnetAddress) {
        String subnetId = null;
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "*"));
            selectQuery.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[] { "NETID" }, new String[] { "NETID" }, 2));
            selectQuery.addJoin(new Join("TreeToSubNet", "TreeRelation", new String[] { "GID" }, new String[] { "GID" }, 2));
            final Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 0);
            selectQuery.setCriteria(criteria);
            final DataObject dataObject = DataAccess.get(selectQuery);
            final Row row = dataObject.getFirstRow("SubNetwork");
            if (row != null) {
                subnetId = "" + row.get("NETID");
            }
        }
        catch (Exception ex) {
            ModifyIPAddressManagerAction.logger.log(Level.WARNING, "Exception occured in  ==>{0} ", ex);
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        return subnetId;
    }

    /**
     * True when at least one SubNetwork row has this address. A failing query is logged and
     * reported as false, so false does not prove the address is absent.
     */
    public static final boolean checkSubnetInSubnetworkTable(final String subnet) {
        boolean presentInTable = false;
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
            selectQuery.addSelectColumn(new Column("SubNetwork", "*"));
            final Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnet, 0);
            selectQuery.setCriteria(criteria);
            final DataObject dataObject = DataAccess.get(selectQuery);
            final Row row = dataObject.getFirstRow("SubNetwork");
            if (row != null) {
                presentInTable = true;
            }
        }
        catch (Exception exe) {
            ModifyIPAddressManagerAction.logger.log(Level.WARNING, "Exception ocures in  ==>{0} ", exe);
            exe.printStackTrace();
        }
        return presentInTable;
    }

    /**
     * Replaces fromSubnetAddress with toSubnetAddress in the given column of every matching row of
     * the given table. Errors are logged and not thrown, so callers cannot tell whether anything
     * changed.
     */
    public static final void updateSubnetInTable(final String tableName, final String tableAttribute, final String fromSubnetAddress, final String toSubnetAddress) {
        try {
            final UpdateQuery updateSubnetQuery = new UpdateQueryImpl(tableName);
            updateSubnetQuery.setUpdateColumn(tableAttribute, toSubnetAddress);
            final Criteria criteria = new Criteria(new Column(tableName, tableAttribute), fromSubnetAddress, 0);
            updateSubnetQuery.setCriteria(criteria);
            DataAccess.update(updateSubnetQuery);
        }
        catch (Exception err) {
            ModifyIPAddressManagerAction.logger.log(Level.WARNING, "Exception occures in ===>{0} ", err);
            err.printStackTrace();
        }
    }

    static {
        ModifyIPAddressManagerAction.logger = Logger.getLogger(ModifyIPAddressManagerAction.class.getName());
    }
}
