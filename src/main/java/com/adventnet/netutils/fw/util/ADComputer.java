/*
 * Reads the computers and users of Active Directory domains over LDAP and writes them into the AD
 * tables. The read methods sign in with connect, page through the directory with searchAll and
 * hand the collected rows to the computer or user persist queue. The queue's batches come back
 * through storeData or storeADUserData, which add or update one row per entry.
 * validateDomainCredentials checks a domain's sign-in and naming without reading any entries.
 */
package com.adventnet.netutils.fw.util;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;

/**
 * The computers and users of an Active Directory domain, read over LDAP from its domain controller
 * (port 389, system property netutils.ldap.port) and stored through the AD persist queues:
 * computers in ADDomainComputer (DOMAIN_ID, COMPUTERNAME, OSTYPE), users in ADDomainUser
 * (DOMAIN_ID, USER_NAME, DISPLAY_NAME, EMAIL).
 */
public class ADComputer
{
	private static final Logger LOGGER = Logger.getLogger(ADComputer.class.getName());

	/**
	 * Number of entries the server is asked to return per page of a search.
	 */
	private static final int PAGE_SIZE = 500;

	/**
	 * Repeats the search, passing the cookie from each reply, until the server returns no paging
	 * control or an empty cookie. For example, 1200 computers arrive as pages of 500, 500 and 200,
	 * and the empty cookie after the third page ends the loop.
	 */
	private static List<SearchResultEntry> searchAll(LDAPConnection connection, String baseDN, Filter filter, String... attributes) throws LDAPException
	{
		List<SearchResultEntry> entries = new ArrayList<SearchResultEntry>();
		SearchRequest request = new SearchRequest(baseDN, SearchScope.SUB, filter, attributes);
		ASN1OctetString cookie = null;
		do
		{
			request.setControls(new SimplePagedResultsControl(PAGE_SIZE, cookie));
			SearchResult result = connection.search(request);
			entries.addAll(result.getSearchEntries());
			SimplePagedResultsControl control = SimplePagedResultsControl.get(result);
			cookie = control == null ? null : control.getCookie();
		}
		while (cookie != null && cookie.getValueLength() > 0);
		return entries;
	}

	private static int getPort()
	{
		// Integer.getInteger falls back to 389 when the property is unset or not a number.
		return Integer.getInteger("netutils.ldap.port", 389).intValue();
	}

	/** "DC=example,DC=com" of the domain name "example.com". */
	static String getBaseDN(String domainName)
	{
		// Empty labels are skipped, so "example..com." still gives "DC=example,DC=com".
		StringBuilder dn = new StringBuilder();
		for (String part : domainName.trim().split("\\."))
		{
			if (part.length() > 0)
			{
				dn.append(dn.length() == 0 ? "" : ",").append("DC=").append(part);
			}
		}
		return dn.toString();
	}

	/** The domain name "example.com" of "DC=example,DC=com". */
	static String getDomainName(String baseDN)
	{
		StringBuilder name = new StringBuilder();
		for (String part : baseDN.split(","))
		{
			String p = part.trim();
			// The "DC=" prefix is matched in any case, and other components are dropped:
			// "OU=x,DC=corp,DC=local" gives "corp.local".
			if (p.toUpperCase().startsWith("DC="))
			{
				name.append(name.length() == 0 ? "" : ".").append(p.substring(3));
			}
		}
		return name.toString();
	}

	private static LDAPConnection connect(String domainName, String domainController, String userName, String password) throws LDAPException
	{
		String bindName = userName;
		if (userName.indexOf('@') < 0 && userName.indexOf('\\') < 0 && userName.indexOf('=') < 0)
		{
			bindName = userName + "@" + domainName;
		}
		// The constructor connects and binds at once, so a wrong password or an unreachable host
		// fails here with an LDAPException.
		return new LDAPConnection(domainController, getPort(), bindName, password);
	}

