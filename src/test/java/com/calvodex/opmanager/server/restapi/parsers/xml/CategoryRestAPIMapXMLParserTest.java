package com.calvodex.opmanager.server.restapi.parsers.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvodex.opmanager.server.restapi.RESTAPIConstants;
import java.io.File;
import java.util.Map;
import org.junit.Test;

/**
 * The category mapping of the REST API devices ships in the server home's conf/wlc/restapi (the build's
 * target/classes): it parses, with the WLC category and no vendor model, so a device of an unlisted model is
 * refused as MODEL_NOT_AVAILABLE.
 */
public class CategoryRestAPIMapXMLParserTest {

	@Test
	public void shippedMappingHasTheWlcCategory() throws Exception {
		System.setProperty("server.home", new File(getClass().getResource("/conf/wlc/restapi/CategoryMapping.xml").toURI()).getParentFile().getParentFile().getParentFile().getParent());
		Map<String, ?> categories = CategoryRestAPIMapXMLParser.getInstance().parseCategoryMapping(new File(RESTAPIConstants.CATEGORY_MAPPING_XML));
		assertEquals("[WLC]", categories.keySet().toString());
		try {
			CategoryRestAPIMapXMLParser.getInstance().getModelFile("WLC", "NoSuchModel", null);
		} catch (Exception e) {
			assertTrue(e.getMessage(), "MODEL_NOT_AVAILABLE".equals(e.getMessage()));
			return;
		}
		throw new AssertionError("an unlisted model was found");
	}
}
