package com.adventnet.me.opmanager.wireless.meraki.restapi;

import org.json.JSONArray;

/**
 * Holds either a JSON array of errors or a plain message; the plain message wins when both could
 * apply.
 */
public class MerakiAPIErrorResponse {
    
    private JSONArray errorRes = new JSONArray();
    private String errorMsg;
    private int retryAfter;

    public MerakiAPIErrorResponse(JSONArray errorResponse) {
        this.errorRes = errorResponse;
    }

    public MerakiAPIErrorResponse(String errorMessage) {
        this.errorMsg = errorMessage;
    }

    /**
     * Retrieves the error message, either the one given directly or the one built from the error JSON response of the Meraki cloud.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        
        if (this.errorMsg != null) {
            return this.errorMsg;
        }
        
        // Elements are read as strings when there is one and joined by their text form when there
        // are two or more.
        switch (this.errorRes.length()) {
        case 0:
            return "No error message";
        case 1:
            return this.errorRes.getString(0);
        case 2:
            return this.errorRes.get(0) + "," + this.errorRes.get(1);
        default:
            // Joins all elements with commas, e.g. [400, 401, 429] gives "400,401,429".
            String returnStr = this.errorRes.get(0) + "";
            for (int i = 1; i < this.errorRes.length() - 1; i++) {
                returnStr = returnStr + "," + this.errorRes.get(i);
            }
            return returnStr + "," + this.errorRes.get(this.errorRes.length() - 1);
        }
        
    }

	public int getRetryAfter() {
		return retryAfter;
	}

	public void setRetryAfter(int retryAfter) {
		this.retryAfter = retryAfter;
	}
    
}
