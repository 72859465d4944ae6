/*
 * Provides static and instance helpers for IPv4 reachability checks and address arithmetic. For an
 * operation name, getCommand reads the platform command and its regex parser from the Command,
 * Parser and BooleanParser tables, filtered by the OS name prefix. buildCommand turns the stored
 * command into an argument array that runs as a child process, and the collected output is matched
 * by evaluateResponse, specialPing and checkStatus. The address helpers convert dotted quads to
 * and from 32-bit values held in a long, then derive networks, masks, host counts, ranges and
 * membership. Shared state is a set of static caches filled on first use: persistence handles, the
 * IPAPI bean, the local address list and the OS name prefix.
 */
package com.adventnet.protocol.ip.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.IPAPI;
import com.adventnet.protocol.ip.IPException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class contains methods used by various beans and classes.
 *
 */

public class IpUtil {
    /**
     * Holds the first five characters of the os.name property; getCommand matches it against
     * Command.OSNAME.
     */
    private static String osName;

    static {
        osName = System.getProperty("os.name");
        // Truncation lets one stored OSNAME prefix cover every OS name that starts with the same
        // five characters.
        IpUtil.osName = IpUtil.osName.substring(0, 5);
    }
    /**
     * Cache of the "localip" parsed response, filled by the first isLocalIP call and reused after
     * that.
     */
    private static List ipList = null;
    private static Logger logger;

    static {
        IpUtil.logger = Logger.getLogger(IpUtil.class.getName());
    }
    private static Persistence persistence = null;
    private static Persistence cachedPersistence = null;
    private static boolean enableDNS = true;
    /**
     * Used only as a lock object, so that getDNSName lookups run one at a time on Linux.
     */
    private static Integer syncDNSName;

    static {
        IpUtil.syncDNSName = new Integer(0);
    }
    /**
     * Decimal digit characters that byteToString indexes by digit value.
     */
    private static final char[] DIGIT;
    private static IPAPI ipAPI;

    static {
        DIGIT = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        IpUtil.ipAPI = null;
    }
    /**
     * checkStatus returns these codes as the literals 1, 2 and 3.
     */
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int UNKNOWN = 3;

    /**
     * Probes one TCP port and treats both an accepted and a refused connection as a live host; a
     * timeout or any other connect failure gives false.
     */
    public static boolean pingHost(final String host, final int port, final int timeout) throws IPException {
        final Object[] param = {host};
        IpUtil.logger.entering("IpUtil", "pingHost", param);
        boolean connected = false;
        try {
            final Socket tSock = new Socket();
            boolean answered = false;
            try {
                // The timeout is in milliseconds and bounds only the connect attempt.
                tSock.connect(new InetSocketAddress(host, port), timeout);
                answered = true;
            } catch (ConnectException ce) {
                // a refused connection still means the host answered
                answered = true;
            } catch (Exception ex) {
            } finally {
                // Closing here also covers the refused and failed cases; an IOException from close
                // is wrapped as IPException by the outer catch.
                if (tSock != null) {
                    tSock.close();
                }
            }
            connected = answered;
        } catch (IOException ioe) {
            throw new IPException(ioe.getMessage(), ioe);
        } finally {
            IpUtil.logger.exiting("IpUtil", "pingHost", new Boolean(connected));
        }
        return connected;
    }

    /**
     * Makes up to four probes of port 11000: one with a 2 ms timeout, then up to three with 10 ms,
     * and returns true at the first success.
     */
    public static boolean pingHost(final String host) throws IPException {
        boolean alive = pingHost(host, 11000, 2);
        if (!alive) {
            for (int i = 0; i < 3; ++i) {
                alive = pingHost(host, 11000, 10);
                if (alive) {
                    return alive;
                }
            }
        }
        return alive;
    }

