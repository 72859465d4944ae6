package com.adventnet.me.opmanager.wireless.meraki.restapi;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MerakiAPIExecutorQueue {
	private static MerakiAPIExecutorQueue merakiAPIExecutorQueue = null;
	/**
	 * Start of the current one second window per controller, shared by all threads and paired with
	 * the count map below.
	 */
	private static Map<String, Long> ctrlrIdVsStartTime = Collections.synchronizedMap(new HashMap<String, Long>());
	/**
	 * Requests counted in the current window per controller; the two maps must be updated
	 * together.
	 */
	private static Map<String, Integer> ctrlrIdVsRequest = Collections.synchronizedMap(new HashMap<String, Integer>());
	private ExecutorService requestExecutor;							// Executor used to execute API
	private ExecutorService responseExecutor;							// Executor used to process response of API

	/**
	 * Singleton object creation function.
	 * @return the single instance
	 */
	public synchronized static MerakiAPIExecutorQueue getInstance() {
		if (merakiAPIExecutorQueue == null) {
			merakiAPIExecutorQueue = new MerakiAPIExecutorQueue();
		}
		return merakiAPIExecutorQueue;
	}

	/**
	 * Private constructor creates executors with limited Threads
	 */
	private MerakiAPIExecutorQueue() {

		/**
		 * Create API Executor with the configured thread count
		 */
		int threadCount = Scheduler.getNoOfThreadsSpecified("meraki_api_request");
		// Queued requests run at most this many at a time, whatever the number of controllers.
		this.requestExecutor = Executors.newFixedThreadPool(threadCount);

		/**
		 * Create Response handler with single thread to process response for each API one by one.
		 */
		this.responseExecutor = Executors.newSingleThreadExecutor();

	}

	/**
	 * Function used to add API request in executor queue
	 * @param merakiAPI - MerakiAPIObject
	 * @param priority - Priority of the API
	 *                    2 means API needs to be executed immediately and its response will be returned instantly,
	 *                    any other value means API is queued and its response is processed later
	 */
	public Map<String, Object> executeAPI(MerakiAPIObject merakiAPI, int priority) {
		return this.executeAPI(merakiAPI, priority, null);
	}

	/**
	 * Function used to add API request in executor queue
	 * @param merakiAPI - MerakiAPIObject
	 * @param priority - Priority of the API execution
	 *                    2 means API needs to be executed immediately and its response will be returned instantly
	 *                    any other value means API is queued and its response is processed later
	 * @param additionalData - Additional data used while processing the response
	 */
	public Map<String, Object> executeAPI(MerakiAPIObject merakiAPI, int priority, Map<String, Object> additionalData) {

		String ctrlrId = null;
		if (additionalData != null && additionalData.containsKey("controllerID")) {
			ctrlrId = (String) additionalData.get("controllerID");
		}
		// Priority 2 runs on the caller's thread and returns the response; other priorities return
		// null and deliver the result through the response handler.
		if (priority == 2) {
			Map<String, Object> response = new HashMap<>();
			// Without a controller ID the rate limit is not applied at all.
			if (ctrlrId != null && !this.canSendMerakiAPIRequest(ctrlrId)) {
				MerakiAPIErrorResponse errResponse = new MerakiAPIErrorResponse("Max 10 request has been sent from OpManager per second. So please wait for sometimes.");
				response.put(merakiAPI.getMerakiAPIName().name(), errResponse);
				return response;
			}
			response = MerakiAPIExecutor.executeAPI(merakiAPI);
			// Errors are only logged here; the error object stays in the returned map for the
			// caller to inspect.
			if (response.get(merakiAPI.getMerakiAPIName().name()) instanceof MerakiAPIErrorResponse) {
				MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(merakiAPI.getMerakiAPIName().name());
				OpManagerLogger.WIRELESS_ERR.log("MerakiAPIExecutorQueue.executeAPI : " + merakiAPI.getMerakiAPIName().name() + " - API execution failed. Error: " + errorResponse.getErrorMessage()
						+ ", Retry-After - " + errorResponse.getRetryAfter(), 1);
			}
			return response;
		} else {
			try {
				// Submit failures are printed only, so the request is silently dropped.
				requestExecutor.submit(new MerakiAPIRequestRunnable(merakiAPI, additionalData));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Allows at most 10 requests per controller within each one second window.
	 */
	public boolean canSendMerakiAPIRequest(String ctrlrId) {
		try {
			// The check-then-update is not atomic across the two maps, so concurrent callers can
			// slightly exceed the limit.
			if(ctrlrIdVsStartTime.containsKey(ctrlrId) && ctrlrIdVsRequest.containsKey(ctrlrId)){
				Long startTime = ctrlrIdVsStartTime.get(ctrlrId);
				Long currentTime = System.currentTimeMillis();
				int requestCount = ctrlrIdVsRequest.get(ctrlrId);
				// A new window opens once 1000 ms have passed, e.g. start 5000 and now 6000 resets
				// the count to 1.
				if(currentTime - startTime >= 1000){
					ctrlrIdVsStartTime.put(ctrlrId, currentTime);
					ctrlrIdVsRequest.put(ctrlrId, 1);
					return true;
				}else if(requestCount >= 10){
					return false;
				}else{
					ctrlrIdVsRequest.put(ctrlrId, ++requestCount);
					return true;
				}

			}else{
				ctrlrIdVsStartTime.put(ctrlrId, System.currentTimeMillis());
				ctrlrIdVsRequest.put(ctrlrId, 1);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only on an exception, which is treated as a refusal.
		return false;
	}


	/**
	 * Class implementation for API execution Runnable
	 * Implemented similar to run() method for running threads
	 */
	class MerakiAPIRequestRunnable implements Runnable {
		private MerakiAPIObject merakiAPI;				// MerakiAPIObject to be executed
		private Map<String, Object> additionalData;		// Additional data to handle API response

		/**
		 * Constructor to assign variables values
		 * @param merakiAPI - MerakiAPIObject to be executed
		 * @param additionalData - Additional data to handle API response
		 */
		MerakiAPIRequestRunnable(MerakiAPIObject merakiAPI, Map<String, Object> additionalData) {
			this.merakiAPI = merakiAPI;
			this.additionalData = additionalData;
		}
		/**
		 * Function which gets executed on queue
		 */
		public void run() {
			try {
				String ctrlrId = null;
				if (additionalData != null && additionalData.containsKey("controllerID")) {
					ctrlrId = (String) additionalData.get("controllerID");
				}
				Long overallWaitTime = 0L;
				// Keeps retrying until the controller's window allows a request; each refusal adds
				// the time already spent in the window to the total.
				while (ctrlrId != null && !canSendMerakiAPIRequest(ctrlrId)) {
					Long startTime = ctrlrIdVsStartTime.get(ctrlrId);
					Long waitTime = System.currentTimeMillis() - startTime;
					overallWaitTime += waitTime;

					//Stop the API execution if its wait time is more than one minute.
					if (overallWaitTime >= 60000) {
						OpManagerLogger.WIRELESS_ERR.log("Execution stopped for the API as its wait time exceeded for API Execution - " + merakiAPI.getMerakiAPIName().name(), 1);
						return;
					}
					// Sleeps for as long as the window has already run, which is up to one second
					// per pass.
					if (waitTime > 0 && waitTime < 60000) {
						Thread.sleep(waitTime);
					}
				}
				try {
					OpManagerLogger.WIRELESS_OUT.log("MerakiAPIExecutorQueue.MerakiAPIRequestRunnable :: MerakiapiObject user-agent header :: "+merakiAPI.requestHeaders.get("User-Agent"),4);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, Object> response = MerakiAPIExecutor.executeAPI(merakiAPI);
				// Failed responses are logged and never reach the response handler.
				if (response.get(merakiAPI.getMerakiAPIName().name()) instanceof MerakiAPIErrorResponse) {
					MerakiAPIErrorResponse errorResponse = (MerakiAPIErrorResponse) response.get(merakiAPI.getMerakiAPIName().name());
					OpManagerLogger.WIRELESS_ERR.log("MerakiAPIExecutorQueue(MerakiAPIRequestRunnable).executeAPI : " + merakiAPI.getMerakiAPIName().name() + " - API execution failed. Error: " + errorResponse.getErrorMessage()
							+ ", Retry-After - " + errorResponse.getRetryAfter(), 1);
					return;
				}
				// Responses are handed to a single thread so they are processed one at a time in
				// completion order.
				responseExecutor.submit(new MerakiAPIResponseRunnable(merakiAPI, response, additionalData));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Class implementation for response Runnable
	 * Implemented similar to run() method for running threads
	 */
	class MerakiAPIResponseRunnable implements Runnable {
		private MerakiAPIObject merakiAPI;			// MerakiAPIObject object corresponding to the itemOperation
		private Map<String, Object> response;		// Response from API Execution
		private Map<String, Object> additionalData; //Additional data to handle API response

		/**
		 * Constructor to assign values to variables
		 * @param merakiAPI - MerakiAPIObject corresponding to itemOpeartion
		 * @param response - Response from the API execution
		 * @param additionalData - additional data to process response
		 */
		MerakiAPIResponseRunnable(MerakiAPIObject merakiAPI, Map<String, Object> response, Map<String, Object> additionalData) {
			this.merakiAPI = merakiAPI;
			this.response = response;
			this.additionalData = additionalData;
		}

		/**
		 * Function which gets executed
		 */
		public void run() {
			try {
				//REST API call completed. Process response asynchronously
				MerakiAPIResponseHandler.getInstance().processResponse(merakiAPI, response, additionalData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
