package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.api.ipam.IPAMAPIGetQuery;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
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

public class ReportsAPIUtil {

	private static Logger logger = Logger.getLogger("OpUtilsAPI");

	private Color repborder = new Color(8694996);
    private Font filterFont = new Font(font, 9f, Font.BOLD, new Color(1840744));

	private void getIPAM_IPView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
		String viewAs = request.getParameter("viewAs");
		String subnetAddress = request.getParameter("subnetAddress");
		String subnetId = request.getParameter("subnetId");
		String status = request.getParameter("status");
        	
        	ArrayList<String> visibleColumns = new ArrayList<>();
        	HashMap visibleColumnsMap = new HashMap<>();
        	
		Connection connection = null;
		DataSet dataset = null;
		 try {
			 PdfPTable devStatusTable = null;
			String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
			String headerData2 = I18nUtil.getMsg("opu.views.DNS_NAME");
			String headerData3 = I18nUtil.getMsg("opu.views.STATUS");
			String headerData4 = I18nUtil.getMsg("opu.views.RESERVED_STATUS");
			String headerData5 = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
			String headerData6 = I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME");
			String headerData7 = I18nUtil.getMsg("opu.views.getIPAM_IPView");
			
			String apiKey = request.getParameter("apiKey");
                        Long userId = getUserId(apiKey);
                        
			String[] headerData = new String[7];
			String[] headerAttributes = new String[7];

			int[] widthSize = new int[10];
			int noOfCol = 0;
			
			if(reportName.equals("UnusedIPAddress_IPView")){
	        	visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_UnUsedIPsView");
	        }else if(reportName.equals("ReservedStaticIPAddress_IPView")){
	        	visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_StaticIPIPsView");
			}else if(reportName.equals("IPUsageSummary_IPView")){
	        	visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_UsageSummaryIPsView");
			}    

			// getting visible columns for both pdf and csv
			if(!visibleColumnsMap.isEmpty() && visibleColumnsMap !=null){
				JSONArray jsonArr = new JSONArray();

				if(reportName.equals("UnusedIPAddress_IPView")){
					jsonArr = ((JSONArray)visibleColumnsMap.get("OpUtils_Reports_UnUsedIPsView"));
				}else if(reportName.equals("ReservedStaticIPAddress_IPView")){
					jsonArr = ((JSONArray)visibleColumnsMap.get("OpUtils_Reports_StaticIPIPsView"));
				}else if(reportName.equals("IPUsageSummary_IPView")){
					jsonArr = ((JSONArray)visibleColumnsMap.get("OpUtils_Reports_UsageSummaryIPsView"));
				}

				for(int j=0;j<jsonArr.length();j++){
					visibleColumns.add(jsonArr.getString(j));
				}    
			}else{
				if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")){
					String[] visibleColumn = new String[]{"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
					visibleColumns.addAll(Arrays.asList(visibleColumn));
				}else if(reportName.equals("ReservedStaticIPAddress_IPView")){
					String[] visibleColumn = new String[]{"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
					visibleColumns.addAll(Arrays.asList(visibleColumn));
				}
			}
			if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")){
				headerAttributes = new String[] {"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
			}else if(reportName.equals("ReservedStaticIPAddress_IPView")){
				headerAttributes = new String[] {"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
			}
			
			headerData = new String[] { headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
			
        	noOfCol = visibleColumns.size();
        	widthSize = new int[]{12, 15, 9, 12, 20, 20, 12};
        	// width setting
        	
                ArrayList visibleHeaderList = new ArrayList<>();           
                int[] setW = new int[noOfCol];

                for (int i = 0, j = 0; i < headerAttributes.length; i++) {
                	if(visibleColumns.contains(headerAttributes[i])){
                		visibleHeaderList.add(headerData[i]);
                		setW[j] = widthSize[i];
                		j++;
                	}
                }  
			if(viewAs.equals("CSV")){
				generateCsvRow(visibleHeaderList, responseOutputStream);
			}
			if(viewAs.equals("PDF")){
				PdfPTable devFilterTable = null;
        		devFilterTable = getPdfPTable(5, 100, 0, 0, 1); 
        		int [] setWidth = {20, 20, 20, 20, 20 };
        		devFilterTable.setWidths(setWidth);
        		
        		String SubnetAdd = "";
        		String ipStatus = "";
        		
        		if(isNotNull(subnetAddress)){
        			SubnetAdd = subnetAddress;
        		}else{
        			SubnetAdd = I18nUtil.getMsg("All");
        		}
        		
        		if(isNotNull(status)){
        			if(status.equalsIgnoreCase("0") || status.equalsIgnoreCase("all")){
        				ipStatus = I18nUtil.getMsg("All");
        			}else if(status.equalsIgnoreCase("1")){
        				ipStatus = I18nUtil.getMsg("opu.views.USED");
        			}else if(status.equalsIgnoreCase("2")){
        				ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT");
        			}else if(status.equalsIgnoreCase("3")){
        				ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
        			}else if(status.equalsIgnoreCase("4")){
        				ipStatus = I18nUtil.getMsg("opu.common.Unknown");
        			}else if(status.equalsIgnoreCase("5")){
        				ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED");
        			}
        		}

	        	PdfPCell cell1 = getPdfPCell(new Phrase("", this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				PdfPCell cell2 = getPdfPCell(new Phrase("", this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipam.IP_VIEW"), this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
				PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET") +": "+ SubnetAdd, this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
				PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipam.IPStatus") +": "+ ipStatus, this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
				devFilterTable.addCell(cell1);	
				devFilterTable.addCell(cell2);
				devFilterTable.addCell(cell3);
				devFilterTable.addCell(cell4);
				devFilterTable.addCell(cell5);
				document.add(devFilterTable); 
				document.add(getDummyTable());
				
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);   
    			
                // spread the remaining width evenly over the visible columns
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth<100){
                	int widthSizeBalance = (100 - sumOfWidth)/noOfCol;
                	Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
                }
                
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(this.repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable); //creating pdf header
			}	

                 SelectQuery query = null;
                 
                 if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")){
                 	query = IPAMAPIGetQuery.getUnUsedIPSelectQuery(status);
                 }else if(reportName.equals("ReservedStaticIPAddress_IPView")){
                 	query = IPAMAPIGetQuery.getReservedStaticIPSelectQuery(status);
                 }
                Criteria baseCriteria = query.getCriteria();
                Criteria criteria = baseCriteria;
                if(subnetAddress != null) {
                        criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 2);
                        criteria = criteria.or(new Criteria(new Column("SubNetwork", "SUBNET_NAME"), subnetAddress, 2));
                        criteria = baseCriteria == null ? criteria : baseCriteria.and(criteria);
                }else if(isNotNull(subnetId)){
                	long subnetIdLong = IPAMAPIUtil.getActualSubnetId(subnetId);
                	query.addJoin(new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 1));
                	criteria = new Criteria(new Column("TreeToSubNet", "GID"), subnetIdLong, 2);
                        criteria = baseCriteria == null ? criteria : baseCriteria.and(criteria);
                }
                query.setCriteria(criteria);
				 
				OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
                opuscopeuser.addIPAMSubnetJoin(query);

				int datasetSize = 0;
				connection = RelationalAPI.getInstance().getConnection();
				dataset = RelationalAPI.getInstance().executeQuery(query, connection);
				
				while (dataset.next()) {
				datasetSize=1;
					String hostIp = IPAMAPIUtil.getActualIPAddress(dataset.getValue("IPResources.ADDRINLONG"), "ADDRINLONG");
					
					String rowData1 = hostIp;
					String rowData2 = IPAMAPIUtil.getNullCheckDnsName(hostIp,""+dataset.getValue("IPResources.DNSNAME"));
					String rowData3 = I18nUtil.getMsg(""+dataset.getValue("IntegerCategorySet.DESCRIPTION_I18NKEY"));
					String rowData4 = I18nUtil.getMsg(""+dataset.getValue("t1.DESCRIPTION_I18NKEY"));
					String rowData5 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(""+dataset.getValue("IPResources.LASTALIVETIME")));
					String rowData6 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(""+dataset.getValue("IPResources.LASTUPDATETIME")));
					String rowData7 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SNMPResources.SYSLOCATION"));
					
					String[] rowData = new String[] { rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};    
				
				String[] rowAttributes = new String[] {"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};

					ArrayList visibleRowList = new ArrayList<>();
						for (int i = 0; i < rowAttributes.length; i++) {
							if(visibleColumns.contains(rowAttributes[i])){
								visibleRowList.add(rowData[i]);
							}
						}      
                			if(viewAs.equals("CSV")){
                    			generateCsvRow(visibleRowList,responseOutputStream);//Generate a row in csv
                				}
                			if(viewAs.equals("PDF")){
                    			devStatusTable = generatePdfRow(visibleRowList,devStatusTable);
                    			}
               			}

                			if(viewAs.equals("PDF")){
							document.add(devStatusTable);
							document.add(getDummyTable());    
							String nodatamessage = (datasetSize==0)?I18nUtil.getMsg("Nodata"):"";
							document.add(getBottomTable(nodatamessage));
						}
						
		}catch (SQLException ex) {
            logger.log(Level.WARNING, " getIPAM_IPView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getIPAM_IPView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getIPAM_IPView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
			if (dataset != null) {
				try {
					dataset.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getIPAM_IPView() SQLException :: dataset.close {0}", ex);
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getIPAM_IPView() SQLException :: connection.close {0}", ex);
					ex.printStackTrace();
				}
			}
		}
	}
}
