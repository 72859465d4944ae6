/*
 * Controls a separately launched poller process through Windows batch files and a shutdown socket,
 * using a lazily created singleton. The constructor reads whether the feature is enabled, and
 * startRemotePoller does nothing unless it is enabled and not yet started. Its worker thread
 * writes the start and shut-down batch files when StartRemotePoller.bat is missing and makes sure
 * the state/InstanceData directory exists. listenForShutDown runs a socket loop that, on getting
 * the length-prefixed text SHUTDOWN_REMOTEPOLLER, replies SHUTDOWN_OK and shuts the server down.
 * setPort must be called before listenForShutDown for a new port to take effect.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.SocketUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class OpmRemotePoller{

    /**
     * Listening port for shutdown requests; runJava and runJava1 write 15406 into the batch files
     * themselves, so setPort changes only the listener, not the scripts.
     */
    private int port = 15406;
    private String rootDir = PureUtils.rootDir;
    private char fs  = File.separatorChar;
    private boolean isEnabled;
    private boolean isStarted;
    private boolean isListenerStarted;
    /**
     * volatile so that the unlocked first null check in getInstance sees a fully built instance.
     */
    private static volatile OpmRemotePoller poller = null;
    /**
     * Batch "set" lines that are written into both scripts; they use the SERVER_HOME and JAVA_HOME
     * variables that the script sets earlier.
     */
    private String classPath = "set CLASSPATH=%SERVER_HOME%\\WEB-INF\\JavaFiles;%SERVER_HOME%"
            + "\\bin\\run.jar;%SERVER_HOME%\\lib\\*;%SERVER_HOME%\\classes\\*;%SERVER_HOME%\\lib\\tomcat\\*;"
            + "%SERVER_HOME%\\classes\\cachelib\\*;%SERVER_HOME%\\lib\\iam\\*;%SERVER_HOME%\\WEB-INF\\lib\\*";
    private String javaOpt = "set JAVA_OPTS= -Xms256m -Xmx512m -XX:PermSize=128m -XX:MaxPermSize=256m -Dcatalina.home=\"%SERVER_HOME%\" "
            +"-Dserver.home=\"%SERVER_HOME%\" -Djava.util.logging.config.file=\"%SERVER_HOME%\\conf\\logging.xml\" -Dlog.dir=\"" +
             "%SERVER_HOME%\" -Ddb.home=\"%DB_HOME%\" -Djava.library.path=\"%SERVER_HOME%\\lib\\native;%SERVER_HOME%\\lib\" " +
             "-Duser.language=\"en\" -Dfile.encoding=\"ISO-8859-1\" -Djava.util.logging.manager=\"org.apache.juli.ClassLoaderLogManager\" " +
             "-Djava.util.logging.config.file=\"%SERVER_HOME%/conf/logging.properties\" -Duser.home=\"%SERVER_HOME%/logs/InstanceMonitor\"";
    private String runJava = "%JAVA_HOME%\\bin\\java %JAVA_OPTS% -cp %CLASSPATH%  com.adventnet.nms.startnms.NmsMainBE APACHE_DIR"
            + " .\\tomcat\\ TOMCAT_DIR .\\tomcat\\ PollerName InstanceMonitor REMOTE_POLLER_PORT 15406";
    private String runJava1 = "%JAVA_HOME%\\bin\\java -cp %CLASSPATH% com.adventnet.me.opmanager.server.RemotePollerShutDown 15406";

    /**
     * Enabled only when the ENABLE_REMOTE_POLLER parameter is exactly "true" and leeEnabled is
     * set; otherwise isEnabled keeps its default of false.
     */
    private OpmRemotePoller(){
        String enableRemotePoller = NmsUtil.getParameter("ENABLE_REMOTE_POLLER");
        if((enableRemotePoller != null) && (enableRemotePoller.equals("true")) &&
                NmsUtil.leeEnabled){
            isEnabled = true;
        }

        OpManagerLogger.printLog(1, "OpmRemotePoller:: enableRemotePoller=" + enableRemotePoller + ", leeEnabled=" + NmsUtil.leeEnabled + ", isEnabled=" + isEnabled);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static OpmRemotePoller getInstance(){
        if(poller == null){
            synchronized(OpmRemotePoller.class){
                poller = poller == null ? new OpmRemotePoller():poller;
            }
        }
        return poller;
    }

    /**
     * isStarted is set later by the worker thread, not here.
     */
    public void startRemotePoller(){
        if (!isEnabled || isStarted) {
            return;
        }
        new Thread (new StartRemotePoller()).start();
    }

    /**
     * The flag is set only after the thread has started, and only this method sets it.
     */
    public void listenForShutDown(){
        if (isListenerStarted) {
            return;
        }
        new Thread (new ListenForShutDown()).start();
        isListenerStarted = true;
    }

    /**
     * When enabled, this only clears the isStarted flag.
     */
    public void shutDownRemotePoller(){
        try{
            if(!isEnabled){
                return;
            }
            isStarted = false;
            String s = "cmd /c ShutDownRemotePoller.bat > " + rootDir + fs + "logs" + fs + "shutDownRemotePoller.txt";
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites both batch files under rootDir/bin and returns false if any step throws. Both
     * writers are closed in finally, and errors while closing are ignored.
     */
    private boolean createBatchFile(){
        FileWriter fw = null;
        FileWriter fw1 = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The script moves up from bin so that SERVER_HOME "." points to the install root, and
            // moves back into bin at the end; it expects to be started from bin.
            sb.append("@echo off\n\n").append("cd ..\n\n").append("set SERVER_HOME=.\n\n")
                    .append("set DB_HOME=%SERVER_HOME%\\pgsql\n\n")
                    .append("if EXIST \"%SERVER_HOME%\\jre\" set JAVA_HOME=%SERVER_HOME%\\jre\n\n").
                    append("if EXIST \"%JAVA_HOME%\" set JAVA=%JAVA_HOME%\\bin\\java\n\n").
                    append(classPath).append("\n\n")
                    .append(javaOpt).append("\n\n")
                    .append(runJava).append("\n\n")
                    .append("cd bin"); 
            String str = sb.toString() ;
            OpManagerLogger.printLog(1, "OpmRemotePoller:: startRemotePoller.bat  : " + str);
            fw = new FileWriter(rootDir + fs + "bin"+ fs +"StartRemotePoller.bat");
            fw.write(str);
            fw.flush();

            //Shutdown remote Poller
            fw1 = new FileWriter(rootDir + fs + "bin"+ fs +"ShutDownRemotePoller.bat");
            // The builder is emptied and reused; the shut-down script has the same environment
            // setup but no JAVA_OPTS line and runs runJava1.
            sb.setLength(0);
            sb.append("@echo off\n\n").append("cd ..\n\n")
                    .append("set SERVER_HOME=.\n\n")
                    .append("set DB_HOME=%SERVER_HOME%\\pgsql\n\n")
                    .append("if EXIST \"%SERVER_HOME%\\jre\" set JAVA_HOME=%SERVER_HOME%\\jre\n\n").
                    append("if EXIST \"%JAVA_HOME%\" set JAVA=%JAVA_HOME%\\bin\\java\n\n").
                    append(classPath).append("\n\n")
                    .append(runJava1).append("\n\n")
                    .append("cd bin"); 
            str = sb.toString() ;
            OpManagerLogger.printLog(1, "OpmRemotePoller:: ShutDownRemotePoller.bat  : " + str);
            fw1.write(str);
            fw1.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally{
            try{
                if(fw != null){
                    fw.close();}
                if(fw1 != null){
                    fw1.close();}}
                catch(Exception ex){}
        }
        return true;
    }

    public boolean isRemotePollerEnabled(){
        return isEnabled;
    }

    public void setPort(int serverPort){
        port = serverPort;
        
    }

    private class ListenForShutDown implements Runnable{

        public void run() {
            ServerSocket s=null;
            try {
                s = SocketUtil.createTCPServerSocket(port, 300);
                // Connections are handled one at a time on this thread; the loop ends only on a
                // valid shutdown request or when the server socket fails.
                while (s!=null) {
                    DataInputStream inp = null;
                    DataOutputStream sockStream = null;
                    try {
                        Socket s1 = s.accept();
                        inp = new DataInputStream(s1.getInputStream());
                        int len = inp.readInt();
                        // Length-prefixed protocol: a negative length or one above 21, the byte
                        // length of "SHUTDOWN_REMOTEPOLLER", is refused before any buffer is
                        // allocated. Such a connection is dropped and the loop waits for the next
                        // one.
                        if (len < 0 || len > "SHUTDOWN_REMOTEPOLLER".getBytes().length) {
                            continue;
                        }
                        byte[] barr = new byte[len];
                        inp.readFully(barr);
                        String data = new String(barr);
                        if (data.equals("SHUTDOWN_REMOTEPOLLER")) {
                            byte bArr[] = null ;
                            sockStream = new DataOutputStream(s1.getOutputStream());
                            bArr = "SHUTDOWN_OK".getBytes();
                            sockStream.writeInt(bArr.length);
                            sockStream.write(bArr,0,bArr.length);
                            sockStream.flush();
                            // The reply is flushed before the server shuts down; the return then
                            // runs the stream and socket cleanup in the finally blocks.
                            new ShutDownServer().shutDownNMSServer(true);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }finally{
                        // Both streams are closed after every connection, whether it was accepted,
                        // refused or failed.
                        if(inp != null){
                            inp.close();
                        } if(sockStream != null){
                            sockStream.close();
                        }
                    }
                }
            } catch (Exception ex) {
                    ex.printStackTrace();
                    return;
                } finally {
                try {
                    // Runs once the loop ends; any error while closing is printed and not
                    // rethrown.
                    s.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    private class StartRemotePoller implements Runnable{

        public void run() {
            try {
                File f;
                boolean flag = true;
                // The batch files are regenerated only when StartRemotePoller.bat is missing, so
                // an existing file keeps its old content.
                boolean isExists = new File(rootDir + fs + "bin" + fs + "StartRemotePoller.bat").exists();
                if(!isExists){
                    flag = createBatchFile();
                }
                 if(!flag){
                    return;
                }
                OpManagerLogger.printLog(1, "Start Poller  : " + flag);
                f = new File(rootDir + File.separator + "state"+File.separator+"InstanceData");
                if(!f.exists()){
                    f.mkdirs();
                }
                OpManagerLogger.printLog(1, "Remote Poller thread invoked.");
                // The started flag is set only after the batch files are in place and the state
                // directory exists.
                isStarted = true;
                String cmd = "cmd /c \"" + rootDir + fs + "bin"+ fs +"StartRemotePoller.bat\"" + " > " + rootDir + fs + "logs" + fs + "startRemotePoller.txt";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public boolean isStarted () {
        return isStarted;
    }

    /**
     * Splits the line on single spaces and returns the first token containing searchStr, or null
     * if none does: ("a b=1 c", "b=") gives "b=1".
     */
    private String getString (String line, String searchStr) {
        String[] strArr = line.split(" ");
        for (String str : strArr) {
            if (str.contains(searchStr)) {
                return str;
            }
        }
        return null;
    }
}
