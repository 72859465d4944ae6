/*
 * Supplies the bean icon for SasFileDialog by loading openfile.jpg for every requested icon type.
 */
package com.adventnet.snmp.ui;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

/**
 * SasFileDialogBeanInfo,bean representation for SasFileDialog
 * 
 */
public class SasFileDialogBeanInfo extends SimpleBeanInfo
{

	public Image getIcon(int iconType)
	{
		return loadImage("openfile.jpg");
	}
}
