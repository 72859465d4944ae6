package com.adventnet.me.opmanager.server.devicetype;

/**
 * Imports the storage models' monitor files of the devicepackage directory.
 */
public class StorageModelGraphHandler
{
	private static StorageModelGraphHandler handler = new StorageModelGraphHandler();

	public static StorageModelGraphHandler getInstance()
	{
		return handler;
	}

	public boolean addStroageModelToGraphs(String fileName)
	{
		return DevicePackageFileImporter.importFile(DevicePackageFileImporter.packageFile(fileName));
	}
}
