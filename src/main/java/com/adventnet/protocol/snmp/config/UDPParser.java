/*
 * Reads the IPParameters element children of a transport params list node into IPParameters
 * objects and skips every other child. Results are collected in a Hashtable keyed by
 * TransportParamsID, which detects repeated IDs. The returned values follow Hashtable order, not
 * document order.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;

import java.util.Collection;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UDPParser implements TransportParamsParser {
    public Collection getTransportParams(Node transportParamsListNode) throws Exception{
        Hashtable transportParams = new Hashtable();

        NodeList nodeList = transportParamsListNode.getChildNodes();
        int length = nodeList.getLength();
        Node tnode;
        TransportParams tp = null;
        for(int i = 0 ; i < length ; i++){
            tnode = nodeList.item(i);
            // Null items are skipped before their node type is read.
            if ( tnode != null){
                int nodeType = tnode.getNodeType();
                if (nodeType == Node.ELEMENT_NODE){
                    String nodeName = tnode.getNodeName();
                    if ( nodeName.equals("IPParameters")){
                        tp = parseTransportParams(tnode);
                        String transportParamsID = tp.getTransportParamsID();
                        // An element whose ID has already been seen aborts the whole parse with an
                        // Exception, so no partial collection is returned.
                        if (transportParams.containsKey(transportParamsID))
                            throw new Exception("The TransportParamsID has been already present : "+transportParamsID);
                        transportParams.put(transportParamsID,tp);
                    }
                }
            }
        }
        return transportParams.values();
    }

    /**
     * The TransportParamsID and TransportProtocol attributes are required, and a missing one
     * throws. The host, port and subnet attributes are optional and stay unset when absent.
     */
    private TransportParams parseTransportParams(Node transportParamsNode) throws Exception{
        NamedNodeMap nodeMap = transportParamsNode.getAttributes();
        IPParameters ip;
        Node node;

        node = nodeMap.getNamedItem("TransportParamsID");
        if (node == null)
            throw new Exception("The Attribute TransportParamsID should be present under TransportParams tag.");
        ip = new IPParameters();
        ip.setTransportParamsID(node.getNodeValue());

        node = nodeMap.getNamedItem("TransportProtocol");
        if (node == null)
            throw new Exception("The Attribute TransportProtocol should be present under TransportParams tag.");
        ip.setTransportProtocol(node.getNodeValue());

        node = nodeMap.getNamedItem("LocalHost");
        if (node != null)
            ip.setLocalHost(node.getNodeValue());

        node = nodeMap.getNamedItem("LocalPort");
        // Ports must be decimal integers. A value such as "abc" throws NumberFormatException,
        // which propagates out of getTransportParams.
        if (node != null)
            ip.setLocalPort(Integer.parseInt(node.getNodeValue()));

        node = nodeMap.getNamedItem("RemoteHost");
        if (node != null)
            ip.setRemoteHost(node.getNodeValue());

        node = nodeMap.getNamedItem("RemotePort");
        if (node != null)
            ip.setRemotePort(Integer.parseInt(node.getNodeValue()));

        node = nodeMap.getNamedItem("SubNetMask");
        if (node != null)
            ip.setSubNetMask(node.getNodeValue());

        return ip;
    }
}
