package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.ACLBeanConstants;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bean for the access control list (ACL) of allowed and disallowed MAC addresses.
 */
public class ACLBean extends AbstractBean implements ACLBeanConstants
{
    public static final int PERMIT = 0;
    public static final int DENY = 1;

    /**
     * Every instance starts with ACL enabled, both MAC lists empty and the default action DENY.
     */
    public ACLBean()
    {
	initDefaults();
    }

    /**
     * 
     * @param data
     */
    public ACLBean(Object data)
    {
	initDefaults();
	Row row = (Row)data;
	// The defaults are written first, so any column missing from the given row keeps its default
	// value.
	dataRow.copyValues(row);	
    }
    
    private void initDefaults()
    {
	dataRow.setTableName("ACLTable");
	dataRow.set("enableACL",Boolean.TRUE);
	// The capacity of 2 is only an initial size, not a limit on the list.
	dataRow.set("disAllowedMacList",new ArrayList(2));
	dataRow.set("allowedMacList",new ArrayList(2));
	dataRow.set("defaultAction", Integer.valueOf(DENY));
    }
    @SuppressWarnings("rawtypes")
    private String joinMacList(List list)
    {
	// A null result lets the caller tell "no entries" apart from an empty string and print its own
	// placeholder.
	if((list == null) || list.isEmpty()) return null;
	StringBuffer sb = new StringBuffer();
	int size = list.size();
	Iterator comps = list.iterator();
	// The count is taken once before the loop. If the list changes size during the join, next()
	// can fail or skip entries.
	for(int it =0;it < size ;it++) {
		sb.append(comps.next());
		// A comma goes between entries only, never after the last one. For example, three MACs
		// give "a,b,c".
		if(size != it + 1) {
		    sb.append(",");
		}
	}
	return sb.toString();
    }
    
    /**
     * Enable ACL functionality.
     * If ACL is not enabled, ACL is not applied.
     * Default ACL value is "true".
     */
    public void setEnableACL(boolean enable)
    {
	dataRow.set("enableACL",Boolean.valueOf(enable) );
	// Each setter writes both rows. The shadow row holds only the fields changed since
	// construction, and getData returns it.
	shadowRow.set("enableACL",Boolean.valueOf(enable));
    }
   
    /**
     * Check whether ACL is enabled.
     * 
     * @return true if enabled , else false 
     */
    public boolean isACLEnabled()
    {
	// A row copied in without this column reads as disabled rather than failing.
	if(!dataRow.isColumnPresent("enableACL")){
	    return false;
	}
	return dataRow.getBoolean("enableACL");
    }
    
    /**
     * Set the list of wireless stations to be denied access 
     * 
     * @param stations
     */
    @SuppressWarnings("rawtypes")
    public void setDisallowedMACList(List stations)
    {
	// The list is stored by reference, so later changes to the caller's list show through both
	// rows.
	dataRow.set("disAllowedMacList",stations );
	shadowRow.set("disAllowedMacList",stations);
    }
    
    /**
     * @see #setDisallowedMACList
     * @return list of macs to be denied
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List getDisallowedMACList()
    {
	return (List) dataRow.get("disAllowedMacList");
    }

    
    /** Set the list of wireless stations to be permitted access 
     * 
     * @param stations
     */
    @SuppressWarnings("rawtypes")
	public void setAllowedMACList(List stations)
    {
	dataRow.set("allowedMacList",stations );
	shadowRow.set("allowedMacList",stations);
    }
    
    /**
     * @see #setAllowedMACList
     * @return list of macs to be allowed
     */
    @SuppressWarnings({ "rawtypes"})
    public List getAllowedMACList()
    {
	return (List) dataRow.get("allowedMacList");
    }
    
    /**
     * set default Action
     * @param action
     */
    public void setDefaultAction(int action)
    {
	dataRow.set("defaultAction", Integer.valueOf(action));
	shadowRow.set("defaultAction", Integer.valueOf(action));
    }
    
    /**
     * @see #setDefaultAction
     * @return default action , PERMIT/DENY
     */
    public int getDefaultAction()
    {
	// The constructors always set this column, so it holds PERMIT or DENY unless a caller sets
	// some other int.
	return dataRow.getInt("defaultAction");
    }
    
    /** 
     * @return information about ACL
     */
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("ACL Enable " + isACLEnabled());
	sb.append("\n");
	sb.append("Allowed Mac \n");
	String str= joinMacList(getAllowedMACList());
	if(str==null){
	    str="Empty List";
	}
	sb.append(str);
	sb.append("\nDisallowed Mac \n");
	String str2=joinMacList(getDisallowedMACList());
	if(str2==null){
	    str2="Empty List";
	}
	sb.append(str2);
	sb.append("\n");
	if(getDefaultAction() == DENY)
	{
	    sb.append("Default Action DENY ");
	}
	else sb.append("Default Action PERMIT ");
	// getRadioMode reads the inherited data row, and that column is only filled by setRadioMode or
	// by a copied row.
	sb.append("Radio Mode : "+ getRadioMode());
	return sb.toString();
    }
    
    @Override
    public Object getAllData() 
    {
	return this.dataRow;
    }
    
    /**
     * This array is shared and returned directly, so a caller changing it affects every ACLBean.
     */
    static String[] aclTemplateConstants = new String[] {"disableACL", "allowedMac", "disallowedMac"};
    @Override
    public String[] getTemplateConstants()
    {
        return aclTemplateConstants;
    }

    /**
     * This returns the pending-changes row, not the full data. getAllData returns the full row.
     */
    @Override
    public Object getData() {
	return shadowRow;
    }

    /**
     * The shadow row uses the same table name as the data row but starts with no columns.
     */
    private Row shadowRow = new Row("ACLTable");
    
}
