/*
 * Holds one agent label: a name, the name of its group and a GUI type that defaults to SHOW. Its
 * constructors are package-private, so instances are created inside this package, for example by
 * AgentLabelCatalog, which checks isValid before storing one.
 */
package com.adventnet.netflow.nba.meta;

/**<b>AgentLabel</b> is a named label that belongs to a group,
 * like Engine.Status, Engine.Memory, Engine.Conversion, etc.
 */
public class AgentLabel
{
	public static final long HIDE = 0;
	public static final long SHOW = 1;

	public static boolean isValid(AgentLabel al)
	{
		// Only the name must be non-null and non-blank; a null group name still passes.
		if ( (al != null) && (al.getName() != null) && (!al.getName().trim().equals("")) )
		{
			return true;
		}
		return false;
	}

	private String name = null;
	private String groupname = null;
	/**
	 * setGUIType stores any long, not only HIDE or SHOW.
	 */
	private long guitype = SHOW;

	AgentLabel()
	{
	}

	AgentLabel(String name)
	{
		this.name = name;
	}

	AgentLabel(String name, String groupname)
	{
		this.name = name;
		this.groupname = groupname;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getGroupName()
	{
		return this.groupname;
	}

	public void setGroupName(String groupname)
	{
		this.groupname = groupname;
	}

	public long getGUIType()
	{
		return this.guitype;
	}

	public void setGUIType(long type)
	{
		this.guitype = type;
	}

	@Override
	public String toString()
	{
		StringBuffer content = new StringBuffer();
		content.append("<AgentLabel");
		// The printed validity is computed when toString runs, so it reflects the current name.
		content.append(" isValid = \""+isValid(this)+"\"");
		content.append(" name =\""+getName()+"\"");
		content.append(" groupname=\""+getGroupName()+"\"");
		content.append(" GUIType=\"" + getGUIType() + "\"");
		content.append("/>");
		return content.toString();
	}
}
