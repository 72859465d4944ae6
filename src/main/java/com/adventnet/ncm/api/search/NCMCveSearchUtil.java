package com.adventnet.ncm.api.search;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calvodex.server.pns.PNSProvider;

/**
 * The CVE search tool: searches the vulnerability data for a text (in the CVE id or the summary)
 * in the background, one search at a time, and keeps the matches found so far in the user's
 * session (VULNERABILITY_DATA_SEARCH: the matching CVEs; VULNERABILITY_DATA_SEARCH_WEBCONEXT: the
 * text searched and whether the search is done). The page reads them from its push socket (/pns)
 * of that session: each batch is pushed as {"cveSearchResult": {"searchStr", "rows",
 * "isProcessCompleted"}}, the last one with isProcessCompleted true.
 */
public class NCMCveSearchUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMCveSearchUtil.class.getName());

	static final String RESULT_ATTRIBUTE = "VULNERABILITY_DATA_SEARCH";
	static final String CONTEXT_ATTRIBUTE = "VULNERABILITY_DATA_SEARCH_WEBCONEXT";
	/** Matches are handed to the session in batches of this many rows. */
	static final int BATCH = 500;

	private static final NCMCveSearchUtil INSTANCE = new NCMCveSearchUtil();

	private Thread searchThread;

	public static NCMCveSearchUtil getInstance()
	{
		return INSTANCE;
	}

	/** Starts a search for the text, stopping a search still running. */
	public synchronized void startSearch(HttpSession session, String searchStr)
	{
		if(searchStr == null || searchStr.trim().isEmpty())
		{
			throw new IllegalArgumentException("Nothing to search for");
		}
		deactivateThread();
		String text = searchStr.trim();
		List<HashMap> matches = new ArrayList<>();
		HashMap context = new HashMap();
		context.put("searchStr", text);
		context.put("completed", false);
		session.setAttribute(RESULT_ATTRIBUTE, matches);
		session.setAttribute(CONTEXT_ATTRIBUTE, context);
		searchThread = new Thread(() -> search(session, text, context), "NCM-CveSearch");
		searchThread.setDaemon(true);
		searchThread.start();
	}

	private void search(HttpSession session, String text, HashMap context)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.LEFT_JOIN));
		for(String col : new String[]{"VULID", "CVEID", "BASESCORE2", "SUMMARY"})
		{
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", col));
		}
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		String pattern = "*" + text + "*";
		sq.setCriteria(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), pattern, QueryConstants.LIKE, false)
				.or(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "SUMMARY"), pattern, QueryConstants.LIKE, false)));
		sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
		List<HashMap> batch = new ArrayList<>();
		try(Connection conn = RelationalAPI.getInstance().getConnection(); DataSet ds = RelationalAPI.getInstance().executeQuery(sq, conn))
		{
			while(ds.next() && !Thread.currentThread().isInterrupted())
			{
				HashMap row = new HashMap();
				row.put("VULID", ds.getAsLong("VULID"));
				row.put("CVEID", ds.getAsString("CVEID"));
				row.put("BASESCORE", ds.getValue("BASESCORE2"));
				row.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
				row.put("SUMMARY", ds.getAsString("SUMMARY"));
				batch.add(row);
				if(batch.size() == BATCH)
				{
					publish(session, text, batch, false);
					batch = new ArrayList<>();
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "The CVE search for " + text + " failed", e);
		}
		finally
		{
			context.put("completed", true);
			if(!Thread.currentThread().isInterrupted())
			{
				publish(session, text, batch, true);
			}
		}
	}

	private static void publish(HttpSession session, String text, List<HashMap> rows, boolean completed)
	{
		try
		{
			List<HashMap> matches = (List<HashMap>) session.getAttribute(RESULT_ATTRIBUTE);
			if(matches != null)
			{
				synchronized(matches)
				{
					matches.addAll(rows);
				}
				JSONObject result = new JSONObject().put("searchStr", text).put("rows", new JSONArray(rows)).put("isProcessCompleted", completed);
				String message = new JSONObject().put("cveSearchResult", result).toString();
				for(Session socket : PNSProvider.getAllSessions().values())
				{
					Object socketSession = socket.getUserProperties().get("httpSession");
					if(socketSession instanceof HttpSession && ((HttpSession) socketSession).getId().equals(session.getId()))
					{
						PNSProvider.sendToSession(socket, message);
					}
				}
			}
		}
		catch(IllegalStateException invalidated)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Stops the search that is running, if any. */
	public synchronized void deactivateThread()
	{
		if(searchThread != null && searchThread.isAlive())
		{
			searchThread.interrupt();
		}
		searchThread = null;
	}
}
