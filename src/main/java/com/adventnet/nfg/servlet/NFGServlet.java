/*
 * Handles POST traffic from remote sensors: first-time installation, periodic
 * warmStart/statusCheck check-ins, DPI zip uploads, speed-test results and PPM certificate
 * requests. The DATA_REG parameter, or the DATA_REG header when the parameter is absent, picks the
 * branch, and every branch answers through response headers rather than a body. Before branching,
 * requests are dropped when NFA is unavailable or on collector, central or MSP deployments, and
 * legacy NFG_ID headers are mapped to sensor IDs. Installation issues a sensor ID from
 * getUniqueSensorID plus a random unique key, and later non-install requests must present both to
 * pass isValidSensor.
 */
package com.adventnet.nfg.servlet;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.util.DPIDetails;
import com.adventnet.dpi.util.DPIUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.netflow.api.handler.NFAAudit;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;
import com.adventnet.speedTest.util.SpeedTestBean;
import com.adventnet.speedTest.util.SpeedTestUtil;
import com.calvodex.itom.fips.ITOMFIPSHandler;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds no per-request state besides the shared logger, so one instance serves concurrent sensors;
 * only getUniqueSensorID is synchronized.
 */
public class NFGServlet extends HttpServlet{

	private Logger logger = Logger.getLogger("com.adventnet.nfg");
	
