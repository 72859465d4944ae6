package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class ReportsAPIUtil
{
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(0x84ACD4);
			private void getAdvancedSwitchesByUsage_PortView(HttpServletRequest request, Document document, OutputStream responseOutputStream)
					{
						//For pdf and csv Report of Switch Port View.
						//For filter text
						String subFilter = request.getParameter("subfilter");
						String switchName = request.getParameter("switchName");
						String taskName = request.getParameter("taskName");
						String vendorName = request.getParameter("vendorName");
						String severity = request.getParameter("severity");
						String ifSpeed = request.getParameter("ifSpeed");
						String ifType = request.getParameter("ifType");

						String viewAs = request.getParameter("viewAs");
						request.getParameter("reportName");

						ArrayList<String> visibleColumns=new ArrayList<String>();
						HashMap visibleColumnsMap = new HashMap();
						HashMap headerMap=new HashMap();

						Connection connection = null;
						DataSet dataset = null;
						try
						{
							PdfPTable devStatusTable = null;

							String headerData1 = "";	//Switch Name
							String headerData2 = ""; //Port
							String headerData3 = ""; //ifIndex
							String headerData4 = ""; //ifName
							String headerData5 = ""; //ifAlias
							String headerData6 = ""; //ifSpeed
							String headerData7 = ""; //ifType
							String headerData8 = ""; //ifDescription 
							String headerData9 = ""; //Status

							headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
							headerData2 = I18nUtil.getMsg("opu.views.PORT");
							headerData9 = I18nUtil.getMsg("opu.views.STATUS");
							headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");
							headerData4 = I18nUtil.getMsg("IfName");
							headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
							headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
							headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
							headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");
							//To get Selected Columns from DB
							String apiKey = request.getParameter("apiKey");
							Long userId = getUserId(apiKey);

							if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler"))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByScheduler");
							}
							else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor"))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByVendor");
							}
							else if(isNotNull(ifType))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortViewByIfType");
							}
							else if(isNotNull(ifSpeed))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortsViewByIfSpeed");
							}
							else
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_PortsByUsage");
							}
		
							if(!visibleColumnsMap.isEmpty() && visibleColumnsMap!=null)
							{
								JSONArray jsonArr = new JSONArray();
								if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler"))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByScheduler");
								}
								else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor"))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByVendor");
								}
								else if(isNotNull(ifType))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortViewByIfType");
								}
								else if(isNotNull(ifSpeed))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortsViewByIfSpeed");
								}
								else
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_PortsByUsage");
								}
								for (int j = 0; j < jsonArr.length(); j++) 
								{
    								visibleColumns.add(jsonArr.getString(j));
								}
							}
							else
							{
								String[] visibleColumn = new String[] {"switch-name", "connected-switch-port", "availability", "connected-port-ifindex", 
								"connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
								visibleColumns.addAll(Arrays.asList(visibleColumn));
							}

							ArrayList visibleHeaderList= new ArrayList();
							String[] headerData= new String[] {headerData1, headerData2, headerData9, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
							String[] headerAttributes = new String[] {"switch-name", "connected-switch-port", "availability", "connected-port-ifindex", 
								"connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"}; 

							int noOfCol =visibleColumns.size();
							int[] widthSize=new int[]{ 15, 8 , 9 , 9 , 15, 10 ,10, 15, 15};
							int[] setW = new int[noOfCol];

							ArrayList<String> headerAttributesList = new ArrayList<String>();
							headerAttributesList.addAll(Arrays.asList(headerAttributes));

							visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);

							if(viewAs.equals("CSV"))
							{
								generateCsvRow( visibleHeaderList , responseOutputStream);
							}
							else if(viewAs.equals("PDF"))
							{	
								String switch_name = "";
								String scheduler_name = "";
								String vendor_name = "";
								String status = "";
								String if_speed = "";
								String if_type = "";
								if(!isNotNull(switchName))
									switch_name = I18nUtil.getMsg("All");
								else
									switch_name = switchName;
								headerMap.put("Switch name",switch_name);
								if(!isNotNull(severity))
									status = I18nUtil.getMsg("All");
								else if(severity.equalsIgnoreCase("1"))
									status = I18nUtil.getMsg("opu.views.USED");
								else if(severity.equalsIgnoreCase("5"))
									status = I18nUtil.getMsg("opu.views.AVAILABLE");
								else if(severity.equalsIgnoreCase("2"))
									status = I18nUtil.getMsg("opu.views.TRANSIENT");
								headerMap.put("Status",status);
								if(isNotNull(taskName))
								{
									scheduler_name = taskName;
									headerMap.put("Scheduler name",scheduler_name);
								}
								else if(isNotNull(vendorName))
								{
									vendor_name = vendorName;
									headerMap.put("Vendor name",vendor_name);
								}
								else if(isNotNull(ifSpeed))
								{
									if_speed = ifSpeed;
									headerMap.put("If speed",if_speed);
								}
								else if(isNotNull(ifType))
								{
									if_type = ifType;
									if(!if_type.equalsIgnoreCase("All"))
									{
										if_type = getI18NKeyFromIntegerCategorySet(if_type,"IFTYPE");
									}	
									headerMap.put("If type",if_type);
								}
							
								if(!isNotNull(switchName) || (isNotNull(severity)) || (isNotNull(taskName)) || (isNotNull(vendorName)) || (isNotNull(ifSpeed)) || (isNotNull(ifType)))
								{
									PDFUtil headerObject = new PDFUtil();
									headerObject.addFilterHeader(document,headerMap);
								}

								//Adding the table containing the switch port rows.
								devStatusTable = getPdfPTable(noOfCol,190/noOfCol,0,0,1);
								int sumOfWidth = Arrays.stream(setW).sum();

								if(sumOfWidth < 110)
								{
									int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
									Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
								}
								devStatusTable.setWidths(setW);
								devStatusTable.setSpacingBefore(10f);
								devStatusTable.setWidthPercentage(90);
								devStatusTable.getDefaultCell().setPadding(3);
								devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
								devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
								devStatusTable.getDefaultCell().setMinimumHeight(15);
								devStatusTable.getDefaultCell().setBorderColor(repborder);
								generateAdvancedPdfRow(visibleHeaderList,devStatusTable,true);
							}

							//To retrieve column data from DB to append in reports...
							SelectQuery selectQuery = getSwitchPortByStatusSelectQuery(request);
							OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
							opuscopeuser.addSPMSwitchJoin(selectQuery);
							int datasetSize = 0;
							connection = RelationalAPI.getInstance().getConnection();
							dataset = RelationalAPI.getInstance().executeQuery(selectQuery,connection);
							while(dataset.next())
							{
								datasetSize = 1;
								String rowData1 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
								String rowData2 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.PORTNO"));
								String rwoData9 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SwitchPort.AVAILABILITY"));
								String rowData3 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX"));
								String rowData4 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.IFNAME"));
								String rowData5 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.IFALIASNAME"));
								String rowData6 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
								String rowData7 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"));
								String rowData8 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));

								String rowData9 = getI18NKeyFromIntegerCategorySet(rwoData9,"SwitchPort_AVAILABILITY");
								rowData7 = getI18NKeyFromIntegerCategorySet(rowData7,"IFTYPE");

								String[] rowData = new String[] {rowData1, rowData2, rowData9, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};

								String[] rowAttributes = new String[] {"switch-name", "connected-switch-port", "availability", "connected-port-ifindex", 
								"connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};

								ArrayList visibleRowList= new ArrayList();
								ArrayList<String> rowAttributesList = new ArrayList<String>();
								rowAttributesList.addAll(Arrays.asList(rowAttributes));
								visibleRowList = getVisibleRowData(visibleColumns,rowAttributesList,rowData);

								if(viewAs.equals("CSV"))
									generateCsvRow(visibleRowList, responseOutputStream);

								if (viewAs.equals("PDF"))
								{
									devStatusTable.getDefaultCell().setBorderWidth(0.5f);
									generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
								}
							}
							if (viewAs.equals("PDF"))
							{
								document.add(devStatusTable);
								document.add(getDummyTable());
								String nodatamessage = "";
								nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
								document.add(getBottomTable(nodatamessage));
							}
						}
						catch(SQLException ex)
						{
				        	logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() :: SQLException :: {0}",ex);
							ex.printStackTrace();
						}
						catch(QueryConstructionException ex)
						{
							logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() :: QueryConstructionException :: {0}",ex);
							ex.printStackTrace();
						}
						catch(Exception ex)
						{
							logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() :: Exception :: {0}",ex);
							ex.printStackTrace();
						}
						finally
						{
				       		if(dataset != null)
							{
								try
								{
									dataset.close();
								}
								catch(SQLException ex)
								{
									logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() SQLException :: dataset.close {0}",ex);
									ex.printStackTrace();
								}
							}
							if(connection != null)
							{
								try
								{
									connection.close();
								}
								catch(SQLException ex)
								{
									logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() SQLException ::  connection.close {0}",ex);
									ex.printStackTrace();
								}
							}
						}
					}
}
