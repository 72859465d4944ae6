package com.adventnet.ncm.client.credential;

import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataObject;

/**
 * This class is used to hold the infomation to be shown in the create/edit
 * screen of an NCM credential. This class itself is not an NCM credential.
 * This class is used to hold information such as the credential definition
 * for a protocol, protocol name and the CVTableModel for a new credential
 * screen.
 */
public class CredentialScreenInfo 
{
    		private String protocolName;
    		public DataObject credentialDefDO;
    		public DataObject credentialValueDO;
    		public CVTableModel cvTableModel;
    		
    		public CredentialScreenInfo(String pName)
    		{
    			this.protocolName = pName;
    		}

    		@Override
    		public String toString()
    		{
    			StringBuffer sb = new StringBuffer(200);
    			sb.append("ProtocolName:");
    			sb.append(this.protocolName);
    			sb.append("CVTableModel:");
    			sb.append(this.cvTableModel);
    			return sb.toString();
    		}
}
