package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathConstants;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * Stores what a network path poll found: its hops (NetworkPathHopDetails), its links
 * (NetworkPathLinkDetails), and its latency and packet loss as collected values of the poll
 * (instances NETWORK_PATH_LATENCY and NETWORK_PATH_PACKETLOSS of the raw data table of the day).
 */
public class NetworkPathDataStore
{
	private static final NetworkPathDataStore INSTANCE = new NetworkPathDataStore();

	public static NetworkPathDataStore getInstance()
	{
		return INSTANCE;
	}

	/** Makes sure the hop and link tables exist (they keep every poll's rows with its time). */
	public void createTodaysTableIfNotExist()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement())
		{
			st.executeUpdate("CREATE TABLE IF NOT EXISTS " + NetworkPathConstants.NETWORKPATHHOPDETAILS//No I18N
					+ " (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, HOPNUMBER INTEGER NOT NULL, IPADDRESS VARCHAR(100), AVGRTT DOUBLE PRECISION, PACKETLOSS DOUBLE PRECISION)");//No I18N
			st.executeUpdate("CREATE TABLE IF NOT EXISTS " + NetworkPathConstants.NETWORKPATHLINKDETAILS//No I18N
					+ " (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, SOURCEIP VARCHAR(100) NOT NULL, DESTINATIONIP VARCHAR(100) NOT NULL, AVGRTT DOUBLE PRECISION, PACKETLOSS DOUBLE PRECISION)");//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NetworkPathDataStore.createTodaysTableIfNotExist: cannot create the network path tables", e);//No I18N
		}
	}

	public void storeHopDetails(long storeTime, PolledData pd, List<TraceTCPCMDOutput.HopDetails> hops)
	{
		try
		{
			WritableDataObject dobj = new WritableDataObject();
			for (TraceTCPCMDOutput.HopDetails hop : hops)
			{
				Row row = new Row(NetworkPathConstants.NETWORKPATHHOPDETAILS);
				row.set("POLLID", pd.getId());//No I18N
				row.set("TTIME", storeTime);//No I18N
				row.set("HOPNUMBER", hop.getHopNumber());//No I18N
				row.set("IPADDRESS", hop.getIpAddress());//No I18N
				row.set("AVGRTT", hop.getAvgRTT());//No I18N
				row.set("PACKETLOSS", hop.getPacketLossPercentage());//No I18N
				dobj.addRow(row);
			}
			if (!dobj.isEmpty())
			{
				DataAccess.add(dobj);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NetworkPathDataStore.storeHopDetails: cannot store the hops of poll " + pd.getId(), e);//No I18N
		}
	}

	public void storeLinkDetails(long storeTime, PolledData pd, Map<String, TraceTCPLinkDetails> links)
	{
		try
		{
			WritableDataObject dobj = new WritableDataObject();
			for (TraceTCPLinkDetails link : links.values())
			{
				Row row = new Row(NetworkPathConstants.NETWORKPATHLINKDETAILS);
				row.set("POLLID", pd.getId());//No I18N
				row.set("TTIME", storeTime);//No I18N
				row.set("SOURCEIP", link.getSourceIP());//No I18N
				row.set("DESTINATIONIP", link.getDestinationIP());//No I18N
				row.set("AVGRTT", link.getAvgRTTValue());//No I18N
				row.set("PACKETLOSS", link.getPacketLossPercentage());//No I18N
				dobj.addRow(row);
			}
			if (!dobj.isEmpty())
			{
				DataAccess.add(dobj);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NetworkPathDataStore.storeLinkDetails: cannot store the links of poll " + pd.getId(), e);//No I18N
		}
	}

	/** Latency (ms, rounded) and packet loss (%) of the destination, stored as the poll's collected values of storeTime. */
	public void storePacketLossAndLatency(long storeTime, PolledData pd, TraceTCPCMDOutput output)
	{
		CollectedInfo cinfo = new CollectedInfo();
		cinfo.setTime(storeTime);
		Double latency = output.getOverAllAvgLatency();
		if (latency != null)
		{
			cinfo.setValue(pd, Math.round(latency), NetworkPathConstants.LATENCY_INSTANCE);
		}
		cinfo.setValue(pd, Math.round(output.getPacketLossPercentage()), NetworkPathConstants.PACKETLOSS_INSTANCE);
		StoreData store = new StoreData();
		store.setColinfo(cinfo);
		store.storeData();
	}
}
