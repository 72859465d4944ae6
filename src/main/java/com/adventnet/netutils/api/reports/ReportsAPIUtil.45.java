package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports API Implementation,
 * <ul><li> It convert the data from report list grid to PDF format</li>
 * <li> It convert the data from report list grid to CSV format</li></ul>
 *
 */
public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    /**
     * returns formatted ip details for the incoming query parameters.
     *
     * @param query selectquery
     * @param request httpservlet request
     * @return linkedhashmap details of the result in key-value format
     */
    public LinkedHashMap getConnectedIPDetails(SelectQuery query, HttpServletRequest request) {
        // Append ip address, dns name and vlan name of the connection
        query.addSelectColumn(new Column("IPResources2", "IPADDRESS", "IPResources2" + ".IPADDRESS"));
        query.addSelectColumn(new Column("IPResources2", "DNSNAME", "IPResources2" + ".DNSNAME"));
        query.addSelectColumn(new Column("SPMVlan", "VLAN_NAME", "SPMVlan" + ".VLAN_NAME"));

        LinkedHashMap allPortDetails = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(query, connection);
            int i = 0; // Keeps the keys unique when switch and ifindex repeat

            while (dataset.next()) {
                LinkedHashMap portDetails = new LinkedHashMap();
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), dataset.getValue("SPMInputConfig.SWITCHNAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("CONFIG_ID"), dataset.getValue("SPMInputConfig.CONFIG_ID"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), "" + dataset.getValue("SwitchPort.IFINDEX"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), dataset.getValue("SwitchPort.IFNAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), "" + dataset.getValue("SwitchPort.PORTNO"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("RESOURCEID"), dataset.getValue("SwitchPort.RESOURCEID"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("VLAN_NAME"), dataset.getValue("SPMVlan.VLAN_NAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("VLAN"), dataset.getValue("SPMVlan.VLAN"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("connected-ip"), dataset.getValue("IPResources2.IPADDRESS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("connected-mac"), dataset.getValue("FDBTable.MACADDRESS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("connected-dns"), dataset.getValue("IPResources2.DNSNAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LASTALIVETIME"), IPAMAPIUtil.getCorrectDate("" + dataset.getValue("IPResources1" + ".LASTALIVETIME")));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SwitchPort.OPERATIONALSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABILITY"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SwitchPort.AVAILABILITY")), "SwitchPort_AVAILABILITY"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("ADMINSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SwitchPort.ADMINSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LAST_CHANGE_TIME"), IPAMAPIUtil.getCorrectDate("" + dataset.getValue("SwitchPort.LAST_CHANGE_TIME")));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), dataset.getValue("SwitchPort.IFALIAS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"), dataset.getValue("OpUtilsSNMPInterface.IFDESCR"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OpUtilsSNMPInterface.IFTYPE")), "IFTYPE"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSNAME"), dataset.getValue("SNMPRESOURCES.SYSNAME"));

                // The key of this map consists of switch id, ifindex and a running count

                allPortDetails.put(dataset.getValue("SPMInputConfig.SWITCH_ID") + "_" + dataset.getValue("SwitchPort.IFINDEX") + "_" + (i++), portDetails);
            }

            if (request != null) {
                // this is append this details to the main hashmap
                try {
                    long count = 0;
                    // Setting this condition to get the count
                    List selectedColumns = query.getSelectColumns();
                    for (Object temp : selectedColumns) {
                        Column column = (Column) temp;
                        query.removeSelectColumn(column);
                    }
                    List sortedColumns = query.getSortColumns();
                    for (Object temp : sortedColumns) {
                        SortColumn column = (SortColumn) temp;
                        query.removeSortColumn(column);
                    }
                    query.setRange(null);
                    Column countColumn = new Column(null, "*").count();
                    countColumn.setColumnAlias("count");
                    query.addSelectColumn(countColumn);
                    String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
                    TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
                    if (tableModel != null && tableModel.getRowCount() > 0) {
                        for (int tempInt = 0; tempInt < tableModel.getRowCount(); tempInt++) {
                            count = Long.parseLong("" + tableModel.getValueAt(0, 0));
                        }
                    }
                    if (request.getParameter("rows") != null || request.getParameter("page") != null) {
                        String numOfObjects = (request.getParameter("rows") != null ? request.getParameter("rows") : "100");
                        long pageLength = Long.parseLong(numOfObjects);
                        long pages = 1;
                        if (pageLength > 0) {
                            pages = ((count % pageLength) == 0) ? (count / pageLength) : ((count / pageLength) + 1);
                            if (pages == 0) {
                                pages = 1;
                            }
                        }
                        long currentPage = (request.getParameter("page") != null ? Long.valueOf(request.getParameter("page")) : 1);
                        if (currentPage == 0) {
                            currentPage = 1;
                        }
                        allPortDetails.put("total", String.valueOf(pages));
                        allPortDetails.put("page", String.valueOf(currentPage));
                    }
                    allPortDetails.put("records", String.valueOf(count));
                } catch (Exception ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetails() :: Exception while getting the count :: {0}", ex);
                    ex.printStackTrace();
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetails() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetails() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getConnectedIPDetails() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetails() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetails() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return allPortDetails;
    }

    /**
     * Generate the instant report in either csv or PDF format with selected data.
     */
    public void generateInstantReport(HttpServletRequest request, FileOutputStream fos, OutputStream responseOutputStream, String viewName) {
        com.lowagie.text.Document document = null;
        try {
            String reportName = request.getParameter("reportName");
            String viewAs = request.getParameter("viewAs");
            if (viewAs.equals("PDF")) {
                document = new com.lowagie.text.Document(ReportsAPIConstants.REPORT_TO_PAGE_SIZE_MAPPING.get(reportName));
                int count = getGridColumnCount(request);
                // up to 6 columns the page size is A4,
                // 7 to 12 columns need A3,
                // 13 or more columns need A2
                if ("IPAMReport".equalsIgnoreCase(reportName) || "SubnetReport".equalsIgnoreCase(reportName)
                        || "SPMPortReport".equalsIgnoreCase(reportName) || "SPMSwitchReport".equalsIgnoreCase(reportName)) {
                    if (count >= 1 && count <= 6) {
                        document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A4);
                    } else if (count >= 7 && count <= 12) {
                        document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A3);
                    } else if (count >= 13) {
                        document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A2);
                    }
                }
                com.lowagie.text.pdf.PdfWriter.getInstance(document, fos);
                startPDFDoc(document, request, viewName);
                document.add(getDummyTable());
            }
            if ("maciplist".equalsIgnoreCase(reportName)) {
                getMACIP_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPAMReport".equalsIgnoreCase(reportName)) {
                getIP_Address_detailsView(request, document, responseOutputStream, reportName);
            } else if ("subnetReport".equalsIgnoreCase(reportName)) {
                 getSubnet_detailsView(request, document, responseOutputStream, reportName);
            } else if ("subnetTreeReport".equalsIgnoreCase(reportName)) {
                 getIPAMTree_detailsView(request, document, responseOutputStream, reportName);
            } else if ("switchTreeReport".equalsIgnoreCase(reportName)) {
                 getSPMTree_detailsView(request, document, responseOutputStream, reportName);
            } else if ("tableData".equalsIgnoreCase(reportName)) {
                getTableData(request, document, responseOutputStream, reportName);
            } else if ("DHCPReport".equalsIgnoreCase(reportName)) {
                getDHCP_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DHCPIPReport".equalsIgnoreCase(reportName)) {
                getDHCP_IP_Address_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DHCPScopeReport".equalsIgnoreCase(reportName)) {
                getDHCP_SCOPE_Address_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPHistoryReport".equalsIgnoreCase(reportName)) {
                getIP_History_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPAlertReport".equalsIgnoreCase(reportName)) {
                getIP_Alert_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPv6SubnetReport".equalsIgnoreCase(reportName)) {
                getIPv6_Subnet_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPv6Report".equalsIgnoreCase(reportName)) {
                getIPv6_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPv6HistoryReport".equalsIgnoreCase(reportName)) {
                getIPv6_History_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DiscoveredSubnetsReport".equalsIgnoreCase(reportName)) {
                getDiscovered_Subnet_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DiscoveredSubnetsv6Report".equalsIgnoreCase(reportName)) {
                getDiscovered_v6_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMPortReport".equalsIgnoreCase(reportName)) {
                getSPM_Ports_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMSwitchReport".equalsIgnoreCase(reportName)) {
                getSPM_Switch_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMHistoryReport".equalsIgnoreCase(reportName)) {
                getSPM_History_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMAlertReport".equalsIgnoreCase(reportName)) {
                getSPM_Alerts_detailsView(request, document, responseOutputStream, reportName);
            } else if ("adComputerReport".equalsIgnoreCase(reportName)) {
                getAD_Computers_detailsView(request, document, responseOutputStream, reportName);
            } else if ("rogueReport".equalsIgnoreCase(reportName)) {
                String rogueType = request.getParameter("rogueType");
                if (IPAMAPIUtil.isNotNull(rogueType)) {
                    if (rogueType.equalsIgnoreCase("guest")) {
                        getGuest_Reports_View(request, document, responseOutputStream, reportName);
                    } else {
                        getRogue_Reports_View(request, document, responseOutputStream, reportName);
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                endPDFDoc(document);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in generateInstantReport() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (document != null) {
                document.close();
            }
        }
    }

    private void getIPAMTree_detailsView(HttpServletRequest request, com.lowagie.text.Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        
        try {
            CommonUtil cu = new CommonUtil();
            boolean isDefaultAdmin = cu.isSuperAdmin();
            if (isDefaultAdmin) {

                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                IPAMAPIUtil ipamutil = new IPAMAPIUtil();
                LinkedHashMap ipdetMap = ipamutil.subnetWithGroupName();
                if (ipdetMap != null) {
                    Iterator it = ipdetMap.keySet().iterator();
                    JSONArray IPArray = new JSONArray();
                    while (it.hasNext()) {
                        Object key = it.next();
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    }

                    for (int i = 0; i < IPArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) IPArray.getJSONObject(i);
                        if (jsonObject != null) {
                            ArrayList ArrList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                            ArrayList rowList = new ArrayList();
                            for (Object key : ArrList) {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            }
                            generateCsvRow(rowList, responseOutputStream);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPAMTree_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getSPMTree_detailsView(HttpServletRequest request, com.lowagie.text.Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        try {
            CommonUtil cu = new CommonUtil();
            boolean isDefaultAdmin = cu.isSuperAdmin();
            if (isDefaultAdmin) {

                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                SPMAPIUtil spmutil = new SPMAPIUtil();
                LinkedHashMap ipdetMap = spmutil.switchWithGroupName();
                if (ipdetMap != null) {
                    Iterator it = ipdetMap.keySet().iterator();
                    JSONArray IPArray = new JSONArray();
                    while (it.hasNext()) {
                        Object key = it.next();
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    }

                    for (int i = 0; i < IPArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) IPArray.getJSONObject(i);
                        if (jsonObject != null) {
                            ArrayList ArrList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                            ArrayList rowList = new ArrayList();
                            for (Object key : ArrList) {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            }
                            generateCsvRow(rowList, responseOutputStream);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPMTree_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
