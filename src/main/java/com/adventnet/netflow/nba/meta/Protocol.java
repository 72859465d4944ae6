/*
 * Holds a protocol id and name, and judges validity either from its own fields or by a lookup in
 * the ProtocolCatalog singleton, which builds instances through the setters.
 */
package com.adventnet.netflow.nba.meta;

/**
* <p>
* <code>Protocol</code> is a <strong>meta</strong> class provides 
* a representation to contain the infomation (ID and Name) of a protocol.
* </p>
*/

public class Protocol {
	/**
	 * Rejects null, an id outside -1..254 (so -1 passes and 255 fails), or a null or blank name;
	 * ProtocolCatalog.add skips any protocol that fails this.
	 */
	public static boolean isValid(Protocol protocol) {
		if((protocol == null) || (protocol.getId() == null) || 
					(protocol.getId().longValue() < -1) || 
						(protocol.getId().longValue() > 254) || 
							(protocol.getName() == null) || (protocol.getName().trim().equals(""))) {
			return false;
		}
		return true;	
	}
	
	/**
	 * False while the catalog is empty, since its lookups then return null.
	 */
	public static boolean isValid(Long id) {
		ProtocolCatalog protocolCatalog = ProtocolCatalog.getInstance();
		if(protocolCatalog.get(id) == null) return false;	
		return true;
	}
	
	public static boolean isValid(String name) {
		ProtocolCatalog protocolCatalog = ProtocolCatalog.getInstance();
		if(protocolCatalog.get(name) == null) return false;
		return true;
	}
	
	private Long id = null;
	
	private String name = null;
	
	Protocol() {}
	
	public Long getId() {
		return this.id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("<Protocol ");
		content.append(" isValid=\"" + isValid(this) + "\"");
		content.append(" id=\"" + getId() + "\"");
		content.append(" name=\"" + getName() + "\"");
		content.append("/>");
		return content.toString();	
	}
}
