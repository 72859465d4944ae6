/*
 * Keeps a separate tree of container contents for each registered TopoSubscriber in step with
 * topology changes, and forwards list additions and deletions to CvcMaintainer. The constructor
 * creates a ListServerBE, takes the shared TopoDB from DBServer and registers itself as an
 * observer, so TopoDB then calls update(command, object) for each change. That method reports
 * Added and Deleted events to CvcMaintainer and, when subscribers exist, dispatches by command
 * prefix to the add, delete or update handler. Each handler edits the affected subscribers' stored
 * trees and sends them the change with the node's string path; a subscriber that raises
 * ConnectException is dropped.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.startnms.CvcMaintainer;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ListServerMain implements TopoObserver 
{
	/**
	 * Shared TopoDB taken from DBServer in the constructor; used for name lookups and handed to
	 * every NmsTreeNode built here.
	 */
	TopoDB topodb;
	// Hashtable to store all the TopoSubscribers
	Hashtable topoSubscribers = new Hashtable(); 

	
	public ListServerMain()
	{
		new ListServerBE();

		topodb = DBServer.topodb; 

		// Runs after topodb is assigned, since registration goes through it; a failure is only
		// logged, and this object then receives no callbacks.
		registerWithTopoAPI();

	}

	void registerWithTopoAPI()
	{
		try 
		{
			topodb.register(this);
		} 
		catch (Exception e) 
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("DBServer failed to register with TopoDB ")+e, null);
		}
	}  


	// Observer methods implementation
	public void update(String key, String value) throws RemoteException
	{
	}

	/**
	 * Picks the CVC type by prefix: "Added" gives Added, "Deleted" gives Deleted, and "Property
	 * Update" or any command containing "Update" gives Update; other commands leave it empty. A
	 * "Property Update" on a Network returns at once, reaching neither subscribers nor
	 * CvcMaintainer.
	 */
	public void update (String command, ManagedObject mobj) throws RemoteException
	{

		String typeForCvc = "";
		if(command.startsWith("Added")) {
			typeForCvc = "Added";
		}
		else if(command.startsWith("Deleted")) {
			typeForCvc = "Deleted";
		}
		else if(command.startsWith("Property Update")) {

			if ( mobj instanceof Network ) return;
			typeForCvc = "Update";
		}
		else if (command.indexOf("Update") >= 0) {
			typeForCvc = "Update";
		}

		if(topoSubscribers != null && topoSubscribers.size() > 0) {
			updateTopoSubscribers(command,mobj);
		}

		// Only Added and Deleted reach CvcMaintainer; an object with no owner is identified by
		// name, an owned one by key.
		if(! (typeForCvc.equals("") || typeForCvc.equals("Update") ) ) {
			if(mobj.getOwnerName() == null) {
				CvcMaintainer.update("list",typeForCvc,mobj.getName(),mobj.getProperties());
			}
			else {
				CvcMaintainer.update("list",typeForCvc,mobj.getKey(),mobj.getProperties());
			}
		}


	}

	public void updateWithName(String key, String value)
	{
		try {
			update(key, value);
		}
		catch(RemoteException e) {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("DBServer : RemoteException in updateWithName()")+e, null);
		}
	}

	/**
	 * Returns false with a logged failure when TopoDB cannot resolve the name, when the object is
	 * not a ContainerInterface flagged as a container, or when the subscriber is already a key in
	 * the map.
	 */
	boolean addTopoSubscriber(TopoSubscriber toposbs, String containerObjectName) throws RemoteException 
	{
		//intialize with the current tree for that container	
		ManagedObject mobj= null;

		try { 
			mobj = topodb.getByName(containerObjectName); 
		} catch (Exception ex){ 
			 NmsLogMgr.TOPOERR.fail("Exception in addTopoSubscriber while fetching the object "+containerObjectName, ex);
		}

		if(mobj == null) {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot register. Object is null : ")+containerObjectName, null);
			return false;
		}
		if(!((mobj instanceof ContainerInterface)  && mobj.getIsContainer())){
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot register. Should implement ContainerInterface : ")+containerObjectName, null);
			return false;
		}
		if(topoSubscribers.containsKey(toposbs))
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot register.Already registered this TopoSubscriber : ")+containerObjectName, null);
			return false;
		}
		
		//filling the vector containers
		Vector objs = new Vector();
		objs.addElement(mobj);
	
		NmsTreeNode rootNode;
		// The tree kept in the map is built without user objects; the subscriber is initialised
		// with a second, separate tree built with storeUserObject true.
		rootNode = getRootNode(objs, false);
		
		topoSubscribers.put(toposbs, rootNode);

		//initialize the toposubscriber
		rootNode = getRootNode(objs, true);
		toposbs.initialize(rootNode);

		return true;
	}
	
	/**
	 * Puts one NmsTreeNode per object under a fresh node named "ROOT NODE", passing topodb and the
	 * flag to each child node's constructor.
	 */
	private NmsTreeNode getRootNode(Vector objects, boolean storeUserObject)
	{
		NmsTreeNode rootNode= new NmsTreeNode("ROOT NODE");
		for( int i=0; i< objects.size(); i++)
		{
			ManagedObject mobj = (ManagedObject) objects.elementAt(i);

			NmsTreeNode childNode = new NmsTreeNode(mobj, topodb, storeUserObject);
			rootNode.add(childNode);
		}

		return rootNode;
	}

	/**
	 * Returns false and logs when the subscriber was never registered or has already been dropped.
	 */
	public boolean removeTopoSubscriber (TopoSubscriber toposbs) throws RemoteException
	{
		if(topoSubscribers.containsKey(toposbs))
		{
			
			topoSubscribers.remove(toposbs);
			return true;
		}

		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot deregister.Check whether the TopoSubscriber is registered or not: "),null);
		return false;
		
	}

	//post the updates to all the registered TopoSubscriber
	private synchronized void updateTopoSubscribers(String type,ManagedObject obj) throws RemoteException
	{
		// Any command not starting with Added or Deleted, including ones that produced no CVC
		// type, is handled as an update.
		if(type.startsWith("Added"))
		{
			handleAddObject(type, obj);
		}
		else if(type.startsWith("Deleted"))
		{
			handleDeleteObject(type, obj);
		}
		else 
		{
			handleUpdateObject(type, obj);
		}
	}

	private void handleAddObject(String type, ManagedObject obj) throws RemoteException
	{
		
		//Handle Added Only if the parent is a KeyProperty
		String searchKey = obj.getParentKey();
		// An object without a parent key cannot be placed under any node, so additions of it are
		// ignored.
		if(searchKey == null)
		{
			return;
		}

		//inform all the interested TopoSubscribers
		Vector topos = getTopoSubscribersToBeUpdatedForThisKey(searchKey);
		
		if(topos == null || topos.size()== 0)
		{
			return;
		}
		
			// A subscriber gets the addition only if the parent node is in its own tree; a null
			// path means nothing was added and nothing is sent.
			for(int i=0;i<topos.size();i++)
			{
				TopoSubscriber topoSub = (TopoSubscriber) topos.elementAt(i);
				
				//get the node and add the data
				NmsTreeNode rootNode = (NmsTreeNode) topoSubscribers.get(topoSub);
				
				String[] treePath = addNodeForThisObject(obj, rootNode);

				if(treePath != null && treePath.length > 0)
				{
					sendUpdateToTopoSubscriber(topoSub, type, obj, treePath);
				}
			}
		
		
	}

	private String[] addNodeForThisObject(ManagedObject mobj, NmsTreeNode rootNode)
	{
		String[] treePath=null;
	
		// Searches the whole tree for the parent by key; when it is absent the tree is left
		// unchanged and null is returned.
		NmsTreeNode parentNode = rootNode.getNmsTreeNode(mobj.getParentKey());
		if(parentNode != null)
		{
			NmsTreeNode newnode = new NmsTreeNode(mobj,topodb,false);
			
			parentNode.add(newnode);
			
			treePath = newnode.getStringPath();
		}
		
		return treePath;
	}

	private void handleDeleteObject(String type, ManagedObject obj) throws RemoteException
	{
		String searchKey = obj.getKey();
		
		if(searchKey == null)
		{
			return;
		}

		//inform all the interested TopoSubscribers
		Vector topos = getTopoSubscribersToBeUpdatedForThisKey(searchKey);
	
		if(topos == null || topos.size()== 0)
		{
			return;
		}
		
			for(int i=0;i<topos.size();i++)
			{
				TopoSubscriber topoSub = (TopoSubscriber) topos.elementAt(i);
				
				//get the node and remove the data
				NmsTreeNode rootNode = (NmsTreeNode) topoSubscribers.get(topoSub);
				
				String[] treePath = deleteNodeForThisObject(obj, rootNode, topoSub);
				if(treePath!=null && treePath.length > 0)
				{
					sendUpdateToTopoSubscriber(topoSub, type, obj, treePath);
				}
			
			}
	}

	/**
	 * Callers only pass subscribers whose tree holds the key, so deleteNode is found; its path is
	 * taken before removal, while the node is still attached.
	 */
	private String[] deleteNodeForThisObject(ManagedObject mobj, NmsTreeNode rootNode, TopoSubscriber topoSub)
	{
		NmsTreeNode deleteNode = rootNode.getNmsTreeNode(mobj.getKey());
		String[] treePath = deleteNode.getStringPath();
		
		// Removing the only top-level child leaves the tree empty, so the subscriber itself is
		// dropped from the map, though it still receives this delete.
		if((deleteNode.getParent() == rootNode) && (rootNode.getChildCount() == 1))
		{
			rootNode.remove(deleteNode);
			
			//remove it from the collection
			topoSubscribers.remove(topoSub);
		}
		else
		{
			NmsTreeNode parentNode = (NmsTreeNode) deleteNode.getParent();
			parentNode.remove(deleteNode);
		}
		return treePath;
	}

	private void handleUpdateObject(String type, ManagedObject obj) throws RemoteException
	{
		
	//inform all the interested TopoSubscribers
	
		Hashtable s = (Hashtable) topoSubscribers.clone(); 

		// Iterates a copy because sendUpdateToTopoSubscriber can remove a subscriber mid-loop;
		// unlike add and delete, every subscriber is offered each update.
		Enumeration e = s.keys();

		while(e.hasMoreElements())
		{
			
			TopoSubscriber topoSub = (TopoSubscriber) e.nextElement();

			
			//get the node and update the data
			NmsTreeNode rootNode = (NmsTreeNode) s.get(topoSub);
		
			String[] treePath = updateNodeForThisObject(obj, rootNode);
		
			if(treePath!=null && treePath.length > 0)
			{
				sendUpdateToTopoSubscriber(topoSub, type, obj, treePath);
			}
			
		}
	}

	/**
	 * Three cases: a key absent from the tree is added like a new object, a top-level node only
	 * reports its path, and a deeper node may be moved.
	 */
	private String[] updateNodeForThisObject(ManagedObject mobj, NmsTreeNode rootNode)
	{
		NmsTreeNode updateNode = rootNode.getNmsTreeNode(mobj.getKey());
		String[] treePath = null;

		//add
		if(updateNode == null)
		{
			treePath = addNodeForThisObject(mobj, rootNode);
		}
		//only update
		else if(rootNode == updateNode.getParent())
		{
			treePath = updateNode.getStringPath();
		}
		else
		{
			treePath = updateNode.getStringPath();

			//remove and add the updated node
			NmsTreeNode parentNode = (NmsTreeNode) updateNode.getParent();
			
			// When the node's recorded parent differs from the object's parent key, the node is
			// removed and re-added under the new parent, if any; the old path is returned, and if
			// the new parent is not in this tree the node simply leaves it.
			if(!parentNode.getNodeName().equals(mobj.getParentKey()))
			{
				treePath = updateNode.getStringPath();
				parentNode.remove(updateNode);

				if(mobj.getParentKey() != null )
				{
					addNodeForThisObject(mobj, rootNode);
				}
			}
		}
		
		return treePath;
	}

	//get topoSubscribers To Be Updated For This Key
	private Vector getTopoSubscribersToBeUpdatedForThisKey(String key)
	{
		// Returns an empty Vector, never null, when no stored tree contains the key.
		Vector subscribers = new Vector();
		NmsTreeNode searchNode = null;

		Enumeration e = topoSubscribers.keys();
		while(e.hasMoreElements())
		{
			TopoSubscriber topoSub = (TopoSubscriber) e.nextElement();
			NmsTreeNode rootNode = (NmsTreeNode) topoSubscribers.get(topoSub);
			
			searchNode = rootNode.getNmsTreeNode(key);
			
			if(searchNode != null)
			{
				subscribers.addElement(topoSub);
			}
		}

		return subscribers;
	}
    
	//send the updates to the TopoSubscriber
	private boolean sendUpdateToTopoSubscriber(TopoSubscriber topoSub, String type, ManagedObject obj, String[] treePath) throws RemoteException
	{  
		// Only ConnectException is caught: the subscriber is deregistered and false returned,
		// while other RemoteExceptions propagate to the TopoDB callback.
		try
		{
			topoSub.update(type, obj, treePath);
			
			return true;
		}
		catch (ConnectException ex)
		{
			removeTopoSubscriber(topoSub);

		return false;	
		}
	}
}
