/*
 * Reformats an XML file in place by putting a line break between each pair of adjacent tags.
 * readAndInsertEscapes reads the file byte by byte into a buffer, insertEscapes adds the breaks,
 * and writeModifiedToFile writes the text back starting at the beginning of the file. insertTabs
 * indents lines by four spaces per counted nesting level.
 */
package com.adventnet.rss.xml;

import java.io.EOFException;
import java.io.RandomAccessFile;

class XMLEscapeInserter
{
	public XMLEscapeInserter()
	{

	}
	public static void readAndInsertEscapes(String fileName) throws Exception
	{
		RandomAccessFile file = new RandomAccessFile(fileName,"rw");

		StringBuffer buff = new StringBuffer();
		byte b = -1;
		
		try
		{
			while(true)
			{
				// Each byte becomes one char; the loop ends when readByte throws EOFException.
				b = file.readByte();
				buff.append((char)b);
			}
		}
		catch(EOFException ee)
		{
		}

		String modifiedStr = insertEscapes(buff);
	
		writeModifiedToFile(fileName,modifiedStr);
		file.close();
	}
	public static String insertEscapes(StringBuffer withoutEscapes)
	{
		int index = 0;
		int forTab=0;

		// Once "\n" is inserted, the pair at index no longer matches, so the next search finds the
		// following pair: "<a><b/></a>" becomes "<a>\n<b/>\n</a>".
		while((index = withoutEscapes.toString().indexOf("><",index))!= -1)
		{
			withoutEscapes.insert(index+1,"\n");
		}
	
		return withoutEscapes.toString();
	}
	public static void writeModifiedToFile(String fileName, String modifiedStr)throws Exception
	{
		RandomAccessFile file = new RandomAccessFile(fileName,"rw");
		// writeBytes writes the low byte of each char, which matches the one-byte-per-char read.
		file.writeBytes(modifiedStr);		
	
		file.close();
	}
	public static StringBuffer insertTabs(StringBuffer buff)
	{
		int index = 0;
		int forTab=0;	
		index  = buff.toString().indexOf("\n<",0);
		int prevIndex = 0;
		
		while((index = buff.toString().indexOf("\n<",index+1)) != -1)
		{
			int j = 0,k=0;
			forTab++;	
			if(buff.toString().indexOf("\n</",prevIndex+1) == -1)
				forTab--;
			
			buff = insertTabs(buff,index+1,forTab);
			if(((j = buff.toString().indexOf("/>\n",index+1))!= -1) && (j < buff.toString().indexOf("\n",index+1)))
			{
				forTab--;
				if(((k = buff.toString().indexOf(">\n</",j)) != -1))
				{
					if(k==j+1)
						buff = insertTabs(buff,k+2,forTab--);
				}
			}
		prevIndex = index;
		}
		
		return buff;
	}
		/**
		 * Inserts forTab copies of four spaces at index; zero or a negative count inserts nothing.
		 */
		public static StringBuffer insertTabs(StringBuffer buff,int index,int forTab)
	{
			for(int i=0;i<forTab;i++)
				buff.insert(index,"    ");				

			return buff;
	}
}
