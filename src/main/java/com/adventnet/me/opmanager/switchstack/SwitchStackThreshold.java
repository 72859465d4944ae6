/*
 * Models one switch stack alert threshold: a trigger value (or any change, when no value is
 * given), an optional regex on the previous reading, a severity name and a message key with
 * argument templates. checkThreshold decides whether the threshold is violated and returns the
 * numeric severity and the formatted message. setMessageArgs must run first, because
 * findAndReplace only substitutes placeholders it recorded. The threshold type records the stack
 * role (master, standby or other).
 */
package com.adventnet.me.opmanager.switchstack;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

public class SwitchStackThreshold {
    public static final int OTHER_STATE_ROLE = 0;
	public static final int MASTER_STATE_ROLE = 1;
	public static final int STANDBY_STATE_ROLE = 2;

	private String name = null;
	private String value = null;
	private String prevValue = null;
	private String severity = null;
	private String message = null;
	private String[] msgArgs = null;
	private int thrldType = OTHER_STATE_ROLE;
	private boolean isMasterStateRole = false;
	private boolean isActive = true;
    private Set<String> msgParamSet = null;
	
	public SwitchStackThreshold(String name, String value, String severity, String msg) {
		this.message = msg;
		// An empty value is stored as null, which makes checkThreshold alert on any change instead
		// of on equality.
		if(value != null && !value.isEmpty()) {
		    this.value = value;
		}
		this.severity = severity;
		this.name = name;
		msgParamSet = new HashSet<>();
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setPrevValue(String prevValue) {
		this.prevValue = prevValue;
	}
	
	public String getPrevValue() {
		return this.prevValue;
	}
	
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	
	public int getThresholdType() {
		return this.thrldType;
	}
	
	public void setThresholdType(String thrldType) {
	    try {
	        if(thrldType != null && !thrldType.isEmpty()) {
                this.thrldType = Integer.parseInt(thrldType);
                // Only type 1 marks master. Unparseable text logs, resets the type to
                // OTHER_STATE_ROLE and leaves the master flag as it was.
                this.isMasterStateRole = (this.thrldType == MASTER_STATE_ROLE); // masterStateRole=1; standbyStateRole=2 
            }
		}
		catch(Exception ex) {
			OpManagerLogger.printLog(1, "SwitchStackThreshold:: Error while parsing Switch Stack Alert Threshold Type for "+this.name+" type="+thrldType);
			this.thrldType = OTHER_STATE_ROLE;
		}
	}
	
	public void setActive(String active) {
	    // Only the exact lowercase "true" activates; null or any other text deactivates.
	    this.isActive = "true".equals(active);
	}
	
	public boolean isActive() {
	    return this.isActive;
	}
	
	public boolean isMasterThresholdType() {
		return this.isMasterStateRole;
	}
	
	public void setMessageArgs(String msgParam, Set<String> allowedParams) {
		if(msgParam == null || msgParam.isEmpty() || allowedParams == null) {
			return;
		}
		
		// Arguments are split on ';'. A placeholder is recorded when any argument contains it,
		// e.g. "Switch $SWNUM;$currVal" records "$SWNUM" and "$currVal" if both are allowed.
		this.msgArgs = msgParam.split(";");
		for(String msgStr : msgArgs) {
		    for(String allowedParam : allowedParams) {
		        if(msgStr.contains(allowedParam)) {
		            msgParamSet.add(allowedParam);
		        }
		    }
		}
	}
	
	public boolean isParamExist(String argName) {
	    return msgParamSet.contains(argName);
	}
	
	public String[] checkThreshold(String currVal, String prevVal, String switchNum, String switchInst, String swState, String currRole, String prevRole) {
		try {
			OpManagerLogger.printLog(4, "SwitchStackThreshold:: Inside Threshold Check::ThresholdName="+name+" Params="+msgParamSet+" Value Details::currVal="+currVal+" prevVal="+prevVal+" switchNum="+switchNum+" switchInst="+switchInst+" swState="+swState+ " currRole="+currRole+" prevRole="+prevRole+" prevValCrit="+this.prevValue);
		    if(prevValue != null && prevVal != null) {
		        // prevValue is a regex over the whole previous reading; when both are present and
		        // it does not match, no alert is raised.
		        if(!prevVal.matches(prevValue)) {
		            return null;
		        }
		    }
		    
		    // With a fixed value, a violation is currVal equal to it; otherwise it is any change,
		    // e.g. "ready" to "removed". A null value and a null prevVal throw here, and null is
		    // returned.
		    boolean isViolated = (value != null) ? value.equals(currVal) : !prevVal.equals(currVal);
			if(!isViolated) {
				return null;
			}
			
			String[] currStatus = new String[2];
		    // The severity name is converted to its numeric value and returned as text.
		    currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue(this.severity));
		    
		    if(msgArgs != null) {
		        Object[] msgObj =  new Object[msgArgs.length];
		        int it = 0;
		        for(String argStr : msgArgs) {
		            // Each placeholder is replaced only if recorded and its value is non-null;
		            // otherwise it stays literal. "$SWROLE" and "$SWCURRROLE" both receive
		            // currRole.
		            argStr = findAndReplace(argStr, "$SWNUM", switchNum);
		            argStr = findAndReplace(argStr, "$SWINSTANCE", switchInst);
		            argStr = findAndReplace(argStr, "$SWROLE", currRole);
		            argStr = findAndReplace(argStr, "$SWSTATE", swState);
		            argStr = findAndReplace(argStr, "$prevVal", prevVal);
		            argStr = findAndReplace(argStr, "$currVal", currVal);
		            argStr = findAndReplace(argStr, "$SWPREVROLE", prevRole);
		            argStr = findAndReplace(argStr, "$SWCURRROLE", currRole);
		            
		            msgObj[it++] = argStr;
		        }
		        
		        // The message is a resource key resolved by NmsUtil.GetString, then filled
		        // positionally: the first argument fills {0}, the next {1}, and so on.
		        currStatus[1] = MessageFormat.format(NmsUtil.GetString(this.message), msgObj);
		    }
		    else {
		        currStatus[1] = NmsUtil.GetString(this.message);
		    }
		    
			return currStatus;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	private String findAndReplace(String str, String param, String value){
	    if(isParamExist(param) && value != null){
	        str = str.replace(param, value);
	    }
	    
	    return str;
	}
	
	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("name=\""+this.name+"\" ");
	    sb.append("thrldType=\""+this.thrldType+"\" ");
	    sb.append("value=\""+value+"\" ");
	    sb.append("severity=\""+this.severity+"\" ");
	    sb.append("message=\""+this.message+"\" ");
	    sb.append("prevVal=\""+this.prevValue+"\" ");
	    sb.append("msgParams=\""+msgParamSet+"\" ");
	    sb.append("ismasterStateRole=\""+this.isMasterStateRole+"\" ");
	    sb.append("isActive=\""+this.isActive+"\" ");
	    return sb.toString();
	}
}
