/*
 * Keeps one daily usage poll per subnet in the poll framework and answers those polls from stored
 * address summaries. Each poll is found by a key made of the policy name, the lowercased agent
 * "IPAM_<address>" and the OID "IPAM_<netid>", joined by tabs. The add and delete helpers rebuild
 * that same key to find an existing poll, so the three parts must stay in step everywhere.
 * Creating the provider scans the SubNetwork table and adds any polls that are missing, and
 * collectData later reads IPAMSummary using the NETID carried in each poll's OID.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SubnetUsageProvider implements ProtocolProvider {

    private static Logger logger = Logger.getLogger(SubnetUsageProvider.class.getName());

    /** Made by the poller's start (polling.conf provider IPAM): the subnets without their usage monitor get it. */
    public SubnetUsageProvider() {
        // The scan runs during construction, so missing polls are restored each time a provider
        // instance is built, before any collectData call on it.
        checkAndAddPolledDataForSubnetsifNotExist();
    }

    /**
     * Stores the address usage of each polled subnet (IPAMSummary IPUSAGE of the NETID in the poll's OID "IPAM_&lt;netid&gt;") as instance SubnetUsage.
     */
    @Override
    public void collectData(Vector pdatas) {
        for (int i = 0; i < pdatas.size(); i++) {
            PolledData pd = (PolledData) pdatas.get(i);
            // Each polled datum gets its own CollectedInfo, so one subnet's value or error never
            // mixes with another's.
            CollectedInfo cinfo = new CollectedInfo();
            cinfo.setAgent(pd.getAgent());
            cinfo.setTime(System.currentTimeMillis());
            try {
                // An OID such as "IPAM_42" loses its five-character prefix and becomes NETID 42.
                // An OID without a numeric tail throws NumberFormatException, which the catch
                // below records as this poll's error message.
                Criteria criteria = new Criteria(new Column("IPAMSummary", "NETID"), Long.valueOf(pd.getOid().substring("IPAM_".length())), 0);
                // Only the first IPAMSummary row for the NETID is read; when no row matches, the
                // null check below turns that into an error message.
                Row summary = DataAccess.get("IPAMSummary", criteria).getRow("IPAMSummary");
                if (summary != null && summary.get("IPUSAGE") != null) {
                    // IPUSAGE may hold any Number subtype, so it is widened to double before being
                    // stored under the instance name SubnetUsage.
                    cinfo.setValue(pd, ((Number) summary.get("IPUSAGE")).doubleValue(), "SubnetUsage");
                } else {
                    cinfo.setErrorMessage(pd, "No address summary for " + pd.getOid());
                }
            } catch (Exception ex) {
                cinfo.setErrorMessage(pd, String.valueOf(ex));
            }
            // Setting the store time here, outside the try, means the result is handed to
            // StoreData whether it carries a value or an error.
            cinfo.setStoreTime(System.currentTimeMillis());
            new StoreData(cinfo);
        }
    }
  
    /**
     * Method used to add performance monitor for subnet to monitor available IP count.
     * @param subnetAddress 
     */
    public static void addPerformanceMonitorForSubnet(String subnetAddress) {

        PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");

        String deviceName = "IPAM_" + subnetAddress;
        // This is null when no SubNetwork row has the address. In that case the lookup below
        // searches for a key ending in "IPAM_null", and no new poll is added.
        String subnetId = getSubNetId(subnetAddress);
        try {
            //Added to remove if there is any duplicate polled data exists.
            String key = "IPAMAvailabilityMonitor" + "\t" + deviceName.toLowerCase().trim() + "\t" + "IPAM_" + subnetId;
            MultiplePolledData pd = (MultiplePolledData) pollAPI.getPolledData((String) key);
            if (pd != null) {
                // Any existing poll is removed before the new one is created, so calling this
                // again replaces the poll instead of adding a second one.
                pollAPI.removePoll(pd, true);
            }
            pd = new MultiplePolledData();
            if ((IPAMAPIUtil.isNotNull(subnetId)) && (IPAMAPIUtil.isNotNull(deviceName))) {
                // The agent is lowercased to match the key form, while the DNS name and parent
                // object keep the address's original case.
                pd.setAgent(deviceName.toLowerCase());
                pd.setDnsName(deviceName);
                pd.setName("IPAMAvailabilityMonitor");
                pd.setOid("IPAM_" + subnetId);
                pd.setProtocol("IPAM");
                pd.setThreshold(false);
                pd.setIsMultiplePolledData(true);
                pd.setParentObj(deviceName);
              //Poll every 24 hours.
                pd.setPeriod(60 * 60 * 24);
                pd.setNumericType(1);
                pd.setPolicyName("IPAMAvailabilityMonitor");
                pd.setActive(true);
                pollAPI.addPoll(pd);

            } else {
                logger.log(Level.WARNING, "subnetId is null in SubnetUsageProvider.java || Subnet Address :: {0}", subnetAddress);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occurred in addPerformanceMonitorForSubnet() in SubnetUsageProvider.java");
            ex.printStackTrace();
        }
    }

    /**
     * Method to add performance monitor for list of subnets.
     */
    public static void addPerformanceMonitorForSubnetList(List<String> newlyAddedSubnetList) {
        try {
            // Subnets are handled one at a time, and failures inside
            // addPerformanceMonitorForSubnet's own try block are logged there, so the loop moves
            // on to the next address.
            for (String subnetAddress : newlyAddedSubnetList) {
                addPerformanceMonitorForSubnet(subnetAddress);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occurred in addPerformanceMonitorForSubnet() in SubnetUsageProvider.java");
            ex.printStackTrace();
        }
    }
 
    /**
     * Method used to get subNet Id from subnet address.
     * @param subnetAddress
     * @return 
     */
    public static String getSubNetId(String subnetAddress) {

        String subnetId = null;
        try {
            Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 0);
            DataObject dataObject = DataAccess.get("SubNetwork", criteria);
            if ((dataObject != null) && (dataObject.size("SubNetwork") > 0)) {
                Row subnetRow = dataObject.getRow("SubNetwork");
                // Concatenating with "" turns the NETID into a string. If several rows share the
                // address, only the first one returned is used.
                subnetId = "" + subnetRow.get("NETID");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSubNetId() in SubnetUsageProvider.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        // Returns null when no row matches or the query throws; callers test the result with
        // IPAMAPIUtil.isNotNull.
        return subnetId;
    }

    /**
     * Method to get subNet address from subnet id.
     * @param netId
     * @return 
     */
    public static String getSubNetAddress(Long netId) {

        String subnetAddress = null;
        try {
            Criteria criteria = new Criteria(new Column("SubNetwork", "NETID"), netId, 0);
            DataObject dataObject = DataAccess.get("SubNetwork", criteria);
            if ((dataObject != null) && (dataObject.size("SubNetwork") > 0)) {
                Row subnetRow = dataObject.getRow("SubNetwork");
                // This is the reverse of getSubNetId and uses the same rule: first matching row,
                // result as a string.
                subnetAddress = "" + subnetRow.get("NETWORKADDRESS");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in " +" getSubNetAddress in in SubnetUsageProvider.java==>{0} ", ex);
            ex.printStackTrace();
        }
        return subnetAddress;
    }

    /**
     * Method to delete polled data for subnet.
     * @param subnetAddress
     */
    public static void deletePolledDataForSubnetAvailability(String subnetAddress) {

        try {
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
            String subnetId = getSubNetId(subnetAddress);
            String deviceName = "IPAM_" + subnetAddress;
            // Without a NETID the key cannot be built, so nothing is looked up or removed.
            if (IPAMAPIUtil.isNotNull(subnetId)) {
                String key = "IPAMAvailabilityMonitor" + "\t" + deviceName.toLowerCase().trim() + "\t" + "IPAM_" + subnetId;
                PolledData pd = pollAPI.getPolledData((String) key);
                if (pd != null) {
                    String pdID = "" + pd.getId();
                    pollAPI.removePoll(pd, true);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in deletePolledDataForSubnetAvailability"
                    + " in SubnetUsageProvider.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     *  Method to delete polled data for subnet list.
     * @param subnetworkNetIds
     */
    public static void deletePolledDataForSubnetNetids(List<Long> subnetworkNetIds) {
        try {
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");

            for (Long netId : subnetworkNetIds) {
                // The address is looked up from the NETID to rebuild the agent part of the key.
                // Both parts must match those used when the poll was added.
                String subnetAddress = getSubNetAddress(netId);
                String deviceName = "IPAM_" + subnetAddress;
                if (IPAMAPIUtil.isNotNull("" + netId)) {
                    String key = "IPAMAvailabilityMonitor" + "\t" + deviceName.toLowerCase().trim() + "\t" + "IPAM_" + netId;
                    PolledData pd = pollAPI.getPolledData((String) key);
                    if (pd != null) {
                        String pdID = "" + pd.getId();
                        pollAPI.removePoll(pd, true);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in deletePolledDataForSubnetNetids in SubnetUsageProvider.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Method to delete performance monitor for sub tree list.
     * @param treeToSubnetGidList 
     */
    public static void deletePolledDataForTreeToSubnetGids(List<Long> treeToSubnetGidList) {
        try {
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
            SelectQuery query = new SelectQueryImpl(new Table("TreeToSubNet"));
            // The join pairs each tree mapping with its SubNetwork row, which supplies the address
            // needed for the agent part of the key.
            Join join = new Join(new Table("TreeToSubNet"), new Table("SubNetwork"), new String[]{"NETID"}, new String[]{"NETID"}, 2);

            query.addSelectColumn(new Column("TreeToSubNet", "GID", "GID"));
            query.addSelectColumn(new Column("TreeToSubNet", "NETID", "NETID"));
            query.addSelectColumn(new Column("SubNetwork", "NETID", "NETID"));
            query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS", "NETWORKADDRESS"));
            query.addJoin(join);

            // The GID list is passed as a Long array, so every GID in the list is matched in a
            // single query.
            Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), treeToSubnetGidList.toArray(new Long[treeToSubnetGidList.size()]), 8);

            query.setCriteria(criteria);

            DataObject data = DataAccess.get(query);

            // Rows are read from the SubNetwork side of the join, and each row yields one key
            // lookup and at most one poll removal.
            Iterator itr = data.getRows("SubNetwork");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                String subnetId = "" + row.get("NETID");
                String deviceName = "IPAM_" + row.get("NETWORKADDRESS");
                String key = "IPAMAvailabilityMonitor" + "\t" + deviceName.toLowerCase().trim() + "\t" + "IPAM_" + subnetId;
                PolledData pd = pollAPI.getPolledData((String) key);
                if (pd != null) {
                    pollAPI.removePoll(pd, true);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in deletePolledDataForSubnetNetids in SubnetUsageProvider.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Method to add polled data for subnets if it is not added.
     */
    private void checkAndAddPolledDataForSubnetsifNotExist() {

        try {
            SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
            query.addSelectColumn(new Column("SubNetwork", "*"));
            // Only SubNetwork rows whose STATUS compares to 3 under this criteria are checked for
            // a missing poll.
            Criteria criteria = new Criteria(new Column("SubNetwork", "STATUS"), Integer.valueOf(3), 1);
            query.setCriteria(criteria);
            DataObject data = DataAccess.get(query);
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");

            Iterator itr = data.getRows("SubNetwork");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                String subnetId = "" + row.get("NETID");
                String subnetAddress = "" + row.get("NETWORKADDRESS");

                // The key is built the same way as in addPerformanceMonitorForSubnet, with the
                // lowercase and trim applied to the whole "IPAM_" + address agent.
                String key = "IPAMAvailabilityMonitor" + "\t" + ("IPAM_" + subnetAddress).toLowerCase().trim() + "\t" + "IPAM_" + subnetId;
                MultiplePolledData pd = (MultiplePolledData) pollAPI.getPolledData((String) key);
                // Only absent polls are added. addPerformanceMonitorForSubnet looks up the NETID
                // again from the address rather than reusing the one in this row.
                if (pd == null) {
                    //Polled data not added, so adding
                    addPerformanceMonitorForSubnet(subnetAddress);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in checkAndAddPolledDataForSubnetsifNotExist" + "() in SubnetUsageProvider.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
