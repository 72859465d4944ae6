package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;

/**
 * Prepares a call made by a jqGrid table (jqgridLoad=true): the parameters carry the grid's
 * paging, sort and search context.
 */
public class JQGridRESTApiModule
{
	public ApiRequestParams processRequest(ApiRequestParams params)
	{
		if(params instanceof JQGridRequestParams)
		{
			return params;
		}
		return new JQGridRequestParams(params.request, params.response, params.format, params.module, params.method, params.callback);
	}
}
