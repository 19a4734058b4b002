package matrix.server;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
  Class to ease logging. It allows data to
  be both printed to a file and flushed.
*/
public class Log {  
  /**
    The PrintWriter is used to print
    to the log file
  */
  PrintWriter m_writer = null;

  /**
    Whether m_writer writes to a file of its own, which close
    may close; standard output and error stay open
  */
  boolean m_file = false;
  
  /**
    Date object used to print
    the correct date to the log file
  */
  Date date = new Date();
   
  /**
    DateFormat
   */ 
  DateFormat df;  
  
  /**
    Initial size of the PrintWriters
    buffer
  */
  final int BUFFERSIZE = 4096;
  
  
  /**
    Create a new Log object that send its output to the
    file <tt>fileName</tt> . The file is opened for appending,
    no matter if it exists or not. If <tt>fileName</tt>
    is null or equals "-", the log messages will be send to <tt>System.out</tt>
    @param fileName The file to log into
   */
  public Log(String fileName) {
    // Short date with medium time.
    df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM); 
    try {
      // A null name or "-" selects standard output; any other name is opened in append mode.
      if(fileName==null || fileName.equals("-")) 
        // fileName is null or equals "-"
        m_writer = new PrintWriter(new BufferedOutputStream(System.out, BUFFERSIZE));
       else {
        m_writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(fileName,true), BUFFERSIZE));
        m_file = true;
       }
      m_writer.println("------------------------ New session ------------------------");
      m_writer.println(df.format(date)+" logging started into file "+fileName);
      m_writer.flush();
    } catch(Exception e) {
      System.err.println("Could not open file "+fileName+" for logging");
      // If opening the file fails, logging falls back to an unbuffered writer on System.err
      // without the session header.
      m_writer = new PrintWriter(System.err);
    }
  }
  
  
  /**
    Close the logging file. No output can be send to the
    Log object after a call to <tt>close</tt>
  */
  public synchronized void close() {
    try {
      // close is synchronized with println, so a pending entry is written before the stream is
      // closed; standard output and error are only flushed.
      m_writer.flush();
      if (m_file) m_writer.close();
    } catch(Exception e) {
      System.err.println("Error closing log file");
    }
  }
  
  
  /**
    Print the message <tt>msg</tt> to the log file and
    return it
    @param msg The message to log
    @return The logged message
  */
  public synchronized String println(String msg) {
    try {
      // The single Date instance is reused and reset to the current time on every call; the method
      // is synchronized so concurrent callers cannot interleave the reset and the format.
      date.setTime(System.currentTimeMillis());
      m_writer.println(df.format(date)+" "+Thread.currentThread().getName()+" : "+msg);
      // Each message is flushed at once, so entries reach the file even if the process exits
      // without calling close.
      m_writer.flush();      
    } catch(Exception e) {}
    return msg;
  }
}
