/*
 * Propagates alarm status from a batch of AlarmStateHolder rows to related resources. handleSP
 * drives the flow: it resolves each row's propagate criteria, finds containment ancestors for the
 * whole batch and preloads their NCMDevices and AlarmStateHolder rows into per-id DataObjects.
 * Then, for each source row, it propagates to relation targets chosen by a pluggable
 * StatusPropagateCriteria, to the groups holding the resource, and to container ancestors. Each
 * target's new PROPAGATEDSTATUS comes from a pluggable StatusUpdateCriteria, whose class name is
 * cached in a map that lives for one handleSP call. Failures surface as TopoException.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.grouping.GroupingAPI;
import com.adventnet.grouping.GroupingException;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.topo.ResourceContainment;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusPropagationHandler
{
	private static String className=StatusPropagationHandler.class.getName();
	private static Logger logger=Logger.getLogger(className);
        /**
         * Grouping service looked up on first use by getGroupAPI and then shared through this
         * static field by every call; handleSPForGroup reads it directly after calling
         * getGroupAPI.
         */
        private static GroupingAPI gApi=null;

	/**
	 * Maps each propagate-criteria name used by the input AlarmStateHolder rows to its
	 * StatusPropagateCriteria row, fetched in one query. Returns null, not an empty map, when no
	 * row names a criteria. handleSP only indexes the map for rows with a non-null name, and such
	 * a row is what makes the map get built, so the null case is never dereferenced. Duplicate
	 * names go into the query as they are; the map keeps one row per SPCNAME.
	 */
	private static HashMap getAllSPCRows(DataObject dao) throws TopoException
	{
                logger.entering("StatusPropagationHandler","getAllSPCRows");
                HashMap spcMap = null;
		try
		{
			ArrayList spcNames=new ArrayList();

			Iterator it=dao.getRows("AlarmStateHolder");
			while(it.hasNext())
			{
				Row ashRow=(Row)(it.next());
				String spcName=(String)(ashRow.get("STATUSPROPAGATECRITERIA"));
				if(spcName!=null)
					spcNames.add(spcName);
			}
			logger.log(Level.FINEST,"The SPCNames for which relationship propagtion has to be done are {0}",spcNames);
			int len=spcNames.size();
			if(len>0)
			{
                                spcMap = new HashMap();
				String[] spcNamesArray=(String[])(spcNames.toArray(new String[len]));
				SelectQuery query = new SelectQueryImpl(new Table("StatusPropagateCriteria"));
				query.addSelectColumn(new Column("StatusPropagateCriteria", "*"));
				query.setCriteria(new Criteria(new Column("StatusPropagateCriteria","SPCNAME"),spcNamesArray,8));
				DataObject spcDO=DiscoveryUtil.getPersistence().get(query);
				Iterator spcIt=spcDO.getRows("StatusPropagateCriteria");
				while(spcIt.hasNext())
				{
					Row spcRow=(Row)spcIt.next();
					spcMap.put(spcRow.get("SPCNAME"),spcRow);
				}
			}	
			return 	spcMap;
	
		}
		catch(Exception e){throw new TopoException(e.getMessage(),e);}
                finally
                {
			logger.exiting("StatusPropagationHandler","getAllSPCRows",spcMap);
                }
	}

	/**
	 * Entry point for a batch of changed AlarmStateHolder rows in dao. The order matters: criteria
	 * rows, the container grouping and the ancestor data are built for the whole batch first, so
	 * the per-row propagation below works from preloaded data instead of querying ancestors row by
	 * row.
	 */
	public static void handleSP(DataObject dao) throws TopoException
	{
                logger.entering(className,"handleSP");
		HashMap spcMap=getAllSPCRows(dao);
                HashMap sucMap=new HashMap();
		// Maps each container name to the NCMDevices key rows of its containees; ancestors are
		// fetched per container because getAllAscendants takes one container name.
		HashMap containerGroup=formContainerNameGroup(dao);

		HashMap ancestorsMap=new HashMap();
		try
		{
			Set containerNames=containerGroup.keySet();
			Iterator cnit=containerNames.iterator();
			while(cnit.hasNext())
			{
				String cName=(String)cnit.next();
				List ids=(List)containerGroup.get(cName);
				// Results from every container are merged. The keys are rows, and they are later
				// looked up with freshly built NCMDevices rows that carry only RESOURCEID.
				Map tempancestorsMap = ResourceContainment.getInstance().getAllAscendants(ids, cName);
				logger.log(Level.FINEST,"The ancestors for the RESOURCEID {0} are {1}",new Object[]{ids,tempancestorsMap});
				ancestorsMap.putAll(tempancestorsMap);
			}
			// Flattened ancestor ids of all source rows. One id can appear several times; its
			// DataObject below is then created more than once, and the last, still empty, one is
			// kept.
			ArrayList allancestors=new ArrayList();
			Set resrows=ancestorsMap.keySet();
			Iterator resrowsit=resrows.iterator();
			while(resrowsit.hasNext())
			{
				Row resrow=(Row)resrowsit.next();
				List resids=(List)ancestorsMap.get(resrow);
				allancestors.addAll(resids);
			}

			// one DataObject per ancestor id, holding its NCMDevices and AlarmStateHolder rows
			DataObject relDO=getDO(allancestors);
			// Gives each ancestor id its own DataObject, so a container update later persists only
			// that ancestor's rows.
			HashMap relMap=new HashMap();
			for(int i=0;i<allancestors.size();i++)
			{
				DataObject idDO = DiscoveryUtil.getPersistence().constructDataObject();
				relMap.put(allancestors.get(i),idDO);
			}
			
			Iterator resourceIt=relDO.getRows("NCMDevices");
			while(resourceIt.hasNext())
			{
				Row resourceRow=(Row)resourceIt.next();
				Long resourceID=(Long)resourceRow.get("RESOURCEID");
				DataObject idDO=(DataObject)relMap.get(resourceID);
				// clearOperations drops the operation recorded by addRow, so the preloaded row is
				// not written back when this DataObject is later persisted; only explicit
				// updateRow changes remain.
				idDO.addRow(resourceRow);
				((WritableDataObject)idDO).clearOperations();
				relMap.put(resourceID,idDO);
			}
			Iterator ashIt=relDO.getRows("AlarmStateHolder");
			while(ashIt.hasNext())
			{
				Row ashRow=(Row)ashIt.next();
				Long resourceID=(Long)ashRow.get("RESOURCEID");
				DataObject idDO=(DataObject)relMap.get(resourceID);
				idDO.addRow(ashRow);
				((WritableDataObject)idDO).clearOperations();
				relMap.put(resourceID,idDO);
			}
			Iterator it=dao.getRows("AlarmStateHolder");
			while(it.hasNext())
			{
				Row row=(Row)it.next();
				ArrayList tableNames = new ArrayList();
				tableNames.add("AlarmStateHolder");
				// Holds only this row's AlarmStateHolder data, and is what each
				// StatusUpdateCriteria receives as the propagation source.
				DataObject partialDO = dao.getDataObject(tableNames , row);
				Integer strstatus=(Integer)row.get("ALARMSTATUS");
				row.set("ALARMSTATUS",strstatus);
				int status=strstatus.intValue();
				// A negative status returns from handleSP itself, so this row and every row after
				// it in the batch get no propagation, while earlier rows have already been
				// persisted.
				if(status<0)
				{
					logger.log(Level.WARNING,"Status Propagation cannot be done for a non critical node");
					return;
				}

				String spcName=(String)row.get("STATUSPROPAGATECRITERIA");
				if(spcName!=null)
				{
					// If no StatusPropagateCriteria row matches the name, spcRow is null and the
					// next access fails, which the outer catch turns into TopoException.
					Row spcRow=(Row)spcMap.get(spcName);
                                        logger.log(Level.FINEST,"propagating status for criteria : {0}", spcName);
					String spcClass=(String)spcRow.get("SPCCLASSNAME");
					if(spcClass!=null)
					{
						handleSPForRelations(row,partialDO,spcClass,sucMap);
                                                logger.log(Level.FINEST,"status propagation completed for relations for ash : {0}", row);
					}
					// PROPAGATETOGROUP and PROPAGATETOCONTAINER are unboxed directly, so a null
					// column value also ends in TopoException.
					Boolean group=(Boolean)spcRow.get("PROPAGATETOGROUP");
					if(group.booleanValue())
					{
						handleSPForGroup(row,partialDO,sucMap);
                                                logger.log(Level.FINEST,"status propagation completed for group for ash : {0}", row);
					}
					Boolean cont=(Boolean)spcRow.get("PROPAGATETOCONTAINER");
					if(cont.booleanValue())
					{
						// The key is built the same way as in formContainerNameGroup so that it
						// matches the ancestorsMap entry. A resource with no containment entry
						// gets null ancestors, and handleSPForContainer then returns early.
						Row rrow=new Row("NCMDevices");
						rrow.set("RESOURCEID",row.get("RESOURCEID"));
						List ancestors=(List)ancestorsMap.get(rrow);
						handleSPForContainer(row,partialDO,sucMap,relMap,ancestors);
                                                logger.log(Level.FINEST,"status propagation completed for container for ash : {0}",row);
					}
				}
				else
				{
					Row rrow=new Row("NCMDevices");
					rrow.set("RESOURCEID",row.get("RESOURCEID"));
					List ancestors=(List)ancestorsMap.get(rrow);
					handleSPForContainer(row,partialDO,sucMap,relMap,ancestors);
                                        logger.log(Level.FINEST,"status propagation completed for container for ash : {0}",row);
				}
			}
		}
		catch(Exception e){throw new TopoException(e.getMessage(),e);}
                finally
                {
			logger.exiting(className,"handleSP");
                }
	}

	/**
	 * Instantiates the criteria class by name through the thread's context class loader, so the
	 * class needs an accessible no-argument constructor. The ids it returns are loaded with getDO.
	 * Each target's AlarmStateHolder row gets a status computed from the source partialDO, and all
	 * changes are written in one update. A computed status of 0 leaves a target untouched. The
	 * exiting log is skipped when an exception is thrown.
	 */
	private static void handleSPForRelations(Row row,DataObject dao, String spcClass,HashMap sucMap) throws TopoException
	{
                logger.entering(className,"handleSPForRelations");
		try
		{
			StatusPropagateCriteria spc=(StatusPropagateCriteria)Thread.currentThread().getContextClassLoader().loadClass(spcClass).newInstance();
			List list=spc.getIDsToPropagate(row);
			logger.log(Level.FINEST,"list of ids obtained to propagate status for resource id : {0} are : {1}", new Object[]{row.get("RESOURCEID"),list});
			DataObject reldao=getDO(list);
	   		Iterator it=reldao.getRows("AlarmStateHolder");
			while(it.hasNext())
			{
				Row ashRow=(Row)it.next();
				// Targets without an update criteria are never changed.
				String sucName=(String)ashRow.get("STATUSUPDATECRITERIA");				
				if(sucName!=null)
				{
					String sucClass = getSUCClass(sucName,sucMap); 
					StatusUpdateCriteria suc=(StatusUpdateCriteria)Thread.currentThread().getContextClassLoader().loadClass(sucClass).newInstance();
					int pStatus=suc.getPropagatedStatus(ashRow,dao);
					if(pStatus!=0)
					{
						ashRow.set("PROPAGATEDSTATUS", new Integer(pStatus));
						logger.log(Level.FINEST , "The AlarmStateHolder row with the updated propagated status is {0}", ashRow );
						reldao.updateRow(ashRow);
					}
				}
			}
			logger.log(Level.FINEST,"The Final Propagated DataObject is {0}", reldao );
			DiscoveryUtil.getPersistence().update(reldao);
			logger.log(Level.FINEST,"Propagation is successfull for NCMDevices {0}", row);
		}
		catch(ClassNotFoundException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(InstantiationException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(IllegalAccessException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(DataAccessException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(Exception e)
		{	throw new TopoException(e.getMessage(),e);	}
                logger.exiting(className,"handleSPForRelations");
        }

	/**
	 * Reads the NCMDevices and AlarmStateHolder rows for the given resource ids in one call. Every
	 * element must be a Long, because getlongArray casts each one.
	 */
	private static DataObject getDO(List list) throws TopoException
	{
                logger.entering(className,"getDO");
		try
		{
			long[] ids=getlongArray(list);
			Criteria criteria=new Criteria(new Column("NCMDevices","RESOURCEID"),ids,8);
			ArrayList tableNames=new ArrayList();
			tableNames.add("NCMDevices");
			tableNames.add("AlarmStateHolder");
			DataObject propageDO=DiscoveryUtil.getPersistence().get(tableNames,criteria);
			logger.log(Level.FINEST,"The NCMDevices to which status are to be propagated are {0}", propageDO );     
			return 	propageDO;
		}
		catch(DataAccessException e){throw new TopoException(e.getMessage(),e);}
		catch(Exception e){throw new TopoException(e.getMessage(),e);}
		finally
		{
                        logger.exiting(className,"getDO");
		}
	}
	
	/**
	 * Unboxes a list of Long ids. A null or non-Long element throws, which getDO turns into
	 * TopoException.
	 */
	private static long[] getlongArray(List list)
	{
		int size=list.size();
		long[] ids=new long[size];
		for(int i=0;i<size;i++)
		{
			ids[i]=((Long)list.get(i)).longValue();
		}
		return ids;
	}

	/**
	 * Groups the input rows' resources by container. It builds an NCMDevices key row per
	 * AlarmStateHolder row, reads their ResourceContainee rows in one call, and maps each
	 * CONTAINERNAME to the key rows of its containees. A resource with several ResourceContainee
	 * rows lands in several lists.
	 */
	private static HashMap formContainerNameGroup(DataObject dao) throws TopoException
	{
                logger.entering(className,"formContainerNameGroup");
		HashMap containerMap=new HashMap();
		try
		{
			Iterator it=dao.getRows("AlarmStateHolder");
			List idList=new ArrayList();
			while(it.hasNext())
			{
				Row ashRow=(Row)it.next();
				Row rrow=new Row("NCMDevices");
				rrow.set("RESOURCEID",ashRow.get("RESOURCEID"));
				idList.add(rrow);
			}
			DataObject dobj=DiscoveryUtil.getPersistence().get("ResourceContainee",idList);
			logger.log(Level.FINEST,"The ResourceContainee DAO is {0}", dobj);     
			Iterator rcit=dobj.getRows("ResourceContainee");
			while(rcit.hasNext())
			{
				Row rcrow=(Row)rcit.next();
				Row rrow=new Row("NCMDevices");
				rrow.set("RESOURCEID",rcrow.get("RESOURCEID"));
				String containerName=(String)rcrow.get("CONTAINERNAME");
				// The list is created the first time a container is seen and put back into the map
				// each time; putting back an existing list is harmless.
				List ids=(List)containerMap.get(containerName);
				if(ids==null)
				{
					ids=new ArrayList();
					ids.add(rrow);
				}
				else
				{
					ids.add(rrow);
				}
				containerMap.put(containerName,ids);
			}
			logger.log(Level.FINEST,"The ContainerName - ID's group formed is : {0}", containerMap);     
			return containerMap;
		}
		catch(DataAccessException e){throw new TopoException(e.getMessage(),e);}
		catch(Exception e){throw new TopoException(e.getMessage(),e);}
                finally
                {
			logger.exiting(className,"formContainerNameGroup");
                }
	}

	/**
	 * Applies the update criteria to each ancestor in list order, using the preloaded per-ancestor
	 * DataObjects from relMap. The update goes into relMap's DataObject, so a later source row in
	 * the same handleSP call that shares this ancestor sees the PROPAGATEDSTATUS written here.
	 * Each changed ancestor is persisted on its own, not in one batch.
	 */
	private static void handleSPForContainer(Row row, DataObject dao , HashMap sucMap,HashMap relMap,List ancestors) throws TopoException
	{
                logger.log(Level.FINEST,"handleSPForContainer invoked with ancestors list : {0}",ancestors);
		if(ancestors==null)
		{
			logger.log(Level.FINEST,"ancestors list obtained is null, return");
			return;
			
		}
		try
		{
			int ancLen=ancestors.size();
			DataObject updateDO=null;
			for(int i=0;i<ancLen;i++)
			{
				Object tempresourceID=ancestors.get(i);
				Row tempRow=new Row("AlarmStateHolder");
				tempRow.set("RESOURCEID",tempresourceID);
				Row ashRow=null;
				try
				{
					// An ancestor whose AlarmStateHolder lookup raises DataAccessException is
					// skipped, and the rest of the ancestors are still processed.
					DataObject ashDO=(DataObject)relMap.get(tempresourceID);
					ashRow=ashDO.getFirstRow("AlarmStateHolder");
				}
				catch(DataAccessException dae)
                                {
					logger.log(Level.FINEST,"No AlarmStateHolder row found for {0}",tempresourceID);
					continue;
				}
				String sucName=(String)ashRow.get("STATUSUPDATECRITERIA");				
				logger.log(Level.FINEST,"The AlarmStateHolder row which is currently propagated is {0}",ashRow);
				if(sucName!=null)
				{
					String sucClass = getSUCClass(sucName,sucMap);
					StatusUpdateCriteria suc=(StatusUpdateCriteria)Thread.currentThread().getContextClassLoader().loadClass(sucClass).newInstance();
					int pStatus=suc.getPropagatedStatus(ashRow,dao);
					if(pStatus!=0)
					{
						ashRow.set("PROPAGATEDSTATUS", new Integer(pStatus));
						logger.log(Level.FINEST,"The AlarmStateHolder row with the updated propagated status is {0}",ashRow);
						DataObject tempupdateDO=(DataObject)relMap.get(tempresourceID);
						tempupdateDO.updateRow(ashRow);
						logger.log(Level.FINEST,"The Updated DataObject is {0}",tempupdateDO);
						DiscoveryUtil.getPersistence().update(tempupdateDO);
					}
				}
			}	
			logger.log(Level.FINEST,"Propagation is successfull for NCMDevices {0}", row);
		}
		catch(ClassNotFoundException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(InstantiationException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(IllegalAccessException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(DataAccessException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(Exception e)
		{	throw new TopoException(e.getMessage(),e);	}
                finally
                {
		        logger.exiting(className,"handleSPForContainer");
                }
	}

	/**
	 * Updates each group that holds the source resource. For every group, the member table is
	 * joined to NCMDevices and AlarmStateHolder through the group's alias column and filtered to
	 * this group value and this member. This yields the member row, with its threshold, and the
	 * group's own AlarmStateHolder row.
	 */
	private static void handleSPForGroup(Row row,DataObject dao,HashMap sucMap) throws TopoException
	{
                Object params[] = new Object[] {row,dao};
                logger.entering(className,"handleSPForGroup",params);
		try
                {
                	getGroupAPI();
                        Row rrow=new Row("NCMDevices");
                        Long memberId= (Long)row.get("RESOURCEID");
			rrow.set("RESOURCEID",memberId);
                        // A null groups DataObject means there is no group to update.
                        DataObject gdao = gApi.getGroups(rrow);
                        logger.log(Level.FINEST,"Groups obtained are {0}",gdao);
			if(gdao==null)
				return;
			Integer asobj=(Integer)row.get("ALARMSTATUS");
			int as=asobj.intValue();
			ArrayList idRows=new ArrayList(); 
			Iterator gIt = gdao.getRows("AaaGroups");
			while(gIt.hasNext())
			{
				Row agRow=(Row)gIt.next();				
				Row gmRow =gdao.getFirstRow("GroupMetaData",agRow);
				String tableName = (String)agRow.get("GROUPMEMBERTABLENAME");
				String gColumnName =(String) gmRow.get("GROUPALIAS");
				String value=(String) gmRow.get("COLUMNVALUE");
				String mColumnName =(String) gmRow.get("MEMBERALIAS");
				SelectQuery query = new SelectQueryImpl(new Table(tableName));
				String[] baseCol = {gColumnName};
				String[] refCol = {"RESOURCEID"};
				query.addJoin(new Join(tableName,"NCMDevices",baseCol,refCol,2));
                                query.addJoin(new Join("NCMDevices","AlarmStateHolder",refCol,refCol,2));
				query.addSelectColumn(new Column(tableName, "*"));
				query.addSelectColumn(new Column("NCMDevices", "*"));
                                query.addSelectColumn(new Column("AlarmStateHolder", "*"));
				Criteria criteria = new Criteria(new Column(tableName,gColumnName), value, 0);
				criteria=criteria.and(new Criteria(new Column(tableName,mColumnName),memberId,0));
				query.setCriteria(criteria);
				DataObject mdao=DiscoveryUtil.getPersistence().get(query);
                                logger.log(Level.FINEST,"Member DAO obtained for query {0} is {1}",new Object []{query,mdao});
				Row gmr = mdao.getFirstRow(tableName);
				Row ash=mdao.getFirstRow("AlarmStateHolder");			
				// The group's current status is PROPAGATEDSTATUS when it is set, otherwise
				// ALARMSTATUS.
				Object tempobj=ash.get("PROPAGATEDSTATUS");
				if(tempobj==null)
					tempobj=ash.get("ALARMSTATUS");
                                int cs=((Integer)(tempobj)).intValue();
				// The threshold column holds a severity id; it is resolved to its numeric
				// SEVERITYVALUE so it can be compared with status values.
				String severity=(String)gmr.get("STATUSPROPAGATIONTHRESHOLD");
				Row sRow=new Row("SeverityNode");
				sRow.set("SEVERITYID",severity);
				Object obj=DiscoveryUtil.getSeverityAPI().getSeverityNode(sRow).getFirstValue("SeverityNode","SEVERITYVALUE");
				int spt=((Integer)obj).intValue();
				logger.log(Level.FINEST,  " The ALARMSTATUS of the member, current status of the Group and STATUSPROPAGATIONTHRESHOLD are {0}, {1}, {2} respectively",new Object[]{new Integer(as),new Integer(cs),new Integer(spt)});
				// The group is recomputed when the member's status compares at or above the
				// threshold, or below the group's current status; otherwise this group is left as
				// it is.
				if(DiscoveryUtil.getSeverityAPI().compare(as,spt)>=0 || DiscoveryUtil.getSeverityAPI().compare(as,cs)<0 )
                                {
                                        logger.log(Level.FINEST, "Group status is going to be updated ");
					String sucName=(String)ash.get("STATUSUPDATECRITERIA");
					if(sucName!=null)
					{
						String sucClass = getSUCClass(sucName,sucMap);
						StatusUpdateCriteria suc=(StatusUpdateCriteria)Thread.currentThread().getContextClassLoader().loadClass(sucClass).newInstance();
						// As on the other paths, a result of 0 means no change, and each changed
						// group is persisted separately.
						int pStatus=suc.getPropagatedStatus(ash,dao);
						if(pStatus!=0)
						{
							ash.set("PROPAGATEDSTATUS",new Integer(pStatus));
							mdao.updateRow(ash);
							DiscoveryUtil.getPersistence().update(mdao);
							logger.log(Level.FINEST,"The DataObject row with the updated propagated status is {0}",mdao);
						}
					}
                                }
			}
                }
		catch(DataAccessException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(GroupingException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(ClassNotFoundException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(InstantiationException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(IllegalAccessException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(SeverityException e)
		{	throw new TopoException(e.getMessage(),e);	}
		catch(Exception e)
		{	throw new TopoException(e.getMessage(),e);	}
                finally
                {
                	logger.exiting(className,"handleSPForGroup");
                }

	}
	/**
	 * Looks up the Grouping bean once and keeps it in gApi; handleSPForGroup calls this only for
	 * that side effect. Lookup failures become TopoException.
	 */
	public static GroupingAPI getGroupAPI() throws TopoException
        {
                try
                {
                        if(gApi==null) {gApi = (GroupingAPI)BeanUtil.lookup("Grouping");}
                        return gApi;
                }
                catch(Exception e){throw new TopoException(e.getMessage(),e);}
        }

        /**
         * Resolves an update-criteria name to its class name. It reads the StatusUpdateCriteria
         * table only on a cache miss and stores the result in sucMap, which handleSP creates per
         * call and passes down. A name with no table row ends in TopoException.
         */
        private static String getSUCClass(String sucName,HashMap sucMap) throws TopoException
        {
		logger.entering(className,"getSUCClass",sucName);
        	String sucClass=null;
        	try
			{
        		sucClass = (String)sucMap.get(sucName);
        		if(sucClass!=null)
        			return sucClass;
        		
        		SelectQuery query = new SelectQueryImpl(new Table("StatusUpdateCriteria"));
        		query.addSelectColumn(new Column("StatusUpdateCriteria", "*"));
        		query.setCriteria(new Criteria(new Column("StatusUpdateCriteria","SUCNAME"),sucName,0));
        		DataObject sucDO=DiscoveryUtil.getPersistence().get(query);
        		Row sucRow=sucDO.getFirstRow("StatusUpdateCriteria");
        		sucClass=(String)sucRow.get("SUCCLASSNAME");
        		sucMap.put(sucName,sucClass);
        		return sucClass;
			}
        	catch(Exception e){throw new TopoException(e.getMessage(),e);}
			finally
			{
				logger.exiting(className,"getSUCClass",sucClass);
			}
        }
}
