/*
 * Lists every row of the TPIServiceMap table as TPIServiceMap objects pairing a product name with
 * a service class name, through a lazily created singleton. Unlike TPIDao it does not catch
 * database errors: a DataAccessException from the read reaches the caller.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceMap;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The TPIServiceMap table: which TPIService class serves each integrated product.
 */
public class TPIServiceMapDao {

	static final String TABLE = "TPIServiceMap"; //No I18N
	private static TPIServiceMapDao instance = null;

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized TPIServiceMapDao getInstance() {
		if (instance == null) {
			instance = new TPIServiceMapDao();
		}
		return instance;
	}

	public List<TPIServiceMap> getAllTPIServiceMappings() throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table(TABLE));
		query.addSelectColumn(new Column(TABLE, "*")); //No I18N
		DataObject dobj = DataAccess.get(query);
		List<TPIServiceMap> mappings = new ArrayList<>();
		// Rows come in the DataObject's order; an empty table gives an empty list.
		Iterator it = dobj.getRows(TABLE);
		while (it.hasNext()) {
			Row row = (Row) it.next();
			mappings.add(new TPIServiceMap((String) row.get("PRODUCTNAME"), (String) row.get("SERVICECLASS"))); //No I18N
		}
		return mappings;
	}
}
