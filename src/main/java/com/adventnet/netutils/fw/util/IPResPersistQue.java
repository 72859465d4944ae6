package com.adventnet.netutils.fw.util;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.persistence.DataObject;

/**
 * The one writer of scanned IP address data: batches of IPResources rows and follow-up jobs
 * (summary updates, mails, publishing) are queued and run one after the other by a background
 * thread; high-priority work goes first. The "CheckQueSize" forms wait while the queue holds more
 * than StaticProperty IPRESQUE_SIZE entries (1000 when unset), so that a scan cannot outrun it.
 */
public class IPResPersistQue implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(IPResPersistQue.class.getName());
	private static IPResPersistQue instance = null;

	private final LinkedList<Runnable> que = new LinkedList<Runnable>();

	private IPResPersistQue()
	{
		Thread thread = new Thread(this, "IPResPersistQue");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized IPResPersistQue getInstance()
	{
		if (instance == null)
		{
			instance = new IPResPersistQue();
		}
		return instance;
	}

	public int getQueSize()
	{
		synchronized (que)
		{
			return que.size();
		}
	}

	private void add(Runnable job, boolean first)
	{
		synchronized (que)
		{
			if (first)
			{
				que.addFirst(job);
			}
			else
			{
				que.addLast(job);
			}
			que.notifyAll();
		}
	}

	private void waitForRoom()
	{
		int limit = 1000;
		String value = CommonUtil.getStaticPropertyValue("IPRESQUE_SIZE");
		if (value != null && CommonUtil.isNumber(value))
		{
			limit = Integer.parseInt(value.trim());
		}
		while (getQueSize() > limit)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static Runnable persist(final DataObject data, final IPMACCacheProcessor processor, final boolean isDnsLookup)
	{
		return new Runnable()
		{
			public void run()
			{
				try
				{
					processor.process(data, isDnsLookup);
				}
				catch (Exception ex)
				{
					LOGGER.log(Level.WARNING, "Cannot store the IP address data " + data, ex);
				}
			}
		};
	}

	/** Queues the IPResources rows of the batch to be added or merged into the stored addresses. */
	public void addData(DataObject data)
	{
		add(persist(data, new IPMACCacheProcessor(), false), false);
	}

	public void addDataCheckQueSize(DataObject data)
	{
		waitForRoom();
		addData(data);
	}

	/** Queues a batch of a subnet scan, written by the processor (with a DNS look-up when asked). */
	public void addDataCheckQueSize(DataObject data, IPMACCacheProcessor processor, boolean isDnsLookup, int type, Object extra, boolean onDemand, int totalIPs)
	{
		waitForRoom();
		add(persist(data, processor, isDnsLookup), onDemand);
	}

	public void addDataInHighPriorityQue(Runnable job, Throwable caller)
	{
		add(job, true);
	}

	public void executeInQue(Runnable job)
	{
		add(job, false);
	}

	public void executeInQueCheckQueSize(Runnable job, boolean onDemand)
	{
		waitForRoom();
		add(job, onDemand);
	}

	public void executeInQueHighPriority(Runnable job)
	{
		add(job, true);
	}

	/** Queues the IPResources rows of the batch ahead of the other work. */
	public void executeInQueHighPriority(DataObject data)
	{
		add(persist(data, new IPMACCacheProcessor(), false), true);
	}

	public void run()
	{
		while (true)
		{
			Runnable job;
			synchronized (que)
			{
				while (que.isEmpty())
				{
					try
					{
						que.wait();
					}
					catch (InterruptedException ie)
					{
						return;
					}
				}
				job = que.removeFirst();
			}
			try
			{
				job.run();
			}
			catch (RuntimeException ex)
			{
				LOGGER.log(Level.WARNING, "A job of the IP address queue failed", ex);
			}
		}
	}

	/**
	 * Queues an imported batch: the IPResources rows written by the processor (with a DNS look-up
	 * when asked) and then the other tables of the batch (custom field values) added or updated;
	 * the custom column definitions (ccData) say which tables those are.
	 */
	public void persistData(final DataObject ipData, final DataObject ccData, final IPMACCacheProcessor processor, final boolean isDnsLookup, int type, int extra)
	{
		waitForRoom();
		add(new Runnable()
		{
			public void run()
			{
				try
				{
					processor.process(ipData, isDnsLookup);
					for (Object table : ipData.getTableNames())
					{
						if (!"IPResources".equals(table))
						{
							DataObject rest = com.adventnet.persistence.DataAccess.constructDataObject();
							for (java.util.Iterator it = ipData.getRows((String) table); it.hasNext();)
							{
								rest.addRow((com.adventnet.persistence.Row) it.next());
							}
							com.adventnet.persistence.DataAccess.update(rest);
						}
					}
				}
				catch (Exception ex)
				{
					LOGGER.log(Level.WARNING, "Cannot store the imported IP address data (custom columns " + (ccData == null ? 0 : ccData.size("IPAMCustomColumns")) + ")", ex);
				}
			}
		}, false);
	}

	/**
	 * Queues the MAC addresses seen on up switch ports: the stored addresses with those MACs are
	 * alive now (IPResources LASTALIVETIME).
	 */
	public void addMacData(java.util.HashSet macData)
	{
		final Object[] macs = macData.toArray();
		add(new Runnable()
		{
			public void run()
			{
				try
				{
					com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("IPResources");
					update.setUpdateColumn("LASTALIVETIME", new java.sql.Timestamp(System.currentTimeMillis()));
					update.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("IPResources", "MACADDRESS"), macs, 8));
					com.adventnet.persistence.DataAccess.update(update);
				}
				catch (Exception ex)
				{
					LOGGER.log(Level.WARNING, "Cannot mark the addresses of " + macs.length + " MACs alive", ex);
				}
			}
		}, false);
	}
}
