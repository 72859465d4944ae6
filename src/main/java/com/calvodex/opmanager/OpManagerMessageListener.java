/*
 * Refreshes user-related caches in memory when a persistence operation touches user or role
 * tables. onMessage gathers three table-name lists: the ones from the data object and the
 * operation's plain and bulk table names. If any list names a table in userTables, roles and
 * permissions are reloaded and the API cache is rebuilt. When user-specific probe access is
 * enabled, changes to the user property or login probe tables also reload the user-to-probe map.
 * Exceptions are printed and not passed on to the caller.
 */
package com.calvodex.opmanager;

import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpManagerMessageListener implements MessageListener
{
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.opmanager");
    
	/**
	 * These are the tables whose changes force a reload of roles, permissions and the API cache.
	 */
	private static List<String> userTables = null;
	
	static {
				
	    userTables = Arrays.asList(
	            "ApiKey",
	            "AaaAuthorizedRole",
	            "User_TZone",
	            "AaaRole",
	            "ITOMUserModules");
	}
	
    @Override
    public void onMessage(Object msg) 
    {
        try {
            // Any message that is not an OperationInfo fails this cast and is handled by the catch
            // below.
            OperationInfo opInf = (OperationInfo) msg;
            DataObject dobj = opInf.getDataObject();
            // Operations that carry no data object are ignored.
            if (dobj == null) {
                return;
            }
            List tables = dobj.getTableNames();
            List tableNames =opInf.getTableNames();
            List bulkTableNames=opInf.getBulkTableNames();
            LOGGER.log(Level.INFO, "Message listener ::: \ntables -> {0} \ntableNames -> {1} \nbulkTableNames -> {2}", new Object[]{tables, tableNames, bulkTableNames});
            
            // The three lists are checked separately because a table may show up in only one of
            // them.
            if (isTableNameMatches(tables) || isTableNameMatches(tableNames) || 
                isTableNameMatches(bulkTableNames)) {
                ITOMAAAUtil.loadRolesAndPermissions();
                UserCacheUtil.getInstance().reloadOpManagerAPICache();
            }
            
            // The probe map is reloaded only when this feature is on, whatever tables changed.
            if(UserUtil.getInstance().userSpecificProbeAccessEnabled()){
                
                if (isUserProbeScopeTable(tables) || isUserProbeScopeTable(tableNames) || isUserProbeScopeTable(bulkTableNames)) {
                    UserUtil.getInstance().loadUserToProbesMap();
                }
            
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true at the first userTables entry found in the list, and false for an empty list.
     */
    public boolean isTableNameMatches(List incomingTableNames) 
    {
    	for (int i = 0;i< userTables.size();i++) {
            if (incomingTableNames.contains((String) userTables.get(i))) {
                return true;
            }
        }
        
        return false;
    }
    
    private boolean isUserProbeScopeTable(List incomingTableNames){
        
        return incomingTableNames.contains("AaaUserProperty")
                || incomingTableNames.contains("LoginSelectedProbe");
    }
   
}
