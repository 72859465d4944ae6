/*
 * Replaces object names with MOIDs in two stored settings. For each report whose data source is
 * Custom Reports, the comma-separated names in the deviceList parameter become comma-separated
 * MOIDs. The key is renamed to deviceMoIdList when the report's ReportCategory is Device, to
 * interfaceMoIdList for any other category, and stays deviceList when the report has no
 * ReportCategory row. The INTERFACESNAME column of every InterfaceWidgetDetails row is converted
 * the same way, with getMOIDList doing each lookup against ManagedObject.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class has logic for generating table changes in database
 *
 */


public class ReportBuilderMOIDMigration implements DBMigrationIfc{
    /**
     * Table changes in database
     */
    @Override
    public void executeUpdate(Hashtable args)
    {
        OpManagerLogger.printLog(1 , "Report Builder MOID Migration started... ");
        DataObject obj = null;
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("ReportDefinition"));
            sq.addSelectColumn(new Column("ReportDefinition" , "*"));
            sq.addSelectColumn(new Column("ReportDataSource" , "*"));
            sq.addSelectColumn(new Column("AddnlReportParams" , "*"));
            sq.addJoin(new Join("ReportDefinition","ReportDataSource",new String[]{"DATASOURCE"},new String[]{"ID"},Join.INNER_JOIN));
            sq.addJoin(new Join("ReportDefinition","AddnlReportParams",new String[]{"ID"},new String[]{"ID"},Join.INNER_JOIN));
            
            // Both parameter keys are fetched in one query, so the category row is already at hand
            // when each report's deviceList row is rewritten.
            sq.setCriteria(new Criteria(new Column("ReportDataSource" , "NAME") , "Custom Reports" , QueryConstants.EQUAL)
            	.and(new Criteria(new Column("AddnlReportParams","KEYCOLUMN"),new String[]{"deviceList","ReportCategory"},QueryConstants.IN)));
            obj = DataAccess.get(sq);
            Row addnlRow;
            // Each report's parameter rows are then found inside the fetched DataObject by report
            // ID and key, without further database queries.
            Iterator it = obj.getRows("ReportDefinition");
            while(it.hasNext())
            {
                Row row = (Row)it.next();
                String id=row.get("ID").toString();
            	// The report's deviceList row (it may also have a ReportCategory row); a report
            	// without one has nothing to convert.
            	addnlRow = obj.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "ID"),id,QueryConstants.EQUAL).and(new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"),"deviceList",QueryConstants.EQUAL)));
                if(addnlRow == null){
                	continue;
                }
            	String[] moNames = addnlRow.get("VALUECOLUMN").toString().split(",");
                // Example: names "a,b" whose ManagedObject rows have MOIDs 5 and 9 become "5,9";
                // names with no match drop out of the list.
                addnlRow.set("VALUECOLUMN",getMOIDList(moNames));
                Row r= obj.getRow( "AddnlReportParams" , new Criteria(new Column("AddnlReportParams", "ID"),id,QueryConstants.EQUAL).and(new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"),"ReportCategory",QueryConstants.EQUAL)));
                if(r!=null){
                	String category = r.get("VALUECOLUMN").toString();
                	// The match is exact and case-sensitive, so any other text, including
                	// "device", selects the interface key.
                	if(category.equals("Device")){
                		addnlRow.set("KEYCOLUMN","deviceMoIdList");
                	}
                	else{
                		addnlRow.set("KEYCOLUMN","interfaceMoIdList");
                	}
                }
                obj.updateRow( addnlRow );
            }
            // The report changes are saved in their own update before the widget table is read.
            DataAccess.update(obj);
            SelectQuery sqi = new SelectQueryImpl(new Table("InterfaceWidgetDetails"));
            sqi.addSelectColumn(new Column("InterfaceWidgetDetails" , "*"));
            obj = DataAccess.get(sqi);
            Iterator it1 = obj.getRows("InterfaceWidgetDetails");
            while(it1.hasNext())
            {
                Row row = (Row)it1.next();
                String[] moNames = row.get("INTERFACESNAME").toString().split(",");
                // Each row's whole interface list is replaced, with one ManagedObject query per
                // row.
                row.set("INTERFACESNAME",getMOIDList(moNames));
                obj.updateRow( row );
            }
            DataAccess.update(obj);
        }
        catch (DataAccessException e) 
		{
			// Only DataAccessException is caught here; the RuntimeException thrown by getMOIDList
			// passes out of executeUpdate.
			OpManagerLogger.printErr(1, "Report Builder: Exception occured while updating table changes ", e);
		}
    }
    
    /**
     * Returns the MOIDs of the named objects as "5,9". Names with no match are dropped, and if
     * none match the result is an empty string; a failed lookup throws a RuntimeException.
     */
    private String getMOIDList(String[] moNames){
    	DataObject moObj = null;
    	StringBuffer moID = null;
    	try{
			moID = new StringBuffer("");
    		SelectQuery sql = new SelectQueryImpl(new Table("ManagedObject"));
			sql.addSelectColumn(new Column("ManagedObject" , "*"));
			sql.setCriteria(new Criteria(new Column("ManagedObject" , "NAME") , moNames , QueryConstants.IN));
			moObj = DataAccess.get(sql);
	        Iterator itr = moObj.getRows("ManagedObject");
	        while(itr.hasNext())
	        {
	            Row moRow = (Row)itr.next();
	            // Every MOID gets a trailing comma, and the final one is cut off before returning.
	            moID.append(moRow.get("MOID")).append(",");
	        }
	    }
    	catch(Exception e){
    		OpManagerLogger.printErr(1, "Report Builder: Exception occured while getting MOID's ", e);
    		throw new RuntimeException("Report Builder: Exception occured while getting MOID's", e);
    	}
	 if( moID != null && moID.length()>0){
	        return moID.substring(0, moID.length()-1);
	}
	else return "";
   }

    /**
     * Reverting does nothing.
     */
    @Override
    public void executeRevert(Hashtable args)
    {
    }
}
