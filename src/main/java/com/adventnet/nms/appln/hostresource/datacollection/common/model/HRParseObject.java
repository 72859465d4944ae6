/*
 * Describes one value to pull out for an entity: its name, its line and token position, whether it
 * is the entity's name, and free-form options kept in a Properties table.
 */
package com.adventnet.nms.appln.hostresource.datacollection.common.model;

import java.util.Properties;

public class HRParseObject implements Cloneable,java.io.Serializable
{
    private String name = null;
    /**
     * -1 in line and token means the position was never set.
     */
    private int line = -1;
    private int token = -1;
    private boolean isEntityName = false;
    private Properties options = new Properties();

    public HRParseObject()
    {
    }

    /**
     * Copies the options table as well, so setOption on the clone does not change the original.
     */
    public Object clone()
    {
        try
        {
            HRParseObject newObj = (HRParseObject) super.clone();

            newObj.options = (Properties) this.options.clone() ;
            return newObj ;
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace() ;
            return null ;
        }
    }


    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setLine(int line)
    {
        this.line = line;
    }

    public int getLine()
    {
        return line;
    }

    public void setToken(int token)
    {
        this.token = token;
    }

    public int getToken()
    {
        return token;
    }

    public void setIsEntityName(boolean isEntityName)
    {
        this.isEntityName = isEntityName;
    }

    public boolean getIsEntityName()
    {
        return isEntityName;
    }


    /**
     * Properties.setProperty throws NullPointerException for a null name or value.
     */
    public void setOption(String optionName,String optionValue)
    {
        options.setProperty(optionName,optionValue);
    }

    public String getOption(String optionName)
    {
        return options.getProperty(optionName);
    }

    /**
     * Returns the live table, so changes made through it show in getOption.
     */
    public Properties getOptionProperties()
    {
        return options ;
    }
}
