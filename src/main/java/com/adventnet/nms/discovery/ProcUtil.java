/*
 * Runs an external command and returns its standard output, with a newline after each line.
 * Standard error is gathered on a second thread and only logged. On any exception the method
 * returns the string "NA" instead of throwing, and it logs the exception at FINER.
 */
package com.adventnet.nms.discovery;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcUtil
{
    private static Logger log = Logger.getLogger(ProcUtil.class.getName());
    public static String execProcess(String cmd) {
        BufferedReader br = null;
        BufferedReader br1 = null;

        try {
            String result = "";
            Runtime rt = Runtime.getRuntime();
            log.log(Level.INFO, "Going to execute command: {0}",cmd);
            // exec(String) splits the command on whitespace and starts it without a shell, so
            // quotes, pipes and redirections are not interpreted.
            Process proc = rt.exec(cmd);
            br1 = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            final BufferedReader errReader = br1;
            // Stderr is drained on its own thread while stdout is read below, so a process that
            // fills its stderr pipe first cannot block either read.
            FutureTask<String> errTask = new FutureTask<String>(() -> {
                String error = "";
                String line = errReader.readLine();
                while (line != null) {
                    // Error lines are joined with no separator between them.
                    error = error + line;
                    line = errReader.readLine();
                }
                return error;
            });
            new Thread(errTask).start();
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = br.readLine();
            while (line != null) {
                result = result + line + "\n";
                line = br.readLine();
            }
            // Blocks until the process closes its standard error.
            String error = errTask.get();
            if (!error.equals("")) {
                log.log(Level.INFO, "Error from Process is: {0} ",error);
            }
            log.log(Level.INFO, "Result of command: {0} ",result);
            // Waits for exit only after both streams have ended; the exit code is not checked.
            proc.waitFor();

           return result;
        } catch (Exception ex) {
            log.log(Level.FINER,ex.getMessage(),ex);
            return "NA";
        } finally {
            // Both readers are closed on every path, and a failure to close is logged without
            // changing the return value.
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
