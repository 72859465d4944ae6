package com.adventnet.me.itom.framework.fos;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The self-monitoring polls of failover (policy FOSSelfMonitor): the peer's status and the access
 * to the shared folder, polled on this node. The poll events read their names (see
 * ITOMFosUtil.getFOSSMAlertMessage); they are added when failover is enabled and switched on and
 * off with the failover licence.
 */
public class FOSSelfMonitorUtil {

    static final String POLICY_NAME = "FOSSelfMonitor";
    /** The protocol of the failover self-monitoring polls (collected on every server role, see RunPoll). */
    static final String PROTOCOL = "FOSSM_POLL";
    static final String[] MONITORS = {"PeerStatus", "SharedFolderAccess"};
    private static final int PERIOD = 300;

    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");
    private static final FOSSelfMonitorUtil INSTANCE = new FOSSelfMonitorUtil();

    public static FOSSelfMonitorUtil getInstance() {
        return INSTANCE;
    }

    private PollAPI getPollAPI() {
        PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
        if (pollAPI == null) {
            LOGGER.log(Level.SEVERE, "FOSSelfMonitorUtil : the polling module is not running");
        }
        return pollAPI;
    }

    /** Adds the polls that are not there yet. */
    public void addFOSSelfMonitorPD() {
        PollAPI pollAPI = getPollAPI();
        if (pollAPI == null) {
            return;
        }
        try {
            String agent = InetAddress.getLocalHost().getHostName();
            for (String monitor : MONITORS) {
                PolledData pd = new PolledData();
                pd.setName(monitor);
                pd.setAgent(agent);
                pd.setOid(monitor);
                pd.setPolicyName(POLICY_NAME);
                pd.setProtocol(PROTOCOL);
                pd.setPeriod(PERIOD);
                pd.setActive(true);
                if (pollAPI.getPolledData(pd.getKey()) == null) {
                    pollAPI.addPoll(pd);
                    LOGGER.log(Level.INFO, "FOSSelfMonitorUtil : poll {0} added", monitor);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "FOSSelfMonitorUtil : polls not added ", e);
        }
    }

    public void activateFosPD() {
        setActive(true);
    }

    public void inactivateFosPD() {
        setActive(false);
    }

    private void setActive(boolean active) {
        PollAPI pollAPI = getPollAPI();
        if (pollAPI == null) {
            return;
        }
        try {
            Properties match = new Properties();
            match.setProperty("policyName", POLICY_NAME);
            Vector polls = pollAPI.getObjects("PolledData", match);
            for (Object poll : polls) {
                PolledData pd = (PolledData) poll;
                if (pd != null && pd.getActive() != active) {
                    pd.setActive(active);
                    pollAPI.modifyPoll(pd, active);
                }
            }
            LOGGER.log(Level.INFO, "FOSSelfMonitorUtil : {0} polls set active {1}", new Object[]{polls.size(), active});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "FOSSelfMonitorUtil : polls not changed ", e);
        }
    }
}
