/*
 * Carries out SNMP requests for a connector interaction: it turns input records into PDUs or
 * SnmpTarget requests, sends them on the connection's SnmpSession, and turns replies into
 * SnmpResponseRecord status, error codes and tabular data. The connection supplies the session,
 * MIB operations and connection spec at construction. The interaction spec must be set through
 * setInteractionSpec before any send, since function name, timeout and retries are read from it.
 * Plain GET and SET without attempt flags go out as one synchronous PDU, indexed batches are sent
 * asynchronously and then polled by request ID, and the other functions run through an SnmpTarget.
 * Once registered by addCallbackListeners, callback receives asynchronous responses and traps,
 * wraps them in InteractionEvents and passes them to the interaction's listener and, when present,
 * a JMS sender; the broadcast flag found while setting transport parameters changes the status it
 * reports.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.InteractionEvent;
import com.adventnet.protocol.connector.cci.InteractionListener;
import com.adventnet.protocol.connector.cci.ProtocolRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.util.ProtocolJMSSender;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SASProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.server.RequestHandler;
import com.adventnet.utils.SnmpUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

/**
 * Implements SnmpClient so the session can deliver asynchronous responses, traps and informs to
 * callback.
 */
class SnmpOperations implements SnmpClient {

	private SnmpTarget target;

	/**
	 * Client ID given to every SnmpTarget built here; it stays 0 until setLogClient is called.
	 */
	private int logclient = 0;

	private boolean debug = false;

	/**
	 * Source of the InteractionListener, which callback reads again on each call so a listener set
	 * after construction is still reached.
	 */
	private SnmpInteraction snmpInteraction;
	private InteractionListener iListener;
	private Interaction interactionFilter;

	private SnmpSession snmpSession;

	private MibOperations mibOps;

	/**
	 * Set by setInteractionSpec; getPDU, syncSend, the target setup and the table methods all read
	 * it, so it must be set before any of them run.
	 */
	private SnmpInteractionSpec snmpISpec;
	private SnmpConnectionSpec cSpec;

	private SnmpConnection snmpConnection;

	/**
	 * Request record kept for callback, which builds asynchronous response records and events
	 * against it.
	 */
	private Record inputRec;



	private RequestHandler requestHandler;

	/**
	 * Stays -1 until addCallbackListeners registers this client; send stamps the value on each
	 * outgoing PDU.
	 */
	private int clientID = -1;

	/**
	 * Created lazily by setPDUParams or setTargetParams; setGetRecord and setTheGetRecord use it
	 * for SET types and rely on one of those having run first.
	 */
	private SnmpRAUtils snmpRAUtils = null;

	/**
	 * Set while transport parameters are applied, when the remote address and subnet mask can be
	 * checked; callback reads it to choose the status it reports.
	 */
	private boolean broadCastFlag = false;

	private transient	LogManager	logMgr;
	private transient	Logger	out ;

	private  ProtocolJMSSender protocolJMSSender = null;

	/**
	 * When true, callback turns trap and inform PDUs into SnmpTrapRecord events and refuses
	 * ordinary responses.
	 */
	private boolean isTrapRegistered = false;

	/**
	 * Takes the session, MIB operations and connection spec from the connection, so they must
	 * already be set up there.
	 */
	SnmpOperations(SnmpInteraction snmpInteraction, SnmpConnection snmpConnection) throws ResourceException {
		this.snmpInteraction = snmpInteraction;
		this.snmpConnection = snmpConnection;
		cSpec = snmpConnection.getConnectionSpec();
		snmpSession = snmpConnection.getSnmpSession();

		mibOps = snmpConnection.getMibOperations();
		// Whether the session answers informs by itself follows the connection spec; otherwise
		// sendInformAck answers them.
		snmpSession.setAutoInformResponse(cSpec.isAutoInformAck());
		out = Logger.getLogger("SNMPOUT");
		if (out == null) {
			out = Logger.getLogger("global");
		}
		protocolJMSSender = snmpConnection.getManagedConnection().getProtocolJMSSender();


		// The OID string fields are instance initializers, so they already hold their values when
		// this list is filled.
		errOIDList = new ArrayList();
		errOIDList.add(UNSUPP_SEC_LEVEL_OID);
		errOIDList.add(NOT_TIME_WINDOWS_OID);
		errOIDList.add(UKN_USERNAMES_OID);
		errOIDList.add(UKN_ENGINEID_OID);
		errOIDList.add(WRONG_DIGEST_OID);
		errOIDList.add(DECRYPT_ERROR_OID);




	}


	/**
	 * Registers this object with the session twice: once under a returned ID, kept for send and
	 * for removal, and once as a plain client; removeCallbackListeners undoes both.
	 */
	void addCallbackListeners() {

		clientID = snmpSession.addSnmpClientWithID(this);
		snmpSession.addSnmpClient(this);
	}

	void setDebug(boolean debug) {
		this.debug = debug;
	}
	void removeCallbackListeners() {
		snmpSession.removeSnmpClientWithID(clientID);
		snmpSession.removeSnmpClient(this);
	}

	/**
	 * Fills in instance strings for GET and SET params that have none, from the param's own index
	 * values or else from the record's common indices; other record names pass through untouched.
	 * A GET or SET record with no params throws.
	 */
	public void assembleOIDInstances(Record record) throws ResourceException {
		if (record == null) {
			throw new ResourceException("The input record is null.");
		}
		String[] instances = null;
		// Re-reads the MIB operations from the connection, replacing any value set through
		// setMibOperations.
		mibOps = snmpConnection.getMibOperations();
		if (record.getRecordName().equals("GET") || record.getRecordName().equals("SET")) {
			SnmpRecord snmpGetRecord = (SnmpRecord) record;
			List getParams = snmpGetRecord.getParams();
			if (getParams.size() == 0) {
				throw new ResourceException("No OIDName present in Record");
			}
			for (int i = 0; i < getParams.size(); i++) {
				SnmpGetParam snmpGetParam = (SnmpGetParam) getParams.get(i);
				// A param that already carries an instance is left as it is.
				if (snmpGetParam.getInstance() == null) {
					instances = null;
					List indexOIDParams = snmpGetParam.getIndexes();
					if (indexOIDParams != null && indexOIDParams.size() > 0) {
						instances = getInstanceValues(snmpGetParam.getOIDName(), snmpGetParam.getIndexes());
					} else if(snmpGetRecord.getCommonIndices() != null && !snmpGetRecord.getCommonIndices().isEmpty()){
						instances = getInstanceValues(snmpGetParam.getOIDName(), snmpGetRecord.getCommonIndices());
					}
					// With no index values anywhere the param keeps no instances, so setGetRecord
					// later uses the bare OID name.
					if (instances != null) {
						snmpGetParam.setInstances(instances);
					}
				}
			}
		}
	}

