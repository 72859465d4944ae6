/*
 * Implements the topology operations over the resource tables: locking resources, scheduling
 * network and network-element discovery, adding, reading, updating and deleting resources,
 * applying status values, and computing a resource's reflected alarm status and managed state.
 * Every add, update and delete first passes its object through each workflow of type TopoFilter
 * via passThroughFilters, which may replace the object; a null result aborts the write with a
 * TopoException. Locking resolves a resource's first dominant personality and reads
 * TopoLockingConfig to build a DISPLAYTYPE criteria. It then either locks the NCMDevices rows
 * directly or locks the whole TopoTree subtree under the nearest matching ancestor. Reflected
 * status and managed checks both collect related ids through getAllAncestors. Persistence, the
 * work engine and the discovery helpers all come from DiscoveryUtil, and the bean's only mutable
 * state is its logger.
 */
package com.adventnet.nms.topo.internal;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.grouping.GroupingAPI;
import com.adventnet.grouping.GroupingException;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.bean.Initializable;
import com.adventnet.nms.topo.ResourceContainment;
import com.adventnet.nms.topo.TopoAPI;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.ne.task.DiscoverComponent;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.nms.topo.spgn.internal.StatusPropagationHandler;
import com.adventnet.nms.topo.spgn.internal.StatusPublisher;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.Operation;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.TreeManagerUtility;
import com.adventnet.tree.manager.TreeManagerImpl;
import com.adventnet.tree.query.TreeQuery;
import com.adventnet.tree.query.TreeQueryImpl;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.WorkFlowExecutionException;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the implementation of the TopoAPI.
 */
public class TopoBean implements Initializable,  TopoAPI
{
	private  WorkEngine we = null;

	/**
	 * Used as the logger name and as the source class passed to the entering and exiting log
	 * calls.
	 */
	String classname = TopoBean.class.getName();
	
	private Logger logger;
	
	public TopoBean () {
		logger = Logger.getLogger(classname);
	}

	/**
	 * Lifecycle hook that runs lookupConfiguration. A TopoException from it is turned into a plain
	 * Exception that carries only its message.
	 */
	public void initialize(DataObject dobj) throws Exception
	{
		try
		{
			lookupConfiguration();
		}
		catch( TopoException e)
		{
			throw new Exception( e.getMessage());
		}
	}

	/**
	 * Groups the resource rows by their first dominant personality, then locks each group.
	 * Personalities with no TopoLockingConfig rows get one locking select over NCMDevices for all
	 * their ids. Otherwise each resource has the TopoTree subtree of its nearest configured
	 * ancestor locked. Null or empty input raises IllegalArgumentException before any query runs.
	 * Persistence, query, tree and metadata failures are wrapped in TopoException, while runtime
	 * errors such as a non-Long RESOURCEID propagate as they are.
	 */
	public void lockResources(List rows) throws TopoException{
		if(rows == null){
			throw  new IllegalArgumentException("Argument cannot be null");
		}
				
		int len = rows.size();

		if(len == 0){
			throw  new IllegalArgumentException("Cannot lock empty list, list should contain Resource rows");
		}
		
		try{
			// Maps each personality name to the RESOURCEID values of its rows, in input order. For
			// example, rows A(Router), B(Switch), C(Router) become {Router:[A,C], Switch:[B]}.
			HashMap personalityKeysMap = new HashMap();
			for(int i=0;i< rows.size();i++){
				Row row = (Row)rows.get(i);
				List personalities = DiscoveryUtil.getPersistence().getDominantPersonalities(row);

				//ideally only one personality has to be returned
				String personality = (String)personalities.get(0);
				// Either branch leaves the personality mapped to a list that now ends with this
				// row's RESOURCEID.
				List keys = (List) personalityKeysMap.get(personality);
				if(keys!=null)
				{
					keys.add(row.get("RESOURCEID"));
					personalityKeysMap.put(personality,keys);
				}
				else{
					keys = new ArrayList();
					keys.add(row.get("RESOURCEID"));
					personalityKeysMap.put(personality,keys);
				}
			}
			logger.log(Level.FINEST,"Grouped Personality-Keys are {0}",personalityKeysMap);
                 
			// HashMap iteration order is not defined, so the groups are locked in no fixed order,
			// and not necessarily in the order of the input rows.
			Set keys = personalityKeysMap.keySet();
			for(Iterator keysIt = keys.iterator();keysIt.hasNext();){
				String personality = (String)keysIt.next();
				// One TopoLockingConfig query is run per distinct personality. A null result means
				// no lock personalities are configured for it.
				Criteria displayCriteria = getDisplayCriteria(personality);
				List ids = (List)personalityKeysMap.get(personality);
				if(displayCriteria== null){
					// The selected rows are discarded; the query runs only for the row locks that
					// setLock(true) requests.
					SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
					query.addSelectColumn(new Column("NCMDevices","*"));
					// getlongArray unboxes every id, so each RESOURCEID in the group must be a
					// non-null Long.
					query.setCriteria(new Criteria(new Column("NCMDevices","RESOURCEID"),getlongArray(ids),8));
					query.setLock(true);
					DiscoveryUtil.getPersistence().get(query);
					logger.log(Level.FINE,"Lock sucessfully done for the resource with key {0}",ids);
				}
				else{

					// Resources with a configured display type are handled one at a time. The tree
					// definition and manager are rebuilt on every iteration.
					for(int i=0;i<ids.size();i++){
						Long rId = (Long)ids.get(i);
						Row key = new Row("NCMDevices");
						key.set("RESOURCEID",rId);
						Row treeIdentifier = new Row("BaseTopoTreeNode");
						// Names the ComponentContainment container, so the ancestor and subtree
						// queries walk that containment only.
						treeIdentifier.set("CONTAINERNAME","ComponentContainment");
						DataObject treeDefinition=TreeManagerUtility.getTreeDefinition("TopoTree");
						TreeManagerImpl manager = new TreeManagerImpl(treeDefinition);
						SelectQuery query =	manager.getAncestorQuery(treeIdentifier,key);
						Criteria criteria = query.getCriteria();
						// ANDing the display criteria into the ancestor query keeps only those
						// ancestors whose DISPLAYTYPE is listed in TopoLockingConfig for this
						// personality.
						criteria = criteria.and(displayCriteria);
						query.setCriteria(criteria);
						DataObject adao= DiscoveryUtil.getPersistence().get(query);
						// The first matching ancestor row is used. If no ancestor matches the
						// display criteria, the resource's own subtree is locked.
						Long parentId = adao.containsTable("NCMDevices") ? (Long)adao.getFirstRow("NCMDevices").get("RESOURCEID") : rId;
						Row lockkey = new Row("NCMDevices");
						lockkey.set("RESOURCEID",parentId);
						// The tree query is rooted at the chosen ancestor, or at the resource
						// itself, and is compiled against the same TopoTree definition before
						// locking is switched on.
						TreeQuery tq = new TreeQueryImpl("TopoTree", treeIdentifier, lockkey, -1);
						tq.compile(treeDefinition);
						tq.setLock(true);
						// The result is ignored; fetching through the locking tree query is what
						// takes the locks on the subtree rows.
						DiscoveryUtil.getPersistence().get((SelectQuery)tq);
						
					}
					
				}

			}
		}
                     
		catch(DataAccessException e){
			throw new TopoException(e.getMessage(),e);
		}
		catch(QueryConstructionException e){
			throw new TopoException(e.getMessage(),e);
		}
		catch(TreeException e){
			throw new TopoException(e.getMessage(),e);
		}
		catch(MetaDataException e){
			throw new TopoException(e.getMessage(),e);
		}                   

	}

	/**
	 * Locks one resource the same way lockResources locks a single row, then returns its data for
	 * all of its dominant personalities. A null key, or a key without RESOURCEID, raises
	 * IllegalArgumentException. RESOURCEID must be a Long because of the cast.
	 */
	public DataObject lockAndGetResource(Row key) throws TopoException{

		if(key == null){
			throw  new IllegalArgumentException("Resource Key passed for locking cannot be null");
		}

		Long rId = (Long)key.get("RESOURCEID");
		
		if(rId == null){
			throw  new IllegalArgumentException("Resource Key passed should have the RESOURCEID of the Resource to be locked");
		}

		DataObject returnDO = null;

		try {
			// Only the first personality decides how to lock, but the whole list is used for the
			// fetch that follows. An empty list makes get(0) throw IndexOutOfBoundsException,
			// which is not among the caught types.
			List personalities = DiscoveryUtil.getPersistence().getDominantPersonalities(key);
			logger.log(Level.FINEST," The dominant personalities for the key {0} are {1}", new Object[]{key,personalities});

			//ideally only one personality has to be retured
			String personality = (String)personalities.get(0);

			// A null criteria means TopoLockingConfig has no entry for this personality, so only
			// the resource's own NCMDevices row is locked.
			Criteria displayCriteria = getDisplayCriteria(personality);
			if(displayCriteria== null){
				SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
				query.addSelectColumn(new Column("NCMDevices","*"));
				query.setCriteria(new Criteria(new Column("NCMDevices","RESOURCEID"),rId,0));
				query.setLock(true);
				DiscoveryUtil.getPersistence().get(query);
				logger.log(Level.FINE,"Lock sucessfully done for the resource with key {0}",key);
			}
			else{
				
				Row treeIdentifier = new Row("BaseTopoTreeNode");
				treeIdentifier.set("CONTAINERNAME","ComponentContainment");
				DataObject treeDefinition=TreeManagerUtility.getTreeDefinition("TopoTree");
				TreeManagerImpl manager = new TreeManagerImpl(treeDefinition);
				SelectQuery query =	manager.getAncestorQuery(treeIdentifier,key);
				Criteria criteria = query.getCriteria();
				criteria = criteria.and(displayCriteria);
				query.setCriteria(criteria);
				DataObject adao= DiscoveryUtil.getPersistence().get(query);
				// Falls back to the resource's own id when no ancestor matches, so the subtree
				// below the resource itself gets locked.
				Long parentId = adao.containsTable("NCMDevices") ? (Long)adao.getFirstRow("NCMDevices").get("RESOURCEID") : rId;
				Row lockkey = new Row("NCMDevices");
				lockkey.set("RESOURCEID",parentId);
				TreeQuery tq = new TreeQueryImpl("TopoTree", treeIdentifier, lockkey, -1);
				tq.compile(treeDefinition);
				tq.setLock(true);
				DiscoveryUtil.getPersistence().get((SelectQuery)tq);
				logger.log(Level.FINE,"Lock sucessfully done for the resource with key {0} and its sub resources",lockkey);
			}
		
			// The read runs after the lock has been taken, so it returns the data of the rows that
			// were just locked.
			returnDO = DiscoveryUtil.getPersistence().getForPersonalities(personalities,key);
			return returnDO;
		}
		catch(DataAccessException e){
			throw new TopoException(e.getMessage(),e);
		}
		catch(QueryConstructionException e){
			throw new TopoException(e.getMessage(),e);
		}
		catch(TreeException e){
			throw new TopoException(e.getMessage(),e);
		}
		catch (MetaDataException e) {
			throw new TopoException(e.getMessage(),e);
		}
	}

