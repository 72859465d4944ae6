package com.adventnet.netutils.ipam;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Custom fields of IP address management and the switch-port mapper: the field tables
 * (CFTableList TABLE_ID, TABLE_NAME) and their columns (CFColumnList).
 */
public class CustomFieldUtil
{
	private static final Logger LOGGER = Logger.getLogger(CustomFieldUtil.class.getName());

	/** TABLE_ID of the custom field table of that name, or null. */
	public Long getCFTableID(String tableName)
	{
		try
		{
			Row row = DataAccess.get("CFTableList", new Criteria(new Column("CFTableList", "TABLE_NAME"), tableName, 0)).getRow("CFTableList");
			return row == null ? null : Long.valueOf(String.valueOf(row.get("TABLE_ID")));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the custom field table " + tableName, ex);
			return null;
		}
	}

	/**
	 * "Not present" when the custom column of that table has a list of allowed values
	 * (CFColumnList ALLOWED_VALUES, comma separated) and the value is not one of them (compared
	 * without case when ignoreCase), else "Present".
	 */
	public String checkIfValueIsPresent(String columnName, String value, String tableName, boolean ignoreCase) throws Exception
	{
		Long tableID = getCFTableID(tableName);
		if (tableID == null)
		{
			return "Present";
		}
		Criteria criteria = new Criteria(new Column("CFColumnList", "TABLE_ID"), tableID, 0).and(new Criteria(new Column("CFColumnList", "COLUMN_NAME"), columnName, 0));
		Row column = DataAccess.get("CFColumnList", criteria).getRow("CFColumnList");
		Object allowed = column == null ? null : column.get("ALLOWED_VALUES");
		if (allowed == null || String.valueOf(allowed).trim().isEmpty())
		{
			return "Present";
		}
		for (String allowedValue : String.valueOf(allowed).split(","))
		{
			allowedValue = allowedValue.trim();
			if (ignoreCase ? allowedValue.equalsIgnoreCase(value.trim()) : allowedValue.equals(value.trim()))
			{
				return "Present";
			}
		}
		return "Not present";
	}

	/**
	 * Stores the custom field values of one address from the IP details form: the request names
	 * the columns in "columnName" (comma separated), each value comes in the parameter of its column,
	 * the address in "resourceId". Values not in the allowed list of their column are refused
	 * (request attribute "errorMessage").
	 */
	public void modifyCFValue(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		Long resourceID = Long.valueOf(request.getParameter("resourceId").trim());
		DataObject data = DataAccess.get("IPAMIPLevelCustomField", new Criteria(new Column("IPAMIPLevelCustomField", "RESOURCEID"), resourceID, 0));
		Row row = data.getRow("IPAMIPLevelCustomField");
		boolean isNew = row == null;
		if (isNew)
		{
			row = new Row("IPAMIPLevelCustomField");
			row.set("RESOURCEID", resourceID);
		}
		for (String columnName : request.getParameter("columnName").split(","))
		{
			columnName = columnName.trim();
			if (columnName.isEmpty())
			{
				continue;
			}
			String value = request.getParameter(columnName);
			if (value != null && !value.trim().isEmpty())
			{
				if ("Not present".equals(checkIfValueIsPresent(columnName, value, "IPAMIPLevelCustomField", false)))
				{
					request.setAttribute("errorMessage", "Value " + value + " is not present in the allowed values list");
					return;
				}
				value = value.trim();
			}
			else
			{
				value = null;
			}
			row.set(columnName, value);
		}
		if (isNew)
		{
			data.addRow(row);
			DataAccess.add(data);
		}
		else
		{
			data.updateRow(row);
			DataAccess.update(data);
		}
		LOGGER.log(Level.INFO, "Custom fields of the address {0} modified", resourceID);
	}
}
