package com.adventnet.netutils.api.reports;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.PdfEventHelper;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportsAPIUtil{
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    
    public void generateAdvancedReport(HttpServletRequest request, FileOutputStream fos, OutputStream responseOutputStream, String viewName)
    { 
        Document pdfDoc = null;
        PdfWriter writerInstance = null;
        PDFUtil pdfUtilObject = new PDFUtil();
        try
        {
            String reportName = request.getParameter("reportName");
            String viewAs = request.getParameter("viewAs");
            if (viewAs.equals("PDF"))
            {
                if (reportName.equals("connectedIPDetails"))
                {
                    pdfDoc = new Document(PageSize.A2);
                }
                else
                {
                    pdfDoc = new Document(PageSize.A4, 10f, 10f, 40f, 20f);
                }
                writerInstance = PdfWriter.getInstance(pdfDoc, fos);
                PdfEventHelper event = new PdfEventHelper(pdfDoc, pdfUtilObject.getPDFFont(), pdfUtilObject.getPDFHeaderFont(), pdfUtilObject.getHeaderFontStyle(), viewName.replace("_",""));
                writerInstance.setPageEvent(event);
                pdfDoc.open();
            }
            
            //<--------------------- IPAM ReportNames : subnet view starts----------->
            if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("ReservedStaticIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView"))
            {
                getAdvancedIPAM_SubnetView(request, pdfDoc, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames : subnet view ends ----------->
            //<--------------------- IPAM ReportNames : IPView Starts----------->
            else if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("ReservedStaticIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView"))
            {
                getAdvancedIPAM_IPView(request, pdfDoc, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames :IPView ends ----------->
            // DHCPReservedIPAddresses and DHCPLeasedIPAddresses:
            else if(reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses"))
            {
                getAdvancedDHCPReservedIPAddresses(request, pdfDoc, responseOutputStream);
            } 
            // OSTypeIPAddresses:
            else if(reportName.equals("OSTypeIPAddresses"))
            {
                getAdvancedOSTypeIPAddressesReport(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByUsage SwitchView:
            else if(reportName.equals("SwitchesByUsage_SwitchView"))
            {
                getAdvancedSwitchesByUsage_SwitchView(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByUsage PortView:
            else if(reportName.equals("SwitchesByUsage_PortView"))
            {
                getAdvancedSwitchesByUsage_PortView(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByScheduler:
            else if(reportName.equals("SwitchesByScheduler"))
            {
                getAdvancedSwitchesByScheduler(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByVendor
            else if(reportName.equals("SwitchesByVendor"))
            {
                getAdvancedSwitchesByVendor(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByIfSpeed:
            else if(reportName.equals("SwitchesByIfSpeed"))
            {
                getAdvancedSwitchesByIfSpeed(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByIfType:
            else if(reportName.equals("SwitchesByIfType"))
            {
                getAdvancedSwitchesByIfType(request, pdfDoc, responseOutputStream);
            } 
            // DeviceWithVirtualIP:
            else if(reportName.equals("DeviceWithVirtualIP"))
            {
                getAdvancedDeviceWithVirtualIP(request, pdfDoc, responseOutputStream);
            } 
            // StackedPortDetails:
            else if(reportName.equals("StackedPortDetails"))
            {
                getAdvancedStackedPortDetails(request, pdfDoc, responseOutputStream);
            } 
            // AdministrativelyDisabledPorts:
            else if(reportName.equals("AdministrativelyDisabledPorts"))
            {
                getAdvancedAdministrativelyDisabledPorts(request, pdfDoc, responseOutputStream);
            } 
            // PortsByOperatoinStatus:
            else if(reportName.equals("PortsByOperatoinStatus"))
            {
                getAdvancedPortsByOperationStatus(request, pdfDoc, responseOutputStream);
            } 
            // connectedIPDetails:
            else if(reportName.equals("connectedIPDetails"))
            {
                getAdvancedConnectedIPDetailsReport(request, pdfDoc, responseOutputStream);
            }
            if (viewAs.equals("PDF"))
            {
                pdfUtilObject.addNewDisclaimerForPdf(pdfDoc, writerInstance);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured in generatePDF() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally
        {
            if (pdfDoc != null)
            {
                pdfDoc.close();
            }
        }
    }
    
    public void generateReport(HttpServletRequest request, FileOutputStream fos, OutputStream responseOutputStream, String viewName)
    { 
        Document document = null;
        try
        {
            String reportName = request.getParameter("reportName");
            String viewAs = request.getParameter("viewAs");
            if (viewAs.equals("PDF"))
            {
                document = new Document(PageSize.A4);
                PdfWriter.getInstance(document, fos);
                startPDFDoc(document, request, viewName);
                document.add(getDummyTable());
            }
            //<--------------------- IPAM ReportNames : subnet view starts----------->
            if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("ReservedStaticIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView"))
            {
                getIPAM_SubnetView(request, document, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames : subnet view ends ----------->
            //<--------------------- IPAM ReportNames : IPView Starts----------->
            else if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("ReservedStaticIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView"))
            {
                getIPAM_IPView(request, document, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames :IPView ends ----------->
            // SwitchesByUsage SwitchView:
            else if(reportName.equals("SwitchesByUsage_SwitchView"))
            {
                getSwitchesByUsage_SwitchView(request, document, responseOutputStream);
            } 
            // SwitchesByUsage PortView:
            else if(reportName.equals("SwitchesByUsage_PortView"))
            {
                getSwitchesByUsage_PortView(request, document, responseOutputStream);
            } 
            // SwitchesByScheduler:
            else if(reportName.equals("SwitchesByScheduler"))
            {
                getSwitchesByScheduler(request, document, responseOutputStream);
            } 
            // SwitchesByVendor
            else if(reportName.equals("SwitchesByVendor"))
            {
                getSwitchesByVendor(request, document, responseOutputStream);
            } 
            // SwitchesByIfSpeed:
            else if(reportName.equals("SwitchesByIfSpeed"))
            {
                getSwitchesByIfSpeed(request, document, responseOutputStream);
            } 
            // SwitchesByIfType:
            else if(reportName.equals("SwitchesByIfType"))
            {
                getSwitchesByIfType(request, document, responseOutputStream);
            } 
            // DeviceWithVirtualIP:
            else if(reportName.equals("DeviceWithVirtualIP"))
            {
                getDeviceWithVirtualIP(request, document, responseOutputStream);
            } 
            // StackedPortDetails:
            else if(reportName.equals("StackedPortDetails"))
            {
                getStackedPortDetails(request, document, responseOutputStream);
            } 
            // AdministrativelyDisabledPorts:
            else if(reportName.equals("AdministrativelyDisabledPorts"))
            {
                getAdministrativelyDisabledPorts(request, document, responseOutputStream);
            } 
            // PortsByOperatoinStatus:
            else if(reportName.equals("PortsByOperatoinStatus"))
            {
                getPortsByOperatoinStatus(request, document, responseOutputStream);
            } 
            // DHCPReservedIPAddresses:
            else if(reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses"))
            {
                getDHCPReservedIPAddresses(request, document, responseOutputStream);
            } 
            // connectedIPDetails:
            else if(reportName.equals("connectedIPDetails"))
            {
                getConnectedIPDetailsReport(request, document, responseOutputStream);
            }
            // OSTypeIPAddressesReport:
            else if(reportName.equals("OSTypeIPAddresses"))
            {
                getOSTypeIPAddressesReport(request, document, responseOutputStream);
            } 
            if (viewAs.equals("PDF"))
            {
                endPDFDoc(document);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured in generatePDF() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally
        {
            if (document != null)
            {
                document.close();
            }
        }
    }
}
