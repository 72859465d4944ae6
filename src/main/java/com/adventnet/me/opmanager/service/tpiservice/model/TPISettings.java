/*
 * Carries one integration's settings as a mutable bean, together with its list of key/value
 * properties. The two lookups walk tpiProps in order and match keys exactly, and
 * getTPIPropValueWithKey builds on getTPIPropWithKey.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of one integration (table TPISettings) with its properties (table TPIProps).
 * asset_permission is a string of 0/1 flags: add, update, delete of CIs.
 */
public class TPISettings implements TPIModelInterface {

	private Long id;
	private String productName;
	private String serverURL;
	private String apikey;
	private String userName;
	private String password;
	/**
	 * New settings start with status 1 unless a caller sets otherwise.
	 */
	private int status = 1;
	private String asset_permission;
	private boolean consentStatus = false;
	/**
	 * Never null: it starts as an empty list and the setter turns null into a new empty list. The
	 * getter returns this live list, so callers may add to it.
	 */
	private List<TPIProps> tpiProps = new ArrayList<>();

	public TPISettings(String productName) {
		this.productName = productName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAsset_permission() {
		return asset_permission;
	}

	public void setAsset_permission(String asset_permission) {
		this.asset_permission = asset_permission;
	}

	public boolean getConsentStatus() {
		return consentStatus;
	}

	public void setConsentStatus(boolean consentStatus) {
		this.consentStatus = consentStatus;
	}

	public List<TPIProps> getTpiProps() {
		return tpiProps;
	}

	public void setTpiProps(List<TPIProps> tpiProps) {
		// A non-null list is stored by reference, so later changes the caller makes to it show up
		// here.
		this.tpiProps = tpiProps != null ? tpiProps : new ArrayList<TPIProps>();
	}

	/** The property named key, or null. */
	public TPIProps getTPIPropWithKey(String key) {
		// Matching is case-sensitive and the first match wins if a key appears twice; a null key
		// matches nothing and gives null.
		for (TPIProps prop : tpiProps) {
			if (prop.getProperty().equals(key)) {
				return prop;
			}
		}
		return null;
	}

	/** The value of the property named key, or null. */
	public String getTPIPropValueWithKey(String key) {
		TPIProps prop = getTPIPropWithKey(key);
		// Null comes back both for a missing key and for a key whose value is null, so callers
		// cannot tell the two apart.
		return prop != null ? prop.getValue() : null;
	}
}
