package com.adventnet.me.opmanager.server.category;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.util.FileConstants;

/**
 * The device categories (CategoryDefinition: name, the name shown on maps, parent category) and
 * the discovery filter each category may have (conf/DiscoveryFilters.properties: category=class
 * of a FoundFilter), that a newly discovered device of the category passes through.
 */
public class CategoryHandler
{
	private static final CategoryHandler INSTANCE = new CategoryHandler();

	private final Map<String, FoundFilter> filters = new ConcurrentHashMap<String, FoundFilter>();

	private Properties filterClasses = null;

	private CategoryHandler()
	{
	}

	public static CategoryHandler getInstance()
	{
		return INSTANCE;
	}

	public boolean isCategoryPresent(String category)
	{
		return getCategoryID(category) != null;
	}

	/** The id of the category; null when there is no such category. */
	public Long getCategoryID(String category)
	{
		String id = queryOne("SELECT CATEGORYID FROM CategoryDefinition WHERE CATEGORYNAME = ?", category);//No I18N
		return id == null ? null : Long.valueOf(id);
	}

	/** The name the category is shown by (MAPDISPLAY); the category name when it has none. */
	public String getMapDisplay(String category)
	{
		String shown = queryOne("SELECT MAPDISPLAY FROM CategoryDefinition WHERE CATEGORYNAME = ?", category);//No I18N
		return shown == null || shown.isEmpty() ? category : shown;
	}

	/** The parent of the category; empty when it has none. */
	public String getParentCategory(String category)
	{
		String parent = queryOne("SELECT PARENTCATEGORY FROM CategoryDefinition WHERE CATEGORYNAME = ?", category);//No I18N
		return parent == null ? "" : parent;
	}

	/** Adds a category under the id given (the one it has on the central server). */
	public void addCategory(String category, String parentCategory, Long categoryId) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO CategoryDefinition (CATEGORYID, CATEGORYNAME, MAPDISPLAY, PARENTCATEGORY) VALUES (?, ?, ?, ?)"))//No I18N
		{
			ps.setLong(1, categoryId);
			ps.setString(2, category);
			ps.setString(3, category);
			ps.setString(4, parentCategory);
			ps.executeUpdate();
		}
	}

	public void removeCategory(String category) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM CategoryDefinition WHERE CATEGORYNAME = ?"))//No I18N
		{
			ps.setString(1, category);
			ps.executeUpdate();
		}
		filters.remove(category);
	}

	/** The discovery filter of the category; null when it has none (or its class cannot be made). */
	public FoundFilter getDiscFilter(String category)
	{
		if (category == null)
		{
			return null;
		}
		FoundFilter filter = filters.get(category);
		if (filter != null)
		{
			return filter;
		}
		String className = getFilterClasses().getProperty(category);
		if (className == null)
		{
			return null;
		}
		try
		{
			filter = (FoundFilter) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			filters.put(category, filter);
			return filter;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "CategoryHandler :: cannot make the discovery filter " + className + " of " + category, e);//No I18N
			return null;
		}
	}

	private synchronized Properties getFilterClasses()
	{
		if (filterClasses == null)
		{
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(FileConstants.CONF_DIR + "DiscoveryFilters.properties"))//No I18N
			{
				props.load(in);
			}
			catch (Exception e)
			{
				OpManagerLogger.printLog(3, "CategoryHandler :: no discovery filters read: " + e.getMessage());//No I18N
			}
			filterClasses = props;
		}
		return filterClasses;
	}

	private static String queryOne(String sql, String value)
	{
		if (value == null)
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "CategoryHandler :: cannot read the category " + value, e);//No I18N
			return null;
		}
	}
}
