package com.adventnet.nms.topo;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * This interface represents the API to the Topology server
 */

public interface TopoAPI {



    /**
     * This api will start invoke starDisovery with forceRestart = false
     * @throws TopoException
     */
    public void startDiscovery() throws TopoException;

    /**
     * This api will start all the already configured discovery.
     * @param forceRestart If this value is true all currently running discovery will be shutdown.
     * @throws TopoException
     */

    public void startDiscovery(boolean forceRestart) throws TopoException;



    /**
     * This api will stop all the already configured discovery.
     * @throws TopoException
     */

    public void stopDiscovery() throws TopoException;

    /**
     * This api will start the discovery represented by the Row passed as parameter. Row passedd as parameter must contain the primary key information already
     * populated in it.
     * @param Row discoveryRow
     * @throws TopoException
     */


    public void startDiscovery(Row discoveryRow) throws TopoException;




    /**
     * This api will stop the discovery represented by the Row passed as parameter. Row passedd as parameter must contain the primary key information already
     * populated in it.
     * @param Row discoveryRow
     * @throws TopoException
     */

    public void stopDiscovery(Row discoveryRow) throws TopoException;

    
    
    /**
     * Starts discovery for a single network element given by its row.
     */
    public void startNetworkElementDiscovery(Row neRow)throws TopoException;
    /**
     * This apis will enable the MBeanDiscover for the given network(Interface)
     * @param The resourceId of the Network.
     * @exception If Network doesn't exist
     */
    

    public void startNetworkDiscovery(long resId)    throws TopoException;
    

     

    /**
     * This api will stop the MBeanDiscoverer for the given network if present.
     * @param The Network's resourceId
     * @throws TopoException
     */

    public void stopNetworkDiscovery(long resId) throws TopoException;


    /**
     * Re-runs discovery for the resource with the given resourceId.
     */
    public void refreshDiscovery(long resId) throws TopoException;
    
    
    /**
     * This method will add the specified DataObject in the Topology.All the rows must have an inter row relation
     * except the topmost one.
     *
     * @param dobj contains the Rows along with its children which are to be added in the Topology
     * @return  DataObject which is obtained after added in the DB with the key information of the rows included.
     *
     * @throws TopoException - If any Exception occurarrs while adding the source drill object
     * @throws TopoException - If any Resource within the DO is already present InTopology
     * @throws TopoException - If any similar Row for component rows are already present
     * @throws TopoException - If any table that doesn't exist
     * @throws TopoException - If the rows don't have any inter row relation
     *
     */

     public DataObject addResource(DataObject dobj) throws TopoException;

     
     /**
      * Like addResource, but the add is done in a transaction of its own.
      */
     public DataObject addResourceInNewTransaction(DataObject dobj)throws TopoException;
     
     
     /**
      * Adds the given DataObject in a transaction of its own.
      */
     public DataObject addDOInNewTransaction(DataObject dobj)throws TopoException;
     
    /**
     * This method will return the realted resources for the specified resource
     * in the given DataObject
     *
     * @param key
     * @return DataObject containing the resources
     *
     * @throws TopoException - If any Exception occurarrs while getting the resources
     */

     public DataObject getResource(Row key) throws TopoException;


     /**
      * This methos will check whether the specifed resource is present in Topo or not
      *
      * @param key
      * @return boolean it returns true if the resource already exists in the topology
      *
      * @throws TopoException If any error occursduring quering database
      */

     public boolean isResourcePresent(Row key) throws TopoException;


   /**
    * This method fetches all Resources existing in the Topology conforming to the <code>Identifier</code> criteria passed as parameter.
    * If the identifierlist is null, all Resources irrespective of type are fetched.
    * <p>The Nodes present in topology should be associated with a unique criteria object in the manner suggested above</p>
    * <p>The above passed identifier row objects could have multiple criterion which could be combined with AND or OR criterion
    * while calling the API</p> 
    * @param identifierList could contain the names of the tables to be identified as Row and/or Column objects (or) objects of com.adventnet.ds.query.Criteria containing the actual Criteria for the corresponding Resource.
    * @return a DataObject that contains all the Resources
    */          
          
        