	/**
	 * Builds an OR of DISPLAYTYPE equalities, one for each TopoLockingConfig row of the
	 * personality. For example, rows with LOCKPERSONALITY Chassis and Card give
	 * DISPLAYTYPE=Chassis OR DISPLAYTYPE=Card. When there are no rows it returns null, which
	 * callers read as "lock the resource alone".
	 */
	private Criteria getDisplayCriteria(String personality) throws DataAccessException,TopoException {
		SelectQuery lquery = new SelectQueryImpl(new Table("TopoLockingConfig"));
		lquery.addSelectColumn(new Column("TopoLockingConfig","*"));
		lquery.setCriteria(new Criteria(new Column("TopoLockingConfig","PERSONALITYNAME"),personality,0));
		DataObject ldo = DiscoveryUtil.getPersistence().get(lquery);
		Iterator it = ldo.getRows("TopoLockingConfig");
		Criteria displayCriteria = null;
		while(it.hasNext()){
			Row lrow = (Row)it.next();
			String lockpersonality = (String)lrow.get("LOCKPERSONALITY");
			if(displayCriteria==null){
				displayCriteria = new Criteria(new Column("NCMDevices","DISPLAYTYPE"),lockpersonality,0);
			}
			else{
				displayCriteria = displayCriteria.or(new Criteria(new Column("NCMDevices","DISPLAYTYPE"),lockpersonality,0));
			}
		}

		return displayCriteria;
	}

	public void startDiscovery() throws TopoException
	{
		// Passing false applies no DISCOVER_ON_STARTUP filter, so every address configuration is
		// processed.
		startDiscovery(false);
	}

