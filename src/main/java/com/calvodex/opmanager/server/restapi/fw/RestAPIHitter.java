/*
 * Drives REST API collection for a device model by walking a tree of table configs. For each table
 * it sends that table's APIs either once or once per row of a chosen props table. It then routes
 * the parsed response rows by the table's operation. Props flow downward through the
 * DeviceConfig's additional props: a table that stores additional props after its APIs run makes
 * them visible to tables reached later, because startAPIs runs a table before recursing into its
 * next tables. Rows can become managed objects, database rows, availability updates or, through
 * processAPIResponseForMonitoring, collected poll values.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.APIConfig;
import com.calvodex.opmanager.server.restapi.configs.DeviceConfig;
import com.calvodex.opmanager.server.restapi.configs.PDConfig;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.fw.Listeners.RestAPIListeners;
import com.calvodex.opmanager.server.restapi.fw.filters.RestAPIFilter;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class RestAPIHitter {

	/**
	 * Keys dropped from the string copy of MO properties before it is set on a managed object; the
	 * caller's own row still holds them.
	 */
	List<String> keysToRemove = Arrays.asList("SERIALNUMBER", "CHANNEL", "APNAME", "MACINDECIMAL", "REPORTSERVER");
	/**
	 * One updater shared by every instance, created once at class load and used only for
	 * BULKSTATUSPOLL rows.
	 */
	private static AvailStatusUpdater util = null;

	static {

		util = new AvailStatusUpdater();
	}

	/**
	 * Depth-first: this table runs first, then each name in its next-table list is looked up as a
	 * discovery table, else as a monitor, and a name matching neither is skipped. Every match
	 * recurses, so the next-table names must not form a cycle.
	 */
	public void startAPIs(DeviceConfig config, TableConfig tableConfig, RESTAPIInstanceBuilder builder){

		invoke(config, tableConfig,builder);
		tableConfig.getNextTableConfig().forEach(tableConfigName -> {
			String tableName=(String) tableConfigName;
			if(config.hasDiscoveryConfig(tableName)){
				startAPIs(config, config.getDiscoveryTableConfig(tableName),builder);
			}else if(config.hasMonitor(tableName)){
				startAPIs(config, config.getMonitor(tableName),builder);
			}
		});
	}

	public void invoke(DeviceConfig config, TableConfig tableConfig, RESTAPIInstanceBuilder builder){
		try{
			// Cloned so that the table's pre-props and the row merges below do not change the
			// device's stored additional props map.
			Properties previousProps = (Properties)config.getAdditionalProps().clone();
			String apiCount = tableConfig.getExecutionCount();
			try {

				// If loading the pre-props fails, the failure is logged and the run continues with
				// the device props alone.
				previousProps.putAll(tableConfig.loadPreProps((Properties) previousProps.clone()));
			}catch (Exception e) {

				RESTAPILogger.error("Error while loading required props for API from table/cache  :: ", e);
			}

			// Example: with execution count "IFS" and previousProps holding IFS -> {ROW_0, ROW_1,
			// ROW_2}, loop becomes 3. If the key is absent, the critical log is written and the
			// size() call on the null lookup throws, so the outer catch ends this table's run.
			int loop = 1;
			if( !apiCount.equals("1") && !previousProps.isEmpty() )  {
				if(!previousProps.containsKey(apiCount))
					RESTAPILogger.critical(MessageFormat.format("Execution count is configured for TableConfig {0} and DeviceModel {1} , but the required is not present in the loaded props ", tableConfig.getName() , config.getModelName() ));
				loop = ((Properties)previousProps.get(apiCount)).size();
			}

			// Seed props: the ROW_0 of every nested Properties table other than the
			// execution-count one, merged into one flat set. Where keys overlap, iteration order
			// decides which value wins.
			Properties toBeSend = new Properties();
			Iterator itr1 = previousProps.entrySet().iterator();
			while(itr1.hasNext()) {

				Map.Entry<String,Object> tableProps = (Map.Entry<String, Object>) itr1.next();
				if(!tableProps.getKey().equals(apiCount)  && ((tableProps.getValue()  instanceof Properties))) {
					Properties tableProp = (Properties)  tableProps.getValue();
					if(!tableProp.isEmpty() && tableProp.containsKey("ROW_0")) {

						toBeSend.putAll((Properties)tableProp.get("ROW_0"));
					}
				}
			}
			Properties itrProps =(Properties)previousProps.get(apiCount);
			// A single hit is made when no per-row iteration applies; otherwise there is one hit
			// per row, ROW_0 to ROW_(loop-1).
			if( apiCount.equals("1") || itrProps == null || itrProps.isEmpty() ) {

				hitAndStoreData(config, tableConfig,builder ,toBeSend);
			}else {

				// toBeSend is reused across rows, so each row's keys overwrite earlier values, but
				// keys found only in an earlier row remain for later hits.
				for(int i = 0 ; i <  loop ; i++) {
					toBeSend.putAll((Properties) itrProps.get("ROW_"+i));
					hitAndStoreData(config, tableConfig,builder,toBeSend);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public void hitAndStoreData(DeviceConfig config, TableConfig moConfig,RESTAPIInstanceBuilder builder, Properties additionalProps){

		try {
			// Runs at the start of every hit, since invoke may call this method once per row with
			// the same TableConfig.
			moConfig.resetPreviousResponse();
			List<APIConfig> apis = moConfig.getAPIs();
			// APIs are sent in list order with the same props; an exception from any one of them
			// skips parsing and processing for this hit.
			for (APIConfig api : apis) {
				api.sendAPI(builder,additionalProps);
			}

			moConfig.parseAndLoadTableProps();
			if(moConfig.getAdditionalPropsKey()!=null){
				// Stored on the device config, which is where invoke reads props for the tables
				// that startAPIs runs later.
				config.addAdditionalProps(moConfig.getAdditionalPropsKey(),moConfig.storeAdditionalProps());
			}
			Properties multipleRowsOfData = moConfig.getResponseProps();
			// Row processing runs before the listener, so the listener sees rows as changed there,
			// for example the MOID added by addManagedObject.
			processAPIResponse(multipleRowsOfData, moConfig,additionalProps);
			if (moConfig.getListenerClass() != null && !moConfig.getListenerClass().trim().equals("")) {
				// A new listener instance is created by reflection on every hit.
				RestAPIListeners listener = (RestAPIListeners) Class.forName(moConfig.getListenerClass()).newInstance();
				listener.processData(multipleRowsOfData, moConfig,additionalProps);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches on the table's operation; any other operation leaves the rows untouched here.
	 * Always returns null.
	 */
	public List processAPIResponse(Properties responseRows, TableConfig config, Properties additionalProps){
		String handler = config.getOperation();
		switch (handler) {
			case "MANAGEDOBJECT":
				Iterator itr = responseRows.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					Properties moProps = (Properties) responseRows.get(key);
					// Only rows whose filter loads and runs without error become managed objects.
					if (doFilter(config.getFilterClass(), config, moProps)) {
						addManagedObject(config, moProps);
					}
				}
				break;

			case "DATABASE":
				performDBOperations(config, responseRows,additionalProps);
				break;

			case "BULKSTATUSPOLL":
				Iterator itr1 = responseRows.keySet().iterator();
				while (itr1.hasNext()) {
					try {
						String key = (String) itr1.next();
						Properties currentRow = (Properties) responseRows.get(key);
						String moname = (String) currentRow.get("name");
						//Fetch the OpManagerObject.
						OpManagerObject empObj = null;
						try
						{
							ManagedObject mo = ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(moname);
							// A name that resolves to no OpManagerObject, including a null lookup,
							// skips the row. A lookup exception leaves empObj null, so the row is
							// dropped at the update check.
							if(!(mo instanceof OpManagerObject))
							{
								continue;
							}
							empObj = (OpManagerObject)mo;
						}catch(Exception e)
						{
							e.printStackTrace();
						}

						PolledData polledData = null;
						try{
							// Poll key: the "stat" prefix, the device name and a fixed identifier,
							// separated by tabs.
							String pollDataKey = "stat"+"\t"+moname+"\t"+"2.2.1.16";
							polledData = ((PollAPI)NmsUtil.getAPI("PollAPI")).getPolledData(pollDataKey);
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						String connected = (String) currentRow.get("status");
						// Any status other than "true" (ignoring case), including a missing one,
						// is reported as false.
						boolean status = "true".equalsIgnoreCase(connected) ? true : false;
						Properties responseProps = new Properties();
						responseProps.setProperty("result", status+"");
						if(polledData != null && empObj != null)
							util.processData(responseProps, polledData, empObj);
					} catch (Exception e) {
						RESTAPILogger.error("Error occurred while updating status :: ", e);
					}
				}
				break;

			default:
				break;
		}
		return null;
	}

	/**
	 * Synchronized on the hitter instance, so concurrent calls on one instance run one at a time;
	 * calls on different instances are not excluded.
	 */
	public synchronized void addManagedObject(TableConfig moConfig, Properties moProps) {

		if (!moProps.containsKey("ipAddress")) {
			RESTAPILogger.critical("MO Property without ipAddress so skipping the MO addition for Props  :: " + moProps);
			return;
		}
		Long moid = 0l;
		try {
			TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			String moName = (String) moProps.get("name");
			ManagedObject oldMO = topoAPI.getByName(moName);
			// A topology OpManagerObject that the device cache does not know is treated as absent,
			// so a new MO is created instead of updating it.
			if(DeviceCacheHandler.getInstance().getDevice(moName) == null && oldMO != null && oldMO instanceof OpManagerObject) {
				oldMO = null;
			}
			Iterator moIter = moProps.keySet().iterator();
			Properties clonedProp = new Properties();
			while (moIter.hasNext()) {
				String moKey = (String) moIter.next();
				// Values are copied in their String.valueOf form, so non-string values such as
				// numbers are stored as text.
				clonedProp.setProperty(moKey, String.valueOf(moProps.get(moKey)));
			}

			removeUnWantedMoProps(clonedProp);

			if (oldMO != null) {
				moid = oldMO.getMoID();
				oldMO.setProperties(clonedProp);
				topoAPI.updateObject(oldMO, true, false);
			} else {
				Class moClass = Class.forName(moConfig.getClassInstance());
				ManagedObject mo = (ManagedObject) moClass.newInstance();
				moid = MODBUtil.getInstance().addMODetails(mo);
				mo.setName(moName);
				mo.setMoID(moid);
				mo.setProperties(clonedProp);
				topoAPI.addObject(mo);
				// Polled data is added only for the first newly created MO of this TableConfig.
				// The flag stays set on the config, so later new MOs skip this block. Each PD is
				// cloned and filled from the raw row.
				if (!moConfig.getPDAdded()) {
					for (PDConfig currPD : moConfig.getPds()) {
						PDConfig pd = currPD.clone();
						pd.setValues(moProps);
						pd.addPolleddata();
					}
					moConfig.setPDAdded(true);
				}
			}
			// Written into the caller's row only after a successful add or update, so the listener
			// in hitAndStoreData can read the MO id.
			moProps.put("MOID", moid);
		} catch (Exception e) {
			RESTAPILogger.error("Error while added MO :: ", e);
		}
	}

	private void removeUnWantedMoProps(Properties moProps) {

		for(String key : keysToRemove) {

			moProps.remove(key);
		}
	}

	/**
	 * Returns true when no filter is set or when the filter runs without throwing; nothing the
	 * filter returns is checked, and it can only change the row in place. False comes only from a
	 * failure to load, create or run the filter.
	 */
	public boolean doFilter(String filterClass,TableConfig tableConfig,Properties currentRow){
		try {
			if (filterClass == null) {
				return true;
			} else {
				RestAPIFilter filter = (RestAPIFilter) Class.forName(filterClass).newInstance();
				filter.processData(tableConfig, currentRow);
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void performDBOperations(TableConfig config, Properties multipleRowsOfData,Properties additionalProps) {

		try {
			Iterator itr = multipleRowsOfData.keySet().iterator();
			String tableName = config.getTableName();
			String column = config.getDeleteColumn();
			String value = config.getDeleteValue();
			// The delete value names a key in additionalProps; an absent key yields the string
			// "null" as the value to match.
			String valToBeDeleted = value == null ? null : String.valueOf(additionalProps.get(value));

			// Old rows matching the column value are deleted before the new rows are added, so a
			// hit replaces its earlier data. A failed delete is logged and the insert still runs.
			if (column != null && !column.trim().equals("") && value !=null ){
				try{
					Criteria delCriteria = new Criteria(new Column(tableName,column),valToBeDeleted, 0);
					DataAccess.delete(tableName, delCriteria);
					RestAPIV2Util.sendData(delCriteria, 388, 4, 1);
				}catch(DataAccessException ex){
					ex.printStackTrace();
				}
			}
			DataObject mickeyDO = new WritableDataObject();
			while (itr.hasNext()) {
				String key = (String) itr.next();
				Properties currentRow = (Properties) multipleRowsOfData.get(key);
				if (!doFilter(config.getFilterClass(), config, currentRow))
					continue;
				Row row = new Row(tableName);
				for (Object columnName : currentRow.keySet()) {
					String columnToBeInserted = columnName.toString();
					try {
						// Column names are upper-cased for the table, while the value is read
						// using the original key.
						row.set(columnToBeInserted.toUpperCase(), currentRow.get(columnToBeInserted));
					} catch (IllegalArgumentException e) {
						// Only the unknown-column error is swallowed; any other
						// IllegalArgumentException aborts the whole batch, including rows already
						// built.
						if (e.getMessage().contains("Unknown column")) {
							// columns not present in the table are skipped
						} else {
							throw e;
						}
					}
				}
				mickeyDO.addRow(row);
			}
			// A clone is added, so the DataObject passed to sendData is not the same instance
			// handed to DataAccess.add.
			DataAccess.add((DataObject) mickeyDO.clone());
			RestAPIV2Util.sendData(mickeyDO ,388, 0, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one collected value per response row against the given PolledData; the three
	 * operations handled by processAPIResponse are ignored here.
	 */
	public void processAPIResponseForMonitoring(PolledData pd, TableConfig config, Properties responseRows) {

		try {
			Iterator itr = responseRows.keySet().iterator();
			String operation = config.getOperation();
			switch (operation) {
				// rows of these operations (no value) were handled by processAPIResponse
				case "MANAGEDOBJECT":
				case "DATABASE":
				case "BULKSTATUSPOLL":
					break;
				default:
					while (itr.hasNext()) {
						try {
							CollectedInfo colInfo = new CollectedInfo();
							String key = (String) itr.next();
							Properties currentRow = (Properties) responseRows.get(key);
							colInfo.setAgent(pd.getAgent());
							colInfo.setTime(System.currentTimeMillis());
							Object finalval = currentRow.get("value");
							// Rows without an instance are stored under "-1".
							String instanceString = currentRow.get("instance") == null ? "-1" : (String)currentRow.get("instance");
							if (finalval instanceof String) {
								String value = (String) finalval;
								// Strings are cut to their first 200 characters; for example, a
								// 250-character value keeps characters 0 to 199.
								if (value.length() > 200) {
									value = value.substring(0, 200);
								}
								colInfo.setValue(pd, value, instanceString);
							} else if (finalval instanceof java.lang.Long) {
								long value = ((Long) finalval).longValue();
								colInfo.setValue(pd, value, instanceString);
							} else if (finalval instanceof BigDecimal) {
								double value = ((BigDecimal) finalval).doubleValue();
								colInfo.setValue(pd, value, instanceString);
							} else if (finalval instanceof Integer) {
								double value = ((Integer) finalval).doubleValue();
								colInfo.setValue(pd, value, instanceString);
							} else {
								// Any other type is cast to Double. A missing value or another
								// type throws, and that row is logged and skipped while the
								// remaining rows continue.
								double value = (Double) finalval;
								colInfo.setValue(pd, value, instanceString);
							}
							StoreData st = new StoreData(colInfo);
						} catch (Exception ex) {
							RESTAPILogger.error("Error occurred while Data Collection  :: ", ex);
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
