package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIServiceMapDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceMap;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One TPIService per integrated product, made on first request from the class that TPIServiceMap
 * names for the product and the product's saved settings.
 */
public class TPIServiceFactory {

	private static final Logger TPILOGERR = Logger.getLogger(TPIConfHandler.ERR_LOGGER);
	private static final Map<String, TPIService> SERVICES = new HashMap<>();

	/** Null when no mapping names the product or its service cannot be made. */
	public static synchronized TPIService getService(String productName) {
		TPIService service = SERVICES.get(productName);
		if (service != null) {
			return service;
		}
		try {
			for (TPIServiceMap map : TPIServiceMapDao.getInstance().getAllTPIServiceMappings()) {
				if (map.getProductName() != null && map.getProductName().equals(productName)) {
					TPISettings settings = TPIDao.getInstance().getTPISerivce(productName);
					service = (TPIService) Class.forName(map.getServiceClass()).getConstructor(TPIServiceFactoryModel.class)
							.newInstance(new TPIServiceFactoryModel(settings, null));
					SERVICES.put(productName, service);
					break;
				}
			}
		} catch (Exception ex) {
			TPILOGERR.log(Level.SEVERE, "TPIServiceFactory :: cannot make the service of " + productName, ex);
		}
		return service;
	}
}
