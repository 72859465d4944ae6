package com.adventnet.netflow.nba.meta;

import com.adventnet.netflow.ipgrp.IpRange;

/**
 * <p>
 * This file
 * is responsible for holding the application information
 * of the specified id. Also it gives the validity status of
 * the application information.
 * </p>
 */
public class Application
{
    /**
     * <code>isValid</code> method checks the validity of the
     * specified Application object.
     *
     * @return a <code>boolean</code> value returns the status.
     */
    public static boolean isValid(Application app)
    {
        // Every check must hold for validity: a positive id, a name that is not blank after
        // trimming, a valid protocol id, and start and end ports each set and within -1 to 65535.
        // The ip part may be absent, but if set it must pass its own check.
        if(app != null &&
           app.getId() != null && app.getId() > 0 &&
           app.getName() != null && !app.getName().trim().equals("") &&
           Protocol.isValid(app.getProtocolId()) &&
           app.getStartPort() != null && app.getStartPort() >= -1 && app.getStartPort() <= 65535 &&
           app.getEndPort() != null && app.getEndPort() >= -1 && app.getEndPort() <= 65535 &&
           (app.getIpRange() == null || app.getIpRange().isValid()))
            return true;
        return false;
    }

    /**
     * <code>isValid</code> method checks the validity of the
     * specified application id.
     *
     * @return a <code>boolean</code> value returns true
     * only if the object difinition for this id exists,
     * else returns false.
     */
    public static boolean isValid(Long id)
    {
        // This is true only when the catalog already holds a definition for the id. A catalog that
        // has not been loaded, or has been cleared, returns false for every id.
        return ApplicationCatalog.getInstance().get(id) != null;
    }

    /**
     * id indicates the id of the application
     */
    private Long id = null;
    /**
     * protocol id of the application
     */
    private Long protId = null;
    /**
     * start port range of the application
     */
    private Long sport = null;
    /**
     * end port range of the application
     */
    private Long eport = null;
    /**
     * name of the application
     */
    private String name = null;
    /**
     * @see IpRange
     */
    private IpRange ipR = null;

    /**
     * Constructor for the Application object
     */
    Application()
    {
    }

    /**
     * <code>getId</code> method returns the application id.
     *
     * @return a <code>Long</code> value returns the
     * application id.
     */
    public Long getId()
    {
        return id;
    }

    /**
     * <code>setId</code> method sets the application id.
     *
     * @param id a <code>Long</code> value specifies the
     * application id.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * <code>getName</code> method returns the application name.
     *
     * @return a <code>String</code> value returns the
     * application name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * <code>setName</code> method sets the application name.
     *
     * @param name a <code>String</code> value specifies the
     * application name.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * <code>getProtocolId</code> method returns the protocol
     * id of this application.
     *
     * @return a <code>Long</code> value returns the
     * protocol id.
     */
    public Long getProtocolId()
    {
        return protId;
    }

    /**
     * <code>setProtocolId</code> method sets the protocol
     * id of this application.
     *
     * @param protId a <code>Long</code> value specifies the
     * protocol id.
     */
    public void setProtocolId(Long protId)
    {
        this.protId = protId;
    }

    /**
     * <code>getStartPort</code> method returns the 
     * start port range of this application.
     *
     * @return a <code>Long</code> value returns the
     * start port range.
     */
    public Long getStartPort()
    {
        return sport;
    }

    /**
     * <code>setStartPort</code> method sets the 
     * start port range of this application.
     *
     * @param sport a <code>Long</code> value specifies the
     * start port range.
     */
    public void setStartPort(Long sport)
    {
        this.sport = sport;
    }

    /**
     * <code>getEndPort</code> method returns the 
     * end port range of this application.
     *
     * @return a <code>Long</code> value returns the
     * end port range.
     */
    public Long getEndPort()
    {
        return eport;
    }

    /**
     * <code>setEndPort</code> method sets the 
     * end port range of this application.
     *
     * @param eport a <code>Long</code> value specifies the
     * end port range.
     */
    public void setEndPort(Long eport)
    {
        this.eport = eport;
    }

    /**
     * <code>getIpRange</code> method returns the ip
     * of this application .
     *
     * @return a <code>IpRange</code> value returns the
     * ip of this application.
     */
    private IpRange getIpRange()
    {
        return ipR;
    }

