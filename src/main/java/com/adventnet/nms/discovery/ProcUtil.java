package com.adventnet.nms.discovery;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcUtil
{
    private static Logger log = Logger.getLogger(ProcUtil.class.getName());
    /**
     * Returns stdout with each line ending in a newline, or "NA" on any exception; stderr is only
     * logged.
     */
    public static String execProcess(String cmd) {
        BufferedReader br = null;
        BufferedReader br1 = null;

        try {
            String result = "";
            Runtime rt = Runtime.getRuntime();
            log.log(Level.INFO, "Going to execute command: {0}",cmd);
            Process proc = rt.exec(cmd);
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = br.readLine();
            while (line != null) {
                // Stdout is drained fully before stderr, so a process that fills its stderr pipe
                // first can block this read.
                result = result + line + "\n";
                line = br.readLine();
            }
            String error = "";
            br1 = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            line = br1.readLine();
            while (line != null) {
                // Stderr lines are joined without separators, since they are only logged.
                error = error + line;
                line = br1.readLine();
            }
            if (!error.equals("")) {
                log.log(Level.INFO, "Error from Process is: {0} ",error);
            }
            log.log(Level.INFO, "Result of command: {0} ",result);
            // Waits only after both streams hit end of file; the exit code is ignored.
            proc.waitFor();

           return result;
        } catch (Exception ex) {
            log.log(Level.FINER,ex.getMessage(),ex);
            return "NA";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    log.log(Level.SEVERE,ex.getMessage(),ex);
                }
            }
            if (br1 != null) {
                try {
                    br1.close();
                } catch (Exception ex) {
                    log.log(Level.SEVERE,ex.getMessage(),ex);
                }
            }

        }
        
    }

    public static void main (String args[])throws Exception
    {

    }
}
