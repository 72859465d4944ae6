/*
 * Keeps process-wide counters of rejected or failed USM messages. The fields are static, so every
 * instance adds to the same totals, including the throwaway instances that callers create just to
 * count. Each increment locks on the class object, so concurrent counts are not lost, and the
 * static getters read the current values.
 */
package com.adventnet.snmp.snmp2.usm;

/** The usmStats counters (RFC 3414) of this process. */
public class USMStats
{
	/**
	 * Each counter starts at zero and only grows; nothing in this class resets it.
	 */
	private static long unsupportedSecLevels;
	private static long notInTimeWindows;
	private static long unknownUserNames;
	private static long unknownEngineIDs;
	private static long wrongDigests;
	private static long decryptionErrors;

	public void incrUnsupportedSecLevels()
	{
		synchronized (USMStats.class) { unsupportedSecLevels++; }
	}

	public void incrNotInTimeWindows()
	{
		synchronized (USMStats.class) { notInTimeWindows++; }
	}

	public void incrUnknownUserNames()
	{
		synchronized (USMStats.class) { unknownUserNames++; }
	}

	public void incrUnknownEngineIDs()
	{
		synchronized (USMStats.class) { unknownEngineIDs++; }
	}

	public void incrWrongDigests()
	{
		synchronized (USMStats.class) { wrongDigests++; }
	}

	public void incrDecryptionErrors()
	{
		synchronized (USMStats.class) { decryptionErrors++; }
	}

	public static long getUnsupportedSecLevels()
	{
		return unsupportedSecLevels;
	}

	public static long getNotInTimeWindows()
	{
		return notInTimeWindows;
	}

	public static long getUnknownUserNames()
	{
		return unknownUserNames;
	}

	public static long getUnknownEngineIDs()
	{
		return unknownEngineIDs;
	}

	public static long getWrongDigests()
	{
		return wrongDigests;
	}

	public static long getDecryptionErrors()
	{
		return decryptionErrors;
	}
}
