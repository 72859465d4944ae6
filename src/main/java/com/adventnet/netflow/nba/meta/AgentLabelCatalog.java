/*
 * Singleton catalog of AgentLabels, held in two LinkedHashMaps that share their entries: labelMap
 * maps each label name to its label, and groupLabelMap maps each group name to an ArrayList of the
 * names in that group, both in insertion order. The constructor calls reinit, which clears both
 * maps and loads a fixed set of 22 labels in 9 groups. An empty catalog is kept as null maps, so
 * every reader checks size() first, add recreates the maps, and remove nulls them once the last
 * label is removed. add and remove update both maps together so that each group list holds exactly
 * the names of its labels.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Catalog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** <b>AgentLabelCatalog</b> maintains a list of valid AgentLabels,
 * grouped by their group names.
 */
public class AgentLabelCatalog implements Catalog
{
	private static AgentLabelCatalog alcatalogOne = null;
	static
	{
		alcatalogOne = new AgentLabelCatalog();
	}

	/**
	 * Null whenever the catalog is empty; the same holds for groupLabelMap.
	 */
	private LinkedHashMap labelMap = null;
	private LinkedHashMap groupLabelMap = null;

	private AgentLabelCatalog()
	{
		reinit();
	}

	public static AgentLabelCatalog getInstance()
	{
		return alcatalogOne;
	}

	public long size()
	{
		return (labelMap == null) ? 0 : labelMap.size();
	}

	public String[] getNameList()
	{
		if (size() == 0)
		{
			return null;
		}
		Object[] keys = labelMap.keySet().toArray();
		String[] nameList = new String[keys.length];
		System.arraycopy(keys, 0, nameList, 0, keys.length);
		return nameList;
	}

	public String[] getNameList(String groupname)
	{
		if ( (groupname == null) || (size() == 0) )
		{
			return null;
		}
		// Because LinkedHashMap allows a null key, labels with a null group sit under a null key,
		// but the null check above means this method never returns them.
		ArrayList lnameList = (ArrayList) groupLabelMap.get(groupname);
		if ( (lnameList == null) || (lnameList.size() == 0) )
		{
			return null;
		}
		Object[] values = lnameList.toArray();
		String[] lnamelist = new String[values.length];
		System.arraycopy(values, 0, lnamelist, 0, values.length);
		return lnamelist;
	}

	public String[] getNameList(String groupname, long guitype)
	{
		if ( (groupname == null) || (size() == 0) )
		{
			return null;
		}
		String[] lbllist = getNameList(groupname);
		if ( (lbllist == null) || (lbllist.length == 0) )
		{
			return null;
		}
		ArrayList lblList = new ArrayList();
		for (int i = 0; i < lbllist.length; i++)
		{
			// Each name comes from groupLabelMap, so get finds its label as long as the two maps
			// are in step.
			if (get(lbllist[i]).getGUIType() == guitype)
			{
				lblList.add(lbllist[i]);
			}
		}
		// Returns null rather than an empty array when nothing matches; e.g. after load every
		// label has SHOW, so asking any group for HIDE gives null.
		if (lblList.size() == 0)
		{
			return null;
		}
		Object[] lblobj = lblList.toArray();
		String[] labels = new String[lblobj.length];
		System.arraycopy(lblobj, 0, labels, 0, lblobj.length);
		return labels;
	}

	public String[] getGroupList()
	{
		if (size() == 0)
		{
			return null;
		}
		Object[] keys = groupLabelMap.keySet().toArray();
		String[] groupList = new String[keys.length];
		System.arraycopy(keys, 0, groupList, 0, keys.length);
		return groupList;
	}

	public AgentLabel[] getList()
	{
		if (size() == 0)
		{
			return null;
		}
		Object[] values = labelMap.values().toArray();
		AgentLabel[] allist = new AgentLabel[values.length];
		System.arraycopy(values, 0, allist, 0, values.length);
		return allist;
	}

	public AgentLabel get(String name)
	{
		return ( (name == null) || (size() == 0) ) ? null : (AgentLabel) labelMap.get(name);
	}

	public void add(AgentLabel label)
	{
		if (!AgentLabel.isValid(label))
		{
			return;
		}
		ArrayList nameList = null;
		// On an empty catalog both maps are new, so no earlier entry or group list can exist for
		// this label.
		if (size() == 0)
		{
			labelMap = new LinkedHashMap();
			groupLabelMap = new LinkedHashMap();
			nameList = new ArrayList();
		}
		else
		{
			//if agent label already present, it is replaced and its group updated.
			AgentLabel prevA = (AgentLabel) labelMap.get(label.getName());
			//agent already present, change the group
			if (prevA != null)
			{
				//remove it from the previous group
				ArrayList prevnamelist = (ArrayList) groupLabelMap.get(prevA.getGroupName());
				if (prevnamelist != null)
				{
					prevnamelist.remove(prevA.getName());
				}
				//if now previous group has no agent in it, remove the previous group
				if ( (prevnamelist != null) && (prevnamelist.size() == 0) )
				{
					// A group whose list empties here is removed and, if the label goes back into
					// it, put again at the end of the group order.
					groupLabelMap.remove(prevA.getGroupName());
				}
			}
			nameList = (ArrayList) groupLabelMap.get(label.getGroupName());
			if (nameList == null)
			{
				nameList = new ArrayList();
			}
		}
		// Replacing an existing key keeps its original place in labelMap's order; only its name
		// moves to the end of the group list.
		labelMap.put(label.getName(), label);
		nameList.add(label.getName());
		groupLabelMap.put(label.getGroupName(), nameList);
	}

