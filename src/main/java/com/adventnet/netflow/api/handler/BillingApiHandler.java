/*
 * Serves the billing endpoints of the flow API: endpoint methods read HttpServletRequest
 * parameters, call the billing configuration and utility classes, and on success put a map or list
 * under "data" in params.resp.prop for params.resp to render. Plans are listed, added, modified
 * and deleted; generated bills are reported, shown per device with traffic, and mailed again;
 * bills are priced on demand or generated in a background thread. Type code 30 marks speed plans
 * and 31 volume plans, choosing rate or byte formatting and percentile or total-transfer billing.
 * NetFlowUtil.customBillStatus is shared: generateCustomBill sets it and listBillPlan reads it.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netflow.alerting.HTMLFileReader;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.billing.BillDetailsBean;
import com.adventnet.netflow.billing.BillPlanBean;
import com.adventnet.netflow.billing.BillPlanConfig;
import com.adventnet.netflow.billing.BillPlanModify;
import com.adventnet.netflow.billing.BillTaskHandler;
import com.adventnet.netflow.billing.BillTaxBean;
import com.adventnet.netflow.billing.BillTaxDataBean;
import com.adventnet.netflow.billing.BillingApiUtil;
import com.adventnet.netflow.billing.BillingUtil;
import com.adventnet.netflow.billing.CostDetailsBean;
import com.adventnet.netflow.billing.CustomBillPlan;
import com.adventnet.netflow.billing.DeviceTaxBean;
import com.adventnet.netflow.dynamictable.DataSpaceHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.ipgroup.IPGroupConfiguration;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.netflow.utils.BusinessView;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.InterfaceBean;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.netflow.utils.RouterBean;
import com.adventnet.netflow.utils.RouterInterfaceBean;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingApiHandler extends DefaultApiHandler
{

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Formats usage and total costs in responses; with the minimum fraction digits set in the
	 * initializer below it always prints exactly two decimals, e.g. 10 becomes "10.00" and 3.5
	 * becomes "3.50".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");

	{
	df.setMinimumFractionDigits(2);
	}

    /**
     * Lists either the plan named by the optional planID parameter or, when it is absent, the
     * result of getBillPlanList(-1), one map per plan in the iteration order of the returned
     * LinkedHashMap. Each map holds display strings for costs and speeds next to the raw numbers
     * under keys ending in 1, the device names of the three device kinds, and flags about
     * generated and running bills. A non-numeric planID throws NumberFormatException out of the
     * method.
     */
    public void listBillPlan(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        BillPlanConfig bpcnfg = new BillPlanConfig();
        LinkedHashMap bpHash  = null;
		if(request.getParameter("planID") != null)
		{
	       	bpHash  = bpcnfg.getBillPlanList(Long.parseLong(request.getParameter("planID")));
		}
		else
		{
	       	bpHash  = bpcnfg.getBillPlanList(-1);
		}
        BillPlanBean billBean = null;
        Iterator itr = bpHash.keySet().iterator();
        long bpID = 0;
		ArrayList bp = new ArrayList();
		HashMap mapResp = new HashMap();
        while(bpHash != null && bpHash.size() > 0 && itr.hasNext())
        {
			bpID = ((Long) itr.next()).longValue();
			billBean = (BillPlanBean) bpHash.get(bpID);
			HashMap bill = new HashMap();
			bill.put("planid",bpID);
			// Only type 30 is reported as speed; any other type code, including 31, becomes
			// volume, and that choice then picks rate or byte formatting for the speed fields
			// below.
			String type = billBean.getplanType() == 30 ? "speed" : "volume";
			bill.put("type",type);
			bill.put("name",billBean.getplanName());
			bill.put("desc",billBean.getplanDesc());
			// Alert percentages are emitted only for volume plans, matching addBillPlan, which
			// stores them only for type 31.
			if(billBean.getplanType() == 31)
			{
				bill.put("alertPercentage",billBean.getAlertPercentage());
			}
			// Period 30 gets the "Monthly" label and every other period code the
			// "Billingdetail.12" label, while getGenDate itself branches only on 90.
			if(billBean.getplanPeriod() == 30)
			{
			bill.put("period",bundle.getString("Monthly"));
			bill.put("genDate", getGenDate(billBean.getplanPeriod(), billBean.getgenDate(), billBean.getgenMonth()));
			}
			else
			{
			bill.put("period",bundle.getString("Billingdetail.12"));
			bill.put("genDate", getGenDate(billBean.getplanPeriod(), billBean.getgenDate(), billBean.getgenMonth()));
			}

			bill.put("tzone",billBean.getTimeZone());
			bill.put("percentile",billBean.getPercentile());
			CostDetailsBean cdBean = billBean.getCostDetailsBean();
			// Cost strings append the plan's cost unit, e.g. a base cost of 50.0 in USD reads
			// "50.0 USD"; the unformatted values are repeated under basecost1, basespd1, addcost1
			// and addspd1.
			bill.put("basecost",cdBean.getbaseCost()+" "+billBean.getcostUnit());
			bill.put("basespd", type.equals("volume") ? rdUtil.getKiloMegaBytes(cdBean.getbaseSpeed()): rdUtil.getKiloMegaBytesPS(cdBean.getbaseSpeed()));
			bill.put("addcost",cdBean.getaddCost()+" "+billBean.getcostUnit());
			bill.put("addspd",type.equals("volume") ? rdUtil.getKiloMegaBytes(cdBean.getaddSpeed()): rdUtil.getKiloMegaBytesPS(cdBean.getaddSpeed()));
			bill.put("basecost1",cdBean.getbaseCost());
			bill.put("basespd1",cdBean.getbaseSpeed());
			bill.put("addcost1",cdBean.getaddCost());
			bill.put("addspd1",cdBean.getaddSpeed());
			bill.put("period1",billBean.getplanPeriod());
			bill.put("billDate",billBean.getgenDate());
			bill.put("billMonth",billBean.getgenMonth());
			bill.put("taxList", BillingApiUtil.getInstance().getTaxList(cdBean.getTaxDataBeanList()));
			bill.put("coustunit",billBean.getcostUnit());
			bill.put("perc", cdBean.getpercentile());
			Vector intfnames = billBean.getifIDColl();
			bill.put("emailid", billBean.getEmailID());
			bill.put("emailSubject", billBean.getEmailSubject());
			// getDevName gets the ID vector, a selector that differs per list (1, 2 and 3 for the
			// interface, IP group and business view vectors), the plan ID and the type string.
			bill.put("intfList",dbUtil.getDevName(intfnames, 1, bpID,type));
			Vector ipgnames = billBean.getipIDColl();
			bill.put("ipgList",dbUtil.getDevName(ipgnames, 2,bpID,type));
			Vector bussnames = billBean.getbussIDColl();
			bill.put("bussList",dbUtil.getDevName(bussnames, 3,bpID,type));
			// hasReport tells whether any generated bill exists for the plan; a separate
			// BillPlanConfig lookup runs for each plan in the listing.
			LinkedHashMap bDetailsMap = new BillPlanConfig().getGeneratedBillList(bpID);
			if(bDetailsMap!=null && !bDetailsMap.isEmpty()){
				bill.put("hasReport", true);
			} else {
				bill.put("hasReport", false);
			}
			boolean lastMissed = BillingUtil.getInstance().isLastBillMissed(bpID);
	    	bill.put("isLastBillMissed", lastMissed);
	    	// This flag is always reported as false.
	    	boolean failedCustomBill = false;
	    	bill.put("isCustomBillGenerationFailed", failedCustomBill);
	    	// customBillStatus is the shared map that generateCustomBill sets to true before
	    	// starting its thread; a plan absent from it reports false.
	    	bill.put("customBillGenRunning", NetFlowUtil.customBillStatus.get(bpID) != null ? NetFlowUtil.customBillStatus.get(bpID) : false);
			bp.add(bill);
		}
		mapResp.put("bpList", bp);
		params.resp.prop.put("data", mapResp);
		params.resp.getMapResponse(params, request, response);
    }

	/**
	 * Reports every generated bill of one plan, newest first, with per-device usage, taxes, totals
	 * and percentile values. The plan bean comes from getBillPlanInfo(-1) looked up by pID, and
	 * generated bills from getGeneratedBillList(pID) as a map from plan ID to a TreeMap keyed by
	 * generation time in milliseconds. Without a plan bean the method answers with the Nodata
	 * error and writes no audit entry; a plan with no generated bills still gets its header fields
	 * and an audit entry.
	 */
	public void getBillReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		String[] param = {"apiKey","planID"};
		long pID = -1;
		if(request.getParameter("planID") != null)
		{
			pID = Long.parseLong(request.getParameter("planID"));
		}
		BillPlanConfig bpconf = new BillPlanConfig();
		BillingUtil bUtil = new BillingUtil();
        String pName = "";
        long last = 0;
		LinkedHashMap bDetailsMap = bpconf.getGeneratedBillList(pID);
		LinkedHashMap bpHash  = bpconf.getBillPlanInfo(-1);
		BillPlanBean bpBean = (BillPlanBean) bpHash.get(pID);
		// Name tables for the three device kinds are loaded once per request and reused for every
		// device row below.
		Hashtable interfaceNames = bUtil.updateInterfacenames();
		Hashtable ipgroupNames = bUtil.updateIpGrpnames();
		Hashtable bussgroupNames = bUtil.updateBussGrpnames();
		HashMap repList= new HashMap();
		if(bpBean!=null){
           	repList.put("id",pID);
			repList.put("name",bpBean.getplanName());
			repList.put("desc",bpBean.getplanDesc());
           	long planType = bpBean.getplanType();
   			repList.put("type",planType);
			repList.put("tZone",bpBean.getTimeZone());
			repList.put("costUnit",bpBean.getcostUnit());
			repList.put("genDate", getGenDate(bpBean.getplanPeriod(), bpBean.getgenDate(), bpBean.getgenMonth()));
			if(bDetailsMap != null && bDetailsMap.size() > 0)
        	{
				// The TreeMap orders generation times ascending, so lastKey is the newest bill;
				// that time, in the plan's time zone plus the zone abbreviation, becomes lastRep.
				TreeMap genDateMap = (TreeMap) bDetailsMap.get(pID);
				last = ((Long)genDateMap.lastKey()).longValue();
           		Iterator itr2 = genDateMap.keySet().iterator();

				// One formatter in the plan's zone serves lastRep, each bill date and each
				// device's period, so all of them read in the same zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				TimeZone tzone = TimeZone.getTimeZone(bpBean.getTimeZone());
				sdf.setTimeZone(tzone);
		        String reqFormat = sdf.format(new Date(last));
				repList.put("lastRep",reqFormat +" "+BillingApiUtil.getInstance().getTZoneAbbrevation(tzone));

				ArrayList repl = new ArrayList();
           		while(itr2.hasNext())
        		{
					HashMap lis= new HashMap();
					long genrationDate = ((Long) itr2.next()).longValue();
           	    	Vector detailsVec = (Vector) genDateMap.get(genrationDate);
      		     	// Each generation entry is a two-element Vector: index 0 holds the cost beans
      		     	// and index 1 the per-device BillDetailsBean records.
      		     	Vector cBeanVec = (Vector) detailsVec.get(0);
				   	Vector bDetailsVec = (Vector) detailsVec.get(1);
				   	// One Cbean for one plan
				   	CostDetailsBean cb = null;
				   	// The loop leaves cb pointing at the last element of the vector.
				   	for(int i = 0; i < cBeanVec.size(); i++)
                	{
						cb = (CostDetailsBean) cBeanVec.get(i);						
					}								
					long baseSpeed = cb.getbaseSpeed();
					double baseCost = cb.getbaseCost();
					String costUnit = bpBean.getcostUnit();
					double addCost = cb.getaddCost();
					lis.put("baseCost", baseCost+" "+costUnit);
					long addSpeed = cb.getaddSpeed();
					String baseSpeedVal ="";
					String addSpeedVal ="";
					String calHeading = "";
					// Speed plans format the thresholds as rates and volume plans as byte amounts,
					// both under the "billing.DataTransfer" heading; any other type code leaves
					// the three strings empty.
					if(planType == 30)
					{
						baseSpeedVal = rdUtil.getKiloMegaBytesPS(baseSpeed);
						addSpeedVal = rdUtil.getKiloMegaBytesPS(addSpeed);
						calHeading = bundle.getString("billing.DataTransfer");
					}
					else if(planType == 31)
					{
						baseSpeedVal = rdUtil.getKiloMegaBytes(baseSpeed);
						addSpeedVal = rdUtil.getKiloMegaBytes(addSpeed);
						calHeading = bundle.getString("billing.DataTransfer");
					}
					lis.put("baseSpd", baseSpeedVal);
					lis.put("percHead", calHeading);
					lis.put("addSpd", addSpeedVal);
					lis.put("addCost", addCost +" "+costUnit);
					BillingApiUtil.getInstance().constructCostStr(bpBean, cb, lis);
					String repDate = sdf.format(new Date(genrationDate));		
					lis.put("date", repDate);
					lis.put("genDateInMilliSec", genrationDate);
					long percentile = cb.getpercentile();
					// Maps the cost bean's percentile code to a bundle label: 41 to
					// Billingdetail.13, 40 to Billingdetail.14, 50 to billing.updloaddownload, 51
					// to billing.download, and any other code to billing.upload. The same chain
					// appears in onDemandData and resendBillMail.
					String perVal = percentile==41 ?  bundle.getString("Billingdetail.13") : percentile==40 ? bundle.getString("Billingdetail.14"): percentile == 50 ? bundle.getString("billing.updloaddownload") : percentile == 51 ? bundle.getString("billing.download"): bundle.getString("billing.upload");
					lis.put("updown",perVal);					
					ArrayList lst = new ArrayList();
					for(int i = 0; i < bDetailsVec.size(); i++)
		            {
						HashMap devMap = new HashMap();					
						BillDetailsBean bDetails = (BillDetailsBean) bDetailsVec.get(i);
						long devID = bDetails.getdevID();
						devMap.put("id",devID);
						// usageCost is the pre-tax cost without a unit; totalCost comes from
						// getTotalCost over the device's tax list, is formatted by df and gets the
						// unit appended.
						devMap.put("usageCost",df.format(bDetails.gettotCost()));
						devMap.put("taxList", BillingApiUtil.getInstance().getTaxCostList(bDetails.getDeviceTaxList(), bpBean.getcostUnit(), false));
						devMap.put("totalCost", df.format(BillingApiUtil.getInstance().getTotalCost(bDetails.gettotCost(), bDetails.getDeviceTaxList())) +" "+bpBean.getcostUnit());
						long per95th = bDetails.getactPer95th();
						devMap.put("stIndex", bDetails.getStartIndex());
						devMap.put("edIndex", bDetails.getEndIndex());
						devMap.put("tabName", bDetails.getTableName());
						// repTime shows the device's own start and end indexes, both treated as
						// epoch milliseconds and rendered in the plan's zone, joined by the
						// localized "to".
						devMap.put("repTime", sdf.format(new Date(bDetails.getStartIndex()))+" "+bundle.getString("applicationList.to")+" "+sdf.format(new Date(bDetails.getEndIndex())));
						// showAddText is true when either the additional cost or the additional
						// speed is positive, e.g. addCost 0 with addSpeed 10 still sets it.
						if((addCost > 0 || addSpeed > 0))
						{
							devMap.put("showAddText", true);
						}
						else
						{
							devMap.put("showAddText", false);
						}
						String devName = "";
	    				// Device IDs are resolved in a fixed order, interfaces first, then IP
	    				// groups, then business views; an ID found in none of the tables gets an
	    				// empty name.
	    				if(interfaceNames.containsKey(devID))
		                        {
                   					devName= (String) interfaceNames.get(devID);
                    			}
                    			else if(ipgroupNames.containsKey(devID))
		                        {
                					devName = (String) ipgroupNames.get(devID);
                    			}
                    			else if(bussgroupNames.containsKey(devID))
		                        {
                					devName = (String) bussgroupNames.get(devID);
                    			}
						devMap.put("devName", devName);
						String per95thVal = "";				
						if(planType == 30)
						{
							per95thVal = rdUtil.getKiloMegaBytesPS(per95th);
						}
						else if(planType == 31)
						{
							per95thVal = rdUtil.getKiloMegaBytes(per95th);
						}
						// per95thVal keeps the raw number and per95thStr the formatted one; for a
						// type other than 30 or 31 the string stays empty.
						devMap.put("per95thVal", per95th);
						devMap.put("per95thStr", per95thVal);					
						devMap.put("percentile", bpBean.getPercentile());
						lst.add(devMap);
					}
					lis.put("dev", lst);
					repl.add(lis);	
				}
				// Reversal turns the ascending TreeMap order into newest-first.
				Collections.reverse(repl);
				repList.put("repList", repl);
        	}
			// The audit description pairs a localized message with the plan name looked up in
			// BillPlan by the raw planID parameter.
			Object[] desc = {bundle.getString("nfa.NFABillReportGot"),ApiDBUtil.getInstance().fetchProfileName("BillPlan","PLAN_ID",request.getParameter("planID"),"PLAN_NAME")};
			NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.getBillReport", -1l, "nfa.audit.bill", desc, request);
			params.resp.prop.put("data", repList);
			params.resp.getMapResponse(params, request, response);
		}
		else
		{
			APIError.getGeneralError(request, response, bundle.getString("Nodata"));
		}
	}

