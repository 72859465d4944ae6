package com.adventnet.protocol.connector.cci;

import java.util.Map;

/**
 * A Map carrying transport settings plus an ID and protocol name.
 */
public interface TransportParams extends Map
{
	public void setTransportParamsID(String ID);
	
	public String getTransportParamsID();
	
	public String getTransportProtocol();

	public void setTransportProtocol(String protocolName);

	public Object getObject();

	/**
   * This Method is used for Cloning the TransportParams
   */
  public Object clone();
}
