package com.adventnet.me.opmanager.server.util;

/**
 * Keys of the graph (monitor) definitions: the properties of a graph read from GRAPHDETAILS and
 * the OID columns of a table monitor (GRAPHOIDCOLUMNINFO).
 */
public class GraphConstants
{
	public static final String GRAPHNAME = "GRAPHNAME";//No I18N
	public static final String DISPLAYNAME = "DISPLAYNAME";//No I18N
	public static final String YAXISTEXT = "YAXISTEXT";//No I18N

	/** The OID column that gives the index of each row of a table monitor. */
	public static final String INDEXCOLUMN = "INDEXCOLUMN";//No I18N

	/** The OID column that gives the name shown for each row of a table monitor. */
	public static final String DISPLAYCOLUMN = "DISPLAYCOLUMN";//No I18N

	private GraphConstants()
	{
	}

	/** The column of GRAPHOIDCOLUMNINFO that holds the OID column of that kind. */
	public static String getColumnAlias(String column)
	{
		return column;
	}
}
