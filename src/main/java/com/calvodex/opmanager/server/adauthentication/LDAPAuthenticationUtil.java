/*
 * Reads Active Directory data through the UnboundID LDAP SDK: a user's group memberships, the
 * domain's base DN and the groups under a container. It also checks that a DC accepts connections
 * and that bind credentials work. Group listing and credential checks open their connection
 * through ITOMLDAPAuthenticator.createLdapConnectionForBindUser, so they share its
 * simple-then-Kerberos bind logic and its per-domain memory. getMembers works on a connection the
 * caller already holds. Methods keep no state between calls, so they can be called in any order on
 * the lazily created singleton.
 */
package com.calvodex.opmanager.server.adauthentication;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class LDAPAuthenticationUtil {

    private static LDAPAuthenticationUtil util = null;

    private LDAPAuthenticationUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized LDAPAuthenticationUtil getInstance() throws Exception {
        if (util == null) {
            util = new LDAPAuthenticationUtil();
        }
        return util;
    }

    /**
     * Returns the user's groups: the memberOf DNs of each matching account, followed by the
     * primary group's sAMAccountName, which memberOf doesn't include. A null connection or any
     * failure returns whatever was gathered so far, possibly an empty array, but never null.
     */
    public String[] getMembers(String userName, String customContainer, LDAPConnection ldapConnection) {

        List<String> members = new ArrayList();
        if (ldapConnection != null) {
            String objectSID = "";
            byte[] SID = new byte[0];
            String primaryGroupId = "";

            // The user name is escaped for the filter; a null name is searched for as the literal
            // text null.
            String searchFilter = "(&(objectCategory=person)(objectclass=user)(sAMAccountName=" + Filter.encodeValue(String.valueOf(userName)) + "))";

            String[] returnAttribute = {"memberOf", "objectSID", "sAMAccountName", "primaryGroupID"};

            try {
                // Searches the custom container if it is a DN, otherwise the default users container of the domain
                String defaultContainer = "CN=users," + getDNForDomain(ldapConnection);
                // A container that contains dc= is taken as a full DN. Anything else, including an
                // empty string, falls back to CN=users under the domain's base DN. A null
                // container throws and ends in the catch with no groups.
                String usersContainer = (customContainer.toLowerCase().contains("dc=")) ? customContainer : defaultContainer;
                SearchRequest searchRequest = new SearchRequest(usersContainer, SearchScope.SUB, searchFilter, returnAttribute);
                SearchResult searchResult = ldapConnection.search(searchRequest);
                List<SearchResultEntry> resultList = searchResult.getSearchEntries();

                // If several accounts match, all their memberOf values accumulate, but only the
                // last entry's SID and primary group ID are kept.
                for (SearchResultEntry entry : resultList) {
                    SID = entry.getAttributeValueBytes("objectSID");
                    primaryGroupId = entry.getAttributeValue("primaryGroupID");
                    //Validating whether the active directory entry has a memberOf relationship
                    if (entry.hasAttribute("memberOf")) {
                        String[] groupnames = entry.getAttributeValues("memberOf");
                        members.addAll(Arrays.asList(groupnames));
                        OpManagerLogger.printLog(1, "Authentication Log Message : Retrived all other groups except primary group for the user");
                    } else {
                        OpManagerLogger.printLog(1, "Authentication Log Message : No group names retrieved for user account.");
                    }
                }

                // Building the search object to fetch the primary Group name from the baseDN of the Domain
                if (SID != null && SID.length != 0) {
                    objectSID = decodeSID(SID);
                }
                // Swaps the SID's last part, the account's RID, for the primary group ID to form
                // the group's SID: S-1-5-21-10-20-30-1105 with primaryGroupID 513 becomes
                // S-1-5-21-10-20-30-513. With no SID bytes, the result is just the group ID.
                objectSID = objectSID.substring(0, objectSID.lastIndexOf('-') + 1) + primaryGroupId;
                String primaryGroup = "";
                primaryGroup = getResult(ldapConnection, usersContainer, "(&(objectclass=group)(objectsid=" + objectSID + "))", "sAMAccountName");
                if (primaryGroup != null && !primaryGroup.isEmpty()) {
                    OpManagerLogger.printLog(1, "Authentication Log Message : Retrived Primary group name : '" + primaryGroup + "' from BaseDN");
                    members.add(primaryGroup);
                } else if (usersContainer != defaultContainer) {
                    primaryGroup = getResult(ldapConnection, defaultContainer, "(&(objectclass=group)(objectsid=" + objectSID + "))", "sAMAccountName");
                    if (primaryGroup != null && !primaryGroup.isEmpty()) {
                        OpManagerLogger.printLog(1, "Authentication Log Message : Retrived Primary group name : '" + primaryGroup + "' from default container");
                        members.add(primaryGroup);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                OpManagerLogger.printLog(1, "Authentication Log Message : Unable to retrive groups (or) partial groups retrived. " + ex.getMessage());
            }
        }
        return members.toArray(new String[0]);
    }

    /**
     * Returns the attribute of the last matching entry: an empty string when nothing matches, or
     * null when that entry lacks the attribute. Callers check for both.
     */
    private String getResult(LDAPConnection ldapConnection, String usersContainer, String searchQuery, String searchAttr) throws Exception {
        String result = "";
        SearchRequest searchRequest;
        SearchResult searchResult;
        List<SearchResultEntry> resultList;
        searchRequest = new SearchRequest(usersContainer, SearchScope.SUB, searchQuery);
        searchResult = ldapConnection.search(searchRequest);
        resultList = searchResult.getSearchEntries();
        for (SearchResultEntry entry : resultList) {
            result = entry.getAttributeValue(searchAttr);
        }
        return result;
    }

    /**
     * Turns a binary SID into S-revision-authority-subauthorities text. Byte 0 is the revision and
     * byte 1 the sub-authority count. Bytes 2 to 7 are the authority, read big-endian, and each
     * sub-authority is four bytes read little-endian, so 01 02 00 00 gives 1 + 2*256 = 513.
     */
    private String decodeSID(byte[] sid) {
        final StringBuilder strSid = new StringBuilder("S-");
        // get version
        final int revision = sid[0];
        strSid.append(Integer.toString(revision));
        //next byte is the count of sub-authorities
        final int countSubAuths = sid[1] & 0xFF;
        //get the authority
        long authority = 0;
        for (int i = 2; i <= 7; i++) {
            authority |= ((long) sid[i]) << (8 * (5 - (i - 2)));
        }
        strSid.append("-");
        // The authority is written in hexadecimal and the sub-authorities in decimal; for the
        // common authority 5 both forms read the same.
        strSid.append(Long.toHexString(authority));
        //iterate all the sub-auths
        int offset = 8;
        int size = 4; //4 bytes for each sub auth
        // Reads exactly countSubAuths groups starting at offset 8, so the array must hold 8 + 4 *
        // count bytes.
        for (int j = 0; j < countSubAuths; j++) {
            long subAuthority = 0;
            for (int k = 0; k < size; k++) {
                subAuthority |= (long) (sid[offset + k] & 0xFF) << (8 * k);
            }
            strSid.append("-");
            strSid.append(subAuthority);
            offset += size;
        }
        return strSid.toString();
    }

    //Fetches the default naming context (base DN) of the domain from the RootDSE
    private String getDNForDomain(LDAPConnection ldapConnection) throws Exception {
        RootDSE rootDSE = ldapConnection.getRootDSE();
        String baseDN = rootDSE.getAttributeValue("defaultNamingContext");
        // An absent attribute gives an empty string, which leaves the caller's default container
        // as CN=users with nothing after the comma.
        return (baseDN != null) ? baseDN : "";
    }

    /**
     * Opens an unauthenticated connection only to read the base DN from the RootDSE and closes it
     * on return. Unlike the methods below there is no default port, so port must be a numeric
     * string.
     */
    public String getDNForDomain(boolean isSSL, String machineName, String port) throws Exception
    {
        LDAPSocketFactory ldapSocketFactory;
        javax.net.ssl.SSLSocketFactory socketFactory = null;
        if(isSSL)
        {
            ldapSocketFactory = new LDAPSocketFactory();
            socketFactory= ldapSocketFactory.socketFactory;
        }

        int portNum = Integer.parseInt(port);

        try(LDAPConnection ldapConnection = new LDAPConnection(socketFactory, machineName, portNum))
        {
            RootDSE rootDSE = ldapConnection.getRootDSE();
            String baseDN = rootDSE.getAttributeValue("defaultNamingContext");
            return (baseDN != null) ? baseDN : "";
        }
    }

    public boolean checkConnection(String machineName, String port, boolean isSSL) throws Exception {
        OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.checkConnection() :: called");
        boolean ret = false;
        LDAPSocketFactory ldapSocketFactory;
        javax.net.ssl.SSLSocketFactory socketFactory = null;

        // A null port defaults to 636 for SSL and 389 otherwise.
        port = port == null ? isSSL ? "636" : "389" : port;
        OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.checkConnection() : Connecting to the domain controller " + machineName);

        if (isSSL)
        {
            ldapSocketFactory =  new LDAPSocketFactory();
            socketFactory = ldapSocketFactory.socketFactory;
        }

        // The constructor connects and the connection closes straight away, so true means the DC
        // accepted a connection. Failures are logged and rethrown rather than returned as false.
        try (LDAPConnection ldapConnection = new LDAPConnection(socketFactory,machineName,Integer.parseInt(port))){
            if(ldapConnection != null){
                ret = true;
            }
            OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.checkConnection() :: Connection succeeded");
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "LDAPAuthenticationUtil.checkConnection() :: Connection to the domain controller failed. ", ex);
            throw ex;
        }
        return ret;
    }

    /**
     * Returns the distinguished names of all groups under container, binding as the given account.
     * Null means a failure, which is distinct from an empty list when no group matched.
     */
    public List<String> fetchGroupsFromDomain(String machineName, String domainName, String port, String userName, String passWord, String container, boolean isSSL) {
        OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.fetchGroupsFromDomain() :: called");
        port = port == null ? isSSL ? "636" : "389" : port;
        javax.net.ssl.SSLSocketFactory socketFactory = null;
        String searchFilter = "(objectCategory=group)";
        String[] returnAttribute = {"distinguishedName"};
        ITOMLDAPAuthenticator authenticator = new ITOMLDAPAuthenticator();
        OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.fetchGroupsFromDomain() :: Fetching available groups from the domain "+domainName);
        if (isSSL) {
            socketFactory = new LDAPSocketFactory().socketFactory;
        }
        // A null connection from a failed bind makes the search throw, and the catch turns that
        // into the null result; try-with-resources skips closing a null resource.
        try (LDAPConnection ldapConnection = authenticator.createLdapConnectionForBindUser(machineName, domainName, userName, passWord, Integer.parseInt(port), socketFactory);) {
            List<String> data = new ArrayList();
            SearchRequest searchRequest = new SearchRequest(container, SearchScope.SUB, searchFilter, returnAttribute);
            SearchResult searchResult = ldapConnection.search(searchRequest);
            OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.fetchGroupsFromDomain() :: Search returned "+searchResult.getEntryCount()+" entries.");
            List<SearchResultEntry> resultList = searchResult.getSearchEntries();
            for (SearchResultEntry entry : resultList) {
                data.add(entry.getAttributeValue("distinguishedName"));
            }
            return data;
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "LDAPAuthenticationUtil.fetchGroupsFromDomain() :: Exception while fetching group data from the domain ", ex);
            return null;
        }
    }

    /**
     * Returns true only if the bind connection opens, and that connection is closed straight away.
     * A successful Kerberos fallback still records Kerberos for the domain in the authenticator's
     * shared map, which affects later binds.
     */
    public boolean verifyBindCredentials(String machineName, String domainName, String port, String userName, String passWord, boolean isSSL) {
        OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.verifyBindCredentials() :: called");
        port = port == null ? isSSL ? "636" : "389" : port;
        javax.net.ssl.SSLSocketFactory socketFactory = null;
        ITOMLDAPAuthenticator authenticator = new ITOMLDAPAuthenticator();
        OpManagerLogger.printLog(1, "LDAPAuthenticationUtil.verifyBindCredentials() :: validating bind credentials provided for the domain : "+domainName);
        if (isSSL) {
            socketFactory = new LDAPSocketFactory().socketFactory;
        }
        try (LDAPConnection ldapConnection = authenticator.createLdapConnectionForBindUser(machineName, domainName, userName, passWord, Integer.parseInt(port), socketFactory);) {
            if (ldapConnection != null) {
                return true;
            }
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "LDAPAuthenticationUtil.verifyBindCredentials() :: Exception while validating bind credentials provided for the domain ", ex);
        }
        return false;
    }
}