	/**
	 * Checks the credentials against the domain controller: "KEY" is "SUCCESS"; or the key of the
	 * error, with "ARGS" the right domain name when the controller serves another domain.
	 */
	public HashMap<String, String> validateDomainCredentials(String domainName, String domainController, String userName, String password)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		LDAPConnection connection = null;
		try
		{
			connection = connect(domainName, domainController, userName, password);
			RootDSE root = connection.getRootDSE();
			String context = root == null ? null : root.getAttributeValue("defaultNamingContext");
			// The comparison ignores case. When the root DSE has no defaultNamingContext, the
			// check counts as a success. For example, for "example.com" with context
			// "DC=corp,DC=example,DC=com", ARGS becomes "corp.example.com".
			if (context != null && !context.equalsIgnoreCase(getBaseDN(domainName)))
			{
				result.put("KEY", "opu.ipam.DOMAIN_NAME_INCORRECT_THE_CORRECTNAME_IS");
				result.put("ARGS", getDomainName(context));
			}
			else
			{
				result.put("KEY", "SUCCESS");
			}
		}
		catch (LDAPException ex)
		{
			// Only a rejected bind is reported as bad credentials; every other LDAP failure is
			// reported as an unreachable controller, and both put the controller in ARGS.
			if (ex.getResultCode() == ResultCode.INVALID_CREDENTIALS)
			{
				result.put("KEY", "opu.ipam.INVALID_DOMAIN_CREDENTIALS");
			}
			else
			{
				result.put("KEY", "opu.ipam.DOMAIN_CONTROLLER_NOT_REACHABLE");
			}
			result.put("ARGS", domainController);
			LOGGER.log(Level.WARNING, "Cannot sign in to " + domainController + " of " + domainName, ex);
		}
		finally
		{
			// The connection is null here when connect itself threw.
			if (connection != null)
			{
				connection.close();
			}
		}
		return result;
	}

	/** Reads the computers of the domain and queues them for storing. */
	public void getADComputers(Long domainID, String domainName, String domainController, String userName, String password) throws Exception
	{
		ArrayList list = new ArrayList();
		LDAPConnection connection = connect(domainName, domainController, userName, password);
		try
		{
			for (SearchResultEntry entry : searchAll(connection, getBaseDN(domainName), Filter.createEqualityFilter("objectClass", "computer"), "dNSHostName", "name", "operatingSystem"))
			{
				// The DNS name is preferred, with the short name as the fallback. The name is
				// lowercased because store looks rows up by it, and entries with neither name are
				// skipped.
				String name = entry.getAttributeValue("dNSHostName");
				if (name == null)
				{
					name = entry.getAttributeValue("name");
				}
				if (name != null)
				{
					list.add(new Object[]{domainID, name.toLowerCase(), entry.getAttributeValue("operatingSystem")});
				}
			}
		}
		finally
		{
			// The connection is closed even when a search page fails. In that case the exception
			// propagates and nothing is queued for this domain.
			connection.close();
		}
		ADPersistQue.startTime = new Timestamp(System.currentTimeMillis());
		// For an empty list, the last index is clamped to 0 instead of becoming -1.
		ADPersistQue.getInstance().addData(list, list.size(), 0, Math.max(0, list.size() - 1), true, true);
	}

	/** Reads the users of every domain of ADDomain and queues them for storing. */
	public void getADUserInfo() throws Exception
	{
		// A null criteria reads every ADDomain row.
		DataObject domains = DataAccess.get("ADDomain", (Criteria) null);
		Iterator rows = domains.getRows("ADDomain");
		while (rows.hasNext())
		{
			Row domain = (Row) rows.next();
			Long domainID = Long.valueOf(String.valueOf(domain.get("DOMAIN_ID")));
			String domainName = (String) domain.get("DOMAIN_NAME");
			String controller = (String) domain.get("DOMAIN_CONTROLLER");
			ArrayList list = new ArrayList();
			LDAPConnection connection = null;
			try
			{
				// When no controller is stored, the domain name itself is used as the LDAP host.
				connection = connect(domainName, controller == null ? domainName : controller, (String) domain.get("USER_NAME"), (String) domain.get("PASSWORD"));
				// Matching both objectClass user and objectCategory person keeps only entries of
				// category person among those of class user.
				Filter users = Filter.createANDFilter(Filter.createEqualityFilter("objectClass", "user"), Filter.createEqualityFilter("objectCategory", "person"));
				for (SearchResultEntry entry : searchAll(connection, getBaseDN(domainName), users, "sAMAccountName", "displayName", "mail"))
				{
					String account = entry.getAttributeValue("sAMAccountName");
					if (account != null)
					{
						list.add(new Object[]{domainID, account, entry.getAttributeValue("displayName"), entry.getAttributeValue("mail")});
					}
				}
			}
			catch (LDAPException ex)
			{
				LOGGER.log(Level.WARNING, "Cannot read the users of " + domainName, ex);
				// After finally closes the connection, the loop moves on to the next domain
				// without queuing anything for this one. Only LDAP failures are caught, so any
				// other exception ends the whole loop.
				continue;
			}
			finally
			{
				if (connection != null)
				{
					connection.close();
				}
			}
			ADUserPersistQue.startTime = new Timestamp(System.currentTimeMillis());
			ADUserPersistQue.getInstance().addData(list, list.size(), 0, Math.max(0, list.size() - 1), true, true);
		}
	}

	/** Stores a batch of the computer queue: {list of {DOMAIN_ID, name, OS}, start, count, first, last, isFirst, isLast}; a null list ends a scan. */
	public void storeData(Object[] item) throws Exception
	{
		store(item, "ADDomainComputer", "COMPUTERNAME", new String[]{"DOMAIN_ID", "COMPUTERNAME", "OSTYPE"});
	}

	/** Stores a batch of the user queue: {list of {DOMAIN_ID, account, display name, mail}, ...}. */
	public void storeADUserData(Object[] item) throws Exception
	{
		store(item, "ADDomainUser", "USER_NAME", new String[]{"DOMAIN_ID", "USER_NAME", "DISPLAY_NAME", "EMAIL"});
	}

	private void store(Object[] item, String table, String keyColumn, String[] columns) throws Exception
	{
		// A null list is the end-of-scan marker: the method only logs it and stores nothing.
		List entries = (List) item[0];
		if (entries == null)
		{
			LOGGER.log(Level.INFO, "{0}: scan stored", table);
			return;
		}
		for (Object e : entries)
		{
			Object[] values = (Object[]) e;
			// Rows are keyed by domain and name. An entry that matches an existing row updates it;
			// otherwise a new row is added. Because each entry is looked up afresh, a name
			// repeated in one batch updates the row that its first occurrence added.
			Criteria criteria = new Criteria(new Column(table, "DOMAIN_ID"), values[0], 0).and(new Criteria(new Column(table, keyColumn), values[1], 0));
			DataObject dobj = DataAccess.get(table, criteria);
			Row row = dobj.getRow(table);
			boolean isNew = row == null;
			if (isNew)
			{
				row = new Row(table);
			}
			// Values map to columns by position, and a null value, such as a missing operating
			// system or mail address, is stored as null.
			for (int i = 0; i < columns.length && i < values.length; i++)
			{
				row.set(columns[i], values[i]);
			}
			if (isNew)
			{
				dobj.addRow(row);
				DataAccess.add(dobj);
			}
			else
			{
				DataAccess.update(row);
			}
		}
	}
}
