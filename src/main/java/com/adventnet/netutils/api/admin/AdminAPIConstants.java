package com.adventnet.netutils.api.admin;

import java.util.LinkedHashMap;

/**
 * Names of the fields of the admin API answers (custom columns, schedules) for the database
 * columns they come from.
 */
public class AdminAPIConstants
{
	public static final LinkedHashMap<String, String> DB_TO_API_MAPPING = new LinkedHashMap<String, String>()
	{{
		this.put("TABLE_ID", "table-id");
		this.put("COLUMN_ID", "column-id");
		this.put("COLUMN_NAME", "column-name");
		this.put("DATATYPE_NAME", "datatype-name");
		this.put("DEFAULT_VALUE", "default-value");
		this.put("FIELD_LEVEL_DISPLAY_NAME", "field-level-display-name");
		this.put("SCHEDULE_TIME", "schedule-time");
	}};
}
