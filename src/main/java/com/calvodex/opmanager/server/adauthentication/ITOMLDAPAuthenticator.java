/*
 * Authenticates Active Directory users over LDAP and, after the user's own bind succeeds, creates
 * an account for users the product doesn't know yet, provided the domain allows auto-login and the
 * license permits it. createLdapConnectionForBindUser opens and binds a connection for a stored
 * bind account. It tries a simple bind with user@domain first and falls back to a Kerberos GSSAPI
 * bind on the same connection. postAuthValidation uses that bind connection, when bind credentials
 * exist, to create the account. A static domain-to-mode map records domains where the Kerberos
 * fallback succeeded, so later binds for that domain go straight to Kerberos.
 */
package com.calvodex.opmanager.server.adauthentication;

import com.adventnet.authentication.util.AuthDBUtil;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.BindRequest;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.GSSAPIBindRequest;
import com.unboundid.ldap.sdk.GSSAPIBindRequestProperties;
import com.unboundid.ldap.sdk.GSSAPIChannelBindingType;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SASLQualityOfProtection;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.zoho.authentication.lm.LDAPAuthenticator;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.StringUtils;

public class ITOMLDAPAuthenticator extends LDAPAuthenticator {

    // We will maintain a map of domain name & the auth mode known to work for it
    // If it is not in map, we will try with default bind-request (simple auth),
    // if it fails, we try with Kerberos auth and flags it if that completes (just to have a memory).
    // So, if we have it in the map, we will directly follow it next time.
    private static Map<String,String> bindCredsDomainVsAuthMode = new ConcurrentHashMap<>(0);

    /**
     * This is the only mode value this class's code writes into the map; a domain with no entry
     * takes the simple-bind-first path.
     */
    private static final String KERBEROS_AUTH = "kerberos";

