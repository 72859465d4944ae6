package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil
{
	private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName()); // NO I18N

	public Color white = new Color(255, 255, 255);
	public Color repbg = new Color(0x84ACD4);
	public Color repborder = new Color(0x84ACD4);

	public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);		//Normal Text
	public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);	//Normal
	public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);	//Header
	// Used in Device Table.
	public Font whiteFont = new Font(font, 9, Font.NORMAL, Color.WHITE);
	public Font blueSmallTitleFont = new Font(font, 8, Font.BOLD, new Color(0x0A4687)); //Used in Device Table Row key
	public String serverhome= System.getProperty("server.home"); // NO I18N

	/*
	 * Adds the report details section, and the device group details when the report is for a device group.
	 */
	private void getPersonalityAndDevicesInfoPdfPTable(Document document, HashMap detailsMap) throws Exception
	{

		// Any failure while building this section is logged, and only a spacer table is added, so
		// the rest of the report still renders.
		try
		{
			/*
			 *Report section starts here
			 */

			int count=((Integer)detailsMap.get("RESOURCE_COUNT")).intValue();
			ArrayList resIdsListInDO=(ArrayList)detailsMap.get("ALL_RESOURCEIDS");
			String allResources=(String)detailsMap.get("ALL_RESOURCENAMES");
			String reportOptionDisplay=(String)detailsMap.get("REPORT_OPTION_DISPLAY");
			String reportOption=(String)detailsMap.get("REPORT_OPTION");
			String personalityDisplayName=(String)detailsMap.get("PERSONALITY_DISPLAY");

			PdfPTable maintable = getPdfPTable(1,100,0,0,0);
			PdfPCell reportDetailcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, .5f);

			reportDetailcell.setPadding(4f);
			maintable.addCell(reportDetailcell);
			document.add(maintable);

			PdfPTable boxTable = getPdfPTable(3,100,0,0,2);
			// The column widths are in the ratio 28:2:70, for key, colon and value. The colon cell
			// is shared and added to every row.
			int iw[] = {28, 2, 70};
			boxTable.setWidths(iw);

			PdfPCell	colonCell 		= getPdfPCell(new Phrase(":", f1), white, white, .5f);

			PdfPCell names_key = getPdfPCell(new Phrase( NmsUtil.GetString("jsp.commonstr.TotalNumberDevices") , f1), white, white, .5f); // NO I18N
			names_key.setVerticalAlignment(Element.ALIGN_TOP);

			PdfPCell names_val = getPdfPCell(new Phrase("  "+ String.valueOf(count), f1), white, white, .5f);

			PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, .5f); // NO I18N
			ass_key.setVerticalAlignment(Element.ALIGN_TOP);

			if(allResources==null)
			{
				allResources=NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
			}
			PdfPCell ass_val = getPdfPCell(new Phrase(allResources, f1), white, white, .5f);
			ass_val.setPaddingLeft(7.0f);

			boxTable.addCell(names_key);
			boxTable.addCell(colonCell);
			boxTable.addCell(names_val);

			boxTable.addCell(ass_key);
			boxTable.addCell(colonCell);
			boxTable.addCell(ass_val);


			PdfPCell reportOptionKeyCell=getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.reportOption") , f1), white, white, .5f);
			PdfPCell reportOptionValueCell=getPdfPCell(new Phrase("  " + reportOptionDisplay, f1), white, white, .5f);

			PdfPCell personalityKeyCell=getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceType") , f1), white, white, .5f);
			PdfPCell personalityValueCell=getPdfPCell(new Phrase("  "+ personalityDisplayName, f1), white, white, .5f);


			boxTable.addCell(reportOptionKeyCell);
			boxTable.addCell(colonCell);
			boxTable.addCell(reportOptionValueCell);

			boxTable.addCell(personalityKeyCell);
			boxTable.addCell(colonCell);
			boxTable.addCell(personalityValueCell);

			document.add(boxTable);
			document.add(getDummyTable());
			// This throws if REPORT_OPTION was never set. That happens when the report option is
			// neither Device nor DeviceGroup, and the exception is then caught below.
			if(reportOption.equalsIgnoreCase("DeviceGroup"))
			{
				String dgName=(String)detailsMap.get("DEVICEGROUP_NAME");
				String unselectedDevices=(String)detailsMap.get("UNSELECTED_DEVICES");

				 maintable = getPdfPTable(1,100,0,0,0);

				reportDetailcell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupDetails"), flt), repbg, repborder, .5f);

				reportDetailcell.setPadding(4f);
				maintable.addCell(reportDetailcell);
				document.add(maintable);

				boxTable = getPdfPTable(3,100,0,0,1);
				boxTable.setWidths(iw);

				PdfPCell dg_key=getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupName"), f1), white, white, .5f);
				PdfPCell dg_val=getPdfPCell(new Phrase(dgName, f1), white, white, .5f);

				dg_val.setPaddingLeft(1f);

				PdfPCell  names_key2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.unselecteddevices"), f1), white, white, .5f); // NO I18N

				PdfPCell  names_val2 = getPdfPCell(new Phrase(unselectedDevices, f1), white, white, .5f);
				names_val2.setHorizontalAlignment(Element.ALIGN_LEFT);

				boxTable.addCell(dg_key);
				boxTable.addCell(colonCell);
				boxTable.addCell(dg_val);

				boxTable.addCell(names_key2);
				boxTable.addCell(colonCell);
				boxTable.addCell(names_val2);

				document.add(boxTable);
				document.add(getDummyTable());


			}

		}catch (Exception e) {
			logger.log(Level.ALL,"Exception in retreiving report details.....",e);//No i18n
			document.add(getDummyTable());
		}
	}

	/**
	 * Builds the network custom report PDF. The report details section comes first, then one
	 * header table and one name/value table per device, then the bottom table. The document is
	 * then closed through endPDFDoc with the request.
	 */
	public void getCustomReportsNetworkPdf(HttpServletRequest request,Document document,Properties prop)throws Exception {

		HashMap map=getNetworkCustomReportData(request, prop);// gets the data to generate pdf
		HashMap reportDetailsMap=(HashMap)map.get("REPORT_DETAILS");
		getPersonalityAndDevicesInfoPdfPTable(document,reportDetailsMap);
		Vector vector=(Vector)map.get("REPORT_DATA");

		// If the data query failed, the map returned holds neither key, so vector is null here and
		// size() throws. The report details call just above catches its own failure and adds only
		// a spacer.
		for (int i = 0; i < vector.size(); i++)
		{
			HashMap rowMap=(HashMap)vector.get(i);
			Long resId=(Long)rowMap.get("RESOURCEID"); // No i18n
			String hostname=(String)rowMap.get("RESOURCENAME"); // No i18n
			String lastBackupTime=(String)rowMap.get("LAST_BACKUP_TIME"); // No i18n
			// These three keys are removed so the loop below shows only the selected report
			// columns. The id, name and backup time were already read and go into the header row.
			rowMap.remove("RESOURCEID"); // No i18n
			rowMap.remove("RESOURCENAME"); // No i18n
			rowMap.remove("LAST_BACKUP_TIME"); // No i18n
			PdfPTable table = getPdfPTable(2,100,0,0,4);
			table.getDefaultCell().setPadding(25);

			Image img_obj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif"); // NO I18N
			img_obj.scalePercent(70);


			Phrase img_phrase =  new Phrase (new Chunk (img_obj, 0, 0));

			Phrase    phrase = new Phrase(" "+hostname, flt); // NO I18N
			phrase .add(0, img_phrase);


			PdfPCell cell = getPdfPCell(phrase, repbg, repborder, 0.0f, 4);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setNoWrap(true);
			table.addCell(cell);


			cell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LastBackupAt")+" : "+lastBackupTime, whiteFont),repbg, repborder, 0.0f,4);
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell.setNoWrap(true);
			table.addCell(cell);
			document.add(table);
			PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), white, repborder, 0.0f);

			table = getPdfPTable(5,100,0,0,0);
			table.setWidths(new int[]{2,24,25,24,25});

			// two column name/value pairs per row
			Iterator it=rowMap.keySet().iterator();
			while(it.hasNext())
			{
				String colDisplayName=(String)it.next();
				String columnData=(String)rowMap.get(colDisplayName);
				// A null value or a single space is shown as the NA text.
				columnData=columnData==null||columnData.equals(" ")?NmsUtil.GetString("jsp.commonstr.NA"):columnData;
				PdfPCell cell1 = getPdfPCell(new Phrase(colDisplayName, blueSmallTitleFont), white, white,0.3f, 2);
				PdfPCell cell3 = getPdfPCell(new Phrase(columnData, f0), white, repborder, 0.0f, 2);

				table.addCell(emptyCell);
				table.addCell(cell1);
				table.addCell(cell3);
				if(it.hasNext()){
				colDisplayName=(String)it.next();
				columnData=(String)rowMap.get(colDisplayName);
				columnData=columnData==null || columnData.equals(" ")?NmsUtil.GetString("jsp.commonstr.NA"):columnData;

				cell1 = getPdfPCell(new Phrase(colDisplayName, blueSmallTitleFont), white, white,0.3f, 2);
				cell3 = getPdfPCell(new Phrase(columnData, f0), white, white, 0.3f, 2);

				table.addCell(cell1);
				table.addCell(cell3);
				}
				else
				{
					table.addCell(emptyCell);
					table.addCell(emptyCell);
				}


			}
			document.add(table);
			document.add(getDummyTable());
		}

		 // The no-device message is shown only when the query returned no rows. Otherwise an empty
		 // string is passed.
		 String nodatamessage=vector.size()==0?NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable"):"";
		document.add(getDummyTable());
		document.add(getBottomTable(nodatamessage));


		 endPDFDoc(document,request);
	}

	/**
	 * Returns a map with REPORT_DETAILS, holding the summary values used in the report details
	 * section, and REPORT_DATA, a Vector with one map per device. When a device group option has
	 * no group id, or the query fails, the map returned is missing these keys.
	 */
	private HashMap getNetworkCustomReportData(HttpServletRequest request,Properties prop)throws Exception{


		CustomReportUtil crUtil=CustomReportUtil.getInstance();


		HashMap detailsMap=new HashMap();//having Report details like total number of device selected,personalityname,devicegroupname,etc
		Long personalityID=Long.valueOf((String)prop.get("devicetype"));
		CustomReportUtil.getPersonalityName(personalityID);
		String tableName=CustomReportUtil.getDevTypeSpecificTableName(personalityID);
		String columns=(String)prop.get("selectedreportcolumns");
		String columnsArr[]=columns.split(",");
		String selDev="";

		String reportOptionDisplay=" ";

		HashMap toReturnMap=new HashMap();
		if("Device".equals(prop.getProperty("reportoption"))){

			 selDev=(String)prop.getProperty("selecteddevices");
			reportOptionDisplay=NmsUtil.GetString("ncm.customreports.specificdevices");
			detailsMap.put("REPORT_OPTION", "SpecificDevices");

		}else if("DeviceGroup".equals(prop.getProperty("reportoption"))){

			String deviceGroupIdStr=prop.getProperty("selecteddevicegroup");
			// With no group id, an empty map is returned straight away, so no details or data are
			// filled in.
			if(deviceGroupIdStr==null){
				logger.fine("Error in generating pdf report...  DeviceGroupId is null");
				return new HashMap();

			}

			Long devGrpId=Long.valueOf(deviceGroupIdStr);
			Long userId = getLoginId(request);
			Properties props=CustomReportUtil.getAssociatedDevicesForDeviceGroup(devGrpId,userId);

			Map devMap=(Map)props.get("devices");
			Set keySet=devMap.keySet();
			// If the group has no devices, selDev stays empty. The device criteria is then
			// skipped, and the query is not narrowed by device at all.
			if(!keySet.isEmpty())
			{
				Object[] arrObj=keySet.toArray();
								   selDev=NCMServerUtil.ObjectArrayToString(arrObj);


			}

			reportOptionDisplay=NmsUtil.GetString("ncm.customreports.devicegroup");
			detailsMap.put("DEVICEGROUP_NAME",NCMClientUtil.getInstance().getDeviceGroupName(devGrpId));
			detailsMap.put("REPORT_OPTION", "DeviceGroup");
			String otherPersonalityDevices=crUtil.getOtherPersonalityDevicesOfDG(selDev,personalityID);
			detailsMap.put("UNSELECTED_DEVICES", otherPersonalityDevices);

		}
		// An empty or null list gives an empty array here, not an array holding one empty string.
		String selDevicesArr[]=selDev!=null&&selDev.length()>0?selDev.split(","):new String[]{};


		int count=selDevicesArr.length;

		detailsMap.put("REPORT_OPTION_DISPLAY", reportOptionDisplay);
		detailsMap.put("PERSONALITY_DISPLAY", crUtil.getDisplayNameOfPersonality(personalityID));




		HashMap tableNameColNamesMap=CustomReportUtil.getTablesMapOfSelColumn(tableName,columnsArr);
		SelectQuery query=CustomReportUtil.getHardwareCustomReportSQ(tableName,tableNameColNamesMap);
		query.addJoin(new Join("NCMResource", "NCMOperationStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));


		Criteria cri=null;
		// The argument 8 is passed as the comparison for the id array. The same value is used for
		// the per-user criteria below.
		if((selDevicesArr!=null&&selDevicesArr.length!=0))
		{
			cri=new Criteria(new Column("NCMResource","RESOURCEID"),selDevicesArr,8);
		}

		// non-admin users only see the resources available to them
		Criteria cri2=null;

	    // Non-admin users are limited to their available resources. When both limits apply, they
	    // are combined with AND; when neither applies, the query has no criteria.
	    if(!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId()))
	    {
	      Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(APIUtil.getInstance().getLoginId()));
	      cri2=new Criteria(new Column("NCMResource","RESOURCEID"),resourceMap.keySet().toArray(),8);
	    }

		if(cri!=null&&cri2!=null){
			query.setCriteria(cri.and(cri2));

		}else if(cri!=null&&cri2==null){
			query.setCriteria(cri);

		}else if(cri==null&&cri2!=null){
			query.setCriteria(cri2);
		}



		SortColumn sortColumn=new SortColumn(new Column("NCMResource","RESOURCENAME"),Boolean.FALSE);
		query.addSortColumn(sortColumn);

		RelationalAPI relapi=RelationalAPI.getInstance();
		Connection conn=null;
		DataSet ds=null;

		Vector toReturnVector=new Vector();
		List columnsList=new ArrayList();
		String  allResNames="";
		List resIdList=new ArrayList();

		Iterator it=tableNameColNamesMap.values().iterator();
		while(it.hasNext()){
			HashMap map=(HashMap)it.next();
			columnsList.addAll(map.values());//not ordered
		}

		// The column names are sorted because the HashMap values come in no fixed order. This
		// gives the same column order on every run.
		Collections.sort(columnsList);//sorted to correspond properly while retrieving the column data.

		logger.log(Level.ALL,"SelectColumns going to be used are-->"+columnsList +"  and its tablename mappings--->"+tableNameColNamesMap);//No i18n

		int rowsCount=0;
		try {
			conn=relapi.getConnection();
			logger.log(Level.ALL,"Query to be executed for customreport pdf  is"+relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(query));//No i18n
			ds=relapi.executeQuery(query, conn);

			while(ds.next()){
				rowsCount++;
				List valueList=new ArrayList();
				HashMap row=new HashMap();
				Long resid=(Long)ds.getValue("RESOURCEID");
				row.put("RESOURCEID",resid);
				resIdList.add(resid);
				// The resource name is read under the localized "Hostname" string, so the column
				// alias in the query must match that text.
				String resName=(String)ds.getValue(NmsUtil.GetString("ncm.acd.Hostname"));
				row.put("RESOURCENAME",resName);
				// Each name is followed by a comma, so the list always ends with one, e.g.
				// "r1,r2,".
				allResNames=allResNames.concat(resName).concat(",");
				Long lastBackupAt=(Long)ds.getValue("LASTBACKUPOPERATIONTIME");
				String lastBackupTime=NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up");
				// The value -1 is taken to mean the device was never backed up. A null value here
				// would throw when it is unboxed.
				if(lastBackupAt != -1l){
					lastBackupTime=NCMClientUtil.getInstance().getFormatedDateString(lastBackupAt);
				}
				row.put("LAST_BACKUP_TIME",lastBackupTime);


				for(int i=0;i<columnsList.size();i++){
					String colDisplayName=(String)columnsList.get(i);
					row.put(colDisplayName, ds.getValue(colDisplayName));
				}

				toReturnVector.add(row);



			}
			// RESOURCE_COUNT is the number of rows returned, not the number of devices selected,
			// so the per-user limit can make it smaller.
			detailsMap.put("RESOURCE_COUNT",rowsCount);
			detailsMap.put("ALL_RESOURCENAMES", allResNames);
			toReturnMap.put("REPORT_DETAILS", detailsMap);
			toReturnMap.put("REPORT_DATA", toReturnVector);



		} catch (Exception e) {

			logger.log(Level.SEVERE,"Exception is:",e);

			return toReturnMap;


		}finally{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}



		return toReturnMap;
	}
	/**
	 * To get Rule to policy mapping
	 */
	private HashMap getTaggedPolicyMap(long[] ruleArr, long[] selectedPolicyArr) throws Exception {
		HashMap returnMap = new HashMap();

        ArrayList tempList = new ArrayList();
        tempList.add("NCMRuleGroupToRuleMap");
        tempList.add("NCMCompRuleGroup");
        tempList.add("NCMPolicyToRuleGrpMap");
        tempList.add("NCMCompliancePolicy");

		for(int i=0;i<ruleArr.length;i++){
			long ruleId = ruleArr[i];
			// The same policy data is fetched again on every pass through the loop, since the
			// argument does not change with ruleId.
			DataObject dobj = ComplianceUtil.getInstance().getCompletePolicyData(selectedPolicyArr);
		    Criteria ruleCri = new Criteria(new Column("NCMComplianceRule","COMPRULE_ID"),ruleId,QueryConstants.EQUAL);

			String str = "";

			for(Iterator it = dobj.getRows("NCMRuleGroupToRuleMap",ruleCri);it.hasNext();){
				Row rgMapRow = (Row) it.next();
			    DataObject subDO = dobj.getDataObject(tempList,rgMapRow);
			    for(Iterator it1 = subDO.getRows("NCMCompRuleGroup",rgMapRow); it1.hasNext(); ) {
			    	Row rgRow = (Row) it1.next();
			    	Row policyRow = subDO.getRow("NCMPolicyToRuleGrpMap",rgRow);
			    	String policyName = (String) subDO.getValue("NCMCompliancePolicy","COMPPOLICY_NAME",policyRow);
			    	str+=policyName+",";
			    }
			}
			// The trailing comma is dropped; for example, "P1,P2," becomes "P1,P2". If no policy
			// matches, the result is an empty string.
			String returnString = str.length() > 0 ? str.substring(0, str.length()-1) : "";
			returnMap.put(ruleId, returnString);
		}
		return returnMap;
	}
	/**
	 * To get Rule to Rule Group mapping
	 */
	private HashMap getTaggedRuleGroupMap(long[] ruleArr, long[] selectedRGArr) throws Exception {
		HashMap returnMap = new HashMap();
		DataObject rgDO = ComplianceUtil.getInstance().getCompleteRGroupData(selectedRGArr);
		for(int i=0;i<ruleArr.length;i++){
			long ruleId = ruleArr[i];
			String str = "";
			Criteria cri= new Criteria(new Column("NCMRuleGroupToRuleMap","COMPRULE_ID"),ruleId,QueryConstants.EQUAL);

			for(Iterator it = rgDO.getRows("NCMRuleGroupToRuleMap",cri);it.hasNext();){
				Row row = (Row) it.next();
			    String rgName = (String) rgDO.getValue("NCMCompRuleGroup", "COMPRULEGROUP_NAME", row);
			    str+=rgName+",";
			}
			String returnString = str.length() > 0 ? str.substring(0, str.length()-1) : "";
			returnMap.put(ruleId, returnString);
		}
		return returnMap;
	}
	/**
	 * To sort rules array based compstatus
	 */
	private long[] getSortedRulesArray(long resId, long[] rulesArr, String resultCri) throws Exception{
		logger.log(Level.ALL,"Going to sort array by compstatus");
		long[] returnArr = new long[rulesArr.length];
		int i=0;

		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceRuleStatus"));

		sq.addSelectColumn(new Column("NCMResourceRuleStatus","*"));

		Criteria cri1 = new Criteria(new Column("NCMResourceRuleStatus","RESOURCEID"),resId,QueryConstants.EQUAL);
		Criteria cri2 = new Criteria(new Column("NCMResourceRuleStatus","COMPRULE_ID"),rulesArr,QueryConstants.IN);
		
		sq.setCriteria(cri1.and(cri2));

		// The sort is descending, because false is passed for ascending.
		sq.addSortColumn(new SortColumn("NCMResourceRuleStatus","STATUS",false));

		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

		for(Iterator it = dobj.getRows("NCMResourceRuleStatus"); it.hasNext(); ){
			Row row = (Row) it.next();
			long ruleId = (Long) row.get("COMPRULE_ID");
			returnArr[i++]=ruleId;
		}
		logger.log(Level.ALL,"completed sorting");
		return returnArr;
	}


}
