/*
 * Turns a DOM Element describing connection specs, interaction specs or records into a Collection,
 * one method per kind.
 */
package com.adventnet.protocol.config;

import java.util.Collection;

import org.w3c.dom.Element;

public interface RAXMLConfigurationParser 
{
	public Collection getConnectionSpec( Element connectionSpecElement ) throws Exception;
	public Collection getInteractionSpec( Element interactionSpecElement ) throws Exception;
	public Collection getRecord( Element recordElement ) throws Exception;
}
