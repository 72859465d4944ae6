/*
 * Holds a TCP flags code, its flag text and a description, and judges validity either from its own
 * fields or by a lookup in the TcpFlagsCatalog singleton, whose loader uses the three-argument
 * constructor.
 */
package com.adventnet.netflow.nba.meta;

/**
* <p>
* <code>TcpFlags</code> is a <strong>meta</strong> class provides 
* a representation to contain the infomation (id and flag) of a tcp flags.
* </p>
*/

public class TcpFlags {
	/**
	 * Rejects null, a code outside 0..63 (so 0 passes and 64 fails), or a null or blank flags
	 * string; the description is not checked, and TcpFlagsCatalog.add skips entries that fail
	 * this.
	 */
	public static boolean isValid(TcpFlags tcpflags) {
		if((tcpflags == null) || (tcpflags.getCor() == null) || 
					(tcpflags.getCor().longValue() < 0) || 
						(tcpflags.getCor().longValue() > 63) || 
							(tcpflags.getFlags() == null) || (tcpflags.getFlags().trim().equals(""))) {
			return false;
		}
		return true;	
	}
	
	/**
	 * False while the catalog is empty or lacks the code.
	 */
	public static boolean isValid(Long cor) {
		TcpFlagsCatalog tcpflagsCatalog = TcpFlagsCatalog.getInstance();
		if(tcpflagsCatalog.get(cor) == null) return false;	
		return true;
	}
	
	private Long cor = null;	
	private String flags = null;	
        private String desp = null;	
	
	TcpFlags() {}	
	
	TcpFlags(Long cor, String flags, String desp)
	{
		this.cor = cor;
		this.flags = flags;
		this.desp = desp;
	}

	
	public Long getCor() {
		return this.cor;
	}
	
	public void setCor(Long cor ) {
		this.cor = cor;
	}

	
	public String getFlags() {
		return this.flags;
	}
	
	public void setFlags(String flags) {
		this.flags = flags;
	}
	
	public String getDesp()
	{
		return this.desp;
	}
	
	public void setDesp(String desp)
	{
		this.desp = desp;
	}
	
	@Override
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("<TcpFlags");
		content.append(" isValid=\"" + isValid(this) + "\"");
		content.append(" cor= \"" + getCor() + "\"");
		content.append(" flags= \"" + getFlags() + "\"");
		content.append(" desp= \"" + getDesp() + "\"");
		content.append("/>");
		return content.toString();	
	}
}
