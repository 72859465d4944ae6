/*
 * Runs the trace command for one path as an external process and returns its merged stdout and
 * stderr as text. Each run first checks the bundled tracetcp executable through TraceTCPUtil. It
 * then builds either a system tracert/traceroute command, when POLL_USING_TRACERT is set, or the
 * bundled executable's argument list, run from the network path directory. A listener thread reads
 * the output while the process runs. The process is waited on for up to PROCESS_TIME_OUT
 * milliseconds and killed if still alive, which is reported as a timeout. Integrity and
 * destination check failures raise RunCMDSecurityException, and other failures raise
 * RunCMDException.
 */
package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.opmanager.networkpath.server.NetworkPathConstants;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathDBUtils;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathDetails;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

public class TraceTCPCMDExecutor extends CMDExecutor{

    public TraceTCPCMDExecutor(NetworkPathDetails pathDetails) {
        super(pathDetails);
    }

    @Override
    public String executeCMD() throws RunCMDException, RunCMDSecurityException {
        long startTime = System.currentTimeMillis();
        try {
            // The integrity check comes before any process starts, so a changed binary is never
            // run. An IOException while reading it is also treated as a security failure.
            if(TraceTCPUtil.hasModifiedTimeChanged()) {
                OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.executeCMD: " + " tracetcp file got modified. Skipping data collection" );
                throw new RunCMDSecurityException("tracetcp file got modified");
            }
        } catch (IOException e) {
            OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.executeCMD: " + " unable to read tractcp file IOException. Skipping data collection" );
            throw new RunCMDSecurityException("IOException while reading tracetcp file");
        }
        OpManagerLogger.printLog(4, "TraceTCPCMDExecutor.executeCMD: " + " Going to execute cmd. Time taken for validation: "+(System.currentTimeMillis()-startTime));
        Process process = null;

        try {
            List<String> cmdAndArguments;
            ProcessBuilder pb;
            if(NetworkPathConstants.POLL_USING_TRACERT) {
                String cmd = getTraceCmd();
                // The command string is split on single spaces into tokens. For example,
                // "/usr/sbin/traceroute -m 30 host" becomes four tokens.
                String[] cmdArray = cmd.split(" ");
                cmdAndArguments = Arrays.asList(cmdArray);
                pb = new ProcessBuilder(cmdAndArguments);
            } else {
                cmdAndArguments = getCmdArguments();
                pb = new ProcessBuilder(cmdAndArguments);
                // A working directory is set only for the bundled executable.
                pb.directory(new File(FileConstants.NETWORK_PATH_DIR));
            }
            // Stderr is merged into stdout, so the one listener thread collects both and error
            // text ends up in the returned output.
            pb.redirectErrorStream(true);
            process = pb.start();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RunCMDException(e.getMessage());
        }

        try {
            // Closing stdin tells the process that no input will arrive. If the close fails, the
            // process is killed before the exception is raised.
            process.getOutputStream().close();
        } catch(IOException e) {
            if(process.isAlive())
                process.destroy();
            e.printStackTrace();
            throw new RunCMDException(e.getMessage());
        }

        // The listener starts only after the process is running, because it reads that process's
        // stdout.
        CommandOutputListener col = new CommandOutputListener(process.getInputStream());
        col.start();
        boolean processDestroyed = false;

        try {
            long processTimeOut = Long.parseLong(NetworkPathDBUtils.getInstance().getNetworkPathSettings("PROCESS_TIME_OUT"));
            // The check for a timeout is process.isAlive() in the finally block below. A finished
            // process's output is read to its end before the streams are closed.
            if (process.waitFor(processTimeOut, TimeUnit.MILLISECONDS)) {
                // The join reuses the same timeout, so a process that finishes just in time can
                // add up to one more timeout period of waiting for the reader.
                col.join(processTimeOut);
            }
        }  catch (InterruptedException e) {
            // On interruption, the process and the reader are both stopped before the failure is
            // raised.
            if(process.isAlive())
                process.destroy();
            if(col.isAlive())
                col.interrupt();
            e.printStackTrace();
            throw new RunCMDException(e.getMessage());
        }
        try {
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch(IOException e) {
            e.printStackTrace();
            throw new RunCMDException(e.getMessage());
        } finally {
            // a process still running after the timeout is killed and treated as timed out
            if(process.isAlive()) {
                process.destroy();
                processDestroyed = true;
            }
            if(col.isAlive()) {
                col.interrupt();
            }
        }
        // This flag is the only timeout signal. A process that exited while the reader was still
        // running is not flagged, and the text read so far is returned.
        if(processDestroyed) {
                OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.executeCMD: Partial output. Timedout. Total time taken: "+(System.currentTimeMillis()-startTime));
                throw new RunCMDException("Partial output. Timedout");
        }
        OpManagerLogger.printLog(4, "TraceTCPCMDExecutor.executeCMD: " + " Total time taken: "+(System.currentTimeMillis()-startTime));
        // If the listener recorded a read error, this throws RunCMDException instead of returning
        // text.
        return col.getCMDOutput();
    }

    /**
     * Builds the argument list for the bundled executable. For destination host.example, port 443,
     * 30 maximum hops and reverse lookup off, it yields [canonical path, "host.example:443", "-m",
     * "30", "-n"]. The "-n" is added only when reverse DNS lookup is disabled.
     */
    private List<String> getCmdArguments() throws RunCMDSecurityException {
        String destHostName = pathDetails.getDestination();
        if(!TraceTCPUtil.isValidDestination(destHostName)) {
            OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.getCmdArguments: " + " Not a valid destination IP/Hostname: "+destHostName);
            throw new RunCMDSecurityException("Not a valid Hostname/IPAddress");
        }
        String cmd = null;
        try {
            cmd = TraceTCPUtil.getCmd();
        } catch (IOException exception) {
            OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.getCmdArguments: " + " IOException while reading tracetcp file." );
            throw new RunCMDSecurityException("IOException while reading tractcp file");
        }
        int destPort = pathDetails.getPort();
        String hostDetails = destHostName+":"+destPort;
        int maxHopCount = Integer.parseInt(NetworkPathDBUtils.getInstance().getNetworkPathSettings("TRACETCP_MAXHOPS"));
        boolean reverseDnsLookUp = Boolean.parseBoolean(NetworkPathDBUtils.getInstance().getNetworkPathSettings("REVERSE_DNS_LOOK_UP"));
        List<String> cmdArray = new ArrayList<String>();
        cmdArray.add(cmd);
        cmdArray.add(hostDetails);
        cmdArray.add("-m");
        cmdArray.add(maxHopCount+"");
        if(! reverseDnsLookUp) {
            cmdArray.add("-n");
        }
        String logString = "Hostdetails: "+hostDetails;
        logString += ", max hop count: "+maxHopCount;
        logString += ", reverse dnslookup: "+reverseDnsLookUp;
        OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.getCmdArguments: " + " cmd arguments: "+  logString);
        return cmdArray;
    }
    /**
     * Validates the destination, then picks a command by the first substring of os.name that
     * matches, checked in this order: Linux, FreeBSD, Windows, SunOS. The Linux form uses the
     * configured traceroute path. The FreeBSD form ignores the hop limit and passes "-c 1". Any
     * other OS falls back to the default tracert path with "-4".
     */
    private String getTraceCmd() throws RunCMDSecurityException {
        String TRACE_RT_CMD = OpManagerPing.windows_DEFAULTPATH+"tracert";
        String destHostName = pathDetails.getDestination();
        if(!TraceTCPUtil.isValidDestination(destHostName)) {
            OpManagerLogger.printLog(1, "TraceTCPCMDExecutor.getCmdArguments: " + " Not a valid destination IP/Hostname: "+destHostName);
            throw new RunCMDSecurityException("Not a valid Hostname/IPAddress");
        }
        String cmd, maxHopCount = NetworkPathDBUtils.getInstance().getNetworkPathSettings("TRACETCP_MAXHOPS");
        if (TraceTCPUtil.osname.indexOf("Linux") != -1) {
            String root = getRoot();
            cmd = new String(root + " -m " + maxHopCount + " " + destHostName);
        } else if (TraceTCPUtil.osname.indexOf("FreeBSD") != -1) {
            TRACE_RT_CMD = "/sbin/traceroute -c 1";
            cmd = new String(TRACE_RT_CMD + " " + destHostName);
        }else if(TraceTCPUtil.osname.indexOf("Windows") != -1) {
            cmd = new String(OpManagerPing.windows_DEFAULTPATH+"tracert -h "+maxHopCount+" "+destHostName);
        } else if (TraceTCPUtil.osname.indexOf("SunOS") != -1) {
            cmd = new String("/usr/sbin/traceroute -m "+maxHopCount+" "+destHostName);
        } else {
            cmd = new String(TRACE_RT_CMD + " -4 " + destHostName);
        }
        return cmd;
    }

    /**
     * Reads tracertPath from the ping properties file. It returns /usr/sbin/traceroute when the
     * file cannot be loaded or the property is missing or blank.
     */
    private static String getRoot() {
        Properties pingProp = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(FileConstants.PING_PROPERTIES);
            pingProp.load(fis);
        } catch (Exception e) {
            e.printStackTrace();
            return "/usr/sbin/traceroute";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        String tracertPath = pingProp.getProperty("tracertPath");
        if (tracertPath == null || "".equals(tracertPath.trim())) {
            return "/usr/sbin/traceroute";
        } else {
            return tracertPath;
        }
    }

    /**
     * Collects the process output on its own thread, joining lines with "\n" and adding no
     * trailing newline. A read failure is stored in error rather than thrown, because an exception
     * cannot cross to the calling thread; getCMDOutput raises it later.
     */
    private class CommandOutputListener extends Thread {
        private InputStream inputStream;
        private StringBuffer cmdOutput;
        private String error;

        public CommandOutputListener(InputStream inputStream) {
            this.inputStream = inputStream;
            cmdOutput = new StringBuffer();
        }

        public String getCMDOutput() throws RunCMDException {
            if (error != null) {
                throw new RunCMDException(error);
            }
            return cmdOutput.toString();
        }

        public void run() {
            Scanner s = null;
            try {
                // The stream is decoded with the charset named by the CHAR_ENCODING parameter.
                s = new Scanner(new BufferedReader(new InputStreamReader(inputStream, NmsUtil.getParameter("CHAR_ENCODING"))));
                if (s.hasNextLine()) {
                    cmdOutput.append(s.nextLine());
                }
                while (s.hasNextLine()) {
                    cmdOutput.append("\n").append(s.nextLine());
                }
            } catch (Exception e) {
                error = new String("Read Input Stream: " + e.getMessage());
                e.printStackTrace();
            } finally {
                if (s != null) {
                    s.close();
                }
            }
        }

    }
}
