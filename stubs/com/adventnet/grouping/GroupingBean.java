// Stand-in for the platform's grouping module (com.adventnet.grouping): groups of resources.
package com.adventnet.grouping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The groups as kept in the database (the bean "Grouping").
 */
public class GroupingBean implements GroupingAPI
{
	private static SelectQuery groupsQuery(Criteria criteria)
	{
		SelectQuery q = new SelectQueryImpl(new Table("AaaGroups"));
		String[] cols = { "GROUPID" };
		q.addJoin(new Join("AaaGroups", "GroupMetaData", cols, cols, 2));
		q.addSelectColumn(new Column("AaaGroups", "*"));
		q.addSelectColumn(new Column("GroupMetaData", "*"));
		if (criteria != null)
		{
			q.setCriteria(criteria);
		}
		return q;
	}

	public DataObject getGroups(Row member) throws GroupingException
	{
		Object memberId = member.get("RESOURCEID");
		try
		{
			DataObject all = DataAccess.get(groupsQuery(null));
			List<Object> groupIds = new ArrayList<Object>();
			for (Iterator it = all.getRows("AaaGroups"); it.hasNext();)
			{
				Row group = (Row) it.next();
				Row meta = all.getFirstRow("GroupMetaData", group);
				String table = (String) group.get("GROUPMEMBERTABLENAME");
				if (meta == null || table == null)
				{
					continue;
				}
				Criteria c = new Criteria(new Column(table, (String) meta.get("GROUPALIAS")), meta.get("COLUMNVALUE"), 0).and(new Column(table, (String) meta.get("MEMBERALIAS")), memberId, 0);
				if (!DataAccess.get(table, c).isEmpty())
				{
					groupIds.add(group.get("GROUPID"));
				}
			}
			if (groupIds.isEmpty())
			{
				return null;
			}
			return DataAccess.get(groupsQuery(new Criteria(new Column("AaaGroups", "GROUPID"), groupIds.toArray(), 8)));
		}
		catch (Exception e)
		{
			throw new GroupingException("Unable to read the groups of " + memberId, e);
		}
	}
}