	/**
	 * For each AddressConfiguration row it makes sure a Network resource exists and then schedules
	 * discovery. NETWORKNAME wins over NENAME when both are set, and rows with neither are only
	 * logged. Any failure is wrapped in TopoException and ends the loop, so configurations handled
	 * before it stay scheduled.
	 */
	public void startDiscovery(boolean serverStartup) throws TopoException
	{
		logger.entering("TopoBean", "startDiscovery");

		try
		{
			DataObject netList = getNetworkAddressConfigurations(serverStartup);
			logger.log(Level.FINEST,"List of NetworkConfigurations are {0}",netList);
			for (Iterator it = netList.getRows("AddressConfiguration"); it.hasNext();)
			{
				Row net = (Row) it.next();
				if (net.get("NETWORKNAME")!=null)
				{
					// findRow searches the joined result already in netList by ADDRESSID, so no
					// further query is needed for the IPv4 settings.
					Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");
					ipv4AddrConf.set("ADDRESSID",net.get("ADDRESSID"));
					ipv4AddrConf = netList.findRow(ipv4AddrConf);
					DataObject dao=DiscoveryUtil.getNetwork(ipv4AddrConf);
					if(!dao.containsTable("Network"))
					{
						// A missing network is modelled from the address configuration and marked
						// with DISCOVERYSTATE 1. It is then added through addResource with the
						// new-transaction flag, which runs the filters and uses the Persistence-NT
						// persistence.
						DataObject networkDO=NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
						networkDO.set("Network","DISCOVERYSTATE",new Integer(1));
						DataObject  netDO = addResource(networkDO,true);
						logger.log(Level.FINEST,"Network DataObject added is {0} ",netDO);
					}
					startDiscovery(net); 
				}
				else if(net.get("NENAME") !=null)
				{
					Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");
					ipv4AddrConf.set("ADDRESSID",net.get("ADDRESSID"));
					ipv4AddrConf = netList.findRow(ipv4AddrConf);
					// For an element configuration, the stored host address is replaced by the
					// network address that IpUtil.getNetAddr derives from IPADDRESS and NETMASK.
					// The row inside netList is changed in place, so the network lookup that
					// follows searches for the containing network.
					String netAddress = IpUtil.getNetAddr((String)ipv4AddrConf.get("IPADDRESS"),(String)ipv4AddrConf.get("NETMASK"));
					ipv4AddrConf.set("IPADDRESS",netAddress);
					DataObject dao=DiscoveryUtil.getNetwork(ipv4AddrConf);
					if(!dao.containsTable("Network")) {
						DataObject networkDO=NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
						networkDO.set("Network","DISCOVERYSTATE",new Integer(1));
						addResource(networkDO,true);
					}
					// Element configurations are scheduled through the network-element path rather
					// than through startDiscovery(Row).
					startNetworkElementDiscovery(net); 
				}
				else
				{
					logger.log(Level.INFO,"No NetworkConfiguration or NetworkElementConfiguration configured for the AddressConfiguration {0}",new Object[]{net});
				}
			}

		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "startDiscovery");
		}
	}



	/**
	 * Looks up the Scheduler bean. A lookup failure is logged at SEVERE and null is returned, and
	 * the callers pass that null on to DiscoveryUtil unchecked.
	 */
	private Scheduler getScheduler()
	{
		try
		{
			return (Scheduler) BeanUtil.lookup("Scheduler");
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception in scheduler lookup", e);
			return null;
		}
	}

	/**
	 * Chooses which schedule to enable for the network named by NETWORKNAME. If the network has no
	 * discovered elements yet, it takes the shallow schedule from the configuration (mode 10), or
	 * the deep one (mode 11) when no shallow one is set. Otherwise it uses the fixed
	 * NetworkDiscoverySchedule with mode 12. For example, a configuration with only a deep
	 * schedule and a fresh network yields the deep schedule name with mode 11.
	 */
	public void startDiscovery(Row addrConfig) throws TopoException
	{
		Object[] param ={addrConfig};
		logger.entering("TopoBean", "startDiscovery",param);
		try
		{
			Scheduler sc = getScheduler();
			String scheduleName = null;
			// The initial 3 is never used, because each branch below assigns its own mode before
			// enableSchedule is called.
			int discoveryMode = 3;
			String netConfigName = (String) addrConfig.get("NETWORKNAME");
			
			Row row = new Row("NetworkConfiguration");
			row.set("NAME", netConfigName);
			DataObject netConfigDO = DiscoveryUtil.getPersistence().get("NetworkConfiguration", row);
			Row netConfig = netConfigDO.getFirstRow("NetworkConfiguration");
			
			Row ipv4addrRow = new Row("Ipv4AddressConfiguration");
			ipv4addrRow.set("ADDRESSID", addrConfig.get("ADDRESSID"));
			DataObject ipv4AddDO =	DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration",ipv4addrRow);
			DataObject dao = DiscoveryUtil.getNetwork(ipv4AddDO.getFirstRow("Ipv4AddressConfiguration"));
			// Uses the RESOURCEID of the Network found for this address configuration to ask which
			// elements have already been discovered in it.
			List discoveredNEs=NetworkDiscoveryStartTask.getDiscoveredNEs((Long)dao.getFirstValue("Network","RESOURCEID"));
			if((discoveredNEs==null) || (discoveredNEs.size()==0))
			{
				scheduleName = DiscoveryUtil.getScheduleName(netConfig, "ShallowDiscoverySchedule");
				discoveryMode = 10;
				Object logParmas[] = {netConfig,scheduleName};
				logger.log(Level.FINEST,"Shallow discovery started for Network {0} with Scheduler name {1}",logParmas);
				if (scheduleName == null)
				{
					scheduleName = DiscoveryUtil.getScheduleName(netConfig, "DeepDiscoverySchedule");
					discoveryMode = 11;
					Object logParmas_deep[] = {netConfig,scheduleName};
					logger.log(Level.FINEST,"Deep discovery started for Network {0} with Scheduler name {1}",logParmas_deep);
				}
			}
			else
			{
				scheduleName="NetworkDiscoverySchedule";
				discoveryMode = 12;
				Object logParmas[] = {netConfig,scheduleName};
				logger.log(Level.FINEST,"Rediscovery started for Network {0} with Scheduler name {1}",logParmas);
			}

			// Reached with null only when both the shallow and deep names are missing. The
			// TopoException thrown here is caught below, logged and wrapped again.
			if (scheduleName == null)
			{
				throw new TopoException(" Error in scheduling scheduleName is null for "
						+ netConfig);
			}
			// addrConfig is passed along with the chosen configuration, schedule name and mode.
			DiscoveryUtil.enableSchedule(sc, netConfig, scheduleName, discoveryMode, addrConfig);

		}
		catch (Exception dae)
		{
			logger.logp(Level.WARNING,"TopoBean","startDiscovery",dae.getMessage(),dae);
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "startDiscovery");
		}
	}

	/**
	 * Reads the configurations without the startup filter, so discovery is stopped for every
	 * address configuration.
	 */
	public void stopDiscovery() throws TopoException
	{
		logger.entering("TopoBean", "stopDiscovery");

		try
		{
			DataObject netList = getNetworkAddressConfigurations(false);
			logger.log(Level.FINEST,"List of NetworkConfigurations are {0}",netList);
			// Rows are taken from AddressConfiguration, which the query here selects together
			// with Ipv4AddressConfiguration columns.
			for (Iterator it = netList.getRows("AddressConfiguration"); it.hasNext();)
			{
				// Each row is stopped in turn, and the first failure ends the loop with a wrapped
				// exception.
				Row net = (Row) it.next();
				stopDiscovery(net);
			}

		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "stopDiscovery");
		}
	}

	/**
	 * Stops the scheduled discovery tied to this address configuration. There is no catch here, so
	 * a TopoException from stopSchedule reaches the caller, and the exit is still logged.
	 */
	public void stopDiscovery(Row addrConfig) throws TopoException
	{
		Object[] param ={addrConfig};
		logger.entering("TopoBean", "stopDiscovery",param);
		try
		{
			Scheduler sc = getScheduler();
			DiscoveryUtil.stopSchedule(sc, addrConfig, false);

		}
		finally
		{
			logger.exiting("TopoBean", "stopDiscovery");
		}
	}

	/**
	 * Schedules discovery for the network element named by NENAME, using the same shallow, deep
	 * and rediscovery choice as startDiscovery(Row), driven by the NetworkElementConfiguration
	 * row. When the containing network is missing it is only modelled in memory, not added, and
	 * that model is used for the discovered-elements lookup. DataAccessException and every other
	 * exception are logged at WARNING and wrapped in the same way.
	 */
	public void startNetworkElementDiscovery(Row addrConfig) throws TopoException
	{
		Object[] param ={addrConfig};
		logger.entering("TopoBean", "startNetworkElementDiscovery",param);
		try
		{
			Scheduler sc = getScheduler();
			String scheduleName = null;
			int discoveryMode = 3;
			String neConfigName = (String) addrConfig.get("NENAME");
			Row row = new Row("NetworkElementConfiguration");
			row.set("NAME", neConfigName);
			DataObject neConfigDO = DiscoveryUtil.getPersistence().get("NetworkElementConfiguration", row);
			Row neConfig=neConfigDO.getFirstRow("NetworkElementConfiguration");

			//Check if the Network is already available, else model it
			Row ipv4addrRow = new Row("Ipv4AddressConfiguration");
			// The address row is read fresh from persistence, not from a joined result as in
			// startDiscovery().
			ipv4addrRow.set("ADDRESSID", addrConfig.get("ADDRESSID"));
			DataObject ipv4AddDO =	DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration",ipv4addrRow);
			ipv4addrRow = ipv4AddDO.getFirstRow("Ipv4AddressConfiguration");
			// Replaces the host address with the network address from IpUtil.getNetAddr so that
			// getNetwork looks for the enclosing network.
			ipv4addrRow.set("IPADDRESS",IpUtil.getNetAddr((String)ipv4addrRow.get("IPADDRESS"),(String)ipv4addrRow.get("NETMASK")));
			DataObject dao = DiscoveryUtil.getNetwork(ipv4addrRow);
			if(!dao.containsTable("Network")) {
				dao=NetworkDiscoveryStartTask.modelNetwork(ipv4addrRow);
			}

			List discoveredNEs=NetworkDiscoveryStartTask.getDiscoveredNEs((Long)dao.getFirstValue("Network","RESOURCEID"));
			if((discoveredNEs==null) || (discoveredNEs.size()==0))
			{scheduleName = DiscoveryUtil.getScheduleName(neConfig, "ShallowDiscoverySchedule");
			discoveryMode = 10;
			Object logParmas[] = {neConfig,scheduleName};
			logger.log(Level.FINEST,"Shallow discovery started for Network {0} with Scheduler name {1}",logParmas);

				if (scheduleName == null)
				{
					scheduleName = DiscoveryUtil.getScheduleName(neConfig, "DeepDiscoverySchedule");
					discoveryMode = 11;
					Object logParmas_deep[] = {neConfig,scheduleName};
					logger.log(Level.FINEST,"Deep discovery started for Network {0} with Scheduler name {1}",logParmas_deep);
			
				}
			}
			else
			{
				// Elements of a network that already has discovered elements use the fixed
				// rediscovery schedule with mode 12.
				scheduleName="NetworkDiscoverySchedule";
				discoveryMode = 12;
				Object logParmas[] = {neConfig,scheduleName};
				logger.log(Level.FINEST,"Rediscovery discovery started for Network {0} with Scheduler name {1}",logParmas);
			}


			if (scheduleName == null)
			{
				throw new TopoException(" Error in scheduling scheduleName is null for "
						+ neConfig);
			}
			// Enables the chosen schedule against the element configuration row, passing the
			// original addrConfig through.
			DiscoveryUtil.enableSchedule(sc, neConfig, scheduleName, discoveryMode, addrConfig);

		}
		catch (DataAccessException dae)
		{
			logger.logp(Level.WARNING,"TopoBean","startNetworkElementDiscovery",dae.getMessage(),dae);
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			logger.logp(Level.WARNING,"TopoBean","startNetworkElementDiscovery",dae.getMessage(),dae);
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "startNetworkElementDiscovery");
		}
	}



	/**
	 * Finds the network's address through its IPv4Address row, finds the AddressConfiguration
	 * whose IPv4 address matches, and schedules it. A missing match at either step ends in a
	 * wrapped exception.
	 */
	public void startNetworkDiscovery(long resourceId) throws TopoException
	{
		Object[] param ={new Long(resourceId)};
		logger.entering("TopoBean", "startNetworkDiscovery",param);
		try
		{

			// Selects the IPv4Address row of the network by joining Network.NETWORKADDRESSID to
			// IPv4Address.ADDRESSID, filtered on the given RESOURCEID.
			SelectQuery query1 = new SelectQueryImpl(new Table("Network"));
			query1.addSelectColumn(new Column("IPv4Address","*"));
			String[] str1 = {"NETWORKADDRESSID"};//first table column
			String[] str2 = {"ADDRESSID"};// next table column

			Join join = new Join("Network","IPv4Address", str1, str2, 2);
			query1.addJoin(join);

			Criteria ctr = new Criteria(new Column("Network","RESOURCEID"), new Long(resourceId),
					0);

			query1.setCriteria(ctr);

			DataObject dao2 = DiscoveryUtil.getPersistence().get(query1);   

			Row ipRow = dao2.getFirstRow("IPv4Address");           

			SelectQuery query2 = new SelectQueryImpl(new Table("AddressConfiguration"));            
			query2.addSelectColumn(new Column("AddressConfiguration","*"));

			String[] str3 = {"ADDRESSID"};
			// Joins AddressConfiguration to Ipv4AddressConfiguration on ADDRESSID so the filter
			// below can match on the configured IP.
			query2.addJoin(new Join("AddressConfiguration","Ipv4AddressConfiguration",str3, str3,2));

			// The network's stored address string must equal the configured IPADDRESS exactly for
			// the configuration to be found.
			Criteria cri1 = new Criteria(new Column("Ipv4AddressConfiguration","IPADDRESS"), ipRow.get("ADDRESS"),
					0);

			query2.setCriteria(cri1);

			DataObject dao1 = DiscoveryUtil.getPersistence().get(query2);

			Row netConfigurationRow = dao1.getFirstRow("AddressConfiguration");
			// startDiscovery(Row) reads NETWORKNAME and ADDRESSID from this AddressConfiguration
			// row.
			startDiscovery(netConfigurationRow);           

		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "startNetworkDiscovery");
		}
	}


	/**
	 * Finds the network's IPv4 address the same way startNetworkDiscovery does. It then looks up
	 * the Ipv4AddressConfiguration row whose IPADDRESS equals that address and stops the schedule
	 * tied to it. A missing network or configuration row surfaces as a wrapped TopoException.
	 */
	public void stopNetworkDiscovery(long resourceId) throws TopoException
	{
		Object[] param ={new Long(resourceId)};
		logger.entering("TopoBean", "startNetworkDiscovery",param);
		try
		{


			SelectQuery query1 = new SelectQueryImpl(new Table("Network"));
			query1.addSelectColumn(new Column("IPv4Address","*"));
			String[] str1 = {"NETWORKADDRESSID"};//first table column
			String[] str2 = {"ADDRESSID"};// next table column

			Join join = new Join("Network","IPv4Address", str1, str2, 2);
			query1.addJoin(join);

			Criteria ctr = new Criteria(new Column("Network","RESOURCEID"), new Long(resourceId),
					0);

			query1.setCriteria(ctr);


			DataObject dao2 = DiscoveryUtil.getPersistence().get(query1);   

			Row ipRow = dao2.getFirstRow("IPv4Address");           

			Criteria cri1 = new Criteria(new Column("Ipv4AddressConfiguration","IPADDRESS"), ipRow.get("ADDRESS"),
					0);

			// Queries Ipv4AddressConfiguration directly, so the row passed to stopDiscovery comes
			// from that table and not from AddressConfiguration.
			DataObject dao1 = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration",cri1);
			Row addressConfigurationRow = dao1.getFirstRow("Ipv4AddressConfiguration");
			stopDiscovery(addressConfigurationRow);
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "startNetworkDiscovery");
		}

	}

	/**
	 * Starts discovery for a single existing network element. An id that is not a NetworkElement
	 * is logged at INFO and ignored. Otherwise it collects the element's network id, its first
	 * IPv4 address and DHCP flag, and the configuration names stored in NEContext, and hands them
	 * to NetworkDiscoveryStartTask.
	 */
	public void startNetworkElementDiscovery(long resourceId) throws TopoException
	{
		Object[] param ={new Long(resourceId)};
		logger.entering("TopoBean", "startNetworkDiscovery",param);
		try
		{

			//Use resourceId query NetworkElement Table and check whether its a network Element Id or not
			Criteria criteria = new Criteria(new Column("NetworkElement","RESOURCEID"), new Long(resourceId),
					0);
			// This existence check is the only guard; every later lookup assumes the rows exist,
			// and a missing one ends in a wrapped exception.
			DataObject networkElementDO = DiscoveryUtil.getPersistence().get("NetworkElement", criteria);
			if(!networkElementDO.containsTable("NetworkElement")){
				logger.log(Level.INFO,"The RESOURCEID {0} passed does not correspond to any NetworkElement",
						new Object[] {new Long(resourceId)});
				return;
			}

			Criteria criteria_net = new Criteria(new Column("NENetwork","RESOURCEID"), new Long(resourceId),
					0);

			DataObject neNetworkDO = DiscoveryUtil.getPersistence().get("NENetwork",criteria_net);
			// The element's network is taken from the first NENetwork row of the element.
			Row neNetworkRow = neNetworkDO.getFirstRow("NENetwork");
			Long netId = (Long)neNetworkRow.get("NETWORKID");

			String[] rId = {"RESOURCEID"};
			String[] networkElementId = {"NETWORKELEMENTID"};

			String[] neInterfaceAddressId = {"NEINTERFACEADDRESSID"};
			String[] addressId = {"ADDRESSID"};


			// Join chain: NetworkElement to NEComponent (RESOURCEID = NETWORKELEMENTID), then to
			// NEInterface and IPInterface on RESOURCEID, and NEInterface to IPv4Address via
			// NEINTERFACEADDRESSID = ADDRESSID.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkElement"));
			selectQuery.addSelectColumn(new Column("NEInterface","*"));
			selectQuery.addSelectColumn(new Column("IPInterface","*"));            
			selectQuery.addSelectColumn(new Column("IPv4Address","*"));            
			selectQuery.addJoin(new Join("NetworkElement","NEComponent",rId, networkElementId, 2));
			selectQuery.addJoin(new Join("NEComponent","NEInterface",rId, rId, 2));
			selectQuery.addJoin(new Join("NEInterface","IPInterface",rId, rId, 2));
			selectQuery.addJoin(new Join("NEInterface","IPv4Address", neInterfaceAddressId, addressId, 2));
			selectQuery.setCriteria(new Criteria(new Column("NetworkElement","RESOURCEID"),new Long(resourceId), 0));

			DataObject niDO = DiscoveryUtil.getPersistence().get(selectQuery);
			// With several interfaces, the address and the DHCP flag come from whichever rows the
			// DataObject returns first.
			Row ipv4AddrRow = niDO.getFirstRow("IPv4Address");
			String address = (String)ipv4AddrRow.get("ADDRESS");

			Row ipinterfaceRow = niDO.getFirstRow("IPInterface");
			Boolean isDhcp= (Boolean)ipinterfaceRow.get("DHCPENABLED");

			Criteria criteria_neCtxt = new Criteria(new Column("NEContext","NETWORKELEMENTID"), new Long(resourceId),
					0);
			DataObject neContextDO = DiscoveryUtil.getPersistence().get("NEContext", criteria_neCtxt);
			Row neCtxtRow = neContextDO.getFirstRow("NEContext");
			String neConfigName = (String)neCtxtRow.get("NECONFIGNAME");
			String networkConfigName = (String)neCtxtRow.get("NETWORKCONFIGNAME");
			// A new NEContext row carries only the four values the discovery start needs: element
			// id, network id and the two configuration names.
			Row neCtxt = new Row("NEContext");
			neCtxt.set("NETWORKELEMENTID",new Long(resourceId));
			neCtxt.set("NETWORKID", netId);
			neCtxt.set("NETWORKCONFIGNAME", networkConfigName);
			neCtxt.set("NECONFIGNAME", neConfigName);
			// Mode 12 is passed with the address, the DHCP flag and fixed flags.
			NetworkDiscoveryStartTask.startNetworkElementDiscovery(neCtxt,address,null,12,false,true,isDhcp,true);

		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		finally
		{
			logger.exiting("TopoBean", "startNetworkElementDiscovery");
		}

	}

	public void refreshDiscovery(long resourceID) throws TopoException{
	}

	/**
	 * Same path as addResource, but with the new-transaction flag, which switches persistence to
	 * Persistence-NT.
	 */
	public DataObject  addResourceInNewTransaction(DataObject dao) throws TopoException{
		Object[]  param = {dao};
		logger.entering(classname,"addResourceInNewTransaction",param);
		return addResource(dao,true);
	}

	/**
	 * Adds the DataObject through the default persistence as it stands. It skips the filters and
	 * the NCMDevices defaults that addResource applies.
	 */
	public DataObject addDOInNewTransaction(DataObject dao) throws TopoException{
		Object[] param = {dao};
		logger.entering(classname,"addDOInNewTransaction",param);
		try{
			return DiscoveryUtil.getPersistence().add(dao);
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		finally
		{
			logger.exiting(classname,"addDOInNewTransaction",dao);
		}
	}

	/**
	 * Fills defaults on every NCMDevices row, passes the DataObject through the ADD filters, then
	 * adds it. RESOURCENAME defaults to the RESOURCEID value, and CREATIONTIME is always
	 * overwritten with the current time. For example, a row with RESOURCEID 1005 and no name gets
	 * RESOURCENAME 1005. A null DataObject raises IllegalArgumentException before the try.
	 */
	private DataObject addResource(DataObject dao,boolean newTx) throws TopoException 
	{
		if(dao == null){
			throw  new IllegalArgumentException("DataObject cannot be null");
		}
		try
		{
			// Operation codes are set as a message property before the filters and persistence
			// run. In this class adds use 40, updates 41, deletes 42, status updates 43 and
			// contact-state changes 44.
			Operation.addMessageProperty("Operation", new Integer(40));
			for (Iterator it = dao.getRows("NCMDevices"); it.hasNext(); ) {
				Row row = (Row) it.next();
				String resourceName = (String)row.get("RESOURCENAME"); 
				Object logParams[] = {row,resourceName};
				logger.log(Level.FINEST,"RESOURCENAME obtained for row {0} is {1}",logParams);					
				if (resourceName == null) {
					row.set("RESOURCENAME", row.get("RESOURCEID"));
				}

				row.set("CREATIONTIME", new Long(System.currentTimeMillis()));
				//if it is network element
				Iterator mrIt=dao.getRows("ManagedResource",row);
				if(mrIt.hasNext()){
					Row mrRow =(Row)mrIt.next();

					Iterator neIt=dao.getRows("NetworkElement", mrRow);
					if (neIt.hasNext()) {
						Row neRow = (Row) neIt.next();					
						dao.getFirstRow("NENetwork", neRow);	
					}				

					//if it is interface
					Iterator neIfcIt=dao.getRows("NEInterface",mrRow);
					if(neIfcIt.hasNext()){
						Row neIfcRow=(Row)neIfcIt.next();

						Iterator ipIt=dao.getRows("IPInterface",neIfcRow);
						if (ipIt.hasNext()){
							Row ifRow=(Row)ipIt.next();
							dao.getFirstRow("IPInterfaceNetwork",ifRow);
						}
					}

				}	

			}
			//call the filter API
			dao = (DataObject)passThroughFilters(dao,"ADD");
			// A filter may replace the DataObject; a null result stops the add with nothing
			// written.
			if (dao == null)
			{
				throw new TopoException("Null value returned from filters");
			}
			// The flag chooses between the Persistence-NT persistence lookup and the default
			// persistence for the write.
			if(newTx)
			{
				dao = DiscoveryUtil.getPersistence("Persistence-NT").add(dao);
			}
			else
			{
				dao = DiscoveryUtil.getPersistence().add(dao);
			}
			return dao;
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}		
	}


	public DataObject addResource(DataObject dao) throws TopoException
	{
		return addResource(dao,false);
	}

	/**
	 * Reads the resource for the NCMDevices personality only, passing the same one-element list
	 * for both personality arguments.
	 */
	public DataObject getResource(Row row) throws TopoException
	{
		DataObject dao = null;
		try
		{
			List list = new ArrayList();
			list.add("NCMDevices");
			dao = DiscoveryUtil.getPersistence().getForPersonalities(list,list,row);
			return dao;
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
	}

	/**
	 * True when the row's values match at least one NCMDevices row.
	 */
	public boolean isResourcePresent(Row row) throws TopoException{
		boolean result =false;
		try
		{
			DataObject dao =DiscoveryUtil.getPersistence().get("NCMDevices",row);
			Iterator it=dao.getRows("NCMDevices");
			if(it.hasNext()){
				result=true;
			}
			else{
				result=false;
			}

			return result;

		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}

	}

	/**
	 * Fetches the NCMDevices rows for the given key rows in one call.
	 */
	public DataObject getResources(List rows) throws TopoException
	{
		DataObject dao = null;
		try
		{
			dao = DiscoveryUtil.getPersistence().get("NCMDevices",rows);
			return dao;
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}

	}

	public DataObject getResources(SelectQuery query) throws TopoException
	{
		DataObject dao = null;
		try
		{
			dao = DiscoveryUtil.getPersistence().get(query);
			return dao;
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}


	}

	/**
	 * Returns the full NetworkElement personality data of every element in the named network.
	 * Network.RESOURCEID is joined to NENetwork.NETWORKID and NENetwork to NetworkElement on
	 * RESOURCEID, filtered on NETWORKNAME. A null name raises IllegalArgumentException inside the
	 * try, so the caller receives it wrapped in TopoException.
	 */
	public DataObject getNetworkElements(String netName) throws TopoException
	{
		DataObject dao = null;
		try
		{
			if(netName == null){
				throw new IllegalArgumentException("NetworkElements cannot be returned for a null argument");

			}
			String[] baseColumns = {"RESOURCEID"};
			String[] networkColumn = {"NETWORKID"};

			SelectQuery query = new SelectQueryImpl(new Table("Network"));
			Join join = new Join("Network","NENetwork", baseColumns, networkColumn, 2);		
			query.addJoin(join);
			Join join1 = new Join("NENetwork","NetworkElement", baseColumns, baseColumns, 2);
			query.addJoin(join1);
			Column selectColumn = new Column("NetworkElement","*");
			query.addSelectColumn(selectColumn);
			query.setCriteria(new Criteria(new Column("Network","NETWORKNAME"),netName,0));

			dao = DiscoveryUtil.getPersistence().get(query); 
			Iterator neRows = dao.getRows("NetworkElement");
			List neId = new ArrayList();
			while(neRows.hasNext())
			{
				Row neRow = (Row)neRows.next();
				neId.add(neRow);
			}
			// The element rows from the join serve as keys for a second read of their whole
			// personality.
			return DiscoveryUtil.getPersistence().getForPersonality("NetworkElement",neId);	
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}

	}

	/**
	 * Takes the element ids of the named network, selects their NEInterface rows through
	 * NEComponent, then re-reads those rows as the full NEInterface personality.
	 */
	public DataObject getNEInterfaces(String netName) throws TopoException
	{
		DataObject ifdao = null;
		try 
		{
			DataObject dao =  getNetworkElements(netName);
			long[] id = getIds("NetworkElement",dao);
			String[] resourceCol = {"RESOURCEID"};
			String[] neCol = {"NETWORKELEMENTID"};
			SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkElement"));
			selectQuery.addJoin(new Join("NetworkElement","NEComponent",resourceCol, neCol, 2));
			selectQuery.addJoin(new Join("NEComponent","NEInterface",resourceCol, resourceCol, 2));
			selectQuery.addSelectColumn(new Column("NEInterface","*"));
			// NEComponent.NETWORKELEMENTID is matched against the whole array of element ids in
			// one criteria.
			selectQuery.setCriteria(new Criteria(new Column("NEComponent","NETWORKELEMENTID"),id, 8));
			ifdao = DiscoveryUtil.getPersistence().get(selectQuery);

			Iterator interfaceRows = ifdao.getRows("NEInterface");
			List interfaceId = new ArrayList();
			while(interfaceRows.hasNext())
			{
				Row interfaceRow = (Row)interfaceRows.next();
				interfaceId.add(interfaceRow);
			}
			return DiscoveryUtil.getPersistence().getForPersonality("NEInterface",interfaceId);	
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}

	}

	/**
	 * Returns the NCMDevices and NEComponent rows of every component of the element whose
	 * NETWORKELEMENTNAME equals neName. Unlike the other getters, the rows are not re-read per
	 * personality.
	 */
	public DataObject getNEComponents(String neName) throws TopoException
	{

		DataObject result=null;
		try
		{

			Table  ent = new Table("NetworkElement");
			SelectQuery selectQuery = new SelectQueryImpl(ent);

			String[] ncCols = {"NETWORKELEMENTID"};
			String[] neCols = {"RESOURCEID"};
			selectQuery.addJoin(new Join("NetworkElement","NEComponent",neCols, ncCols, 2));
			selectQuery.addJoin(new Join("NEComponent","NCMDevices",neCols, neCols, 2));
			selectQuery.addSelectColumn(new Column("NCMDevices","*"));
			selectQuery.addSelectColumn(new Column("NEComponent","*"));

			Column at = new Column("NetworkElement", "NETWORKELEMENTNAME");
			Criteria criteria = new Criteria(at, neName, 0);

			selectQuery.setCriteria(criteria);
			result = DiscoveryUtil.getPersistence().get(selectQuery);        
			return result; 
		}

		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}                    
	}

	/**
	 * Selects every NCMDevices row with no criteria.
	 */
	public DataObject getAllGroups() throws TopoException
	{

		DataObject result=null;
		try
		{
			Table ent  = new Table("NCMDevices");
			SelectQuery selectQuery = new SelectQueryImpl(ent);
			String[] column = {"RESOURCEID"};
			Column selectAt = new Column("NCMDevices","*");
			selectQuery.addSelectColumn(selectAt);
			result = DiscoveryUtil.getPersistence().get(selectQuery);
			return result;
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
	}

	public DataObject updateResourceInNewTransaction(DataObject dao) throws TopoException{
		return updateResource(dao,true);
	} 

	public DataObject updateResource(DataObject dao) throws TopoException 
	{
		return updateResource(dao,false);
	}

	/**
	 * Fills missing RESOURCENAME and CREATIONTIME on each NCMDevices row; unlike addResource, an
	 * existing creation time is kept. It then adjusts the pending update operations, passes the
	 * DataObject through the UPDATE filters and writes it through Persistence-NT when newTx is
	 * set, or the default persistence otherwise. A null DataObject raises
	 * IllegalArgumentException.
	 */
	public DataObject updateResource(DataObject dao,boolean newTx) throws TopoException 
	{
		if(dao == null){
			throw  new IllegalArgumentException("DataObject cannot be null");
		}
		try
		{

			Operation.addMessageProperty("Operation", new Integer(41));
			// The pending operations are read once and scanned again for every NCMDevices row.
			List operations = dao.getOperations();
			for (Iterator it = dao.getRows("NCMDevices"); it.hasNext();)
			{
				Row row = (Row)it.next();
				Object resourceName =  row.get("RESOURCENAME"); 
				Long creationTime = (Long)row.get("CREATIONTIME");
				Object logParams  [] = {row,resourceName,creationTime};
				logger.log(Level.FINEST," RESOURCENAME and CREATIONTIME obtained fori Row {0} are {1}, {2} respectively",logParams);

				if (resourceName == null) {
					row.set("RESOURCENAME", row.get("RESOURCEID"));
				}
				if (creationTime == null) {
					row.set("CREATIONTIME", new Long(System.currentTimeMillis()));
				}
				for(int i=0;i<operations.size();i++){
					ActionInfo info = (ActionInfo)operations.get(i);
					// Only operations with code 2 are examined, and among them only changed
					// AlarmStateHolder rows.
					if(info.getOperation() == 2){
						//The operations does not get the conditions , this obtains the row of AlarmStateHandler modified.
						Row  modRow = info.getValue();
						if(modRow.getTableName().equals("AlarmStateHolder")){
							Row ashRow = dao.getFirstRow("AlarmStateHolder",modRow);
							List modifiedCols  = ashRow.getChangedColumnIndices();
							logger.log(Level.FINEST," The modified columns of AlarmStateHandler are {0}",modifiedCols);
							if(modifiedCols != null){
								//The value returned by the Row API are not zero based.
								int index  = ((Integer)modifiedCols.get(0)).intValue();
								List oldValue  = ashRow.getOriginalValues();
								logger.log(Level.FINEST,"Original Values are {0}",oldValue);
								// Shifts the first changed column index to zero-based. For
								// example, changed indices [3,5] give index 2, so columns.get(2)
								// and originalValues.get(2) refer to the same column. When it is
								// ALARMSTATUS, the original value is written back, so this path
								// never stores a new status carried in that first changed column.
								index--;
								
								List  columnNames = ashRow.getColumns(); 
								String  columnName = (String)columnNames.get(index);
								if(columnName.equals("ALARMSTATUS")){
									// set the value to be the original value and do an update.
									ashRow.set("ALARMSTATUS",oldValue.get(index));
									dao.updateRow(ashRow);
								}
							}

						}
					}
				}
				//Handling a scenario where the managed state is modified directly in the DataObject.
				updateContactState(dao,operations);
				// updateContactState may call setContactState, which sets operation code 44.
				// Restoring 41 afterwards keeps the UPDATE filters and the write below under the
				// update code.
				Operation.addMessageProperty("Operation", new Integer(41));
			}
			// The filters may replace the DataObject; null aborts before anything is written.
			dao = (DataObject)passThroughFilters(dao,"UPDATE");
			if(dao == null){
				throw  new TopoException("Null value returned from filters for Update operations");
			}
			if(newTx){
				return DiscoveryUtil.getPersistence("Persistence-NT").update(dao);
			}else{
				return DiscoveryUtil.getPersistence().update(dao);
			}
		}
		catch (DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}
		catch (Exception dae)
		{
			throw new TopoException(dae.getMessage(), dae);
		}

	}

	public DataObject updateResources(SelectQuery query, Map attributes) throws TopoException
	{
		throw new TopoException(" This method is not yet implemented");
	}

	/**
	 * Applies StatusInfo rows (RESOURCEID, TABLENAME, COLUMNNAME, VALUE) to the stored resource
	 * rows, writes all changes in one update, then publishes the modified DataObject to
	 * StatusPublisher. Each VALUE string is converted by MapperUtil.getCompatibleData for its
	 * table and column. A null argument raises TopoException, which is caught and wrapped again.
	 */
	public void updateStatus(DataObject statusInfos) throws TopoException{

		HashMap tableIDMap = new HashMap();
		HashMap idValMap =  new HashMap();
		List iDs = new ArrayList();

		try
		{
			Operation.addMessageProperty("Operation", new Integer(43));
			if(statusInfos == null){
				throw new  TopoException("The StatusInfo list cannot be null");
			}

			//grouping the DAO information,0. obtains a unique list of Ids,
			// 1.  creates hashmaps to store the  tableNames and the IDs .
			// 2.  creates hashmap to store the ids and the corresponding column values.
			for(Iterator it=statusInfos.getRows("StatusInfo");it.hasNext();){
				Row row = (Row)it.next();

				Long rId = (Long)row.get("RESOURCEID");
				String tableName = (String)row.get("TABLENAME");
				String columnName = (String)row.get("COLUMNNAME");
				String colValue = (String)row.get("VALUE");
				Object value = MapperUtil.getCompatibleData(tableName,columnName,colValue);
				Object logParams [] = {row};
				logger.log(Level.FINEST,"StatusInfo row is {0}",logParams);
				// For example, rows (7, AlarmStateHolder, ALARMSTATUS), (7, ManagedStateHolder,
				// MANAGED) and (9, AlarmStateHolder, ALARMSTATUS) give the ids [7,9] and the table
				// map {AlarmStateHolder:[7,9], ManagedStateHolder:[7]}.
				if(!iDs.contains(rId)){
					iDs.add(rId);
				}

				if(tableIDMap.containsKey(tableName)){
					List list = (List)tableIDMap.get(tableName);
					if(!list.contains(rId)){
						list.add(rId);
						tableIDMap.put(tableName,list);
					}
				}
				else{
					List list =new ArrayList();
					list.add(rId);
					tableIDMap.put(tableName,list);

				}

				// Keys each value by a Column of table and column name, so a later StatusInfo row
				// for the same id, table and column overwrites the earlier value.
				if(idValMap.containsKey(rId)){
					Map map = (Map)idValMap.get(rId);
					Column column = new Column(tableName,columnName);
					map.put(column,value);
					idValMap.put(rId,map);
				}
				else{
					HashMap map = new HashMap();
					Column column = new Column(tableName,columnName);
					map.put(column,value);
					idValMap.put(rId,map);
				}

			}

			Object logParams[] = {tableIDMap, idValMap, iDs};
			logger.log(Level.FINEST,"Grouped StatusInfo information are {0}, {1}, {2} ",logParams);


			/*
                                                                                                             1. get the DO's for each table from the tableIDMap 
                                                                                                              2. For each DO obtain the Rows.
                                                                                                              3. Get the map for each id
                                                                                                              4. Get the columns to be changed
                                                                                                              5. Check whether the table name matches . 
                                                                                                              6. Set the value   and   Update the row
                                                                                                          */

			DataObject modDO=null;
			for(Iterator keyIt = tableIDMap.keySet().iterator();keyIt.hasNext();){
				String tableName = (String)keyIt.next();
				List list = (List)tableIDMap.get(tableName);
				// Loads all columns of this table for just the ids that have values in it.
				DataObject dao = getDO(tableName,list);
				Object lp [] ={tableName,dao};
				logger.log(Level.FINEST,"DO obtained for table {0} is {1}",lp);

				for(Iterator uRows = dao.getRows(tableName);uRows.hasNext();){
					Row idRow = (Row)uRows.next();
					Long id =(Long)idRow.get("RESOURCEID");
					HashMap map = (HashMap)idValMap.get(id);
					logger.log(Level.FINEST,"Map for the {0} to be modified is {1}",new Object [] {id,map});
					for(Iterator modvalit = (map.keySet()).iterator();modvalit.hasNext();){
						Column col = (Column)modvalit.next();
						// The id's value map may hold columns of several tables, so only those
						// belonging to the table being processed are set on this row.
						if((col.getTableAlias()).equals(tableName)){
							Object value = map.get(col);
							Object cv[] = {col,value};
							logger.log(Level.FINEST,"Value to be updated for Column {0} is {1}",cv);
							idRow.set(col.getColumnName(),value);
						}

					}

					dao.updateRow(idRow);
					logger.log(Level.FINEST,"Modified Row is {0}",new Object [] {idRow});


				}
				// The first table's DataObject becomes the accumulator, and the others are merged
				// into it so a single update covers every table.
				if(modDO == null){
					modDO = dao;
				}
				else{
					modDO.merge(dao);
				}

			}

			// The write comes before the modified DataObject is published for status propagation.
			DiscoveryUtil.getPersistence().update(modDO);
			//publishing the modified status for propagation.
			StatusPublisher.getInstance().publishMessage(modDO);
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch (Exception dae) {
			throw new TopoException(dae.getMessage(), dae);
		}

	}

	/**
	 * Loads the resource and, if a ManagedStateHolder row matches the given row and its MANAGED
	 * differs from state, changes it. The DataObject then goes through the UPDATE filters and is
	 * written with the default persistence. With no matching row, or an unchanged state, nothing
	 * is filtered or written. MANAGED must hold a non-null Boolean.
	 */
	public void setContactState(Row row,boolean state) throws TopoException
	{
		try
		{
			Operation.addMessageProperty("Operation", new Integer(44));
			DataObject dao = getResource(row);

			//Set the contact state in the DataObject 
			Iterator it = dao.getRows("ManagedStateHolder", row); 
			if (it.hasNext())	{
				Row csRow = (Row) it.next();
				boolean oldState = ((Boolean)csRow.get("MANAGED")).booleanValue();

				if(state != oldState){
					csRow.set("MANAGED", new Boolean(state));                         
					//update the row in the original DataObj
					dao.updateRow(csRow);                     
					//call the Filters
					dao = (DataObject)passThroughFilters(dao,"UPDATE");
					// The filters receive the whole resource DataObject, not only the changed row.
					if(dao == null){
						throw  new TopoException("Null returned after Filtering, returning without update");
					}
					DiscoveryUtil.getPersistence().update(dao);   
				}
			}                  

		}
		catch(DataAccessException dae){
			throw new TopoException(dae.getMessage(),dae);
		}

		catch(Exception dae){
			throw new TopoException(dae.getMessage(),dae);
		}

	}

	/**
	 * Passes the key row through the DELETE filters and deletes the row they return. A null result
	 * raises TopoException without deleting.
	 */
	public void deleteResource(Row row) throws TopoException 
	{
		logger.entering(classname,"deleteResource",row);
		try
		{
			Operation.addMessageProperty("Operation", new Integer(42));
			row = (Row)passThroughFilters(row,"DELETE");
			if(row == null){
				throw new TopoException("Null returned after filtering, Resource corresponding to" + row +" not deleted" ); 
			}
			DiscoveryUtil.getPersistence().delete(row);
			logger.log(Level.FINEST,"Resource is deleted for the {0}",row);

		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}

	}

	/**
	 * The whole list goes through the DELETE filters once. The rows the filters return are then
	 * deleted one call at a time, in list order.
	 */
	public void deleteResources(List rows) throws TopoException
	{
		logger.entering(classname,"deleteResources",rows);
		try{
			Operation.addMessageProperty("Operation", new Integer(42));
			rows = (List)passThroughFilters(rows,"DELETE");
			if(rows == null){
				throw new TopoException("Null returned after filtering, Resource corresponding to " + rows +" not deleted" ); 
			} 
			for(int i=0;i<rows.size();i++){
				DiscoveryUtil.getPersistence().delete((Row)rows.get(i));
				
			}
			logger.log(Level.FINEST,"Resource is deleted for the {0}",rows);	

		}
		catch(DataAccessException dae){
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae){
			throw new TopoException(dae.getMessage(),dae);
		}

	}

	/**
	 * The criteria go through the DELETE filters, and whatever criteria they return are used for a
	 * single delete.
	 */
	public void deleteResources(Criteria criteria) throws TopoException
	{

		logger.entering(classname,"deleteResources",criteria);
		try{
			Operation.addMessageProperty("Operation", new Integer(42));
			criteria = (Criteria)passThroughFilters(criteria,"DELETE");
			if(criteria == null){
				throw new TopoException("Null returned after filtering, Resource corresponding to" + criteria +" not deleted" ); 
			}
			DiscoveryUtil.getPersistence().delete(criteria);	

			logger.log(Level.FINEST,"Resource is deleted for the {0}",criteria);	

		}
		catch(DataAccessException dae){
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae){
			throw new TopoException(dae.getMessage(),dae);
		}

	}

	/**
	 * Returns the highest ALARMSTATUS among the resource's related ids from getAllAncestors. It
	 * falls back to the resource's own status when there are no related ids or the query yields no
	 * row. The own status is read first, so a resource without an AlarmStateHolder row fails with
	 * TopoException even when related ids exist.
	 */
	public int getReflectedStatus(Row row) throws TopoException
	{

		int as = 0 ;

		/*
		 The maximum status of the related resources is found by the query
		 select max(ALARMSTATUS) from NCMDevices join AlarmStateHolder
		 on (NCMDevices.RESOURCEID = AlarmStateHolder.RESOURCEID) where 
		 NCMDevices.RESOURCEID IN (ResourceID1, ResourceID2,....)
		 If there are no related resources, the resource's own status is returned.
		*/	

		Connection connection = null;
		DataSet cds = null;
		try{		
			RelationalAPI relApi = RelationalAPI.getInstance();
			try
			{
				DataObject inputDao = DiscoveryUtil.getPersistence().get("AlarmStateHolder",row);	

				// A missing AlarmStateHolder row makes getFirstRow return null, and the resulting
				// exception is wrapped with the resource in the message.
				Row ashRow = inputDao.getFirstRow("AlarmStateHolder");
				as = ((Integer)ashRow.get("ALARMSTATUS")).intValue();
			}
			catch(DataAccessException dae){
				throw new TopoException("The Resource with the ResourceID "+ row +" cannot have the status ", dae);
			}
			catch(Exception dae){
				throw new TopoException("The Resource with the ResourceID "+ row+" cannot have the status ", dae);
			}
			ArrayList ids = getAllAncestors(row);
			if(ids.size() > 0){
				SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
				String column [] = {"RESOURCEID"};
				query.addJoin(new Join("NCMDevices","AlarmStateHolder",column,column,2));
				query.addSelectColumn(new Column("AlarmStateHolder","ALARMSTATUS").maximum());
				query.setCriteria(new Criteria(new Column("NCMDevices","RESOURCEID"),getlongArray(ids),8));
				logger.log(Level.FINEST,"Query formed for finding maximum of status is {0}",query);	
				// The connection is obtained from RelationalAPI directly because the aggregate
				// query runs through executeQuery rather than through the persistence layer.
				connection = relApi.getConnection();
				cds = relApi.executeQuery(query,connection);
				if(cds.next())
				{
					int index = cds.getRow();
					Object value = cds.getValue(index);
					logger.log(Level.FINEST,"The Value of the Reflected Status is {0}",value);	
					return ((Integer)value).intValue();
				}
			}
		}
		catch(SQLException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(QueryConstructionException e){
			throw new TopoException(e.getMessage(),e);
		}
		finally
		{
			// The dataset and the connection are closed in the finally block even on failure, and
			// errors raised while closing are ignored.
			try
			{
				if(cds != null)
				{
					cds.close();
				}
				if(connection != null)
				{
					connection.close();
				}
			}
			catch(Exception e)
			{
			}
		}
		return as;
	}


	/**
	 * False when the resource's own MANAGED is false, or when any related resource from
	 * getAllAncestors has MANAGED false; true otherwise. For example, own true with related ids
	 * [12,15] where 15 is unmanaged gives false. A resource with no ManagedStateHolder row fails
	 * with TopoException.
	 */
	public boolean isManaged(Row row) throws TopoException
	{
		try
		{

			try
			{

				DataObject inputDao = DiscoveryUtil.getPersistence().get("ManagedStateHolder",row);	
				Row cshRow = inputDao.getFirstRow("ManagedStateHolder");
				Boolean bool = (Boolean)cshRow.get("MANAGED");
				if(!bool.booleanValue())
				{
					return false;
				}
			}
			catch(DataAccessException dae){
				throw new TopoException("The Resource with the ResourceID "+ row +" cannot be managed/unmanaged ", dae);
			}
			catch(Exception dae){
				throw new TopoException("The Resource with the ResourceID "+ row+" cannot be managed/unmanaged ", dae);
			}
			ArrayList ids = getAllAncestors(row);
			if(ids.size() > 0){
				SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
				String column [] = {"RESOURCEID"};
				query.addJoin(new Join("NCMDevices","ManagedStateHolder",column,column,2));
				query.addSelectColumn(new Column("ManagedStateHolder","*"));
				query.setCriteria(new Criteria(new Column("NCMDevices","RESOURCEID"),getlongArray(ids),8));
				logger.log(Level.FINEST,"Query formed for getting contact status is {0}",query);	
				DataObject dao = DiscoveryUtil.getPersistence().get(query);
				Object logP [] = {row,dao};

				// Returns false on the first unmanaged related row; the remaining rows are not
				// checked.
				for(Iterator it = dao.getRows("ManagedStateHolder");it.hasNext();){
					Row csRow = (Row)it.next();
					Boolean bool = (Boolean)csRow.get("MANAGED");
					if(!bool.booleanValue()){
						return false;
					}
				}

			}
			return true;

		}
		catch(DataAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(Exception e){
			throw new TopoException(e.getMessage(),e);
		}
	}

	/**
	 * Gathers the related ids from three sources, in order, without removing duplicates. First the
	 * ids a StatusPropagateCriteria class returns, when the resource's AlarmStateHolder row names
	 * one. Then the containment ascendants for the first ResourceContainee row's container.
	 * Finally the ids of the groups the resource belongs to. The row must carry a Long RESOURCEID.
	 */
	private  ArrayList getAllAncestors(Row row) throws TopoException
	{
		Long rId = (Long)row.get("RESOURCEID");
		ArrayList ids = new ArrayList();
		DataObject relDao = null;
		try{ 
			relDao = DiscoveryUtil.getPersistence().get("AlarmStateHolder",row);
			logger.log(Level.FINEST,"The AlarmStateHolder DAO is {0}",relDao);
			Iterator relIt = relDao.getRows("AlarmStateHolder");
			if(relIt.hasNext())
			{
				Row relRow = (Row)relIt.next();
				String spcName = (String)relRow.get("StatusPropagateCriteria");
				if(spcName != null)
				{
					String spcClassName = getSPCClass(spcName);
					// The class named in the configuration is loaded through the thread's context
					// class loader and created with its no-argument constructor on every call.
					StatusPropagateCriteria spc= (StatusPropagateCriteria)Thread.currentThread().getContextClassLoader().loadClass(spcClassName).newInstance();
					List list =spc.getIDsToPropagate(row);
					Object logp1 [] = {row,list};
					logger.log(Level.FINEST,"The Relations for the RESOURCEID {0} are {1}",logp1);
					ids.addAll(list);	
				}
			}
			//ResourceContainee DO.
			DataObject dobj = DiscoveryUtil.getPersistence().get("ResourceContainee",row);
			// Only the first ResourceContainee row is used, so a resource in several containers
			// contributes the ascendants of one container only.
			logger.log(Level.FINEST,"The ResourceContainee DAO is {0}",dobj);
			Iterator rcit = dobj.getRows("ResourceContainee");
			if(rcit.hasNext())
			{
				Row rcrow = (Row)rcit.next();
				String containerName = (String) rcrow.get("CONTAINERNAME");
				List  ancestors = ResourceContainment.getInstance().getAllAscendants(rId.longValue(),containerName);
				Object logp1 [] = {row,ancestors};
				logger.log(Level.FINEST,"The ancestors for the RESOURCEID {0} are {1}",logp1);
				ids.addAll(ancestors);
			}	
			//Group DO
			GroupingAPI gApi=StatusPropagationHandler.getGroupAPI();
			// Group ids are stored as strings in COLUMNVALUE and parsed into Longs. A non-numeric
			// value fails and reaches the caller wrapped in TopoException.
			DataObject gDao = gApi.getGroups(row);
			logger.log(Level.FINEST,"The Groups DAO is {0}",gDao);
			if(gDao !=null){
				for(Iterator gIt = gDao.getRows("GroupMetaData");gIt.hasNext();){
					Row gRow = (Row)gIt.next();
					String gid = (String)gRow.get("COLUMNVALUE");
					ids.add(new Long(gid));
				}
			}

		}
		catch(DataAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(GroupingException e){
			throw new TopoException(e.getMessage(),e);	
		}
		catch(ClassNotFoundException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(InstantiationException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(IllegalAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(Exception e){
			throw new TopoException(e.getMessage(),e);		
		}

		return ids;

	} 

	/**
	 * Returns SPCCLASSNAME for the StatusPropagateCriteria row whose SPCNAME matches. A missing
	 * row ends in a wrapped exception.
	 */
	private String getSPCClass(String spcName) throws TopoException
	{
		String spcClass = null;
		try
		{

			SelectQuery query = new SelectQueryImpl(new Table("StatusPropagateCriteria"));

			query.addSelectColumn(new Column("StatusPropagateCriteria","*"));

			query.setCriteria(new Criteria(new Column("StatusPropagateCriteria","SPCNAME"),spcName,0));

			DataObject spcDO = DiscoveryUtil.getPersistence().get(query);

			Row spcRow = spcDO.getFirstRow("StatusPropagateCriteria");

			spcClass = (String)spcRow.get("SPCCLASSNAME");



			return spcClass;

		}
		catch(DataAccessException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		catch(Exception e)
		{
			throw new TopoException(e.getMessage(),e);
		}


	}



	/**
	 * Selects every column of the table for the given ids, so the table must have a RESOURCEID
	 * column and every id must be a Long.
	 */
	private DataObject getDO(String tableName,List list) throws TopoException,DataAccessException{
		try{
			SelectQuery query = new SelectQueryImpl(new Table(tableName));
			query.addSelectColumn(new Column(tableName,"*"));
			long  ids[]  = getlongArray(list);
			query.setCriteria(new Criteria(new Column(tableName,"RESOURCEID"),ids, 8));
			return DiscoveryUtil.getPersistence().get(query);
		}
		catch(Exception e){
			throw new TopoException(e.getMessage(),e);
		}

	}

	/**
	 * Unboxes a list of Longs in order, for example [5L, 9L] into {5, 9}. A null or non-Long
	 * element throws a runtime exception.
	 */
	private long[] getlongArray(List list){
		int size  = list.size();
		long[] ids = new long[size];
		for(int i=0;i<size;i++){
			ids[i] = ((Long)list.get(i)).longValue();
		}
		return ids;
	}

	private void lookupConfiguration() throws TopoException
	{
	}

	/**
	 * Returns AddressConfiguration rows joined on ADDRESSID with their Ipv4AddressConfiguration
	 * rows in one DataObject. With serverStartup set, only rows whose DISCOVER_ON_STARTUP is true
	 * are included.
	 */
	private DataObject getNetworkAddressConfigurations( boolean serverStartup)
	throws TopoException,DataAccessException
	{
		try
		{

			String[] addressId = {"ADDRESSID"};
			Table ent = new Table("AddressConfiguration");
			SelectQuery selectquery = new SelectQueryImpl(ent);
			Column selectAtt = new Column("AddressConfiguration","*");
			Column selectAtt2 = new Column("Ipv4AddressConfiguration","*");
			selectquery.addSelectColumn(selectAtt);
			selectquery.addSelectColumn(selectAtt2);
			if(serverStartup)
			{
				Criteria crit = new Criteria(new Column("AddressConfiguration","DISCOVER_ON_STARTUP"), new Boolean(true),0);
				selectquery.setCriteria(crit);
			}
			selectquery.addJoin(new Join("AddressConfiguration","Ipv4AddressConfiguration",addressId,addressId,2));
			return DiscoveryUtil.getPersistence().get(selectquery);
		}
		catch (Exception e)
		{
			throw new TopoException(e.getMessage(), e);
		}
	}

	private Iterator getDiscoveredNEs( Long addressId)
	throws TopoException,DataAccessException
	{
		Row netAddr=DiscoveryUtil.getIPv4AddressConfiguration(addressId);
		DataObject retDO=DiscoveryUtil.getNetwork(netAddr); 
		Object logParams[] ={addressId,retDO};
		logger.log(Level.FINEST,"DO returned for ADDRESSID {0} is {1}",logParams);
		return retDO.getRows("Network");
	}

	//Wrapper method to execute all the TopoFilters 
	private Object passThroughFilters( Object obj, String operation)
	throws TopoException
	{
		// Runs every TopoFilter workflow in the order the work engine lists them. Each filter
		// receives the object under the key "Object" together with the TopoOperation template
		// variable. Because the message returned by one execution is reused for the next, each
		// filter sees the previous filter's output. With no filters the input object is returned
		// unchanged. Otherwise whatever the last message holds under "Object" is returned, which
		// may be null.
		Object param [] ={obj,operation};
		logger.entering(classname,"passThroughFilters",param);
		Object returnObj = null;
		ObjectStore store = null;
		List    workFlows = null;
		long    wfInstanceID = -1;
		WorkFlowMessage msg = new WorkFlowMessage();
		try
		{
			workFlows = DiscoveryUtil.getWorkEngine().getWorkFlowNamesByType("TopoFilter");
		}
		catch( WorkEngineException wee )
		{
			throw new TopoException(
					"Exception thrown while getting the Work Flows defined for the type : "
					+ "TopoFilter.", wee);
		}
		store = new ObjectStore();
		store.addObject("Object", obj);
		msg.setObjectStore(store);
		// A null or empty workflow list short-circuits here, so no workflow message is ever
		// initialised.
		if( workFlows == null ||  workFlows.size() == 0 )
		{	//no filters configured
			logger.log(Level.INFO,"No filters configured.");
			return obj;
		}

		int workFlowSize = workFlows.size();
		String workFlowName = null;
		for( int i = 0; i < workFlowSize; i ++ )
		{
			workFlowName = (String)workFlows.get(i);
			try
			{
				// The same message is initialised again for each workflow so that its own
				// TopoOperation variable is set before it runs.
				DiscoveryUtil.getWorkEngine().initWorkFlowMessage(workFlowName, msg);
				msg.setTemplateVariable(workFlowName,"TopoOperation", operation );
			}
			catch( WorkEngineException wee )
			{
				throw new TopoException(wee.getMessage(), wee);
			}
			try
			{
				msg  = DiscoveryUtil.getWorkEngine().executeWorkFlow(msg);

			}
			catch( WorkFlowExecutionException wfee )
			{
				throw new TopoException("Exception thrown while executing the work flow with the "
						+ "name : " + workFlowName + " and with message : " + msg,
						wfee);
			}

		}
		store = msg.getObjectStore();
		returnObj=store.getObject("Object");
		if(returnObj == null){
			logger.log(Level.FINEST,"Object returned from the TopoFilters is null.");

		}
		return  returnObj;

	}



	/**
	 * Collects the RESOURCEID of every row of the table, in row order, as a primitive array; each
	 * value must be a non-null Long.
	 */
	private long[] getIds( String tableName, DataObject dao)
	throws DataAccessException
	{
		ArrayList list = new ArrayList();
		for(Iterator  it = dao.getRows(tableName); it.hasNext();){
			Row row = (Row)it.next();
			list.add(row.get("RESOURCEID"));
		}
		int rowCount = list.size();
		long[] ids = new long[rowCount];
		for(int i=0;i<rowCount;i++){
			ids[i] = ((Long)list.get(i)).longValue();
		}
		return  ids;

	}

	/**
	 * For each update operation (code 2) on a ManagedStateHolder row, it reads that row's new
	 * MANAGED value from dao and passes it to setContactState. That method compares it with the
	 * stored value and only writes on a change.
	 */
	private void updateContactState( DataObject dao, List operations)
	throws TopoException,DataAccessException
	{
		for (int i = 0; i < operations.size(); i++)
		{
			ActionInfo info = (ActionInfo) operations.get(i);
			if (info.getOperation() == 2)
			{
				//The operations does not get the conditions , this obtains the row of ManagedStateHolder modified.
				Row modRow = info.getValue();
				if (modRow.getTableName().equals("ManagedStateHolder"))
				{
					Row row = dao.getFirstRow("ManagedStateHolder", modRow);
					boolean state = ((Boolean) row.get("MANAGED")).booleanValue();
					setContactState(row, state);
				}
			}
		}

	}

	private void setContactStateForNetwork( DataObject dao, boolean state)
	throws  TopoException,DataAccessException
	{
		try
		{
			Row netRow = dao.getFirstRow("Network");
			String netName = (String) netRow.get("NETWORKNAME");
			DataObject nes = getNetworkElements(netName);
			for (Iterator neIt = nes.getRows("NetworkElement"); neIt.hasNext();)
			{
				Row neRow = (Row) neIt.next();
				Row csRow      = new Row("ManagedStateHolder"); // Create a ManagedStateHolder Row and initialise it with the ResourceID of the corresponding Resource 
				csRow.set("RESOURCEID", neRow.get("RESOURCEID"));
				DataObject neDao = DiscoveryUtil.getPersistence().get("ManagedStateHolder",csRow);
				csRow = neDao.getFirstRow("ManagedStateHolder");
				csRow.set("MANAGED",new Boolean(state));
				neDao.updateRow(csRow);   
				DiscoveryUtil.getPersistence().update(neDao);   
				neDao.addRow(neRow); 
				//Now set the flag for the individual ne's , their components
				setContactStateForNE(neDao,state);
			}
		}
		catch(Exception e)
		{
			throw new TopoException(e.getMessage(),e);
		}
	}

	private void setContactStateForNE( DataObject dao, boolean state)
	throws TopoException,DataAccessException
	{
		try
		{
			Row neRow = dao.getFirstRow("NetworkElement");
			String neName = (String) neRow.get("NETWORKELEMENTNAME");
			DataObject necs = getNEComponents(neName);
			for (Iterator necIt = necs.getRows("NCMDevices"); necIt.hasNext();)
			{
				Row necRow = (Row) necIt.next();
				Row csRow  = new Row("ManagedStateHolder"); // Create a ManagedStateHolder Row and initialise it with the ResourceID of the corresponding Resource 
				csRow.set("RESOURCEID", necRow.get("RESOURCEID"));
				DataObject necDao = DiscoveryUtil.getPersistence().get("ManagedStateHolder",csRow);
				csRow = necDao.getFirstRow("ManagedStateHolder");
				csRow.set("MANAGED",new Boolean(state));
				necDao.updateRow(csRow);
				DiscoveryUtil.getPersistence().update(necDao);
			}
		}
		catch(Exception e)
		{
			throw new TopoException(e.getMessage(),e);
		}
	}


	/**
	 * Starts component discovery for the element from the component's discovery configuration.
	 * When both MAPPERID and DATARETRIEVALGROUPID are null it only logs and returns. A mapper
	 * takes precedence: its RESOURCETYPE drives one DiscoverComponent run. Otherwise one run
	 * starts for each DataRetrievalRelation row of the group.
	 */
	public void discover(Long neId, Row componentConfigurationRow) 
	throws TopoException	
	{

		try {

			Row discConfRow = DiscoveryUtil.getDiscoveryConfiguration(componentConfigurationRow);
			Long mapperID = (Long)discConfRow.get("MAPPERID");
			Long dataRetrievalGroupId = (Long)discConfRow.get("DATARETRIEVALGROUPID");
			String serviceName=null;
			// SERVICENAME is passed only for ServiceConfiguration rows; for other tables
			// serviceName stays null.
			if (componentConfigurationRow.getTableName().equals("ServiceConfiguration"))
			{
				serviceName = (String)componentConfigurationRow.get("SERVICENAME");
			}

			if(mapperID==null &&  dataRetrievalGroupId==null)
			{
				logger.log(Level.FINEST,"Both MapperConfiguration and DataRetrievalCOnfiguration not configured in ::{0}",componentConfigurationRow);
				return;
			}
			else if(mapperID !=null)
			{
				Row mapPK = new Row("DiscoveryMapperConfiguration");
				mapPK.set("MAPPERID",mapperID);
				DataObject mapperDO = DiscoveryUtil.getConfigurationRecord(mapPK,"DiscoveryMapperConfiguration");
				Row mapperConf = mapperDO.getFirstRow("DiscoveryMapperConfiguration");
				String resourcetype =(String)mapperConf.get("RESOURCETYPE");
				DiscoverComponent dcomp = new DiscoverComponent();				
				dcomp.startDiscovery(neId,mapperDO,resourcetype,true,serviceName);
			}
			else if(dataRetrievalGroupId !=null)
			{
				String resourceType = null;
				
				Criteria  criteria = new Criteria(new Column("DataRetrievalRelation","DATARETRIEVALGROUPID"),dataRetrievalGroupId,0);
				DataObject dataRetrievalRelation = DiscoveryUtil.getPersistence().get("DataRetrievalRelation",criteria);
				// The resource type comes from SERVICENAME, COMPONENTTYPE or INTERFACEPERSONALITY
				// depending on the configuration table, and stays null for any other table.
				if(componentConfigurationRow.getTableName().equals("ServiceConfiguration")){
					resourceType=(String)componentConfigurationRow.get("SERVICENAME");
				}
				else if(componentConfigurationRow.getTableName().equals("NetworkComponentConfiguration")){
					resourceType = (String)componentConfigurationRow.get("COMPONENTTYPE");
				}
				else if(componentConfigurationRow.getTableName().equals("InterfaceConfiguration")){
					resourceType = (String)componentConfigurationRow.get("INTERFACEPERSONALITY");
				}

				DiscoverComponent dcomp = new DiscoverComponent();
				for(Iterator it = dataRetrievalRelation.getRows("DataRetrievalRelation");it.hasNext();){
					Row row = (Row)it.next();
					dcomp.startDiscovery(neId,row,resourceType,false,serviceName);
				}

			}
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception re)
		{
			throw new TopoException(re.getMessage(),re);
		}

	}

	public void discoverComponent(Long neId, HashMap prop) 
	throws TopoException	
	{
		// The property map is read before the try block, so a null map or a value of the wrong
		// type raises a runtime exception that is not wrapped in TopoException.
		String personality= (String) prop.get("Personality");
		String protocol = (String) prop.get("Protocol");
		String operation = (String) prop.get("Operation");
		HashMap indexColumns = (HashMap) prop.get("Index");
		List    connectionList = (List) prop.get("ConnectionList");
		try{
			DiscoverComponent dcomp = new DiscoverComponent();
			// Only the DiscoverComponent call is inside the try; its failures are wrapped in
			// TopoException.
			dcomp.startDiscovery(neId,personality,operation,protocol,indexColumns,connectionList);
		}
		catch(Exception te){
			throw new TopoException(te.getMessage(),te);
		}
	}
}
