/*
 * Stores webhook definitions and their properties through the DataAccess persistence layer, reads
 * them back, and looks up webhook IDs from notification-profile mappings and CI templates. A
 * webhook's settings sit in one WebHookSettings row keyed by ID. Its properties sit in
 * WebHookProps rows linked to it by WEBHOOKID. Writes save the settings row first and then use its
 * ID to replace every property row by deleting and re-adding them. getWebhookData returns a
 * webhook with its properties, while getAllWebhook leaves them unset. Most failures are logged and
 * rethrown as TPIException code 6020, while the lookup methods swallow errors and return a
 * default.
 */
package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class WebhookDao {

	/**
	 * Table name used by the two profile-mapping lookups; the other queries spell their table
	 * names as literals.
	 */
	private static final String NP_WEBHOOK_MAPPING_TABLE = "NPWebHookMapping";

	/**
	 * Lazily created shared instance; the class keeps no other state, so callers share only this
	 * reference.
	 */
	private static WebhookDao handle = null;

	/**
	 * Returns the shared instance, creating it when none exists yet.
	 */
	public static WebhookDao getInstance() {
		if (handle == null) {
			synchronized (WebhookDao.class) {
				handle = new WebhookDao();
			}
		}
		return handle;
	}

	/**
	 * Inserts the settings row, copies the stored ID back into data, then writes the properties
	 * under that ID. Returns the same object it received, now carrying the ID. Any failure,
	 * including while writing properties, surfaces as TPIException code 6020.
	 */
	public Webhook addWebhook(Webhook data) throws TPIException {
		try {
			DataObject dObj = DataAccess.constructDataObject();
			Row row = new Row("WebHookSettings");
			dObj.addRow(this.dataToRow(data, row));
			DataObject dataObject = DataAccess.add(dObj);
			// The ID is read from the object returned by add, not from dObj.
			Row addedRow = dataObject.getRow("WebHookSettings");
			data.setId((Long) addedRow.get("ID"));
			// Properties are written only after the insert because every property row needs the
			// new ID as its WEBHOOKID.
			data.setWebhookProps(this.setWebHookProps(data.getWebhookProps(), data.getId()));
			return data;
		} catch (Exception ex) {
			TPIDao.TPILOGERR.log(Level.WARNING, "TPI :: ERROR WHILE SAVING WEBHOOK DATA");
			ex.printStackTrace();
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), 6020);
		}
	}

	/**
	 * Copies the four settings fields onto the given row and returns that row. addWebhook passes a
	 * new row and updateWebHook passes a fetched one. ID is never set here.
	 */
	private Row dataToRow(Webhook data, Row row) {
		
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		
		if(isDebugLogsEnabled) {
		TPIConstants.getDebugLogger().log("Webhook : dataTorow : URL : " + data.getUrl());
		TPIConstants.getDebugLogger().log("Webhook : dataTorow : METHODTYPE : " + data.getMethodType());
		TPIConstants.getDebugLogger().log("Webhook : dataTorow : USERAGENT : " + data.getUserAgent());
		TPIConstants.getDebugLogger().log("Webhook : dataTorow : TIMEOUT : " + data.getTimeOut());
		}
				
		row.set("URL", data.getUrl());
		row.set("METHODTYPE", data.getMethodType());
		row.set("USERAGENT", data.getUserAgent());
		row.set("TIMEOUT", data.getTimeOut());
		return row;
	}

	/**
	 * Replaces rather than merges: every existing property row for the ID is deleted, then the
	 * given list is added. A null or empty list therefore leaves the webhook with no properties.
	 * Returns the input list, with each property's wid now set to id.
	 */
	private List<WebhookProps> setWebHookProps(List<WebhookProps> props, Long id) throws TPIException {
		try {
			this.removeWebhookProps(id);
			this.addWebhookProps(props, id);
			return props;
		} catch (Exception ex) {
			TPIDao.TPILOGERR.log(Level.WARNING, "ERROR WHILE SETTING PROPS FOR THE WEBHOOK WITH ID-" + id + "\n" + ex);
			ex.printStackTrace();
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), 6020);
		}
	}

	private void removeWebhookProps(Long id) throws Exception {
		TPIDao.TPILOGOUT.log(Level.INFO, "REMOVING WEBHOOK PROPS FOR ID " + id);
		// Deletes each WebHookProps row whose WEBHOOKID equals id; when none match, nothing is
		// removed.
		DataAccess.delete(new Criteria(new Column("WebHookProps", "WEBHOOKID"), id, 0));
	}

	/**
	 * Gathers all property rows into one DataObject so they are stored by a single add call; null
	 * or empty input writes nothing.
	 */
	private void addWebhookProps(List<WebhookProps> props, Long id) throws Exception {
		if (props != null && !props.isEmpty()) {
			DataObject writeDO = DataAccess.constructDataObject();
			for (WebhookProps prop : props) {
				// wid is set before conversion because propToRow reads it for the WEBHOOKID
				// column.
				prop.setWid(id);
				writeDO.addRow(this.propToRow(prop));
			}
			DataAccess.add(writeDO);
		}
	}

	/**
	 * Builds a WebHookProps row from one property. The debug branch only affects log output, not
	 * the row.
	 */
	private Row propToRow(WebhookProps prop) {
		
		boolean isDebugLogsEnabled =TPIConstants.getDebugLogger().isDebugLogsEnabled();
		
		if(isDebugLogsEnabled)
		{
		// Authentication properties are logged only when the key is Oauth; other authentication
		// keys write no log line at all.
		if(prop.getType().equalsIgnoreCase("authentication")) {		
		if(prop.getKey().equalsIgnoreCase("Oauth")) {
		TPIConstants.getDebugLogger().log("Webhook : propToRow : " + "| id : " + prop.getWid() + " | type : " + prop.getType() + " | name : " + prop.getKey() + " | value : " + prop.getValue());
		}
		}
		// Header values whose names look like credentials are masked
		else if(prop.getType().equalsIgnoreCase("header") && prop.getKey() != null && (prop.getKey().toLowerCase().contains("auth") || prop.getKey().toLowerCase().contains("api") || prop.getKey().toLowerCase().contains("key"))) {
		TPIConstants.getDebugLogger().log("Webhook : propToRow : " + "| id : " + prop.getWid() + " | type : " + prop.getType() + " | name : " + prop.getKey() + " | value : " + "*****");
		}
		else {			
		// Reached for types other than authentication and header, and for headers whose name
		// contains none of the three words, so a header named Content-Type is logged with its
		// value.
		TPIConstants.getDebugLogger().log("Webhook : propToRow : " + "| id : " + prop.getWid() + " | type : " + prop.getType() + " | name : " + prop.getKey() + " | value : " + prop.getValue());
		}
		}
		
		// No ID column is set, so the property's own ID is not written.
		Row row = new Row("WebHookProps");
		row.set("WEBHOOKID", prop.getWid());
		row.set("TYPE", prop.getType());
		row.set("NAME", prop.getKey());
		row.set("VALUE", prop.getValue());
		return row;
	}

	/**
	 * Writes only when a URL is given; with a null URL it returns data unchanged and leaves both
	 * settings and properties as stored. Otherwise it fetches the row by data's ID, overwrites the
	 * four settings columns, saves it, then replaces the properties.
	 */
	public Webhook updateWebHook(Webhook data) throws TPIException {
		try {
			if (data.getUrl() != null) {
				SelectQueryImpl sq = new SelectQueryImpl(new Table("WebHookSettings"));
				sq.addSelectColumn(new Column("WebHookSettings", "*"));
				sq.setCriteria(new Criteria(new Column("WebHookSettings", "ID"), data.getId(), 0));
				DataObject obj = DataAccess.get(sq);
				Row row = obj.getRow("WebHookSettings");
				// dataToRow changes the fetched row in place, and updateRow marks it for the
				// update call below.
				obj.updateRow(this.dataToRow(data, row));
				DataObject updatedObject = DataAccess.update(obj);
				Row updatedRow = updatedObject.getRow("WebHookSettings");
				data.setWebhookProps(this.setWebHookProps(data.getWebhookProps(), (Long) updatedRow.get("ID")));
			}
			return data;
		} catch (Exception ex) {
			TPIDao.TPILOGERR.log(Level.WARNING,
					"TPI :: ERROR WHILE UPDATING WEBHOOK - " + data.getUrl() + "\n" + ex);
			ex.printStackTrace();
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), 6020);
		}
	}

	/**
	 * True when the mapping table holds at least one row for any profile. Errors are printed and
	 * give false.
	 */
	public boolean isWebhookProfilePresent() {

		boolean isPresent = false;
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(NP_WEBHOOK_MAPPING_TABLE));
			selectQuery.addSelectColumn(new Column("NPWebHookMapping", "*"));
			DataObject obj = DataAccess.get(selectQuery);
			Iterator rows = obj.getRows("NPWebHookMapping");
			if (rows != null && rows.hasNext()) {
				isPresent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPresent;
	}

	/**
	 * Returns the WEBHOOKID mapped to profileId, or null if the lookup throws; the exception is
	 * only printed.
	 */
	public Long getWebhookID(Long profileId) {

		Long webhookId = null;
		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table(NP_WEBHOOK_MAPPING_TABLE));
			sq.addSelectColumn(new Column("NPWebHookMapping", "*"));
			sq.setCriteria(new Criteria(new Column("NPWebHookMapping", "PROFILEID"), profileId, 0));
			DataObject obj = DataAccess.get(sq);
			Row row = obj.getRow("NPWebHookMapping");
			webhookId = (Long) row.get("WEBHOOKID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return webhookId;
	}

	/**
	 * Reads one settings row by ID, then its properties through getAllWebhookProps, so the result
	 * is fully filled in, unlike those from getAllWebhook.
	 */
	public Webhook getWebhookData(Long webhookId) throws TPIException {

		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		
		Webhook webhook = new Webhook();
		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table("WebHookSettings"));
			sq.addSelectColumn(new Column("WebHookSettings", "*"));
			sq.setCriteria(new Criteria(new Column("WebHookSettings", "ID"), webhookId, 0));
			DataObject obj = DataAccess.get(sq);
			Row row = obj.getRow("WebHookSettings");
			
			if(isDebugLogsEnabled) {
								
			TPIConstants.getDebugLogger().log("Webhook : getWebhookData : webhookId : "+webhookId);				
			TPIConstants.getDebugLogger().log("Webhook : getWebhookData : URL : "+row.get("URL"));
			TPIConstants.getDebugLogger().log("Webhook : getWebhookData : METHODTYPE : "+row.get("METHODTYPE"));
			TPIConstants.getDebugLogger().log("Webhook : getWebhookData : USERAGENT : "+row.get("USERAGENT"));
			TPIConstants.getDebugLogger().log("Webhook : getWebhookData : TIMEOUT : "+row.get("TIMEOUT"));			
			}

			webhook.setId((Long) row.get("ID"));
			webhook.setUrl((String) row.get("URL"));
			webhook.setMethodType((String) row.get("METHODTYPE"));
			webhook.setUserAgent((String) row.get("USERAGENT"));
			// TIMEOUT is cast to Integer, so any other stored type fails into the catch and
			// becomes code 6020.
			webhook.setTimeOut((Integer) row.get("TIMEOUT"));
			webhook.setWebhookProps(this.getAllWebhookProps(webhook.getId()));
			return webhook;
		} catch (Exception ex) {
			TPIDao.TPILOGERR.log(Level.WARNING,
					"TPI :: ERROR WHILE GETTING WEBHOOK WITH ID - " + webhookId + "\n" + ex);
			ex.printStackTrace();
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), 6020);
		}
	}

	/**
	 * Builds one WebhookProps per row whose WEBHOOKID matches, in the order the rows are returned,
	 * or an empty list when none match. Each property takes webhookId from the argument, not from
	 * the row.
	 */
	public List<WebhookProps> getAllWebhookProps(Long webhookId) throws TPIException {
		
		boolean isDebugLogsEnabled = TPIConstants.getDebugLogger().isDebugLogsEnabled();
		
		List<WebhookProps> props = new ArrayList<WebhookProps>();
		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table("WebHookProps"));
			sq.addSelectColumn(new Column("WebHookProps", "*"));
			sq.setCriteria(new Criteria(new Column("WebHookProps", "WEBHOOKID"), webhookId, 0));
			DataObject obj = DataAccess.get(sq);
			Iterator<Row> rows = obj.getRows("WebHookProps");
			while (rows.hasNext()) {
				Row row = rows.next();
				
				if(isDebugLogsEnabled)
				{
				// With debug logging on, TYPE and NAME are converted with toString, so both
				// columns need values for this branch to pass.
				if(row.get("TYPE").toString().equalsIgnoreCase("authentication")) {
				if(row.get("NAME").toString().equalsIgnoreCase("Oauth")) {
				TPIConstants.getDebugLogger().log("Webhook : getAllWebhookProps" + " | Id : " + row.get("ID") + " | type : " + row.get("TYPE") + " | name : " + row.get("NAME") + " | value : " + row.get("VALUE"));
				}
				}
				// Header values whose names look like credentials are masked
				else if(row.get("TYPE").toString().equalsIgnoreCase("header")) {				
				// Same masking rule as propToRow: a header named Authorization lowercases to
				// authorization, contains auth, and is logged with asterisks instead of its value.
				if(row.get("NAME").toString().toLowerCase().contains("auth") || row.get("NAME").toString().toLowerCase().contains("api") || row.get("NAME").toString().toLowerCase().contains("key") ) {
				TPIConstants.getDebugLogger().log("Webhook : getAllWebhookProps" + " | Id : " + row.get("ID") + " | type : " + row.get("TYPE") + " | name : " + row.get("NAME") + " | value : " + "*****");
				}
				else {
				TPIConstants.getDebugLogger().log("Webhook : getAllWebhookProps" + " | Id : " + row.get("ID") + " | type : " + row.get("TYPE") + " | name : " + row.get("NAME") + " | value : " + row.get("VALUE"));					
				}
				}								
				}
				
				// Arguments in order: webhook ID, the property row's own ID, type, name and value.
				WebhookProps prop = new WebhookProps(webhookId, (Long) row.get("ID"), (String) row.get("TYPE"),
						(String) row.get("NAME"), (String) row.get("VALUE"));
				props.add(prop);
			}
			
			return props;
		} catch (Exception ex) {
			TPIDao.TPILOGERR.log(Level.WARNING,
					"TPI :: ERROR WHILE GETTING PROPS FOR WEBHOOK WITH ID - " + webhookId + "\n" + ex);
			ex.printStackTrace();
			throw new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error"), 6020);
		}
	}

	/**
	 * Returns the template's ADDWEBHOOKID. It returns 0 when that column is null or the lookup
	 * throws, so callers get 0 rather than null when there is no webhook.
	 */
	public long getAddWebhookIdFromCITId(Long templateid) {

		Long webhookId = null;
		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table("CITemplate"));
			sq.addSelectColumn(new Column("CITemplate", "*"));
			sq.setCriteria(new Criteria(new Column("CITemplate", "TEMPLATEID"), templateid, 0));
			DataObject obj = DataAccess.get(sq);
			Row row = obj.getRow("CITemplate");
			webhookId = (Long) row.get("ADDWEBHOOKID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For example, a template whose ADDWEBHOOKID is null gives 0L here, and so does an
		// exception during the lookup.
		return webhookId != null ? webhookId : 0L;
	}

	/**
	 * Lists every settings row as a Webhook without properties and never throws. If an error
	 * occurs, it returns the webhooks collected before it, possibly none.
	 */
	public List<Webhook> getAllWebhook() {

		List<Webhook> webhookArray = new ArrayList<Webhook>();

		try {
			SelectQueryImpl sq = new SelectQueryImpl(new Table("WebHookSettings"));
			sq.addSelectColumn(new Column("WebHookSettings", "*"));
			DataObject obj = DataAccess.get(sq);
			Iterator<Row> rows = obj.getRows("WebHookSettings");
			while (rows.hasNext()) {
				Row row = rows.next();
				Webhook webhook = new Webhook();
				webhook.setId((Long) row.get("ID"));
				webhook.setUrl((String) row.get("URL"));
				webhook.setMethodType((String) row.get("METHODTYPE"));
				webhook.setUserAgent((String) row.get("USERAGENT"));
				webhook.setTimeOut((Integer) row.get("TIMEOUT"));
				webhookArray.add(webhook);
			}
		} catch (Exception ex) {
			TPIDao.TPILOGERR.log(Level.WARNING,
					"TPI :: Exception while getting data from WebhookSettings table to update ME Track feature usage table");
			ex.printStackTrace();
		}
		return webhookArray;
	}
}
