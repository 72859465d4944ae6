/*
 * Holds the module identifier and the integer request codes, 1 to 9, that tag each kind of remote
 * session request, from customer management through regional and remote command operations.
 */
package com.adventnet.nms.extranet.remote.services.common;

public interface RemoteSessionConstants{
    public static final String MODULE_ID = "REMOTE" ;

    // constants which define the request type
    public static final int ADD_CUSTOMER = 1;
    public static final int GET_CUSTOMER = 2;
    public static final int UPDATE_CUSTOMER_INFO = 3;
    public static final int DELETE_CUSTOMER = 4;
    public static final int DELETE_REGIONAL = 5;
    public static final int EXECUTE_REMOTE_COMMAND = 6;
    public static final int REFRESH_OBJECT = 7;
    public static final int REG_INFO = 8;
    public static final int GET_CUSTOMER_INFO = 9;
}
