package com.adventnet.beans.table;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class ExportTable
    {
	/**
	 * JFileChooser for choosing the file to which the TableModel has to be printed
	 * in a tab delimited format.
	 */
    JFileChooser fileChooser;

	/**
	 * Contains the default directory.
	 */
    File currentDirectory;

	/**
	 * Writes the model, not the view, so columns come out in model order whatever the on-screen
	 * order. Output is a header line of column names, then one line per row, and every field, the
	 * last included, ends with a tab.
	 */
	public void export(String filename, JTable tab)
                throws IOException
        {
        // An existing file with this name is overwritten.
        FileOutputStream fos=new FileOutputStream(filename);
        PrintWriter out=new PrintWriter(fos);
        TableModel tm=tab.getModel();
        for(int i=0;i<tm.getColumnCount();i++)
        {
		String sample=tm.getColumnName(i)+"\t";
            out.print(sample);
        }
         out.println();

        for(int i=0;i<tm.getRowCount();i++)
        {
            for(int j=0;j<tm.getColumnCount();j++)
            {
                String toPrint="";
                if(tm.getValueAt(i,j)!=null)
                     toPrint=tm.getValueAt(i,j).toString();
                // Null and empty cells are written as one space so no field is empty. For example,
                // a row of null and "x" gives " \tx\t".
                if(toPrint.equals(""))
                    toPrint=" ";
		toPrint=toPrint+"\t";
		out.print(toPrint);
            }
            out.println();
        }
        out.close();
        if(out.checkError())
            throw new IOException("Error writing "+filename);
        }

	/**
	 * Lets the user specify the file in which the TableModel contained by the
	 * JTable has to be exported in a tab delimited format.
	 */
	public void exportTable(JTable tab)
    {
	if(fileChooser==null)
	   fileChooser=new JFileChooser();
	if(currentDirectory==null)
		currentDirectory=new File(".");

	fileChooser.setCurrentDirectory(currentDirectory);

	int r=fileChooser.showSaveDialog(null);
	if(r==JFileChooser.CANCEL_OPTION)
		{return;}
        try{
        String OutFileName=fileChooser.getSelectedFile().toString();
		// The folder the user browsed to becomes the starting folder for the next export.
		currentDirectory=fileChooser.getCurrentDirectory();
        if (OutFileName !=null)
		{
        export(OutFileName,tab);
		}
        }
        catch(Exception e) {System.out.println(" Exception "+e) ; e.printStackTrace();
            JOptionPane.showMessageDialog(tab, "Export failed: "+e, "Export", JOptionPane.ERROR_MESSAGE);}
    }
}
