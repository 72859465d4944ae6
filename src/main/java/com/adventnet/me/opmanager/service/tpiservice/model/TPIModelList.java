package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;

/**
 * A list of integration models (criteria, joins, records read from a service desk).
 */
public class TPIModelList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
}
