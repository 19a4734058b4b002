/*
 * Strips the ObjectName, LOI and Url attribute lines from a fixed multi-line session description
 * and prints the lines that remain.
 */
package custom_nodes;

import java.util.StringTokenizer;

public class Test {

	public static void main(String[] args) {

		String input = "v=0\n"+
"o=operator@workstation.example IN IP4 192.168.19.154\n"+
"s=Auto Shop\n"+
"c=IN IP4 192.168.19.154\n"+
"m=audio 22222 RTP/AVP 0 3 mpeg\n"+
"b=AS:2.25\n"+
"a=sendonly\n"+
"a=DesiredClass:AF4\n"+
"a=Delay:200\n"+
"a=Jitter:5\n"+
"a=Loss:1\n"+
"a=ObjectName=kjdsfgh\n"+
"a=LOI=adsfg\n"+
"a=Url=dadf\n"+
"m=video 22224 RTP/AVP 34 mpeg\n"+
"b=AS:56\n"+
"a=sendonly\n"+
"a=DesiredClass:AF4\n"+
"a=Delay:200\n"+
"a=Jitter:5\n"+
"a=Loss:1\n"+
"a=ObjectName=kjdsfgh\n"+
"a=LOI=adsfg\n"+
"a=Url=dadf\n"+
"a=Client-ID:asfg\n";
		
		
		// Splitting on newline gives one token per line, and the first line is read before the
		// loops so each pass works on a line already in hand.
		StringTokenizer st = new StringTokenizer(input, "\n");
        String line = st.nextToken();
	    String input2 = "";    
	    	    
	    // copy the lines, dropping ObjectName, LOI and Url attributes
	    while(st.hasMoreTokens())
        {
	        while(st.hasMoreTokens() && !line.contains("Client-ID"))
        {
		   
     // The filter matches the substring anywhere in the line, not just at the start of an
     // attribute.
     if(!line.contains("ObjectName") && !line.contains("LOI") && !line.contains("Url"))
	        input2 = input2 +  "\n" + line;
	    if(st.hasMoreTokens())
	        line = st.nextToken();
        }
	    
	    // The line that stopped the inner loop, such as the Client-ID line, is appended without
	    // the filter.
	    input2 = input2 + "\n" + line;
	    if(st.hasMoreTokens())
	        line = st.nextToken();
		    
        }
	    // The output starts with a newline.
	    System.out.println(input2);
		
		
	}

}