/**
 * Builds the graph, traffic table and cost figures for one device within one generated bill.
 * checkParam must return an empty string for the listed parameters, otherwise error 5002 carries
 * its text. planID is parsed here and devID in getCostDetailsPerDevice, so the request must carry
 * both as well, though checkParam does not list them.
 */
public void getBillDetailsPerDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		String[] param = {"apiKey","tableName","stTime","edTime","percentile","repType","timeZone"};
		String res = checkParam(param, request.getParameterMap());
		if(!res.equals(""))
		{
			params.resp.sendResponse(response,params.resp.getErrorResponse(5002, res));
			return;
		}
		else
		{
			HashMap mapResp = new HashMap();
			HttpSession sess = request.getSession(true);		
			String type = request.getParameter("repType");
			long planID = Long.parseLong(request.getParameter("planID"));
        	// getBillingGraph is handed the same session whose "dataset" attribute is read for
        	// GraphData further down, so it runs first; of its result only the yaxis entry is
        	// used.
        	Hashtable data = BillingUtil.getInstance().getBillingGraph(request.getParameter("tableName"), sess, Long.parseLong(request.getParameter("stTime")), Long.parseLong(request.getParameter("edTime")), Long.parseLong(request.getParameter("percentile")), request.getParameter("repType"), request.getParameter("timeZone"));
			// getDatPoints returns the in and out series keyed by Timestamp plus the tableDivValue
			// used to turn speed samples into rates.
			Hashtable data2 = BillingUtil.getInstance().getDatPoints(request.getParameter("tableName"),request.getParameter("repType"));
        	TreeMap inData = (TreeMap)data2.get("inData");
        	TreeMap outData = (TreeMap)data2.get("outData");
        	// A TreeSet merges the keys of both series without duplicates and in time order, e.g.
        	// in keys {10:00, 10:05} and out keys {10:05, 10:10} give three rows.
        	TreeSet timeval = new TreeSet();
        	Set set = inData.keySet();
        	Iterator it = set.iterator();
        	while(it.hasNext())
        	{
            		timeval.add(it.next());
        	}
        	set = outData.keySet();
        	it = set.iterator();
        	while(it.hasNext())
        	{
           		timeval.add(it.next());
        	}
        	Iterator tval = timeval.iterator();
        	Timestamp tPeriod = null;
        	SimpleDateFormat sdfIN= new SimpleDateFormat("MMM-dd-yy HH:mm");
        	sdfIN.setTimeZone(TimeZone.getTimeZone(request.getParameter("timeZone")));
            HashMap datPoint = null;
			ArrayList tabData = new ArrayList();
			double zeroval = 0.0;
			long tabDivValue = ((Long)data2.get("tableDivValue")).longValue();
        	while(tval.hasNext())
        	{
				datPoint = new HashMap();
				tPeriod = (Timestamp)tval.next();
				datPoint.put("Time", sdfIN.format(tPeriod));
				if(inData.containsKey(tPeriod))
				{
					// For speed reports the stored value is multiplied by 10 and divided by
					// tableDivValue before rate formatting, e.g. 6000 with a divisor of 300 gives
					// 200; volume reports format the raw value as bytes. The test is
					// case-insensitive, and any repType other than speed is treated as volume.
					datPoint.put("IN", type.equalsIgnoreCase("speed")? rdUtil.getKiloMegaBytesPS(((Double)inData.get(tPeriod)).doubleValue()*10/tabDivValue) : rdUtil.getKiloMegaBytes(((Double)inData.get(tPeriod)).doubleValue()));
				}
				else
				{
					datPoint.put("IN", type.equalsIgnoreCase("speed")? rdUtil.getKiloMegaBytesPS(zeroval) : rdUtil.getKiloMegaBytes(zeroval));
				}
				if(outData.containsKey(tPeriod))
				{
					datPoint.put("OUT",type.equalsIgnoreCase("speed")? rdUtil.getKiloMegaBytesPS(((Double)outData.get(tPeriod)).doubleValue()*10/tabDivValue) : rdUtil.getKiloMegaBytes(((Double)outData.get(tPeriod)).doubleValue()));
				}
				else
				{
					datPoint.put("OUT",type.equalsIgnoreCase("speed")? rdUtil.getKiloMegaBytesPS(zeroval) : rdUtil.getKiloMegaBytes(zeroval));
				}
				tabData.add(datPoint);
    
        	}
			// formatDataPointsArray receives the session dataset with stTime and edTime as the
			// range.
			mapResp.put("GraphData", formatDataPointsArray((HashMap) sess.getAttribute("dataset"), sess,Long.parseLong(request.getParameter("stTime")),null,Long.parseLong(request.getParameter("edTime"))));
			mapResp.put("yaxis", data.get("yaxis"));
			mapResp.put("trafficData", tabData);
			// Cost figures are merged into the same response map, so their keys usageCost, taxList
			// and totalCost sit beside GraphData, yaxis and trafficData.
			HashMap map2=	getCostDetailsPerDevice(request);
			mapResp.putAll(map2);
			params.resp.prop.put("data", mapResp);
			params.resp.getMapResponse(params, request, response);
		}
	}

