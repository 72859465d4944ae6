/*
 * Persists the result of a network element discovery workflow into topology storage when the work
 * engine reports completion, then marks the workflow's job as finished. notifyListener is the
 * engine callback. It hands the message to notifyObserver, which takes the discovery context from
 * the message's object store. notifyObserver either merges that context into the stored NEContext
 * (rediscovery) or adds it as a new resource. Job completion runs as a separate step, so it
 * happens even when persisting fails.
 */
package com.adventnet.nms.topo.discovery.wf.network.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.JobStatusUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetworkElementNotifier implements WorkFlowResultListener  {

    private Logger logger = Logger.getLogger(NetworkElementNotifier.class.getName());
    private WorkEngine we = null;

  
    public static final int TOPO_ADD=1;
    public static final int TOPO_UPDATE=2;
    public static final int NETWORKELEMENT_DOWN=3;
    private String topicName="topic/TopoNotificationTopic";

    public NetworkElementNotifier(WorkEngine we) {
        this.we = we;
    }


    /**
     * Failures from notifyObserver are logged and swallowed here so the job-completion step below
     * still runs; no exception from either step leaves this method.
     */
    @Override
    public void notifyListener(WorkFlowEvent evt) {
        WorkFlowMessage msg = evt.getWorkFlowMessage();
        try {
            notifyObserver(msg);
        } catch (Exception e) {
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener",
                    e.getMessage(), e);
        } finally {
            we = null;
        }
        // The job id is read again from the same object store; a message without a JOBID entry
        // finishes without touching job status.
        try {
            ObjectStore store = msg.getObjectStore();
            Long jobid = (Long) store.getObject("JOBID");
            if (jobid != null) {
                JobStatusUtil.workflowCompleted(jobid);

            }
        } catch (Exception e) {
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener",
                    e.getMessage(), e);
        } 
    }

    public static void publishMessage(Serializable dobj, int cause, Long jobid) throws Exception {
      
    }
    /**
     * Returns quietly, writing nothing, when the message is null, when its store has no
     * NetworkElementDiscoveryContext, or when the NEContext row lacks NETWORKELEMENTID. Any
     * failure after those checks is logged with the NEContext row text and rethrown as
     * TopoException.
     */
    public void notifyObserver(WorkFlowMessage ctxt) throws TopoException {
        if (ctxt == null ) {
            return;
        }

        Row neCtxtRow = null;
        try {
            ObjectStore store = ctxt.getObjectStore();
            Long jobid = (Long) store.getObject("JOBID");
            NetworkElementDiscoveryContext neCtxt =
                    (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
            if (neCtxt == null) {
                return;
            }
            DataObject discDO = neCtxt.getDiscoveredDO();
            Object neID = neCtxt.getNEContext().get("NETWORKELEMENTID");
            if (neID == null) {
                return;
            }

            neCtxtRow = neCtxt.getNEContext();
           
            // On rediscovery the stored NEContext is looked up by element id alone, overwritten
            // with the freshly discovered row and merged with the new discovered data; the
            // combined object is then sent as an update. A first discovery instead appends the row
            // to the discovered object and adds it as a new resource.
            if (neCtxt.isRediscovery()) {
                Row neCtxtPK = new Row("NEContext");
                neCtxtPK.set("NETWORKELEMENTID",neCtxtRow.get("NETWORKELEMENTID"));
                DataObject neCtxtDao = DiscoveryUtil.getPersistence().get("NEContext", neCtxtPK);
                neCtxtDao.updateRow(neCtxtRow);
                neCtxtDao.merge(discDO);
                neCtxtDao.getRows("ResourceConnection");
                DataObject updatedDO = DiscoveryUtil.getTopoAPI().updateResource(neCtxtDao);
                logger.log(Level.FINEST, "Updating discovered DataObject {0}", updatedDO);
                
              
            } else {
                discDO.addRow(neCtxtRow);
                DataObject discoveredDO = DiscoveryUtil.getTopoAPI().addResource(discDO);
                logger.log(Level.FINEST, "Adding discovered DataObject {0}", discoveredDO);
               
            }
            // The context is written back under the key it was read from, and only after the add
            // or update returned without throwing.
            store.addObject("NetworkElementDiscoveryContext", neCtxt);
            
        } 
        catch (DataAccessException e) {
            // neCtxtRow is still null when the failure came before the NEContext row was taken, so
            // the logged message can be null.
            String str = null;
            if (neCtxtRow != null) {
                str = neCtxtRow.toString();
            }
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", str, e);
            throw new TopoException(e.getMessage(), e);
        } 
        catch (Exception sys) {
            String str = null;
            if (neCtxtRow != null) {
                str = neCtxtRow.toString();
            }
            logger.logp(Level.WARNING, "NetworkElementNotifier", "notifyListener", str, sys);
            throw new TopoException(sys.getMessage(), sys);
        }

   }

}
