package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * <br>This class is used to collect and parse the output of
 * 'show inventory' command to populate NCMCiscoInventory table
 */

public class CLICiscoInventoryPopulator {
	private static Logger logger = Logger.getLogger(CLICiscoInventoryPopulator.class.getName());
	private static final String CISCO_SHOW_INVENTORY_COMMAND = "show inventory";
	
	private static final String CISCO_PAGING_COMMAND = "terminal length 0";
	private static CLICiscoInventoryPopulator infoPopulator = null;
	private static Persistence persistence =  null;
	
	
		/**
	 * Private constructor to avoid obtaining instance other than self
	 */
	private CLICiscoInventoryPopulator() {
		// A failed lookup is only logged and leaves persistence null. The lookup is then
		// retried before the later persistence.get call.
		try {
			persistence = NCMLookupUtil.getInstance().getPersistence();
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Exception in creating CLIInterfaceInfoPopulator instance", e);
		}
	}
	
	/**
	 * This is lazy initialisation without synchronisation, so concurrent first calls can each
	 * build an instance.
	 */
	public static CLICiscoInventoryPopulator getInstance() {
		if(infoPopulator == null) {
			infoPopulator = new CLICiscoInventoryPopulator();
		}
		return infoPopulator;
	}
	
	/**
	 * Only a pair of surrounding double quotes is removed, and only when something lies between
	 * them. Null and empty input are returned unchanged.
	 */
	private String processInvData(String invData) {
		if(invData!=null && !invData.equals("")) {
			invData = invData.trim();
			if(invData.length()>2 && invData.startsWith("\"") && invData.endsWith("\"")) {
				invData = invData.substring(1, invData.length()-1);//Removing " from start and end
			}
		}
		return invData;
	}
	
	/**
	 * This method populates the inventory info for the resource. 
	 * @param resourceId
	 * @throws Exception - the exceptions
	 */
	
	public void populateCiscoInterfacesInfo(Long resourceId) throws Exception {
		String response = ShowCommandUtil.getInstance().executeShowCommand(resourceId, CISCO_SHOW_INVENTORY_COMMAND);
		// This failure text is compared case-insensitively and must stay in step with the text
		// ShowCommandUtil produces on failure.
		if(response == null || response.trim().equals("") || response.equalsIgnoreCase("Show Command '"+CISCO_SHOW_INVENTORY_COMMAND+"' execution failed")) {
			logger.log(Level.INFO, CISCO_SHOW_INVENTORY_COMMAND+" command execution failed");
			return;
		}
		
		// Each blank-line-separated block is taken as one inventory entry. Output with \r\n line
		// endings would not split here.
		String[] inventoryList = response.split("\n\n");
		Pattern nameDescPattern = Pattern.compile("(\\n*.*\\n)*NAME:(.*),\\s*DESCR:(.*)(\\n*.*\\n*)*");
		Pattern pidDetailPattern = Pattern.compile("(\\n*.*\\n)*\\s*PID:(.*),\\s*VID:(.*),\\s*SN:(.*)(\\n*.*\\n*)*");
		
		
		// The last argument 0 is the comparison operator passed to Criteria, unchanged.
		Criteria cri = new Criteria(new Column("NCMCiscoInventory","RESOURCEID"), resourceId, 0);
		if(persistence == null) {
			persistence = NCMLookupUtil.getInstance().getPersistence();
		}
		DataObject dObj = persistence.get("NCMCiscoInventory", cri);
		
		//Storing existing entries in a map
		HashMap<String, Row> intRowMap = new HashMap<String, Row>();
		Iterator itr = dObj.getRows("NCMCiscoInventory");
		Row resIntfRow = null;
		while(itr.hasNext()) {
			resIntfRow = (Row)itr.next();
			// Entries are keyed by resource and NAME. Rows that no block claims during parsing are
			// the ones deleted later.
			intRowMap.put(resourceId+"_"+resIntfRow.get("NAME"), resIntfRow);
		}
		
		//Iterating over each Inventory information block
		for(int i=0;i<inventoryList.length;i++) {
			String inventory = inventoryList[i];
			String name = "";
			String desc = "";
			Matcher matcher = nameDescPattern.matcher(inventory);
			// groupCount is fixed by the pattern at 4, so only matches() really decides. The same
			// is true for the PID check with 5.
			if(matcher.matches() && matcher.groupCount() == 4) {
				name = processInvData(matcher.group(2));
				desc = processInvData(matcher.group(3));
				if(name == null || "".equals(name.trim())) {
					//Name not present, not populating info
					continue;
				}
			} else {
				//Nothing to populate
				continue;
			}
			String pid = "";
			String vid = "";
			String sn = "";
			
			matcher = pidDetailPattern.matcher(inventory);
			// A block with NAME but no PID line is still saved, with empty PID, VID and SN.
			if(matcher.matches() && matcher.groupCount() == 5) {
				pid = processInvData(matcher.group(2));
				vid = processInvData(matcher.group(3));
				sn = processInvData(matcher.group(4));
			}
			
			if(intRowMap.containsKey(resourceId+"_"+name)) {
				//Row already present, updating it
				Row row = intRowMap.remove(resourceId+"_"+name);
				row.set("DESCR", desc);
				row.set("PID", pid);
				row.set("VID", vid);
				row.set("SN", sn);
				dObj.updateRow(row);
			}else {
				//Inserting the info
				Row row = new Row("NCMCiscoInventory");
				row.set("RESOURCEID", resourceId);
				row.set("NAME", name);
				row.set("DESCR", desc);
				row.set("PID", pid);
				row.set("VID", vid);
				row.set("SN", sn);
				dObj.addRow(row);
			}
		}
		
		//Removing the entries which are no more present
		if(!intRowMap.isEmpty()) {
			int size = intRowMap.size();
			for(Iterator iterator = intRowMap.keySet().iterator();iterator.hasNext();) {
				String key = (String)iterator.next();
				Row staleRow = intRowMap.get(key);
				dObj.deleteRow(staleRow);
			}
		}
		// Inserts, updates and deletes are written together in one update call at the end.
		persistence.update(dObj);
		logger.log(Level.FINEST, "Inventory details updated successfully");
	}
}
