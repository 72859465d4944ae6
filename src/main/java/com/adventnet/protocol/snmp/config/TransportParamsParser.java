package com.adventnet.protocol.snmp.config;

import java.util.Collection;

import org.w3c.dom.Node;

/**
 * A TransportParams parser is responsible for parsing the transport params
 * from a XML file. Given a TransportParamsListNode, it parses all the
 * transport params elements from the XML file rooted at this node
 * and returns them as a collection.
 *
 */
public interface TransportParamsParser {
    /**
     * Returns a collection of Objects that implement TransportParams.
     *
     * <P> At this level, no concrete class is used to represent the transport
     * params elements. Each transport protocol is free to implement this
     * interface and do the actual parsing by implementing it.</P>
     *
     *
     * @param transportParamsListNode The node containing the transport params
     * elements.
     * @return A collection containing those implementing com.adventnet.protocol.connector.cci.TransportParams
     * @throws Exception Unexpected errors encountered when parsing transport params.
     */
    public Collection getTransportParams(Node transportParamsListNode) throws Exception;
}