    /**
     * Runs the stored "ping" command and returns the float read from capture group 1 of the Parser
     * pattern, or -1 when nothing matches.
     */
    public float specialPing(final String input) throws IPException {
        IpUtil.logger.log(Level.FINEST, "specialPing invoked with input : {0}", input);
        boolean matched = false;
        float responseTime = -1.0f;
        try {
            final DataObject dao = getCommand("ping");
            IpUtil.logger.log(Level.FINEST, "DataObject returned for the ping operation is {0}", dao);
            final String output = this.executePingCommand(input, dao);
            IpUtil.logger.log(Level.FINEST, "String obtained after executePingCommand is : {0}", output);
            final Row parserRow = dao.getFirstRow("Parser");
            dao.getFirstRow("BooleanParser");
            final Pattern pattern = Pattern.compile((String) parserRow.get("PATTERNSTRING"));
            final Matcher matcher = pattern.matcher(output);
            // Each match overwrites responseTime, so the last match in the output wins; a group
            // that fails to parse keeps the value from the previous match.
            while (matcher.find()) {
                matched = true;
                IpUtil.logger.log(Level.FINEST, "match found is : {0}", matcher.group());
                IpUtil.logger.log(Level.FINEST, "grp count = {0}", new Integer(matcher.groupCount()));
                final String temp = matcher.group(1);
                IpUtil.logger.log(Level.FINEST, "response time obtained is : {0}", temp);
                try {
                    responseTime = Float.parseFloat(temp);
                } catch (NumberFormatException nfe) {
                    IpUtil.logger.log(Level.WARNING, "NumberFormatException occured while converting responsetime : {0} to float : {1}", new String[]{temp, nfe.getMessage()});
                }
                IpUtil.logger.log(Level.FINEST, "float value obtained for responseTime is : {0}", new Float(responseTime));
            }
        } catch (DataAccessException e) {
            throw new IPException(e.getMessage(), e);
        } finally {
            IpUtil.logger.exiting("IpUtil", "specialPing", new Boolean(matched));
        }
        return responseTime;
    }

    /**
     * Reads stdout only, line by line, and adds a newline after each line; stderr is not collected
     * here, unlike the instance executeCommand.
     */
    private String executePingCommand(final String host, final DataObject dao) throws IPException {
        IpUtil.logger.entering("IpUtil", "executeCommand", new Object[]{host, dao});
        final StringBuffer sBuf = new StringBuffer();
        try {
            // cmdStr is built only for the log line; the process runs the argument array from
            // buildCommand.
            String cmdStr = null;
            if (host != null) {
                cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
                cmdStr += host;
            } else {
                cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
            }
            IpUtil.logger.log(Level.FINEST, " Command String formed is {0} ", cmdStr);
            final Process process = Runtime.getRuntime().exec(buildCommand((String) dao.getFirstValue("Command", "COMMANDSTRING"), host));
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String value = null;
            while ((value = reader.readLine()) != null) {
                sBuf.append(value);
                sBuf.append("\n");
            }
            reader.close();
            process.destroy();
            return sBuf.toString();
        } catch (DataAccessException e) {
            throw new IPException(e.getMessage(), e);
        } catch (IOException e2) {
            throw new IPException(e2.getMessage(), e2);
        } finally {
            IpUtil.logger.exiting("IpUtil", "executeCommand", sBuf);
        }
    }

    /**
     * Runs the command stored for the operation and reports whether the Parser regex finds a match
     * in the combined output. When the BooleanParser row has NEGATE set, the result is inverted,
     * so a pattern that shows failure can still report success.
     */
    public boolean evaluateResponse(final String operation, final String input) throws IPException {
        final Object[] param = {operation, input};
        IpUtil.logger.entering("IPAPIBean", "evaluateResponse", param);
        boolean found = false;
        try {
            final DataObject dao = getCommand(operation);
            IpUtil.logger.log(Level.FINEST, " DataObject {0} is returned for the operation {1}", new Object[]{dao, operation});
            final String output = this.executeCommand(input, dao);
            final Row parserRow = dao.getFirstRow("Parser");
            final Row boolParserRow = dao.getFirstRow("BooleanParser");
            final Pattern pattern = Pattern.compile((String) parserRow.get("PATTERNSTRING"));
            final Matcher matcher = pattern.matcher(output);
            found = matcher.find();
            // The exit log in finally records the raw match result, not the negated value that is
            // returned.
            final Boolean negate = (Boolean) boolParserRow.get("NEGATE");
            if (negate) {
                return !found;
            }
        } catch (DataAccessException e) {
            throw new IPException(e.getMessage(), e);
        } finally {
            IpUtil.logger.exiting("IPAPIBean", "evaluateResponse", new Boolean(found));
        }
        return found;
    }

