package com.adventnet.me.opmanager.operations.server;

import com.adventnet.me.opmanager.tools.confchanges.DBMigrationIfc;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the database migration steps of an upgrade, listed in DBMigration.xml of the conf folder:
 * &lt;db_migration buildnumber="..." classname="...DBMigrationIfc class" dbtype="all|postgres|mssql"/&gt;.
 * The steps of builds newer than the base build, for the database in use, are applied in file
 * order, and reverted in the reverse order. Each step gets BaseBuild and DBType as arguments.
 */
public class DatabaseMigration
{
	private static final Logger LOGGER = Logger.getLogger(DatabaseMigration.class.getName());

	static final String LIST_FILE = "DBMigration.xml";//No I18N

	/** Class names of the steps that apply, in file order. */
	List<String> steps(int baseBuild, String dbType) throws Exception
	{
		List<String> steps = new ArrayList<String>();
		File file = new File(FileConstants.CONF_DIR + LIST_FILE);
		if (!file.isFile())
		{
			LOGGER.log(Level.INFO, "DatabaseMigration: no {0}, no migration to run", file);//No I18N
			return steps;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);//No I18N
		Document doc = factory.newDocumentBuilder().parse(file);
		NodeList entries = doc.getElementsByTagName("db_migration");//No I18N
		for (int i = 0; i < entries.getLength(); i++)
		{
			Element e = (Element) entries.item(i);
			int build = Integer.parseInt(e.getAttribute("buildnumber").trim());//No I18N
			String db = e.getAttribute("dbtype").trim();//No I18N
			if (build > baseBuild && (db.isEmpty() || "all".equalsIgnoreCase(db) || db.equalsIgnoreCase(dbType)))//No I18N
			{
				steps.add(e.getAttribute("classname").trim());//No I18N
			}
		}
		return steps;
	}

	private Hashtable args(int baseBuild, String dbType)
	{
		Hashtable args = new Hashtable();
		args.put("BaseBuild", String.valueOf(baseBuild));//No I18N
		args.put("DBType", dbType);//No I18N
		return args;
	}

	public void updateChanges(int baseBuild, String dbType) throws Exception
	{
		for (String step : steps(baseBuild, dbType))
		{
			LOGGER.log(Level.INFO, "DatabaseMigration: applying {0}", step);//No I18N
			((DBMigrationIfc) Class.forName(step).getDeclaredConstructor().newInstance()).executeUpdate(args(baseBuild, dbType));
		}
	}

	public void revertChanges(int baseBuild, String dbType) throws Exception
	{
		List<String> steps = steps(baseBuild, dbType);
		for (int i = steps.size() - 1; i >= 0; i--)
		{
			LOGGER.log(Level.INFO, "DatabaseMigration: reverting {0}", steps.get(i));//No I18N
			((DBMigrationIfc) Class.forName(steps.get(i)).getDeclaredConstructor().newInstance()).executeRevert(args(baseBuild, dbType));
		}
	}
}
