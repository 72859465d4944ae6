package com.calvodex.opmanager.server.advancedreports.ondemandreports;

public class OnDemandReportFilterObject {
}
