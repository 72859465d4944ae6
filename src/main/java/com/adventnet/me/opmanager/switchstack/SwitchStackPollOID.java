/*
 * Holds one SNMP poll parameter (its OID, group, lookup rules and conversion settings) and turns
 * raw SNMP results into strings. matchPattern applies the optional regex criterion.
 * evalInstIDToPoll and parseFieldValue pick either the instance or the value as that regex input,
 * based on the match field given to setMatchField. getRetValue renders a varbind as
 * colon-separated hex, as its plain string form or as a Long. convertInstanceData decodes a
 * length-prefixed dotted instance into characters, first keeping a prefix found through another
 * poll OID object that SwitchStackUtil resolves by oidKey.
 */
package com.adventnet.me.opmanager.switchstack;

import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This represents the SNMP OID object with required property set.
 * This class is used to hold parameter properties while doing SNMP GET request
 * and to evaluate the value
 *
 */
public class SwitchStackPollOID {
	private String name = null;
	private String oid = null;
	private boolean hexOID = false;
	private String lookupOID = null;
	private String grpName = null;
	
	// Reverse mapped OID Name
	private String mappedName = null;
	private String oidKey = null;
	
	// Value Fetch criteria
	private String matchCrit = null;
	
	private String lookupField = null;
	// Holds the ref OID
	private String evalRefOID = null;
    
	private Pattern regexPattern = null;
	
	// Parameter Alias name
	private String aliasName = null;
	
	private String defVal = null;
	boolean valueField = false;
	boolean instField = false;
	
	// 1 = convert the OCTET instance to string; 0 = no conversion
	private int instanceToType = 0;
	
	// holds the Datatype for the OID
	private String type = null;
	
    public SwitchStackPollOID( String name, String oid ) {
        this.name = name;
        // An empty OID string leaves oid null, so getOID returns null rather than "".
        if(!"".equals(oid)) {
            this.oid = oid;
        }
        // The alias starts equal to the name until setAliasName replaces it.
        this.aliasName = name;
    }
    
    public void setAliasName(String aliasName){
    	this.aliasName = aliasName;
    }
    
    public void setInstanceToType(String instanceToType) {
    	// Only the exact text "OCTET_TO_STR" turns on character decoding in convertInstanceData;
    	// null or any other text turns it off.
    	if("OCTET_TO_STR".equals(instanceToType)) {
    		this.instanceToType = 1;
    	}
    	else {
    		this.instanceToType = 0;
    	}
    }
    
    public void setDefValue(String val) {
    	this.defVal = val;
    }
    
    public String getDefValue() {
    	return this.defVal;
    }
    
    public String getAliasName() {
    	return this.aliasName; 
    }
    
