/*
 * Takes the credential parameters for one controller type from ControllerUtil and turns them into
 * the form's list of maps with NCMRestField.getFieldsAsList. It checks the two fields in order: a
 * required plain-string user id, then a required, sensitive, user-entered password.
 */
package com.adventnet.ncm.controllers;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The add-controller form of Arista CloudVision: its credential fields as the UI gets them.
 */
public class NCMRestFieldTest {

	@Test
	public void cloudVisionFormHasUserAndMaskedMandatoryPassword() {
		List<Map<String, Object>> form = (List<Map<String, Object>>) NCMRestField.getFieldsAsList(ControllerUtil.getInstance().getCredentialParams(Controllers.ARISTA_CVP));
		assertEquals(2, form.size());
		Map<String, Object> user = form.get(0);
		assertEquals("userId", user.get("paramName"));
		assertEquals("STRING", user.get("dataType"));
		// paramOrder is compared with a boxed Integer 1, so a Long or String value would fail this
		// check.
		assertEquals(1, user.get("paramOrder"));
		assertEquals(false, user.get("isSensitive"));
		assertEquals(true, user.get("required"));
		Map<String, Object> password = form.get(1);
		assertEquals("password", password.get("paramName"));
		assertEquals("PASSWORD", password.get("dataType"));
		assertEquals("VALUE", password.get("category"));
		assertEquals(true, password.get("isSensitive"));
		assertEquals(true, password.get("required"));
		assertEquals(true, password.get("isUserInput"));
	}
}
