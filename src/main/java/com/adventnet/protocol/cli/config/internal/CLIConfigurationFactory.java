/*
 * Converts CLI connection specs, interaction specs and input records between persistence tables
 * and the connector model objects, in both directions. The get methods build select queries or
 * primary-key rows, read them through the cached read-only persistence, and copy column values
 * onto new model objects. The add methods do the reverse: they build WritableDataObject rows and
 * store them through the writable persistence. Shared rows such as transport protocols, response
 * parsers and prompt-action sets are checked first and stored only when absent, before the rows
 * that name them. Prompt-action commands are decoded on read by getOriginalCommand, where "$"
 * followed by a decimal number stands for one byte and "$$" escapes a literal dollar.
 */
package com.adventnet.protocol.cli.config.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.protocol.cli.connector.cci.model.CLICommand;
import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIInputRecord;
import com.adventnet.protocol.cli.connector.cci.model.CLIInteractionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIMultiplePromptAction;
import com.adventnet.protocol.cli.connector.cci.model.CLIResponseParser;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportProtocol;
import com.adventnet.protocol.cli.connector.cci.model.CLIXMLInputData;
import com.adventnet.protocol.cli.connector.spi.internal.XmlLoader;
import com.adventnet.protocol.config.NmsProtocolConfigurationFactory;
import com.adventnet.protocol.config.ProtocolConfigurationFactoryAdapter;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class CLIConfigurationFactory extends ProtocolConfigurationFactoryAdapter implements NmsProtocolConfigurationFactory {

        private static final String CLASS_NAME = CLIConfigurationFactory.class.getName();
        private transient LogManager logMgr;
        private transient Logger out;

        private Persistence persistence = null;
        private ReadOnlyPersistence cachedPersistence = null;

        private List ispecTableList = new ArrayList();
        private List recordTableList = new ArrayList();
        
        /**
         * Sets up the logger and looks up the persistence services.
         * @throws Exception if a persistence service cannot be looked up
         */
        
	public CLIConfigurationFactory() throws Exception 
    {
        // All logging in this class goes through out, and the global logger is used if no CLIOUT
        // logger is returned.
        out = Logger.getLogger("CLIOUT");
        if (out == null) {
            out = Logger.getLogger("global");
        }

		// Reads in the get methods go through cachedPersistence, while the presence checks and
		// every add go through persistence. A failed lookup or cast here propagates out of the
		// constructor.
		persistence = (Persistence)BeanUtil.lookup("Persistence");
		cachedPersistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");

        ispecTableList.add("CLIInteractionSpec");
        // recordTableList is the personality list that getRecord passes to
        // DataAccess.getForPersonalities.
        recordTableList.add("CLIRecord");
    }

       /**
        * Retrieve a CLIConnectionSpec Object identified by the protocol-specific connectionSpecKey
        * @param cSpec Unique Key for ConnectionSpec
        * @throws ResourceException when an error occurs while fetching the ConnectionSpec from memory.
        * @return ProtocolConnectionSpec
        */
        
	public ProtocolConnectionSpec getConnectionSpec(String cSpec) 
            throws ResourceException {

        CLIConnectionSpec cliConnectionSpec = new CLIConnectionSpec();
	  
        try {

	    // One query returns the ConnectionSpec row, its CLIConnectionSpec row and the
	    // CLITransportParameters rows whose TransportParamsID equals the connection ID, so a
	    // single cached read fills most of the spec.
	    SelectQuery sq = new SelectQueryImpl(new Table("ConnectionSpec"));
	    sq.addSelectColumn(new Column("ConnectionSpec","*"));
            sq.addSelectColumn(new Column("CLIConnectionSpec","*"));
            sq.addSelectColumn(new Column("CLITransportParameters","*"));
            
	    sq.addJoin(new Join("ConnectionSpec", "CLIConnectionSpec", 
                    new String[]{"ConnectionID"}, 
                    new String[]{"ConnectionID"}, 
                    2));
		
            sq.addJoin(new Join("CLIConnectionSpec", "CLITransportParameters", 
                    new String[]{"ConnectionID"}, 
                    new String[]{"TransportParamsID"}, 
                    2));
	
	    // Restricts the query to the requested connection ID. An unknown ID gives an empty
	    // DataObject, which the check below turns into an error.
	    Criteria cri = new Criteria(new Column("ConnectionSpec","ConnectionID"), cSpec, 0);
	    sq.setCriteria(cri);
      

            DataObject connectionSpecDO = cachedPersistence.get(sq);

            // This ResourceException is caught by the method's own catch and rewrapped, so callers
            // see the "Exception in retrieving CLIConnectionSpec" message with this one linked as
            // the cause.
            if (connectionSpecDO.isEmpty()) {
                throw new ResourceException(" No row for ConnectionSpec exists" + cSpec);
            }

            Row connectionRow = connectionSpecDO.getFirstRow("ConnectionSpec");
            cliConnectionSpec.setConnectionID((String) connectionRow.get("ConnectionID"));
            cliConnectionSpec.setProtocol((String) connectionRow.get("Protocol"));

            Row cliConnectionRow = connectionSpecDO.getFirstRow("CLIConnectionSpec");
            cliConnectionSpec.setDedicatedConnection((Boolean) cliConnectionRow.get("DedicatedConnection"));
            cliConnectionSpec.setTransportProtocolName((String) cliConnectionRow.get("TransportProtocolName"));
            cliConnectionSpec.setIgnoreSplChar((Boolean)cliConnectionRow.get("IgnoreSplChar"));

            // InterruptCmd is stored as decimal text naming a single byte. For example, "3" is
            // parsed to 3, cast to a byte and turned into a one-character string. Non-numeric text
            // throws NumberFormatException, which reaches the catch below.
            String intrCmd = (String)cliConnectionRow.get("InterruptCmd");

            if(intrCmd != null) {
               byte[] intrcArr = new byte[1];
               int cmdInt = Integer.parseInt(intrCmd);
               intrcArr[0] = (byte)cmdInt;
               cliConnectionSpec.setInterruptCmd(new String(intrcArr));
            }
            cliConnectionSpec.setKeepAliveTimeout((Integer)cliConnectionRow.get("KeepAliveTimeout"));

            // The transport protocol is fetched by primary key in a second cached read, using the
            // name just copied from the CLIConnectionSpec row.
            Row cliProtocolPK = new Row("CLITransportProtocol");
            cliProtocolPK.set("TransportProtocolName", cliConnectionSpec.getTransportProtocolName());

            DataObject cliProtocolDO = cachedPersistence.get("CLITransportProtocol",cliProtocolPK);
            Row cliProtocolRow = cliProtocolDO.getFirstRow("CLITransportProtocol");
            CLITransportProtocol transProtocol = new CLITransportProtocol();
            transProtocol.setTransportProtocolName((String)cliProtocolRow.get("TransportProtocolName"));
            transProtocol.setTransportProviderClassName((String)cliProtocolRow.get("TransportProviderClassName"));
            transProtocol.setProtocolOptionsClassName((String)cliProtocolRow.get("ProtocolOptionsClassName"));

            cliConnectionSpec.setTransportProtocol(transProtocol);

            // The parameter set is keyed by the requested connection ID, mirroring the join
            // condition above. Each joined row adds one PropertyName and PropertyValue pair.
            CLITransportParameters tparams = new CLITransportParameters();
            tparams.setTransportParamsID(cSpec);
            tparams.setTransportProtocol(cliConnectionSpec.getTransportProtocolName());

            Iterator it = connectionSpecDO.getRows("CLITransportParameters");
            while(it.hasNext()) {

                Row cliParamsRow = (Row) it.next();
                tparams.put((String)cliParamsRow.get("PropertyName"), (String)cliParamsRow.get("PropertyValue"));

            }



            cliConnectionSpec.setTransportParameters(tparams);


         return cliConnectionSpec;
            	

        } catch (Exception e) {
         // Every failure lands here and is reported with the requested key and the original
         // exception linked: a missing row, a bad cast or a parse error.
         ResourceException res = new ResourceException("Exception in retrieving CLIConnectionSpec :" + cSpec);
          res.setLinkedException(e);
          throw res;
       }
    }


       /**
        * Retrieve a Protocol-specific InteractionSpec Object identified by the interactionSpecKey
        * @param ispecKey Unique Key for InteractionSpec
        * @throws ResourceException when an error occurs while fetching the InteractionSpec from memory.
        * @return ProtocolInteractionSpec
        */
	public ProtocolInteractionSpec getInteractionSpec(String ispecKey) 
            throws ResourceException {

	 CLIInteractionSpec ispec = new CLIInteractionSpec();
          
          try {
            	
          // Joins InteractionSpec to CLIInteractionSpec on InteractionID and filters on ispecKey,
          // so one cached read returns both rows.
          SelectQuery sq = new SelectQueryImpl(new Table("InteractionSpec"));
	  sq.addSelectColumn(new Column("InteractionSpec","*"));
          sq.addSelectColumn(new Column("CLIInteractionSpec","*"));
              

	  sq.addJoin(new Join("InteractionSpec", "CLIInteractionSpec", 
				new String[]{"InteractionID"}, 
				new String[]{"InteractionID"}, 
				2));
		
	  Criteria cri = new Criteria(new Column("InteractionSpec","InteractionID"), ispecKey, 0);
	  sq.setCriteria(cri);
			

	DataObject dao = cachedPersistence.get(sq);
        // There is no emptiness check here. An unknown key fails when the first row is used, and
        // the failure surfaces through the catch at the end of the method.
        Row ispecRow = dao.getFirstRow("InteractionSpec");

        ispec.setInteractionID(ispecKey);

        ispec.setProtocol((String)ispecRow.get("Protocol"));
        ispec.setTimeout((Integer)ispecRow.get("Timeout"));

        Row cliIspecRow = dao.getFirstRow("CLIInteractionSpec");

        ispec.setInteractionVerb((Integer)cliIspecRow.get("InteractionVerb"));
        ispec.setPrompt((String)cliIspecRow.get("Prompt"));
        ispec.setCommandEcho((Boolean)cliIspecRow.get("CommandEcho"));
        ispec.setPromptEcho((Boolean)cliIspecRow.get("PromptEcho"));
        ispec.setMultiplePromptActionID((String)cliIspecRow.get("PromptActionID"));
        ispec.setResponseParserID((String)cliIspecRow.get("ResponseParserID"));

        // When the spec names a prompt-action set, all of its rows are loaded into a
        // prompt-to-command map. Each command is decoded by getOriginalCommand, so a stored
        // "$13"-style value becomes a single character.
        if (ispec.getMultiplePromptActionID() != null) {

              Column column = new Column("CLIMultiplePromptAction","PromptActionID");
              Criteria crit = new Criteria(column, ispec.getMultiplePromptActionID(),0);

	    SelectQuery selArgsQuery = new SelectQueryImpl(new Table("CLIMultiplePromptAction"));
	
            selArgsQuery.setCriteria(crit);
	    selArgsQuery.addSelectColumn(new Column("CLIMultiplePromptAction","*"));


            DataObject tmpDao = cachedPersistence.get(selArgsQuery);
            CLIMultiplePromptAction promptAction = new CLIMultiplePromptAction();
            promptAction.setPromptActionID(ispec.getMultiplePromptActionID());

            Iterator it = tmpDao.getRows("CLIMultiplePromptAction");

            while(it.hasNext()) {
               Row tempRow = (Row)it.next();
               String cmd = (String)tempRow.get("Command");
               cmd =  getOriginalCommand(cmd);
               promptAction.put((String)tempRow.get("Prompt"), cmd);
            }

            ispec.setMultiplePromptAction(promptAction);
            

        }

        // The response parser is read by primary key only when an ID is set, and the row's values
        // are copied onto a new CLIResponseParser.
        if (ispec.getResponseParserID() != null) {

            Row tmpRow2 = new Row("CLIResponseParser");
            tmpRow2.set("ResponseParserID",ispec.getResponseParserID());

            DataObject tmpDao = cachedPersistence.get("CLIResponseParser",tmpRow2);
            tmpRow2 = tmpDao.getFirstRow("CLIResponseParser");

            CLIResponseParser respParser = new CLIResponseParser();
            respParser.setResponseParserID((String)tmpRow2.get("ResponseParserID"));
            respParser.setParserType((Integer)tmpRow2.get("ParserType"));
            respParser.setParserFileName((String)tmpRow2.get("ParserFileName"));
            respParser.setParserRuleName((String)tmpRow2.get("ParserRuleName"));
            ispec.setCliResponseParser(respParser);

        }

       return ispec;
            	

        } catch (Exception e) {
         ResourceException res = new ResourceException("Exception in retrieving CLIInteractionSpec :" + ispecKey);
          res.setLinkedException(e);
          throw res;
       }

    }

  /**
   * Decodes a stored prompt-action command. Null returns null, an empty string and plain text
   * return unchanged, "$$ls" returns "$ls", and "$13" returns one character built from byte 13.
   */
  private String getOriginalCommand(String cmd) {
	   
        String origCmd = null;

        if(cmd != null) {

           origCmd = cmd;

           if (cmd.length() != 0) {

             // The "$$" test must come first. Otherwise the escaped form would fall into the
             // numeric branch and fail to parse.
             if(cmd.startsWith("$$")) {
              origCmd = cmd.substring(1);
             }
             else if(cmd.startsWith("$")) {
              String cmdWithoutDol = cmd.substring(1);
              byte[] cmdList = new byte[1];
              // A bare "$" has an empty tail, so origCmd stays "$". A non-numeric tail such as
              // "$ab" throws NumberFormatException, which getInteractionSpec wraps in its
              // ResourceException.
              if (cmdWithoutDol.length() != 0) {
                int cmdInt = Integer.parseInt(cmdWithoutDol);
                // The cast keeps only the low eight bits, so 300 becomes 44. The resulting byte is
                // decoded with the platform default charset.
                cmdList[0] = (byte)cmdInt;

                origCmd = new String(cmdList);
              }
             }
           }
          
        }

        return origCmd;
    }



       /**
        * Retrieve a protocol-specific Record object given the recordName
        * @param recName Unique Key for Record
        * @throws ResourceException when an error occurs while fetching the Record from memory.
        * @return Record
        */
	public Record getRecord(String recName) 
            throws ResourceException {

	  
          CLIInputRecord cir = null;
      
          try {

	    // A key row for CLIInputRecord. getForPersonalities returns the record's personality
	    // tables, and the CLIInputRecord row plus the CLICommand or CLIXMLInputData row are taken
	    // from them below.
	    Row row = new Row("CLIInputRecord");
            row.set("RecordID",recName);

            DataObject dao = null;
            try {
              // The failure is logged at SEVERE here and rethrown so the outer catch can wrap it.
              // A failure therefore produces two log entries.
              dao = DataAccess.getForPersonalities(this.recordTableList, row);
            }
            catch(Exception e) {
              out.log(Level.SEVERE, "Exception in getForPersonalities", e);
              throw e;
            }
      
            row = dao.getFirstRow("CLIInputRecord");

            // InputSourceType decides the subclass: COMMAND builds a CLICommand and XMLDATA builds
            // a CLIXMLInputData. A null value fails on unboxing. Any other value throws, and the
            // outer catch rewraps that exception, so the caller sees the generic message with this
            // one linked.
            if(((Integer)row.get("InputSourceType")).intValue() == CLIInputRecord.COMMAND) {
	      cir = new CLICommand();
              Row row1 = dao.getFirstRow("CLICommand");
              ((CLICommand)cir).setCommand((String)row1.get("Command"));
            } else if(((Integer)row.get("InputSourceType")).intValue() == CLIInputRecord.XMLDATA) {
	       cir = new CLIXMLInputData();
               Row row1 = dao.getFirstRow("CLIXMLInputData");

               ((CLIXMLInputData)cir).setCommandSetName((String)row1.get("CommandSetName"));
               ((CLIXMLInputData)cir).setDataSetName((String)row1.get("DataSetName"));
               ((CLIXMLInputData)cir).setCommandName((String)row1.get("CommandName"));
               ((CLIXMLInputData)cir).setDataName((String)row1.get("DataName"));
               ((CLIXMLInputData)cir).setCommand((String)row1.get("Command"));
               ((CLIXMLInputData)cir).setCommandObjectPath((String)row1.get("CommandObjectPath"));

            } else {
              throw new ResourceException("Input source type value invalid");
            }
            // The common fields are set only after a branch has created cir, since neither branch
            // can leave it null without throwing.
            cir.setRecordID((String)row.get("RecordID"));
            cir.setInputSourceType((Integer)row.get("InputSourceType"));
            cir.setMessageSuffix((String)row.get("MessageSuffix"));
            cir.setParserCommandName((String)row.get("ParserCommandName"));

      } catch (Exception e) {
          ResourceException res = new ResourceException("Exception In Retrieving cli input record :" + e);
          res.setLinkedException(e);

          // throwing logs the wrapped exception at FINER before it is rethrown.
          out.throwing("CLIConfigurationfactory","getRecord",res);
          throw res;
      }
      
       return cir;
    }  



     /**
      * Despite its name, this method appends rows to the DataObject it is given and returns
      * nothing. It adds one CLITransportParameters row per property key, and adds none for an
      * empty set. The rows carry the set's TransportParamsID, which getConnectionSpec later
      * matches against the connection ID.
      */
     private void getTransParamsDataObject(CLITransportParameters tp,DataObject dObj) throws Exception {

           Iterator propIter = tp.keySet().iterator();

           while(propIter.hasNext()) {

               String propName =(String)propIter.next();
               String propValue =(String)tp.get(propName);

               Row transportParamsRow = new Row("CLITransportParameters");
               transportParamsRow.set("TransportParamsID",tp.getTransportParamsID());
               transportParamsRow.set("PropertyName",propName);
               transportParamsRow.set("PropertyValue",propValue);
               dObj.addRow(transportParamsRow);
              
          }

      }
 

     /**
      * Builds a one-row DataObject for a transport protocol, for use when addConnectionSpec finds
      * the protocol absent.
      */
     private DataObject getTransProtocolDataObject(CLITransportProtocol tp) throws Exception {

           DataObject dObj = new WritableDataObject();
           Row transProtocolRow = new Row("CLITransportProtocol");
           transProtocolRow.set("TransportProtocolName",tp.getTransportProtocolName());
           transProtocolRow.set("TransportProviderClassName",tp.getTransportProviderClassName());
           transProtocolRow.set("ProtocolOptionsClassName",tp.getProtocolOptionsClassName());

           dObj.addRow(transProtocolRow);

           return dObj;
     }

     /**
      * Builds the ConnectionSpec and CLIConnectionSpec rows. DedicatedConnection and Protocol are
      * written to both rows. The transport protocol name comes from the transport protocol object,
      * not from getTransportProtocolName, so a spec without a transport protocol fails here.
      */
     private DataObject getDataObject(CLIConnectionSpec cspec) throws Exception {

        DataObject dObj = new WritableDataObject();
        try {

            cspec.getTransportProtocol();
            String connectionID = cspec.getConnectionID();
            String protocol = cspec.getProtocol();
            Boolean dedicatedConnection = new Boolean(cspec.isDedicatedConnection());
            String transProtocolName = cspec.getTransportProtocol().getTransportProtocolName() ;

            Row connectionSpecRow = new Row("ConnectionSpec");
            connectionSpecRow.set("ConnectionID",connectionID);
            connectionSpecRow.set("DedicatedConnection",dedicatedConnection);
            connectionSpecRow.set("Protocol",protocol);

            dObj.addRow(connectionSpecRow);

            Row cliConnectionSpecRow = new Row("CLIConnectionSpec");
            cliConnectionSpecRow.set("ConnectionID",connectionID);
            cliConnectionSpecRow.set("TransportProtocolName",transProtocolName);
            cliConnectionSpecRow.set("DedicatedConnection",dedicatedConnection);
            cliConnectionSpecRow.set("IgnoreSplChar",new Boolean(cspec.getIgnoreSplChar()));
            // getConnectionSpec parses this column as decimal text for a single byte value.
            cliConnectionSpecRow.set("InterruptCmd",cspec.getInterruptCmd());
            cliConnectionSpecRow.set("KeepAliveTimeout",new Integer(cspec.getKeepAliveTimeout()));
            cliConnectionSpecRow.set("Protocol",protocol);

            dObj.addRow(cliConnectionSpecRow);


        } catch(Exception ee) {
            // Only the message is kept. The original exception is not attached, so
            // addConnectionSpec links this wrapper rather than the root cause.
            throw new Exception("Exception while getting cspec "+ee.getMessage());
        }

      return dObj;
     }




        /**
         * Looks the protocol up by primary key in the writable persistence rather than the cache.
         * It counts as present when the returned DataObject holds the CLITransportProtocol table.
         */
        private boolean isTransportProtocolPresent(CLITransportProtocol tp) throws ResourceException {

           try {
             boolean rv = false;
             Row row = new Row("CLITransportProtocol");
             row.set("TransportProtocolName",tp.getTransportProtocolName());

             DataObject dataObject = persistence.get("CLITransportProtocol",row);

             if(dataObject.containsTable("CLITransportProtocol")) {
               rv = true;
             }

             return rv;

           } catch(Exception e) {
              ResourceException res = new ResourceException("Exception in isTransportProtocolPresent "+e.getMessage());
              throw res;
           }

        }

        /**
         * Same primary-key presence test as isTransportProtocolPresent, applied to
         * CLIResponseParser and keyed by ResponseParserID.
         */
        private boolean isResponseParserPresent(CLIResponseParser rp) throws ResourceException {

           try {
             boolean rv = false;
             Row row = new Row("CLIResponseParser");
             row.set("ResponseParserID",rp.getResponseParserID());

             DataObject dataObject = persistence.get("CLIResponseParser",row);

             if(dataObject.containsTable("CLIResponseParser")) {
               rv = true;
             }

             return rv;

           } catch(Exception e) {
              ResourceException res = new ResourceException("Exception in isResponseParserPresent "+e.getMessage());
              throw res;
           }

        }

        /**
         * Builds the single CLIResponseParser row, boxing the int ParserType for storage.
         */
        private DataObject getResponseParserDataObject(CLIResponseParser rp) throws Exception {

           DataObject dObj = new WritableDataObject();
           Row respParserRow = new Row("CLIResponseParser");
           respParserRow.set("ResponseParserID",rp.getResponseParserID());
           respParserRow.set("ParserType",new Integer(rp.getParserType()));
           respParserRow.set("ParserFileName",rp.getParserFileName());
           respParserRow.set("ParserRuleName",rp.getParserRuleName());

           dObj.addRow(respParserRow);
           return dObj;
     }




        /**
         * Any row with the same PromptActionID counts as present. In that case addInteractionSpec
         * leaves the stored set untouched, even if its prompts or commands differ.
         */
        private boolean isPromptActionPresent(CLIMultiplePromptAction mpa) throws ResourceException {

           try {
            boolean rv = false;

            Column column = new Column("CLIMultiplePromptAction","PromptActionID");
            Criteria crit = new Criteria(column, mpa.getPromptActionID(),0);
            SelectQuery selArgsQuery = new SelectQueryImpl(new Table("CLIMultiplePromptAction"));
            selArgsQuery.setCriteria(crit);
            selArgsQuery.addSelectColumn(new Column("CLIMultiplePromptAction","*"));


             DataObject dataObject = persistence.get(selArgsQuery);

             if(dataObject.containsTable("CLIMultiplePromptAction")) {
               rv = true;
             }

             return rv;

           } catch(Exception e) {
              ResourceException res = new ResourceException("Exception in isPromptActionPresent "+e.getMessage());
              throw res;
           }

        }


        /**
         * Produces one CLIMultiplePromptAction row per prompt key, sharing the action's
         * PromptActionID. Commands are stored as given and decoded only on read, so a literal
         * command beginning with "$" must be stored as "$$..." to read back unchanged. An empty
         * map gives an empty DataObject.
         */
        private DataObject getPromptActionDataObject(CLIMultiplePromptAction mpa) throws Exception {

          DataObject dObj = new WritableDataObject();
          Iterator mpIter = mpa.keySet().iterator();

          while(mpIter.hasNext()) {
             Row mpaRow = new Row("CLIMultiplePromptAction");
             mpaRow.set("PromptActionID",mpa.getPromptActionID());
             String pmt =(String)mpIter.next();
             mpaRow.set("Prompt",pmt);
             String cmd = (String)mpa.get(pmt);            
             mpaRow.set("Command",cmd);

             dObj.addRow(mpaRow);

          }

         return dObj;

       }


      /**
      * Stores the ConnectionSpec details in the database,
      * for the given CLIConnectionSpec Object
      * @param cspec an CLIConnectionSpec Object.
      * @throws ResourceException if adding the ConnectionSpec fails.
      */

	public void addConnectionSpec(ProtocolConnectionSpec cspec) 
                throws ResourceException {

          // This is the only add method that checks the argument type. The other single-item adds
          // cast directly.
          if(! (cspec instanceof CLIConnectionSpec) ) {
             throw new ResourceException("Invalid ProtocolConnectionSpec argument--CLIConnectionSpec expected.");
          }

         try {           
           CLIConnectionSpec cliSpec = (CLIConnectionSpec)cspec;
           CLITransportProtocol tprot = cliSpec.getTransportProtocol();

           DataObject tpObject = null;

           // The transport protocol row is stored in its own add before the connection rows. If
           // the later add fails, the protocol row stays stored.
           if (!isTransportProtocolPresent(tprot)) {
             tpObject = getTransProtocolDataObject(tprot);
             persistence.add(tpObject);
           }

           // tpObject is reused for the connection rows. The transport parameters are then
           // appended to it, so the spec and its parameters go to the store in one add call.
           tpObject = getDataObject(cliSpec);

           CLITransportParameters tp = cliSpec.getTransportParameters();

           getTransParamsDataObject(tp,tpObject);

           persistence.add(tpObject);

       }catch(Exception exp) {

          ResourceException res = new ResourceException("Exception while adding cspec "+exp.getMessage());
          res.setLinkedException(exp);
          throw res;
       }
  
		
    }




/**
          * Stores the Interaction Spec details in the database,
          * for the given CLIInteractionSpec Object
          * @param protoISpec an CLIInteractionSpec Object.
          * @throws ResourceException if this function fails
*/

    public void addInteractionSpec(ProtocolInteractionSpec protoISpec) throws ResourceException
    {

        // The cast happens outside the try, so a non-CLI argument raises an unchecked
        // ClassCastException instead of a ResourceException.
        CLIInteractionSpec ispec = (CLIInteractionSpec)protoISpec;
        try {

        DataObject dObj = new WritableDataObject();

        String id = ispec.getInteractionID();

        Row irow = new Row("InteractionSpec");
        irow.set("InteractionID",id);
        irow.set("Protocol",ispec.getProtocol());
        irow.set("Timeout",new Integer(ispec.getTimeout()));
        dObj.addRow(irow); 

        CLIMultiplePromptAction pmtAction = ispec.getMultiplePromptAction();

        if(pmtAction != null) {
         
          DataObject mpaObject = null;

          // The prompt-action set and the response parser are each stored in a separate add before
          // the main rows. A failure in the final add leaves them in place.
          if (!isPromptActionPresent(pmtAction)) {

            mpaObject = getPromptActionDataObject(pmtAction);
            persistence.add(mpaObject);

          }

        }

        CLIResponseParser rparser = ispec.getCliResponseParser();

        if(rparser != null) {

          DataObject rpObject = null;

          if (!isResponseParserPresent(rparser)) {

            rpObject = getResponseParserDataObject(rparser);
            persistence.add(rpObject);
          }

        }


           // RequestTimeout is filled from the same getTimeout value as the Timeout column of the
           // InteractionSpec row.
           Row cliIspec = new Row("CLIInteractionSpec");
           cliIspec.set("InteractionID",id);
           cliIspec.set("InteractionVerb",new Integer(ispec.getInteractionVerb()));
           cliIspec.set("RequestTimeout",new Integer(ispec.getTimeout()));
           cliIspec.set("Prompt",ispec.getPrompt());
           cliIspec.set("CommandEcho",new Boolean(ispec.getCommandEcho()));
           cliIspec.set("PromptEcho",new Boolean(ispec.getPromptEcho()));
           // The link column takes getMultiplePromptActionID, while the prompt rows use the action
           // object's getPromptActionID. getInteractionSpec looks the rows up by the link column.
           cliIspec.set("PromptActionID",ispec.getMultiplePromptActionID());
           cliIspec.set("ResponseParserID",ispec.getResponseParserID());

           dObj.addRow(cliIspec);

           // The InteractionSpec and CLIInteractionSpec rows are stored together in one add.
           persistence.add(dObj);

      } catch(Exception exp) {

         ResourceException res = new ResourceException("Exception while adding cli ispec "+exp.getMessage());
         res.setLinkedException(exp);
         throw res;
      }  
    
    }


/**
* Stores the Record details in the database,
* for the given CLIInputRecord Object
* @param protRecord an CLIInputRecord Object.
* @throws ResourceException if adding the Record fails.
*/

	public void addRecord(Record protRecord) 
                throws ResourceException {

          // The cast is outside the try, so a wrong record type raises ClassCastException
          // unwrapped.
          CLIInputRecord record = (CLIInputRecord) protRecord;
          
          try {
            DataObject dObj = new WritableDataObject();

            String recordID = record.getRecordID();
            Integer sourcetype = new Integer(record.getInputSourceType());

             // Every record gets a generic Record row tagged with Protocol "CLI", a CLIInputRecord
             // row, and at most one subtype row, all sharing RecordID.
             Row recordRow = new Row("Record");
             recordRow.set("RecordID",recordID);
             recordRow.set("Type",record.getRecordType());
             recordRow.set("Protocol","CLI");
             dObj.addRow(recordRow);

             recordRow = new Row("CLIInputRecord");
             recordRow.set("RecordID",recordID);
             recordRow.set("InputSourceType",sourcetype);
             recordRow.set("MessageSuffix",record.getMessageSuffix());
             recordRow.set("ParserCommandName",record.getParserCommandName());
             dObj.addRow(recordRow);

     
           // A record of neither subtype is stored with only its Record and CLIInputRecord rows.
           if(record instanceof CLICommand) {

             CLICommand crec = (CLICommand)record;

             recordRow = new Row("CLICommand");
             recordRow.set("RecordID",recordID);
             recordRow.set("Command",crec.getCommand());

             dObj.addRow(recordRow);

           } else if(record instanceof CLIXMLInputData) {

             CLIXMLInputData crec = (CLIXMLInputData)record;

             recordRow = new Row("CLIXMLInputData");
             recordRow.set("RecordID",recordID);
             recordRow.set("CommandSetName",crec.getCommandSetName());
             recordRow.set("DataSetName",crec.getDataSetName());
             recordRow.set("CommandName",crec.getCommandName());
             recordRow.set("DataName",crec.getDataName());
             recordRow.set("Command",crec.getCommand());
             recordRow.set("CommandObjectPath", crec.getCommandObjectPath());
             dObj.addRow(recordRow);

           }
           // All rows for the record go in one add call, so each record is stored independently of
           // the others in a bulk call.
           persistence.add(dObj);
            
         }catch(Exception e) {
          ResourceException res = new ResourceException("Exception In Retrieving CLIInputRecord :" + e);
          res.setLinkedException(e);
          throw res;
         }
             
    }         

   // Bulk add operations
       /**
         * Stores ProtocolConnectionSpec details in the database,
         * for the given Collection of CLIConnectionSpec Objects.
         * @param cspecs Collection of CLIConnectionSpec Objects
         * @throws ResourceException if adding any of the ConnectionSpec fails.
         */
	
        public void addConnectionSpecs(Collection cspecs) 
            throws ResourceException {

		    // Elements that are not CLIConnectionSpec are skipped silently. The first failing
		    // element stops the loop, and specs stored before it stay stored.
		    Iterator iter = cspecs.iterator();
		
            while (iter.hasNext()){

                Object segVO = iter.next();
		
                if(segVO instanceof CLIConnectionSpec)
                {
                    addConnectionSpec((CLIConnectionSpec)segVO);
                }
            }     
	
	}

    /**
        * Stores a ProtocolInteractionSpec details in the database,
        * for the given Collection of CLIInteractionSpec Objects.
        * @param ispecs Collection of CLIInteractionSpec Objects
        * @throws ResourceException if adding any of the InteractionSpec fails.
        */
       public void addInteractionSpecs(Collection ispecs) 
           throws ResourceException {

            Iterator iter = ispecs.iterator();

            while (iter.hasNext()){

                Object segVO = iter.next();
                // NotSupportedException is a ResourceException. Unlike addConnectionSpecs, an
                // unexpected element aborts the loop, leaving earlier specs stored.
                if(!(segVO instanceof CLIInteractionSpec)) {
                    throw new NotSupportedException("This Object is Not Supported ");
                }

                addInteractionSpec((CLIInteractionSpec)segVO);
            }

    }


    public void addRecords(Collection records) 
            throws ResourceException {
		
            Iterator iter = records.iterator();
			
            while (iter.hasNext()){
                Object segVO = iter.next();
                // Non-record elements are skipped. A failure is wrapped once more with its message
                // and stops the loop, leaving earlier records stored.
                if(segVO instanceof CLIInputRecord) {
		try{
                    addRecord((CLIInputRecord)segVO);
                }catch(Exception e) {
                 ResourceException res = new ResourceException("Exception in addrecords "+e.getMessage());
                 res.setLinkedException(e);
                 throw res;
                }	
               }
            }
		
	}


    // Fills the Command column of each CLIXMLInputData row from its command and data sets, then stores the rows
    void updateCLIXMLInputDataDO(DataObject dObj) {
        // Any exception, from XML loading or the final add, is logged at WARNING and swallowed, so
        // the caller gets no signal. A failure also skips the remaining rows and the store.
        try {
            Iterator itr = dObj.getRows("CLIXMLInputData");
            if (itr == null) {
                out.log(Level.FINE, "No rows found for CLIXMLInputData...");
                return;
            }
            while(itr.hasNext()) {
                Row xmlRow = (Row) itr.next();
                
                String ccsfile = (String) xmlRow.get("CommandSetName");
                String datfile = (String) xmlRow.get("DataSetName");
                String cmdname = (String) xmlRow.get("CommandName");
                String dataname = (String) xmlRow.get("DataName");
                String cmdObjPath = (String) xmlRow.get("CommandObjectPath");
                

		// The command set and data set files are loaded for every row, even when several rows name
		// the same files.
		XmlLoader loader = XmlLoader.getInstance();
                loader.loadCcs_n_dat(ccsfile, datfile);
                
                // Only rows that have both a command name and a data name are resolved and
                // updated. Other rows keep their existing Command value.
                if (cmdname != null && dataname != null) {
                    String cmd = loader.getCmdUsingCmdDataName(cmdname, dataname, ccsfile, datfile, cmdObjPath);
                    xmlRow.set("Command", cmd);
                    
                    dObj.updateRow(xmlRow);                    
                }
            }
            // The whole DataObject is added after the loop, even when no row was changed.
            persistence.add(dObj);
        }catch(Exception e) {
            out.log(Level.WARNING, "Exception while populating CLIInputRecords... {0}", e);
        }
    }
        
}