	/**
	 * Zips the index lists by position into one instance string per position. With index A = {1,2}
	 * and B = {x,y}, instance 0 is encoded from (A=1,B=x) and instance 1 from (A=2,B=y). Callers
	 * pass a non-empty list; the first entry's value count sets the number of instances, and any
	 * list of another length throws.
	 */
	String[] getInstanceValues(String oid, List indexOIDs)
			throws ResourceException {
		String[] instances = null;
		out.entering("SnmpOperations", "getInstanceValues",oid);
		IndexOIDParam indexOIDParam = (IndexOIDParam) indexOIDs.get(0);
		String[] values = indexOIDParam.getValues();
		instances = new String[values.length];
		int k;
		for (int i = 0; i < values.length; i++) {
            List indexOIDParams = new ArrayList();
			for ( k = 0; k < indexOIDs.size(); k++) {
				IndexOIDParam idParam = (IndexOIDParam) indexOIDs.get(k);
				if (values.length != idParam.getValues().length) {
					throw new ResourceException("Unequal Instance Lists is not applicable for Columnar OID(s)");
				} else {
					String name = idParam.getName();
					String[] v = idParam.getValues();
					indexOIDParams.add(new IndexOIDParam(name, v[i]));
				}
			}
			instances[i] = getInstanceValue(oid, indexOIDParams);
		}
		return instances;
	}

	/**
	 * Resolves the columnar OID's MIB node, puts the supplied index values into the node's
	 * declared index order and has the MIB encode them as one instance string. A name that
	 * resolves to no node, or to a node that is not a table column, throws.
	 */
	String getInstanceValue(String oid, List indexOIDs)
			throws ResourceException {
		MibNode node = mibOps.getMibNode(oid);
		if (node == null) {
			throw new ResourceException("MibNode unavailable for the oid : " + oid);
		}
		if (!node.isTableColumn()) {
			throw new ResourceException("The oid should be a columnar" + oid);
		}
		String instance = null;
		Object[] obj = indexOIDs.toArray();
		Vector orderedIndexNodes = node.getIndexes(mibOps);
		Vector orderedIndexValues = getOrderedIndexValues(obj,orderedIndexNodes);
		instance = mibOps.encodeInstanceString(orderedIndexValues, orderedIndexNodes);
		return instance;
	}

	/**
	 * Matches supplied index values to the node's ordered index nodes by label. With declared
	 * indexes [A,B] and supplied (B=5),(A=3), the result is [3,5]. A declared index with no
	 * supplied value adds nothing, and a supplied name with no MIB node throws.
	 */
	private Vector getOrderedIndexValues(
			Object[] obj, Vector orderedIndexNodes) throws ResourceException {
		Vector indexValues = new Vector();
		Vector indexNodes = new Vector();
		for (int i = 0; i < obj.length; i++) {
			IndexOIDParam oiv = (IndexOIDParam) obj[i];
			indexValues.addElement(oiv.getValue());
			MibNode mibNode = mibOps.getMibNode(oiv.getName());
			if( mibNode == null) {
				throw new ResourceException("Invalid OID name ="+oiv.getName());
			}
			indexNodes.addElement(mibOps.getMibNode(oiv.getName()));
		}
		Vector orderedIndexValues = new Vector();
		for (int i = 0; i < orderedIndexNodes.size(); i++) {
			MibNode n1 = (MibNode) orderedIndexNodes.elementAt(i);
			for (int j = 0; j < indexNodes.size(); j++) {
				MibNode n2 = (MibNode) indexNodes.elementAt(j);
				if (n1.getLabel().equals(n2.getLabel())) {
					orderedIndexValues.addElement(indexValues.elementAt(j));
					break;
				}
			}
		}
		return orderedIndexValues;
	}

	void setInputRecord(Record inputRec) {
		this.inputRec = inputRec;
	}

	Record getInputRecord() {
		return inputRec;
	}

	/**
	 * Sends every record in the batch first and only then collects replies in input order, so the
	 * requests are in flight together. Each reply, or a null after timeout, becomes one
	 * SnmpResponseRecord appended to the output list at the same position as its input.
	 */
	void batchAsyncSendSyncReceive(
			InteractionSpec ispec, Record input, Record output)
			throws SnmpException, ResourceException {
		 out.entering("SnmpOperations", "batchAsyncSendSyncReceive", input);

		IndexedRecord inpList 	= (IndexedRecord)input;
		IndexedRecord respList 	= (IndexedRecord)output;

		// Request IDs line up with input positions so that each receive call polls for the
		// matching request.
		int[] reqIds = new int[inpList.size()];
		SnmpPDU pdu = null;
		for (int i = 0; i < inpList.size(); i++) {
			pdu = null;
			assembleOIDInstances((Record)inpList.get(i));
			out.log(Level.FINE,"batchSendPDU {0}",inpList.get(i));
			pdu = getPDU((Record)inpList.get(i));

			reqIds[i] = snmpSession.send(pdu);
		}
		boolean tryAgain = true;
		for (int i =0 ; i < inpList.size() ; i++) {
		    pdu = null;
			// Polls every 10 ms until the reply arrives or the session reports that the request
			// has timed out.
			while( true ) {

				pdu = snmpSession.receive(reqIds[i]);
				if ( pdu != null) {
					out.log(Level.FINE,"RECVD RESP PDU {0}",pdu);
					break;
				}
			    // A timeout leaves pdu null, which getRecord reports as status 0 with error code
			    // 22.
			    if (snmpSession.checkTimeout(reqIds[i])) {
			    	pdu = null;
			    	out.log(Level.WARNING,"TIMEOUT RESP PDU {0}",pdu);
			        break;
			    }
			    else {
			    	try {
	                    Thread.sleep(10);
	                } catch (Exception exp) {
	                	break ;
	                }
			    }
			}
		    SnmpResponseRecord respRec = new SnmpResponseRecord();
		    getRecord(
					((SnmpInteractionSpec)ispec),
					(Record)inpList.get(i),respRec, pdu);
			out.log(Level.FINE,"bathcAssembleRespPDU {0}", respRec);
		    respList.add(respRec);

		}
		Record record = (Record)respList;
		out.log(Level.FINE,"Bach RESP List ={0}",record);
		out.exiting("SnmpOperations", "batchAsyncSendSyncReceive", record);
	}

	/**
	 * Routes by record and spec: a PROTOCOL_INDEXED_RECORD goes to the batch path, plain GET or
	 * SET with neither attempt flag goes out as one PDU, and every other case runs through an
	 * SnmpTarget.
	 */
	void syncSend(Record input, Record output)

