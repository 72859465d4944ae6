package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.common.task.DefinitionTask;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.UniqueValueHolder;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.TaskExecutionException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Default sub component discovery.
 * The components of the same type are discovered level by level,
 * starting at the level of the given component configuration.
 * This will happen till no component configuration is found for the next level.
 *
 */

public class SubComponentDiscovery implements DataTypeConverter {
    
    /**
     * <code>logger</code> stores the logger object.
     */    
    private static Logger logger =
    Logger.getLogger(SubComponentDiscovery.class.getName());
    
    /**
     * Does nothing.
     *
     * @throws TaskExecutionException never thrown here.
     */
    public void stopTask() throws TaskExecutionException{
    }
    
    /**
     * Discovers the sub components of a discovered Resource.
     *
     * @param store the object store holding the discovery context.
     * @param componentConf the configuration of the component to start from.
     * @throws TopoException when the configuration could not be read.
     */
    public static void discoverSubComponents(ObjectStore store,Row componentConf) throws TopoException{    
        Object[] param={store,componentConf};
        logger.entering("SubComponentDiscoveryTask","executeTask",param);
        try{
            NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
            Object neId = neCtxt.getNEContext().get("NETWORKELEMENTID");
            logger.log(Level.FINEST," discoverComponent {0}:: for host ::{1}",new Object[]{componentConf,neCtxt.getRemoteHost()});
            // COMPONENTLEVEL must be present and a Long. A null value fails on unboxing with a
            // NullPointerException.
            long level = (Long)componentConf.get("COMPONENTLEVEL");
            long firstLevel=level;
            // Walks the levels upward from the given level. Each pass queries configurations with
            // the same hierarchy id and component type at the current level. The walk ends when a
            // level has no configurations. For example, starting at level 2 with configurations at
            // levels 2, 3 and 4, the query at level 5 finds none and the method returns.
            while(true) {
                Table ent = new Table("NetworkComponentConfiguration");
                SelectQuery selectquery = new SelectQueryImpl(ent);
                Column selectAtt = new Column("NetworkComponentConfiguration", "*");   
                //No i18N             
                selectquery.addSelectColumn(selectAtt);
                Column at1 = new Column("NetworkComponentConfiguration", "COMPONENTHIERARCHYID");  
                //no I18N              
                Criteria ct1 = new Criteria(at1, componentConf.get("COMPONENTHIERARCHYID"), 0);  
                //No I18N
                Column at2 = new Column("NetworkComponentConfiguration", "COMPONENTLEVEL");   
                //No I18N          
                Criteria ct2 = new Criteria(at2, new Long(level), 0);            
                //NO I18N
                Column at3 = new Column("NetworkComponentConfiguration", "COMPONENTTYPE");  
                //No I18N              
                Criteria ct3 = new Criteria(at3, componentConf.get("COMPONENTTYPE"), 0);            
                //No I18N
                selectquery.setCriteria(ct3.and(ct2.and(ct1)));
                Collection currentCompList =null;
                DataObject tempDO = DiscoveryUtil.getConfigurationRecord(selectquery);                
                currentCompList = DiscoveryUtil.getList(tempDO.getRows("NetworkComponentConfiguration"));        
                logger.log(Level.FINEST," Query executed is {0} :: currentCompList {1}:: for host ::{2}",new Object[]{selectquery,currentCompList,neCtxt.getRemoteHost()});
                // This is the only normal exit from the level loop. Component configurations must
                // therefore stop at some level, or the loop never ends.
                if(currentCompList == null  || currentCompList.size()<=0) {
                    return ;
                }
                Iterator it = currentCompList.iterator();
                while(it.hasNext()) {
                    Row currentConf = (Row)it.next();
                    neCtxt.setCurrentPersonality((String)currentConf.get("COMPONENTTYPE"));
                    // On rediscovery, the components already modelled for this type are merged
                    // into the discovered data when they include an NCMDevices row. Failures in
                    // fetching or merging are ignored, so discovery of this configuration goes on.
                    if(neCtxt.isRediscovery()){
                        DataObject compDO =null;
                        try{
                            compDO = ModelingUtil.getComponents((String)currentConf.get("COMPONENTTYPE"),(Long)neId);
                        }catch(TopoException dae){
                        }
                        try{
                            logger.log(Level.FINEST,"Component discovered {0}",compDO);
                            if(compDO != null && compDO.getFirstRow("NCMDevices")!=null){
                                neCtxt.getDiscoveredDO().merge(compDO);
                            }
                        }catch(DataAccessException dae){
                        }
                    }
                    neCtxt.getJCAProperties().put("CURRENTCONFIGURATION",currentConf);
                    if(! IdentificationTask.executeTask(store,currentConf)){
                        logger.log(Level.FINEST,"Identification Failed for Component {0} for host {1}",new Object[]{currentConf,neCtxt.getRemoteHost()});
                        // A failed identification abandons the rest of this level only. The level
                        // is still incremented, and the next level is queried.
                        break;
                    }
                    DefinitionTask.executeTask(store,currentConf,false);
                    // The connection is cleared on the context read at the start. The context is
                    // not read from the store again here, unlike in ServiceDiscoveryTask.
                    DataRetrievalTask.clearConnection(neCtxt,currentConf);
                }
                level = level + 1;
            }
        }catch(DataAccessException e) {
            throw new TopoException(e.getMessage(),e);            
        }finally{
            logger.exiting("SubComponentDiscoveryTask","executeTask",store);
        }        
    }
    
