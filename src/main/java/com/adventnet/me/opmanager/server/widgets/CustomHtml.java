/*
 * Renders a dashboard widget whose content is HTML text stored for each widget association, and
 * lets that text be edited. generateWidget first checks whether the viewer may see custom HTML on
 * this dashboard and shows a localized notice instead when not. Otherwise it passes the text to
 * the page through a request attribute and the response. getHtmlText reads the text through a join
 * of WidgetAssociation and CustomHtmlText, and saveEdit writes it back, creating the text row if
 * none exists yet.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.api.UserApiUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomHtml extends DefaultWidgetDataSource {
	
	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException{
		WidgetResponse response = new WidgetResponse();
		String htmlText = null;
		
		// reportID serves as the widget association ID for the access check.
		if(!isCustomHTMLWidgetAccessAllowed(params.reportID, response)) {
			htmlText = "<div style=\"text-align:center\">"+NmsUtil.GetString("webclient.widget.customhtml.access.customMsg")+"</div>";
		} else {
			htmlText = getHtmlText(params.reportID);
			htmlText = NmsUtil.GetString(htmlText);
		}
		
		// A null or empty result leaves reportData and the htmltext attribute unset; the forward
		// target is set either way.
		if(htmlText!=null && !htmlText.isEmpty()) {
			params.request.setAttribute("htmltext", htmlText);
			response.reportData = htmlText;
		}
		
		response.forward = "CustomHtml";
		return response;
	}
	
	/**
	 * Returns false on any exception, and additionalRespData may then stay unset. When custom HTML
	 * is enabled for all users, anyone may render and edit. Otherwise rendering needs the
	 * dashboard owner to be a complete-access admin or the current user, and allowEditDelete is
	 * true only for the owner. For example, a dashboard owned by such an admin and viewed by
	 * another user renders but reports allowEditDelete false.
	 */
	private boolean isCustomHTMLWidgetAccessAllowed(long widgetAssocID, WidgetResponse response) {
		boolean allowRenderingCustomHTML = false;
		try{
			long currentUserId = CurrentUserDetails.getCurrentUser().getUserId();
			long currentDashboardId = UserApiUtil.getInstance().getAssociatedDashboardId(widgetAssocID);
			long dashboardOwnerUserId = UserApiUtil.getInstance().getDashboardOwnerId(currentDashboardId);
			response.additionalRespData = new HashMap<>();
			if(UserApiUtil.getInstance().isCustomHTMLEnabledForAllUsers()) {
				allowRenderingCustomHTML = true;
				response.additionalRespData.put("allowEditDelete", true);
			} else {
				if (UserUtil.getInstance().isCompleteAccessAdminUser(dashboardOwnerUserId)) {
					allowRenderingCustomHTML = true;
				}
				else if (dashboardOwnerUserId == currentUserId) {
					allowRenderingCustomHTML = true;
				}
				response.additionalRespData.put("allowEditDelete", currentUserId == dashboardOwnerUserId );
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return allowRenderingCustomHTML;
		
	}
	
	@Override
	public EditWidgetResponse showEdit(final Long widgetAssocID, final HttpServletRequest request, final HttpServletResponse response, final EditWidgetResponse widgetResponse) throws WidgetException {
    	// Shows the stored text resolved the same way generateWidget does, but without the access
    	// check.
    	String htmlText = getHtmlText(widgetAssocID);
    	widgetResponse.setResponse("htmlText", NmsUtil.GetString(htmlText));
    	widgetResponse.setPage("editCustomHtml");
    	return widgetResponse;
	}
	
	@Override
	public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException {
		try {
			SelectQuery sqi = new SelectQueryImpl(new Table("WidgetAssociation"));
			sqi.addSelectColumn(new Column("WidgetAssociation", "*"));
			sqi.addSelectColumn(new Column("CustomHtmlText", "*"));
			sqi.addJoin(new Join("WidgetAssociation", "CustomHtmlText", new String[] {
						"ASSOCIATIONID" }, new String[] { "ID" }, 1));
	    	sqi.setCriteria(new Criteria(new Column("WidgetAssociation",
					"ASSOCIATIONID"), widgetAssocID, 0));
	    	DataObject widgetAssocDO = DataAccess.get(sqi);
	    	// The WidgetAssociation row is marked as updated even though none of its values change
	    	// here.
	    	Row widgetAssocRow = widgetAssocDO.getRow("WidgetAssociation");
	    	widgetAssocDO.updateRow(widgetAssocRow);	    	
			Row customHtmlTextRow = widgetAssocDO.getRow("CustomHtmlText");
			// When no text row exists yet, a new one keyed by the association ID is added, so the
			// first save creates it.
			if(customHtmlTextRow !=null){		        	
				customHtmlTextRow.set("HTMLTEXT", request.getParameter("htmlText"));
				widgetAssocDO.updateRow(customHtmlTextRow);
			}else{
				customHtmlTextRow = new Row("CustomHtmlText");
				customHtmlTextRow.set("ID", widgetAssocID);
				customHtmlTextRow.set("HTMLTEXT", request.getParameter("htmlText"));
				widgetAssocDO.addRow(customHtmlTextRow); 	
			}		
			DataAccess.update(widgetAssocDO);
		}
		catch (DataAccessException dae) {
			throw new WidgetException(dae);
		}
	}
	
	/**
	 * Returns an empty string when no text row exists or the lookup fails, and null when the
	 * stored HTMLTEXT column is null.
	 */
	private String getHtmlText(Long widgetAssocID){
		String htmlText = "";
		try {
			SelectQuery sqi = new SelectQueryImpl(new Table("WidgetAssociation"));
			sqi.addSelectColumn(new Column("WidgetAssociation", "*"));
			sqi.addSelectColumn(new Column("CustomHtmlText", "*"));
			sqi.addJoin(new Join("WidgetAssociation", "CustomHtmlText", new String[] {
						"ASSOCIATIONID" }, new String[] { "ID" }, 1));
	    	sqi.setCriteria(new Criteria(new Column("WidgetAssociation",
					"ASSOCIATIONID"), widgetAssocID, 0));
	    	DataObject widgetAssocDO = DataAccess.get(sqi);
	    	Row customHtmlTextRow = widgetAssocDO.getRow("CustomHtmlText");
	    	if(customHtmlTextRow !=null){
	    		htmlText = (String) customHtmlTextRow.get("HTMLTEXT");
	    	}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return htmlText;
	}
}
