package com.adventnet.me.opmanager.service.tpiservice.model.sdpod;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fields that one CI class (SDPODConstants.CI_CLASS_MAP, made by reflection) adds to a CI type
 * of its category beyond the common CI fields (SDPODConstants.COMMON_CI_FIELDS): labels, and the
 * device property each is read from, index-aligned.
 */
public abstract class SDPODCIField implements TPIModelInterface {

	private final List<String> fields;
	private final List<String> fieldKeys;

	protected SDPODCIField(String[] fields, String[] fieldKeys) {
		this.fields = new ArrayList<>(Arrays.asList(fields));
		this.fieldKeys = new ArrayList<>(Arrays.asList(fieldKeys));
	}

	public List<String> getFields() {
		return fields;
	}

	public List<String> getFieldKeys() {
		return fieldKeys;
	}
}
