package com.adventnet.ncm.versioning.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Configuration drafts: configurations saved by users for later upload (NCMDraft: DRAFT_ID,
 * DRAFT_NAME, FILE_CONTENTS; NCMResourceDraft ties a draft to its device).
 */
public class DraftUtils
{
	private static DraftUtils instance = null;

	private DraftUtils()
	{
	}

	public static synchronized DraftUtils getInstance()
	{
		if(instance == null)
		{
			instance = new DraftUtils();
		}
		return instance;
	}

	/**
	 * The contents of the draft, or null when there is no such draft.
	 */
	public byte[] getDraftContents(Long draftId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMDraft", new Criteria(new Column("NCMDraft", "DRAFT_ID"), draftId, QueryConstants.EQUAL));
		if(dobj.isEmpty())
		{
			return null;
		}
		Object contents = dobj.getFirstValue("NCMDraft", "FILE_CONTENTS");
		if(contents instanceof java.io.InputStream)
		{
			return VersionUtils.getByteArrayFromStream((java.io.InputStream) contents);
		}
		return contents instanceof byte[] ? (byte[]) contents : String.valueOf(contents).getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}
}