			throws SnmpException, ResourceException {
		out.entering("SnmpOperations","syncSend",input);
		out.log(Level.FINE,"input.getRecordName()={0}",input.getRecordName());
		if(input.getRecordName().equals("PROTOCOL_INDEXED_RECORD")) {
			out.fine("SnmpOperation :syncSend : Batch_asyncsend_syncreceive");
			batchAsyncSendSyncReceive(snmpISpec, input, output);
		}else {
			String funcName = snmpISpec.getFunctionName();
			// The record class must match the function: SET needs an SnmpSetRecord and every other
			// function an SnmpGetRecord.
			if (funcName.equals("SET")) {
				if (!(input instanceof SnmpSetRecord)) {
					throw new ResourceException("FunctionName is SET, but the input record is not of type SnmpSetRecord.");
				}
			} else {
				if (!(input instanceof SnmpGetRecord)) {
					throw new ResourceException("FunctionName is " + funcName +", but the input record is not of type SnmpGetRecord.");
				}
			}
			if ((funcName.equals("GET") || funcName.equals("SET"))
					&& !snmpISpec.getAttemptComplete() && !snmpISpec.getAttemptPartial()) {
				SnmpPDU pdu = getPDU(input);

				// A null reply is reported by getRecord as status 0 with error code 22.
				pdu = snmpSession.syncSend(pdu);

				getRecord(snmpISpec, input, output, pdu);
				return;
			} else {
				// Target path for GETNEXT, GETBULK, and GET or SET with an attempt flag;
				// setTheGetRecord loads the target's OID list and returns the values to write for
				// SET.
				SnmpTarget target = getTarget(input);
				SnmpVar[] valArray = setTheGetRecord((SnmpRecord) input, target);

				SnmpVarBind[] resArray = null;
				String functionName = snmpISpec.getFunctionName();
				// A function name outside these four leaves the output record unchanged.
				if (functionName.equals("GET")) {
					resArray = target.snmpGetVariableBindings();
					getOutputRecord(snmpISpec, input, output, target, resArray);
				} else if (functionName.equals("SET")) {
					SnmpVar[] varArray = null;
					// Any failure of the SET is rethrown as a ResourceException carrying the
					// cause's text.
					try {
						varArray = target.snmpSetVariables(valArray);
					} catch (Exception t) {
						throw new ResourceException("Could not perform the SET operation " + t);
					}
					getOutputRecord(snmpISpec, input, output, target, varArray);
				} else if (functionName.equals("GETBULK")) {
					SnmpVarBind[][] twoResArray = target
							.snmpGetBulkVariableBindings();
					getOutputRecord(snmpISpec, input, output, target,
							twoResArray);
				} else if (functionName.equals("GETNEXT")) {
					resArray = target.snmpGetNextVariableBindings();
					getOutputRecord(snmpISpec, input, output, target, resArray);
				}
			}
		}
	}

	/**
	 * Sends without waiting; the PDU carries the ID from addCallbackListeners, the reply is
	 * handled in callback, and the output record is not filled here.
	 */
	void send(Record input, Record output)
			throws SnmpException, ResourceException {
		SnmpPDU pdu = getPDU(input);

		pdu.setClientID(clientID);

		snmpSession.send(pdu);
	}

	/**
	 * Sends an inform and waits for its acknowledgement, which getRecord turns into the output
	 * record.
	 */
	void sendInform(Record input, Record output)
			throws SnmpException, ResourceException {
		SnmpPDU pdu = getPDU(input);

		SnmpPDU res_pdu = snmpSession.syncSend(pdu);

		getRecord(snmpISpec, input, output, res_pdu);
	}

	/**
	 * Answers a received inform by sending its own PDU back with the command changed, so the
	 * acknowledgement keeps the original request fields.
	 */
	void sendInformAck(Record input, Record output)
			throws SnmpException, ResourceException {
		if (!(input instanceof SnmpTrapRecord)) {
			throw new ResourceException("Input record is not a SnmpTrapRecord.");
		}
		SnmpPDU pdu = ((SnmpTrapRecord) input).getPDU();
		// Version values other than 1 and 3 are rejected.
		if (pdu.getVersion() != 1 && pdu.getVersion() != 3) {
			throw new ResourceException("Cannot send an inform ack for SNMPv1 messages.");
		}
		// -90 is the inform request command
		if (pdu.getCommand() != -90) {
			throw new ResourceException("The PDU present in the TrapRecord is not an Inform.");
		}
		// answer the inform with a response PDU
		pdu.setCommand((byte) -94);
		snmpSession.send(pdu);
		// Status 1 is set only when the output is an SnmpResponseRecord; other record types get
		// nothing.
		if (output instanceof SnmpResponseRecord) {
			((SnmpResponseRecord) output).setStatus(1);
		}
	}

	/**
	 * Header fields go in before the varbinds because setPDUParams also creates snmpRAUtils, which
	 * setGetRecord needs for SET value types.
	 */
	SnmpPDU getPDU(Record input)
			throws SnmpException, ResourceException {

		SnmpPDU pdu = new SnmpPDU();


		setPDUParams(pdu, input);

		setVarBinds(pdu, input);

		return pdu;
	}


	private void setVarBinds(SnmpPDU pdu, Record input)
			throws SnmpException, ResourceException {
		SnmpRecord getRecord = (SnmpRecord) input;

		setGetRecord(getRecord, pdu);

	}

	/**
	 * Adds one varbind per param and instance, appending the instance to the OID name before
	 * resolving it. For "ifDescr" with instance "3" the name becomes "ifDescr.3", and a leading
	 * dot is not doubled. GET params add null-valued bindings, while SET params add values built
	 * from their type and the value at the same index.
	 */
	private void setGetRecord(SnmpRecord getRecord, SnmpPDU pdu)
			throws ResourceException, SnmpException {

		out.log(Level.FINE,"SnmpOperation :setGetRecord : Record ={0}",getRecord);
		List snmpGetParams = getRecord.getParams();
		SnmpGetParam snmpGetParam;
		String instance;
		for (int pmCnt = 0; pmCnt < snmpGetParams.size(); pmCnt++) {
			String oidName = null;
			SnmpOID oid = null;
			snmpGetParam = (SnmpGetParam) snmpGetParams.get(pmCnt);
			String[] instances = snmpGetParam.getInstances();
			instance = null;
			// A param with no instances gets one null slot, so a single varbind on the bare OID
			// name is produced.
			if(instances == null) {
				instances = new String[1];
			}
			for(int idx =0; idx < instances.length; idx++) {
				instance = instances[idx];
				oidName = snmpGetParam.getOIDName();
				if (instance != null && instances.length > 0) {
					if (!instance.startsWith(".")) {
						instance = "." + instance;
					}
					oidName = oidName + instance;
				}
				// Without MIB operations the name must already be a numeric OID string that
				// SnmpOID can parse.
				if (mibOps != null) {
					oid = mibOps.getSnmpOID(oidName);
				} else {
					oid = new SnmpOID(oidName);
				}
				if (oid == null) {
					throw new ResourceException(" INVALID OID " + oidName);
				}

				if (getRecord.getType().equals("GET")) {
					pdu.addNull(oid);
					out.log(Level.FINE,"SnmpOperation :setGetRecord : In Add OID GET={0}",oid);
				} else if(getRecord.getType().equals("SET")) {
					SnmpSetParam snmpSetParam = (SnmpSetParam)snmpGetParam;
					byte typeVal = snmpRAUtils.getType(snmpSetParam.getType());
					String[] values = snmpSetParam.getValues();
					// A SET param needs exactly one value per instance.
					if(values.length  != instances.length) {
						throw new ResourceException
						(" Size of instances & Values do not match for SnmpSetParam= "
								+ snmpSetParam + "Instances size=" + instances.length
								+ " Values size=" + values.length);
					}
					String value = values[idx];
					SnmpVar var = SnmpVar.createVariable(value, typeVal);
					SnmpVarBind varBind = new SnmpVarBind(oid, var);
					pdu.addVariableBinding(varBind);
				}else {
					throw new ResourceException(" INVALID SNMP RECORD TYPE=" + getRecord.getType());
				}
			}
		}
	}

