/*
 * String constants for CS role and user handling: NOC prefixes, their detail keys, role action
 * names and the reporter role name.
 */
package com.adventnet.nfaee.util;

public class NFAEEUserRoleConstants {
    /**
     * The literal holds NOC followed by one backslash, and CS_NOC_USER holds the same text.
     */
    public static final String CS_NOC_ROLE = "NOC\\";
    public static final String CS_NOC_ROLE_DESC = "NOC_ROLEDetails";
    public static final String CS_NOC_USER = "NOC\\";
    public static final String CS_NOC_USER_DESC = "NOC_USERDetails";
    public static final String ROLE_ADD = "Add";
    public static final String ROLE_UPDATE = "Update";
    public static final String ROLE_DELETE = "Delete";
    public static final String CS_ROLE_UPDATE = "CSRoleUpdate";
    public static final String CS_REPORTER = "csreporter";
}
