package com.adventnet.ncm.client.credential;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NCMCredentialRequest
{
	public Map hashMap=null;

	
	public String loginName=null;

    public NCMCredentialRequest(Map tempHashMap)
    {
    	this.hashMap=tempHashMap;
    }
    /**
	 * This method returns the parameter value for the given parameter name.
	 * SNMP_VERSION values v1 and v2c/v2 are mapped to "0" and "1".
	 * 
	 * @param key the parameter name
	 * @return the value of the specified parameter, or an empty string if the parameter does not exist
	 */
    public String getParameter(String key)
    {
    	if(hashMap.get(key)=="")
    	{
    		return "";
    	}
    	if(this.hashMap.get(key)!=null)
    	{
    		if(this.hashMap.get(key) instanceof String[])
    		{
    			String[] temp=(String[])this.hashMap.get(key);
    			if(key.equalsIgnoreCase("SNMP_VERSION") && temp[0].equalsIgnoreCase("v1"))
    			{
    				return "0";
    			}
    			else if(key.equalsIgnoreCase("SNMP_VERSION") && temp[0].equalsIgnoreCase("v2c") || key.equalsIgnoreCase("SNMP_VERSION") && temp[0].equalsIgnoreCase("v2"))
    			{
    				return "1";	
    			}
    			else
    			{	
    			return temp[0];
    			}
    		}
    		else
    		{
    			String temp=(String)this.hashMap.get(key);
    			if(key.equalsIgnoreCase("SNMP_VERSION") && temp.equalsIgnoreCase("v1"))
    			{
    				return "0";
    			}
    			else if(key.equalsIgnoreCase("SNMP_VERSION") && temp.equalsIgnoreCase("v2c") || key.equalsIgnoreCase("SNMP_VERSION") && temp.equalsIgnoreCase("v2"))
    			{
    				return "1";	
    			}
    			else
    			{	
    			return temp;
    			}
    		}
    	}
    	else
    	{
    		return "";
    	}
    }
	/**
	 * This method returns the list of parameter values for the given parameter names.
	 * 
	 * @param key Parameter name
	 * @return an array of String Objects containing the parameter's values
	 */
    public String[] getParameterValues(String key)
    {
    	if(this.hashMap.get(key)!=null)
    		{
    		if(this.hashMap.get(key) instanceof String)
    		{
    			return new String[]{(String)this.hashMap.get(key)};
    		}
    		return (String[])this.hashMap.get(key);
    		}
    	else
    	{
    	    return new String[1];
    	}
    }
/*
 * This will set the login name
 */
    public void setLoginName(String name)
	  {
		  this.loginName=name;
	  }
	  /*
	   *  This will return the login name, or an empty string if none is set.
	   */
	  public String getLoginName()
	  {
		  if(loginName!=null)
		  {
		  return loginName;
		  }
		  else 
		  {
			  return "";  
		  }
	  }
	  /**
		 * This method returns the list of values present in String array as list of Longs.
		 * 
		 * @param values 
		 * @return a List of Long Objects containing the parameter's values
		 */
		  private List getAsList(String[] values) throws Exception
		    {
		        List<Long> list = new ArrayList<Long>();

		        for (int i = 0; i < values.length; i++) 
		        {
		        	list.add(new Long(values[i]));
		        }
		        return list;
		    }  

}
