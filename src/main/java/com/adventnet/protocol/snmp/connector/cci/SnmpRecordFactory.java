package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.CciMappedRecord;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;

/**
 * The <code>SnmpRecordFactory</code> creates records and customizes SnmpRecords
 * (substitutes place holders with application params) for SNMP requests.
 */

public class SnmpRecordFactory implements ProtocolRecordFactory 
{
    private static Logger logger = Logger.getLogger(SnmpRecordFactory.class.getName());
    
    /**
     * <code>SnmpRecordFactory</code> constructor.
     */
    public SnmpRecordFactory()
    {
    }
    
    /**
     * <code>customizeRecord()</code> method substitutes the place holders
     * in a record with specified application parameters.  
     * If the request parameters are also specified, then only the params with
     * those labels are kept, in the given order; a label with no matching
     * param causes a ResourceException.
     * 
     * @param record the SnmpRecord to be processed
     * @param protocolContext the ProtocolContext containing all the application parameter values.
     * @param paramsToBeSelected specifies the labels of parameters which are to be selected in this operation.
     *        The length of this array is same as that of the resultant customized record list.
     * @return the modified (customized) SnmpRecord.
     */
    public Record customizeRecord(Record record,ProtocolContext protocolContext,String[] paramsToBeSelected) throws ResourceException
    {
        logger.log(Level.FINEST, "customizeRecord invoked with record : {0}, protocolContext : {1} and paramsToBeSelected : {2}", new Object[]{record, protocolContext, paramsToBeSelected});
        // The input record is cloned so that reordering, removing and substituting params never
        // touches the caller's record; this relies on the clone copying the params list and each
        // param.
        SnmpRecord snmpRec = (SnmpRecord)((SnmpRecord)record).clone();
        List paramsList = snmpRec.getParams();
        SnmpRecordPlaceHolderMetaData phmd = null;

        // With no selection array, every param is kept in its original order.
        if(paramsToBeSelected != null)
        {
            int size = paramsToBeSelected.length;
            // Each selected param is moved to the position of its label in the array, so after the
            // loop the first n entries follow paramsToBeSelected exactly. For labels {"b","a"}
            // over params [a,b,c], the list becomes [b,a,c]. A repeated label moves the same param
            // twice and leaves it at its last position.
            for(int paramIndex = 0; paramIndex < size; paramIndex++){
                SnmpGetParam getParam = getSelectedParam(paramsToBeSelected[paramIndex],paramsList);
                if(getParam == null)
                    throw new ResourceException("Param not available for application label="+paramsToBeSelected[paramIndex]);
                
                paramsList.remove(getParam);
                paramsList.add(paramIndex,getParam);
            }
            // Anything past the selected prefix is dropped, so [b,a,c] above shrinks to [b,a].
            if(paramsToBeSelected.length < paramsList.size())
            {
                int remListIdx = paramsList.size()-paramsToBeSelected.length;
                int remIdx = paramsToBeSelected.length;
                // Removing at a fixed index while the list shrinks deletes every trailing entry in
                // turn.
                while(remIdx < paramsList.size())
                {
                    SnmpGetParam spPar = (SnmpGetParam)paramsList.remove(remIdx);
                }
            }
       }

        // The list is fetched again from the clone so the loop below sees the reordered and
        // trimmed params.
        paramsList = snmpRec.getParams();
        for(int i = 0; i < paramsList.size(); i++)
        {
            SnmpGetParam snmpGetParam = (SnmpGetParam)paramsList.get(i);

            String[] customizedValue;
            List indexesList = snmpGetParam.getIndexes();
            // The metadata passes the current OID name and label to the context lookup; it is
            // rebuilt for each param and the last one is reused for the common indices.
            phmd = new SnmpRecordPlaceHolderMetaData(snmpGetParam.getOIDName(),snmpGetParam.getLabel());
            // The record name is read from the input record; for a SET record every param is
            // expected to be an SnmpSetParam, or the cast fails.
            if(record.getRecordName().equals("SET"))
            {
                SnmpSetParam snmpSetParam = ( SnmpSetParam ) snmpGetParam ;
                if(snmpSetParam.getInstance() != null){
                    // An instance placeholder with no value in the context is left unchanged, and
                    // only the first value of a multi-valued result is used.
                    customizedValue = customizeParam(snmpSetParam.getInstance(),protocolContext,phmd);
                    if(customizedValue != null && customizedValue.length > 0)
                      snmpSetParam.setInstance(customizedValue[0]);
                }
                // Unlike the instance, an unresolved SET value is an error, because the request
                // cannot be sent without a value to set.
                if(snmpSetParam.getValue() != null) {
                    customizedValue = customizeParam(snmpSetParam.getValue(),protocolContext,phmd);
                    logger.log(Level.FINEST, "customizedValue obtained for snmpset param placeholder : {0} is : {1}", new Object[]{snmpSetParam.getValue(), customizedValue});
                    if(customizedValue == null || customizedValue.length <= 0)
                      throw new ResourceException("customizedValue obtained for the snmpsetparam placeholder : "+ snmpSetParam.getValue()+ " is null]");
                    snmpSetParam.setValues(customizedValue);
                }
            }
            // A param with no index list skips index substitution.
            if(indexesList != null)
            {
                for(int j = 0; j < indexesList.size(); j++)
                {
                    IndexOIDParam indexOIDParam = (IndexOIDParam)indexesList.get(j);
                    customizedValue = customizeParam(indexOIDParam.getValue(),protocolContext,phmd);
                    logger.log(Level.FINEST, "customizedValue obtained for indexoid param placeholder : {0} is : {1}", new Object[]{indexOIDParam.getValue(), customizedValue});
                    if(customizedValue == null || customizedValue.length <= 0)
                      throw new ResourceException("customizedValue obtained for the indexoidparam placeholder : "+ indexOIDParam.getValue()+ " is null]");
                    indexOIDParam.setValues(customizedValue);
                }
            }
            
        }
        // Customize Common Indices also starts 
        logger.log(Level.FINEST, "Going to change CommonIndices SnmpRecord before common indices conversion is : {0}", snmpRec);
        List oidList = snmpRec.getCommonIndices();
        // Common indices resolve to a single value; an unresolved placeholder is left as it
        // stands. If params was empty, phmd is still null here.
        for(int k = 0;oidList != null && k < oidList.size(); k++) 
        {
            IndexOIDParam someInst= (IndexOIDParam )oidList.get(k);
            String[] indexOIDParamValue = customizeParam(someInst.getValue(),protocolContext,phmd);
            if(indexOIDParamValue != null && indexOIDParamValue.length > 0)
            {
                someInst.setValue(indexOIDParamValue[0]);
                oidList.set(k,someInst);
            }
        }
        snmpRec.setCommonIndices(oidList);
        logger.log(Level.FINEST, "SnmpRecord after common indices conversion is : {0}", snmpRec);
        //Customize Common Indices also ends
        snmpRec.setReadOnly(false);
        return snmpRec;
    }
    
