package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The custom fields of devices (object type 1) and interfaces (object type 2): their
 * definitions, as CustomFieldCacheHandler holds them (CUSTOMFIELDID, FIELDNAME, ALIASNAME,
 * DATATYPE), and the values of one device, kept in the column named by the field's alias
 * (UDF...) of the row of the device (DEVICENAME) in CustomFieldsForDevices or
 * CustomFieldsForInterfaces.
 */
public class CustomFieldsDBUtil
{
	private static final CustomFieldsDBUtil INSTANCE = new CustomFieldsDBUtil();

	/** Table and column names that go into SQL text: letters, digits and underscores only. */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");//No I18N

	public static CustomFieldsDBUtil getInstance()
	{
		return INSTANCE;
	}

	private static String checkedName(String name)
	{
		if (name == null || !NAME.matcher(name).matches())
		{
			throw new IllegalArgumentException("not a table or column name: " + name);//No I18N
		}
		return name;
	}

	/** The fields of the object type, alias name to field details. */
	private Map<String, HashMap<String, Object>> fields(int objectType)
	{
		CustomFieldCacheHandler cache = CustomFieldCacheHandler.getInstance();
		return objectType == CustomFieldCacheHandler.INTERFACE_CUSTOM_FIELD.intValue() ? cache.getInterfaceFieldsMaps() : cache.getDeviceFieldsMaps();
	}

	private static Integer cfID(HashMap<String, Object> field)
	{
		Object id = field.get("CUSTOMFIELDID");
		return id == null ? null : Integer.valueOf(id.toString().trim());
	}

	/** Alias (column) name of each field of the object type, to its field id. */
	public Map<String, Integer> getUDFColumnsVSCFID(int objectType)
	{
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (Map.Entry<String, HashMap<String, Object>> e : fields(objectType).entrySet())
		{
			map.put(e.getKey(), cfID(e.getValue()));
		}
		return map;
	}

	/** Field name of each field of the object type, to its field id. */
	public Map<String, Integer> getFieldNamesVSCFID(int objectType)
	{
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (HashMap<String, Object> field : fields(objectType).values())
		{
			map.put((String) field.get("FIELDNAME"), cfID(field));
		}
		return map;
	}

	/** Alias (column) name to field name, of the fields of "interface" or else of devices. */
	public HashMap<String, String> getUDFVsFieldNames(String type)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		int objectType = "interface".equalsIgnoreCase(type) ? 2 : 1;//No I18N
		for (Map.Entry<String, HashMap<String, Object>> e : fields(objectType).entrySet())
		{
			map.put(e.getKey(), (String) e.getValue().get("FIELDNAME"));
		}
		return map;
	}

	/** The fields of the object type by field id, each as Properties (CUSTOMFIELDID, FIELDNAME, ALIASNAME, DATATYPE, ...). */
	public Map getAssignedDeviceCFAsProps(int objectType)
	{
		Map map = new LinkedHashMap();
		for (HashMap<String, Object> field : fields(objectType).values())
		{
			Properties props = new Properties();
			for (Map.Entry<String, Object> e : field.entrySet())
			{
				if (e.getValue() != null)
				{
					props.put(e.getKey(), e.getValue() instanceof String ? e.getValue() : e.getValue().toString());
				}
			}
			map.put(cfID(field), props);
		}
		return map;
	}

	/** Whether the device has a row of values in the table (so its values are changed, not added). */
	public boolean isItUpdateForThisDevice(String name, String tableName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM " + checkedName(tableName) + " WHERE DEVICENAME = ?"))//No I18N
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "CustomFieldsDBUtil :: cannot read the custom fields of " + name, e);//No I18N
			return false;
		}
	}

	/** The fields of the object type as getAssignedDeviceCFAsProps gives them, each with the device's value under its alias name. */
	public Map getCFsForThisDevice(String name, Integer objectType, String tableName)
	{
		Map map = getAssignedDeviceCFAsProps(objectType.intValue());
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT * FROM " + checkedName(tableName) + " WHERE DEVICENAME = ?"))//No I18N
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					for (Object o : map.values())
					{
						Properties props = (Properties) o;
						String alias = props.getProperty("ALIASNAME");//No I18N
						String value = column(rs, alias);
						if (value != null)
						{
							props.setProperty(alias, value);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "CustomFieldsDBUtil :: cannot read the custom fields of " + name, e);//No I18N
		}
		return map;
	}

	private static String column(ResultSet rs, String column)
	{
		try
		{
			return column == null ? null : rs.getString(column);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The alias (column) of the device field given by its alias or by its field name; null when no such field. */
	private String deviceAlias(String field)
	{
		Map<String, HashMap<String, Object>> devFields = fields(1);
		if (field == null)
		{
			return null;
		}
		if (devFields.containsKey(field))
		{
			return field;
		}
		for (Map.Entry<String, HashMap<String, Object>> e : devFields.entrySet())
		{
			Object fieldName = e.getValue().get("FIELDNAME");
			if (fieldName != null && (field.equalsIgnoreCase(fieldName.toString()) || field.equalsIgnoreCase(fieldName.toString().replaceAll("\\s+", ""))))//No I18N
			{
				return e.getKey();
			}
		}
		return null;
	}

	/**
	 * Whether discovery may write the serial number of the device: the field exists and the
	 * device has no value in it yet (a value the user gave is kept).
	 */
	public boolean isItUpdateSerialNumber(String name, String tableName, String serialField)
	{
		String alias = deviceAlias(serialField);
		if (alias == null)
		{
			return false;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT " + checkedName(alias) + " FROM " + checkedName(tableName) + " WHERE DEVICENAME = ?"))//No I18N
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return true;
				}
				String value = rs.getString(1);
				return value == null || value.trim().length() == 0;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "CustomFieldsDBUtil :: cannot read the serial number of " + name, e);//No I18N
			return false;
		}
	}

	/** Writes the serial number into the device's serial number field (the row is added when the device has none). */
	public void updateSerialNumberCustomField(String deviceName, String serialNumber)
	{
		String alias = deviceAlias((String) OpManagerServerUtil.fieldAlaisNames.get("SerialNumber"));//No I18N
		if (alias == null || deviceName == null || serialNumber == null)
		{
			return;
		}
		String column = checkedName(alias);
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			int updated;
			try (PreparedStatement ps = con.prepareStatement("UPDATE CustomFieldsForDevices SET " + column + " = ? WHERE DEVICENAME = ?"))//No I18N
			{
				ps.setString(1, serialNumber);
				ps.setString(2, deviceName);
				updated = ps.executeUpdate();
			}
			if (updated == 0)
			{
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO CustomFieldsForDevices (DEVICENAME, " + column + ") VALUES (?, ?)"))//No I18N
				{
					ps.setString(1, deviceName);
					ps.setString(2, serialNumber);
					ps.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(3, "CustomFieldsDBUtil :: cannot store the serial number of " + deviceName, e);//No I18N
		}
	}
}
