package com.adventnet.wifi.mediation;

/**
 * ExpressBeanConstants are used to hold the attributes of Express Bean.
 * It has the constants that can be used to represent the express attributes.
 *
 * @see ExpressBean
 */

public interface ExpressBeanConstants {

    /**
     * Constant value for system name attribute
     */

    public String SYS_NAME = "sys_name";

    /**
     *  Constant value for system location attribute
     */
    public String SYS_LOCATION = "sys_location";


    /**
     *  Constant value for system contact attribute
     */
    public String SYS_CONTACT = "sys_contact";

    /**
     *  Constant value for ENABLE_DHCP attribute
     */

    public String ENABLE_DHCP = "enable_dhcp";

    /**
     * Constant value for static IP address attribute
     */

    public String IP_ADDRESS = "ip_address";

    /**
     * Constant value for subnet mask attribute
     */

    public String SUBNET_MASK = "subnet_mask";

    /**
     * Constant value for gateway ip attribute
     */
    public String GATEWAY_IP = "gateway_ip";

    /**
     * Constant value for DNS server ip attribute
     */

    public String DNS_SERVER_IP = "dns_server_ip";


}