    /**
     * Adds a ResourceContainer row for the parent and container name when resourceDO has none yet.
     * Returns true only when a row was added. A DataAccessException while looking up rows is
     * ignored and gives false.
     */
    private static boolean checkAndAddContainer(Object parentresourceId, String containername, DataObject resourceDO)throws TopoException{
        Object[] param={parentresourceId, containername};
        logger.entering("SubComponentDiscoveryTask","checkAndAddContainer",param);
        boolean retBool=false;
        try{              
            Column at    = new Column("ResourceContainer", "RESOURCEID");     //No I18N
            Criteria ct  = new Criteria(at, parentresourceId, 0); 
            Column at1   = new Column("ResourceContainer", "CONTAINERNAME"); //No I18N
            Criteria ct1 = new Criteria(at1, containername, 0);
            ct = ct.and(ct1);
            try{
                Iterator  neIt =resourceDO.getRows("ResourceContainer",ct);
                if(!neIt.hasNext()){
                    Row contRow = new Row("ResourceContainer");
                    contRow.set("RESOURCEID",parentresourceId);
                    contRow.set("CONTAINERNAME",containername);
                    resourceDO.addRow(contRow);
                    retBool=true;
                }
            }catch(DataAccessException e){
            }
            return retBool;
        }finally{
            logger.exiting("SubComponentDiscoveryTask","checkAndAddContainer",String.valueOf(retBool));
        }        
    }
    
    /**
     * converts the Discovered data in the resourceDO to a state suitable for merging with discovered data.
     * @param resourceDO the DataObject containing the discovered data.
     * @param prop the properties instance which containes the current context of the discovery of a Network Element.
     * @param relRow the row instance indicating to which table does the discovered data belongs to.
     * @param converterRow the row containing the metadata of the converter.
     * @return boolean value indicating whether the DataObject instance has been conveted successfully
     */
    @Override
    public boolean convertData(DataObject resourceDO,HashMap prop,Row relRow,Row converterRow){
        Object[] param= {prop, relRow, converterRow};
        logger.entering("SubComponentDiscovery","convertData",param);
        try{                        
            Row resRowPK = new Row("NCMDevices");
            resRowPK.set("RESOURCEID",relRow.get("RESOURCEID"));
            Iterator resIt = resourceDO.getRows("NCMDevices",resRowPK);        
            while(resIt.hasNext()){
                Row tempRow = (Row)resIt.next();
                // The ComponentContainment container row is added when missing, and a
                // ResourceContainee row is added for every matching NCMDevices row that has none,
                // neither in resourceDO nor stored by an earlier discovery (a resource whose id is
                // not generated yet has none stored).
                checkAndAddContainer(prop.get("NETWORKELEMENTID"),"ComponentContainment", resourceDO);
                Row ctneeRow=new Row("ResourceContainee");                    
                ctneeRow.set("RESOURCEID",tempRow.get("RESOURCEID"));
                ctneeRow.set("CONTAINERNAME","ComponentContainment");
                if(resourceDO.findRow(ctneeRow) == null && (tempRow.get("RESOURCEID") instanceof UniqueValueHolder
                        || !DiscoveryUtil.getPersistence().get("ResourceContainee",ctneeRow).containsTable("ResourceContainee"))){
                    ctneeRow.set("PARENTID",prop.get("NETWORKELEMENTID"));
                    resourceDO.addRow(ctneeRow);
                }                 
            }        
        }catch(DataAccessException dae){
            // Errors are logged, and the result is still true, so the later converters run.
            logger.logp(Level.WARNING,"SubComponentDiscovery","convertData",dae.getMessage(),dae);     
            return true;
        }catch(TopoException dae){
            logger.logp(Level.WARNING,"SubComponentDiscovery","convertData",dae.getMessage(),dae);     
            return true;        
        }finally{
            logger.exiting("SubComponentDiscovery","convertData",resourceDO);
        }        
        return true;
    }
}
