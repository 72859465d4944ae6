package com.adventnet.me.opmanager.server.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The category of a discovered device: that of its device type (DevicePackageToCategory); a
 * device whose type has none keeps its category, or is Unknown.
 */
public class CategoryFinder
{
	private static final CategoryFinder INSTANCE = new CategoryFinder();

	private static final String SQL = "SELECT CategoryDefinition.CATEGORYNAME FROM DevicePackage"//No I18N
			+ " INNER JOIN DevicePackageToCategory ON DevicePackage.DEVICETYPEID = DevicePackageToCategory.DEVICETYPEID"//No I18N
			+ " INNER JOIN CategoryDefinition ON DevicePackageToCategory.CATEGORYID = CategoryDefinition.CATEGORYID"//No I18N
			+ " WHERE DevicePackage.DEVICETYPE = ?";//No I18N

	private CategoryFinder()
	{
	}

	public static CategoryFinder getInstance()
	{
		return INSTANCE;
	}

	public String checkAndGetCategory(OpManagerObject opmObj)
	{
		String type = opmObj.getType();
		if (type != null && !"Unknown".equalsIgnoreCase(type))//No I18N
		{
			try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(SQL))
			{
				ps.setString(1, type);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next() && rs.getString(1) != null)
					{
						return rs.getString(1);
					}
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(2, "CategoryFinder :: cannot read the category of the type " + type, e);//No I18N
			}
		}
		String category = opmObj.getCategory();
		return category == null || category.trim().isEmpty() ? "Unknown" : category;//No I18N
	}
}
