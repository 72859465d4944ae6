/*
 * Exception for failures of the REST API connector that carries a numeric error code and an
 * optional detail object. getMessage builds its text from both rather than from a stored message.
 * Codes 1 to 18 each map to a fixed text, and some of them append the detail.
 */
package com.adventnet.ncm.devicemgmt.api;

public class DeviceRestAPIConnectionException extends Exception {
    
    private static final long serialVersionUID = 43235345L;
    
    public static final int ERROR_CODE_UNSUPPORTED=1;
    public static final int ERROR_CODE_LOGIN_FAILED=2;
    public static final int ERROR_CODE_LOGIN_SESSION_FAILURE=3;
    public static final int ERROR_CODE_UPLOAD_INVALID_FILE=4;
    public static final int ERROR_CODE_NO_API_URL_PROVIDED=5;
    public static final int ERROR_CODE_UNSUPPORTED_API=6;
    public static final int ERROR_CODE_PARAM_NOT_FOUND=7;
    public static final int ERROR_CODE_INVALID_REQUEST_TYPE=8;
    public static final int ERROR_CODE_UNKNOWN_ERROR_OCCURRED=9;
    public static final int ERROR_CODE_INVALID_RESPONSE=10;
    public static final int ERROR_CODE_INTERFACE_DETAILS_NOT_SUPPORTED = 11;    
    public static final int ERROR_CODE_UPLOAD_NOT_SUPPORTED = 12;    
    public static final int ERROR_CODE_DEVICE_NOT_REACHABLE = 13;
    public static final int ERROR_CODE_OPERATION_NOT_ALLOWED = 14;
    public static final int ERROR_CODE_PASSWORD_CHANGE = 15;
    public static final int ERROR_CODE_UNAUTHORIZED = 16;
    public static final int ERROR_CODE_BAD_REQUEST = 17;
    public static final int ERROR_CODE_CONTROLLER_NOT_FOUND = 18;
    
    /**
     * Stays 0 only when 0 is passed to a constructor. Zero and any other unlisted code fall to the
     * default branch of getMessage.
     */
    private int errorCode=0;
    
    /**
     * The detail is appended with string concatenation. For codes 4 to 10 and 17, a null detail
     * therefore shows as "null", while codes 2 and 16 substitute an empty string.
     */
    private Object errorParams=null;
    
    public DeviceRestAPIConnectionException(int errorCode){
        this.errorCode=errorCode;
    }
    public DeviceRestAPIConnectionException(int errorCode,Object errorParams){
        this.errorCode=errorCode;
        this.errorParams=errorParams;
    }
    
    @Override
    public String getMessage(){
        switch(errorCode){
            case ERROR_CODE_UNSUPPORTED : return "The device doesn't support REST API based connection";
            case ERROR_CODE_LOGIN_FAILED : return "Error while login operation :: "+(errorParams==null?"":errorParams);
            case ERROR_CODE_LOGIN_SESSION_FAILURE : return "Error while getting login session";
            case ERROR_CODE_UPLOAD_INVALID_FILE : return "Error while uploading due to invalid file content :: "+errorParams;
            case ERROR_CODE_NO_API_URL_PROVIDED : return "API URL is required for executing general operations :: "+errorParams;
            case ERROR_CODE_UNSUPPORTED_API : return "Unsupported or invalid API :: "+errorParams;
            case ERROR_CODE_PARAM_NOT_FOUND : return "Following required params are missing from the request :: "+errorParams;
            case ERROR_CODE_INVALID_REQUEST_TYPE : return "Invalid request type :: "+errorParams;
            case ERROR_CODE_UNKNOWN_ERROR_OCCURRED : return "Unknown error occurred while getting response from device :: "+errorParams;
            case ERROR_CODE_INVALID_RESPONSE : return "Invalid Response code received :: "+errorParams;
            case ERROR_CODE_INTERFACE_DETAILS_NOT_SUPPORTED : return "Interface details update is not supported with this device type";
            case ERROR_CODE_UPLOAD_NOT_SUPPORTED : return "Configuration upload via REST is not supported with this device type";
            case ERROR_CODE_DEVICE_NOT_REACHABLE : return "Either the device is not reachable or the host name/port provided in rest api credential is wrong.";
            case ERROR_CODE_OPERATION_NOT_ALLOWED : return "Operation is not allowed on the selected resource.";
            case ERROR_CODE_PASSWORD_CHANGE : return "Password change is required for the user.";
            case ERROR_CODE_UNAUTHORIZED : return "Unauthorized Access. " +(errorParams==null?"":errorParams);
            case ERROR_CODE_BAD_REQUEST : return "Bad Request :: "+errorParams;
            case ERROR_CODE_CONTROLLER_NOT_FOUND : return "Controller not found for the given controllerId";
            // For an unknown code, the detail text is used when present. Otherwise the text is the
            // same as for code 1, so new DeviceRestAPIConnectionException(0) reads as an
            // unsupported-device message.
            default : return errorParams!=null?String.valueOf(errorParams):"The device doesn't support REST API based connection";
        }
    }
}
