package com.adventnet.nms.extranet.utils.server;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Makes every XML parse problem, warnings too, stop the parse with its place in the file.
 */
public class SAXErrorHandler implements ErrorHandler
{
	private static SAXParseException located(SAXParseException e)
	{
		return new SAXParseException(e.getMessage() + " (" + e.getSystemId() + " line " + e.getLineNumber() + ")", e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber(), e);
	}

	public void warning(SAXParseException e) throws SAXException
	{
		throw located(e);
	}

	public void error(SAXParseException e) throws SAXException
	{
		throw located(e);
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		throw located(e);
	}
}
