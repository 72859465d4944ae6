/*
 * Lists, for the calling user, the latest stored version of each configuration file on the devices
 * that user may see, as jqGrid-style rows. The handler gets the allowed devices from the
 * user-management utility and runs one joined query for their files and newest versions. It builds
 * one row per file and hands the rows to page, which SettingsRESTApiModule also uses to cut out
 * the requested page. A failure is caught and answered as isSuccess false with the exception
 * message, and the response is still sent.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The configuration part of the module's REST API: the stored configurations of the caller's
 * devices, the latest version of each file (Running, Startup) a device has. Grid replies carry
 * page, total, records and rows of {id: version id, cell: [device id, device name, file type,
 * version number, backup time, changed by]}.
 */
public class ConfigRESTApiModule extends DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger(ConfigRESTApiModule.class.getName());

	public void listAllConfigs(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		Map<String, Object> result = new HashMap<>();
		try
		{
			// Keys are the resource ids the user may see; each value goes into the row's second
			// cell as the device name.
			LinkedHashMap allowed = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
			List<Map<String, Object>> rows = new ArrayList<>();
			// With no allowed devices the query is skipped, and the reply still goes through page,
			// reporting 0 records.
			if(!allowed.isEmpty())
			{
				SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
				sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
				sq.addSelectColumn(new Column("NCMConfigFile", "*"));
				sq.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
				sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
				sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
				sq.addSelectColumn(new Column("NCMVersion", "TIMESTAMP"));
				sq.addSelectColumn(new Column("NCMVersion", "CHANGED_BY"));
				sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
				sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
				// The inner joins drop files with no recorded max version. MAX_VERSION_ID picks
				// the single NCMVersion row shown for each file.
				sq.addJoin(new Join("NCMConfigFileMaxVersion", "NCMVersion", new String[]{"MAX_VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN));
				sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), allowed.keySet().toArray(), QueryConstants.IN));
				DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
				Iterator itr = dobj.getRows("NCMResourceConfigFile");
				while(itr.hasNext())
				{
					Row link = (Row) itr.next();
					// The DataObject holds the joined tables as separate row sets, so each file
					// and version row is found again by FILE_ID and VERSION_ID. A file lacking
					// either is skipped.
					Row file = dobj.getRow("NCMConfigFile", new Criteria(new Column("NCMConfigFile", "FILE_ID"), link.get("FILE_ID"), QueryConstants.EQUAL));
					Row max = dobj.getRow("NCMConfigFileMaxVersion", new Criteria(new Column("NCMConfigFileMaxVersion", "FILE_ID"), link.get("FILE_ID"), QueryConstants.EQUAL));
					Row version = max == null ? null : dobj.getRow("NCMVersion", new Criteria(new Column("NCMVersion", "VERSION_ID"), max.get("MAX_VERSION_ID"), QueryConstants.EQUAL));
					if(file == null || version == null)
					{
						continue;
					}
					Object resourceId = link.get("RESOURCEID");
					List<Object> cell = new ArrayList<>();
					cell.add(resourceId);
					cell.add(allowed.get(resourceId));
					cell.add(file.get("FILE_TYPE"));
					cell.add(version.get("VERSION_NO"));
					cell.add(String.valueOf(version.get("TIMESTAMP")));
					cell.add(version.get("CHANGED_BY"));
					Map<String, Object> gridRow = new HashMap<>();
					gridRow.put("id", version.get("VERSION_ID"));
					gridRow.put("cell", cell);
					rows.add(gridRow);
				}
			}
			page(params, rows, result);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to list the configurations", e);
			result.put("isSuccess", false);
			result.put("statusMsg", e.getMessage());
		}
		params.resp.sendMapResponse(params, result);
	}

	/**
	 * Puts the rows of the requested grid page (all rows outside a grid) with page, total and
	 * records into the result.
	 */
	static void page(ApiRequestParams params, List<Map<String, Object>> rows, Map<String, Object> result) throws Exception
	{
		// Outside a grid the whole list is one page. Example: 25 rows with offset 20 and page size
		// 10 give rows 20 to 24. An offset of 30 clamps both ends to 25 and yields an empty page,
		// with records still 25.
		int from = 0;
		int to = rows.size();
		if(params instanceof JQGridRequestParams)
		{
			JQGridRequestParams jq = (JQGridRequestParams) params;
			jq.ctx.processPagingContext(rows.size());
			from = Math.min(rows.size(), jq.ctx.getRange().getOffset());
			to = Math.min(rows.size(), from + jq.ctx.pageSize);
			result.put("page", jq.ctx.pageNumber);
			result.put("total", jq.ctx.totalPages);
		}
		result.put("records", String.valueOf(rows.size()));
		// subList is only a view over rows, so the slice is copied into its own list before being
		// stored in the result.
		result.put("rows", new ArrayList<>(rows.subList(from, to)));
	}
}
