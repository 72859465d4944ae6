/*
 * Supplies fixed placeholder metadata for an SNMP managed connection; the stored connection is
 * never read by any getter.
 */
package com.adventnet.protocol.snmp.connector.spi;

import javax.resource.spi.ManagedConnectionMetaData;

public class SnmpManagedConnectionMetaData implements ManagedConnectionMetaData{
    SnmpManagedConnection snmpManagedConnection;

    SnmpManagedConnectionMetaData(SnmpManagedConnection snmpManagedConnection)
    {
        this.snmpManagedConnection = snmpManagedConnection;

    }
    public String getEISProductName()
        {
                return "EIS Product Name";
        }

    public String getEISProductVersion()
        {
                return "EIS Product Version";
        }

    public int getMaxConnections()
        {
                // In the JCA contract, 0 means the limit is unknown or unlimited.
                return 0;
        }

    public String getUserName()
        {
                return "user Name";
        }

}