    /**
     * Runs a shell-free command string and returns its stdout read character by character, or null
     * if the process printed nothing.
     */
    public static String executeCommand(final String cmdStr, final long timeout) {
        IpUtil.logger.entering("IpUtil", "executeCommand", new Object[]{cmdStr});
        String completeBanner = null;
        Process process = null;
        try {
            IpUtil.logger.log(Level.FINEST, "cmdStr is {0}", cmdStr);
            process = Runtime.getRuntime().exec(cmdStr);
            final InputStream stream = process.getInputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            // A timeout above 10000 ms skips the readiness wait and blocks on read until end of
            // stream. Otherwise each character waits up to timeout ms through ready(); for
            // example, with 500 ms the loop stops once 500 ms pass with no new output.
            while (timeout > 10000L || ready(reader, timeout)) {
                final int ch = reader.read();
                if (ch == -1) {
                    break;
                }
                if (completeBanner == null) {
                    completeBanner = new String();
                }
                completeBanner += (char) ch;
            }
            // Output read before an IOException is still returned by the catch below; the process
            // is destroyed in every case.
            return completeBanner;
        } catch (IOException ioe) {
            IpUtil.logger.log(Level.FINEST, ioe.getMessage());
            return completeBanner;
        } finally {
            if (process != null) {
                process.destroy();
            }
            IpUtil.logger.exiting("IpUtil", "executeCommand", completeBanner);
        }
    }

    /**
     * Merges stdout and stderr into one buffer: ErrReader drains stderr on its own thread while
     * this thread reads stdout. StringBuffer synchronizes each append, so lines from the two
     * streams can interleave but are never split.
     */
    public String executeCommand(final String host, final DataObject dao) throws IPException {
        IpUtil.logger.entering("IpUtil", "executeCommand", new Object[]{host, dao});
        final StringBuffer sBuf = new StringBuffer();
        try {
            String cmdStr = null;
            if (host != null) {
                cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
                cmdStr += host;
            } else {
                cmdStr = (String) dao.getFirstValue("Command", "COMMANDSTRING");
            }
            IpUtil.logger.log(Level.FINEST, " Command String formed is {0} ", cmdStr);
            final Process process = Runtime.getRuntime().exec(buildCommand((String) dao.getFirstValue("Command", "COMMANDSTRING"), host));
            // Draining stderr at the same time keeps the child from stalling on a full error pipe
            // while stdout is read.
            final ErrReader errReader = new ErrReader();
            errReader.sBuf = sBuf;
            errReader.proc = process;
            errReader.start();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String value = null;
            while ((value = reader.readLine()) != null) {
                sBuf.append(value);
                sBuf.append("\n");
            }
            try {
                // Polls every 10 ms until ErrReader has reached end of stream, so the returned
                // text includes all error output; an interrupt ends the wait early.
                while (!errReader.finished) {
                    Thread.sleep(10L);
                }
            } catch (InterruptedException ex) {
            }
            reader.close();
            process.destroy();
            return sBuf.toString();
        } catch (DataAccessException e) {
            throw new IPException(e.getMessage(), e);
        } catch (IOException e2) {
            throw new IPException(e2.getMessage(), e2);
        } finally {
            IpUtil.logger.exiting("IpUtil", "executeCommand", sBuf);
        }
    }