	/**
	 * Only logs, leaving the response empty, so sensors get nothing useful from GET.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{

		logger.log(Level.INFO,"GET request received in NFGServlet");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		logger.log(Level.INFO,"Post req received!");
		try{	
			// Returning here sends none of the headers the sensor reads, which it sees as an empty
			// reply.
			if(!NetFlowUtil.getInstance().isNFAAvailable()){
				return;
			}
			// Deployments of these kinds do not accept sensor check-ins on this servlet.
			if(NFAEEUtil.getInstance().allowForInternalColl() || NmsUtil.isOPMCentral_OR_OPMPlusCentral || NmsUtil.isMSPEdition){
				return;
			}
			
			String old_id = request.getHeader("NFG_ID");
			String id = request.getHeader("SENSOR_ID");
			
			// SENSOR_ID wins when both headers are sent; NFG_ID is only translated through
			// SensorUtil.nfgSensorMap when SENSOR_ID is missing.
			if(id==null && old_id!=null) {
				id = String.valueOf(SensorUtil.nfgSensorMap.get(Long.valueOf(old_id)));
				logger.log(Level.FINER, "Old NFG ID=="+old_id+"==new sensor id==="+id);
			}
			
			String unique_id = request.getHeader("UNIQUE_ID");
			String data_Reg = request.getParameter("DATA_REG");
			// parseBoolean gives false for a missing parameter or any value other than "true" in
			// any case, so scheduled speed-test uploads are the default.
			boolean isOnDemandReq = Boolean.parseBoolean(request.getParameter("ISONDEMANDREQ"));
			if(data_Reg==null){ 
				data_Reg = request.getHeader("DATA_REG");
			}
			String buildno = request.getParameter("BUILD_NO");
			
			// Shift sensor IDs below the probe base ID into the probe's ID range
			if(!"INSTALL".equalsIgnoreCase(data_Reg) && old_id==null && (NetFlowExtendedUtil.isOPMEE_Probe_NFAIDChange || NetFlowExtendedUtil.isNFADE_Probe_NFAIDChange)){
		        // Worked example with a hypothetical base of 1000: id 42 becomes 1042 and is
		        // returned in newSensorID so the sensor adopts it, while id 1500 is left
		        // unchanged.
		        long probeid = NetFlowExtendedUtil.getInstance().getProbeInterfaceBaseID();
		        logger.log(Level.FINER, "NPS ID==="+id);
		    	if(Long.valueOf(id)<probeid){
		    		id=String.valueOf((Long.valueOf(id)+probeid));
		    		response.addHeader("newSensorID", id);
		    		logger.log(Level.FINER, "updated NPS ID=="+id);
		    	}
		      }
				
			// Every non-install request is checked against the stored ID, unique key and request
			// kind; a failure is audited and raised as a critical alert, then dropped with no
			// headers.
			if(!"INSTALL".equalsIgnoreCase(data_Reg) && !NFGServletUtil.getInstance().isValidSensor(id, unique_id, data_Reg)){
    
           	 	Logger.getLogger(NFGUtil.class.getName()).log(Level.INFO," Incompatible sensor request is orginated",new Object[]{id,request.getRemoteAddr()});
			    Object nfgObject =  NFGDetails.getAllNFGDetails().get(Long.valueOf(id.trim()));
        	 	// Falls back to the raw id when no NFG details exist, so audit and alert always
        	 	// carry some name.
        	 	String nfgName = nfgObject!=null?((NFGDetails)nfgObject).getDisplayName():id;
        	 	NFAAudit.getInstance().addServletAudit("webclient.audit.nfa.nfgIncompatibleRequest.detected",-1,"nfa.audit.nfgIncompatibleRequest.detected",new Object[]{nfgName},request,nfgName,request.getRemoteAddr());
        	 	generateAlert(id,NFAI18NUtil.getInstance().getNbaString("nfa.audit.nfgIncompatibleRequest.detected",new Object[]{nfgName}),nfgName);
				return;
			}
			
			logger.log(Level.INFO," NFGServlet Data Reg===="+data_Reg); 
			
			// Licence gate: user type "F", or module count 10 at most 2 with module count 20 zero,
			// or the standard edition, all end the request here with isValid false.
			if("F".equalsIgnoreCase(LicenseFrameWorkAPI.getInstance().getUserType()) || (LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(10) <= 2 && LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(20) == 0) || NmsUtil.isNFAStdEdition) {
				logger.log(Level.INFO,"NFG/DPI not supported in Free edition of NFA Standalone/NFA Add-on.");
				response.addHeader("isValid", "false");
				if("INSTALL".equalsIgnoreCase(data_Reg)){
					logger.log(Level.INFO,"Install NPS in isNFAAddonFree :: true");
					response.addHeader("isNFAAddonFree", "true");
				}else{
					// Non-install sensors still receive fixed flow count 2000, their listener
					// port, NFG_STATE 3 and SENSOR_STATE 1, so they keep running under the fixed
					// values.
					response.addIntHeader("FLOW_COUNT", 2000);
					response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(Long.valueOf(id)).getNfgListenerPort());
					response.addIntHeader("NFG_STATE",3);
					response.addIntHeader("SENSOR_STATE", 1);
				}
				return;
			}
			
			if(data_Reg.equalsIgnoreCase("INSTALL")){
				
				String installKey = request.getHeader("SENSOR_INSTALLATION_KEY");
				// An install request without a key gets no headers at all, not even isValid.
				if(installKey == null){
					return;
				}
				
				String sensorType = request.getParameter("SENSOR_TYPE");
				// SENSOR_TYPE is matched by substring, so "0,1" counts as DPI while "0,2" does
				// not.
				boolean isDPI = sensorType.contains(String.valueOf(1L));
				boolean isValid = NFGServletUtil.getInstance().isAuthenticatedReq(installKey, isDPI);
				if(isValid){
					response.addHeader("isValid", "true");
					
					String sensorIP = request.getRemoteAddr();
					
					logger.log(Level.INFO,"Sensor IP ===="+sensorIP+"==isDPI=="+isDPI);
					
					// A remote address that already maps to a sensor gets isSensorInstalled rather
					// than a second ID, so reinstalling from the same host reuses the existing
					// registration.
					if(SensorUtil.getInstance().getSensorID(sensorIP)!=0){
						response.addHeader("isSensorInstalled", "true");
						return;
					}
					// DPI needs Cstore installed at high-performance build 50100 or later;
					// otherwise isCStoreInstalled false is returned before any ID is issued.
					if(isDPI && (!CstoreUtil.getInstance().isCstoreInstalled() || CstoreUtil.getInstance().getHighPerfBuildNum() < 50100L)){
					        response.addHeader("isCStoreInstalled", "false");
					        return;
					}
					// Refuses a new DPI sensor once the engine list reaches
					// DPIDataDumper.countPerNFA.
					if(isDPI && DPIUtil.getInstance().getEngineList().size() >= DPIDataDumper.countPerNFA) {
						response.addHeader("isDPILimitExceeded", "true");
						return;
					}
					// Added before the build check, so even a rejected old sensor learns the
					// server build.
					response.addHeader("BuildNumber", NmsWrapperUtil.getBuildNumber());
					//Installing NPS
					String sensorName = request.getParameter("SENSOR_NAME"); 
					// Sensor builds below 2007 are refused; a missing or non-numeric BUILD_NO
					// throws NumberFormatException, which reaches the outer catch.
					if(Integer.valueOf(buildno)<2007){
						response.addHeader("isIncompatibleBuild", "true");
						return;
					}
					String osType = request.getParameter("OS_TYPE");
					long time = System.currentTimeMillis();

					long sensorID = getUniqueSensorID();
					// -1 means ID generation failed; the sensor then holds only isValid and
					// BuildNumber.
					if(sensorID == -1){
						return;
					}
					String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();

					// The licence result is checked only after addNewSensor, so a DPI sensor
					// without a licence receives isDPILicAvail false and no SENSOR_ID or
					// UNIQUE_ID.
					boolean isDPILicAvail = SensorUtil.getInstance().addNewSensor(sensorID, sensorIP, sensorName, unqKey, sensorType, Long.valueOf(buildno), time, osType);
					if(isDPI){
						if(!isDPILicAvail){
							response.addHeader("isDPILicAvail", "false");
							return;
						} else if(!CstoreUtil.isCstoreDPI()){
							// The first licensed DPI sensor switches the Cstore DPI flag on; later
							// ones find it already set.
							CstoreUtil.setCstoreDPI(true);
						}
					}
					// SENSOR_ID and UNIQUE_ID must come back as headers on every later request for
					// isValidSensor to accept it.
					response.addHeader("SENSOR_ID", String.valueOf(sensorID));
					response.addHeader("UNIQUE_ID", unqKey);
					response.addHeader("LISTENER_PORT", NetFlowParamsHandler.getInstance().getPort("NETFLOW_LISTENER_PORT"));
					response.addIntHeader("FLOW_COUNT", 2000);
					response.addIntHeader("TIME_INTERVAL", 5);
					NFAAudit.getInstance().addServletAudit("webclient.audit.nfa.nfgInstall.success",-1,"nfa.audit.nfgInstall.success",new Object[]{sensorName,buildno},request,sensorName,request.getRemoteAddr());
					
				}
				else{
					// A bad installation key is audited and alerted under the remote address,
					// since no sensor ID exists yet.
					response.addHeader("isValid", "false");
					NFAAudit.getInstance().addServletAudit("webclient.audit.nfa.nfgInstall.failure", -1, "nfa.audit.nfgInstall.failed", new Object[0], request, "", request.getRemoteAddr());
					generateAlert(request.getRemoteAddr(), NFAI18NUtil.getInstance().getNbaString("nfa.audit.nfgInstall.failed"),null);
				}
				return;
				
			}

			//warm start - when NPS restarts due to some reason
			else if(data_Reg.equalsIgnoreCase("warmStart") || data_Reg.equalsIgnoreCase("statusCheck")){
				// A missing SENSOR_TYPE becomes "-1", which sends the request to the short else
				// branch serving NFG-only values.
				String sensorType = request.getParameter("SENSOR_TYPE")==null?"-1":request.getParameter("SENSOR_TYPE");
				response.addHeader("isValid", "true");
				long sensorID = Long.valueOf(id);
				long time = System.currentTimeMillis();
				if(!sensorType.equals("-1")){
					String newSensorType = SensorBean.getSensor(sensorID).getSensorType();
					// When the stored type differs from the reported one, the stored type is sent
					// back; for builds below 2004 a stored "0,1" is sent as "2", while any other
					// value, such as "0", is sent unchanged.
					if(!newSensorType.equals(sensorType)){
						if(SensorBean.getSensor(sensorID).getSensorBuildNo()<2004){
							logger.log(Level.INFO,"Handling for lower versions : Build number = "+SensorBean.getSensor(sensorID).getSensorBuildNo()+"==newSensorType==="+newSensorType);
			    			response.addHeader("newSensorType","0,1".equals(newSensorType)?"2":newSensorType);
						}else{
							response.addHeader("newSensorType",newSensorType);
						}
		    		}
					
					// Contact time is refreshed first, then build number and status are checked,
					// with the remote address passed to the status check.
					NFGServletUtil.getInstance().updateContactTime(id, time);
					NFGServletUtil.getInstance().checkBuildNo(sensorID, Long.valueOf(buildno));
					NFGServletUtil.getInstance().checkSensorStatus(sensorID, request.getRemoteAddr());
					
					// Only warmStart carries display names and OS; each role's name is stored
					// under its own key, and absent parameters leave stored values as they are.
					if(data_Reg.equalsIgnoreCase("warmStart")){// Handling for update

						String nfgDispName = request.getParameter("NFG_NAME");
						if(nfgDispName!=null){
							NFGServletUtil.getInstance().updateSensorDispName(Long.valueOf(id), nfgDispName, "NetFlow_Generator");
						}
						String dpiDispName = request.getParameter("DPI_NAME");
						if(dpiDispName!=null){
							NFGServletUtil.getInstance().updateSensorDispName(Long.valueOf(id), dpiDispName, "NetFlow_DPI");
						}
						String spdName =request.getParameter("SPEED_TEST_NAME");
						if(spdName!=null){
							NFGServletUtil.getInstance().updateSensorDispName(Long.valueOf(id), spdName, "SPEED_TEST_SENSOR");
						}
						String osType = request.getParameter("OS_TYPE");
						if(osType!=null){
							NFGServletUtil.getInstance().updateSensorOS(Long.valueOf(id), osType);
						}						
					}
					//NFG
					if(sensorType.contains("0")) {
						HashMap port = NetFlowParamsHandler.getInstance().getWebServerPort();
						if(port.containsKey("HTTPS_PORT")){
							response.addHeader("IS_HTTPS", "true");
		                                        response.addIntHeader("WEB_PORT", (int)Long.parseLong((String)port.get("HTTPS_PORT")));
		                                }
		                                else{
		                                        response.addHeader("IS_HTTPS", "false");
		                                        response.addIntHeader("WEB_PORT", (int)Long.parseLong((String)port.get("HTTP_PORT")));
		                                }
						response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(sensorID).getNfgListenerPort());
						logger.log(Level.INFO,"Flow Count===="+NFGDetails.getNFGDetails(sensorID).getFlowCount()+"==NFG_ID==="+id);
						response.addIntHeader("FLOW_COUNT", (int)NFGDetails.getNFGDetails(sensorID).getFlowCount());
						logger.log(Level.INFO,"NFG STATE===="+NFGDetails.getNFGDetails(sensorID).getState()+"==NFG_ID==="+id);
						response.addIntHeader("NFG_STATE",(int)NFGDetails.getNFGDetails(sensorID).getState());
						// Once FLOW_SENT is present FLOW_DROP must be too, while the three NFG_*
						// counters default to 0.
						if(request.getParameter("FLOW_SENT")!=null){
							long flowSent = Long.valueOf(request.getParameter("FLOW_SENT"));
							long flowDrop = Long.valueOf(request.getParameter("FLOW_DROP"));
							int tot = request.getParameter("NFG_TOT_PKT")!=null?Integer.valueOf(request.getParameter("NFG_TOT_PKT")):0;
							int proc = request.getParameter("NFG_PROC_PKT")!=null?Integer.valueOf(request.getParameter("NFG_PROC_PKT")):0;
							int mins = request.getParameter("NFG_MINS")!=null?Integer.valueOf(request.getParameter("NFG_MINS")):0;
							NFGServletUtil.getInstance().updateFlowCount(Long.valueOf(id),time, flowSent,flowDrop,tot,proc,mins);
						}
					}
					//speedtest
					if(sensorType.contains("2") && !sensorType.contains("-") && Integer.parseInt(buildno)>=2004) {
						response.addIntHeader("TIME_INTERVAL", SpeedTestBean.getSpdProp(sensorID).getTimeInterval());
						response.addHeader("ONDEMAND_ENABLED",(SpeedTestBean.getSpdProp(sensorID).getEnableOnDemandVal())?"true":"false");
					}
					//DPI
					if(sensorType.contains("1")) {
						// TOT_PKT switches on DPI statistics, after which PROC_PKT, CONV_COUNT and
						// MINS must all be present and numeric.
						if(request.getParameter("TOT_PKT")!=null){
							long tot = Long.valueOf(request.getParameter("TOT_PKT"));
							long proc = Long.valueOf(request.getParameter("PROC_PKT"));
							long conv = Long.valueOf((request.getParameter("CONV_COUNT")));
							long mins = Long.valueOf((request.getParameter("MINS")));
							NFGServletUtil.getInstance().updateDPIStats(sensorID, time, tot, proc,conv,mins);
						}
						response.addIntHeader("DPI_STATE",(int)DPIDetails.getDPIDetails(sensorID).getState());
					}

					//warmStart handling - only for higher version
					if(!sensorType.equals("-1") && (data_Reg.equalsIgnoreCase("warmStart"))){
						// The unique key changes on every warmStart, so a sensor that misses this
						// header fails isValidSensor on its next request.
						String unqKey = ITOMSecurityUtil.getInstance().getSecureRandomKey();
						NFGServletUtil.getInstance().updateUniqueKey(id, unqKey);
						response.addHeader("UNIQUE_ID", unqKey);
					}

					//PPM push
					if(!sensorType.equals("-1")){
						long stopBuildNumber = SensorUtil.getInstance().getNPSStopBuildNumber(Long.valueOf(buildno));
						
						// Example: build 2005 with stop build 2010 checks whether the stop-build
						// PPM was uploaded and tracks sent status against 2010; with a stop build
						// of 0 it falls to isPPMExists(2005) and tracks against
						// SensorUtil.ppmAvail.
						boolean buildNumberCheck = ((Long.valueOf(buildno) > 2000) && (Long.valueOf(buildno) < stopBuildNumber)) ? SensorUtil.getInstance().isStopPPMUploaded(stopBuildNumber) : isPPMExists(Long.valueOf(buildno));

						if(buildNumberCheck && (!SensorUtil.getInstance().getPPMSentStatus(sensorID, stopBuildNumber>0?stopBuildNumber:SensorUtil.ppmAvail))){
							try {
								response.addHeader("IS_PPM", "true");
								response.addHeader("PPMFile", new File(FileConstants.NFA_NPS_SMART_PPM).getName());
								// The sent status is recorded only when sendPPM reports success,
								// so a failed push is offered again on the next check-in; an
								// exception is printed and the reply continues.
								if(NFGServletUtil.getInstance().sendPPM(response , false)){
									SensorUtil.getInstance().setPPMSentStatus(sensorID, Long.valueOf(buildno), SensorUtil.getInstance().findPPMFileBuildNo());
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						response.addIntHeader("SENSOR_STATE",(int)SensorBean.getSensor(sensorID).getSensorState());
					}
					// Tells the sensor to switch to FIPS mode whenever the server runs in it.
					if(ITOMFIPSHandler.isFIPSModeEnabled(false)){
						response.addHeader("ENABLE_FIPS_MODE", "true");
					}

					return;
				}
				else{
					// Path for sensors without SENSOR_TYPE: only contact time and NFG listener
					// port, flow count and state are returned.
					NFGServletUtil.getInstance().updateContactTime(id, time);
					response.addHeader("LISTENER_PORT", NFGDetails.getNFGDetails(sensorID).getNfgListenerPort());
					logger.log(Level.INFO,"Flow Count===="+NFGDetails.getNFGDetails(sensorID).getFlowCount()+"==NFG_ID==="+id);
					response.addIntHeader("FLOW_COUNT", (int)NFGDetails.getNFGDetails(sensorID).getFlowCount());
					logger.log(Level.INFO,"NFG STATE===="+NFGDetails.getNFGDetails(sensorID).getState()+"==NFG_ID==="+id);
					response.addIntHeader("NFG_STATE",(int)NFGDetails.getNFGDetails(sensorID).getState());
					return;
				}
			}
			else if("dpiData".equalsIgnoreCase(data_Reg)&& "true".equalsIgnoreCase(request.getHeader("isDPIZipData"))){
					NFGServletUtil.getInstance().saveFile(Long.valueOf(id),request,response);
					//dpi data push to zip file
			}
			else if ("SPEED_TEST".equals(data_Reg))
			{
			    // On-demand results are held in memory, while scheduled runs are written to the
			    // table.
			    if (isOnDemandReq)
			    {
			      SpeedTestUtil.getInstance().addDataInMemory(request);
			    }
			    else
			    {
			    	SpeedTestUtil.getInstance().addTableData(request);
			    }
			}			
			else if("PPMCertificate".equals(data_Reg)){
				try {
					response.addHeader("isPPMCertificate", "true");
					response.addHeader("PPMCertificate", new File(FileConstants.NFA_NPS_SMART_PPM_CERTIFICATE).getName());
					// The true flag selects the certificate rather than the PPM file; unlike the
					// PPM push, the result is not tracked.
					NFGServletUtil.getInstance().sendPPM(response , true);
				} catch (Exception exx) {
					exx.printStackTrace();
				}
			}
			return;
		}
		catch(Exception e){
			e.printStackTrace();
			logger.log(Level.INFO,"exception in NFGServlet===="+e.getMessage());
			throw e;
		}

	}

	/**
	 * Synchronized on the servlet instance so concurrent installs do not interleave ID generation.
	 * The ID from getNewIDGenID is put into an IDGen row, read back, then persisted; any failure,
	 * including in the final add, returns -1.
	 */
	private synchronized long getUniqueSensorID() {
		try{
			DataObject dataObject= NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row idGenRecord = new Row("IDGen");
			idGenRecord.set("UNQ_ID", NetFlowUtil.getInstance().getNewIDGenID());
			dataObject.addRow(idGenRecord);
			long ret = (Long)dataObject.getFirstRow("IDGen").get("UNQ_ID");
			logger.log(Level.INFO,"unique id ::"+ret);
			NetFlowPersistenceRemote.getPersistence().add(dataObject);
			return ret;
		}
		catch(Exception ex){
			logger.log(Level.INFO,"Error occurred while generating SENSOR ID ::"+ex.getMessage());
			ex.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * True only when the PPM file exists, SensorUtil.ppmAvail is newer than the sensor build and
	 * the file's own build equals ppmAvail; for example ppmAvail 2010 with file build 2010 gives
	 * true for sensor 2005 and false for sensor 2010.
	 */
	private boolean isPPMExists(long buildno){
		File ppm = new File(FileConstants.NFA_NPS_SMART_PPM);
		if(ppm.exists()){
			long ppmAvail = SensorUtil.ppmAvail;
			if((ppmAvail>buildno) && (SensorUtil.getInstance().findPPMFileBuildNo()  == ppmAvail ) ){
				logger.log(Level.INFO, "isPPMExists=true");
				return true;
			}
		}
		logger.log(Level.INFO, "isPPMExists=false");
		return false;
	}
	
	 /**
	  * Raises a critical event sourced as "NPS_<id>" and named nfgName or "NPS Alert". collID
	  * stays -1 except on collector or internal-collector servers, so the local key reads like
	  * "NPSAlert42_16_0_0_0_-1". Collector servers also push the alert to the central server under
	  * the shorter key "NPSAlert<id>".
	  */
	 private void generateAlert(String nfgID, String message,String nfgName)
	  {
	    long collID = -1;
	    if ((NFAEEUtil.getInstance().isCollectorServer()) || (NFAEEMigration.getInstance().isInternalColl())) {
	      collID = NFAEEConstants.collDetails.getCollID();
	    }
	    OpManagerServerUtil.generateEvent(nfgID, OpManagerUtil.getInstance().getCriticalSeverity(), "NPSAlert" + nfgID + "_" + 16L + "_" + 0 + "_" + 0 + "_" + 0 + "_" + collID, NmsUtil.GetString("System"), message, "NPS_" + nfgID, nfgName != null ? nfgName : "NPS Alert", "NFA_ALERTS", System.currentTimeMillis());

	    if (NFAEEUtil.getInstance().isCollectorServer()) {
	      NFAEEUtil.getInstance().pushToCS(nfgID, OpManagerUtil.getInstance().getCriticalSeverity(), "NPSAlert" + nfgID, NmsUtil.GetString("System"), message, "NPS_" + nfgID, nfgName != null ? nfgName : "NPS Alert", "NFA_ALERTS", System.currentTimeMillis(), false);
	    }
	 }
}
