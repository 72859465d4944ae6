/*
 * Describes a named location with a country name, a country code and a score, tied to start and
 * end bounds inherited from LongRange. toString renders those bounds as addresses through
 * NbaUtil.toAddr. A location is valid only when its name, country name and country code are all
 * non-blank. The score plays no part in validity and stays -1 until setScore is called.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.util.NbaUtil;

public class GeoLocation extends LongRange
{
	public static boolean isValid(GeoLocation loc)
	{
		if ((loc == null) || (loc.getName() == null) || (loc.getName().trim().equals("")) || (loc.getCountryName() == null) || (loc.getCountryName().trim().equals("")) || (loc.getCountryCode() == null) || (loc.getCountryCode().trim().equals(""))) return false;
		return true;
	}

	private String name = null;
        private String cntyname = null;
	private String cntycode = null;
	private long score = -1;

	public String getName() { return this.name; }
	public void setName(String name) {	this.name = name; }	

  public String getCountryName() { return this.cntyname; }
	public void setCountryName(String cntyname) {	this.cntyname = cntyname; }

	public String getCountryCode() { return this.cntycode; }
	public void setCountryCode(String cntycode) {	this.cntycode = cntycode; }

	public long getScore() { return this.score; }
	public void setScore(long score) {	this.score = score; }

	/**
	 * String fields that were never set appear as the text null, because they are concatenated
	 * directly.
	 */
	public String toString()
	{
		StringBuffer content = new StringBuffer();
		content.append("<GeoLocation ");
		content.append(" isValid=\""+GeoLocation.isValid(this)+"\"");
		content.append(" name=\""+getName()+"\"");
		content.append(" countrycode=\""+getCountryCode()+"\"");
		content.append(" countryname=\""+getCountryName()+"\"");
		content.append(" score=\""+getScore()+"\"");
		content.append(" start=\""+NbaUtil.toAddr(super.getStart())+"\"");
		content.append(" end=\""+NbaUtil.toAddr(super.getEnd())+"\"");
		content.append("></GeoLocation>");
		return content.toString();
	}
}
