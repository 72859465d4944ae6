package com.adventnet.me.opmanager.server.devicetype;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.io.File;

/**
 * Reads a device package data file into the tables it names. The file's root element holds one
 * element per row, named as its table, with the columns as attributes
 * (&lt;GRAPHDETAILS GRAPHID="901" GRAPHNAME="..."/&gt;); all its rows are added in one go.
 */
public class DevicePackageFileImporter
{
	/** The devicepackage directory under conf, where the populated files lie. */
	static File packageFile(String fileName)
	{
		return new File(FileConstants.CONF_DIR + "devicepackage" + File.separator + fileName);    //No I18N
	}

	/** Adds the rows of the file; false (logged) when the file cannot be read or a row not added. */
	public static boolean importFile(File file)
	{
		try
		{
			DataAccess.add(Xml2DoConverter.transform(file.getAbsolutePath()));
			return true;
		}
		catch(Exception ex)
		{
			OpManagerLogger.printErr(1, "DevicePackageFileImporter :: unable to populate " + file.getName(), ex);    //No I18N
			return false;
		}
	}
}
