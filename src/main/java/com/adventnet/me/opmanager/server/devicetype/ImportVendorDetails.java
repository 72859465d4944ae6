package com.adventnet.me.opmanager.server.devicetype;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.util.Iterator;

/**
 * Imports a vendor file of the devicepackage directory (VendorDetails rows). A vendor already
 * known by its NAME is kept as it is; the others are added.
 */
public class ImportVendorDetails
{
	private String format;

	public ImportVendorDetails(String format)
	{
		this.format = format;
	}

	public boolean addAndUpdateVendorDetails(String fileName)
	{
		if(!"xml".equalsIgnoreCase(format))    //No I18N
		{
			return false;
		}
		try
		{
			DataObject vendors = Xml2DoConverter.transform(DevicePackageFileImporter.packageFile(fileName).getAbsolutePath());
			DataObject toAdd = new WritableDataObject();
			Iterator itr = vendors.getRows("VendorDetails");    //No I18N
			while(itr.hasNext())
			{
				Row vendor = (Row)itr.next();
				Criteria byName = new Criteria(new Column("VendorDetails", "NAME"), vendor.get("NAME"), 0);    //No I18N
				if(DataAccess.get("VendorDetails", byName).isEmpty())    //No I18N
				{
					toAdd.addRow(vendor);
				}
			}
			DataAccess.add(toAdd);
			return true;
		}
		catch(Exception ex)
		{
			OpManagerLogger.printErr(1, "ImportVendorDetails :: unable to populate " + fileName, ex);    //No I18N
			return false;
		}
	}
}
