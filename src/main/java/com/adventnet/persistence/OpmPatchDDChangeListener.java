/*
 * Intercepts the persistence layer's schema-migration hooks for creating, altering and dropping
 * tables, and for each call either returns the superclass's result or returns false without
 * calling the superclass. Every hook first requires the isAllowDBChanges system property to be
 * true. Alter handling looks only at the first alter operation and branches on migration type,
 * table name and operation type. Some branches edit the metadata tables ColumnDetails or
 * ConstraintDefinition through DataAccess, some run raw SQL on a RelationalAPI connection, and
 * some probe the database catalog or its data before deciding. isMssql, read from the DB params
 * file, selects between SQL Server and PostgreSQL catalog statements.
 */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.migration.DDChangeListener;
import com.adventnet.persistence.migration.DefaultDDChangeListener;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds no per-instance state; the only shared state is the static unique-key list and
 * OpmPostInvocationUtil.createdTables, which the create hook adds to.
 */
public class OpmPatchDDChangeListener extends DefaultDDChangeListener {
	private static final Logger LOG = Logger.getLogger(OpmPatchDDChangeListener.class.getName());
	
	// Unique keys whose drop is skipped
	private static final List<String> DELETE_UK_TABLE_LIST = new ArrayList<>();

	static {
		// Entries are matched with List.contains against the alter object of a type 5 operation,
		// so a name must match exactly, including case.
		DELETE_UK_TABLE_LIST.add("DBPrepopulatedDetails_UK0");
		DELETE_UK_TABLE_LIST.add("RelationshipTable_UK0");
		DELETE_UK_TABLE_LIST.add("RelationshipTable_UK1");
		DELETE_UK_TABLE_LIST.add("Providers_UK0");
		DELETE_UK_TABLE_LIST.add("DatabaseMaintenance_UK0");
		DELETE_UK_TABLE_LIST.add("RULESETVSCUSTOMFIELDS_UK0");
		DELETE_UK_TABLE_LIST.add("TargetGroupId_UK0");
	}
	
	/**
	 * Table names are recorded only for INSTALL migrations; every other migration type goes
	 * straight to the superclass once the property gate passes.
	 */
	@Override
	public boolean preInvokeForCreateTable(TableDefinition td) throws Exception {
		// Boolean.getBoolean reads a system property and is true only when it is set to "true",
		// ignoring case; an unset property or any other value makes each hook here return false.
		if (!Boolean.getBoolean("isAllowDBChanges")) {
			return false;
		}
		if (getMigrationType() == DDChangeListener.MigrationType.INSTALL) {
			LOG.info("OpmPatchDDChangeListener.preInvokeForCreateTable() - Creating table :: " + td.getTableName());
			// Remember the newly created table for later post-invocation handling
			OpmPostInvocationUtil.createdTables.add(td.getTableName());
		}
		
		return super.preInvokeForCreateTable(td);
	}

