/*
 * Command-line tool that fetches one SNMP table from a host and prints every cell. main passes
 * host, community and table OID to setTableValues, which configures an SnmpTable with this object
 * as its listener and then joins a WaitThread that polls the shared status flag for about ten
 * seconds. tableChanged handles the table events: on end of table or an event of type 2 it prints
 * the rows, or an error, and ends the process, with exit code 0 on success and 1 on any error.
 */
package com.adventnet.netutils.snmptools.cmdline;

import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.beans.SnmpTableListener;

import java.io.File;

public class SnmpTableCmd implements SnmpTableListener {

	/**
	 * Created lazily in setTableValues and also used by WaitThread, which removes the listener
	 * from it.
	 */
	SnmpTable tableobj = null;
	private String errorMessage = "";
	boolean status = false;
	
	/**
	 * Needs at least three arguments in the order host, community, table OID; fewer throw
	 * ArrayIndexOutOfBoundsException before any SNMP work.
	 */
	public static void main(String[] args) {
		SnmpTableCmd snmptableObj = new SnmpTableCmd();
		snmptableObj.setTableValues(args[0], args[1], args[2]);
	}

	private void setTableValues(String host, String community, String tableOID) {
		try{
			if(tableobj == null)
				tableobj = new SnmpTable();
			
			// One string holding two MIB paths separated by a space, both resolved against the
			// parent of the working directory.
			tableobj.loadMibs(".."+File.separator+"mibs"+File.separator+"BRIDGE-MIB .."+File.separator+"mibs"+File.separator+"RFC1213-MIB");
			tableobj.setTargetHost(host);
			tableobj.setCommunity(community);
			tableobj.setSnmpVersion(0);
			tableobj.setTimeout(4);
			// Integer.getInteger reads the system property snmptable.port, so
			// -Dsnmptable.port=1161 overrides the default 161.
			tableobj.setTargetPort(Integer.getInteger("snmptable.port", 161));
			tableobj.setRetries(4);
			tableobj.setMaxNumRows(10000);
			tableobj.setDebug(true);
			tableobj.addSnmpTableListener(this);
			// The listener is registered before the table OID is set, so tableChanged is already
			// attached when the table is assigned.
			tableobj.setTableOID(tableOID);
			
			WaitThread wt = new WaitThread(this);
			// Blocks the main thread until WaitThread finishes its waits; tableChanged may end the
			// process before the join returns.
			wt.t.join();
			
			// Reached only if tableChanged has not already exited the process.
			if(tableobj.getErrorCode() != 0){
				errorMessage =  StandardErrorCodes.getErrorString(2001,host);
				System.out.println("  snmp table tool :: getTableValues()  : Error Message "+ errorMessage);
				System.exit(1);
			}		
		}
		catch(Exception ex){
			System.out.println("snmptable.java Exception: Exception "+ex+"");
			ex.printStackTrace();
			System.exit(1);
		}
	}

	private void printTableValues(SnmpTable table) {
		System.out.println("#################################  Printing table values START  #################################");
		System.out.println(table.getTableOID()+" values: row count:"+table.getRowCount());
		for(int i=0;i < table.getRowCount();i++) {
			System.out.println("Row index: "+i);
			for(int j=0;j < table.getColumnCount();j++) {
				System.out.println("Column [ index: "+j+", name: "+table.getColumnName(j)+", value: "+table.getValueAt(i, j)+" ]");
			}
		}
		System.out.println("#################################  Printing table values END  #################################");
	}
	
	/**
	 * Events that are neither end of table nor type 2 are ignored. System.exit here ends the whole
	 * process, so after a successful print the join in setTableValues never returns.
	 */
	public void tableChanged(SnmpTableEvent tableEvent) {
		SnmpTable table = null;
		try{
			table = (SnmpTable)tableEvent.getSource();
			if(tableEvent.isEndOfTable() || (tableEvent.getType() == 2) ){
				if(table.getErrorCode() != 0){
					System.out.println("  snmp table tool :: tableChanged()  : Error Message "+ StandardErrorCodes.getErrorString(2001, table.getTargetHost()) + " : " + table.getErrorString());
					System.exit(1);
				}
				printTableValues(table);
				status = tableEvent.isEndOfTable();
				System.exit(0);
			}
		}catch (Exception ex){
			System.out.println(" snmp table tool :: Exception in tableChanged() "+ex);
			System.exit(1);
		}		
	}
	
/**
 * Inner class, so run reads the outer instance's status and tableobj directly. The thread is
 * created in the field initializer and started by the constructor, which is why setTableValues can
 * join t right after construction.
 */
class WaitThread implements Runnable {
	
	Thread t = new Thread(this);
	SnmpTableListener snmptable = null;

	public WaitThread(SnmpTableListener snmpTableListener){
		this.snmptable = snmpTableListener;
		t.start();
	}

	public void run(){
		try {
			// Ten checks one second apart; if status never turns true, run returns without
			// removing the listener.
			for(int i=0; i<10; i++){
				if(status){
					System.out.println(" snmp table tool :  WaitThread  : run() :End of table reached. Removing added listener");
					tableobj.removeSnmpTableListener(snmptable);
					return;
				}
				System.out.println(" snmp table tool :  WaitThread  : run() : Waiting..... ");
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			System.out.println(" snmp table tool :  WaitThread  :Exception in Wait Thtread() "+e);
		}
	}

}

}