/**
 * Lists cost units as two-element lists holding the first two strings of each stored vector, in
 * the order of the LinkedHashMap from getCostUnits; the numeric keys are not sent.
 */
public void getCostUnits(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception 
{
	String[] param = {"apiKey"};
	LinkedHashMap costUnitHash = BillingUtil.getInstance().getCostUnits();
    Iterator itr = costUnitHash.keySet().iterator();
	ArrayList costList =new ArrayList();	
	while(itr.hasNext())
    {
			long ID = ((Long) itr.next()).longValue();
			Vector costUnitVec = (Vector) costUnitHash.get(ID);
			ArrayList proto = new ArrayList();
			proto.add((String)costUnitVec.get(0));
			proto.add((String)costUnitVec.get(1));
			costList.add(proto);
	}
	params.resp.prop.put("data", (costList));
	params.resp.getListResponse(params, request, response);
}

/**
 * Creates a plan from request parameters. Before anything is stored it checks the tax list, the
 * name's uniqueness and, for volume plans, the alert percentages; a failed check answers with an
 * error and returns. Device IDs of interfaces, IP groups and business views arrive as JSON arrays.
 * On success the plan is saved, an audit entry lists its devices, and the billing notice is either
 * named in the response or hidden for the API key's user.
 */
public void addBillPlan(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		String bName = request.getParameter("name");
		String desc  = request.getParameter("desc");
		// Any type other than "speed" (exact, case-sensitive) becomes volume 31, and any period
		// other than "monthly" (case-insensitive) becomes 90; both parameters are dereferenced, so
		// both are required.
		long planType = request.getParameter("type").equals("speed") ? 30 : 31;
		long periodType = request.getParameter("periodType").equalsIgnoreCase("monthly") ? 30 : 90;
        // genDate defaults to the 1st and genMonth to -1 when the parameters are absent.
        long date = request.getParameter("genDate") != null ?  Long.parseLong(request.getParameter("genDate")) : 1;
        long month = request.getParameter("genMonth") != null ? Long.parseLong(request.getParameter("genMonth")) : -1;
		String aPerc = "-1";
        StringBuilder sb = new StringBuilder();
		// The emailID parameter must be a JSON array; its elements are joined with commas, e.g.
		// ["first","second"] gives "first,second".
		JSONArray jsonEmailArray= new JSONArray(request.getParameter("emailID"));		
		for(int i = 0; i < jsonEmailArray.length(); i++) {
			sb.append(jsonEmailArray.get(i));
			if(i != jsonEmailArray.length() -1){
				sb.append(",");
			}	
		}
		String emailID = sb.toString();
		// percentile defaults to 95 and costUnit to USD.
		long percentile = request.getParameter("percentile") != null ? Long.parseLong(request.getParameter("percentile")) : 95;
		String costUnit = request.getParameter("costUnit") != null ? request.getParameter("costUnit") : "USD";

        sb = new StringBuilder();
		if(request.getParameter("intfID")!=null) {
			JSONArray jsonArray = new JSONArray(request.getParameter("intfID"));;		
			for(int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.get(i));
				if(i != jsonArray.length() -1){
					sb.append(",");
				}
			}
		}
        String intfIDList = sb.toString();
		// The joined list is split back into IDs; an empty list splits into one empty string,
		// which the length checks below treat as no IDs.
		String intID[] =  (intfIDList.length() != 0 ? intfIDList.toString() : "").split(",");

        sb = new StringBuilder();
		if(request.getParameter("ipgID")!=null) {		
			JSONArray jsonArray = new JSONArray(request.getParameter("ipgID"));;		
			for(int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.get(i));
				if(i != jsonArray.length() -1){
					sb.append(",");
				}
			}
		}
        String ipgIDList = sb.toString();
		String ipID[] =  (ipgIDList.length() != 0 ? ipgIDList.toString() : "").split(",");
		sb = new StringBuilder();
		
		if(request.getParameter("bussID")!=null) {		
			JSONArray jsonArray = new JSONArray(request.getParameter("bussID"));;		
			for(int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.get(i));
				if(i != jsonArray.length() -1){
					sb.append(",");
				}
			}		
		}
        String busIDList = sb.toString();
		String busID[] =  (busIDList.length() != 0 ? busIDList.toString() : "").split(",");

		Vector intfID = new Vector();
		Vector ipgID  = new Vector();
		Vector bussID = new Vector();
  		
		int i=0;
		// Guards against the single empty element left by splitting an empty string, so a plan
		// without interfaces gets an empty vector.
		if(intID.length > 0 && intID[0].length() > 0){
		for(i = 0; i<intID.length; i++)
        {
            intfID.add(intID[i]);
		}
		}
		if(ipID.length > 0 && ipID[0].length() > 0){
        for(i = 0; i<ipID.length; i++)
        {
            ipgID.add(ipID[i]);
        }
		}
        if(busID.length >0 && busID[0].length() >0){
        for(i = 0; i<busID.length; i++)
        {
            bussID.add(busID[i]);
        }
		}
		
		// taxList must be present as a JSON array; it goes through validateTaxBeanList before
		// parseTaxBeanList, whose result is null for an empty array.
		JSONArray taxListArr = new JSONArray(request.getParameter("taxList"));
		String error[] = validateTaxBeanList(taxListArr); 		
		if(error!=null){
			APIError.getGeneralError(request, response, bundle.getString(error[0]) +":" +error[1]);
			return;
		}
		List<BillTaxBean> taxBeanList = parseTaxBeanList(taxListArr);
		
		String baseSpd = request.getParameter("baseSpeed");
		String baseCst = request.getParameter("baseCost");
		String addSpd = request.getParameter("addSpeed");
		String addCst = request.getParameter("addCost");
		String perc = request.getParameter("perc");

		// baseSpeed, baseCost, addSpeed, addCost and perc have no defaults here, unlike in
		// modifyBillPlan, so a missing one throws while parsing.
		CostDetailsBean cb = new CostDetailsBean(Long.valueOf(baseSpd).longValue(),Double.valueOf(baseCst).doubleValue(),Long.valueOf(addSpd).longValue(),Double.valueOf(addCst).doubleValue(),Long.parseLong(perc));
		
		cb.setTaxBeanList(taxBeanList);
		
		// The name check runs after the cost bean is built but before any write, so a duplicate
		// name stores nothing.
		if(new BillingUtil().doesBillPlanNameExists(bName)){
			APIError.getGeneralError(request, response, bundle.getString("Billplan.8"));
			return;
		}
		HashMap mapResp = new HashMap();		
		BillPlanBean bp = new BillPlanBean(bName, desc, planType, cb, periodType, date, month, intfID, ipgID, costUnit, emailID, percentile);
		// Without a timezone parameter the session's userTimeZone attribute is used; the subject
		// defaults to the Billmail1 bundle text.
		bp.setTimeZone(request.getParameter("timezone") != null ? request.getParameter("timezone"): (String) request.getSession().getAttribute("userTimeZone"));		
		bp.setEmailSubject(request.getParameter("emailsub") != null ? request.getParameter("emailsub"): bundle.getString("Billmail1"));
		// Alert percentages are read only for volume plans and need three comma-separated
		// integers; they are sorted ascending and rejoined, e.g. "90,50,80" becomes "50,80,90". A
		// negative value is caught by looking for a minus sign in the joined string, so "-5,50,80"
		// is rejected; without the parameter the plan keeps "-1".
		if(request.getParameter("alertPerc")!=null && planType == 31){
			String[] alPerc = request.getParameter("alertPerc").split(",");
			int[] ap={Integer.parseInt(alPerc[0]),Integer.parseInt(alPerc[1]),Integer.parseInt(alPerc[2])};
			java.util.Arrays.sort(ap);
			aPerc = ap[0]+","+ap[1]+","+ap[2];
			if(aPerc.contains("-") && !aPerc.equals("-1")) {
				APIError.getGeneralError(request, response,"Negative values not allowed for Alert Percentage" );
				return;
			}
		}
		bp.setAlertPercentage(aPerc);
		bp.setbussIDColl(bussID);
		new BillPlanConfig().addBillPlan(bp);
		Object[] billName = { bName };
		addToAuditDB(intfIDList,ipgIDList,busIDList,"webclient.audit.nfa.addBill","nfa.audit.bill.add","("+NFAI18NUtil.getInstance().getNbaString("nfa.audit.billName", billName)+")",request);
		// On a collector server with collOpt set, the response carries the message action name;
		// otherwise the two billing notices are hidden for the user mapped from apiKey.
		if (NFAEEUtil.getInstance().isCollectorServer() && (params.request.getParameter("collOpt") != null)) {
			mapResp.put("msgFwActionName","NFA_Reports_Billing");
		} else {
			MessageProvider.getInstance().hideMessageForAction(ApiDBUtil.getInstance().getuID(request.getParameter("apiKey")), "NFA_Reports_Billing");
			MessageProvider.getInstance().hideMessageForAction(ApiDBUtil.getInstance().getuID(request.getParameter("apiKey")), "NFA_Interface_Snapshot_billing_reports");
		}
		mapResp.put("message",bundle.getString("ipsla.success"));
		params.resp.prop.put("data", mapResp);
	    params.resp.getMapResponse(params, request, response);
	}

/**
 * Updates the plan identified by planid, in lower case unlike the other methods. New device lists
 * are compared with the stored ones per kind and only the differences go to updateBillPlan; cost
 * details are rewritten only when the new cost bean differs from the stored one; alert and e-mail
 * values are rewritten on every successful call. The tax list and alert percentages are checked
 * before the first write, and any exception ends in the api.failUpdate error.
 */
