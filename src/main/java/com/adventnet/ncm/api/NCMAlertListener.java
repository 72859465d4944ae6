/*
 * Hands ticketing work off to background threads through three unbounded queues: backup-failure
 * alerts, approval requests and firmware vulnerability details. The first getInstance call
 * constructs the singleton, which starts one consumer thread per queue. The add methods only
 * enqueue, so they return without waiting for any ticket to be raised. Each consumer blocks on
 * take() in an endless loop and forwards each item to the ticketing integrations, catching
 * exceptions so one bad item does not end its thread.
 */
package com.adventnet.ncm.api;

import com.adventnet.nms.alertdb.Alert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMAlertListener {
	
	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile NCMAlertListener instance = null;
	private static final Logger LOGGER = Logger.getLogger(NCMAlertListener.class.getName());
	/**
	 * Static and unbounded; shared between the callers of the add methods and the one consumer
	 * thread that drains each queue.
	 */
	private static LinkedBlockingQueue<Alert> ncmBackupAlertQueue = new LinkedBlockingQueue<Alert>();
	private static LinkedBlockingQueue<Map> ncmApprovalRequestQueue = new LinkedBlockingQueue<Map>();
	private static LinkedBlockingQueue<ArrayList> ncmFirmwareVulnQueue = new LinkedBlockingQueue<ArrayList>();
	
	/**
	 * Static so each thread is started at most once; the constructor starts a thread only while
	 * its field is still null.
	 */
	private static GenerateTicketForBackupFailure backupAlertThread = null;
	private static GenerateTicketForApprovalRequest approvalRequestThread = null;
	private static GenerateTicketForFirmwareVulnerability fvThread = null;

	public static NCMAlertListener getInstance() {
		if (instance == null) {
			synchronized (NCMAlertListener.class) {
				// The null test is repeated under the class lock, so two threads that both pass
				// the outer check still create only one instance.
				instance = instance == null ? new NCMAlertListener() : instance;
			}
		}
		return instance;
	}
	
	private NCMAlertListener() {
		if(backupAlertThread == null) {
			backupAlertThread = new GenerateTicketForBackupFailure();
		new Thread(backupAlertThread).start();
		}
		
		if(approvalRequestThread == null) {
			approvalRequestThread = new GenerateTicketForApprovalRequest();
			new Thread(approvalRequestThread).start();
		}
		if(fvThread == null) {
			fvThread = new GenerateTicketForFirmwareVulnerability();
			new Thread(fvThread).start();
		}
	}
	
	/**
	 * put on an unbounded LinkedBlockingQueue does not wait for space. The catch covers
	 * interruption and the NullPointerException a null alert causes, logging instead of queueing.
	 */
	public void addAlertToNCMQueue(Alert alert) {
		try {
			ncmBackupAlertQueue.put(alert);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "::: Exception in NCMAlertListener -> addAlertToNCMQueue :::", e);
		}
	}
	
	public void addApprovalReqToNCMQueue(Map ticketDet) {
		try {
			ncmApprovalRequestQueue.put(ticketDet);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "::: Exception in NCMAlertListener -> addApprovalReqToNCMQueue :::", e);
		}
	}
	
	public void addFirmwareVulnDetailsToNCMQueue(ArrayList firmwareVulnDetails) {
		try {
			ncmFirmwareVulnQueue.put(firmwareVulnDetails);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "::: Exception in NCMAlertListener -> addAlertToNCMQueue :::", e);
		}
	}
	
	
	/**
	 * Sends each approval request map to all four ticketing integrations in turn, each call in its
	 * own try, so one failing service does not skip the others.
	 */
	class GenerateTicketForApprovalRequest implements Runnable {

		public void run() {
			while(true) {
				try {
					Map requestMap = ncmApprovalRequestQueue.take();
					try {
						// isCloseReq is read through its string form, so Boolean true or the text
						// "true" in any case selects approveTicket, while a missing key or any
						// other value selects processTicket.
						if(requestMap.containsKey("isCloseReq") && Boolean.valueOf(String.valueOf(requestMap.get("isCloseReq")))){
							try { NCMSDPUtil.getInstance().approveTicket(requestMap);} catch (Exception e) {e.printStackTrace();}
							try { NCMServiceNowUtil.getInstance().approveTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							try { NCMSDPOnDemandUtil.getInstance().approveTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							try { NCMPagerDutyUtil.getInstance().approveTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							} 
						else{
							try { NCMSDPUtil.getInstance().processTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							try { NCMServiceNowUtil.getInstance().processTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							try { NCMSDPOnDemandUtil.getInstance().processTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							try { NCMPagerDutyUtil.getInstance().processTicket(requestMap); } catch (Exception e) {e.printStackTrace();}
							}
					}
					catch (Exception e) { }
				}
				catch(Exception e) { }
			}
		}
	}
	
	/**
	 * For each backup alert, builds an entity name from the alert source and looks up an existing
	 * ticket for it in each connected service. Example: source "router1" gives
	 * "router1_NCM_Backup_Failure". Severity "5" or "-1" closes that ticket; any other severity
	 * raises a new ticket or updates the existing one. The four service blocks run independently,
	 * each with its own catch.
	 */
	class GenerateTicketForBackupFailure implements Runnable {
		/**
		 * Holds the alert currently being processed and is overwritten on each take.
		 */
		Alert alert = null;
		
		public void run() {
			
			while(true) {
				try {
					alert = ncmBackupAlertQueue.take();
					Properties alertProps = alert.getProperties();
					String source = alertProps.getProperty("source");
					String entity = source+"_NCM_Backup_Failure";
					String severity = alertProps.getProperty("severity");
					try {
						if(NCMSDPUtil.getInstance().isSDPConnected() && NCMSDPUtil.getInstance().isSDPBackupFailureEnabled()){
							// Set on the same alertProps object the later service blocks use; the
							// later closing paths also add ticketPriority, copied from priority.
							alertProps.setProperty("entity", entity);
							alertProps.setProperty("resourceID", NCMSDPUtil.getInstance().getOperatorForBackup(source));
							// A null ticket ID means no request exists yet for this entity, so the
							// non-closing branch adds one instead of updating.
							Long ticketId = NCMSDPUtil.getInstance().getTicketIDForRequest(0L, entity);
							Map map = new HashMap();
							map.put("requestID", "-1L");
							map.put("requestType", entity);
								if (severity.equals("5") || severity.equals("-1")) {
										// The closing path updates the request first and then
										// closes it with the same ID.
										NCMSDPUtil.getInstance().updateRequest(alertProps, ticketId, true);
										NCMSDPUtil.getInstance().closeRequest(alertProps, ticketId);
									}
								else{
										if(ticketId == null){
											NCMSDPUtil.getInstance().addRequest(alertProps, map, true);
								}
								else{
											NCMSDPUtil.getInstance().updateRequest(alertProps, ticketId, true);
								}
							}
						}
					}
					catch(Exception e) {

						LOGGER.log(Level.SEVERE, "### ERROR IN RAISING TICKET IN SDP PREMISE FOR BACKUP FAILURE :::", e);

					}
					
					try {	
					if(NCMSDPOnDemandUtil.getInstance().isSDPOnDemandConnected() && NCMSDPOnDemandUtil.getInstance().isBackupAlertEnabled()) {
					
						String ticketId = NCMSDPOnDemandUtil.getInstance().getTicketId(0L, entity);
						if (severity.equals("5") || severity.equals("-1")) {
										alertProps.setProperty("ticketPriority", alertProps.getProperty("priority"));
									NCMSDPOnDemandUtil.getInstance().closeTicket(alertProps, ticketId, true);
									}
						else
									NCMSDPOnDemandUtil.getInstance().raiseBackFailureTicket(alertProps, ticketId);
							}
						} 
					catch(Exception e) {
						e.printStackTrace();
						LOGGER.log(Level.SEVERE, "### ERROR IN RAISING TICKET IN SDP ONDEMAND FOR BACKUP FAILURE :::", e);



					} try {
					if(NCMServiceNowUtil.getInstance().isServiceNowConnected()) {
					// ServiceNow and PagerDuty raise tickets from the Alert object itself but
					// close them from alertProps.
					String ticketId = NCMServiceNowUtil.getInstance().getTicketId(0L, entity);
						
						if(severity.equals("5") || severity.equals("-1")) {
										alertProps.setProperty("ticketPriority", alertProps.getProperty("priority"));
									NCMServiceNowUtil.getInstance().closeTicket(alertProps, ticketId, true);
									}
						else
									NCMServiceNowUtil.getInstance().raiseServiceNowBackFailureTicket(alert, ticketId);
							}
						}
					catch(Exception e) {

						e.printStackTrace();

						LOGGER.log(Level.SEVERE, "### ERROR IN RAISING TICKET IN SERVICE NOW FOR BACKUP FAILURE :::", e);



					}
					
					try {
					if(NCMPagerDutyUtil.getInstance().isPagerDutyConnected()) {
					String ticketId = NCMPagerDutyUtil.getInstance().getTicketId(0L, entity);
						
						if(severity.equals("5") || severity.equals("-1")) {
										alertProps.setProperty("ticketPriority", alertProps.getProperty("priority"));
									NCMPagerDutyUtil.getInstance().closeTicket(alertProps, ticketId, true);
										}
						else
									NCMPagerDutyUtil.getInstance().raisePagerDutyBackFailureTicket(alert, ticketId);
							}
						}
					catch(Exception e) {

						e.printStackTrace();

						LOGGER.log(Level.SEVERE, "### ERROR IN RAISING TICKET IN PAGERDUTY FOR BACKUP FAILURE :::", e);



					}
					
				}
				catch(Exception e) { }
			} 
		}
	}
	
	/**
	 * Only ServiceNow receives firmware vulnerability lists; a failure is logged and the loop
	 * waits for the next list.
	 */
	class GenerateTicketForFirmwareVulnerability implements Runnable {
		ArrayList firmwareVulnDetails = new ArrayList();
		public void run() {
			while(true) {
				try {
					firmwareVulnDetails = ncmFirmwareVulnQueue.take();
				
					try {
						NCMServiceNowUtil.getInstance().processFirmwareVulnerabilityTickets(firmwareVulnDetails);
					}
					catch(Exception e) { LOGGER.log(Level.SEVERE, "### Exception while raising tickets in service now for firmware vulnerability :::", e);}
					
					
				}
				catch(Exception e) { }
			}
		
		}
	}
}
