package com.adventnet.me.opmanager.server.poll;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import com.adventnet.me.opmanager.server.DefaultCategoryPoller;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.statuspoll.DebounceCheck;
import com.adventnet.me.opmanager.server.statuspoll.DependencyCheck;
import com.adventnet.me.opmanager.server.statuspoll.DevicePoller;
import com.adventnet.me.opmanager.server.statuspoll.DevicePollingConfigurations;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.DownDevices;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.switchstack.SwitchStackPollHandler;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.DefaultLogger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.mfw.StartupSettings;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The status-poll side of the data collection: the polling configurations of the devices
 * (pollConfigMap, by device name), the debounce and dependency checks, the device poller, and
 * the category pollers run after a device's status poll (conf/startup.conf lines
 * "categorypoller &lt;category&gt; &lt;class&gt;", a DefaultCategoryPoller).
 * It is also the provider of the status polls (protocol SPOLL of conf/polling.conf): each poll
 * "stat" of a device is one availability check of the device by the DevicePoller, whose result
 * raises or clears the device's poll alarm (entity &lt;device&gt;_Poll) and is stored as the
 * device's response time and packet loss.
 */
public class OpManagerDataCollector implements ProtocolProvider
{
	private static OpManagerDataCollector instance = null;

	public final Map<String, DevicePollingConfigurations> pollConfigMap = new ConcurrentHashMap<String, DevicePollingConfigurations>();

	protected final DependencyCheck depChk = new DependencyCheck();
	protected final DebounceCheck dchk = new DebounceCheck();
	protected final DevicePoller devPoll;
	protected final int clearSeverity;
	protected final String deviceUpMsg = NmsUtil.GetString("Device is responding now.");//No I18N
	/** The device-up message with the time it was down ({0}). */
	protected final String deviceUpMsgWithDownTime = NmsUtil.GetString("Device is responding now. It was down for {0}.");//No I18N

	private final int criticalSeverity;
	private final int majorSeverity;
	private final int minorSeverity;
	private Map<String, DefaultCategoryPoller> categoryPollers = null;

	/** Public for the poll module, which creates the provider of each protocol by its class. */
	public OpManagerDataCollector()
	{
		// the alarm suppression rules that every poll of a device not clear reads
		SuppressAlarmDBUtil.getInstance();
		devPoll = new DevicePoller();
		SeverityIterator iter = SeverityInfo.getInstance().getIterator();
		iter.moveToHighest();
		criticalSeverity = iter.getCurrent();
		iter.moveToClear();
		majorSeverity = iter.getPrevious(3);
		iter.moveToClear();
		minorSeverity = iter.getPrevious(2);
		iter.moveToClear();
		clearSeverity = iter.getCurrent();
	}

	public static synchronized OpManagerDataCollector getInstance()
	{
		if (instance == null)
		{
			instance = new OpManagerDataCollector();
		}
		return instance;
	}

	/** The severity a device's status alarm raises: as the device's polling configuration sets it for that level, else the one given. */
	public int handleSeverityForPollConfig(int severity, Long moID)
	{
		if (moID == null || severity == clearSeverity)
		{
			return severity;
		}
		for (DevicePollingConfigurations config : pollConfigMap.values())
		{
			if (config.getMoID() == moID.longValue())
			{
				return config.mapSeverity(severity, criticalSeverity, majorSeverity, minorSeverity);
			}
		}
		return severity;
	}

