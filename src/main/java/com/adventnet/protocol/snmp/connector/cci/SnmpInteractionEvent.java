package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.InteractionEvent;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpPDU;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

/**
* This class is a wrapper over the Protocol dependent TrapEvent received by
* the Listener

* @see SnmpInteractionSpec
* @see SnmpConnection

*/


public class SnmpInteractionEvent extends InteractionEvent{
    

    /* Byte message already encoded   */
    byte[] byteMessage=null;



    /* Constructor for the InteractionEvent */
    public SnmpInteractionEvent(SnmpPDU evt){
        // Only the encoded bytes are kept; the PDU is decoded again each time an output record is
        // asked for.
        byteMessage=evt.getData(); 
    }

    /* The Message as an SnmpTrapRecord */
    public Record getOutputRecord(){
        SnmpPDU pdu=null;
        try{
        Snmp3Message sm =new Snmp3Message(byteMessage);
        pdu = sm.getPDU();
        pdu.decode();
        SnmpTrapRecord str = new SnmpTrapRecord(pdu,null);
        return (Record)str;
        }catch(Exception e){
           // The exception is built but never thrown, so any decode failure reaches the caller
           // only as a null return.
           ResourceException resourceException = new ResourceException("Unable To Decode PDU");
           resourceException.setStackTrace(e.getStackTrace());
        }
        return null;
    }
   

}
