package com.adventnet.me.itom.framework.fos;
import com.adventnet.management.log.LogUser;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

public class ITOMFosUtil {
    private static LogUser fosLogger = null;
    private boolean isMickeyFosEnabled = false;
    private String sharedFolder = null;
    private Properties fosConfProps = null;
    private boolean isWindows = false;
    private Process sshProcess = null;
    private String localMountPath = null;

    public void checkAndUpdateVHN(){
        if(isVirtualHNEnabled()) {
            VirtualHostNameHandler.getInstance().checkAndUpdateVHN();
        }
    }

    public void updateVirtualAddressDetails(boolean isVHNConfigured, boolean isVipConfigured) {
       // A virtual hostname is applied by first clearing the virtual IP state. The hostname
       // handler is then re-initialised and reapplied before the type is recorded.
       if(isVHNConfigured){      
          setRemoveUpdatedVirtualIP(true);
          updateVIPStatus(false);
          removeVirtualHostName();
          VirtualHostNameHandler.getInstance().init();
          VirtualHostNameHandler.getInstance().checkAndUpdateVHN();
          setVirtualAddressType("VIRTUAL_HOSTNAME");
       } else if(isVipConfigured) {
          removeVirtualHostName();
          List<String> fosParamsToBeDeleted = new ArrayList<String>();
          fosParamsToBeDeleted.add("DOMAIN_CONTROLLER");
          fosParamsToBeDeleted.add("VIRTUAL_HOSTNAME");
          fosParamsToBeDeleted.add("DNS_ZONE");
          fosParamsToBeDeleted.add("DNS_TYPE");
          List<String> dnsCredParamsToBeDeleted = new ArrayList<String>();
          dnsCredParamsToBeDeleted.add("USERKEY");
          dnsCredParamsToBeDeleted.add("USERVALUE");
          deleteFromHACredentials(dnsCredParamsToBeDeleted);
          deleteFromFosParam(fosParamsToBeDeleted);
          updateVIPStatus(true);
          setVirtualAddressType("VIRTUAL_IP");
       } else {
           setRemoveUpdatedVirtualIP(true);
           removeVirtualHostName();

           List<String> fosParamsToBeDeleted = new ArrayList<String>();
           fosParamsToBeDeleted.add("DOMAIN_CONTROLLER");
           fosParamsToBeDeleted.add("VIRTUAL_HOSTNAME");
           fosParamsToBeDeleted.add("DNS_ZONE");
           fosParamsToBeDeleted.add("DNS_TYPE");
           List<String> dnsCredParamsToBeDeleted = new ArrayList<String>();
           dnsCredParamsToBeDeleted.add("USERKEY");
           dnsCredParamsToBeDeleted.add("USERVALUE");
           deleteFromHACredentials(dnsCredParamsToBeDeleted);
           deleteFromFosParam(fosParamsToBeDeleted);
           updateVIPStatus(false);
           setVirtualAddressType("NONE");
       }
       // The DNS credentials are reloaded in every branch, so cached values match the rows kept or
       // deleted above.
       loadDnsCredentialProps();
    }

    public String getVirtualIPorHost() {
        // A virtual IP wins over a virtual hostname. With neither enabled, the local host name is
        // used.
        if(isVirtualIpEnabled()){
            return getVirtualIP();
        }else if(isVirtualHNEnabled()){
            return getVirtualHostName();
        }else{
            return FailOverUtil.getLocalHostName();
        }
    }

    public boolean isSharedFolderMigrationCompleted() {
        return Boolean.valueOf(getFosConfProps().getProperty("sharedFolderMigration", "false"));
    }

    private void loadSFMigrationCompleted() {
        // This only applies on a failover setup where the PPM marker file exists or the
        // first-start system property is "true".
        if(isMickeyFosEnabled() && (new File(PureUtils.rootDir + "ppm-applied.txt").exists() || System.getProperty("isPPMFirstStart", "false").equalsIgnoreCase("true"))) {
            boolean isMigrationNeeded = SFMigrationUtil.getInstance().isPPMMigrationNeeded();
            if(isMigrationNeeded) {
                setSFMigrationCompleted(true);
            }
        }
    }

