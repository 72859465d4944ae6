/*
 * Serves the AI insights and chat bot endpoints. getZiaInsights copies query parameters into a
 * property map for ZiaInsightsUtil and turns an "error" key in the result into an error response.
 * getInitialTranscripts and getTheNextTranscript build the same chat id, the session id plus
 * "#ChatID#" plus the chatID parameter, so later replies continue the conversation that the start
 * call reset. Both refuse with error 5050 while the bot is not initialized or the central
 * scalability mode is active.
 */
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.me.opmanager.aiops.insights.ZiaInsightsUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaConstants;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ZiaAPIHandler extends DefaultAPIHandler {
	
	/**
	 * Sends the {@link ZiaInsightsUtil#generateInsights(Map)} response based on given props.
	 *
	 * @param params the {@link APIRequestParams}
	 * @param request the {@link HttpServletRequest}
	 * @param response the {@link HttpServletResponse}
	 * @throws Exception the exception
	 * @see ZiaInsightsUtil#generateInsights(Map)
	 */
	public void getZiaInsights(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// pollId, period, type and graphFilterType are always put, even as null values, while the
		// time range and instance flag are added only when present, so for those an absent
		// parameter means no key at all.
		Map<String,Object> requestProps=new HashMap<String,Object>();

		String pollID =request.getParameter("pollId");
		String period =request.getParameter("period");
		String fromTime =request.getParameter("fromTime");
		String toTime =request.getParameter("toTime");
		String type=request.getParameter("type");
		String showInstanceSpecific=request.getParameter("showInstanceSpecific");
		String graphFilterType=request.getParameter("graphFilterType");
		requestProps.put("pollId", pollID);
		requestProps.put("period", period);
		requestProps.put("type", type);
		requestProps.put("graphFilterType", graphFilterType);
		if(fromTime!=null) {
			requestProps.put("fromTime", fromTime);
		}
		if(toTime!=null) {
			requestProps.put("toTime", toTime);
		}
		if(showInstanceSpecific!=null) {
			requestProps.put("showInstanceSpecific", showInstanceSpecific);
		}
			
		JSONObject jsonResponse = ZiaInsightsUtil.getInstance().generateInsights(requestProps);
		if (jsonResponse.has("error") ) {
			// A result without errorCode is reported with the code 5000.
			params.resp.sendResponse(response,params.resp.getErrorResponse(jsonResponse.has("errorCode") ? jsonResponse.getInt("errorCode") : 5000, jsonResponse.getString("error")));
			return;
		}
		params.resp.sendResponse(response, jsonResponse.toString());
	}

	/**
	 * Sends the next bot reply for the given transcript.
	 *
	 * @param params the {@link APIRequestParams}
	 * @param request the {@link HttpServletRequest}
	 * @param response the {@link HttpServletResponse}
	 * @throws Exception the exception
	 */
	public void getTheNextTranscript(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (!ZiaBotUtil.getInstance().isZiaBotInitialized() || EEFrameworkUtil.isScalabilityModeCentral()) {
            params.resp.sendResponse(response,params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
        }else{
            // Without option_id, the empty string is sent to the bot as the request id.
            String  requestId= "";
            String jsondata =  request.getParameter("transcript");
            JSONObject jsonObj = new JSONObject(jsondata);
            if(jsonObj.has("option_id")){
            	requestId = jsonObj.getString("option_id");
            }
            // For option ids listed in FORMSLIST, the serialized formDetails object replaces the
            // id, so the bot receives the submitted form data; formDetails must then be a JSON
            // object or the cast fails.
            if(ZiaConstants.FORMSLIST.contains(requestId)){
            	JSONObject formDetails= (JSONObject) jsonObj.get("formDetails");
            	requestId = formDetails.toString();
            }
            // Different chatID values in one session keep separate conversations, and a new
            // session starts a new one even with the same chatID.
            String chatId=request.getSession().getId()+"#ChatID#"+request.getParameter("chatID");
			JSONObject jsonResponse = ZiaBotUtil.getInstance().getNextReply(requestId,chatId);
    		params.resp.sendResponse(response, jsonResponse.toString());
        }		
		}


	/**
	 * Sends the initial transcripts.
	 *
	 * @param params the {@link APIRequestParams}
	 * @param request the {@link HttpServletRequest}
	 * @param response the {@link HttpServletResponse}
	 * @throws Exception the exception
	 */
	public void getInitialTranscripts(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (!ZiaBotUtil.getInstance().isZiaBotInitialized() || EEFrameworkUtil.isScalabilityModeCentral()) {
            params.resp.sendResponse(response,params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
        }else{
        	String chatId=request.getSession().getId()+"#ChatID#"+request.getParameter("chatID");
			// The memory for this chat id is cleared before start, so each initial request begins
			// a fresh conversation instead of resuming old state.
			ZiaBotUtil.getInstance().getZiaBot().getMemory().clear(chatId);
			JSONObject jsonResponse = ZiaBotUtil.getInstance().getZiaBot().start(chatId);
			JSONObject result = ZiaBotUtil.getInstance().formatBotResponse(jsonResponse,chatId);
			params.resp.sendResponse(response, result.toString());
        }
	}
}
