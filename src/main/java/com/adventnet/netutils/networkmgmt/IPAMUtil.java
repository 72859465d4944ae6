/*
 * Static helpers for the IP address manager. They read subnet rows, joined with their usage
 * summary, tree group and domain, into maps or JSON keyed by API names. They also build the subnet
 * search query, read and write alert email settings, send reservation-change mails and resolve OS
 * and device types. Alert settings are shared through StaticProperty: setIpamAlertPolicy writes
 * threshold values under keys that getEmailConfigDO reads back for getAlertSettingsValue to copy
 * into request attributes. Reservation mails need a call order: addIPReservationChangeAlert
 * appends one row per IP to a buffer, then sendIPReservationChangeAlert wraps those rows in a
 * table and sends them. Many methods log or swallow failures and return null, an empty result or a
 * default instead of throwing.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIWidgetUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.GlobalAlertPersist;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.login.AuthConstants;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPAMSummaryUpdator;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.MacToIPDataRetriever;
import com.adventnet.netutils.fw.util.MailSendingQue;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.CustomFieldUtil;
import com.adventnet.netutils.ipam.IPAMUseBean;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mixes static helpers with four instance methods (setIpamAlertPolicy, getCIDRNotation,
 * removedNonNumericCharInMac, getMacForLinux), so those need an instance; the class holds no
 * instance fields, so any instance behaves the same.
 */
public class IPAMUtil
{
	private static Logger logger = Logger.getLogger(IPAMUtil.class.getName());

	/**
	 * Scan type codes 1 to 3 and scan status codes 0 to 4; status 3 is the value that
	 * getSummaryDetails(Criteria) labels with its own yet-to-approve message.
	 */
	public static final int SCAN_TYPE_SUBNET_SCAN = 1;
	public static final int SCAN_TYPE_IP_IMPORT = 2;
	public static final int SCAN_TYPE_OTHER_SCAN = 3;
	public static final int SCAN_STATUS_NOT_STARTED = 0;
	public static final int SCAN_STATUS_IN_PROGRESS = 1;
	public static final int SCAN_STATUS_COMPLETED = 2;
	public static final int SCAN_STATUS_YET_TO_BE_APPROVED = 3;
	public static final int SCAN_STATUS_WAITING_IN_QUEUE = 4;

	public static final String IPAMTREE_VIEW_TYPE = "IPAMTREE_VIEW_TYPE";
	/**
	 * Matched against EMailAlertConfig.TOOL_ID by both getAlertSettingsValue and
	 * sendIPReservationChangeAlert, so the settings page and the mail sender read the same
	 * configuration rows.
	 */
	public static final String IPAM_TOOL_ID = "IP_ADDRESS_MANAGER";

	/**
	 * Reports whether IPAMSummary holds at least one row, with no filter. Any failure of the read
	 * is swallowed and reported as false, so a database error looks the same as an empty table.
	 */
	public static boolean isSubnetAvailable() {
		boolean isAvailable = false;
		try {
			DataObject dataObj = DataAccess.get("IPAMSummary", (Criteria) null);
			if (dataObj.size("IPAMSummary") > 0) {
				return true;
			}
		} catch(Exception e) {}
		return isAvailable;
	}

	/**
	 * Returns NO_OF_DAYS from the TransientIPSettings row tied to a Settings row whose USER_NAME
	 * is the current user or null. Any failure along the lookup chain is caught and leaves the
	 * default "10". A null NO_OF_DAYS becomes the text "null" through String.valueOf, not the
	 * default.
	 */
	public static String getNoOfDays()
	{
		String noOfDay = "10";
		try
		{
			String userName = AuthConstants.userNAME;
			ArrayList parentList = new ArrayList(); // table from where the select should start
			parentList.add("Settings");
			parentList.add("TransientIPSettings");
			ArrayList list=new ArrayList();  // table where the CONTAINS join happens 
			list.add("TransientIPSettings");
			Criteria c1=new Criteria(new Column("Settings","USER_NAME"),userName, 0);
			Criteria c2=new Criteria(new Column("Settings","USER_NAME"), null, 0);
			Criteria c3=c1.or(c2);
			SelectQuery sq=QueryConstructor.get(parentList,list,c3);
			ReadOnlyPersistence pers=(ReadOnlyPersistence)BeanUtil.lookup("PureCachedPersistence");
        	DataObject dataObject = pers.get(sq);
			// When both a user-specific and a null-user Settings row come back, getRow returns one
			// of them without any ordering set here, and that row's TransientIPSettings child
			// supplies the value.
			Row row = dataObject.getRow("Settings");
			Row transRow = dataObject.getRow("TransientIPSettings",row);
			Object numberOfDays=transRow.get("NO_OF_DAYS");
            noOfDay = String.valueOf(numberOfDays);
	    }catch(Exception e)
	    {
           e.printStackTrace();
	    }
	    return noOfDay;
	}
	/**
	 * This method will return subnet summary details.
	 */
	public static LinkedHashMap getSummaryDetails(String subnetAddress){
		Criteria subnetCriteria = new Criteria(new Column("SubNetwork","NETWORKADDRESS"), subnetAddress, 0);
		return getSummaryDetails(subnetCriteria);
	}

	/**
	 * Filters on SubNetwork.NETID, the subnet's own id.
	 */
	public static LinkedHashMap getSummaryDetailsbySubnetId(Long subnetId){
		Criteria subnetCriteria = new Criteria(new Column("SubNetwork","NETID"), subnetId, 0);
		return getSummaryDetails(subnetCriteria);
	}
	/**
	 * Unlike getSummaryDetailsbySubnetId, this Long is matched against TreeToSubNet.GID, the tree
	 * node id, not the subnet's NETID. Passing one kind of id to the other overload silently
	 * returns another subnet or null.
	 */
	public static LinkedHashMap getSummaryDetails(Long subnetId){
		Criteria subnetCriteria = new Criteria(new Column("TreeToSubNet","GID"), subnetId, 0);
		return getSummaryDetails(subnetCriteria);
	}
	/**
	 * This method will return subnetSummary Map.
	 */
	public static LinkedHashMap getSummaryDetails(Criteria subnetCriteria){
		// Returns null when nothing matches or the query fails. Otherwise it returns an
		// insertion-ordered map keyed by API names from IPAMAPIConstants.DB_TO_API_MAPPING, plus a
		// few literal keys. Only the one SubNetwork row that getRow yields is used, even if the
		// criteria match several.
		LinkedHashMap subnetMap = null;

		try {
			DataObject dataObject = DataAccess.constructDataObject();
			SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
			// Selecting all columns across every joined table lets one query supply the summary,
			// tree and domain rows that are read back from the same DataObject below.
			query.addSelectColumn(new Column(null, "*"));
			// Summary, tree link, tree parent group, subnet-domain and domain tables are chained
			// off SubNetwork by their key columns, so each related row can be picked out of the
			// result by key.
			Join join = new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1);
			query.addJoin(join);
			join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);
			query.addJoin(join);
			join = new Join("TreeToSubNet", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 1);
			query.addJoin(join);
			join = new Join("TreeRelation", "TreeGroups", new String[]{"PID"}, new String[]{"GID"}, 1);
			query.addJoin(join);

			join = new Join("SubNetwork", "SubnetDomain", new String[]{"NETID"}, new String[]{"NETID"}, 1);
			query.addJoin(join);
			join = new Join("SubnetDomain", "ADDomain", new String[]{"DOMAIN_ID"}, new String[]{"DOMAIN_ID"}, 1);
			query.addJoin(join);

			query.setCriteria(subnetCriteria);

			OpUtilsUserScopeUtil opuusc=new OpUtilsUserScopeUtil();
			// addIPAMSubnetJoin is handed the assembled query, with the caller's criteria already
			// set, and adds its own join to it.
			opuusc.addIPAMSubnetJoin(query);