	public void remove(String name)
	{
		if (size() == 0)
		{
			return;
		}
		//if agent is present, remove it from its group.
		// If group has no agent, remove the group also
		AgentLabel prevA = (AgentLabel) labelMap.remove(name);
		if (prevA != null)
		{
			ArrayList nameList = (ArrayList) groupLabelMap.get(prevA.getGroupName());
			if (nameList != null)
			{
				nameList.remove(name);
			}
			if ( (nameList != null) && (nameList.size() == 0) )
			{
				groupLabelMap.remove(prevA.getGroupName());
			}
		}
		// Once the last label is gone the maps are set to null, restoring the empty state that add
		// expects.
		if (size() == 0)
		{
			clear();
		}
	}

	public void clear()
	{
		labelMap = null;
		groupLabelMap = null;
	}

	public boolean isInit()
	{
		// True only when at least one label is stored.
		if (size() == 0)
		{
			return false;
		}
		return true;
	}

	public void reinit()
	{
		clear();
		load();
	}

	public void load()
	{
		// load does not clear first; reinit does, so calling load alone re-adds each label through
		// the replace path of add.
		AgentLabel engstatus = new AgentLabel("Engine.Status","Engine.Status");
		add(engstatus);
		AgentLabel engmem = new AgentLabel("Engine.Memory","Engine.Memory");
		add(engmem);
		AgentLabel engconv = new AgentLabel("Engine.Conversion","Engine.Conversion");
		add(engconv);
		AgentLabel engfilter = new AgentLabel("Engine.Filter","Engine.Filter");
		add(engfilter);
		AgentLabel engass = new AgentLabel("Engine.Assorted","Engine.Assorted");
		add(engass);
		//Engine task table labels
		AgentLabel pt = new AgentLabel("ProcessTask","Engine.TaskTable");
		add(pt);
		AgentLabel it = new AgentLabel("InsertTask","Engine.TaskTable");
		add(it);
		AgentLabel dt = new AgentLabel("DequeueTask","Engine.TaskTable");
		add(dt);
		AgentLabel dmt = new AgentLabel("FlowEventDataMgmtTask","Engine.TaskTable");
		add(dmt);
		AgentLabel v5flow = new AgentLabel("V5Flows","Translator.Inputs");
		add(v5flow);
		AgentLabel v9flow = new AgentLabel("V9Flows","Translator.Inputs");
		add(v9flow);
		AgentLabel sflow = new AgentLabel("SFlows","Translator.Inputs");
		add(sflow);
		AgentLabel ipfixflow = new AgentLabel("IpFixFlows","Translator.Inputs");
		add(ipfixflow);
		AgentLabel rcacherec = new AgentLabel("RecordCache.Record","Cache.Counters");
		add(rcacherec);
		AgentLabel rcacherkey = new AgentLabel("RecordCache.RecordKey","Cache.Counters");
		add(rcacherkey);
		AgentLabel ecacheev = new AgentLabel("EventCache.AggEvent","Cache.Counters");
		add(ecacheev);
		AgentLabel ecachepevt = new AgentLabel("EventCache.PenEvent","Cache.Counters");
		add(ecachepevt);
		AgentLabel ecacheek = new AgentLabel("EventCache.EventKey","Cache.Counters");
		add(ecacheek);
		AgentLabel pevt = new AgentLabel("PenEvent.Stream","Cache.Counters");
		add(pevt);
		AgentLabel rescacheres = new AgentLabel("ResourceCache.Resource","Cache.Counters");
		add(rescacheres);

		AgentLabel reccachetrec = new AgentLabel("RecordCache.TotRecord","Cache.Stats");
		add(reccachetrec);
		AgentLabel ecachete = new AgentLabel("EventCache.TotEvent","Cache.Stats");
		add(ecachete);
	}

	@Override
	public String toString()
	{
		// Returns null, not an empty element, when there are no labels.
		if (size() == 0)
		{
			return null;
		}
		AgentLabel[] allist = getList();
		if ( (allist == null) || (allist.length == 0) )
		{
			return null;
		}

		StringBuffer content = new StringBuffer();
		content.append("<AgentLabelCatalog>\r\n");
		for (int i = 0; i < allist.length; i++)
		{
			content.append("    "+allist[i].toString()+"\r\n");
		}
		content.append("</AgentLabelCatalog>");
		return content.toString();
	}

}
