/*
 * Holds the connection details for one device terminal session as a mutable bean: target host and
 * port, login and password, the prompts to expect, the enable step that raises privileges,
 * key-file data, the chosen protocol and resource id, and device metadata.
 * NCMEmulatorService.getNCMCredentials fills most fields from stored device settings.
 * initNCMTerminal then adds the protocol, resource id and application user, and initTerminal
 * passes the object to the NCMEmulator constructor. Fields start as null except port,
 * enablePasswordType and resourceId, which keep their defaults until a setter replaces them.
 */
package com.adventnet.ncm.terminal;

import java.io.File;

public class Credentials {
    private String hostName=null;
    private String login=null;
    private String password=null;
    /**
     * Prompt text read from the protocol's "_Prompt" key, at index 2 of the key array in
     * getNCMCredentials.
     */
    private String prompt=null;
    /**
     * "22" lasts only until getNCMCredentials runs, which always calls setPort and passes null
     * when its key array has no port entry.
     */
    private String port="22";
    /**
     * loginPrompt and passwordPrompt are read only for TELNET over TELNET, because only that key
     * array has six entries, so with other protocols they stay null.
     */
    private String loginPrompt=null;
    private String passwordPrompt=null;
    /**
     * The enable fields below hold the prompts and answers for the privilege step and are read
     * from the TELNET_ or SSH_ enable keys that match the management protocol.
     */
    private String enableUserNamePrompt=null;
    private String enableUserName=null;
    private String enablePasswordPrompt=null;
    private String enablePassword=null;
    private String enablePrompt=null;
    /**
     * getNCMCredentials falls back to this same literal when the stored type is null or empty, so
     * that path never leaves it null.
     */
    private String enablePasswordType = "enablePassword";
    private String enableCommand=null;
    private File pkFile=null;
    private byte[] pkContents=null;
    private String passphrase=null;
	/**
	 * loginPrefix and commandSuffix come from the LOGINPREFIXCOMMAND and COMMANDSUFFIX columns of
	 * the CLI login parameter row.
	 */
	private String loginPrefix=null;
	private String commandSuffix=null;

    /**
     * Protocol actually used for the session, which may differ from the management protocol whose
     * keys supplied the login values.
     */
    private String protocol=null;
    /**
     * Stays -1 until setResourceId is called, as initNCMTerminal does before it starts the
     * terminal.
     */
    private Long resourceId=-1L;

    /**
     * Application user who opened the terminal; initTerminal records this name in the user audit
     * entry.
     */
    private String appUserName=null;
    
    private String vendorName=null;
    private String personalityName=null;
    private String deviceTemplateName=null;
    /**
     * Set only when the device has a non-empty personality name, so otherwise it stays null.
     */
    private String eol=null;


    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLoginPrompt() {
        return loginPrompt;
    }

    public void setLoginPrompt(String loginPrompt) {
        this.loginPrompt = loginPrompt;
    }

    public String getPasswordPrompt() {
        return passwordPrompt;
    }

    public void setPasswordPrompt(String passwordPrompt) {
        this.passwordPrompt = passwordPrompt;
    }

    public String getEnableUserNamePrompt() {
        return enableUserNamePrompt;
    }

    public void setEnableUserNamePrompt(String enableUserNamePrompt) {
        this.enableUserNamePrompt = enableUserNamePrompt;
    }

    public String getEnableUserName() {
        return enableUserName;
    }

    public void setEnableUserName(String enableUserName) {
        this.enableUserName = enableUserName;
    }

    public String getEnablePasswordPrompt() {
        return enablePasswordPrompt;
    }

    public void setEnablePasswordPrompt(String enablePasswordPrompt) {
        this.enablePasswordPrompt = enablePasswordPrompt;
    }

    public String getEnablePassword() {
        return enablePassword;
    }

    public void setEnablePassword(String enablePassword) {
        this.enablePassword = enablePassword;
    }

    public String getEnablePrompt() {
        return enablePrompt;
    }

    public void setEnablePrompt(String enablePrompt) {
        this.enablePrompt = enablePrompt;
    }

    public String getEnablePasswordType() {
        return enablePasswordType;
    }

    public void setEnablePasswordType(String enablePasswordType) {
        this.enablePasswordType = enablePasswordType;
    }

    public String getEnableCommand() {
        return enableCommand;
    }

    public void setEnableCommand(String enableCommand) {
        this.enableCommand = enableCommand;
    }

    public File getPkFile() {
        return pkFile;
    }

    public void setPkFile(File pkFile) {
        this.pkFile = pkFile;
    }

    public byte[] getPkContents() {
        return pkContents;
    }

    public void setPkContents(byte[] pkContents) {
        this.pkContents = pkContents;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
    public String getLoginPrefix() {
		return loginPrefix;
	}

	public void setLoginPrefix(String loginPrefix)
	{
		this.loginPrefix = loginPrefix;
	}

	public String getCommandSuffix()
	{
		return commandSuffix;
	}

	public void setCommandSuffix(String commandSuffix)
	{
		this.commandSuffix = commandSuffix;
	}
    
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getAppUserName() {
        return appUserName;
    }

    public void setAppUserName(String appUserName) {
        this.appUserName = appUserName;
    }

    @Override
    public String toString() {
        return "Credentials{" +
                "hostName='" + hostName + '\'' +
                ", login='" + login + '\'' +
                ", prompt='" + prompt + '\'' +
                ", port='" + port + '\'' +
                ", loginPrompt='" + loginPrompt + '\'' +
                ", passwordPrompt='" + passwordPrompt + '\'' +
                ", enableUserNamePrompt='" + enableUserNamePrompt + '\'' +
                ", enableUserName='" + enableUserName + '\'' +
                ", enablePasswordPrompt='" + enablePasswordPrompt + '\'' +
                ", enablePrompt='" + enablePrompt + '\'' +
                ", enablePasswordType='" + enablePasswordType + '\'' +
                ", enableCommand='" + enableCommand + '\'' +
                ", loginPrefix='" + loginPrefix + '\''+
                ", commandSuffix='" + commandSuffix + '\''+               
                ", protocol='" + protocol + '\'' +
                ", resourceId=" + resourceId +
                ", appUserName='" + appUserName + '\'' +
                ", vendorName='" + vendorName + '\'' +
                ", personalityName='" + personalityName + '\'' +
                ", deviceTemplateName='" + deviceTemplateName + '\'' +
                '}';
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getPersonalityName() {
        return personalityName;
    }

    public void setPersonalityName(String personalityName) {
        this.personalityName = personalityName;
    }

    public String getDeviceTemplateName() {
        return deviceTemplateName;
    }

    public void setDeviceTemplateName(String deviceTemplateName) {
        this.deviceTemplateName = deviceTemplateName;
    }

    public String getEol() {
        return eol;
    }

    public void setEol(String eol) {
        this.eol = eol;
    }

    public String getLoginNameWithHost() {
        String message = null;
        if(login != null && !"".equals(login)) {
            message = login + "@ " + hostName ;
        } else {
            message = hostName;
        }
        return message;
    }
}