	/**
	 * Only the first alter operation of the query decides the outcome; later operations in the
	 * same query are never inspected. Branch order matters: in an INSTALL migration, a type 5
	 * operation naming a listed unique key returns before the Node check is reached.
	 */
	@Override
	public boolean preInvokeForAlterTable(AlterTableQuery atq) throws Exception {
		if (!Boolean.getBoolean("isAllowDBChanges")) {
			return false;
		}
		// Assumes the query carries at least one alter operation.
		AlterOperation ao = atq.getAlterOperations().get(0);
		if (getMigrationType() == DDChangeListener.MigrationType.INSTALL) {
			
			// Fills null USER_ID values before the alter runs and does not return, so this
			// operation still passes through the checks below and can reach the superclass.
			if (ao.getOperationType() == 2 && ("WidgetAuthKey".equals(ao.getTableName())))
			{
					
			// Set the super admin as USER_ID wherever it is null in WidgetAuthKey
			UpdateQuery embedWidgetUserIdUpQ = new UpdateQueryImpl("WidgetAuthKey");
			embedWidgetUserIdUpQ.setUpdateColumn("USER_ID", ITOMAAAUtil.getSuperAdminUserId());
			Criteria updCrit = new Criteria(new Column("WidgetAuthKey","USER_ID"),null, 0);
			embedWidgetUserIdUpQ.setCriteria(updCrit);
			DataAccess.update(embedWidgetUserIdUpQ);
					
			}
			// A type 5 alter object is read as the unique-key name; the cast throws
			// ClassCastException if it is not a String.
			if (ao.getOperationType() == 5) {
				String ukName = (String) ao.getAlterObject();

				if (DELETE_UK_TABLE_LIST.contains(ukName)) {
					LOG.info("OpmPatchDDChangeListener Dropping UNIQUE_KEY for Table:: " + ukName);
					return false;
				}
			}
			// Instead of letting the alter run, this rewrites stored metadata: MAX_SIZE becomes
			// 255 on the ColumnDetails row for DISPLAYNAME whose TABLE_ID matches the TableDetails
			// row named ManagedObject. It then returns false, so the superclass is never called.
			if (ao.getOperationType() == 2 && "ManagedObject".equals(ao.getTableName())) {
				LOG.info("OpmPatchDDChangeListener ::: Altering columnSize for DisplayName in ManagedObject Table to 255");
				UpdateQuery dispSizeUpdQ = new UpdateQueryImpl("ColumnDetails");
				dispSizeUpdQ.setUpdateColumn("MAX_SIZE",255);
				// Append the another Table in Subquery
				SelectQuery tableIDSubQuery = new SelectQueryImpl(new Table("TableDetails"));
				tableIDSubQuery.addSelectColumn(Column.getColumn("TableDetails", "TABLE_ID"));
				Criteria selCrit = new Criteria(new Column("TableDetails","TABLE_NAME"),"ManagedObject", 0);
				tableIDSubQuery.setCriteria(selCrit);
				// The subquery supplies ManagedObject's TABLE_ID inside the same update, so no
				// separate lookup is needed; if no TableDetails row matches, the equality matches
				// nothing and no row is updated.
				DerivedColumn column = new DerivedColumn("TABLE_ID", tableIDSubQuery);
				Criteria updCrit = new Criteria(new Column("ColumnDetails","TABLE_ID"),column, 0);
				updCrit = updCrit.and(new Criteria(new Column("ColumnDetails","COLUMN_NAME"),"DISPLAYNAME", 0));
				dispSizeUpdQ.setCriteria(updCrit);
				LOG.info("OpmPatchDDChangeListener >>> Update Query for DisplayName size from 1000 to 255 in ColumnDetails ::: " + dispSizeUpdQ);
				DataAccess.update(dispSizeUpdQ);
				return false;
			}
			// Only type 5 names absent from the list get here. The code deletes the
			// ConstraintDefinition rows whose unique key covers Node's DNSNAME column, found by
			// joining through TableDetails, UniqueKeyDefinition and ColumnDetails.
			if (ao.getOperationType() == 5 && "Node".equals(ao.getTableName())) {
				LOG.info("OpmPatchDDChangeListener ::: Dropping UniqueKey constraint for DNSNAME in Node table.");
				DeleteQuery cdDelQuery = new DeleteQueryImpl("ConstraintDefinition");
				cdDelQuery.addJoin(new Join("ConstraintDefinition", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, 2));
				cdDelQuery.addJoin(new Join("ConstraintDefinition", "UniqueKeyDefinition", new String[]{"CONSTRAINT_ID"}, new String[]{"UNIQUE_CONS_ID"}, 2));
				cdDelQuery.addJoin(new Join("UniqueKeyDefinition","ColumnDetails", new String[]{"COLUMN_ID"}, new String[]{"COLUMN_ID"}, 2));
				Criteria delCrit = new Criteria(new Column("TableDetails","TABLE_NAME"),"Node", 0);
				delCrit = delCrit.and(new Criteria(new Column("ColumnDetails","COLUMN_NAME"),"DNSNAME", 0));
				cdDelQuery.setCriteria(delCrit);
				LOG.info("OpmPatchDDChangeListener >>> Delete Query for DNSNAME unique key constraint in Node table ::: " + cdDelQuery);
				DataAccess.delete(cdDelQuery);
				return false;
			}
			// Set the PROVIDERNAME column size of the Providers table to 25 in the metadata
			if (ao.getOperationType() == 2 && "Providers".equals(ao.getTableName())) {
				LOG.info("OpmPatchDDChangeListener ::: Altering columnSize for PROVIDERNAME in Providers Table to 25");
				UpdateQuery dispSizeUpdQ = new UpdateQueryImpl("ColumnDetails");
				dispSizeUpdQ.setUpdateColumn("MAX_SIZE",25);
				// Append the another Table in Subquery
				SelectQuery tableIDSubQuery = new SelectQueryImpl(new Table("TableDetails"));
				tableIDSubQuery.addSelectColumn(Column.getColumn("TableDetails", "TABLE_ID"));
				Criteria selCrit = new Criteria(new Column("TableDetails","TABLE_NAME"),"Providers", 0);
				tableIDSubQuery.setCriteria(selCrit);
				DerivedColumn column = new DerivedColumn("TABLE_ID", tableIDSubQuery);
				Criteria updCrit = new Criteria(new Column("ColumnDetails","TABLE_ID"),column, 0);
				updCrit = updCrit.and(new Criteria(new Column("ColumnDetails","COLUMN_NAME"),"PROVIDERNAME", 0));
				dispSizeUpdQ.setCriteria(updCrit);
				LOG.info("OpmPatchDDChangeListener >>> Update Query for column PROVIDERNAME size from 50 to 25 in ColumnDetails in the Providers Table ::: " + dispSizeUpdQ);
				DataAccess.update(dispSizeUpdQ);
				// With the superclass skipped, the metadata row updated above now carries size 25.
				return false;
			}

            // IPGroups is matched ignoring case and handled per database. On SQL Server the
            // generated SQL is trimmed and run by hand. Elsewhere, fixed statements drop or create
            // IPGroups_FK and its index. Any other operation type on a non-SQL Server database
            // falls through to the superclass call at the end.
            if(ao.getTableName().equalsIgnoreCase("IPGroups"))
            {
            	if(isMssql()) {
                    LOG.info("---------------------------------");
                    LOG.info("IPGroups - AlterOperations: "+atq.getAlterOperations()+" || "+atq.toString());
                    LOG.info("---------------------------------");
                    // Asks the adapter's SQL generator for the text it would run for this query,
                    // so that text can be inspected and trimmed before execution.
                    String query = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForAlterTable(atq);
        			
                    if(ao.getOperationType() == 2 && query.contains("IS_TOPSITES"))
                    {
		            	// Keeps everything after the first ";ALTER TABLE" (the +1 skips the
		            	// semicolon), so the first generated statement is dropped. For example,
		            	// "STMT1;ALTER TABLE IPGroups ADD ..." becomes "ALTER TABLE IPGroups ADD
		            	// ...". If the marker is absent, indexOf gives -1 and the whole query is
		            	// kept.
		            	query = query.substring(query.indexOf(";ALTER TABLE")+1, query.length());
               	 		Connection con  = null;
			            Statement stmt = null;
			            try
			            {
				    		con = RelationalAPI.getInstance().getConnection();
				    		stmt = con.createStatement();
							LOG.info("Executing1 " + query);
			    			stmt.executeUpdate(query);
		                	return false;
			            }
			            catch (Exception e)
			            {
			                throw e;
			            }
			            finally
			            {
			                // Exceptions are rethrown unchanged; cleanup closes the statement
			                // before the connection, each only if it was opened.
			                if (stmt !=null) 
						    {
			                    stmt.close();
						    }
                            if (con!=null)
						    {
                                con.close();
						    }
			            }
                    } 
                    else 
                    {
                    	// SQL Server operations other than a type 2 whose SQL mentions IS_TOPSITES
                    	// reach the superclass untouched.
                    	return super.preInvokeForAlterTable(atq);
                    }
                } 
                else 
                {
                    LOG.info("---------------------------------");
                    LOG.info("IPGroups - AlterOperations: "+atq.getAlterOperations()+" || "+atq.toString());
                    // Drops the index first and then the constraint, on one Statement from a fresh
                    // connection. If the first statement fails, the exception propagates and the
                    // constraint stays in place.
                    if(ao.getOperationType() == 7) // FK
                    {
                    	Connection con  = null;
			            Statement stmt = null;
			            try
			            {	        
				    		con = RelationalAPI.getInstance().getConnection();
				    		stmt = con.createStatement();
				    		String qry1 = " DROP INDEX \"IPGroups_FK_IDX\" ";
				    		String qry2 = "ALTER TABLE IPGroups  DROP CONSTRAINT \"IPGroups_FK\"";
				    		LOG.info("Executing1 " + qry1);
				    		stmt.executeUpdate(qry1);
				    		LOG.info("Executing2 " + qry2);
                            stmt.executeUpdate(qry2);
		                	return false;
			            }
			            catch (Exception e)
			            {
			                throw e;
			            }
			            finally
			            {
			                if (stmt !=null) 
			                    stmt.close();
			                if (con!=null)
			                    con.close();
			            }                    
                    }
                    else if(ao.getOperationType() == 6) // FK
                    {
		    			// Type 6 recreates the constraint, referencing IDGen.UNQ_ID with ON DELETE
		    			// CASCADE, and then its index, in the reverse of the drop order above.
		    			Connection con  = null;
			            Statement stmt = null;
			            try
			            {		        
				            con = RelationalAPI.getInstance().getConnection();
				    		stmt = con.createStatement();
				    		String qry1 = "ALTER TABLE IPGroups  ADD CONSTRAINT \"IPGroups_FK\" "+
        							      "FOREIGN KEY  (IP_GROUP_ID) REFERENCES IDGen (UNQ_ID) ON DELETE CASCADE";
				    		String qry2 = "CREATE INDEX \"IPGroups_FK_IDX\" ON IPGroups(IP_GROUP_ID)";
				    		LOG.info("Executing3 " + qry1);
			                stmt.executeUpdate(qry1);
			                LOG.info("Executing4 " + qry2);
			                stmt.executeUpdate(qry2);
		                	return false;
			            }
			            catch (Exception e)
			            {
			                throw e;
			            }
			            finally
			            {
			                if (stmt !=null) 
			                    stmt.close();
			                if (con!=null)
			                    con.close();
			            }
                    }   
                    LOG.info("---------------------------------");
                }
		    }
            else if(ao.getTableName().equalsIgnoreCase("NetFlow_NetworkInterface") 
                    && (Integer.parseInt(System.getProperty("BaseBuildNumber")) < 128319)
                    && (ao.getOperationType() == 7))  
            {
                // Runs only for an INSTALL migration on NetFlow_NetworkInterface with operation
                // type 7 while BaseBuildNumber is below 128319. Integer.parseInt throws
                // NumberFormatException if that property is missing or not numeric, but only after
                // the table name has matched.
                Connection con  = null;
                PreparedStatement stmt = null;
                ResultSet rs = null;
                try
                {
                    con = RelationalAPI.getInstance().getConnection();
                    // PostgreSQL folds unquoted names to lower case, so the pg_constraint query
                    // lists the key names in lower case and casts the table name to regclass to
                    // get its OID. The SQL Server query joins sys.foreign_keys to sys.tables on
                    // the parent object id.
                    String qry1 = isMssql()
                            ? "SELECT fk.name AS ForeignKeyName FROM sys.foreign_keys AS fk INNER JOIN sys.tables AS tp ON fk.parent_object_id = tp.object_id WHERE tp.name = 'NetFlow_NetworkInterface' AND fk.name in ('NetFlow_NetworkInterface_FK','NetFlow_NetworkInterface_FK2','NetFlow_NetworkInterface_FK3')"
                            : "SELECT conname AS constraint_name FROM pg_constraint WHERE contype = 'f' AND conname in ('netflow_networkinterface_fk','netflow_networkinterface_fk2','netflow_networkinterface_fk3') AND conrelid = 'NetFlow_NetworkInterface'::regclass";
                    stmt = con.prepareStatement(qry1);
                    LOG.info("Executing constraing query: " + qry1);
                    rs = stmt.executeQuery();
                    // An empty result means none of the three keys exists, and false is returned
                    // without calling the superclass; if any key is found, control falls through
                    // to the superclass.
                    if(!rs.next()){
                        LOG.info("Foregin keys are not in database..!! ");
                        return false;
                    }
                }catch (Exception e){
                    throw e;
                }
                finally
                {
                    if (rs !=null) 
                        rs.close();
                    if (stmt !=null) 
                        stmt.close();
                    if (con!=null)
                        con.close();
                }
            }
        }else{
			// Outside INSTALL only two checks apply, the listed unique keys and the NetFlow
			// foreign-key guard; every other alter goes to the superclass.
			if (ao.getOperationType() == 5) {
				String ukName = (String) ao.getAlterObject();

				if (DELETE_UK_TABLE_LIST.contains(ukName)) {
					LOG.info("OpmPatchDDChangeListener Dropping UNIQUE_KEY for Table:: " + ukName);
					return false;
				}
			}
            if(ao.getTableName().equalsIgnoreCase("NetFlow_NetworkInterface") 
                    && (Integer.parseInt(System.getProperty("BaseBuildNumber")) < 128319)
                    && (ao.getOperationType() == 6)) 
            {
                Connection con  = null; 
                PreparedStatement stmt = null;
                ResultSet rs = null;
                // The type 6 alter object is cast to ForeignKeyDefinition, and its name selects
                // the parent table and column checked below.
                ForeignKeyDefinition fkDef = (ForeignKeyDefinition) ao.getAlterObject();
                String fkName = fkDef.getName();
                // Names are compared ignoring case: netflow_networkinterface_fk maps to
                // NetFlow_VPC/VPC_ID, netflow_networkinterface_fk2 maps to
                // NetFlow_Subnet/SUBNET_ID, and any other name falls to AWS_Credentials/CRED_ID.
                String tableName = "netflow_networkinterface_fk".equalsIgnoreCase(fkName) ? "NetFlow_VPC" : ("netflow_networkinterface_fk2".equalsIgnoreCase(fkName) ? "NetFlow_Subnet" : "AWS_Credentials");
                String colName = "netflow_networkinterface_fk".equalsIgnoreCase(fkName) ? "VPC_ID" : ("netflow_networkinterface_fk2".equalsIgnoreCase(fkName) ? "SUBNET_ID" : "CRED_ID");
                try
                {
                    con = RelationalAPI.getInstance().getConnection();
                    // The LEFT JOIN keeps every NetFlow_Networkinterface row and leaves the nv
                    // columns null where no parent row matches, so the WHERE clause picks rows
                    // whose value has no parent. Rows whose own column is null are picked as well.
                    String qry1 = "SELECT * from NetFlow_Networkinterface as NN LEFT JOIN " + tableName +" as nv on nv."+ colName +" = nn."+colName+" WHERE nv."+colName+" IS NULL";
                    stmt = con.prepareStatement(qry1);
                    LOG.info("Executing select query: " + qry1);
                    rs = stmt.executeQuery();
                    // One such row is enough to return false without calling the superclass; only
                    // an empty result lets the operation reach it.
                    if(rs.next()){
                        LOG.info("NetFlow_Networkinterface has data so returning..!! ");
                        return false;
                    }
                }
                catch (Exception e) {
                    throw e;
                }
                finally {
                    if (rs !=null) 
                        rs.close();
                    if (stmt !=null) 
                        stmt.close();
                    if (con!=null)
                        con.close();
                }
            }
		}
		// Reached by every alter that no branch above cut short, including the WidgetAuthKey fix
		// and NetFlow checks that found keys present or no orphan rows.
		return super.preInvokeForAlterTable(atq);
	}

