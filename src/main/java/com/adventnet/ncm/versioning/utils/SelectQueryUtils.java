/*
 * Finds the version just before a given one within the same configuration file, using whichever
 * Persistence the caller passes to getInstance. getPreviousVersionId runs two joined queries over
 * NCMConfigFileVersion and NCMVersion. The first learns the file and version number of the given
 * version. The second fetches that file's lower-numbered versions, highest first, and takes the
 * first row.
 */
package com.adventnet.ncm.versioning.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

/**
 * Version lookups over the persistence the caller hands in.
 */
public class SelectQueryUtils
{
	private final Persistence persistence;

	private SelectQueryUtils(Persistence persistence)
	{
		this.persistence = persistence;
	}

	/**
	 * Builds a new object on each call, holding only the given persistence, so instances share no
	 * state.
	 */
	public static SelectQueryUtils getInstance(Persistence persistence)
	{
		return new SelectQueryUtils(persistence);
	}

	/**
	 * The version before the given one of the same configuration file (the highest version
	 * number below it), null for the first version or an unknown one.
	 */
	public Long getPreviousVersionId(Long versionId) throws Exception
	{
		SelectQuery current = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
		current.addJoin(new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN));
		current.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
		current.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		current.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
		current.setCriteria(new Criteria(new Column("NCMVersion", "VERSION_ID"), versionId, QueryConstants.EQUAL));
		DataObject dobj = persistence.get(current);
		// Empty when the version id is unknown or has no link to a configuration file.
		if(dobj.isEmpty())
		{
			return null;
		}
		Object fileId = dobj.getFirstValue("NCMConfigFileVersion", "FILE_ID");
		Object versionNo = dobj.getFirstValue("NCMVersion", "VERSION_NO");
		SelectQuery previous = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
		previous.addJoin(new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN));
		previous.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
		previous.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		previous.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
		// For a file with versions numbered 1, 2 and 5, a given version 5 matches the rows
		// numbered 2 and 1.
		previous.setCriteria(new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), fileId, QueryConstants.EQUAL)
				.and(new Criteria(new Column("NCMVersion", "VERSION_NO"), versionNo, QueryConstants.LESS_THAN)));
		// The descending sort puts the highest lower number first, so the first row is 2 in that
		// example.
		previous.addSortColumn(new SortColumn("NCMVersion", "VERSION_NO", false));
		dobj = persistence.get(previous);
		// Nothing lower means the given version is the file's first.
		if(dobj.isEmpty())
		{
			return null;
		}
		Row row = dobj.getFirstRow("NCMVersion");
		return (Long) row.get("VERSION_ID");
	}
}
