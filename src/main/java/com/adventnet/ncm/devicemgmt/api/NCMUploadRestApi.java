/*
 * Carries configuration text and a file type for an upload request. initData copies both onto a
 * DeviceRESTAPIConnector, and invokeApi calls that connector's uploadConfig and wraps the outcome
 * in an NCMRestApiResponse.
 */
package com.adventnet.ncm.devicemgmt.api;

public class NCMUploadRestApi extends NCMRestApi
{

	/**
	 * The constructor always overwrites this default, even with null.
	 */
	private String fileType = "Running";
	private String fileContent=null;
	
	public NCMUploadRestApi(Long resourceId, String fileType, String fileContent) {
		super(resourceId);
		this.fileContent = fileContent;
		this.fileType=fileType;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	
	public String getFileContent() {
		return fileContent;
	}

	public void setFileContent(String fileContent) {
		this.fileContent = fileContent;
	}

	@Override
	void initData(DeviceRESTAPIConnector connector) 
	{
		connector.setFileContents(this.fileContent);
		connector.setFileType(this.fileType);
	}

	@Override
	NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector)
	{
		boolean isSuccess = false;
		String statusMsg = "";
		try
		{
			isSuccess = connector.uploadConfig();
		} catch (DeviceRestAPIConnectionException e)
		{
			isSuccess = false;
			statusMsg = e.getMessage();
		}
		return new NCMRestApiResponse(isSuccess, statusMsg);
	}
}
