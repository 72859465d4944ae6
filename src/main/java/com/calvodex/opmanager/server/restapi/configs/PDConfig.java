/*
 * Describes one polled-data entry and registers it with the poll API. The constructor stores a
 * template in which agent, parentObj and reportServer hold property keys rather than values.
 * setValues overwrites those three fields with values looked up in a Properties object, so calling
 * clone first keeps the template reusable. addPolleddata then builds a PolledData from the
 * resolved fields, hands it to PollAPI and reports success as a boolean.
 */
package com.calvodex.opmanager.server.restapi.configs;

import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 *   This class holds the configuration details that should be used to trigger the PDAdd for different objects.
 */
public class PDConfig
{
    private String name;
    private String agent;
    private String timeVal;
    private String policyName;
    private String protocol;
    private String groupName;
    private String active="true";
    private String parentObj;
    private String reportServer;

    @Override
    public PDConfig clone(){
        // The constructor has no active parameter, so the flag is copied separately afterwards.
        PDConfig pd = new PDConfig(name,agent,timeVal,policyName,protocol,groupName,parentObj,reportServer);
        pd.setActive(active);
        return pd;
    }

    public PDConfig(String name, String agent, String timeVal, String policyName, String protocol, String groupName,
                    String parentObj, String reportServer)
    {
        this.name = name;
        this.agent = agent;
        this.timeVal = timeVal;
        this.policyName = policyName;
        this.protocol = protocol;
        this.groupName = groupName;
        this.parentObj = parentObj;
        this.reportServer = reportServer;
    }


    public void setActive(String active) {
        this.active = active;
    }

    /**
     * Resolves agent, parent object and reporting server from the given properties; the configured values are used as keys.
     * @param props
     */
    public void setValues(Properties props)
    {
        // If the properties lack the key held in agent, agent becomes null.
        this.agent = (String)props.get(agent);
        // Parent and reporting server fall back to the resolved agent when their key is absent:
        // with agent key ip, parentObj key parent and props {ip=hostA}, parentObj becomes hostA.
        this.parentObj = props.get(parentObj) == null ? this.agent : (String)props.get(parentObj);
        this.reportServer = props.get(reportServer) == null? this.agent : (String)props.get(reportServer);
    }

    public boolean addPolleddata()
    {
        try
        {
            PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
            PolledData pd = new PolledData();
            pd.setAgent(agent);
            pd.setParentObj(parentObj);
            pd.setDnsName(agent);
            pd.setName(name);
            pd.setPolicyName(policyName);
            pd.setOid("2.2." + 1 + ".16");
            pd.setId(PollMgr.getNextPollId());
            pd.setProtocol(protocol);
            pd.setActive(true);
            pd.setGroupName(groupName);
            // A non-numeric timeVal throws here and is caught below, so no poll is added.
            pd.setPeriod(Integer.parseInt(timeVal));
            // The first poll is scheduled 5 * 60 * 1000 = 300000 ms, five minutes, after now.
            pd.setTimeVal(System.currentTimeMillis() + 5 * 60 * 1000);
            pd.setReportingServer(this.reportServer);
            pollAPI.addPoll(pd);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // Returns true once the poll has been added.
        return true;
    }

    @Override
    public String toString() {
        return "PDConfig{" +
                "name='" + name + '\'' +
                ", agent='" + agent + '\'' +
                ", timeVal='" + timeVal + '\'' +
                ", policyName='" + policyName + '\'' +
                ", protocol='" + protocol + '\'' +
                ", groupName='" + groupName + '\'' +
                ", parentObj='" + parentObj + '\'' +
                '}';
    }
}
