/*
 * Turns a JSON response into a map of rows keyed "ROW_0", "ROW_1" and so on, each a Properties of
 * column values. parseData makes three passes over the registered TraverseConfigs in order.
 * RESPONSE paths walk the JSON through traverseKey, STATIC values are added to every row (or form
 * ROW_0 if there are none), and PROPERTY values are copied from additionalProps into every row.
 * The counters row, currentArrayIterator and doInsert are instance fields shared by the recursive
 * calls and reset before each RESPONSE path, so every parseData call on one instance uses the same
 * counters.
 */
package com.calvodex.opmanager.server.restapi.parsers.response;

import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.DataConfig;
import com.calvodex.opmanager.server.restapi.configs.TraverseConfig;
import com.calvodex.opmanager.server.restapi.fw.RestAPIV2Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class JSONResponseParser implements ResponseParser {

	/**
	 * Within each pass, configs are applied in the order addTraverseOrder received them.
	 */
	private List<TraverseConfig> traverseProcessOrder;
	/**
	 * Index of the output row that the next leaf write targets.
	 */
	AtomicInteger row = new AtomicInteger(0);
	/**
	 * Depth of nested "[]" lists currently being walked.
	 */
	AtomicInteger currentArrayIterator = new AtomicInteger(0);
	/**
	 * Compared with currentArrayIterator to decide when a nested list must copy the current row
	 * into new slots.
	 */
	AtomicInteger doInsert = new AtomicInteger(1);

	public JSONResponseParser() {
		traverseProcessOrder = new ArrayList<>();
	}

	public void addTraverseOrder(TraverseConfig data) {
		traverseProcessOrder.add(data);
	}

	private void deleteEmptyRows(Map toBeReturned) {
		// Iterates a copy so that removing from the live map during the loop does not throw
		// ConcurrentModificationException.
		Map clonedMap = new HashMap(toBeReturned);
		Iterator itr = clonedMap.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			Properties rowProps = (Properties) clonedMap.get(key);
			if (rowProps.isEmpty()) {
				toBeReturned.remove(key);
			}
		}
		if(!toBeReturned.isEmpty()) {
			Properties rowProps = (Properties) toBeReturned.get("ROW_0");
			// ROW_0 holding only totalRowsInAPI carries no parsed data and is dropped.
			if(rowProps != null && rowProps.size() == 1 && rowProps.containsKey("totalRowsInAPI")){
				toBeReturned.remove("ROW_0");
			}
		}
	}

	@Override
	public Object parseData(Object json,Properties additionalProps) {
		Map toBeReturned = new HashMap();
		boolean hasResponseTraverse = false;

		for (TraverseConfig currentData : traverseProcessOrder) {
			if (currentData.getType().equals("RESPONSE")) {
				hasResponseTraverse = true;
				// A path such as "result.[]" descends into the map key result and then into each
				// list element.
				String[] keys = currentData.getTraverseOrder().split("\\.");
				row.set(0);
				currentArrayIterator.set(0);
				doInsert.set(1);
				traverseKey(Arrays.asList(keys), json, toBeReturned, currentData,additionalProps);
			}
		}
		// If RESPONSE paths exist but nothing was parsed, the empty map is returned at once and
		// STATIC and PROPERTY are skipped. With no RESPONSE paths, STATIC alone can still create
		// ROW_0.
		if (hasResponseTraverse && toBeReturned.isEmpty()) {
			RESTAPILogger.critical(" returning empty map since no data from response data is parsed");
			return toBeReturned;
		}else if(hasResponseTraverse){
			deleteEmptyRows(toBeReturned);
		}

		for (TraverseConfig currentData : traverseProcessOrder) {
			if (currentData.getType().equals("STATIC")) {
				if (toBeReturned.isEmpty()) {
					Properties row = new Properties();
					for (DataConfig data : currentData.getDataList()) {
						row.put(data.getColumnName(), data.getValue());
					}
					toBeReturned.put("ROW_0", row);
				} else {
					Iterator itr = toBeReturned.keySet().iterator();
					while (itr.hasNext()) {
						String key = (String) itr.next();
						Properties p = (Properties) toBeReturned.get(key);
						for (DataConfig data : currentData.getDataList()) {
							p.put(data.getColumnName(), data.getValue());
						}
					}
				}
			}
		}

		for (TraverseConfig currentData : traverseProcessOrder) {
			if (currentData.getType().equals("PROPERTY") && additionalProps!= null) {
				Iterator itr = toBeReturned.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					Properties p = (Properties) toBeReturned.get(key);
					for (DataConfig data : currentData.getDataList()) {
						// Each DataConfig value names a key in additionalProps. A missing key
						// stores "", and a non-blank preprocessor transforms any value that was
						// found.
						if(additionalProps.get(data.getValue()) !=null){
							Object value = additionalProps.get(data.getValue());
							if (data.getPreProcessorMethod()!=null && !data.getPreProcessorMethod().trim().equals("")) {
								value = RestAPIV2Util.preProcessData(data.getPreProcessorMethod(),new Object[]{value},additionalProps);
							}
							p.put(data.getColumnName(), value);
						}else{
							p.put(data.getColumnName(), "");
						}
					}
				}
			}
		}
		return toBeReturned;
	}

	private Object traverseKey(List keys, Object currentNode, Map toBeReturned, TraverseConfig currentData,Properties additionalProps) {

		// At the end of a path, the leaf builds a new Properties from the existing ROW_n and
		// stores it in place. Row objects shared by insertCurrRowToList are therefore replaced
		// rather than changed.
		if (keys.size() == 0) {
			String mapKey = "ROW_" + row.get();
			Properties currPropData = new Properties();
			if (toBeReturned.containsKey(mapKey)) {
				Properties exisitingData = (Properties) toBeReturned.get(mapKey);
				if (exisitingData != null && !exisitingData.isEmpty()) {
					currPropData.putAll(exisitingData);
				}
			}
			toBeReturned.put(mapKey, currPropData);
			for (DataConfig data : currentData.getDataList()) {
				String key = data.getResponseKey();
				Object value=",";
				if (currentNode instanceof Map) {
					Map<?,?> map = (Map) currentNode;
					// A comma-separated responseKey joins, in order, the values found in the JSON
					// map or, failing that, in additionalProps. Keys found in neither are skipped.
					if(key.contains(",")){
						String[] keysA=key.split(",");
						for(String currKey:keysA){
							if(map.get(currKey) !=null){
								value=value+","+map.get(currKey);
							}
							else if(additionalProps != null && additionalProps.get(currKey) !=null) {
								value = value + "," + additionalProps.get(currKey);
							}
						}
						value=((String) value).substring(1);

					} else {
						value = (map.get(data.getResponseKey()) == null) ? "" : map.get(data.getResponseKey());
					}
				}else {
					value = currentNode;
				}

				String propKey = data.getColumnName();
				boolean preProcessCompleted = false;
				// When the column already holds a value, for example from an earlier [MERGE]
				// element, the preprocessor gets both the new and the old value.
				// getPreProcessorMethod must be non-null here.
				if (currPropData.containsKey(propKey) && !"".equals(data.getPreProcessorMethod().trim())) {
					value = RestAPIV2Util.preProcessData(data.getPreProcessorMethod(), new Object[] {value, currPropData.get(propKey)},additionalProps);
					preProcessCompleted = true;
				}
				if (!"".equals(data.getPreProcessorMethod().trim()) && !preProcessCompleted) {
					value = RestAPIV2Util.preProcessData(data.getPreProcessorMethod(), new Object[] {value},additionalProps);
				}
				// JSON nulls are not stored, so any earlier value for the column remains.
				if (value != JSONObject.NULL) {
					currPropData.put(propKey, value);
				}
			}

			// Nested RESPONSE configs continue from this same node and write into the same row
			// index.
			if (!currentData.getTraverseList().isEmpty()) {
				for (TraverseConfig currData : currentData.getTraverseList()) {
					if (currData.getType().equals("RESPONSE")) {
						String[] keysLkist = currData.getTraverseOrder().split("\\.");
						traverseKey(Arrays.asList(keysLkist), currentNode, toBeReturned, currData,additionalProps);
					}
				}
			}
		} else {
			// find the value for the first key
			List tempKeys = keys.subList(1, keys.size());
			String key = (String) keys.get(0);

			if (currentNode instanceof Map) {
				Map<?,?> map = (Map) currentNode;
				// A missing key passes null down, which the scalar branch below treats as a null
				// node.
				traverseKey(tempKeys, map.get(key), toBeReturned, currentData,additionalProps);
			} else if (currentNode instanceof List) {
				List<?> list = (List) currentNode;
				// An empty list writes nothing for this path.
				if (list.size() == 0) {
					return toBeReturned;
				}
				// Each element gets its own row: row goes up after every element and down once at
				// the end. For example, a 3-element list starting at row 0 fills ROW_0 to ROW_2
				// and leaves row at 2.
				if (key.equals("[]")) {
					currentArrayIterator.incrementAndGet();
					int listSize = ((List) currentNode).size();
					// needCreation is decided once per list and cleared after the first element,
					// so each list copies rows at most once.
					boolean needCreation = currentArrayIterator.get() > doInsert.get();
	 				for (int i = 0; i < listSize; i++) {
						boolean createRows = toBeReturned.containsKey("ROW_" + row.get());
						if (createRows && needCreation) {
							insertCurrRowToList(toBeReturned, row.get(), listSize);
						}
						traverseKey(tempKeys, ((List) currentNode).get(i), toBeReturned, currentData,additionalProps);
						row.incrementAndGet();
						if (needCreation) {
							needCreation = false;
							doInsert.decrementAndGet();
						}
					}
					currentArrayIterator.decrementAndGet();
					row.decrementAndGet();
				} else if (key.equals("[MERGE]")) {
					// Every element writes into the same row, and the preprocessor combines values
					// for repeated columns.
					for (int i = 0; i < ((List) currentNode).size(); i++) {
						traverseKey(tempKeys, ((List) currentNode).get(i), toBeReturned, currentData,additionalProps);
					}
				} else {
					// "[N]" picks one element, and "[LAST]" on a 4-element list picks index 3. A
					// key without brackets on a list does nothing.
					int startIndex = key.indexOf('[');
					int endIndex = key.indexOf(']');
					if (startIndex != -1 && endIndex != -1) {
						String arrayKey = key.substring(startIndex + 1, endIndex);
						if (arrayKey.equals("LAST")) {
							arrayKey = ((list.size() - 1)) + "";
						}
						int index = Integer.parseInt(arrayKey);
						traverseKey(tempKeys, list.get(index), toBeReturned, currentData,additionalProps);
					}
				}
			} else {
				// A null node reached before the path ends removes the current row unless every
				// DataConfig allows null. A non-null scalar just ends the walk without writing.
				if(currentNode == null || String.valueOf(currentNode).equals("null")) {
					final int counter [] = {0};
					currentData.getDataList().stream().forEach(dataConfig -> {
						if(dataConfig.isAllowNull()){
							counter[0] = counter[0]+1;
						}
					});
					if(counter[0] != currentData.getDataList().size()) {
						String mapKey = "ROW_" + row.get();
						toBeReturned.remove(mapKey);
					}
				}
				return currentNode;
			}
		}
		return toBeReturned;
	}

	/**
	 * Puts the same row object under the next size-1 keys. For example, row 2 with size 3 fills
	 * ROW_3 and ROW_4 with ROW_2's object.
	 */
	private void insertCurrRowToList(Map toBeReturned, int row, int size) {
		if(toBeReturned.isEmpty()) {
			return;
		}
		Properties currRow = (Properties) toBeReturned.get("ROW_" + row);
		for (int i = row + 1; i < size + row; i++) {
			toBeReturned.put("ROW_" + i, currRow);
		}
		doInsert.incrementAndGet();
	}

	@Override
	public String toString() {
		return "[ " + traverseProcessOrder.toString() + " ] \n";
	}
}