    private static String[] buildCommand(final String baseCmd, final String host) {
        // A null command becomes empty, so with a host the result is just [host], and without one
        // it is an empty array.
        final String cmd = (baseCmd == null) ? "" : baseCmd;
        final StringTokenizer st = new StringTokenizer(cmd);
        final List<String> args = new ArrayList<String>();
        while (st.hasMoreTokens()) {
            args.add(st.nextToken());
        }
        if (host != null) {
            final int last = args.size() - 1;
            // last >= 0 means at least one token exists, so cmd is not empty and charAt is in
            // range.
            if (last >= 0 && !Character.isWhitespace(cmd.charAt(cmd.length() - 1))) {
                args.set(last, args.get(last) + host);
            } else {
                args.add(host);
            }
        }
        return args.toArray(new String[args.size()]);
    }

    /**
     * Looks up the "Persistence" bean once and keeps it; any lookup failure is wrapped in
     * IPException.
     */
    public static Persistence getPersistence() throws IPException {
        try {
            if (IpUtil.persistence == null) {
                IpUtil.persistence = (Persistence) BeanUtil.lookup("Persistence");
            }
            return IpUtil.persistence;
        } catch (Exception e) {
            throw new IPException(e.getMessage(), e);
        }
    }

    /**
     * Same lookup as getPersistence, but held in a separate field; getCommand and
     * getGroupParserCommand query through this one.
     */
    private static Persistence getCachedPersistence() throws IPException {
        try {
            if (IpUtil.cachedPersistence == null) {
                IpUtil.cachedPersistence = (Persistence) BeanUtil.lookup("Persistence");
            }
            return IpUtil.cachedPersistence;
        } catch (Exception e) {
            throw new IPException(e.getMessage(), e);
        }
    }

    /**
     * Inner (non-static) thread that appends a process's stderr lines to a shared buffer. The
     * caller must set sBuf and proc before start().
     */
    class ErrReader extends Thread {
        StringBuffer sBuf;
        Process proc;
        /**
         * Volatile so that the polling loop in executeCommand sees the update made by this thread.
         */
        volatile boolean finished;

        ErrReader() {
            this.sBuf = null;
            this.proc = null;
            this.finished = false;
        }

