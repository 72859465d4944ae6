package com.adventnet.wifi.mediation;

/**
  * This represents the CLICredentials necessary for managing the device through CLIs.
  * <br>
  * Telnet is used unless Secure Shell is enabled in the constructor.
  */
public class CLICredentials {

    /** Default Port for Telnet */
    public static int CLI_PORT = 23;

    /** Default Login Timeout value in Milliseconds */
    public static int CLI_LOGIN_TIMEOUT = 5000;

    /** Default Request Timeout value in Milliseconds */
    public static int CLI_REQUEST_TIMEOUT = 5000;


    /**
     * Starts at the Telnet default, but every constructor overwrites it with the port argument.
     */
    private int port = CLI_PORT;
    private String loginName;
    private String password;
    private int loginTimeout = CLI_LOGIN_TIMEOUT;
    private int requestTimeout = CLI_REQUEST_TIMEOUT;

    /** During Telnet, the CLI prompt for LoginName */
    private String loginPrompt = ":";

    /** During Telnet, the CLI prompt for Password */
    private String passwordPrompt = ":";

    /** During Telnet, the CLI prompt for CommandLine Interface */
    private String shellPrompt = ">";

    /** The CLI prompt after enabling a session on the device */
    private String enablePrompt = "#";
    /**
     * Stays null until setEnablePassword is called; no constructor sets it.
     */
    private String enablePassword;

    /**
     * Only assigned to port when SSH is requested, and that assignment is then overwritten by the
     * caller's port.
     */
    private static int SSH_PORT = 22;

    /** Whether the device is accessed through Secure Shell instead of Telnet */
    private boolean secureShellEnabled = false;

    /**
     *  Constructs a CLICredentials with the given port, loginName and password.
     *
     * @param port The port to communicate with the device.
     * @param loginName The loginName to login into the device.
     * @param password The password to login into the device.
     */
    public CLICredentials(int port, String loginName, String password){
        // Delegates with SSH off, so this form always selects Telnet.
        this(port,loginName,password,false);
    }

    /**
     *  Constructs a CLICredentials with the given port, loginName and password.
     *
     * @param port The port to communicate with the device.
     * @param loginName The loginName to log in to the device.
     * @param password The password to log in to the device.
     * @param isSSHEnabled If true, Secure Shell connection to the device else Telnet.
     */
    public CLICredentials(int port, String loginName, String password, boolean isSSHEnabled){

        // The flag is stored as given; nothing here checks that the port matches the protocol.
        secureShellEnabled = isSSHEnabled;

        // This sets port 22, but the next assignment replaces it, so the effective port is always
        // the argument. Passing 23 with SSH enabled leaves port 23.
        if(isSSHEnabled)
            this.port = SSH_PORT;

        // Runs after the SSH branch, so the caller's port wins in both modes.
        this.port = port;
        this.loginName = loginName;
        this.password = password;
    }

    /**
     * Check whether the connection between client and agent is secured or not.
     * @return If true, secured connection to the device else, unsecured.
     */
    public boolean isSecureShellEnabled(){
        return secureShellEnabled;
    }

    /**
     * Gets the port to communicate with the device.
     * @return returns port to communicate with the device.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the port to communicate with the device.
     * @param port The port to communicate with the device.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     *  Gets the loginName to log in to the device.
     * @return returns the loginName to log in to the device.
     */
    public String getLoginName() {
        return loginName;
    }

    /**
     *  Sets the loginName to log in to the device.
     * @param loginName The loginName to log in to the device.
     */
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     *  Gets the password to log in to the device.
     * @return returns the password to log in to the device.
     */
    public String getPassword() {
        return password;
    }

    /**
     *  Sets the password to log in to the device.
     * @param password The password to login to the device.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     *  Gets the CLI prompt for the login name during Telnet login.
     * @return Returns the CLI prompt for the login name during Telnet login.
     */
    public String getLoginPrompt() {
        return loginPrompt;
    }

    /**
     *  Sets the CLI prompt for the login name during Telnet login.
     * @param loginPrompt The CLI prompt for the login name during Telnet login.
     */
    public void setLoginPrompt(String loginPrompt) {
        this.loginPrompt = loginPrompt;
    }

    /**
     *  Gets the CLI prompt for the password during Telnet login.
     * @return Returns the CLI prompt for the password during Telnet login.
     */
    public String getPasswordPrompt() {
        return passwordPrompt;
    }

    /**
     *  Sets the CLI prompt for the password during Telnet login.
     * @param passwordPrompt The CLI prompt for the password during Telnet login.
     */
    public void setPasswordPrompt(String passwordPrompt) {
        this.passwordPrompt = passwordPrompt;
    }

    /**
     *  Gets the CLI prompt for the CommandLine Interface, after successful login to device.
     * @return Returns the CLI prompt to check for Command Line Interface completion.
     */
    public String getShellPrompt() {
        return shellPrompt;
    }

    /**
     *  Sets the CLI prompt for the CommandLine Interface, after successful login to device.
     * @param shellPrompt The CLI prompt for the CommandLine Interface, after successful login to device.
     */
    public void setShellPrompt(String shellPrompt) {
        this.shellPrompt = shellPrompt;
    }

    /**
     *  Sets the enable password for enabling to the device.
     * @param enablepassword The password to enable a session to the device.
     */
    public void setEnablePassword(String enablepassword) {
        this.enablePassword = enablepassword;
    }

     /**
     *  Gets the enable password for enabling  to the device.
     * @return Returns the enable password for the device enabling.
     */
    public String getEnablePassword() {
        return enablePassword;
    }

    /**
     *  Sets the enable prompt for enabling to the device.
     * @param enablePrompt The enable prompt for the CommandLine Interface, after enable.
     */
    public void setEnablePrompt(String enablePrompt) {
        this.enablePrompt = enablePrompt;
    }

     /**
     *  Gets the enable prompt for enabling  to the device.
     * @return Returns the enable prompt for the device enabling.
     */
    public String getEnablePrompt() {
        return enablePrompt;
    }

    /**
     *  Sets the loginTimeout value for the Telnet login operation during each Telnet Session.
     * @param loginTimeout  The timeout value in Milliseconds for establishing Telnet Session.
     */
    public void setLoginTimeout(int loginTimeout) {
        // Stored as given in milliseconds; zero or negative values are not rejected here.
        this.loginTimeout = loginTimeout;
    }

    /**
     *  Returns the loginTimeout value for the Telnet login operation, during each Telnet Session.
     * @return   Returns The timeout value in Milliseconds for establishing Telnet Session.
     */
    public int getLoginTimeout() {
        return loginTimeout;
    }

    /**
     *  Sets the requestTimeout value for the command execution though CLIs.
     * @param requestTimeout  The timeout value in Milliseconds for the CLI Request Execution.
     */
    public void setRequestTimeout(int requestTimeout) {
        // Stored as given in milliseconds; zero or negative values are not rejected here.
        this.requestTimeout = requestTimeout;
    }

    /**
     *  Returns the requestTimeout value for the command execution though CLIs.
     * @return   Returns the timeout value in Milliseconds for the CLI Request Execution.
     */
    public int getRequestTimeout() {
        return requestTimeout;
    }

}
