package com.adventnet.ncm.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An API call made by a jqGrid table: adds the paging, sorting and search context of the grid.
 */
public class JQGridRequestParams extends ApiRequestParams
{
	public PagingContext ctx;

	public JQGridRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String module, String method, String callback)
	{
		super(request, response, format, module, method, callback);
		this.ctx = new PagingContext(request);
	}
}
