/*
 * Implements Severity by forwarding each call unchanged to
 * SeverityConfigurationUtil.getInstance(). That object holds the actual severity configuration,
 * and its results and SeverityException are passed straight back. The bean keeps no state of its
 * own apart from its logger, so instances can be created freely and all of them see the same
 * configuration. The instance is fetched again on every call rather than cached.
 */
package com.adventnet.nms.severity;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.nms.severity.util.SeverityConfigurationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SeverityBean implements Severity {
	private Logger logger;
	/**
	 * Only sets up the logger and logs construction at FINEST.
	 */
	public SeverityBean() {
		logger = Logger.getLogger(SeverityBean.class.getName());
		logger.log(Level.FINEST, "Constructor called.");
	}


	/**
	 * The row is passed through as given, with no check here.
	 */
	public DataObject getSeverityNode(Row severityRow) throws SeverityException {
		return SeverityConfigurationUtil.getInstance().getSeverityNode(severityRow);
	}

	public DataObject getSeverityNode(int severityValue) throws SeverityException {
		return SeverityConfigurationUtil.getInstance().getSeverityNode(severityValue);
	}

	public DataObject getSeverityNodesWithCriticality() throws SeverityException {
		return SeverityConfigurationUtil.getInstance().getSeverityNodesWithCriticality();
	}

	public DataObject getSeverityNodesWithNoCriticality() throws SeverityException {
		return SeverityConfigurationUtil.getInstance().getSeverityNodesWithNoCriticality();
	}

	public DataObject getSeverityNodes() throws SeverityException {
		return SeverityConfigurationUtil.getInstance().getSeverityNodes();
	}

	public boolean contains(String severityId) throws SeverityException {
		return SeverityConfigurationUtil.getInstance().contains(severityId);	
	}

	public boolean contains(int severityValue) throws SeverityException {
		return SeverityConfigurationUtil.getInstance().contains(severityValue);
	}

	public SeverityIterator getSeverityIterator() throws SeverityException {
		return SeverityConfigurationUtil.getInstance().getSeverityIterator();	
	}

	/**
	 * The comparison rule lives entirely in SeverityConfigurationUtil; this method adds nothing to
	 * it.
	 */
	public int compare(int severityValue1, int severityValue2) throws SeverityException {
		return SeverityConfigurationUtil.getInstance().compare(severityValue1, severityValue2);	
	}

	public int compare(String severityId1, String severityId2) throws SeverityException {
		return SeverityConfigurationUtil.getInstance().compare(severityId1, severityId2);	
	}
}
