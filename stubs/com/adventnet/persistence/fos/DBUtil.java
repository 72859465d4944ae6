// Stand-in for the persistence platform's older failover table access (com.adventnet.persistence.fos.DBUtil): the
// same reads and writes of FOSNodeDetails as com.zoho.mickey.ha.DBUtil, which replaced it.
package com.adventnet.persistence.fos;

public class DBUtil extends com.zoho.mickey.ha.DBUtil {
	private DBUtil() {
	}
}
