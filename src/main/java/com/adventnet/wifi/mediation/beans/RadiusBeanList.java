package com.adventnet.wifi.mediation.beans;

import java.util.ArrayList;
import java.util.List;

/**
* This class represents the List of RadiusBeans.
* 
*/
public class RadiusBeanList extends AbstractBean {
    /**
     * Holds only RadiusBean objects when filled through the add and set methods.
     */
    private List beanList = new ArrayList(10);
    
    public void addRadiusBean(RadiusBean bean){
	beanList.add(bean);
    }
    
    /**
     * @return List of RadiusBeans
     */
    public List getRadiusBeanList(){
	return beanList;
    }	
    
    /**
     * @param list of RadiusBeans
     */
    public void setRadiusBeanList(List list){
	for(int i=0;i<list.size();i++){
	    if(!(list.get(i) instanceof RadiusBean)){
		throw new IllegalArgumentException(" One of the Objects(Index is "+i+" in the "
						   +"List is not an instanceof RadiusBean");
	    }
	}
	this.beanList = list;
    }	
    
    
    // The operation type is ignored for this bean.
    public void setOperationType(int type){
    }
    
    public int getOperationType(){
	return -1;
    }
}
