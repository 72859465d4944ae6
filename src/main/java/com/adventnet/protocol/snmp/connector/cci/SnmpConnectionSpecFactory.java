/*
 * Builds a per-request copy of an SNMP connection spec with placeholders resolved against a
 * ProtocolContext. A value starting with "$" is looked up in the context by the rest of the
 * string. A value starting with a backslash loses that character and is used literally, and any
 * other value is kept. customizeConnectionSpec applies this to ConnectionID, TransportParamsID and
 * every transport param entry. For v3 specs, the resolved connection ID also becomes the security
 * model params ID.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.PlaceHolderMetaData;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.TransportParams;

import java.util.Iterator;
import java.util.Map;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

public class SnmpConnectionSpecFactory implements ProtocolConnectionSpecFactory
{
	  public ProtocolConnectionSpec customizeConnectionSpec(ProtocolConnectionSpec connSpec,
                      ProtocolContext ctx) throws ResourceException
        {
			// Stays null and is passed as the metadata argument to every ctx.get lookup.
			PlaceHolderMetaData phmd = null;
			// Works on a clone, whose transport (and v3 security model) params are also cloned, so
			// the caller's spec keeps its placeholders.
			SnmpConnectionSpec snmpConnectionSpec = (SnmpConnectionSpec) ((SnmpConnectionSpec)connSpec).clone();
			String customizedValue=null;
			String customizedCSpec = null;
			if (snmpConnectionSpec.getConnectionID() != null)
			{
				customizedValue = customizeParam(snmpConnectionSpec.getConnectionID(), ctx,phmd) ;
				snmpConnectionSpec.setConnectionID(customizedValue);
				// If there is no ConnectionID, customizedCSpec stays null, and the v3 branch below
				// sets both security model params IDs to null.
				customizedCSpec = customizedValue ;
			}
			if (snmpConnectionSpec.getTransportParamsID() != null)
			{
				customizedValue = customizeParam(snmpConnectionSpec.getTransportParamsID(), ctx,phmd) ;
				snmpConnectionSpec.setTransportParamsID(customizedValue);
			}
			if(snmpConnectionSpec instanceof SnmpV3ConnectionSpec)
			{
				// The v3 security model params must be SnmpUSMParams, or the cast fails. The same
				// object gets its ID and is set back on the spec.
				SnmpUSMParams usmParams = (SnmpUSMParams) ((SnmpV3ConnectionSpec )snmpConnectionSpec).getSnmpSecurityModelParams();
				usmParams.setSnmpSecurityModelParamsID(customizedCSpec);
				((SnmpV3ConnectionSpec)snmpConnectionSpec).setSnmpSecurityModelParamsID(customizedCSpec);
				((SnmpV3ConnectionSpec)snmpConnectionSpec).setSnmpSecurityModelParams(usmParams);
			}

			TransportParams transParams = snmpConnectionSpec.getTransportParams() ;
			// Every transport param value goes through substitution; a plain value is written back
			// unchanged.
			substitutePlaceHoldersInMap( transParams,ctx,phmd);

			return snmpConnectionSpec;
        }


        public void substitutePlaceHoldersInMap(Map transParams,ProtocolContext ctx,PlaceHolderMetaData phmd) throws ResourceException
        {
                // Values are written back with put on keys that already exist, which does not
                // change a HashMap's structure, so this iteration does not fail with
                // ConcurrentModificationException.
                Iterator transKeys = transParams.keySet().iterator();
                while(transKeys.hasNext())
                {
                        Object keyObj = transKeys.next();
                        if(!(keyObj instanceof String))
                        {
                                throw new NotSupportedException("Placeholder substitution of values with Non String Keys is not supported");
                        }
                        String keyName = (String)keyObj;
			Object valueObj = transParams.get(keyObj);
			if(valueObj instanceof String)
			{
				String value= (String)valueObj;
				String customizedValue = customizeParam(value, ctx,phmd) ;
				// Null comes back only for a "$" placeholder with no String in the context. For
				// example, "$agent" with no "agent" entry raises ResourceException.
				if(customizedValue != null)
					transParams.put(keyName,customizedValue);
				else
				{
					throw new ResourceException("Value not available for placeholder " + value );
				}
			}
			else if ( valueObj != null)
			{
				throw new NotSupportedException("Placeholder substitution of Non String values is not supported. Key="+keyName+"value="+valueObj);
			}
		}
	}


	String customizeParam(String param , ProtocolContext ctx , PlaceHolderMetaData phmd) throws ResourceException
	{
		String retParams = null;
		String  dynValue = null ;
		String  protocolValue = null ;

		// Examples: "$agent" becomes whatever ctx.get("agent", phmd) returns; a backslash followed
		// by "$agent" becomes the literal "$agent"; "public" stays "public".
		if (param.startsWith("$"))
		{
			dynValue = param.substring(1);
			Object applnValue = ctx.get(dynValue,phmd) ;
			// A null or non-String context value counts as unresolved and makes this method return
			// null.
			if(applnValue instanceof String)
			{
				protocolValue = (String) applnValue;
			} 
			else
			{
				// If value is not obtained from protocol context place holder is removed
				return null;
			}
		} 
		else
		if(param.startsWith("\\"))
		{
			protocolValue= param.substring(1);
		}
		else
		{	// Just return the passed param
			return param;
		}
		return protocolValue;
	}

}
