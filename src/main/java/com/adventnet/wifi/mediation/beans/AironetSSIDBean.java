/*
 * Adds nothing to MainSSIDBean; all state and behavior are inherited unchanged.
 */
package com.adventnet.wifi.mediation.beans;

public class AironetSSIDBean extends MainSSIDBean
{
	
}
