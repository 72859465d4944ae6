/*
 * Keeps a wireless authentication configuration in two rows. authRow is the AuthenticationTable
 * row inside a DataObject and holds the full current values. savedRow, a SecurityProfileTable row,
 * collects what the setters change. The data constructor takes an existing DataObject, copies its
 * authentication row into savedRow and wraps each EAPRadiusList and MACRadiusList row in a
 * RadiusBean. Getters and the is...Enabled checks read authRow. getData returns savedRow, while
 * getAllData first rewrites both radius tables from the current lists so that the DataObject
 * matches them.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**Provides bean for AuthenticationTable, EAPRadiusList, MACRadiusList
 * 
 */
public class AuthenticationSettings
{

    /**
     * Provides the authentication Settings of User 
     */
    public AuthenticationSettings()
    {
	// A fresh DataObject gets one empty AuthenticationTable row; no radius lists exist yet, so
	// both radius getters return null until a list is set.
	dataObject = new DataObject();

	authRow = new Row("AuthenticationTable");
	dataObject.add(authRow);
    }    

    /**
     * 
     */
    public AuthenticationSettings(Object data)
    {
	// The argument must be a DataObject; authRow is the live row inside it, so later setters
	// change that DataObject directly.
	dataObject = (DataObject) data;
	authRow = dataObject.getFirstRow("AuthenticationTable");
	// savedRow starts as a copy of the loaded values, so getData reports them even before any
	// setter runs.
	savedRow.copyValues(authRow);
	// Each list is null when its table has no rows.
	eapRadiusList = loadRadiusBeans(dataObject, "EAPRadiusList");
	macRadiusList = loadRadiusBeans(dataObject, "MACRadiusList");
    }
    
    /**
     * sets the open authentication like OPEN_AUTHENTICATION_NO_ADDITION
     * @param openAuthenticationType
     */
    public void setOpenAuthenticationType(int openAuthenticationType)
    {
    	// The real value goes into both rows, unlike the shared, network EAP and WPA-PSK setters,
    	// which put only an empty marker into savedRow.
    	authRow.set("openAuth", Integer.valueOf(openAuthenticationType));
   	savedRow.set("openAuth", Integer.valueOf(openAuthenticationType));
   	// For the three open types that include EAP (4, 5, 6), networkEAP is also marked in savedRow.
   	// For example, type 5 sets openAuth to 5 in both rows and blanks networkEAP in savedRow, while
   	// type 3 leaves networkEAP untouched.
   	if(openAuthenticationType == OPEN_AUTHENTICATION_WITH_EAP ||
   			openAuthenticationType == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP ||
   			openAuthenticationType == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP)
   	{
   	    savedRow.set("networkEAP", "");
   	}
    }

    /**
     * 
     * @return AuthenticationType
     */
    public int getOpenAuthenticationType()
    {
	// Read from authRow, not savedRow, so it reflects the full current configuration rather than
	// only what changed.
	return authRow.getInt("openAuth");
    }

    /**
     * get the shared  authentication like SHARED_AUTHENTICATION_NO_ADDITION
     * @return SharedAuthenticationtype
     */
    public int getSharedAuthenticationType()
    {
	return authRow.getInt("sharedAuth");
    }

    /**
     * Sets the shared authentication like SHARED_AUTHENTICATION_NO_ADDITION
     * @param sharedAuthenticationType 
     */
    public void setSharedAuthenticationType(int sharedAuthenticationType)
    {
	authRow.set("sharedAuth", Integer.valueOf(sharedAuthenticationType));
	// Only the fact of the change reaches savedRow; the value itself stays in authRow alone.
	savedRow.set("sharedAuth", "");
    }
   
    /**
     * Returns the networked Athentication
     * @return NetworkEAPAuthenticationType
     */
    public int getNetworkEAPAuthType()
    {
	return authRow.getInt("networkEAP");
    }
    
    /**
     * Sets the network Athentication 
     * @param networkEAPAuthenticationType
     */
    public void setNetworkEAPType(int networkEAPAuthenticationType)
    {
	authRow.set("networkEAP", Integer.valueOf(networkEAPAuthenticationType));
	// As with sharedAuth, savedRow gets only an empty marker here and the value stays in authRow.
	savedRow.set("networkEAP", "");
    }
    
    /**
     * To get the WAPPSK
     * @return wppsk value
     */
    public String getWPAPSK()
    {
	return authRow.getString("wpapsk");
    }
    
