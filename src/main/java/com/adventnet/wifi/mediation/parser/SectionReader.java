package com.adventnet.wifi.mediation.parser;

/**
 * The values of a KeyValueSection of a device's reply (see ResponseParser).
 */
public class SectionReader extends ResponseParser
{
	public SectionReader(KeyValueSection section)
	{
		super(section);
	}
}
