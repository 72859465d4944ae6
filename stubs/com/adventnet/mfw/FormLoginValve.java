// Part of the module framework's web set-up (stands in for the platform's form login): POST /j_security_check with
// j_username and j_password signs a user in against the AAA tables. A local login's password is checked by
// ITOMAAAUtil.verifyLocalAuth; with domainName (an Active Directory domain of ActiveDirectoryInfo) the user is bound at
// the domain's controller by the LDAP authenticator that the property login.ldapAuthenticator names, whose
// postAuthValidation decides. A user signed in gets a new session that keeps the principal (the login name) and the
// attributes domainName and userId (the user's id, as text: the push notifications and the security filter read it), and
// an API key where he has none (APIKeyGenerator.checkAndGenerateApiKey, as a user made at his first domain sign-in gets
// one); the answer redirects to "/". A refused sign-in is answered 401 and gets no session.
// Each sign-in is recorded as an AaaAccSession row of the user's account (OPENTIME, STATUS ACTIVE), set CLOSED when the
// session ends (invalidated, as by the next sign-in of the same browser, expired, or ended by the server's stop): the users
// list shows its times.
// Every later request of the session carries the principal (getUserPrincipal).
package com.adventnet.mfw;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIKeyGenerator;
import com.adventnet.me.opmanager.server.util.MickeyLiteUtil;
import com.zoho.authentication.lm.LDAPAuthenticator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.Session;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.valves.ValveBase;

public class FormLoginValve extends ValveBase {
	private static final Logger LOGGER = Logger.getLogger(FormLoginValve.class.getName());
	private static final String FORM_ACTION = "/j_security_check";
	private static final String SERVICE = "System";

	public FormLoginValve() {
		super(true);
	}

	@Override
	public void invoke(Request request, Response response) throws IOException, ServletException {
		if (FORM_ACTION.equals(request.getRequestURI().substring(request.getContextPath().length()))) {
			if (!"POST".equals(request.getMethod())) {
				response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				return;
			}
			signIn(request, response);
			return;
		}
		Session session = request.getSessionInternal(false);
		if (session != null && session.getPrincipal() != null) {
			request.setAuthType("FORM");
			request.setUserPrincipal(session.getPrincipal());
		}
		try {
			getNext().invoke(request, response);
		} finally {
			// the credential that the firewall takes from the principal is the request's; the worker thread serves other users next
			AuthUtil.flushCredentials();
		}
	}

	private void signIn(Request request, Response response) throws IOException {
		String name = request.getParameter("j_username");
		String password = request.getParameter("j_password");
		String domain = request.getParameter("domainName");
		Long userId = null;
		try {
			if (name != null && password != null) {
				if (domain == null || domain.isEmpty() || "-".equals(domain)) {
					domain = null;
					userId = ITOMAAAUtil.verifyLocalAuth(name, password) ? MickeyLiteUtil.getUserId(name, null) : null;
				} else {
					domain = domainSignIn(name, domain, password, request);
					userId = domain == null ? null : MickeyLiteUtil.getUserId(name, domain);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Sign-in of " + name + " failed", e);
		}
		if (userId == null) {
			LOGGER.info("Sign-in refused: " + name + (domain == null ? "" : " of domain " + domain));
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		HttpSession old = request.getSession(false);
		if (old != null) {
			old.invalidate();
		}
		HttpSession session = request.getSession(true);
		session.setAttribute("domainName", domain);
		session.setAttribute("userId", String.valueOf(userId));
		request.getSessionInternal(false).setPrincipal(new GenericPrincipal(name, null, Collections.emptyList()));
		try {
			recordSession(request.getSessionInternal(false), userId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No session record for user " + userId, e);
		}
		try {
			APIKeyGenerator.getInstance().checkAndGenerateApiKey(userId, -1L);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "No API key for user " + userId, e);
		}
		LOGGER.info("Signed in: " + name + (domain == null ? "" : " of domain " + domain));
		response.sendRedirect(request.getContextPath() + "/");
	}

	/** Opens the account's AaaAccSession row and closes it when the session ends. */
	private static void recordSession(Session session, long userId) throws Exception {
		String sql = "INSERT INTO AaaAccSession (ACCOUNT_ID, OPENTIME, STATUS) SELECT MIN(a.ACCOUNT_ID), ?, 'ACTIVE' FROM AaaAccount a"
				+ " JOIN AaaLogin l ON l.LOGIN_ID = a.LOGIN_ID WHERE l.USER_ID = ? HAVING MIN(a.ACCOUNT_ID) IS NOT NULL RETURNING SESSION_ID";
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setLong(1, System.currentTimeMillis());
			ps.setLong(2, userId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return;
				}
				long id = rs.getLong(1);
				session.addSessionListener(event -> {
					if (Session.SESSION_DESTROYED_EVENT.equals(event.getType())) {
						closeSession(id);
					}
				});
			}
		}
	}

	private static void closeSession(long id) {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("UPDATE AaaAccSession SET STATUS = 'CLOSED' WHERE SESSION_ID = ?")) {
			ps.setLong(1, id);
			ps.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Session " + id + " not closed", e);
		}
	}

	/** The domain's name as ActiveDirectoryInfo keeps it when the LDAP authenticator signs the user in there, else null. */
	private static String domainSignIn(String name, String domain, String password, Request request) throws Exception {
		String sql = "SELECT DEFAULTDOMAIN, SERVERNAME, PORT, ISSSL FROM ActiveDirectoryInfo WHERE UPPER(DEFAULTDOMAIN) = UPPER(?)";
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, domain);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				boolean ssl = rs.getBoolean(4);
				int port = rs.getString(3) == null ? (ssl ? 636 : 389) : Integer.parseInt(rs.getString(3).trim());
				LDAPAuthenticator authenticator = (LDAPAuthenticator) Class.forName(System.getProperty("login.ldapAuthenticator", LDAPAuthenticator.class.getName()))
						.getDeclaredConstructor().newInstance();
				return authenticator.authenticate(rs.getString(2), port, ssl ? (SSLSocketFactory) SSLSocketFactory.getDefault() : null,
						name, rs.getString(1), SERVICE, password, request) ? rs.getString(1) : null;
			}
		}
	}
}