public void modifyBillPlan(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
{
	try{
		long splanID = Long.parseLong(request.getParameter("planid"));		
        JSONArray taxListArr = new JSONArray(request.getParameter("taxList"));
		String error[] = validateTaxBeanList(taxListArr);
		if(error!=null){
        	APIError.getGeneralError(request, response, bundle.getString(error[0]) +":" +error[1]);
			return;
		}
		
		List<BillTaxBean> taxBeanList = parseTaxBeanList(taxListArr);
		
		HashMap mapResp = new HashMap();
        // The bean is fetched with the two-argument lookup and given splanID again, so the updates
        // below receive a bean carrying the plan ID.
        LinkedHashMap bpHash = new BillPlanConfig().getBillPlanList(splanID, true);
	    BillPlanBean bpBean = (BillPlanBean) bpHash.get(splanID);
		bpBean.setplanID(splanID);
        StringBuilder sb = new StringBuilder();
		if(request.getParameter("intfID")!=null) {		
			JSONArray jsonArray = new JSONArray(request.getParameter("intfID"));;		
			for(int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.get(i));
				if(i != jsonArray.length() -1){
					sb.append(",");
				}
			}
		}
        String intIDList = sb.toString();		
		String intID[] =  (intIDList.length() != 0 ? intIDList.toString() : "").split(",");
        sb = new StringBuilder();
		if(request.getParameter("ipgID") != null) {		
			JSONArray jsonArray = new JSONArray(request.getParameter("ipgID"));;		
			for(int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.get(i));
				if(i != jsonArray.length() -1){
					sb.append(",");
				}					
			}		
		}
        String ipIDList = sb.toString();		
		String ipID[] =  (ipIDList.length() != 0 ? ipIDList.toString() : "").split(",");
		sb = new StringBuilder();
		if(request.getParameter("bussID") != null) {		
			JSONArray jsonArray = new JSONArray(request.getParameter("bussID"));;		
			for(int i = 0; i < jsonArray.length(); i++) {
				sb.append(jsonArray.get(i));
				if(i != jsonArray.length() -1){
					sb.append(",");
				}
			}		
		}
        String busIDList = sb.toString();		
		String busID[] =  (busIDList.length() != 0 ? busIDList.toString() : "").split(",");
		// Index 0, 1 and 2 of the arrays below hold interfaces, IP groups and business views,
		// paired with the device type codes 10, 11 and 12.
		long[] devType={10,11,12};
		Vector[] IdList=new Vector[3];
		Vector[] oldIdList=new Vector[3];
		for(int i=0;i<3;i++)
		{
			IdList[i]=new Vector();
			oldIdList[i]=new Vector();
		}
		
		// The old lists are the bean's stored ID vectors; the diff loop below removes every ID
		// that is kept, so what remains is the set to delete.
		oldIdList[0]=bpBean.getifIDColl();
		oldIdList[1]=bpBean.getipIDColl();
		oldIdList[2]=bpBean.getbussIDColl();
		int i=0;
		if(intID.length>0 && intID[0].length()>0){
			for(i = 0; i<intID.length; i++)
			{
            	IdList[0].add(intID[i]);
			}
       	}
       	if(ipID.length > 0 && ipID[0].length() > 0){
			for(i = 0; i<ipID.length; i++)
			{
            	IdList[1].add(ipID[i]);
			}
		}
	   	if(busID.length>0 && busID[0].length()>0){
			for(i = 0; i<busID.length; i++)
			{
				IdList[2].add(busID[i]);
			}
       	}

		// Missing cost fields default to "0", so omitting one sets that value to zero rather than
		// keeping the stored one.
		String baseSpd = request.getParameter("baseSpeed") != null ? request.getParameter("baseSpeed") : "0";
		String baseCst = request.getParameter("baseCost") != null ? request.getParameter("baseCost") : "0";
		String addSpd  = request.getParameter("addSpeed") != null ? request.getParameter("addSpeed") : "0";
		String addCst  = request.getParameter("addCost") != null ? request.getParameter("addCost") : "0";
		String perc  = request.getParameter("perc") != null ? request.getParameter("perc") : "0" ;
        sb = new StringBuilder();
		JSONArray jsonEmailArray= new JSONArray(request.getParameter("emailID"));		
		for(i = 0; i < jsonEmailArray.length(); i++) {
			sb.append(jsonEmailArray.get(i));
			if(i != jsonEmailArray.length() -1){
				sb.append(",");
			}						
		}
		String emailID = sb.toString();
				
        String emailSub = request.getParameter("emailsub")!=null?request.getParameter("emailsub"):bundle.getString("Billmail1");		
		String alertPerc = "-1";
		// Unlike addBillPlan, alert percentages are accepted for any plan type; "-1" or no
		// parameter gives "-1". The same three-value sort and minus-sign check applies, and it
		// runs before any update, so a rejected value changes nothing.
		if(request.getParameter("alertPerc")!=null && !(request.getParameter("alertPerc").equals("-1"))){
			String[] alPerc = request.getParameter("alertPerc").split(",");
			int[] ap={Integer.parseInt(alPerc[0]),Integer.parseInt(alPerc[1]),Integer.parseInt(alPerc[2])};
			java.util.Arrays.sort(ap);
			alertPerc = ap[0]+","+ap[1]+","+ap[2];
			if(alertPerc.contains("-") && !alertPerc.equals("-1")) {
				APIError.getGeneralError(request, response,"Negative values not allowed for Alert Percentage" );
				return;
			}
		}
		// Per kind, addIDS starts as the full new list and oldIdList as the stored one; every ID
		// in both is dropped from both. Example: stored [1,2,3] and new [2,4] give removals [1,3]
		// and additions [4]. updateBillPlan is called for every kind, even when both lists are
		// empty.
		for(int j=0;j<3;j++)
		{
			Vector addIDS =new Vector();
			addIDS.addAll(IdList[j]);
			if(IdList[j]!=null && IdList[j].size()>0)
			{
				for(int k=0;k<IdList[j].size();k++)
				{
					String iD=(String)IdList[j].get(k);
					if(oldIdList[j].contains(iD))
					{
						oldIdList[j].remove(iD);
						addIDS.remove(iD);
					}

				}

			}
		
			
	
			new BillPlanModify().updateBillPlan(bpBean,oldIdList[j],addIDS,devType[j]);
		}	
		
		CostDetailsBean cb = bpBean.getCostDetailsBean();
		long start_index=cb.getStartIndex();
		// The new cost bean reuses the stored start index and the parsed tax list;
		// modifyCostDetails runs only when CostDetailsBean.equals reports a difference.
		CostDetailsBean cbMod = new CostDetailsBean(Long.valueOf(baseSpd).longValue(),Double.valueOf(baseCst).doubleValue(),Long.valueOf(addSpd).longValue(),Double.valueOf(addCst).doubleValue(),Long.parseLong(perc),start_index,taxBeanList);
    	cbMod.setplanID(splanID);
    	if(!cb.equals(cbMod)){
    		new BillPlanModify().modifyCostDetails(bpBean, cbMod);
		}
		bpBean.setEmailID(emailID);
		bpBean.setEmailSubject(emailSub);
		new BillPlanModify().updateAlertandEmailValues(bpBean,alertPerc);
		Object[] billName = { ApiDBUtil.getInstance().fetchProfileName("BillPlan","PLAN_ID",request.getParameter("planid"),"PLAN_NAME") };
		// The audit lists the new device ID strings, not the removed ones.
		addToAuditDB(intIDList,ipIDList,busIDList,"webclient.audit.nfa.modifybill","nfa.audit.bill.modify","("+NFAI18NUtil.getInstance().getNbaString("nfa.audit.billName", billName)+")",request);
		mapResp.put("message",bundle.getString("UpdatedSuccessFully"));
	    params.resp.prop.put("data", mapResp);
	    params.resp.getMapResponse(params, request, response);
	}catch(Exception e){
		e.printStackTrace();
		APIError.getGeneralError(request, response, bundle.getString("api.failUpdate"));		
	}
}

/**
 * Deletes a plan after collecting what its audit entry needs: the interface, IP group and business
 * view IDs and the plan name are read before deleteBillPlan runs, and the audit is written after
 * it. Any exception inside the try, including one from the audit, becomes a normal map response
 * with the ipsla.failed message. A non-numeric planID throws before the try block.
 */
public void deleteBillPlan(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response)
    {
		long planID = Long.parseLong(request.getParameter("planID"));
		HashMap mapResp = new HashMap();
        try
        {
        	String interID = getInterfaceDetails(planID);
        	String ipgID = getIPGroupDetails(planID);
        	String bussID = getBusinessViewDetails(planID);
			Object[] billName = { ApiDBUtil.getInstance().fetchProfileName("BillPlan","PLAN_ID",request.getParameter("planID"),"PLAN_NAME") };
           	new BillPlanConfig().deleteBillPlan(planID);
			addToAuditDB(interID,ipgID,bussID,"webclient.audit.nfa.deletebill","nfa.audit.bill.delete","("+NFAI18NUtil.getInstance().getNbaString("nfa.audit.billName", billName)+")",request);
			mapResp.put("message",bundle.getString("ipsla.success"));
			params.resp.prop.put("data", mapResp);
	 		params.resp.getMapResponse(params, request, response);
        }
        catch(Exception e)
        {
			mapResp.put("message",bundle.getString("ipsla.failed"));
			params.resp.prop.put("data", mapResp);
		    params.resp.getMapResponse(params, request, response);
        }
	}

    private String getInterfaceDetails(long planID)
	{
    	return getDetails("select DEVICE_ID from BillDeviceMap inner join NetFlow_Interface on ( BillDeviceMap.DEVICE_ID = NetFlow_Interface.INTERFACE_ID ) where PLAN_ID = ? ", planID);
	}

    private String getIPGroupDetails(long planID)
	{
		return getDetails("select DEVICE_ID from BillDeviceMap inner join IpGroups on (  BillDeviceMap.DEVICE_ID = IpGroups.IP_GROUP_ID ) where PLAN_ID = ? ",planID);
	}

private String getBusinessViewDetails(long planID)
	{
    	return getDetails("select DEVICE_ID from BillDeviceMap inner join BusinessView on (  BillDeviceMap.DEVICE_ID = BusinessView.BUSS_ID ) where PLAN_ID = ? ",planID);
	}

/**
 * Runs the given query with planID as its only bind value and joins the single returned column
 * with commas, e.g. rows 5, 7 and 9 give "5,7,9"; with no rows it returns null, which addToAuditDB
 * skips. Values are cast to String, so the column must come back as strings.
 */
private String getDetails(String customcritQuery , long planID)
	{
        ArrayList idVect = null;
        StringBuilder  idDetBuilder = null;		
        LinkedList  whereCri = new  LinkedList();
        whereCri.add(planID);
		idVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(customcritQuery, whereCri);
        if(!idVect.isEmpty())
        {
           idDetBuilder = new StringBuilder((String)idVect.get(0));
            for(int i = 1; i < idVect.size(); i++)
            {
                idDetBuilder.append(",").append((String)idVect.get(i));
            }
            return idDetBuilder.toString();
        }
        return null;
	}

/**
 * Collects device names for an audit entry and stores it. Interface IDs become a parameterized IN
 * list: each ID adds a bind value and a "? ," placeholder, and the trailing comma is cut, so IDs
 * "4,9" give "in (? ,? )". Each interface ID must parse as a long. Group names are looked up from
 * the comma string directly. Null or empty lists are skipped, and the entry is written even when
 * no names were found.
 */
