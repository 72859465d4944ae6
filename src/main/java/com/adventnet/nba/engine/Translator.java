package com.adventnet.nba.engine;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.FormatCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Translates raw inputs (an exporter's flows) into records through the translatelet of their
 * format, and counts the records it gives out per format and in all (-1).
 */
public class Translator
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nba");

	/** Flows the translatelets dropped as unusable (no octets, negative packets, ...). */
	public static long flowsdropped = 0;
	/** Flows whose start came after their end, swapped by the translatelets. */
	public static long timeswappedflows = 0;

	private static final Translator INSTANCE = new Translator();

	private Translatelet[] trletlist = null;
	private final HashMap<Long, long[]> outputs = new HashMap<Long, long[]>();
	private final HashMap<Long, Long> lastOn = new HashMap<Long, Long>();
	private long totalOutputs = 0;

	private Translator()
	{
	}

	public static Translator getInstance()
	{
		return INSTANCE;
	}

	private synchronized Translatelet[] getTranslatelets()
	{
		if (trletlist != null)
		{
			return trletlist;
		}
		ArrayList<Translatelet> list = new ArrayList<Translatelet>();
		Format[] fmts = FormatCatalog.getInstance().getList();
		for (int i = 0; i < fmts.length; i++)
		{
			try
			{
				Translatelet t = (Translatelet) Class.forName(fmts[i].getTranslatelet()).getDeclaredConstructor().newInstance();
				t.setFormat(fmts[i]);
				list.add(t);
			}
			catch (Throwable ex)
			{
				LOGGER.log(Level.WARNING, "no translatelet for format " + fmts[i].getName() + ": " + ex);
			}
		}
		trletlist = list.toArray(new Translatelet[0]);
		return trletlist;
	}

	/** The records of a raw input; null when no translatelet takes it. */
	public Record[] translate(Object rawdata, NbaSession session)
	{
		Translatelet[] list = getTranslatelets();
		for (int i = 0; i < list.length; i++)
		{
			if (!list[i].isInput(rawdata))
			{
				continue;
			}
			Record[] recs = list[i].translate(rawdata, session);
			if (recs != null && recs.length > 0)
			{
				synchronized (this)
				{
					Long fid = Long.valueOf(list[i].getFormat().getId());
					long[] cnt = outputs.get(fid);
					if (cnt == null)
					{
						cnt = new long[1];
						outputs.put(fid, cnt);
					}
					cnt[0] += recs.length;
					totalOutputs += recs.length;
					lastOn.put(fid, Long.valueOf(System.currentTimeMillis()));
				}
			}
			return recs;
		}
		return null;
	}

	/** The records given out for the format; for -1, in all formats. */
	public synchronized long getOutputs(long fmt)
	{
		if (fmt == -1)
		{
			return totalOutputs;
		}
		long[] cnt = outputs.get(Long.valueOf(fmt));
		return (cnt == null) ? 0 : cnt[0];
	}

	/** When a record of the format's stream was last given out; 0 before any. */
	public synchronized long getLastOn(long stm)
	{
		Long on = lastOn.get(Long.valueOf(stm));
		return (on == null) ? 0 : on.longValue();
	}
}