	/** The status polls of one device group: each device is checked in turn. */
	public void collectData(Vector pdatas)
	{
		TopoAPI tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
		for (int i = 0; pdatas != null && i < pdatas.size(); i++)
		{
			PolledData pd = (PolledData) pdatas.elementAt(i);
			if (pd == null || tApi == null || !pd.getActive())
			{
				continue;
			}
			try
			{
				ManagedObject mo = tApi.getByName(pd.getParentObj());
				if (mo instanceof OpManagerObject)
				{
					pollStatus((OpManagerObject) mo, pd, tApi);
				}
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "OpManagerDataCollector :: status poll of " + pd.getParentObj() + " failed", e);//No I18N
			}
		}
	}

	/**
	 * One availability check of a managed device: skipped while the device it depends on is down
	 * (the device is then dependent unavailable, state 3, and holds no count); else the
	 * DevicePoller checks it, the severity it returns (-1 when no poll count was newly reached)
	 * raises the ONE POLL, THREE POLL or DEVICE DOWN alarm or clears it, and the response time and
	 * packet loss are stored against the poll. Then the poller of the device's category runs (when the
	 * device answered), and the switch-stack poll of an SNMP device (SwitchStackPollHandler, which polls
	 * only the stacks of conf/opmanager_switchstackParamInfo.xml).
	 */
	void pollStatus(OpManagerObject device, PolledData pd, TopoAPI tApi)
	{
		String name = device.getName();
		if (!device.getManaged() || device.getState() == 4 || device.getState() == 5)
		{
			return;
		}
		DevicePollingConfigurations.getDevicePollingConfigurations(name);
		String dependent = device.getDependent();
		if (dependent != null && !dependent.isEmpty() && !depChk.checkDependency(device, (OpManagerObject) null, tApi))
		{
			if (device.getDebounceCount() != -1)
			{
				storeDependentUnavailable(name);
			}
			return;
		}
		OpManagerObject oldObj = new OpManagerObject();
		oldObj.setName(name);
		oldObj.setProperties(device.getProperties());
		int prevState = device.getState();
		boolean isAgentDevice = "MON-AGENT".equalsIgnoreCase(device.getAgentType());//No I18N
		Properties p = devPoll.getTestProps(device, tApi, oldObj, isAgentDevice);
		int severity = Integer.parseInt(p.getProperty("severity", "-1"));//No I18N
		if (severity > 0)
		{
			raisePollAlarm(device, severity, prevState);
		}
		CollectedInfo info = new CollectedInfo();
		info.setAgent(pd.getAgent());
		info.setTime(System.currentTimeMillis());
		MultiplePolledData mpd = new MultiplePolledData();
		mpd.setId(pd.getId());
		mpd.setProperties(pd.getProperties());
		int responseTime = Integer.parseInt(p.getProperty("responseTime", "-1"));//No I18N
		if (responseTime != -1)
		{
			info.setValue(mpd, (long) responseTime, "Device");//No I18N
		}
		String packetLoss = p.getProperty("packetLoss");//No I18N
		if (packetLoss != null && !isAgentDevice)
		{
			info.setValue(mpd, (long) Integer.parseInt(packetLoss), "Packet_Loss");//No I18N
		}
		if (!info.getAllPolledData().isEmpty())
		{
			info.setStoreTime(System.currentTimeMillis());
			StoreData store = new StoreData();
			store.setColinfo(info);
			store.storeData();
		}
		CollectedInfo categoryInfo = new CollectedInfo();
		categoryInfo.setAgent(pd.getAgent());
		categoryInfo.setTime(System.currentTimeMillis());
		runCategoryPollerForMeraki(device, mpd, pd, responseTime, true, categoryInfo);
		if (responseTime != -1 && device.getIsSNMP())
		{
			SwitchStackPollHandler.getInstance().collectData(device, false);
		}
	}

	/** A device whose parent is down: state 3, count -1 (rebuilt from its alarm when it is polled again). */
	private void storeDependentUnavailable(String name)
	{
		OpManagerObject stored = null;
		try
		{
			stored = (OpManagerObject) DBServer.topodb.checkOut(name, DBServer.topodb.getLockTimeout());
			if (stored != null)
			{
				stored.setState(3);
				stored.setDebounceCount(-1);
				DBServer.topodb.updateObject(stored, false, true);
				stored = null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDataCollector :: cannot mark " + name + " dependent unavailable", e);//No I18N
		}
		finally
		{
			if (stored != null)
			{
				DBServer.topodb.unlock(stored);
			}
		}
	}

	/** The poll alarm of the severity the device's failed (or first answered) poll reached. */
	private void raisePollAlarm(OpManagerObject device, int severity, int prevState)
	{
		String source = device.getName();
		String errorMsg = null;
		String alarmCode = "";
		String eventType = "";
		int pollCount = -1;
		if (severity == criticalSeverity)
		{
			errorMsg = DevicePollingConfigurations.criticalMsg;
			pollCount = DevicePollingConfigurations.criticalPollCount;
			alarmCode = "DEVICE DOWN";//No I18N
			eventType = "Device Down";//No I18N
		}
		else if (severity == majorSeverity)
		{
			errorMsg = DevicePollingConfigurations.troubleMsg;
			pollCount = DevicePollingConfigurations.troublePollCount;
			alarmCode = "THREE POLL";//No I18N
			eventType = "THREE POLL";//No I18N
		}
		else if (severity == minorSeverity)
		{
			errorMsg = DevicePollingConfigurations.attentionMsg;
			pollCount = DevicePollingConfigurations.attentionPollCount;
			alarmCode = "ONE POLL";//No I18N
			eventType = "ONE POLL";//No I18N
		}
		else if (severity == clearSeverity)
		{
			String downFor = device.getMoID() == null ? null : AvailabilityUtil.getInstance().popCurrDownDuration(device.getMoID());
			errorMsg = DiscoveryUtil.getInstance().downTimeInAlarmMessage && downFor != null ? MessageFormat.format(deviceUpMsgWithDownTime, downFor) : deviceUpMsg;
			DownDevices.getInstance().removeDown(source);
			Properties alertProps = EventMgr.getFaultMgr().getPropertiesOfAlert(source + "_Poll");//No I18N
			String openCode = alertProps == null ? null : alertProps.getProperty("ALARMCODE");//No I18N
			if ("ONE POLL".equals(openCode))
			{
				alarmCode = eventType = "ONE-POLL-CLEAR";//No I18N
			}
			else if ("THREE POLL".equals(openCode))
			{
				alarmCode = eventType = "THREE-POLL-CLEAR";//No I18N
			}
			else if ("DEVICE DOWN".equals(openCode))
			{
				alarmCode = "DEVICE-DOWN-CLEAR";//No I18N
				eventType = "Device Up";//No I18N
			}
		}
		if (severity != clearSeverity && alarmCode.length() > 0 && (severity == minorSeverity || prevState != 2))
		{
			DownDevices.getInstance().addDown(source);
		}
		if (alarmCode.isEmpty() || errorMsg == null || (severity != clearSeverity && SuppressAlarmDBUtil.isDeviceInSuppressionState(source, "Devices")))//No I18N
		{
			return;
		}
		errorMsg = errorMsg.replace("$n", String.valueOf(pollCount));//No I18N
		int mapped = handleSeverityForPollConfig(severity, device.getMoID());
		DefaultLogger.AVAIL_DEBUG.printLog(Level.FINE, "Event is generated with errormsg -> " + errorMsg + " ,alarmcode -> " + alarmCode + " for the device -> " + source);//No I18N
		OpManagerServerUtil.generateEvent(source, mapped, source + "_Poll", device.getCategory(), errorMsg, alarmCode, device.getDisplayName(), eventType);//No I18N
	}

	private synchronized Map<String, DefaultCategoryPoller> getCategoryPollers()
	{
		if (categoryPollers == null)
		{
			categoryPollers = new ConcurrentHashMap<String, DefaultCategoryPoller>();
			for (String[] e : StartupSettings.get("categorypoller"))//No I18N
			{
				try
				{
					DefaultCategoryPoller poller = (DefaultCategoryPoller) Class.forName(e[1]).getDeclaredConstructor().newInstance();
					poller.initialize(e[0]);
					categoryPollers.put(e[0], poller);
				}
				catch (Throwable t)
				{
					OpManagerLogger.printErr(1, "OpManagerDataCollector :: category poller " + e[0] + " not loaded", t);//No I18N
				}
			}
		}
		return categoryPollers;
	}

	/**
	 * After the status poll of a device (or of a Meraki controller or device): runs the poller of the device's
	 * category (when the device answered, status not -1), sends the events it returns, and
	 * stores the values it collected, at once when storeInSync, else on the save data thread.
	 */
	public void runCategoryPollerForMeraki(OpManagerObject opmObj, MultiplePolledData mpd, PolledData pdata, int currStatus, boolean storeInSync, CollectedInfo info)
	{
		DefaultCategoryPoller poller = opmObj.getCategory() == null ? null : getCategoryPollers().get(opmObj.getCategory());
		if (poller == null || currStatus == -1)
		{
			return;
		}
		try
		{
			Vector events = poller.poll(opmObj, pdata, info, mpd);
			for (int i = 0; events != null && i < events.size(); i++)
			{
				EventMgr.emgr.addEvent((Event) events.elementAt(i));
			}
			if (!info.getAllPolledData().isEmpty())
			{
				if (storeInSync)
				{
					StoreData store = new StoreData();
					store.setColinfo(info);
					store.storeData();
				}
				else
				{
					new StoreData(info);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerDataCollector :: category poll of " + opmObj.getName() + " failed", e);//No I18N
		}
	}
}
