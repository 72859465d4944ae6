/*
 * The constructor does the whole job. It reads the retention, selects the tool's matching Audit
 * rows sorted by TIME ascending and writes each as an AUDIT element with one attribute per column.
 * It then deletes the rows with the same criteria. The delete runs only after the file was written
 * and closed without exception; a write failure propagates and leaves the rows in place. With no
 * matching rows no file is written.
 */
package com.adventnet.netutils.fw;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Moves the audits of one tool that are older than the audit retention (StaticProperty
 * IPAM_AUDIT_MONTH, in months, 6 when unset) out of the Audit table into an XML file in the tool's
 * directory (Audit_yyyyMMdd_HHmmss.xml), then deletes them.
 */
public class AuditData2Xml
{
	private static final Logger LOGGER = Logger.getLogger(AuditData2Xml.class.getName());

	public AuditData2Xml(String toolId) throws Exception
	{
		// 6 stays when the property is missing or not a number.
		int months = 6;
		String value = CommonUtil.getStaticPropertyValue("IPAM_AUDIT_MONTH");
		if (value != null && CommonUtil.isNumber(value))
		{
			months = Integer.parseInt(value.trim());
		}
		Calendar limit = Calendar.getInstance();
		// With 6 the limit is the current time moved back six calendar months.
		limit.add(Calendar.MONTH, -months);

		// The same criteria drive both the select and the later delete.
		Criteria criteria = new Criteria(new Column("Audit", "TOOL_ID"), toolId, 0).and(new Criteria(new Column("Audit", "TIME"), Long.valueOf(limit.getTimeInMillis()), 7));
		SelectQuery query = new SelectQueryImpl(new Table("Audit"));
		query.addSelectColumn(new Column("Audit", "*"));
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column("Audit", "TIME"), true));
		DataObject dobj = DataAccess.get(query);
		if (dobj.size("Audit") <= 0)
		{
			return;
		}
		// The directory is taken as is and not created here.
		File dir = new File(CommonUtil.getSPMAuditRoot(getLocationKey(toolId)));
		File file = new File(dir, "Audit_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".xml");
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
		{
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AUDITS TOOL_ID=\"" + escape(toolId) + "\">\n");
			Iterator rows = dobj.getRows("Audit");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				out.write("  <AUDIT");
				for (Object column : row.getColumns())
				{
					Object v = row.get((String) column);
					// Attributes are named after the columns, and a null value is written as an
					// empty string.
					out.write(" " + column + "=\"" + escape(v == null ? "" : v.toString()) + "\"");
				}
				out.write("/>\n");
			}
			out.write("</AUDITS>\n");
		}
		DataAccess.delete(criteria);
		LOGGER.log(Level.INFO, "Audits of {0} older than {1} months moved to {2}", new Object[]{toolId, Integer.valueOf(months), file});
	}

	private static String getLocationKey(String toolId)
	{
		if ("SWITCH_PORT_MAPPER".equals(toolId))
		{
			return NetUtilsData.spmRoot;
		}
		if ("ROGUE_RESOLVER".equals(toolId))
		{
			return NetUtilsData.ROGUE_ROOT;
		}
		// Any tool other than the two above is filed under the IP address manager root.
		return NetUtilsData.ipamRoot;
	}

	private static String escape(String text)
	{
		// & is replaced first so the entities added by the later replacements are not escaped
		// again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
