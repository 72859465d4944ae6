package com.adventnet.snmp.ui;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SASClient;

import java.applet.Applet;
import java.io.File;
import java.util.StringTokenizer;

/**
 * The MIB browser application: its MIB operations, the view (MIB tree and, inside an applet,
 * the client of the applet-server relay) and the model that loads and unloads MIBs in it.
 * Run as an application, applet is null and its settings live in the conf folder.
 */
public class MibBrowser
{
	/** the applet the browser runs in, null when run as an application */
	Applet applet;
	MibOperations mibOps = new MibOperations();
	BrowserUI browserUi = new BrowserUI(mibOps);
	BrowserModel browserModel = new BrowserModel();

	/** The MIB browser's settings folder (with a trailing separator), where MibFiles.store is kept. */
	public static String getConfDir()
	{
		return "conf" + File.separator;
	}

	/** The browser's view: the MIB tree, and the relay client an applet reaches agents through. */
	static class BrowserUI
	{
		/** null when no relay is used */
		SASClient sasclient;
		MibTree tree;

		BrowserUI(MibOperations ops)
		{
			tree = new MibTree(ops);
		}
	}

	/** The browser's model: unloads MIBs and records whether they load from a database. */
	static class BrowserModel
	{
		/** set once MIBs are to be loaded over JDBC */
		boolean loadJdbc;

		/** Unloads every MIB module shown in the tree. */
		void deleteMibs(MibTree tree)
		{
			for (StringTokenizer st = new StringTokenizer(tree.getMibModules(), " "); st.hasMoreTokens();)
				tree.deleteMib(st.nextToken());
		}
	}
}
