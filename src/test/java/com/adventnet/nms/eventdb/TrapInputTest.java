package com.adventnet.nms.eventdb;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.eventdb.trapstore.TrapStore;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import org.junit.Test;

/**
 * A trap sent to the trap port of the running server is taken by the trap processor that matches its
 * trap OID and becomes an alarm with the processor's code and text; a trap no processor takes is
 * counted as not processed.
 */
public class TrapInputTest {

	private static void send(int port, String trapOid, String ifName) throws Exception {
		SnmpAPI api = new SnmpAPI();
		SnmpSession sender = new SnmpSession(api);
		try {
			sender.setPeername("127.0.0.1");
			sender.setRemotePort(port);
			sender.setVersion(SnmpAPI.SNMP_V2);
			sender.open();
			SnmpPDU trap = new SnmpPDU();
			trap.setCommand(SnmpAPI.TRP2REQ);
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.1.3.0"), new SnmpTimeticks(42)));
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0"), new SnmpOID(trapOid)));
			trap.addVariableBinding(new SnmpVarBind(new SnmpOID(".1.3.6.1.2.1.2.2.1.2.3"), new SnmpString(ifName)));
			sender.send(trap);
		} finally {
			sender.close();
			api.close();
		}
	}

	@Test
	public void matchingTrapBecomesAnAlarmOthersAreNotProcessed() throws Exception {
		int port;
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		try {
			// the trap port of the settings (162) may be taken or privileged here: the receiver listens on a free one too
			TrapInput input = EventMgr.emgr.getTrapInput();
			input.getCommonTrapNotifier().registerForTrap(port, input);
			Map<String, String> settings = new HashMap<>();
			settings.put("name", "TrapJobLinkDown");
			settings.put("trapOid", ".1.3.6.1.6.3.1.1.5.3");
			settings.put("severity", "Critical");
			String run = String.valueOf(System.nanoTime());
			settings.put("entity", "trapjob-" + run + "-$Agent");
			settings.put("text", "link $3 down");
			Vector<TrapParser> parsers = new Vector<>();
			parsers.add(new TrapParser(settings));
			input.setTrapParsers(parsers);

			send(port, ".1.3.6.1.6.3.1.1.5.3", "eth7");
			Properties alarm = null;
			for (int i = 0; i < 50 && alarm == null; i++) {
				Thread.sleep(100);
				alarm = EventMgr.getFaultMgr().getPropertiesOfAlert("trapjob-" + run + "-127.0.0.1");
			}
			assertEquals("Trap-TrapJobLinkDown", alarm.getProperty("ALARMCODE"));

			int notProcessed = TrapStore.totalNotProcessedTraps;
			send(port, ".1.3.6.1.6.3.1.1.5.4", "eth7");
			for (int i = 0; i < 50 && TrapStore.totalNotProcessedTraps == notProcessed; i++) {
				Thread.sleep(100);
			}
			assertEquals(notProcessed + 1, TrapStore.totalNotProcessedTraps);
		} finally {
			service.stop();
			service.destroy();
		}
	}
}