public void addToAuditDB(String intfID,String ipgID,String busID,String operation,String message,String desc,HttpServletRequest req){
		HashMap rList = new HashMap();
		if(intfID!=null && !intfID.isEmpty()) {
			String[] intfArr = intfID.split(",");
			String str = "";
			LinkedList whereCri = new LinkedList();	
			for(int i=0;i<intfArr.length;i++) {
				whereCri.add(Long.parseLong(intfArr[i]));
				str +="? ,";
			}
			str =str.substring(0,str.length()-1);
			String customQuery = "select LINK_NAME,ROUTER_ID from NetFlow_Interface where INTERFACE_ID in (" + str + ")";
			NFAAudit.getInstance().getInterfaceName(customQuery, 2, rList ,whereCri);
		}
		if(ipgID!=null && !ipgID.isEmpty()) {
			NFAAudit.getInstance().getGroupName(rList,"IPGroups","IP_GROUP_ID",ipgID,"IP_GROUP_NAME");
		}
		if(busID!=null && !busID.isEmpty()) {
			NFAAudit.getInstance().getGroupName(rList,"BusinessView","BUSS_ID",busID,"BUSS_NAME");
		}
		NFAAudit.getInstance().addToauditDB(rList, operation,message,desc,req);		
	}

/**
 * Lists interfaces that can go into a plan, grouped by router display name. An interface is
 * offered when no plan holds it, or when it already belongs to the plan named by planID, so
 * editing a plan still shows its own interfaces. IDs are compared as decimal strings. Routers with
 * no offered interface are left out of the map.
 */
public void listBillInterface(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response)
    {
        Vector assignedIDs = BillingUtil.getInstance().getAssignedDeviceList(-1l);
		long planID = request.getParameter("planID") != null ? Long.parseLong(request.getParameter("planID")) : -1l;
		Vector assnIDs = new Vector();
        if (planID != -1)
            assnIDs = BillingUtil.getInstance().getAssignedDeviceList(planID);
        Vector resVect = NetFlowDOBean.getInstance().getRouterList(-1l, false, true, null);
				HashMap mapResp = new HashMap();
		if (resVect != null && resVect.size() > 0)
        {
            int rr = 0;
            RouterInterfaceBean rib = null;
            RouterBean rb = null;
            InterfaceBean iBean = null;
            String iID = null;
            Vector wholeVector = null;
            ArrayList intfList = null;
            HashMap map = null;
            while (rr < resVect.size())
            {
                rib = (RouterInterfaceBean) resVect.get(rr++);
                rb = rib.getRouterBean();
                wholeVector = rib.getInterfaceVector();
                intfList = new ArrayList();
                for (int k = 0; k < wholeVector.size(); k++)
                {
					map = new HashMap();
                    iBean = (InterfaceBean) wholeVector.get(k);
                    iID = (new Long(iBean.getInterfaceID())).toString();
                    if(assnIDs.contains(iID) || !(assignedIDs.contains(iID)))
                    {
						map.put("id",iID);
                        map.put("name", iBean.getIntefaceDisp());
                        intfList.add(map);
                    }

                }
                if (intfList.size() > 0)
					mapResp.put(rb.getRouterDisp(),intfList);
            }
        }
		params.resp.prop.put("data", mapResp);
	    params.resp.getMapResponse(params, request, response);
    }

/**
 * Lists IP groups that no plan holds and whose state is 0, as id and name maps. There is no planID
 * parameter, so a group already in a plan is not offered here.
 */
public void listBillIPGrp(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
       Vector assignedIDs = BillingUtil.getInstance().getAssignedDeviceList(-1l);
        Vector ipVect = new IPGroupConfiguration().getIPGroupBeans(-1);
        ArrayList temp = new ArrayList(); 
        for (int i = 0; i < ipVect.size(); i++)
        {
            IPGroupBean ipgBean = (IPGroupBean) ipVect.get(i);
            long ipgrpID = ipgBean.getID(); 
            if (!(assignedIDs.contains(Long.toString(ipgrpID))) && (ipgBean.getState() == 0))
            {
                HashMap map = new HashMap();
				map.put("id", ipgrpID);
				map.put("name", ipgBean.getName());
                temp.add(map);
            }
        }
		params.resp.prop.put("data", temp);
	    params.resp.getListResponse(params, request, response);
    }

/**
 * Lists business views that no plan holds; a null or empty view map leaves the iterator null, and
 * the method then returns an empty list.
 */
public void listBillIntfGrp(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
       Vector assignedIDs = BillingUtil.getInstance().getAssignedDeviceList(-1l);
       HashMap bussHash = BusinessViewConfig.getInstance().getBusinessViewList(-1);
        Iterator keyIter = null;
	    ArrayList temp = new ArrayList();
        if (bussHash != null && !(bussHash.isEmpty()))
        {
            keyIter = bussHash.keySet().iterator();
      	}
        BusinessView bv = null;
        long buss_ID = 0;
		HashMap map = null;
       	while (keyIter != null && keyIter.hasNext())
        {
            buss_ID = ((Long) keyIter.next()).longValue();
            if (!(assignedIDs.contains(Long.toString(buss_ID))))
            {
               	bv = ((BusinessView) bussHash.get(new Long(buss_ID)));
				map = new HashMap();
                map.put("id", buss_ID);
				map.put("name", bv.getName());
				temp.add(map);
            }
		}
		params.resp.prop.put("data", (temp));
	    params.resp.getListResponse(params, request, response);
	}

/**
 * Computes a bill for one device of a plan on demand and returns plan details, cost figures, a
 * traffic table and graph data. The plan's own time zone and percentile go to
 * getOnDemandStatusOfDevice together with the session whose "dataset" attribute later feeds
 * GraphData. BussView=true selects a business view, otherwise IPGroup=true an IP group, otherwise
 * an interface.
 */
public void onDemandData(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		long planID = Long.parseLong(request.getParameter("planID"));
		long devID = Long.parseLong(request.getParameter("devID"));
		String type = request.getParameter("type");
		String timeZone = request.getParameter("TimeZone");
		
		HttpSession sess = request.getSession(true);
		LinkedHashMap bpHash = new BillPlanConfig().getBillPlanList(planID);
		BillPlanBean bBean = (BillPlanBean) bpHash.get(planID);
		Hashtable wholeHash =  new BillPlanConfig().getOnDemandStatusOfDevice(devID, planID, type,sess, bBean.getTimeZone(),bBean.getPercentile());
		Hashtable dataHash = (Hashtable) wholeHash.get("datahash");
		BillDetailsBean bDetails = (BillDetailsBean) wholeHash.get("bDetails");
		HashMap mapResp = new HashMap();
		mapResp.put("name", bBean.getplanName());
		mapResp.put("type", type);
		mapResp.put("tZone",bBean.getTimeZone());
		// 12 = business view, 11 = IP group, 10 = interface
		long devType = "true".equalsIgnoreCase(request.getParameter("BussView")) ? 12 : "true".equalsIgnoreCase(request.getParameter("IPGroup")) ? 11 : 10 ;
		// Groups are named through getGroupName with their type code, interfaces through
		// getDevName.
		mapResp.put("dev",devType != 10 ? dbUtil.getGroupName(String.valueOf(devID),devType) : dbUtil.getDevName(String.valueOf(devID)));
		mapResp.put("95th",type.equalsIgnoreCase("speed") ? rdUtil.getKiloMegaBytesPS(bDetails.getactPer95th()) :  rdUtil.getKiloMegaBytes(bDetails.getactPer95th()));
		mapResp.put("periodType", bBean.getplanPeriod() == 30 ? bundle.getString("Billingdetail.11") : bundle.getString("Billingdetail.12"));
		mapResp.put("percentile", bBean.getPercentile());
		CostDetailsBean cb = (CostDetailsBean) wholeHash.get("cBean");
        long perc = cb.getpercentile();
		mapResp.put("95thType", bundle.getString(perc==41 ? "Billingdetail.13" : perc==40 ? "Billingdetail.14" : perc == 50 ? "billing.updloaddownload" : perc == 51 ? "billing.download" :"billing.upload"));
		BillingApiUtil.getInstance().constructCostStr(bBean, cb, mapResp);
		// 95thInfo joins the formatted percentile value and, in parentheses, the label chosen by
		// the same code chain as 95thType.
		mapResp.put("95thInfo", (type.equalsIgnoreCase("speed")?rdUtil.getKiloMegaBytesPS(bDetails.getactPer95th()):rdUtil.getKiloMegaBytes(bDetails.getactPer95th()))+" ( " +(perc==41 ? bundle.getString("Billingdetail.13") : perc==40 ? bundle.getString("Billingdetail.14") : perc == 50 ? bundle.getString("billing.updloaddownload") : perc == 51 ? bundle.getString("billing.download") :bundle.getString("billing.upload"))+" )");		
		mapResp.put("usageCost", df.format(bDetails.gettotCost()));
		mapResp.put("taxList", BillingApiUtil.getInstance().getTaxCostList(bDetails.getDeviceTaxList(), bBean.getcostUnit(), false));			
		mapResp.put("totalCost", df.format(BillingApiUtil.getInstance().getTotalCost(bDetails.gettotCost(), bDetails.getDeviceTaxList())) +" "+bBean.getcostUnit());
		TreeMap inData = (TreeMap)dataHash.get("inData");
		TreeMap outData = (TreeMap)dataHash.get("outData");
		// Timestamps from both series are merged and sorted by the TreeSet; either series may be
		// null or empty.
		TreeSet time = new TreeSet();
		if(inData!=null && inData.size() >0)
		{
			Iterator tmp = inData.keySet().iterator();
			while(tmp.hasNext())
			{
				time.add(tmp.next());
			}
		}
		if(outData!=null && outData.size() >0)
		{
			Iterator tmp = outData.keySet().iterator();
			while(tmp.hasNext())
			{
				time.add(tmp.next());
			}
		}
		SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		TimeZone tzone = TimeZone.getTimeZone(bBean.getTimeZone());
		display.setTimeZone(tzone);	
		mapResp.put("genDate",display.format(new Date(bDetails.getActGenDate()))+" "+BillingApiUtil.getInstance().getTZoneAbbrevation(tzone));
		mapResp.put("billPeriod",display.format(new Date(bDetails.getStartIndex()))+" to "+display.format(new Date(bDetails.getEndIndex())));
		// tableDivValue scales speed samples exactly as in getBillDetailsPerDevice:
		// value*10/tableDivValue.
		long tabDivValue = ((Long)dataHash.get("tableDivValue")).longValue();
		Iterator tmp = time.iterator();
		ArrayList list = new ArrayList();
		while(tmp.hasNext())
		{
			HashMap map = new HashMap();
			Date date = (Date) tmp.next();
			map.put("Time",display.format(date));
			// Like the per-device handler, a timestamp missing from one direction is
			// defaulted to 0 here.
			map.put("IN", type.equalsIgnoreCase("speed")? rdUtil.getKiloMegaBytesPS(getDataValue(inData, date)*10/tabDivValue) : rdUtil.getKiloMegaBytes(getDataValue(inData, date)));
			map.put("OUT",type.equalsIgnoreCase("speed")? rdUtil.getKiloMegaBytesPS(getDataValue(outData, date)*10/tabDivValue) : rdUtil.getKiloMegaBytes(getDataValue(outData, date)));
			list.add(map);
		}
		HashMap resMap = new HashMap();
		resMap.put("bpdetails", mapResp);
		resMap.put("trafficData", list);
		resMap.put("yaxis", wholeHash.get("yaxis"));
		resMap.put("GraphData", formatDataPointsArray((HashMap)sess.getAttribute("dataset"), sess, bDetails.getStartIndex(), null, bDetails.getEndIndex()));
		params.resp.prop.put("data", resMap);
	    params.resp.getMapResponse(params, request, response);
	}

