/*
 * Singleton that passes lists of changed hardware properties to the registered
 * NCMHwPropsChangeListener subscribers. notifyChangeWithDelay does not call them directly. It asks
 * NCMMethodScheduler to invoke notifyChange by name on the shared pool from
 * NCMChangeNotificationUtil. notifyChange then calls update on each subscriber in the order they
 * were added.
 */
package com.adventnet.ncm.devicemgmt.changenotification;

import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.util.ArrayList;
import java.util.List;

public class NCMHwPropertyChangeNotification implements NCMChangeNotification {

	
	private static volatile NCMHwPropertyChangeNotification  instance = null;
	private NCMHwPropertyChangeNotification () {};
	
	public static NCMHwPropertyChangeNotification getInstance() {
		if(instance==null) {
			synchronized (NCMHwPropertyChangeNotification .class) {
				// The null check is repeated under the lock so two racing callers cannot both
				// create an instance; the field is volatile so the instance is safely published.
				instance = instance == null ? new NCMHwPropertyChangeNotification () : instance;
			}
		}
		return instance;
	}
	
	private List<NCMHwPropsChangeListener> subscribersList = new ArrayList<NCMHwPropsChangeListener> ();
	
	public void addListener(NCMHwPropsChangeListener listener) {
		subscribersList.add(listener);
	}

	public void removeListener(NCMHwPropsChangeListener listener) {
		subscribersList.remove(listener);
	}

	@Override
	public void notifyChangeWithDelay(List<NCMResPropertyModel> resourceModel) {
		Class classArgument[] = { List.class };
		Object[] arguments = {resourceModel};
		// The method name string and the argument type array must stay in step with notifyChange's
		// signature, since the method is located by them.
		NCMMethodScheduler.builder(getClass(), "notifyChange").
		setArgumentTypes(classArgument).setArguments(arguments).setExecutor(NCMChangeNotificationUtil.getScheduledExecutor()).schedule();
	}

	public void notifyChange(List<NCMResPropertyModel> resourceModel) {
		for (NCMHwPropsChangeListener listener : subscribersList) {
			listener.update(resourceModel);
		}
	}

}
