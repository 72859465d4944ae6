/*
 * Manages an A record for a virtual host name on a Microsoft DNS server by starting local
 * PowerShell processes that open a remote session to a domain controller. The constructor reads
 * the connection settings, resolves the local IPv4 address and the PowerShell executable, then
 * checks for the DNS management tools. That check uses a server-feature query or a DISM capability
 * listing, chosen by the OS name. Adding a record, removing it and checking credentials each build
 * a script and pass the configured values through environment variables. Each one decides success
 * by scanning the merged output for a fixed marker line, and all three read the fields set once in
 * the constructor.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.nms.util.FileConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MicrosoftDNSHandler extends DNSHandler {

    /**
     * Target of New-PSSession in every remote script; when unset, String.valueOf hands the script
     * the literal text null rather than failing in Java.
     */
    private String domainController = null;
    private String dnszone = null;
    private String username = null;
    private String password = null;
    /**
     * Set once at construction from getLocalIPv4Address and used as the record data for both add
     * and remove, so removal targets the address the add used while this object lives.
     */
    String localIPv4Address = null;

    /**
     * First element of every PowerShell command list; it must be resolved before any check or
     * record method builds its command.
     */
    private String powershellLocation = "";

    /**
     * Fallback used when the lookup of powershell prints nothing or prints text that is not an
     * existing file.
     */
    private static final String DEFAULT_PS_64BIT = FileConstants.WIN_SYS_ROOT+"\\WindowsPowerShell\\v1.0\\powershell.exe";
    /**
     * Selector codes: each check method accepts only its own code and returns false for the other
     * one.
     */
    private static final int WINDOWS_CLIENT_OS_RSAT = 0;
    private static final int WINDOWS_SERVER_OS_RSAT = 1;

    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");

    /**
     * Missing property keys leave the matching fields null; the order matters because
     * verifyDNSDependencies reads powershellLocation, which is only filled by the line before it.
     */
    protected MicrosoftDNSHandler(Properties dnsProps) {
        domainController = dnsProps.getProperty("DOMAIN_CONTROLLER");
        dnszone = dnsProps.getProperty("DNS_ZONE");
        username = dnsProps.getProperty("USERKEY");
        password = dnsProps.getProperty("USERVALUE");
        virtualHostName = dnsProps.getProperty("VIRTUAL_HOSTNAME");
        localIPv4Address = getLocalIPv4Address();
        powershellLocation = getPowerShellLocation();
        verifyDNSDependencies();
    }
    @Override
    public boolean verifyDNSDependencies() {
        // On a server OS the RSAT-DNS-Server feature is queried through Get-WindowsFeature; on any
        // other OS the DISM capability list is searched instead.
        return isServerOS() ? isFeaturePresent(WINDOWS_SERVER_OS_RSAT) : checkIfInstalled(WINDOWS_CLIENT_OS_RSAT);
    }

    @Override
    public boolean verifyCredentials() {
        // Opens and then closes a remote session with the stored credentials; returns true only
        // when a line containing the marker is read, and false on a missing marker, a nonzero exit
        // or any exception.
        Process process = null;
        try {
            List<String> command = new ArrayList<>();
            command.add(powershellLocation);
            command.add("-Command");
            command.add("& {");
            // The script reads every value from the environment, and the password becomes a
            // SecureString only inside PowerShell, as PSCredential requires.
            command.add("$Username = $env:MY_USERNAME;");
            command.add("$Password = ConvertTo-SecureString -String $env:MY_SECURE_PASSWORD -AsPlainText -Force;");
            command.add("$Credentials = New-Object System.Management.Automation.PSCredential ($Username, $Password);");
            command.add("$Session = New-PSSession -ComputerName $env:MY_DOMAIN_CONTROLLER -Credential $Credentials;");
            command.add("if ($Session) { Write-Host 'Credentials are valid'; Remove-PSSession -Session $Session; } else { Write-Host 'Invalid credentials'; }");
            command.add("}");
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Map<String, String> environment = processBuilder.environment();
            // Username and password are put without String.valueOf, and the environment map
            // rejects null values with NullPointerException, which the catch below turns into a
            // false result.
            environment.put("MY_USERNAME", username);
            environment.put("MY_SECURE_PASSWORD", password);
            // Configured values are passed through the environment so they are never parsed as script
            environment.put("MY_DOMAIN_CONTROLLER", String.valueOf(domainController));

            // With the streams merged, PowerShell error text is logged by the same loop and cannot
            // block the process on an unread error pipe.
            processBuilder.redirectErrorStream(true); // Merge error stream with standard output
            process = processBuilder.start();

            // Returning from inside the loop skips waitFor; the finally block then destroys the
            // process while it may still be running.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, line);
                    if (line.contains("Credentials are valid")) {
                        return true;
                    }
                }
            }

            // Reached only when the marker never appeared, so the exit code is logged but the
            // result stays false.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                LOGGER.log(Level.SEVERE, MessageFormat.format("PowerShell command execution failed with exit code: {0}", exitCode));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while verifying the credentials ", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    @Override
    protected boolean deleteVirtualHostName() {
        // Reports true whatever removeDnsRecord returns; a failed removal shows only in the log.
        removeDnsRecord();
        return true;
    }

    @Override
    protected boolean insertVirtualHostName() {
        return addDnsRecord();
    }

    /**
     * Accepts only WINDOWS_SERVER_OS_RSAT; any other code is logged and yields false without
     * starting a process.
     */
    private boolean isFeaturePresent(int featureType) {
        String featureName = "";
        if (featureType == WINDOWS_SERVER_OS_RSAT) {
            featureName = "RSAT-DNS-Server";
            List<String> command = new ArrayList<>();
            command.add(powershellLocation);
            command.add("-Command");
            // PowerShell joins the arguments after -Command with spaces, so this runs the
            // expression "(Get-WindowsFeature -Name RSAT-DNS-Server ).Installed", which prints
            // True or False.
            command.add("(Get-WindowsFeature");
            command.add("-Name");
            command.add(featureName);
            command.add(").Installed");
            boolean isPackagePresent = false;
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.redirectErrorStream(true);
            Process powerShellProcess = null;
            try {
                powerShellProcess = processBuilder.start();
                StringBuilder output = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(powerShellProcess.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        LOGGER.log(Level.SEVERE, line);
                        // All output is collected, so an extra line such as a warning before True
                        // makes the trimmed text differ from True and the result false.
                        output.append(line).append("\n");
                    }
                }
                // Called only after the stream is fully drained, so the process cannot stall on a
                // full output pipe.
                powerShellProcess.waitFor();
                // The feature counts as present only when the command prints its Installed state as True.
                // If the command fails to start, the result is false.
                if (output.toString().trim().equalsIgnoreCase("True")) {
                    isPackagePresent = true;
                }
            } catch (IOException | InterruptedException e) {
                LOGGER.log(Level.SEVERE, "Exception while checking whether required packages are available in the server ", e);
            } finally {
                if (powerShellProcess != null) {
                    powerShellProcess.destroy();
                }
            }
            LOGGER.log(Level.SEVERE, MessageFormat.format("MicrosoftDNSHandler :: isFeaturePresent [{0}] ", isPackagePresent));
            return isPackagePresent;
        } else {
            LOGGER.log(Level.SEVERE, MessageFormat.format("Invalid featureType [{0}], hence feature verification will not be done. ", featureType));
            return false;
        }
    }

    /**
     * Returns true as soon as the remote script reports success; any other outcome, including a
     * failure to start PowerShell, is logged and gives false.
     */
    private boolean addDnsRecord() {
        LOGGER.log(Level.SEVERE, "Adding DNS Record");
        List<String> command = new ArrayList<>();
        command.add(powershellLocation);
        command.add("-Command");
        command.add("& {");
        command.add("$Username = $env:MY_USERNAME;");
        command.add("$Password = ConvertTo-SecureString -String $env:MY_SECURE_PASSWORD -AsPlainText -Force;");
        command.add("$Credentials = New-Object System.Management.Automation.PSCredential ($Username, $Password);");
        command.add("$Session = New-PSSession -ComputerName $env:MY_DOMAIN_CONTROLLER -Credential $Credentials;");
        command.add("$ZoneName = $env:MY_ZONE_NAME;");
        command.add("$newHostName = $env:MY_HOST_NAME;");
        command.add("$IPv4Address = $env:MY_IPV4_ADDRESS;");
        // The script block runs on the domain controller, where local variables do not exist, so
        // zone, host and address are handed over through -ArgumentList and the param line.
        command.add("Invoke-Command -Session $Session -ScriptBlock {");
        command.add("    param($ZoneName, $newHostName, $IPv4Address)");
        command.add("    try {");
        command.add("        Add-DnsServerResourceRecordA -ZoneName $ZoneName -Name $newHostName -IPv4Address $IPv4Address;");
        // $? is false when Add-DnsServerResourceRecordA reports a non-terminating error, which
        // prints the failure text; terminating errors go to the catch block instead.
        command.add("        if ($?) {");
        command.add("            Write-Output 'DNS record added successfully.'");
        command.add("        } else {");
        command.add("            Write-Output 'Failed to add DNS record.'");
        command.add("        }");
        command.add("   } catch {");
        command.add("    Write-Output 'An error occurred: ' + $_.Exception.Message");
        command.add("   }");
        command.add("} -ArgumentList $ZoneName, $newHostName, $IPv4Address;");
        // The session is removed and the local DNS client cache cleared, so a later lookup from
        // this machine does not reuse a stale cached answer.
        command.add("Remove-PSSession -Session $Session;");
        command.add("Clear-DnsClientCache;");
        command.add("}");
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        Map<String, String> environment = processBuilder.environment();
        environment.put("MY_USERNAME", username);
        environment.put("MY_SECURE_PASSWORD", password);
        // Configured values are passed through the environment so they are never parsed as script
        environment.put("MY_DOMAIN_CONTROLLER", String.valueOf(domainController));
        // String.valueOf turns an unset zone, host or address into the text null, so the remote
        // command receives that text instead of the Java call throwing.
        environment.put("MY_ZONE_NAME", String.valueOf(dnszone));
        environment.put("MY_HOST_NAME", String.valueOf(virtualHostName));
        environment.put("MY_IPV4_ADDRESS", String.valueOf(localIPv4Address));
        processBuilder.redirectErrorStream(true);
        Process process = null;
        try {
            process = processBuilder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, line);
                    // Only this marker counts as success; the failure and error texts printed by
                    // the script are logged and reading continues until the stream ends.
                    if (line.contains("DNS record added successfully")) {
                        return true;
                    }
                }
            }

            // Stderr is merged into stdout, so this stream is normally empty.
            try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String errorLine;
                while ((errorLine = errorReader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, errorLine);
                }
            }

            // Reached only without the success marker; the exit code is logged and the method
            // falls through to false.
            int exitCode = process.waitFor();
            LOGGER.log(Level.SEVERE, "Process Exceution Result :: [{0}] ", exitCode);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred when executing the process ", e);
        } finally {
            if (process != null) {
                process.destroy(); // Ensure process is destroyed
            }
        }
        return false;
    }

    /**
     * Mirrors addDnsRecord, but removes only the A record whose name is the virtual host and whose
     * data is this machine's address; -Force suppresses the confirmation prompt, which would
     * otherwise wait for input that this process never gets.
     */
    private boolean removeDnsRecord() {
        Process process = null;
        try {
            // The host name is filled into the {0} placeholder by the logger rather than
            // concatenated.
            LOGGER.log(Level.SEVERE, "Removing DNS Record :: {0}", virtualHostName);
            List<String> command = new ArrayList<>();
            command.add(powershellLocation);
            command.add("-Command");
            command.add("& {");
            command.add("$Username = $env:MY_USERNAME;");
            command.add("$Password = ConvertTo-SecureString -String $env:MY_SECURE_PASSWORD -AsPlainText -Force;");
            command.add("$Credentials = New-Object System.Management.Automation.PSCredential ($Username, $Password);");
            command.add("$Session = New-PSSession -ComputerName $env:MY_DOMAIN_CONTROLLER -Credential $Credentials;");
            command.add("$ZoneName = $env:MY_ZONE_NAME;");
            command.add("$newHostName = $env:MY_HOST_NAME;");
            command.add("$IPv4Address = $env:MY_IPV4_ADDRESS;");
            command.add("Invoke-Command -Session $Session -ScriptBlock {");
            command.add("    param($ZoneName, $newHostName, $IPv4Address)");
            command.add("    try {");
            command.add("        Remove-DnsServerResourceRecord -Force -ZoneName $ZoneName -RRType 'A' -Name $newHostName -RecordData $IPv4Address;");
            command.add("        if ($?) {");
            command.add("            Write-Output 'DNS record removed successfully.'");
            command.add("        } else {");
            command.add("            Write-Output 'Failed to remove DNS record.'");
            command.add("        }");
            command.add("    } catch {");
            command.add("        Write-Output 'An error occurred: ' + $_.Exception.Message");
            command.add("    }");
            command.add("} -ArgumentList $ZoneName, $newHostName, $IPv4Address;");
            command.add("Remove-PSSession -Session $Session;");
            command.add("Clear-DnsClientCache;");
            command.add("}");
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            Map<String, String> environment = processBuilder.environment();
            environment.put("MY_USERNAME", username);
            environment.put("MY_SECURE_PASSWORD", password);
            // Configured values are passed through the environment so they are never parsed as script
            environment.put("MY_DOMAIN_CONTROLLER", String.valueOf(domainController));
            environment.put("MY_ZONE_NAME", String.valueOf(dnszone));
            environment.put("MY_HOST_NAME", String.valueOf(virtualHostName));
            environment.put("MY_IPV4_ADDRESS", String.valueOf(localIPv4Address));
            processBuilder.redirectErrorStream(true);
            process = processBuilder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, line);
                    if (line.contains("DNS record removed successfully")) {
                        return true;
                    }
                }
            }

            // The same pattern as in addDnsRecord: because the streams are merged, this loop
            // normally reads nothing before the exit code is collected.
            try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String errorLine;
                while ((errorLine = errorReader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, errorLine);
                }
            }

            int exitCode = process.waitFor();
            LOGGER.log(Level.SEVERE, "Process Exceution Result :: [{0}] ", exitCode);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred when executing the process ", e);
        } finally {
            if (process != null) {
                process.destroy(); // Ensure process is destroyed
            }
        }
        return false;
    }

    /**
     * Logs all standard output, then all error output, and returns the exit code; -1 means the
     * process could not be started or was interrupted while waiting.
     */
    private int executeProcess(ProcessBuilder processBuilder) {
        Process process = null;
        try {
            process = processBuilder.start();

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, line);
                }
            }

            try (BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String errorLine;
                while ((errorLine = errorReader.readLine()) != null) {
                    LOGGER.log(Level.SEVERE, errorLine);
                }
            }

            int exitCode = process.waitFor();
            LOGGER.log(Level.SEVERE, "Process Exceution Result :: [{0}] ", exitCode);
            return exitCode;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error occurred when executing the process ", e);
            return -1;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Accepts only WINDOWS_CLIENT_OS_RSAT, lists the Windows capabilities through DISM, and treats
     * the line after the matching capability name as its state.
     */
    private boolean checkIfInstalled(int featureType) {
        String featureName = "";
        if (featureType == WINDOWS_CLIENT_OS_RSAT) {
            featureName = "Rsat.Dns.Tools~~~~0.0.1.0";
            boolean isPackagePresent = false;
            List<String> checkCommand = new ArrayList<>();
            checkCommand.add(powershellLocation);
            // DISM is passed as an argument to PowerShell, which then runs it as the command to
            // execute.
            checkCommand.add("C:\\Windows\\System32\\dism.exe");
            checkCommand.add("/Online");
            checkCommand.add("/Get-Capabilities");

            ProcessBuilder builder = new ProcessBuilder(checkCommand);
            builder.redirectErrorStream(true);
            Process process = null;
            try {
                process = builder.start();
                InputStream inputStream = process.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // The first line containing the capability name is taken as the match, and the
                    // following line is read as its state; the capability counts as present when
                    // that line contains Installed.
                    if (line.contains(featureName)) {
                        LOGGER.log(Level.SEVERE, line);
                        line = reader.readLine();
                        if (line.contains("Installed")) {
                            isPackagePresent = true;
                        }
                        LOGGER.log(Level.SEVERE, line);
                        // Stops at the first match and leaves the rest of the output unread; the
                        // finally block destroys the process after waitFor returns.
                        break;
                    }
                }
                process.waitFor();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to verify whether RSAT is installed in the windows machine :: ", e);
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
            LOGGER.log(Level.SEVERE, MessageFormat.format("MicrosoftDNSHandler :: checkIfInstalled [{0}] ", isPackagePresent));
            return isPackagePresent;
        } else {
            LOGGER.log(Level.SEVERE, MessageFormat.format("Invalid featureType [{0}], hence feature verification will not be done. ", featureType));
            return false;
        }
    }

    /**
     * Runs where powershell and uses its whole trimmed output as the path; if two paths are
     * printed, the text joined by a newline is not an existing file, so the default path is used.
     */
    private String getPowerShellLocation() {
        List<String> command = new ArrayList<>();
        command.add("where");
        command.add("powershell");

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.redirectErrorStream(true); // Redirect error stream to output
        Process process = null;
        StringBuilder output = new StringBuilder();
        try {
            process = processBuilder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append("\n");
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Error executing 'where powershell': ", e);
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        String powerShellLocation = output.toString().trim();
        // Output is also empty when where could not be started, which gives the same fallback.
        if (powerShellLocation.isEmpty() || !(new File(powerShellLocation)).exists()) {
            powerShellLocation = DEFAULT_PS_64BIT;
        }
        return powerShellLocation;
    }

    private static boolean isServerOS() {
        // An os.name such as Windows Server with a version suffix lowercases to a match, while
        // desktop Windows names do not.
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.contains("windows server");
    }
    @Override
    public boolean isHNFQPresent() {
        // Passes the fully qualified name built as host, dot, zone; for example host app and zone
        // example.local give app.example.local, and an unset zone gives app.null.
        return ITOMFosUtil.getInstance().isHNPresent(virtualHostName+"."+dnszone);//No I18N
    }
}
