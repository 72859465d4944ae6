/*
 * Sets up an SNMP session for the user-based security model from a v3 connection spec. It first
 * checks that the spec holds SnmpUSMParams and registers the model with the session's security
 * provider if it is not there yet. It then hands the user's credentials and the remote endpoint to
 * the library's v3 initialisation.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.usm.USMUtils;

public class SnmpUSMInitializer implements SnmpV3Initializer
{
    private static final int USM = 3;

    public void initialize(SnmpV3ConnectionSpec sv3, SnmpSession session) throws SnmpException
    {
		// Any other params type fails here, before the session is touched.
		if(!(sv3.getSnmpSecurityModelParams() instanceof SnmpUSMParams))
		{
			throw new SnmpException("The SecurityModelParams is not an instanceof SnmpUSMParams.");
		}	
   		SnmpUSMParams usm = (SnmpUSMParams)sv3.getSnmpSecurityModelParams();
   		
   		SnmpAPI api = session.getSnmpAPI();
   		SecurityProvider sp = api.getSecurityProvider();

   		// The model and its table are registered only once per provider. Later sessions on the
   		// same SnmpAPI skip this step and reuse the table.
   		if(!sp.isSupportedSecurityModel(USM))
   		{
	        sp.registerSecurityModel(USM, 
				usm.getSecurityModelTableClassName(), 
				usm.getSecurityModelEntryClassName());
			sp.createTable(USM);
   		}

        String userName = usm.getUserName();
        int authProtocol = usm.getAuthProtocol();
        String authPassword = usm.getAuthPassword();
        String privPassword = usm.getPrivPassword();

        String remoteHost = sv3.getRemoteAddress();
        int remotePort = sv3.getRemotePort();

        // a user without privacy has no stored protocol (getPrivProtocol throws then): DES as before
        int privProtocol = usm.get("PrivacyProtocol") == null ? SnmpAPI.CBC_DES : usm.getPrivProtocol();
        USMUtils.init_v3_parameters(userName, authProtocol, authPassword,
                privPassword, remoteHost, remotePort, session, privProtocol);
    }
}
