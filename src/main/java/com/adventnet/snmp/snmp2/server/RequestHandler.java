package com.adventnet.snmp.snmp2.server;

/** Marks a handler of requests an SNMP agent receives; the manager side keeps one without using it. */
public interface RequestHandler
{
}
