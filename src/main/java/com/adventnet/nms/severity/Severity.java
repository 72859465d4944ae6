/*
 * Read-only contract over the configured severity levels. It looks up severity nodes by row or
 * numeric value, lists them with or without criticality, tests membership by id or value, gives an
 * iterator, and compares two severities by value or by id. Every operation can throw
 * SeverityException.
 */
package com.adventnet.nms.severity;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public interface Severity  {

	public DataObject getSeverityNode(Row severityRow) throws SeverityException;

	public DataObject getSeverityNode(int severityValue) throws  SeverityException;

	public DataObject getSeverityNodesWithCriticality() throws SeverityException;

	public DataObject getSeverityNodesWithNoCriticality() throws SeverityException;

	public DataObject getSeverityNodes() throws  SeverityException;

	public boolean contains(String severityId) throws SeverityException;

	public boolean contains(int severityValue) throws SeverityException;

	public SeverityIterator getSeverityIterator() throws SeverityException;

	public int compare(int severityValue1, int severityValue2) throws SeverityException;

	public int compare(String severityId1, String severityId2) throws SeverityException;
}