			dataObject = DataAccess.get(query);
			if(dataObject != null && dataObject.size("SubNetwork") > 0) {
				subnetMap = new LinkedHashMap();
				Row subnetRow = dataObject.getRow("SubNetwork");
				Row subnetDomainRow = dataObject.getRow("SubnetDomain");
				// From here on the criteria variable is reused only to pick rows out of the
				// fetched DataObject; it no longer filters the database.
				subnetCriteria = new Criteria(new Column("IPAMSummary","NETID"),subnetRow.get("NETID"), 0);
				Row ipamSummaryRow = dataObject.getRow("IPAMSummary", subnetCriteria);

				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("NETID"),subnetRow.get("NETID")+"");
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNET_NAME"), IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_NAME")+""));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("NETWORKADDRESS"),subnetRow.get("NETWORKADDRESS")+"");
				// The address-as-long value is read from column 4 by position, not by name.
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ADDRINLONG"),IPAMAPIUtil.getNullCheck(subnetRow.get(4)+""));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNETMASKADDRESS"),subnetRow.get("SUBNETMASKADDRESS")+"");
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("CREDENTIALID"),subnetRow.get("CREDENTIALID")+"");
				String value=(subnetRow.get("HOSTIPEND")+ "");
				if (value.length() >0)
				{
				long l=Long.parseLong(value);
				l=l+1;
				value =NetUtilities.convertAddr(l);
				}
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("BCAddress"),value);
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNET_SIZE"),subnetRow.get("SUBNET_SIZE")+"");

				// The counts stay 0 when no summary row was joined, so getIPUsage receives 0 used
				// of 0 total.
				int usedCount = 0, totalSize = 0;
				if(ipamSummaryRow != null) {
					usedCount = new Integer(getNullCheck(""+ipamSummaryRow.get("USED")));
					totalSize = new Integer(getNullCheck(""+ipamSummaryRow.get("TOTAL")));
				}

				Float currentIPUsage = IPAMSummaryUpdator.getIPUsage(usedCount, totalSize);
				subnetMap.put("percentage",currentIPUsage + " %");
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("UNAME"),IPAMAPIUtil.getNullCheck(subnetRow.get("UNAME")+""));
				subnetMap.put("added-time",IPAMAPIUtil.getCorrectDate(subnetRow.get("ADDEDTIME")+""));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("LAST_SCAN_TIME"),IPAMAPIUtil.getCorrectDate(subnetRow.get("LAST_SCAN_TIME")+""));
				// getNextScanTime is always asked for "SUBNET", so every subnet gets the same next
				// scan time.
				subnetMap.put("NEXT_SCAN_TIME",CommonUtil.getNextScanTime("SUBNET"));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNET_DESC"),IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_DESC")+""));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("VLAN_NAME"),IPAMAPIUtil.getNullCheck(subnetRow.get("VLAN_NAME")+""));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("PHYSICAL_LOC"),IPAMAPIUtil.getNullCheck(subnetRow.get("PHYSICAL_LOC")+""));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SCAN_DETAILS"),IPAMAPIUtil.getNullCheck(subnetRow.get("SCAN_DETAILS")+""));
				// A fresh IPAMSummary row replaces a missing one so the reads below need no null
				// guard. Each count goes through getNullCheck, which turns null, "null" or empty
				// text into "0".
				if(ipamSummaryRow == null)
				{
					ipamSummaryRow = new Row("IPAMSummary");
				}
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("TOTAL"),getNullCheck(""+ipamSummaryRow.get("TOTAL")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("USED"),getNullCheck(""+ipamSummaryRow.get("USED")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("AVAILABLE"),getNullCheck(""+ipamSummaryRow.get("AVAILABLE")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("TRANSIENT"),getNullCheck(""+ipamSummaryRow.get("TRANSIENT")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("NOTSCAN"),getNullCheck(""+ipamSummaryRow.get("NOTSCAN")));

				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED"),getNullCheck(""+ipamSummaryRow.get("RESERVED")));
	    		subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_USED"),getNullCheck(""+ipamSummaryRow.get("RESERVED_USED")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_AVAILABLE"),getNullCheck(""+ipamSummaryRow.get("RESERVED_AVAILABLE")));
	    		subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_TRANSIENT"),getNullCheck(""+ipamSummaryRow.get("RESERVED_TRANSIENT")));
	    		subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_NOTSCAN"),getNullCheck(""+ipamSummaryRow.get("RESERVED_NOTSCAN")));

				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_REVERSE_FAIL"),getNullCheck(""+ipamSummaryRow.get("DNS_REVERSE_FAIL")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_FORWARD_FAIL"),getNullCheck(""+ipamSummaryRow.get("DNS_FORWARD_FAIL")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_FORWARD_MISMATCH"),getNullCheck(""+ipamSummaryRow.get("DNS_FORWARD_MISMATCH")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_NA"),getNullCheck(""+ipamSummaryRow.get("DNS_NA")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_SUCCESS"),getNullCheck(""+ipamSummaryRow.get("DNS_SUCCESS")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("PART_AD"),getNullCheck(""+ipamSummaryRow.get("PART_AD")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("PART_NON_AD"),getNullCheck(""+ipamSummaryRow.get("PART_NON_AD")));
				// The literal "DOMAIN_ID" key is filled from the second SubnetDomain column. The
				// API-mapped domain keys are filled separately from ADDomain, and become empty
				// strings when no domain row was joined.
				if(subnetDomainRow != null){
					subnetMap.put("DOMAIN_ID",getNullCheck(""+subnetDomainRow.get(2)));
				}
				Row adDomainRow = dataObject.getRow("ADDomain");
				if(adDomainRow != null)
				{
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DOMAIN_NAME"),IPAMAPIUtil.getNullCheck(""+adDomainRow.get("DOMAIN_NAME")));
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DOMAIN_ID"),IPAMAPIUtil.getNullCheck(""+adDomainRow.get("DOMAIN_ID")));

				}
				else
				{
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DOMAIN_NAME"),"");
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DOMAIN_ID"),"");
				}
				// The numeric status looks up its description key in the IPAddressManager_STATUS
				// category map. Status 3, the SCAN_STATUS_YET_TO_BE_APPROVED value, uses its own
				// message key instead. The label and the raw number are both stored, the number as
				// text under scan-status-int.
				String status = subnetRow.get("STATUS")+"";
				if(status != null){
					Map dnsStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPAddressManager_STATUS");
					HashMap subMap = (HashMap) dnsStatusMap.get(Integer.parseInt(status));
					String statusStr = null;
					if(Integer.parseInt(status) == 3)
						statusStr = I18nUtil.getMsg("opu.ipam.YET_TO_APPROVE");
					else statusStr = IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY")+"");

					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("scan-status"), statusStr);
					subnetMap.put("scan-status-int", status);
				} else {
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("scan-status"), "");
					subnetMap.put("scan-status-int", "");
				}

				// The tree walk goes from TreeToSubNet by NETID, to TreeRelation by that row's
				// second column, to TreeGroups by the relation row's second column. A missing link
				// is replaced by an empty row or skipped, so the lookups continue instead of
				// failing.
				subnetCriteria = new Criteria (new Column("TreeToSubNet","NETID"), subnetRow.get("NETID"), 0);
				Row treeToSubnetRow = dataObject.getRow("TreeToSubNet", subnetCriteria);
				if(treeToSubnetRow == null){
					treeToSubnetRow = new Row("TreeToSubNet");
				}

				subnetCriteria = new Criteria (new Column("TreeRelation","GID"), treeToSubnetRow.get(2), 0);
				Row treeRelationRow = dataObject.getRow("TreeRelation", subnetCriteria);
				if(treeToSubnetRow == null){
					treeToSubnetRow = new Row("TreeRelation");
				}

				Row treeGroupsRow = null;
				if(treeRelationRow != null){
					subnetCriteria = new Criteria (new Column("TreeGroups","GID"), treeRelationRow.get(2), 0);
					treeGroupsRow = dataObject.getRow("TreeGroups", subnetCriteria);
				}
				if(treeGroupsRow == null){
					treeGroupsRow = new Row("TreeGroups");
				}

				subnetMap.put("GID",treeToSubnetRow.get(2));
				// The stored group name is passed through I18nUtil.getMsg, so a name held as a
				// message key is shown localized.
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("GROUPNAME"), I18nUtil.getMsg(IPAMAPIUtil.getNullCheck(""+treeGroupsRow.get(2))));

				// usedPercentage comes straight from the stored IPUSAGE column. The available,
				// transient and not-scanned percentages are computed here from each count and
				// TOTAL by IPAMAPIWidgetUtil.getPercentage.
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("usedPercentage"), getNullCheck(""+ipamSummaryRow.get("IPUSAGE")));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("availablePercentage"), IPAMAPIWidgetUtil.getPercentage(getNullCheck(""+ipamSummaryRow.get("AVAILABLE")), getNullCheck(""+ipamSummaryRow.get("TOTAL"))));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("transientPercentage"), IPAMAPIWidgetUtil.getPercentage(getNullCheck(""+ipamSummaryRow.get("TRANSIENT")), getNullCheck(""+ipamSummaryRow.get("TOTAL"))));
				subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("notScannedPercentage"), IPAMAPIWidgetUtil.getPercentage(getNullCheck(""+ipamSummaryRow.get("NOTSCAN")), getNullCheck(""+ipamSummaryRow.get("TOTAL"))));

				subnetMap.put("Action", "");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, " getSummaryDetails()  Exception " , e);
		}
		return subnetMap;
	}

	/**
	 * Fills request attributes for the alert settings page. It sets the recipient and email status
	 * from the EMailAlertConfig row for the chosen tab, the alert history count and status for the
	 * selected tool, and every StaticProperty key and value from getEmailConfigDO. A failure is
	 * logged at INFO and leaves the attributes already set in place.
	 */
	public static void getAlertSettingsValue(HttpServletRequest request) {
		try{
			// The request attribute wins over the request parameter. Concatenating with "" turns a
			// missing attribute into the text "null" rather than null before the isNotNull check.
			String alertTabName = ""+request.getAttribute("alertTabName");
			if(!IPAMAPIUtil.isNotNull(alertTabName)){
				alertTabName = request.getParameter("alertTabName");
			}
			alertTabName = (alertTabName == null) ? "ipamAlertIPv4" : alertTabName;
			SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
	        query.addSelectColumn(new Column(null, "*"));
	        Criteria c1 = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), IPAM_TOOL_ID, 0);
		    Criteria c2 = new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "IPAM", 0);

		    // Tab mapping: ipamAlertIPv6 selects FEATURE_ID IPV6 and ipamAlertDHCP selects DHCP.
		    // Any other value, including the ipamAlertIPv4 default, keeps IPAM. The comparison
		    // trims the value and ignores case.
		    if(alertTabName != null){
			    if(alertTabName.trim().equalsIgnoreCase("ipamAlertIPv6")){
			    	  c2 = new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "IPV6", 0);
		        } else if(alertTabName.trim().equalsIgnoreCase("ipamAlertDHCP")){
					c2 = new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "DHCP", 0);
				}
			}

		    c1 = c1.and(c2);
	        query.setCriteria(c1);

	        DataObject dataObject = DataAccess.get(query);
	        Row rogueConfigRow = dataObject.getRow("EMailAlertConfig");
	        // Column 3 holds the recipient list and is read by position. STATUS is cast to
	        // Integer, so a differently typed column makes the cast throw and ends the method in
	        // the catch.
	        String toAddress = (String)rogueConfigRow.get(3);
	        // The alert history is chosen by the selected tool id, independent of which alert tab
	        // was asked for.
	        String selectedToolID = WebClientUtilities.getSelectedToolID(request);
	        request.setAttribute("toAddress", toAddress);
	        request.setAttribute("EmailOption", ((Integer) rogueConfigRow.get("STATUS")).toString());

	    	Map  alertHistoyConfigMap = GlobalAlertPersist.getAlertHistory(selectedToolID);
	    	request.setAttribute("COUNT",""+alertHistoyConfigMap.get("COUNT"));
	    	request.setAttribute("HISTORY_STATUS",""+alertHistoyConfigMap.get("HISTORY_STATUS"));

	        DataObject mailConfigDO = getEmailConfigDO();
	        // Each StaticProperty row becomes a request attribute named by its first column, with
	        // its second column as the value. This exposes every alert key to the page under its
	        // own name.
	        Iterator itr = mailConfigDO.getRows("StaticProperty");
	        while( itr.hasNext() ) {
	                Row stRow = (Row) itr.next();
	                request.setAttribute( (String) stRow.get(1), (String)stRow.get(2) );
	        }

	    }catch(Exception e){
			logger.log(Level.INFO, "  getAlertSettingsValue()  Exception : {0}", e);
	    }
	}

	/**
	 * Returns the StaticProperty rows whose KEY is one of the listed alert keys; keys absent from
	 * the table are simply missing from the result. Several of these keys are the ones
	 * setIpamAlertPolicy writes. Database errors propagate to the caller.
	 */
	public static DataObject getEmailConfigDO() throws Exception{
		String[] alertProperty = {"IPAM_IP_STATE_CHANGED","IPAM_REVERSE_DNS_FAIL","IPAM_FORWARD_DNS_FAIL",
				                                                "IPAM_FORWARD_DNS_IP_MISSMATCH","IPAM_LOW_IP_UTILIZE","IPAM_HIGH_IP_UTILIZE","LOW_IP_UTILIZATION",
				                                                "HIGH_IP_UTILIZATION","MAC_MOVED","DHCP_SCOPE_UTILIZATION_LOW","DHCP_SCOPE_UTILIZATION",
				                                                "DHCP_SERVER_UTILIZATION_LOW","DHCP_SERVER_UTILIZATION","RESERVATION_STATUS_CHANGED"};

		SelectQuery query = new SelectQueryImpl(new Table("StaticProperty"));
		Criteria cri = new Criteria(new Column("StaticProperty", "KEY"), alertProperty, 8);
        query.setCriteria(cri);
        query.addSelectColumn(new Column(null, "*"));
        return DataAccess.get(query);
	}

	/**
	 * Splits the comma list from getChildIDSCommaSP. Returns null when there is no session bean or
	 * the list is blank. Both methods are static synchronized, so calls from all requests
	 * serialize on the class lock.
	 */
	public static synchronized String[] getChildIDSArray(HttpServletRequest request) {
		String inNodeList=getChildIDSCommaSP(request);
		if(inNodeList==null ||inNodeList.trim().length()==0)
			return null;
		String netID[] = inNodeList.split(",");
		return netID;
	}

	/**
	 * Turns the bean's TD= id string into a comma list. Example: "TD=4&TD=7&TD=9" becomes
	 * "TD=4,7,9" after the first replacement and "4,7,9" after the second. Swapping the two
	 * replacements would leave "4&7&9". request.getSession() creates a session if none exists.
	 */
	public static synchronized String getChildIDSCommaSP(HttpServletRequest request) {
		HttpSession session = request.getSession();
		IPAMUseBean ipamUseBean = (IPAMUseBean) session.getAttribute("ipamUseBean");
		if (ipamUseBean == null) {
			return null;
		}
		String subnetChidlIDS = ipamUseBean.getchildNodeSubnetIDS();
		subnetChidlIDS = subnetChidlIDS.replaceAll("&TD=", ",");
		subnetChidlIDS = subnetChidlIDS.replaceAll("TD=", "");
		return subnetChidlIDS;
	}

	/**
	 * Normalizes database text for the count fields: null, "null" in any case and the empty string
	 * become "0", so later Integer parsing and percentage maths always see a number. Any other
	 * text passes through unchanged.
	 */
	private static String getNullCheck(String value)
	{
		value = (((value != null) && (!value.equalsIgnoreCase("null")) && (!(value.length()==0))) ? value : "0");
		return value;
	}

	/**
	 * Formats a size as a localized string. The loop finds the largest power of 1024, up to 1024
	 * cubed, not above the value, then divides and rounds to one decimal. range then shifts the
	 * unit up for inputs already in bigger units. Example: "1536" with range 0 gives 1.5
	 * kilobytes; with range 1 it gives 1.5 megabytes. Values below 1024 keep unit 0 and show as
	 * bytes.
	 */
	public static String getSpaceConversion(String strSize, int range) {
    try
		{
			// A null or "-" input, a non-numeric string (caught NumberFormatException) or a unit
			// index past 3 all end in the NA message.
			if(strSize!=null && strSize.compareTo("-")!=0) {
                Long temp = new Long(strSize);
                int localRange = 0;
                long value = temp.longValue();
                double dvalue = value;

                for (localRange = 3; localRange >= 1; localRange--) {
                        if (value >= (Math.pow(1024, localRange))) {
                                dvalue = value / (Math.pow(1024, localRange));
                                // Rounding scales by 10, rounds to a long and divides back, so
                                // 1.46 becomes 14.6, then 15, then 1.5.
                                long lvalue = Math.round(dvalue * 10);
                                dvalue = (double) lvalue / 10;
                                break;
                        }
                }
                // Example: a gigabyte-sized value with range 1 gives unit 3 + 1 = 4, which falls
                // through to the NA message.
                localRange = localRange + range;
                if (localRange == 3)
                        return I18nUtil.getMsg("opu.common.GIGABYTE", Double.toString(dvalue));
                else if (localRange == 2)
                        return I18nUtil.getMsg("opu.common.MEGABYTE", Double.toString(dvalue));
                else if (localRange == 1)
                        return I18nUtil.getMsg("opu.common.KILOBYTE", Double.toString(dvalue));
                else if (localRange == 0)
                        return I18nUtil.getMsg("opu.common.BYTE", Double.toString(dvalue));
                else
                        return I18nUtil.getMsg("opu.common.NA", "");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return I18nUtil.getMsg("opu.common.NA", "");
	}
	/**
	 * Maps the free-text OS name that getUpdateDO reads from ADDomainComputer.OSTYPE to a fixed
	 * label that is looked up as OSType.OSNAME. The input is lower-cased once, so every test below
	 * compares lower-case text. Unmatched server text gets the bare server label, unmatched
	 * professional text returns null, and anything else falls back to the generic label at the
	 * end. A null input throws inside and returns null.
	 */
	public static String getOSDisplayName(String strOSName)
	{
		try {
			strOSName = strOSName.toLowerCase();
			if (strOSName.contains("server") || strOSName.contains("Server")) {
				// Year tests run before edition tests, and "r2" is checked only inside the
				// matching edition branch. So text with 2012, datacenter and r2 gets the R2
				// Datacenter label for that year, while 2012 with r2 but no known edition gets
				// only the plain year label.
				if (strOSName.contains("2000"))
					return "Windows Server 2000";
				else if (strOSName.contains("2003"))
					return "Windows Server 2003";
				else if (strOSName.contains("2008")) {
					if (strOSName.contains("standard")) {
						if (strOSName.contains("r2"))
							return "Windows Server 2008 R2 Standard";
						else
							return "Windows Server 2008 Standard";
					} else if (strOSName.contains("enterprise")) {
						if (strOSName.contains("r2"))
							return "Windows Server 2008 R2 Enterprise";
						else
							return "Windows Server 2008 Enterprise";
					} else
						return "Windows Server 2008";
				} else if (strOSName.contains("2012")) {
					if (strOSName.contains("standard")) {
						if (strOSName.contains("r2"))
							return "Windows Server 2012 R2 Standard";
						else
							return "Windows Server 2012 Standard";
					} else if (strOSName.contains("datacenter")) {
						if (strOSName.contains("r2"))
							return "Windows Server 2012 R2 Datacenter";
						else
							return "Windows Server 2012 Datacenter";
					} else if (strOSName.contains("enterprise")) {
						if (strOSName.contains("r2"))
							return "Windows Server 2012 R2 Enterprise";
						else
							return "Windows Server 2012 Enterprise";
					} else
						return "Windows Server 2012";
				} else
					return "Windows Server";
			} else if (strOSName.contains("vista"))
				return "Windows Vista";
			else if (strOSName.contains("professional") || strOSName.contains("professionnel")) {
				// The xp test needs a space on both sides, so "xp" must stand alone as a word in
				// the text.
				if (strOSName.contains(" xp "))
					return "Windows XP Professional";
				else if (strOSName.contains("2000"))
					return "Windows 2000 Professional";
				else if (strOSName.contains("windows 7"))
					return "Windows 7";
				else if (strOSName.contains("windows 8.1"))
					return "Windows 8.1";
				else if (strOSName.contains("windows 8"))
					return "Windows 8";
				return null;
			} else if (strOSName.contains("mac os"))
				return "Mac OS";
			else if (strOSName.contains("ubuntu"))
				return "Linux";
			return "Windows";
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Looks up OSType by OSNAME through the generic lookup and returns the first column of the
	 * matching row as a Long. Returns null when the lookup yields null or anything throws.
	 */
	public static Long getOsTypeID(String osName) {
		try {
			DataObject oidDataTypeDO = getDeviceTypeForOID("OSType","OSNAME",osName);
			if(oidDataTypeDO !=null && oidDataTypeDO.size("OSType")>-1){
				Row oidDataRow = oidDataTypeDO.getRow("OSType");
				return (Long)oidDataRow.get(1);
			}
		} catch (Exception e) {
			logger.log(Level.INFO," getDeviceTypeForOID() : oidDataTypeDO : type  {0}", e);
		}
		return null;
	}
	/**
	 * Chains two lookups: OID to device type name through OIDData, then that name to an OSType id.
	 * An OID with no device type is logged as a warning and gives null.
	 */
	public static Long getOsTypeVsOID(String oid) {
		String osName= getDeviceTypeForOID(oid);
		Long osID =null;
                if(osName != null){
                	 osID = getOsTypeID(osName);
                    }else{
                    logger.log(Level.WARNING,"It is not an Exception: Device Type Need to be added in OIDData.xml || Sys OID : {0}",oid);
                    }
                return osID;
	}
	/**
	 * Returns the second column of the OIDData row whose OID matches, as a String, or null on any
	 * failure.
	 */
	public static String getDeviceTypeForOID(String oid)
	{
		try {
			DataObject oidDataTypeDO = getDeviceTypeForOID("OIDData","OID",oid);
			if(oidDataTypeDO !=null && oidDataTypeDO.size("OIDData")>-1){
				Row oidDataRow = oidDataTypeDO.getRow("OIDData");
				return (String)oidDataRow.get(2);
			}
		} catch (Exception e) {
			logger.log(Level.INFO," getDeviceTypeForOID() : oidDataTypeDO : type  {0}", e);
		}
		return null;
	}


	/**
	 * Single-table lookup shared by the OID and OS helpers. It selects all columns of tableName
	 * where columnName compares to value with operator 0 and the false flag. Table and column
	 * names go into the query unchanged; a failure is logged and gives null.
	 */
	public static DataObject getDeviceTypeForOID(String tableName, String columnName,String value ){
		try {
			SelectQuery query;
			query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(new Column(null, "*"));
			Criteria cri = new Criteria(new Column(tableName, columnName), value, 0, false);
			query.setCriteria(cri);
			return DataAccess.get(query);
		} catch (Exception e) {
			logger.log(Level.WARNING, " getDeviceTypeForOID() : Exception : {0}",e);
		}
		return null;
	}

	/**
	 * Moves the current calendar back by beforeMonth months and returns it as epoch milliseconds,
	 * keeping the time of day. When beforeMonth exceeds the zero-based current month, the month
	 * wraps into the previous year. Example: in March (2) with beforeMonth 4, the month becomes 11
	 * + 1 + 2 - 4 = 10, November, and the year drops by one.
	 */
	public static long getOlderMonthInLong(int beforeMonth){
		Calendar cal  = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int month = cal.get(Calendar.MONTH);
		int oldMonth = month;
		int oldDay = cal.get(Calendar.DAY_OF_MONTH);
		cal.getActualMinimum(Calendar.MONTH);
		int monthMax = cal.getActualMaximum(Calendar.MONTH);
		if (beforeMonth > month){
			month = (monthMax + 1 + month) - beforeMonth;
			int year = cal.get(Calendar.YEAR);
			--year;
			cal.set(Calendar.YEAR, year);
		}
		else{
			month = month - beforeMonth;
		}
		// Calendar is lenient by default, so a day that does not exist in the target month rolls
		// forward into the following month.
		cal.set(Calendar.MONTH, month);
		int currentMonth = cal.get(Calendar.MONTH);
		// Detects that roll-over. From 31 May (month 4) with beforeMonth 1, setting month 3 gives
		// 31 April, which rolls to 1 May, so currentMonth 4 equals 4 - 0. The day is then set to
		// 31 - 1 = 30 and the month to 3, which gives 30 April.
		int beforeMonthValue = oldMonth - (beforeMonth - 1);
		if (currentMonth == beforeMonthValue){
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);
			int day = oldDay - currentDay;
			beforeMonthValue--;
			month = beforeMonthValue;
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.MONTH, month);
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Writes a DNS_LOOKUP_STATUS code into the given row from its own columns, with no database
	 * access. The code is 1 when there is no DNS name and STATUS is not USED. It is 2 when there
	 * is no name and the status is USED, or when the name equals the IP text ignoring case. It is
	 * 3 when a name exists but column 17 is null, 4 when column 17 differs from the IP's numeric
	 * form, and 5 when it matches.
	 */
	public static synchronized void getDNSLookupStatus(Row srcIPRow)
	{
		Integer newStatus = (Integer) srcIPRow.get("STATUS");
		Integer dnslookupStatus = new Integer(1);
		String dns = (String) srcIPRow.get(7);
		String ip = (String) srcIPRow.get(3);
		Long ipLong = NetUtilities.getAddrLong(ip);
		Long forwardIPLong = (Long) srcIPRow.get(17);
		if (dns == null)
		{
			if (newStatus.equals(IPResourceUtil.USED))
			{
				dnslookupStatus = new Integer(2);
			}
		}
		else if (dns.equalsIgnoreCase(ip))
			dnslookupStatus = new Integer(2);
		else if (forwardIPLong == null)
			dnslookupStatus = new Integer(3);
		else if (!forwardIPLong.equals(ipLong))
			dnslookupStatus = new Integer(4);
		else
			dnslookupStatus = new Integer(5);
		srcIPRow.set("DNS_LOOKUP_STATUS",dnslookupStatus);
	}

	/**
	 * Sets ROGUETYPE to status on every RogueResources row the criteria select. Errors are logged,
	 * not thrown.
	 */
	public static void updateRogueResources(Criteria cri,Integer status)
	{
		try
		{
			UpdateQuery updateQuery = new UpdateQueryImpl("RogueResources");
			updateQuery.setUpdateColumn("ROGUETYPE",status);
			updateQuery.setCriteria(cri);
			DataAccess.update(updateQuery);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"updateRogueResources() Exception " ,e);
		}
	}


	  /**
	   * Links IPResources rows in data to directory computer records by matching DNSNAME against
	   * ADDomainComputer.COMPUTERNAME in batches. It records the computer id and OS id in
	   * IPResourcesExt rows of the same DataObject. Nothing is written to the database here, so
	   * the caller must persist data afterwards. The OSType rows for the three listed base types
	   * are loaded once and shared by every batch.
	   */
	  public static void updateIsCoputerPartOfActiveDirectory(DataObject data) throws Exception
	  {


	   Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");

	   List dnsList = new ArrayList();

	   List dnsListArray = new ArrayList();

	   int counter = 1;

	   SelectQuery osselectQuery =   new SelectQueryImpl(new Table("OSType"));
	   osselectQuery.addSelectColumn(new Column(null, "*"));

	   Criteria osCriteria = new Criteria(new Column("OSType", "BASE_TYPE"),  new String[]{"Windows","Linux","Mac OS"}, 8);
	   osselectQuery.setCriteria(osCriteria);
	   DataObject osDataObj = persistence.get(osselectQuery);

	  if(data != null && data.size("IPResources") > 0)
	   {
	     Iterator itr = data.getRows("IPResources");

	     while (itr.hasNext())
	      {
	        Row row =  (Row) itr.next();
	       // Names that are null, the text "null" or blank are skipped and do not count toward a
	       // batch.
	       String dnsName = (String)row.get("DNSNAME");
	       if(dnsName != null && !dnsName.equals("null") && dnsName.trim().length() > 0){
	       dnsList.add(dnsName);
	       ++counter;}
	       // counter starts at 1 and grows with each kept name, so a batch closes after 24 names.
	       // For example, 50 names give batches of 24, 24 and 2, the last added after the loop.
	       if(counter == 25)
	         {
	          counter =1;
	          dnsListArray.add(dnsList);

	          dnsList = new ArrayList();
	         }

	       }
	       // add the last batch
	       if(counter > 0){
	                        dnsListArray.add(dnsList);
	                        dnsList = new ArrayList();}

	      for(int i=0;i<dnsListArray.size();i++)
	       {
	         // Each batch is resolved by one ADDomainComputer query in getUpdateDO, so the size of
	         // the name list in each query stays bounded.
	         getUpdateDO(data,(ArrayList)dnsListArray.get(i),osDataObj);

	       }

	   }

	  }

	/**
	 * For one batch, fetches directory computers whose COMPUTERNAME is in the list and maps each
	 * OSTYPE through getOSDisplayName to an OSType row. It finds the IPResources row in data with
	 * the same DNSNAME, then creates or updates that resource's IPResourcesExt row with AD_ID and
	 * OSID. Failures are logged together with the whole DataObject and end the batch without
	 * throwing.
	 */
	private static void getUpdateDO(DataObject data,List dnsNameList,DataObject osDataObj )
	  {
		try{

	     Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");

	     SelectQuery selectQuery = new SelectQueryImpl(new Table("ADDomainComputer"));
	     selectQuery.addSelectColumn(new Column(null,"*"));
	     Criteria c1 = new Criteria(new Column("ADDomainComputer","COMPUTERNAME"), dnsNameList.toArray(),8);
	     selectQuery.setCriteria(c1);
	     DataObject dataObj = persistence.get(selectQuery);


	   if(dataObj != null && dataObj.size("ADDomainComputer") > 0)
	    {
	     Iterator itr = dataObj.getRows("ADDomainComputer");
	     while (itr.hasNext())
	    		{
	         Object osID = null;
	         Row row =  (Row) itr.next();
	         Object dnsName = row.get("COMPUTERNAME");
	         Object adID = row.get("ADCOMPUTER_ID");
	         String osType = row.get("OSTYPE")+"";
	         osType=getOSDisplayName(osType.trim());
	         Criteria osCri = new Criteria(new Column("OSType","OSNAME"),osType,0);
	         Row osRow = osDataObj.getRow("OSType", osCri);
	         // An unmapped OS name leaves osID null, and that null is still written to OSID below.
	         if(osRow != null)
	         	osID = osRow.get("OSID");
	         else
	         	logger.log(Level.WARNING,"osType {0} not present",osType);
	         Criteria cri = new Criteria(new Column("IPResources","DNSNAME"),dnsName,0);

	         // getRow yields a single row, so when several resources share a DNS name only one of
	         // them is linked.
	         Row resRow = data.getRow("IPResources", cri);

	         if(resRow != null){
	        	 Criteria ipResExtCri = new Criteria(new Column("IPResourcesExt","RESOURCEID"),resRow.get("RESOURCEID"),0);
	        	 Row ipResExtRow = data.getRow("IPResourcesExt", ipResExtCri);
	        	 // A missing extension row is created, keyed by the resource's first column, and
	        	 // added to data. In both cases the two set calls that follow overwrite AD_ID and
	        	 // OSID in place.
	        	 if(ipResExtRow == null){
	        		 ipResExtRow = new Row("IPResourcesExt");
	        		 ipResExtRow.set("RESOURCEID", resRow.get(1));
	        		 ipResExtRow.set("AD_ID",adID);
	        		 ipResExtRow.set("OSID",osID);
		     		 data.addRow(ipResExtRow);
	        	 }
	        	 ipResExtRow.set("AD_ID",adID);
					 ipResExtRow.set("OSID",osID);
				}
	    	 }
	    }
		}catch(Exception ex){
				logger.log(Level.WARNING,"getUpdateDO() Exception :: {0} Data Object Is :: {1}", new Object[]{ex,data});
		}
	  }

	/**
	 * Stores the trimmed lowPortUtlSwitch parameter as the VALUE of one StaticProperty key chosen
	 * by LowOrHighPortUtil. HighUtl, LeaseUtlScope, LeaseUtlServer, LeaseUtlScopeLow and
	 * LeaseUtlServerLow pick their matching keys; null or any other value picks
	 * LOW_IP_UTILIZATION. A missing lowPortUtlSwitch throws on trim and is only logged, so nothing
	 * is updated.
	 */
	public void setIpamAlertPolicy(HttpServletRequest request) {
		try {
			String lowPortUtilization = request.getParameter("lowPortUtlSwitch").trim();

			String lowOrHigh = request.getParameter("LowOrHighPortUtil");
			UpdateQuery updateQuery = new UpdateQueryImpl("StaticProperty");
			updateQuery.setUpdateColumn("VALUE", lowPortUtilization);

			Criteria statusCriteria = new Criteria(new Column("StaticProperty", "KEY"), "LOW_IP_UTILIZATION", 0);

			if (lowOrHigh != null && lowOrHigh.equals("HighUtl")) {
				statusCriteria = new Criteria(new Column("StaticProperty", "KEY"), "HIGH_IP_UTILIZATION", 0);
			} else if (lowOrHigh != null && lowOrHigh.equals("LeaseUtlScope")) {
				statusCriteria = new Criteria(new Column("StaticProperty", "KEY"), "DHCP_SCOPE_UTILIZATION", 0);
			} else if (lowOrHigh != null && lowOrHigh.equals("LeaseUtlServer")) {
				statusCriteria = new Criteria(new Column("StaticProperty", "KEY"), "DHCP_SERVER_UTILIZATION", 0);
			} else if (lowOrHigh != null && lowOrHigh.equals("LeaseUtlScopeLow")) {
				statusCriteria = new Criteria(new Column("StaticProperty", "KEY"), "DHCP_SCOPE_UTILIZATION_LOW", 0);
			} else if (lowOrHigh != null && lowOrHigh.equals("LeaseUtlServerLow")) {
				statusCriteria = new Criteria(new Column("StaticProperty", "KEY"), "DHCP_SERVER_UTILIZATION_LOW", 0);
			}

			updateQuery.setCriteria(statusCriteria);
			DataAccess.update(updateQuery);
		} catch (Exception ex) {
			logger.log(Level.WARNING, " IPAMUtil$ setIpamAlertPolicy Exception-->{0} ", ex);
		}
	}

	//Used for CIDR Notation
	public HashMap getCIDRNotation() {
		// Keys are dotted masks with contiguous leading ones from /8 to /32. Any other mask, such
		// as one shorter than /8, makes get return null. A new map is built on each call, so a
		// caller's changes do not affect later calls.
		HashMap maskMap = new HashMap();
		maskMap.put("255.255.255.0", "24");
		maskMap.put("255.255.255.128", "25");
		maskMap.put("255.255.255.192", "26");
		maskMap.put("255.255.255.224", "27");
		maskMap.put("255.255.255.240", "28");
		maskMap.put("255.255.255.248", "29");
		maskMap.put("255.255.255.252", "30");
		maskMap.put("255.255.255.254", "31");
		maskMap.put("255.255.255.255", "32");
		maskMap.put("255.255.0.0", "16");
		maskMap.put("255.255.128.0", "17");
		maskMap.put("255.255.192.0", "18");
		maskMap.put("255.255.224.0", "19");
		maskMap.put("255.255.240.0", "20");
		maskMap.put("255.255.248.0", "21");
		maskMap.put("255.255.252.0", "22");
		maskMap.put("255.255.254.0", "23");
		maskMap.put("255.0.0.0", "8");
		maskMap.put("255.128.0.0", "9");
		maskMap.put("255.192.0.0", "10");
		maskMap.put("255.224.0.0", "11");
		maskMap.put("255.240.0.0", "12");
		maskMap.put("255.248.0.0", "13");
		maskMap.put("255.252.0.0", "14");
		maskMap.put("255.254.0.0", "15");
		return maskMap;
	}

	/**
	 * Normalizes a MAC string. It must split on ":" into exactly six non-empty tokens, or the
	 * result is null. Each token keeps only ASCII digits and letters, and the tokens are rejoined
	 * with ":". Example: " 00:1A:2b:3C:4d:5E; " becomes "00:1A:2b:3C:4d:5E", while
	 * "00-1A-2B-3C-4D-5E" is a single token and gives null.
	 */
	public String removedNonNumericCharInMac(String mac) {
		StringBuffer sbf = new StringBuffer();
		if (mac == null) {
			return null;
		}
		mac = mac.trim();

		int n = 0;
		int tokCounter = 0;
		StringTokenizer tokenizer = new StringTokenizer(mac, ":");
		logger.logp(Level.INFO, "IPManagerTask", "removedNonNumericChar", "no of tokens {0} ", tokenizer.countTokens() + "");
		// StringTokenizer skips empty tokens, so "00::1A:2B:3C:4D" counts five tokens and is
		// rejected.
		if ((n = tokenizer.countTokens()) == 0) {
			return null;
		}
		if (n != 6) {
			return null;
		}
		while (tokenizer.hasMoreElements()) {
			String token = tokenizer.nextToken();
			StringBuffer tmpBuffer = new StringBuffer();
			int length = token.length();
			for (int i = 0; i < length; ++i) {
				char ch = token.charAt(i);
				int intValue = ch;
				// The ranges 48 to 57, 65 to 90 and 97 to 122 are ASCII 0-9, A-Z and a-z. Case is
				// kept, and letters outside the hex range pass through unchanged.
				if (intValue >= 48 && intValue <= 57 || intValue >= 65 && intValue <= 90 || intValue >= 97 && intValue <= 122) {
					tmpBuffer.append(ch);
				}
			}
			String value = tmpBuffer.toString();
			if (tokCounter == 0) {
				sbf.append(value + "");
			} else {
				sbf.append(":" + value);
			}
			++tokCounter;
		}
		return sbf.toString();
	}

	/**
	 * Fetches an IP-to-MAC table from the host, passing loginInfo[0] and loginInfo[1] as the two
	 * credential values. It keeps the MAC of the last entry visited, so with several entries the
	 * winner depends on Hashtable order. The result goes through removedNonNumericCharInMac, so a
	 * null loginInfo, a null table or a failed fetch all return null.
	 */
	public String getMacForLinux(String ip, String[] loginInfo) {
		String macAddress = null;
		try {

			if (loginInfo != null) {
				MacToIPDataRetriever macFetcher = new MacToIPDataRetriever();
				Hashtable hash = macFetcher.getIPMACFromLinux(ip, loginInfo[0], loginInfo[1]);
				if (hash != null) {
					Iterator iterator = hash.keySet().iterator();
					while (iterator.hasNext()) {
						String ipAddress = (String) iterator.next();
						macAddress = (String) hash.get(ipAddress);
					}
				}
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception in setLinuxLoginInfo(getMacForLinux) : {0}", e);
			e.printStackTrace();
		}
		macAddress = removedNonNumericCharInMac(macAddress);
		logger.log(Level.INFO, "setLinuxLoginInfo(getMacForLinux) returns macAddress : {0} for ip : {1}", new Object[]{macAddress, ip});
		return macAddress;
	}
	/**
	 * Returns the CFColumnList rows for the IPAMIPLevelCustomField table, or null when there are
	 * none, so callers test for null rather than emptiness. Errors propagate.
	 */
	public static DataObject getIPAMCustomColumnsData() throws Exception {
		Long tableID = new CustomFieldUtil().getCFTableID("IPAMIPLevelCustomField");
		Criteria cr = new Criteria(new Column("CFColumnList", "TABLE_ID"), tableID, 0);
		DataObject cfColDobj = DataAccess.get("CFColumnList", cr);
		if(cfColDobj!=null && cfColDobj.isEmpty())
		{
			cfColDobj=null;
		}
		logger.log(Level.INFO, "getIPAMCustomColumnsData() returns : {0}", cfColDobj);
		return cfColDobj;
	}
	/**
	 * Matches Owner.NAME with operator 0 and the false flag, and returns the first column of the
	 * first match as the owner id. Returns null when no owner matches; database errors propagate.
	 */
	public static Long getOwnerID(String ownerName) throws Exception
	{
		Long ownerID = null;
		Criteria cr = new Criteria(new Column("Owner", "NAME"), ownerName, 0, false);
		DataObject dobj = DataAccess.get("Owner", cr);

		if(dobj != null && !dobj.isEmpty())
		{
			Row ownerRow = dobj.getFirstRow("Owner");
			ownerID = (Long)ownerRow.get(1);
		}

		return ownerID;
	}

	/**
	 * Returns the third column of the IPResources row with this RESOURCEID as the address text, or
	 * null when no row exists. Errors propagate.
	 */
	public static String getIPAddress(Long resourceID) throws Exception
	{
		String ipAdd = null;
		Criteria cr = new Criteria(new Column("IPResources", "RESOURCEID"), resourceID, 0);
		DataObject dobj = DataAccess.get("IPResources", cr);

		if(dobj != null && !dobj.isEmpty())
		{
			Row ipResRow = dobj.getFirstRow("IPResources");
			ipAdd = (String)ipResRow.get(3);
		}

		return ipAdd;
	}
	/**
	 * Runs the search from getSearchSubnetQuery without the exact-match flag, so the text is
	 * wrapped for a pattern match. Each matching subnet becomes a JSON object with many of the
	 * getSummaryDetails keys plus snapshot-id, but without domain, group name or broadcast. The
	 * result is the array as text: "[]" when nothing matches, and a failure part-way returns the
	 * objects already built.
	 */
	public static String getSchSubnetDetails(String searchValue){
		JSONArray subnetArry=  new JSONArray();
		try {
			DataObject dataObject = DataAccess.get(getSearchSubnetQuery(searchValue,null));
			if(dataObject != null && dataObject.size("SubNetwork") > 0) { //No I18N
				Iterator subnetItr = dataObject.getRows("SubNetwork");  //No I18N
				while (subnetItr.hasNext()) {
					JSONObject subnetMap = new JSONObject();
					Row subnetRow = (Row) subnetItr.next();
					Criteria subnetSUmmary = new Criteria(new Column("IPAMSummary","NETID"),subnetRow.get("NETID"), 0); //No I18N
					Row ipamSummaryRow = dataObject.getRow("IPAMSummary", subnetSUmmary);  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("NETID"),subnetRow.get("NETID")+"");  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNET_NAME"),IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_NAME")+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("NETWORKADDRESS"),subnetRow.get("NETWORKADDRESS")+"");  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ADDRINLONG"),IPAMAPIUtil.getNullCheck(subnetRow.get(4)+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNETMASKADDRESS"),subnetRow.get("SUBNETMASKADDRESS")+"");  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNET_SIZE"),subnetRow.get("SUBNET_SIZE")+"");  //No I18N
					int usedCount = 0, totalSize = 0;
					if(ipamSummaryRow != null){
						usedCount = new Integer(getNullCheck(""+ipamSummaryRow.get("USED")));
						totalSize = new Integer(getNullCheck(""+ipamSummaryRow.get("TOTAL")));
					}
					Float currentIPUsage = IPAMSummaryUpdator.getIPUsage(usedCount, totalSize);
					subnetMap.put("percentage",currentIPUsage + " %");  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("UNAME"),IPAMAPIUtil.getNullCheck(subnetRow.get("UNAME")+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ADDEDTIME"),IPAMAPIUtil.getCorrectDate(subnetRow.get("ADDEDTIME")+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("LAST_SCAN_TIME"),IPAMAPIUtil.getCorrectDate(subnetRow.get("LAST_SCAN_TIME")+""));  //No I18N
					subnetMap.put("NEXT_SCAN_TIME",CommonUtil.getNextScanTime("SUBNET"));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SUBNET_DESC"),IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_DESC")+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("VLAN_NAME"),IPAMAPIUtil.getNullCheck(subnetRow.get("VLAN_NAME")+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("PHYSICAL_LOC"),IPAMAPIUtil.getNullCheck(subnetRow.get("PHYSICAL_LOC")+""));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SCAN_DETAILS"),IPAMAPIUtil.getNullCheck(subnetRow.get("SCAN_DETAILS")+""));  //No I18N
					if(ipamSummaryRow == null){
						ipamSummaryRow = new Row("IPAMSummary");  //No I18N
					}
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("TOTAL"),getNullCheck(""+ipamSummaryRow.get("TOTAL")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("USED"),getNullCheck(""+ipamSummaryRow.get("USED")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("AVAILABLE"),getNullCheck(""+ipamSummaryRow.get("AVAILABLE")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("TRANSIENT"),getNullCheck(""+ipamSummaryRow.get("TRANSIENT")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("NOTSCAN"),getNullCheck(""+ipamSummaryRow.get("NOTSCAN")));  //No I18N

					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED"),getNullCheck(""+ipamSummaryRow.get("RESERVED")));  //No I18N
		    		subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_USED"),getNullCheck(""+ipamSummaryRow.get("RESERVED_USED")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_AVAILABLE"),getNullCheck(""+ipamSummaryRow.get("RESERVED_AVAILABLE")));  //No I18N
		    		subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_TRANSIENT"),getNullCheck(""+ipamSummaryRow.get("RESERVED_TRANSIENT")));  //No I18N
		    		subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("RESERVED_NOTSCAN"),getNullCheck(""+ipamSummaryRow.get("RESERVED_NOTSCAN")));  //No I18N

					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_REVERSE_FAIL"),getNullCheck(""+ipamSummaryRow.get("DNS_REVERSE_FAIL")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_FORWARD_FAIL"),getNullCheck(""+ipamSummaryRow.get("DNS_FORWARD_FAIL")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_FORWARD_MISMATCH"),getNullCheck(""+ipamSummaryRow.get("DNS_FORWARD_MISMATCH")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_NA"),getNullCheck(""+ipamSummaryRow.get("DNS_NA")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNS_SUCCESS"),getNullCheck(""+ipamSummaryRow.get("DNS_SUCCESS")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("PART_AD"),getNullCheck(""+ipamSummaryRow.get("PART_AD")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("PART_NON_AD"),getNullCheck(""+ipamSummaryRow.get("PART_NON_AD")));  //No I18N
					String status = subnetRow.get("STATUS")+"";  //No I18N
					if(status != null){
						// Here scan-status-int is stored as a number, while getSummaryDetails
						// stores it as text. Status 3 takes its label from the category map like
						// any other status.
						subnetMap.put("scan-status-int", Integer.parseInt(status));    //No I18N
						Map dnsStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPAddressManager_STATUS");  //No I18N
						HashMap subMap = (HashMap) dnsStatusMap.get(Integer.parseInt(status));
						subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("scan-status"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY")+""));  //No I18N
					} else {
						subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("scan-status"), "");  //No I18N
					}

					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("usedPercentage"), getNullCheck(""+ipamSummaryRow.get("IPUSAGE")));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("availablePercentage"), IPAMAPIWidgetUtil.getPercentage(getNullCheck(""+ipamSummaryRow.get("AVAILABLE")), getNullCheck(""+ipamSummaryRow.get("TOTAL"))));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("transientPercentage"), IPAMAPIWidgetUtil.getPercentage(getNullCheck(""+ipamSummaryRow.get("TRANSIENT")), getNullCheck(""+ipamSummaryRow.get("TOTAL"))));  //No I18N
					subnetMap.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("notScannedPercentage"), IPAMAPIWidgetUtil.getPercentage(getNullCheck(""+ipamSummaryRow.get("NOTSCAN")), getNullCheck(""+ipamSummaryRow.get("TOTAL"))));  //No I18N
			
			    // snapshot-id is the subnet's TreeToSubNet GID, or "0" when the subnet has no tree
			    // link.
			    Criteria criteria = new Criteria(new Column("TreeToSubNet", "NETID"),subnetRow.get("NETID"), 0);
					Row treeGroupRow = dataObject.getRow("TreeToSubNet",criteria);
                    subnetMap.put("snapshot-id",getNullCheck(""+(treeGroupRow != null ? treeGroupRow.get("GID") : null)));  //No I18N
					subnetArry.put(subnetMap);
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, " getSummaryDetails()  Exception " , e);
		}
		return subnetArry.toString();
	}

	/**
	 * Appends one HTML table row (address, old status, new status) to mailContent. Callers collect
	 * one row per changed IP and then pass the buffer's text to sendIPReservationChangeAlert,
	 * which supplies the header row and closing tag.
	 */
	public static void addIPReservationChangeAlert(StringBuffer mailContent, String ipAddress, String oldStatus, String newStatus){
		mailContent.append("<tr>").append("<td height=26 align=center>").append(ipAddress +"\t").append("</td>");
		mailContent.append("<td height=26 align=center>").append(oldStatus).append("</td>");
		mailContent.append("<td height=26 align=center>").append(newStatus).append("</td></tr>");
	}

	/**
	 * Sends the collected rows as one HTML mail. It sends only when the IPAM EMailAlertConfig row
	 * has a non-empty recipient and STATUS equal to 1, and IPAMAlert has email enabled for
	 * RESERVATION_STATUS_CHANGED. Otherwise nothing is sent. Errors are logged and printed, never
	 * thrown.
	 */
	public static void sendIPReservationChangeAlert(String mailContent, String ipAddress ){
		try {
			SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
			query.addSelectColumn(new Column(null, "*"));
			Criteria criteria = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), IPAM_TOOL_ID, 0);
			criteria = criteria.and(new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "IPAM", 0))  ;
			query.setCriteria(criteria);
	        DataObject dataObject = DataAccess.get(query);
	        Row emailAlertConfig = dataObject.getRow("EMailAlertConfig");
			String toAddress = null;
			Integer emailOption = null;
			if (dataObject != null && dataObject.size("EMailAlertConfig") > -1) {
				// Column 3 holds the recipient list, read by position as in getAlertSettingsValue.
				toAddress = (String) emailAlertConfig.get(3);
				emailOption = (Integer) emailAlertConfig.get("STATUS");
			}
			if (toAddress != null && toAddress.length() > 0 && emailOption != null && emailOption.equals(new Integer(1))
					&& IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "EMAIL_ENABLED")) {
				StringBuffer sbf = new StringBuffer();
				sbf.append("<table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;\" border=\"0\" cellpadding=\"3\" cellspacing=\"3\" >" +
						"<tr> <td></td></tr> <tr><td> <b>" + I18nUtil.getMsg("opu.alert.RESERVATION_STATUS_CHANGED") + " : </b></td><tr></table><br>");
				sbf.append("<table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;\" border=\"0\" cellpadding=\"3\" cellspacing=\"3\" >" +
						"<tr> <td></td></tr> <tr><td> <b>" + I18nUtil.getMsg("opu.views.CREATED_BY") + " : " + WebClientUtilities.getLoggedInUserName() + "</b></td><tr></table><br>");
				sbf.append("<table cellpadding=\"2\" cellspacing=\"2\"  " +
						"style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 12px;color: #000000;" +
						"background-color: #FFFFFF; border: 1px solid #7FB6DF;\">");
				sbf.append("<tr style=\"font-size: 14px;color: #000000;background-color:#74c9f9;" +
						"font-family: Verdana, Arial, Helvetica, sans-serif;\" >");
				sbf.append("<td height=32 align=center><b>").append(I18nUtil.getMsg("opu.views.IP_ADDRESS")).append("\t</b></td>");
				sbf.append("<td height=32 align=center><b>").append(I18nUtil.getMsg("Previous") + " " + I18nUtil.getMsg("ScheduleStatus")).append("\t</b></td>");
				sbf.append("<td height=32 align=center><b>").append(I18nUtil.getMsg("jsp.importusers.LDAP_Info.CurrentStatus")).append("\t</b></td>");
				sbf.append("</tr>");
				sbf.append(mailContent);
				sbf.append("</table><br><br><br>");
				Properties rebrandProps = RebrandingUtil.getInstance().getRebrandProps();
				String productName = rebrandProps.getProperty("productName", "CalvoDex OpUtils");
				String subjectMessage = productName + " : " + I18nUtil.getMsg("opu.alert.RESERVATION_STATUS_CHANGED");
				if(ipAddress != null)   {
					subjectMessage = productName + " : " + I18nUtil.getMsg("opu.alert.RESERVATION_STATUS_CHANGED") + " : " + ipAddress;
				}
				mailContent = sbf.toString();
				// The SMTP from address comes from the GENERAL_SETTINGS history object and is
				// passed in both sender positions of addToSendMail.
				GeneralSettings settings = (GeneralSettings) NetUtilsUserHistory.getInstance().getHistoryObject("userName", "GENERAL_SETTINGS");
				String senderAddr = settings.getSmtpFromAddress();
				MailSendingQue.getInstance().addToSendMail(mailContent, subjectMessage, senderAddr, senderAddr,toAddress);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in sendIPReservationChangeAlert() in IPAMUtil.java :: Exception :: {0}", ex);
			ex.printStackTrace();
		}
	}
	/**
	 * Builds the subnet search query: SubNetwork joined to IPAMSummary and TreeToSubNet, with
	 * explicit columns that getSchSubnetDetails reads back. It returns null if building fails. For
	 * example, that happens when a BIGINT custom column exists and the search text is a digit
	 * string too long for a long.
	 */
	private static SelectQuery getSearchSubnetQuery(String searchValue,String isExactMatch){
		SelectQuery query = new SelectQueryImpl(new Table("SubNetwork")); //No I18N
		try{
			Join join = new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1);  //No I18N
			query.addJoin(join);
			join = new Join("SubNetwork", "TreeToSubNet", new String[]{"NETID"}, new String[]{"NETID"}, 1);  //No I18N
			query.addJoin(join);

			query.addSelectColumn(new Column("SubNetwork","NETID"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","NETWORKADDRESS"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","SUBNETMASKADDRESS"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","HOSTIPSTART"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","HOSTIPEND"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","STATUS"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","SUBNET_NAME"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","SUBNET_DESC"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","PHYSICAL_LOC"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","UNAME"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","ADDEDTIME"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","LAST_SCAN_TIME"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","VLAN_NAME"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","SCAN_DETAILS"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","SUBNET_SIZE"));   	//No I18N
	        query.addSelectColumn(new Column("SubNetwork","TASK_ID"));   	//No I18N
	        query.addSelectColumn(new Column("IPAMSummary","NETID"));
	        query.addSelectColumn(new Column("IPAMSummary","USED"));
	        query.addSelectColumn(new Column("IPAMSummary","AVAILABLE"));    	//No I18N
	        query.addSelectColumn(new Column("IPAMSummary","TRANSIENT"));    	//No I18N
	        query.addSelectColumn(new Column("IPAMSummary","RESERVED"));
         	query.addSelectColumn(new Column("IPAMSummary","NOTSCAN"));
         	query.addSelectColumn(new Column("IPAMSummary","TOTAL"));
         	query.addSelectColumn(new Column("IPAMSummary","DNS_REVERSE_FAIL"));    	//No I18N
         	query.addSelectColumn(new Column("IPAMSummary","DNS_FORWARD_FAIL"));   	//No I18N
         	query.addSelectColumn(new Column("IPAMSummary","DNS_FORWARD_MISMATCH"));    	//No I18N
         	query.addSelectColumn(new Column("IPAMSummary","PART_AD"));   	//No I18N
         	query.addSelectColumn(new Column("IPAMSummary","PART_NON_AD"));   	//No I18N
         	query.addSelectColumn(new Column("IPAMSummary","IPUSAGE"));   	//No I18N
         	query.addSelectColumn(new Column("TreeToSubNet","GID"));
			query.addSelectColumn(new Column("TreeToSubNet","NETID","TreeToSubNet.NETID"));

			String searchStr=searchValue;
			int searchConstrains=0;
			// Only "Exact_Match", in any case, uses operator 0 on the raw value. Every other
			// value, including null, wraps the text as "*value*" with operator 2, so searching
			// 10.1 sends *10.1*.
			if(!IPAMAPIUtil.isNull(isExactMatch) && isExactMatch.equalsIgnoreCase("Exact_Match"))
			{
			  searchConstrains=0;
			}
			else
			{
			  searchConstrains=2;
			  searchStr="*"+searchValue+"*";
			}

			Criteria subnetCriteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), searchStr, searchConstrains, false);   	//No I18N
			subnetCriteria = subnetCriteria.or(new Column("SubNetwork", "SUBNET_NAME"), searchStr ,searchConstrains, false);      	//No I18N

			TableDefinition tDef = MetaDataUtil.getTableDefinitionByName("SubnetLevelCustomField");   	//No I18N
			// When a SubnetLevelCustomField table is defined, it is joined on NETID, and its
			// columns are added to the output and ORed into the search.
			if(tDef != null) {
				Criteria cfCriteria = new Criteria(new Column("SubNetwork", "NETID"),new Column("SubnetLevelCustomField","NETID"),0);
				Join cfJoin = new Join(new Table("SubNetwork"), new Table("SubnetLevelCustomField"), cfCriteria, 1);
				query.addJoin(cfJoin);
				List cfColumnList = tDef.getColumnNames();
				Iterator iterator = cfColumnList.iterator();
				// The first column name is skipped; it is neither selected nor searched.
				iterator.next();
				while (iterator.hasNext()) {
					String columnName = (String) iterator.next();
					String columnName1 ="SubnetLevelCustomField."+columnName;
					Column col = new Column("SubnetLevelCustomField", columnName,columnName1);
					query.addSelectColumn(col);
					String dataType = tDef.getColumnType(columnName.trim());
					// CHAR columns get the same pattern test as the name and address. BIGINT
					// columns are compared for equality only when the whole search text is digits:
					// "42" adds column = 42, while "4a" adds nothing. Other column types are
					// selected but not searched.
					if (dataType.equalsIgnoreCase("CHAR")) {
						subnetCriteria = subnetCriteria.or(col, searchStr ,searchConstrains, false);
					} else if (dataType.equalsIgnoreCase("BIGINT")  && (Pattern.matches("\\d+", searchValue))) {
							subnetCriteria = subnetCriteria.or(col, Long.valueOf(Long.parseLong(searchValue)) ,0, false);
					}
				}
			}
			// As in getSummaryDetails(Criteria), the criteria is set before addIPAMSubnetJoin adds
			// its join.
			query.setCriteria(subnetCriteria);
			OpUtilsUserScopeUtil opuusc=new OpUtilsUserScopeUtil();
			opuusc.addIPAMSubnetJoin(query);
		}catch (Exception e) {
			logger.log(Level.WARNING, " getSearchSubnetQuery()  Exception " , e);
			return null;
		}
		return query;
	}

	/**
	 * True only when the IPAM_TREE_DISPLAY_OPTION property equals "SubnetName" exactly, case
	 * included. A missing value or a lookup failure gives false.
	 */
	public static boolean isDisplaySubnetNameOnIPAMTree() {
		try {
			String treedisplay = CommonUtil.getStaticPropertyValue("IPAM_TREE_DISPLAY_OPTION");
			if (treedisplay != null && treedisplay.equals("SubnetName")) { //No I18N
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.log(Level.WARNING,	" Exception in isDisplaySubnetNameOnIPAMTree ", e);
		}
		return false;
	}
}
