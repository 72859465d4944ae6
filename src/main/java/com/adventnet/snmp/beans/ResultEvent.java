package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.EventObject;
import java.util.Vector;

/** The result of one asynchronous request: the response PDU, or why there is none. */
public class ResultEvent extends EventObject
{
	private final int requestID;
	private final SnmpPDU response;
	private final int errorCode;
	private final String errorString;

	public ResultEvent(Object source, int requestID, SnmpPDU response, int errorCode, String errorString)
	{
		super(source);
		this.requestID = requestID;
		this.response = response;
		this.errorCode = errorCode;
		this.errorString = errorString;
	}

	public int getRequestID()
	{
		return requestID;
	}

	/** The response PDU (an SnmpPDU), null on timeout. */
	public Object getResponse()
	{
		return response;
	}

	/** Whether a response without error came. */
	public boolean isSuccess()
	{
		return response != null && errorCode == 0;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getErrorString()
	{
		return errorString;
	}

	/** The values of the response's bindings as text, null without a response. */
	public String[] getValues()
	{
		if (response == null) return null;
		Vector v = response.getVariableBindings();
		String[] s = new String[v.size()];
		for (int i = 0; i < s.length; i++) {
			SnmpVarBind vb = (SnmpVarBind) v.elementAt(i);
			s[i] = vb.getVariable() == null ? null : vb.getVariable().toString();
		}
		return s;
	}
}
