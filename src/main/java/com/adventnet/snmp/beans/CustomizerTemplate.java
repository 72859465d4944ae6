package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.usm.USMUserTable;

/** What the v3 user customizer (PropertyCustomPanel) edits on an SNMP bean. */
public interface CustomizerTemplate
{
	boolean isSupportedSecurityModel(int model);

	/** Registers the USM security model when it is not yet. */
	void initSecurityProvider() throws SnmpException;

	USMUserTable getUSMTable();

	SnmpEngineTable getSnmpEngineTable();

	/** Whether the v3 tables are saved to files after a change. */
	boolean isSerialize();

	String getTargetHost();

	void setTargetHost(String host);

	int getTargetPort();

	void setTargetPort(int port);

	void setSnmpVersion(int version);

	void setPrincipal(String principal);

	void setAuthProtocol(int protocol);

	void setAuthPassword(String password);

	void setPrivPassword(String password);

	void setPrivProtocol(int protocol);

	void setSecurityLevel(byte level);

	int create_v3_tables();

	int manage_v3_tables();
}
