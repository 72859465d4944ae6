/*
 * Builds a widget's response by instantiating the data-source class named in the parameters and
 * delegating report generation to it, returning an error forward on any failure.
 */
package com.adventnet.netflow.dashboard.widgets;

public class GenerateWidgets
{
    private static GenerateWidgets generateWidgets = null;

    public static GenerateWidgets getInstance()
    {
        if (generateWidgets == null)
        {
            generateWidgets = new GenerateWidgets();
        }
        return generateWidgets;
    }

    private GenerateWidgets()
    {
    	
    }

    public WidgetResponse getWidgetDetails(WidgetParams params) throws Exception
    {
    	WidgetResponse widgetResponse = new WidgetResponse();
    	try
    	{
    		// dataSource must name a class with a public no-argument constructor that implements
    		// WidgetDataSource; otherwise an exception is caught below.
    		WidgetDataSource objWidgetObject = (WidgetDataSource) Class.forName( params.dataSource ).newInstance();
    		widgetResponse = objWidgetObject.generateReports(params);
    	}
    	catch(Exception ee)
    	{
    		// The response here is the one created above, so only forward is set to widgetError.
    		widgetResponse.forward = "widgetError";
               ee.printStackTrace();
    		
    	}
    	return widgetResponse;
    }
}
