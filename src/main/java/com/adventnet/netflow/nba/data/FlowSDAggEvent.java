/*
 * Turns one aggregated flow event into database rows and a readable summary. getRowList picks the
 * builder by table name. The base NBA_FE rows get offender, transit, target, hit-count and summary
 * columns, while the three extra tables added by getTableList are filled by private builders.
 * getQueryUrl builds a where clause from the event's mapped field values, cuts it to a configured
 * length, and leaves the clause in queryUrl and the cut flag in isqueryApproxd. getSummary reads
 * that flag, so getQueryUrl must run first. Configured lengths and catalog ids are looked up once
 * and kept in static fields shared by all instances.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.meta.DataKind;
import com.adventnet.nba.meta.DataKindCatalog;
import com.adventnet.nba.meta.DataTypeCatalog;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.nba.meta.ProblemClassCatalog;
import com.adventnet.nba.meta.SeverityCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.engine.QueryUrlFieldMapper;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;
import com.adventnet.netflow.nba.meta.ProtocolCatalog;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FlowSDAggEvent extends GenEvent
{

    /**
     * Cached SDAGG_MAXLENGTH and QUERYURL_MAXLENGTH values. They stay null until the first call of
     * their getter, then every instance reuses them.
     */
    private static Long sdaggmaxlength = null;
    private static Long qurlmaxlength = null;
	/**
	 * Field and data-type ids resolved from the catalogs by the lazy getters near the end of the
	 * class and shared across instances.
	 */
	private static Long fid_CNT_FLOWS = null;
	private static Long fid_LDIST_IN_INTF = null;
	private static Long fid_LDIST_CONN = null;
	private static Long dtype_xlong = null;
	private static Long dtype_minmax = null;

	/**
	 * news counts constructions and gcs counts finalizations, so news minus gcs approximates
	 * instances not yet finalized.
	 */
	public static long news = 0;
	public static long gcs = 0;

	/**
	 * Set by the NBA_FE branch of getRowList, so getEventUtilRows can reuse the same clause
	 * instead of rebuilding it.
	 */
	private String queryUrl = null;
	/**
	 * Becomes true only when getQueryUrl had to drop clauses to fit the maximum length, and is
	 * then reported in getSummary.
	 */
	private boolean isqueryApproxd = false;

	/**
	 * Ids of the event fields that hold offenders and targets. They must be set before getRowList,
	 * getSummary or getLocation run, because getLocation calls equals on them directly.
	 */
	private Long ofnfid = null;
	private Long tgtfid = null;
	/**
	 * Count passed to getTopIps when picking which offenders and targets are located in the
	 * summary.
	 */
	private long locdepth = 1;

	private Map.Entry[] topofns = null, toptgts = null;

	public FlowSDAggEvent()
	{
		news++;
	}

	/**
	 * Pairs with the constructor's news++ to track how many instances the collector has finalized.
	 */
	protected void finalize()
	{
		gcs++;
	}





	public Long getOffenderFieldId()
	{
		return ofnfid;
	}

	public void setOffenderFieldId(Long ofnfid)
	{
		this.ofnfid = ofnfid;
	}

	public Long getTargetFieldId()
	{
		return tgtfid;
	}

	public void setTargetFieldId(Long tgtfid)
	{
		this.tgtfid = tgtfid;
	}

	public long getLocationDepth()
	{
		return locdepth;
	}

	public void setLocationDepth(long locdepth)
	{
		this.locdepth = locdepth;
	}


	/**
	 * Adds three tables to the base list in the slots Alert, Util, SDAgg. For example, {"NBA_FE"}
	 * becomes {"NBA_FE", "NBA_FE_Alert", "NBA_FE_Util", "NBA_FE_SDAgg"}. When the base list is
	 * null or empty it returns null, so the extra tables are never listed on their own.
	 */
	public String[] getTableList()
	{
		String[] tables = super.getTableList();
		if(tables == null || tables.length == 0)
		{
			return null;
		}

		String[] tablelist = new String[tables.length+3];
		System.arraycopy(tables, 0, tablelist, 0, tables.length);
		tablelist[tablelist.length-2] = "NBA_FE_Util";
		tablelist[tablelist.length-1] = "NBA_FE_SDAgg";
		tablelist[tablelist.length-3] = "NBA_FE_Alert";

		return tablelist;
	}






	/**
	 * Picks the row builder by table name. NBA_FE decorates the base rows, the three extra tables
	 * use private builders, and any other name goes to the superclass with no profile ids.
	 */
	public Row[] getRowList(String tname, Long[] profIds)
	{
		if(tname == null)
		{
			return null;
		}

		if(tname.equals("NBA_FE"))
		{
			Row[] rowlist = super.getRowList(tname, profIds);
			if(rowlist == null || rowlist.length == 0)
			{
				return null;
			}

			// The clause is computed before the loop so isqueryApproxd is already final when
			// getSummary runs for each row.
			queryUrl = getQueryUrl();

			for(int i = 0 ; i < rowlist.length ; i++)
			{
				// Each list column is cut to the SDAGG_MAXLENGTH limit through the base toString,
				// and transits come from the LDIST_IN_INTF field.
				rowlist[i].set("OFFENDERS", super.toString(getOffenderFieldId(), getSDAggMaxLength()));
				rowlist[i].set("TRANSITS", super.toString(getLdistIintfFieldId(), getSDAggMaxLength()));
				rowlist[i].set("TARGETS", super.toString(getTargetFieldId(), getSDAggMaxLength()));
				// CNT_FLOWS is expected to hold an XLong, and its long value becomes HITS.
				XLong xl = (XLong)super.get(getCntFlowsFieldId());
				rowlist[i].set("HITS", new Long(xl.getlong()));
				rowlist[i].set("SUMMARY", getSummary());
			}

			return rowlist;

		}
		else if(tname.equals("NBA_FE_Util"))
		{
			return getEventUtilRows();
		}
		else if(tname.equals("NBA_FE_SDAgg"))
		{
			return getEventSDAggRows();
		}
		else if(tname.equals("NBA_FE_Alert"))
		{
			return getEventAlertRows(profIds);
		}
		else
		{
			return super.getRowList(tname, null);
		}
	}




	/**
	 * Builds the single NBA_FE_Util row. It needs an event id and at least one value, otherwise it
	 * returns null, and any failure while building is printed and also gives null.
	 */
	private Row[] getEventUtilRows()
	{
		if(super.getId() == null || super.size() == 0)
		{
			return null;
		}

		// When this table is written without the NBA_FE branch running first, the clause is built
		// here instead.
		if(queryUrl == null)
		{
			queryUrl = getQueryUrl();
		}

		try
		{
			Row row = new Row("NBA_FE_Util");
			row.set("EVID", super.getId());
			row.set("QUERY_URL", queryUrl);
			return (new Row[]{row});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks the field ids that QueryUrlFieldMapper maps to column names and builds one clause per
	 * value. A TreeMap gives "col in (keys)", a MinMax gives "(col between min and max)", and an
	 * IpList gives an address list. The clauses are joined with " and ". If the result is longer
	 * than QUERYURL_MAXLENGTH, the clause is rebuilt from the shortest clauses up instead.
	 */
	private String getQueryUrl()
	{
		Long[] idlist = QueryUrlFieldMapper.getInstance().getIdList();
		if(idlist == null || idlist.length == 0)
		{
			return null;
		}

		StringBuffer content = new StringBuffer();

		//TreeMap's keys will be sorted automatically
		TreeMap map = new TreeMap();

		// MYSQL and MSSQL need different IP expressions
		String dbtype = System.getProperty("dbType");
		// The dbType system property chooses how address literals are written and whether MySQL
		// conversion functions wrap the columns.
		boolean isMySql = "mysql".equalsIgnoreCase(dbtype);
		boolean isMSSQL = "mssql".equalsIgnoreCase(dbtype);
		String inettoa = "INET_NTOA";
		String inetipv6_ntop = "inetipv6_ntop";
		for(int i = 0 ; i < idlist.length ; i++)
		{
			// Fields with no value in this event add no clause and nothing to the map.
			Object value = super.get(idlist[i]);
			if(value == null)
			{
				continue;
			}

			String where = "";

			///if the value is TreeMap data type
			if(value instanceof TreeMap)
			{
				Set s = ((TreeMap)value).keySet();
				if( s == null || s.size() == 0)
				{
					continue;
				}

				// A key set prints as "[6, 17]", and the substring below strips the brackets to
				// give "6, 17".
				String valuestr = s.toString();
				String substr=null;
				FieldCatalog fci = FieldCatalog.getInstance();

				/*****for LDIST_PROTO field , need to use protocol name instead of protocol number ****/
				if(idlist[i].equals(fci.getId("LDIST_PROTO")))
				{
					Object[] protidlist = s.toArray();
					ProtocolCatalog pci = ProtocolCatalog.getInstance();

					for(int j = 0; j < protidlist.length ; j++)
					{
						// Protocol keys are Short numbers. Each is turned into its quoted catalog
						// name, and numbers with no name are left out of the list.
						Long proto = new Long(((Short)protidlist[j]).longValue());
						String protname = pci.getName(proto);
						if(protname != null)
						{
							substr = (substr == null) ? "'"+protname+"'" : substr + ", '"+protname+"'";
						}
					}
				}
				else
				{
					substr = valuestr.substring(valuestr.indexOf("[") + 1, valuestr.indexOf("]"));
				}
				String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
				where = name + " in (" + substr+")";
				if(content.length() > 0)
				{
					content.append(" and ");
				}
				content.append(where);
			}
			///if the value is MinMax data type
			else if(value instanceof MinMax)
			{
				MinMax minmax = (MinMax)value;
				// A range missing either bound adds no clause.
				if(minmax.getMin() == null || minmax.getMax() == null)
				{
					continue;
				}

				String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
				where = name + " between " + minmax.getMin() +" and " + minmax.getMax();
				if(content.length() > 0)
				{
					content.append(" and ");
				}
				// The parentheses keep the "and" inside "between" separate from the " and " that
				// joins clauses.
				content.append("("+where+")");

			}
			///if the value is IpList data type
			else if(value instanceof IpList)
			{
				IpList iplist = (IpList)value;

				Object[] v4list = iplist.getIpv4List();
				Object[] v6list = iplist.getIpv6List();
                StringBuffer valuestr = null;
				StringBuffer valuestr1 = null;


				//IPV6
				boolean isIPV6 = Boolean.FALSE ;
				//IPV4
				boolean isIPV4 = Boolean.FALSE;

				if(v4list != null && v4list.length > 0)
				{
                    valuestr = new StringBuffer();
					isIPV4 = Boolean.TRUE;

					/*    MSSQL takes hex literals     */
					String ipaddr = "";
					// MSSQL gets a hex literal, and other databases get the quoted text from
					// Util.str_addr. For example, the long 167772161 becomes 0xa000001 on MSSQL.
					ipaddr = isMSSQL ? "0x"+Long.toHexString((Long)v4list[0]):"'"+Util.str_addr(((Long)v4list[0]).longValue())+"'";
					valuestr.append(ipaddr);
					for(int j = 1; j < v4list.length ;j++)
					{
						valuestr.append(", ");
						ipaddr = isMSSQL ? "0x"+Long.toHexString((Long)v4list[j]):"'"+Util.str_addr(((Long)v4list[j]).longValue())+"'";
						valuestr.append(ipaddr);
					}
				}

				// IPv6 addresses go into the same list after any IPv4 ones, with a comma between
				// the two groups.
				if(v6list != null && v6list.length > 0)
				{
                    if(valuestr == null){
                        valuestr = new StringBuffer();
                    } else {
                        valuestr.append(", ");
                    }
					// Each Ipv6 array is turned into a positive BigInteger. It is written as a hex
					// literal for MSSQL, or as quoted text from NbaUtil.getIpv6Addr otherwise.
					BigInteger v6addr = NbaUtil.getBigIntPositive(((Ipv6)v6list[0]).toArray());
				    String ipv6addr = isMSSQL ? "0x"+v6addr.toString(16):"'"+NbaUtil.getIpv6Addr(v6addr)+"'";
					valuestr.append(ipv6addr);

					for(int j = 1; j < v6list.length ;j++)
					{
						v6addr = NbaUtil.getBigIntPositive(((Ipv6)v6list[j]).toArray());
						ipv6addr = isMSSQL ? "0x"+v6addr.toString(16):"'"+NbaUtil.getIpv6Addr(v6addr)+"'";
						valuestr.append(", ");
						valuestr.append(ipv6addr);
					}
				}

				String name = QueryUrlFieldMapper.getInstance().get(idlist[i]);
				// The mapped name may hold two comma-separated columns. The first is used for IPv4
				// and the second for IPv6 in the MySQL branches.
				String[] ipFName = name.split(",");

				//if MYSQL DB ...
				StringBuilder whereStr = new StringBuilder();
				// On MySQL the IPv4 column is wrapped in INET_NTOA so the stored number is
				// compared with the quoted dotted text.
				if(isMySql){
					if(isIPV6 && isIPV4) {
						whereStr.append("( ").append(inettoa).append("(").append(ipFName[0]).append(") in ("+valuestr.toString()+")");
						whereStr.append(" AND ");
						whereStr.append(inetipv6_ntop).append("(").append(ipFName[1]).append(") in ("+valuestr1.toString()+")");
						whereStr.append(")");
					} else if(isIPV4){
						whereStr.append(inettoa).append("(").append(ipFName[0]).append(") in ("+valuestr.toString()+")");
					} else if(isIPV6){
						whereStr.append(inetipv6_ntop).append("(").append(ipFName[1]).append(") in ("+valuestr1.toString()+")");
					}
				} else { //or any other DB ....
					// Other databases compare the first column directly with the whole literal
					// list built above.
					whereStr.append(ipFName[0]).append(" in ("+valuestr.toString()+")");
				}

				where = whereStr.toString();
				if(content.length() > 0)
				{
					content.append(" and ");
				}
				content.append(where);
			}

			// fraction of the index keeps keys unique among clauses of equal length
			float length = where.length() + ((float)i)/idlist.length;
			// Keys sort the clauses by length. For example, a 20-character clause at index 2 of 5
			// gets the key 20.4.
			map.put(new Float(length), where);
		}


		//If does not exceed max length
		if(content.length() <= getQueryUrlMaxlength())
		{
			return content.toString();
		}


		//If exceeds max length
		long maxlength = getQueryUrlMaxlength();
		Object[] values = map.values().toArray();//get data from TreeMap in order sorted by key

		if(values == null || values.length == 0)
		{
			return null;
		}

		//rebuild from the shortest clauses until max length is reached
		StringBuffer approxdcontent = new StringBuffer();
		// Adds clauses from shortest to longest, and each one after the first costs 5 more
		// characters for " and ". For example, with a maximum of 100 and clauses of 30, 40 and 50
		// characters: 30, then 30+45=75, then 75+55=130 > 100, so only the first two are kept.
		for(int i = 0 ; i < values.length ; i++)
		{
			long current = approxdcontent.length();

			long increment = (i == 0)?((String)values[i]).length():((String)values[i]).length() + 5 ;

			if(current + increment > maxlength)
			{
				// Marks this event as approximated and bumps both the engine-wide and the
				// event-wide approximation counters.
				isqueryApproxd = true;

				NbaEngine.stats_qurlapproxd++;
				GenEvent.qurlapproximations++;

				return approxdcontent.toString();
			}

			if(i != 0)
			{
				approxdcontent.append(" and ");
			}

			approxdcontent.append((String)values[i]);
		}

		// Reached only when every clause in the map fits within the maximum.
		return approxdcontent.toString();

	}


	/**
	 * Builds one NBA_FE_SDAgg row with a column named after each field in the value map. MinMax
	 * fields are skipped, XLong fields are stored as longs, LDIST_CONN text is cut at 65535
	 * characters, and other fields use the SDAGG_MAXLENGTH limit.
	 */
	private Row[] getEventSDAggRows()
	{
		if(super.getId() == null || super.size() == 0)
		{
			return null;
		}

		Object[] idlist = super.getValueMap().keySet().toArray();
		if(idlist == null || idlist.length == 0)
		{
			return null;
		}

		try
		{
			Row row = new Row("NBA_FE_SDAgg");
			row.set("EVID", super.getId());

			FieldCatalog fci = FieldCatalog.getInstance();

			for(int i = 0 ; i < idlist.length ; i++)
			{
				Long id = (Long)idlist[i];
				Field field = fci.get(id);
				// A failure on one field is printed and leaves only that column unset, so the rest
				// of the row is still returned.
				try
				{
					if(!field.getType().equals(getMinMaxDtypeId()))
					{
						if(field.getType().equals(getXlongDtypeId()))
						{
							XLong xl = (XLong)super.get(id);
							row.set(field.getName(), new Long(xl.getlong()));
						}
						else
						{
							if(id.equals(getLdistConnFieldId()))
							{
								row.set(field.getName(), super.toString(id, 65535L));
							}
							else
							{
								row.set(field.getName(), super.toString(id, getSDAggMaxLength()));
							}
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			return (new Row[]{row});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns an array the same length as profileIDs, with one NBA_FE_Alert row per profile. A
	 * profile id of 0, or a failure while building, leaves that slot null.
	 */
	private Row[] getEventAlertRows(Long[] profileIDs)
	{
		if(profileIDs == null || profileIDs.length == 0 || super.getId() == null || super.size() == 0)
		{
			return null;
		}

		Row[] rowlist = new Row[profileIDs.length];
		// The stream and resource name are resolved once, outside the loop, because every alert
		// message uses them.
		Stream stm = StreamCatalog.getInstance().getResolvedStream(super.getStream());
		String rsc = super.getResource().getName();

		try
		{
			for(int i = 0 ; i < profileIDs.length ; i++)
			{
				try
				{
					if(profileIDs[i].longValue() == 0)
					{
						rowlist[i] = null;
						continue;
					}
					Row row = new Row("NBA_FE_Alert");
					row.set("EVID", super.getId());
					row.set("PROFILE_ID", (profileIDs[i]));
					row.set("STARTON", new Timestamp(super.getStartOn().longValue()));
					row.set("ENDON", new Timestamp(super.getEndOn().longValue()));
					row.set("EVENT_MESSAGE", stm.getAlias()+" Resource:"+rsc);

					rowlist[i] = row;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			return rowlist;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Parses the SDAGG_MAXLENGTH parameter on first use. Any exception while reading or parsing
	 * it, such as a missing parameter or a non-numeric value, falls back to 255, and the result is
	 * kept for all instances.
	 */
	private long getSDAggMaxLength()
	{
		if(sdaggmaxlength != null)
		{
			return sdaggmaxlength;
		}

		Parameter param = ParameterCatalog.getInstance().get("SDAGG_MAXLENGTH");
		try
		{
			sdaggmaxlength = new Long(param.getValue());
		}
		catch(Exception ex)
		{
			sdaggmaxlength = new Long(255);//in case of any exception.
		}

		return sdaggmaxlength;
	}




	/**
	 * Same lazy pattern for QUERYURL_MAXLENGTH, with 65535 as the fallback.
	 */
	private long getQueryUrlMaxlength()
	{
		if(qurlmaxlength != null)
		{
			return qurlmaxlength;
		}

		Parameter param = ParameterCatalog.getInstance().get("QUERYURL_MAXLENGTH");
		try
		{
			qurlmaxlength = new Long(param.getValue());
		}
		catch(Exception ex)
		{
			qurlmaxlength = new Long(65535);//in case of any exception.
		}

		return qurlmaxlength;
	}





	/**
	 * Each id getter caches what the catalog returns. If that is null, the lookup is simply
	 * repeated on the next call.
	 */
	private Long getCntFlowsFieldId()
	{
		if(fid_CNT_FLOWS != null)
		{
			return fid_CNT_FLOWS;
		}

		return (fid_CNT_FLOWS = FieldCatalog.getInstance().getId("CNT_FLOWS"));
	}

	private Long getLdistIintfFieldId()
	{
		if(fid_LDIST_IN_INTF != null)
		{
			return fid_LDIST_IN_INTF;
		}

		return (fid_LDIST_IN_INTF = FieldCatalog.getInstance().getId("LDIST_IN_INTF"));
	}

	private Long getLdistConnFieldId()
	{
		if(fid_LDIST_CONN != null)
		{
			return fid_LDIST_CONN;
		}

		return (fid_LDIST_CONN = FieldCatalog.getInstance().getId("LDIST_CONN"));
	}

	private Long getXlongDtypeId()
	{
		if(dtype_xlong != null)
		{
			return dtype_xlong;
		}

		return (dtype_xlong = DataTypeCatalog.getInstance().getId("XLong"));
	}

	private Long getMinMaxDtypeId()
	{
		if(dtype_minmax != null)
		{
			return dtype_minmax;
		}

		return (dtype_minmax = DataTypeCatalog.getInstance().getId("MinMax"));
	}


	/**
	 * Builds three sections in order: "<Message::...>" with offenders, targets, transit
	 * interfaces, time span, thresholds and severity; "<Troubleshoot::...>" with algorithm and
	 * resource; then the "<Location::...>" text from getLocation. Lines end with CRLF, and the
	 * lists here are passed -1 as the length limit.
	 */
	public String getSummary()
	{
		StringBuffer content = new StringBuffer();
		String classname = ProblemClassCatalog.getInstance().getName(super.getProblem().getCls());
		Timestamp starton = new Timestamp(super.getStartOn().longValue());
		Timestamp endon = new Timestamp(super.getEndOn().longValue());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		content.append("<Message::");
		content.append("Possible "+classname+" - "+super.getProblem().getName()+" Observed\r\n");
		content.append("from Offender(s): "+super.toString(getOffenderFieldId(), -1L)+"\r\n");
		content.append("on Target(s): "+super.toString(getTargetFieldId(), -1L)+"\r\n");
		content.append("routed via: "+super.toString(getLdistIintfFieldId(), -1L)+"\r\n");
		content.append("during: "+sdf.format(starton)+" -- "+sdf.format(endon)+"\r\n");
		content.append("Event Aggregation Threshold: ");
		// 1 = upper threshold, 0 = lower threshold
		if(super.getThreshold(1L) == 1)
		{
			content.append(super.getUpperThrldExpression()+" exceeded\r\n");
		}
		else if(super.getThreshold(0L) == 1)
		{
			content.append(super.getLowerThrldExpression()+" exceeded\r\n");
		}
		else
		{
			content.append("NA\r\n");
		}

		// The heuristics line appears only when a threshold expression exists.
		if(super.getThrldExpression() != null)
		{
			content.append("Event Heuristics Threshold: "+super.getThrldExpression()+" exceeded\r\n");
		}
		content.append("Allocated Severity Level is: "+SeverityCatalog.getInstance().getName(super.getSeverity()));

		content.append(">");

		DataKind dkind = DataKindCatalog.getInstance().get(super.getKind());
		Stream stm = StreamCatalog.getInstance().getResolvedStream(super.getStream());

		content.append("<Troubleshoot::");
		content.append("Algorithm Used: "+dkind.getAlias()+" - "+stm.getAlias()+" ("+dkind.getName()+"-"+stm.getName()+")\r\n");
		content.append("Resource: "+super.getResource().getName());
		// This note appears only if getQueryUrl cut the clause for this same instance.
		if(isqueryApproxd)
		{
			content.append("\r\nFlow Mapping Approximated");
		}
		content.append(">");

		content.append(getLocation());

		return content.toString();
	}



	// location category 1 = geographic, 2 = topological
	private String getLocation()
	{
		// Looks up category 1 and category 2 locations for the top offenders and top targets. Each
		// entry is formatted as "[...: ip]" for geographic or "{...: ip}" for topological, with
		// '-' marking offenders and '+' marking targets.
		IpCtgyCatalog ipci = IpCtgyCatalog.getInstance();

		StringBuffer ofngeolist = new StringBuffer();
		StringBuffer ofntopolist = new StringBuffer();

		// An offender field of LDIST_SNET means the values are subnets held in an IpNetList; any
		// other field holds single addresses in an IpList.
		boolean isnet = this.getOffenderFieldId().equals(FieldCatalog.getInstance().getId("LDIST_SNET"));
		Map.Entry[] topofns = getTopOffenders(isnet);

		// No top offenders gives an empty offender list rather than an error.
		long ofnlength = topofns == null ? 0 : topofns.length;

		for(int i = 0 ; i < ofnlength ; i++)
		{
			String ofngeo = null, ofntopo = null, ofnip = null;
			Byte smask = null;
            if(isnet)
			{
				Object snmask = topofns[i].getKey();
				if(snmask instanceof IpNetMask) {
					IpNetMask snetmask = (IpNetMask)snmask;
					ofnip = (snetmask == null) ? null :snetmask.getNetIp().getHostAddress();
					smask = snetmask.getMask();
					if(ofnip == null || smask == null)
					{
						// Entries missing an address or mask are skipped.
						continue;
					}
					Long ofn = new Long(NbaUtil.tolong(ofnip));
					// Subnets are located by the range from their network address to their
					// broadcast address, both computed by NbaUtil.
					long startip = NbaUtil.getNetIp(ofn.longValue(), smask.byteValue());
					long endip = NbaUtil.getBroadcastIp(ofn, smask);
					LongRange l = new LongRange(startip, endip);

					ofngeo = ipci.getLocation(1L,l, false);
					ofntopo = ipci.getLocation(2L,l, false);
				} else if(snmask instanceof Ipv6NetMask) {
					Ipv6NetMask sv6netmask = (Ipv6NetMask)snmask;
					ofnip = (sv6netmask == null) ? null :sv6netmask.getNetIp().getHostAddress();
					smask = sv6netmask.getMask();
					if(ofnip == null || smask == null)
					{
						continue;
					}
					BigInteger ofnbig = NbaUtil.getBigInt(ofnip);
					BigInteger sipbig = NbaUtil.getNetIp(ofnbig, smask.byteValue());
					// The mask is a signed byte, and masking with 0xFF turns a stored prefix of
					// 128, which reads as -128, back into 128.
					BigInteger eipbig = NbaUtil.getBroadcast(ofnbig, smask & 0xFF);
					Ipv6Range ipv6R = new Ipv6Range(new Ipv6(sipbig),new Ipv6(eipbig));
					ofngeo = ipci.getLocation(1L,ipv6R, true);
					ofntopo = ipci.getLocation(2L,ipv6R, true);
				}
			}
			else
			{
				Object ofnobj = topofns[i].getKey();
				if(ofnobj instanceof Long) {
					ofngeo = ipci.getLocation(1L,(Long)ofnobj);
					ofntopo = ipci.getLocation(2L,(Long)ofnobj);
					ofnip = NbaUtil.toAddr((Long)ofnobj);
				} else if(ofnobj instanceof Ipv6) {
					Ipv6 ofn = (Ipv6)ofnobj;
					BigInteger ofnbig = NbaUtil.getBigIntPositive(ofn.toArray());
					ofngeo = ipci.getLocation(1L,ofnbig);
					ofntopo = ipci.getLocation(2L,ofnbig);
					ofnip = NbaUtil.getIpv6Addr(ofnbig);
				}
			}

			// The catalog placeholders "-(-)" and "-" are treated like null and shown as Not
			// Available, with the address still listed.
			ofngeo = (ofngeo == null || ofngeo.equals("-(-)")) ? "[-Not Available(NA) : "+ofnip+"]" : "[-"+ofngeo+" : "+ofnip+"]";
			ofntopo = (ofntopo == null || ofntopo.equals("-")) ? "{-Not Available(NA) : "+ofnip+"}" : "{-"+ofntopo+" : "+ofnip+"}";

			ofngeolist.append(ofngeo);
			ofntopolist.append(ofntopo);

			// The separator is added after every entry except the last index.
			if(i != ofnlength - 1)
			{
				ofngeolist.append(", ");
				ofntopolist.append(", ");
			}
		}


		StringBuffer tgtgeolist = new StringBuffer();
		StringBuffer tgttopolist = new StringBuffer();

		// A target field of LDIST_DNET means subnet values, mirroring the offender check above.
		isnet = this.getTargetFieldId().equals(FieldCatalog.getInstance().getId("LDIST_DNET"));
		Map.Entry[] toptgts = getTopTargets(isnet);

		long tgtlength = toptgts == null ? 0 : toptgts.length;

		for(int i = 0 ; i < tgtlength ; i++)
		{
			String tgtgeo = null, tgttopo = null, tgtip = null;
			Byte dmask = null;
            if(isnet)
			{
				Object dnmask = toptgts[i].getKey();
				if(dnmask instanceof IpNetMask) {
				    IpNetMask dnetmask = (IpNetMask)dnmask;
			        tgtip = (dnetmask == null) ? null : dnetmask.getNetIp().getHostAddress();
				    dmask = dnetmask.getMask();
					if(tgtip == null || dmask == null)
					{
						continue;
					}
    				Long tgt = new Long(NbaUtil.tolong(tgtip));
	    			long startip = NbaUtil.getNetIp(tgt.longValue(), dmask.byteValue());
		    		long endip = NbaUtil.getBroadcastIp(tgt, dmask);
                    LongRange l = new LongRange(startip, endip);

			    	tgtgeo = ipci.getLocation(1L,l, false);
				    tgttopo = ipci.getLocation(2L,l, false);
				}
                else if(dnmask instanceof Ipv6NetMask) {
				    Ipv6NetMask dv6netmask = (Ipv6NetMask)dnmask;
				    tgtip = (dv6netmask == null) ? null : dv6netmask.getNetIp().getHostAddress();
				    dmask = dv6netmask.getMask();
    				if(tgtip == null || dmask == null)
	    			{
		    			continue;
			    	}
			    	BigInteger tgtbig = NbaUtil.getBigInt(tgtip);
                    BigInteger sipbig = NbaUtil.getNetIp(tgtbig, dmask.byteValue());
				    BigInteger eipbig = NbaUtil.getBroadcast(tgtbig, dmask);
                    Ipv6Range ipv6R = new Ipv6Range(new Ipv6(sipbig),new Ipv6(eipbig));

				    tgtgeo = ipci.getLocation(1L,ipv6R, true);
				    tgttopo = ipci.getLocation(2L,ipv6R, true);
				}
			}
			else
			{
				Object tgtobj = toptgts[i].getKey();
				if(tgtobj instanceof Long) {
				    tgtgeo = ipci.getLocation(1L,(Long)tgtobj);
				    tgttopo = ipci.getLocation(2L,(Long)tgtobj);
				    tgtip = NbaUtil.toAddr((Long)tgtobj);
				}
                else if(tgtobj instanceof Ipv6) {
				    Ipv6 tgt = (Ipv6)tgtobj;
				    BigInteger tgtbig = NbaUtil.getBigIntPositive(tgt.toArray());
				    tgtgeo = ipci.getLocation(1L,tgtbig);
				    tgttopo = ipci.getLocation(2L,tgtbig);
				    tgtip = NbaUtil.getIpv6Addr(tgtbig);
				}
			}

			// Targets use the same placeholder rules as offenders but carry '+' instead of '-'.
			tgtgeo = (tgtgeo == null || tgtgeo.equals("-(-)")) ? "[+Not Available(NA) : "+tgtip+"]" : "[+"+tgtgeo+" : "+tgtip+"]";
			tgttopo = (tgttopo == null || tgttopo.equals("-")) ? "{+Not Available(NA) : "+tgtip+"}" : "{+"+tgttopo+" : "+tgtip+"}";

			tgtgeolist.append(tgtgeo);
			tgttopolist.append(tgttopo);

			if(i != tgtlength - 1)
			{
				tgtgeolist.append(", ");
				tgttopolist.append(", ");
			}
        }

		// Wraps the four lists, geographic before topological, in a single "<Location::...>"
		// section.
		StringBuffer content = new StringBuffer();

		content.append("<Location::");
		content.append("Offender_Geo:"+ofngeolist.toString()+"\r\n");
		content.append("Target_Geo:"+tgtgeolist.toString()+"\r\n");

		content.append("Offender_Topo:"+ofntopolist.toString()+"\r\n");
		content.append("Target_Topo:"+tgttopolist.toString()+"\r\n");
		content.append(">");

		return content.toString();
	}





    /**
     * Casts the offender value to an IpList, or to an IpNetList when isnet is true, and returns
     * getTopIps at the current location depth. It returns null when the event has no offender
     * value.
     */
    public Map.Entry[] getTopOffenders(boolean isnet)
	{
	    if(!isnet)
		{
		    IpList iplist = (IpList)super.get(getOffenderFieldId());
			return (iplist == null) ? null : iplist.getTopIps(getLocationDepth());
	    }

		IpNetList ipnetlist = (IpNetList)super.get(getOffenderFieldId());
		return (ipnetlist == null) ? null : ipnetlist.getTopIps(getLocationDepth());
	}

	/**
	 * Same as getTopOffenders, but reads the target field.
	 */
	public Map.Entry[] getTopTargets(boolean isnet)
	{
	    if(!isnet)
		{
	        IpList iplist = (IpList)super.get(getTargetFieldId());
		    return (iplist == null) ? null : iplist.getTopIps(getLocationDepth());
		}

		IpNetList ipnetlist = (IpNetList)super.get(getTargetFieldId());
		return (ipnetlist == null) ? null : ipnetlist.getTopIps(getLocationDepth());
    }

}
