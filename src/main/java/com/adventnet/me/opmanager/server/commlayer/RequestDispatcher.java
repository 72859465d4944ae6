package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Answers the on-demand requests the central server sends a probe: the request goes to the
 * handler of its answer module id, and the answer goes back to the central server under that id.
 * A request no handler takes is answered with a failure.
 */
public class RequestDispatcher {
	private static final RequestDispatcher INSTANCE = new RequestDispatcher();
	private final Map<Integer, Function<Properties, Object>> handlers = new ConcurrentHashMap<Integer, Function<Properties, Object>>();

	public static RequestDispatcher getInstance() {
		return INSTANCE;
	}

	public void getResultForRequest(Properties request, int responseModuleID, int priority) {
		Function<Properties, Object> handler = handlers.get(responseModuleID);
		Object result;
		if (handler == null) {
			result = EEFrameworkUtil.sendACKResponse("No handler for requests of module " + responseModuleID);
		} else {
			try {
				result = handler.apply(request);
			} catch (Exception e) {
				OpManagerLogger.printErr(1, "RequestDispatcher :: request " + request + " failed", e);
				result = EEFrameworkUtil.sendACKResponse(e.getMessage());
			}
		}
		ITOMEEDataTransfer.getInstance().sendData("response", result, responseModuleID, null, priority == 0 ? 1 : priority);//No I18N
	}
}