	/**
	 * Sets the command from the function name first, because the write-community choice in the
	 * connection-level setPDUParams and the GETBULK check below both read it.
	 */
	private void setPDUParams(SnmpPDU pdu, Record input)
			throws SnmpException {

		String functionName = snmpISpec.getFunctionName();
		if(snmpRAUtils == null) {
			snmpRAUtils  = new SnmpRAUtils();
		}
		byte command = snmpRAUtils.getCommand(functionName);
		pdu.setCommand(command);

		SnmpConnectionSpec snmpCSpec = snmpConnection.getConnectionSpec();
		setPDUParams(snmpCSpec, pdu);
		// Timeout and retries come from the interaction spec and are applied after the
		// connection-level settings.
		pdu.setTimeout(snmpISpec.getRequestTimeout());
		pdu.setRetries(snmpISpec.getRetries());

		// -91 is the GETBULK request command
		if (command == -91) {
			// The version was set just above from the connection spec, so this check sees the
			// version that will actually be sent.
			if (pdu.getVersion() == 0) {
				throw new SnmpException("GETBULK request cannot be sent in SNMPv1.");
			}
			SnmpGetRecord getRecord = (SnmpGetRecord) input;
			pdu.setMaxRepetitions(getRecord.getMaxRepetitions());
			pdu.setNonRepeaters(getRecord.getNonRepeaters());
		}

	}
	/**
	 * A reply with errstat 0 and none of the errOIDList OIDs gets status 1, its protocol options
	 * and tabular data mapped against the input record. Any other reply gets status 0, with
	 * errstat as the error code or 22 for a null reply.
	 */
	private void getRecord(SnmpInteractionSpec snmpISpec, Record input, Record output, SnmpPDU pdu) throws
	ResourceException {
	    SnmpResponseRecord snmpRespRecord = (SnmpResponseRecord) output;

	    if (pdu != null && pdu.getErrstat() == 0) {
	    	if(pdu !=  null) {
		        Vector oidList  = pdu.getVariableBindings();
		        String resultOID = null;
		        // Any varbind whose OID text is in errOIDList marks the reply failed with status 0
		        // and no error code or data, even though errstat was 0.
		        for(Iterator itr = oidList.iterator(); itr.hasNext(); ) {
		            resultOID = ((SnmpVarBind)itr.next()).getObjectID().toString();
		          	if(errOIDList.contains(resultOID)) {
		          	    snmpRespRecord.setStatus(0);
		          	    return;
		          	}
		        }
	    	}
	      snmpRespRecord.setProtocolOptions( pdu.getProtocolOptions());

	      // The table record is built from a copy of the PDU, laid out according to the input
	      // record.
	      ProtocolTableRecord ptRec = SnmpVarbindToTableUtil.getMappedSnmpTableRecord((ProtocolRecord)input, pdu.copy());
	      snmpRespRecord.setTabularData(ptRec);
	      snmpRespRecord.setStatus(1);

	    } else {
	    	snmpRespRecord.setStatus(0);
	    	if(pdu== null) {
	    		snmpRespRecord.setErrorCode(22);
	    	}else {
	    		snmpRespRecord.setErrorCode(pdu.getErrstat());
	    	}

	    }
	  }

	/**
	 * Replaces each OID name the MIB can resolve with its node label and keeps unresolved names as
	 * given; with no MIB operations it returns the same list object.
	 */
	private ArrayList getColumnNames(ArrayList cols) {
		ArrayList cn = new ArrayList();
		if (mibOps != null ) {
			for (int i = 0; i < cols.size(); i++) {
				String str = (String) cols.get(i);
				MibNode oid = mibOps.getMibNode(str);
				if (oid != null) {
					str = oid.getLabel();
				}
				cn.add(str);
			}
		} else {
			cn = cols;
		}
		return cn;
	}

	/**
	 * Copies the PDU's varbinds into an array in binding order.
	 */
	private SnmpVarBind[] getSnmpVar(SnmpPDU pdu) {
		int size = pdu.getVariableBindings().size();
		SnmpVarBind[] var = new SnmpVarBind[size];
		for (int i = 0; i < size; i++) {
			var[i] = pdu.getVariableBinding(i);
		}
		return var;
	}

	/**
	 * Accepts every incoming PDU whatever its community.
	 */
	public boolean authenticate(SnmpPDU pdu, String community) {
		return true;
	}

	int count =0;
	long t1;
	/**
	 * Returning false hands the PDU back to the session, as the log text says; every other path
	 * returns true. A null PDU gives an empty response with status 1 if broadcasting, else 0.
	 * Responses are built against the stored input record, and traps or informs become
	 * SnmpTrapRecord events only when trap reception is registered.
	 */
	public boolean callback(SnmpSession session, SnmpPDU pdu, int requestID) {
		out.entering("SnmpOperations", " callback", pdu);
		SnmpResponseRecord output;
		InteractionEvent iEvent=null;
		if (pdu == null) {
			output = new SnmpResponseRecord(false);

		    iListener = snmpInteraction.getInteractionListener();
			iEvent = getInteractionEvent (output, null);
			// While broadcasting, a null PDU is reported with status 1 rather than 0.
			if(broadCastFlag) {
				output.setStatus(1);
			}else {
				output.setStatus(0);
			}
		} else {
			byte command = pdu.getCommand();
			// -92, -89 and -90 are the trap, v2 trap and inform commands
			if(command != -92 &&
					command != -89 &&
					command != -90){
				if(isTrapRegistered ){
				    out.log(Level.WARNING,"The interaction used for Trap Reception cannot be used for callback responses. Returning back Response PDU to Session:{0}",pdu);
				    return false;
				}
				output = new SnmpResponseRecord();
				ResourceException respEx = null;
				// A failure to build the response is not thrown; it is kept and attached to the
				// event, and status is 0.
				try {
					getRecord(snmpISpec, getInputRecord(), output, pdu);

				} catch (ResourceException rex) {
				    out.throwing("SnmpOperations", "UNABLE TO CREATE RESP RECORD", rex);
				    respEx = rex;
				    output.setStatus(0);

				}

				// Broadcast replies that built cleanly report status 3 instead of the status
				// getRecord set.
				if(broadCastFlag && respEx == null) {
					output.setStatus(3);
				}

				iEvent = getInteractionEvent (output, respEx);

			}else if(isTrapRegistered) {
				SnmpTrapRecord eventRec = new SnmpTrapRecord(pdu, mibOps);
				iEvent = getInteractionEvent (eventRec, null);
			}
		}
		// The listener is read at delivery time, so a listener set after registration still
		// receives events.
		iListener = snmpInteraction.getInteractionListener();

		if (iListener != null) {
			iListener.callback(iEvent);
		}

		// A failure of the JMS send is only logged; callback still returns true.
		if(protocolJMSSender != null) {
			try{
				protocolJMSSender.sendMessage(iEvent);
		        out.log(Level.FINE,"SENT TRAP  Message  via JMS{0}",iEvent);
			}catch(Exception jmsEx) {
		        out.throwing("SnmpOperations", "processTraps", jmsEx);

			}
        }
		return true;
	}