    /**
     * To set WAPPSKVALUE
     */
    public void setWPAPSK(String wapPSK)
    {
	authRow.set("wpapsk", wapPSK);
	// The key itself stays in authRow; savedRow only records that wpapsk changed.
	savedRow.set("wpapsk","");
    }
    /**
     * The caller's list is kept by reference in both the field and savedRow, so later edits to it
     * appear in the next getAllData; a null list leaves the MAC radius table absent after
     * getAllData.
     */
    @SuppressWarnings("rawtypes")
	public void setMACRadiusServers(List radius)
    {
	macRadiusList = radius;
	savedRow.set("MACRadiusList", macRadiusList);
    }
    
    /**
     * Gets MAC Radius Servers
     * @return List of {@link RadiusBean} <code>List</code>
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public List getMACRadiusServers()
    {
	return macRadiusList;
    }
    
    /**
     * set EAP Radius Servers
     * @param radius servers
     */
    @SuppressWarnings("rawtypes")
	public void setEAPRadiusServers(List radius)
    {
	// Shares the caller's list by reference, as setMACRadiusServers does; null leaves the EAP
	// radius table absent after getAllData.
	eapRadiusList = radius;
	savedRow.set("EAPRadiusList", eapRadiusList);
    }
    
    /** 
     * @return List of {@link RadiusBean} <code>List</code>
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public List getEAPRadiusServers()
    {
	return eapRadiusList;
    }
    
    /**
     * Exposed check for MAC authentication enabled configuration
     * Checks for MAC Authentication through Open,Shared, 
     * and Network Authentication Type
     * 
     * @return true if any of the Authentication is MAC Authentication
     */
    public boolean isMACAuthEnabled()
    {
	// True when any of the three types includes MAC authentication: open 3, 5 or 6, shared 9 or
	// 11, or network EAP 14. For example, open 2, shared 9 and network 12 give true through the
	// shared branch.
	boolean macAuthenticationEnabled=false;
	int openauth = getOpenAuthenticationType();
	int sharedAuth = getSharedAuthenticationType();
	int networkEAPAuth = getNetworkEAPAuthType();
	if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION) {
	    macAuthenticationEnabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP) {
		macAuthenticationEnabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP) {
		macAuthenticationEnabled=  true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION) {
		macAuthenticationEnabled=  true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP) {
		macAuthenticationEnabled=  true;
	} else if (networkEAPAuth == NETWORK_EAP_WITH_MAC_AUTHENTICATION) {
		macAuthenticationEnabled=  true;
	}
	return macAuthenticationEnabled;
    }
    
    /**
     * Exposed check for SharedAuthentication Enabled.
     * 
     * @return true if Shared Authentication other than Disabled Shared Authentication is the set value
     */
    public boolean isSharedAuthEnabled()
    {
    	// Any shared type from 8 to 11 counts; 7 (disabled) or any value outside that range gives
    	// false.
    	boolean sharedauthEnabled = false;
	int sharedAuth = getSharedAuthenticationType();
	if (sharedAuth == SHARED_AUTHENTICATION_NO_ADDITION) {
		sharedauthEnabled = true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_EAP) {
		sharedauthEnabled = true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION) {
		sharedauthEnabled = true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP) {
		sharedauthEnabled = true;
	}
	return sharedauthEnabled;
    }
    
    /**
     * Exposed Check for OpenAuthentication Enabled
     * 
     * @return true if OpenAuth is set other than Disabled OpenAuth
     */
    public boolean isOpenAuthEnabled()
    {
    	// Open types 2 to 6 count; 1 or any value outside 1-6 gives false.
    	boolean openauthEnabled=false;
	int openauth = getOpenAuthenticationType();
	if (openauth == OPEN_AUTHENTICATION_NO_ADDITION) {
		openauthEnabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_EAP) {
		openauthEnabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION) {
		openauthEnabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP) {
		openauthEnabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP) {
		openauthEnabled=  true;
	}
	return openauthEnabled;
    }

    /**
     * Checks for any of the Authentication type has EAP Authentication
     * 
     * @return true if any EAP authentication is set
     */
    public boolean isNetworkEAPEnabled()
    {
    	// True when any field involves EAP: open 4, 5 or 6, shared 10 or 11, or network EAP 13 or
    	// 14. For example, open 3, shared 7 and network 13 give true only through the network EAP
    	// check.
    	boolean networkeapenabled=false;
	int openauth = getOpenAuthenticationType();
	int sharedAuth = getSharedAuthenticationType();
	int networkEAPAuth = getNetworkEAPAuthType();
	if (openauth == OPEN_AUTHENTICATION_WITH_EAP) {
		networkeapenabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP) {
		networkeapenabled=  true;
	} else if (openauth == OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP) {
		networkeapenabled=  true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_EAP) {
		networkeapenabled=  true;
	} else if (sharedAuth == SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP) {
		networkeapenabled=  true;
	} else if (networkEAPAuth == NETWORK_EAP_NO_ADDITION) {
		networkeapenabled=  true;
	} else if (networkEAPAuth == NETWORK_EAP_WITH_MAC_AUTHENTICATION) {
		networkeapenabled=  true;
	}
	return networkeapenabled;
    }
    
    /**
     * @return true if the WAPPSKVALUE is set
     */
    public boolean isWPAPSKEnabled()
    {
    	// Depends only on whether the wpapsk column yields a non-null string; its content is not
    	// checked.
    	boolean wpapskEnabled = false;
	if (authRow.getString("wpapsk") == null) {	
	    wpapskEnabled = false;
	} else {
	    wpapskEnabled = true;
	}
	return wpapskEnabled;
    }
    
    /**
     * Returns savedRow itself, the record of changed fields, not the full configuration.
     */
    public Object getData() {
	return this.savedRow;
    }
    /**
     * Rebuilds the radius tables from the current radius server lists.
     * @return the DataObject holding all authentication tables
     */
    public Object getAllData()
    {
    	// Both tables are rebuilt on every call, so the DataObject follows the current lists
    	// rather than the ones loaded at construction.
    	refreshRadiusTables(new String[]{"MACRadiusList","EAPRadiusList"});
    	return dataObject;
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void refreshRadiusTables(String[] list)
    {
    	// Any name other than MACRadiusList is filled from eapRadiusList.
    	int len=list.length;
    	for(int j=0;j<len;j++)
    	{
            // Dropping the old table first keeps repeated calls from adding the same servers
            // twice.
            if(dataObject.containsTable(list[j]))
            {
            	dataObject.removeTable(list[j]);
            }
            
        	List <RadiusBean> templist = null;
        	if(list[j].equals("MACRadiusList"))
        	{
        		templist = macRadiusList;
        	}
        	else
        	{
        		templist = eapRadiusList;
        	}
        	// A null list leaves its table removed. For example, two MAC servers and no EAP list
        	// give two MACRadiusList rows and no EAPRadiusList table.
        	if(templist == null)
    		{
    			continue;
    		}
    		for(int i=0;i<templist.size();i++)
    		{
    			// The row each RadiusBean returns is renamed to this table before it is added.
    			Row dataRow = (Row)(templist.get(i)).getAllData();
    			dataRow.setTableName(list[j]);
    			dataObject.add(dataRow);
    		}
    	}
    }
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private List loadRadiusBeans(DataObject createDataObject,
	    String radiusListName)
    {
	// Returns null rather than an empty list when getRows gives null or no rows, and the radius
	// getters pass that null through.
	List radiusServers = createDataObject.getRows(radiusListName);
	if (radiusServers== null || radiusServers.size()==0) {
	    return null;
	}
	// radioMode and operationType for every radius row are read from the first SSIDTable row of
	// the same DataObject.
	Row ssidrow =createDataObject.getFirstRow("SSIDTable");
        int rm =ssidrow.getInt("radioMode");
        int op =ssidrow.getInt("operationType");      
	List list = new ArrayList(5);
	for (int i = 0; i < radiusServers.size(); i++) {
	    Row radiusRow = (Row) radiusServers.get(i);
	    // The rows are changed in place inside the passed DataObject.
	    radiusRow.set("radioMode", Integer.valueOf(rm));
	    radiusRow.set("operationType", Integer.valueOf(op));
	    list.add(new RadiusBean(radiusRow));
        }
	// The bean list is also recorded in savedRow under the table's name.
	savedRow.set(radiusListName, list);
	return list;
    }

    /**
     * One switch serves all three auth fields because their constant ranges do not overlap. For
     * example, 9 maps to SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION, while 0 or 15 maps to Not
     * Defined.
     */
    private String authTypeName(int type)
    {
	String authname = null;
	switch (type) {
	    case DISABLE_OPEN_AUTHENTICATION:
	        authname = "DISABLE_OPEN_AUTHENTICATION";
		break;
	    case OPEN_AUTHENTICATION_NO_ADDITION:
	        authname = "OPEN_AUTHENTICATION_NO_ADDITION";
		break;
	    case OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION:
	        authname = "OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION";
		break;
	    case OPEN_AUTHENTICATION_WITH_EAP:
	        authname = "OPEN_AUTHENTICATION_WITH_EAP";
		break;
	    case OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP:
	        authname = "OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP";
		break;
	    case OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP:
	        authname = "OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP";
		break;
	    case DISABLE_SHARED_AUTHENTICATION:
	        authname = "DISABLE_SHARED_AUTHENTICATION";
		break;
	    case SHARED_AUTHENTICATION_NO_ADDITION:
	        authname = "SHARED_AUTHENTICATION_NO_ADDITION";
		break;
	    case SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION:
	        authname = "SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION";
		break;
	    case SHARED_AUTHENTICATION_WITH_EAP:
	        authname = "SHARED_AUTHENTICATION_WITH_EAP";
		break;
	    case SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP:
	        authname = "SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP";
		break;
	    case DISABLE_NETWORK_EAP:
	        authname = "DISABLE_NETWORK_EAP";
		break;
	    case NETWORK_EAP_NO_ADDITION:
	        authname = "NETWORK_EAP_NO_ADDITION";
		break;
	    case NETWORK_EAP_WITH_MAC_AUTHENTICATION:
	        authname = "NETWORK_EAP_WITH_MAC_AUTHENTICATION";
		break;
	    default:
	        authname = "Not Defined";
		break;
	}
	return authname;
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public String toString()
    {
	StringBuffer sb = new StringBuffer();
	// Each type is printed by its constant name rather than its number.
	sb.append(" \n Open Auth Type " + authTypeName(getOpenAuthenticationType()));
	sb.append(" \n Shared Auth Type "	+ authTypeName(getSharedAuthenticationType()));
	sb.append(" \n Network EAP Auth Type "+ authTypeName(getNetworkEAPAuthType()));
	sb.append(" \n WAP PSK Enabled "+ isWPAPSKEnabled());
	// The list is null when no servers were loaded or set.
	List maclist = getMACRadiusServers();
        sb.append("\n Mac RS ");
	BeanFormat.appendList(sb, maclist);
	List eaplist = getEAPRadiusServers();
	sb.append("\n EAP RS ");
	BeanFormat.appendList(sb, eaplist);
	return sb.toString();
    }

    /**
     * Owns all authentication tables; getAllData returns it after rebuilding the radius tables.
     */
    private DataObject dataObject = null;
    /**
     * The live AuthenticationTable row within dataObject; every type getter reads it.
     */
    private Row authRow = null;
    /**
     * Lists of RadiusBean, null until loaded with rows or set.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private List eapRadiusList;
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private List macRadiusList;
    /**
     * The change record returned by getData; it uses a different table name from the
     * authentication row.
     */
    private Row savedRow = new Row("SecurityProfileTable");

    /**
     * Open authentication types use 1-6.
     */
    public static final int DISABLE_OPEN_AUTHENTICATION  								= 1;
    public static final int OPEN_AUTHENTICATION_NO_ADDITION								= 2;
    public static final int OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION   				= 3;
    public static final int OPEN_AUTHENTICATION_WITH_EAP								= 4;
    public static final int OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP			= 5;
    public static final int	OPEN_AUTHENTICATION_WITH_MAC_AUTHENTICATION_OR_EAP			= 6;
    
    /**
     * Shared authentication types use 7-11.
     */
    public static final int DISABLE_SHARED_AUTHENTICATION 					= 7;
    public static final int SHARED_AUTHENTICATION_NO_ADDITION				= 8;
    public static final int SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION	= 9;
    public static final int SHARED_AUTHENTICATION_WITH_EAP					= 10;
    public static final int SHARED_AUTHENTICATION_WITH_MAC_AUTHENTICATION_AND_EAP		= 11;
    
    /**
     * Network EAP types use 12-14.
     */
    public static final int DISABLE_NETWORK_EAP			= 12;
    public static final int NETWORK_EAP_NO_ADDITION		= 13;
    public static final int NETWORK_EAP_WITH_MAC_AUTHENTICATION	= 14;
}
