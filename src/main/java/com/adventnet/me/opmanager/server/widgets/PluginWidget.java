/*
 * Serves plugin-based widgets by looking up the widget type name for a widget association through
 * a pooled prepared statement, logging when it is the device-expert type. The response forwards to
 * PluginWidgetView whether or not the lookup succeeds. Statement IDs are registered once when the
 * class loads and are reused on every call.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * This Widget will implement all the plugin-based, i.e the dynamic widget types which are plugin-based.
 * This class will process the corresponding data for these widget types.
 */

public class PluginWidget extends DefaultWidgetDataSource {

    /**
     * Registered in the static block. If registration throws, the exception is printed and the ID
     * keeps its default of zero.
     */
    private static int preStmtTypeQueryID;
    /**
     * Selects the additional report parameter key and value columns for an association, joined
     * through the widget ID.
     */
    private static int preStmtURLQueryID;
    
    static    {
        try {
            preStmtTypeQueryID = NmsUtil.relapi.getPreparedStatementID("select wtype.TYPENAME "
                    + " from  WidgetType wtype left join Widget on Widget.TYPEID=wtype.TYPEID "
                    + "left join WidgetAssociation wassoc on wassoc.WIDGETID=Widget.WIDGETID"
                    + " where wassoc.ASSOCIATIONID=?");
            
            preStmtURLQueryID = NmsUtil.relapi.getPreparedStatementID("select addParam.KEYCOLUMN, addParam.VALUECOLUMN"
                    + " from AddnlReportParams addParam left join WidgetAssociation wassoc on addParam.ID=wassoc.WIDGETID"
                    + " where wassoc.ASSOCIATIONID=?");
        }
        catch(Exception e) {
            e.printStackTrace();            
        }
    }
 
    @Override
    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
        WidgetResponse response = new WidgetResponse();
        // The wrapper is returned to relapi in the finally block on every path after this fetch.
        PreparedStatementWrapper preWrapper = NmsUtil.relapi.fetchPreparedStatement(preStmtTypeQueryID);
        
        ResultSet rset = null;
        try {
            // reportID is bound as the association ID for the single placeholder.
            long id = params.reportID;
            PreparedStatement prestate = preWrapper.getPreparedStatement();
            prestate.setLong(1, id);
            rset = NmsUtil.relapi.executeQuery(prestate);
            
            // Only the first matching row is read; if there is no row, no type check happens.
            if(rset.next()) {
                String type = rset.getString(1);
                // if the selected plugin Widget is deviceExpert
                if (type.equals(NmsUtil.GetString("widget.typename.deviceexpert")) || type.equals("widget.typename.deviceexpert")) {
                    OpManagerLogger.printLog(4, "PluginWiget: Inside the Device Expert widget Type. Widget Association ID is " + id);
                }
            }
            response.forward = "PluginWidgetView";
        }
        catch(Exception excep) {
            excep.printStackTrace();
            // The type lookup is only used for logging, so the view is still forwarded.
            response.forward = "PluginWidgetView";
        }
        finally {
            // The result set is closed before the statement is returned, and a close failure is
            // only printed, so the return still runs.
            try {
                if(rset != null) {
                    rset.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            NmsUtil.relapi.returnPreparedStatement(preWrapper);
        }
        return response;
    }
}
