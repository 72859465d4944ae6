package com.adventnet.ncm.client.credential;

/**
 * This class is used to contain information about the command that a 
 * credential has to handle. This information will hold the configuration 
 * command, response data of the configuration command and expected prompt. 
 */
public class TestCredentialInfo 
{
	private String propertyName = null;
    private String command = null;
    private String responseData = null;
    private String expectedPrompt = null;
    private boolean operationResult = true;
    /**
	 * This constructor  instantiates the object with the given parameter values.
     * @param propertyName - the name of the property that holds the value to be used for this command
     * @param command - the command that has to be executed
     * @param responseData - the response data for this command
     * @param expectedPrompt - the prompt string that is expected to appear in the response data
	 */
    public TestCredentialInfo(String propertyName, String command, 
    			String responseData, String expectedPrompt)
    {
        this.propertyName = propertyName;
        this.command = command;
        this.responseData = responseData;
        this.expectedPrompt = expectedPrompt;
    }
    /**
	 * This constructor  instantiates the object with the given parameter values.
     * @param propertyName - the name of the property that holds the value to be used for this command
     * @param command - the command that has to be executed
     * @param responseData - the response data for this command
     * @param expectedPrompt - the prompt string that is expected to appear in the response data
     * @param operationResult - the operation result for the command
	 */
    public TestCredentialInfo(String propertyName, String command, 
			String responseData, String expectedPrompt, boolean operationResult)
    {
    	this(propertyName, command, responseData, expectedPrompt);
    	this.operationResult = operationResult;
    }
    /**
	 * This method returns the property name
	 *
	 */
    public String getPropertyName()
    {
        return this.propertyName;
    }
    /**
	 * This method returns the command
	 *
	 */
    public String getCommand()
    {
        return this.command;
    }
    /**
	 * This method returns the  response data for the specified command 
	 *
	 */
    public String getResponseData()
    {
        return this.responseData;
    }
    /**
	 * This method returns the expected prompt for the command execution
	 *
	 */
    public String getExpectedPrompt()
    {
        return this.expectedPrompt;
    }
    /**
	 * This method returns the expected operation result after the command execution
	 */
    public boolean getOperationResult() 
    {
		return operationResult;
	}

}
