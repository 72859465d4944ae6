/*
 * Gathers native SQL entries from an XML document with SAX, keeping only those whose sqlfor list
 * names the current database. parse builds a validating, non-namespace-aware parser and feeds this
 * handler, whose startElement fills an insertion-ordered map keyed by sql_id. After the document
 * ends, parse adds a "stopPro" entry telling whether any kept entry had stop_product set to true.
 * The database name comes from the persistence setting "DBName" unless the one-argument
 * constructor replaces it.
 */
package com.adventnet.netutils.fw.sql.tools;

import com.adventnet.persistence.PersistenceInitializer;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NativeSQLHandler extends DefaultHandler {

	/**
	 * Maps each kept sql_id to its detail map; it is an instance field, so parsing twice with one
	 * handler returns entries from both documents.
	 */
	private LinkedHashMap queryId_SQL_Map = new LinkedHashMap();
	/**
	 * Sticky flag: once it becomes "true" no later element can reset it.
	 */
	private String stopPro = "false";
	/**
	 * A new map is made for every NativeSQLString element, so each stored entry owns its own
	 * details.
	 */
	private LinkedHashMap queryId_Details = null;
	private String dbName = PersistenceInitializer.getConfigurationValue("DBName");
	private static final Logger LOGGER = Logger.getLogger(NativeSQLHandler.class.getName());
   
   public NativeSQLHandler()
	{
		
	}
	/**
	 * The Constructor will get the argument to set the current DB Name for
	 * DBManager
	 *
	 * @param dbNameForDBM
	 */
	public NativeSQLHandler(String dbNameForDBM) {
		LOGGER.log(Level.WARNING, " NativeSQLStringRowHandler preInvokeForInsert Designation DB --> " + dbNameForDBM);
		LOGGER.log(Level.WARNING, " NativeSQLStringRowHandler preInvokeForInsert Current DB--> " + dbName);

		// The field initializer has already run, so the second log line shows the configured name
		// before it is overwritten here.
		dbName = dbNameForDBM;
	}
   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
   {
	   // Tag names are matched case-insensitively, and every other element is ignored.
	   if(qName.equalsIgnoreCase("NativeSQLString"))
   	   {
		queryId_Details = new LinkedHashMap();
   	   	String queryID = attributes.getValue("sql_id");
		String attr_dbName = attributes.getValue("sqlfor");
		String stopProduct = attributes.getValue("stop_product");

		// An element lacking sql_id or sqlfor is dropped whole.
		if(queryID != null && attr_dbName != null)
			{
				// Normalizes the list before splitting, e.g. "MySQL, PgSQL" becomes "mysql,pgsql".
				// The contains check is exact, so dbName matches only if it is lower case with no
				// spaces.
				attr_dbName = attr_dbName.toLowerCase();
				attr_dbName = attr_dbName.replaceAll(" ","");
				
				List arrDBNames = StringUtil.getInstance().splitToArrayList(attr_dbName, ",");
				
				ValidateNativeSQL.getInstance().validateSQLFORAttribute(arrDBNames);
				if(arrDBNames.contains(dbName))
				{
					String attr_sql_command = attributes.getValue("sql_command");
   	   	   			// A repeated sql_id replaces the earlier details, but LinkedHashMap keeps the
   	   	   			// key at its first insertion position.
   	   	   			queryId_Details.put("sql_id", queryID);
				    queryId_Details.put("sql_command", attr_sql_command);
					queryId_Details.put("sql_stopProduct", stopProduct);
				    queryId_SQL_Map.put(queryID, queryId_Details);
					// Example: the flag is "false" and stop_product is "TRUE", so it becomes
					// "true"; a later "false" leaves it "true".
					stopPro = stopPro.equalsIgnoreCase("false") ? (stopProduct != null && stopProduct.equalsIgnoreCase("true") ? "true" : "false") : stopPro;
				}
			}
   	   	}
   }
   
   public LinkedHashMap parse(URL url) throws Exception{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// DefaultHandler's error method ignores recoverable validation errors, so they do not stop
		// the parse.
		factory.setValidating(true);
		factory.setNamespaceAware(false);
		SAXParser parser = factory.newSAXParser();
		parser.parse(new InputSource(url.toExternalForm()), this);
		// Added after parsing, so under a new key it comes last in iteration order.
		queryId_SQL_Map.put("stopPro", stopPro);
		return queryId_SQL_Map;
	}
}
