/*
 * Wraps a servlet request so that a supplied login name and role list take precedence over the
 * container's own user identity, and so that values in a Properties object override request
 * parameters of the same name. The constructors set the principal and roles once.
 * getUserPrincipal, getRemoteUser and isUserInRole check those values first and fall back to the
 * wrapped request. getParameter checks the properties before delegating.
 */
package com.adventnet.ncm.plugin.authentication;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class NCMHttpRequest extends HttpServletRequestWrapper {

	Principal principal = null;
	Properties properties = null;
	List roles = new ArrayList();
	HttpServletRequest request = null;
	
	/**
	 * The role string is split on semicolons, so "admin;operator" gives two roles. The parts are
	 * not trimmed, and a null role leaves the list empty.
	 */
	public NCMHttpRequest(final HttpServletRequest request, final String loginName, final String role, final Properties properties) {
		super(request);
		this.request = request;
		this.properties = properties;
		principal = new SimplePrincipal(loginName);
		if (role != null) {
			final String[] rs = role.split(";");
			for(int i=0;i<rs.length;i++) {
				this.roles.add(rs[i]);
			}
		} 
	}
	
	/**
	 * The caller's list is kept itself rather than copied, so later changes the caller makes to it
	 * show up in isUserInRole.
	 */
	public NCMHttpRequest(final HttpServletRequest request, final String loginName, final List role, final Properties properties) {
		super(request);
		this.request = request;
		this.properties = properties;
		principal = new SimplePrincipal(loginName);
		if (role != null) {
			this.roles = role;
		} 
	}
	
	public Principal getUserPrincipal() {
		return (principal != null) ? principal : request.getUserPrincipal();
	}
	
	public String getRemoteUser() {
		return (principal != null) ? principal.getName() : request.getRemoteUser();
	}
	
    /**
     * A role absent from the supplied list is still granted if the wrapped request grants it.
     */
    public boolean isUserInRole(String role) {
        return roles.contains(role) ? true : request.isUserInRole(role) ;
    }

    @Override
    public String getParameter(String name) {
    	if (properties!=null && properties.containsKey(name)) {
    	    return properties.getProperty(name);
    	}
    	return super.getParameter(name);
    }

    /**
     * Writes into the Properties given to the constructor, so a later getParameter for this name
     * returns the new value instead of the request's.
     */
    public void setParameter(final String name, final String value) {
    	this.properties.setProperty(name, value);
    }
    
    public static class SimplePrincipal implements Principal {
		String name = "";
		
		public SimplePrincipal(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}

}
