/*
 * Converts in both directions between an XML tree of Oracle collection settings and the
 * OracleTransaction model. parse builds one OracleTransaction per root child from its TABLE and
 * QUERY-GROUP children, the queries below them and their maps. constructXMLNode writes the same
 * shape back and adds an empty CREATE child under each TABLE. An absent threshold becomes "None"
 * on parsing and is left out again on writing, so such an entry survives a round trip. main runs
 * both methods on a file and prints the results.
 */
package com.adventnet.nms.appln.oracle.datacollection.common.utils;

import com.adventnet.nms.appln.oracle.datacollection.common.model.OracleQuery;
import com.adventnet.nms.appln.oracle.datacollection.common.model.OracleQueryGroup;
import com.adventnet.nms.appln.oracle.datacollection.common.model.OracleTransaction;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class OracleParser
{
	static OracleParser orclParser = null;

	/**
	 * Creates the shared instance on the first call and returns that same one afterward.
	 */
	public static OracleParser getInstance()
	{
		if(orclParser == null)
		{
			orclParser = new OracleParser();
		}
		return orclParser;
	}

	/**
	 * Only the TABLE and QUERY-GROUP names are checked; every root child is read as a transaction,
	 * every child of a QUERY-GROUP as a query and every child of a query as a map.
	 */
	public Vector parse(XMLNode rootNode)
	{
		Vector txnGroups = null;
		String table = null;
		String isStatic = null;
		String queryGroupId = null;
		String querySql = null;
		String queryMapName = null;
		String queryMapValue = null;
		Vector queryGroups = new Vector();
		Vector qGroups = null;
		Vector queryNodes = null;
		Vector mapNodes = null;
		OracleTransaction txn = null;
		OracleQueryGroup qGroup = null;
		OracleQuery query = null;

		ArrayList transactionNames = null;

		Collection c = rootNode.getChildNodes();
		txnGroups = new Vector();

		for(Iterator i = c.iterator(); i.hasNext(); )
		{
			XMLNode tables = (XMLNode)i.next();
			// A transaction with no TABLE child keeps a null name and static flag; with several,
			// the last one wins.
			txn = new OracleTransaction();
			for(Iterator j = (tables.getChildNodes()).iterator(); j.hasNext(); )
			{
				XMLNode node = (XMLNode)j.next();
				if(node.getNodeName().equals("TABLE"))
				{
					// Concatenating with the empty string turns a missing attribute into the text
					// "null" rather than a null reference.
					table = ""+node.getAttribute("name");
					isStatic = ""+node.getAttribute("static");
					txn.setName(table);
					txn.setStatic(isStatic);
				}
				else if(node.getNodeName().equals("QUERY-GROUP"))
				{
					qGroup = new OracleQueryGroup();
					qGroup.setId(""+node.getAttribute("ID"));
					qGroups = node.getChildNodes();
					for(Iterator k = qGroups.iterator(); k.hasNext(); )
					{
						XMLNode q = (XMLNode)k.next();
						query = new OracleQuery();
						transactionNames = new ArrayList();
						querySql = ""+q.getAttribute("sql");
						query.setSql(querySql);

						mapNodes = q.getChildNodes();
						for(Iterator l = mapNodes.iterator();l.hasNext();)
						{
							XMLNode map = (XMLNode)l.next();
							// The list keeps every name in document order, duplicates included,
							// while the Properties table keeps one threshold per name, the last
							// seen.
							transactionNames.add( map.getAttribute("name") );
							// A map without a threshold is marked "None", which constructXMLNode
							// treats as no threshold.
							if(map.getAttribute("threshold") == null)
								query.setMapProperty(map.getAttribute("name")+"", "None");
							else
								query.setMapProperty(map.getAttribute("name")+"", map.getAttribute("threshold")+"");
						}
						query.setMapNames(transactionNames);
						qGroup.setQuery(query);
					}
					txn.setQueryGroup(qGroup);
				}
			}
			txnGroups.add(txn);
		}
		return txnGroups;
	}

	public XMLNode constructXMLNode(Vector groups)
	{
		String table = null;
		String isStatic = null;
		String queryGroupId = null;
		String querySql = null;
		String queryMapName = null;
		String queryMapValue = null;
		Vector queryGroups = null;
		Vector qGroups = null;
		Vector queryNodes = null;
		Vector mapNodes = null;
		OracleTransaction txn = null;
		OracleQueryGroup qGroup = null;
		OracleQuery query = null;


		XMLNode rootNode = new XMLNode();
		rootNode.setNodeType(1);
		rootNode.setNodeName("ORACLE");

		for(Iterator i = groups.iterator(); i.hasNext(); )
		{
			XMLNode xmlTxn = new XMLNode();
			xmlTxn.setNodeType(1);
			xmlTxn.setNodeName("TRANSACTION");

			txn = (OracleTransaction)i.next();
			XMLNode xmlTxnName = new XMLNode();
			xmlTxnName.setNodeType(1);
			xmlTxnName.setNodeName("TABLE");
			if(txn.getName()!=null)
				xmlTxnName.setAttribute("name", txn.getName());
			if(txn.getStatic()!=null)
			xmlTxnName.setAttribute("static", txn.getStatic());

			XMLNode xmlCreate = new XMLNode();
			xmlCreate.setNodeType(1);
			xmlCreate.setNodeName("CREATE");

			// Every TABLE gets an empty CREATE child; parse ignores it because it only reads TABLE
			// attributes.
			xmlTxnName.addChildNode(xmlCreate);

			xmlTxn.addChildNode(xmlTxnName);
			queryGroups = txn.getAllQueryGroups();
			for(Iterator j = queryGroups.iterator(); j.hasNext(); )
			{
				XMLNode xmlQueryGroup = new XMLNode();
				xmlQueryGroup.setNodeType(1);
				xmlQueryGroup.setNodeName("QUERY-GROUP");
				qGroup = (OracleQueryGroup)j.next();
				if(qGroup.getId()!=null)
					xmlQueryGroup.setAttribute("ID", qGroup.getId());
				qGroups = qGroup.getAllQuerys();

				for(Iterator k = qGroups.iterator(); k.hasNext(); )
				{
					XMLNode xmlQuery = new XMLNode();
					xmlQuery.setNodeType(1);
					xmlQuery.setNodeName("QUERY");
					query = (OracleQuery)k.next();

					if(query.getSql()!=null)
						xmlQuery.setAttribute("sql", query.getSql());
					Properties p = query.getMapProperties();
					// Maps are written from the ordered name list, not from the Properties keys,
					// so a property whose name is not in the list is not written.
					Iterator i1 = query.getMapNames().iterator();

					while(i1.hasNext())
					{

						XMLNode xmlQueryMap = new XMLNode();
						xmlQueryMap.setNodeType(1);
						xmlQueryMap.setNodeName("MAP");

						String s = (String)i1.next();
						// A null name yields neither a name attribute nor a threshold, but still
						// produces a MAP node.
						String attributeValue = (s != null) ? p.getProperty(s) : null;
						if(s!=null)
							xmlQueryMap.setAttribute("name",s.trim());
						xmlQueryMap.setAttribute("value","");


						// Example: reads=None gives MAP name="reads" value="" with no threshold,
						// while reads=80 adds threshold="80"; the localized Not Applicable text is
						// dropped the same way as "None".
						if(attributeValue != null && !attributeValue.equals("None") && !attributeValue.equals(NmsClientUtil.GetString("Not Applicable")))
							xmlQueryMap.setAttribute("threshold",attributeValue);

						xmlQuery.addChildNode(xmlQueryMap);
					}
					xmlQueryGroup.addChildNode(xmlQuery);
				}
				xmlTxn.addChildNode(xmlQueryGroup);
			}
			rootNode.addChildNode(xmlTxn);
		}
		return rootNode;
	}

	public static void main(String a[])
	{
		Vector txnGroups = null;
		OracleParser p = new OracleParser();
		XMLNode parsedNode = null;
		// Reads Oracle.xml by that relative name, then prints each table's name and its merged map
		// names.
		XMLDataReader d = new XMLDataReader("Oracle.xml", false);
		XMLNode root = d.getRootNode();
		txnGroups = p.parse(root);

		Iterator txnIter = txnGroups.iterator();
		while(txnIter.hasNext())
		{
			OracleTransaction tx = (OracleTransaction)txnIter.next();
			System.out.println("TABLE NAME "+tx.getName());
			Iterator i3 = (Iterator)tx.getMapProperties().propertyNames();
			while(i3.hasNext())
			{
				System.out.println(""+i3.next());
			}
		}

		XMLNode txnChildren = null;
		// Prints the rebuilt tree four levels deep: transactions, their TABLE and QUERY-GROUP
		// nodes, CREATE and QUERY nodes, then each MAP with its name.
		parsedNode = p.constructXMLNode(txnGroups);

		Iterator i1 = parsedNode.getChildNodes().iterator();

		while(i1.hasNext())
		{
			XMLNode n = (XMLNode)i1.next();
			System.out.println(""+n);
			Iterator i2 = n.getChildNodes().iterator();
			while(i2.hasNext())
			{
				XMLNode n1 = (XMLNode)i2.next();
				System.out.println("   "+n1);
				Iterator i3 = n1.getChildNodes().iterator();
				while(i3.hasNext())
				{
					XMLNode n2 = (XMLNode)i3.next();
					System.out.println("       "+n2);
					Iterator i4 = n2.getChildNodes().iterator();
					while(i4.hasNext())
					{
						XMLNode n3 = (XMLNode)i4.next();
						System.out.println("           "+n3+" name "+n3.getAttribute("name"));
					}
				}
			}
		}
	}
}
