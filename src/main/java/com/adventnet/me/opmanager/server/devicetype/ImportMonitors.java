package com.adventnet.me.opmanager.server.devicetype;

import java.io.File;

/**
 * Imports the monitor files of the devicepackage directory: monitors (GRAPHDETAILS), their
 * association to device templates (DevicePackageToGraph), priority and REST API monitors
 * (RESTAPIGraphDetails), performance groups to monitors (PERFGROUPTOMONITOR), forecast rules
 * (FORECAST_RULE), recommendations (RECOMMENDATIONTEMPLATE), their mapping
 * (FORECASTRULE_TO_RCMNTEMPLATE) and the reports' additional parameters.
 */
public class ImportMonitors
{
	public boolean addMonitors(String fileName)
	{
		return DevicePackageFileImporter.importFile(DevicePackageFileImporter.packageFile(fileName));
	}

	public boolean addPriorityMonitors(String fileName)
	{
		return DevicePackageFileImporter.importFile(DevicePackageFileImporter.packageFile(fileName));
	}

	public boolean addRestApiMonitors(String fileName)
	{
		return DevicePackageFileImporter.importFile(DevicePackageFileImporter.packageFile(fileName));
	}

	public boolean populateReportAddnlParams(File file)
	{
		return DevicePackageFileImporter.importFile(file);
	}

	public boolean populatePerfGroupToMonitor(File file)
	{
		return DevicePackageFileImporter.importFile(file);
	}

	public boolean populateForecastRules(File file)
	{
		return DevicePackageFileImporter.importFile(file);
	}

	public boolean populateRecommendation(File file)
	{
		return DevicePackageFileImporter.importFile(file);
	}

	public boolean populateForecastRuleToRecommendation(File file)
	{
		return DevicePackageFileImporter.importFile(file);
	}
}