    /**
     * Runs after the user's own LDAP bind has succeeded. A user already known by login name and
     * domain passes at once. Otherwise an account is created only when auto-login is on for the
     * domain and the license check allows it; a refusal stores its reason in the request's
     * login_AD_status attribute. Any exception is logged and becomes false, which rejects the
     * login.
     */
    @Override
    protected boolean postAuthValidation(LDAPConnection ldapConnection, String dc, String domain, String userName, String password, SSLSocketFactory sslSocketFactory) {
        try {
            Long loginId = MickeyLiteUtil.getUserId(loginName, domainName);
            if (loginId != null) {
                return true;
            }
            // From here on the user is unknown, so whether to create an account depends on the
            // domain's auto-login setting.
            boolean isAutoLoginEnabled = WinDomainDiscoveryUtil.getInstance().getAutoLoginInfo(domainName);
            if(isAutoLoginEnabled) {
                if (LicenseFrameWorkAPI.getInstance().isAllowed(19)) {
                    // Stays empty if opening the bind connection or creating the user throws,
                    // which makes the success check below fail.
                    String result = "";
                    Map<String, String> creds = WinDomainDiscoveryUtil.getInstance().getBindCredentials(domainName);
                    //Checking if bind creds are there, then use bind creds to open a new connection
                    if (creds != null && creds.get("bindUserName") != null) {
                        String bindUserName = creds.get("bindUserName");
                        String bindPassword = creds.get("bindPassword");
                        int port = ldapConnection.getConnectedPort();
                        try (LDAPConnection bindLdapConnection = createLdapConnectionForBindUser(dc, domain, bindUserName, bindPassword, port, sslSocketFactory);) {
                            result = WinDomainDiscoveryUtil.getInstance().createADUser(dc, domainName, loginName, request, null, bindLdapConnection);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Without stored bind credentials, the user's own authenticated connection
                        // is used to create the account.
                        result = WinDomainDiscoveryUtil.getInstance().createADUser(dc, domainName, loginName, request, null, ldapConnection);
                    }
                    OpManagerLogger.printLog(1, "result :: " + result);
                    // Only the exact string success counts; the account record is then loaded so
                    // the login can continue with the new account.
                    if (result.equals("success")) {
                        accountDO = AuthDBUtil.getAccountDO(loginName, serviceName, domain);
                        return true;
                    } else {
                        OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.postAuthValidation() :: Unable to create user account through autologin. Result : " + result);
                        return false;
                    }
                } else {
                    OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.postAuthValidation() :: License count limit reached. So Autologin restricted for domain : " + domain);
                    request.setAttribute("login_AD_status", "UserCountReached");
                    return false;
                }
            } else {
                OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.postAuthValidation() :: Autologin not enabled for the domain : "+domain);
                request.setAttribute("login_AD_status", "AutoLoginNotEnabled");
                return false;
            }
        } catch(Exception e) {
            OpManagerLogger.printLog(1, "Exception during ITOMLDAPAuthenticator postAuthValidation() :: "+e);
            e.printStackTrace();
            return false;
        }
    }

    /* Override this to change the bind request type */
    protected BindRequest getBindRequest(String dc, String domain, String userName, String password,LDAPConnection ldapConnection, SSLSocketFactory sslSocketFactory) throws LDAPException {
        String userId = (StringUtils.isNotEmpty(userName)) ? userName+"@"+domain : "";
        return new SimpleBindRequest(userId, password);
    }

    // Kerberos authentication - Active Directory's GSSAPI Mechanism
    protected BindRequest getKerberosBindRequest(String dc, String domain, String userName, String password,
                                                 LDAPConnection ldapConnection, SSLSocketFactory sslSocketFactory) throws LDAPException {
        // Returns null when the RootDSE can't be read or doesn't list GSSAPI among its SASL
        // mechanisms; callers treat null as meaning Kerberos can't be tried.
        BindRequest bRequest = null;
        RootDSE rootDSE = ldapConnection.getRootDSE();
        if (rootDSE != null) {
            Attribute supportedSASLMechanisms = rootDSE.getAttribute("supportedSASLMechanisms");
            if (supportedSASLMechanisms != null && supportedSASLMechanisms.hasValue("GSSAPI")) {
                GSSAPIBindRequestProperties gssapiProperties = new GSSAPIBindRequestProperties(userName, password);
                // The DC's own dnsHostName serves as the KDC, and the realm is that name without
                // its first label, upper-cased: dc1.corp.example.com gives KDC
                // dc1.corp.example.com and realm CORP.EXAMPLE.COM. The attribute has to be
                // present, because its value is read directly.
                String dnsHostName = rootDSE.getAttribute("dnsHostName").getValue();
                String fqdn = dnsHostName.substring(dnsHostName.indexOf(".") + 1);
                gssapiProperties.setKDCAddress(dnsHostName);
                gssapiProperties.setRealm(fqdn.toUpperCase());
                // Has the Kerberos configuration refreshed, so the KDC and realm set just above
                // are picked up.
                gssapiProperties.setRefreshKrb5Config(true);
                // Exactly one of these two branches applies. Plain LDAP asks for auth-int so later
                // requests are integrity-checked, while LDAPS instead ties the Kerberos exchange
                // to the TLS server certificate.
                if (sslSocketFactory == null) {
                    OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator getKerberosBindRequest() :: LDAP connection. So, setting integrity verification for future LDAP requests");
                    gssapiProperties.setAllowedQoP(SASLQualityOfProtection.AUTH_INT);
                }
                if (sslSocketFactory != null) {
                    OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator getKerberosBindRequest() :: LDAPS connection. So, going to set channel binding type in kerberos bind request");
                    gssapiProperties.setChannelBindingType(GSSAPIChannelBindingType.TLS_SERVER_END_POINT);
                }
                bRequest = new GSSAPIBindRequest(gssapiProperties);
            }
        }
        return bRequest;
    }

    /*
     * generic method to connect and authenticate LDAP connection with the username/password
     * Tries to connect with GSSAPI if gssapi auth is known for this domain.
     * Otherwise tries with default bind-request (simple auth). If that fails, tries with Kerberos auth
     * */
    public LDAPConnection createLdapConnectionForBindUser(String dc, String domain, String userName, String password, int port, SSLSocketFactory sslSocketFactory) {
        // The caller owns a returned connection and must close it. Null means the connection
        // couldn't be opened or bound, and each null return first closes whatever was opened.
        LDAPConnection ldapConnection = null;
        OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.createLdapConnectionForBindUser() :: called!");
        BindResult result = null;
        try {
            // The constructor connects to the DC at once; a null factory gives plain LDAP and a
            // non-null one gives LDAPS.
            ldapConnection = new LDAPConnection(sslSocketFactory, dc, port);
            // The map is static, so a mode learned through one authenticator instance applies to
            // every instance, keyed by the domain argument exactly as passed.
            if (StringUtils.isNotEmpty(bindCredsDomainVsAuthMode.get(domain)) && bindCredsDomainVsAuthMode.get(domain).equals(KERBEROS_AUTH)) {
                // If the Kerberos request cannot be built (null), the connection is closed and null
                // is returned.
                BindRequest kerberosRequest = getKerberosBindRequest(dc, domain, userName, password, ldapConnection, sslSocketFactory);
                if (kerberosRequest == null) {
                    ldapConnection.close();
                    return null;
                }
                result = ldapConnection.bind(kerberosRequest);
                // A failed bind closes the connection before returning null.
                if (!Objects.equals(result.getResultCode(), ResultCode.SUCCESS)) {
                    ldapConnection.close();
                    return null;
                }
                return ldapConnection;
            } else {
                try {
                    // The SDK throws LDAPException when a bind doesn't succeed, so a rejected
                    // simple bind lands in the catch and is retried as Kerberos on the same
                    // connection.
                    result = ldapConnection.bind(getBindRequest(dc, domain, userName, password, ldapConnection, sslSocketFactory));
                } catch (LDAPException le) {
                    OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.createLdapConnectionForBindUser() :: Trying with kerberos authentication");
                    BindRequest bindRequest = getKerberosBindRequest(dc, domain, userName, password, ldapConnection, sslSocketFactory);
                    if (bindRequest == null) {
                        OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.createLdapConnectionForBindUser() :: unable to construct Kerberos bind request");
                        ldapConnection.close();
                        return null;
                    }
                    // If this bind also fails it throws, which skips the put and ends in the outer
                    // catch. So a domain is recorded only after a Kerberos bind that completes,
                    // and nothing here removes the entry afterwards.
                    result = ldapConnection.bind(bindRequest);
                    // Kerberos is recorded for the domain even before the result code is checked.
                    // The map is safe for concurrent callers.
                    bindCredsDomainVsAuthMode.put(domain, KERBEROS_AUTH);
                }
            }
            // Reached by both the simple-bind path and the fallback path; the Kerberos-first
            // branch has already returned.
            if (Objects.equals(result.getResultCode(), ResultCode.SUCCESS)) {
                return ldapConnection;
            } else {
                OpManagerLogger.printLog(1, "ITOMLDAPAuthenticator.createLdapConnectionForBindUser() :: Authentication failed with bind credentials.");
                ldapConnection.close();
                return null;
            }
        } catch (LDAPException e) {
            OpManagerLogger.printLog(1, "Exception during ITOMLDAPAuthenticator createLdapConnectionForBindUser()");
            e.printStackTrace();
            if (ldapConnection != null) {
                ldapConnection.close();
            }
            return null;
        }
    }
}
