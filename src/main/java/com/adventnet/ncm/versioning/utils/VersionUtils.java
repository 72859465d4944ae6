package com.adventnet.ncm.versioning.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.diff.DiffUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The stored configuration versions of devices: a device's config files (NCMResourceConfigFile,
 * NCMConfigFile with FILE_TYPE Running/Startup), their versions (NCMConfigFileVersion, NCMVersion
 * with FILE_CONTENTS) and latest version (NCMConfigFileMaxVersion), and the side-by-side
 * difference of two versions.
 *
 * A difference is a map of five vectors of equal length, one entry per display row:
 * "firstFile"/"secondFile" (the lines, "" for padding), "firstDiff"/"secondDiff" (the row's
 * state: "0" same, "1" added, "2" deleted, "3" modified, "5" padding) and "showStatus" ("show"
 * for rows to display, "hide" for unchanged rows away from any change).
 */
public class VersionUtils
{
	/** Unchanged rows shown around each change in a context difference. */
	private static final int CONTEXT_LINES = 3;

	private static VersionUtils instance = null;

	private VersionUtils()
	{
	}

	public static synchronized VersionUtils getInstance()
	{
		if(instance == null)
		{
			instance = new VersionUtils();
		}
		return instance;
	}

	/**
	 * All bytes of the stream (closed afterwards); an empty array for null.
	 */
	public static byte[] getByteArrayFromStream(InputStream in) throws Exception
	{
		if(in == null)
		{
			return new byte[0];
		}
		try(InputStream stream = in)
		{
			return stream.readAllBytes();
		}
	}

	public static byte[] toBytes(Object contents) throws Exception
	{
		if(contents instanceof byte[])
		{
			return (byte[]) contents;
		}
		if(contents instanceof InputStream)
		{
			return getByteArrayFromStream((InputStream) contents);
		}
		return contents == null ? new byte[0] : String.valueOf(contents).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The contents of the stored version, or null when there is no such version.
	 */
	public byte[] getFileContentsForVersionId(Long versionId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMVersion", new Criteria(new Column("NCMVersion", "VERSION_ID"), versionId, QueryConstants.EQUAL));
		return dobj.isEmpty() ? null : toBytes(dobj.getFirstValue("NCMVersion", "FILE_CONTENTS"));
	}

	private SelectQuery getLatestVersionQuery(Long resourceId, String fileType)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
		sq.addSelectColumn(new Column("NCMVersion", "*"));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFileMaxVersion", "NCMVersion", new String[]{"MAX_VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN));
		Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		cri = cri.and(new Column("NCMConfigFile", "FILE_TYPE"), fileType, QueryConstants.EQUAL, false);
		sq.setCriteria(cri);
		return sq;
	}

	/**
	 * The latest stored version of the device's config of that type (Running, Startup), or null.
	 */
	public Long getMaxVersionId(Long resourceId, String fileType) throws Exception
	{
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(getLatestVersionQuery(resourceId, fileType));
		return dobj.isEmpty() ? null : (Long) dobj.getFirstValue("NCMConfigFileMaxVersion", "MAX_VERSION_ID");
	}

	/**
	 * The latest running configuration of the device with its version row (NCMVersion); without
	 * a stored version the result holds no NCMVersion table.
	 */
	public DataObject getCurrentRunningConfigDO(Long resourceId) throws Exception
	{
		return NCMLookupUtil.getInstance().getPersistence().get(getLatestVersionQuery(resourceId, "Running"));
	}

	/**
	 * The difference of two stored versions.
	 */
	public HashMap getDiffFromVersionId(Long firstVersionId, Long secondVersionId) throws Exception
	{
		return getDiff(getFileContentsForVersionId(firstVersionId), getFileContentsForVersionId(secondVersionId), null, null, new HashMap());
	}

	/**
	 * The side-by-side difference of two configurations, every row shown. The personalities and
	 * the device map name what is compared and do not change the result.
	 */
	public static HashMap getDiff(byte[] first, byte[] second, String firstPersonality, String secondPersonality, Map resourceMap) throws Exception
	{
		DiffUtil diffUtil = new DiffUtil();
		diffUtil.doDiff(first == null ? new byte[0] : first, second == null ? new byte[0] : second);
		List left = diffUtil.getAllLeftChanges();
		List right = diffUtil.getAllRightChanges();
		List leftState = diffUtil.getLeftChanges();
		List rightState = diffUtil.getRightChanges();
		int rows = Math.max(left.size(), right.size());
		Vector firstFile = new Vector();
		Vector secondFile = new Vector();
		Vector firstDiff = new Vector();
		Vector secondDiff = new Vector();
		Vector showStatus = new Vector();
		for(int i = 0; i < rows; i++)
		{
			firstFile.add(i < left.size() ? String.valueOf(left.get(i)) : "");
			secondFile.add(i < right.size() ? String.valueOf(right.get(i)) : "");
			firstDiff.add(i < leftState.size() ? String.valueOf(leftState.get(i)) : "5");
			secondDiff.add(i < rightState.size() ? String.valueOf(rightState.get(i)) : "5");
			showStatus.add("show");
		}
		HashMap diff = new HashMap();
		diff.put("firstFile", firstFile);
		diff.put("secondFile", secondFile);
		diff.put("firstDiff", firstDiff);
		diff.put("secondDiff", secondDiff);
		diff.put("showStatus", showStatus);
		diff.put("addedCount", diffUtil.getAddedCount());
		diff.put("modifiedCount", diffUtil.getModifiedCount());
		diff.put("deletedCount", diffUtil.getDeletedCount());
		return diff;
	}

	/**
	 * Narrows a difference to the changed rows and the three unchanged rows around each: the
	 * other rows get showStatus "hide". The personality does not change the result.
	 */
	public static HashMap getContextSpecificDiff(HashMap diff, String personality)
	{
		Vector firstDiff = (Vector) diff.get("firstDiff");
		Vector secondDiff = (Vector) diff.get("secondDiff");
		int rows = firstDiff.size();
		boolean[] show = new boolean[rows];
		for(int i = 0; i < rows; i++)
		{
			boolean changed = !"0".equals(firstDiff.get(i)) || !"0".equals(secondDiff.get(i));
			if(changed)
			{
				for(int j = Math.max(0, i - CONTEXT_LINES); j <= Math.min(rows - 1, i + CONTEXT_LINES); j++)
				{
					show[j] = true;
				}
			}
		}
		Vector showStatus = new Vector();
		for(int i = 0; i < rows; i++)
		{
			showStatus.add(show[i] ? "show" : "hide");
		}
		HashMap result = new HashMap(diff);
		result.put("showStatus", showStatus);
		return result;
	}
}
