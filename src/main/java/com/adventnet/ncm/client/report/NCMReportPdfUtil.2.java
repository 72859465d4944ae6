package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.GenerateNetworkInventoryReport;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white = new Color(255, 255, 255);
    public Color repbg = new Color(0x84acd4);
    public Color repborder = new Color(0x84acd4);

    public Font f1  = new Font(font, 10, Font.NORMAL, java.awt.Color.BLACK);

    public Font ftitle = new Font(font, 12, Font.BOLD, new Color(0xf26522));

    public Font flt  = new Font(font, 11, Font.BOLD, java.awt.Color.WHITE);

    public String serverhome = System.getProperty("server.home");
    
    public Object getReportInfoTable(HttpServletRequest request,boolean timeComponentSupported) throws Exception {
        String resourceNames = "";
        String noResourceMessage = "";
        String dg_name = "";
        String from_time = null;
        String to_time = null;
        boolean isDeviceSpecificReport = false;
        List resourceIdList = null;

        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                if (request.getParameter("DG_ID") != null) {    //For DG+Query report.
                    Long dg_Id = Long.valueOf(request.getParameter("DG_ID"));
                    dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                } else {
                    isDeviceSpecificReport = true;
                }
                resourceIdList = getDeviceListForReport(request);
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !("".equals(request.getParameter("DEVICE_GROUP_ID")))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                Long dg_Id = Long.valueOf(dgIdStr);
                if("DeviceEOLReport_RTab".equals(request.getParameter("CUSTOMIZE_DATA_VIEWNAME")))
                {
                	BackupConfigUtil bUtil = new BackupConfigUtil();
                	dg_Id = bUtil.getDeviceGroupId("All Devices Group");
                }
                dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                Long loginID = getLoginId(request);
                
                resourceIdList = getDeviceListForDGReport(loginID, dg_Id);                
            }
            noResourceMessage = (resourceIdList.size() == 0) ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDevicesFoundDeviceGroup") : "";
        } else {
            isDeviceSpecificReport = true;
            resourceIdList = new ArrayList();
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
        List resourceNamesList = NCMCredentialUtil.getInstance().getResourceNames(resourceIdList);
        for (int i = 0; i < resourceNamesList.size(); i++) {
            String comma = (i == (resourceNamesList.size() - 1)) ? "" : ",  ";
            resourceNames = resourceNames + (String) resourceNamesList.get(i) + comma;
        }
        if(timeComponentSupported){
       String timeDuration = request.getParameter("TIME_DURATION");
              if (timeDuration != null) {
           HashMap map = new HashMap();
           if ("custom".equalsIgnoreCase(timeDuration)) {
          map.put("IS_PREDEFINED", Boolean.FALSE);
          map.put("START_TIME", request.getParameter("START_TIME"));
          map.put("END_TIME", request.getParameter("END_TIME"));
           } else {
          map.put("IS_PREDEFINED", Boolean.TRUE);
          map.put("PREDEFINED_TIME", timeDuration);
           }
           timeDuration = ReportUtil.getInstance().getTimeDuration(map);
           String[] splittime = timeDuration.split(",");
           Date fromDate = new Date(Long.parseLong(splittime[0]));
           Date toDate = new Date(Long.parseLong(splittime[1]));
           from_time = NCMClientUtil.getInstance().getFormatedDateString(fromDate.getTime());
           to_time = NCMClientUtil.getInstance().getFormatedDateString(toDate.getTime());
       }   
            }
        // Build Search Criteria
        StringBuffer criteriaString = new StringBuffer();
        if (request.getAttribute("jqParamsMap") != null) {
            HashMap jqParamsMap = (HashMap) request.getAttribute("jqParamsMap");
            if (jqParamsMap.get("SEARCH_FILTERS") != null) {
                ArrayList searchFilters = (ArrayList) jqParamsMap.get("SEARCH_FILTERS");
                for (int i = 0; i < searchFilters.size(); i++) {
                    HashMap filterMap = (HashMap) searchFilters.get(i);

                    String result = getCriteriaString(filterMap, request.getParameter("CUSTOMIZE_DATA_VIEWNAME"));
                    criteriaString = (i == searchFilters.size() - 1) ? criteriaString.append(result).append(" ") : criteriaString.append(result).append(", ");
                }
            }
        }

        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);

        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, 0.5f);
        cell.setPadding(4f);
        maintable.addCell(cell);

        PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
        int[] iw = {20, 80};
        table.setWidths(iw);

        if (isDeviceSpecificReport) {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(3);
            dn_key.setLeading(1.0f, 1.2f);
            dn_val.setLeading(1.0f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
        } else {
            String assvalue = resourceNames + noResourceMessage;

            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + dg_name, f1), white, white, 0.5f);
            PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
            ass_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell ass_val = getPdfPCell(new Phrase(assvalue, f1), white, white, 0.5f);
            ass_val.setPaddingLeft(7);
            ass_key.setLeading(1.0f, 1.2f);
            ass_val.setLeading(1.0f, 1.2f);

            table.addCell(dn_key);
            table.addCell(dn_val);
            table.addCell(ass_key);
            table.addCell(ass_val);
        }
        
        if(from_time != null && to_time != null){        	
        PdfPCell tm_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.TimeDuration"), f1), white, white, 0.5f);
        PdfPCell tm_val = getPdfPCell(new Phrase(" : "+from_time+"  to  "+to_time, f1), white, white, 0.5f);
        table.addCell(tm_key);
        table.addCell(tm_val);
        }
       if (criteriaString.toString().length() != 0) {
            PdfPCell criteriaKey = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.useraudit.searchcriteria"), f1), white, white, 0.5f);
            PdfPCell criteriaValue = getPdfPCell(new Phrase(criteriaString.toString(), f1), white, white, 0.5f);
            criteriaValue.setPaddingLeft(7);
            criteriaKey.setLeading(1.0f, 1.2f);
            criteriaValue.setLeading(1.0f, 1.2f);
            table.addCell(criteriaKey);
            table.addCell(criteriaValue);
        }
        
        maintable.addCell(getPdfPCell(table, white, repborder, 0.5f));
        maintable.addCell(getDummyTable());
        return maintable;
    }

    public Object getReportInfoTable(HttpServletRequest request, List resourceNamesList) throws Exception {
        String dg_name = "";
        boolean isDeviceSpecificReport = false;
        String noDeviceMessage = "";
        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                if (request.getParameter("DG_ID") != null) {    //For DG+Query report.
                    Long dg_Id = Long.valueOf(request.getParameter("DG_ID"));
                    dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);
                } else {
                    isDeviceSpecificReport = true;
                    resourceNamesList = new ArrayList();
                    resourceNamesList.addAll(NCMCredentialUtil.getInstance().getResourceNames(getDeviceListForReport(request)));
                }
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !("".equals(request.getParameter("DEVICE_GROUP_ID")))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                Long dg_Id = Long.valueOf(dgIdStr);
                dg_name = NCMClientUtil.getInstance().getDeviceGroupName(dg_Id);                
            }
            if (!isDeviceSpecificReport) {
				noDeviceMessage = (resourceNamesList.size() == 0) ? NmsUtil .GetString("webclient.iphone.category.nodevice") : "";
			}
        } else {
            isDeviceSpecificReport = true;
            List resourceIdList = new ArrayList();
            resourceNamesList = new ArrayList();
            resourceIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
            resourceNamesList.addAll(NCMCredentialUtil.getInstance().getResourceNames(resourceIdList));
        }

        String resourceNames = "";
        for (int index = 0; index < resourceNamesList.size(); index++) {
            String comma = (index == (resourceNamesList.size() - 1)) ? "" : ",  ";
            resourceNames = resourceNames + (resourceNamesList.get(index)) + comma;
        }
        resourceNames = resourceNames + noDeviceMessage;

        PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);


        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, 0.5f);
        cell.setPadding(4f);
        maintable.addCell(cell);

        PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
        int[] iw = {20, 80};
        table.setWidths(iw);
        if (isDeviceSpecificReport) {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ForDevice"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(3);
            dn_key.setLeading(1.0f, 1.2f);
            dn_val.setLeading(1.0f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
        } else {
            PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup"), f1), white, white, 0.5f);
            dn_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell dn_val = getPdfPCell(new Phrase(" : " + dg_name, f1), white, white, 0.5f);
            dn_val.setPaddingLeft(7);
            dn_val.setLeading(1.0f, 1.2f);
            dn_val.setLeading(1.0f, 1.2f);
            PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
            ass_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell ass_val = getPdfPCell(new Phrase(" : " + resourceNames, f1), white, white, 0.5f);
            ass_val.setPaddingLeft(7);
            ass_key.setLeading(1.0f, 1.2f);
            ass_val.setLeading(1.0f, 1.2f);
            table.addCell(dn_key);
            table.addCell(dn_val);
            table.addCell(ass_key);
            table.addCell(ass_val);
        }        

        maintable.addCell(getPdfPCell(table, white, repborder, 0.5f));
        maintable.addCell(getDummyTable());
        return maintable;
    }
    public List getDeviceListForDGReport(Long loginID, Long dg_id) throws Exception {
        DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
        long queryId = deviceChooserUtil.getDeviceGroupSelectQueryID(dg_id);
        List resourceIdList = deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(Long.valueOf(queryId), loginID);
        return resourceIdList;
    }

    // To get DeviceList for Query Reports.
    public List getDeviceListForReport(HttpServletRequest request) throws Exception {
        DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
        Long queryID = new Long(request.getParameter("QUERY_ID"));
        Long loginID = getLoginId(request);
        List resourceIdList = deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(queryID, loginID);
        return resourceIdList;
    }
 public Criteria getResourceCriteriaFromRequest(HttpServletRequest request) throws Exception {
        return getResourceCriteriaFromRequest(request, "NCMResource", "RESOURCEID");
    }


  public Criteria getResourceCriteriaFromRequest(HttpServletRequest request, String criteriaTable, String criteriaCol) throws Exception {
        List resIdList = getDeviceList(request);
        Criteria criNew = new Criteria(new Column(criteriaTable, criteriaCol), resIdList.toArray(new Long[resIdList.size()]), 8);
        criNew = NCMEEUtil.getInstance().addCriteriaForMSPCustomer(criNew, "NCMResource", criteriaCol, getLoginId(request));
        return criNew;
    }
  
    private Long getLoginId(HttpServletRequest request) throws Exception {
        Long loginId = -1L;
        if (request.getParameter("apiKey") == null) {
            loginId = NCMUserMgmtUtil.getInstance().getCreatedLoginID(request);
        } else {
            Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
            loginId = Long.valueOf(userDetailsForKey.getProperty("USERID"));
        }
        return loginId;
    }

    public List getDeviceList(HttpServletRequest request) throws Exception {
        List resIdList = null;
        Long loginID = -1L;
        if (request.getParameter("DEVICE_ID") == null) {
            if (request.getParameter("QUERY_ID") != null) {
                resIdList = getDeviceListForReport(request);
            } else {
                String dgIdStr = ((request.getParameter("DEVICE_GROUP_ID") != null) && !("".equals(request.getParameter("DEVICE_GROUP_ID")))) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");
                Long dg_Id = Long.valueOf(dgIdStr);
                if(request.getParameter("CUSTOMIZE_DATA_VIEWNAME") != null && "DeviceEOLReport_RTab".equals(request.getParameter("CUSTOMIZE_DATA_VIEWNAME")))
                {
                	BackupConfigUtil bUtil = new BackupConfigUtil();
                	dg_Id = bUtil.getDeviceGroupId("All Devices Group");
                	logger.log(Level.ALL, "EOL REPORT::::::: All Devices Group ID is"+dg_Id);
                }
                loginID = getLoginId(request);
                resIdList = getDeviceListForDGReport(loginID, dg_Id);
            	
            }
        } else {
            resIdList = new ArrayList();
            resIdList.add(Long.valueOf(request.getParameter("DEVICE_ID")));
        }
        return resIdList;
    }
  
    
  public PdfPTable getHeaderTable(String title) throws Exception{
          PdfPTable header =   getPdfPTable(1, 100, 0, 0, 0);  
          header.getDefaultCell().setPadding(25f);
          PdfPCell headcell = getPdfPCell(new Phrase(title, ftitle), white, repborder, 0f);
          headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
          headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
          headcell.setBorderWidth(0f);
          header.addCell(headcell);
          
          Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/login_mid.gif");
          imgObj.scalePercent(100);
          
          headcell = new PdfPCell(imgObj);
          headcell.setBorderWidth(0f);
          headcell.setVerticalAlignment(Element.ALIGN_TOP);          
          
          header.addCell(getPdfPCell(new Phrase("",ftitle), white, repborder, 0f));
        
          return header;
      }
    
 public void getScheduleHardwareReport(HttpServletRequest request,Document document) throws BadElementException, Exception {
        startPDFDoc(document,request,NmsUtil.GetString("ncm.mid.Hardware_Inventory_Report"));
        PdfPTable infoTable = (PdfPTable) getReportInfoTable(request,false);
        document.add(infoTable);
        GenerateNetworkInventoryReport generateNIReport = new GenerateNetworkInventoryReport();
        Criteria criteria = getResourceCriteriaFromRequest(request);
        Vector tableData = generateNIReport.generateReport(criteria);
        addHardwareInventoryPdfPTable(document, tableData);        
        String nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
        document.add(getBottomTable(nodatamessage));
        endPDFDoc(document, request);
    }
}
