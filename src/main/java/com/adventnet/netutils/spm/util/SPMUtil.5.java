package com.adventnet.netutils.spm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.Syslog;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.report.util.ReportUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

public class SPMUtil{
	private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
	/**
	 * This method send syslog message to the destination.
	 * 
	 * @param tm TableModel
	 * @param ipOrHost ip or dns
	 * @param severity severity
	 * 
	 * @throws Exception
	 */
	public static void sendSyslogMessage(TableModel tm,String ipOrHost,int severity)throws Exception{
		switch(severity){
			case 1: //State
			case 11: //Available
			case 3: //MAC
			case 5: //Disabled
			{
				//In this cases the table model contains the following columns
				// 0 - Port number.
				// 1 - IfType.
				// 2 - Speed.
				// 3 - State (Used/Available/Disabled)
				// 4 - Last Change.
				// 5 - IP Address.
				// 6 - MAC Address.
				// 7 - DNS Name
				// 8 - IF Index
				// 9 - (VLAN Id)
				for(int i=0;i<tm.getRowCount();i++){
					String portNo = tm.getValueAt(i,0)+"";
					String ipAddress = tm.getValueAt(i,5)+"";
					String macAddress = tm.getValueAt(i,6)+"";
					String dns = tm.getValueAt(i,7)+"";
					String ifindex = tm.getValueAt(i,8)+"";
					String msg = "OpUtils-SPM-";
					msg += getSyslogMessage(severity,ipOrHost,portNo,ifindex,macAddress,ipAddress,dns,null);
					Syslog.send(msg);
				}
			}
			break;
			case 2: //Modified
			case 4: //Deleted
			case 6: //Multiple MAC
			case 7: //Virtual IP
			{
				//In this cases the table model contains the following columns
				// 0 - Port number.
				// 1 - IfType.
				// 2 - Speed.
				// 3 - State (Used/Available/Disabled)
				// 4 - Condition
				// 5 - Last Change.
				// 6 - IP Address.
				// 7 - MAC Address.
				// 8 - DNS Name
				// 9 - IF Index
				// 10 - (VLAN Id)
				for(int i=0;i<tm.getRowCount();i++){
					String portNo = tm.getValueAt(i,0)+"";
					String condition = tm.getValueAt(i,4)+"";
					String ipAddress = tm.getValueAt(i,6)+"";
					String macAddress = tm.getValueAt(i,7)+"";
					String dns = tm.getValueAt(i,8)+"";
					String ifindex = tm.getValueAt(i,9)+"";
					String msg = "OpUtils-SPM-";
					msg += getSyslogMessage(severity,ipOrHost,portNo,ifindex,macAddress,ipAddress,dns,condition); 
					Syslog.send(msg);
				}
			}
			break;
			case 8: //Switch down
			{
				//In this case the model contains only one entry
				for(int i=0;i<tm.getRowCount();i++){
					String msg = "OpUtils-SPM-SWITCH-DOWN: ";
					msg += "The switch "+ipOrHost+" is not responding to SNMP queries";
					Syslog.send(msg);
				}
			}
			break;
			case 9: //High port usage
			case 10://Low port use.
			{
				//In this case the model contains only one entry
				for(int i=0;i<tm.getRowCount();i++){
					String total = tm.getValueAt(i,0)+"";
					String used = tm.getValueAt(i,1)+"";
					String portUsage = tm.getValueAt(i,2)+"";
					Double d = new Double(portUsage);
					DecimalFormat dec = new DecimalFormat("###.##");
					portUsage = dec.format(d);

					String msg = used+" ports among "+total+" in use for "+ipOrHost+". Port Usage is "+portUsage+"% against configured ";
					double portUse = Double.parseDouble(portUsage);
					String lowPortUtil = CommonUtil.getStaticPropertyValue("LOW_PORT_UTILIZATION_SL");
					double lowPortUse = Double.parseDouble(lowPortUtil);
					if(portUse < lowPortUse){
						msg = "OpUtils-SPM-LOW-PORT-UTL: "+msg+lowPortUtil+"% ";
					}
					else{
						msg = "OpUtils-SPM-HIGH-PORT-UTL: "+msg+highPortUtil+"% ";
					}		
					Syslog.send(msg);
				}
			}
		}
	}
	//Returns the syslog message for the given severity.
	private static String getSyslogMessage(int severity,String ipOrHost,String portNo,String ifindex,String macAddress,String ipAddress,String dns,String condition)throws Exception{
		String msg="";
		macAddress = getProperValue(macAddress);
		ipAddress = getProperValue(ipAddress);
		dns = getProperValue(dns);
		condition = getProperValue(condition);
		switch(severity){
			case 1: //State
			{
				//The switch 10.0.0.3 with port 1 has changed its state to used, having mac ip address dns name.
				msg = "STATE-CHANGED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has changed its state to used, having mac '"+macAddress+"', ip '"+ipAddress+"', dns '"+dns+"'";
			}
			break;
			case 11: //State Available
			{
				//The switch 10.0.0.3 with port 1 has changed its state to Available, having mac ip address dns name.
				msg = "STATE-CHANGED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has changed its state to Available, having mac '"+macAddress+"', ip '"+ipAddress+"', dns '"+dns+"'";
			}
			break;
			case 2: //Modified
			{
				//The switch 10.0.0.3 with port 1 has its properties modified
				msg = "MAC-CHANGED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has its "+condition;
			}
			break;
			case 3: //MAC
			{
				//The switch 10.0.0.3 with port 1 has a new MAC xx:yy:zz:aa:bb:cc added
				msg = "MAC-DETECTED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has a new MAC '"+macAddress+"' added";
			}
			break;
			case 4: //Deleted
			{
				//The switch 10.0.0.3 with port 1 has its MAC xx:yy:zz:aa:bb:cc removed
				msg = "MAC-DELETED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has its MAC ["+macAddress+"] removed";
			}
			break;
			case 5: //Disabled
			{
				//The switch 10.0.0.3 with port 1 has been disabled
				msg = "PORT-DISABLED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has been disabled";
			}
			break;
			case 6: //Multiple MAC
			{
				//This switch 10.0.0.3 with port 1 has multiple devices [xx:yy:zz:aa:bb:cc zz:yy:xx:bb:aa:cc] detected for a device connected
				msg = "MULTIMAC-DETECTED: ";
				condition = condition.substring(condition.indexOf("[")+1,condition.indexOf("]"));
				msg += "Multiple devices ["+condition+"] detected for a device "+"["+macAddress+"]"+" connected in the switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex;
			}
			break;
			case 7: //Virtual IP
			{
				//This switch 10.0.0.3 with port 1 has multiple IPs detected for a device
				msg = "VIRTUALIP-DETECTED: ";
				condition = condition.substring(condition.indexOf("[")+1,condition.indexOf("]"));
				msg += "Virtual IP Address ["+condition+"] detected for a device "+"["+macAddress+"]"+" connected in the switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex;			
			}
		}
		return msg;
	}
	private static String getProperValue(String value)throws Exception{
		if(value==null || value.equals("") || value.equalsIgnoreCase("null")){
			value = "--";
		}
		return value;
	}
	private static String portScheme = null;
	private static String opPort = null;
	public static String opsInstalledHost = null;
	private static String highPortUtil = "";