   public   DataObject  getResources(java.util.List Identifier) throws TopoException;

   
    /**
     * This method fetches all Resources existing in Topology conforming to the <code>dbConstRows </code> passed as parameter.
     * The Row objects in <code>dbConstRows</code> are derieved from the System Defined Tables.They should be of this format where RESOURCEID is a mandatory Column for example BaseTopoTree Row consists of [CONTAINERNAME=,PARENTRESOURCEID=,CHILDRESOURCEID=,RELNUMBER=] and all other Tables except Resource,DiscoveredDevice have an association with NCMDevices through RESOURCEID
     * This API fetches the Resources taking into account the the associations derieved implicitly between different System Defined Rows using foreign key constraints
     * @see com.adventnet.ds.query.SelectQuery
    * @param dbConstRows query on the system defined tables.
    * @return a DataObject that contains all the Resources
     */
    
     public DataObject getResources(com.adventnet.ds.query.SelectQuery dbConstRows) throws TopoException;
     
     /**
      * This method fetches the NetworkElements which satisfy the name given as a parameter.
      *  Note: If the name is null, then all Network Elements will be returned.
      * @param The name for the NetworkElement
      * @see The type and value of the NetworkElement is got internally depending upon the length.
      *        Follow common3 conventions.
      *         
      * @return a DataObject that contains NetworkElement 
       */
     
     public DataObject getNetworkElements(String name) throws TopoException;
      
      /**
       * This method fetches the Interfaces of the Network elment satisfying the 
       * name given as a parameter.
       * 
       * @see The type of the interface name is chosen depending upon the length + common3 format.
       * @param The name of the interface to be retrieved.
       * @return a DataObject that contains Interfaces satisfying the given name.
       */
      
      public DataObject getNEInterfaces(String name) throws TopoException;
      
      /**
       * This method fetches the Components of the Network elment satisfying the 
       * name given as a parameter.
       * 
       * @see The type of the component name is chosen depending upon the length + common3 format.
       * @param The name of the component to be retrieved.
       * @return a DataObject that contains Components satisfying the given name.
       */

	public DataObject getNEComponents(String name)throws TopoException ;

	/**
	 * This method returns all the Group resources present in the TopoDB.
	 * These group resources can be any combination of any resources.
	 * 
	 * @return the DataObject consisting of the Group resourcese
	 */ 	
	public DataObject getAllGroups() throws TopoException;
	

	
     /**
     * This method will update the specified resource in the topology
     * @param dobj which contains the resource to be updated in the Topology
     * @return  DataObject which consist of source drill obj under study
     *
     * @throws TopoException - \If the resource is not retrieved using
     * <code> lockAndGetResource() </code> method
     * @throws TopoException - If any Exception occurs while adding the source drill object.
     * @throws TopoException - If any similar Row for component rows are already present
     * @throws TopoException - If any table that doesn't exist
     * @throws TopoException - If the rows don't have any inter row relation
     *
     */

     public DataObject updateResource(DataObject dobj) throws TopoException;
     
     
     /**
      * Like updateResource, but the update is done in a transaction of its own.
      */
     public DataObject updateResourceInNewTransaction(DataObject dobj)throws TopoException;
     
     /**
      * This method updates the attributes which are given as part of
      * attribute map passed as parameter in all the resources filtered by
      * the passed SelectQuery object.
      *
      * @param The SelectQuery object which has the tables and the criteria
      * @param The attribute map which is to be updated in the resources.
      * @return The DataObject consisting of resources which are updated.
      *
      * @throws TopoException - If any Exception occurs 
      */
      
      public DataObject  updateResources(com.adventnet.ds.query.SelectQuery
      sq,java.util.Map attribs)throws TopoException;

    /**
     * This method updates the status of the Resources present in the DataObject in the topo
     *
     * @param The DataObject containing the resources.
     * @throws TopoException - If any Exception occurs 
     */
     
    public void     updateStatus(DataObject dobj) throws TopoException;
    
    

      /**
       * Method to set the ContactState of the resource
       * @param The primary key of the resource whose contact state is to be set
       * @param the boolean value to set for the ContacState
       * @throws TopoException If any Exception occurs
       */
       
