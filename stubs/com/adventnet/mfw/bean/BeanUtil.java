// Stand-in for the module framework's bean registry (com.adventnet.mfw.bean.BeanUtil): lookup hands out
// the one instance of the class that conf/startup.conf lists for the name ("bean <name> <class>"),
// created on first use and, where it is Initializable, initialized then.
package com.adventnet.mfw.bean;

import com.adventnet.mfw.StartupSettings;
import com.adventnet.persistence.DataAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeanUtil {
	private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

	private BeanUtil() {
	}

	public static Object lookup(String name) throws Exception {
		Object bean = BEANS.get(name);
		if (bean != null) {
			return bean;
		}
		synchronized (BEANS) {
			bean = BEANS.get(name);
			if (bean == null) {
				String className = StartupSettings.value("bean", name);
				if (className == null) {
					throw new Exception("No bean named " + name + " in " + StartupSettings.FILE);
				}
				bean = Class.forName(className).getDeclaredConstructor().newInstance();
				if (bean instanceof Initializable) {
					((Initializable) bean).initialize(DataAccess.constructDataObject());
				}
				BEANS.put(name, bean);
			}
			return bean;
		}
	}
}
