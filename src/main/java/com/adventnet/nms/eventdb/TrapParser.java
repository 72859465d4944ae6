package com.adventnet.nms.eventdb;

import java.io.Serializable;
import java.util.Vector;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * A trap processor: which traps it takes (an SNMPv1 enterprise with generic and specific type,
 * or an SNMPv2c/v3 trap OID) and the event it makes of them. In the source, entity and text
 * templates $Source stands for the object the trap came from, $Agent for the sender's address,
 * $Enterprise for the enterprise or trap OID, $N for the value of variable binding N (from 1)
 * and $* for all of them.
 */
public class TrapParser implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private boolean enable = true;
	private String enterprise = null;
	private int genericType = -1;
	private int specificType = -1;
	private String trapOid = null;
	private String severity = "Critical";
	private String category = "Trap";
	private String source = "$Source";
	private String entity = "$Source_$Enterprise";
	private String text = "$*";

	/** A parser from its settings: name, enable, enterprise, generic, specific, trapOid, severity, category, source, entity, text. */
	public TrapParser(java.util.Map settings)
	{
		name = get(settings, "name", null);
		enable = !"false".equalsIgnoreCase(get(settings, "enable", "true"));
		enterprise = get(settings, "enterprise", null);
		genericType = Integer.parseInt(get(settings, "generic", "-1"));
		specificType = Integer.parseInt(get(settings, "specific", "-1"));
		trapOid = get(settings, "trapOid", null);
		severity = get(settings, "severity", severity);
		category = get(settings, "category", category);
		source = get(settings, "source", source);
		entity = get(settings, "entity", entity);
		text = get(settings, "text", text);
	}

	private static String get(java.util.Map m, String key, String dflt)
	{
		Object v = m.get(key);
		return v == null ? dflt : v.toString().trim();
	}

	public String getTrapParserName()
	{
		return name;
	}

	public boolean getEnable()
	{
		return enable;
	}

	/** The dotted form of an OID. */
	public static String getOIDString(SnmpOID oid)
	{
		return oid == null ? null : oid.toString();
	}

	/** The dotted form of an OID value (snmpTrapOID.0), the text of another value. */
	public static String getOIDString(SnmpVar var)
	{
		if (var == null)
		{
			return null;
		}
		return var instanceof SnmpOID ? var.toString() : String.valueOf(var.toValue());
	}

	private static boolean oidMatches(String pattern, String oid)
	{
		if (pattern == null || oid == null)
		{
			return false;
		}
		String p = pattern.startsWith(".") ? pattern : "." + pattern;
		String o = oid.startsWith(".") ? oid : "." + oid;
		return o.equals(p) || o.startsWith(p + ".");
	}

	/** Whether the trap is one this parser takes. */
	public boolean matchTrap(SnmpPDU pdu, Event event)
	{
		if (pdu.getVersion() == 0)
		{
			if (enterprise == null || !oidMatches(enterprise, getOIDString(pdu.getEnterprise())))
			{
				return false;
			}
			return (genericType == -1 || genericType == pdu.getTrapType()) && (specificType == -1 || specificType == pdu.getSpecificType());
		}
		String oid = getOIDString(pdu.getVariable(1));
		return trapOid != null && oid != null && (trapOid.startsWith(".") ? trapOid : "." + trapOid).equals(oid.startsWith(".") ? oid : "." + oid);
	}

	/** Fills the event with the source, entity, category, severity and text of the trap. */
	public Event parseTrap(Event event, SnmpPDU pdu)
	{
		String host = pdu.getRemoteHost();
		String sourceName = host;
		try
		{
			sourceName = TrapInput.getTrapSourceMO(host);
		}
		catch (Exception e)
		{
			sourceName = host;
		}
		String ent = pdu.getVersion() == 0 ? getOIDString(pdu.getEnterprise()) : getOIDString(pdu.getVariable(1));
		String src = substitute(source, pdu, sourceName, host, ent);
		event.setSource(src);
		event.setEntity(substitute(entity, pdu, src, host, ent));
		event.setCategory(category);
		int sev = SeverityInfo.getInstance().getValue(severity);
		if (sev == -1)
		{
			try
			{
				sev = Integer.parseInt(severity);
			}
			catch (NumberFormatException e)
			{
				sev = SeverityInfo.getInstance().getUnknown();
			}
		}
		event.setSeverity(sev);
		event.setText(substitute(text, pdu, src, host, ent));
		return event;
	}

	private static String substitute(String template, SnmpPDU pdu, String source, String agent, String enterpriseOid)
	{
		Vector binds = pdu.getVariableBindings();
		StringBuilder all = new StringBuilder();
		for (int i = 0; binds != null && i < binds.size(); i++)
		{
			SnmpVarBind vb = (SnmpVarBind) binds.elementAt(i);
			all.append(i > 0 ? ", " : "").append(vb.toString());
		}
		String s = template.replace("$Source", source == null ? "" : source).replace("$Agent", agent == null ? "" : agent).replace("$Enterprise", enterpriseOid == null ? "" : enterpriseOid).replace("$*", all.toString());
		for (int i = binds == null ? 0 : binds.size(); i >= 1; i--)
		{
			SnmpVar v = ((SnmpVarBind) binds.elementAt(i - 1)).getVariable();
			s = s.replace("$" + i, v == null ? "" : String.valueOf(v.toValue()));
		}
		return s;
	}
}
