/*
 * Groups child events into three lists keyed by type 0, 1 and 2, and turns itself into database
 * rows. There are five row shapes: base event rows with offender, transit, target, hit count and
 * summary filled in, a utility row carrying a generated query string, a row of field values, a
 * link row per child event, and base-class rows for any other table. getRowList dispatches on the
 * table name. For "NBA_FE" it builds queryUrl first, which getEventUtilRows then reuses, and
 * getQueryUrl also sets isqueryApproxd, which getSummary reads. Length limits and catalog ids are
 * looked up once and kept in static fields shared by every instance.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.GenEvent;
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
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.nba.engine.QueryUrlFieldMapper;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public class FlowOTCorEvent extends GenEvent
{
	/**
	 * Cached length limits, loaded on first use from the parameter catalog and shared by all
	 * instances.
	 */
	private static Long otcormaxlength=null;
	private static Long qurlmaxlength=null;

	/**
	 * Catalog field ids, null until the first lookup; a null result from the catalog is looked up
	 * again on the next call.
	 */
	private static Long fid_CNT_FLOWS=null;

	private static Long fid_LDIST_OIP=null;
	private static Long fid_LDIST_TIP=null;
	private static Long fid_LDIST_OGN_INTF=null;

	private static Long dtype_xlong=null;
	private static Long dtype_minmax=null;
	
	/**
	 * Running counts of constructed and finalized instances.
	 */
	public static long news=0; 
	public static long gcs=0; 

	
	/**
	 * Set by getRowList for "NBA_FE" or, failing that, lazily by getEventUtilRows, so both tables
	 * carry the same string.
	 */
	private String queryUrl=null;
	/**
	 * Set when getQueryUrl had to drop clauses to fit the limit; nothing resets it.
	 */
	private boolean isqueryApproxd=false;

	/**
	 * Child events by type: 0 for reqElist, 1 for trespElist, 2 for orespElist; the same codes are
	 * written as MSGTYPE in the message rows.
	 */
	private ArrayList reqElist=null;
	private ArrayList trespElist=null;
	private ArrayList orespElist=null;

	public FlowOTCorEvent()
	{
		super();
		news++;
	}

	protected void finalize() {
		gcs++;
	}

	/**
	 * Returns the stored list itself, or null for an unknown type or a type that has had no
	 * children.
	 */
	public ArrayList<GenEvent> getChildEventList(long type)
	{
		if(type==0)
		{
			return reqElist;
		}
		else if(type==1)
		{
			return trespElist;
		}
		else if(type==2)
		{
			return orespElist;
		}
		return null;
	}

	/**
	 * Replaces the whole list for the type; an unknown type is ignored.
	 */
	public void setChildEventList(ArrayList childElist,long type)
	{
		if(type==0)
		{
			reqElist=childElist;
		}
		else if(type==1)
		{
			trespElist=childElist;
		}
		else if(type==2)
		{
			orespElist=childElist;
		}
	}

	/**
	 * Null children and unknown types are ignored; each list is created on its first child.
	 */
	public void addChildEvent(GenEvent childE,long type)
	{
		if(childE==null)
		{
			return;
		}
		if(type==0)
		{
			if(reqElist==null)
			{
				reqElist = new ArrayList<GenEvent>();
			}
			reqElist.add(childE);
		}
		else if(type==1)
		{
			if(trespElist==null)
			{
				trespElist = new ArrayList<GenEvent>();
			}
			trespElist.add(childE);
		}

		else if(type==2)
		{
			if(orespElist==null)
			{
				orespElist = new ArrayList<GenEvent>();
			}
			orespElist.add(childE);
		}
	}

	/**
	 * The three extra tables are appended only when the base class reports tables, so they are
	 * never written on their own.
	 */
	public String[] getTableList()
	{
		String tables[] = super.getTableList();
		if(tables==null || tables.length==0)
		{
			return null;
		}
		String tablelist[] = new String[tables.length + 3];

		System.arraycopy(tables,0,tablelist,0,tables.length);		
		tablelist[tablelist.length-3] ="NBA_FE_Util"; // No I18N
		tablelist[tablelist.length-2] ="NBA_FE_OTCor"; // No I18N
		tablelist[tablelist.length-1] ="NBA_FE_OTCor_Msg"; // No I18N
		return tablelist;
	}

	public Row[] getRowList(String tname)
	{
		if(tname==null)
		{
			return null;
		}
		if(tname.equals("NBA_FE")) // No I18N
		{
			Row rowlist[]=super.getRowList(tname,null);
			if(rowlist==null || rowlist.length==0)
			{
				return null;
			}

			// Built before the loop so that isqueryApproxd is current when getSummary runs below,
			// and stored for the utility row.
			queryUrl = getQueryUrl();

			for(int i=0;i<rowlist.length;i++)
			{
				// Each column is rendered from the event's own field values with the
				// OTCOR_MAXLENGTH limit.
				rowlist[i].set("OFFENDERS", super.toString(getLdistOipFieldId(),getOTCorMaxLength()));
				rowlist[i].set("TRANSITS", super.toString(getLdistOgnIntfFieldId(),getOTCorMaxLength())); // No I18N
				rowlist[i].set("TARGETS", super.toString(getLdistTipFieldId(),getOTCorMaxLength())); // No I18N


				// CNT_FLOWS is read as an XLong and stored as a plain Long.
				XLong xl = (XLong)super.get(getCntFlowsFieldId());
				rowlist[i].set("HITS", new Long(xl.getlong())); // No I18N
				rowlist[i].set("SUMMARY", getSummary()); // No I18N
			}
			return rowlist;
		}
		else if(tname.equals("NBA_FE_Util"))
		{
			return getEventUtilRows();
		}
		else if(tname.equals("NBA_FE_OTCor")) // No I18N
		{
			return getEventOTCorRows();
		}
		else if(tname.equals("NBA_FE_OTCor_Msg")) // No I18N
		{
			return getEventOTCorMsgRows();
		}
		// Any other table name falls through to the base class.
		return super.getRowList(tname,null);
	}


	/**
	 * Produces a single row, or null when the event has no id or no values.
	 */
	private Row[] getEventUtilRows()
	{
		if(super.getId()==null || super.size()==0)
		{
			return null;
		}
		
		if(queryUrl==null)
		{
			queryUrl = getQueryUrl();
		}
		
		try
		{
			Row row = new Row("NBA_FE_Util");
			row.set("EVID", super.getId()); //No I18N
			row.set("QUERY_URL", queryUrl); //No I18N
			return new Row[]{row};
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds a filter string from the fields that QueryUrlFieldMapper lists. Set-valued fields
	 * become "name in (...)" over keys merged from all children, and MinMax fields become "name
	 * between min and max", joined by " and ". When the result is longer than QUERYURL_MAXLENGTH,
	 * it is rebuilt from the shortest clauses only.
	 */
	private String getQueryUrl()
	{
		ArrayList childList = new ArrayList();
		if(reqElist != null)
		{
			childList.addAll(reqElist); 
		}
		
		if(trespElist != null)
		{
			childList.addAll(trespElist); 
		}
		
		if(orespElist != null)
		{
			childList.addAll(orespElist); 
		}
		
		// With no children the result is null, even if this event has values of its own.
		if(childList.size() == 0)
		{
			return null;
		}
		
		Long idlist[] = QueryUrlFieldMapper.getInstance().getIdList();
		if(idlist == null || idlist.length == 0)
		{
			return null;
		}
				
		StringBuffer content = new StringBuffer();
		TreeMap map = new TreeMap();
		
		FieldCatalog.getInstance();
		for(int i=0;i<idlist.length;i++)
		{
			Object value = super.get(idlist[i]);
			if(value != null)
			{
				String where = "";
				if(value instanceof TreeMap)
				{
					TreeMap mergeMap = new TreeMap();
					for(int j=0;j<childList.size();j++)
					{
						// The parent's own value only decides which branch is taken; the listed
						// keys come from the children.
						Object cvalue = ((GenEvent)childList.get(j)).get(idlist[i]);
						if(cvalue != null && cvalue instanceof TreeMap)
						{
							mergeMap.putAll((TreeMap)cvalue);
						}
					}
					
					Set s = mergeMap.keySet();
					if(s == null || s.size() == 0)
					{
						continue;
					}
					
					// A key set such as {10, 20} prints as "[10, 20]"; the text between the
					// brackets gives "name in (10, 20)".
					String valuestr = s.toString();
					String substr = valuestr.substring(valuestr.indexOf("[")+1,valuestr.indexOf("]"));
					
					String name = QueryUrlFieldMapper.getInstance().get(idlist[i]); 
					where=name+" in ("+substr +")";
					content.append(where);
				}
				else if(value instanceof MinMax)
				{
					MinMax minmax = (MinMax)value;
					if(minmax.getMin() == null || minmax.getMax() == null)
					{
						continue;
					}
					
					String name = QueryUrlFieldMapper.getInstance().get(idlist[i]); 					
					where = name+" between "+minmax.getMin() +" and "+minmax.getMax(); // No I18N
					content.append(where);
				}
				// key orders clauses by length, the fractional index keeps equal lengths distinct
				float length = where.length()+((float)i/idlist.length)+1;
				map.put(new Float(length),where);
				// The separator is skipped only after the last id; a trailing " and " left when a
				// later id has no value or an empty merge is removed after the loop.
				if(i != idlist.length-1)
				{ 
					content.append(" and ");
				}
			}
		}
		
		// Removes the five characters of a trailing " and ".
		if(content.toString().endsWith(" and "))
		{
			content.setLength(content.length()-5);
		}
		
		long maxlength = getQueryUrlMaxlength();
		
		if(content.length() <= maxlength)
		{
			return content.toString();
		}
		
		// The map is ordered by the float key, so clauses come out shortest first.
		Object[] values = map.values().toArray();
		if(values == null || values.length == 0)
		{
			return null;
		}
		
		StringBuffer approxdcontent=new StringBuffer();
		for(int i=0;i<values.length;i++)
		{
			long current=approxdcontent.length();
			// The separator's five characters are counted for every clause after the first. With a
			// limit of 30 and clauses of 12 and 15 characters, the first fits (12), the second
			// would reach 12+5+15=32, so only the first is returned.
			long increment=i!=0 ? ((String)values[i]).length()+5 : ((String)values[i]).length();
			if(current+increment > maxlength) 
			{
				// The approximation is recorded on this event and in two global counters.
				isqueryApproxd=true;
				NbaEngine.stats_qurlapproxd++;
				GenEvent.qurlapproximations++;
				return approxdcontent.toString();
			}



			if(i!=0)
			{
				approxdcontent.append(" and ");
			}
			approxdcontent.append((String)values[i]);
		}
		
		return approxdcontent.toString();
	}
	
	
	/**
	 * Writes one row whose columns are the catalog names of the event's field ids. MinMax fields
	 * are skipped, XLong fields are written as longs, and every other type goes through toString
	 * with the OTCor limit.
	 */
	private Row[] getEventOTCorRows()
	{
		if(super.getId()==null || size()==0L)
		{
			return null;
		}
		Object idlist[] = super.getValueMap().keySet().toArray();

		if(idlist==null || idlist.length==0)
		{
			return null;
		}
		try
		{
			Row row = new Row("NBA_FE_OTCor"); // No I18N
			row.set("EVID", super.getId()); //No I18N
			Field field=null;
			Long id=null;

			FieldCatalog fci=FieldCatalog.getInstance();
			for(int i=0;i<idlist.length;i++)
			{
				id = (Long)idlist[i];	
				// A failure on one field is caught below, so that column is left out and the rest
				// are still written.
				field = (Field)fci.get(id);
				try
				{

					if(field.getType().equals(getMinMaxDtypeId()))
					{
						continue;
					}
					else if(field.getType().equals(getXlongDtypeId()))
					{
						XLong xl1 = (XLong)super.get(id);
						row.set(field.getName(), new Long(xl1.getlong()));
					}
					else
					{
						row.set(field.getName(), super.toString(id,getOTCorMaxLength()));
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			return new Row[]{row};
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes one row per child with a non-null id, linking it to this event with MSGTYPE set to
	 * the child's list type.
	 */
	private Row[] getEventOTCorMsgRows()
	{
		if( super.getId()==null ||  super.size()==0L )
		{
			return null;
		}

		int reqsize = reqElist ==null ? 0 : reqElist.size();
		int trespsize = trespElist ==null ? 0 : trespElist.size();
		int orespsize = orespElist ==null ? 0 : orespElist.size();

		try
		{
			// Sized for every child; children without an id leave null slots at the end of the
			// array.
			Row rowlist[] = new Row[reqsize + orespsize + trespsize];
			int rowindex= 0;
			for(int i=0;i<reqsize;i++)
			{
				Object msgevid = ((GenEvent)reqElist.get(i)).getId();
				if(msgevid!=null)
				{
					Row row = new Row("NBA_FE_OTCor_Msg"); // No I18N
					row.set("EVID", super.getId()); //No I18N
					row.set("MSGEVID", msgevid); // No I18N
					row.set("MSGTYPE",0L); // No I18N
					rowlist[rowindex++] = row;
				}
			}

			for(int i=0;i<trespsize;i++)
			{
				Object msgevid = ((GenEvent)trespElist.get(i)).getId();
				if(msgevid!=null)
				{
					Row row = new Row("NBA_FE_OTCor_Msg"); // No I18N
					row.set("EVID", super.getId()); //No I18N
					row.set("MSGEVID", msgevid); // No I18N
					row.set("MSGTYPE",1L); // No I18N
					rowlist[rowindex++] = row;
				}
			}

			for(int i=0;i<orespsize;i++)
			{
				Object msgevid = ((GenEvent)orespElist.get(i)).getId();
				if(msgevid!=null)
				{
					Row row = new Row("NBA_FE_OTCor_Msg"); // No I18N
					row.set("EVID", super.getId()); //No I18N
					row.set("MSGEVID", msgevid); // No I18N
					row.set("MSGTYPE",2L); // No I18N
					rowlist[rowindex++] = row;
				}
			}
			return rowlist;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing parameter or a non-numeric value falls back to 255; the result is cached for all
	 * instances.
	 */
	private long getOTCorMaxLength()
	{
		if(otcormaxlength != null)
		{
			return otcormaxlength;
		}

		Parameter param=ParameterCatalog.getInstance().get("OTCOR_MAXLENGTH");
		try
		{
			otcormaxlength = new Long(param.getValue());
		}
		catch(Exception ex)
		{
			otcormaxlength = new Long(255);
		}
		return otcormaxlength;
	}
	
	/**
	 * Same lookup for QUERYURL_MAXLENGTH, with a fallback of 65535.
	 */
	private long getQueryUrlMaxlength()
	{
		if(qurlmaxlength != null)
		{
			return qurlmaxlength;
		}

		Parameter param=ParameterCatalog.getInstance().get("QUERYURL_MAXLENGTH");
		try
		{
			qurlmaxlength = new Long(param.getValue());
		}
		catch(Exception ex)
		{
			qurlmaxlength = new Long(65535);
		}
		return qurlmaxlength;
	}
	
	
	private Long getCntFlowsFieldId()
	{
		if(fid_CNT_FLOWS != null)
		{
			return fid_CNT_FLOWS;
		}
		return fid_CNT_FLOWS = FieldCatalog.getInstance().getId("CNT_FLOWS"); // No I18N
	}


	private Long getLdistOipFieldId()
	{
		if(fid_LDIST_OIP != null)
		{
			return fid_LDIST_OIP;
		}
		return fid_LDIST_OIP = FieldCatalog.getInstance().getId("LDIST_OIP"); // No I18N
	}

	private Long getLdistTipFieldId()
	{
		if(fid_LDIST_TIP != null)
		{
			return fid_LDIST_TIP;
		}
		return fid_LDIST_TIP = FieldCatalog.getInstance().getId("LDIST_TIP"); // No I18N
	}

	private Long getLdistOgnIntfFieldId()
	{
		if(fid_LDIST_OGN_INTF != null)
		{
			return fid_LDIST_OGN_INTF;
		}
		return fid_LDIST_OGN_INTF = FieldCatalog.getInstance().getId("LDIST_OGN_INTF"); // No I18N
	}

	private Long getXlongDtypeId()
	{
		if(dtype_xlong != null)
		{
			return dtype_xlong;
		}
		return dtype_xlong = DataTypeCatalog.getInstance().getId("XLong"); // No I18N
	}

	private Long getMinMaxDtypeId()
	{
		if(dtype_minmax != null)
		{
			return dtype_minmax;
		}

		return dtype_minmax = DataTypeCatalog.getInstance().getId("MinMax"); // No I18N
	}

	/**
	 * Builds a "<Message::...>" section and a "<Troubleshoot::...>" section, with lines separated
	 * by CRLF. The address lists are rendered with -1 as the limit, unlike the row columns.
	 */
	public String getSummary()
	{
		StringBuffer content=new StringBuffer();
		String classname=ProblemClassCatalog.getInstance().getName(super.getProblem().getCls());
		Timestamp starton=new Timestamp(super.getStartOn());
		Timestamp endon=new Timestamp(super.getEndOn());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); // No I18N
		content.append("<Message::"); // No I18N
		content.append("Possible "+classname+" - "+super.getProblem().getName()+" Observed\r\n"); //No I18N
		content.append("from Offender(s): " + super.toString(getLdistOipFieldId(),-1)+"\r\n"); //No I18N
		content.append("on Target(s): " + super.toString(getLdistTipFieldId(),-1)+"\r\n"); //No I18N
		content.append("routed via: " + super.toString(getLdistOgnIntfFieldId(),-1)+"\r\n"); //No I18N
		content.append("during: "+sdf.format(starton) + " -- " + sdf.format(endon)+"\r\n"); // No I18N
		// The threshold line is added only when the event has a threshold expression.
		if(super.getThrldExpression()!=null)
		{ 
			content.append("Event Threshold "+super.getThrldExpression() +" exceeded\r\n"); // No I18N
		}
		content.append("Allocated Severity Level is: "+SeverityCatalog.getInstance().getName(super.getSeverity())+">"); // No I18N

		DataKind dkind=DataKindCatalog.getInstance().get(super.getKind());
		Stream stm=StreamCatalog.getInstance().get(super.getStream());
		content.append("<Troubleshoot::Algorithm Used: "); // No I18N
		content.append(dkind.getAlias()+" - "+stm.getAlias()+" ("); // No I18N
		content.append(dkind.getName()+"-"+stm.getName()+")\r\n"); // No I18N
		content.append("Resource: "+super.getResource().getName()); // No I18N

		// Reflects only the most recent getQueryUrl call on this instance.
		if(isqueryApproxd)
		{
			content.append("\r\nFlow Mapping Approximated");
		}

		content.append(">");
		return content.toString();                               
	}	

}