/**
 * Prices an ad hoc usage query not tied to a stored plan: costs, percentile type and taxes come
 * from the request, traffic for DeviceID over the requested time comes from
 * rdBean.getGraphPageResults, and BillPlanConfig.getOnDemand turns the in, out and merged values
 * into a cost with taxes. BussStartTime and BussEndTime are converted to local hour-minute strings
 * before the query; only "00" or an empty string count as unset.
 */
public void getOnDemandBill(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
{
		long baseSpeed = Long.valueOf(req.getParameter("baseSpeed")).longValue();
		long addSpeed  = Long.valueOf(req.getParameter("addSpeed")).longValue();
		double baseCost = Double.valueOf(req.getParameter("baseCost")).doubleValue();
		double addCost = Double.valueOf(req.getParameter("addCost")).doubleValue();
		long planType = "speed".equalsIgnoreCase(req.getParameter("planType")) ? 30l : 31l;
		long percentile = Long.parseLong(req.getParameter("percType"));
		boolean isIPG = Boolean.parseBoolean(req.getParameter("IPGroup"));
		boolean isBuss = Boolean.parseBoolean(req.getParameter("BussView"));
		String stH = req.getParameter("BussStartTime") != null ? req.getParameter("BussStartTime") : "0";
		String edH = req.getParameter("BussEndTime") != null ? req.getParameter("BussEndTime")   : "0";
		String costUnit=  req.getParameter("costUnit");
		// The percentile parameter (default 95) is kept in percVal for the response; perc is
		// reused below as the cut-off multiplier.
		long perc = req.getParameter("percentile")!=null?Long.parseLong(req.getParameter("percentile")): 95;
			long percVal = perc;
		JSONArray taxListArr = new JSONArray(req.getParameter("taxList"));
		String error[] = validateTaxBeanList(taxListArr); 		
		if(error!=null){
			APIError.getGeneralError(req, res,  bundle.getString(error[0]) +":" +error[1]);
			return;
		}
		List<BillTaxBean> taxBeanList = parseTaxBeanList(taxListArr);

		CostDetailsBean cb = new CostDetailsBean(baseSpeed, baseCost, addSpeed, addCost, percentile);		
		cb.setTaxBeanList(taxBeanList);
		long[] time= new long[2];
		String tZone = getTZone(req,res);
		ArrayList<String> dev = getDevInfo(req);
		
		// getDevInfo reports an invalid device through a fixed first element; otherwise element 1
		// is the speed passed to getGraphPageResults.
		if(dev.get(0).equals("Error : Device is not Valid"))
		{
			params.resp.sendResponse(res, "Device is not Valid");
			return;
		}
		time = getApiTime(req,tZone,rdBean);
		String index = dev.get(0);
		String speed = dev.get(1);
		// When both hours are unset stH becomes "0"; otherwise stH is converted even if only edH
		// was given. Conversion writes hours then two-digit minutes without padding the hour, e.g.
		// 9:05 gives "905" and 14:30 gives "1430".
		if((stH.equals("00") || stH.equals("")) && (edH.equals("00") || edH.equals("")))
		{ 
			stH = "0";
		}
		else
		{
			Hashtable htable = new Hashtable(); 
			htable.put("HOUR",stH);
			htable.put("MINUTE","0");
			Date dat = TimeZoneUtil.getLocalDate(htable, tZone);
			if(dat.getMinutes()<=9)
			{
				stH = dat.getHours()+"0"+dat.getMinutes();
			}
			else
			{
				stH = dat.getHours()+""+dat.getMinutes();
			}
		}
		if(!(edH.equals("00"))&& !(edH.equals("")))
		{
			Hashtable htable = new Hashtable(); 
			htable.put("HOUR",edH);
			htable.put("MINUTE","0");
			Date dat = TimeZoneUtil.getLocalDate(htable, tZone);
			if(dat.getMinutes()<=9)
			{
				edH = dat.getHours()+"0"+dat.getMinutes();
			}
			else
			{
				edH = dat.getHours()+""+dat.getMinutes();
			}
		}
		else	
		{
			 	edH = "0";	
		}
		// granularity "1" sends 25 to the query and, in the property branch below, counts 60
		// samples per hour; anything else sends 24 and counts 12 per hour (60/5).
		String granularity = "1".equals(req.getParameter("granularity")) ? "25" : "24";
		Hashtable ht = rdBean.getGraphPageResults(time[0], time[1], req.getParameter("DeviceID"), req.getSession(true), req.getParameter("planType"), Long.parseLong(speed), stH, edH, isBuss, 0l, 0, Long.parseLong(granularity), isIPG,false, tZone);
		long tabDivValue = ((Long)ht.get("tableDivValue")).longValue();
		LinkedHashMap linkINHas =  new LinkedHashMap();
		LinkedHashMap linkOUTHas =  new LinkedHashMap();
		linkINHas = (LinkedHashMap)ht.get("TrafficINData");
		linkOUTHas = (LinkedHashMap)ht.get("TrafficOUTData");
		double merge95th = 0;
		double in95Val=0;
		double out95Val=0;
		// percentile 95/90/85/80/other becomes a multiplier of 5% for the cut-off position
		perc = perc==95?1:perc==90?2:perc==85?3:perc==80?4:5;
		// With the system property 95thCalcLikeBilling set, get95thPerc measures against the
		// number of samples the period should hold: getDiffOfDays plus one, times samples per
		// hour, times 24, doubled for the merged series. Example: 2 days at 5-minute granularity
		// expect 2*12*24 = 576 samples per direction. The merged value is computed only for cost
		// percentile code 40.
		if("true".equalsIgnoreCase(System.getProperty("95thCalcLikeBilling")))
		{
			long noOfDays = BillingUtil.getInstance().getDiffOfDays(time[0], time[1])+1;
			long gr = "1".equals(req.getParameter("granularity")) ? 1l : 5l;			
			in95Val = get95thPerc(linkINHas, null, noOfDays * (60l / gr) * 24l, perc);
			out95Val = get95thPerc(linkOUTHas, null, noOfDays * (60l / gr) * 24l, perc);	
			if (cb.getpercentile() == 40) merge95th = get95thPerc(linkINHas, linkOUTHas, noOfDays * (60l / gr) * 24l*2, perc);
			// Volume plans replace both percentile values with the total transfer returned by the
			// query, in either branch.
			if(planType == 31) {
				in95Val = ((Double)ht.get("TrafficINDoubleTotal")).doubleValue();
				out95Val = ((Double)ht.get("TrafficOUTDoubleTotal")).doubleValue();
			}
		}
		else
		{
			// Without the property, in and out percentiles come from the query result (0 when
			// absent), and the merged value is taken here from all in and out samples sorted
			// together.
			in95Val = ht.get("95thIN") !=null ? ((Double)ht.get("95thIN")).doubleValue() : 0.0d;
			out95Val =  ht.get("95thOUT") !=null ? ((Double)ht.get("95thOUT")).doubleValue() : 0.0d;
			ArrayList arrayList=new ArrayList();
			Collection inValues = linkINHas.values();
                        Iterator inItr = inValues.iterator();
                        while(inItr.hasNext())
                        {
	            		arrayList.add(inItr.next());
                        }
			Collection outValues = linkOUTHas.values();
                        Iterator outItr = outValues.iterator();  
                        while(outItr.hasNext())
                        {
	            		arrayList.add(outItr.next());
		        }
		      	java.util.Collections.sort(arrayList);
	            	long asize = arrayList.size();      
	            	if(asize >= 20) 
	            	{
                		// Cut-off index in the ascending list: size minus size*5*multiplier/100
                		// minus one, with integer division. Example: 576 samples at the 95th
                		// (multiplier 1) give 576 - 28 - 1 = 547. With fewer than 20 samples the
                		// merged value is 0.
                		long mer95 = asize -(asize*5l*perc/100) -1 ;
		       	  	merge95th= (Double)arrayList.get((int)mer95);
				}
			else
			{  
                	merge95th = 0.0d;
        		} 
			if(planType == 31) {
				in95Val = ((Double)ht.get("TrafficINDoubleTotal")).doubleValue();
				out95Val = ((Double)ht.get("TrafficOUTDoubleTotal")).doubleValue();
			}
				
		}
		// getOnDemand returns the pre-tax cost under totcos, the per-tax results under
		// deviceTaxList and the billed amount under p95v, which is formatted as a rate for speed
		// and as bytes for volume.
		Hashtable wholeHash =  new BillPlanConfig().getOnDemand(cb,in95Val , out95Val,tabDivValue,merge95th);
		HashMap map = new HashMap();		
		double usageCost = ((Double) wholeHash.get("totcos")).doubleValue();
		List<DeviceTaxBean> deviceTaxList = (List<DeviceTaxBean>) wholeHash.get("deviceTaxList");
		map.put("usageCost", df.format(usageCost)+" "+costUnit);
		map.put("taxList", BillingApiUtil.getInstance().getTaxCostList(deviceTaxList, costUnit, true));
		map.put("totalCost" , df.format(BillingApiUtil.getInstance().getTotalCost(usageCost,deviceTaxList)) +" "+costUnit);
		map.put("percentile",percVal);
		// baseCostStr and addCostStr combine cost, unit, a bundle label and the formatted
		// threshold, e.g. "50.0 USD" followed by the Billingdetail.9 label and the base speed.
		map.put("baseCostStr", baseCost+" "+costUnit+" "+bundle.getString("Billingdetail.9")+" "+(planType == 30 ? rdUtil.getKiloMegaBytesPS(baseSpeed) : rdUtil.getKiloMegaBytes(baseSpeed))  );	
		map.put("addCostStr", addCost+" "+costUnit +" "+bundle.getString("Billingdetail.10")+" "+(planType == 30 ? rdUtil.getKiloMegaBytesPS(addSpeed) : rdUtil.getKiloMegaBytes(addSpeed)) );
		String actPer95th = planType == 30 ? rdUtil.getKiloMegaBytesPS(((Long)wholeHash.get("p95v")).longValue()) : rdUtil.getKiloMegaBytes(((Long)wholeHash.get("p95v")).longValue());
		map.put("dataTransfer", actPer95th);
		params.resp.prop.put("data", map);
	    params.resp.getMapResponse(params, req, res);
}
/**
 * Rebuilds and mails the bill generated for planID at generationDate. For each device record it
 * recomputes the cost from the stored percentile value and the cost details found for that period,
 * appends an HTML row, and finally fills the mail template through HTMLFileReader and sends it to
 * the plan's addresses with the plan's subject. No stored bill yields the Nodata error; any
 * exception yields ipsla.failed.
 */
public void resendBillMail(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
{
		try{

			long planID = Long.parseLong(req.getParameter("planID"));			
			long BillGenDate = Long.parseLong(req.getParameter("generationDate"));
			Hashtable ifNameHash = BillingUtil.getInstance().updateInterfacenames();
			Hashtable ipNameHash = BillingUtil.getInstance().updateIpGrpnames();
			Hashtable bussgroupNames = BillingUtil.getInstance().updateBussGrpnames();

			BillPlanConfig bpConfig = new BillPlanConfig();
			LinkedHashMap bpHash = bpConfig.getBillPlanList(planID);
			BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
			bpBean.setplanID(planID);

			// getMetatableInfo returns a map from plan ID to a Vector of BillDetailsBean records
			// for the given generation date.
			HashMap bDetailsMap = bpConfig.getMetatableInfo(planID,1,BillGenDate);
			SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");			
			TimeZone tzone = TimeZone.getTimeZone(bpBean.getTimeZone());		
			sd.setTimeZone(tzone);	
			StringBuilder buffer = new StringBuilder();
			HashMap mailMap = new HashMap();		
			long baseSpeed = 0;
            long addSpeed = 0;
            double baseCost = 0;
            double addCost = 0;
            
            String baseSpeedVal ="";
			String addSpeedVal ="";
		            
		          String baseCostVal  = "";         
            double totCost = 0;
            CostDetailsBean cb = null;
            BillDetailsBean bDetails = null;
            Vector bDetailsBeanVec;
            String devName = "";
            long per95th = 0;
			long speed = 10000001;
			mailMap.put("planName",bpBean.getplanName());
			mailMap.put("planDescriptionLine", BillingApiUtil.getInstance().constructDescriptionHtml(bpBean.getplanDesc()));
			long planType = bpBean.getplanType();
			String pType = planType == 30 ? "Speed" : "Volume";
			// The divisor for 5-minute speed data is fetched once and used for every device to
			// turn stored speed percentiles into rates.
			long tabDivValue = GenerateQuery.getInstance().getDivideValue(pType,"5Min", speed);
            if(bDetailsMap!=null && bDetailsMap.size() >0)
            {
					long percentile = 0;
					String perVal = "";
					long startIndex, mailactSDate = 0, mailactGDate =0,actGenDate;
					long endIndex= 0;
		            bDetailsBeanVec = (Vector)bDetailsMap.get(planID);
					String costUnit = bpBean.getcostUnit();					
					String calHeading = "";
					String perCal = "";
					String perHeading = "";
					for(int i = 0; i < bDetailsBeanVec.size(); i++)
                	{
						double extraCost = 0;
						bDetails = (BillDetailsBean)bDetailsBeanVec.get(i);
						long devID = bDetails.getdevID();
		        		devName = "";
						if(ifNameHash.containsKey(devID))
						{
							devName= (String) ifNameHash.get(devID);
						}
						else if(ipNameHash.containsKey(devID))
						{
							devName = (String) ipNameHash.get(devID);
						}
						else if(bussgroupNames.containsKey(devID))
						{
							devName = (String) bussgroupNames.get(devID);
						}
						startIndex = bDetails.getStartIndex();			
						nfLogger.finer(" billtaskhandler The starting date is  "+(new Date(startIndex)));			
						actGenDate = bDetails.getActGenDate();
						endIndex = actGenDate;
						String tableName = bDetails.getTableName();
						// mailactGDate tracks generation time; when a cost bean is found it is
						// overwritten with that device's end index, so the mail's time frame
						// follows the last device with cost details.
						if(mailactGDate < actGenDate )
						{
                            mailactGDate =endIndex;
                        }                                  
						BillingUtil.getInstance().getDiffOfDays(startIndex, actGenDate);
						per95th = bDetails.getactPer95th();
						BillTaskHandler billTaskObj = new BillTaskHandler();
						// Cost details are looked up by the device's own start and end; a device
						// for which none are found adds no row and leaves the totals untouched.
						cb = billTaskObj.getCostDetails(startIndex,endIndex,planID);
						if(cb != null)
						{
                			baseSpeed = cb.getbaseSpeed();                        
		                    baseCost = cb.getbaseCost();
							baseCostVal = costUnit+" "+baseCost;	                    		   
		                	addSpeed = cb.getaddSpeed(); 
							if(planType == 30)
							{
								baseSpeedVal = ReportDetailsUtil.getInstance().getKiloMegaBytesPS(baseSpeed);
								addSpeedVal = ReportDetailsUtil.getInstance().getKiloMegaBytesPS(addSpeed);
								calHeading = "95th Percentile";
								pType = bundle.getString("Speed");
								perCal = "The 95th Percentile Calculation";
								perHeading = "95th Percentile";
							}
							else if(planType == 31)
							{
								baseSpeedVal = ReportDetailsUtil.getInstance().getKiloMegaBytes(baseSpeed);
								addSpeedVal = ReportDetailsUtil.getInstance().getKiloMegaBytes(addSpeed);
								calHeading = "Data Transfer";
								pType = bundle.getString("Volume");
								perCal = "The Data Transfer Calculation";
								perHeading = "Data Transfer";
							}
							mailMap.put("planType",pType);
							mailMap.put("planTZ",bpBean.getTimeZone());
							addCost = cb.getaddCost();
							BillingApiUtil.getInstance().constructCostStr(bpBean, cb, mailMap);
							percentile = cb.getpercentile();
							perVal = bundle.getString(percentile==41 ? "Billingdetail.13" : percentile==40 ? "Billingdetail.14" : percentile == 50 ? "billing.updloaddownload" : percentile == 51 ? "billing.download" : "billing.upload");
							mailMap.put("percentile",perVal);
							mailactGDate = endIndex;
							mailactSDate = startIndex;							
							if (mailactSDate > actGenDate)
							{
	                		mailactSDate = startIndex;
							}
							
							totCost = baseCost;
							extraCost = 0;	
							String act95thVal = "";

							// Speed plans scale the stored value by 10/tabDivValue before
							// formatting, as the other handlers do; volume plans format it as
							// bytes. The scaled value is also written back to the bean below.
							if(planType == 30)
							{
								per95th = (per95th*10/tabDivValue);
								act95thVal = ReportDetailsUtil.getInstance().getKiloMegaBytesPS(per95th);
							}
							else if(planType == 31)
							{
								act95thVal = ReportDetailsUtil.getInstance().getKiloMegaBytes(per95th);
							}
                			// Extra cost is proportional to the excess rather than charged per
                			// whole block: (per95th - baseSpeed) / addSpeed * addCost. Example:
                			// 150 against a base of 100 with addSpeed 10 and addCost 2 adds 10, so
                			// totCost is baseCost + 10; an excess of 55 would add 11. Nothing is
                			// added unless the excess, addSpeed and addCost are all positive.
                			if( (per95th-baseSpeed >0)&&(addSpeed >0 )&& (addCost>0))
	                		{
    	                    	extraCost =((per95th-baseSpeed)/(new Double(addSpeed)))*addCost;
							}
                			totCost += extraCost; 

							Date stDate = new Date(startIndex);
           	            	String reqSFormat = sd.format(stDate);
                        	Date edDate = new Date(endIndex);
                	        String reqEFormat = sd.format(edDate);
							List<BillTaxDataBean> taxDataBeanList = cb.getTaxDataBeanList();
							// Taxes are recomputed on the total from the plan's tax data, and the
							// row number shown in the mail is 1-based.
							List<DeviceTaxBean> deviceTaxBeanList = new BillPlanConfig().calculateOnDemandTax(totCost, taxDataBeanList);
							String billPeriod = reqSFormat+" "+bundle.getString("to")+" "+reqEFormat;							
							BillingApiUtil.getInstance().constructBillHtml(buffer,(i+1), devName, act95thVal, billPeriod, totCost, deviceTaxBeanList);							
							bDetails.settotCost(totCost);
							bDetails.setactPer95th(per95th);
						}
					}
					
					Date mailstDate = new Date(mailactSDate);
	                String reqSFormat = sd.format(mailstDate);
	                Date mailedDate = new Date(mailactGDate);
	                String reqEFormat = sd.format(mailedDate);
	                String globalTimeFrame = reqSFormat+" to "+reqEFormat;
	 				String tZoneAbbrevation = BillingApiUtil.getInstance().getTZoneAbbrevation(tzone);					
					// genTime is the resend time, not the original generation time, rendered in
					// the plan's zone with its abbreviation.
					mailMap.put("genTime",sd.format(new Date())+" "+tZoneAbbrevation);
			        mailMap.put("timeFrame",globalTimeFrame);					
		            mailMap.put("devDetails",buffer.toString());
					mailMap.put("costUnit", costUnit);
					mailMap.put("productName", BillingApiUtil.getInstance().getProductName());
											
					String mailString = HTMLFileReader.getMailContent(7, mailMap );				
											
					BillingUtil.getInstance().sendMail(bpBean.getEmailID(),mailString,bpBean.getEmailSubject());
			}			
			// Runs only when no details were found, so the mail block above and this error never
			// both run.
			if(bDetailsMap==null || bDetailsMap.size() == 0){
				APIError.getGeneralError(req, res, bundle.getString("Nodata"));
				return;
			}
			HashMap map = new HashMap();
			map.put("message",bundle.getString("mailsent"));
			params.resp.prop.put("data", map);
			params.resp.getMapResponse(params, req, res);
		}catch(Exception e){
		e.printStackTrace();
		APIError.getGeneralError(req, res, bundle.getString("ipsla.failed"));
		}
    	}

/**
 * Starts generating a bill for the plan's GEN_DATE in a background thread and answers at once.
 * Unless the system property Billing.dontDoCustomBillCheck is "true", it refuses when GEN_DATE
 * lies in the future or when the oldest file data starts after the bill's START_INDEX. The plan's
 * customBillStatus entry is set to true before the thread starts, and listBillPlan reports it as
 * customBillGenRunning.
 */
public void generateCustomBill(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
{
	long planID = Long.parseLong(req.getParameter("planID"));
	BillPlanConfig bpConfig;
	try
	{
    bpConfig = new BillPlanConfig();
	LinkedHashMap bpHash = bpConfig.getBillPlanList(planID);
	if(bpHash.isEmpty())
	{
		APIError.getGeneralError(req, res, bundle.getString("Billplan.invalidPlanID"));
		return;
	}
	BillPlanBean bpBean = (BillPlanBean)bpHash.get(planID);
	bpBean.setplanID(planID);
	long genDate = BillingUtil.getInstance().getBillDate(planID,"GEN_DATE");
	if(!"true".equals(System.getProperty("Billing.dontDoCustomBillCheck")))
	{
		if(genDate > System.currentTimeMillis()){
			APIError.getGeneralError(req, res, bundle.getString("Billplan.noMissedBills"));
			return;
		}
		String dSpace = "";
		long billStartIndex = BillingUtil.getInstance().getBillDate(planID,"START_INDEX");
		long devID = 0l;
		// The data space comes from the plan's first device, preferring interfaces, then IP
		// groups, then business views; a plan with no devices throws, and the catch turns that
		// into ipsla.failed.
		if(!bpBean.getifIDColl().isEmpty()){
			devID = Long.parseLong((String)bpBean.getifIDColl().get(0));
		}else if(!bpBean.getipIDColl().isEmpty()){
			devID = Long.parseLong((String)bpBean.getipIDColl().get(0));
		}else{
			devID = Long.parseLong((String)bpBean.getbussIDColl().get(0));
		}
		dSpace = DataSpaceHandler.getSingletonInstance().getDataSpace(devID);
		// The minimum START_INDEX in the device's file metadata table marks the oldest stored
		// data; if it is later than the bill's START_INDEX the request is refused.
		String qry = "select MIN(START_INDEX) from FileMetaTable_"+dSpace;
		long fileMinStIndex = Long.parseLong(DBQueryUtil.getInstance().executeQueryForSingleValue(qry,null));
		if(fileMinStIndex > billStartIndex){
			APIError.getGeneralError(req, res, bundle.getString("Billplan.notEnoughFileData"));
			return;
		}
	}
	// The flag is set before the thread starts, so a listing issued right after this call already
	// reports the run.
	NetFlowUtil.customBillStatus.put(bpBean.getplanID(), true);
	CustomBillPlan cbP = new CustomBillPlan(genDate, bpBean);
	new Thread(cbP).start();
	}
	catch(Exception e)
	{
	e.printStackTrace();
	APIError.getGeneralError(req, res, bundle.getString("ipsla.failed"));
	return;
	}
	// A success message is written only when the block above completes without an exception.
	HashMap map = new HashMap();
	map.put("message", bundle.getString("Billplan.billGenProces"));
	params.resp.prop.put("data", map);
	params.resp.getMapResponse(params, req, res);
}

    /**
     * Builds the schedule text for a plan. For period 90 it lists four months three apart from
     * genMonth, wrapping with modulo 3 once past December, each with billDate; e.g. genMonth 10
     * and day 5 give "November 5 ,Feb 5 ,May 5 ,August 5 " once the last comma is cut. Any other
     * period gives the day with an English ordinal suffix and the everymonth text, e.g. 22 gives
     * "22nd " followed by that text.
     */
    private String getGenDate(long billPeriod, long billDate, long genMonth){
        String msg = "";
        if(billPeriod==90){
            String[] months = {"Jan","Feb","Mar","Apr","May","June","July","August","September","October","November","December"};
            // A plan saved without genMonth (-1) starts in January, as BillTaskHandler schedules it.
            genMonth = Math.max(genMonth, 0);
            for(int j=0;j<4;j++){
                if(genMonth>11){
                    genMonth=genMonth%3;
                }
                msg+=months[((int) genMonth)];
                msg+=" ";
                msg+=billDate;
                msg+=" ,";
                genMonth+=3;
            }
            msg = msg.substring(0,msg.length()-1);
        }
        else{
			msg+=billDate;
			if(billDate==1 || billDate==21)
				msg+="st ";
			else if(billDate==2 || billDate==22)
				msg+="nd ";
			else if(billDate==3 || billDate==23)
				msg+="rd ";
			else
				msg+="th ";
            msg+=bundle.getString("everymonth");
        }
        return msg;
    }

	/**
	 * Checks a tax list and returns null when it is accepted, or a bundle key and the parameter
	 * name, which callers show as the localized message, a colon and "taxList". An empty array is
	 * accepted; more than five entries, an entry with fewer than three keys, a type other than 1
	 * or 2, or a missing taxName or a missing or non-numeric value is rejected. Extra keys are
	 * allowed.
	 */
	private String[] validateTaxBeanList(JSONArray taxListArr){
		
		if(taxListArr.isEmpty())
			return null;
		
		try{
			if(taxListArr.length() > 5 ){
				return new String[]{"nfa.billing.taxList.moreParam","taxList"};
			}
			
			for(int i=0; i<taxListArr.length(); i++){
				JSONObject obj = taxListArr.getJSONObject(i);
				if(obj.length() < 3 || obj.isEmpty() ){
					return new String[]{"check.param.value","taxList"};
				}
				if(obj.getLong("type")!=1 && obj.getLong("type")!=2){
					return new String[]{"check.param.value","taxList"};
				}
				// These getters are called only for their exceptions, which the catch turns into
				// check.param.value.
				obj.getString("taxName");
				obj.getDouble("value");
			}			
		}catch(Exception e){
			e.printStackTrace();
			return new String[]{"check.param.value","taxList"};
		}
		
		return null;
	}

	/**
	 * Turns a checked tax list into BillTaxBean objects in array order with indexes 0, 1, 2 and so
	 * on; an empty array gives null, and so does any parse failure, after its stack trace is
	 * printed.
	 */
	private List<BillTaxBean> parseTaxBeanList(JSONArray taxListArr){
		if(taxListArr.isEmpty()){
			return null;
		}
		List<BillTaxBean> taxBeanList = new ArrayList();
		try{
			long index = 0;
			for(int j=0; j<taxListArr.length(); j++){
				JSONObject obj = taxListArr.getJSONObject(j);
				String taxName = obj.getString("taxName");
				long type = obj.getLong("type");
				double value = obj.getDouble("value");
				taxBeanList.add(new BillTaxBean(taxName, type, value, index++));		
			}
			return taxBeanList;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

 /**
  * Looks up the stored cost of one device in one generated bill by planID, devID and tableName
  * from the request and formats it as getBillReport does: usageCost without unit, taxList through
  * getTaxCostList, totalCost with the unit appended. The map from getGeneratedBillCost must hold
  * usageCost, taxList and costUnit.
  */
 public HashMap getCostDetailsPerDevice(HttpServletRequest request) throws Exception
    {        
        LinkedHashMap billDetailMap;
		long planID = Long.parseLong(request.getParameter("planID"));
		long devID = Long.parseLong(request.getParameter("devID"));
		String tableName = request.getParameter("tableName");
		billDetailMap = new BillPlanConfig().getGeneratedBillCost(planID, devID, tableName);	
		HashMap devMap = new HashMap();
		double usageCost = ((Double)billDetailMap.get("usageCost")).doubleValue();
		List<DeviceTaxBean> deviceTaxList = (List<DeviceTaxBean>)billDetailMap.get("taxList");
		String costUnit = (String) billDetailMap.get("costUnit");
		devMap.put("usageCost",df.format(usageCost));
		devMap.put("taxList", BillingApiUtil.getInstance().getTaxCostList(deviceTaxList, costUnit, false) );			
		devMap.put("totalCost", df.format(BillingApiUtil.getInstance().getTotalCost(usageCost, deviceTaxList)) +" "+costUnit);

	return devMap;			
     }

	/**
	 * Returns the Double stored at key, or 0.0 when the map is null or holds nothing there.
	 */
	private double getDataValue(TreeMap data, Object key){
		Object val = data != null ? data.get(key) : null;
		return val != null ? ((Double)val).doubleValue() : 0.0d;
	}

	/**
	 * Sums all Double values of the map in iteration order; an empty map gives 0.0.
	 */
	public double getTotal(LinkedHashMap linkINHas){
		double tot=0.0;
		Collection inValues = linkINHas.values();
                Iterator inItr = inValues.iterator();
                while(inItr.hasNext())
                {
	            tot += ((Double)inItr.next()).doubleValue();
                }		
		
		return tot;
	}

    /**
     * Returns the sample at the percentile cut-off from the in values, plus the out values when
     * linkOUTHas is given, sorted ascending. noOfDays is the number of samples the period should
     * hold and perc a multiplier of 5 percent, so the index is size - expected*5*perc/100 - 1 with
     * integer division. Example: 288 samples, 288 expected and perc 1 give 288 - 14 - 1 = 273.
     * Fewer than 20 samples give 0.0.
     */
    public double get95thPerc(LinkedHashMap linkINHas, LinkedHashMap linkOUTHas, long noOfDays, long perc)
    {
    	double value  = 0.0;
        ArrayList tmp = new ArrayList();
		Collection inValues = linkINHas.values();
                Iterator inItr = inValues.iterator();
                while(inItr.hasNext())
                {
	            tmp.add(inItr.next());
                }
	     if(linkOUTHas != null)  
	     {	
	        	Collection outValues = linkOUTHas.values();
                	Iterator outItr = outValues.iterator();
                	while(outItr.hasNext())
                	{
	            		tmp.add(outItr.next());
                	}				
		    }				
		    java.util.Collections.sort(tmp);
        long asize = tmp.size();
		long count = 0;
        // With calc95UsingAvailableRows set to true, samples at or below zero are counted and left
        // out of both the size and the expected count, and the index is later shifted past them,
        // since the sort placed them first. Example: 300 samples with 12 zeros give 288 usable,
        // index 288 - 14 - 1 = 273, read at position 285.
        if("true".equalsIgnoreCase(System.getProperty("calc95UsingAvailableRows")))
		{
			for(int i=0;i<tmp.size();i++)
			{
				if(((Double)tmp.get(i)).doubleValue()<=0.0)
				{
					count++;
				}
			}
			asize = asize-count;
			noOfDays =  asize;
			nfLogger.finer("Number of entries = "+(asize+count)+" No of Zero count="+count);
		}

        long mer95th = (asize-(noOfDays*5*perc)/100)-1;
		
        if(asize >= 20 ) 
        {
		  long mer95=mer95th;	
			// When more samples were expected than present the index goes negative and is
			// recomputed from the actual size, e.g. 20 samples against 576 expected give 20 - 28 -
			// 1 = -9, replaced by 20 - 1 - 1 = 18.
			if(mer95 < 0)
			{
                     	mer95 = (asize-(asize*5*perc)/100)-1;        
			}
			// When the shifted index lies outside the list, the fallback reads at size minus five
			// percent of size, e.g. position 95 of 100 samples.
			if((tmp.size()>=(mer95+count))&&((mer95+count)>=0))
			{
		    	value = ((Double)tmp.get((int)mer95+(int)count)).doubleValue(); 
			}
			else
			{
				value = ((Double)tmp.get(tmp.size()-Math.abs((tmp.size()*5)/100))).doubleValue();
			}
        }
        else
        {
	          value = 0.0d;
        }
    	return value;
	}		
}
