package com.adventnet.netflow.behaviouranalysis;

import java.io.File;

/**
 * The machine-learning models of the flow module's traffic anomaly detection (moving averages
 * per interface), kept in the MLModels folder.
 */
public class NFAMLEMAUtil
{
	private static final NFAMLEMAUtil INSTANCE = new NFAMLEMAUtil();

	public static NFAMLEMAUtil getInstance()
	{
		return INSTANCE;
	}

	/** (Re)points the flow module's models at the MLModels folder (nfa.ml.model.dir), creating it. */
	public void initMLConf()
	{
		File dir = new File(System.getProperty("server.home", "."), "MLModels" + File.separator + "NFA");
		dir.mkdirs();
		System.setProperty("nfa.ml.model.dir", dir.getAbsolutePath());
	}
}
