/*
 * Notification record exposing its payload as a plain record or as table data, optionally derived
 * with another ProtocolRecord, plus a lookup by key.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public interface ProtocolNotificationRecord extends ProtocolRecord{

    public Record getData() throws ResourceException;

    public ProtocolTableRecord getTabularData() throws ResourceException;

    public ProtocolTableRecord getTabularData(ProtocolRecord protocolRecord) throws ResourceException;

    public Object get(Object key);
}