    public boolean testSSHConnection(FOSConstants.ServerType serverType){
        String host = null;
        if(serverType==FOSConstants.ServerType.PEER_SERVER){
            host = getPeerIP();
        }else if(serverType==FOSConstants.ServerType.SHARED_FOLDER){
            String sharedFolder = getFosParams().getProperty("SHARED_FOLDER_PATH");
            host = getLinuxSharedHost(sharedFolder != null ? sharedFolder : getTempSharedFolder());
        }
        // A missing or empty host, including a server type other than the two handled, returns
        // false without running ssh.
        if(host!=null && !host.isEmpty()){
            String username = fosConfProps.getProperty("repl.username", "root");
            if (!isUserNameValid(username)) {
                fosLogger.log("ITOMFosUtil.testSSHConnection() :: Invalid user name found , hence returning false", 3);
                return false;
            }
            String connectionTimeOut = fosConfProps.getProperty("ssh.connection.timeout", "5");
            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<>();
            cmds.add("ssh");
            cmds.add("-o");
            // BatchMode stops ssh from prompting for a password, so only key-based login can
            // succeed and the check cannot hang on input.
            cmds.add("BatchMode=yes");
            cmds.add("-o");
            cmds.add("ConnectTimeout=" + connectionTimeOut);
            cmds.add(username + "@" + host);
            cmds.add("exit");
            pb.command(cmds);
            List<String> command = pb.command();
            fosLogger.log("command :: "+command, 3);
            try {
                int result = execute(pb);
                if (result == 0) {
                    fosLogger.log("ITOMFosUtil.testSSHConnection() :: SSH connection successful", 3);
                    return true;
                } else {
                    fosLogger.log("ITOMFosUtil.testSSHConnection() :: SSH connection Failed", 3);
                }
            }catch (Exception e){
                fosLogger.logException(e, 3);
            }
        }else{
            fosLogger.log("ITOMFosUtil.testSSHConnection() ::Hostname validation failed", 3);
        }
        return false;
    }

    public boolean mountSharedDirectoryInLocal() {
        try {
            // Here a temp shared folder takes priority over the saved SHARED_FOLDER_PATH.
            // unMountSharedDirectory() and testSSHConnection() use the opposite priority.
            String sharedFolder = getTempSharedFolder() != null ? getTempSharedFolder() : getFosParams().getProperty("SHARED_FOLDER_PATH");
            String localMountPath = getLocalShareDir(sharedFolder);
            // An existing mount is reused, so calling this again is harmless.
            if (isMountAvailable(localMountPath)) {
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: Directory " + localMountPath + " is already mounted.", 3);
                return true;
            }
            File localMountDirectory = new File(localMountPath);
            if (!localMountDirectory.exists()) {
                localMountDirectory.mkdirs();
            }
            String username = fosConfProps.getProperty("repl.username", "root");
            if (!isUserNameValid(username)) {
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: Invalid user name found , hence returning false", 3);
                return false;
            }
            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<>();
            cmds.add("sshfs");
            // sshfs takes the same "host:path" string as the source, prefixed with the user.
            cmds.add(username + "@" + sharedFolder);
            cmds.add(localMountPath);
            cmds.add("-o");
            cmds.add("reconnect");
            cmds.add("-o");
            cmds.add("BatchMode=yes");
            // "-o nonempty" is added only when the local sshfs man page mentions it. Without it,
            // mounting over a non-empty directory is refused.
            if(isNonemptyOptionAvailable()){
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: Non empty option is available in this server",3);
                cmds.add("-o");
                cmds.add("nonempty");
            }
            pb.command(cmds);

           int result = execute(pb);
           if(result==0){
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() :: SSHFS Local Mount is successful",3);
                return true;
           }else{
                fosLogger.log("ITOMFosUtil.mountSharedDirectoryInLocal() ::  Failed to mount shared folder in local directory ",3);
           }
        }catch (Exception e){
            fosLogger.logException(e, 3);
        }
        return false;
    }