    /**
     * <code>getIp</code> method returns the ip
     * of this application if the application is
     * created for the particular ip.
     *
     * @return a <code>long</code> value returns the
     * ip of this application.
     */
    public long getIp()
    {
        // -1 means no ip is set. The same value is returned for every ip getter when no IpRange
        // has been assigned.
        return ipR == null ? -1 : ipR.getIp();
    }

    /**
     * <code>setIp</code> method sets the instance of
     * IpRange for specifying the ip.
     *
     * @param ip <code>long</code> value specifies the
     * ip of this application.
     */
    public void setIp(long ip)
    {
        // Each ip setter replaces the whole IpRange. Setting a single ip drops any range or
        // network set earlier, so only the last call counts.
        ipR = new IpRange(ip);
    }

    /**
     * <code>getstartip</code> method returns the start ip
     * of this application if the application is
     * created for the particular range of ips.
     *
     * @return a <code>long</code> value returns the
     * start ip of this application.
     */
    public long getStartIp()
    {
        return ipR == null ? -1 : ipR.getStartIp();
    }

    /**
     * <code>getEndIp</code> method returns the end ip
     * of this application if the application is
     * created for the particular range of ips.
     *
     * @return a <code>long</code> value returns the
     * end ip of this application.
     */
    public long getEndIp()
    {
        return ipR == null ? -1 : ipR.getEndIp();
    }

    /**
     * <code>setIpRange</code> method sets the instance of
     * IpRange for specifying the range of ips.
     *
     * @param sip <code>long</code> value specifies the
     * start ip in the range of this application.
     * @param eip <code>long</code> value specifies the
     * end ip in the range of this application.
     */
    public void setIpRange(long sip, long eip)
    {
        ipR = new IpRange(sip, eip);
    }

    /**
     * <code>getNetIp</code> method returns the network ip
     * of this application if the application is
     * created for the particular network ip.
     *
     * @return a <code>long</code> value returns the
     * network ip of this application.
     */
    public long getNetIp()
    {
        return ipR == null ? -1 : ipR.getNetIp();
    }

    /**
     * <code>getMaskIp</code> method returns the netmask ip
     * of this application if the application is
     * created for the particular netmask ip.
     *
     * @return a <code>long</code> value returns the
     * netmask ip of this application.
     */
    public long getMaskIp()
    {
        return ipR == null ? -1 : ipR.getMaskIp();
    }

    /**
     * <code>setIpNetwork</code> method sets the instance of
     * IpRange for specifying the network ip.
     *
     * @param nip <code>long</code> value specifies the
     * network ip of this application.
     * @param mip <code>long</code> value specifies the
     * netmask ip for this application.
     */
    public void setIpNetwork(long nip, long mip)
    {
        // The third argument tells this constructor apart from the two-long range constructor,
        // which takes start and end ips.
        ipR = new IpRange(nip, mip, true);
    }

    /**
     * <code>toString</code> displays the application 
     * information.
     *
     * @return a <code>String</code> value returns the
     * information of this application to display.
     */
    public String toString()
    {
        StringBuffer content = new StringBuffer();

        content.append("<Application ");
        // Calling isValid here lets output for a definition that add would reject still appear,
        // with isValid="false".
        content.append(" isValid=\"" + isValid(this) + "\"");
        content.append(" id=\"" + getId() + "\"");
        content.append(" name=\"" + getName() + "\"");
        content.append(" protId=\"" + getProtocolId() + "\"");
        // The protocol name is looked up in the catalog on every call, so the text depends on what
        // ProtocolCatalog holds at that moment.
        content.append(" protname=\"" + ProtocolCatalog.getInstance().getName(getProtocolId()) + "\"");
        content.append(" sport=\"" + getStartPort() + "\"");
        content.append(" eport=\"" + getEndPort() + "\"");
        // If the ip type is not 0, 1 or 2, no ip attributes are written.
        if(getIpRange() != null) {
            // type 0: single ip, 1: ip range, 2: network and mask
            if(ipR.getType() == 0L) {
                content.append(" ip=\"" + ipR.getIp() + "\"");
            }
            else if(ipR.getType() == 1L) {
                content.append(" sip=\"" + ipR.getStartIp() + "\"");
                content.append(" eip=\"" + ipR.getEndIp() + "\"");
            }
            else if(ipR.getType() == 2L) {
                content.append(" nip=\"" + ipR.getNetIp() + "\"");
                content.append(" mip=\"" + ipR.getMaskIp() + "\"");
            }
        }

        content.append("/>");
        return content.toString();
    }
}