	public void debugPrint(String s){}

	/**
	 * Bundles the interaction spec, connection spec, stored input record, the given output and the
	 * connection into one event; the exception is attached only when not null.
	 */
	InteractionEvent getInteractionEvent(Record output, Exception ex) {

		InteractionEvent iEvent = new InteractionEvent();

		iEvent.setInteractionSpec(snmpISpec);

		iEvent.setConnectionSpec(cSpec);

		iEvent.setInputRecord(getInputRecord());

		iEvent.setOutputRecord(output);

		if (ex != null) {
			iEvent.setException(ex);
		}

		iEvent.setConnection(snmpConnection);

		return iEvent;
	}


	void setInteractionSpec(SnmpInteractionSpec snmpISpec) {
		this.snmpISpec = snmpISpec;
	}

	/**
	 * Both getComplete and partialSet go through syncSend, where the spec's attempt flags send the
	 * request down the target path.
	 */
	void getComplete(Record input, Record output)
			throws SnmpException, ResourceException {

		syncSend(input, output);
	}

	void partialSet(Record input, Record output)
			throws SnmpException, ResourceException {
		syncSend(input, output);
	}

	/**
	 * Builds the PDU from the spec's function name, sends it synchronously and maps the reply
	 * through getRecord in one step.
	 */
	void tableRowCreate(Record input, Record output)
			throws SnmpException, ResourceException {
		getRecord(snmpISpec, input, output, snmpSession.syncSend(getPDU(input)));

	}

	/**
	 * Applies the connection-level fields: version, community, v3 user and context, protocol
	 * options, and the broadcast check. The command must already be set, since a SET picks the
	 * write community when the spec has one.
	 */
	private void setPDUParams(SnmpConnectionSpec snmpCSpec, SnmpPDU pdu)
			throws SnmpException {
		int version = snmpCSpec.getSnmpVersion();
		pdu.setVersion(version);

		// -93 is the SET request command
		if (pdu.getCommand() == -93
				&& snmpCSpec.getWriteCommunity() != null) {
			pdu.setCommunity(snmpCSpec.getWriteCommunity());
		} else {
			pdu.setCommunity(snmpCSpec.getCommunity());
		}

		setSnmpV3Params(snmpCSpec, pdu);

		TransportParams tp = snmpCSpec.getTransportParams();
		// The transport object must be ProtocolOptions; anything else throws SnmpException.
		if (tp.getObject() instanceof ProtocolOptions) {
			pdu.setProtocolOptions((ProtocolOptions) tp.getObject());
			if(tp instanceof IPParameters) {
				IPParameters ip = (IPParameters)tp;
				String subnet = null;
				// If no subnet mask is available, or reading it fails, the broadcast check is
				// skipped and broadCastFlag keeps its previous value.
				try {
					subnet = ip.getSubNetMask();
				} catch(Exception exp) {
					subnet = null;
				}
				if(subnet != null) {
					// Any failure to resolve either address is swallowed, leaving both
					// broadCastFlag and the PDU's broadcast setting unchanged.
					try {
					InetAddress remote = InetAddress.getByName(snmpCSpec.getRemoteAddress());
					InetAddress netmask = InetAddress.getByName(subnet);
					 broadCastFlag = SnmpUtils.isBroadCastAddress(remote, netmask);
					pdu.setBroadCastEnable(broadCastFlag);
					}catch(Throwable th) {

					}
				}
			}
		}else {
			throw new SnmpException("Invalid Object : " + tp);
		}
	}

	/**
	 * For version 3 the connection spec must be an SnmpV3ConnectionSpec with USM params and a user
	 * name; context name and context ID are set only when non-empty.
	 */
	private void setSnmpV3Params(SnmpConnectionSpec snmpCSpec, SnmpPDU pdu) {
		int version = snmpCSpec.getSnmpVersion();
		if (version == 3) {
			SnmpV3ConnectionSpec v3 = (SnmpV3ConnectionSpec) snmpCSpec;
			SnmpUSMParams usm = (SnmpUSMParams) v3 .getSnmpSecurityModelParams();
			pdu.setUserName(usm.getUserName().getBytes());
			String str = null;
			str = v3.getContextName();
			if (str != null && str.length() > 0) {
				pdu.setContextName(str.getBytes());
			}
			str = v3.getContextID();
			if (str != null && str.length() > 0) {
				pdu.setContextID(str.getBytes());
			}
		}
	}

	/**
	 * Turns on the session's callback thread whatever the flag value.
	 */
	void setTrapRegistered(boolean flag) {
	    out.entering("SnmpOperations","setTrapRegistered = "+flag);
		isTrapRegistered = flag;
		snmpSession.setCallbackthread(true);
	}

	void setMibOperations(MibOperations mibOps) {
			this.mibOps = mibOps;
	}

	MibOperations getMibOperations() {
		return mibOps;
	}

	/**
	 * Returns the PDU's first OID and throws when it is null.
	 */
	private SnmpOID getRootOID(SnmpPDU pdu) throws Exception {
		SnmpOID objID = pdu.getObjectID(0);
		if (objID == null) {
			throw new Exception("OID is null.");
		}
		return objID;
	}