    public String getOID() {
        return this.oid;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getGroupName() {
        return this.grpName;
    }
    
    public void setGroupName(String grpName) {
        this.grpName = grpName;
    }
    
    public String getOIDKey() {
        // Joins oidKey and name with a pipe, e.g. oidKey "stack" and name "mac" give "stack|mac";
        // an unset oidKey gives the prefix "null".
        return this.oidKey + "|" + getName();
    }
    
    public void setOIDKey(String oidKey) {
        this.oidKey = oidKey;
    }
    
    public String getCriteria() {
        return this.matchCrit;
    }
    
    public void setCriteria(String regex) {
        try {
        	// A null or empty regex leaves the criterion unchanged. matchCrit is assigned before
        	// compiling, so a pattern that fails to compile leaves matchCrit set while
        	// regexPattern keeps its earlier value.
        	if(regex != null && !"".equals(regex)) {
		        this.matchCrit = regex; 
		        regexPattern = Pattern.compile(regex);
        	}	
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public String getMappedOIDName() {
    	return this.mappedName;
    }
    
    public void setMappedOIDName(String mappedName) {
    	this.mappedName = mappedName;
    }
    
    public boolean isHexOID() {
        return this.hexOID;
    }   
    
    public void setHexOID(boolean status) {
        this.hexOID = status;
    }   
    
    public void setLookUpOID(String lookupOID) {
        this.lookupOID = lookupOID;
    }
    
    public String getLookUpOID() {
        return this.lookupOID;
    }
    
    public void setMatchField(String field) {
        this.lookupField = field;
        // The flags are only ever set here, never reset; any other field text sets neither.
        if("instance".equals(field)) {
            this.instField  = true;
        }
        else if("value".equals(field)) {
            this.valueField = true;
        }
    }
    
    public String getType() {
        return this.type;
    }
    
    public void setType(String type) {
        this.type = type;
    }

    public String getMatchField() {
        return this.lookupField;
    }
    
    public boolean isInstanceField() {
        return this.instField;
    }
    
    public boolean isValueField() {
        return this.valueField;
    }
    
    public void setEvalRefOID(String evalRefOID) {
        this.evalRefOID = evalRefOID;
    }
    
    public String getEvalRefOID() {
        return this.evalRefOID;
    }
    
    public String matchPattern(String input) {
        String evalSt = null;
        try {
        	if(regexPattern == null) {
        		// With no compiled pattern, a missing criterion passes the input through
        		// unchanged, while a criterion that never compiled yields null.
        		return matchCrit == null ? input : null;
        	}
        	
            Matcher matcher = regexPattern.matcher(input);
            // find() takes the first matching substring, not the whole input, e.g. pattern "\\d+"
            // on "Gi1/0/2" gives "1"; no match leaves null.
            if(matcher.find()){
                evalSt = matcher.group();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        
        return evalSt;
    }

    public String[] evalInstIDToPoll(String instance, String value) {
        String[] retVal = null;
        try {
            // Without a match field there is no instance to resolve, so null is returned.
            if(getMatchField() == null) {
                return null;
            }
            
            retVal = new String[2];
            // Index 0 is the regex-extracted part of the chosen field and index 1 is the other
            // field unchanged. Any match field other than "value" is treated as the instance. E.g.
            // field "value", value "Gi1/0/2", pattern "\\d+" and instance "7" give {"1","7"}.
            if("value".equals(getMatchField())) {
                retVal[0] = matchPattern(value);
                retVal[1] = instance;
            }
            else {
                retVal[0] = matchPattern(instance);
                retVal[1] = value;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }
    
    public boolean isMatchFound(String input) {
        // Unlike matchPattern, this requires the whole input to match, and it needs a compiled
        // pattern or it throws NullPointerException.
        return regexPattern.matcher(input).matches();
    }
    
    /**
     * Get the SNMP OID value for the given response.
     * This will parse the OCTET Stirng only if the type specified is hex.	
     * @param res -- SNMP GET response
     * @return return value
     */
    public String getRetValue(SnmpVarBind res) {
        String resVal = null;
        try {
        	if(isHexOID()) {
	        	// Parse OCTET Stirng type to hex.
	            byte[] mac = res.getVariable().toBytes();
	            resVal = "";
	            for (byte b : mac) {
	            	resVal += String.format("%02x", b)+":";
	            }
	            // Removes the final character, the trailing colon; an empty byte array leaves "".
	            resVal = resVal.replaceFirst(".$","");
        	}
        	else if(!"Long".equals(getType())) {
                resVal = res.getVariable().toString();
        	}
        	else {
                // Expects toValue to return a Long; any other object makes the cast throw, and
                // null is returned.
                resVal = (((Long)res.getVariable().toValue()).toString());
        	}
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        
        return resVal;
    }
    
    public String convertInstanceData(String instance) {
    	String resVal = null;
    	try {
	        // The instance is read as dotted decimals: the first number counts the numbers after
	        // it, and each of those is a character code.
	        if(instanceToType == 1) {
	        	// DecVal Grp1(instance) Grp2(OctetLen) Grp3(ASIIVal1) Grp4(AsiiVal1) ....
	        	
	        	SwitchStackPollOID evalOIDObj = getEvalOIDObj(); // Extract actual Instance pos
	        	String defStr = null;
	        	// A reference OID with a criterion marks a leading prefix that is kept as-is. If
	        	// the prefix is the whole instance, there is nothing to decode. If it finds
	        	// nothing, defStr is null, equals throws, and null is returned.
	        	if(evalOIDObj != null && evalOIDObj.getCriteria() != null) {
	        		defStr = evalOIDObj.parseValue(instance);
	        		if(defStr.equals(instance)) {
	        			return instance;
	        		}
	        		
	        		defStr = defStr+".";
	        		instance = instance.substring(defStr.length());
	        	}
	        	
	        	String[] decValList = instance.split("\\.");
	        	// Two or fewer parts are returned unchanged.
	        	if(decValList != null && decValList.length > 2) {
		        	int octetLen = Integer.parseInt(decValList[0].trim());
		        	if(octetLen != decValList.length - 1) {
		        		return resVal;
		        	}
		        	
		        	StringBuilder sb = new StringBuilder();
		        	if(defStr != null) {
		        		sb.append(defStr);
		        	}
		        	for(int i = 1, j = decValList.length; i < j; i++) {
		        		String decVal = decValList[i].trim();
		        		// Empty parts are skipped here but still count toward the length check
		        		// above.
		        		if(decVal.isEmpty()) {
		        			continue;
		        		}
		        		
		        		int intVal = Integer.parseInt(decVal);
		        		sb.append(Character.toString((char) intVal));
		        	}
		        	
		        	resVal = sb.toString();
	        	}
	        	else {
	        		resVal = instance;
	        	}
	        }
	        else {
	        	resVal = instance;
	        }
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return resVal;
    }
    
    public String parseValue(String input) {
        return matchPattern(input);
    }
    
    public String parseFieldValue(String instance, String value) {
        if(this.valueField) {
            return matchPattern(value);
        }
        else {
            return matchPattern(instance);
        }
    }
    
    private SwitchStackPollOID getEvalOIDObj() {
    	if(getEvalRefOID() != null ) {
            // Resolves the referenced poll OID with the raw oidKey, without the name suffix that
            // getOIDKey adds.
            return SwitchStackUtil.getPollOIDObj(oidKey, getEvalRefOID());
        }
    	
    	return null;
    }
    
    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("oid=\""+getOID()+"\" ");
    	sb.append("name=\""+getName()+"\" ");
    	sb.append("oidkey=\""+oidKey+"\" ");
    	sb.append("isHexOID=\""+isHexOID()+"\" ");
    	sb.append("grpName=\""+grpName+"\" ");
    	sb.append("refOID=\""+getEvalRefOID()+"\" ");
    	sb.append("valType=\""+type+"\" ");
    	sb.append("instToType=\""+instanceToType+"\" ");
    	return sb.toString();
    }
}
