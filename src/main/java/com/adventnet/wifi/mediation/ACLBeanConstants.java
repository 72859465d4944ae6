package com.adventnet.wifi.mediation;

/**
 * ACLBeanConstants are used to hold the operation type  of ACL Bean. The operations includes
 * set the default action, add the allowed or disallowed mac address and delete the existing mac address.
 * Use these constants to set the operation type in the bean.
 *
 * @see ACLBean
 */

public interface ACLBeanConstants {

    /**
     *  Operation type to enable ACL
     */

    public String ENABLE_ACL = "enable_acl";

    /**
     *  Operation type to disable ACL.
     */

    public String DISABLE_ACL = "disable_acl";

    /**
     *  Operation type to add mac in ACL list, which is allowed to associate with Access Point.
     */

    public String ALLOWED_MAC = "add_allowed_mac";

    /**
     *  Operation type to add mac in ACL list, which is denied to associate with Access Point.
     */

    public String DISALLOWED_MAC = "add_disallowed_mac";

    /**
     *  Operation type to delete mac from ACL list.
     */

    public String DELETE_MAC = "delete_mac";

    /**
     *  Operation type to set the default action
     */

    public String DEFAULT_ACTION = "default_action";



}
