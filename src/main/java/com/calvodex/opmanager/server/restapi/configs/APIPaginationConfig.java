package com.calvodex.opmanager.server.restapi.configs;

/**
 * Paging of an API that returns its rows a page at a time. The configured start index, rows per
 * call and first page number (each null when the API does not take it) are the values of the
 * first call; after each call the API's total row count is set, and needLoop moves to the next
 * page while rows remain, or starts over and answers false.
 */
public class APIPaginationConfig {
	private final Long startIndexVal;
	private final Long rowsPerAPIVal;
	private final Long currentPageNumberVal;
	private long startIndex;
	private long pageNumber;
	private long totalRowsInAPI;

	public APIPaginationConfig(Long startIndexVal, Long rowsPerAPIVal, Long currentPageNumberVal) {
		this.startIndexVal = startIndexVal;
		this.rowsPerAPIVal = rowsPerAPIVal;
		this.currentPageNumberVal = currentPageNumberVal;
		reset();
	}

	public void reset() {
		startIndex = startIndexVal == null ? 0 : startIndexVal;
		pageNumber = currentPageNumberVal == null ? 1 : currentPageNumberVal;
		totalRowsInAPI = 0;
	}

	public Long getStartIndexVal() {
		return startIndexVal;
	}

	public Long getRowsPerAPIVal() {
		return rowsPerAPIVal;
	}

	public Long getCurrentPageNumberVal() {
		return currentPageNumberVal;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public long getRowsPerAPI() {
		return rowsPerAPIVal == null ? 0 : rowsPerAPIVal;
	}

	public long getPageNumber() {
		return pageNumber;
	}

	public void setTotalRowsInAPI(long totalRowsInAPI) {
		this.totalRowsInAPI = totalRowsInAPI;
	}

	/** True, having moved to the next page, when rows beyond the current page remain. */
	public boolean needLoop() {
		long rows = getRowsPerAPI();
		long fetched = (startIndex - (startIndexVal == null ? 0 : startIndexVal)) + rows;
		if (rows > 0 && fetched < totalRowsInAPI) {
			startIndex += rows;
			pageNumber++;
			return true;
		}
		reset();
		return false;
	}
}
