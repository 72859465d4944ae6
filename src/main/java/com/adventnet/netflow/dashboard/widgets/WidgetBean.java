/*
 * Serializable holder for a dashboard widget's id, name and description, plus optional custom
 * name, column, level and data source id. The display name is resolved through the application
 * resource bundle for the configured locale, keyed by the stored name with spaces removed, and
 * falls back to the stored name when no entry exists.
 */
package com.adventnet.netflow.dashboard.widgets;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

public class WidgetBean implements Serializable
{
    private String locale = NetFlowUtil.Localevalue;
    /**
     * The locale is read from NetFlowUtil.Localevalue when each bean is constructed.
     */
    private Locale resourceLocale = new Locale(locale);
    /**
     * Transient, so it is null after deserialization; getWidgetName reloads it from resourceLocale
     * when needed.
     */
    private transient ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", resourceLocale);

    private String widgetName = null;
    private String widgetDesc = null;
    private String widgetCustomName = null;
    /**
     * Boxed and null until set, so an unset value is distinguishable from zero.
     */
    private Long widgetCol = null;
    private Long widgetLevel = null;
    private Long widgetDataSrcId = null;
    private long widgetID;

    public WidgetBean(String wName, String wDesc, long wID)
    {
        setWidgetName(wName);
        setWidgetDesc(wDesc);
        setWidgetID(wID);
    }

    public long getWidgetID()
    {
        return widgetID;
    }

    public String getWidgetName()
    {
        // widgetName must be non-null here. Example: "Top Applications" gives the key
        // Dashboard.TopApplications.
        String wName = widgetName.replaceAll(" ", "");
        if (bundle == null)
        {
            bundle = ResourceBundle.getBundle("resources/ApplicationResources", resourceLocale);
        }
        if (bundle.containsKey("Dashboard."+wName))
        {
            return bundle.getString("Dashboard."+wName);
        }
        // Without a bundle entry the stored name is returned unchanged, spaces included.
        return widgetName;
    }

    public void setWidgetName(String widgetName)
    {
        this.widgetName = widgetName;
    }

    public String getWidgetDesc()
    {
        return widgetDesc;
    }

    public void setWidgetDesc(String widgetDesc)
    {
        this.widgetDesc = widgetDesc;
    }


    public String getWidgetCustomName()
    {
        return widgetCustomName;
    }

    public void setWidgetCustomName(String widgetCustomName)
    {
        this.widgetCustomName = widgetCustomName;
    }

    public Long getWidgetCol()
    {
        return widgetCol;
    }

    public void setWidgetCol(Long widgetCol)
    {
        this.widgetCol = widgetCol;
    }

    public Long getWidgetLevel()
    {
        return widgetLevel;
    }

    public void setWidgetLevel(Long widgetLevel)
    {
        this.widgetLevel = widgetLevel;
    }

    public Long getWidgetDataSrcId()
    {
        return widgetDataSrcId;
    }

    public void setWidgetDataSrcId(Long widgetDataSrcId)
    {
        this.widgetDataSrcId = widgetDataSrcId;
    }

    public void setWidgetID(long wid)
    {
        widgetID = wid;
    }
}
