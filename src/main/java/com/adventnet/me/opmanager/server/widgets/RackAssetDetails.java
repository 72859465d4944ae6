/*
 * Counts the devices mounted in racks, grouped by device category, for a rack asset widget.
 * generateWidget returns an empty response on the standard edition. Otherwise it picks a row
 * format by API version: v2 callers get string pairs plus a Label entry, and other callers get
 * maps that are also stored on the request. Both helpers run the same query. The query narrows
 * rack-mapped devices to those a business-view or device-group scoped user may see, then groups
 * them by category. Exceptions are printed and give an empty list, and the forward page is still
 * set.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class RackAssetDetails extends DefaultWidgetDataSource {
    protected String type = "racks";
    /**
     * Forward target set on every response except the standard edition one.
     */
    protected String showPage = "RackAssetDetails";

    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
        WidgetResponse response = new WidgetResponse();
        // Standard edition gets a response with no data and no forward page.
        if(NmsUtil.isOPMStandardEdition) {
            return response;
        }
        try {
            // Only the exact string "v2" selects the array format; any other or null version falls
            // through to the map format.
            if ("v2".equals(params.apiVersion)) {
                response.reportData = this.getV2RackAssetDetails(params);
                response.additionalRespData = new HashMap() {
                    {
                        this.put("Label", NmsUtil.GetString("webclient.common.widgets.eventcount"));
                    }
                };
            } else {
                List viewData = this.getRackAssetDetails(params);
                // An empty result leaves reportData as WidgetResponse set it and puts nothing on
                // the request.
                if (!viewData.isEmpty()) {
                    params.request.setAttribute("viewData", viewData);
                    response.reportData = viewData;
                }
            }
        } catch (Exception e) {
            // A failure in either branch is only printed, so the response below still forwards to
            // showPage.
            e.printStackTrace();
        }
        response.forward = this.showPage;
        return response;
    }

    private List getRackAssetDetails(WidgetParams params) {
        List data = new ArrayList();
        LinkedHashMap viewData = null;
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            String queryFilter = "";
            // The business-view filter wins when both scope flags are set. When neither is set the
            // filter is empty, and every rack-mapped device is counted.
            if (params.isBVScopedUser) {
                queryFilter = OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("mo.NAME", params.userId.longValue());
            } else if (params.isDeviceGroupScopedUser) {
                queryFilter = GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID");
            }
            // DISTINCT on the device name means a device that appears several times in
            // RackToDeviceMap is counted once. For example, two mappings for one server give one
            // labelname and add 1 to its category.
            String query = "select CATEGORY,count(o.CATEGORY) from OpManagerObject o inner join (select distinct mo.NAME as labelname from ManagedObject mo inner join RackToDeviceMap r on  r.DEVICEMOID=mo.MOID " + queryFilter + ") as temp on temp.labelname=o.NAME group by o.CATEGORY";

            ps = NmsUtil.relapi.getPreparedStatement(query);
            rs = APIDBUtil.getInstance().getResultSet(ps);

            while (rs.next()) {
                // One LinkedHashMap per category row, so the keys keep the order DeviceCategory
                // then DeviceCount.
                viewData = new LinkedHashMap();
                viewData.put("DeviceCategory", rs.getObject(1));
                viewData.put("DeviceCount", rs.getObject(2));
                data.add(viewData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The result set and the statement are closed in separate try blocks, so a failure
            // closing rs still lets ps be closed.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e1) {
            }

        }
        return data;

    }

    private List getV2RackAssetDetails(WidgetParams params) {
        List data = new ArrayList();
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            String queryFilter = "";
            if (params.isBVScopedUser) {
                queryFilter = OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("mo.NAME", params.userId.longValue());
            } else if (params.isDeviceGroupScopedUser) {
                queryFilter = GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID");
            }
            // Same scoping and query as getRackAssetDetails; only the row shape differs.
            String query = "select CATEGORY,count(o.CATEGORY) from OpManagerObject o inner join (select distinct mo.NAME as labelname from ManagedObject mo inner join RackToDeviceMap r on  r.DEVICEMOID=mo.MOID " + queryFilter + ") as temp on temp.labelname=o.NAME group by o.CATEGORY";

            ps = NmsUtil.relapi.getPreparedStatement(query);
            rs = APIDBUtil.getInstance().getResultSet(ps);

            while (rs.next()) {
                // getString turns the count into text, so a row looks like {"Server", "3"}.
                String[] arr = new String[]{rs.getString(1), rs.getString(2)};
                data.add(arr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception e1) {
            }

        }
        return data;
    }

}