    private boolean isNonemptyOptionAvailable() {
        try {
            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<>();
            cmds.add("man");
            cmds.add("sshfs");
            pb.command(cmds);
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // The man page stream is scanned line by line, and a match stops reading early.
                // Any failure counts as the option being absent.
                if (line.contains("-o nonempty")) {
                    return true;
                }
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }

    private String getLocalShareDir(String sharedFolder){
        // An empty path yields "" and leaves the cached localMountPath unchanged. A null path is
        // not handled here and throws.
        if(sharedFolder.isEmpty()){
            return "";
        }
        try {
            // The path is expected in "host:/remote/dir" form. Without a colon, index 1 throws.
            // The exception is logged and the last cached localMountPath is returned.
            String[] sharedFolderPath = sharedFolder.split(":");
            String sharedDirectory = Paths.get(sharedFolderPath[1]).getFileName().toString();
            // The mount point is the remote directory's last name under the local share root. For
            // example, "host:/exports/fos" becomes "<local share dir>/fos".
            localMountPath = new File(FileConstants.FOS_LINUX_LOCAL_SHARE_DIR + File.separator + sharedDirectory).getCanonicalPath();
            fosLogger.log("ITOMFosUtil.getLocalShareDirName() :: Shared directory name : :  " + localMountPath, 4);
        }catch (Exception e){
            fosLogger.logException(e,3);
        }
        return localMountPath;
    }

    public boolean isSSHFSAvailable() {
        ProcessBuilder pb = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();
        cmds.add("which");
        cmds.add("sshfs");
        pb.command(cmds);
        fosLogger.log("command :: "+pb.command(), 4);
        try {
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            int exitCode = process.waitFor();
            // Both a zero exit and "sshfs" in the output are required before sshfs is reported
            // present.
            if (exitCode == 0 && output.toString().contains("sshfs")) {
                fosLogger.log("ITOMFosUtil.isSSHFSAvailable() :: SSHFS is available on this server", 3);
                return true;
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        fosLogger.log("ITOMFosUtil.isSSHFSAvailable() ::  SSHFS is not available in this server", 3);
        return false;
    }

    public boolean unMountSharedDirectory(boolean isDeleteDir) {
        String sharedFolder = getFosParams().getProperty("SHARED_FOLDER_PATH") != null
                ? getFosParams().getProperty("SHARED_FOLDER_PATH") : getTempSharedFolder();
        String localMountPath = getLocalShareDir(sharedFolder);
        ProcessBuilder pb = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();
        cmds.add("umount");
        cmds.add(localMountPath);
        pb.command(cmds);
        try{
            int result = execute(pb);
            // A failed umount returns false before any delete, so the mount directory is never
            // removed while it may still be mounted.
            if(result!=0){
                return false;
            }
            fosLogger.log("ItomFosUtil.unMountSharedDirectory() :: Successfully unmounted Shared Folder from local",3);
            if(isDeleteDir){
                File localMountDirectory = new File(localMountPath);
                // deleteIfExists removes only an empty directory. One left with files throws, and
                // that throw is logged as a failure even though the unmount succeeded.
                Files.deleteIfExists(localMountDirectory.toPath());
                fosLogger.log("ItomFosUtil.unMountSharedDirectory() :: Deleted the local shared folder",3);
            }
            return true;
        }catch (Exception e){
            fosLogger.logException(e, 3);
        }
        return false;
    }

    private boolean isMountAvailable(String mountPath){
        ProcessBuilder pb = new ProcessBuilder();
        List<String> cmds = new ArrayList<>();
        cmds.add("findmnt");
        // With -rn and "-o TARGET", findmnt prints bare targets. Its exit status alone shows
        // whether the path is mounted.
        cmds.add("-rn");
        cmds.add("-o");
        cmds.add("TARGET");
        cmds.add(mountPath);
        pb.command(cmds);
        try{
           int result = execute(pb);
            return result == 0;
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }

    private int runRSync(String sourceDir, String destinationDir, List<String> files) {
        // -1 is returned for validation failures and exceptions, which keeps it apart from rsync's
        // own exit codes.
        int exitValue = -1;
        String rootCanonicalPath = null;
        String sourceCanonicalPath = null;
        String destinationCanonicalPath = null;
        String username = fosConfProps.getProperty("repl.username", "root");
        try {
            rootCanonicalPath = new File(PureUtils.rootDir).getCanonicalPath();
            sourceCanonicalPath = new File(sourceDir).getCanonicalPath();
            destinationCanonicalPath = new File(destinationDir).getCanonicalPath();
            // A remote "host:path" destination means this is a push. In that case the local source
            // must sit under the install root. In a pull, the local destination must sit under it.
            boolean isPushOperation = destinationDir.contains(":");
            fosLogger.log("ItomFosUtil.runRSync() :: isPushOperation " + isPushOperation, 3);
            fosLogger.log("ItomFosUtil.runRSync() :: sourceDir - " + sourceDir, 3);
            fosLogger.log("ItomFosUtil.runRSync() :: destinationDir - " + destinationDir, 3);

            if ("".equals(sourceDir) || "".equals(destinationDir)) {
                fosLogger.log("ItomFosUtil.runRSync() :: Source / Destination directory validation failed - " + sourceDir + "  " + destinationDir, 3);
                return exitValue;
            }
            if (isPushOperation) {
                // This is a plain prefix test on canonical paths. For example, with root /opt/app,
                // a source of /opt/app/conf passes. A sibling like /opt/app2 also passes, because
                // only the string prefix is compared.
                if (!sourceCanonicalPath.startsWith(rootCanonicalPath)) {
                    fosLogger.log("ItomFosUtil.runRSync() :: source directory validation failed. Source Dir Path - - " + sourceDir, 3);
                    return exitValue;
                }
            } else {
                if (!destinationCanonicalPath.startsWith(rootCanonicalPath)) {
                    fosLogger.log("ItomFosUtil.runRSync() :: Destination directory validation failed. Destination Dir Path - - " + destinationDir, 3);
                    return exitValue;
                }
            }

            ProcessBuilder pb = new ProcessBuilder();
            List<String> cmds = new ArrayList<String>();
            cmds.add("rsync");
            cmds.add("-aHAXxv");
            if (isPushOperation) {
                destinationDir = username + "@" + destinationDir;
                String destinationPath = destinationDir.substring(destinationDir.indexOf(':') + 1);
                cmds.add("--rsync-path=mkdir -p " + destinationPath + " && rsync");
            }
            else {
                sourceDir = username + "@" + sourceDir;
                File localDirectory = new File(destinationDir);
                fosLogger.log("destinationDir " + destinationDir, 3);
                if (!localDirectory.exists()) {
                    fosLogger.log("Creating local folder before pulling from remote directory : " + localDirectory.getAbsolutePath(), 3);
                    localDirectory.mkdirs();
                }
            }
            // The trailing separator makes rsync copy the directory's contents rather than nest
            // the source directory inside the destination.
            cmds.add(sourceDir.endsWith(File.separator) ? sourceDir : sourceDir + File.separator);
            cmds.add(destinationDir.endsWith(File.separator) ? destinationDir : destinationDir + File.separator);
            if (files != null && files.size() > 0) {
                cmds.addAll(files.stream().map(s -> "--include=" + s).collect(Collectors.toList()));
            }
            // This exclude comes after every --include, so only the listed names are copied. With
            // null or empty files, everything is excluded.
            cmds.add("--exclude=*");
            cmds.add("--log-file=" + fosConfProps.getProperty("repl.log", FOSConstants.REPLICATION_LOG_PATH));
            pb.command(cmds);

            exitValue = execute(pb);
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return exitValue;
    }

    public boolean checkSSHAndMountSharedDirectoryInLocal(){
        String sharedFolder = getFosParams().getProperty("SHARED_FOLDER_PATH");
        String sharedHost = getLinuxSharedHost(sharedFolder);
        // The tunnel is reopened only when it is down, and the mount is attempted only after a
        // tunnel exists.
        if (!isSSHConnectionAvailable()){
            if(!openSSHConnection(sharedHost)){
                fosLogger.log("ITOMFosUtil.checkSSHAndMountSharedDirectoryInLocal() :: Unable to establish SSH Connection with "+sharedHost,3);
                return false;
            }
        }
        return mountSharedDirectoryInLocal();
    }

    public String getLinuxSharedHost(String sharedFolder) {
        String sharedHost = "";
        if(sharedFolder!=null) {
            // The host is the text before the first colon. A null folder gives "", which callers
            // treat as an invalid host.
            String[] sharedFolderPath = sharedFolder.split(":");
            sharedHost = sharedFolderPath[0];
        }
        return sharedHost;
    }

    private boolean openSSHConnection(String host){
        // A short probe with "exit" runs first. It checks the shared-folder host, not the host
        // argument, and a failure there means no long-lived process is started.
        if(!testSSHConnection(FOSConstants.ServerType.SHARED_FOLDER)){
            return false;
        }
        String username = fosConfProps.getProperty("repl.username", "root");
        if (!isUserNameValid(username)) {
            fosLogger.log("ITOMFosUtil.openSSHConnection() :: Invalid user name found , hence returning false", 3);
            return false;
        }
        String connectionTimeOut = fosConfProps.getProperty("ssh.connection.timeout","5");
        ProcessBuilder pb = new ProcessBuilder();
        try {
            List<String> cmds = new ArrayList<>();
            cmds.add("ssh");
            // -N keeps the session open without a remote command. The process lives until
            // stopSSHConnectionToSharedFolder() or the next openSSHConnection() destroys it.
            cmds.add("-N");
            cmds.add("-o");
            cmds.add("BatchMode=yes");
            cmds.add("-o");
            cmds.add("ConnectTimeout=" + connectionTimeOut);
            cmds.add(username + "@" + host);
            pb.command(cmds);
            List<String> command = pb.command();
            fosLogger.log("command :: "+command, 3);
            // Only one tunnel process is kept. The previous one is killed and waited for before it
            // is replaced, so no orphan ssh keeps running.
            if (sshProcess != null) {
                sshProcess.destroy();
                try {
                    sshProcess.waitFor();
                } catch (InterruptedException e) {
                    fosLogger.logException(e, 3);
                }
            }
            sshProcess = pb.start();
            // This gives ssh one second to fail on auth or timeout. A process still alive after
            // that is taken as a live tunnel. A slower failure would be reported as success, and
            // the next isSSHConnectionAvailable() call would show it closed.
            Thread.sleep(1000);
            if (sshProcess.isAlive()) {
                fosLogger.log("ITOMFosUtil.openSSHConnection() :: SSH Connection established with " + host, 3);
                return true;
            } else {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(sshProcess.getErrorStream()))) {
                    StringBuilder errorOutput = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        errorOutput.append(line).append("\n");
                    }
                    fosLogger.log("ITOMFosUtil.openSSHConnection() :: SSH Connection Error: " + errorOutput.toString(),3);
                }
            }
        } catch (Exception e) {
            fosLogger.logException(e,3);
        }
        return false;
    }

    private boolean isSSHConnectionAvailable() {
        if (sshProcess != null && sshProcess.isAlive()) {
            try {
                // isAlive() alone is not trusted here. exitValue() throws only while the process
                // is still running, so reaching the catch confirms the tunnel is up. A normal
                // return falls through to "closed".
                sshProcess.exitValue();
            } catch (IllegalThreadStateException e) {
                // exitValue() throws while the process is still running
                fosLogger.log("ITOMFosUtil.isSSHConnectionAvailable() :: SSH connection to shared folder is available", 3);
                return true;
            }
        }
        fosLogger.log("ITOMFosUtil.isSSHConnectionAvailable() :: SSH Connection is closed",3);
        return false;
    }

    public void stopSSHConnectionToSharedFolder(){
        if(sshProcess!=null){
            fosLogger.log("ITOMFosUtil.stopSSHConnection() :: Terminating SSH connection to shared folder",3);
            sshProcess.destroy();
            try{
                sshProcess.waitFor();
            } catch(InterruptedException e) {
                fosLogger.logException(e,3);
            }
        }
    }

    public void updateSecondaryInstallDirToPrimary() {
        // On Windows this is skipped entirely.
        if(isWindows){
            return;
        }
        loadFosParams();
        String secondaryInstallDir = getFosParams().getProperty("SECONDARY_INSTALL_DIR");
        if (secondaryInstallDir != null) {
            Properties fosConfProps = new Properties();
            fosConfProps.setProperty("repl.remoteinstallationDir",secondaryInstallDir);
            // SECONDARY_INSTALL_DIR is deleted only after the conf save succeeds, so a failed save
            // leaves it in place for a retry.
            if(saveItomFosConf(fosConfProps)){
                loadPeerOpmFolderPath();
                fosLogger.log("ITOMFosUtil.updateSecondaryInstallDirToPrimary() : secondary installation directory path has been updated in this server",3);
                deleteFromFosParam("SECONDARY_INSTALL_DIR");
            }
        }
    }

    private void setVirtualAddressForPPM() {
        if(isMickeyFosEnabled() && (new File(PureUtils.rootDir + "ppm-applied.txt").exists() || System.getProperty("isPPMFirstStart", "false").equalsIgnoreCase("true")) && SFMigrationUtil.getInstance().isPPMMigrationNeeded()) {
            fosLogger.log("ITOMFosUtil.setVirtualAddressForPPM() : Virtual Address type will be added in Database PPM Setup ", 3);
            if(isVirtualIpEnabled()) {
                updateOrAddFosParams("VIRTUAL_ADDRESS_TYPE", "VIRTUAL_IP");
                fosLogger.log("ITOMFosUtil.setVirtualAddressForPPM() : Virtual Address type [VIRTUAL_IP] added successfully ", 3);   
            } else {
                updateOrAddFosParams("VIRTUAL_ADDRESS_TYPE", "NONE");
                fosLogger.log("ITOMFosUtil.setVirtualAddressForPPM() : Virtual Address type [NONE] added successfully ", 3);   
            }
        }
    }

    private boolean isUserNameValid(String username) {
        if(!"root".equals(username)){
            // Any of these characters in a user name fails validation, so it cannot be spliced
            // into the ssh, sshfs or rsync target argument. "root" skips the check and is always
            // accepted.
            String regex = ".*[!@#$%^&*()+=\\\\[\\\\]{}|;:'\",<>?/].*";
            // matches() needs the whole name to fit, so the leading and trailing ".*" let one bad
            // character anywhere reject it.
            return !username.matches(regex);
        }else{
            return true;
        }
    }
}