        @Override
        public void run() {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(this.proc.getErrorStream()));
            try {
                String value = null;
                while ((value = reader.readLine()) != null) {
                    this.sBuf.append(value);
                    this.sBuf.append("\n");
                }
            } catch (IOException e) {
                IpUtil.logger.log(Level.WARNING, "Error running command: {0}", e);
            } finally {
                // Set in finally, so the waiting thread is released even when reading fails.
                this.finished = true;
                try {
                    reader.close();
                } catch (IOException ie) {
                    IpUtil.logger.log(Level.WARNING, "Error closing ErrorStream {0}", ie);
                }
            }
        }
    }

    private String byteToString(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Four chars per byte is enough: at most three digits plus a dot.
        final char[] chars = new char[bytes.length * 4];
        int index = 0;
        final boolean flag = false;
        for (int k = 0; k < bytes.length; ++k) {
            // Masking with 0xFF turns negative Java bytes into 0..255, so (byte) 255 is read as
            // 255.
            int value = bytes[k] & 0xFF;
            if (value > 99) {
                chars[index++] = IpUtil.DIGIT[value / 100];
                value %= 100;
                chars[index++] = IpUtil.DIGIT[value / 10];
                value %= 10;
            } else if (value > 9) {
                chars[index++] = IpUtil.DIGIT[value / 10];
                value %= 10;
            }
            chars[index++] = IpUtil.DIGIT[value];
            chars[index++] = '.';
        }
        // index - 1 drops the trailing dot added after the last byte.
        return new String(chars, 0, index - 1);
    }

    /**
     * Sends a one-byte UDP datagram to the echo port (7) at bcAddress and collects each distinct
     * responder address. The loop ends only by an exception, normally the receive timeout after 1
     * second of silence, and the catch returns whatever was gathered.
     */
    public static List getBroadcastRespDevices(final String bcAddress) {
        final List retList = new ArrayList();
        DatagramSocket sock = null;
        try {
            sock = new DatagramSocket();
            sock.setSoTimeout(1000);
            sock.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(bcAddress), 7));
            while (true) {
                final DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                sock.receive(packet);
                final InetAddress inetAddr = packet.getAddress();
                final String hostAddr = inetAddr.getHostAddress();
                if (retList.contains(hostAddr)) {
                    continue;
                }
                retList.add(hostAddr);
            }
        } catch (Exception e) {
            IpUtil.logger.log(Level.FINE, " retList {0} ", retList);
            return retList;
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
    }

    public static long getAddrLong(final String address) {
        IpUtil.logger.entering("IpUtil", "getAddrLong", address);
        final int[] addr = getAddrArray(address);
        if (addr == null) {
            IpUtil.logger.log(Level.WARNING, "Invalid network address argument. {0}", address);
            return 0L;
        }
        long laddr = 0L;
        for (int i = 0; i < 4; ++i) {
            // The long cast comes before the shift, so an octet of 128 or more shifted by 24 stays
            // positive instead of wrapping into the int sign bit.
            laddr |= (long) addr[i] << 8 * (3 - i);
        }
        IpUtil.logger.exiting("IpUtil", "getAddrLong", new Long(laddr));
        return laddr;
    }

    /**
     * Accepts only exactly four dot-separated integers, each in 0..255; null, a wrong token count,
     * a non-number or an out-of-range octet gives null.
     */
    public static int[] getAddrArray(final String address) {
        IpUtil.logger.entering("IpUtil", "getAddrArray", address);
        if (address == null) {
            IpUtil.logger.log(Level.WARNING, "NULL Address passed as an argument");
            return null;
        }
        final StringTokenizer st = new StringTokenizer(address, ".");
        if (st.countTokens() != 4) {
            IpUtil.logger.log(Level.WARNING, "Address {0} is not an IPv4 Address", address);
            return null;
        }
        final int[] addr = new int[4];
        try {
            for (int i = 0; i < 4; ++i) {
                addr[i] = Integer.parseInt(st.nextToken());
            }
        } catch (NumberFormatException ne) {
            IpUtil.logger.log(Level.WARNING, "Invalid IPv4 Address passed as an argument, should be a number");
            return null;
        }
        for (int i = 0; i < 4; ++i) {
            if (addr[i] < 0 || addr[i] > 255) {
                IpUtil.logger.log(Level.WARNING, "Invalid IPv4 Address passed as an argument, more than a 8 bit value");
                return null;
            }
        }
        IpUtil.logger.exiting("IpUtil", "getAddrArray", addr);
        return addr;
    }

    public static String convertAddr(final long address) {
        IpUtil.logger.entering("IpUtil", "convertAddr", new Long(address));
        final int[] addr = new int[4];
        for (int i = 0; i < 4; ++i) {
            addr[i] = (int) (address >> 8 * (3 - i) & 0xFFL);
        }
        return addr[0] + "." + addr[1] + "." + addr[2] + "." + addr[3];
    }

    public static String getNetAddr(final String ipaddr, String netmask) {
        IpUtil.logger.entering("IpUtil", "getNetAddr", new Object[]{ipaddr, netmask});
        if (ipaddr != null && netmask != null) {
            if (ipaddr.equals(netmask)) {
                netmask = "255.255.255.0";
            }
            if (netmask.equals("255.255.255.255")) {
                netmask = "255.255.255.0";
            }
            if (netmask.equals("0.0.0.0")) {
                netmask = "255.255.255.0";
            }
        }
        final long lNetmask = getAddrLong(netmask);
        final long address = getAddrLong(ipaddr);
        final long lNet = address & lNetmask;
        final String convertedAddr = convertAddr(lNet);
        IpUtil.logger.exiting("IpUtil", "getNetAddr", convertedAddr);
        return convertedAddr;
    }

    public static long getNumIPs(final String net, final String netmask) {
        IpUtil.logger.entering("IpUtil", "getNumIPs", new Object[]{net, netmask});
        final long allmask = getAddrLong("255.255.255.255");
        final long lNetmask = getAddrLong(netmask);
        // A /32 mask, a zero or unparsable mask and a zero or unparsable net all return 0.
        if (lNetmask == allmask) {
            return 0L;
        }
        final long lNet = getAddrLong(net);
        final long nsize = allmask ^ lNetmask;
        if (lNetmask == 0L || lNet == 0L || lNetmask > allmask || nsize > allmask) {
            IpUtil.logger.log(Level.WARNING, "Invalid network address or netmask.  Net: {0} Mask: {1}", new Object[]{net, netmask});
            return 0L;
        }
        IpUtil.logger.exiting("IpUtil", "getNumIPs", new Long(nsize));
        return nsize;
    }

    /**
     * Looks up the IPAPI bean on first use and caches it; later calls return the cached instance.
     */
    public static IPAPI getIpAPI() throws IPException {
        if (IpUtil.ipAPI != null) {
            return IpUtil.ipAPI;
        }
        try {
            IpUtil.ipAPI = (IPAPI) BeanUtil.lookup("IPAPI");
            return IpUtil.ipAPI;
        } catch (Exception me) {
            throw new IPException(me.getMessage(), me);
        }
    }

    public static String getDefaultNetMask(final String net) {
        IpUtil.logger.entering("IpUtil", "getDefaultNetMask", net);
        String netMask = null;
        if (net != null && net.indexOf(".") != -1) {
            final int[] addr = getAddrArray(net);
            if (addr == null) {
                IpUtil.logger.log(Level.WARNING, "Get Network Mask: Invalid network argument. {0}", net);
                return null;
            }
            if (addr[0] < 128) {
                netMask = "255.0.0.0";
            } else if (addr[0] < 192) {
                netMask = "255.255.0.0";
            } else {
                netMask = "255.255.255.0";
            }
            IpUtil.logger.exiting("IpUtil", "getDefaultNetMask", netMask);
            return netMask;
        }
        IpUtil.logger.log(Level.WARNING, "Get Network Mask: Invalid network argument. {0}", net);
        return null;
    }

    /**
     * Resolves a name for the address and returns it lowercased. When the host is unknown, the
     * lowercased input is returned; when DNS is disabled, the input is returned unchanged.
     */
    public static String getDNSName(final String address) {
        IpUtil.logger.entering("IpUtil", "getDNSName", address);
        if (!IpUtil.enableDNS) {
            IpUtil.logger.log(Level.FINEST, "DNS is not enabled, returning the same address");
            return address;
        }
        String name;
        try {
            if (System.getProperty("os.name").startsWith("Linux")) {
                // On Linux, lookups are serialized on the shared lock; on other systems they run
                // concurrently.
                synchronized (IpUtil.syncDNSName) {
                    final InetAddress addr = InetAddress.getByName(address);
                    // getHostName returns the textual IP when no reverse name is found;
                    // checkStatus relies on that to tell an unnamed host from a named one.
                    name = addr.getHostName().trim();
                }
            } else {
                final InetAddress addr = InetAddress.getByName(address);
                name = addr.getHostName().trim();
            }
        } catch (UnknownHostException uhe) {
            name = address;
        }
        IpUtil.logger.log(Level.FINEST, " The DNS Name for the address {0} is {1}", new Object[]{address, name});
        return name.toLowerCase();
    }

    public static boolean inNet(final long laddr, long lNet, final long lNetmask) {
        final long allmask = getAddrLong("255.255.255.255");
        lNet &= lNetmask;
        final long nsize = allmask ^ lNetmask;
        if (laddr == 0L) {
            return false;
        }
        if (laddr >= lNet + nsize || laddr < lNet) {
            return false;
        }
        return true;
    }

    /**
     * Checks lowAddr <= ipAddr <= hiAddr on the 32-bit values, with both ends inclusive. When both
     * bounds are null, every address passes; a null lowAddr acts as 0.
     */
    public static boolean isAddressInRange(final String ipAddr, final String lowAddr, final String hiAddr) {
        IpUtil.logger.entering("IpUtil", "isAddressInRange", new Object[]{ipAddr, lowAddr, hiAddr});
        if (lowAddr == null && hiAddr == null) {
            return true;
        }
        final long currentIp = getAddrLong(ipAddr);
        // An unparsable ipAddr gives 0 from getAddrLong and is rejected here.
        if (currentIp == 0L) {
            return false;
        }
        final long startIp = getAddrLong(lowAddr);
        final long endIp = getAddrLong(hiAddr);
        if (currentIp > endIp || currentIp < startIp) {
            return false;
        }
        return true;
    }

    /**
     * Sends a zero-filled 100-byte datagram to the echo port of the subnet broadcast address and
     * returns the distinct responders collected by receive; the socket is closed on every path.
     */
    public List performBroadcast(final String networkAddress, final String netmask, final int timeout) throws Exception {
        IpUtil.logger.entering("IpUtil", "performBroadcast", new Object[]{networkAddress, netmask, new Integer(timeout)});
        final DatagramSocket socket = new DatagramSocket();
        try {
            final DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            final long ipAddress = getAddrLong(networkAddress);
            final long netMask = getAddrLong(netmask);
            final long broadAddress = (ipAddress | ~netMask);
            packet.setAddress(InetAddress.getByName(convertAddr(broadAddress)));
            packet.setPort(7);
            socket.send(packet);
            return this.receive(socket, timeout);
        } finally {
            socket.close();
        }
    }

    /**
     * Collects distinct responder addresses as dotted strings, skipping 0.0.0.0. Each receive
     * timeout, which is an InterruptedIOException, adds one to count. The count is never reset, so
     * the method returns on the sixth timeout overall, whether or not packets arrived in between.
     */
    private List receive(final DatagramSocket socket, final int timeout) throws SocketException, IOException {
        int count = 0;
        final List database = new ArrayList();
        while (true) {
            while (true) {
                try {
                    final DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    socket.setSoTimeout(timeout);
                    socket.receive(packet);
                    final String dataElements = this.byteToString(packet.getAddress().getAddress());
                    if (dataElements.equals("0.0.0.0")) {
                        continue;
                    }
                    if (!database.contains(dataElements)) {
                        IpUtil.logger.log(Level.FINEST, "Address recieved from broadcast is {0}", dataElements);
                        database.add(dataElements.trim());
                    }
                } catch (InterruptedIOException ex) {
                    ++count;
                    if (count > 5) {
                        return database;
                    }
                    continue;
                }
                // After a successful receive, the inner loop breaks and the outer loop starts it
                // again, so receiving continues until the timeout limit is reached.
                break;
            }
        }
    }

    /**
     * Compares ipAddress by exact string match with the first column of each row of the cached
     * "localip" parsed response. Any failure, including in the first lookup, is rethrown as
     * IPException.
     */
    public static boolean isLocalIP(final String ipAddress) throws IPException {
        IpUtil.logger.entering("IpUtil", "isLocalIP", ipAddress);
        try {
            if (IpUtil.ipList == null) {
                IpUtil.ipList = getIpAPI().getParsedResponse("localip", null);
                IpUtil.logger.log(Level.FINEST, "List of IPs returned are {0}", IpUtil.ipList);
            }
            for (int i = 0; i < IpUtil.ipList.size(); ++i) {
                final List tempList = (List) IpUtil.ipList.get(i);
                if (ipAddress.equals((String) tempList.get(0))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IPException(e.getMessage(), e);
        } finally {
            IpUtil.logger.exiting("IpUtil", "isLocalIP");
        }
    }

    /**
     * Selects the Command row for the operation together with its Parser and BooleanParser rows,
     * both joined on BOOLEANPARSERID = PARSERID. The OS filter uses the five-character osName
     * prefix.
     */
    public static DataObject getCommand(final String operation) throws IPException {
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("Command"));
            selectQuery.addSelectColumn(new Column("Command", "*"));
            selectQuery.addSelectColumn(new Column("Parser", "*"));
            selectQuery.addSelectColumn(new Column("BooleanParser", "*"));
            selectQuery.addJoin(new Join("Command", "Parser", new String[]{"BOOLEANPARSERID"}, new String[]{"PARSERID"}, 1));
            selectQuery.addJoin(new Join("Command", "BooleanParser", new String[]{"BOOLEANPARSERID"}, new String[]{"PARSERID"}, 1));
            final Criteria one = new Criteria(new Column("Command", "OPERATION"), operation, 0);
            final Criteria two = new Criteria(new Column("Command", "OSNAME"), IpUtil.osName, 10);
            selectQuery.setCriteria(one.and(two));
            return getCachedPersistence().get(selectQuery);
        } catch (DataAccessException dae) {
            throw new IPException(dae.getMessage(), dae);
        } catch (Exception dae2) {
            throw new IPException(dae2.getMessage(), dae2);
        }
    }

    /**
     * Like getCommand, but joins Parser and GroupParser on GROUPPARSERID and filters on the full
     * os.name value.
     */
    public static DataObject getGroupParserCommand(final String operation) throws IPException {
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(new Table("Command"));
            selectQuery.addSelectColumn(new Column("Command", "*"));
            selectQuery.addSelectColumn(new Column("Parser", "*"));
            selectQuery.addSelectColumn(new Column("GroupParser", "*"));
            selectQuery.addJoin(new Join("Command", "Parser", new String[]{"GROUPPARSERID"}, new String[]{"PARSERID"}, 2));
            selectQuery.addJoin(new Join("Command", "GroupParser", new String[]{"GROUPPARSERID"}, new String[]{"PARSERID"}, 2));
            final Criteria one = new Criteria(new Column("Command", "OPERATION"), operation, 0);
            final Criteria two = new Criteria(new Column("Command", "OSNAME"), System.getProperty("os.name"), 0);
            selectQuery.setCriteria(one.and(two));
            return getCachedPersistence().get(selectQuery);
        } catch (DataAccessException dae) {
            throw new IPException(dae.getMessage(), dae);
        } catch (Exception dae2) {
            throw new IPException(dae2.getMessage(), dae2);
        }
    }

    /**
     * Polls every 100 ms until the reader is ready or the budget is spent, then returns ready().
     * For example, a timeout of 250 sleeps at 250, 150 and 50, so the wait is about 300 ms. An
     * interrupted sleep is caught and the wait resumes with the remaining timeout; IOException is
     * rethrown.
     */
    private static boolean ready(final Reader reader, long timeout) throws IOException {
        IpUtil.logger.log(Level.FINER, "Timeout value is {0} for reader {1}", new Object[]{String.valueOf(timeout), reader});
        // an interrupted wait is resumed with the remaining timeout
        while (true) {
            try {
                while (!reader.ready() && timeout > 0L) {
                    Thread.sleep(100L);
                    timeout -= 100L;
                }
                return reader.ready();
            } catch (IOException e2) {
                throw e2;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns the textual IP for a name or literal, or null when resolution fails.
     */
    public static String getIPAddress(final String dnsname) {
        String address = null;
        try {
            address = InetAddress.getByName(dnsname).getHostAddress();
        } catch (UnknownHostException uhe) {
            IpUtil.logger.log(Level.FINEST, "Unknown Host {0} ", new Object[]{dnsname});
        }
        return address;
    }

    /**
     * Resolves the host and returns UP when the stored ping response evaluates true. Otherwise, it
     * returns UNKNOWN when reverse lookup gives back only the bare address, and DOWN when a name
     * exists. An unresolvable hostName also gives UNKNOWN.
     */
    public int checkStatus(final String hostName) throws IPException {
        String address = null;
        try {
            address = InetAddress.getByName(hostName).getHostAddress();
            final boolean isAlive = this.evaluateResponse("ping", address);
            if (isAlive) {
                return 1;
            }
            if (address.equalsIgnoreCase(getDNSName(address))) {
                return 3;
            }
            return 2;
        } catch (UnknownHostException uhe) {
            IpUtil.logger.log(Level.FINEST, "Unknown Host {0} ", new Object[]{hostName});
            return 3;
        }
    }
}
