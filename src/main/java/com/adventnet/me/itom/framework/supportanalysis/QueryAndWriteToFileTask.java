/*
 * Runs one query given at construction and writes its result to a file through the inherited
 * executeQryAndWriteData, so the work can be handed to anything that runs a Runnable.
 */
package com.adventnet.me.itom.framework.supportanalysis;

public class QueryAndWriteToFileTask extends SupportAnalysisTasks implements Runnable {

	String query = null;
	String filePath = null;

	public QueryAndWriteToFileTask(String query, String filePath) {
		this.query = query;
		this.filePath = filePath;
	}

	@Override
	public void run() {
		boolean result = executeQryAndWriteData(this.query, this.filePath);
		// Only paths containing HealthCheckData report the success flag to HealthCheckUtil.
		if (filePath.contains("HealthCheckData")) {
			HealthCheckUtil.getInstance().updateQueryReports(this.filePath, result);
		}
	}
}
