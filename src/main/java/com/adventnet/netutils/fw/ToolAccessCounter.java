package com.adventnet.netutils.fw;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class provides the functionality to get the access count
 * of the tools by the user.
 */
public class ToolAccessCounter {
	private static Logger logger;
	/**
	 * Default constructor of this class
	 */
	private ToolAccessCounter() {
	}
	/**
	 * Increment the access count of a tool for a user.
	 * Currently does nothing.
	 * @param userName
	 * @param toolID
	 */
	public static void incrementTheCountFor(String userName, String toolID) {
	}
	/**
	 * Returns the top five frequently accessed tools of the user.
	 * Currently always returns an empty list.
	 * @param user
	 * @return java.util.List
	 */
	public static List getTopFiveAccessTool(String user) {
		try {
			return new LinkedList();
		}
		catch(Exception dae){
			throw new RuntimeException(dae.getMessage(), dae);
		}
	}
	/**
	 * Returns the recently accessed tools of the user in the given index range.
	 * Currently always returns an empty list.
	 * @param user
	 * @param stIndex
	 * @param endIndex
	 * @return java.util.List
	 */
	public static List getRecentlyAccessTool(String user, int stIndex, int endIndex) {
		try {
			return new LinkedList();
		}
		catch(Exception dae){
			throw new RuntimeException(dae.getMessage(), dae);
		}
	}
	/**
	 * Returns the last five recently accessed tools of the user.
	 * Currently always returns an empty list.
	 * @param user
	 * @return java.util.List
	 */
	public static List getRecentlyAccessLastFiveTool(String user) {
		try {
			return new LinkedList();
		}
		catch(Exception dae){
			throw new RuntimeException(dae.getMessage(), dae);
		}
	}
}
