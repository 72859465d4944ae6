/*
 * Holds a wall and font color pair for each named theme and hands out one shared instance per
 * name. The static block pairs each name in availableThemes with the color array at the same index
 * in availaThemeColor, so the two arrays must stay the same length and order. getInstance returns
 * the instance for a name and falls back to the first theme, CreamyBlue, when the name is null or
 * unknown.
 */
package com.adventnet.me.opmanager.chart;

import java.awt.Color;
import java.util.Hashtable;

public class ThemeObject 
{

    private static ThemeObject themeObj = null;
    /**
     * These fields are public and mutable, so a change to a returned instance is seen by every
     * later caller of that theme.
     */
    public Color wallColor = new Color(194, 222, 246);
    public Color fontColor = new Color(10, 70, 135);

    // Each theme: {wall color, font color}
    private static Color[] CREAMYBLUE = new Color[]{new Color(194, 222, 246),new Color(10, 70, 135)};
    private static Color[] OLIVEGREEN = new Color[]{new Color(217, 226, 212),new Color(98, 135, 86)};
    private static Color[] DEEPPURPLE = new Color[]{new Color(219, 212, 228),new Color(103, 85, 125)};
    private static Color[] FORESTGREEN = new Color[]{new Color(227, 230, 213),new Color(119, 127, 78)};
    private static Color[] CERULEANBLUE = new Color[]{new Color(212, 223, 229),new Color(50, 100, 128)};

    public static final String[] availableThemes = new String[]
    {
	"CreamyBlue",
	"OliveGreen",
	"DeepPurple",
	"ForestGreen",
	"CeruleanBlue"
    };

    /**
     * The color arrays are declared above this table because static initializers run in text
     * order; if they were declared later, they would still be null here.
     */
    private static Color[][] availaThemeColor = new Color[][]
    {
	CREAMYBLUE,
	OLIVEGREEN,
	DEEPPURPLE,
	FORESTGREEN,
	CERULEANBLUE
    }; 
						
    private static Hashtable themeHash = new Hashtable(); 
    static
    {
	Color[] selectedColor = null;
	int themeLen = availableThemes.length;
	ThemeObject themeObject = null;
	for(int i = 0; i < themeLen; i++)
	{
	    selectedColor = availaThemeColor[i];
	    themeObject = new ThemeObject();
	    themeObject.wallColor = selectedColor[0];
	    themeObject.fontColor = selectedColor[1];
	    themeHash.put(availableThemes[i], themeObject);
	}
    }

    private void ThemeObject() {}

    public static ThemeObject getInstance(String themeName)
    {
	ThemeObject toReturn = null;
	if(themeName != null)
	{
	    toReturn = (ThemeObject)themeHash.get(themeName);
	}
	if(toReturn == null)
	{
	    toReturn = (ThemeObject)themeHash.get(availableThemes[0]);
	}
	return  toReturn;		
    }

    public static ThemeObject getInstance()
    {
	return (ThemeObject)themeHash.get(availableThemes[0]);
    }

}
