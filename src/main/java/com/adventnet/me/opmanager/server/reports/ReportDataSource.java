package com.adventnet.me.opmanager.server.reports;

import com.adventnet.persistence.DataObject;

/**
 * A report: makes its response for the parameters of a request, and copies its own settings
 * when a report is saved as another (writing them into the data object to store).
 */
public interface ReportDataSource
{
	public ReportResponse generateReport(ReportParams params) throws DataNotFoundException;

	public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException;
}
