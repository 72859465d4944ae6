package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(8694996);
    private Font grayFont = new Font(font, 9, Font.NORMAL, Color.GRAY);

    public LinkedHashMap getPortsWithConnectedDetails(HttpServletRequest request) {
        Long[] groupIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "groupId");
        Long[] vlanIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "vlanId");
        String[] switchIPArr = IPAMAPIUtil.getParamValues(request, "switchIp");
        return getPortsWithConnectedDetails(groupIdArr, vlanIdArr, switchIPArr, request);
    }

    public LinkedHashMap getPortsWithConnectedDetails(Long[] groupIdArr, Long[] vlanIdArr, String[] switchIPArr) {
        return getPortsWithConnectedDetails(groupIdArr, vlanIdArr, switchIPArr, null);
    }

    public LinkedHashMap getPortsWithConnectedDetails(Long[] groupIdArr, Long[] vlanIdArr, String[] switchIPArr, HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        LinkedHashMap portDetailsMap = null;
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getConnectedDetailsQuery();

            Criteria criteria = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), 0, 0);
            criteria = criteria.and(new Criteria(new Column("SwitchPort", "STATUS"), 1, 0));
            selectQuery.setCriteria(criteria);

            if (vlanIdArr != null && vlanIdArr.length > 0) {
                Criteria vlanCriteria = new Criteria(new Column("SPMVlan", "VLAN"), vlanIdArr, 8);
                criteria = vlanCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }

            if (groupIdArr != null && groupIdArr.length > 0) {
                selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1));
                selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, 1));
	        selectQuery.addJoin(new Join("SPMTreeRelation", "SPMTreeGroups", new String[]{"GID"}, new String[]{"GID"}, 1));
                Criteria groupCriteria = new Criteria(new Column("SPMTreeRelation", "GID"), SPMTreeAction.getNodeIDSArr(groupIdArr), 8);
                criteria = groupCriteria.and(selectQuery.getCriteria());
                selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "CONFIG_ID", "SPMTreeToSwitch.CONFIG_ID"));
                selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "GID", "SPMTreeToSwitch.GID"));
                selectQuery.addSelectColumn(new Column("SPMTreeRelation", "GID", "SPMTreeRelation.GID"));
	        selectQuery.addSelectColumn(new Column("SPMTreeGroups", "GID", "SPMTreeGroups.GID"));
                selectQuery.setCriteria(criteria);
            }

            if (switchIPArr != null && switchIPArr.length > 0) {
                Criteria switchCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIPArr, 8);
                criteria = switchCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }

            if (request != null) {
                String startIndex = request.getParameter("page");
                String numOfObjects = (request.getParameter("rows") != null) ? request.getParameter("rows") : "100";
                if (isNotNull(startIndex) && isNotNull(numOfObjects)
                        && NumberUtils.isDigits(startIndex)
                        && NumberUtils.isDigits(numOfObjects)) {
                    int pageNo = Integer.valueOf(startIndex);
                    if (pageNo > 1) {
                        pageNo -= 1;
                        Range range = new Range(new Integer(numOfObjects) * (pageNo) + 1,
                                new Integer(numOfObjects));
                                selectQuery.setRange(range);
                    } else {
                        Range range = new Range(pageNo, new Integer(numOfObjects));
                        selectQuery.setRange(range);
                    }
                }

                String sortByColumn = request.getParameter("sortByColumn");
                String sortByType = request.getParameter("sortByType");
                List sortColumnList = null;
                if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                    Column column = null;
                    if (sortByColumn.equalsIgnoreCase("last-alive-time")) {
                        column = new Column("IPResources1", "LASTALIVETIME");
                    } else if (sortByColumn.equalsIgnoreCase("availability")) {
                        column = new Column("SwitchPort", "AVAILABILITY");
                    } else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                        column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                    } else {
                        column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                    }
                    SortColumn sortColumn = new SortColumn(column, (sortByType.equalsIgnoreCase("asc")) ? true : false);
                    sortColumnList = new ArrayList();
                    sortColumnList.add(sortColumn);
                }

                if (sortColumnList != null && sortColumnList.size() > 0) {
                    selectQuery.addSortColumns(sortColumnList);
                }
                List scol = selectQuery.getSortColumns();
                if ((scol == null) || (scol.size() <= 0)) {
                    SortColumn sortColumn = new SortColumn(new Column("SwitchPort", "PORTNO", "SWITCHPORT.PORTNO"), true);
                    selectQuery.addSortColumn(sortColumn);
                }
            }
            
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);

            logger.log(java.util.logging.Level.WARNING, "selectQuery selectQuery reports :::: {0}", RelationalAPI.getInstance().getSelectSQL(selectQuery));
            
            portDetailsMap = getConnectedIPDetails(selectQuery, request);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occured in getPortsWithConnectedDetails() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getPortsWithConnectedDetails() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getPortsWithConnectedDetails() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return portDetailsMap;
    }
    
    private Criteria getTimePeriodCriteria(String timePeriod, String fromdate, String todate) {
        Criteria timeCriteria = null;
        final long DAY_IN_MILLISECONDS = 86400000L;
        long periods = 0;
        if (timePeriod != null) {
            periods = timePeriod.equals("lst1Week") ? 7L
                    : timePeriod.equals("lst2Week") ? 14L
                            : timePeriod.equals("lst3Week") ? 21L
                                    : timePeriod.equals("lst1Month") ? 30L
                                            : timePeriod.equals("lst2Month") ? 60L
                                                    : timePeriod.equals("lst3Month") ? 90L : 0L;
        }
        try {
            Timestamp timeStampfromDate = null;
            Timestamp timeStamptoDate = null;

            if (periods != 0) {
                long currentTimeInLong = System.currentTimeMillis();
                long previousTime = periods * DAY_IN_MILLISECONDS;
                previousTime = currentTimeInLong - previousTime;
                timeStampfromDate = new Timestamp(previousTime);
                timeStamptoDate = new Timestamp(currentTimeInLong);
            } else if (fromdate != null && todate != null && timePeriod != null && timePeriod.equals("cp") && !fromdate.equals("null") && !todate.equals("null")) {
                fromdate = fromdate.replace('/', '-');
                todate = todate.replace('/', '-');

                DateFormat formatter;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = (Date) formatter.parse(fromdate);
                timeStampfromDate = new Timestamp(date.getTime());
                date = (Date) formatter.parse(todate);

                timeStamptoDate = new Timestamp(date.getTime());
            }
            if (timeStampfromDate != null && timeStamptoDate != null) {
                Criteria cri1 = new Criteria(new Column("SwitchPort", "LAST_CHANGE_TIME"), timeStampfromDate, 4);
                Criteria cri2 = new Criteria(new Column("SwitchPort", "LAST_CHANGE_TIME"), timeStamptoDate, 6);
                timeCriteria = cri1.and(cri2);
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "ReportsAPIUtil getTimePeriodCriteria() Exception: {0}", ex);
        }
        return timeCriteria;
    }
    
    public JSONArray getSwitchesList(HttpServletRequest request) {
        String taskName = request.getParameter("taskName");
        String vendorName = request.getParameter("vendorName");
        String ifSpeed = request.getParameter("ifSpeed");
        String ifType = request.getParameter("ifType");

        Connection connection = null;
        DataSet dataset = null;
        JSONArray jsonArray = new JSONArray();
        Criteria criteria = null;
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesList();

            if (isNotNull(taskName) && !taskName.equalsIgnoreCase("all")) {
                criteria = new Criteria(new Column("GroupTaskName", "TASK_NAME"), taskName, 0);
            }

            if (isNotNull(vendorName) && !vendorName.equalsIgnoreCase("all")) {
                Criteria vendorCriteria = new Criteria(new Column("SwitchOIDData", "TYPE"), vendorName, 0);
                if (criteria != null) {
                    criteria = criteria.and(vendorCriteria);
                } else {
                    criteria = vendorCriteria;
                }
            }

            if (isNotNull(ifSpeed) && !ifSpeed.equalsIgnoreCase("all")) {
                Criteria cr1 = new Criteria(new Column("SwitchPort", "STATUS"), 1, 0);
                Criteria cr2 = new Criteria(new Column("OpUtilsSNMPInterface", "BAUDRATE"), ifSpeed, 0);
                Criteria availCrteria = cr1.and(cr2);
                if (criteria != null) {
                    criteria = criteria.and(availCrteria);
                } else {
                    criteria = availCrteria;
                }
            }

            if (isNotNull(ifType) && !ifType.equalsIgnoreCase("all")) {
                Criteria cr1 = new Criteria(new Column("SwitchPort", "STATUS"), 1, 0);
                Criteria cr2 = new Criteria(new Column("OpUtilsSNMPInterface", "IFTYPE"), ifType, 0);
                Criteria availCrteria = cr1.and(cr2);
                if (criteria != null) {
                    criteria = criteria.and(availCrteria);
                } else {
                    criteria = availCrteria;
                }
            }

            if (criteria != null) {
                Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
            }

            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                jsonArray.put(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occured in getSwitchesList() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {

            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getSwitchesList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getSwitchesList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }
    
    public PdfPCell getPdfPCell(Object content, Color backRound, Color borderCol, float border, float padding) {
        PdfPCell dataCell = getPdfPCell(content, backRound, borderCol, border);
        dataCell.setPadding(padding);
        return dataCell;
    }

    public PdfPTable getDummyTable() throws Exception {
        PdfPTable dummyTable = new PdfPTable(1);
        dummyTable.setWidthPercentage(100);
        dummyTable.getDefaultCell().setPadding(0f);
        PdfPCell dummyCell = new PdfPCell(new Phrase(" "));
        dummyCell.setBorderWidth(0);
        dummyTable.addCell(dummyCell);
        return dummyTable;
    }

    /**
     * Returns the PdfPTable as per the given values
     */
    public static PdfPTable getPdfPTable(int coloumn, int width, int spA, int spB, int border) {
        PdfPTable dataTable = new PdfPTable(coloumn);
        dataTable.setSpacingAfter(spA);
        dataTable.setSpacingBefore(spB);
        dataTable.setWidthPercentage(width);
        dataTable.getDefaultCell().setBorder(border);
        return dataTable;
    }

    public PdfPCell getPdfPCell(Object content, Color backRound, Color borderCol, float border) {
        PdfPCell dataCell = null;
        if (content != null) {
            dataCell = (content instanceof PdfPTable) ? new PdfPCell((PdfPTable) content) : new PdfPCell((Phrase) content);
        } else {
            dataCell = new PdfPCell();
        }
        dataCell.setBackgroundColor(backRound);
        dataCell.setBorder(PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT | PdfPCell.TOP);
        dataCell.setBorderWidth(border);
        dataCell.setBorderColor(borderCol);
        dataCell.setPadding(2);
        dataCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return dataCell;
    }

    private Font getFont(float size, int style, Color color) {
        Font f = null;
        BaseFont bFont = null;
        bFont = getPDFFont();
        f = new Font(bFont, size, style, color);
        return f;
    }

    public static BaseFont getPDFFont() {
        BaseFont commonBasicFont = null;

        try {
            commonBasicFont = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }

        return commonBasicFont;
    }

    public void startPDFDoc(Document document, HttpServletRequest request, String reportName) throws BadElementException, Exception {
        try {
            // Header content
            NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
            Long loginID = userMgmgUtil.getAnalyzedLoginID(request);
            String loginName = userMgmgUtil.getLoginName(loginID);
            Date generateDate = new Date();
            long dateValue = generateDate.getTime();
            String date = NCMClientUtil.getInstance().getFormatedDateString(dateValue);
                // OpManager image in header 
                String headerimage = NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR + "opmanager_logo_report.gif";
                Image img = Image.getInstance(headerimage);
                img.scaleToFit(90f, 50f);
                img.setAlignment(Image.LEFT);
                Chunk imgCh = new Chunk(img, 0, 0);
                Phrase ph = new Phrase(imgCh);
                HeaderFooter header = new HeaderFooter(ph, false);
                header.setBorderColor(new Color(255, 255, 255));
                document.setHeader(header);

            //Header Table 
            document.open();
            PdfPTable table = new PdfPTable(1);

            table.setWidthPercentage(100);
            table.getDefaultCell().setBorderWidth(0f);
            table.getDefaultCell().setBorderColor(repborder);

            BaseFont bFont = getPDFFont();
            Font f = new Font(bFont, 14, Font.BOLD, new Color(255, 155, 0));

            // Report name
            PdfPCell cell = new PdfPCell(new Phrase(reportName, f));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorderColor(new Color(255, 255, 255));
            table.getDefaultCell().setMinimumHeight(15);
            table.addCell(cell);

            // Generate details
            cell = new PdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.GeneratedOnBy", date, loginName), grayFont));
            cell.setBorder(0);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setFixedHeight(60f);
            cell.setBackgroundColor(Color.WHITE);
            cell.setPadding(0);

            table.addCell(cell);
            document.add(table);

            float leftMargin = 36L;
            float rightMargin = 36L;
            float topMargin = 40L;
            float bottomMargin = 36L;
            document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in generating Header Page for Pdf Report in reportPDFCreator() in ReportsRequestHandler.java ==>{0} ", ex);
        }
    }
}
