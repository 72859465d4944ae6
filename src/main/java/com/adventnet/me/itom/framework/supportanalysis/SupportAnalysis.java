/*
 * Command-line entry point that builds the support-analysis zip through SupportAnalysisTool.
 */
package com.adventnet.me.itom.framework.supportanalysis;

public class SupportAnalysis {

	public static void main(String[] args) {
		SupportAnalysisTool.getInstance().createZipOfSupportAnalysis(true, true, false);
	}

}