    /**
     * Returns the first param whose label equals the given label, or null. Params with a null
     * label never match.
     */
    SnmpGetParam getSelectedParam(String label,List paramsList){
        for(int i = 0; i < paramsList.size(); i++)
        {
            SnmpGetParam snmpGetParam = (SnmpGetParam)paramsList.get(i);
            String paramLabel = snmpGetParam.getLabel();
            if( paramLabel != null && paramLabel.equals(label))
                return snmpGetParam;
        }
        return null;
    }    

    /**
     * A leading "$" marks a placeholder looked up in the context under the rest of the string, so
     * "$port" looks up "port". A leading backslash escapes a literal, so "\$x" becomes "$x". Any
     * other text passes through unchanged. Returns null only when a context value is neither
     * String nor String[]. A null param throws NullPointerException.
     */
    String[] customizeParam(String param,ProtocolContext protocolContext,SnmpRecordPlaceHolderMetaData phmd) throws ResourceException{
        String[] retParams = null;
        if(param.startsWith("$"))// unescaped place holder
        {
            String dynValue = param.substring(1);
            Object applnValue = protocolContext.get(dynValue, phmd);
            // The array is copied so that later edits to the param do not change the value held by
            // the context.
            if(applnValue instanceof String[]) {
                String[] protocolValues = (String[])applnValue;
                retParams = new String[protocolValues.length];
                for(int i = 0 ; i < protocolValues.length; i++) {
                    retParams[i] = protocolValues[i];   
                }
                return retParams;
            }
            else if(applnValue instanceof String) {
                String protocolValue = (String)applnValue;
                retParams = new String[1];
                retParams[0] = protocolValue;
                return retParams;
            }                
            else  {
                return null;
            }
        }
        else if(param.startsWith("\\"))// escaped place holder
        {
            retParams = new String[1];
            retParams[0] = param.substring(1);// skip the escaping character 
            return retParams;
        }       
        else {
            retParams = new String[1];
            retParams[0] = param;
            return retParams;
        }    
    }
    
    /**	
     * Customizing an array of <code>Record</code> objects is not supported.
     * 
     * @param records  the input records
     * @param protocolContext the ProtocolContext containing all the application parameter values.
     * @param paramsToBeSelected specifies the labels of parameters which are to be selected in this operation.
     * @throws ResourceException always, as a NotSupportedException
     */    
    public Record[] customizeRecords(Record[] records,ProtocolContext protocolContext,String[] paramsToBeSelected) 
    throws ResourceException {
        throw new NotSupportedException("Operation Not Supported");   
    }
    
    /**
     * Combining multiple output records into a single <code>Record</code> is not supported.
     * 
     * @param records  the output records
     * @param protocolContext the ProtocolContext containing all the application parameter values.
     * @param paramsToBeSelected specifies the labels of parameters which are to be selected in this operation.
     * @throws ResourceException always, as a NotSupportedException
     */
    public Record combineRecords(Record[] records,ProtocolContext protocolContext,String[] paramsToBeSelected) 
    throws ResourceException {
        throw new NotSupportedException("Operation Not Supported");        
    }	
        
    
    /**
     * Creates an Indexed Record with specified interaction name.
     * 
     * @param recordName name of record.
     * A null value indicates name of the record is not set.
     *
     * @return IndexedRecord instance
     * 
     * @throws ResourceException Failed to create Record instance
     */
    public IndexedRecord createIndexedRecord(String recordName) 
    throws ResourceException
    {
        return new CciIndexedRecord();
    }
    
    
    /**
     * Creates an Mapped Record with specified interaction name.
     *
     * @param recordName name of record.
     * A null value indicates name of the record is not set..
     * 
     * @return MappedRecord instance
     * 
     * @throws ResourceException Failed to create Record instance
     */
    public MappedRecord createMappedRecord(String recordName) 
    throws ResourceException
    {
        return new CciMappedRecord();
    }
}
