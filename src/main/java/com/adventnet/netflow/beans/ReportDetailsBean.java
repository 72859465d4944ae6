package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.reportfilter.ReportFilterBean;
import com.adventnet.netflow.reportfilter.ReportProfileBean;
import com.adventnet.netflow.reportfilter.ReportProfileConfig;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * The flow reports as the API hands them out: the reports a schedule has made so far, and the
 * reports of a report profile over the raw flow tables. RawMetaTable names the raw tables of
 * each exporter (DEVICE_ID the router, START_INDEX and END_INDEX the time they cover, END_INDEX
 * -1 for the table being written); each holds one row a flow, as RawFlowTemplate: SIP, DIP,
 * SMSK, DMSK, SPORT, DPORT, PROTOCOL, TOS, APP, IINTF, OINTF (ifIndex), OCTETS, PACKETS, FIRSTON,
 * LASTON (ms). A profile reports on the flows of its interfaces (or interface group) that ended
 * in the time window, on weekdays only when it leaves weekends out, within its business hours
 * when it has them, and that pass its filters (all of them, or any).
 */
public class ReportDetailsBean
{
	/**
	 * The runs of a schedule found under its report directory: element 0 the names of the run
	 * directories, newest first; element 1 a Hashtable from each name to a TreeMap of the
	 * source key (the file name without its .pdf or .csv) to the file's path. An empty Vector
	 * when the schedule has made no report yet.
	 */
	public Vector getScheduleDirectories(File dir, long reportConstant, String reportType, String timeZone)
	{
		Vector result = new Vector();
		File[] runs = (dir == null) ? null : dir.listFiles(File::isDirectory);
		if (runs == null || runs.length == 0)
		{
			return result;
		}
		Arrays.sort(runs, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				int c = Long.compare(b.lastModified(), a.lastModified());
				return (c != 0) ? c : b.getName().compareTo(a.getName());
			}
		});
		Vector names = new Vector();
		Hashtable files = new Hashtable();
		for (File run : runs)
		{
			File[] reports = run.listFiles((d, n) -> n.endsWith(".pdf") || n.endsWith(".csv"));
			if (reports == null || reports.length == 0)
			{
				continue;
			}
			TreeMap tree = new TreeMap();
			for (File f : reports)
			{
				String n = f.getName();
				tree.put(n.substring(0, n.lastIndexOf('.')), f.getAbsolutePath());
			}
			names.add(run.getName());
			files.put(run.getName(), tree);
		}
		if (!names.isEmpty())
		{
			result.add(names);
			result.add(files);
		}
		return result;
	}

	/** The pairs ordered by their values (names), without regard to case. */
	public LinkedHashMap getSortedPair(HashMap pairs)
	{
		List<Map.Entry> entries = new ArrayList<Map.Entry>(pairs.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry>()
		{
			public int compare(Map.Entry a, Map.Entry b)
			{
				return String.valueOf(a.getValue()).compareToIgnoreCase(String.valueOf(b.getValue()));
			}
		});
		LinkedHashMap sorted = new LinkedHashMap();
		for (Map.Entry e : entries)
		{
			sorted.put(e.getKey(), e.getValue());
		}
		return sorted;
	}

	/**
	 * The window of a profile's time frame (hourly, 6Hour, today, Daily, yesterday, Weekly,
	 * PrevWeek, Monthly, PrevMonth, Quarterly) in the user's time zone: element 0 the start and
	 * element 1 the end, as strings of epoch ms.
	 */
	public Vector getStartEndTime(String timeFrame, String timeZone)
	{
		TimeZone zone = (timeZone == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
		Calendar cal = Calendar.getInstance(zone);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long start;
		long end;
		String tf = (timeFrame == null) ? "" : timeFrame.toLowerCase();
		if (tf.equals("prevweek"))
		{
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			end = cal.getTimeInMillis() - 1000L;
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			start = cal.getTimeInMillis();
		}
		else if (tf.equals("prevmonth"))
		{
			cal.set(Calendar.DAY_OF_MONTH, 1);
			end = cal.getTimeInMillis() - 1000L;
			cal.add(Calendar.MONTH, -1);
			start = cal.getTimeInMillis();
		}
		else if (tf.equals("quarterly"))
		{
			end = System.currentTimeMillis();
			cal.add(Calendar.MONTH, -3);
			start = cal.getTimeInMillis();
		}
		else
		{
			Vector w = TimeZoneUtil.getAllStartEndTime(tf.equals("hourly") ? "" : timeFrame, null, null, timeZone);
			start = ((Long) w.get(2)).longValue();
			end = ((Long) w.get(3)).longValue();
		}
		Vector v = new Vector();
		v.add(String.valueOf(start));
		v.add(String.valueOf(end));
		return v;
	}

	/**
	 * The top report of a profile (proID): application names the report and the data direction
	 * (Application, Source, Destination, SrcNetwork, DstNetwork, DSCP or Tos, then IN, OUT or
	 * nothing for both). Puts into result, largest first, page pageCount of rows rows and one row
	 * more when there is a further page, each a Vector {bytes, name}; names of addresses are
	 * resolved when getWhat is "DNS". Answers the bytes of all the profile's flows that are not
	 * in result. The remaining arguments are the choices of other callers of the report engine
	 * (device, export, custom and business-hour reports of other screens) that a profile report
	 * does not take.
	 */
	public float getTopTenResult(String application, long stTime, long edTime, String proID, Vector result, long rows, String getWhat, boolean isProfile, boolean isBussView, long pageCount,
		boolean isExport, Object filter, boolean isCustom, boolean isAS, boolean isWlc, long bussStart, long bussEnd, boolean isBussHour, boolean isPaged, boolean isSensor, String timeZone,
		String isTos, String igName)
	{
		String name;
		if (application.startsWith("Source"))
		{
			name = "SIP";
		}
		else if (application.startsWith("Destination"))
		{
			name = "DIP";
		}
		else if (application.startsWith("SrcNetwork"))
		{
			name = network("SIP", "SMSK");
		}
		else if (application.startsWith("DstNetwork"))
		{
			name = network("DIP", "DMSK");
		}
		else if (application.startsWith("DSCP"))
		{
			name = "cast(TOS / 4 as varchar)";
		}
		else if (application.startsWith("Tos"))
		{
			name = "cast(TOS as varchar)";
		}
		else
		{
			name = "APP";
		}
		ProfileFlows flows = flows(application, stTime, edTime, proID, timeZone);
		if (flows == null)
		{
			return 0;
		}
		DBQueryUtil db = DBQueryUtil.getInstance();
		float total = (float) db.getLong("select sum(OCTETS) from (" + flows.sql + ") f", flows.params);
		List params = new ArrayList(flows.params);
		params.add(Long.valueOf(rows + 1));
		params.add(Long.valueOf(Math.max(pageCount - 1, 0) * rows));
		Vector top = db.getResult("select sum(OCTETS) as BYTES, " + name + " as NAME from (" + flows.sql + ") f group by " + name + " order by BYTES desc, NAME limit ? offset ?", 2, params);
		float listed = 0;
		boolean resolve = "DNS".equalsIgnoreCase(getWhat) && (name.equals("SIP") || name.equals("DIP"));
		for (Object o : top)
		{
			Vector r = (Vector) o;
			String n = (String) r.get(1);
			if (name.equals("APP") && n != null && n.matches("\\d+"))
			{
				n = String.valueOf(NetFlowCacheMgr.getSingletonInstance().getAppName(Long.valueOf(n)));
			}
			else if (resolve && n != null)
			{
				n = DNSResolver.getInstance().getDNSName(n, true);
			}
			Vector row = new Vector();
			row.add(String.valueOf((long) Double.parseDouble((String) r.get(0))));
			row.add(n);
			listed += Float.parseFloat((String) row.get(0));
			result.add(row);
		}
		return total - listed;
	}

	/**
	 * The conversation report of a profile (proID; application Conversation or ConvNetwork,
	 * then IN, OUT or nothing for both; networks when isNetwork): under "resultVector", largest
	 * first, page pageCount of rows rows and one row more when there is a further page, each a
	 * Vector {source, destination, application, packets, protocol, bytes, source port,
	 * destination port, DSCP}, ports "-1" for network conversations. The remaining arguments are
	 * the choices of other callers of the report engine that a profile report does not take.
	 */
	public Hashtable getConversation(String application, Object filter, long stTime, long edTime, String proID, String getWhat, String ipAddress, HttpSession session, long rows, String sortBy,
		boolean isExport, long pageCount, boolean isNetwork, boolean isAS, boolean isWlc, boolean isSensor, long bussStart, long bussEnd, boolean isBussHour, boolean isPaged, String timeZone, String isTos,
		String igName)
	{
		Hashtable answer = new Hashtable();
		Vector rowsOut = new Vector();
		answer.put("resultVector", rowsOut);
		ProfileFlows flows = flows(application, stTime, edTime, proID, timeZone);
		if (flows == null)
		{
			return answer;
		}
		String src = isNetwork ? network("SIP", "SMSK") : "SIP";
		String dst = isNetwork ? network("DIP", "DMSK") : "DIP";
		String sport = isNetwork ? "-1" : "SPORT";
		String dport = isNetwork ? "-1" : "DPORT";
		String cols = src + ", " + dst + ", APP, PROTOCOL" + (isNetwork ? "" : ", " + sport + ", " + dport) + ", TOS / 4";
		List params = new ArrayList(flows.params);
		params.add(Long.valueOf(rows + 1));
		params.add(Long.valueOf(Math.max(pageCount - 1, 0) * rows));
		Vector conv = DBQueryUtil.getInstance().getResult("select " + src + ", " + dst + ", APP, sum(PACKETS), PROTOCOL, sum(OCTETS) as BYTES, " + sport + ", " + dport + ", TOS / 4 from ("
			+ flows.sql + ") f group by " + cols + " order by BYTES desc limit ? offset ?", 9, params);
		boolean resolve = "DNS".equalsIgnoreCase(getWhat) && !isNetwork;
		for (Object o : conv)
		{
			Vector r = (Vector) o;
			if (resolve)
			{
				r.set(0, DNSResolver.getInstance().getDNSName((String) r.get(0), true));
				r.set(1, DNSResolver.getInstance().getDNSName((String) r.get(1), true));
			}
			r.set(3, String.valueOf((r.get(3) == null) ? 0L : (long) Double.parseDouble((String) r.get(3))));
			r.set(5, String.valueOf((r.get(5) == null) ? 0L : (long) Double.parseDouble((String) r.get(5))));
			rowsOut.add(r);
		}
		return answer;
	}

	/**
	 * The traffic of a device between startTime and endTime in samples of 1 minute
	 * (granularity 25) or 5 minutes (else): the device is an interface, or with isBuss an
	 * interface group (its interfaces summed); IP groups (isIPG) have no addresses in the flow
	 * store and give no samples. Business hours stH and edH ("HMM" in the server's time, "0"
	 * for none) keep only the samples within them. Answers "TrafficINData" and "TrafficOUTData"
	 * (sample start to bytes, Double, in time order), their totals "TrafficINDoubleTotal" and
	 * "TrafficOUTDoubleTotal", the percentile-th sample of each direction "95thIN" and
	 * "95thOUT" (0 for fewer than 20 samples) and "tableDivValue", the divide value of the
	 * graph type ("speed" or "volume") for the sample length.
	 */
	public Hashtable getGraphPageResults(long startTime, long endTime, String deviceID, HttpSession session, String graphType, long speed, String stH, String edH, boolean isBuss, long unused1,
		int unused2, long granularity, boolean isIPG, boolean unused3, String timeZone)
	{
		long slot = (granularity == 25) ? 60000L : 300000L;
		Hashtable answer = new Hashtable();
		answer.put("tableDivValue", Long.valueOf(GenerateQuery.getInstance().getDivideValue(graphType, (granularity == 25) ? "1Min" : "5Min", speed)));
		LinkedHashMap in = new LinkedHashMap();
		LinkedHashMap out = new LinkedHashMap();
		double inTotal = 0;
		double outTotal = 0;
		DBQueryUtil db = DBQueryUtil.getInstance();
		Vector intf = isIPG ? new Vector() : db.getResult(isBuss ? "select i.ROUTER_ID, i.INTERFACE_INDEX from NetFlow_Interface i join BussDeviceMap b on b.DEVICE_ID = i.INTERFACE_ID where b.BUSS_ID = ?"
			: "select ROUTER_ID, INTERFACE_INDEX from NetFlow_Interface where INTERFACE_ID = ?", 2, list(Long.valueOf(deviceID.trim())));
		StringBuilder union = new StringBuilder();
		List params = new ArrayList();
		params.add(Long.valueOf(slot));
		params.add(Long.valueOf(slot));
		for (Object o : intf)
		{
			Vector r = (Vector) o;
			Long idx = Long.valueOf((String) r.get(1));
			for (Object t : db.executeQueryForSingleColumn("select LOOKUP_TABLENAME from RawMetaTable where DEVICE_ID = ? and START_INDEX <= ? and (END_INDEX = -1 or END_INDEX >= ?)", list(Long.valueOf((String) r.get(0)), Long.valueOf(endTime), Long.valueOf(startTime))))
			{
				union.append((union.length() == 0) ? "" : " union all ").append("select LASTON, case when IINTF = ? then OCTETS else 0 end as INO, case when OINTF = ? then OCTETS else 0 end as OUTO from ")
					.append(t).append(" where (IINTF = ? or OINTF = ?) and LASTON >= ? and LASTON < ?");
				params.addAll(list(idx, idx, idx, idx, Long.valueOf(startTime), Long.valueOf(endTime)));
			}
		}
		int st = Integer.parseInt((stH == null || stH.isEmpty()) ? "0" : stH);
		int ed = Integer.parseInt((edH == null || edH.isEmpty()) ? "0" : edH);
		ArrayList<Double> ins = new ArrayList<Double>();
		ArrayList<Double> outs = new ArrayList<Double>();
		if (union.length() > 0)
		{
			for (Object o : db.getResult("select (LASTON / ?) * ? as T, sum(INO), sum(OUTO) from (" + union + ") f group by 1 order by 1", 3, params))
			{
				Vector r = (Vector) o;
				long t = Long.parseLong((String) r.get(0));
				if (st != ed)
				{
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(t);
					int hm = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
					if ((st < ed) ? (hm < st || hm >= ed) : (hm < st && hm >= ed))
					{
						continue;
					}
				}
				Double iv = Double.valueOf((String) r.get(1));
				Double ov = Double.valueOf((String) r.get(2));
				in.put(Long.valueOf(t), iv);
				out.put(Long.valueOf(t), ov);
				inTotal += iv.doubleValue();
				outTotal += ov.doubleValue();
				ins.add(iv);
				outs.add(ov);
			}
		}
		answer.put("TrafficINData", in);
		answer.put("TrafficOUTData", out);
		answer.put("TrafficINDoubleTotal", Double.valueOf(inTotal));
		answer.put("TrafficOUTDoubleTotal", Double.valueOf(outTotal));
		answer.put("95thIN", Double.valueOf(percentile(ins)));
		answer.put("95thOUT", Double.valueOf(percentile(outs)));
		return answer;
	}

	/** The 95th percentile of the samples: the largest 5 % left out; 0 for fewer than 20. */
	private static double percentile(ArrayList<Double> samples)
	{
		if (samples.size() < 20)
		{
			return 0;
		}
		Collections.sort(samples);
		return samples.get(samples.size() - samples.size() * 5 / 100 - 1).doubleValue();
	}

	/** The network of an address column by its mask column, as "network/bits". */
	private static String network(String addr, String mask)
	{
		return "cast(network(inet(" + addr + " || '/' || coalesce(" + mask + ", case when " + addr + " like '%:%' then 128 else 32 end))) as varchar)";
	}

	/** The flows of a profile as one SQL select (union of its raw tables) with its parameters. */
	private static class ProfileFlows
	{
		String sql;
		List params = new ArrayList();
	}

	/** The profile's flows for the window and direction; null when the profile or its flow tables are missing. */
	private ProfileFlows flows(String application, long stTime, long edTime, String proID, String timeZone)
	{
		Vector beans = new ReportProfileConfig().getReportProfileBeans(Long.parseLong(proID));
		if (beans.isEmpty())
		{
			return null;
		}
		ReportProfileBean p = (ReportProfileBean) beans.get(0);
		DBQueryUtil db = DBQueryUtil.getInstance();
		Vector intf;
		if (p.getBussID() > 0)
		{
			intf = db.getResult("select i.ROUTER_ID, i.INTERFACE_INDEX from NetFlow_Interface i join BussDeviceMap b on b.DEVICE_ID = i.INTERFACE_ID where b.BUSS_ID = ?", 2, list(Long.valueOf(p.getBussID())));
		}
		else
		{
			Long[] ids = new Long[p.getInterfaceIDs().size()];
			for (int i = 0; i < ids.length; i++)
			{
				ids[i] = Long.valueOf(String.valueOf(p.getInterfaceIDs().get(i)).trim());
			}
			intf = db.getResult("select ROUTER_ID, INTERFACE_INDEX from NetFlow_Interface where INTERFACE_ID = any(?)", 2, list((Object) ids));
		}
		HashMap<String, ArrayList<Long>> byRouter = new HashMap<String, ArrayList<Long>>();
		for (Object o : intf)
		{
			Vector r = (Vector) o;
			byRouter.computeIfAbsent((String) r.get(0), k -> new ArrayList<Long>()).add(Long.valueOf((String) r.get(1)));
		}
		String dir = application.toUpperCase();
		String intfCond = dir.endsWith("OUT") ? "OINTF = any(?)" : dir.endsWith("IN") ? "IINTF = any(?)" : "(IINTF = any(?) or OINTF = any(?))";
		boolean both = !dir.endsWith("OUT") && !dir.endsWith("IN");
		List common = new ArrayList();
		StringBuilder where = new StringBuilder(" and LASTON >= ? and LASTON <= ?");
		common.add(Long.valueOf(stTime));
		common.add(Long.valueOf(edTime));
		String local = "(to_timestamp(LASTON / 1000.0) at time zone ?)";
		String zone = (timeZone == null) ? TimeZone.getDefault().getID() : timeZone;
		if (p.getWeekDay())
		{
			where.append(" and extract(dow from ").append(local).append(") not in (0, 6)");
			common.add(zone);
		}
		if (p.getTimePeriod() != 11 && !p.getStartTime().equals(p.getEndTime()))
		{
			int st = Integer.parseInt(p.getStartTime().trim());
			int ed = Integer.parseInt(p.getEndTime().trim());
			String hour = "extract(hour from " + local + ")";
			where.append((st < ed) ? " and (" + hour + " >= ? and " + hour + " < ?)" : " and (" + hour + " >= ? or " + hour + " < ?)");
			common.add(zone);
			common.add(Integer.valueOf(st));
			common.add(zone);
			common.add(Integer.valueOf(ed));
		}
		String filters = filterCondition(p, common);
		if (filters != null)
		{
			where.append(" and (").append(filters).append(")");
		}
		StringBuilder union = new StringBuilder();
		ProfileFlows f = new ProfileFlows();
		for (Map.Entry<String, ArrayList<Long>> e : byRouter.entrySet())
		{
			List tp = list(Long.valueOf(e.getKey()), Long.valueOf(edTime), Long.valueOf(stTime));
			for (Object t : db.executeQueryForSingleColumn("select LOOKUP_TABLENAME from RawMetaTable where DEVICE_ID = ? and START_INDEX <= ? and (END_INDEX = -1 or END_INDEX >= ?) order by START_INDEX", tp))
			{
				Long[] idx = e.getValue().toArray(new Long[0]);
				union.append((union.length() == 0) ? "" : " union all ").append("select * from ").append(t).append(" where ").append(intfCond).append(where);
				f.params.add(idx);
				if (both)
				{
					f.params.add(idx);
				}
				f.params.addAll(common);
			}
		}
		if (union.length() == 0)
		{
			return null;
		}
		f.sql = union.toString();
		return f;
	}

	/** The condition of the profile's filters (all when it matches all, else any); null for none. */
	private String filterCondition(ReportProfileBean p, List params)
	{
		StringBuilder all = new StringBuilder();
		String join = "true".equalsIgnoreCase(p.getProfileType()) ? " and " : " or ";
		for (Long id : p.getAssociatedFilterIDs())
		{
			Vector fb = new ReportProfileConfig().getReportFilterBeans(id.longValue());
			if (fb.isEmpty())
			{
				continue;
			}
			ReportFilterBean f = (ReportFilterBean) fb.get(0);
			ArrayList<String> parts = new ArrayList<String>();
			if (!f.getProtocols().isEmpty())
			{
				parts.add("PROTOCOL = any(?)");
				params.add(toLongs(f.getProtocols()));
			}
			if (!f.getApplications().isEmpty())
			{
				parts.add("APP = any(?)");
				ArrayList apps = f.getApplications();
				String[] names = new String[apps.size() * 2];
				for (int i = 0; i < apps.size(); i++)
				{
					names[2 * i] = String.valueOf(apps.get(i));
					Object n = NetFlowCacheMgr.getSingletonInstance().getAppName(Long.valueOf(String.valueOf(apps.get(i))));
					names[2 * i + 1] = String.valueOf(n);
				}
				params.add(names);
			}
			addressPart(f.getSourceHash(), "SIP", parts, params);
			addressPart(f.getDestHash(), "DIP", parts, params);
			Hashtable d = f.getDscpTos();
			if (d.get("values") != null)
			{
				parts.add(("dscp".equals(d.get("type")) ? "TOS / 4" : "TOS") + " = any(?)");
				params.add(toLongs((ArrayList) d.get("values")));
			}
			if (parts.isEmpty())
			{
				continue;
			}
			all.append((all.length() == 0) ? "" : join).append("(").append(String.join(" and ", parts)).append(")");
		}
		return (all.length() == 0) ? null : all.toString();
	}

	private static void addressPart(Hashtable h, String col, ArrayList<String> parts, List params)
	{
		String type = (String) h.get("type");
		if (type == null)
		{
			return;
		}
		if (type.endsWith("single"))
		{
			ArrayList hosts = (ArrayList) h.get("host");
			parts.add(col + " = any(?)");
			params.add(hosts.toArray(new String[0]));
		}
		else if (type.endsWith("range"))
		{
			parts.add("inet(" + col + ") between inet(?) and inet(?)");
			params.add(String.valueOf(h.get("fromhost")).trim());
			params.add(String.valueOf(h.get("tohost")).trim());
		}
		else if (type.endsWith("network"))
		{
			parts.add("inet(" + col + ") <<= cast(? as cidr)");
			params.add(String.valueOf(h.get("networkip")).trim() + "/" + maskBits(String.valueOf(h.get("netmask")).trim()));
		}
		else if (type.endsWith("iptype"))
		{
			ArrayList<String> any = new ArrayList<String>();
			for (Object t : (ArrayList) h.get("host"))
			{
				String v = String.valueOf(t).trim().toLowerCase();
				String priv = "(inet(" + col + ") <<= '10.0.0.0/8' or inet(" + col + ") <<= '172.16.0.0/12' or inet(" + col + ") <<= '192.168.0.0/16' or inet(" + col + ") <<= 'fc00::/7')";
				if (v.equals("private"))
				{
					any.add(priv);
				}
				else if (v.equals("public"))
				{
					any.add("not " + priv);
				}
				else if (v.equals("multicast"))
				{
					any.add("(inet(" + col + ") <<= '224.0.0.0/4' or inet(" + col + ") <<= 'ff00::/8')");
				}
			}
			if (!any.isEmpty())
			{
				parts.add("(" + String.join(" or ", any) + ")");
			}
		}
	}

	/** Bits of a mask given as bits ("24") or dotted ("255.255.255.0"). */
	static int maskBits(String mask)
	{
		if (mask.matches("\\d+"))
		{
			return Integer.parseInt(mask);
		}
		int bits = 0;
		for (String b : mask.split("\\."))
		{
			bits += Integer.bitCount(Integer.parseInt(b) & 0xff);
		}
		return bits;
	}

	private static Long[] toLongs(ArrayList values)
	{
		Long[] l = new Long[values.size()];
		for (int i = 0; i < l.length; i++)
		{
			l[i] = Long.valueOf(String.valueOf(values.get(i)).trim());
		}
		return l;
	}

	private static List list(Object... values)
	{
		List l = new ArrayList();
		for (Object o : values)
		{
			l.add(o);
		}
		return l;
	}
}