	/**
	 * After the property gate, returns false without calling the superclass for eleven table names
	 * compared ignoring case; a drop of any other table is delegated.
	 */
	@Override
	public boolean preInvokeForDropTable(TableDefinition tableDefinition) throws Exception {
		if (!Boolean.getBoolean("isAllowDBChanges")) {
			return false;
		}
		if (!tableDefinition.getTableName().equalsIgnoreCase("NFASMSSettings") && !tableDefinition.getTableName().equalsIgnoreCase("LinkDownAlertProfile")
				&& !tableDefinition.getTableName().equalsIgnoreCase("HelpdeskServerSettings")
				&& !tableDefinition.getTableName().equalsIgnoreCase("ADDONPRODUCTSETTINGS") 
				&& !tableDefinition.getTableName().equalsIgnoreCase("SOCIALITPOST") 
				&& !tableDefinition.getTableName().equalsIgnoreCase("SOCIALITCOMMENT") 
				&& !tableDefinition.getTableName().equalsIgnoreCase("SmsNotification") 
				&& !tableDefinition.getTableName().equalsIgnoreCase("EmailNotification") 
				&& !tableDefinition.getTableName().equalsIgnoreCase("AggregatedAlertSmsNotification") 
				&& !tableDefinition.getTableName().equalsIgnoreCase("AggregatedAlertEmailNotification")
				&& !tableDefinition.getTableName().equalsIgnoreCase("NFG_Properties")) {
			return super.preInvokeForDropTable(tableDefinition);
		}
		return false;
	}
    
    /**
     * Asks DBParamsParser.getInstance for the DB params config file on every call and returns true
     * only when the database name equals "mssql", ignoring case; a null name gives false.
     */
    private boolean isMssql() throws Exception {
        DBParamsParser dbParser =DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
        if(dbParser.getDatabaseName() != null && dbParser.getDatabaseName().equalsIgnoreCase("mssql")){
            return true;
        }
        return false;
     }
}
