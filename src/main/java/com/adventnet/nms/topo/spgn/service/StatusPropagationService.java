/*
 * Runs status propagation as a lifecycle service that is fed by messages. start() looks up the
 * "Topo" bean, subscribes this object to the "SPTopic" topic and then starts
 * ResourceContainerHandler. After that, each message arrives in onMessage, is cast to a DataObject
 * and is passed to StatusPropagationHandler.handleSP. stop() and destroy() do nothing.
 */
package com.adventnet.nms.topo.spgn.service;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.mfw.service.Service;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.nms.topo.spgn.internal.ResourceContainerHandler;
import com.adventnet.nms.topo.spgn.internal.StatusPropagationHandler;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusPropagationService implements Service,MessageListener
{
    private Logger logger = Logger.getLogger(StatusPropagationService.class.getName());
    private TopoAPI discAPI = null;
    private String spTopicName = "SPTopic";
    private String mode = "SYNC;";

    public StatusPropagationService() throws Exception{}

    public String getName()
    {
        return "StatusPropagationService"; 
    }

    public void create(DataObject dobj) throws Exception{}

    /**
     * The steps run in order, so a failed lookup or subscription leaves ResourceContainerHandler
     * unstarted. Any failure is logged at WARNING and rethrown, so the caller sees the start fail.
     */
    public void start() throws Exception
    {
        try
        {
            discAPI = (TopoAPI) BeanUtil.lookup("Topo");
            initJMSConnection();
            ResourceContainerHandler.start();
        }
        catch(Exception e)
        {
            logger.logp(Level.WARNING,"StatusPropagationService","startService",e.getMessage(),e);
            throw e;
        }
    }

    public void stop() throws Exception 
    {
    
    }

    public void destroy() throws Exception
    {
    }

    private void initJMSConnection() throws Exception
    {
        Messenger.subscribe(spTopicName,this,true,null);
    }

    /**
     * Every exception is logged at SEVERE and is not passed back to the messenger. This includes
     * the ClassCastException thrown when the message is not a DataObject.
     */
    public void onMessage(Object msgArg)
    {
        logger.entering("StatusPropagationService","onMessage");
        try
        {
            DataObject dao = (DataObject)msgArg;        
            logger.log(Level.FINEST,"Status Information obtained in StatusPropagationService is {0}",dao);
            StatusPropagationHandler.handleSP(dao);
        }
        catch(Exception je)
        {
            logger.logp(Level.SEVERE,"StatusPropagationService","onMessage",je.getMessage(),je);
        }
        finally
        {
            logger.exiting("StatusPropagationService","onMessage");
        }    
    }
    
    public void setPropagationMode(String mode)
    {
			this.mode = mode;
    }
}
