/*
 * Holds the data for a stacked bar chart: a list of series names and, at the same index, a list of
 * entries holding each series' values. An entry takes one of two shapes. While the x axis is time
 * based (the default), each entry is a two-element list of [time list, value list]. After either
 * setXAxisNames call, the x axis uses names instead, and each entry is the value list itself.
 * getDataValues and getTimeArray read entries according to the current flag, so the x-axis mode
 * should be set to match the setter that added the data.
 */
package com.adventnet.nms.extranet.dashboard.common;

import com.adventnet.nms.util.NmsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

public class StackedBarData implements Serializable 
{
    /**
     * Category labels for the x axis, used only after setXAxisNames has switched the chart away
     * from time-based mode.
     */
    private ArrayList xAxisNames=new ArrayList();
    /**
     * Parallel to seriesList: entry i belongs to the series named at index i.
     */
    private ArrayList values = new ArrayList();
    private ArrayList seriesList = new ArrayList();
    /**
     * Starts true and is only turned off by the setXAxisNames methods; it decides how entries in
     * values are read back.
     */
    private boolean xAxisTime = true;
    private Properties userProps = null;
    private String errorMessage=null;

    public boolean doesDataExist()
    {
         // True as soon as any series has been added, even one whose value list is empty.
         if(values.size() > 0)
         {
             return true;
         }
         else
         {
             return false;
         }
    }

    /**
     * Example: setData("cpu", [5,7], [t1,t2]) stores [[t1,t2],[5,7]]; while the axis is time
     * based, getDataValues("cpu") then returns [5,7]. Lists of different lengths are logged and
     * dropped, and empty lists are dropped without a message.
     */
    public void setData(String seriesName,ArrayList dataValues,ArrayList timeArray)
    {
         if(dataValues.size() != timeArray.size())
         {
             System.err.println(NmsUtil.GetString("Dashboard Stacked Bar Size mismatch. DataValue Size =")+dataValues.size()+NmsUtil.GetString(" TimeArray Size =")+timeArray.size());
             return;
         }
         if(dataValues.size() <=0 || timeArray.size() <=0 )
         {
             return;
         }
         seriesList.add(seriesName);
         ArrayList obj = new ArrayList();
         obj.add(timeArray);
         obj.add(dataValues);
         values.add(obj);
    }

    /**
     * Stores the value list directly, with no time list, so it suits name-based charts set up
     * through setXAxisNames.
     */
    public void setData(String seriesName,ArrayList dataValues)
    {
        seriesList.add(seriesName);
        values.add(dataValues);
    }

    public void setData(String seriesName,double[] values)
    {
        seriesList.add(seriesName);
        this.values.add(DashboardUtilityConstants.getArrayList(values));
    }

    /**
     * Differs from the three-argument setData in that matching empty lists are still stored as a
     * series.
     */
    public void setValue(String seriesName,ArrayList values,ArrayList dates)
    {
         if(values.size() != dates.size())
         {
             System.err.println(NmsUtil.GetString("Dashboard Stacked Bar Size mismatch. DataValue Size =")+values.size()+NmsUtil.GetString(" TimeArray Size =")+dates.size());
             return;
         }
         
         seriesList.add(seriesName);
         ArrayList obj = new ArrayList();
         obj.add(dates);
         obj.add(values);
         this.values.add(obj);
    }


    public void setValues(String seriesName,ArrayList dataValues)
    {
        seriesList.add(seriesName);
        values.add(dataValues);
    }

    public void setValues(String seriesName,double[] values)
    {
        seriesList.add(seriesName);
        this.values.add(DashboardUtilityConstants.getArrayList(values));
    }

    public void setValue(String seriesName,String[] names,double[] values) {
    }

    public void setXAxisNames(ArrayList xAxisNames)
    {
        this.xAxisNames=xAxisNames;
        xAxisTime=false;
    }

    public void setXAxisNames(String[] names)
    {
        this.xAxisNames=DashboardUtilityConstants.getArrayList(names);
        xAxisTime=false;
    } 

    public String[] getSeries()
    {
           return DashboardUtilityConstants.getStringArray(seriesList);
    }

    /**
     * indexOf returns the first match, so a series added twice under the same name only returns
     * its first data. An unknown name is logged and yields null.
     */
    public ArrayList getDataValues(String seriesName)
    {
           int index = seriesList.indexOf(seriesName);
           if(index ==-1 )
           {
               System.err.println(NmsUtil.GetString("Dashboard StackedBar No series by name ")+seriesName+NmsUtil.GetString(" present in data."));
               return null;
           }
          
           if(xAxisTime)
           {
              // Element 1 of the [times, values] pair holds the values.
              return (ArrayList)(((ArrayList)(values.get(index))).get(1));
           }
           return (ArrayList)(values.get(index));
    }

    public ArrayList getTimeArray(String seriesName)
    {
           // A name-based entry has no time list, so the call is refused before any lookup.
           if(!xAxisTime)
           {
               System.err.println(NmsUtil.GetString("Dashboard Stacked Bar. XAxis is not time based"));
               return null;
           }
           int index = seriesList.indexOf(seriesName);
           if(index ==-1 )
           {
               System.err.println(NmsUtil.GetString("Dashboard StackedBar No series by name ")+seriesName+NmsUtil.GetString(" present in data."));
               return null;
           }
          return (ArrayList)(((ArrayList)(values.get(index))).get(0));
    }

    public String[] getXAxisNames()
    {
           
           return DashboardUtilityConstants.getStringArray(xAxisNames);
    }

    public void setUserProperty(String key,Object value)
    {
        // The Properties object is created lazily on the first put, so it stays null until a
        // property is set.
        if(userProps == null)
        {
           userProps = new Properties();
        }
        userProps.put(key,value);
    }

    public void setUserProperties(Properties props)
    {
           // Replaces any properties set earlier one at a time.
           userProps = props;
    }

    public Properties getUserProperties()
    {
           return userProps;
    }

    public Object getUserProperty(String key)
    {
           return userProps.get(key);
    }

    public boolean isXAxisTime()
    {
           return xAxisTime;
    }
    
    public String getErrorMessage()
   {
             return errorMessage;
   }
   
   public void setErrorMessage(String error)
   {
             this.errorMessage=error;
   }
}
