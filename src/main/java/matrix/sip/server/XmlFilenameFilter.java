/*
 * Accepts a file name whose text after the last dot is "xml" in any case, e.g. "a.XML".
 */
package matrix.sip.server;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

public class XmlFilenameFilter implements FilenameFilter{
	
	public boolean accept(File dir, String name) {
		
		String extension=null;
		
		StringTokenizer tok=new StringTokenizer(name,".");
		

		// Keeps the last token, so "xml" alone and "a.xml." are accepted.
		while(tok.hasMoreTokens())
			 extension=tok.nextToken();
		
		if (extension==null)
			return false;
		 
		if(extension.equalsIgnoreCase("xml"))
			return true;
		
		else
			return false;
		
	}
}
