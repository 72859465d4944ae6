package com.adventnet.netutils.api.bwm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.networkmgmt.BandWidthUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BWMAPIUtil
{

	private static Logger logger = Logger.getLogger("OpUtilsAPI");
	
	public JSONArray getSummaryTablePacketData(String tableName,String ifID)
	{
		JSONArray summaryMapArr=new JSONArray();
		try
		{
			Column maxTimeColumn	=	new Column(tableName,"ABSOLUTE_TIME","MAX_TIME").maximum();
			maxTimeColumn.setColumnAlias("MAX_TIME");
			
			Column minTimeColumn	=	new Column(tableName,"ABSOLUTE_TIME","MIN_TIME").minimum();
			minTimeColumn.setColumnAlias("MIN_TIME");
			
			if(!tableName.equals("BWCollectedData"))
			{
				
				maxTimeColumn	=	new Column(tableName,"START_TIME","MAX_TIME").maximum();
				minTimeColumn	=	new Column(tableName,"START_TIME","MIN_TIME").minimum();
			}
			SelectQuery selquery	=	new SelectQueryImpl(new Table(tableName));
			selquery.addSelectColumn(minTimeColumn);
			selquery.addSelectColumn(maxTimeColumn);
			
			Column outUniMaxCol		=	new Column(tableName,"OUT_UNICAST_VALUE","OUT_UNI_MAX").maximum();
			outUniMaxCol.setColumnAlias("OUT_UNI_MAX");
			selquery.addSelectColumn(outUniMaxCol);
			Column outUniMinCol		=	new Column(tableName,"OUT_UNICAST_VALUE","OUT_UNI_MIN").minimum();
			outUniMinCol.setColumnAlias("OUT_UNI_MIN");
			selquery.addSelectColumn(outUniMinCol);
			Column outUniAvgCol		=	new Column(tableName,"OUT_UNICAST_VALUE","OUT_UNI_AVG").average();
			outUniAvgCol.setColumnAlias("OUT_UNI_AVG");
			selquery.addSelectColumn(outUniAvgCol);
			
			Column outNonUniMaxCol	=	new Column(tableName,"OUT_BROADCAST_VALUE","OUT_NONUNI_MAX").maximum();
			outNonUniMaxCol.setColumnAlias("OUT_NONUNI_MAX");
			selquery.addSelectColumn(outNonUniMaxCol);
			Column outNonUniMinCol	=	new Column(tableName,"OUT_BROADCAST_VALUE","OUT_NONUNI_MIN").minimum();
			outNonUniMinCol.setColumnAlias("OUT_NONUNI_MIN");
			selquery.addSelectColumn(outNonUniMinCol);
			Column outNonUniAvgCol	=	new Column(tableName,"OUT_BROADCAST_VALUE","OUT_NONUNI_AVG").average();
			outNonUniAvgCol.setColumnAlias("OUT_NONUNI_AVG");
			selquery.addSelectColumn(outNonUniAvgCol);
			
			Column inUniMaxCol		=	new Column(tableName,"IN_UNICAST_VALUE","IN_UNI_MAX").maximum();
			inUniMaxCol.setColumnAlias("IN_UNI_MAX");
			selquery.addSelectColumn(inUniMaxCol);
			Column inUniMinCol		=	new Column(tableName,"IN_UNICAST_VALUE","IN_UNI_MIN").minimum();
			inUniMinCol.setColumnAlias("IN_UNI_MIN");
			selquery.addSelectColumn(inUniMinCol);
			Column inUniAvgCol		=	new Column(tableName,"IN_UNICAST_VALUE","IN_UNI_AVG").average();
			inUniAvgCol.setColumnAlias("IN_UNI_AVG");
			selquery.addSelectColumn(inUniAvgCol);
			
			Column inNonUniMaxCol	=	new Column(tableName,"IN_BROADCAST_VALUE","IN_NONUNI_MAX").maximum();
			inNonUniMaxCol.setColumnAlias("IN_NONUNI_MAX");
			selquery.addSelectColumn(inNonUniMaxCol);
			Column inNonUniMinCol	=	new Column(tableName,"IN_BROADCAST_VALUE","IN_NONUNI_MIN").minimum();
			inNonUniMinCol.setColumnAlias("IN_NONUNI_MIN");
			selquery.addSelectColumn(inNonUniMinCol);
			Column inNonUniAvgCol	=	new Column(tableName,"IN_BROADCAST_VALUE","IN_NONUNI_AVG").average();
			inNonUniAvgCol.setColumnAlias("IN_NONUNI_AVG");
			selquery.addSelectColumn(inNonUniAvgCol);
			
			selquery.setCriteria(new Criteria(new Column(tableName,"IFID"),new Long(ifID),QueryConstants.EQUAL));
			
			String selQuery=RelationalAPI.getInstance().getSelectSQL(selquery);
			TableModel tm = SQLQueryAPI.getAsTableModel(selQuery,null);
				
			if (tm != null)
			{	
				
				//OUT_UNI_MAX	OUT_UNI_MIN	OUT_UNI_AVG	OUT_NONUNI_MAX	OUT_NONUNI_MIN	OUT_NONUNI_AVG	IN_UNI_MAX	IN_UNI_MIN	IN_UNI_AVG	IN_NONUNI_MAX	IN_NONUNI_MIN	IN_NONUNI_AVG
				LinkedHashMap summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.IN_UNICAST_NO_OF_PACKETS"));
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 8)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 9)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 10))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 10)),2):"-");
				summaryMapArr.put(summaryDataMap);
				
				summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.IN_NON_UNICAST_NO_OF_PACKETS"));
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 11)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 12)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 13))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 13)),2):"-");
				summaryMapArr.put(summaryDataMap);
				
				summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.OUT_UNICAST_NO_OF_PACKETS"));
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 2)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 3)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 4))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 4)),2):"-");
				summaryMapArr.put(summaryDataMap);
				
				summaryDataMap=new LinkedHashMap();
				summaryDataMap.put("Traffic",I18nUtil.getMsg("opu.bwm.OUT_NON_UNICAST_NO_OF_PACKETS"));
				summaryDataMap.put("Max",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 5)));
				summaryDataMap.put("Min",IPAMAPIUtil.getNullCheckHyphen(""+tm.getValueAt(0, 6)));
				summaryDataMap.put("Avg",IPAMAPIUtil.isNotNull(""+tm.getValueAt(0, 7))?CommonUtil.roundDouble(new Double(""+tm.getValueAt(0, 7)),2):"-");
				summaryMapArr.put(summaryDataMap);
			}
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception occured in getSummaryTablePacketData() IN BWMAPIUtil.java || Exception : ",e);
		}
		return summaryMapArr;
	}
	
	
	public JSONArray getDeviceBandwidthData(HttpServletRequest request){

		String hostID=request.getParameter("hostId");
		JSONArray deviceJsonArray=new JSONArray();
		try{

			SelectQuery selectQuery=BWMAPIGetQuery.getDeviceBandwidthDataQuery(hostID);

			DataObject dataObj=DataAccess.get(selectQuery);

			if(dataObj!=null && (dataObj.size("BWInterfaces")>0) ){
				Iterator itr=dataObj.getRows("BWInterfaces");

				while(itr.hasNext()){
					JSONObject jsonObject=new JSONObject();

					Row interfaceRow=(Row)itr.next();
					String ifId=""+interfaceRow.get("ID");

					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("ID"), IPAMAPIUtil.getNullCheck(ifId));
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck(""+interfaceRow.get("IFINDEX")));
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck(""+interfaceRow.get("IFNAME")));
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"),IPAMAPIUtil.getNullCheck(getBaudRate(""+interfaceRow.get("IFSPEED"))));

					Criteria criteria=new Criteria(new Column("BWCollectedData","IFID"),new Long(ifId),QueryConstants.EQUAL);
					Iterator dataItr=dataObj.getRows("BWCollectedData", criteria);
					while(dataItr.hasNext()){

						Row bwCollectedDataRow=(Row)dataItr.next();
						jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("IN_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume(""+bwCollectedDataRow.get("IN_RELATIVE_VALUE"),""+bwCollectedDataRow.get("TIME_INTERVAL"))));
						jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("OUT_RELATIVE_VALUE"), IPAMAPIUtil.getNullCheck(convertSpeedVolume(""+bwCollectedDataRow.get("OUT_RELATIVE_VALUE"),""+bwCollectedDataRow.get("TIME_INTERVAL"))));
					}
					jsonObject.put(BWMAPIConstants.DB_TO_API_MAPPING.get("LAST_POLL_TIME"), IPAMAPIUtil.getNullCheck(AdminAPIUtil.getCorrectDate(""+interfaceRow.get("LAST_POLL_TIME"))));
					deviceJsonArray.put(jsonObject);

				}


			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getDeviceBandwidthData() in BWMAPIUtil.java ||  Exception :: {0}",ex);
			ex.printStackTrace();
		}
		return deviceJsonArray;
	}



	public String getBWHostName(String hostID){
		String hostName=null;
		try{


			Criteria criteria=new Criteria(new Column("BandWidthHost","ID"),hostID,QueryConstants.EQUAL);
			DataObject dataObj=DataAccess.get("BandWidthHost",criteria);
			if(dataObj!=null && (dataObj.size("BandWidthHost")>0) ){
				Row bwHostRow=dataObj.getFirstRow("BandWidthHost");
				hostName=""+bwHostRow.get("NAME");
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getBWHostName() in BWMAPIUtil.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return hostName;
	}

	public LinkedHashMap getBWHostNameFromIfId(String ifId){
		LinkedHashMap hostNameMap=new LinkedHashMap();
		try{

			List tableList=new ArrayList();
			tableList.add("BandWidthHost");
			tableList.add("BWInterfaces");
			Criteria criteria=new Criteria(new Column("BWInterfaces","ID"),ifId,QueryConstants.EQUAL);
			DataObject dataObj=DataAccess.get(tableList,criteria);
			if(dataObj!=null){
				if( (dataObj.size("BandWidthHost")>0) ){
					Row bwHostRow=dataObj.getFirstRow("BandWidthHost");
					hostNameMap.put("hostName",""+bwHostRow.get("NAME"));
					hostNameMap.put("hostId",""+bwHostRow.get("ID"));
				}
				if( (dataObj.size("BWInterfaces")>0) ){
					Row bwInterfaceRow=dataObj.getFirstRow("BWInterfaces");
					hostNameMap.put("ifName",""+bwInterfaceRow.get("IFNAME"));
				}
			}
		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getBWHostNameFromIfId() in BWMAPIUtil.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return hostNameMap;
	}

	public boolean updateBWInterfaceName(HttpServletRequest request){
		try{
			String ifId=request.getParameter("ifID");
			String ifName=request.getParameter("ifName");
			String ifSpeed=request.getParameter("ifSpeed");

			UpdateQuery updateQuery=new UpdateQueryImpl("BWInterfaces");
			updateQuery.setUpdateColumn("IFNAME",ifName);

			if(IPAMAPIUtil.isNotNull(ifSpeed) && NumberUtils.isDigits(ifSpeed)){
				updateQuery.setUpdateColumn("IFSPEED",new Long(ifSpeed));
				updateQuery.setUpdateColumn("BAUDRATE_IFSPEED",BandWidthUtil.getBaudRate(new Long(ifSpeed)));
			}

			Criteria criteria=new Criteria(new Column("BWInterfaces","ID"),new Long(ifId),QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			DataAccess.update(updateQuery);
			return true;

		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in updateBWInterfaceName() in BWMAPIUtil.java ==>{0} ",ex);
			ex.printStackTrace();
		}
		return false;
	}

	public JSONArray getBWMAlertsSummary(String hostId,String ifId){
		JSONArray summaryMapArr=new JSONArray();
		try{

			SelectQuery selQuery=BWMAPIGetQuery.getBWMAlertsSummaryQuery();

			if(IPAMAPIUtil.isNotNull(hostId)){
				Criteria criteria=new Criteria(new Column("BWMonitorAlerts","HOSTID"),new Long(hostId),QueryConstants.EQUAL);
				selQuery.setCriteria(criteria);
			}
			if(IPAMAPIUtil.isNotNull(ifId)){
				Criteria criteria=new Criteria(new Column("BWMonitorAlerts","IFID"),new Long(ifId),QueryConstants.EQUAL);
				selQuery.setCriteria(criteria);
			}
			
			String selectQueryStr = RelationalAPI.getInstance().getSelectSQL(selQuery);
			TableModel tm = SQLQueryAPI.getAsTableModel(selectQueryStr,null);
			
			int inWarning=0;
			int inMajor=0;
			int inCritical=0;

			int outWarning=0;
			int outMajor=0;
			int outCritical=0;

			for(int i=0;i<tm.getRowCount();i++){

				Integer trafficType=(Integer)tm.getValueAt(i,1);
				Integer severityType=(Integer)tm.getValueAt(i,2);

				if(trafficType.equals(new Integer(1))){
					if(severityType.equals(new Integer(1))){
						inWarning=Integer.parseInt(""+tm.getValueAt(i,0));
					}else if(severityType.equals(new Integer(2))){
						inMajor=Integer.parseInt(""+tm.getValueAt(i,0));
					}else{
						inCritical=Integer.parseInt(""+tm.getValueAt(i,0));
					}
				}else{
					if(severityType.equals(new Integer(1))){
						outWarning=Integer.parseInt(""+tm.getValueAt(i,0));
					}else if(severityType.equals(new Integer(2))){
						outMajor=Integer.parseInt(""+tm.getValueAt(i,0));
					}else{
						outCritical=Integer.parseInt(""+tm.getValueAt(i,0));
					}
				}
			}

			LinkedHashMap summaryDataMap=new LinkedHashMap();
			summaryDataMap.put("Traffic",I18nUtil.getMsg("IN"));
			summaryDataMap.put("WARNING",inWarning);
			summaryDataMap.put("MAJOR",inMajor);
			summaryDataMap.put("CRITICAL",inCritical);
			summaryDataMap.put("TOTAL",(inWarning+inMajor+inCritical));
			summaryMapArr.put(summaryDataMap);

			summaryDataMap=new LinkedHashMap();
			summaryDataMap.put("Traffic",I18nUtil.getMsg("OUT"));
			summaryDataMap.put("WARNING",outWarning);
			summaryDataMap.put("MAJOR",outMajor);
			summaryDataMap.put("CRITICAL",outCritical);
			summaryDataMap.put("TOTAL",(outWarning+outMajor+outCritical));
			summaryMapArr.put(summaryDataMap);

		}catch(Exception ex){
			logger.log(Level.WARNING,"Exception occured in getBwmAlertsSummary() in BWMAPIUtil.java || Exception : ",ex);
			ex.printStackTrace();
		}
		return summaryMapArr;
	}

	
}
