package com.adventnet.me.opmanager.server.widgets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.persistence.DataObject;

/**
 * A dashboard widget: generates its data, shows and saves its edit form, takes part when it is
 * associated with a dashboard, and says whether a user may see it.
 */
public interface WidgetDataSource
{
	public WidgetResponse generateWidget(WidgetParams widgetParams) throws DataNotFoundException;

	public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse widgetResponse) throws WidgetException;

	public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException;

	public void associateWidget(Object widgetAssocID, Long widgetID, DataObject associationDO) throws WidgetException;

	public boolean checkUserAccess(Long widgetAssocID, long userId);
}
