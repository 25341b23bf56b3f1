/*
 * Loads a binary file of elastic line records into elementsList. readFile sets big-endian order,
 * skips an 80-byte header, and reads records through ElasticLineElement.readElement until no bytes
 * remain. Only records that read in full are kept.
 */
package jeeb.workspace.archimede.old;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jeeb.lib.util.ByteInputStream;

public class ElasticLine
{
 public ArrayList<ElasticLineElement> elementsList = new ArrayList<ElasticLineElement>();

   public void readFile(String fileName) // brief reading ligElas file
	{
	  int nl=0;

	    try 
	    	{ File file = new File(fileName);
	    	  ByteInputStream reader = new ByteInputStream(new BufferedInputStream(new FileInputStream(file)));
	    	
		  try{ reader.setOrder(ByteOrder.BIG_ENDIAN); // endian Sun BigEndian: Intel order LittleEndian
		  	  reader.skipBytes(80); }
		  
		  catch (Exception ex) { System.out.println("enable to read " + fileName); }
		  
		  // Any exception, including a missing file, ends the reading with its message printed;
		  // records read before it stay in the list.
		  while (reader.available()!=0)   
			  {	ElasticLineElement element = new ElasticLineElement();
		  		if (element.readElement(reader)) this.elementsList.add(element);
		  		nl++;
			  }
		  
		  reader.close();
	    	} catch (Exception ex) { System.out.println(ex.getMessage()); }
	}	
}
