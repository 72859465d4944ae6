package com.adventnet.nms.eventdb;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.adventnet.nms.trap.SocketListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.snmp.sas.ProtocolDataUnit;

/**
 * Receives the datagrams of the trap ports: one thread per port hands each datagram to the
 * listeners registered for that port. It counts the datagrams received (reset each hour by the
 * trap input).
 */
public class CommonTrapNotifier
{
	private final Map<Integer, DatagramSocket> sockets = new HashMap<Integer, DatagramSocket>();
	private final Map<Integer, Vector> listeners = new HashMap<Integer, Vector>();
	private volatile boolean alive = false;
	private boolean graceShutDown = false;
	private long count = 0L;

	public void setGraceShutDown(boolean graceShutDown)
	{
		this.graceShutDown = graceShutDown;
	}

	public synchronized void start()
	{
		alive = true;
	}

	public boolean alive()
	{
		return alive;
	}

	/** Listens on the UDP port (once for all its listeners) and hands its datagrams to the listener. */
	public synchronized void registerForTrap(int port, SocketListener listener) throws SocketException
	{
		Vector v = listeners.get(Integer.valueOf(port));
		if (v == null)
		{
			v = new Vector();
			listeners.put(Integer.valueOf(port), v);
		}
		boolean added = !v.contains(listener);
		if (added)
		{
			v.addElement(listener);
		}
		if (!sockets.containsKey(Integer.valueOf(port)))
		{
			DatagramSocket socket = new DatagramSocket(null);
			try
			{
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(port));
			}
			catch (SocketException | RuntimeException e)
			{
				socket.close();
				if (added)
				{
					v.removeElement(listener);
				}
				if (v.isEmpty())
				{
					listeners.remove(Integer.valueOf(port));
				}
				throw e;
			}
			sockets.put(Integer.valueOf(port), socket);
			Thread t = new Thread(() -> receive(port, socket), "TrapReceiver-" + port);
			t.setDaemon(true);
			t.start();
		}
	}

	/** Stops giving the port's datagrams to the listener; the port is closed when none is left. */
	public synchronized void deRegisterForTrap(int port, SocketListener listener)
	{
		Vector v = listeners.get(Integer.valueOf(port));
		if (v != null)
		{
			v.removeElement(listener);
			if (v.isEmpty())
			{
				listeners.remove(Integer.valueOf(port));
				DatagramSocket socket = sockets.remove(Integer.valueOf(port));
				if (socket != null)
				{
					socket.close();
				}
			}
		}
	}

	private void receive(int port, DatagramSocket socket)
	{
		byte[] buf = new byte[65535];
		while (alive && !socket.isClosed())
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				socket.receive(packet);
				ProtocolDataUnit pdu = new ProtocolDataUnit(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getAddress().getHostAddress(), packet.getPort());
				Vector v;
				synchronized (this)
				{
					count++;
					Vector l = listeners.get(Integer.valueOf(port));
					v = l == null ? new Vector() : (Vector) l.clone();
				}
				for (int i = 0; i < v.size(); i++)
				{
					((SocketListener) v.elementAt(i)).receivedData(pdu);
				}
			}
			catch (Exception e)
			{
				if (!socket.isClosed())
				{
					NmsLogMgr.trapLog.fail("Error receiving on trap port " + port, e);
				}
			}
		}
	}

	public synchronized void resetCount()
	{
		count = 0L;
	}

	/** Stops receiving and closes the ports; the listeners still drain what they queued when the shutdown is graceful. */
	public synchronized void close()
	{
		alive = false;
		for (DatagramSocket s : sockets.values())
		{
			s.close();
		}
		sockets.clear();
		if (!graceShutDown)
		{
			listeners.clear();
		}
	}
}
