package com.adventnet.me.opmanager.server.devicetype;

/**
 * Imports a device template file of the devicepackage directory (DevicePackage,
 * DevicePackageToCategory, DevicePackageToGraph rows). Only the "xml" format is read; isCustom tells
 * a user's template from a shipped one.
 */
public class ImportDeviceTemplate
{
	private String format;
	private Boolean isCustom;

	public ImportDeviceTemplate(String format, Boolean isCustom)
	{
		this.format = format;
		this.isCustom = isCustom;
	}

	public boolean importDT(String fileName)
	{
		if(!"xml".equalsIgnoreCase(format))    //No I18N
		{
			return false;
		}
		return DevicePackageFileImporter.importFile(DevicePackageFileImporter.packageFile(fileName));
	}
}
