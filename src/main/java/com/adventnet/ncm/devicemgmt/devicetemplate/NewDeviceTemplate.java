/*
 * Reads a device template element and writes it with one persistence add: the template row, one
 * row per distinct system OID, and a vendor link. The vendor row is created only when no vendor of
 * that name exists. All new rows go into a single data object, so the template, its OIDs and its
 * vendor link are added together by the final add call.
 */
package com.adventnet.ncm.devicemgmt.devicetemplate;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adds a device template from its XML form:
 * {@code <DeviceTemplate name="" displayName="" osType="" vendor="" description=""><SysOID>..</SysOID>..</DeviceTemplate>}
 * into NCMDeviceTemplate with its system OIDs (NCMDeviceTemplateSysOID) and vendor
 * (NCMVendor, created when new, and NCMVendorDevice).
 */
public class NewDeviceTemplate
{
	private static final Logger LOGGER = Logger.getLogger(NewDeviceTemplate.class.getName());
	private static final NewDeviceTemplate INSTANCE = new NewDeviceTemplate();

	public static NewDeviceTemplate getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Adds the template and returns its DEVICETEMPLATEID; a template without a name, or whose name
	 * exists already, is refused with an NCMException.
	 */
	public Long addDeviceTemplate(Element root, String userName, String mode) throws Exception
	{
		// getAttribute returns an empty string for a missing attribute, so trimming and testing
		// for empty covers both a missing name and a blank one.
		String name = root.getAttribute("name").trim();
		if(name.isEmpty())
		{
			throw new NCMException("Device template has no name");
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		if(!persistence.get("NCMDeviceTemplate", new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), name, QueryConstants.EQUAL)).isEmpty())
		{
			throw new NCMException("Device template " + name + " already exists");
		}
		DataObject dobj = new WritableDataObject();
		Row template = new Row("NCMDeviceTemplate");
		template.set("TEMPLATENAME", name);
		String displayName = root.getAttribute("displayName").trim();
		// A blank display name falls back to the template name. For example, name="ios" with no
		// displayName stores DISPLAYNAME "ios".
		template.set("DISPLAYNAME", displayName.isEmpty() ? name : displayName);
		template.set("OSTYPE", root.getAttribute("osType").trim());
		template.set("DESCRIPTION", root.getAttribute("description").trim());
		template.set("IS_DEPRICATED", Boolean.FALSE);
		dobj.addRow(template);

		// The LinkedHashSet drops repeated OIDs but keeps their document order, so
		// <SysOID>1.2</SysOID><SysOID> 1.2 </SysOID> yields one row; blank entries are skipped.
		Set<String> sysOids = new LinkedHashSet<>();
		NodeList oids = root.getElementsByTagName("SysOID");
		for(int i = 0; i < oids.getLength(); i++)
		{
			String oid = oids.item(i).getTextContent().trim();
			if(!oid.isEmpty())
			{
				sysOids.add(oid);
			}
		}
		for(String oid : sysOids)
		{
			Row row = new Row("NCMDeviceTemplateSysOID");
			row.set("SYSOID", oid);
			// Each OID row and the vendor link take DEVICETEMPLATEID from the template row before
			// anything is added, which ties them to it within the same data object.
			row.set("DEVICETEMPLATEID", template.get("DEVICETEMPLATEID"));
			dobj.addRow(row);
		}

		String vendor = root.getAttribute("vendor").trim();
		if(!vendor.isEmpty())
		{
			DataObject vendors = persistence.get("NCMVendor", new Criteria(new Column("NCMVendor", "VENDORNAME"), vendor, QueryConstants.EQUAL));
			Object vendorId;
			if(vendors.isEmpty())
			{
				Row row = new Row("NCMVendor");
				row.set("VENDORNAME", vendor);
				row.set("DISPLAYNAME", vendor);
				dobj.addRow(row);
				vendorId = row.get("VENDORID");
			}
			else
			{
				// When vendor rows match the name, the id of the first one is used.
				vendorId = vendors.getFirstValue("NCMVendor", "VENDORID");
			}
			Row row = new Row("NCMVendorDevice");
			row.set("DEVICETEMPLATEID", template.get("DEVICETEMPLATEID"));
			row.set("VENDORID", vendorId);
			dobj.addRow(row);
		}
		persistence.add(dobj);
		Long id = (Long) template.get("DEVICETEMPLATEID");
		// The logged count is of distinct non-blank OIDs, not of SysOID elements.
		LOGGER.log(Level.INFO, "Device template {0} ({1} system OIDs) added by {2} ({3})", new Object[]{name, sysOids.size(), userName, mode});
		return id;
	}
}
