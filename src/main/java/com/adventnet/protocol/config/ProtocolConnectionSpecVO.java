/*
 * Marker subtype of ProtocolConnectionSpec that declares no members of its own.
 */
package com.adventnet.protocol.config;

import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;

public interface ProtocolConnectionSpecVO extends ProtocolConnectionSpec 
{
}
