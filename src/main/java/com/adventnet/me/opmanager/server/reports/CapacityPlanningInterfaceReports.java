/*
 * Delegates every report request to the server report generation inherited from
 * CapacityPlanningReports, adding no behaviour of its own.
 */
package com.adventnet.me.opmanager.server.reports;

public class CapacityPlanningInterfaceReports extends  CapacityPlanningReports implements ReportDataSource 
 {


    @Override
    public ReportResponse generateReport(ReportParams rparams)
    {
        
        return generateServerReport(rparams);
     
    }

        
     
}
