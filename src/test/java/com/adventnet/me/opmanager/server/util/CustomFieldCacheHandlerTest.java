/*
 * Inserts two custom field definitions, object type 1 and 2, with their metadata and relationship
 * rows, then adds each one to the singleton cache by id, checks where each one lands, removes both
 * by id and checks that they are gone. The device helper looks up a field in the cache's
 * device-field list by its alias.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import java.util.HashMap;
import org.junit.After;
import org.junit.Test;

/** A device custom field added in the database joins the cache under its alias, an interface field the other list, and both leave it again. */
public class CustomFieldCacheHandlerTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM CustomFieldsDefinition WHERE CUSTOMFIELDID IN (7801, 7802)", "DELETE FROM FieldsMetaData WHERE ID IN (7801, 7802)");
	}

	/**
	 * Linear scan over the device fields; it returns null when no field has the alias, and the
	 * assertions use that null to show a field is absent from the device list.
	 */
	private static HashMap<String, Object> device(String alias) {
		for (HashMap<String, Object> f : CustomFieldCacheHandler.getInstance().getDeviceFields()) {
			if (alias.equals(f.get("ALIASNAME"))) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void addsAndRemovesFieldsByType() throws Exception {
		// RelationshipTable links each definition id to its metadata id; the alias and data type
		// of each field come from FieldsMetaData.
		sql("INSERT INTO CustomFieldsDefinition (CUSTOMFIELDID, FIELDNAME, OBJECTTYPE) VALUES (7801, 'Rack Position', 1)",
				"INSERT INTO CustomFieldsDefinition (CUSTOMFIELDID, FIELDNAME, OBJECTTYPE) VALUES (7802, 'Circuit Id', 2)",
				"INSERT INTO FieldsMetaData (ID, ALIASNAME, DATATYPE) VALUES (7801, 't3rack', 'CHAR')",
				"INSERT INTO FieldsMetaData (ID, ALIASNAME, DATATYPE) VALUES (7802, 't3circuit', 'CHAR')",
				"INSERT INTO RelationshipTable VALUES (7801, 7801)", "INSERT INTO RelationshipTable VALUES (7802, 7802)");
		CustomFieldCacheHandler cache = CustomFieldCacheHandler.getInstance();

		// The rows are inserted before these calls because each call takes only an id, and the
		// field's name and data type checked below are in the database alone.
		cache.addFieldToCache(7801);
		cache.addFieldToCache(7802);
		assertEquals("Rack Position|CHAR|1", device("t3rack").get("FIELDNAME") + "|" + device("t3rack").get("DATATYPE") + "|" + device("t3rack").get("OBJECTTYPE"));
		// The interface field is kept under its alias in the interface map and must not also
		// appear in the device list.
		assertTrue(cache.getInterfaceFieldsMaps().containsKey("t3circuit") && device("t3circuit") == null);
		assertTrue(cache.getObjectTypeVsFieldCache().get(CustomFieldCacheHandler.INTERFACE_CUSTOM_FIELD).contains("t3circuit"));

		cache.removeFieldFromCache(7801);
		cache.removeFieldFromCache(7802);
		// One assertFalse over an OR fails if any of the three places still holds a removed field.
		assertFalse(device("t3rack") != null || cache.getInterfaceFieldsMaps().containsKey("t3circuit")
				|| cache.getObjectTypeVsFieldCache().get(CustomFieldCacheHandler.DEVICE_CUSTOM_FIELD).contains("t3rack"));
	}
}