    public void setContactState(Row key, boolean state)
        throws TopoException;

    
    /**
     * This method will delete the resource represented by the specified row.
     * <p>
     * When a parent resources is deleted, all its child/component resources are also
     * deleted from the Database. But no Delete Operations generated due to these 
     * implicit changes will be QUEUED for notifications to listeners.
     * </p>
     * @param The key which uniquely determines the resource.
     *
     * @throws TopoException If any Exception occurs while deleting.
     */

     public   void deleteResource (Row key) throws TopoException;

     
     /**
      * This method will delete the list of resources represented by the specified row.
      * <p>
      * When a parent resources is deleted, all its child/component resources are also
      * deleted from the Database. But no Delete Operations generated due to these 
      * implicit changes will be QUEUED for notifications to listeners, because those
      * resources would not be peresent in te resList.
      * </p>
      * @param The list of primary key of the resources to be deleted
      * @throws TopoException If any Exception occurs while deleting resources.
      */
      
     public  void deleteResources(java.util.List reslist) throws TopoException;

     
     /**
      * This method will delete all the resources filtered by the criteria which is passed.
      * <p>
      * It is recommened to write the proper where criteria using the columns other
      * than the RESOURCEID mentioned by getNCMDevicesTableName(). Using the resourceid 
      * column might introduce errors if TopoDBHandler fails to delete any resource implicitly.
      * When a parent resources is deleted, all its child/component resources are also
      * deleted from the Database. But no Delete Operations generated due to these 
      * implicit changes will be QUEUED for notifications to listeners, because those
      * resources will not be there in the view.
      * </p>
      * @param Criteria object which uniquely determines the resources.
      * @see com.adventnet.ds.query.Criteria
      * @throws TopoException If any Exception occurs while deleting resources.
      *
      */
      
     public  void deleteResources(com.adventnet.ds.query.Criteria criteria) throws TopoException;
     
     
    /**
     * This method returns the reflected status of the resource which is obatined
     * from the NCMDevices table.
     *
     * @param The key which uniquely determines the resource
     * @return The status of the resource obatined from the NCMDevices
     *
     * @throws TopoException - If any Exception occurs in finding the status
     * of the resource
     */

     public int getReflectedStatus(Row key)throws TopoException;

    
    /**
     * This method returns if the specified resource is managed in Topo or not
     *
     * @param The key which uniquely determines the resource
     *
     * @throws TopoException - If any Exception occurs in finding the status
     * of the resource
     * @throws TopoException - If the resource is not present in the Topo
     */
      
     public boolean isManaged(Row key) throws TopoException;


   /**
     * Retrieves a DataObject containing  the up-to-date resource information from the db.
     * For the given key this method may return the entire hierarchy or the type
     * object corresponding to the Row depending upon the existence of the Resource in Topology.The value of the Composite Key Columns must be provided.
     *
     * @param The key which uniquely determines the source drill object
     * @return DataObject which consists of source drill object under study
     *
     * @throws TopoException - If any Exception occurs while
     *                         getting the source drill object
     *
     */

     public DataObject lockAndGetResource(Row key) throws TopoException;


   /**
     * Get locks for those resources represented by the rows present in the
     * list which is passed as the parameter.
     * All the rows must be well-formed (i.e.) the primary keys
     * must be set to proper values including the foreign keys of the rows which
     * refer to some other rows.
     *
     *
     * @param reslist the rows representing
     * the resources for which lock is to be obtained.
     *
     * @throws TopoException If any Exception occurs while locking the resources
     */
     public void lockResources(java.util.List reslist)
        throws TopoException;

   /**
    * Identifies the generic type of the device
    * @param resourceId The resourceId of the Object for which discovery is to be performed
    * @param params a Map containing the parameters for discovery in which ResrpcHandler must be provided.
    * @throws TopoException 
    */
    
    public void discoverComponent(Long resourceId,java.util.HashMap params) throws TopoException;
    
    /**
     * Runs discovery for the given resource, using the supplied discovery row.
     */
    public void discover(Long resourceID, com.adventnet.persistence.Row discObj) throws com.adventnet.nms.topo.TopoException;

 }
