/*
 * Runs the scheduled IPv4 subnet scan. doTask starts a background thread that loads SubNetwork
 * rows, filtered on STATUS and joined to SubnetDomain, and hands each row to an Nmap-based scan
 * with this task registered as its listener. For each subnet it builds an IPManagerInputData
 * carrying the address, mask, scan flags, DNS server, AD domain data and a copied publish map. The
 * static scheduledScanRunning flag blocks overlapping runs. It is cleared when no subnets are
 * found, when the thread fails, or when netutilsActionCompleted has been called once per loaded
 * subnet.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.fw.NetUtilsActionEvent;
import com.adventnet.netutils.fw.NetUtilsActionListener;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.SchedulerTask;
import com.adventnet.netutils.ipam.ADUtil;
import com.adventnet.netutils.ipam.IPAMUseBean;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.netutils.ipam.SendEmailAlert;
import com.adventnet.netutils.ipam.SubnetScanProcess;
import com.adventnet.netutils.lanmgmt.RogueUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskExecutionException;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPManagerTask extends SchedulerTask implements NetUtilsActionListener {

    private Logger logger;

    /**
     * Static so the guard holds across task instances; it is not cleared when doTask returns,
     * because the scan keeps going on another thread.
     */
    private static boolean scheduledScanRunning;

    Integer syncInt;

    /**
     * Number of SubNetwork rows loaded for the current run; the completion count is compared
     * against it.
     */
    int subnetSize = 0;

    /**
     * Count of finished subnet scans for the current run, reset at the start of
     * IPManagerDataCollectionStart and raised by netutilsActionCompleted.
     */
    int subnetCounter = 0;

    public IPManagerTask() {
        this.logger = Logger.getLogger(IPManagerTask.class.getName());
        this.syncInt = new Integer(1);
    }

    @Override
    public void doTask() throws Exception {
        if (scheduledScanRunning) {
            this.logger.logp(Level.WARNING, "IPManagerTask ", "doTask", "SKIPPING Scheduled subnet scan already running. Stopping scan request.");
            return;
        }
        IPManagerTask.scheduledScanRunning = true;
        this.logger.logp(Level.WARNING, "IPManagerTask ", "doTask", "RUNNING IPManager scheduler started.");
        // The constructor starts the thread itself, so doTask returns at once and the completed
        // log below only means the thread was launched.
        new IPManagerCollectionThread();
        this.logger.logp(Level.INFO, "IPManagerTask ", "doTask", "IPManager scheduler completed.");
    }

    private class IPManagerCollectionThread implements Runnable {
        Thread t;

        IPManagerCollectionThread() {
            this.t = new Thread((Runnable) this, "IPAddressManager-Int-Thread");
            this.t.start();
        }

        @Override
        public void run() {
            try {
                IPManagerTask.this.logger.log(Level.WARNING, "IPManagerCollectionThread : run() : new thread started");
                IPManagerTask.this.IPManagerDataCollectionStart();
                IPManagerTask.this.logger.log(Level.WARNING, "IPManagerCollectionThread : run() : new thread End");
            } catch (Exception e) {

                IPManagerTask.this.logger.log(Level.WARNING, "scanSelectedSubnetValues() Exception ", e);
                // Only the failure path clears the flag here; on success it is the last completion
                // callback that clears it.
                IPManagerTask.scheduledScanRunning = false;
            }
        }
    }

    public void IPManagerDataCollectionStart() throws Exception {
        // Reset before scanSubnets sets subnetSize, so callbacks from this run count up from zero.
        this.subnetCounter = 0;
        this.logger.logp(Level.INFO, "IPManagerTask ", "IPManagerDataCollectionStart", "Method Called");
        try {
            final Persistence pers = (Persistence) BeanUtil.lookup("Persistence");
            final SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
            final Criteria cri1 = new Criteria(new Column("SubNetwork", "STATUS"), 3, 1);
            query.setCriteria(cri1);
            query.addSelectColumn(new Column((String) null, "*"));
            final Join join = new Join(new Table("SubNetwork"), new Table("SubnetDomain"), new String[] {"NETID"}, new String[] {"NETID"}, 1);
            query.addJoin(join);
            final DataObject data = pers.get(query);
            final Hashtable publishTable = new IPAMUseBean().getIPAMPublishProperty();
            // The group name is stored with underscores, giving Default_IPv4_Task.
            publishTable.put("GROUP_NAME", "Default IPv4 Task".replace(" ", "_"));
            scanSubnets(data, publishTable);
            this.logger.log(Level.WARNING, " IPManagerDataCollectionStart : All Subnets are allocation completed ");
        } catch (TaskExecutionException te) {
            this.logger.log(Level.WARNING, "IPManagerTask : IPManagerDataCollectionStart : TaskExecutionException .", te);
            throw te;
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "IPManagerTask : IPManagerDataCollectionStart : Exception.", e);
            throw new TaskExecutionException(e);
        }
        this.logger.logp(Level.INFO, "IPManagerTask ", "IPManagerDataCollectionStart", "Method End");
    }

    public void scanSubnets(final DataObject subnetDO, final Hashtable publishTable) throws DataAccessException, Exception {
        // Example: 3 loaded rows give subnetSize 3, so the third completion callback ends the run.
        this.subnetSize = subnetDO.size("SubNetwork");
        if (this.subnetSize <= 0) {
            this.logger.logp(Level.WARNING, "IPManagerTask ", "IPManagerDataCollectionStart", "Subnets not available for Task ");
            // no scan will complete, so release the running flag here
            IPManagerTask.scheduledScanRunning = false;
            return;
        }
        final ADUtil adutil = new ADUtil();
        final Iterator iterator = subnetDO.getRows("SubNetwork");
        // The DNS server is read once and set on every subnet's input data.
        final Hashtable staProptab = CommonUtil.getStaticPropertyString("DNS_SERVER");
        final String dnsServerName = (String) staProptab.get("DNS_SERVER");
        while (iterator.hasNext()) {
            final Row row = (Row) iterator.next();
            // Values are read by column position in the SubNetwork row, so these indexes depend on
            // the table's column order.
            final String subnetAddress = (String) row.get(2);
            final String subnetMask = (String) row.get(3);
            final String scanDetails = (String) row.get(15);
            final IPManagerInputData inputData = new IPManagerInputData();
            inputData.setNetID((Long) row.get(1));
            inputData.setSubnetInAction(subnetAddress);
            inputData.setNetMaskInAction(subnetMask);
            inputData.setScanDetail(scanDetails);
            inputData.setDnsServer(dnsServerName);
            Long domainID = null;
            // The matching SubnetDomain row is found in the same DataObject by NETID; without one,
            // domainID stays null and null is passed to getADDomainDO.
            final Criteria subnetDomainCr = new Criteria(new Column("SubnetDomain", "NETID"), row.get(1), 0);
            final Row subnetDomainRow = subnetDO.getRow("SubnetDomain", subnetDomainCr);
            if (subnetDomainRow != null) {
                domainID = (Long) subnetDomainRow.get(2);
            }
            inputData.setADDomainDO(adutil.getADDomainDO(domainID, null));
            // Per-subnet copy of the shared publish table, so the keys added below do not carry
            // over to later subnets or back into the shared map.
            final Hashtable publishTableTemp = new Hashtable(publishTable);
            publishTableTemp.put("NETWORKADDRESS", subnetAddress);
            publishTableTemp.put("SUBNETMASKADDRESS", subnetMask);
            final Object lastScanTime = row.get("LAST_SCAN_TIME");
            // A subnet with no LAST_SCAN_TIME is published with the current time instead.
            if (lastScanTime != null) {
                publishTableTemp.put("LAST_SCAN_TIME", lastScanTime);
            }
            else {
                publishTableTemp.put("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
            }
            // hasNext is checked after this row was taken, so only the last row is flagged as the
            // end subnet; with a single row it is true at once.
            if (iterator.hasNext()) {
                publishTableTemp.put("IS_END_SUBNET", Boolean.FALSE);
            }
            else {
                publishTableTemp.put("IS_END_SUBNET", Boolean.TRUE);
            }
            inputData.setPulishMap(publishTableTemp);
            SubnetScanProcess scanSubnet = null;
            final Boolean nmapScanMode = RunNmap.isNmapScanMode();
            // isNmapScanMode returns a Boolean, so the null check keeps unboxing from throwing.
            if (nmapScanMode != null && nmapScanMode) {
                this.logger.log(Level.INFO, " Subnet Scan Started Using Nmap");
                final RunNmap runNmap = new RunNmap(inputData);
                // Registering this task makes the scan call netutilsActionCompleted, which drives
                // the completion count.
                runNmap.addNetUtilsActionListener(this);
                scanSubnet = runNmap;
            }
            scanSubnet.startAction(false);
            this.logger.log(Level.WARNING, " IPManagerDataCollectionStart : Subnet Address-->{0} publishTable-->{1}", new Object[] { subnetAddress, publishTableTemp });
        }
    }

    public void netutilsDataFound(final NetUtilsActionEvent ne) {
    }

    @Override
    public void netutilsActionCompleted(final NetUtilsActionEvent ne) {
        // Counts one finished subnet; when the count reaches subnetSize the guard is released so
        // the next scheduled run may start. The alert steps below run on every completion, not
        // once per run.
        ++this.subnetCounter;
        if (this.subnetCounter == this.subnetSize) {
            IPManagerTask.scheduledScanRunning = false;
        }
        // The e-mail alert is queued on IPResPersistQue rather than run on the callback's thread.
        IPResPersistQue.getInstance().executeInQue((Runnable) new SendEmailAlert());
        RogueUtils.sendAlertMessage();
    }

    Hashtable lynxIPMac = new Hashtable();
    int counter = 0;

    static {
        IPManagerTask.scheduledScanRunning = false;
    }
}
