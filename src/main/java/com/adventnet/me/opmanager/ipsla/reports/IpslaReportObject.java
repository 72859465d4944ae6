package com.adventnet.me.opmanager.ipsla.reports;

/**
 * Paging of an IP SLA report table: the page shown and its length (-1 for all rows); a report
 * made for a PDF has every row.
 */
public class IpslaReportObject
{
	public boolean isFromPdfRequest;
	protected int pageNumber = -1;
	protected int pageLength = -1;

	public int getPageNumber()
	{
		return pageNumber;
	}

	public int getPageLength()
	{
		return pageLength;
	}
}
