package com.adventnet.ncm.snmp;

import com.adventnet.snmp.beans.ResultEvent;

/**
 * Receives the reply to an SNMP request sent through NCMSNMPRequestServer. The insert time is when
 * the handler was registered, so handlers whose reply never comes can be swept away.
 */
public interface NCMSnmpReponseHandler
{
	void processResponse(ResultEvent evt);

	void setInsertTime(long insertTime);

	long getInsertTime();
}