	  /**
	   * Sets up an SnmpTarget and SnmpTableOperations, copies index columns, column nodes and
	   * labels onto the output's table record, then fetches the first rows. When getNextRows
	   * returns true the table record is cleared; otherwise it keeps the operations object for
	   * later fetches.
	   */
	  void tableGet(Record input, Record output)
		      throws SnmpException {
		    try {
		      SnmpResponseRecord srr = (SnmpResponseRecord) output;

		      // Of the connection spec only the community is set on this target directly; the
		      // connection spec itself goes to SnmpTableOperations.
		      SnmpTarget target = new SnmpTarget(snmpSession, mibOps);
		      target.setClientID(logclient);
		      target.enableDebugForPDU(debug);
		      target.setTimeoutInMilliSec(snmpISpec.getRequestTimeout());
		      target.setRetries(snmpISpec.getRetries());
		      target.setCommunity(cSpec.getCommunity());
		      SnmpTableOperations sto = new SnmpTableOperations(snmpISpec.getFunctionName(), target, input, snmpConnection.getConnectionSpec(), srr);

		      // The output must already carry an SnmpTableRecord as its tabular data.
		      SnmpTableRecord str = (SnmpTableRecord) srr.getTabularData();
		      if (mibOps != null) {
		        str.setMibOperations(mibOps);
		      }

		      str.setIndexColumns(sto.getIndexColumns());
		      str.setColumnNames(sto.getColumnNodes());
		      str.setColumnLabels(sto.getColumnLabels());

		      boolean bool = sto.getNextRows(str.getFetchSize(),
						     str.getVariables()
		          );

		      if(bool) {
			 str.makeNull();
		      } else {
			 str.setSnmpTableOperations(sto);
		      }
		    } catch (Exception exp) {
			// Any failure is logged with both records and rethrown as an SnmpException carrying
			// only the message.
			out.log(Level.SEVERE, "Exception occured in tableGet for input record : {0} and output record : {1} with message : {2}",new Object[]{input,output,exp.getMessage()});
			out.log(Level.FINEST, "Exception trace : {0}",exp);
		       throw new SnmpException(exp.getMessage());
		    }
		  }