	private static String getSwitchHiberLink(Object id,Object taskId,String ipOrHost,String subject,String sysName)throws Exception{
		StringBuilder sb = new StringBuilder();

		Date date = new Date();
		String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,I18nUtil.getOSLocale());
		if(opsInstalledHost == null)
		{
			SPMCommonUtil.getIPofOpUtilsMachine();
		}
		if(portScheme == null || opPort == null)
		{
			getHttpPortFromServerSettings();
		}
		String hiberlink ="<a target=_blank href="+portScheme.toLowerCase()+"://"+opsInstalledHost+":"+opPort+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMSwitch/"+ipOrHost+">"+ipOrHost+"</a>";
		sb.append("<style>.txtbold { font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 11px;font-weight: bold;text-transform: none;color: #000000;text-decoration: none; }");
		sb.append(".txt { font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 11px;text-decoration: none;font-weight: normal;}");
		sb.append("</style>");
		sb.append("<table cellpadding=\"1\" cellspacing=\"1\"  width=\"100%\" style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 12px;color: #000000;background-color: #FFFFFF; border: 0px solid #7FB6DF;\">");
		sb.append("<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.SWITCH_NAME")+"</td><td>:</td><td>"+hiberlink+"</td></tr>");
		if(SPMAPIUtil.isNotNull(sysName))
		{
			sb.append("<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.SYS_NAME")+"</td><td>:</td><td>"+escapeHtml(sysName)+"</td></tr>");
		}
		String tableContent = "<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.spm.GENERATED_ON")+"</td><td>:</td><td>"+sdf.format(date) + "</td></tr>";
		tableContent += "<tr><td width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.SOURCE")+"</td><td>:</td><td>CalvoDex "+I18nUtil.getOSLocaleMsg(ReportUtil.getProductName())+"</td></tr>";
		sb.append(tableContent);
		sb.append("<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.DESCRIPTION")+"</td><td>:</td><td nowrap>"+subject+"</td></tr>");
		sb.append("</table>");
		return sb.toString();
	}
	private static String construtctMessageForMail(SelectQuery selquery,String severity,String ipOrHost,String subject,Object id,Object taskId,String sysName)throws Exception{
		StringBuilder sb = new StringBuilder();
		DataObject dataObj = null;
		try{
			selquery.addSelectColumn(new Column("SwitchPort","RESOURCEID"));
			selquery.addSelectColumn(new Column("SwitchPort","IFINDEX"));
			selquery.addSelectColumn(new Column("SPMAlerts","ALERTID"));

			selquery.addSelectColumn(new Column("OpUtilsSNMPInterface","RESOURCEID"));
			selquery.addSelectColumn(new Column("OpUtilsSNMPInterface","IFINDEX"));

			selquery.addSelectColumn(new Column("IPResources","RESOURCEID"));
			selquery.addSelectColumn(new Column("IPResources","IP_INDEX"));

			selquery.addSelectColumn(new Column("FDBTable","MACADDRESS"));
			selquery.addSelectColumn(new Column("FDBTable","VLAN_ID"));
			selquery.addSelectColumn(new Column("SPMVlan","ID"));
			selquery.addSelectColumn(new Column("SPMVlan","IFINDEX"));

			dataObj = DataAccess.get(selquery);
			Iterator itr = dataObj.getRows("SPMAlerts");
			Iterator itrspmvlan = null;
			Iterator itrmac = null;
			Row spmAlertR = null;
			Row switchport = null;
			Row opusnmpInt = null;
			int totalAlerts = dataObj.size("SPMAlerts");
			if(totalAlerts > 0)
			{
				String header = getSwitchHiberLink(id,taskId,ipOrHost,subject,sysName);
				sb.append(header);
				sb.append("<br><span class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.TOTAL")+"&nbsp;:&nbsp;"+totalAlerts+"</span><table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;border: 1px solid #7FB6DF;\" width=\"100%\" border=\"0\" cellpadding=\"1\" cellspacing=\"1\">");
				sb.append("<tr style=\"font-size: 14px;color: #000000;background-color:#74c9f9;font-family: Verdana, Arial, Helvetica, sans-serif;\">");
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.PORT_NO")+"&nbsp;</b></td>"); //PORT NO
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IFNAME")+"&nbsp;</b></td>"); //IF NAME
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.common.IF_ALIAS")+"&nbsp;</b></td>"); //IF ALIAS
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IF_DESCR")+"&nbsp;</b></td>"); //IF DESCR
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.DESCRIPTION")+"&nbsp;</b></td>"); //DESCRIPTION
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.PHYSICAL_LOCATION")+"&nbsp;</b></td>"); //LOCATION
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IP_ADDRESS")+"&nbsp;</b></td>"); //IP ADDRESS
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.MAC_ADDRESS")+"&nbsp;</b></td>"); //MAC ADDRESS
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.DNS_NAME")+"&nbsp;</b></td>"); //DNS NAME
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IFINDEX")+"&nbsp;</b></td>"); //IF INDEX
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IF_TYPE")+"&nbsp;</b></td>"); //IF TYPE
				sb.append("</tr>");
				String url = portScheme.toLowerCase()+"://"+opsInstalledHost+":"+opPort;
				Object value = null;
				String contentTr = null;
				int r=0;
				while(itr.hasNext()){
					spmAlertR = (Row)itr.next();
					System.out.println("jjjsss Alerts "+spmAlertR);
					contentTr = "<tr style=\"background-color: #FFFFFF;\">";
					if((r%2) == 0){
						contentTr = "<tr style=\"background-color: #F8F8F8;height:25px;\">";
					}
					r=r+1;
					sb.append(contentTr);
					switchport = dataObj.getRow("SwitchPort",new Criteria(new Column("SwitchPort","IFINDEX"),spmAlertR.get("IFINDEX"),0));
					opusnmpInt = dataObj.getRow("OpUtilsSNMPInterface",new Criteria(new Column("OpUtilsSNMPInterface","IFINDEX"),spmAlertR.get("IFINDEX"),0));
					String portNum = switchport.get("PORTNO")+"";
					String ifIndex = switchport.get("IFINDEX")+"";
					if(portNum.equalsIgnoreCase("null") || portNum.equals("")){
						portNum =ifIndex;
					}
					sb.append("<td class=txt align=left><a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+portNum+"</a></td>"); //PORT NO
					sb.append("<td class=txt align=left>"+(switchport.get("IFNAME") == null ? "--":escapeHtml(switchport.get("IFNAME")))+"</td>");  //IF NAME
					sb.append("<td class=txt align=left>"+(switchport.get("IFALIASNAME") == null ? "--":escapeHtml(switchport.get("IFALIASNAME")))+"</td>");  //IF ALIAS
					sb.append("<td class=txt align=left>"+(opusnmpInt.get("IFDESCR") == null ? "--":escapeHtml(opusnmpInt.get("IFDESCR")))+"</td>");  //IF DESCR
					Object valueI18key = spmAlertR.get("DESCRIPTION_I18NKEY");
					value = "--";
					if(valueI18key != null && !valueI18key.equals("null")){
						String valueI18Args = I18nUtil.getProperI18Args(spmAlertR.get("DESCRIPTION_I18NARGS")+"");
						String[] argsArr = valueI18Args.split("@@@");
						int totalArgs = argsArr.length;
						for(int i=0;i<totalArgs;i++){
							argsArr[i] = I18nUtil.getOSLocaleMsg(argsArr[i]);
						}
						value= I18nUtil.getOSLocaleMsg(valueI18key.toString(),(Object[])argsArr);
					}
					sb.append("<td class=txt align=left>"+value+"</td>");  //DESCRIPTION
					sb.append("<td class=txt align=left>"+(switchport.get("LOCATION") == null ? "--":escapeHtml(switchport.get("LOCATION")))+"</td>");  //LOCATION
					//Getting ip and mac information for port
					itrspmvlan = dataObj.getRows("SPMVlan",new Criteria(new Column("SPMVlan","IFINDEX"),spmAlertR.get("IFINDEX"),0));
					List vlanLis = new ArrayList();
					Row spmvlanR = null;
					while(itrspmvlan.hasNext()){
						spmvlanR = (Row)itrspmvlan.next();
						vlanLis.add(spmvlanR.get("ID"));
					}
					//Getting MAC Address based on vlan and ifindex
					itrmac = dataObj.getRows("FDBTable",new Criteria(new Column("FDBTable","VLAN_ID"),vlanLis.toArray(),8));
					List<String> macLis = new ArrayList<String>();
					Row macR = null;
					while(itrmac.hasNext()){
						macR = (Row)itrmac.next();
						if(!macLis.contains(macR.get("MACADDRESS")+"")){
							macLis.add(macR.get("MACADDRESS")+"");
						}
					}
					String mac;
					String[] macArray = macLis.toArray(new String[0]);
					Criteria macCri = new Criteria(new Column("IPResources","MACADDRESS"),macArray,8);
					itrmac = dataObj.getRows("IPResources",macCri);
					macLis = new ArrayList<String>();
					String ips ="";
					String dns = "";
					mac = "";
					while(itrmac.hasNext()){
						macR = (Row)itrmac.next();
						if(macR.get("MACADDRESS") != null && !macLis.contains(macR.get("MACADDRESS")+"")){
							macLis.add(macR.get("MACADDRESS")+"");
							ips = ips+(macR.get("IPADDRESS") == null ? "":escapeHtml(macR.get("IPADDRESS")))+"<br>";
							mac = mac+(macR.get("MACADDRESS") == null ? "":escapeHtml(macR.get("MACADDRESS")))+"<br>";
							dns = dns+(macR.get("DNSNAME") == null ? "":escapeHtml(macR.get("DNSNAME")))+"<br>";
						}
					}
					if(!ips.equals(""))
					{
						ips = "<a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+ips+"</a>";
					}
					sb.append("<td class=txt align=left>"+ips+"</td>");  //IP ADDRESS
					if(!mac.equals(""))
					{
						mac = "<a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+mac+"</a>";
					}

					sb.append("<td class=txt align=left>"+mac+"</td>");  //MAC Adress
					if(!dns.equals(""))
					{
						dns = "<a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+dns+"</a>";
					}
					sb.append("<td class=txt align=left>"+dns+"</td>");  //DNS NAME
					sb.append("<td class=txt align=left>"+(switchport.get("IFINDEX") == null ? "--":(switchport.get("IFINDEX")))+"</td>");  //IF INDEX
					sb.append("<td class=txt align=left>"+(opusnmpInt.get("IFTYPE") == null ? "--":(opusnmpInt.get("IFTYPE")))+"</td>");  //IF TYPE
					sb.append("</tr>");
				}
				sb.append("</table>");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			logger.log(Level.WARNING, " Exception in send mail {0}",ex);
		}
		return sb.toString();
	}

	private static Object getValueWithHLink(String columnName,Object value,String url)throws Exception{
		return value;
	}

	private static String escapeHtml(Object value){
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static void getRemovedDnsDetails(TableModel tmMac,StringBuilder sb,String url)throws Exception{
		int tmRow = tmMac.getRowCount();
		int tmCol = tmMac.getColumnCount();
		int index = sb.indexOf("MMM");
		String td = "<td class=txt align=left>";
		Object value;
		String tdData = "";
		for(int tmR=0;tmR<tmRow;tmR++){
			for(int tmC=0;tmC<tmCol;tmC++){
				value = tmMac.getValueAt(tmR,tmC);
				if(value==null){
					value = "--";
				}
				tdData += td+getValueWithHLink(tmMac.getColumnName(tmC),value,url)+"</td>";
			}
		}
		sb.delete(index,index+3);
		sb.insert(index,tdData);
	}
	
}
