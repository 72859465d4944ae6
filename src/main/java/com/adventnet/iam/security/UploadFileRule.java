package com.adventnet.iam.security;

/**
 * What an uploaded file may be: its largest size in KB.
 */
public class UploadFileRule
{
	private final long maxSizeInKB;

	public UploadFileRule(long maxSizeInKB)
	{
		this.maxSizeInKB = maxSizeInKB;
	}

	public long getMaxSizeInKB()
	{
		return maxSizeInKB;
	}
}