	/**
	 * Like tableGet, but the target also gets the varbind count and attempt flags, and rows are
	 * fetched through getNextRowsUsingGetBulk.
	 */
	void tableGetBulk(Record input, Record output)
			throws SnmpException {
		try {
			SnmpResponseRecord srr = (SnmpResponseRecord) output;
			SnmpTarget target = new SnmpTarget(snmpSession, mibOps);
			target.setCommunity(cSpec.getCommunity());
			target.setClientID(logclient);
			target.enableDebugForPDU(debug);
			target.setTimeoutInMilliSec(snmpISpec.getRequestTimeout());
			target.setRetries(snmpISpec.getRetries());
			target.setVarBindCount(snmpISpec.getVarBindCount());
			target.setAttemptComplete(snmpISpec.getAttemptComplete());
			target.setAttemptPartial(snmpISpec.getAttemptPartial());

			SnmpTableOperations sto =
				new SnmpTableOperations(snmpISpec.getFunctionName(), target, input, snmpConnection.getConnectionSpec(), srr);

			SnmpTableRecord str = (SnmpTableRecord) srr.getTabularData();

			// The MIB operations are set here even when null, where tableGet sets them only when
			// present.
			str.setMibOperations(mibOps);
			str.setIndexColumns(sto.getIndexColumns());
			str.setColumnNames(sto.getColumnNodes());
			str.setColumnLabels(sto.getColumnLabels());
			// Status 1 is set before any row is fetched.
			srr.setStatus(1);

			boolean bool = sto.getNextRowsUsingGetBulk(str.getVariables());
			if (bool) {
				str.makeNull();
			} else {
				str.setSnmpTableOperations(sto);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			throw new SnmpException(exp.getMessage());
		}
	}

	/**
	 * Prints the target's error code and text to standard output when the array is null, otherwise
	 * one line per element.
	 */
	private void printArray(SnmpTarget target, SnmpVar[] array) {
		if (array == null) {
			System.out.println("Error Code = " + target.getErrorCode() +
					"  =  " + target.getErrorString());
		} else {
			for (int i = 0; i < array.length; i++) {
				System.out.println("TABLE_ARRAY[" + i + "]  =  " + array[i]);
			}
		}
	}

	/**
	 * Builds a target on the shared session and MIB operations and applies the spec and connection
	 * parameters to it.
	 */
	SnmpTarget getTarget(Record input)

			throws SnmpException, ResourceException {
		SnmpTarget target = new SnmpTarget(snmpSession, mibOps);
		setTargetParams(target, input);
		return target;
	}

	/**
	 * Applies only to targets built after the call.
	 */
	void setLogClient(int client){

		logclient=client;
	}

	/**
	 * Applies the spec's flags and client ID, then the connection-level fields, then timeout,
	 * retries and varbind count, and for GETBULK the record's repetition fields.
	 */
	private void setTargetParams(SnmpTarget target, Record input)

			throws SnmpException {
		String functionName = snmpISpec.getFunctionName();
		target.setAttemptComplete(snmpISpec.getAttemptComplete());
		target.setAttemptPartial(snmpISpec.getAttemptPartial());
		target.setClientID(logclient);
		target.enableDebugForPDU(debug);

		if(snmpRAUtils == null) {
			snmpRAUtils  = new SnmpRAUtils();
		}
		byte command = snmpRAUtils.getCommand(functionName);
		SnmpConnectionSpec snmpCSpec = snmpConnection.getConnectionSpec();
		setTargetParams(snmpCSpec, target);
		target.setTimeoutInMilliSec(snmpISpec.getRequestTimeout());
		target.setRetries(snmpISpec.getRetries());
		target.setVarBindCount(snmpISpec.getVarBindCount());
		// -91 is the GETBULK request command
		if (command == -91) {
			// The version has already been copied from the connection spec, so version 0 is
			// refused before a GETBULK can go out.
			if (target.getSnmpVersion() == 0) {
				throw new SnmpException("GETBULK request cannot be sent in SNMPv1.");
			}
			SnmpGetRecord getRecord = (SnmpGetRecord) input;
			target.setMaxRepetitions(getRecord.getMaxRepetitions());
			target.setNonRepeaters(getRecord.getNonRepeaters());
		}

	}

	/**
	 * Copies version, community, inter-packet delay and v3 params, then takes host and port from
	 * UDP or SAS protocol options; any other options type throws. The subnet check here only
	 * updates broadCastFlag, which callback reads.
	 */
	private void setTargetParams(SnmpConnectionSpec snmpCSpec,
			SnmpTarget target) throws SnmpException {
		int version = snmpCSpec.getSnmpVersion();
		target.setSnmpVersion(version);

		target.setCommunity(snmpCSpec.getCommunity());
		target.setTimeToWait(snmpCSpec.getInterPacketDelay());
		setSnmpV3ParamsOnTarget(snmpCSpec, target);

		TransportParams tp = snmpCSpec.getTransportParams();

		if (tp.getObject() instanceof ProtocolOptions) {
			ProtocolOptions po = (ProtocolOptions) tp.getObject();

			if (po instanceof UDPProtocolOptions) {
    			UDPProtocolOptions udp = (UDPProtocolOptions) po;

    			target.setTargetHost(udp.getRemoteHost());
 	    		target.setTargetPort(udp.getRemotePort());
   			  }
			else if (po instanceof SASProtocolOptions) {
				SASProtocolOptions sas = (SASProtocolOptions) po;
				target.setTargetHost(sas.getRemoteHost());
				target.setTargetPort(sas.getRemotePort());
			  }

			else {
				throw new SnmpException("Invalid ProtocolOptions");
			}
		  if(tp instanceof IPParameters) {
			IPParameters ip = (IPParameters)tp;
			String subnet = null;
			try {
			  subnet = ip.getSubNetMask();
			   } catch(Exception exp) {
			      subnet = null;
			      }
			if(subnet != null) {
			  try {
			    InetAddress remote = InetAddress.getByName(snmpCSpec.getRemoteAddress());
			    InetAddress	netmask = InetAddress.getByName(subnet);
			    broadCastFlag = SnmpUtils.isBroadCastAddress(remote, netmask);
			      }catch(Throwable th) {

			         }
			    }
		  }
		}else {
			throw new SnmpException("Invalid Object : " + tp);
		}
	}

	/**
	 * For version 3 the USM user name becomes the target's principal, and context name and ID are
	 * set only when non-empty.
	 */
	private void setSnmpV3ParamsOnTarget(
			SnmpConnectionSpec snmpCSpec, SnmpTarget target) {
		int version = snmpCSpec.getSnmpVersion();
		if (version == 3) {
			SnmpV3ConnectionSpec v3 = (SnmpV3ConnectionSpec) snmpCSpec;
			SnmpUSMParams usm = (SnmpUSMParams) v3.getSnmpSecurityModelParams();
			target.setPrincipal(usm.getUserName());
			String str = null;
			str = v3.getContextName();
			if (str != null && str.length() > 0) {
				target.setContextName(str);
			}
			str = v3.getContextID();
			if (str != null && str.length() > 0) {
				target.setContextID(str);
			}
		}
	}



	/**
	 * Builds the target's OID list ordered by instance, then by param. With params A and B, each
	 * having instances "1" and "2", the list is A.1, B.1, A.2, B.2. For SET each value sits at the
	 * same index as its OID; for GET the returned array stays all null.
	 */
	private SnmpVar[] setTheGetRecord(SnmpRecord getRecord, SnmpTarget target)

			throws ResourceException, SnmpException {

		//Obtain no of instances
		String[] instArray =
			((SnmpGetParam)getRecord.getParams().get(0)).getInstances();
		// The instance count comes from the first param alone; other params must match it whenever
		// they carry an instance.
		int instanceLen = 1;
		if(instArray != null) {
			instanceLen = instArray.length;
		}

		//For SetRecord
		if(getRecord.getType().equals("SET")) {
			String[] values =
				((SnmpSetParam)getRecord.getParams().get(0)).getValues();
			// Only the first param's values are checked against the instance count here.
			if(values!=null && (values.length != instanceLen)) {
				throw new ResourceException(" Size of instances & Values do not match for SnmpSetRecord Instances size="
					+ instanceLen + " Values size=" + values.length);
			}
		}

    out.log(Level.FINE,"SnmpOperation :setTheGetRecord : Instances Length={0}", new Integer(instanceLen));

		List snmpGetParams = getRecord.getParams();
		String[] oidArray = null;
		SnmpVar[] valArray = null;
		if(instArray == null) {
			oidArray = new String[1 * snmpGetParams.size()];
			valArray = new SnmpVar[1 * snmpGetParams.size()];
	    } else {
			oidArray = new String[instanceLen * snmpGetParams.size()];
			valArray = new SnmpVar[instanceLen * snmpGetParams.size()];
	    }
		SnmpGetParam snmpGetParam;
    int cnt = 0;
		String instance;
		//Obtain List of snmpParams
		for(int idx =0; idx < instanceLen; idx++) {
			for (int pmCnt = 0; pmCnt < snmpGetParams.size(); pmCnt++) {
				String oidName = null;
				SnmpOID oid = null;
				snmpGetParam = (SnmpGetParam) snmpGetParams.get(pmCnt);
				String[] instances = snmpGetParam.getInstances();
                // An empty instance leaves the resolved OID bare.
                instance = "" ;
                if(instances !=null && instances[idx] != null)
                {
                    instance = instances[idx];
                }
				oidName = snmpGetParam.getOIDName();
				if (!instance.equals("") && instance.length() > 0) {
					if(instances.length != instanceLen) {
						throw new ResourceException
							(" Size of instances are not identical for all the SnmpParams "
								+ snmpGetParam);
					}
					if (!instance.startsWith(".")) {
						instance = "." + instance;
					}

				}

				if (mibOps != null) {

					oid = mibOps.getSnmpOID(oidName);
				} else {
					oid = new SnmpOID(oidName);
				}

				if (oid == null) {
					throw new ResourceException(" INVALID OID " + oidName);
				}
		        // The instance is appended to the resolved OID's dotted text, whereas setGetRecord
		        // appends it to the name before resolving.
		        oidName = oid.toString() + instance;

				if (getRecord.getType().equals("GET")) {
			    oidArray[cnt++] = oidName ;
			    out.log(Level.FINE,"SnmpOperation :setTheGetRecord : In Add OID GET={0}",oid);

    			} else if(getRecord.getType().equals("SET")) {
    				SnmpSetParam snmpSetParam = (SnmpSetParam)snmpGetParam;
    				byte typeVal = snmpRAUtils.getType(snmpSetParam.getType());
    				String value = snmpSetParam.getValues()[idx];
    				SnmpVar var = SnmpVar.createVariable(value, typeVal);

			    oidArray[cnt] = oidName;
			    valArray[cnt++] = var;
    			}else {
    				throw new ResourceException(" INVALID SNMP RECORD TYPE=" + getRecord.getType());
    			}
		  }
		}
		// The target sends using this list, and the SET values are returned so they can be passed
		// to snmpSetVariables in the same order.
		target.setObjectIDList(oidArray);
		return valArray;
	}

	/**
	 * Output for SET results: pairs each returned value with the OID at the same index in the
	 * target's list and stores the pairs as one row. Column names come from the input's OID names,
	 * turned into labels where the MIB resolves them.
	 */
	private void getOutputRecord(
			SnmpInteractionSpec snmpISpec,
			Record input, Record output, SnmpTarget target, SnmpVar[] resArray) {
		SnmpResponseRecord snmpRespRecord = (SnmpResponseRecord) output;
		if (resArray != null && target.getErrorCode() == 0) {
			try {

        			SnmpTableRecord snmpTableRecord =  (SnmpTableRecord) snmpRespRecord.getTabularData();

        			if(mibOps != null) {
        			    snmpTableRecord.setMibOperations(mibOps);
        			}
        			ArrayList cols = null;
        			int rowCnt = 0;
        			cols = ((SnmpRecord)input).getOIDNameArray();
        			cols = getColumnNames(cols);
        			String[] rows = ( (SnmpGetParam)((SnmpRecord)input).get(0) ).getInstances();
        			if(rows == null) {
          				rowCnt = 1;
        			} else {
          				rowCnt = rows.length;
        			}

							snmpTableRecord.setColumnLabels(((SnmpRecord)input).getLabels());

        			snmpTableRecord.setColumnNames(cols);

			SnmpVarBind[] svb = new SnmpVarBind[resArray.length];
			String oidArr[] = target.getObjectIDList();
      // A row is added only when the result count equals the column count; status is 1 in either
      // case.
      if(svb.length == cols.size()) {
          for(int i=0 ; i<resArray.length; i++) {
					  // This needs MIB operations; without them the exception is caught below and
					  // status becomes 0.
					  svb[i] = new SnmpVarBind(mibOps.getSnmpOID(oidArr[i]),resArray[i]);
					}
					snmpTableRecord.variables.addElement(svb);
			}else if(svb.length > cols.size()) {
			}
	        snmpRespRecord.setStatus(1);
			} catch(Exception e) {
				e.printStackTrace();
				snmpRespRecord.setStatus(0);
			}
		}
  	else {
    	snmpRespRecord.setStatus(0);
    	if(resArray==null) {
    		snmpRespRecord.setErrorCode(22);
    	}else {
    		snmpRespRecord.setErrorCode(target.getErrorCode());
    	}
		}
	}

	/**
	 * Output for GETBULK: flattens the two-dimensional result into one row. Non-repeaters come
	 * first, then each repetition in turn across the repeating params. With one non-repeater A and
	 * repeaters B and C, rows [[a0],[b0,b1],[c0,c1]] give a0, b0, c0, b1, c1, labelled A, B, C, B,
	 * C.
	 */
	private void getOutputRecord(
			SnmpInteractionSpec snmpISpec,
			Record input, Record output, SnmpTarget target,
			SnmpVarBind[][] resArray) {
		SnmpResponseRecord snmpRespRecord = (SnmpResponseRecord) output;
		SnmpGetRecord snmpGetRecord = (SnmpGetRecord) input;
		if (resArray != null && target.getErrorCode() == 0) {
			ArrayList oidList = new ArrayList();
			Vector varbinds = new Vector();
			// each repetition's bindings take the labels of their params
			String[] recLabels = snmpGetRecord.getLabels();
			ArrayList labels = new ArrayList();
			SnmpVarBind svb;
			int nonRepeaters = snmpGetRecord.getNonRepeaters();
			int maxRepetitions = snmpGetRecord.getMaxRepetitions();
			for (int k = 0; k < nonRepeaters; k++) {
				svb = resArray[k][0];
				oidList.add(svb.getObjectID().toString());
				labels.add(recLabels[k]);
				varbinds.addElement(svb);
			}
			// The repetition count is taken from the first repeating param's row, and every
			// repeating row is read to that length; with no repeaters there are none.
			int repetitions = resArray.length > nonRepeaters ? resArray[nonRepeaters].length : 0;
			for (int j = 0; j < repetitions; j++) {
				for (int i = nonRepeaters; i < resArray.length; i++) {
					svb = resArray[i][j];
					oidList.add(svb.getObjectID().toString());
					labels.add(recLabels[i]);
					varbinds.addElement(svb);
				}
			}
			SnmpVarBind[] svbary = new SnmpVarBind[varbinds.size()];
			for (int i = 0; i < varbinds.size(); i++) {
				svbary[i] = (SnmpVarBind) varbinds.elementAt(i);
			}
			Vector v = new Vector();
			v.addElement(svbary);
			try {
			    SnmpTableRecord snmpTableRecord = (SnmpTableRecord)snmpRespRecord.getTabularData();

			    snmpTableRecord.setColumnLabels((String[]) labels.toArray(new String[labels.size()]));

			    snmpTableRecord.setColumnNames(oidList);

			    // The flattened bindings form the table record's single row, with the returned
			    // OIDs as column names.
			    snmpTableRecord.setVariables(v);
				snmpRespRecord.setStatus(1);
			} catch (Exception t) {
				t.printStackTrace();
				snmpRespRecord.setStatus(0);
			}
		}else {
    		snmpRespRecord.setStatus(0);
    		if(resArray==null) {
    			snmpRespRecord.setErrorCode(22);
    		}else {
    			snmpRespRecord.setErrorCode(target.getErrorCode());
    		}
		}

	}

	/**
	 * Output for GET and GETNEXT: all bindings form one row, with the returned OIDs as column
	 * names, so GETNEXT columns show the OIDs the agent returned.
	 */
	private void getOutputRecord(SnmpInteractionSpec snmpISpec, Record input, Record output, SnmpTarget target, SnmpVarBind[] resArray) {
		SnmpResponseRecord snmpRespRecord = (SnmpResponseRecord) output;
		if (resArray != null && target.getErrorCode() == 0 ) {
			Vector varbinds = new Vector();
			varbinds.addElement(resArray);
			ArrayList oidList = new ArrayList();
			for (int i = 0; i < resArray.length; i++) {
				SnmpVarBind svb = resArray[i];
				oidList.add(svb.getObjectID().toString());
			}
			try {
			    SnmpTableRecord snmpTableRecord = (SnmpTableRecord)snmpRespRecord.getTabularData();
			    snmpTableRecord.setColumnLabels(((SnmpRecord)input).getLabels());
			    snmpTableRecord.setColumnNames(oidList);
			    snmpTableRecord.setVariables(varbinds);
				snmpRespRecord.setStatus(1);
			} catch (Exception t) {
				t.printStackTrace();
				snmpRespRecord.setStatus(0);
			}
		}else {
    		snmpRespRecord.setStatus(0);
    		if(resArray==null) {
    			snmpRespRecord.setErrorCode(22);
    		}else {
    			snmpRespRecord.setErrorCode(target.getErrorCode());
    		}
		}
	}


	/**
	 * These are matched as exact strings against the text of each response OID in getRecord, so
	 * their form, leading dot included, must equal that text.
	 */
	private String UNSUPP_SEC_LEVEL_OID = ".1.3.6.1.6.3.15.1.1.1.0";
	private String NOT_TIME_WINDOWS_OID = ".1.3.6.1.6.3.15.1.1.2.0";
	private String UKN_USERNAMES_OID = ".1.3.6.1.6.3.15.1.1.3.0";
	private String UKN_ENGINEID_OID = ".1.3.6.1.6.3.15.1.1.4.0";
	private String WRONG_DIGEST_OID = ".1.3.6.1.6.3.15.1.1.5.0";
	private String DECRYPT_ERROR_OID = ".1.3.6.1.6.3.15.1.1.6.0";
	/**
	 * Filled in the constructor from the six OID fields above.
	 */
	private	List					errOIDList;


}
