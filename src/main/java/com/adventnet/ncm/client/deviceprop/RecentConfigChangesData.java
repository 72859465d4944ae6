package com.adventnet.ncm.client.deviceprop;

import java.sql.Timestamp;

/**
 * One configuration version shown in the recent configuration changes report: its file type,
 * number, author, time, annotation and contents.
 */
public class RecentConfigChangesData
{
	public Long versionId;
	public String fileType;
	public Integer versionNo;
	public String annotation;
	public String changedBy;
	public Timestamp timeStamp;
	public byte[] fileContents;

	public RecentConfigChangesData(Long versionId)
	{
		this.versionId = versionId;
	}
}
