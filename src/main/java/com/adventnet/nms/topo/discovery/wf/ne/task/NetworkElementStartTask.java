package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.logging.Logger;

/**
 * Task that is executed to initiate the discovery of a NetworkElement.
 *
 */
public class NetworkElementStartTask implements Task{
    /**
     * The logger variable.
     */    
    private static Logger logger=Logger.getLogger(NetworkElementStartTask.class.getName());
    
    /**
     * Task run to initiate the discovery of a NetworkElement.
     * 
     * @param ctxt the Task Context.
     * @throws TaskExecutionException  when error during execution.
     * @see Task 
     */
    public  void executeTask(TaskContext ctxt) throws TaskExecutionException {
        Object[] param={ctxt,ctxt.getTaskConstants()};
        logger.entering("NetworkElementStartTask","executeTask",param);
        ObjectStore store =null;
        try{
            store=ctxt.getObjectStore();
            updateContext(ctxt,store);
        }catch(TopoException e){
            // Only TopoException is wrapped. Runtime failures, such as a missing context causing a
            // NullPointerException, pass through unwrapped.
            throw new TaskExecutionException(e);            
        }finally{
            logger.exiting("NetworkElementStartTask","executeTask",store);
        }        
    }
    
    /**
     * Switches the shared discovery context to the "NetworkElement" personality. The context is
     * read from the store and then written back under the same key, so later tasks in the workflow
     * see the change. A TopoException from here is wrapped as a TaskExecutionException by the
     * caller.
     */
    private void updateContext(TaskContext ctxt,ObjectStore store) throws TopoException{    
        NetworkElementDiscoveryContext neCtxt=(NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
        neCtxt.setCurrentPersonality("NetworkElement");
        // The write-back keeps the store entry in step with the changed context. Keep it after the
        // personality is set.
        store.addObject("NetworkElementDiscoveryContext",neCtxt);
    }

    /**
     * Task run to stop the discovery of a NetworkElement.
     * 
     * @throws TaskExecutionException  when error during execution.
     * @see Task 
     */
    public void stopTask() throws TaskExecutionException {                
    }    
}
