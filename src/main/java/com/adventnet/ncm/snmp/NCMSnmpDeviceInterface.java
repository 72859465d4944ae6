/*
 * Collects per-interface SNMP data for one device and stores it as rows of
 * NCMResourceInterfaceInfo. fetchInterfaceDetails deletes the resource's old rows, reads the
 * interface indices through a pooled target, then for each index sends an asynchronous GET for six
 * interface columns on a pooled request server, registering this object as the response handler.
 * processResponse later turns each answer into one row. Credentials from the SNMP profile choose
 * v3 or v1 setup. Static helpers turn raw speed and status values into display text.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.netutils.api.reports.ReportsAPIUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMSnmpDeviceInterface implements  NCMSnmpReponseHandler
{
	private static final Logger LOGGER = Logger.getLogger(NCMSnmpDeviceInterface.class.getName());
	NCMSnmpUtil ncmSnmpUtil = null;
	NCMSNMPRequestServer ncmSnmpReqServ = null;
	String profileName = null;
	String ipAddress = null;
	Long resourceID = null;
	String lastOid;


	private String ip;
	private int port;
	private String community = "public";
	
	int timeout =5;
	int retries =1;
	
	/**
	 * Credential map read from the SNMP profile; stays null when no profile name is given, and
	 * then no indices or request servers are produced.
	 */
	HashMap credentialDetails = null;
	

	/**
	 * The shared util and request server pool are only obtained when a profile name is present, so
	 * the other methods depend on credentialDetails being non-null before touching them.
	 */
	public NCMSnmpDeviceInterface(String ipAddress, String profileName, Long resourceID) 
	{
		this.ipAddress = ipAddress;
		this.profileName = profileName;
		this.resourceID = resourceID;
		
		if(profileName != null) {			
			
			credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
			
			//Get the shared util and request server instances
			ncmSnmpUtil = NCMSnmpUtil.getInstance();
			ncmSnmpReqServ = NCMSNMPRequestServer.getInstance();
		
		}
		
	}

	
	/**
	 * Borrows a request server from the pool and sets it up for this device; the caller owns it
	 * and must return it to the pool. The port must be a numeric string in the credential map, or
	 * Integer.valueOf throws out of this method.
	 */
	public SnmpRequestServer getSnmpRequsetServer() throws Exception{

		if(credentialDetails != null ) {
			SnmpRequestServer reqSvr =  ncmSnmpReqServ.get();
			
			String snmpType = (String)credentialDetails.get("VER_TYPE");
			community = (String) credentialDetails.get("community");
			int port = Integer.valueOf((String)credentialDetails.get("port"));
					
			if(snmpType != null && snmpType.equals("3"))
				ncmSnmpUtil.initSNMPV3RequestServer(reqSvr, this.ipAddress, port, timeout , retries, credentialDetails);
			else
				ncmSnmpUtil.initSNMPV1RequestServer(reqSvr, this.ipAddress, port,community, timeout, retries);
			return reqSvr;
	
		 } else {					
			return null;
		}
	}

	
	
	/**
	 * Borrows a target, sets it up as v3 when VER_TYPE is "3" and as v1 otherwise, and reads the
	 * index table. Any failure is printed and yields null, and the target goes back to the pool in
	 * every case.
	 */
	public String[][] fetchInterfaceIndices() throws Exception
	{
		String[][] indices = null;
		NCMSnmpTarget ncmSnmpTarget = null;
		if( credentialDetails != null) {	
		try
		{
			String snmpType = (String)credentialDetails.get("VER_TYPE");
			community = (String) credentialDetails.get("community");
			int port = Integer.valueOf((String)credentialDetails.get("port"));
			
			ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();					
			
			if(snmpType != null && snmpType.equals("3"))
				ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget, ipAddress, port, timeout, retries, credentialDetails);
			else 
				ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget, ipAddress, port,community, timeout, retries);

			indices = ncmSnmpUtil.getInterfaceIndex(ncmSnmpTarget);
			
		
			  

		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget( ncmSnmpTarget );
		}
		}
		return indices;

	}

	/**
	 * Asks for six columns of one interface in a single GET; each OID is the column base plus "."
	 * plus the index, so index "7" gives ifDescOid + ".7".
	 */
	public void getInterfaceIndexDetails(SnmpRequestServer reqSvr, String intfIndex)
	{
		try
		{
			SnmpOID oidArr[] = new SnmpOID[6]; 			

			oidArr[0] = new SnmpOID(ncmSnmpUtil.ifDescOid+"."+intfIndex);
			oidArr[1] = new SnmpOID(ncmSnmpUtil.ifTypeOid+"."+intfIndex);
			oidArr[2] = new SnmpOID(ncmSnmpUtil.ifSpeedOid+"."+intfIndex);
			oidArr[3] = new SnmpOID(ncmSnmpUtil.macAddressOid+"."+intfIndex);
			oidArr[4] = new SnmpOID(ncmSnmpUtil.adminStatusOid+"."+intfIndex);
			oidArr[5] = new SnmpOID(ncmSnmpUtil.operStatusOid+"."+intfIndex);
			

			reqSvr.setSnmpOIDList( oidArr );

			// A result of -1 means the request was not sent; otherwise the id is mapped to this
			// handler so the reply reaches processResponse.
			int reqId = reqSvr.sendGetRequestList();
			if( reqId == -1 ) {
				if (reqSvr!= null)
				{
					LOGGER.log(Level.FINE, "NCMDeviceInterfaceIndex : Could not send request to "+reqSvr.getTargetHost()+" - "+reqSvr.getErrorString());
					// 52 = time sync failed, 43 = unknown error
					if((reqSvr.getErrorCode() == 52) || (reqSvr.getErrorCode() == 43))
						LOGGER.log(Level.FINE, "NCMDeviceInterfaceIndex : Could not send request to "+reqSvr.getTargetHost()+" - TIME SYNC FAILED or UNKNOWN ERROR ");
					
				}					
			} else {			
				ncmSnmpReqServ.put(reqId, this);
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} finally {
			// The server goes back to the pool as soon as the request is sent, whether or not it
			// succeeded; the reply is handled asynchronously.
			ncmSnmpReqServ.returnRequestServer(reqSvr);
		}

	}



	/**
	 * Failed events and PDUs with a nonzero error status write nothing. A good reply becomes one
	 * row holding all six columns for the resource.
	 */
	@Override
	public void processResponse(ResultEvent evt )
	{
		String errorMsg = "";

		if (! evt.isSuccess())
		{
			return;
		}

		SnmpPDU pdu = (SnmpPDU)evt.getResponse();
		if (pdu != null) 
		{
			if( pdu.getErrstat() != 0 )
			{
				Vector varbinds = pdu.getVariableBindings();
				if( ((pdu.getErrstat() == 2) || (pdu.getErrstat() == 5)) && (varbinds.size() > 1) )
				{
					errorMsg = pdu.getError();
				}
				else
				{
					errorMsg = pdu.getError();
				}				
			} else {
				
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

				try {
					DataObject dobj = persistence.constructDataObject();

					Vector varbinds = pdu.getVariableBindings();
					if( varbinds != null )
					{
						try
						{
							Row row = new Row("NCMResourceInterfaceInfo");
							row.set("RESOURCEID", this.resourceID);					
							for( int i=0; i< varbinds.size(); i++ )
							{
								SnmpVarBind bind = (SnmpVarBind)varbinds.get( i );
								SnmpVar var = bind.getVariable();
								String oid = bind.getObjectID().toString();
								// The index is the last OID component, e.g. "a.b.7" gives "7"; all
								// six OIDs share that suffix, so setting it on each pass keeps the
								// same value.
								row.set("IFINDEX", oid.substring(oid.lastIndexOf('.') + 1));

								
								String oidVal = "";
								if( var != null )
								{
									oidVal = var.toString();
								}

								String column = "";

								// Any column whose value comes back empty is stored as "NA".
								String value = "NA";

								// The prefix checks are not chained with else, so when more than
								// one base matches, the later check decides the column.
								if( oid.startsWith(ncmSnmpUtil.ifDescOid ) )
								{
									column = "INTERFACENAME";
									value = (!oidVal.equalsIgnoreCase("")) ? oidVal : value ;
								}

									if( oid.startsWith(ncmSnmpUtil.ifTypeOid ) )
									{
										column = "IFTYPE";
										value = (!oidVal.equalsIgnoreCase("")) ?  ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(oidVal,"IFTYPE") : value;
									}

										if( oid.startsWith(ncmSnmpUtil.ifSpeedOid ) )
										{
											column = "IFINSPEED";
											value = (!oidVal.equalsIgnoreCase("")) ? convertIFSpeedValue(Double.valueOf(oidVal )) : value ;
										}

											if( oid.startsWith(ncmSnmpUtil.macAddressOid ) )
											{
												column = "IFMACADDR";
												// The MAC column reads the raw bytes of an
												// SnmpString rather than its text form; any other
												// type carries no address and is stored as NA.
												oidVal = (var instanceof SnmpString) ? ((SnmpString)var).toByteString() : "";
												value = (!oidVal.equalsIgnoreCase("")) ? oidVal.trim() : value ;										
											}


												if( oid.startsWith(ncmSnmpUtil.adminStatusOid ) )
												{
													column = "IFADMINSTATUS";
													value = (!oidVal.equalsIgnoreCase("")) ? formatAdminOperStatus(Integer.valueOf(oidVal)) : value;
												}

													if( oid.startsWith(ncmSnmpUtil.operStatusOid ) )
													{
														column = "IFOPERSTATUS";
														value = (!oidVal.equalsIgnoreCase("")) ? formatAdminOperStatus(Integer.valueOf(oidVal)) : value;
													}
													row.set(column, value);
							}

							dobj.addRow(row) ;
							persistence.add( dobj );
						}
						catch( Exception ex)
						{
							errorMsg = ex.getMessage() ;
							ex.printStackTrace();
						}
					}
					else
					{
						errorMsg = pdu.getError() ;
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			
			}//end of else 
		}//end of if (pdu != null) 



	}



	/**
	 * Gives a display label for an OID by the same prefix tests as processResponse; a later match
	 * overrides an earlier one and no match gives "".
	 */
	public String getOidType(String oid)

	{
		String type = "";

		if( oid.startsWith(ncmSnmpUtil.ifDescOid ) )
			type = "INTERFACE NAME";
		if( oid.startsWith(ncmSnmpUtil.ifTypeOid ) )
			type = "INTERFACE TYPE";
		if( oid.startsWith(ncmSnmpUtil.ifSpeedOid ) )
			type = "INTERFACE SPEED";
		if( oid.startsWith(ncmSnmpUtil.macAddressOid ) )
			type = "MAC";
		if( oid.startsWith(ncmSnmpUtil.adminStatusOid ) )
			type = "Admin Status";
		if( oid.startsWith(ncmSnmpUtil.operStatusOid ) )
			type = "Operation Status";
		return type;
	}



	/**
	 * Insert time is not tracked: the setter discards its value and the getter reports 0.
	 */
	@Override
	public void setInsertTime(long insertTime) {
		
	}



	@Override
	public long getInsertTime() {
		return 0;
	}




public void  fetchInterfaceDetails() throws Exception	
	{
		long startTime = System.currentTimeMillis();
		// The resource ID is looked up again from the IP, replacing the one passed to the
		// constructor, and its old rows are deleted first so this run's results replace them.
		resourceID = RESTApiQueryUtil.getInstance().getResourceFromIP(this.ipAddress);								
        removeInterfaceDetailsForResource(resourceID);

		//To fetch the avaliable indices of the device
		String[][] indices = fetchInterfaceIndices();
	
		if(indices != null) {

			//To fetch the details of the indices 
			for( int i=0;i<indices.length;i++ )
			{
				// A fresh request server is borrowed for each index, because
				// getInterfaceIndexDetails returns it to the pool when it finishes.
				SnmpRequestServer intfDetReqServ = getSnmpRequsetServer();
				
				getInterfaceIndexDetails( intfDetReqServ,indices[i][0] );
			}
		}
	
		// Interface IP details are fetched after the interface requests are sent, using the same
		// device, profile and resource.
		NCMSnmpDeviceInterfaceIP ncmDevIntfIP = new NCMSnmpDeviceInterfaceIP(this.ipAddress, this.profileName,this.resourceID);
		ncmDevIntfIP.fetchInterfaceIPDetails();
		
		long endTime = System.currentTimeMillis();
	}

	/**
	 * Merges val2 into a comma list: "a, b" with "c" gives "a, b,c", "a, b" with "b" stays "a, b",
	 * and null, "null" or "NA" gives just val2.
	 */
	private String checkValueAlreadyExists(String val1,String val2) {

			List list = new ArrayList();

		String result = "NA";
		try{
			if(val1 != null && !val1.equals("null") && !val1.equals("NA") ){
				list = Arrays.asList(val1.split("\\s*,\\s*"));
				if(list.contains(val2))
					result = val1;
				else 
					result = val1.concat(",").concat(val2);						
			}	else
				result = val2;		

		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@ Exception in NCMInterfaceDetails -> checkValueAlreadyExists @@@",e);
		}
	
		return result;
	}
  
	/**
	 * Deletes the resource's interface rows; a failure is logged and reported as false rather than
	 * thrown.
	 */
	private boolean removeInterfaceDetailsForResource(Long resID) throws Exception {
		
		try {
				
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();			
		
				Criteria cri = new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resID, 0);
				persistence.delete(cri);
			
				return true;
			}			
	
		 catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@ Exception in removeInterfaceDetailsForResource ...", e);
		}
	
		return false;
	}
	
	/**
	 * Maps 1, 2 and 3 to Up, Down and Testing; any other code gives an empty string, which is then
	 * stored as is.
	 */
	private static String formatAdminOperStatus(int oidvalue) throws Exception{
		
		String status = "";
		try {
		
		 		if( oidvalue == 1 )
				{
					status = "Up";
				}
				else if( oidvalue == 2 )
				{
					status= "Down";
				}
				else if( oidvalue == 3 )
				{
					status = "Testing";
				}
		
		
		   } catch(Exception e) {
			LOGGER.log(Level.SEVERE, "@@@ Exception in formatAdminOperStatus ...",e);
		} 
	
		return status;
	}
	
	/**
	 * Chooses the unit by the digit count of the whole part: 1544000 has 7 digits, so
	 * 1544000/1000000 = 1.544 Mbps; 100000000 gives "100 Mbps"; values under 1000 get no unit and
	 * a trailing space; negatives count as 0.
	 */
	public static String convertIFSpeedValue(double num)
	{
		if(num < 0)
			num = 0;

		Double numObj = new Double( num );

		int numOfDigs = Long.toString( numObj.longValue() ).length();

		if ( numOfDigs > 9 )
		{
			return roundOff( num, 1000000000 ) + " Gbps";
		}
		else if ( numOfDigs > 6 )
		{
			return roundOff( num, 1000000 ) + " Mbps";
		}
		else if ( numOfDigs > 3 )
		{
			return roundOff( num, 1000 ) + " Kbps";
		}
		else
		{
			return roundOff( num ) + " ";
		}
	}

	public static String roundOff( double num, double div )
	{
		return roundOff( num / div );
	}

	/**
	 * Cuts to three decimals rather than rounding: 1.5449 becomes (long)1544.9 = 1544, then 1.544.
	 */
	public static String roundOff( double num )
	{
		DecimalFormat formatter = new DecimalFormat("0.000",new java.text.DecimalFormatSymbols(Locale.ENGLISH));
		Double dValue = new Double(formatter.format((long)(num*1000)/1000.0));
		return removeDotZero(dValue);
	}

	/**
	 * Whole values lose their fraction, so 100.0 gives "100" while 2.5 stays "2.5".
	 */
	public static String removeDotZero( Double num )
	{
		long lValue = num.longValue();
		double dValue = num.doubleValue();
		if ( lValue == dValue )
		{
			return lValue + "";
		}
		else
		{
			return dValue + "";
		}
	}
}
